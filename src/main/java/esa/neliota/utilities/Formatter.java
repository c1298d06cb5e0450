package esa.neliota.utilities;

import esa.neliota.dataModels.EventDataModel;
import esa.neliota.dataModels.EventRecord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.util.ArrayFuncs;

/**
 * Reads the FITS files of an event record into an EventRecord, and writes keywords into them.
 * <p>
 * Each file holds a primary image cube of counts, of any FITS number type : NAXIS1 = width, NAXIS2 = height,
 * NAXIS3 = frames. Its header holds the keywords :
 * <ul>
 * <li>DATE-OBS : the event's date and time, yyyy-mm-ddThh:mm:ss.sss (required)</li>
 * <li>NFRMHEAD : the number of frames before the event</li>
 * <li>EVNTPOSX, EVNTPOSY : the event's mean x, y position in the file's filter</li>
 * <li>RA, DEC, HA, AZIMUTH, ALTITUDE, AIRMASS : the telescope position</li>
 * <li>NFRAMESR, NFRAMESI, DURATION, RMAG, ERMAG, IMAG, EIMAG, EVNTLONG, LONGERR, EVNTLAT, LATERR,
 * OPERFLAG, OPERCLAS, SWCLASS, EVENT_R, EVENT_I : the event's values, as the archive updates them</li>
 * </ul>
 */
public class Formatter {

	public static final int SUCCESS = 0;
	public static final int LOAD_ERROR = -1;
	public static final int HEADER_ERROR = -2;
	public static final int MATCH_ERROR = -3;
	public static final int NULL_HEADER = -4;

	private static final String[] telescopeKeys = { "RA", "DEC", "HA", "AZIMUTH", "ALTITUDE", "AIRMASS" };

	/* The event name the FITS file names start with */
	public String filenamePrefix = "";

	private EventRecord event;
	private ArrayList<String> loadedFiles = new ArrayList<String>();
	private Header header; // header of the file loaded alone
	private String message = "";

	/**
	 * Reads the event from its R and I files, frames included. Either file may be null.
	 * @return 0, or -1 no file can be read, -2 a header cannot be read, -3 the two headers do
	 * not describe the same event, -4 a header holds no event (no DATE-OBS)
	 */
	public int Fits2Record( String fileR, String fileI ) {
		return Fits2Record( fileR, fileI, true );
	}

	public int Fits2Record( String fileR, String fileI, boolean loadFrames ) {
		clear();
		String[] files = { fileR, fileI };
		Header[] headers = new Header[2];
		ArrayList<ArrayList<int[]>> frames = new ArrayList<ArrayList<int[]>>();
		for ( int f = 0; f < 2; f++ ) {
			frames.add( null );
			if ( files[f] == null )
				continue;
			if ( !new File( files[f] ).isFile() ) {
				message = "Could not find the FITS file " + files[f];
				continue;
			}
			try {
				Fits fits = new Fits( files[f] );
				try {
					BasicHDU<?> hdu = fits.readHDU();
					if ( hdu == null ) {
						message = "Could not read the header of the FITS file " + files[f];
						return HEADER_ERROR;
					}
					if ( !hdu.getHeader().containsKey( "DATE-OBS" ) ) {
						message = "No event header in the FITS file " + files[f];
						return NULL_HEADER;
					}
					headers[f] = hdu.getHeader();
					if ( loadFrames )
						frames.set( f, readFrames( hdu ) );
				} finally {
					close( fits );
				}
			} catch ( FitsException e ) {
				message = "Could not read the header of the FITS file " + files[f] + " : " + e.getMessage();
				return HEADER_ERROR;
			} catch ( IOException e ) {
				message = "Could not read the FITS file " + files[f] + " : " + e.getMessage();
				return LOAD_ERROR;
			}
			loadedFiles.add( files[f] );
		}
		if ( loadedFiles.isEmpty() ) {
			message = "No FITS file could be read. " + message;
			return LOAD_ERROR;
		}
		if ( headers[0] != null && headers[1] != null
				&& !headers[0].getStringValue( "DATE-OBS" ).equals( headers[1].getStringValue( "DATE-OBS" ) ) ) {
			message = "The R and I FITS files describe different events.";
			clear();
			return MATCH_ERROR;
		}
		try {
			event = createEvent( headers, frames );
		} catch ( IllegalArgumentException e ) {
			message = "Could not read the event date and time : " + e.getMessage();
			clear();
			return HEADER_ERROR;
		}
		message = "Loaded the event from the FITS files.";
		return SUCCESS;
	}

	private static ArrayList<int[]> readFrames( BasicHDU<?> hdu ) throws FitsException {
		Header h = hdu.getHeader();
		int bzero = (int) h.getDoubleValue( "BZERO", 0.0 );
		ArrayList<int[]> frames = new ArrayList<int[]>();
		Object kernel = ArrayFuncs.convertArray( hdu.getKernel(), int.class, true );
		int[][][] cube = kernel instanceof int[][][] ? (int[][][]) kernel : new int[][][] { (int[][]) kernel };
		for ( int[][] frame : cube ) {
			int height = frame.length;
			int width = height == 0 ? 0 : frame[0].length;
			int[] buffer = new int[width * height];
			for ( int y = 0; y < height; y++ )
				for ( int x = 0; x < width; x++ )
					buffer[x + y * width] = frame[y][x] + bzero;
			frames.add( buffer );
		}
		return frames;
	}

