/*
 * Runs the database tab's buttons against the test's own database and checks the rows and files
 * they leave. Each test starts in a fresh working directory with archive, transfers and stats
 * folders, written settings and a website object, then logs in; init presses Init and waits for
 * the Connected label. Records are written into transfers as FITS cubes, then archived either
 * through the Archive button or directly with saveNewRecord. Rows are read back through
 * dbWorker.getRecords with an Event_Name filter, the same path the Expert tab uses, and the shown
 * table is read by its Event_Name column.
 */
package esa.neliota.archiving;

import static esa.neliota.GuiDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import esa.neliota.GuiDriver;
import esa.neliota.TestRecords;
import esa.neliota.archiving.gui.EventRecordEditPanel;
import esa.neliota.dataModels.EventDataModel;
import esa.neliota.dataModels.EventDbRecord;
import esa.neliota.utilities.ImageDisplayPanel;
import esa.neliota.utilities.TimePoint;
import standins.WebsiteStandIn;

public class DatabaseJobsTest {

    /**
     * The tests expect the two records listed and shown in this order, FIRST before SECOND.
     */
    private static final String FIRST = "E20170415_201112";
    private static final String SECOND = "E20170416_030405";

    private File work;
    private File archive;
    private File transfers;
    private File stats;
    /**
     * Content pane of the main window; every button, table and field lookup searches from here.
     */
    private Container window;
    private WebsiteStandIn website;

    @Before
    public void setUp() throws Exception {
        work = GuiDriver.freshWorkingDirectory();
        // The database is prepared before the settings and the login, so Init can connect when a
        // test presses it.
        ownDatabase(work);
        archive = new File(work, "archive");
        transfers = new File(work, "transfers");
        stats = new File(work, "stats");
        archive.mkdirs();
        transfers.mkdirs();
        writeStatistics(stats, "", "");
        writeSettings(work, archive + "/", transfers + "/", stats.getPath());
        // Created before the website settings, because its address is what those settings hold.
        website = new WebsiteStandIn(0, new File(work, "website"));
        writeWebsiteSettings(work, website.address());
        // Every settings file exists by now, so start-up shows only the login dialog.
        startAndLogin();
        window = ArcSys.controller.getContentPane();
    }

    @After
    public void tearDown() {
        ArcSys.disconnectDatabase();
        website.stop();
        disposeWindows();
    }

    private void init() {
        click(button(window, "Init"));
        // Any label anywhere in the window reading Connected counts as success.
        waitUntil(() -> !findAll(window, JLabel.class, l -> "Connected".equals(l.getText())).isEmpty());
    }

    /** Archives the records through the program, their rows inserted. */
    private void archived(String... names) throws Exception {
        for (String name : names) {
            File record = TestRecords.writeRecord(transfers, name, true, true);
            // Zero is the expected result for a record archived with both filters present.
            assertEquals(0, ArcSys.archiver.saveNewRecord(record.getPath(), false, true));
        }
    }

    private List<String> shownNames() {
        // The record table is told apart from the one-column list table by having more than 20
        // columns; the name column is found by header, so column order does not matter.
        JTable table = find(window, JTable.class, t -> t.getColumnCount() > 20);
        List<String> names = new ArrayList<>();
        int col = table.getColumnModel().getColumnIndex("Event_Name");
        for (int r = 0; r < table.getRowCount(); r++) {
            names.add((String) table.getValueAt(r, col));
        }
        return names;
    }

    private void getRecords(String... expected) {
        click(button(window, "Get Records"));
        // Waits until the names match in both content and order, so a stale or partly filled table
        // keeps the wait going.
        waitUntil(() -> shownNames().equals(Arrays.asList(expected)));
    }

    private void filter(String box, String text) {
        JCheckBox check = find(window, JCheckBox.class, c -> box.equals(c.getText()));
        // Swing components are changed on the event thread; the text goes into the component
        // placed right after the check box.
        onEdt(() -> {
            check.setSelected(true);
            if (text != null) {
                ((JTextField) next(check)).setText(text);
            }
        });
    }

    private void clearFilters() {
        // Unticks every check box in the window, not only the filter boxes.
        onEdt(() -> findAll(window, JCheckBox.class, c -> true).forEach(c -> c.setSelected(false)));
    }

