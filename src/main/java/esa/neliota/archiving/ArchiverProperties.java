package esa.neliota.archiving;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class holds the paths and some properties of the Archiver class,
 * loading them from a text file. It also holds the names of some crucial
 * files used by the system.
 *
 */
public class ArchiverProperties {

    // The directory where all the data storage and other related info directories reside.
    public String archiveVolume;

    // The directory where the incoming data (fits, science, etc) will be transferred, before archived by ArcSys.
    public String transfersVolume;

    // The name of the file with the exported records.
    public String exportFilename;

    // The name of the campaign status file.
    public String campaignFilename;

    // The key names in the properties file, used to load and save the configuration paths.
    public static final String propertyName_archiveDir = "ArchiveVolume";
    /**
     * The key names used in the archiver properties file. Renaming one makes existing files yield
     * null for that field.
     */
    public static final String propertyName_transfersDir = "TransfersVolume";
    public static final String propertyName_exportRecordFile = "ExportFile";
    public static final String propertyName_campaignStatusFile = "CampaignStatusFile";

    /**
     * All fields start as empty strings rather than null, so propertiesLoaded() returns true for a
     * blank object.
     */
    public ArchiverProperties() {
        this.archiveVolume = "";
        this.transfersVolume = "";
        this.exportFilename = "";
        this.campaignFilename = "";
    }

    /**
     * Construct an ArchiverProperties object, loading the properties from a
     * text file which will be specified.
     *
     */
    public ArchiverProperties(String propertyFilename) throws FileNotFoundException, IOException {

        Properties propsFromFile = new Properties();
        InputStream input = null;
        try {
            input = new FileInputStream(propertyFilename);
            propsFromFile.load(input);
            // getProperty returns null for an absent key, so a missing entry leaves that field
            // null.
            this.archiveVolume = propsFromFile.getProperty(propertyName_archiveDir);
            this.transfersVolume = propsFromFile.getProperty(propertyName_transfersDir);
            this.exportFilename = propsFromFile.getProperty(propertyName_exportRecordFile);
            this.campaignFilename = propsFromFile.getProperty(propertyName_campaignStatusFile);
        } catch (FileNotFoundException e) {
            // The exception is rethrown with the same type and a prefixed message. The original
            // exception is not attached as the cause.
            throw new FileNotFoundException("The archiver property file was not found. " + e.getMessage());
        } catch (IOException e) {
            throw new IOException("The archiver property file could not be loaded properly. " + e.getMessage());
        } finally {
            // The stream is closed on both success and failure. An IOException from close goes to
            // the caller.
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Indicate if the properties loading has executed successfully or not.
     *
     * @return true if at least the properties related with the file storage
     * volume have been loaded properly, otherwise false.
     */
    public boolean propertiesLoaded() {
        // Only the archive volume is checked; the other fields may still be null.
        if (this.archiveVolume == null) {
            return false;
        }
        return true;
    }
}
