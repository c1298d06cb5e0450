/*
 * Parses a camera status line of fourteen semicolon-separated fields into public fields, and turns
 * the numeric pixel-encoding and binning codes into labels. parseCameraStatus returns null for a
 * wrong field count, a non-numeric value, a flag other than YES or NO, or a malformed zero-point
 * timestamp, so callers must null-check the result. The two enums are used only for their
 * ordinals, which the stored int codes are compared against.
 */
package esa.neliota.external;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.TimePoint;

public class CameraStatus {

	public String serial;
	public String filterID;
	public int width;
	public int height;
	public int pixelEncoding;
	public int binning;
	public int imageSizeBytes;
	public double exposureTime;
	public double frameRate;
	public double temperature;
	public boolean metadataEnabled;
	public boolean timestampEnabled;
	public TimePoint timestampZeroPoint;
	public boolean isAcquiring;
	
	private static final String delimiter = ";";
	
	public static enum PixelEncoding { MONO12, MONO12PACKED, MONO16, MONO32 };
	public static enum Binning { _1x1, _2x2, _3x3, _4x4, _8x8 }; 
	
	public static CameraStatus parseCameraStatus(String str) {
		CameraStatus status = null;
		// Field order: serial, filter, width, height, pixel encoding, binning, image size in
		// bytes, exposure time, frame rate, temperature, metadata flag, timestamp flag, timestamp
		// zero point, acquiring flag.
		String[] fields = str.split(CameraStatus.delimiter);
		
		if ( fields.length == 14 ) {
			status = new CameraStatus();
			status.serial = new String(fields[0]);
			status.filterID = new String(fields[1]);
			try {
				status.width = Integer.parseInt(fields[2]);
				status.height = Integer.parseInt(fields[3]);
				
				status.pixelEncoding = Integer.parseInt(fields[4]);
				status.binning = Integer.parseInt(fields[5]);
	
				status.imageSizeBytes = Integer.parseInt(fields[6]);
	
				status.exposureTime = Double.parseDouble(fields[7]);
				status.frameRate = Double.parseDouble(fields[8]);
				status.temperature = Double.parseDouble(fields[9]);
				
				String metadata = fields[10];
				String timestamp = fields[11];
				
				// Flags match case-insensitively, so YES, yes and Yes all count; anything else
				// aborts the parse.
				if ( metadata.compareToIgnoreCase("YES") == 0 )
					status.metadataEnabled = true;
				else if ( metadata.compareToIgnoreCase("NO") == 0 )
					status.metadataEnabled = false;
				else
					throw new IllegalArgumentException("Field metadata is : " + metadata );
				
				if ( timestamp.compareToIgnoreCase("YES") == 0 )
					status.timestampEnabled = true;
				else if ( timestamp.compareToIgnoreCase("NO") == 0 )
					status.timestampEnabled = false;
				else
					throw new IllegalArgumentException("Field timestamp is : " + timestamp );
				
				// The zero point must be exactly two space-separated parts, a date with slashes
				// and a time with colons; a double space or a missing time makes the count differ
				// from 2 and aborts.
				String[] timestampZeroStr = fields[12].split(" ");
				if ( timestampZeroStr.length != 2 )
					throw new IllegalArgumentException();
				FullDate date = new FullDate(timestampZeroStr[0],"/");
				FullTime time = new FullTime(timestampZeroStr[1],":");
				status.timestampZeroPoint = new TimePoint(date,time);
	
				String acq = fields[13];
				
				if ( acq.compareToIgnoreCase("YES") == 0 )
					status.isAcquiring = true;
				else if ( acq.compareToIgnoreCase("NO") == 0 )
					status.isAcquiring = false;
				else
					throw new IllegalArgumentException("Field acquiring is : " + acq );
			} catch( NumberFormatException nfe ) {
				// The partly filled object is discarded, so callers never see half-parsed values.
				status = null;
			} catch( IllegalArgumentException iae ) {
				status = null;
			}

		}
		return status;
	}
	
	/**
	 * Codes follow enum order: 0 MONO12, 1 MONO12PACKED, 2 MONO16, 3 MONO32; any other value gives
	 * N/A.
	 */
	public static String pixelEncodingStr(int pixEnc) {
		if ( pixEnc == CameraStatus.PixelEncoding.MONO12.ordinal() )
			return "MONO12";
		else if ( pixEnc == CameraStatus.PixelEncoding.MONO12PACKED.ordinal() )
			return "MONO12PACKED";
		else if ( pixEnc == CameraStatus.PixelEncoding.MONO16.ordinal() )
			return "MONO16";
		else if ( pixEnc == CameraStatus.PixelEncoding.MONO32.ordinal() )
			return "MONO32";
		else return "N/A";
	}
	
	/**
	 * Codes are ordinals, not factors: 3 gives 4x4 and 4 gives 8x8, while 5 or more gives N/A.
	 */
	public static String binningStr(int binn) {
		if ( binn == CameraStatus.Binning._1x1.ordinal() )
			return "1x1";
		else if ( binn == CameraStatus.Binning._2x2.ordinal() )
			return "2x2";
		else if ( binn == CameraStatus.Binning._3x3.ordinal() )
			return "3x3";
		else if ( binn == CameraStatus.Binning._4x4.ordinal() )
			return "4x4";
		else if ( binn == CameraStatus.Binning._8x8.ordinal() )
			return "8x8";
		else return "N/A";
	}
	
}
