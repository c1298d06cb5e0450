package esa.neliota.archiving;

/**
 * This class holds all the file location paths needed for the whole archiving
 * system. It will be loaded at the start of the system.
 *
 */
public class ArcSysProperties {

    // The path to the archiver property file
    public String archiverPropertiesPath;

    // The path to the statistics loader property file
    public String statisticsPropertiesPath;

    // The path to the database property file
    public String databasePropertiesPath;

    // The path to the website property file
    public String websitePropertiesPath;

    // The path to the FTP receiver property file
    public String receiverPropertiesPath;

    // The path to the log file of the system
    public String logFilePath;

    /**
     * These are the key names in arcsys.properties, used for both loading and saving. Renaming one
     * makes existing files load null for that path.
     */
    public static final String propertyName_Archiver = "ArchiverPropertiesPath";
    public static final String propertyName_Statistics = "StatisticsPropertiesPath";
    public static final String propertyName_Database = "DatabasePropertiesPath";
    public static final String propertyName_Website = "WebsitePropertiesPath";
    public static final String propertyName_LogFile = "LogFilePath";
    public static final String propertyName_Receiver = "ReceiverPropertiesPath";
}
