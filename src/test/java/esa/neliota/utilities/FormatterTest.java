package esa.neliota.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esa.neliota.TestRecords;
import esa.neliota.dataModels.EventDataModel;
import esa.neliota.dataModels.EventRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormatterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Path of one filter's file of event E1, e.g. fits("R") gives (root)/E1/E1_R.fits.
     */
    private String fits(String name) {
        return tmp.getRoot() + "/E1/E1_" + name + ".fits";
    }

    @Test
    public void readsTheEventFromBothFiles() throws Exception {
        TestRecords.writeRecord(tmp.getRoot(), "E1", true, true);
        Formatter formatter = new Formatter();
        assertEquals(Formatter.SUCCESS, formatter.Fits2Record(fits("R"), fits("I")));
        EventRecord ev = formatter.getEventRecord();
        assertEquals(TestRecords.FRAMES, ev.eventFramesR.size());
        assertEquals(TestRecords.WIDTH, ev.width);
        assertEquals(TestRecords.HEIGHT, ev.height);
        assertEquals(1, ev.nHeadFrames);
        int[] first = ev.eventFramesR.get(ev.nHeadFrames);
        assertEquals(1001, first[30 + 20 * TestRecords.WIDTH]);
        assertEquals(101, first[0]);
        assertArrayEquals(new double[] {31, 21}, ev.mean_eventPosI, 1e-9);
        assertEquals("2017-04-15", ev.eventDate.toString());
        assertEquals(12, ev.eventTime.second, 0.5);
        assertEquals(9.87, ev.Rmagnitude, 1e-9);
        // hasValue tells whether a number field holds a value; Imagnitude is expected to hold none
        // while Rmagnitude is 9.87.
        assertFalse(EventDataModel.hasValue(ev.Imagnitude));
        assertEquals(2, ev.getNFramesR());
        assertTrue(ev.flagR && ev.flagI);
        assertEquals(1.72, ev.coords.airmass, 1e-9);
    }

    @Test
    public void oneFilterAloneAndTheTelescopePosition() throws Exception {
        TestRecords.writeRecord(tmp.getRoot(), "E1", true, false);
        Formatter formatter = new Formatter();
        assertEquals(Formatter.SUCCESS, formatter.Fits2Record(fits("R"), fits("I")));
        assertEquals(null, formatter.getEventRecord().eventFramesI);
        assertFalse(EventDataModel.hasValue(formatter.getEventRecord().mean_eventPosI[0]));
        assertEquals(Formatter.SUCCESS, formatter.loadFitsFile(fits("R")));
        // Entries 3, 4 and 5 are expected to be 250.5, 35.25 and 1.72 (the same as coords.airmass
        // above), and entry 0 holds no value.
        double[] pos = formatter.getTelescopePosition();
        assertEquals(250.5, pos[3], 1e-9);
        assertEquals(35.25, pos[4], 1e-9);
        assertEquals(1.72, pos[5], 1e-9);
        assertFalse(EventDataModel.hasValue(pos[0]));
    }

    @Test
    public void reportsEachFailureCode() throws Exception {
        Formatter formatter = new Formatter();
        assertEquals(Formatter.LOAD_ERROR, formatter.Fits2Record(null, tmp.getRoot() + "/none_I.fits"));

        File text = tmp.newFile("text_R.fits");
        Files.write(text.toPath(), "this is not a FITS file at all".getBytes());
        assertEquals(Formatter.HEADER_ERROR, formatter.Fits2Record(text.getPath(), null));

        File other = tmp.newFile("other_I.fits");
        TestRecords.writeRecord(tmp.getRoot(), "E1", true, false);
        TestRecords.writeFits(other, "2017-04-16T01:00:00.000", 5, 5, short.class);
        assertEquals(Formatter.MATCH_ERROR, formatter.Fits2Record(fits("R"), other.getPath()));

        File bare = tmp.newFile("bare_R.fits");
        try (nom.tam.fits.Fits f = new nom.tam.fits.Fits()) {
            f.addHDU(nom.tam.fits.Fits.makeHDU(new short[2][2]));
            f.write(bare);
        }
        assertEquals(Formatter.NULL_HEADER, formatter.Fits2Record(bare.getPath(), null));
    }

    @Test
    public void writtenKeywordsAreReadBack() throws Exception {
        TestRecords.writeRecord(tmp.getRoot(), "E1", true, true);
        Formatter formatter = new Formatter();
        // With the extra false, eventFramesR stays null, and the keyword update must still succeed
        // on that record.
        assertEquals(Formatter.SUCCESS, formatter.Fits2Record(fits("R"), fits("I"), false));
        assertEquals(null, formatter.getEventRecord().eventFramesR);
        ArrayList<String> fields = new ArrayList<>(Arrays.asList("IMAG", "NFRAMESI", "OPERFLAG", "OPERCLAS", "EVENT_R"));
        ArrayList<Object> values = new ArrayList<>(Arrays.asList(10.5, 3, true, "meteoroid", false));
        assertEquals(Formatter.SUCCESS, formatter.updateEventRecordFiles(fields, values));

        Formatter reader = new Formatter();
        assertEquals(Formatter.SUCCESS, reader.Fits2Record(fits("R"), fits("I")));
        EventRecord ev = reader.getEventRecord();
        assertEquals(10.5, ev.Imagnitude, 1e-9);
        assertEquals(3, ev.getNFramesI());
        assertTrue(ev.operator_flag);
        assertEquals("meteoroid", ev.operator_class);
        assertFalse(ev.flagR);
        assertEquals(TestRecords.FRAMES, ev.eventFramesI.size());
        assertEquals(1003, ev.eventFramesI.get(3)[31 + 21 * TestRecords.WIDTH]);
    }

    @Test
    public void roiSpansAndBounds() {
        // From xmin -5 to xmax 45 the span is 45 - (-5) + 1 = 51, both ends counted and the image
        // edge ignored, and 10 to 60 also gives 51. With 64 and 48, (0, 0) is expected inside,
        // while x = -1 and y = 48 are outside, so the bound 48 itself is excluded.
        ROI roi = new ROI();
        roi.xmin = -5;
        roi.xmax = 45;
        roi.ymin = 10;
        roi.ymax = 60;
        assertEquals(51, roi.getWidthOutOfBounds());
        assertEquals(51, roi.getHeightOutOfBounds());
        assertTrue(roi.isInBounds(0, 0, 64, 48));
        assertFalse(roi.isInBounds(-1, 10, 64, 48));
        assertFalse(roi.isInBounds(10, 48, 64, 48));
    }
}
