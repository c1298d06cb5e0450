/*
 * Exercises publishing of archived events to the website. setUp gives the working directory its
 * own database, one day of statistics and a website server that writes into the site directory. It
 * then logs in, presses Init and waits for the "Connected" label. The tests archive a test record
 * with archived and find it through row or the Expert tab's records table. They check what the
 * database, the archive directory and the site hold after archiving, editing, uploading on update
 * and deleting. The last test calls WebsiteInformer directly with a wrong ID, a missing thumbnail
 * and an unreachable service.
 */
package esa.neliota.archiving;

import static esa.neliota.GuiDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import javax.swing.JComboBox;
import javax.swing.JLabel;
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
import esa.neliota.utilities.Formatter;
import standins.WebsiteStandIn;

public class WebsitePublishingTest {

    private static final String EVENT = "E20170415_201112";

    private File work;
    private File archive;
    private File transfers;
    private File stats;
    private File site;
    private Container window;
    private WebsiteStandIn website;

    @Before
    public void setUp() throws Exception {
        work = GuiDriver.freshWorkingDirectory();
        ownDatabase(work);
        archive = new File(work, "archive");
        transfers = new File(work, "transfers");
        stats = new File(work, "stats");
        site = new File(work, "website");
        archive.mkdirs();
        transfers.mkdirs();
        writeStatistics(stats, "2017-04-15;7200.0;512.0;216000;\r\n", "");
        writeSettings(work, archive + "/", transfers + "/", stats.getPath());
        website = new WebsiteStandIn(0, site);
        writeWebsiteSettings(work, website.address());
        startAndLogin();
        window = ArcSys.controller.getContentPane();
        click(button(window, "Init"));
        waitUntil(() -> !findAll(window, JLabel.class, l -> "Connected".equals(l.getText())).isEmpty());
    }

    @After
    public void tearDown() {
        ArcSys.disconnectDatabase();
        website.stop();
        disposeWindows();
    }

    /** Archives the record, informing the website or not; returns the archiver's code. */
    private int archived(boolean informWeb) throws Exception {
        File record = TestRecords.writeRecord(transfers, EVENT, true, true);
        AtomicInteger code = new AtomicInteger();
        // saveNewRecord runs on its own thread because, when the website is informed, it shows a
        // dialog that this thread must answer. The join waits at most TIMEOUT before the code is
        // read.
        Thread t = start(() -> code.set(ArcSys.archiver.saveNewRecord(record.getPath(), informWeb, true)));
        if (informWeb) {
            answer("Saved event to server successfully. ID returned: 1", "OK");
        }
        t.join(TIMEOUT);
        return code.get();
    }

    private EventDbRecord row() {
        // getRecords returns the column names at index 0 and the first record at index 1. With
        // fewer than two entries there is no record, and null is returned.
        ArrayList<String[]> rows = ArcSys.dbWorker.getRecords(null, new ArrayList<>());
        return rows.size() < 2 ? null : EventDbRecord.createRecord(rows.get(0), rows.get(1));
    }

    /** Expert > Get Records, and the only record selected. */
    private JTable selectTheRecord() {
        openTab("Expert");
        click(button(window, "Get Records"));
        // The records table is the only one with more than 20 columns. The wait ends when the
        // single archived record is listed.
        waitUntil(() -> find(window, JTable.class, t -> t.getColumnCount() > 20).getRowCount() == 1);
        JTable table = find(window, JTable.class, t -> t.getColumnCount() > 20);
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        return table;
    }

    private EventRecordEditPanel openEdit() {
        selectTheRecord();
        return editTheSelected();
    }

    private EventRecordEditPanel editTheSelected() {
        click(button(window, "Edit"));
        // Edit brings up an EventRecordEditPanel, and its fields are looked up only once it is
        // showing.
        waitUntil(() -> !findAll(window, EventRecordEditPanel.class, p -> p.isShowing()).isEmpty());
        return find(window, EventRecordEditPanel.class, p -> true);
    }

    private void type(Container panel, String label, String text) {
        JLabel l = find(panel, JLabel.class, x -> label.equals(x.getText()));
        // Each field is the text field that follows its label, and it is set on the event dispatch
        // thread.
        onEdt(() -> ((JTextField) next(l)).setText(text));
    }

    @Test
    public void archivingInformsTheWebsite() throws Exception {
        // With the website informed, the archiver returns 0, the site assigns ID 1, the database
        // row stores that ID and the event's images appear under events/<name>/.
        assertEquals(0, archived(true));
        assertEquals(Integer.valueOf(1), website.eventId(EVENT));
        assertEquals(1, row().getWebsiteId());
        assertTrue(new File(site, "events/" + EVENT + "/imgR.png").isFile());
        assertTrue(new File(site, "events/" + EVENT + "/img.png").isFile());
    }

