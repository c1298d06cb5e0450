/*
 * Reads the latest weather reading from a key-value properties file and keeps it, together with a
 * connection flag and a message about the last action. connect sets the path if one is given and
 * calls updateInfo. updateInfo parses date, time, temperature, humidity, wind speed and direction,
 * shifts the time back by two or three hours, and returns one of the integer codes; only SUCCESS
 * sets connected. getInfo and getLatestInfo return the stored MetInfo without reading again, so
 * callers must call updateInfo to refresh it.
 */
package esa.neliota.external;

import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TimeZone;

public abstract class MetIF {
	
	/**
	 * Zero means success and each failure has its own negative code, as returned by connect and
	 * updateInfo.
	 */
	public static final int SUCCESS = 0;
	public static final int UNRESOLVED_ERROR = -1;
	public static final int FILE_NOT_PROVIDED = -2;
	public static final int FILE_NOT_FOUND = -3;
	public static final int READ_ERROR = -4;
	
	/**
	 * Keys looked up in the source file; they differ from the keys MetInfo.readMeteoInfo uses.
	 */
	private static final String _date = "imerominia";
	private static final String _time = "ora";
	private static final String _temperature = "outsideTemp";
	private static final String _humidity = "outsideHumidity";
	private static final String _windSpeed = "wind10Avg";
	private static final String _windDirection = "moires";

	private boolean connected;
	private MetInfo info;
	private String path;
	/**
	 * Explains the outcome of the last connect or updateInfo, including the exception message on
	 * failure.
	 */
	private String lastActionResponse;
	
	public MetIF() {
		this.connected = false;
		this.info = null;
		path = "";
		this.lastActionResponse = "";
	}
	
	public MetIF( String meteoFilePath ) {
		this.connected = false;
		this.info = null;
		path = new String(meteoFilePath);
		this.lastActionResponse = "";
	}
	
	
	/*
	 * Asign a path to be used for reading meteorological data
	 */
	public void assignMeteoFilePath( String path ) {
		this.path = new String( path );
	}
	
	/*
	 * Connect to the meteorological source
	 */
	public int connect(String path) {
		this.path = new String(path);
		return this.connect();
	}
	
	/*
	 * Connect to the meteorological source
	 */
	public int connect() {
		// An empty or null path fails before any file access, and the message is set here rather
		// than by updateInfo.
		if ( path != null && path.length() != 0 ) {
			int updOK = this.updateInfo();
			if ( updOK == MetIF.SUCCESS )	
				this.connected = true;
			return updOK;
		} else {
			this.lastActionResponse = "No path has been provided";
			return MetIF.FILE_NOT_PROVIDED;
		}

	}
	
	/*
	 * Checks if interface is connected to the meteorological source
	 */
	public boolean isConnected() {
		return this.connected;
	}
	
