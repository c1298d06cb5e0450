package esa.neliota.archiving;

import esa.neliota.dataModels.EventDbRecord;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.TimePoint;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * This is an object implemented for communication with the EventsArchive
 * database.
 */
public class DatabaseWorker 
{
	/* Variable declaration */
	private String	 message	   = "";
	private String	 sqlDebug	   = "";
	
	private static final String  dbStr = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	private static final String  connectStr = "jdbc:sqlserver://localhost;databaseName=EventsArchive;";
	private static final String  username = "NELIOTA_EVENTS";
	private static final String  password = "<DB_PASSWORD>";
	private static final String  tableName = "Events";

	public static final int SUCCESS         = 0;
	public static final int UNRESOLVED_ERROR = -1;
	public static final int IOEXCEPTION     = -2;
	public static final int NOT_CONNECTED = -10;
	public static final int RECORD_INSERT = 0;
	public static final int RECORD_UPDATE = 1;
	
	private static final String  insertStr = "INSERT";
	private static final String  setStr    = "SET";
	private static final String  deleteStr = "DELETE";
	private static final String  valuesStr = " VALUES ";
	private static final String  whereStr  = " WHERE ";
	private static final String  fromStr   = " FROM ";
	private static final String  likeStr   = " LIKE ";
	private static final String  andStr    = " AND ";
	private static final String  quote     = "'";
	private static final String  pattern   = "%";
	private static final String  equal     = "=";
	private static final String  not_equal = "!=";
	private static final String  csvDelimiter = ",";
	
	/* Definition of connection variables */
	Statement statement;
	Connection conn;
	ResultSet rs;
	boolean connected = false;
	
	/**
	 * This is the Constructor method.
	 */
	public DatabaseWorker()
	{	
		/* Initialise variables */
		conn = null;
		statement = null;
		rs = null;
	}
		

	/**
	 * This is the method establishing the actual connection with the database.
	 * @return - integer code specifying one of the following:
	 * {@code SUCCESS, UNRESOLVED_ERROR}
	 */
	public int dbConnect()
	{
		return dbConnect(connectStr, username, password);
	}
	
	/**
	 * This is the method establishing the actual connection with the database.
	 * @return - integer code specifying one of the following:
	 * {@code SUCCESS, UNRESOLVED_ERROR}
	 */
	public int dbConnect(String connectStr, String username, String password)
	{
		int retCode = UNRESOLVED_ERROR;
		sqlDebug = "";
	      try 
	      {         	  
	         Class.forName(dbStr);
	         sqlDebug = "getConnection; " + connectStr + "; " + username + "; ****";
	         conn = DriverManager.getConnection(connectStr,username,password);
	         System.out.println("Connected.");
	        
	         // Create and execute an SQL statement that returns some data.  
	         sqlDebug = "createStatement";
	         statement = conn.createStatement(); 
	         String queryStr = "select * from sysobjects where type='u'"; 
	         sqlDebug = "executeQuery; " + queryStr;
	         rs = statement.executeQuery(queryStr); 
	        
	         // Iterate through the data in the result set and display it.  
	         while (rs.next()) 
	         { 
	        	 System.out.println(rs.getString(1)); 
	         } 
	         
	         message = "Executed query successfully. Connection has been established and tested.";
	         connected = true;
	         retCode = SUCCESS;
	      }
	      // Handle any errors that may have occurred.  
	      catch (ClassNotFoundException e) 
	      { 
	         e.printStackTrace(); 
	         message = "Could not load the database class from " + dbStr + " : " + e.getMessage();
	      }
	      catch (SQLException e) 
	      { 
	         e.printStackTrace(); 
	         message = "SQLException at command : " + sqlDebug + "\n" + e.getMessage();
	         disconnect();
	      }
	      
	      return retCode;
	}
	
