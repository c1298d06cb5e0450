/*
 * Tests ImageDisplayPanel's buffer-to-image conversion and its display scaling. A panel one pixel
 * high is set up with initializeImages, fed frames through updateImage, and its R display buffer
 * is read back as 16-bit levels. The scale tests cover log, percentile and linear mapping, and the
 * last test sends a synthetic click and reads the label the panel fills.
 */
package esa.neliota.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ImageDisplayPanelTest {

    @Test
    public void imageFromABufferHoldsItsValues() {
        int[] buffer = new int[4 * 3];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 1000 + i;
        }
        // The raster is row-major with raw values kept: sample (x, y) is index x + 4y, e.g. (1, 2)
        // holds 1009.
        BufferedImage img = ImageDisplayPanel.createImageFromBuffer(buffer, 4, 3);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 4; x++) {
                assertEquals(1000 + x + 4 * y, img.getRaster().getSample(x, y, 0));
            }
        }
    }

    private static ImageDisplayPanel panel(int width) {
        ImageDisplayPanel panel = new ImageDisplayPanel();
        panel.initializeImages(width, 1);
        return panel;
    }

    /** The display level of the R pixel, as the unsigned raster reads it. */
    private static int level(ImageDisplayPanel panel, int i) {
        return panel.imgBufferR[i] & 0xFFFF;
    }

    @Test
    public void logModeScalesCountsAboveTheLogMaximumOfEveryFrameType() {
        // 1000 log10(count + 1): 0, 1041, 3602 and 3699, so 4000 counts sit just under the top.
        ImageDisplayPanel panel = panel(4);
        panel.changeDisplayScale(ImageDisplayPanel.SCALE_LOG);
        panel.updateImage(new int[] {0, 10, 4000, 5000}, null);
        // 3602 / 3699 of the top level 65533 gives about 63818. Count 5000 reaches the top, and
        // int, short and double frames must scale alike.
        assertEquals(63818, level(panel, 2), 2);
        assertEquals(65533, level(panel, 3));
        panel.updateImage(new short[] {0, 10, 4000, 5000}, null);
        assertEquals(63818, level(panel, 2), 2);
        panel.updateImage(new double[] {0, 10, 4000, 5000}, null);
        assertEquals(63818, level(panel, 2), 2);
    }

    @Test
    public void percentileModeShowsCountsUnderTheLowerCutBlack() {
        ImageDisplayPanel panel = panel(8);
        panel.changeDisplayScale(ImageDisplayPanel.SCALE_PERCENTILE);
        panel.setPercentile(0.5);
        // With percentile 0.5 on counts 0 to 7, counts 0 and 1 fall under the lower cut and show
        // black. Count 4 lands near half scale, 32766, and count 7 at the top, 65533.
        panel.updateImage(new int[] {0, 1, 2, 3, 4, 5, 6, 7}, null);
        assertEquals(0, level(panel, 0));
        assertEquals(0, level(panel, 1));
        assertEquals(32766, level(panel, 4));
        assertEquals(65533, level(panel, 7));
    }

    @Test
    public void anotherModeRescalesTheRawCounts() {
        ImageDisplayPanel panel = panel(4);
        panel.updateImage(new int[] {0, 100, 200, 300}, null);
        // Changing mode after a frame rescales the frame already held: count 100 is expected at
        // level 1310. getRange still reports the raw 0 to 300.
        panel.changeDisplayScale(ImageDisplayPanel.SCALE_LINEAR);
        assertEquals(1310, level(panel, 1));
        assertArrayEquals(new double[] {0, 300}, panel.getRange("RED"), 0);
    }

    @Test
    public void aClickShowsTheLargestCountAroundIt() throws Exception {
        ImageDisplayPanel panel = panel(4);
        panel.updateImage(new int[] {5, 50, 7, 9}, null);
        panel.setupDataPanelListener(4, 1, "RED");
        JLabel readout = new JLabel();
        panel.setupMouseListenerDisplay(readout);
        // A click at (0, 0) on the R panel; the readout must name pixel (1, 0), whose 50 is the
        // largest count near the click, not the clicked pixel's 5.
        panel.imgPanelR.dispatchEvent(new MouseEvent(panel.imgPanelR, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 0, 1, false));
        // Waits until any update already queued on the Swing event thread has run, so the label is
        // filled before it is read.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(readout.getText(), readout.getText().endsWith("image (1, 0) = 50"));
    }
}
