/*
 * Drives the statistics tab through the GUI. setUp writes two days of observation stats and three
 * image files, and starts a website server that writes into the site directory. It then logs in,
 * presses Init and waits until the database worker exists and the stats path is shown. The daily
 * table is the one with four columns, the image table the one with nine. One test edits daily rows
 * and checks the campaign sums, the uploaded status file and the saved CSV; the other syncs,
 * edits, reorders, deletes and uploads the image list.
 */
package esa.neliota.archiving;

import static esa.neliota.GuiDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import esa.neliota.GuiDriver;
import standins.WebsiteStandIn;

public class StatisticsPanelTest {

    private File work;
    private File stats;
    private Container window;
    private JTable daily;
    private JTable images;
    private File site;
    private WebsiteStandIn website;

    @Before
    public void setUp() throws Exception {
        work = GuiDriver.freshWorkingDirectory();
        stats = new File(work, "stats");
        File imageDir = new File(stats, "images");
        new File(work, "archive").mkdirs();
        new File(work, "transfers").mkdirs();
        writeStatistics(stats, "2017-04-15;7200.0;512.0;216000;\r\n2017-04-14;3600.0;1024.0;108000;\r\n", "");
        for (String name : new String[] {"a.png", "b.png", "c.jpg"}) {
            Files.write(new File(imageDir, name).toPath(), new byte[] {1});
        }
        writeSettings(work, work + "/archive/", work + "/transfers/", stats.getPath());
        site = new File(work, "website");
        website = new WebsiteStandIn(0, site);
        writeWebsiteSettings(work, website.address());
        startAndLogin();
        window = ArcSys.controller.getContentPane();
        click(button(window, "Init"));
        waitUntil(() -> ArcSys.dbWorker != null && !findAll(window, JLabel.class, l -> stats.getPath().equals(l.getText())).isEmpty());
        daily = find(window, JTable.class, t -> t.getColumnCount() == 4);
        images = find(window, JTable.class, t -> t.getColumnCount() == 9);
    }

    @After
    public void tearDown() {
        website.stop();
        disposeWindows();
    }

    /**
     * The campaign fields are the text fields sharing a parent with the "Total number of events"
     * label, taken in component order. Index 1 holds the hours total and index 2 the size total.
     */
    private String sumField(int index) {
        Container campaign = find(window, JLabel.class, l -> "Total number of events".equals(l.getText())).getParent();
        return onEdt(() -> findAll(campaign, JTextField.class, t -> true).get(index).getText());
    }

    private void select(JTable table, int row) {
        // The selection is changed on the event dispatch thread, as Swing requires.
        onEdt(() -> table.setRowSelectionInterval(row, row));
    }

    @Test
    public void dailyStatisticsAddDeleteEditUploadAndReload() throws Exception {
        // The file lists the later day first, yet row 0 holds the earlier one, so rows are shown
        // ordered by date. Hours: 7200 s + 3600 s = 10800 s = 3.00. Size: 512 + 1024 = 1536, and
        // 1536 / 1024 shows as 1.50.
        waitUntil(() -> daily.getRowCount() == 2);
        assertEquals("2017-04-14", daily.getValueAt(0, 0));
        assertEquals("3.00", sumField(1));
        assertEquals("1.50", sumField(2));

        click(button(window, "Add Row"));
        fill("Enter the new daily stats", "OK", "2017-04-16", "1800", "512", "54000");
        waitUntil(() -> daily.getRowCount() == 3);
        // After the added row of 1800 s and 512: 12600 s = 3.50 hours, and 2048 / 1024 = 2.00.
        assertEquals("3.50", sumField(1));
        assertEquals("2.00", sumField(2));

        // Row 1 is now the middle day with 7200 s; deleting it leaves 3600 + 1800 = 5400 s = 1.50
        // hours.
        select(daily, 1);
        click(button(window, "Delete Row"));
        answer("Are you sure you want to delete the selected observation?", "Yes");
        waitUntil(() -> daily.getRowCount() == 2);
        assertEquals("1.50", sumField(1));

        select(daily, 0);
        click(button(window, "Edit Row"));
        fill("Enter the new daily stats", "OK", "2017-04-14", "5400", "1024", "108000");
        // Row 0 goes from 3600 s to 5400 s, so the hours become 5400 + 1800 = 7200 s = 2.00.
        waitUntil(() -> "5400.0".equals(daily.getValueAt(0, 1)));
        assertEquals("2.00", sumField(1));

        JLabel events = find(window, JLabel.class, l -> "Total number of events".equals(l.getText()));
        // The event count goes into the text field placed after its label. The first "Confirm &
        // Upload" button is the campaign one; the second belongs to the image list.
        onEdt(() -> ((JTextField) next(events)).setText("3"));
        AbstractButton save = findAll(window, AbstractButton.class, b -> "Confirm & Upload".equals(b.getText())).get(0);
        click(save);
        answer("Are you sure you want to update the campaign data on the website?", "Yes");
        File status = new File(site, "status.properties");
        waitUntil(status::isFile);
        List<String> sent = Files.readAllLines(status.toPath());
        // The uploaded values match the panel: 2.0 hours, 1.5 for 1024 + 512 = 1536, and the typed
        // 3 events. The CSV was also rewritten with the edited row and without the deleted day.
        assertTrue(sent.contains("HoursOfLunarObservation=2.0"));
        assertTrue(sent.contains("TBOfLunarImages=1.5"));
        assertTrue(sent.contains("NeoLunarImpactEvents=3"));
        String saved = new String(Files.readAllBytes(new File(stats, "observation_stats.csv").toPath()));
        assertTrue(saved.contains("2017-04-14;5400.0;1024.0;108000;"));
        assertFalse(saved.contains("2017-04-15"));

        // Reloading from disk and redisplaying shows the two remaining rows, with the added day
        // last.
        assertEquals(0, ArcSys.statsLoader.loadStatistics());
        ArcSys.controller.displayStatistics();
        waitUntil(() -> daily.getRowCount() == 2 && "2017-04-16".equals(daily.getValueAt(1, 0)));
    }

