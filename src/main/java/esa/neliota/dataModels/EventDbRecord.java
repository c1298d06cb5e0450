/*
 * Maps one row of the archive's Events table to typed fields and back. createRecord places text
 * values, by column name, into a slot array in the table's column order, then parses each slot
 * into its type. getFieldsAndValues goes the other way, giving {column, value} text pairs for a
 * write with the ArchiveID key left out. columns and types are parallel arrays of 28 entries, and
 * the fixed indices in createRecord follow that order. Numbers without a value hold the inherited
 * NO_VALUE_DOUBLE or NO_VALUE_INT.
 */
package esa.neliota.dataModels;

import esa.neliota.utilities.TimePoint;

import java.util.ArrayList;

/**
 * One row of the Events table of the archive database.
 */
public class EventDbRecord extends EventDataModel {

	public enum FieldType { INTEGER, BOOLEAN, STRING, DATETIME, FLOAT };

	/* Validation state of an event, as set by the expert */
	public enum ValidationFlag { NOT_VALIDATED, VALIDATED, REJECTED };

	/* The columns of the Events table, in the table's order, and their types */
	private static final String[] columns = { "ArchiveID", "Event_Name", "Date_Time", "Event_Directory",
			"Processed_Status", "Validation_Status", "Lunar_Longitude", "Lunar_Latitude",
			"Lunar_Longitude_error", "Lunar_Latitude_error", "Rmag", "Rmag_error", "Imag", "Imag_error",
			"NFrames_R", "NFrames_I", "Duration", "Airmass", "Comment", "Expert_Class", "Software_Class",
			"Filter", "WebsiteID", "Visible", "Date_Inserted", "Inserted_By", "Date_Updated", "Updated_By" };

	/**
	 * Entry i is the type of columns[i]. A new column must go into both arrays at the same
	 * position, and the row indices in createRecord must shift with it.
	 */
	private static final FieldType[] types = { FieldType.INTEGER, FieldType.STRING, FieldType.DATETIME, FieldType.STRING,
			FieldType.BOOLEAN, FieldType.INTEGER, FieldType.FLOAT, FieldType.FLOAT,
			FieldType.FLOAT, FieldType.FLOAT, FieldType.FLOAT, FieldType.FLOAT, FieldType.FLOAT, FieldType.FLOAT,
			FieldType.INTEGER, FieldType.INTEGER, FieldType.FLOAT, FieldType.FLOAT, FieldType.STRING, FieldType.STRING, FieldType.STRING,
			FieldType.STRING, FieldType.INTEGER, FieldType.BOOLEAN, FieldType.DATETIME, FieldType.STRING, FieldType.DATETIME, FieldType.STRING };

	private String name;
	/**
	 * The table's key: getFieldsAndValues never writes it, and isKey tests for its column.
	 */
	private int archiveId;
	/**
	 * Greater than zero once the event is on the website; see isUploaded.
	 */
	private int websiteId;
	private String archiveDirectory;
	private boolean processed;
	private ValidationFlag validation;

	public TimePoint dateTime;
	public boolean filterR;
	public boolean filterI;
	public double latitude;
	public double longitude;
	public double lat_error;
	public double long_error;
	public double magR;
	public double magR_error;
	public double magI;
	public double magI_error;
	public int nframesR;
	public int nframesI;
	public double duration;
	public double airmass;
	public String comment;
	public String expertClass;
	public String swClass;
	public boolean visible;
	public TimePoint dateInserted;
	public String insertedBy;
	public TimePoint dateUpdated;
	public String updatedBy;


	/*****************
	 *  CONSTRUCTOR  *
	 *****************/

	/**
	 * A record not yet processed or validated, with no values but the given ones.
	 */
	public EventDbRecord( String name, int archiveId, int websiteId, TimePoint dateTime ) {
		this.name = name;
		this.archiveId = archiveId;
		this.websiteId = websiteId;
		this.dateTime = dateTime;
		// processed, visible and the filter flags keep Java's default false, and the texts stay
		// null.
		this.validation = ValidationFlag.NOT_VALIDATED;
		// The no-value markers let hasValue in addField tell an unset number from a real one.
		this.latitude = NO_VALUE_DOUBLE;
		this.longitude = NO_VALUE_DOUBLE;
		this.lat_error = NO_VALUE_DOUBLE;
		this.long_error = NO_VALUE_DOUBLE;
		this.magR = NO_VALUE_DOUBLE;
		this.magR_error = NO_VALUE_DOUBLE;
		this.magI = NO_VALUE_DOUBLE;
		this.magI_error = NO_VALUE_DOUBLE;
		this.nframesR = NO_VALUE_INT;
		this.nframesI = NO_VALUE_INT;
		this.duration = NO_VALUE_DOUBLE;
		this.airmass = NO_VALUE_DOUBLE;
	}