	/**
	 * This is the method used to insert a new record to the database.
	 * @param name is the name of the event record to be inserted to the database
	 * @param dateTime is the {@code TimePoint} object holding the date and time
	 * when the selected event was observed
	 * @param informID is the {@code int} code stored in the WebsiteID column of the record
	 * @param additional is a list of {@code <KEYWORD,VALUE>} tuples describing
	 * additional properties of the record
	 * @return the code returned by {@code statement.executeUpdate}
	 */
	public int insertRecord(String name, TimePoint dateTime, int informID, ArrayList<String[]> additional)
	{
		int sqlCode = UNRESOLVED_ERROR;
		
		/* Check database connection */
		if (connected == false) 
		{ 
			message = "Not connected to the database. Please go to the Storage tab.";
			return NOT_CONNECTED; 
		}
		
		/* Check which properties of the new record to add */
		/* The added record must always have the name and datetime specified */
		boolean processed = false;
		boolean visible = false;	

		TimePoint timeIns = ArcSys.getCurrentDateTime();
		String insBy = ArcSys.operator.getFullName();
		String[] timeInsertedRecord = new String[2]; {
			timeInsertedRecord[0] = new String("Date_Inserted");
			timeInsertedRecord[1] = createDateTimeStr(timeIns); }
		additional.add(timeInsertedRecord);
		String[] insertedByRecord = new String[2]; {
			insertedByRecord[0] = new String("Inserted_By");
			insertedByRecord[1] = insBy; }
		additional.add(insertedByRecord);
		
		/* Create the insert query */
		String query = createInsertRecordQuery(name, dateTime, processed, visible, informID, additional);
		
		/* Try to insert the record */
		sqlDebug = "executeUpdate; " + query;
        try 
        { 
        	sqlCode = statement.executeUpdate(query, Statement.RETURN_GENERATED_KEYS); 
        	message = "Inserted record into database. Query : " + query + " Returned " + sqlCode;
        }
        catch(SQLException e) 
        { 
        	message = "SQLException at command : " + sqlDebug + "\n" + e.getMessage(); 
        	
        	e.printStackTrace();
        } 
		
		return sqlCode;
	}
	
	/**
	 * This is the method used to query for an event record by its name.
	 * It returns a list of strings, with the header of the EventDbRecord
	 * fields as the first element of the list, and the contents of the
	 * single record as the next element if the record exists, or nothing
	 * if the record does not exist.
	 * @param name is the name of the event record to be retrieved from the database
	 * @return the list of strings containing the contents of the record or null.
	 */
	public ArrayList<String[]> getRecordByName(String name)
	{
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		/* Check database connection */
		if (connected == false) 
		{ 
			message = "Not connected to the database. Please go to the Storage tab.";
			return rows;
		}
		
		/* Check which properties of the new record to query for */
		/* The queried record must always have the name specified */
		ArrayList<String[]> filters = new ArrayList<String[]>();
		if (name != null ) { String[] namefilter = { "name", name }; filters.add(namefilter); };
		
		ArrayList<String> displayKeywords = null;
		
		/* Create the select query */
		String query = createSelectQuery(displayKeywords, filters);
		
		/* Try to execute the query */
		sqlDebug = "executeQuery; " + query;
        try 
        { 
        	rs = statement.executeQuery(query);
        	ResultSetMetaData metadata = rs.getMetaData();
        	
        	/* Try to get the metadata (column names) */
        	int nCol = metadata.getColumnCount();
        	String[] names = new String[nCol];
        	for (int i = 0; i < nCol; i++) names[i] = metadata.getColumnName(i+1);
        	rows.add(names);
            
            /* Try to fetch the results */
            while (rs.next())
            {
            	/* Create an array of strings and insert the fetched result */
            	String[] row = new String[nCol];
            	for (int i = 0; i < nCol; i++) row[i] = rs.getString(i+1);
            	rows.add(row);
            }
        	message = "Retrieved records from database. Query : " + query;
        }
        catch(SQLException e) 
        { 
        	message = "SQLException at command : " + sqlDebug + "\n" + e.getMessage(); 
        	
        	e.printStackTrace();
        	
        	rows = null;
        } 
		
		return rows;
	}	
	
