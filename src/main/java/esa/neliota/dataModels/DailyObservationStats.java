package esa.neliota.dataModels;

import esa.neliota.utilities.FullDate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The observation statistics of one night.
 */
public class DailyObservationStats {

	public FullDate date;
	public double obsTime; // seconds
	public double size; // GB
	public int nFrames;

	private static int nFields = 4;

	private String conversionErrorMessage;
	private boolean valid; // state whether the object is valid or not (in conjunction with error message)

	public static final String[] columns = {"Date","Observation time","Size","Number of frames"};
	public static final String[] columnsUnits = {"Date","Observation time (s)","Size (GB)","Number of frames"};

	/* Keys of the daily statistics property file that the telescope side writes */
	public static final String propertyName_Date = "Date";
	public static final String propertyName_ObsTime = "ObservationTime";
	public static final String propertyName_Size = "Size";
	public static final String propertyName_Frames = "NumberOfFrames";

	public DailyObservationStats( FullDate date, double obsTime, double size, int nFrames ) {
		this.date = new FullDate(date);
		this.obsTime = obsTime;
		this.size = size;
		this.nFrames = nFrames;
		this.conversionErrorMessage = "";
		this.valid = true;
	}

	/**
	 * Builds an invalid placeholder that only carries an error message.
	 */
	public DailyObservationStats( String errorMess ) {
		this.date = new FullDate(2017,1,1);
		this.conversionErrorMessage = errorMess;
		this.valid = false;
	}

	public static DailyObservationStats fromString( String str ) {
		String[] fields = str.split(";");
		if ( fields.length != nFields )
			return new DailyObservationStats("Converting from string " + str + " Number of fields must be " + nFields);
		return DailyObservationStats.fromStrings(fields);
	}

	/**
	 * Expects the column order of columns : date (yyyy-mm-dd), observation time, size, frames.
	 * Values that do not parse or are negative give an invalid object.
	 */
	public static DailyObservationStats fromStrings( String[] fields ) {
		String str = String.join(";", fields);
		try {
			FullDate date = new FullDate( fields[0], "-" );
			double obsTime = Double.parseDouble( fields[1].trim() );
			double size = Double.parseDouble( fields[2].trim() );
			int nFrames = Integer.parseInt( fields[3].trim() );
			if ( obsTime < 0 || size < 0 || nFrames < 0 )
				return new DailyObservationStats("Converting from string " + str + " Values must not be negative");
			return new DailyObservationStats( date, obsTime, size, nFrames );
		} catch( IllegalArgumentException | ArrayIndexOutOfBoundsException e ) {
			return new DailyObservationStats("Converting from string " + str + " " + e.getMessage());
		}
	}

	/**
	 * Reads the statistics from a property file with one key a field.
	 */
	public static DailyObservationStats fromProperties( String propertyFilename ) {
		Properties props = new Properties();
		InputStream input = null;
		try {
			input = new FileInputStream(propertyFilename);
			props.load(input);
		} catch( IOException e ) {
			return new DailyObservationStats("Could not read daily statistics file " + propertyFilename);
		} finally {
			if ( input != null ) {
				try {
					input.close();
				} catch( IOException e ) {
					e.printStackTrace();
				}
			}
		}
		String[] fields = { props.getProperty(propertyName_Date), props.getProperty(propertyName_ObsTime),
				props.getProperty(propertyName_Size), props.getProperty(propertyName_Frames) };
		for ( String f : fields ) {
			if ( f == null )
				return new DailyObservationStats("Missing values in daily statistics file " + propertyFilename);
		}
		return fromStrings(fields);
	}

	@Override
	public String toString() {
		return String.join(";", toStringArray()) + ";";
	}

	/**
	 * Indices follow columns.
	 */
	public String[] toStringArray() {
		return new String[] { date.toString("-"), Double.toString(obsTime), Double.toString(size), Integer.toString(nFrames) };
	}

	public boolean isValid() {
		return this.valid;
	}

	public String getConvertErrorMessage() {
		return new String( this.conversionErrorMessage );
	}
}