	/*
	 * Read meteorological information 
	 */
	public int updateInfo(  ) {
		// The old reading is replaced before anything is read, so after a failure getInfo returns
		// a fresh default MetInfo rather than the previous values.
		this.info = new MetInfo();
		
		Properties propsFromFile = new Properties();
		InputStream input = null;
		
		int retCode = MetIF.UNRESOLVED_ERROR;

		if ( this.path == null || this.path.length() == 0 ) {
			this.lastActionResponse = "Path to meteo data file has not been provided." ;
			retCode= MetIF.FILE_NOT_PROVIDED;
		} else {
		
			try {
				
				input = new FileInputStream(this.path);
				propsFromFile.load(input);
	
	
				// A key missing from the file yields null, and the replace calls below then throw
				// NullPointerException, which ends in the general catch as UNRESOLVED_ERROR.
				String dt = propsFromFile.getProperty(_date);
				String t = propsFromFile.getProperty(_time);
				String temp = propsFromFile.getProperty(_temperature);
				String hum = propsFromFile.getProperty(_humidity);
				String spd = propsFromFile.getProperty(_windSpeed);
				String dir  = propsFromFile.getProperty(_windDirection);
				
				// Strip quotes and semicolons from the values
				dt = dt.replace("\"", "");
				dt = dt.replace(";","");
				t = t.replace("\"", "");
				t = t.replace(";","");					
				temp = temp.replace("\"", "");
				temp = temp.replace(";","");
				hum = hum.replace("\"", "");
				hum = hum.replace(";","");
				spd = spd.replace("\"", "");
				spd = spd.replace(";","");
				dir = dir.replace("\"", "");
				dir = dir.replace(";","");
				
					this.info.dateUpd = new FullDate(dt,"/", FullDate.DAY_FIRST );
					this.info.timeUpd = new FullTime(t,":");
	
					// Moves the time back two hours, or three when the JVM default time zone is in
					// daylight saving time on the reading's date. A non-zero result from
					// subtractHours is taken to mean the time went back past midnight, so the date
					// steps back one day; 01:30 under daylight saving would become 22:30 the day
					// before.
					int hRecede = 2;
					boolean dst = TimeZone.getDefault().inDaylightTime(this.info.dateUpd.toDate());
					if ( dst )
						hRecede++;
					int recede = this.info.timeUpd.subtractHours(hRecede);
					if ( recede != 0 ) 
						this.info.dateUpd.recede();
	
					this.info.temperature = Double.parseDouble(temp);
					this.info.humidity =  Double.parseDouble(hum);
					this.info.windAvgSpeed = Double.parseDouble(spd);
					this.info.windDirection = Double.parseDouble(dir);
					
					this.lastActionResponse = "Read meteo data from file " + path;
					retCode = MetIF.SUCCESS;
					
			} catch (NumberFormatException nfe) {
					// NumberFormatException is caught before IllegalArgumentException because it
					// is a subclass; in the reverse order the compiler would reject this catch as
					// unreachable.
					this.lastActionResponse = "Number format exception while reading meteo data from file " + path + 
															" : " + nfe.getMessage();
					retCode = MetIF.READ_ERROR;
			} catch( IllegalArgumentException iae ) {
					this.lastActionResponse = "Illegal argument exception (date/time) while reading meteo data from file " + path + 
															" : " + iae.getMessage();
					retCode = MetIF.READ_ERROR;
			} catch (FileNotFoundException fnfe) {
					// For the same reason FileNotFoundException must come before IOException.
					this.lastActionResponse = "Could not find meteo data file " + path;
					retCode = MetIF.FILE_NOT_FOUND;
			} catch (IOException ioe ) {
					this.lastActionResponse = "IOException while reading meteo data file " + path + " : " + ioe.getMessage();
					retCode = MetIF.READ_ERROR;
			} catch( Exception e ) {
					this.lastActionResponse = "Unresolved exception while reading meteo data from file " + path +
															" : " + e.getMessage();
					this.lastActionResponse += ("\nStack trace:" + ExceptionPrintWriter.printExceptionStackTrace(e));
					retCode = MetIF.UNRESOLVED_ERROR;
			} finally {
					// Closing is attempted on every path once the stream is open; a close failure
					// is only printed and leaves retCode unchanged.
					if ( input != null ) {
						try {
							input.close();
						} catch (IOException ioe) {
							ioe.printStackTrace();
						}
					}
			}
					
		}

		return retCode;
	}
	
	/**
	 * Get the latest meteorological data
	 * @return
	 */
	public MetInfo getLatestInfo() {
		// Returns the stored object itself, the same as getInfo, and does not read the file again.
		return this.info;
	}
	
	/*
	 * Get the possibly queried meteorological data, without updating them
	 */
	public MetInfo getInfo() {
		return this.info;
	}
	
	/*
	 * Disconnect from the meteorological source
	 */
	public void disconnect() {
		// Clears the reading as well, so getInfo returns null until the next updateInfo.
		this.connected = false;
		this.info = null;
	}
	
	protected String getLastActionResponse() {
		return new String( this.lastActionResponse );
	}
	
}