	/**
	 * This is the method used to get the records in the database, matching the given query strings.
	 * @param displayColumns is the list of column names to display to the resulting rows of the selection query.
	 * If null or empty, it returns all columns in the database.
	 * @param filters is the list of {@code <KEYWORD,VALUE>} tuples describing the filters of the query.
	 * @return the list of strings containing the contents of the records, an empty list, or null on error.
	 */
	public ArrayList<String[]> getRecords(ArrayList<String> displayColumns, ArrayList<String[]> filters)
	{
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		/* Check database connection */
		if (connected == false) 
		{ 
			message = "Not connected to the database. Please go to the Storage tab.";
			return rows;
		}
		
		/* Create the select query */
		String query = createSelectQuery(displayColumns, filters);
		
		/* Try to execute the query */
		sqlDebug = "executeQuery; " + query;
        try 
        { 
        	rs = statement.executeQuery(query);
        	ResultSetMetaData metadata = rs.getMetaData();
        	
        	/* Try to get the metadata (column names) */
        	int nCol = metadata.getColumnCount();
        	String[] names = new String[nCol];
        	for (int i = 0; i < nCol; i++) names[i] = metadata.getColumnName(i+1);
        	rows.add(names);
            
            /* Try to fetch the results */
            while (rs.next())
            {
            	/* Create an array of strings and insert the fetched result */
            	String[] row = new String[nCol];
            	for (int i = 0; i < nCol; i++) row[i] = rs.getString(i+1);
            	rows.add(row);
            }
        	message = "Retrieved records from database. Query : " + query;
        }
        catch(SQLException e) 
        { 
        	message = "SQLException at command : " + sqlDebug + "\n" + e.getMessage(); 
        	
        	e.printStackTrace();
        	
        	rows = null;
        }
        catch(Exception e)
        {
        	message = "Exception at command : " + sqlDebug; 
        	
        	e.printStackTrace();
        	
        	rows = null;
        }
		
		return rows;
	}	
	
	/**
	 * This method queries the database in order to get all Website records with the desired fields to show on website
	 * @param displayColumns is the list of columns to pick from the resulting records of the created query.
	 * @return list of strings, with all columns from all resulting records
	 */
	private ArrayList<String[]> getRecords(ArrayList<String> displayColumns)
	{
		ArrayList<String[]> rows = new ArrayList<String[]>();
		
		/* Check database connection */
		if (connected == false) 
		{ 
			message = "Not connected to the database. Please go to the Storage tab.";
			return rows;
		}
		
		/* Create the query */
		String query = createWebsiteRecordsQuery(displayColumns);
		
		/* Try to execute the query */
		sqlDebug = "executeQuery; " + query;
        try 
        { 
        	rs = statement.executeQuery(query);
        	ResultSetMetaData metadata = rs.getMetaData();
        	
        	/* Try to get the metadata (column names) */
        	int nCol = metadata.getColumnCount();
        	String[] names = new String[nCol];
        	for (int i = 0; i < nCol; i++) names[i] = metadata.getColumnName(i+1);
        	rows.add(names);
            
            /* Try to fetch the results */
            while (rs.next())
            {
            	/* Create an array of strings and insert the fetched result */
            	String[] row = new String[nCol];
            	for (int i = 0; i < nCol; i++) row[i] = rs.getString(i+1);
            	rows.add(row);
            }
        	message = "Retrieved records from database. Query : " + query;
        }
        catch(SQLException e) 
        { 
        	message = "SQLException at command : " + sqlDebug + "\n" + e.getMessage(); 
        	
        	e.printStackTrace();
        	
        	rows = null;
        }
        catch(Exception e)
        {
        	message = "Exception at command : " + sqlDebug; 
        	
        	e.printStackTrace();
        	
        	rows = null;
        }
		
		return rows;
	}	
	
	
	/**
	 * This is the method used to update an existing record already stored in the
	 * database. The entries used to update the record are processed externally
	 * by the GUI system, and read via the respective getter methods.
	 * @return - boolean true or false depending on whether the query was executed successfully or not.
	 */
	public boolean updateRecord(int id, ArrayList<String[]> fields)
	{	
		TimePoint timeUpd = ArcSys.getCurrentDateTime();
		String updBy = ArcSys.operator.getFullName();
		
		removePreviousUpdates(fields);
		
		String[] timeUpdatedRecord = new String[2]; {
			timeUpdatedRecord[0] = new String("Date_Updated");
			timeUpdatedRecord[1] = createDateTimeStr(timeUpd); }
		fields.add(timeUpdatedRecord);
		String[] updByRecord = new String[2]; {
			updByRecord[0] = new String("Updated_By");
			updByRecord[1] = updBy; }
		fields.add(updByRecord);
		
		/* Create the update query to execute later */
		String query = createUpdateQuery(id, fields);
		
		/* Check database connection */
		if (connected == false) 
		{ 
			message = "Not connected to the database. Please go to the Storage tab.";
			return false; 
		}
		
		/* Try to execute the query */
		sqlDebug = "executeQuery; " + query;
		boolean execOK = false;
        try 
        { 
        	statement.execute(query);
        	message = "Executed query " + query;
        	execOK = true;
        }
        catch(SQLException e) 
        { 
        	message = "SQLException at command : " + sqlDebug + "\n" + e.getMessage(); 
        	
        	e.printStackTrace();
        }
        catch(Exception e)
        {
        	message = "Exception at command : " + sqlDebug; 
        	
        	e.printStackTrace();
        }
		
		return execOK;
	}
	
