package esa.neliota.archiving;

import esa.neliota.dataModels.EventDataModel;
import esa.neliota.dataModels.EventDbRecord;
import esa.neliota.dataModels.EventRecord;
import esa.neliota.external.ArcStoIF;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.Formatter;
import esa.neliota.utilities.ImageShifter;
import esa.neliota.utilities.ROI;
import esa.neliota.utilities.TimePoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;

/**
 * The system component which performs all I/O operations of the system,
 * such as transferring, saving, loading, deleting files and externally 
 * interacting with the web server and the database.
 * It also calls the individual components of the system to load the event 
 * data into memory.
 *
 */
public class Archiver
{
	/**
	 * Pixels added on each side of the event position when an ROI is built.
	 */
	private final int marginROI = 25;
	
    private ArchiverProperties archiverProperties;
	
    private String transfersRootDirname;
    private String archiveRootDirname;
    
    // External Storage Interface
 	private ArcStoIF storage;
 	
 	// Logging
 	private Logger log = Logger.getLogger(Archiver.class.getName());
	
    private String lastActionResult;			// the result message of the last action
    private Formatter formatter;
    
    private static final Color imgMarkerColor = Color.RED;
    private static final int imgMarkerSize = 5;
    
    /**
     * These are the file names written into each event directory; the wide image uses one name for
     * both filters.
     */
    public static final String imgName_Thumbnail_Wide = "img";
    public static final String imgName_Thumbnail_ROI_R = "imgR";
    public static final String imgName_Thumbnail_ROI_I = "imgI";
    
    /**
     * Each source pixel becomes a 3 x 3 block in the ROI thumbnails.
     */
    public static final int thumbnailZoom = 3;
  
    /**
     * Creates the Archiver using the settings of the given property file.
     */
    public Archiver(String propertyFilename)
    {
    	// Properties must be loaded first, since both root directories come from them. A load
    	// failure falls back to defaults and does not throw.
    	loadArchiverProperties(propertyFilename);
    	archiveRootDirname = archiverProperties.archiveVolume;
    	transfersRootDirname = archiverProperties.transfersVolume;
    	
    	lastActionResult = "";
        storage = new ArcStoIF(); 
        
        attachLogger();
    }

