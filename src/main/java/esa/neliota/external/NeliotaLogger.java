/*
 * Sends each log message to a log4j logger that writes to a rolling file and, if one is assigned,
 * to a display logger, at the info, warning or error level. setupFileLogger must run before
 * redirectToFile, since the appender is added to its logger. Until then, messages reach only the
 * display logger.
 */
package esa.neliota.external;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

public class NeliotaLogger {
	
	private Logger fileLogger;
	private NeliotaGuiLogger displayLogger; 
	
	public static final int STANDARD = 100;
	public static final int WARNING = 101;
	public static final int ERROR = 102;
	public static final int EXCEPTION = 103;
	
	/**
	 * If configuration from the property file fails, only a console message is printed and no file
	 * appender is added, though the logger reference is already set.
	 */
	public void setupFileLogger( String name, String logFilename, String propertyFile ) {
		this.fileLogger = Logger.getLogger(name);
				
		try {
			PropertyConfigurator.configure(propertyFile);
			this.redirectToFile(logFilename);
		} catch( Exception e ) {
			System.out.println("Could not setup logger from property file " + propertyFile );
		}
		
	}

	public void assignDisplayLogger( NeliotaGuiLogger logger ) {
		this.displayLogger = logger;
		logMessage("Added display logging.");
	}
	
	public void redirectToFile( String filename ) {
		RollingFileAppender fa;
		try {
			// The false argument starts the file fresh instead of appending; the pattern prints
			// the timestamp, level, class name and line number.
			fa = new RollingFileAppender(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p %c{1}:%L - %m%n"), filename, false);
			fa.setMaxBackupIndex(10);		// max 10 recover files
			fa.setMaxFileSize("256MB");		// max writing size
			this.fileLogger.addAppender(fa);
			this.logMessage("Redirecting logs to file " + filename);
		} catch (IOException e) {
			e.printStackTrace();
			this.logError("Could not redirect logs to file " + filename);
		}
	}
	
	public void changeConfiguration( Properties conf ) {
		PropertyConfigurator.configure(conf);
	}
	
	/**
	 * EXCEPTION is logged as an error, and any unknown type as a standard message.
	 */
	public void log( String message, int type ) {
		if ( type == NeliotaLogger.STANDARD )
			this.logMessage(message);
		else if ( type == NeliotaLogger.WARNING )
			this.logWarning(message);
		else if ( type == NeliotaLogger.ERROR )
			this.logError(message);
		else if ( type == NeliotaLogger.EXCEPTION )
			// TO DO : log exception
			this.logError(message);
		else
			this.logMessage(message);
	}
	
	
	public void logMessage( String message ) {
		if ( this.fileLogger != null )
			this.fileLogger.info(message);
		// In all three methods the display logger receives only the text, without the level.
		if ( this.displayLogger != null )
			this.displayLogger.updateLogText(message);
	}
	
	public void logWarning( String message ) {
		if ( this.fileLogger != null )
			this.fileLogger.warn(message);
		if ( this.displayLogger != null )
			this.displayLogger.updateLogText(message);
	}
	
	public void logError( String message ) {
		if ( this.fileLogger != null )
			this.fileLogger.error(message);
		if ( this.displayLogger != null )
			this.displayLogger.updateLogText(message);
	}
	
	
}