	/**
	 * This is the method used to update an existing record already stored in the
	 * database. The entries used to update the record are processed externally
	 * by the GUI system, and read via the respective getter methods.
	 * @return - boolean true or false depending on whether the query was executed successfully or not.
	 */
	public boolean updateRecord(EventDbRecord record)
	{	
		ArrayList<String[]> fields = record.getFieldsAndValues();
		return updateRecord(record.getArchiveId(), fields);
	}
	
	private void removePreviousUpdates(ArrayList<String[]> fields)
	{
		int n = fields.size();
		for (int i = 0; i < n; )
		{
			String[] pair = fields.get(i);
			String field = pair[0];
			if ( (field.compareToIgnoreCase("Date_Updated") == 0) ||
				 (field.compareToIgnoreCase("Updated_By") == 0)   )
			{
				fields.remove(i);
				n--;
			}
			else
			{
				i++;
			}
		}
	}
	
	
	/**
	 * This is the method used to delete a record from the database. The
	 * record identifier is processed externally by the GUI system and
	 * read via the respective getter method.
	 * @return - boolean true or false depending on whether the query was executed successfully or not.
	 */
	public boolean deleteRecord(int id)
	{
		String query = createDeleteQuery(id);
		
		/* Execute the query */
		sqlDebug = "executeQuery; " + query;
		boolean execOK = false;
        try 
        { 
        	statement.execute(query);
        	message = "Executed query " + query;
        	execOK = true;
        }
        catch(SQLException e) 
        { 
        	message = "SQLException at command : " + sqlDebug + "\n" + e.getMessage(); 
        	
        	e.printStackTrace();
        }
        catch(Exception e)
        {
        	message = "Exception at command : " + sqlDebug; 
        	
        	e.printStackTrace();
        }
		
		return execOK;
	}
	

	/*
	 * Returns the number of events stored in the database with Validation_Status=1,
	 * or UNRESOLVED_ERROR if no result could be retrieved.
	 */
	public int getNumberOfEvents()
	{
		/* Only records with Validation_Status=1 are counted */
		ArrayList<String[]> filters = getValidatedFilters(1);
		
		message = "";
		ArrayList<String[]> results = getRecords(null, filters);
		
		if (results == null) {
			message += "\nReturned null array of Strings as validated event records.";
			return UNRESOLVED_ERROR;
		}
		if (results.size() == 0) {
			message += "\nReturned empty array of Strings as validated event records.";
			return UNRESOLVED_ERROR;
		}
		
		// The first row holds the column names
		return results.size() - 1;
	}
	
	
	private ArrayList<String[]> getValidatedFilters(int flag)
	{
		ArrayList<String[]> filters = new ArrayList<String[]>();
		
		String[] innerArray = new String[2]; {
			innerArray[0] = new String("Validation_Status");
			innerArray[1] = Integer.toString(flag); }
		filters.add(innerArray);
		
		return filters;
	}
	
	
	/*
	 * Creates the command to insert into the Events table in the database
	 */
	private String createInsertRecordQuery(String name, TimePoint dateTime, 
										   boolean processed, boolean visible, 
										   int informID, ArrayList<String[]> additional)
	{
		String start = "(";
		String separ = ", ";
		String end = ")";
		StringBuilder sbNames = new StringBuilder();
		sbNames.append( start + "Event_Name" + separ
				+ "Date_Time" + separ
				+ "Processed_Status" + separ
				+ "Visible" + separ
				+ "WebsiteID");
		if ((additional != null) && (additional.size() > 0))
		{
			for (int i = 0; i < additional.size(); i++)
			{
				String keyword = (additional.get(i))[0];
				sbNames.append(separ + keyword);
			}
		}
		sbNames.append( end);
		
		StringBuilder sbValues = new StringBuilder();
		String dateTimeStr = dateTime.date.toString("-") + " " + dateTime.time.toString();
		String processedStr = new String("0"); 
		if (processed == true) processedStr = new String("1");
		String visibleStr = new String("0"); 
		if (visible == true) visibleStr = new String("1");
		String idStr = Integer.toString(informID);
		sbValues.append( start + encapValueStr(name) + separ
				+ encapValueStr(dateTimeStr) + separ
				+ encapValueStr(processedStr) + separ
				+ encapValueStr(visibleStr) + separ
				+ encapValueStr(idStr));
		if ((additional != null) && (additional.size() > 0))
		{
			for (int i = 0; i < additional.size(); i++)
			{
				String   value = (additional.get(i))[1];
				sbValues.append(separ + encapValueStr(value));
			}
		}
		sbValues.append( end);
		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append(insertStr); sbQuery.append(" INTO "); sbQuery.append(tableName); sbQuery.append(" ");
		sbQuery.append(sbNames.toString());
		sbQuery.append(valuesStr);
		sbQuery.append(sbValues.toString());
		sbQuery.append(';');
		
		return sbQuery.toString();
	}
	
