package esa.neliota.archiving;

import esa.neliota.dataModels.DailyObservationStats;
import esa.neliota.dataModels.StatisticsImageInfo;
import esa.neliota.external.ArcStoIF;
import esa.neliota.utilities.FullDate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * This class keeps the daily observation statistics and the statistics image list in memory, and
 * reads and writes them as ";"-separated files with one header line, under one statistics
 * directory. Several methods show modal JOptionPane dialogs and block until the dialog is
 * dismissed.
 */
public class CampaignStatisticsLoader 
{	
	/**
	 * These names are relative to the statistics directory; the image list sits inside the image
	 * directory.
	 */
	public static final String			_statsFilename = "observation_stats.csv";
	public static final String			_statsImageDir = "images";
	public static final String			_statsImageListFile = "images.csv";
		
	private CampaignStatisticsProperties	props;	
	
	// Filenames for daily statistics
	private String							statisticsFilename;
	private String							statisticsImageDirectory;
	private String							statisticsImageListFile;
	private String							statisticsDirectory;
	
	// class for loading/saving files
	private ArcStoIF						storage;
	
	// Lists with all statistics
	private ArrayList<DailyObservationStats>	observationStats;
	private ArrayList<StatisticsImageInfo>		imageStats;	
	
	private String							message;
	
	// This is a list of all statistic types that are being used (i.e. present in the statistics table)
	Set<String>								usedStatTypes;
		
	/**
	 * Class used to compare observation dates (to enable sorting)
	 */
	class ObservationDateComparator implements Comparator<DailyObservationStats>
	{
		/**
		 * The sort order follows the sign returned by FullDate.CompareDates.
		 */
		@Override
		public int compare(DailyObservationStats dateStatsA, DailyObservationStats dateStatsB)
		{				
			FullDate dateA, dateB;
			dateA = dateStatsA.date;
			dateB = dateStatsB.date;		
			return dateA.CompareDates(dateB);
		}
	}
	
	// supported image extensions
	private static final String[] 			suppImageExtensions = new String[]{"jpg","jpeg","png","gif"};
		
	/**
	 * Constructs a class with empty filenames.
	 */
	public CampaignStatisticsLoader()
	{
		// This constructor leaves imageStats, statisticsDirectory and props null. imageStats is
		// created only by loadImageStatistics, so the image-list methods need a load first.
		message = "";
		statisticsFilename = "";		
		statisticsImageDirectory = "";
		statisticsImageListFile = "";
		observationStats = new ArrayList<>();	
		storage = new ArcStoIF();
		usedStatTypes = new HashSet<>();		
	}
		
	/**
	 * Loads the campaign statistics class from a property file.
	 * If the class could not be loaded, default values are created.
	 * @param propertyFilename Property filename
	 */
	public CampaignStatisticsLoader(String propertyFilename)
	{
		// Load properties
		loadCampaignStatisticsProperties(propertyFilename);
		// Build filenames
		statisticsDirectory = new String(props.statisticsDirectory);
		// With statisticsDirectory "D:\S" this gives "D:\S\observation_stats.csv", the image
		// directory "D:\S\images" without a trailing separator, and the list
		// "D:\S\images\images.csv".
		statisticsFilename = statisticsDirectory + File.separator + _statsFilename;		
		statisticsImageDirectory = statisticsDirectory + File.separator + _statsImageDir;
		statisticsImageListFile = statisticsImageDirectory + File.separator + _statsImageListFile;
		// observationStats and imageStats stay null until their load methods run.
		storage = new ArcStoIF();
		usedStatTypes = new HashSet<>();		
	}	
	
