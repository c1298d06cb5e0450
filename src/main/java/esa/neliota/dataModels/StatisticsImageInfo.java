/*
 * Holds the record of one statistics image: its relative path, titles, date range, type, author,
 * and upload and visibility flags. It converts that record to and from a nine-field
 * semicolon-separated line or a nine-cell string array ordered as columns. Parsing never throws to
 * the caller: fromString splits the line and checks the field count, fromStrings builds the
 * object, and any failure yields an instance from the error-message constructor. Callers must
 * therefore check isValid and getConvertErrorMessage. toString writes the same field order that
 * fromString reads, with empty text for a missing date.
 */
package esa.neliota.dataModels;

import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.FullDate;

public class StatisticsImageInfo {
	
	public String imageFilename; // relative path
	public String title;
	public String subtitle;
	public FullDate start;
	public FullDate end;
	public String type;
	public String addedBy;
	public boolean visible;
	public boolean uploaded;
	
	/**
	 * Must equal the length of columns and the number of values toString writes; fromString
	 * rejects any other count.
	 */
	private static int nFields = 9;
	
	private String conversionErrorMessage;
	private boolean valid; // state whether the object is valid or not (in conjunction with error message)
	
	/**
	 * Header order matches the indices used by fromStrings and toStringArray, from 0 for the path
	 * to 8 for visible; Uploaded comes before Visible.
	 */
	public static final String[] columns = {"Path","Title","Subtitle","Start date","End date","Type","Added by","Uploaded","Visible"};
	
	public StatisticsImageInfo( String file, boolean visible ) {
		this.imageFilename = new String(file);
		this.title = "";
		this.subtitle = "";
		this.start = null;
		this.end = null;
		this.type = "";
		this.addedBy = "";
		this.uploaded = false;
		this.visible = visible;
		this.conversionErrorMessage = "";
		this.valid = true;
	}
	
	/**
	 * Null dates stay null, but every string argument must be non-null because each is passed to
	 * new String.
	 */
	public StatisticsImageInfo( String file, 	String title, String subtitle, FullDate start, 
													FullDate end, String type, String addedBy, boolean uploaded, boolean visible ) {
		this.imageFilename = new String(file);
		this.title = new String(title);
		this.subtitle = new String(subtitle);
		if ( start != null )
			this.start = new FullDate(start);
		if ( end != null )
			this.end = new FullDate(end);
		this.type = new String(type);
		this.addedBy = new String(addedBy);
		this.uploaded = uploaded;
		this.visible = visible;
		this.conversionErrorMessage = "";
		this.valid = true;
	}
	
	/**
	 * Builds an invalid record that carries only the error text; unlike the file-only constructor,
	 * start and end are non-null here.
	 */
	public StatisticsImageInfo( String errorMess  ) {
		this.imageFilename = "";
		this.title = "";
		this.subtitle = "";
		this.start = new FullDate(2017,1,1);
		this.end = new FullDate(2017,1,1);
		this.type = "";
		this.addedBy = "";
		this.uploaded = false;
		this.visible = false;
		this.conversionErrorMessage = errorMess;
		this.valid = false;
	}
	
	public static StatisticsImageInfo fromString( String str ) {
		return StatisticsImageInfo.fromString(str, ";");
	}
	
	/**
	 * The delimiter is a regular expression for split, and trailing empty fields are dropped, so
	 * the line toString writes (ending in a delimiter) still splits into nine fields. A title
	 * containing the delimiter changes the count and gives an invalid result.
	 */
	public static StatisticsImageInfo fromString( String str, String delimiter ) {
		String[] fields = str.split(delimiter);
		if ( fields.length != nFields )
			return new StatisticsImageInfo("Converting from string " + str + "Number of fileds must be " + nFields);
		return StatisticsImageInfo.fromStrings(fields);
	}
	