	private static EventRecord createEvent( Header[] headers, ArrayList<ArrayList<int[]>> frames ) {
		Header hR = headers[0];
		Header hI = headers[1];
		Header h = hR != null ? hR : hI;
		EventRecord ev = new EventRecord();
		TimePoint tp = TimePoint.parseTimePoint( h.getStringValue( "DATE-OBS" ) );
		ev.eventDate = tp.date;
		ev.eventTime = tp.time;
		ev.width = h.getIntValue( "NAXIS1", 0 );
		ev.height = h.getIntValue( "NAXIS2", 0 );
		ev.nHeadFrames = h.getIntValue( "NFRMHEAD", 0 );
		ev.eventFramesR = frames.get( 0 );
		ev.eventFramesI = frames.get( 1 );
		if ( hR != null )
			ev.mean_eventPosR = new double[] { value( hR, "EVNTPOSX" ), value( hR, "EVNTPOSY" ) };
		if ( hI != null )
			ev.mean_eventPosI = new double[] { value( hI, "EVNTPOSX" ), value( hI, "EVNTPOSY" ) };
		ev.lunarLat = value( h, "EVNTLAT" );
		ev.lunarLat_err = value( h, "LATERR" );
		ev.lunarLong = value( h, "EVNTLONG" );
		ev.lunarLong_err = value( h, "LONGERR" );
		ev.Rmagnitude = value( h, "RMAG" );
		ev.Rmagnitude_err = value( h, "ERMAG" );
		ev.Imagnitude = value( h, "IMAG" );
		ev.Imagnitude_err = value( h, "EIMAG" );
		ev.eventDuration = value( h, "DURATION" );
		ev.nFramesR = h.getIntValue( "NFRAMESR", EventDataModel.NO_VALUE_INT );
		ev.nFramesI = h.getIntValue( "NFRAMESI", EventDataModel.NO_VALUE_INT );
		ev.flagR = h.getBooleanValue( "EVENT_R", hR != null );
		ev.flagI = h.getBooleanValue( "EVENT_I", hI != null );
		ev.operator_flag = h.getBooleanValue( "OPERFLAG", false );
		ev.operator_class = h.getStringValue( "OPERCLAS" );
		ev.software_class = h.getStringValue( "SWCLASS" );
		ev.coords = new EventRecord.Coordinates();
		ev.coords.azimuth = value( h, "AZIMUTH" );
		ev.coords.altitude = value( h, "ALTITUDE" );
		ev.coords.airmass = value( h, "AIRMASS" );
		return ev;
	}

	private static double value( Header h, String key ) {
		return h.getDoubleValue( key, EventDataModel.NO_VALUE_DOUBLE );
	}

	public EventRecord getEventRecord() {
		return event;
	}

	/**
	 * Loads the header of one FITS file, for getTelescopePosition.
	 * @return 0, or -1 the file cannot be read, -2 its header cannot be read
	 */
	public int loadFitsFile( String path ) {
		clear();
		try {
			Fits fits = new Fits( path );
			try {
				BasicHDU<?> hdu = fits.readHDU();
				if ( hdu == null ) {
					message = "Could not read the header of the FITS file " + path;
					return HEADER_ERROR;
				}
				header = hdu.getHeader();
			} finally {
				close( fits );
			}
		} catch ( FitsException e ) {
			message = "Could not read the header of the FITS file " + path + " : " + e.getMessage();
			return HEADER_ERROR;
		} catch ( IOException e ) {
			message = "Could not read the FITS file " + path + " : " + e.getMessage();
			return LOAD_ERROR;
		}
		loadedFiles.add( path );
		message = "Loaded the FITS file " + path;
		return SUCCESS;
	}

	/**
	 * The telescope position of the file loaded by loadFitsFile : RA, Dec, hour angle, azimuth,
	 * altitude, airmass. A value the header does not hold is NO_VALUE_DOUBLE.
	 */
	public double[] getTelescopePosition() {
		double[] pos = new double[telescopeKeys.length];
		for ( int i = 0; i < pos.length; i++ )
			pos[i] = header == null ? EventDataModel.NO_VALUE_DOUBLE : value( header, telescopeKeys[i] );
		return pos;
	}

	/**
	 * Writes the keywords with their values (Integer, Double, Boolean or String) into the loaded
	 * FITS files.
	 * @return 0, or -1 a file could not be written
	 */
	public int updateEventRecordFiles( ArrayList<String> fields, ArrayList<Object> values ) {
		if ( loadedFiles.isEmpty() ) {
			message = "No FITS file has been loaded.";
			return LOAD_ERROR;
		}
		for ( String path : loadedFiles ) {
			File file = new File( path );
			File temp = new File( file.getPath() + ".tmp" );
			try {
				Fits fits = new Fits( file );
				try {
					BasicHDU<?>[] hdus = fits.read();
					Header h = hdus[0].getHeader();
					for ( int i = 0; i < fields.size(); i++ ) {
						Object v = values.get( i );
						if ( v instanceof Boolean )
							h.addValue( fields.get( i ), (Boolean) v, null );
						else if ( v instanceof Number )
							h.addValue( fields.get( i ), (Number) v, null );
						else
							h.addValue( fields.get( i ), v == null ? "" : v.toString(), null );
					}
					fits.write( temp );
				} finally {
					close( fits );
				}
				Files.move( temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING );
			} catch ( FitsException | IOException e ) {
				temp.delete();
				message = "Could not update the FITS file " + path + " : " + e.getMessage();
				return LOAD_ERROR;
			}
		}
		message = "Updated the FITS files.";
		return SUCCESS;
	}

	private static void close( Fits fits ) {
		try {
			fits.close();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public String getMessage() {
		return new String( message );
	}

	/* Drops the loaded event and files */
	public void clear() {
		event = null;
		header = null;
		loadedFiles = new ArrayList<String>();
	}
}