    private void selectRow(String name) {
        waitUntil(() -> shownNames().contains(name));
        JTable table = find(window, JTable.class, t -> t.getColumnCount() > 20);
        // The index is taken from the names shown when it is read, after the wait has ensured the
        // row is there.
        int row = shownNames().indexOf(name);
        onEdt(() -> table.setRowSelectionInterval(row, row));
    }

    /** The row of the event, read as the Expert tab reads it, or null. */
    private EventDbRecord row(String name) {
        ArrayList<String[]> filters = new ArrayList<>();
        filters.add(new String[] {"Event_Name", name});
        ArrayList<String[]> rows = ArcSys.dbWorker.getRecords(null, filters);
        // Row 0 holds the column names and is passed with each data row; the loop therefore starts
        // at 1, and on an empty result no rows are checked and null is returned.
        for (int i = 1; i < rows.size(); i++) {
            EventDbRecord rec = EventDbRecord.createRecord(rows.get(0), rows.get(i));
            // The filter can match part of a name, as the 0416_03 filter below shows, so only an
            // exact match is returned.
            if (rec.getRecordName().equals(name)) {
                return rec;
            }
        }
        return null;
    }

    @Test
    public void testDbAndInitConnectAndShowTheEventCount() {
        click(button(window, "Test DB"));
        waitUntil(() -> logPane().contains("Connection has been established and tested."));
        init();
        // The count field is the first text field in the panel that holds the total-events label.
        Container campaign = find(window, JLabel.class, l -> "Total number of events".equals(l.getText())).getParent();
        waitUntil(() -> "0".equals(findAll(campaign, JTextField.class, t -> true).get(0).getText()));
    }

    @Test
    public void archiveButtonArchivesTheListedRecordsOfAnyNumberTypeAndAddsTheStatistics() throws Exception {
        // The two records are stored as 32-bit integers and 32-bit floats, so archiving is checked
        // for more than the default short data.
        TestRecords.writeRecord(transfers, FIRST, true, true, int.class);
        TestRecords.writeRecord(transfers, SECOND, true, true, float.class);
        File daily = new File(transfers, "stats_20170415.properties");
        Files.write(daily.toPath(), "Date=2017-04-15\nObservationTime=7200\nSize=25.5\nNumberOfFrames=216000\n".getBytes());
        init();
        click(button(window, "List"));
        JTable listed = find(window, JTable.class, t -> t.getColumnCount() == 1);
        // Three rows are expected: the two record directories, then the daily statistics file.
        waitUntil(() -> listed.getRowCount() == 3);
        assertEquals(Arrays.asList(FIRST, SECOND, daily.getName()),
                Arrays.asList(listed.getValueAt(0, 0), listed.getValueAt(1, 0), listed.getValueAt(2, 0)));

        click(button(window, "Archive"));
        answer("Are you sure you want to insert these records in the archive?", "Yes");
        answer("Archiving of records ended successfully.", "OK");
        waitUntil(() -> !findAll(window, JLabel.class, l -> "Done.".equals(l.getText())).isEmpty());

        EventDbRecord rec = row(FIRST);
        assertEquals("2017-04-15 20:11:12.123", rec.dateTime.toString());
        assertEquals(archive + "/" + FIRST + "/", rec.getEventRecordArchiveDirectory());
        // The header's RMAG 9.87 is expected back as 9.9 and EVNTLAT 12.345 as 12.35, while
        // AIRMASS 1.72 is kept as written.
        assertEquals(9.9, rec.magR, 1e-9);
        assertEquals(12.35, rec.latitude, 1e-9);
        assertEquals(1.72, rec.airmass, 1e-9);
        assertTrue(rec.filterR && rec.filterI);
        assertEquals(-1, rec.getWebsiteId());
        assertEquals(0, rec.getValidationFlag());
        assertEquals("Ada Lovelace", rec.insertedBy);
        assertNotNull(row(SECOND));
        for (String name : new String[] {FIRST, SECOND}) {
            // Both FITS files, a zip and three images are expected in each archive folder, and the
            // record must be gone from transfers.
            for (String file : new String[] {name + "_R.fits", name + "_I.fits", name + ".zip", "img.png", "imgR.png", "imgI.png"}) {
                assertTrue(file, new File(archive, name + "/" + file).isFile());
            }
            assertFalse(new File(transfers, name).exists());
        }
        assertFalse(daily.exists());
        assertEquals(1, ArcSys.statsLoader.getNumberOfDates());
        String saved = new String(Files.readAllBytes(new File(stats, "observation_stats.csv").toPath()));
        // ObservationTime 7200 from the daily file is expected to appear in the saved statistics
        // as 7200.0, with the fields separated by semicolons.
        assertTrue(saved.contains("2017-04-15;7200.0;25.5;216000;"));
    }

