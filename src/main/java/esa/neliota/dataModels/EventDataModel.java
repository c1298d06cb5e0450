/*
 * Shared "no data" sentinels and English-locale number formatting for event values; every member
 * is static, so the empty constructor is never needed.
 */
package esa.neliota.dataModels;

import java.util.Locale;

public class EventDataModel {

	/* Default value for "no data" */
	public static final double NO_VALUE_DOUBLE = -99.99;
	public static final int NO_VALUE_INT = -99;
	
	/* Conversion error message */
	public static String conversionMessage = null;

	
	/*****************  
	 *  CONSTRUCTOR  *
	 *****************/
	
	public EventDataModel() {
		
	}
	
	public static boolean hasValue( double d ) {
		// A double counts as missing when it is within 0.1 of -99.99 or within 0.001 of -1.0:
		// -99.95 and -1.0 are missing, -99.8 is not.
		if ( Math.abs( d - NO_VALUE_DOUBLE )  < 0.1 || Math.abs( d + 1.0 ) < 0.001 )
			return false;
		
		return true;
	}
	
	public static boolean hasValue( int i ) {
		if ( i == NO_VALUE_INT )
			return false;
		
		return true;
	}
	
	public static String getDoubleStr( double d ) {
		// Locale.ENGLISH keeps the decimal point as "." whatever the default locale is.
		return String.format( Locale.ENGLISH, "%.1f", d );
	}
	
	public static String getDoubleStr( double d, int decimalDigits ) {
		
		// With zero digits the value is rounded half up and cast to int, so 2.5 gives "3".
		if ( decimalDigits == 0 )
			return Integer.toString( (int) Math.round( d ) );
		
		String formatStr = "%."+decimalDigits+"f";
		return String.format( Locale.ENGLISH, formatStr, d );
	}
	
}