	private String createSelectQuery(ArrayList<String> displayKeywords, ArrayList<String[]> filters)
	{
		String separ = ", ";
		
		StringBuilder sbDisplay = new StringBuilder();
		if ((displayKeywords == null) || (displayKeywords.size() == 0)) 
		{
			sbDisplay.append("*");
		}
		else
		{
			sbDisplay.append(displayKeywords.get(0));
			for (int i = 1; i < displayKeywords.size(); i++)
			{
				sbDisplay.append(separ + displayKeywords.get(i));
			}
		}
		
		StringBuilder sbFilters = new StringBuilder();
		if ((filters == null) || (filters.size() == 0))
		{
			sbFilters.append("");
		}
		else
		{
			sbFilters.append(whereStr);
			
			String condition = createSelectCondition(filters.get(0)[0], filters.get(0)[1]);
			if (condition.length() > 0) sbFilters.append(condition);
			for (int i = 1; i < filters.size(); i++)
			{
				sbFilters.append(andStr);
				condition = createSelectCondition(filters.get(i)[0], filters.get(i)[1]);
				if (condition.length() > 0) sbFilters.append(condition);
			}
		}
		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT "); sbQuery.append(sbDisplay.toString()); sbQuery.append(" FROM "); sbQuery.append(tableName); sbQuery.append(sbFilters.toString()); sbQuery.append(";");

		return sbQuery.toString();
	}
	
	/**
	 * Creates the query to get all records for Website
	 * @param displayKeywords is the list of columns to pick from the resulting records of the created query.
	 * @return the query for getting the records
	 */
	private String createWebsiteRecordsQuery(ArrayList<String> displayKeywords)
	{
		String separ = ", ";
		
		StringBuilder sbDisplay = new StringBuilder();
		if ((displayKeywords == null) || (displayKeywords.size() == 0)) 
		{
			sbDisplay.append("*");
		}
		else
		{
			sbDisplay.append(displayKeywords.get(0));
			for (int i = 1; i < displayKeywords.size(); i++)
			{
				sbDisplay.append(separ + displayKeywords.get(i));
			}
		}
		
		StringBuilder sbFilters = new StringBuilder();
		sbFilters.append(whereStr);
		
		/* Add where conditions to the query */
		String conditionWebId 		= "WebsiteID" 			+ not_equal + "-1";
		String conditionWebVis 		= "Visible"				+ equal 	+ "1";
		String conditionValidation 	= "Validation_Status" 	+ not_equal + "-1";
		sbFilters.append(conditionWebId);
		sbFilters.append(andStr); sbFilters.append(conditionWebVis); 
		sbFilters.append(andStr); sbFilters.append(conditionValidation);

		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT "); sbQuery.append(sbDisplay.toString()); sbQuery.append(" FROM "); sbQuery.append(tableName); sbQuery.append(sbFilters.toString()); sbQuery.append(";");

		return sbQuery.toString();
	}
	