    // initialize properties
 	private void loadArchiverProperties(String propertyFilename)
 	{
 		ArchiverProperties props = null;
 		try
 		{
 			props = new ArchiverProperties(propertyFilename);
 		}
 		catch (FileNotFoundException e)
 		{
 			e.printStackTrace();
 			JOptionPane.showMessageDialog(null, 
 										  "The property file "+propertyFilename+" could not be found. Creating defaults...");
 			props = setDefaultArchiverProperties();
 			saveArchiverProperties(propertyFilename, props);
 		}
 		catch (IOException e)
 		{
 			e.printStackTrace();
 			JOptionPane.showMessageDialog(null, 
 										  "The property file "+propertyFilename+" could not be loaded properly. Continuing with defaults...");
 			props = setDefaultArchiverProperties();
 		}
 		
 		archiverProperties = props;
 	}
 	
 	
 	private ArchiverProperties setDefaultArchiverProperties()
 	{
 		ArchiverProperties properties = new ArchiverProperties();
 		
 		properties.archiveVolume = "C:\\NELIOTA\\DetectedEvents\\";
 		properties.transfersVolume = "C:\\NELIOTA\\FilesFromKrioneri\\";
    	properties.exportFilename = "records.csv";
    	properties.campaignFilename = "campaign.csv";
 		
 		return properties;
 	}
 	
 	
 	/**
 	 * Writes the four settings under the keys ArchiveVolume, TransfersVolume, ExportFile and
 	 * CampaignStatusFile. A write failure is reported only in a dialog, and the defaults stay in
 	 * use in memory.
 	 */
 	private void saveArchiverProperties(String propertyFilename, ArchiverProperties properties)
 	{
 		Properties outputProperties = null;
        OutputStream output = null;
        
 		try
 		{
			output = new FileOutputStream(propertyFilename);
  			
	    	// set the properties value
			outputProperties = new Properties();
	    	outputProperties.setProperty(ArchiverProperties.propertyName_archiveDir, properties.archiveVolume);
	    	outputProperties.setProperty(ArchiverProperties.propertyName_transfersDir, properties.transfersVolume);
	    	outputProperties.setProperty(ArchiverProperties.propertyName_exportRecordFile, properties.exportFilename);
	    	outputProperties.setProperty(ArchiverProperties.propertyName_campaignStatusFile, properties.campaignFilename);
	
	    	// save properties to the property file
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
    
    // Tries to attach a file logging handler to the logger
    private void attachLogger()
    {
    	try
    	{
    		File workingDir = new File("");
        	File logFile = new File(workingDir.getAbsolutePath()+File.separator+"Archiver_logs.txt");
        	FileHandler logFileHandler = new FileHandler(logFile.getAbsolutePath());
			log.addHandler(logFileHandler);
			SimpleFormatter simpleFormatter = new SimpleFormatter();
			logFileHandler.setFormatter(simpleFormatter);
    	}
    	catch (SecurityException | IOException e)
    	{
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not attach logger to Archiver.");
			// With no file handler, log is set to null and logMessage prints to standard output
			// instead.
			log = null;
		}
    }
    
    // Logs a message with the method of the selected Logger
    private void logMessage(String message)
    {
    	// Forward message to ArcSys that will attempt to send it to the caller
    	ArcSys.logMessage(message);
    	// The message always reaches ArcSys first; only the local output depends on whether the
    	// file logger was attached.
    	if (log != null)
    	{
    		log.info(message+"\n");	
    	}
    	else
    	{
    		System.out.println(message);
    	}
    }
    
    /**
     * Saves the Fits files located in the given directory into the archive.
     * Creates a backup .zip file, then loads the records to a EventRecord 
     * object and creates thumbnail images for them. Optionally informs the 
     * webserver and/or the Database about the new event.
     * @param recordDirname The path of the new record to save.
     * @param informWeb Set to <i>true</i> to inform the webserver
     * about the new event, <i>false</i> to not inform.
     * @param insertDB Set to <i>true</i> to insert the event into the
     * database, <i>false</i> to not insert to DB.
     * @return <i>0</i> if successful, <i>-1</i> if some error.
     */
    public int saveNewRecord(String recordDirname, boolean informWeb, boolean insertDB)
	{
    	
    	String eventName = storage.getNameFromPath(recordDirname);
    	logMessage("Archiving record from directory "+recordDirname);
    	
    	if (informWeb)
    		logMessage("Will inform the website.");
    	else
    		logMessage("Will not inform the website.");
    	
    	if (insertDB)
    		logMessage("Will insert into database.");
    	else
    		logMessage("Will not insert into database.");
	
    	logMessage("Copying directory from temporary FTP receiver site...");
    	
    	// Copy the whole event directory (with the Fits files) to the Archive
    	int copyOK = storage.copyDirectory(recordDirname, archiveRootDirname);
		
    	if (copyOK != ArcStoIF.SUCCESS)
		{
			lastActionResult = "Could not copy directory "+recordDirname+" to archive.";
			logMessage(lastActionResult);
			return -1;
		}
		
		lastActionResult = "Copied directory "+recordDirname+" successfully to archive.";
		logMessage(lastActionResult);
		
		// Create the zip file of the event directory
		String archiveEventPath = archiveRootDirname+eventName+File.separator;
		String zippedFilePath = archiveEventPath+eventName+".zip";
		
		logMessage("Creating zip file "+zippedFilePath+" ...");
		
		int zipOK = storage.zipDirectory(archiveEventPath, zippedFilePath);
		if (zipOK != ArcStoIF.SUCCESS)
		{
			lastActionResult = "Could not create zipped file "+zippedFilePath;
			logMessage(lastActionResult);
			return -1;
		}
		lastActionResult = "Created zipped file "+zippedFilePath;
		logMessage(lastActionResult);
		
        logMessage("Loading EventRecord from Fits files in directory "+recordDirname+"...");
		// The path ends with a separator because loadFitsFilenames appends file names to it
		// directly.
		EventRecord event = loadEvent(archiveEventPath); 
		if (event == null)
		{
			// lastActionResult set to the error
			lastActionResult = "Error while loading event record from FITS files: "+lastActionResult;
			logMessage(lastActionResult);
			return -1;
		}
		
		lastActionResult = "Loaded event record from FITS files successfully.";
		logMessage(lastActionResult);
		
		// Create the thumbnails
		logMessage("Creating thumbnails...");
		int createImgOK = createImages(event, archiveEventPath);
		if (createImgOK != 0)
		{
			lastActionResult = "Could not create thumbnails.";
			logMessage(lastActionResult);
			return -1;
		}
		
		lastActionResult = "Created thumbnails successfully.";
		logMessage(lastActionResult);
		
		// Delete temporary event directory
		logMessage("Deleting temporary directory "+recordDirname+" ...");
		// The transfer directory is removed only after the copy, zip, load and thumbnails have all
		// succeeded, so an earlier failure leaves it in place for another attempt. A failed delete
		// here is not fatal.
		int deleteOK = storage.deleteDirectory(recordDirname, true);
		if (deleteOK != ArcStoIF.SUCCESS)
		{
			lastActionResult = "Could not delete temporary event directory "+recordDirname;
			if (deleteOK == ArcStoIF.NOT_FOUND)
			{
				lastActionResult += " Not found.";
			}
			// Non-fatal error - log to display it but continue
			logMessage(lastActionResult);
		}
		else
		{
			lastActionResult = "Deleted temporary event directory "+recordDirname;
			logMessage(lastActionResult);
		}
		
		// Stays -1 when the website is not informed, and the database insert then receives that
		// value.
		int informID = -1;
		
		// Publish the record to the IIS
		if (informWeb)
		{
			logMessage("Saving the EventRecord to the IIS...");
			informID = informServer(eventName, archiveEventPath, zippedFilePath, event);
			
			// Zero or negative IDs count as failure. Returning here skips the database insert,
			// although the archive copy already exists and the transfer directory may already be
			// deleted.
			if (informID <= 0)
			{
				// lastActionResult set to error
				logMessage(lastActionResult);
				return -1;
			}
			
			lastActionResult = "Saved event to server successfully. ID returned: "+informID;
			logMessage(lastActionResult);
			JOptionPane.showMessageDialog(null, "Saved event to server successfully. ID returned: "+informID);
		}
		
		// Insert into the Database
		if (insertDB)
		{
			logMessage("Inserting the record in the Database...");
			int insertOK = insertIntoDatabase(event, eventName, archiveEventPath, informID);
			// insertRecord reports success with a positive value, unlike the 0-for-success codes
			// used elsewhere in this class. On success, lastActionResult holds the database
			// worker's message.
			if (insertOK <= 0)
			{
				// lastActionResult set to error
				logMessage(lastActionResult);
				return -1;
			}
			
			logMessage(lastActionResult);
		}
		
		event = null;
			
		return 0;
	}
    
    /**
     * Saves the Fits files located in the given directory into the archive.
     * Creates a backup .zip file, then loads the records to a EventRecord 
     * object and creates thumbnail images for them.
     * @param recordDirname The path of the new record to save.
     * @return <i>0</i> if successful, <i>-1</i> if some error.
     */
    public int saveNewRecord(String recordDirname)
    {
    	return saveNewRecord(recordDirname, false, false);
    }
    
    // Creates an EventRecord and loads the FITS files from the given directory
  	private EventRecord loadEvent(String eventRecordDir)
  	{
         // Create the record object form the FITS and load the event from it
         EventRecord event = null;
        
         // Load the FITS files in the directory
         String[] fitsNames = loadFitsFilenames(eventRecordDir);
         if (fitsNames == null)
         {
         	// lastActionResult already set to error
        	return event;
         }
         
         // A fresh Formatter replaces the field on every load and is cleared afterwards, whether
         // or not loading succeeded.
         formatter = new Formatter();
     	
     	// Either name may be null when only one filter has a file.
     	int loadStatus = formatter.Fits2Record(fitsNames[0], fitsNames[1]);
     	if (loadStatus == Formatter.SUCCESS)
     	{
     		event = formatter.getEventRecord();
     	}
     	else
     	{
     		lastActionResult = "Could not load the formatted FITS files.";
     	}
     	// We don't need the formatter anymore in this case
     	formatter.clear();
       
        return event;
    }
    
    // Returns the full path of the R and I files, if they exist (otherwise null),
  	// or null if the directory does not have the correct files. lastActionResult 
    // is set to the appropriate message.
 	private String[] loadFitsFilenames(String eventDir)
 	{
 		ArrayList<String> fitsFilesR = storage.getFitsFilesByFilter(eventDir, ArcStoIF.FILTER_R);
 		ArrayList<String> fitsFilesI = storage.getFitsFilesByFilter(eventDir, ArcStoIF.FILTER_I);
 	
 		String fitsR = null;
 		String fitsI = null;
 		
 		if (fitsFilesR.size() == 1)
 		{
 			// eventDir must end with a separator, since the returned names are appended without
 			// one.
 			fitsR = eventDir + fitsFilesR.get(0);
 		}
 		else if (fitsFilesR.size() > 1)
 		{
 			lastActionResult = "Warning: More than one FITS files were found for R filter.";
 			return null;
 		}
 		
 		if (fitsFilesI.size() == 1)
 		{
 			fitsI = eventDir + fitsFilesI.get(0);
 		}
 		else if (fitsFilesI.size() > 1)
 		{
 			lastActionResult = "Warning: More than one FITS files were found for I filter.";
 			return null;
 		}
 		
 		if (fitsR == null && fitsI == null)
 		{
 			lastActionResult = "Warning: No FITS files were found for the filters specified.";
 			return null;
 		}
 		
 		String[] ret = new String[2];
 		ret[0] = fitsR;
 		ret[1] = fitsI;
 		return ret;
 	}
    
    // Creates the image thumbnails for the first event frame of each filter and
  	// saves them as .png files to the event's directory. Also creates a 
  	// wide-view thumbnail from I or R filter data.
  	// Returns <i>0</i> if successful, or <i>-1</i> on error, setting
  	// lastActionResult.
  	private int createImages(EventRecord event, String outputPath)
  	{
  		int retCode = -1;
  		
  		int[] firstRbuffer = null;
  		int[] firstIbuffer = null;
  		
  		boolean createdWideImage = false;
  		boolean error = false;
  		int saveOK = -1;
  		
  		logMessage("Creating thumbnails...");
  		
  		// I filter frames: ROI thumbnail and wide image
  		if (event.eventFramesI != null && event.eventFramesI.size() > 0)
  		{
  			// The frame used is the one at index nHeadFrames, the first after the head frames, not
  			// index 0. The list must hold more than nHeadFrames entries. The guard above only
  			// checks that it is non-empty, and this call is outside any catch.
  			firstIbuffer = event.eventFramesI.get(event.nHeadFrames);
			ROI roi = null;
	
			// Set the ROI properly
			if (!EventDataModel.hasValue(event.mean_eventPosI[0]))
			{
				roi = createRoiAroundPoint(event.mean_eventPosR, event.width, event.height);
			}
			else
			{
				roi = createRoiAroundPoint(event.mean_eventPosI, event.width, event.height);
			}
			// Crop image to thumbnail
			BufferedImage img = createThumbnailFromRoi(firstIbuffer, roi, event.width, event.height);
		
			if (img == null)
			{
				logMessage(lastActionResult);
				error = true;
			}
			else
			{
				String imgName = outputPath+imgName_Thumbnail_ROI_I;
				// Save as image file
				saveOK = storage.saveAsPng(img, imgName);
				if (saveOK != ArcStoIF.SUCCESS)
				{
					lastActionResult = "Could not save image thumbnail "+imgName;
					logMessage(lastActionResult);
					error = true;
				}
				else
				{
					lastActionResult = "Created image thumbnail: "+imgName;
					logMessage(lastActionResult);
				}
			}
			
			// Also create a wider-view image from I data
			BufferedImage wideImg = createWideImage(firstIbuffer, roi, event.width, event.height);
			if (wideImg == null)
			{
				logMessage(lastActionResult);
				error = true;
			}
			else
			{
				String wideImgName = outputPath+imgName_Thumbnail_Wide;
				
				// Save as image file
				saveOK = storage.saveAsPng(wideImg, wideImgName);
				if (saveOK != ArcStoIF.SUCCESS)
				{
					lastActionResult = "Could not save wide image for the event "+wideImgName;
					logMessage(lastActionResult);
					error = true;
				}
				else
				{
					lastActionResult = "Created wide image thumbnail: "+wideImgName;
					logMessage(lastActionResult);
					createdWideImage = true;
				}
			}
  		}
		
		if (event.eventFramesR != null && event.eventFramesR.size() > 0)
		{ 
			firstRbuffer = event.eventFramesR.get(event.nHeadFrames);
			ROI roi = null;

			if (!EventDataModel.hasValue(event.mean_eventPosR[0]))
			{
				// Determine offsets
				ImageShifter is = new ImageShifter();
				is.setDefaultOffsetCoefficients();
				double[] posR = is.applyOffsets(event.mean_eventPosI);
			
				roi = createRoiAroundPoint(posR, event.width, event.height);
			}
			else
			{
				roi = createRoiAroundPoint(event.mean_eventPosR, event.width, event.height);
			}
			
			BufferedImage img = createThumbnailFromRoi(firstRbuffer, roi, event.width, event.height);
			if (img == null)
			{
				logMessage(lastActionResult);
				error = true;
			}
			else
			{
				String imgName = outputPath+imgName_Thumbnail_ROI_R;
			
				// Save as image file
				saveOK = storage.saveAsPng(img, imgName);
			
				if (saveOK != ArcStoIF.SUCCESS)
				{
					lastActionResult = "Could not create image thumbnail "+imgName;
					logMessage(lastActionResult);
					error = true;
				}
				else
				{
					lastActionResult = "Created image thumbnail: "+imgName;
					logMessage(lastActionResult);
				}
			}
			
			if (!createdWideImage)
			{
				BufferedImage wideImg = createWideImage(firstRbuffer, roi, event.width, event.height);
				if (wideImg == null)
				{
					logMessage(lastActionResult);
					error = true;
				}
				else
				{
					String wideImgName = outputPath+imgName_Thumbnail_Wide;
					// Save as image file

					saveOK = storage.saveAsPng(wideImg, wideImgName);
					if (saveOK != ArcStoIF.SUCCESS)
					{
						lastActionResult = "Could not create wide image for the event "+wideImgName;
						logMessage(lastActionResult);
						error = true;
					}
					else
					{
						lastActionResult = "Created wide image thumbnail: "+wideImgName;
						logMessage(lastActionResult);
						createdWideImage = true;
					}
				}
			}
		}

		// Every thumbnail is attempted even after one fails. error collects the failures, so any
		// single failure makes the call return -1, and lastActionResult holds only the last
		// message.
		if (!error)
  			retCode = 0;
  		else 
  			retCode = -1;
  		return retCode;
  	}
    
    // Creates an ROI around the given event leaving marginROI extra pixels
  	@SuppressWarnings("unused")
	private ROI createRoiAroundEvent(ROI eventROI, int width, int height)
  	{
  		ROI roi = new ROI();
  		
  		roi.xmin = eventROI.xmin - marginROI;
  		roi.xmax = eventROI.xmax + marginROI;
  		roi.ymin = eventROI.ymin - marginROI;
  		roi.ymax = eventROI.ymax + marginROI;
  		
  		// Don't check for bound violations here, we will do it
  		// while displaying the thumbnail.
  		
  		return roi;
  	}

  	// Creates an ROI around the given point leaving marginROI extra pixels
  	private ROI createRoiAroundPoint(double[] point, int width, int height)
  	{
  		// Rounds to the nearest pixel and extends marginROI on each side. For example, point
  		// (100.4, 200.6) gives x from 75 to 125 and y from 176 to 226. The bounds may fall off the
  		// frame.
  		int x = (int) Math.round(point[0]);
  		int y = (int) Math.round(point[1]);
  		
  		ROI roi = new ROI();
  		
  		roi.xmin = x - marginROI;
  		roi.xmax = x + marginROI;
  		roi.ymin = y - marginROI;
  		roi.ymax = y + marginROI;
  		
  		// Don't check for bound violations here, we will do it
  		// while displaying the thumbnail.
  		
  		return roi;
  	}
  	
  	// Creates an ROI around the given event leaving marginROI extra pixels
  	@SuppressWarnings("unused")
	private ROI createRoiAroundEvent(double[] pos, int width, int height)
  	{
  		ROI roi = new ROI();
  		
  		// Floors instead of rounding, so pos[0] = 100.7 gives xmin 75 and xmax 125.
  		roi.xmin = (int) Math.floor(pos[0] - marginROI);
  		roi.xmax = (int) Math.floor(pos[0] + marginROI);
  		roi.ymin = (int) Math.floor(pos[1] - marginROI);
  		roi.ymax = (int) Math.floor(pos[1] + marginROI);
  		
  		// Don't check for bound violations here, we will do it
  		// while displaying the thumbnail.
  		
  		return roi;
  	}
    
	
    /**
	 * Creates a zoomed greyscale thumbnail image from the provided ROI.
	 * Returns <i>null</i> if unsuccessful
	 */
	private BufferedImage createThumbnailFromRoi(int[] buffer, 
									   ROI roi, 
									   int originalWidth, int originalHeight)
	{
		int Np = 0;
		
		int M = 255;
		// The seeds are the signed 16-bit limits, so the first in-bounds pixel in that range
		// replaces both. If no ROI pixel lies on the frame, they stay unchanged and every cell is
		// painted black.
		int max = -32768;
		int min = 32767;
		BufferedImage img = null;
		try
		{
			int width = roi.getWidthOutOfBounds();
			int height = roi.getHeightOutOfBounds();
			// create new image with modified dimensions
			img = new BufferedImage(width*thumbnailZoom, height*thumbnailZoom, BufferedImage.TYPE_INT_RGB);
		
			// Find the min and max values of the in-bounds pixels
			for (int x = 0; x < width; x++)
			{
				for(int y = 0; y < height; y++)
				{
					int xx = x + roi.xmin;
					int yy = y + roi.ymin;
				
					if (!roi.isInBounds(xx, yy, originalWidth, originalHeight))
						continue;
					// The index assumes a row-major buffer with originalWidth pixels per row.
					Np = xx + yy *originalWidth;
				
					if (buffer[Np] > max)
						max = buffer[Np];
				
					if (buffer[Np] < min)
						min = buffer[Np];
				}
			}
			// If every in-bounds pixel has the same value, range is 0. No pixel is then below max,
			// so the division is never reached and all pixels become full white.
			double range = max - min;
		
			int col = 0;
			// Now set pixels to greyscale, out of bounds pixels to black
			for (int x = 0; x < width; x++)
			{
				for(int y = 0; y < height; y++)
				{
					int xx = x + roi.xmin;
					int yy = y + roi.ymin;
		    	
					if (roi.isInBounds(xx, yy, originalWidth, originalHeight))
					{
						Np = (x+roi.xmin) + (y+roi.ymin)*originalWidth;
			    	
						// Compute the value
						int val;
						// This is a linear stretch of min..max onto 0..255. For example, with min
						// 100 and max 300, a value of 200 gives (100/200)*255 = 127.5, truncated
						// to 127. The maximum itself is set to 255 directly.
						if (buffer[Np] < max)
							val = (int)(((buffer[Np]-min)/range)*M);
						else
							val = M;
			    	
						// Bounds for negative background values
						if (val < 0)
							val = 0;
			    	
						// Create the integer for the RGB image
						col =(val<<16)|(val<<8)|val;
					}
					else
					{
						col = 0x00000000;
					}
					
					// Each source pixel is written as a thumbnailZoom by thumbnailZoom block, 3 x
					// 3 here, so the output is three times the ROI size in each direction.
					for (int m = thumbnailZoom*x; m < thumbnailZoom*(x+1); m++)
					{
						for (int n = thumbnailZoom*y; n < thumbnailZoom*(y+1); n++)
						{
			    	    	img.setRGB(m, n, col);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including an index past the end of the buffer, becomes a null return
			// with the message in lastActionResult, which the caller logs.
			e.printStackTrace();
			img = null;
			lastActionResult = "Could not create cropped image : " + e.getMessage() + " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		
		return img;
	}
	
	
	/**
	 * Creates a greyscale image from the provided buffer and adds a colored marker at the provided ROI.
	 * Returns null if unsuccessful
	 */
	private BufferedImage createWideImage(int[] buffer, 
									   ROI roi, 
									   int originalWidth, int originalHeight)
	{
		int Np = 0;
		
		int M = 255;
		int max = -32768;
		int min = 32767;
		BufferedImage img = null;
		try
		{
			// create new image
			img = new BufferedImage(originalWidth, originalHeight, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < originalWidth; x++)
			{
				for(int y = 0; y < originalHeight; y++)
				{
					Np = x + y *originalWidth;
					if (buffer[Np] > max)
						max = buffer[Np];
					if (buffer[Np] < min)
						min = buffer[Np];
				}
			}
			// This is the same stretch as the thumbnail but over the whole frame, so a flat frame
			// comes out all white.
			double range = max - min;
		
			int col = 0;
			// Now set pixels to greyscale
			for (int x = 0; x < originalWidth; x++)
			{
				for(int y = 0; y < originalHeight; y++)
				{
					Np = x + y*originalWidth;
			    	
					// Compute the value
					int val;
					if (buffer[Np] < max)
						val = (int)(((buffer[Np]-min)/range)*M);
					else
						val = M;
			    	
					// Bounds for negative background values
					if (val < 0)
						val = 0;
			    	
					// Create the integer for the RGB image
					col =(val<<16)|(val<<8)|val;
				
					img.setRGB(x, y, col);
				}
			}

			// Graphics2D clips drawing to the image, so an ROI lying partly off the frame still
			// draws without error. The square's 5-pixel stroke is centred on the ROI edges.
			Graphics2D g = img.createGraphics();
			g.setColor(imgMarkerColor);
			g.setStroke(new BasicStroke(imgMarkerSize));
			g.drawLine(roi.xmin, roi.ymin, roi.xmax, roi.ymin); // top
			g.drawLine(roi.xmax, roi.ymin, roi.xmax, roi.ymax); // right
			g.drawLine(roi.xmax, roi.ymax, roi.xmin, roi.ymax); // bottom
			g.drawLine(roi.xmin, roi.ymax, roi.xmin, roi.ymin); // left
		}
		catch (Exception e)
		{
			e.printStackTrace();
			img = null;
			lastActionResult = "Could not create wide image : " + e.getMessage() + " Stack trace :\n" + ExceptionPrintWriter.printExceptionStackTrace(e);
		}
		
		return img;
	}
	
	/**
	 * Publishes the given database record as a new event to the IIS, using
	 * the record's archive directory and its .zip file.
	 * Returns the ID given by the server if successful, otherwise <i>-1</i>
	 * with lastActionResult containing the error description.
	 */
	
	public int informServerNewEvent(EventDbRecord record)
	{	
		// Error check values
		if (!checkRecord(record))
		{
			return -1;
		}
		
		String recName = record.getRecordName();
		String eventDir = record.getEventRecordArchiveDirectory();
		// The record's archive directory is taken without a trailing separator, and one is
		// inserted before the zip name.
		String zippedFilePath = eventDir+File.separator+recName+".zip";
	
		// Create communicator and save the event
		WebsiteInformer publ = new WebsiteInformer();
		
		long eventDirSize = storage.getDirectorySize(eventDir);
		long compressedSize = storage.getFileSize(zippedFilePath);
		
		int savedID = publ.saveNewEvent(record, eventDir, 
									    eventDirSize, zippedFilePath, compressedSize); 
		if (savedID <= 0)
		{
			lastActionResult = "Could not save the event record "+recName+" : "+publ.getLastActionResult();
			return -1;
		}
		
		// saved successfully to the server
	    return savedID;
	}
	
	/**
	 * Updates the given database record's event on the IIS, using the 
	 * record's website ID, archive directory and its .zip file.
	 * Returns the ID given by the server if successful, otherwise <i>-1</i>
	 * with lastActionResult containing the error description.
	 */
	public int updateServerEvent(EventDbRecord record)
	{
		// Error check values
		if (!checkRecord(record))
		{
			return -1;
		}
		
		String recName = record.getRecordName();
		String eventDir = record.getEventRecordArchiveDirectory();
		String zippedFilePath = eventDir+File.separator+recName+".zip";
		
		// Create communicator and update the event
		WebsiteInformer publ = new WebsiteInformer();
		
		long eventDirSize = storage.getDirectorySize(eventDir);
		long compressedSize = storage.getFileSize(zippedFilePath);
		
		// The update is addressed by the record's website ID and carries its visibility flag.
		int savedID = publ.updateEvent(record.getWebsiteId(), record, eventDir, eventDirSize,
									   zippedFilePath, compressedSize, record.isVisible());
		if (savedID <= 0)
		{
			lastActionResult = "Could not update the event record "+recName+" : "+publ.getLastActionResult();
			logMessage(lastActionResult);
			return -1;
		}
		
		return savedID;
	}
	
	/**
	 * Checks given EventDbRecord properties.
	 * Returns true if the record is ok, false otherwise.
	 */
	private boolean checkRecord(EventDbRecord record)
	{
		String errMessageBase = "Inform server of new event failed. ";
		String recName = record.getRecordName();
		if (recName == null || recName.length() == 0)
		{
			lastActionResult = errMessageBase+"The record name is null.";
			ArcSys.logMessage(lastActionResult);
			return false;
		}
		
		String eventDir = record.getEventRecordArchiveDirectory();
		
		if (eventDir == null || eventDir.length() == 0)
		{
			lastActionResult = errMessageBase+"The archived directory path is null.";
			ArcSys.logMessage(lastActionResult);
			return false;
		}
		
		
		// Name and directory are checked before storage is touched, and the directory must also
		// exist on disk.
		if(!storage.directoryExists(eventDir))
		{
			lastActionResult = errMessageBase+"The archived directory "+eventDir+" could not be found.";
			ArcSys.logMessage(lastActionResult);
			return false;
		}
		
		return true;
	}
	

	/**
	 * Publishes to the IIS, the event info from the record loaded from the 
	 * given Archive directory.
	 * Returns:
	 * > 0 if the event is successfully saved to the server
	 * -1 if it could not load the Fits files from the event directory
	 * -1 if it could not save the event to the server for some other reason
	 * If everything is ok, lastActionResult contains the returned ID. 
	 * Otherwise, it contains the error description.
	 * Input directory MUST be the Archive directory where the files reside
	 */
	public int informServerNewEvent(String archiveEventPath, EventRecord event)
	{
		String eventName = storage.getNameFromPath(archiveEventPath);
		// Here the path is expected without a trailing separator. One is inserted before the zip
		// name and before the FITS files are loaded.
		String zippedFilePath = archiveEventPath+File.separator+eventName+".zip";
		
		if (!storage.fileExists(zippedFilePath))
		{
			lastActionResult = "Could not find the zipped file "+zippedFilePath;
			logMessage(lastActionResult);
			return -1;
		}
	
		if (event == null)
		{
			logMessage("Loading EventRecord from Fits files...");
			event = loadEvent(archiveEventPath+File.separator);
		
			if (event == null)
			{
				// lastActionResult set to error
				lastActionResult = "Error while loading event record from FITS files: "+lastActionResult;
				logMessage(lastActionResult);
				return -1;
			}
			lastActionResult = "Loaded event record from FITS files successfully.";
			logMessage(lastActionResult);
		}
		
		logMessage("Saving the EventRecord to the IIS...");
		int informID = informServer(eventName, archiveEventPath, zippedFilePath, event);
		if (informID <= 0)
		{
			// lastActionResult contains error
			logMessage(lastActionResult);
			return -1;
		}
		
		lastActionResult = "Saved event to server successfully. ID returned: "+informID;
		logMessage(lastActionResult);
		JOptionPane.showMessageDialog(null, "Saved event to server successfully. ID returned: "+informID);
		
	    return informID;
	}
	
	/**
	 * Publishes to the IIS, the event info loaded from the given Archive file location.
	 * It assumes that the event has an associated .zip file already created in the 
	 * given eventCompressedPath.
	 * If successful, returns the event unique id given in the website's database,
	 * otherwise returns -1.
	 */
	public int informServer(String eventName, String eventDirPath,
							String eventCompressedPath, EventRecord event)
	{
		if (event == null)
		{
			// A null event is loaded from eventDirPath, which must end with a separator for the
			// FITS names to resolve.
			event = loadEvent(eventDirPath);
			if (event == null)
			{
				// lastActionResult set to error
				lastActionResult = "Error while loading event record from FITS files: "+lastActionResult;
				return -1;
			}
		}
		
		// Create communicator and save the event
		WebsiteInformer publ = new WebsiteInformer();
		
		long eventDirSize = storage.getDirectorySize(eventDirPath);
		long compressedSize = storage.getFileSize(eventCompressedPath);
		
		int savedID = publ.saveNewDetectedEvent(event, eventName, 
											    eventDirPath, eventDirSize, 
											    eventCompressedPath, compressedSize); 
		if (savedID <= 0)
		{
			lastActionResult = "Could not save the event record "+eventName+" : "+publ.getLastActionResult();
			return -1;
		}
		
		// saved successfully to the server
		return savedID;
	}
	
	
	/**
	 * Publishes to the IIS, the UPDATED event info loaded from the given 
	 * Archive directory.
	 * Returns:
	 * > 0 if the event is successfully saved to the server
	 * -1 if it could not load the Fits files from the event directory
	 * -1 if it could not save the event to the server for some other reason
	 * If everything is ok, lastActionResult contains the returned ID. 
	 * Otherwise, it contains the error description.
	 * Input directory MUST be the Archive directory where the files reside
	 */
	public int updateServerEvent(int id, String archiveEventPath, EventRecord event, boolean visible)
	{
		String eventName = storage.getNameFromPath(archiveEventPath);
		String zippedFilePath = archiveEventPath+File.separator+eventName+".zip";
		
		if (!storage.fileExists(zippedFilePath))
		{
			lastActionResult = "Could not find the zipped file "+zippedFilePath;
			logMessage(lastActionResult);
			return -1;
		}
	
		if (event == null)
		{
			logMessage("Loading EventRecord from Fits files...");
			event = loadEvent(archiveEventPath+File.separator);
		
			if (event == null)
			{
				// lastActionResult set to error
				lastActionResult = "Error while loading event record from FITS files: "+lastActionResult;
				logMessage(lastActionResult);
				return -1;
			}
			lastActionResult = "Loaded event record from FITS files successfully.";
			logMessage(lastActionResult);
		}
		
		logMessage("Saving the EventRecord to the IIS...");
		int informID = updateServer(id, eventName, archiveEventPath, zippedFilePath, event, visible);
		if (informID <= 0)
		{
			// lastActionResult contains error
			logMessage(lastActionResult);
			return -1;
		}
		
		lastActionResult = "Saved event to server successfully. ID returned: "+informID;
		logMessage(lastActionResult);
		JOptionPane.showMessageDialog(null, "Saved event to server successfully. ID returned: "+informID);
		
	    return informID;
	}
	
	/**
	 * Updates to the IIS, the event info loaded from the given Archive file location.
	 * It assumes that the event has an associated .zip file already created in the 
	 * given eventCompressedPath.
	 * If successful, returns the event unique id given in the website's database,
	 * otherwise returns -1.
	 */
	public int updateServer(int id, String eventName, String eventDirPath,
							String eventCompressedPath, EventRecord event, boolean visible)
	{
		if (event == null)
		{
			// A null event is loaded from eventDirPath, which must end with a separator for the
			// FITS names to resolve.
			event = loadEvent(eventDirPath);
			if (event == null)
			{
				// lastActionResult set to error
				lastActionResult = "Error while loading event record from FITS files: "+lastActionResult;
				return -1;
			}
		}
		
		// Create communicator and save the event
		WebsiteInformer publ = new WebsiteInformer();
		
		long eventDirSize = storage.getDirectorySize(eventDirPath);
		long compressedSize = storage.getFileSize(eventCompressedPath);
		
		int savedID = publ.informDetectedEvent(id, event, eventName,
											    eventDirPath, eventDirSize,
											    eventCompressedPath, compressedSize,
											    visible);
		
		if (savedID <= 0)
		{
			lastActionResult = "Could not update the event record "+eventName+" : "+publ.getLastActionResult();
			return -1;
		}
		
		// updated successfully to the server
		return savedID;
	}
	
	/**
	 * Deletes the given event record from the IIS.
	 * Returns <i>0</i> if the event is successfully deleted from the server, 
	 * otherwise returns <i>-1</i>. lastActionResult contains the result 
	 * or the error description.
	 * Input directory MUST be the Archive directory where the files reside
	 */
	public int deleteRecordFromIIS(String archiveEventPath)
	{
		String eventName = storage.getNameFromPath(archiveEventPath);
	
		WebsiteInformer publ = new WebsiteInformer();
		logMessage("Deleting the Event Record "+eventName+" from the IIS...");
		// The website event is addressed by the name taken from the path, and a result of 0 or
		// less counts as failure.
		int deleteOK = publ.deleteDetectedEvent(eventName);
		if (deleteOK <= 0)
		{
			lastActionResult = "Could not delete the event record: "+publ.getLastActionResult();
			logMessage(lastActionResult);
			return -1;
		}
		
		lastActionResult = "Deleted event from server successfully";
		logMessage(lastActionResult);
		return 0;
	}
	
	/**
	 * Inserts into the Database, the event info loaded from the given Archive file location.
	 * Returns the result of the Database Worker's insertion, or -1 on error.
	 * The DBWorker must exist and be connected in order to continue.
	 * Input directory MUST be the Archive directory where the files reside, as a full path.
	 */
	
	public int insertIntoDatabase(EventRecord event, String eventName,
								  String eventDirectory, int informID)
	{
		// Both worker checks run before any FITS loading, so a missing or disconnected worker
		// never costs a load.
		if (ArcSys.dbWorker == null)
		{
			lastActionResult = "The Database Worker has not been setup.";
			return -1;
		}
		
		if (!ArcSys.dbWorker.isConnected())
		{
			lastActionResult = "The Database Worker is not connected.";
			return -1;
		}
		
		if (event == null)
		{
			event = loadEvent(eventDirectory);
			if (event == null)
			{
				// lastActionResult set to error
				lastActionResult = "Error while loading event record from FITS files: "+lastActionResult;
				return -1;
			}
		}
		
		// create the info to insert. AdditionalColumnInfo contains only the 
		// non-null values, except of the Validation_Status and Filter which always exist!
		ArrayList<String[]> additional = createAdditionalColumnInfo(event);
		// Derive the event name from the directory if not given
		if (eventName == null || eventName.length() == 0)
		{
			eventName = storage.getNameFromPath(eventDirectory);
		}
		
		// Add the directory to the database in order to easily find the event
		if (eventDirectory != null)
		{
			String[] dir = new String[2];
			dir[0] = new String("Event_Directory");
			dir[1] = eventDirectory;
			additional.add(dir);
		}
		
		int insertOK = ArcSys.dbWorker.insertRecord(eventName, new TimePoint(event.eventDate, event.eventTime), informID, additional);
		lastActionResult = ArcSys.dbWorker.getMessage();
		return insertOK;
	}
	
	/**
	 * Writes the values of the given database record into the FITS files 
	 * of its Archive directory and recreates the event's .zip file.
	 * Returns <i>0</i> if successful, <i>-1</i> on error.
	 */
	public int updateFitsInArchive(EventDbRecord record)
	{
		String archiveEventPath = record.getEventRecordArchiveDirectory();
		String eventName = record.getRecordName();
		formatter = new Formatter();
		
		if(!storage.directoryExists(archiveEventPath))
		{
			lastActionResult = "The event directory "+ archiveEventPath+" seems not to exist.";
			return -1;
		}
		
		// Initialize quantities that may change at every update
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		
		fields.add("NFRAMESR");
		values.add(record.nframesR);
		
		fields.add("NFRAMESI");
		values.add(record.nframesI);
		
		fields.add("DURATION");
		values.add(record.duration);
		
		fields.add("RMAG");
		values.add(record.magR);
		
		fields.add("ERMAG");
		values.add(record.magR_error);
		
		fields.add("IMAG");
		values.add(record.magI);
		
		fields.add("EIMAG");
		values.add(record.magI_error);
		
		fields.add("EVNTLONG");
		values.add(record.longitude);
		
		fields.add("LONGERR");
		values.add(record.long_error);
		
		fields.add("EVNTLAT");
		values.add(record.latitude);
		
		fields.add("LATERR");
		values.add(record.lat_error);
		
		fields.add("OPERFLAG");
		// OPERFLAG is true only when the validation flag is exactly 1.
		values.add(record.getValidationFlag() == 1);
		
		fields.add("OPERCLAS");
		values.add(record.expertClass);
		
		fields.add("SWCLASS");
		values.add(record.swClass);
		
		fields.add("EVENT_R");
		values.add(record.filterR);
		
		fields.add("EVENT_I");
		values.add(record.filterI);
		
		String[] fitsFiles = loadFitsFilenames(archiveEventPath);
        if (fitsFiles == null)
        {
        	// lastActionResult already set to the error
        	return -1;
        }
        
        // First load the records from the FITS
		int loadOK = formatter.Fits2Record(fitsFiles[0], fitsFiles[1], false);
		if (loadOK != Formatter.SUCCESS)
		{
			lastActionResult = "Could not load Fits files : "+formatter.getMessage();
			formatter.clear();
        	formatter = null;
        	return -1;
		}
		// Call the update method
		int updOK = formatter.updateEventRecordFiles(fields, values);
		
		if (updOK != Formatter.SUCCESS)
		{
			lastActionResult = "Could not update Fits files : "+formatter.getMessage();
			formatter.clear();
        	formatter = null;
        	return -1;
		}

		// The formatter is cleared and dropped on every exit after loading, so no FITS data stays
		// held by the Archiver.
		formatter.clear();
    	formatter = null;
    	
    	// Zip the directory again
    	String zippedFilePath = archiveEventPath+eventName+".zip";
		
		// Any existing zip is removed before zipping again. A failed delete is only logged, and
		// zipping still goes ahead.
		if (storage.fileExists(zippedFilePath))
		{
			int delOK = storage.deleteFile(zippedFilePath);
			if (delOK == ArcStoIF.SUCCESS)
				logMessage("Deleted old zip file "+zippedFilePath);
			else
				logMessage("Warning: Could not delete old zip file "+zippedFilePath);
		}
		
		logMessage("Creating zip file "+zippedFilePath+" ...");
		
		int zipOK = storage.zipDirectory(archiveEventPath, zippedFilePath);
		if (zipOK != ArcStoIF.SUCCESS)
		{
			lastActionResult = "Could not create zipped file "+zippedFilePath;
			logMessage(lastActionResult);
			return -1;
		}
		lastActionResult = "Created zipped file "+zippedFilePath;
		logMessage(lastActionResult);
		
		return 0;
	}
	
	/**
	 * Creates an info object for the Database Worker with the non-null 
	 * entries of the input EventRecord
	 */
	private ArrayList<String[]> createAdditionalColumnInfo(EventRecord event)
	{
		String latStr, longStr, magStr, lenStr, durStr, airStr, descStr, typeStr; 
		ArrayList<String[]> additional = new ArrayList<String[]>(); 
		
		if (EventDataModel.hasValue(event.lunarLat))
		{
			// Locale.ENGLISH keeps a dot as the decimal separator, whatever the default locale is.
			// Latitude and longitude keep 2 decimals, so 12.3456 gives "12.35".
			latStr = String.format(Locale.ENGLISH, "%.2f", event.lunarLat);
			String[] lat = new String[2];
			lat[0] = new String("Lunar_Latitude");
			lat[1] = latStr;
			additional.add(lat);
		}
		
		if (EventDataModel.hasValue(event.lunarLat_err))
		{
			latStr = String.format(Locale.ENGLISH, "%.2f", event.lunarLat_err);
			String[] lat = new String[2];
			lat[0] = new String("Lunar_Latitude_error");
			lat[1] = latStr;
			additional.add(lat);
		}
		
		if (EventDataModel.hasValue(event.lunarLong))
		{
			longStr = String.format(Locale.ENGLISH, "%.2f", event.lunarLong);
			String[] longit = new String[2];
			longit[0] = new String("Lunar_Longitude");
			longit[1] = longStr;
			additional.add(longit);
		}
		
		if (EventDataModel.hasValue(event.lunarLong_err))
		{
			longStr = String.format(Locale.ENGLISH, "%.2f", event.lunarLong_err);
			String[] longit = new String[2];
			longit[0] = new String("Lunar_Longitude_error");
			longit[1] = longStr;
			additional.add(longit);
		}
		
		// Validation_Status is always added: "1" when operator_flag is set and "0" otherwise.
		String[] valid = new String[2];
		valid[0] = new String("Validation_Status");
		
		if (!event.operator_flag)
			valid[1] = "0";
		else
			valid[1] = "1";
		
		additional.add(valid);
		
		if (EventDataModel.hasValue(event.Rmagnitude))
		{
			// Magnitudes keep 1 decimal, so 15.27 gives "15.3".
			magStr = String.format(Locale.ENGLISH, "%.1f", event.Rmagnitude);
			String[] mag = new String[2];
			mag[0] = new String("Rmag");
			mag[1] = magStr;
			additional.add(mag);
		}
		
		if (EventDataModel.hasValue(event.Rmagnitude_err))
		{
			magStr = String.format(Locale.ENGLISH, "%.1f", event.Rmagnitude_err);
			String[] mag = new String[2];
			mag[0] = new String("Rmag_error");
			mag[1] = magStr;
			additional.add(mag);
		}
		
		if (EventDataModel.hasValue(event.Imagnitude))
		{
			magStr = String.format(Locale.ENGLISH, "%.1f", event.Imagnitude);
			String[] mag = new String[2];
			mag[0] = new String("Imag");
			mag[1] = magStr;
			additional.add(mag);
		}
		
		if (EventDataModel.hasValue(event.Imagnitude_err))
		{
			magStr = String.format(Locale.ENGLISH, "%.1f", event.Imagnitude_err);
			String[] mag = new String[2];
			mag[0] = new String("Imag_error");
			mag[1] = magStr;
			additional.add(mag);
		}
		
		if (EventDataModel.hasValue(event.getNFramesR()))
		{
			lenStr = Integer.toString(event.getNFramesR());
			
			String[] len = new String[2];
			len[0] = new String("NFrames_R");
			len[1] = lenStr;
			additional.add(len);
		}
		
		if (EventDataModel.hasValue(event.getNFramesI()))
		{
			lenStr = Integer.toString(event.getNFramesI());
			
			String[] len = new String[2];
			len[0] = new String("NFrames_I");
			len[1] = lenStr;
			additional.add(len);
		}
		
		if (EventDataModel.hasValue(event.eventDuration))
		{
			// Duration and airmass keep 3 decimals, so 0.12345 gives "0.123".
			durStr = String.format(Locale.ENGLISH, "%.3f", event.eventDuration);
			String[] dur = new String[2];
			dur[0] = new String("Duration");
			dur[1] = durStr;
			additional.add(dur);
		}
		
		if (event.coords != null && EventDataModel.hasValue(event.coords.airmass))
		{
			airStr = String.format(Locale.ENGLISH, "%.3f", event.coords.airmass);
			String[] air = new String[2];
			air[0] = new String("Airmass");
			air[1] = airStr;
			additional.add(air);
		}
		
		// Empty class strings are left out, just as null ones are.
		if (event.operator_class != null)
		{
			if (event.operator_class.length() > 0)
			{
				descStr = new String(event.operator_class);
				String[] desc = new String[2];
				desc[0] = new String("Expert_Class");
				desc[1] = descStr;
				additional.add(desc);
			}
		}
		
		if (event.software_class != null)
		{
			if (event.software_class.length() > 0)
			{
				typeStr = new String(event.software_class);
				String[] type = new String[2];
				type[0] = new String("Software_Class");
				type[1] = typeStr;
				additional.add(type);
			}
		}
		
		// Filter is always added: "RI" when both flags are set, "R" or "I" when one is, and "NA"
		// when none is.
		String[] filt = new String[2];
		filt[0] = new String("Filter");
		
		if (event.flagR && event.flagI)
		{
			filt[1] = "RI";
		}
		else if (event.flagR)
			filt[1] = "R";
		else if (event.flagI)
			filt[1] = "I";
		else
			filt[1] = "NA";
		additional.add(filt);
		
		return additional;
	}
	
	
	/**
	 * Loads the contents of the transferred directory. 
	 * @return the list of the directories in the transfer directory as
	 * full paths (if it can locate them).E.g: (transferDir = C:\Event\ 
	 * and DIR1 under it) => ["C:\Event\DIR1"], or null if the contents
	 * could not be read.
	 */
	public ArrayList<String> loadReceivedDirectories()
	{
		
		// transfersRootDirname must end with a separator. Only entries that are directories are
		// returned; files are skipped.
		ArrayList<String> contents = storage.GetContents(transfersRootDirname);
		if (contents == null)
			return null;
		
		ArrayList<String> fullPaths = new ArrayList<String>();
		
		for (int i = 0; i < contents.size(); i++)
		{
			String temp = transfersRootDirname+contents.get(i);
			if (storage.directoryExists(temp))
			{
				fullPaths.add(temp);
				ArcSys.logMessage("Loaded directory "+temp);
			}
		}
		
		return fullPaths;
	}
	
	
	/** Loads the files of the transferred directory as full paths.
	 * Returns null if the contents could not be read.
	 */
	public ArrayList<String> loadReceivedFiles()
	{
		ArrayList<String> contents = storage.GetContents(transfersRootDirname);
		if (contents == null)
			return null;
		
		ArrayList<String> fullPaths = new ArrayList<String>();
		
		for (int i = 0; i < contents.size(); i++)
		{
			String temp = transfersRootDirname+contents.get(i);
			// Only entries that are plain files are kept here.
			if (storage.fileExists(temp))
			{
				fullPaths.add(temp);
				ArcSys.logMessage("Loaded file "+temp);
			}
		}
		
		return fullPaths;
	}
	
	
	/**
	 * Checks both roots and logs each result, even when the first check fails. Returns true only
	 * if both directories exist.
	 */
	public boolean checkStorageAccessibility()
	{
		boolean archiveAccessOK = true;
		archiveAccessOK = storage.directoryExists(archiveRootDirname);
		
		if (archiveAccessOK)
			logMessage("Confirmed access to archive EVENTS directory "+archiveRootDirname);
		else
			logMessage("Archive EVENTS directory "+archiveRootDirname+" was not found.");
		
		boolean transferAccessOK = true;
		transferAccessOK = storage.directoryExists(transfersRootDirname);
		
		if (transferAccessOK)
			logMessage("Confirmed access to transferred EVENTS directory "+transfersRootDirname);
		else
			logMessage("Transferred EVENTS directory "+transfersRootDirname+" was not found.");
		
		if (archiveAccessOK && transferAccessOK)
			return true;
		
		return false;
	}
	
	public double getStorageUsableSpace()
	{
		return storage.getVolumeUsableSpace(archiveRootDirname, 3);
	}
	
	public double getStorageTotalSpace()
	{
		return storage.getVolumeTotalSpace(archiveRootDirname, 3);
	}
	
	public String getRootStoragePath()
	{
		// Return a copy
		return new String(archiveRootDirname);
	}
	
	public String getRootTransferPath()
	{
		// Return a copy
		return new String(transfersRootDirname);
	}
	
	/**
	 * The export and campaign files live directly under the archive root.
	 */
	public String getExportRecordsFile()
	{
		return new String(archiveRootDirname+archiverProperties.exportFilename);
	}
	
	public String getCampaignStatusFile()
	{
		return new String(archiveRootDirname+archiverProperties.campaignFilename);
	}
	
	/* Get the result message from the last call */
	public String getMessage()
	{
		// Never returns null; an unset message gives an empty string.
		if (lastActionResult == null)
			return "";
		
		// Return a copy
		return new String(lastActionResult);
	}


	/**
	 * Deletes the given directory.
	 * Returns true if successful, false otherwise.
	 */
	public boolean deleteRecordDirectory(String recordDir)
	{
		// Success, a missing directory and any other failure each get their own message.
		boolean retCode = false;
		
		// Attempt to delete the directory forcibly
		int delete = storage.deleteDirectory(recordDir, true);
		
		if (delete == ArcStoIF.SUCCESS)
		{
			lastActionResult = "Deleted record directory "+recordDir+" successfully.";
			retCode = true;
		}
		else if (delete == ArcStoIF.NOT_FOUND)
		{
			lastActionResult = "Could not find directory "+recordDir+" to delete.";
		}
		else
		{
			lastActionResult = "Could not delete directory "+recordDir;
		}
		
		return retCode;
	}  
    
}
