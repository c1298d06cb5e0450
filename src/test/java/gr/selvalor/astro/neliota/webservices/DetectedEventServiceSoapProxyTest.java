/*
 * Runs the SOAP proxy against a WebsiteStandIn started on a free port before each test and stopped
 * after it, keeping its files in a temporary folder. A saved event gets ID 1 and its thumbnail
 * bytes land in events/E1/img.png. A first delete returns 1 and a repeated one 0, and the status
 * call returns 1.
 */
package gr.selvalor.astro.neliota.webservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standins.WebsiteStandIn;

public class DetectedEventServiceSoapProxyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebsiteStandIn website;

    @Before
    public void startWebsite() throws Exception {
        website = new WebsiteStandIn(0, tmp.getRoot());
    }

    @After
    public void stopWebsite() {
        website.stop();
    }

    @Test
    public void callsTheServiceAtTheGivenAddress() throws Exception {
        DetectedEventServiceSoapProxy proxy = new DetectedEventServiceSoapProxy(website.address());
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        // An event ID of 0 makes WebsiteStandIn assign the next ID, 1 on a fresh website, and the
        // PNG bytes must reach it unchanged.
        String id = proxy.saveDetectedEvent(0, "E1", null, "flash", "2017-04-15T20:11:12.123", "0.0", 2, "12.35",
                "-45.50", "0.066", "1.72", "35.25", "250.50", "9.9", "-", "-", png, null, png, "image/png",
                1000, 500, false, "", "2017-04-16T00:00:00.000", null, true, null, null);
        assertEquals("1", id);
        assertEquals(Integer.valueOf(1), website.eventId("E1"));
        assertArrayEquals(png, Files.readAllBytes(new File(tmp.getRoot(), "events/E1/img.png").toPath()));
        assertEquals(1, proxy.deleteDetectedEvent("E1", null, null));
        assertEquals(0, proxy.deleteDetectedEvent("E1", null, null));
        assertEquals("1", proxy.saveNeliotaStatus("12.5", "0.5", "3", null, null));
    }
}
