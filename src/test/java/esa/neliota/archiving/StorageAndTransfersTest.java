/*
 * Checks Init when the statistics directory is missing. The program reports both missing
 * statistics files and offers to create them. It then asks for a directory through a chooser,
 * creates the files there and records the choice in statistics.properties. Afterwards the main
 * window must show the chosen path, the status labels, at least two sizes in GB and a pie chart
 * containing pure green.
 */
package esa.neliota.archiving;

import static esa.neliota.GuiDriver.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import esa.neliota.GuiDriver;

public class StorageAndTransfersTest {

    private File work;
    private File archive;
    private File transfers;

    @Before
    public void setUp() throws Exception {
        work = GuiDriver.freshWorkingDirectory();
        archive = new File(work, "archive");
        transfers = new File(work, "transfers");
        // Only the archive and transfers directories exist at this point; the test writes its own
        // settings before starting the program.
        archive.mkdirs();
        transfers.mkdirs();
    }

    @After
    public void tearDown() {
        disposeWindows();
    }

    private Container window() {
        return ArcSys.controller.getContentPane();
    }

    @Test
    public void initChecksTheVolumesAndCreatesTheStatisticsInAChosenDirectory() throws Exception {
        // The statistics path points at work/stats, which is never created, so Init finds neither
        // observation_stats.csv nor images.csv.
        writeSettings(work, archive + "/", transfers + "/", work + "/stats");
        File chosen = new File(work, "chosen");
        chosen.mkdirs();
        startAndLogin();

        click(button(window(), "Init"));
        answer("observation_stats.csv", "OK");
        answer("images.csv", "OK");
        answer("Create the files and the directories?", "Yes");
        answer("Please select the input directory", "OK");
        choose(chosen);
        answer("setup successfully", "OK");

        waitUntil(() -> !findAll(window(), JLabel.class, l -> chosen.getPath().equals(l.getText())).isEmpty());
        for (String shown : Arrays.asList("OK", archive + "/", transfers + "/", "Connected")) {
            assertFalse(shown, findAll(window(), JLabel.class, l -> shown.equals(l.getText())).isEmpty());
        }
        // Sizes are shown as label text ending in " GB", and at least two such labels must be
        // present.
        assertTrue(findAll(window(), JLabel.class, l -> l.getText() != null && l.getText().endsWith(" GB")).size() >= 2);
        assertTrue(new File(chosen, "observation_stats.csv").isFile());
        assertTrue(new File(chosen, "images/images.csv").isFile());
        String props = new String(Files.readAllBytes(new File(work, "conf/statistics.properties").toPath()));
        assertTrue(props.contains("chosen"));

        // The chart is taken to be the label whose icon is a BufferedImage at least 500 pixels
        // wide.
        JLabel chart = find(window(), JLabel.class, l -> l.getIcon() instanceof ImageIcon
                && ((ImageIcon) l.getIcon()).getImage() instanceof BufferedImage
                && ((BufferedImage) ((ImageIcon) l.getIcon()).getImage()).getWidth() >= 500);
        BufferedImage pie = (BufferedImage) ((ImageIcon) chart.getIcon()).getImage();
        boolean green = false;
        // Every second pixel in each direction is read, a quarter of all pixels. Masking with
        // 0xFFFFFF drops the alpha byte, so only pure green matches.
        for (int x = 0; x < pie.getWidth(); x += 2) {
            for (int y = 0; y < pie.getHeight(); y += 2) {
                green |= (pie.getRGB(x, y) & 0xFFFFFF) == 0x00FF00;
            }
        }
        assertTrue("the pie chart shows the usable space", green);
    }
}
