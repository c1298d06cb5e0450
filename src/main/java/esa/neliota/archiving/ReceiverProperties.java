/*
 * Holds the three receiver settings and reads them from a Java properties file under the keys
 * TempDownloadDirectory, UserPropertiesFilePath and Port; propertiesLoaded reports whether all
 * three are usable.
 */
package esa.neliota.archiving;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReceiverProperties
{
	public String tempDownloadDirectory;
	public int port;
	public String userPropertiesFilePath;
	
	/**
	 * Leaves every field unset, so propertiesLoaded returns false until the caller fills them in.
	 */
	public ReceiverProperties()
	{
		this.tempDownloadDirectory = null;
		this.userPropertiesFilePath = null;
		this.port = 0;
	}

	/**
	 * Absent string keys stay null without an exception, while an absent or non-numeric Port
	 * throws NumberFormatException. Each caught exception is rethrown with a prefixed message, and
	 * the stream is closed in finally.
	 */
	public ReceiverProperties(String propertyFilename) throws NumberFormatException, FileNotFoundException, IOException
	{
		Properties propsFromFile = new Properties();
    	InputStream input = null;		
    	try 
    	{
    		input = new FileInputStream(propertyFilename);
    		propsFromFile.load(input);
    		
    		this.tempDownloadDirectory = propsFromFile.getProperty("TempDownloadDirectory");
    		this.userPropertiesFilePath = propsFromFile.getProperty("UserPropertiesFilePath");
    		this.port = Integer.parseInt(propsFromFile.getProperty("Port"));
        } 
    	catch(NumberFormatException e) 
    	{
    		throw new NumberFormatException("One or more properties are not in correct format. " + e.getMessage());
    	}
    	catch(FileNotFoundException e) 
    	{
    		throw new FileNotFoundException("The receiver property file was not found. " + e.getMessage());
    	}
    	catch(IOException e) 
    	{
    		throw new IOException("The property file could not be loaded properly. " + e.getMessage());
    	} 
    	finally
    	{
    		if(input != null) 
    		{
    			input.close();
    		}
    	}
	}
	
	public boolean propertiesLoaded()
	{
		// Check folder strings
		if (this.tempDownloadDirectory == null)
		{
			return false;
		}

		if (this.userPropertiesFilePath == null)
		{
			return false;
		}
		
		// Zero, the value left by the no-argument constructor, counts as not loaded, as do
		// negative ports; the default 21 passes.
		if (this.port <= 0)
		{
			return false;
		}
		
		//Properties have been loaded (or set) successfully
		return true;
	}
}
