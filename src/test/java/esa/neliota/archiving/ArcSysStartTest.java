/*
 * Drives the archiving program's start-up through its dialogs in a fresh working directory. The
 * first run answers every missing-settings prompt and logs in, leaving the four property files
 * under conf; editing the archive volume there and restarting proves the second run reads them
 * back. The other tests write the settings first, so only the login dialog appears, then cover
 * cancelling into guest mode, declining guest mode and confirming a window close. An exit trap
 * installed inside a test records the exit status, which the test then checks.
 */
package esa.neliota.archiving;

import static esa.neliota.GuiDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import esa.neliota.GuiDriver;

public class ArcSysStartTest {

    private File work;

    @Before
    public void setUp() throws Exception {
        work = GuiDriver.freshWorkingDirectory();
    }

    /**
     * Closing the system and windows and resetting the security manager keeps any of them from
     * carrying into the next test.
     */
    @After
    public void tearDown() {
        ArcSys.closeSystem();
        disposeWindows();
        System.setSecurityManager(null);
    }

    @Test
    public void firstStartWritesTheSettingsAndTheNextReadsThem() throws Exception {
        startProgram();
        // These answers must follow the order the dialogs appear on a first start: system
        // properties, archiver, statistics, login, then receiver.
        answer("Could not find the system properties file", "OK");
        answer("archiver.properties could not be found", "OK");
        answer("statistics.properties could not be found", "OK");
        fill("Operator Login", "OK", "Ada", "Lovelace");
        answer("receiver.properties could not be found", "OK");
        waitUntil(() -> ArcSys.controller.isShowing());
        waitUntil(() -> logPane().contains("Logged in as Ada Lovelace"));
        File conf = new File(work, "conf");
        assertTrue(new File(conf, "receiver.properties").isFile());
        assertTrue(new File(conf, "arcsys.properties").isFile());
        assertTrue(new File(conf, "archiver.properties").isFile());
        assertTrue(new File(conf, "statistics.properties").isFile());
        assertEquals(conf + File.separator + "archiver.properties", ArcSys.arcSysProperties.archiverPropertiesPath);

        File archive = new File(work, "archive");
        String text = new String(Files.readAllBytes(new File(conf, "archiver.properties").toPath()));
        // The pattern stops at the end of the line, so only the ArchiveVolume value changes; the
        // trailing slash is kept because the archiver's root path is compared with it.
        Files.write(new File(conf, "archiver.properties").toPath(),
                text.replaceAll("ArchiveVolume=.*", "ArchiveVolume=" + archive + "/").getBytes());
        // Closing and disposing first lets the second start build a new controller that must read
        // the edited file.
        ArcSys.closeSystem();
        ArcSys.controller.dispose();

        startProgram();
        fill("Operator Login", "OK", "Grace", "Hopper");
        waitUntil(() -> ArcSys.controller.isShowing());
        assertEquals(archive + "/", ArcSys.archiver.getRootStoragePath());
    }

    @Test
    public void cancelThenGuest() throws Exception {
        writeSettings(work, work + "/archive/", work + "/transfers/", work + "/stats");
        startProgram();
        answer("Operator Login", "Cancel");
        answer("Run NELIOTA as a guest?", "Yes");
        waitUntil(() -> ArcSys.controller.isShowing());
        assertEquals("Guest ", ArcSys.operator.getFullName());
    }

    @Test
    public void decliningToBeAGuestExits() throws Exception {
        writeSettings(work, work + "/archive/", work + "/transfers/", work + "/stats");
        // Installed before the program starts, so the exit that follows the No answer is recorded.
        ExitTrap trap = ExitTrap.install();
        Thread main = startProgram();
        answer("Operator Login", "Cancel");
        answer("Run NELIOTA as a guest?", "No");
        // TIMEOUT bounds the wait, so a main thread that never ends leaves the status null and
        // fails the check below.
        main.join(TIMEOUT);
        assertEquals(Integer.valueOf(0), trap.status);
        assertTrue(!ArcSys.controller.isShowing());
    }

    @Test
    public void closingTheWindowAsksToConfirm() throws Exception {
        writeSettings(work, work + "/archive/", work + "/transfers/", work + "/stats");
        startAndLogin();
        ExitTrap trap = ExitTrap.install();
        WindowEvent closing = new WindowEvent(ArcSys.controller, WindowEvent.WINDOW_CLOSING);
        // Dispatched from another thread so the confirmation dialog can be answered while the
        // close is still being handled.
        start(() -> ArcSys.controller.dispatchEvent(closing));
        answer("Are you sure you want to exit?", "No");
        // A null status shows that answering No did not exit.
        assertEquals(null, trap.status);
        assertTrue(ArcSys.controller.isShowing());

        start(() -> ArcSys.controller.dispatchEvent(closing));
        answer("Are you sure you want to exit?", "Yes");
        waitUntil(() -> trap.status != null);
        assertEquals(Integer.valueOf(0), trap.status);
        waitUntil(() -> logPane().contains("Worker not initialised."));
    }
}