    @Test
    public void getRecordsWithEachFilter() throws Exception {
        init();
        archived(FIRST, SECOND);
        EventDbRecord second = row(SECOND);
        second.setValidationFlag(EventDbRecord.ValidationFlag.VALIDATED);
        second.markAsProcessed();
        second.assignWebsiteId(7);
        assertTrue(ArcSys.dbWorker.updateRecord(second));

        getRecords(FIRST, SECOND);

        // Only part of the name is typed; the matching row is SECOND alone.
        filter("Event Name", "0416_03");
        getRecords(SECOND);
        clearFilters();

        // The surrounding spaces check that the typed ID still finds the row.
        filter("Archive ID", " " + row(FIRST).getArchiveId() + " ");
        getRecords(FIRST);
        clearFilters();

        filter("Website ID", "7");
        getRecords(SECOND);
        clearFilters();

        filter("Processed", null);
        getRecords(FIRST);
        clearFilters();

        filter("Validated As", null);
        // The validation combo box is the component placed right after its check box.
        JComboBox<?> validation = (JComboBox<?>) next(find(window, JCheckBox.class, c -> "Validated As".equals(c.getText())));
        onEdt(() -> validation.setSelectedItem(EventDbRecord.ValidationFlag.VALIDATED));
        getRecords(SECOND);
        assertEquals(1, ArcSys.dbWorker.getNumberOfEvents());
    }

    @Test
    public void editShowsTheRecordAndItsEventThenCloses() throws Exception {
        init();
        archived(FIRST);
        openTab("Expert");
        getRecords(FIRST);
        selectRow(FIRST);
        click(button(window, "Edit"));
        waitUntil(() -> !findAll(window, EventRecordEditPanel.class, p -> p.isShowing()).isEmpty());
        EventRecordEditPanel edit = find(window, EventRecordEditPanel.class, p -> true);
        assertTrue(allTexts(edit).contains(FIRST));
        assertTrue(allTexts(edit).contains("2017-04-15 20:11:12.123"));
        // The R magnitude is expected shown with two decimals, 9.90.
        assertTrue(allTexts(edit).contains("9.90"));
        assertTrue(logPane().contains("Loaded Event Record successfully."));

        JTabbedPane tabs = find(edit, JTabbedPane.class, t -> true);
        onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Event Image")));
        ImageDisplayPanel image = find(edit, ImageDisplayPanel.class, p -> true);
        waitUntil(image::isShowing);
        // Frame 1 of each cube holds 101 everywhere and 1001 at the event, so a range of 101 to
        // 1001 shows frame 1 displayed in both bands, within 0.5.
        assertArrayEquals(new double[] {101, 1001}, image.getRange("RED"), 0.5);
        assertArrayEquals(new double[] {101, 1001}, image.getRange("NIR"), 0.5);

        // Opened, the log tells nothing; not opened, it names the location. The log pane is read
        // on the event thread, after the button's action.
        click(button(edit, "Open File Location"));
        String log = logPane();
        assertTrue(log, log.contains("Could not open directory " + archive + "/" + FIRST + "/") || !log.contains("Exception opening directory"));

        click(button(edit, "Close"));
        waitUntil(() -> button(window, "Get Records").isShowing());
        // After Close no edit panel may remain in the window.
        assertTrue(findAll(window, EventRecordEditPanel.class, p -> true).isEmpty());
    }

