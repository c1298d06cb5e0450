package esa.neliota.archiving;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class loads all the properties of the Statistics loader class from a
 * text file.
 *
 */
public class CampaignStatisticsProperties {

    // The folder where the statistics will be stored.
    public String statisticsDirectory;

    /**
     * The key name read from the statistics properties file. Renaming it makes existing files load
     * null.
     */
    public static final String propertyName_statisticsDir = "StatisticsDirectory";

    /**
     * Construct a blank object.
     */
    public CampaignStatisticsProperties() {
        // Empty string rather than null, so callers can test the directory without a null check.
        this.statisticsDirectory = "";
    }

    /**
     * Construct a CampaignStatisticsProperties object by loading all the
     * properties from a text file.
     *
     */
    public CampaignStatisticsProperties(String propertyFilename) throws FileNotFoundException, IOException {

        Properties propsFromFile = new Properties();
        InputStream input = null;
        try {
            input = new FileInputStream(propertyFilename);
            propsFromFile.load(input);
            // getProperty returns null when the key is absent, so statisticsDirectory can be null
            // after a successful load.
            this.statisticsDirectory = propsFromFile.getProperty(propertyName_statisticsDir);
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException("The statistics property file was not found. " + e.getMessage());
        } catch (IOException e) {
            throw new IOException("The statistics property file could not be loaded properly. " + e.getMessage());
        } finally {
            // The stream is closed whether or not loading succeeded.
            if (input != null) {
                input.close();
            }
        }
    }
}
