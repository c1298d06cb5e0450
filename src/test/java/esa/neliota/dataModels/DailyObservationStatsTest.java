/*
 * Checks that daily observation stats survive a print-and-parse round trip. It also checks that
 * malformed lines, a missing properties file and a partial one each give an invalid record.
 */
package esa.neliota.dataModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DailyObservationStatsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsAndParsesBack() {
        DailyObservationStats s = DailyObservationStats.fromStrings(new String[] {"2017-04-15", "3600", "12.5", "108000"});
        DailyObservationStats back = DailyObservationStats.fromString(s.toString());
        // Durations and sizes print as doubles and the count as an integer, with a semicolon after
        // each field.
        assertEquals("2017-04-15;3600.0;12.5;108000;", back.toString());
        assertEquals(DailyObservationStats.columnsUnits.length, back.toStringArray().length);
    }

    @Test
    public void invalidLinesAndFiles() throws Exception {
        // Rejected in turn: a line with only three fields, a day that does not exist in its month,
        // a negative duration and a non-numeric duration.
        String[] bad = {"2017-04-15;3600;12.5", "2017-04-31;3600;12.5;10;", "2017-04-15;-1;12.5;10;", "2017-04-15;x;12.5;10;"};
        for (String line : bad) {
            assertFalse(line, DailyObservationStats.fromString(line).isValid());
        }
        assertFalse(DailyObservationStats.fromProperties(tmp.getRoot() + "/missing.properties").isValid());
        File partial = tmp.newFile("partial.properties");
        Files.write(partial.toPath(), "Date=2017-04-15\nSize=25.5\n".getBytes());
        // A properties file with only Date and Size lacks the other fields and so gives an invalid
        // record.
        assertFalse(DailyObservationStats.fromProperties(partial.getPath()).isValid());
    }
}