    @Test
    public void imagesListSyncEditDeleteReorderAndUpload() throws Exception {
        click(button(window, "Sync image list"));
        waitUntil(() -> images.getRowCount() == 3);
        assertEquals("a.png", images.getValueAt(0, 0));
        // Sync lists the three files of the images directory in name order, with the logged-in
        // operator in column 6.
        assertEquals("Ada Lovelace", images.getValueAt(0, 6));

        select(images, 0);
        click(button(window, "Edit Image info"));
        fill("Enter image info", "OK", "Impacts per month", "2017", "2017-01-01", "2017-12-31", "monthly", "Ada Lovelace");
        waitUntil(() -> "Impacts per month".equals(images.getValueAt(0, 1)));

        select(images, 2);
        // The exact class check skips subclasses of BasicArrowButton. Moving row 2 up puts c.jpg
        // at row 1 and b.png at row 2.
        click(find(window, BasicArrowButton.class, b -> b.getClass() == BasicArrowButton.class && b.getDirection() == BasicArrowButton.NORTH));
        waitUntil(() -> "c.jpg".equals(images.getValueAt(1, 0)));

        select(images, 2);
        // Deleting the row also deletes its image file from the stats directory.
        click(button(window, "Delete Image"));
        answer("Are you sure you want to delete the selected image?", "Yes");
        waitUntil(() -> images.getRowCount() == 2);
        assertFalse(new File(stats, "images/b.png").exists());

        select(images, 1);
        click(button(window, "Edit Image info"));
        // Giving c.jpg the same type as a.png makes the upload refuse with a duplicate-types
        // message, so nothing is written under the site's statistics directory.
        fill("Enter image info", "OK", "Impact sizes", "", "", "", "monthly", "Ada Lovelace");
        waitUntil(() -> "monthly".equals(images.getValueAt(1, 5)));
        AbstractButton upload = findAll(window, AbstractButton.class, b -> "Confirm & Upload".equals(b.getText())).get(1);
        click(upload);
        answer("Are you sure you want to update the statistics images on the website?", "Yes");
        answer("There are duplicate types and the statistics cannot be uploaded.", "OK");
        answer("Could not upload the event statistics on the website.", "OK");
        assertFalse(new File(site, "statistics").exists());

        select(images, 1);
        click(button(window, "Edit Image info"));
        fill("Enter image info", "OK", "Impact sizes", "", "", "", "sizes", "Ada Lovelace");
        waitUntil(() -> "sizes".equals(images.getValueAt(1, 5)));
        // A leftover file is planted in the site's statistics tree to show that a successful
        // upload clears it.
        File old = new File(site, "statistics/monthly/7.png");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[] {1});
        click(upload);
        answer("Are you sure you want to update the statistics images on the website?", "Yes");
        answer("The event statistics were uploaded.", "OK");
        assertFalse(old.exists());
        // Uploaded images are stored as statistics/<type>/<row index>.<original extension>: a.png
        // at row 0 becomes monthly/0.png, and c.jpg at row 1 becomes sizes/1.jpg.
        assertTrue(new File(site, "statistics/monthly/0.png").isFile());
        assertTrue(new File(site, "statistics/sizes/1.jpg").isFile());
        // images.csv holds a first line followed by one line per remaining image. Each image line
        // has semicolon-separated fields in the table's column order.
        List<String> lines = Files.readAllLines(new File(stats, "images/images.csv").toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).startsWith("a.png;Impacts per month;2017;2017-01-01;2017-12-31;monthly;"));
        assertTrue(lines.get(2).startsWith("c.jpg;Impact sizes;;;;sizes;Ada Lovelace;true;"));
    }
}
