package esa.neliota.utilities;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageDisplayPanelTest {

    @Test
    public void imageFromABufferHoldsItsValues() {
        int[] buffer = new int[4 * 3];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 1000 + i;
        }
        BufferedImage img = ImageDisplayPanel.createImageFromBuffer(buffer, 4, 3);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 4; x++) {
                assertEquals(1000 + x + 4 * y, img.getRaster().getSample(x, y, 0));
            }
        }
    }
}
