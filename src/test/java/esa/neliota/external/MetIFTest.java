/*
 * Checks MetIF against station files written to a temporary folder. connect and updateInfo read
 * the file into a MetInfo whose date and time are moved to universal time, while
 * MetInfo.readMeteoInfo reads a second key=value format unchanged. The default time zone is set to
 * UTC before each test and restored after it, so the results do not vary with the machine's zone.
 */
package esa.neliota.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetIFTest {

    /** The station interface as its caller writes it: MetIF with a path. */
    static class Station extends MetIF {
        Station(String path) {
            super(path);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /**
     * Writes one name="value"; pair per line with the keys as the station writes them: the given
     * day-first date, time 01:30, the given temperature and fixed humidity, wind and direction
     * values. It returns the file's path, and a non-numeric temperature or an impossible date lets
     * a test provoke a read error.
     */
    private String meteoFile(String date, String temp) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("imerominia=\"" + date + "\";\nora=\"01:30\";\noutsideTemp=\"" + temp + "\";\n"
                + "outsideHumidity=\"65.0\";\nwind10Avg=\"3.4\";\nmoires=\"270\";\n").getBytes());
        return f.getPath();
    }

    @Test
    public void readsTheStationFileAndShiftsToUniversalTime() throws Exception {
        // 01/01/2017 01:30 is expected back as 2016-12-31 23:30, two hours earlier, so the shift
        // crosses both the day and the year boundary.
        Station station = new Station(meteoFile("01/01/2017", "12.5"));
        assertEquals(MetIF.SUCCESS, station.connect());
        MetInfo info = station.getInfo();
        assertEquals("2016-12-31", info.dateUpd.toString());
        assertEquals(23, info.timeUpd.hour);
        assertEquals(30, info.timeUpd.minute);
        assertEquals(12.5, info.temperature, 1e-9);
        assertEquals(65.0, info.humidity, 1e-9);
        assertEquals(3.4, info.windAvgSpeed, 1e-9);
        assertEquals(270.0, info.windDirection, 1e-9);
    }

    @Test
    public void readsTheStationFileAgainAndAgainWithoutKeepingItOpen() throws Exception {
        Station station = new Station(meteoFile("01/01/2017", "12.5"));
        // /proc/self/fd lists the process's open descriptors (Linux only). If each updateInfo left
        // the file open, 50 reads would raise the count by about 50, far past the 10 allowed.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            assertEquals(MetIF.SUCCESS, station.updateInfo());
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    /**
     * This format has ISO date and time with milliseconds, and the values are expected back
     * exactly as written, with no shift.
     */
    @Test
    public void readsTheUpdateDateAndTimeOfAMeteoInfoFile() throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("DateUpdated=2017-04-15\nTimeUpdated=22:30:05.000\nTemperature=12.4\n"
                + "Humidity=61.0\nWindAverageSpeed=3.2\nWindDirection=285\n").getBytes());
        MetInfo info = MetInfo.readMeteoInfo(f.getPath());
        assertEquals("2017-04-15", info.dateUpd.toString());
        assertEquals("22:30:05.000", info.timeUpd.toString());
        assertEquals(12.4, info.temperature, 1e-9);
    }

    @Test
    public void reportsEachFailure() throws Exception {
        // Each failure has its own code: an empty path gives FILE_NOT_PROVIDED and a missing file
        // FILE_NOT_FOUND. A non-numeric temperature or 31 February gives READ_ERROR.
        assertEquals(MetIF.FILE_NOT_PROVIDED, new Station("").connect());
        assertEquals(MetIF.FILE_NOT_FOUND, new Station(tmp.getRoot() + "/none.txt").connect());
        assertEquals(MetIF.READ_ERROR, new Station(meteoFile("01/01/2017", "warm")).connect());
        assertEquals(MetIF.READ_ERROR, new Station(meteoFile("31/02/2017", "12.5")).connect());
    }
}