	public static StatisticsImageInfo fromStrings( String[] fields ) {

		StatisticsImageInfo stats = null;
		
		// Rebuilds the input as one line, used only in the error messages below.
		String str = "";
		for ( int i = 0; i < fields.length; i++ ) {
			str += fields[i];
			str += ";";
		}

		try {
				
			FullDate start = null;
			FullDate end = null;
			// An empty date field means no date, matching what toString writes for a null date.
			if ( fields[3].length() > 0 )
				start = new FullDate( fields[3], "-" );
			if ( fields[4].length() > 0 )
				end = new FullDate( fields[4], "-" );
			
			// parseBoolean gives false for anything but a case-insensitive true, so bad flag text
			// never fails the parse.
			boolean uploaded = Boolean.parseBoolean( fields[7] );
			boolean visible = Boolean.parseBoolean( fields[8] );
			
			stats = new StatisticsImageInfo( fields[0], fields[1], fields[2], start, end, fields[5], fields[6], uploaded, visible ); 
		
		} catch( IllegalArgumentException iae ) {
			iae.printStackTrace();
			stats = new StatisticsImageInfo("Converting from string " + str + " IllegalArgumentException");
			
		} catch( Exception e ) {
			// Also reached when fields has fewer than nine cells, since fromStrings does not check
			// the array length itself (fromString does); the stack trace goes into the message.
			e.printStackTrace();
			stats = new StatisticsImageInfo("Converting from string " + str + " Unresolved exception. Stack trace : " +
											ExceptionPrintWriter.printExceptionStackTrace(e) );
		}
		
		return stats;
	}
	
	/**
	 * The error message and validity flag are carried over as well, so copying an invalid record
	 * yields an invalid record.
	 */
	public StatisticsImageInfo( StatisticsImageInfo info ) {
		this.imageFilename = new String( info.imageFilename );
		this.title = new String( info.title );
		this.subtitle = new String( info.subtitle );
		if ( info.start != null )
			this.start = new FullDate( info.start );
		else this.start = null;
		if ( info.end != null )
			this.end = new FullDate( info.end );
		this.type = new String( info.type );
		this.addedBy = new String( info.addedBy );
		this.uploaded = info.uploaded;
		this.visible = info.visible;
		this.conversionErrorMessage = new String(info.conversionErrorMessage);
		this.valid = info.valid;
	}
	
	@Override
	public String toString() {
		char delimiter = ';';
		StringBuilder sb = new StringBuilder();
		sb.append( imageFilename );
		sb.append( delimiter );
		sb.append( title );
		sb.append( delimiter );
		sb.append( subtitle );
		sb.append( delimiter );
		if ( start != null ) 
			sb.append( start.toString("-") );
		sb.append( delimiter );
		if ( end != null ) 
			sb.append( end.toString("-") );
		sb.append( delimiter );
		sb.append( type );
		sb.append( delimiter );
		sb.append( addedBy );
		sb.append( delimiter );
		sb.append( Boolean.toString( uploaded ) );
		sb.append( delimiter );
		sb.append( Boolean.toString( visible ) );
		sb.append( delimiter );
		return sb.toString();
	}
	
	/**
	 * Gives the same nine values as toString, ordered as columns, with empty strings for missing
	 * dates.
	 */
	public String[] toStringArray() {
		String[] str = new String[StatisticsImageInfo.columns.length];
		str[0] = new String(this.imageFilename);
		str[1] = new String(this.title);
		str[2] = new String(this.subtitle);
		if ( this.start != null )
			str[3] = this.start.toString("-");
		else
			str[3] = "";
		if ( this.end != null )
			str[4] = this.end.toString("-");
		else
			str[4] = "";
		str[5] = new String(this.type);
		str[6] = new String(this.addedBy);
		str[7] = new String (Boolean.toString(this.uploaded));
		str[8] = new String (Boolean.toString(this.visible));
		
		return str;
		
	}
	
	public boolean isValid() {
		return this.valid;
	}
	
	public String getConvertErrorMessage() {
		return new String( this.conversionErrorMessage );
	}
}