	/**
	 * This functions tries to load the statistics properties from file <br>
	 * @param propertyFilename Filename of property file 
	 */
	private void loadCampaignStatisticsProperties(String propertyFilename)
	{		
		// This local shadows the field. The field is assigned once at the end, holding either the
		// loaded or the default properties.
		CampaignStatisticsProperties props = null;
		// Try to load the properties
		try
		{
			props = new CampaignStatisticsProperties(propertyFilename);
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "The property file " + propertyFilename + " could not be found. Creating defaults...");
			props = setDefaultStatisticsProperties();
			// Only a missing file gets the defaults written back. A file that exists but fails to
			// load is left untouched on disk.
			saveStatisticsProperties(propertyFilename, props); // store them back to file
		}
		catch (IOException e) 
		{
			e.printStackTrace();			
			JOptionPane.showMessageDialog(null, "The property file " + propertyFilename + " could not be loaded properly. Continuing with defaults...");
			props = setDefaultStatisticsProperties();
		}
		this.props = props;
	}

	/**
	 * Sets the default properties for the campaign statistics
	 * @return Return a property object with the corresponding defaults
	 */
	private CampaignStatisticsProperties setDefaultStatisticsProperties()
	{		
		CampaignStatisticsProperties props = new CampaignStatisticsProperties(); // create defaults	
		// This default already ends in a backslash, and the filename builders append another one
		// before each name.
		props.statisticsDirectory = "C:\\NELIOTA\\Statistics\\";
		return props;
	}

	/**
	 * Saves the statistics properties to a file
	 * @param propertyFilename Property filename
	 * @param inputDir Statistics directory
	 */
	private void saveStatisticsProperties(String propertyFilename, String inputDir)
	{	
		CampaignStatisticsProperties props = new CampaignStatisticsProperties();
		props.statisticsDirectory = new String(inputDir);
		saveStatisticsProperties(propertyFilename, props);
	}
	
	/**
	 * Saves the statistics properties to a property file
	 * @param propertyFilename Property filename
	 * @param props Property object
	 */
	private void saveStatisticsProperties(String propertyFilename, CampaignStatisticsProperties props)
	{
		Properties outputProperties = null;
		OutputStream output = null;
		try 
		{
			output = new FileOutputStream(propertyFilename);
			outputProperties = new Properties();
			// The directory is stored under the key StatisticsDirectory, and no header comment is
			// written.
			outputProperties.setProperty(CampaignStatisticsProperties.propertyName_statisticsDir, props.statisticsDirectory);
			outputProperties.store(output, null);
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(null, "Default properties have been set, but could not save them to file.");
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Loads the daily statistics and the statistics image information to memory.
	 * @return 0 if loading was successful, -1 otherwise
	 */
	public int loadStatistics()
	{
		// Both files are always loaded, even if the first load fails. The result is 0 only if both
		// loads succeed.
		boolean loadObsOK = loadObservationStatistics(statisticsFilename);
		boolean loadImgOK = loadImageStatistics(statisticsImageListFile);
		
		if(loadObsOK && loadImgOK)
		{
			message = "Loaded statistics";
			return 0;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * This method checks if the necessary directories for the specified path exist and, if not, tries to set them up.
	 * @param statsDirectory Main directory to contain statistics files and directories
	 * @param propertyFilename Property file in which the statistics directory is saved
	 * @return TRUE if the directories already existed or were created
	 */
	public boolean setup(String statsDirectory, String propertyFilename)
	{
		boolean error = false, imageDirCreated = false;
		// Rebuild the filenames
		statisticsDirectory = new String(statsDirectory);
		// Here the image directory ends with a separator, so for "D:\S" it is "D:\S\images\", and
		// the list path "D:\S\images\images.csv" is built from statsDirectory directly.
		statisticsFilename = statisticsDirectory + File.separator + _statsFilename;		
		statisticsImageDirectory = statisticsDirectory + File.separator + _statsImageDir + File.separator;
		statisticsImageListFile = statisticsDirectory + File.separator + _statsImageDir + File.separator + _statsImageListFile;
		
		boolean mkdirok;
		
		// if statistics directory does not exist
		if(!storage.directoryExists(statsDirectory))
		{
			// Failing to create the main directory aborts at once, since nothing below can be
			// created inside it. Later failures are collected in error, so each remaining step is
			// still tried.
			mkdirok = storage.createDirectory(statsDirectory);	
			if(!mkdirok)
			{
				message = "Could not create statistics directory : " + statsDirectory;
				ArcSys.logMessage(message);
				JOptionPane.showMessageDialog(null, message);
				return false;
			}
			else
			{
				ArcSys.logMessage("Created statistics directory : "+statsDirectory);
			}
		}
		
		boolean mkfileok;
		
		// if the file does not exist
		if(!storage.fileExists(statisticsFilename))
		{
			// create the file
			mkfileok = storage.createFile(statisticsFilename);
			if(!mkfileok)
			{
				ArcSys.logMessage("Could not create observation statistics file : "+statisticsFilename);
				error = true;
			}
			else
			{	
				// A header is written only to a file created here. An existing file keeps its
				// contents.
				ArcSys.logMessage("Created observation statistics file : "+statisticsFilename);
				// create the header here!
				writeObservationStatisticsHeader(statisticsFilename);
			}
		}
				
		// if statistics image directory does not exist
		if(!storage.directoryExists(statisticsImageDirectory))
		{
			mkdirok = storage.createDirectory(statisticsImageDirectory);
			if(!mkdirok)
			{
				ArcSys.logMessage("Could not create directory for statistics image : "+statisticsImageDirectory);
				error = true;
			}
			else
			{
				ArcSys.logMessage("Created directory for statistics images : "+statisticsImageDirectory);	
				imageDirCreated = true;
			}
		}
		else
		{
			imageDirCreated = true;
		}
		
		// The image list file is attempted only when the image directory exists or was just
		// created.
		if(imageDirCreated)
		{
			// if the file with the image list file does not exist
			if(!storage.fileExists(statisticsImageListFile))
			{
				// create the file
				mkfileok = storage.createFile(statisticsImageListFile);
				if(!mkfileok)
				{
					ArcSys.logMessage("Could not create list of image statistics file : "+statisticsImageListFile);
					error = true;
				}
				else
				{	
					ArcSys.logMessage("Created list of image statistics file : "+statisticsImageListFile);
					// create the header here!
					writeImageStatisticsHeader(statisticsImageListFile);
				}
			}
		}
		
		// if there was an error, display warning
		if(error)
		{
			JOptionPane.showMessageDialog(null, "Could not setup statistics files and directories.");
			return false;
		}
		else
		{
			// set the properties to the specified folder and return success
			saveStatisticsProperties(propertyFilename, statsDirectory);
			JOptionPane.showMessageDialog(null, "Statistics files and directories were setup successfully.");
			return true;
		}
	}
	
	/**
	 * Writes the daily observation statistics header to the file
	 * @param filename Name of file
	 * @return 0 if everything was OK, -1 if an error occurred
	 */
	private int writeObservationStatisticsHeader(String filename)
	{
		return writeHeader(filename, DailyObservationStats.columnsUnits);
	}
	
	/**
	 * Writes the daily image statistics header to the file
	 * @param filename Name of file
	 * @return 0 if everything was OK, -1 if an error occurred
	 */
	private int writeImageStatisticsHeader(String filename)
	{
		return writeHeader(filename, StatisticsImageInfo.columns);
	}	
	
	/**
	 * Writes the header of a file with the specified columns. A ";" is appended after each column name
	 * @param filename File name
	 * @param header Array of strings with the column names
	 * @return 0 if everything was OK, -1 if an error occurred
	 */
	private int writeHeader(String filename, String[] header)
	{
		int returnCode = -1;
		FileWriter writer = null;
		try
		{
			// FileWriter replaces any existing content of the file.
			writer = new FileWriter(filename);			
			StringBuilder sb = new StringBuilder();
			int i;
			// Every column name is followed by ";", including the last, and the line ends with
			// CRLF. For example, {"Date","Time"} gives "Date;Time;\r\n".
			for(i=0; i < header.length; i++)
			{
				sb.append(header[i]);
				sb.append(";");
			}
			sb.append("\r\n");
			writer.write(sb.toString());
			
			returnCode = 0;
		}
		catch (IOException e)
		{
			message = "Could not initialise the observation statistics file " + filename;
			e.printStackTrace();
		}
		finally
		{
			if(writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
				
		return returnCode;
	}	
	
	/**
	 * Loads the file containing the daily observation statistics. It will insert the entries to the
	 * specified list.
	 * @param filename Filename of daily statistics
	 */
	public boolean loadObservationStatistics(String filename)
	{	
		boolean retCode = false;
		int n = 0;
		FileReader fr = null;
		BufferedReader br = null;
		
		String line = null;
		String headerLine = null;
		
		boolean loaded = true;
		
		try
		{		
			fr = new FileReader(filename);
			br = new BufferedReader(fr);
			// The list is replaced only after the file has opened, so a missing file keeps the
			// previous entries.
			observationStats = new ArrayList<>();
			
			DailyObservationStats dailyStats;
			
			// The first line is taken as the header and is never parsed.
			headerLine = br.readLine();
			// An empty file leaves an empty list and returns false without changing message.
			if(headerLine == null)
			{
				// file is empty
			}
			else
			{
				// Try to load the daily observation stats from the file
				while( (line = br.readLine()) != null)
				{
					dailyStats = DailyObservationStats.fromString(line);
					// Invalid lines are skipped and the rest still load, but the method then
					// returns false, and message holds the last line that failed.
					if(dailyStats.isValid())
					{
						observationStats.add(dailyStats);
						n++;
					}
					else
					{
						loaded = false;
						message = "Could not parse daily stats from line " + line;
					}
				}
				
				if(loaded)
				{
					message = "Loaded daily stats of " + n + " observations.";
					retCode = true;
				}
			}
			
		}
		catch (FileNotFoundException e) 
		{
			message = "Could not find file " + filename;
			JOptionPane.showMessageDialog(null, message);
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			message = "IOException while reading daily stats from file " + filename;
			JOptionPane.showMessageDialog(null, message);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(br != null)				
					br.close();
				if(fr != null)
					fr.close();
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(null, "Warning: could not close daily stats file properly.");
				e.printStackTrace();
			}
		}
		
		return retCode;
	}	
	
	/**
	 * Loads the file containing the statistics image information. It will insert the entries to the
	 * specified list.
	 * @param filename Filename of image statistics list
	 */
	private boolean loadImageStatistics(String filename)
	{		
		boolean retCode = false;
		int n = 0;
		FileReader fr = null;
		BufferedReader br = null;
		
		String line = null;
		String headerLine = null;
		
		boolean loaded = true;
		
		try
		{		
			fr = new FileReader(filename);
			br = new BufferedReader(fr);
			imageStats = new ArrayList<>(); // initialise the array list
			
			StatisticsImageInfo imgStats;
			
			headerLine = br.readLine(); // skip first header line	
			if(headerLine == null)
			{
				// file is empty
			}
			else
			{
				// Try to load the image information from the file
				while((line = br.readLine()) != null)
				{
					imgStats = StatisticsImageInfo.fromString(line);
					if(imgStats.isValid())
					{
						imageStats.add(imgStats);
						n++;						
						// now also add the type to the list of used types
						if(imgStats.type != null && imgStats.type.length() > 0)
						{
							usedStatTypes.add(imgStats.type);
						}
					}
					else
					{
						loaded = false;
						message = "Could not parse statistics image information from line " + line;
					}
				}
				
				if(loaded)
				{
					message = "Loaded statistics image information of " + n + " files.";
					retCode = true;
				}
			}			
		}
		catch (FileNotFoundException e) 
		{
			message = "Could not find file " + filename;
			JOptionPane.showMessageDialog(null, message);
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			message = "IOException while reading statistics image information from file " + filename;
			JOptionPane.showMessageDialog(null, message);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(br != null)				
					br.close();
				if(fr != null)
					fr.close();
			}
			catch (IOException e)
			{
				JOptionPane.showMessageDialog(null, "Warning: could not close statistics image file properly.");
				e.printStackTrace();
			}
		}
		
		return retCode;
	}
	
	/**
	 * Writes the observation statistics back to the file
	 */
	public int saveObservationStatistics()
	{
		return saveObservationStatistics(this.statisticsFilename);
	}
	
	/**
	 * Writes the observation statistics back to the file
	 */
	public int saveObservationStatistics(String filename)
	{
		int retCode = -1;
		// Saving sorts observationStats by date in place. Row indexes obtained before a save, for
		// updateStats, getObservation or deleteObservationStats, may point at different entries
		// afterwards.
		sortListByDate();
		FileWriter writer = null;
		try
		{
			int i;
			// FileWriter truncates the file, so the header and the whole list are rewritten on
			// every save.
			writer = new FileWriter(filename);
			boolean ok = true;			
			StringBuilder sb = new StringBuilder();
			
			String[] cols = DailyObservationStats.columnsUnits;
			for(i=0; i < cols.length; i++)
			{
				sb.append(cols[i]);
				sb.append(";");
			}
			sb.append("\r\n");
			writer.write(sb.toString());
			
			// The loop stops at the first failed row. Rows written up to then remain in the file,
			// and -1 is returned.
			for(i=0; (i < observationStats.size()) && (ok); i++)
			{
				ok = writeDailyStats(writer, observationStats.get(i));
				if(!ok)
				{
					message = "IOException while writing daily stats to file " + filename;
				}
			}
						
			if(ok)
			{
				retCode = 0;
				message = "Wrote daily observation stats successfully.";
			}
		}
		catch (IOException e)
		{
			message = "Could not open daily observation stats file " + filename;
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, message);
		}
		finally
		{
			if(writer != null)
			{
				try 
				{
					writer.close();
				} catch (IOException e)
				{
					message = "WARNING: could not close daily observation stats file properly.";
					e.printStackTrace();
				}
			}
		}
		
		return retCode;
	}
	
	/**
	 * Writes the statistics image information back to the file
	 */
	public int saveImageStatistics()
	{
		return saveImageStatistics(this.statisticsImageListFile);
	}
	
	/**
	 * Writes the statistics image information back to the file
	 */
	public int saveImageStatistics(String filename)
	{
		int retCode = -1;
		FileWriter writer = null;
		try
		{
			int i;
			writer = new FileWriter(filename);
			boolean ok = true;			
			StringBuilder sb = new StringBuilder();
			
			String[] cols = StatisticsImageInfo.columns;
			for(i=0; i < cols.length; i++)
			{
				sb.append(cols[i]);
				sb.append(";");
			}
			sb.append("\r\n");
			writer.write(sb.toString());
			
			for(i=0; (i < imageStats.size()) && (ok); i++)
			{
				ok = writeImageInfo(writer, imageStats.get(i));
				if(!ok)
				{
					message = "IOException while writing statistics image info to file " + filename;
				}
			}
						
			if(ok)
			{
				retCode = 0;
				message = "Wrote daily statistics image info successfully.";
			}
		}
		catch (IOException e)
		{
			message = "Could not open statistics image info file " + filename;
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, message);
		}
		finally
		{
			if(writer != null)
			{
				try 
				{
					writer.close();
				} catch (IOException e)
				{
					message = "WARNING: could not close statistics image info file properly.";
					e.printStackTrace();
				}
			}
		}
		
		return retCode;
	}
	
	/**
	 * Writes the daily stats to the file
	 * @param writer Open FileWriter object
	 * @param s Daily observation statistics
	 * @return TRUE if write action was successful
	 */
	private boolean writeDailyStats(FileWriter writer, DailyObservationStats s)
	{
		// A write failure is returned as false instead of thrown, so the save loop can stop and
		// record its own message.
		String str = s.toString() + "\r\n";
		boolean retCode = false;
		try 
		{
			writer.write(str);
			retCode = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retCode;
	}	
	
	/**
	 * Writes the statistics image information to the file
	 * @param writer Open FileWriter object
	 * @param s Statistics image information
	 * @return TRUE if write action was successful
	 */
	private boolean writeImageInfo(FileWriter writer, StatisticsImageInfo s)
	{
		String str = s.toString() + "\r\n";
		boolean retCode = false;
		try 
		{
			writer.write(str);
			retCode = true;
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return retCode;
	}	
	
	/**
	 * Checks if the input date, observation time, number of frames, statistics size are valid.
	 * @param date Date of observation session
	 * @param observationTime Observation time in seconds
	 * @param numberFrames Number of observed frames
	 * @param size Size of observation statistics, in GB
	 * @return 0 if inputs are OK, 1 if date is not OK, 2 if the input time is not OK, 3 if the input frames are not OK, 4 if the input size is not OK
	 */
	public int checkInput(String date, double observationTime, int numberFrames, double size)
	{		
		// The range checks run before the date check, so a negative time returns 2 even when the
		// date is also bad. Zero values pass.
		if(observationTime < 0) return 2;
		if(numberFrames < 0) return 3;
		if(size < 0) return 4;
		
		// Checks if date is valid
		int ret = 0;
		try 
		{
			// The parsed date is discarded, and any exception from parsing with "-" as separator
			// marks the date as invalid.
			new FullDate(date, "-", FullDate.YEAR_FIRST);
		}
		catch (Exception e)
		{			
			ret = 1;
		}
		
		return ret;		
	}
	
	/**
	 * Adds a statistics entry with the parameters specified. The input must have been checked before with the checkInput method.
	 * @param date Date of observation session
	 * @param observationTime Observation time in seconds
	 * @param numberFrames Number of observed frames
	 * @param size Size of observation statistics, in GB
	 */
	public void addStats(FullDate date, double observationTime, double size, int numberFrames)
	{
		DailyObservationStats stats;	
		
		// The parameter order here is date, time, size, frames, which differs from checkInput's
		// date, time, frames, size. Values are not validated here. The only case that is refused
		// is a date already in the list.
		if(dateExists(date) < 0)
		{
			stats = new DailyObservationStats(date, observationTime, size, numberFrames);
			observationStats.add(stats);
			ArcSys.logMessage("Added daily stats : " + stats.toString());
		}
		else
		{
			ArcSys.logMessage("Will not add daily observation stats : Date " + date.toString() + " is not correct.");
		}
	}
	
	/**
	 * Adds the observation statistics entry to the daily observation statistics list
	 * @param stats Observation statistics entry
	 */
	public void addStats(DailyObservationStats stats)
	{
		// This overload and the property-file overload do not check for an existing date, so two
		// entries can share a date. Date lookups then find only the first one.
		if(stats.isValid())
		{
			observationStats.add(stats);
			ArcSys.logMessage("Added daily stats : " + stats.toString());
		}
		else
		{
			ArcSys.logMessage("Will not add daily observation stats. Structure is not valid.");
		}		
	}	
	
	/**
	 * Adds the observation statistics that are entered in a property values file
	 * @param propertyFilename Property file with the values of the desired record
	 * @return TRUE if the record was added successfully, FALSE otherwise
	 */
	public boolean addStats(String propertyFilename)
	{	
		DailyObservationStats stats = DailyObservationStats.fromProperties(propertyFilename);
		
		if(stats.isValid())
		{
			observationStats.add(stats);
			ArcSys.logMessage("Added daily stats : " + stats.toString());
			return true;
		}
		else
		{
			ArcSys.logMessage(stats.getConvertErrorMessage());
			return false;
		}
	}	
	
	/**
	 * Removes the observation statistics for the session corresponding to this date, if found
	 * @param date Date of observations
	 */
	public void removeStats(FullDate date)
	{
		// Only the first entry with this date is removed.
		int pos = dateExists(date);
		if(pos >= 0)
		{
			observationStats.remove(pos);
		}
	}
	
	/**
	 * Updates the daily observation statistics at the specified position
	 * @param row Observation statistics to update
	 * @param stats Statistics entry
	 */
	public void updateStats(int row, DailyObservationStats stats)
	{
		int n = observationStats.size();
		// Only the upper bound is checked here, so a negative row reaches the list and throws
		// IndexOutOfBoundsException. The given object is stored as is.
		if(row >= n)
		{
			ArcSys.logMessage("Row " + row + " exceeds the observation stats size " + n);
			return;
		}
		String oldStatsStr = observationStats.get(row).toString();
		observationStats.set(row, stats);
		ArcSys.logMessage("Updated stats " + oldStatsStr + " to " + stats.toString());
	}
	
	/**
	 * Checks if a particular date exists in the daily statistics
	 * @param aDate Date to check
	 * @return index in the list if it exists, -1 otherwise
	 */
	private int dateExists(FullDate aDate)
	{
		int i=0;
		boolean exists = false;
		FullDate temp;
		
		while(!exists && i < observationStats.size())
		{
			temp = observationStats.get(i).date;
			// This is a linear search that returns the first match, or -1; getObservationIndex
			// does the same.
			if(aDate.CompareDates(temp) == 0)
			{
				exists = true;
			}
			else
			{
				i++;
			}
		}

		if(!exists)
		{
			return -1;
		}
		else
		{
			return i;
		}
	}
	
	/**
	 * Sorts the list of daily observation statistics by date
	 */
	private void sortListByDate()
	{
		// Collections.sort is stable, so entries with equal dates keep their relative order.
		Collections.sort(observationStats, new ObservationDateComparator());
	}
	
	/**
	 * Gets all the daily observation statistics in an array of strings, for use in the web interface
	 * @return Array of strings with daily statistics
	 */
	public String[][] getDailyObservationStats()
	{
		sortListByDate(); // ensure list is sorted by date
		
		int i, n = observationStats.size();
		// Each row is replaced by the result of toStringArray, so the row width is whatever that
		// returns, and the 4 only sizes the initial rows.
		String[][] allStats = new String[n][4];
		DailyObservationStats temp;
		
		for(i=0; i < n; i++)
		{
			temp = observationStats.get(i);
			allStats[i] = temp.toStringArray();
		}
		
		return allStats;
	}
	
	/**
	 * Gets the observation statistics entry corresponding to this row
	 * @param i Index of requested statistics entry
	 * @return Observation statistics entry corresponding to this row index
	 */
	public DailyObservationStats getObservation(int i)
	{
		int n = observationStats.size();
		// Out-of-range indexes give a placeholder built from an error text instead of null, and
		// callers test isValid() on the result.
		if(i < 0 || i >= n)
		{
			// return invalid tuple
			return new DailyObservationStats("Observation index out of bounds : "+i+"/"+n);			
		}
		else
		{
			return observationStats.get(i);
		}
	}
	
	/**
	 * Gets the observation statistics for the corresponding observation date
	 * @param target Observation date
	 * @return Daily observation statistics for this date, if found
	 */
	public DailyObservationStats getObservation(FullDate target)
	{
		int idx = getObservationIndex(target);
		DailyObservationStats stats;
		if(idx == -1)
		{
			stats = new DailyObservationStats("Observation stats on "+target.toString("-")+" were not found.");
		}
		else
		{
			stats = getObservation(idx);
		}
		return stats;
	}
	
	/**
	 * Gets the index of the observation corresponding to the specified date 
	 * @param target Observation date
	 * @return Index of corresponding record, or -1 if not found
	 */
	public int getObservationIndex(FullDate target)
	{
		int n = observationStats.size();
		boolean found = false;
		int i=0;
		DailyObservationStats temp;
		int ret = -1;
		while(i < n && !found)
		{
			temp = observationStats.get(i);
			if(temp.date.CompareDates(target) == 0)
			{
				found = true;
				ret = i;
			}
			else
			{
				i++;
			}
		}
		return ret;
	}
	
	/**
	 * Deletes the daily observation statistics entry corresponding to this row
	 * @param i Index of requested statistics entry
	 * @return 0 if the observation entry was deleted, 1 otherwise
	 */
	public int deleteObservationStats(int i)
	{
		int retCode = 1;
		int n = observationStats.size();
		if(i < 0 || i >= n)
		{
			ArcSys.logMessage("Observation index out of bounds : "+i+"/"+n);
		}
		else
		{
			String statsStr = observationStats.get(i).toString();
			observationStats.remove(i);
			ArcSys.logMessage("Deleted observation stats " + statsStr);
			retCode = 0;
		}
		return retCode;
	}
	
	/**
	 * Deletes the observation statistics for the corresponding observation date
	 * @param target Observation date
	 * @return 0 if the record was found and deleted, 1 otherwise
	 */
	public int deleteObservationStats(FullDate target)
	{
		int idx = getObservationIndex(target);
		if(idx == -1)
		{
			ArcSys.logMessage("Observation stats on "+target.toString("-")+" were not found.");
			return 1;
		}
		else
		{
			return deleteObservationStats(idx);
		}
	}
	
	/**
	 * Gets a list of all the statistics image information entries in an array of strings, for use in the web interface
	 * @return Array of strings with statistics image information
	 */
	public String[][] getImageList()
	{
		int i, n = imageStats.size();
		// Each row is replaced by the result of toStringArray, so the 7 only sizes the initial
		// rows. This list is not sorted.
		String[][] allStats = new String[n][7];
		StatisticsImageInfo temp;
		
		for(i=0; i < n; i++)
		{
			temp = imageStats.get(i);
			allStats[i] = temp.toStringArray();
		}
		
		return allStats;
	}
	
	/**
	 * Gets the list with all statistics image information
	 * @return Array with all statistics image information
	 */
	public ArrayList<StatisticsImageInfo> getEventStatistics()
	{
		// This returns the live list, not a copy, so changes made through it affect this loader.
		return imageStats;
	}	
	
	/**
	 * Sums the total observation time 
	 * @return Total time of observations
	 */
	public double sumTime()
	{
		double sum = 0;
		int i;
		DailyObservationStats temp;
		for(i=0; i < observationStats.size(); i++)
		{
			temp = observationStats.get(i);
			sum += temp.obsTime;			
		}
		return sum;
	}	
	
	/**
	 * Sums the total observation size
	 * @return Size of observations
	 */
	public double sumSize()
	{
		double sum = 0;
		int i;
		DailyObservationStats temp;
		for(i=0; i < observationStats.size(); i++)
		{
			temp = observationStats.get(i);
			sum += temp.size;
		}
		return sum;
	}	
	
	/**
	 * Sums the total number of frames of observations
	 * @return Total number of frames
	 */
	public int sumNumberFrames()
	{
		int sum = 0;
		int i;
		DailyObservationStats temp;
		for(i=0; i < observationStats.size(); i++)
		{
			temp = observationStats.get(i);
			// The sum is an int, so totals beyond Integer.MAX_VALUE wrap around.
			sum += temp.nFrames;
		}
		return sum;
	}	
	
	/**
	 * Gets the path of the statistics image directory 
	 * @return Directory of statistics images
	 */
	public String getStatisticsImageDirectory()
	{
		return new String(this.statisticsImageDirectory);
	}
	
	/**
	 * Gets the path of the statistics directory
	 * @return Directory of statistics files
	 */
	public String getStatisticsDirectory()
	{
		return new String(this.statisticsDirectory);
	}
	
	/**
	 * Synchronizes the statistics image list with the contents of the images directory.
	 * If an image does not exist, it is removed from the list. Similarly, if an image with a supported extension 
	 * does not exist in the list, it is added.
	 */
	public void syncStatisticsImageList() 
	{		
		// A null listing means the directory could not be read, and the list is left unchanged.
		ArrayList<String> imgFiles = storage.GetContentsByExtension(statisticsImageDirectory, suppImageExtensions);
		
		if(imgFiles == null)
		{
			ArcSys.logMessage("Could not access the directory "+statisticsImageDirectory+" for loading images.");
			return;
		}
		else if(imgFiles.size() == 0)
		{
			// An empty listing is reported, then every list entry is pruned below, since none of
			// their files was found.
			int i;		
			String mess = "No images were found in the directory "+statisticsImageDirectory+ " Supported extensions are : ";
			for(i=0; i < suppImageExtensions.length; i++)
			{
				mess += suppImageExtensions[i] + ";";
			}
			ArcSys.logMessage(mess);
		}
		
		int i, n;
		// First check if any image in the list does not exist
		String temp;
		i = 0;
		while(i < imageStats.size())		
		{
			temp = imageStats.get(i).imageFilename;
			// Entries whose file is missing from the directory listing go through
			// deleteStatisticsImage, which also removes uploaded entries from the server by type.
			// Matching is an exact, case-sensitive string comparison.
			if(!recordExistsInDirectory(temp, imgFiles))
			{
				// keep the counter if the record was removed, as the array size is smaller now
				if(deleteStatisticsImage(i) != 0)
				{
					// A failed delete leaves the entry in place, so the index must advance here or
					// the loop would retry the same row forever. After a successful delete, the
					// next entry has already shifted into position i.
					i++;
				}
			}
			else
			{
				i++;
			}
		}
		// now check if any new image was added to the directory
		n = imgFiles.size();
		for(i=0; i < n; i++)
		{
			temp = imgFiles.get(i);
			if(!imageExistsInList(temp))
			{						
				// New entries start as not uploaded, with addedBy taken from the current operator.
				StatisticsImageInfo newInfo = new StatisticsImageInfo(temp, false);
				newInfo.addedBy = ArcSys.operator.getFullName();
				imageStats.add(newInfo);
			}
		}
	}	
	
	/**
	 * Checks if the image file exists in the list of statistics images
	 * @param filename Filename of image
	 * @return TRUE if image exists in the images list, FALSE otherwise
	 */
	private boolean imageExistsInList(String filename)
	{
		int n = imageStats.size();
		boolean exists = false;
		int i = 0;
		String temp;
		
		while(!exists && i < n)
		{
			temp = imageStats.get(i).imageFilename;
			if(temp.compareTo(filename) == 0)
			{
				exists = true;
			}
			else
			{
				i++;
			}
		}
		return exists;
	}
	
	/**
	 * Checks if the filename exists in the folder contents
	 * @param filename Filename to search
	 * @param contents Array of strings with the contents of the directory
	 * @return TRUE if file exists
	 */
	private boolean recordExistsInDirectory(String filename, ArrayList<String> contents)
	{
		int n = contents.size();
		boolean exists = false;
		int i = 0;
		String temp;
		
		while(!exists && i < n)
		{
			temp = contents.get(i);
			if(temp.compareTo(filename) == 0)
			{
				exists = true;
			}
			else
			{
				i++;
			}
		}		
		return exists;
	}
	
	/**
	 * Gets the index for the image with the specified filename
	 * @param filename Image filename
	 * @return Index of image record in the list, or -1 if not found
	 */
	private int getImageIndex(String filename)
	{
		int idx = -1;
		int n = imageStats.size();
		boolean exists = false;
		int i = 0;
		String temp;
		
		while(!exists && i < n)
		{
			temp = imageStats.get(i).imageFilename;
			if(temp.compareTo(filename) == 0)
			{
				exists = true;
			}
			else
			{
				i++;
			}
		}
		
		if(exists)
		{
			idx = i;
		}
		return idx;
	}
	
	/**
	 * Gets the statistics image information corresponding to this row 
	 * @param i Index of requested statistics image
	 * @return StatisticsImageInfo object corresponding to this row index
	 */
	public StatisticsImageInfo getStatisticsImage(int i)
	{
		int n = imageStats.size();
		if(i < 0 || i >= n)
		{
			// return invalid tuple
			return new StatisticsImageInfo("Image index out of bounds : "+i+"/"+n);			
		}
		else
		{
			return imageStats.get(i);
		}
	}
	
	/**
	 * Gets the statistics image information corresponding to this filename
	 * @param filename Image filename
	 * @return Statistics image information for this filename, if found
	 */
	public StatisticsImageInfo getStatisticsImage(String filename)
	{
		int idx = getImageIndex(filename);
		StatisticsImageInfo info;
		if(idx == -1)
		{
			info = new StatisticsImageInfo("Image "+filename+" was not found.");
		}
		else
		{
			info = getStatisticsImage(idx);
		}
		return info;
	}	
	
	/**
	 * Deletes the statistics image corresponding to this row
	 * @param i Index of requested statistics image
	 * @return 0 if the statistics image deletion was successful, -1 if an error occurred, 1 if it could not be deleted because the index out of bounds
	 */
	public int deleteStatisticsImage(int i)
	{
		int retCode = 1;
		int n = imageStats.size();
		if(i < 0 || i >= n)
		{
			ArcSys.logMessage("Image index out of bounds : "+i+"/"+n);
		}
		else
		{				
			StatisticsImageInfo temp = imageStats.get(i);			
			String imgPath = statisticsImageDirectory + File.separator + temp.imageFilename;
			// if the image was uploaded, delete from server
			if(temp.uploaded)
			{
				// The server delete is keyed by type, not filename, and it runs before the local
				// delete. If the local delete below fails, the entry stays in the list even though
				// this call has already run.
				ArcSys.deleteEventStatistics(temp.type);
			}
			
			// delete the file locally even if it was deleted remotely
			int deleted = storage.deleteFile(imgPath);		
			
			// The entry leaves the list only when storage.deleteFile returns 0.
			if(deleted == ArcStoIF.SUCCESS)
			{
				String infoStr = temp.toString();
				imageStats.remove(i);
				ArcSys.logMessage("Deleted statistics image " + infoStr);
				retCode = 0;
			}
			else
			{
				ArcSys.logMessage("Could not delete statistics image "+imgPath);
				retCode = -1;
			}
		}
		return retCode;
	}
	
	/**
	 * Deletes the statistics image with this filename
	 * @param filename Filename of image (with extension)
	 * @return 0 if the statistics image deletion was successful, -1 if it could not be deleted, 1 if it was not found
	 */
	public int deleteStatisticsImage(String filename)
	{
		int idx = getImageIndex(filename);
		if(idx == -1)
		{
			ArcSys.logMessage("Image "+filename+" was not found.");
			return 1;
		}
		else
		{
			return deleteStatisticsImage(idx);
		}
	}	
	
	/**
	 * Swaps the information of two image records in the statistics image list
	 * @param idxA Index of first record
	 * @param idxB Index of second record
	 */
	public void swapRecords(int idxA, int idxB)
	{
		// The indexes are checked first, so the isValid() checks below only reject entries that
		// are themselves invalid.
		boolean ok = checkIndexSwap(idxA, idxB);
		if(!ok) return;
		
		// get the records to be copied to new location
		StatisticsImageInfo statsA = getStatisticsImage(idxA);
		
		if(!statsA.isValid())
		{
			ArcSys.logMessage("Cannot swap image A : "+statsA.getConvertErrorMessage());
			return;
		}
		
		StatisticsImageInfo statsB = getStatisticsImage(idxB);		
		
		if(!statsB.isValid())
		{
			ArcSys.logMessage("Cannot swap image B : "+statsB.getConvertErrorMessage());
			return;
		}		
		
		// now update the list
		imageStats.set(idxA, statsB);			
		imageStats.set(idxB, statsA);
	}
	
	/**
	 * Checks if the statistics images indexes can be swapped. They cannot be swapped if they exceed the size of the image list, or they have negative indexes,
	 * or if the indexes are the same.
	 * @param idxA Index of first statistics image 
	 * @param idxB Index of second statistics image
	 * @return TRUE if the images can be swapped, FALSE otherwise
	 */
	private boolean checkIndexSwap(int idxA, int idxB)
	{
		int n = imageStats.size();
		
		if(idxA < 0 || idxB < 0)
		{
			ArcSys.logMessage("Cannot swap : negative indexes.");
			return false;
		}
		
		if(idxA >= n || idxB >= n)
		{
			ArcSys.logMessage("Cannot swap "+idxA+" <->"+idxB+" as they exceed the number of records "+n);
			return false;
		}
		
		if(idxA == idxB)
		{
			ArcSys.logMessage("Will not swap the same index.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Updates the image info corresponding to this row
	 * @param row Row of statistics image
	 * @param info Image info
	 */
	public void updateImageInfo(int row, StatisticsImageInfo info)
	{
		int n = imageStats.size();
		// As with updateStats, only the upper bound is checked, so a negative row reaches the list
		// and throws.
		if(row >= n)
		{
			ArcSys.logMessage("Row " + row + " exceeds the image list size " + n);
			return;
		}
		String oldInfoStr = imageStats.get(row).toString();
		imageStats.set(row, info);
		ArcSys.logMessage("Updated image " + oldInfoStr + " to " + info.toString());
	}	
	
	/**
	 * Gets the number of days that exist in the observation statistics
	 * @return Number of days in the statistics table
	 */
	public int getNumberOfDates()
	{
		return observationStats.size();
	}	
	
	/**
	 * Gets the number of images that exist in the statistics image list
	 * @return Number of images in the statistics image list
	 */
	public int getNumberOfImages()
	{
		return imageStats.size();
	}	
	
	/**
	 * Gets the message of this class
	 * @return Message of this class
	 */
	public String getMessage()
	{
		return new String(this.message);
	}	
	
	/**
	 * Removes an image type from the list of used image types.
	 * @param type Image type to remove
	 */
	public void removeType(String type)
	{
		// This removes every exact, case-sensitive match, and a set holds at most one.
		Iterator<String> iterator = usedStatTypes.iterator();
		while(iterator.hasNext())
		{
			String s = iterator.next();
			if(s.compareTo(type) == 0)
			{
				iterator.remove();
			}				
		}
	}	
	
	/**
	 * Checks the statistics image types. If there are duplicates, the uploading cannot be performed.
	 * @return TRUE if the number of used types equals the number of images, FALSE otherwise.
	 */
	public boolean checkImageTypes()
	{
		// The set is filled anew from the list as it is now and holds each distinct non-empty type
		// once, so the sizes match only when every image has its own non-empty type. For example,
		// three images typed "a", "a" and "b" give a set of size 2, so the check fails.
		usedStatTypes.clear();
		for(int i=0; i < imageStats.size(); i++)
		{
			String type = imageStats.get(i).type;
			if(type != null && type.length() > 0)
			{
				usedStatTypes.add(type);
			}
		}
		if(usedStatTypes.size() == imageStats.size())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Checks if this type already exists in the type set
	 * @param type Image type
	 * @return TRUE if exists, FALSE otherwise
	 */
	private boolean typeExists(String type)
	{
		boolean exists = false;
		Iterator<String> iterator = usedStatTypes.iterator();
		
		while(iterator.hasNext() && !exists)
		{
			if(iterator.next().compareTo(type) == 0)
			{
				exists = true;
			}
		}
		
		return exists;
	}
	
	/**
	 * Uploads all the image statistics to the application server through ArcSys.
	 * @return 0 if everything was OK, -1 otherwise
	 */
	public int uploadImageList()
	{
		// Upload is refused unless checkImageTypes passes. The uploaded flags are not set here;
		// setStatisticsUploaded does that separately.
		boolean check = checkImageTypes();
		
		int retCode; 
		
		if(!check)
		{
			retCode = -1;
			JOptionPane.showMessageDialog(null, "There are duplicate types and the statistics cannot be uploaded. Please correct them.");			
		}
		else
		{
			retCode = -1;
			String dir = this.getStatisticsImageDirectory();
			ArrayList<StatisticsImageInfo> stats = this.getEventStatistics();			
			// The live image list and the image directory path are passed on as they are.
			boolean uploadOK = ArcSys.uploadEventStatistics(stats, dir);
			if(uploadOK)
			{
				retCode = 0;
			}
		}
		
		return retCode;
	}
	
	/**
	 * Sets the uploaded flag of all statistics images to TRUE.
	 */
	public void setStatisticsUploaded()
	{
		int i;
		for(i=0; i < imageStats.size(); i++)
		{
			// Every entry is marked, whether or not it was part of the last upload.
			imageStats.get(i).uploaded = true;
		}
	}
}
