package esa.neliota.archiving;

import esa.neliota.archiving.gui.ArcSysGUI;
import esa.neliota.dataModels.EventDbRecord;
import esa.neliota.dataModels.StatisticsImageInfo;
import esa.neliota.external.ArcStoIF;
import esa.neliota.utilities.NeliotaSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class is the starting point of the whole Archiving component. All
 * processes which are applied on the data by the archiving component start
 * from this class.
 *
 */
public class ArcSys extends NeliotaSystem {

    /**
     * Static state shared by the whole component. main assigns these in order, and later steps
     * read fields set by earlier ones.
     */
    public static ArcSysProperties arcSysProperties;
    public static Archiver archiver;
    public static ArcSysGUI controller;
    public static DatabaseWorker dbWorker;
    public static CampaignStatisticsLoader statsLoader;
    public static Receiver receiver;

    private static final Logger log = Logger.getLogger(ArcSys.class.getName());

    /**
     * Order matters. The properties come first because the logger, Archiver and statistics loader
     * all take their paths from them. The GUI is created before login so login messages already
     * reach its log area, but it is only shown once login succeeds.
     */
    public static void main(String[] args) {

        // Load the system settings from a file.
        arcSysProperties = loadSystemProperties();

        // Attach the logger class to the file where messages will be saved.
        attachLogger(arcSysProperties.logFilePath);

        // Create the Archiver and load the properties for it.
        archiver = new Archiver(arcSysProperties.archiverPropertiesPath);

        // Create the CampaignStatisticsLoader and load the properties for it.
        statsLoader = new CampaignStatisticsLoader(arcSysProperties.statisticsPropertiesPath);

        // Create the GUI to which the commands will be sent to.
        controller = new ArcSysGUI();

        // Login to the system and display the controller if the login is successful.
        operator = operatorLogin();
        // A null operator means login did not succeed. The process then exits with status 0 and
        // the GUI is never shown.
        if (operator == null) {
            System.exit(0);
        } else {
            // controller is already set here, so this message reaches both the log file and the
            // GUI log area.
            logMessage("Logged in as " + operator.getFullName());
            // The FTP receiver takes the telescope's uploads while the program runs.
            receiver = new Receiver(arcSysProperties.receiverPropertiesPath);
            receiver.setupFTPServer();
            receiver.StartFTPServer();
            // Shown from the event thread, which also writes the log area, so the two cannot
            // lock each other.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    controller.setVisible(true);
                }
            });
        }
    }

    /**
     * Load the system settings (paths to config files etc) from a properties
     * file. If it cannot be found, it will be created and the default
     * properties (based on the current directory) will be saved.
     *
     * @return an ArcSysProperties object with the file paths of the system.
     */
    private static ArcSysProperties loadSystemProperties() {
        // Open the system properties file
        File workingDirectory = new File(".");
        // The path is built from the working directory, so starting the program from another
        // directory reads a different file.
        String arcSysPropertiesPath = workingDirectory.getAbsolutePath() + File.separator + "conf" + File.separator + "arcsys.properties";

        Properties propsFromFile = new Properties();
        InputStream input = null;
        ArcSysProperties arcProperties = null;

        // Load system settings from the file and return it.
        // In case of failure, load the default settings and save this to a file.
        try {
            // FileNotFoundException is a subclass of IOException, so it must be caught first for
            // its own branch to run.
            input = new FileInputStream(arcSysPropertiesPath);
            propsFromFile.load(input);
            arcProperties = new ArcSysProperties();
            // getProperty returns null for an absent key. Missing keys therefore leave that path
            // null; the file is not merged with the defaults.
            arcProperties.archiverPropertiesPath = propsFromFile.getProperty(ArcSysProperties.propertyName_Archiver);
            arcProperties.statisticsPropertiesPath = propsFromFile.getProperty(ArcSysProperties.propertyName_Statistics);
            arcProperties.databasePropertiesPath = propsFromFile.getProperty(ArcSysProperties.propertyName_Database);
            arcProperties.websitePropertiesPath = propsFromFile.getProperty(ArcSysProperties.propertyName_Website);
            arcProperties.logFilePath = propsFromFile.getProperty(ArcSysProperties.propertyName_LogFile);
            arcProperties.receiverPropertiesPath = propsFromFile.getProperty(ArcSysProperties.propertyName_Receiver);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Could not find the system properties file. "
                    + "Creating and continuing with defaults...");
            arcProperties = setDefaultSystemProperties();
            saveSystemPropertiesFile(arcProperties);
        } catch (IOException e) {
            // A file that exists but cannot be read is not overwritten. The defaults apply to this
            // run only.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Could not load the system properties file properly. "
                    + "Continuing with defaults...");
            arcProperties = setDefaultSystemProperties();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return arcProperties;
    }

    /**
     * Set the default system settings (paths to config files etc). They
     * are based on the current directory.
     *
     * @return an ArcSysProperties object with the file paths of the system.
     */
    private static ArcSysProperties setDefaultSystemProperties() {

        ArcSysProperties properties = new ArcSysProperties();

        // Get the current directory 
        File workingDirectory = new File("");
        // new File("") resolves to the working directory, the same base used for "." when loading,
        // so saved and loaded locations agree.
        String confDirectory = workingDirectory.getAbsolutePath() + File.separator + "conf";

        // Define the relative paths
        properties.archiverPropertiesPath = confDirectory + File.separator + "archiver.properties";
        properties.statisticsPropertiesPath = confDirectory + File.separator + "statistics.properties";
        properties.databasePropertiesPath = confDirectory + File.separator + "database.properties";
        properties.websitePropertiesPath = confDirectory + File.separator + "website.properties";
        properties.receiverPropertiesPath = confDirectory + File.separator + "receiver.properties";
        // The log file goes under logs, not conf. Only conf is created when the defaults are
        // saved.
        properties.logFilePath = workingDirectory.getAbsolutePath() + File.separator + "logs" + File.separator + "log.txt";

        return properties;
    }

    /**
     * Save the system settings (paths to other files) to a properties file.
     * This file should be in a location which will be always accessible to
     * the operator, since it should be given to the system at the start of
     * its operation.
     *
     * @param properties An object with the system settings.
     */
    private static void saveSystemPropertiesFile(ArcSysProperties properties) {

        Properties props = null;
        OutputStream output = null;

        // Get the current directory as base of all relative paths
        File workingDirectory = new File("");
        String arcSysPropertiesDir = workingDirectory.getAbsolutePath() + File.separator + "conf";
        File confDir = new File(arcSysPropertiesDir);
        // mkdirs also creates any missing parents. Its result is not checked; a failure shows up
        // as an IOException when the stream below opens.
        if (!confDir.exists() || !confDir.isDirectory()) {
            confDir.mkdirs();
        }
        String arcSysPropertiesPath = arcSysPropertiesDir + File.separator + "arcsys.properties";

        // Save the system settings to the file.
        try {
            // This replaces any existing arcsys.properties.
            output = new FileOutputStream(arcSysPropertiesPath);
            props = new Properties();
            // Every value must be non-null, because Properties rejects null values with a
            // NullPointerException. The only caller passes the defaults, which are all set.
            props.setProperty(ArcSysProperties.propertyName_Archiver, properties.archiverPropertiesPath);
            props.setProperty(ArcSysProperties.propertyName_Statistics, properties.statisticsPropertiesPath);
            props.setProperty(ArcSysProperties.propertyName_Database, properties.databasePropertiesPath);
            props.setProperty(ArcSysProperties.propertyName_Website, properties.websitePropertiesPath);
            props.setProperty(ArcSysProperties.propertyName_LogFile, properties.logFilePath);
            props.setProperty(ArcSysProperties.propertyName_Receiver, properties.receiverPropertiesPath);
            // With a null comment, store writes only its timestamp comment line before the
            // entries.
            props.store(output, null);
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "Could not save the properties to the file.");
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Attach the logger to a file, where a record of all the operations
     * executed by the application will be recorded.
     *
     * @param filename The full path of the log file.
     */
    private static void attachLogger(String filename) {

        try {
            // With only a name given, FileHandler starts the file afresh on each run instead of
            // appending. A '%' in the path is read as a pattern token.
            FileHandler logFileHandler = new FileHandler(filename);
            log.addHandler(logFileHandler);
            SimpleFormatter simpleFormatter = new SimpleFormatter();
            logFileHandler.setFormatter(simpleFormatter);
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
            // On failure the program continues. Messages still go to the logger's other handlers,
            // but not to this file.
            JOptionPane.showMessageDialog(null, "Could not attach logger to the file " + filename);
        }
    }

    /**
     * Log a status message and also display it to the log text area of the
     * system's GUI (if it is initialised).
     *
     * @param message The message to post.
     */
    public static void logMessage(String message) {
        // Before the GUI exists (controller is null), messages go only to the logger.
        log.info(message);
        if (controller != null) {
            // logMessage is also called from the threads started by archiveRecords and getRecords,
            // so this call does not always run on the Swing event thread.
            controller.updateLogText(message);
        }
    }

    /**
     * Display a status message on a JOptionPane message dialog.
     *
     * @param message The message to post.
     */
    public static void displayMessage(String message) {
        // The dialog blocks the calling thread until dismissed. When called from the archive
        // thread, only that thread waits.
        JOptionPane.showMessageDialog(null, message);
    }

    /**
     * Attempt to open all possible communication channels between archiving
     * component and other parts of the system.
     */
    public static void initialiseStorage() {

        /**
         * The seven elements of statusFields can have the following values:
         *
         * - statusFields[0] : "OK" -> Data storage is accessible and data of a
         * new records can be archived. "NO" -> The storage area is inaccessible
         * due to network or other problems.
         *
         * - statusFields[1] : The full path of the transfers volume. The
         * files(fits etc) that will need to be archived must be transferred
         * here before the process starts.
         *
         * - statusFields[2] : The full path of the archive volume. This will
         * be used as the root path to keep the records archived.
         *
         * - statusFields[3] : The total usable space in the file storage area.
         *
         * - statusFields[4] : The total space available in the file storage
         * area.
         *
         * - statusFields[5] : "NO" -> The statistics could not be loaded.
         * "(path)" -> The statistics directory.
         *
         * - statusFields[6] : "NO" -> The database is inaccessible or there is
         * another issue. "Connected" -> Connection to the database has been
         * established.
         */
        String[] statusFields = new String[7];

        // Check the connection between Neliota and the archiving volume
        boolean linkOK = archiver.checkStorageAccessibility();
        // Only indices 1 to 4 are filled here. Indices 5 and 6 are set on every path below, so all
        // seven are non-null when displayed.
        if (linkOK == false) {
            statusFields[0] = "NO";
            for (int i = 1; i < 5; i++) {
                statusFields[i] = " ";
            }
            controller.clearStorageSpace();
        } else {
            String archiveVolume = archiver.getRootStoragePath();
            String transferVolume = archiver.getRootTransferPath();
            // Index 0 holds usable space and index 1 total space, in the unit passed as "GB"
            // below.
            double[] space = new double[2];
            space[0] = archiver.getStorageUsableSpace();
            space[1] = archiver.getStorageTotalSpace();
            // Locale.ENGLISH fixes the decimal point, e.g. 123.456 becomes "123.5 GB" whatever the
            // default locale is.
            String usableStr = String.format(Locale.ENGLISH, "%.1f GB", space[0]);
            String totalStr = String.format(Locale.ENGLISH, "%.1f GB", space[1]);
            statusFields[0] = "OK";
            statusFields[1] = transferVolume;
            statusFields[2] = archiveVolume;
            statusFields[3] = usableStr;
            statusFields[4] = totalStr;
            // Display the space in the storage area to the operator
            controller.displayStorageSpace(space, "GB");
        }

        // Load the statistics and display them
        int statsOK = statsLoader.loadStatistics();
        // loadStatistics returns 0 on success; any other value counts as failure.
        if (statsOK == 0) {
            controller.displayStatistics();
            statusFields[5] = statsLoader.getStatisticsDirectory();
        } else {
            int ans = JOptionPane.showConfirmDialog(null, "The statistics input files could not be found.\n"
                    + "Create the files and the directories?",
                    "Statistics not found", JOptionPane.YES_NO_OPTION);
            if (ans == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(null, "Please select the input directory or create a new one.");
                ArcStoIF storage = new ArcStoIF();
                String workingDir = new File("").getAbsolutePath();
                String dir = storage.openSelectDirectoryDialog(workingDir, "Select statistics input directory");
                // The return code of the second load is not examined. Field 5 shows whatever
                // directory the loader reports afterwards.
                statsLoader.setup(dir, arcSysProperties.statisticsPropertiesPath);
                statsLoader.loadStatistics();
                controller.displayStatistics();
                statusFields[5] = statsLoader.getStatisticsDirectory();
            } else {
                statusFields[5] = "NO";
            }
        }
        // This is logged on every path, including when the operator declines to create the files.
        logMessage(statsLoader.getMessage());

        // Connect with the database containing the events info, initialise its worker and update the event number displayed on the GUI
        int dbOK = connectDatabase();
        // connectDatabase replaces dbWorker on every call, so the event count below uses the new
        // worker.
        if (dbOK == DatabaseWorker.SUCCESS) {
            statusFields[6] = "Connected";
            updateDisplayEventsNumber();
        } else {
            statusFields[6] = "NO";
        }

        // Show the operator the storage situation
        controller.displayStorageInfo(statusFields);
    }

    /**
     * Shows the number of events in the database. If there is no worker or it is not connected, it
     * only logs. A negative count is treated as failure and 0 is displayed.
     */
    public static void updateDisplayEventsNumber() {

        if (dbWorker == null) {
            logMessage("The database worker is null.");
            return;
        } else if (dbWorker.isConnected() == false) {
            logMessage("The database worker has not been initialised.");
            return;
        }

        int nEvents = dbWorker.getNumberOfEvents();
        logMessage(dbWorker.getMessage());

        // Display the total number of events on the GUI
        if (nEvents >= 0) {
            controller.displayNumberOfEvents(nEvents);
        } else {
            logMessage("Could not get the number of events in the database.");
            controller.displayNumberOfEvents(0);
        }

    }

    /**
     * Archive a list of new records in a separate thread.
     *
     * @param records A list of records to archive.
     * @param informWeb If true, the web-server will be informed of the new
     * records.
     * @param insertDB If true, the records will also be inserted in the
     * database.
     */
    public static void archiveRecords(final ArrayList<String> records, final boolean informWeb, final boolean insertDB) {

        // A null or empty list returns before the database is touched or a thread is started.
        if (records == null) {
            logMessage("The list of records is null.");
            return;
        } else if (records.size() == 0) {
            logMessage("The list of records is empty.");
            return;
        }

        // If the records are being inserted to the database, connect with it, if necessary.
        if (insertDB) {
            // Connects only when needed. A failed connection aborts before any record is
            // processed.
            if (dbWorker == null || dbWorker.isConnected() == false) {
                int dbOK = connectDatabase();
                if (dbOK != DatabaseWorker.SUCCESS) {
                    logMessage("Archiving of records aborted.");
                    return;
                }
            }
        }

        // Archive the new records in another thread, so that the GUI is still responsive.
        Thread archiveThread = new Thread() {
            // This method returns as soon as the thread starts, before any record is saved. The
            // list is read from this thread, so the caller must not change it afterwards.
            @Override
            public void run() {

                boolean err = false;

                // Prepare the progress components of the GUI
                int nRec = records.size();
                controller.initialiseTransferToArchiveComponents(nRec);

                // Save every record in the archive, stopping at the first failure.
                for (int i = 0; i < nRec; i++) {
                    // 0 means saved and -1 means archive failure; any other value is reported as
                    // unknown. Records after the first failure are not attempted, and the ones
                    // already saved remain archived.
                    int retCode = archiver.saveNewRecord(records.get(i), informWeb, insertDB);
                    if (retCode == 0) {
                        controller.updateBar();
                    } else {
                        if (retCode == -1) {
                            controller.displayErrorInProcess("Could not archive record.");
                            err = true;
                        } else {
                            controller.displayErrorInProcess("Unknown error state.");
                            err = true;
                        }
                        break;
                    }
                }

                if (err) {
                    displayMessage("Archiving of records ended with error.");
                } else {
                    displayMessage("Archiving of records ended successfully.");
                }
            }
        };

        archiveThread.start();
    }

    /**
     * Add the observation statistics in batch from a list of files and update
     * the statistics file.
     *
     * @param propertyFiles A list of paths to the property files
     */
    public static void addObservationStatistics(ArrayList<String> propertyFiles) {

        if (propertyFiles == null) {
            logMessage("The list of files is null.");
            return;
        } else if (propertyFiles.size() == 0) {
            logMessage("The list of files is empty.");
            return;
        }

        int nFiles = propertyFiles.size();
        int n = 0;

        ArcStoIF storage = new ArcStoIF();

        // Pass the stats files to the statsLoader
        for (int i = 0; i < nFiles; i++) {
            String filename = propertyFiles.get(i);
            boolean ok = statsLoader.addStats(filename);
            if (ok) {
                n++;
                // delete the file
                int delete = storage.deleteFile(filename);
                if (delete == ArcStoIF.SUCCESS) {
                    logMessage("Deleted file " + filename);
                } else {
                    String message = "Could not delete file " + filename + " : ";
                    logMessage(message);
                }
            }
        }

        // Update the observation stats file
        if (n > 0) {
            // Statistics are saved once after the loop, and only if at least one file was added,
            // so a batch where every file failed leaves the statistics file untouched.
            logMessage("Added observation stats of " + n + " dates.");
            statsLoader.saveObservationStatistics();
            logMessage(statsLoader.getMessage());
        } else {
            logMessage("Did not add any observation stats.");
        }
    }

    /**
     * Export all the database records to a file.
     */
    public static void exportRecordsToFile() {

        // Create a file and write to it the records of the database.
        String csvfile = archiver.getExportRecordsFile();
        logMessage("Updating csv...");
        // Requires dbWorker to be non-null. A return of 0 means the file was written.
        int mkFile = dbWorker.createContentCsvFile(csvfile);
        logMessage(dbWorker.getMessage());

        // If the file was created successfully, push it to the website
        if (mkFile != DatabaseWorker.SUCCESS) {
            // On failure the website is not contacted. The reason is already logged from the
            // worker message above.
            return;
        }
        logMessage("Updating csv on the website...");
        WebsiteInformer publ = new WebsiteInformer();
        publ.uploadEventListCsv(csvfile);
        logMessage(publ.getLastActionResult());
    }

    /**
     * Get the requested values of records which meet the selection constraints
     * from the database.
     *
     * @param columnsDisplay A list of the fields of the records to retrieve.
     * @param filters A list containing the filtering rules that the records
     * must meet.
     */
    public static void getRecords(final ArrayList<String> columnsDisplay, final ArrayList<String[]> filters) {

        // Perform the retrieval of the records in a separate thread (not to block the interface)
        // and return them when they have been fetched.
        Thread getRecordsThread = new Thread() {
            @Override
            public void run() {
                // dbWorker is read when the thread runs, not when getRecords is called. The
                // results are handed to the GUI from this background thread.
                if (dbWorker != null) {
                    // Get the contents of the Records table of the database.
                    ArrayList<String[]> records = dbWorker.getRecords(columnsDisplay, filters);
                    logMessage(dbWorker.getMessage());
                    // Send the retrieved records to the GUI to display them
                    controller.displayRetrievedRecords(records);
                } else {
                    logMessage("No connection to the database has been established.");
                }
            }
        };

        // Execute the new thread
        getRecordsThread.start();
    }

    /**
     * Update all the record fields which have been edited by the operator.
     *
     * @param record An object containing all the data fields of the record,
     * including the field IDs of the database tables.
     *
     * @return an integer value indicating if the operations has completed
     * successfully (return code = 0) or not (return code != 0).
     */
    public static int updateRecord(EventDbRecord record) {

        // The steps run in order: database, website, then FITS files. Each stops at its first
        // failure and earlier steps are not undone. For example, a website failure leaves the
        // database already updated.

        // Update the record fields in the database
        boolean updArchive = updateRecordInDatabase(record);
        if (updArchive == false) {
            displayMessage("The record could not be updated in the database.");
            return -1;
        }

        // Update the record fields on the web-page
        boolean updWebsite = updateRecordInWebsite(record);
        if (updWebsite == false) {
            displayMessage("The record could not be updated on the website.");
            return -1;
        }

        // Update the fits files with the new header info
        boolean updFits = updateFitsFiles(record);
        if (updFits == false) {
            displayMessage("The Fits files of the record could not be updated.");
            return -1;
        }

        // If all of the above execute successfully, the update has been completed
        logMessage("The update completed.");
        displayMessage("The record was updated successfully.");

        // Update the records export file
        exportRecordsToFile();

        // 0 is returned even if the export above fails; its outcome is only logged.
        return 0;
    }

    /**
     * Update the record fields inside the database.
     *
     * @param record An object containing all the data fields of the record,
     * including the field IDs of the database tables.
     *
     * @return true if the record was updated, otherwise false.
     */
    public static boolean updateRecordInDatabase(EventDbRecord record) {

        // Update the archive
        int id = record.getArchiveId();

        // Check if the record has an ID valid for the database
        if (id <= 0) {
            // An ID of zero or below means the record has no database row, so the worker is not
            // called.
            logMessage("The record cannot be updated in the archive : ID = " + id);
            return false;
        }

        // Update record fields in the database
        boolean upd = dbWorker.updateRecord(record);
        logMessage(dbWorker.getMessage());

        // If everything goes ok, then the archive was updated with the new values
        if (upd == true) {
            logMessage("The record was updated.");
        } else {
            logMessage("The record could not be updated.");
        }

        return upd;
    }

    /**
     * Update the record fields on the publishing website.
     *
     * @param record An object containing all the data fields of the record,
     * including the field IDs of the database tables.
     *
     * @return true if the operation completed successfully (or the upload was
     * declined by the operator), otherwise false.
     */
    public static boolean updateRecordInWebsite(EventDbRecord record) {

        // Update website
        int id = record.getWebsiteId();

        // Website ID: negative means not on the website, positive is the website row ID, and zero
        // is rejected.
        if (id < 0) { // if the record is not in the web-page, create it
            int ans = JOptionPane.showConfirmDialog(null,
                    "The record does not exist on the website.\nWould you like to Upload it?",
                    "Upload event", JOptionPane.YES_NO_OPTION);
            if (ans == JOptionPane.YES_OPTION) {
                // A negative result is a failure, a positive one is the new website ID, and 0 is
                // treated as a failure.
                int insOK = archiver.informServerNewEvent(record);
                if (insOK < 0) {
                    logMessage(archiver.getMessage());
                    return false;
                } else if (insOK > 0) { // insOK is the id of the record in the web

                    // The new website ID is written to the database so the next update takes the
                    // id > 0 branch. The result of that write is not checked, and true is returned
                    // regardless.
                    JOptionPane.showMessageDialog(null, "The event was uploaded successfully. "
                            + "ID = " + insOK);

                    // assign website id to the record
                    record.assignWebsiteId(insOK);
                    // Save it to the database
                    updateRecordInDatabase(record);

                    return true;
                } else {
                    logMessage("Failure : The ID 0 was returned.");
                    return false;
                }
            } else {
                // Declining the upload counts as success, so updateRecord goes on to the FITS
                // files.
                return true;
            }
        } else if (id > 0) { // if the record is in the web, update it
            int updOK = archiver.updateServerEvent(record);
            // Only a positive result counts as success; 0 and negative values fail.
            if (updOK > 0) {
                logMessage("The record was updated on the website.");
                return true;
            } else {
                logMessage("Could not update record on the website.");
                return false;
            }
        } else {
            logMessage("A record cannot have website ID = 0.");
            return false;
        }
    }

    /**
     * Update the FITS fields on all of the FITS files associated with the
     * record.
     *
     * @param record An object containing all the data fields of the record,
     * including the field IDs of the database tables.
     *
     * @return true if the FITS files were updated, otherwise false.
     */
    public static boolean updateFitsFiles(EventDbRecord record) {

        String recordDir = record.getEventRecordArchiveDirectory();

        // Perform the update
        int updOK = archiver.updateFitsInArchive(record);
        // 0 means the archive's FITS files were updated.
        if (updOK != 0) {
            logMessage("Could not update fits files in directory " + recordDir);
            logMessage(archiver.getMessage());
            return false;
        }

        logMessage("Updated fits files successfully in directory " + recordDir);
        return true;
    }

    /**
     * Delete the record from all the parts of the system (remove it from the
     * web-server, delete the corresponding record from the database and delete
     * the data from the archive).
     *
     * @param record The record to delete.
     * @return true if the record directory was deleted, otherwise false.
     */
    public static boolean deleteRecord(EventDbRecord record) {

        // Deletion goes website, then database, then directory, stopping at the first failure. A
        // website failure changes nothing else. A database failure leaves the files in place and
        // stores the record marked hidden instead.
        int id = record.getArchiveId(); // the archive id of the record
        boolean willDeleteWeb = record.isUploaded(); // whether the record is in the web
        String recordDir = record.getEventRecordArchiveDirectory(); // the directory where the record data are stored

        // Check if the worker is initialised to access the database
        if (dbWorker == null) {
            logMessage("The database worker has not been initialised");
            return false;
        }

        // Delete the record from the web-site, if it is uploaded there
        if (willDeleteWeb == true) {

            WebsiteInformer publ = new WebsiteInformer();
            int deleteWeb = publ.deleteDetectedEvent(record.getRecordName());
            logMessage(publ.getLastActionResult());

            // Only 0 counts as success. On any other value the database and files are left
            // untouched.
            if (deleteWeb != WebsiteInformer.SUCCESS) {
                return false;
            }
        }

        // Mark the record as not visible and delete it from the database
        record.assignWebsiteId(-1);
        // These fields are changed before the delete so that the fallback updateRecord below
        // stores the record as hidden and off the website.
        record.visible = false;
        boolean deleteDb = dbWorker.deleteRecord(id);
        if (deleteDb == false) {
            logMessage(dbWorker.getMessage());
            // Update the database to mark the record as deleted and keep some basic info
            boolean updOK = dbWorker.updateRecord(record);
            if (updOK == false) {
                logMessage(dbWorker.getMessage());
            }
            return false;
        }

        // Delete the record directory with all the files inside
        boolean delete = archiver.deleteRecordDirectory(recordDir);
        logMessage(archiver.getMessage());

        // Update and upload the records export file
        exportRecordsToFile();

        // The export runs even if the directory could not be deleted. The result reflects only the
        // directory deletion.
        return delete;
    }

    /**
     * Upload the campaign statistics calculated on this computer.
     *
     * @param hoursObserved The number of hours of the data-set archived by
     * Neliota.
     * @param sizeRecorded The amount of storage occupied by the data-set.
     * @param nEvents The number of events detected in this data-set.
     * @return true if the statistics are uploaded properly, otherwise false.
     */
    public static boolean uploadCampaignStatistics(double hoursObserved, double sizeRecorded, int nEvents) {

        WebsiteInformer web = new WebsiteInformer();
        int uploadOK = web.uploadCampaignStatistics(hoursObserved, sizeRecorded, nEvents);
        logMessage(web.getLastActionResult());
        // 0 means the upload succeeded.
        if (uploadOK == WebsiteInformer.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Upload the statistics of every detected event to the publishing website.
     *
     * @param stats A list containing all the stats (one info obj for every
     * event).
     * @param dir The directory where the stats images and videos were exported.
     * @return true if the events are communicated to the website and all the
     * files are uploaded properly. Otherwise false.
     */
    public static boolean uploadEventStatistics(ArrayList<StatisticsImageInfo> stats, String dir) {

        int nSuccess = 0;
        // stats must be non-null. An empty list returns true, since 0 successes equals 0 events.
        int n = stats.size();
        WebsiteInformer web = new WebsiteInformer();
        for (int i = 0; i < n; i++) {
            StatisticsImageInfo temp = stats.get(i);
            // The website's statistics of the image's type are deleted first, so that the upload
            // replaces them.
            deleteEventStatistics(temp.type);
            // The list position i is passed with each item. A failure does not stop the loop, so
            // every event is attempted and each failure is logged.
            int uploadOK = web.uploadEventStatistics(temp, dir, i);
            if (uploadOK == WebsiteInformer.SUCCESS) {
                nSuccess++;
            } else {
                logMessage(web.getLastActionResult());
            }
        }

        if (nSuccess == n) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delete all the event statistics from the website before updating them.
     *
     * @param type The type of event statistics (dense, sparse etc).
     * @return true if all the event statistics of this type were deleted, or
     * false if any of the original data remains.
     */
    public static boolean deleteEventStatistics(String type) {

        WebsiteInformer web = new WebsiteInformer();
        int del = web.deleteEventStatistics(type);
        logMessage(web.getLastActionResult());
        // 0 means every statistic of this type was removed.
        if (del == WebsiteInformer.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Connect to the database for processing the information of the archive.
     * Create an instance of the database worker and open a connection.
     *
     * @return the return code of the connection attempt (0 on success).
     */
    public static int connectDatabase() {

        // Credentials for the database
        dbWorker = new DatabaseWorker();
        // Each call creates a new worker in dbWorker. After a failed attempt an unconnected worker
        // remains, which isConnected() checks in other methods detect.
        String connectStr = "jdbc:sqlserver://localhost;databaseName=EventsArchive;";
        String username = "NELIOTA_EVENTS";
        String password = "<DB_PASSWORD>";

        // 0 means connected; the worker's message is logged either way.
        int retCode = dbWorker.dbConnect(connectStr, username, password);
        logMessage(dbWorker.getMessage());
        return retCode;
    }

    /**
     * Disconnect from the database before exiting the program.
     *
     */
    public static void disconnectDatabase() {

        // Can be called whether or not a connection was ever made; each case only logs.
        if (dbWorker != null) {
            if (dbWorker.isConnected()) {
                dbWorker.disconnect();
                logMessage("Disconnected from database.");
            } else {
                logMessage("Worker not connected.");
            }
        } else {
            logMessage("Worker not initialised.");
        }
    }

    /**
     * Execute all the necessary actions for properly shutting down the whole
     * system.
     */
    public static void closeSystem() {

        disconnectDatabase();
        if (receiver != null) {
            receiver.CloseFTPServer();
        }
    }
}
