/*
 * Checks that CameraStatus.parseCameraStatus turns a semicolon-separated fourteen-field status
 * into typed fields. It must return null, not throw, for a short record, a yes/no field holding
 * other text, or an impossible date.
 */
package esa.neliota.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CameraStatusTest {

    /**
     * By the assertions, the fields are read in this order: the 2nd is the filter and the 3rd the
     * width. The 5th is the encoding code (2 gives MONO16), the 9th the frame rate, and the 13th
     * the slash-separated zero-point timestamp. The 11th, 12th and 14th are YES/NO flags.
     */
    private static final String STATUS =
            "SN123;RED;2560;2160;2;0;11059200;0.033;30.0;-30.5;YES;NO;2017/04/15 20:11:12.5;YES";

    @Test
    public void parsesFourteenFields() {
        CameraStatus s = CameraStatus.parseCameraStatus(STATUS);
        assertEquals("RED", s.filterID);
        assertEquals(2560, s.width);
        assertEquals("MONO16", CameraStatus.pixelEncodingStr(s.pixelEncoding));
        assertEquals(30.0, s.frameRate, 1e-9);
        assertEquals("2017-04-15", s.timestampZeroPoint.date.toString());
        assertTrue(s.metadataEnabled && !s.timestampEnabled && s.isAcquiring);
    }

    @Test
    public void rejectsABadStatus() {
        assertNull(CameraStatus.parseCameraStatus("SN123;RED;2560"));
        assertNull(CameraStatus.parseCameraStatus(STATUS.replace(";YES;NO;", ";MAYBE;NO;")));
        // April has 30 days, so 2017/04/31 must make the whole status be refused.
        assertNull(CameraStatus.parseCameraStatus(STATUS.replace("2017/04/15", "2017/04/31")));
    }
}