    @Test
    public void updatesARowAndReadsItBack() throws Exception {
        init();
        archived(FIRST);
        EventDbRecord rec = row(FIRST);
        rec.comment = "Operator's note";
        // The array is read as value then error: 10.25 and 0.5 come back as magI and magI_error.
        rec.setMagnitudeI(new double[] {10.25, 0.5});
        rec.latitude = EventDataModel.NO_VALUE_DOUBLE;
        rec.setValidationFlag(EventDbRecord.ValidationFlag.REJECTED);
        assertTrue(ArcSys.dbWorker.updateRecord(rec));

        EventDbRecord back = row(FIRST);
        assertEquals("Operator's note", back.comment);
        assertEquals(10.25, back.magI, 1e-9);
        assertEquals(0.5, back.magI_error, 1e-9);
        assertFalse(EventDataModel.hasValue(back.latitude));
        assertEquals(EventDbRecord.ValidationFlag.REJECTED, back.getValidation());
        // The update is expected to record the logged-in operator and set an update date.
        assertEquals("Ada Lovelace", back.updatedBy);
        assertNotNull(back.dateUpdated);
        assertFalse(EventDataModel.hasValue(back.nframesI));
    }

    @Test
    public void deleteRemovesTheRowAndTheArchiveDirectory() throws Exception {
        init();
        archived(FIRST, SECOND);
        getRecords(FIRST, SECOND);
        selectRow(FIRST);
        click(button(window, "Delete"));
        answer("Are you sure you want to delete the selected record?", "Yes");
        waitUntil(() -> shownNames().equals(Arrays.asList(SECOND)));
        assertNull(row(FIRST));
        assertFalse(new File(archive, FIRST).exists());
        assertTrue(new File(archive, SECOND).exists());
        // A records.csv file is expected in the archive root once the deletion is done.
        assertTrue(new File(archive, "records.csv").isFile());
    }

    @Test
    public void exportWritesAndPublishesTheRecordsCsv() throws Exception {
        init();
        archived(FIRST);
        EventDbRecord rec = row(FIRST);
        // The record is made visible and given a website ID before the export.
        rec.setVisible(true);
        rec.assignWebsiteId(5);
        assertTrue(ArcSys.dbWorker.updateRecord(rec));
        click(button(window, "Export"));
        File published = new File(work, "website/csv/Events list.csv");
        waitUntil(() -> published.isFile());
        List<String> lines = Files.readAllLines(new File(archive, "records.csv").toPath());
        // The published file must match archive/records.csv line for line: a header and one row.
        assertEquals(lines, Files.readAllLines(published.toPath()));
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("UT Date,UT Time,R Magnitude"));
        // In the expected row, R magnitude 9.9 is followed by three -99.99 fields, then latitude
        // 12.35.
        assertTrue(lines.get(1), lines.get(1).startsWith("2017-04-15,20:11:12.123,9.9,-99.99,-99.99,-99.99,12.35,"));
    }

    @Test
    public void notConnectedQuotesAndNulls() throws Exception {
        DatabaseWorker worker = new DatabaseWorker();
        // A worker that never connected returns NOT_CONNECTED, keeps a message about it, returns
        // no rows and refuses updates.
        assertEquals(DatabaseWorker.NOT_CONNECTED, worker.insertRecord("E1", null, -1, new ArrayList<>()));
        assertEquals("Not connected to the database. Please go to the Storage tab.", worker.getMessage());
        assertTrue(worker.getRecords(null, null).isEmpty());
        assertFalse(worker.updateRecord(1, new ArrayList<>()));

        init();
        ArrayList<String[]> additional = new ArrayList<>();
        additional.add(new String[] {"Comment", "it's a 'flash'"});
        // Apostrophes in both the name and the comment check that quoted values are stored and
        // read back unchanged.
        assertTrue(ArcSys.dbWorker.insertRecord("O'Brien_1", TimePoint.parseTimePoint("2017-04-15 20:11:05"), -1, additional) > 0);
        EventDbRecord rec = row("O'Brien_1");
        assertEquals("it's a 'flash'", rec.comment);
        // Fields not given on insert are expected to read back with no value, or as null.
        assertFalse(EventDataModel.hasValue(rec.magR));
        assertFalse(EventDataModel.hasValue(rec.nframesR));
        assertNull(rec.getEventRecordArchiveDirectory());
        assertNull(rec.swClass);
    }
}
