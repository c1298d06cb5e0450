/*
 * Checks the upload receiver end to end. Each test starts from a fresh working directory whose
 * settings point the receiver at a free port and at a transfers directory. One test logs in over
 * FTP and stores a file, then expects identical bytes in the transfers directory and a log entry
 * naming the file. The other removes the receiver settings and expects the program to write them
 * back with defaults.
 */
package esa.neliota.archiving;

import static esa.neliota.GuiDriver.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import esa.neliota.GuiDriver;

public class ReceiverTest {

    private File work;
    private File transfers;
    private int port;

    @Before
    public void setUp() throws Exception {
        work = GuiDriver.freshWorkingDirectory();
        transfers = new File(work, "transfers");
        writeSettings(work, work + "/archive/", transfers + "/", work + "/stats");
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // receiver can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        writeReceiverSettings(work, port, transfers + "/");
    }

    @After
    public void tearDown() {
        ArcSys.closeSystem();
        disposeWindows();
    }

    @Test
    public void takesTheTelescopesUploads() throws Exception {
        startAndLogin();
        FTPClient ftp = new FTPClient();
        ftp.connect("localhost", port);
        // A wrong password must be refused before the right one is accepted on the same
        // connection.
        assertFalse(ftp.login("Kryoneri", "wrong"));
        assertTrue(ftp.login("Kryoneri", "PASSWORD_PLACEHOLDER"));
        // Binary type keeps the bytes unaltered, and passive mode makes the client open the data
        // connection.
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        ftp.enterLocalPassiveMode();
        byte[] data = "Date=2017-04-15\nObservationTime=7200\n".getBytes();
        assertTrue(ftp.storeFile("stats_20170415.properties", new ByteArrayInputStream(data)));
        ftp.logout();
        ftp.disconnect();

        assertArrayEquals(data, Files.readAllBytes(new File(transfers, "stats_20170415.properties").toPath()));
        // The log pane fills asynchronously, so the test polls until the scan of the transfers
        // directory reports one new item.
        waitUntil(() -> logPane().contains("There are 1 new items in directory " + transfers + "/ :"));
        assertTrue(logPane().contains("stats_20170415.properties"));
    }

    @Test
    public void aMissingSettingsFileGetsItsDefaults() throws Exception {
        File settings = new File(work, "conf/receiver.properties");
        settings.delete();
        startProgram();
        fill("Operator Login", "OK", "Ada", "Lovelace");
        // Without receiver.properties a dialog reports the missing file. After it is dismissed,
        // the defaults (port 21 and a temp_downloads directory) are written back to the same path.
        answer("receiver.properties could not be found", "OK");
        waitUntil(() -> ArcSys.controller.isShowing());
        String text = new String(Files.readAllBytes(settings.toPath()));
        assertTrue(text.contains("Port=21"));
        assertTrue(text.contains("temp_downloads"));
    }
}