	/**
	 * Builds a record from a row of the Events table : the column names and their values as text.
	 * Names match ignoring case. A null or empty value leaves the field without value. A value that
	 * does not parse gives null, with the reason in conversionMessage.
	 */
	public static EventDbRecord createRecord( String[] names, String[] values ) {
		// Slot i holds the text of columns[i]. Names that are not columns are skipped, and a later
		// duplicate name overwrites an earlier one.
		String[] row = new String[columns.length];
		for ( int i = 0; i < names.length && i < values.length; i++ ) {
			int idx = getColumnIndexByName( names[i] );
			// A blank value leaves its slot null, and each parse step turns null into "no value".
			if ( idx >= 0 && values[i] != null && values[i].trim().length() > 0 )
				row[idx] = values[i].trim();
		}

		// Records which step is running, so the message in the catch can name the column that
		// failed.
		String column = "";
		try {
			column = "Date_Time";
			TimePoint dateTime = row[2] == null ? null : TimePoint.parseTimePoint( row[2] );
			// This step also parses WebsiteID from row[22].
			column = "ArchiveID";
			EventDbRecord rec = new EventDbRecord( row[1], parseInt( row[0] ), parseInt( row[22] ), dateTime );
			rec.archiveDirectory = row[3];
			column = "Processed_Status";
			rec.processed = parseBoolean( row[4] );
			column = "Validation_Status";
			// A missing status counts as 0, NOT_VALIDATED. A number with no flag, such as 2,
			// throws from int2flag.
			rec.validation = int2flag( row[5] == null ? 0 : Integer.parseInt( row[5] ) );
			column = "Lunar coordinates";
			rec.longitude = parseDouble( row[6] );
			rec.latitude = parseDouble( row[7] );
			rec.long_error = parseDouble( row[8] );
			rec.lat_error = parseDouble( row[9] );
			column = "magnitudes";
			rec.magR = parseDouble( row[10] );
			rec.magR_error = parseDouble( row[11] );
			rec.magI = parseDouble( row[12] );
			rec.magI_error = parseDouble( row[13] );
			column = "NFrames";
			rec.nframesR = parseInt( row[14] );
			rec.nframesI = parseInt( row[15] );
			column = "Duration";
			rec.duration = parseDouble( row[16] );
			column = "Airmass";
			rec.airmass = parseDouble( row[17] );
			rec.comment = row[18];
			rec.expertClass = row[19];
			rec.swClass = row[20];
			// "RI" sets both flags and "NA" sets neither; the test is case-sensitive, so "r" sets
			// none.
			String filter = row[21] == null ? "" : row[21];
			rec.filterR = filter.contains( "R" );
			rec.filterI = filter.contains( "I" );
			column = "Visible";
			rec.visible = parseBoolean( row[23] );
			column = "Date_Inserted";
			rec.dateInserted = row[24] == null ? null : TimePoint.parseTimePoint( row[24] );
			rec.insertedBy = row[25];
			column = "Date_Updated";
			rec.dateUpdated = row[26] == null ? null : TimePoint.parseTimePoint( row[26] );
			rec.updatedBy = row[27];
			// conversionMessage is static, so it holds the outcome of the latest call; success
			// clears it.
			conversionMessage = null;
			return rec;
		} catch ( IllegalArgumentException e ) {
			conversionMessage = "Could not convert the value of " + column + " : " + e.getMessage();
			return null;
		}
	}

	private static int parseInt( String str ) {
		return str == null ? NO_VALUE_INT : Integer.parseInt( str );
	}

	private static double parseDouble( String str ) {
		return str == null ? NO_VALUE_DOUBLE : Double.parseDouble( str );
	}

	private static boolean parseBoolean( String str ) {
		// Null, "0" and "false" in any case give false; "1" and "true" give true; anything else,
		// such as "yes", throws.
		if ( str == null || str.equals( "0" ) || str.equalsIgnoreCase( "false" ) )
			return false;
		if ( str.equals( "1" ) || str.equalsIgnoreCase( "true" ) )
			return true;
		throw new IllegalArgumentException( "Not a flag : " + str );
	}