    @Test
    public void updateOfARecordOnTheWebsite() throws Exception {
        assertEquals(0, archived(true));
        EventRecordEditPanel edit = openEdit();
        // The validation flag is chosen from the list, never typed in.
        JComboBox<?> validation = find(edit, JComboBox.class, c -> true);
        assertTrue(validation.isEnabled());
        assertFalse(validation.isEditable());
        type(edit, "Imag", "10.5");
        // "bright" is not a number, so Rmag ends up with no value. The table later shows it as
        // -99.99, and the edit field shows it empty.
        type(edit, "Rmag", "bright");
        type(edit, "Comment", "A bright one");
        type(edit, "Expert_Class", "meteoroid");
        click(button(edit, "Update"));
        answer("Are you sure you want to update?", "Yes");
        answer("The record was updated successfully.", "OK");
        // The records CSV is exported and published after the update.
        waitUntil(() -> new File(site, "csv/Events list.csv").isFile());

        // Only the typed fields change: airmass keeps 1.72 from the record, and the website ID
        // stays 1.
        EventDbRecord rec = row();
        assertEquals(10.5, rec.magI, 1e-9);
        assertFalse(EventDataModel.hasValue(rec.magR));
        assertEquals("A bright one", rec.comment);
        assertEquals(1.72, rec.airmass, 1e-9);
        assertEquals(Integer.valueOf(1), website.eventId(EVENT));
        String dir = archive + "/" + EVENT + "/";
        Formatter formatter = new Formatter();
        // Reading the archived R and I FITS files back with Fits2Record shows that the update also
        // reached the files. The site's fields.properties gives the missing R magnitude as "-",
        // and the rebuilt zip still contains img.png.
        assertEquals(0, formatter.Fits2Record(dir + EVENT + "_R.fits", dir + EVENT + "_I.fits", false));
        assertEquals(10.5, formatter.getEventRecord().Imagnitude, 1e-9);
        assertFalse(EventDataModel.hasValue(formatter.getEventRecord().Rmagnitude));
        assertTrue(Files.readAllLines(new File(site, "events/" + EVENT + "/fields.properties").toPath()).contains("peakRMag=-"));
        assertEquals("meteoroid", formatter.getEventRecord().operator_class);
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(dir + EVENT + ".zip")) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        assertTrue(entries.contains("img.png"));

        click(button(edit, "Close"));
        waitUntil(() -> button(window, "Get Records").isShowing());
        click(button(window, "Get Records"));
        JTable table = find(window, JTable.class, t -> t.getColumnCount() > 20);
        waitUntil(() -> "-99.99".equals(table.getValueAt(0, table.getColumnModel().getColumnIndex("Rmag"))));
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        JLabel rmag = find(editTheSelected(), JLabel.class, x -> "Rmag".equals(x.getText()));
        assertEquals("", onEdt(() -> ((JTextField) next(rmag)).getText()));
    }

    @Test
    public void updateOfARecordNotYetOnTheWebsiteUploadsIt() throws Exception {
        assertEquals(0, archived(false));
        assertNull(website.eventId(EVENT));
        EventRecordEditPanel edit = openEdit();
        click(button(edit, "Update"));
        answer("Are you sure you want to update?", "Yes");
        // A record archived without informing the website has no website ID, so the update first
        // offers an upload. The site then gives ID 1, which is stored in the database.
        answer("Would you like to Upload it?", "Yes");
        answer("The event was uploaded successfully. ID = 1", "OK");
        answer("The record was updated successfully.", "OK");
        waitUntil(() -> new File(site, "csv/Events list.csv").isFile());
        assertEquals(Integer.valueOf(1), website.eventId(EVENT));
        assertEquals(1, row().getWebsiteId());
    }

    @Test
    public void deleteOfARecordOnTheWebsite() throws Exception {
        assertEquals(0, archived(true));
        JTable table = selectTheRecord();
        click(button(window, "Delete"));
        answer("Are you sure you want to delete the selected record?", "Yes");
        // Deletion removes the event from the site, the row from the database and the event's
        // archive directory.
        waitUntil(() -> table.getRowCount() == 0);
        assertNull(website.eventId(EVENT));
        assertNull(row());
        assertFalse(new File(archive, EVENT).exists());
    }

    @Test
    public void errorPaths() throws Exception {
        assertEquals(0, archived(true));
        EventDbRecord rec = row();
        String dir = rec.getEventRecordArchiveDirectory();

        WebsiteInformer informer = new WebsiteInformer();
        // An ID the site does not know yields SERVICE_EXECUTION_ERROR, and the site's reason is
        // kept in getLastActionResult.
        assertEquals(WebsiteInformer.SERVICE_EXECUTION_ERROR, informer.updateEvent(99, rec, dir, 0, dir + EVENT + ".zip", 0, false));
        assertTrue(informer.getLastActionResult().contains("No event has the ID 99"));

        Files.delete(new File(dir, "imgI.png").toPath());
        // Without imgI.png the update stops with code 1 and names the thumbnail path it could not
        // read.
        assertEquals(1, informer.updateEvent(1, rec, dir, 0, dir + EVENT + ".zip", 0, false));
        assertTrue(informer.getLastActionResult().contains("Could not read the thumbnail image " + dir + File.separator + "imgI.png"));

        int closedPort;
        // Port 0 picks a free port, and closing the socket leaves nothing listening there, so
        // calls to that address cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        writeWebsiteSettings(work, "http://localhost:" + closedPort + "/DetectedEventService.asmx");
        // The informer created above picks up the rewritten address. Connection failures come back
        // as SERVICE_EXCEPTION, and ArcSys.uploadCampaignStatistics reports the same failure as
        // false.
        assertEquals(WebsiteInformer.SERVICE_EXCEPTION, informer.uploadCampaignStatistics(2.0, 0.5, 3));
        assertEquals(WebsiteInformer.SERVICE_EXCEPTION, informer.deleteDetectedEvent(EVENT));
        assertFalse(ArcSys.uploadCampaignStatistics(2.0, 0.5, 3));
    }
}
