/*
 * Holds one weather reading: update date and time, temperature, humidity, average wind speed, and
 * wind direction in degrees. It can load such a reading from a properties file with its own key
 * names, or turn a direction into a compass label. readMeteoInfo lets every parse or I/O error
 * reach the caller instead of returning a status code.
 */
package esa.neliota.external;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class MetInfo {
	
	public FullDate dateUpd;
	public FullTime timeUpd;
	public double temperature;
	public double humidity;
	public double windAvgSpeed;
	public double windDirection;
	
	public MetInfo() {
		// A new object starts with fixed date and time values and all measurements at zero.
		this.dateUpd = new FullDate(2017,1,1);
		this.timeUpd = new FullTime(0,0,0.0);
	}
	
	public MetInfo( MetInfo info ) {
		this.dateUpd = new FullDate(info.dateUpd);
		this.timeUpd = new FullTime(info.timeUpd);
		this.temperature = info.temperature;
		this.humidity = info.humidity;
		this.windAvgSpeed = info.windAvgSpeed;
		this.windDirection = info.windDirection;
	}
	
	public static final String _dateUpdate = "DateUpdated";
	public static final String _timeUpdate = "TimeUpdated";
	public static final String _temperature = "Temperature";
	public static final String _humidity = "Humidity";
	public static final String _windAverageSpeed = "WindAverageSpeed";
	public static final String _windDirection = "WindDirection";

	
	/*
	 * Reads meteorological info from a property file
	 * Throws IOException, NumberFormatException and, for a date or time that is not one,
	 * IllegalArgumentException
	 */
	public static MetInfo readMeteoInfo(String propertyFilename) throws IOException, NumberFormatException  {
		
		Properties propsFromFile = new Properties();
		InputStream input = null;
		
		MetInfo metInfo = null;
		// Opened before the try, so a missing file throws FileNotFoundException with nothing to
		// close; once the stream is open, the finally block closes it whether parsing succeeds or
		// not.
		input = new FileInputStream(propertyFilename);
		try {
			propsFromFile.load(input);

			metInfo = new MetInfo();

			// The date and time as FullDate and FullTime print them: yyyy-mm-dd and hh:mm:ss.sss
			metInfo.dateUpd = new FullDate(propsFromFile.getProperty(_dateUpdate), "-");
			metInfo.timeUpd = new FullTime(propsFromFile.getProperty(_timeUpdate));
			// A missing key gives null, and Double.parseDouble(null) throws NullPointerException,
			// which also reaches the caller.
			metInfo.temperature = Double.parseDouble(propsFromFile.getProperty(_temperature));
			metInfo.humidity =  Double.parseDouble(propsFromFile.getProperty(_humidity));
			metInfo.windAvgSpeed = Double.parseDouble(propsFromFile.getProperty(_windAverageSpeed));
			metInfo.windDirection = Double.parseDouble(propsFromFile.getProperty(_windDirection));
		} finally {
			input.close();
		}
		
		return metInfo;
	}
	
	public String getWindDirectionStr() {
		return MetInfo.windDirectionStr(this.windDirection);
	}
	
	public static String windDirectionStr( double dir ) {
		String str = "";
		// The degree figure is truncated, not rounded, so 359.9 shows as 359.
		String dirstr = "(" + String.format(Locale.ENGLISH, "%d", (int)dir) + " \u00B0)";
		// Eight 45-degree sectors centred on the compass points, each including its upper bound:
		// 22.5 is N, 22.6 is NE, and both 0 and 360 are N; values outside 0 to 360 are reported as
		// invalid.
		if ( dir < 0.0 || dir > 360.0 )
			str = "Invalid direction " + dirstr;
		else if ( ( dir > 337.5 ) || ( dir <= 22.5 ) )
			str = "N " + dirstr;
		else if ( dir <= 67.5 )
			str = "NE " + dirstr;
		else if ( dir <= 112.5 )
			str = "E " + dirstr;
		else if ( dir <= 157.5 )
			str = "SE " + dirstr;
		else if ( dir <= 202.5 )
			str = "S " + dirstr;
		else if ( dir <= 247.5 )
			str = "SW " + dirstr;
		else if ( dir <= 292.5 )
			str = "W " + dirstr;
		else if ( dir <= 337.5 )
			str = "NW " + dirstr;
		return str;	
	}
	
	
	
}