	/**
	 * The {column, value} pairs of the record as the database takes them, the key left out.
	 * Texts without a value are left out too; a number without a value is written as NO_VALUE_DOUBLE
	 * or NO_VALUE_INT, so that an update clears it.
	 */
	public ArrayList<String[]> getFieldsAndValues() {
		ArrayList<String[]> fields = new ArrayList<String[]>();
		addField( fields, "Event_Name", name );
		addField( fields, "Date_Time", dateTime == null ? null : dateTime.toString() );
		addField( fields, "Event_Directory", archiveDirectory );
		// Flags are written as "1"/"0", the same forms that parseBoolean reads back.
		addField( fields, "Processed_Status", processed ? "1" : "0" );
		addField( fields, "Validation_Status", Integer.toString( getValidationFlag() ) );
		addField( fields, "Lunar_Longitude", longitude );
		addField( fields, "Lunar_Latitude", latitude );
		addField( fields, "Lunar_Longitude_error", long_error );
		addField( fields, "Lunar_Latitude_error", lat_error );
		addField( fields, "Rmag", magR );
		addField( fields, "Rmag_error", magR_error );
		addField( fields, "Imag", magI );
		addField( fields, "Imag_error", magI_error );
		// Counts are always written, so a missing count goes out as the text of NO_VALUE_INT.
		addField( fields, "NFrames_R", Integer.toString( nframesR ) );
		addField( fields, "NFrames_I", Integer.toString( nframesI ) );
		addField( fields, "Duration", duration );
		addField( fields, "Airmass", airmass );
		addField( fields, "Comment", comment );
		addField( fields, "Expert_Class", expertClass );
		addField( fields, "Software_Class", swClass );
		// The inverse of the Filter parsing in createRecord: both flags give "RI", and neither
		// gives "NA".
		addField( fields, "Filter", filterR && filterI ? "RI" : filterR ? "R" : filterI ? "I" : "NA" );
		addField( fields, "WebsiteID", Integer.toString( websiteId ) );
		addField( fields, "Visible", visible ? "1" : "0" );
		addField( fields, "Date_Inserted", dateInserted == null ? null : dateInserted.toString() );
		addField( fields, "Inserted_By", insertedBy );
		addField( fields, "Date_Updated", dateUpdated == null ? null : dateUpdated.toString() );
		addField( fields, "Updated_By", updatedBy );
		return fields;
	}

	private static void addField( ArrayList<String[]> fields, String column, double value ) {
		// Any value that hasValue rejects is normalized to NO_VALUE_DOUBLE before it is turned
		// into text.
		addField( fields, column, Double.toString( hasValue( value ) ? value : NO_VALUE_DOUBLE ) );
	}

	private static void addField( ArrayList<String[]> fields, String column, String value ) {
		// A null text produces no pair, so that column is absent from the list.
		if ( value != null )
			fields.add( new String[] { column, value } );
	}


	/*****************
	 *    COLUMNS    *
	 *****************/

	public static int getNumberOfColumns() {
		return columns.length;
	}

	/**
	 * The index of the column, ignoring case, or -1 if there is no such column.
	 */
	public static int getColumnIndexByName( String column ) {
		for ( int i = 0; i < columns.length; i++ ) {
			if ( columns[i].equalsIgnoreCase( column ) )
				return i;
		}
		return -1;
	}

	/**
	 * The type of the column, or null if there is no such column.
	 */
	public static FieldType getType( String column ) {
		int i = getColumnIndexByName( column );
		return i < 0 ? null : types[i];
	}

	public static boolean isKey( String column ) {
		// The key is the first column, compared ignoring case.
		return columns[0].equalsIgnoreCase( column );
	}

	/**
	 * The database value of a flag : 1 validated, 0 not yet validated, -1 kept off the website.
	 */
	public static int flag2int( ValidationFlag flag ) {
		switch ( flag ) {
		case VALIDATED:
			return 1;
		case REJECTED:
			return -1;
		default:
			return 0;
		}
	}

	private static ValidationFlag int2flag( int flag ) {
		// Inverts flag2int by trying each flag, for example -1 gives REJECTED.
		for ( ValidationFlag f : ValidationFlag.values() ) {
			if ( flag2int( f ) == flag )
				return f;
		}
		throw new IllegalArgumentException( "Not a validation flag : " + flag );
	}


	/*****************
	 *    RECORD     *
	 *****************/

	public String getRecordName() {
		return name;
	}

	public int getArchiveId() {
		return archiveId;
	}

	public int getWebsiteId() {
		return websiteId;
	}

	public void assignWebsiteId( int id ) {
		this.websiteId = id;
	}

	/* Whether the event is on the website */
	public boolean isUploaded() {
		return websiteId > 0;
	}

	public String getEventRecordArchiveDirectory() {
		return archiveDirectory;
	}

	public void setEventRecordArchiveDirectory( String dir ) {
		this.archiveDirectory = dir;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible( boolean visible ) {
		this.visible = visible;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void markAsProcessed() {
		this.processed = true;
	}

	public ValidationFlag getValidation() {
		return validation;
	}

	public int getValidationFlag() {
		return flag2int( validation );
	}

	public void setValidationFlag( ValidationFlag flag ) {
		this.validation = flag;
	}

	/* The magnitude at index 0 and its error at index 1 */
	public void setMagnitudeR( double[] mag ) {
		// Index 0 is the magnitude and index 1 its error, as in setMagnitudeI.
		this.magR = mag[0];
		this.magR_error = mag[1];
	}

	public void setMagnitudeI( double[] mag ) {
		this.magI = mag[0];
		this.magI_error = mag[1];
	}

	public String getMagnitudeRStr( int decimalDigits ) {
		// Formatting of a value without one is left to the inherited getDoubleStr.
		return getDoubleStr( magR, decimalDigits );
	}

	public String getMagnitudeIStr( int decimalDigits ) {
		return getDoubleStr( magI, decimalDigits );
	}
}