	private String createSelectCondition(String column, String value)
	{
		EventDbRecord.FieldType type = EventDbRecord.getType(column);
		String cond = "";
		if ((type == EventDbRecord.FieldType.INTEGER) || (type == EventDbRecord.FieldType.BOOLEAN)) {
			cond = column + equal + encapValueStr(value); 
		}
		else if (type == EventDbRecord.FieldType.STRING) {
			cond = column + likeStr + encapValueStr(encapPatternStr(value));
		}
		// Dates are not filtered: the condition is always true.
		else if (type == EventDbRecord.FieldType.DATETIME) { 
			cond = "1=1"; 
		}
		// Floats are not filtered: the condition is always true.
		else if (type == EventDbRecord.FieldType.FLOAT) {
			cond = "1=1";
		}
		// Return a condition always true in all other cases.
		else { cond = "1=1"; }
		
		return cond;
	}
	
	/*
	 * Creates the command to update an existing database record in the database
	 */
	private String createUpdateQuery(int id, ArrayList<String[]> fields)
	{
		String separ = ", ";
		if ((fields == null) || (fields.size() == 0)) return new String ("Not any values to update have been provided.");
		
		StringBuilder sbUpdate = new StringBuilder();
		sbUpdate.append(setStr); sbUpdate.append(" ");
		sbUpdate.append(fields.get(0)[0] + equal + encapValueStr(fields.get(0)[1]));
		for (int i = 1; i < fields.size(); i++)
		{
			String column = fields.get(i)[0];
			if (EventDbRecord.isKey(column) == false) {
				sbUpdate.append(separ); 
				sbUpdate.append(column + equal + encapValueStr(fields.get(i)[1]));
			}
		}
			
		String strID = " WHERE ArchiveID = " + id;
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("UPDATE "); sbQuery.append(tableName); sbQuery.append(" ");
		sbQuery.append(sbUpdate.toString());
		sbQuery.append(strID);
		sbQuery.append(";");
		
		return sbQuery.toString();
	}
	
	
	/*
	 * Creates the command to delete an existing database record in the database
	 */
	private String createDeleteQuery(int id)
	{
		String strID = "ArchiveID = " + id;
		return deleteStr + fromStr + tableName + whereStr + " " + strID;
	}
	
	
	/*
	 * Creates a string for insertion as a database key argument, for SELECT or INSERT-UPDATE operations.
	 * Single quotes inside the value are doubled so that they stay part of the literal. A value
	 * that is not set is written as NULL.
	 */
	private String encapValueStr(String value) 
	{
		if (value == null) return "NULL";
		String escaped = value.replace(quote, quote + quote);
		return quote + escaped + quote;
	}
	
	/*
	 * Creates a string for insertion as a database pattern argument, for SELECT or GROUP-BY operations
	 */
	private String encapPatternStr(String value) 
	{
		return pattern + value + pattern;
	}
	
	
	/*
	 * Disconnects from the database by properly closing the active
	 * database connection and ensuring the cleanup of the various variables.
	 */
	public void disconnect() 
	{
		try 
		{
			if (rs != null) rs.close();
			if (statement != null) statement.close();
			if (conn != null) conn.close();
		}
		catch (SQLException e) 
		{
			message = "SQLException at cleanup : " + e.getMessage();
			return; 
		}
		catch (Exception e) 
		{
			message = "Exception at cleanup : " + e.getMessage();
			return; 
		}
		finally 
		{
		    rs = null; 
		    statement = null; 
		    conn = null;
		    connected = false;
		}
	}
	
	
	/**
	 * This is the method used to create a {@code .csv} text file including the
	 * contents of the archive database at the time when the archive database was queried.
	 * @param filename is the {@code String} object holding the full path where 
	 * the output file is to be created
	 * @return - integer code specifying one of the following:
	 * {@code SUCCESS, UNRESOLVED_ERROR, IOEXCEPTION}
	 */	
	public int createContentCsvFile(String filename)
	{
		int retCode = UNRESOLVED_ERROR;
		ArrayList<String> displayColumns = getExportFileDisplayColumns();
		
		ArrayList<String[]> records = getRecords(displayColumns);
		if (records == null) return retCode;
		
		FileWriter writer = null;
		
		try 
		{
			writer = new FileWriter(filename);
			
			boolean ok = true;
			
			ok = writeHeader(writer);
			if (ok == false) 
			{
				message = "Could not write header to file " + filename;
				retCode = IOEXCEPTION;
			}
			// The first row of the records holds the column names
			if (ok == true) for (int i = 1; (i < records.size()) && (ok == true); i++)
			{
				ok = writeRecord(writer, records.get(i));
				if (ok == false) retCode = IOEXCEPTION;
			}
			
			if (ok == true) retCode = SUCCESS;
		} 
		catch (IOException e) 
		{
			message = "Could not open file " + filename;
			e.printStackTrace();
			retCode = IOEXCEPTION;
		}
		catch (Exception e) 
		{
			message = "Unresolved error while writing to export file " + filename;
			message += "Stack trace : \n" + ExceptionPrintWriter.printExceptionStackTrace(e);
			retCode = UNRESOLVED_ERROR;
		}
		finally
		{
			if (writer != null) 
			{
				try {
					writer.close();
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null,"Warning: could not close record export file properly");
					e.printStackTrace();
				}
			}
		}
		
