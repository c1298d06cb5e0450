/*
 * Checks that one NeliotaLogger message reaches both a log4j file and a display callback.
 * setupFileLogger gets a minimal properties file setting the root level to INFO, and
 * assignDisplayLogger a string consumer. A WARNING message must show up verbatim at the consumer
 * and in the file with the WARN level.
 */
package esa.neliota.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NeliotaLoggerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logsToTheFileAndTheDisplay() throws Exception {
        File conf = tmp.newFile("log4j.properties");
        Files.write(conf.toPath(), "log4j.rootLogger=INFO\n".getBytes());
        File log = new File(tmp.getRoot(), "neliota.log");

        NeliotaLogger logger = new NeliotaLogger();
        logger.setupFileLogger("test", log.getPath(), conf.getPath());
        List<String> shown = new ArrayList<>();
        logger.assignDisplayLogger(shown::add);
        logger.log("Telescope parked", NeliotaLogger.WARNING);

        // Only the last line shown is checked, so earlier display lines do not fail the test.
        assertEquals("Telescope parked", shown.get(shown.size() - 1));
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("WARN"));
        assertTrue(text.contains("Telescope parked"));
    }
}