		return retCode;
	}
	
	/**
	 * This method returns the pre-defined list of the column names to pick
	 * from the database records to include in the csv file
	 */
	private ArrayList<String> getExportFileDisplayColumns()
	{
		ArrayList<String> cols = new ArrayList<String>();
		cols.add("Date_Time");
		cols.add("Rmag");
		cols.add("Rmag_error");
		cols.add("Imag");
		cols.add("Imag_error");
		cols.add("Lunar_Latitude");
		cols.add("Lunar_Latitude_error");
		cols.add("Lunar_Longitude");
		cols.add("Lunar_Longitude_error");
		cols.add("NFrames_R");
		cols.add("NFrames_I");
		cols.add("Duration");
		cols.add("Airmass");
		cols.add("Expert_Class");
		return cols;
	}
	
	/**
	 * This method returns the pre-defined list of the column titles
	 * written in the header of the csv file
	 */
	private ArrayList<String> getExportHeaderDisplayColumns()
	{
		ArrayList<String> cols = new ArrayList<String>();
		cols.add("UT Date"); cols.add("UT Time");
		cols.add("R Magnitude");
		cols.add("R Magnitude error");
		cols.add("I Magnitude");
		cols.add("I Magnitude error");
		cols.add("Lunar Latitude (degrees)");
		cols.add("Lunar Latitude error (degrees)");
		cols.add("Lunar Longitude (degrees)");
		cols.add("Lunar Longitude error (degrees)");
		cols.add("Frames in R");
		cols.add("Frames in I");
		cols.add("Max Duration (sec)"); 
		cols.add("Airmass");
		cols.add("Expert Classification");
		return cols;
	}
	
	
	/**
	 * This method creates the csv file header, containing the names of each field
	 * @param writer is the {@code FileWriter} object handling the connection with the output file
	 */
	private boolean writeHeader(FileWriter writer)
	{
		/* Append header record including column names to the file */
		StringBuilder  sb = new StringBuilder();
		String empty = "";
		ArrayList<String> columns = getExportHeaderDisplayColumns();
		int n = columns.size();
		for (int i = 0; i < n-1; i++) 
		{
			if (columns.get(i) != null) sb.append(columns.get(i).trim());
			else sb.append(empty);
			sb.append(DatabaseWorker.csvDelimiter);
		}
		if (columns.get(n-1) != null) sb.append(columns.get(n-1).trim());
		else sb.append(empty);
        sb.append("\r\n");
        
        /* Update the csv file */
        boolean retCode = false;
        try 
		{
			writer.write(sb.toString());
			retCode = true;
		}
		catch (IOException e) 
		{
			message = "Could not append to the csv export file.";
			e.printStackTrace();
		}  
		
        return retCode;
	}
	
	/**
	 * This method writes a single record as a line of the csv file
	 * @param writer is the {@code FileWriter} object handling the connection with the output file
	 * @param columns is the list to keep the strings of the column values corresponding to a single record
	 */
	private boolean writeRecord(FileWriter writer, String[] columns)
	{
		/* Append the record values to the file; missing values are written as -99.99 */
		StringBuilder  sb = new StringBuilder();
		String empty = new Double(EventDbRecord.NO_VALUE_DOUBLE).toString();
		int n = columns.length;
		
		/* PUT DATE AND TIME IN SEPARATE COLUMNS */
		String str = columns[0].trim();
		String dateTime[] = str.split(" ");
		sb.append(dateTime[0]);
		sb.append(DatabaseWorker.csvDelimiter);
		sb.append(dateTime[1]);
		sb.append(DatabaseWorker.csvDelimiter);
		
		/* ONLY STORE THE REST OF THE COLUMNS */
		for (int i = 1; i < n-1; i++) 
		{
			if (columns[i] != null) sb.append(columns[i].trim());
			else sb.append(empty);
			sb.append(DatabaseWorker.csvDelimiter);
		}
		if (columns[n-1] != null) sb.append(columns[n-1].trim());
		else sb.append(empty);
        sb.append("\r\n");
        
        /* Update the csv file */
        boolean retCode = false;
        try 
		{
			writer.write(sb.toString());
			retCode = true;
		}
		catch (IOException e) 
		{
			message = "Could not append to the csv export file.";
			e.printStackTrace();
		}  
		
        return retCode;
	}
	
	
	/**
	 * This is the getter method providing the caller with the code message
	 * resulting from the previously called method.
	 * @return - string object of the code_message
	 */
	public String getMessage()
	{
		return new String(message);
	}
	
	/**
	 * This is the getter method for the status of the successful connection.
	 * @return - the boolean flag signalling the status of established connection
	 */
	public boolean isConnected()
	{
		return connected;
	}
	
	/**
	 * This method returns the EventDbRecord columns that are not allowed
	 * for editing (boolean == false) or those in which editing is allowed
	 * (boolean == true)
	 */
	public static boolean[] getColumnEditable()
	{
		boolean[] editable = new boolean[EventDbRecord.getNumberOfColumns()];
		
		editable[EventDbRecord.getColumnIndexByName("Event_Name")] = false;
		editable[EventDbRecord.getColumnIndexByName("ArchiveID")] = false;
		editable[EventDbRecord.getColumnIndexByName("Date_Time")] = false;
		editable[EventDbRecord.getColumnIndexByName("Event_Directory")] = false;
		editable[EventDbRecord.getColumnIndexByName("Processed_Status")] = true;
		editable[EventDbRecord.getColumnIndexByName("Validation_Status")] = true;
		editable[EventDbRecord.getColumnIndexByName("Lunar_Longitude")] = true;
		editable[EventDbRecord.getColumnIndexByName("Lunar_Latitude")] = true;
		editable[EventDbRecord.getColumnIndexByName("Lunar_Longitude_error")] = true;
		editable[EventDbRecord.getColumnIndexByName("Lunar_Latitude_error")] = true;
		editable[EventDbRecord.getColumnIndexByName("Rmag")] = true;
		editable[EventDbRecord.getColumnIndexByName("Rmag_error")] = true;
		editable[EventDbRecord.getColumnIndexByName("Imag")] = true;
		editable[EventDbRecord.getColumnIndexByName("Imag_error")] = true;
		editable[EventDbRecord.getColumnIndexByName("NFrames_R")] = true;
		editable[EventDbRecord.getColumnIndexByName("NFrames_I")] = true;
		editable[EventDbRecord.getColumnIndexByName("Duration")] = true;
		editable[EventDbRecord.getColumnIndexByName("Airmass")] = false;
		editable[EventDbRecord.getColumnIndexByName("Comment")] = true;
		editable[EventDbRecord.getColumnIndexByName("Expert_Class")] = true;
		editable[EventDbRecord.getColumnIndexByName("Software_Class")] = false;
		editable[EventDbRecord.getColumnIndexByName("Filter")] = true;
		editable[EventDbRecord.getColumnIndexByName("WebsiteID")] = false;
		editable[EventDbRecord.getColumnIndexByName("Visible")] = true;
		editable[EventDbRecord.getColumnIndexByName("Date_Inserted")] = false;
		editable[EventDbRecord.getColumnIndexByName("Inserted_By")] = true;
		editable[EventDbRecord.getColumnIndexByName("Date_Updated")] = false;
		editable[EventDbRecord.getColumnIndexByName("Updated_By")] = true;
		
		return editable;
	}
	
	
	
	private static String createDateTimeStr(TimePoint tp)
	{
		return createDateTimeStr(tp.date, tp.time);
	}
	
	private static String createDateTimeStr(FullDate date, FullTime time)
	{
		return date.toString("-") + " " + time.toString();
	}
	
}
