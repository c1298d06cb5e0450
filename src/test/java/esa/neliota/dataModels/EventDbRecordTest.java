/*
 * Checks how EventDbRecord builds a record from database column names and a matching row of
 * strings, including null, empty and unparsable values. It also checks the validation flag codes
 * and the column metadata.
 */
package esa.neliota.dataModels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventDbRecordTest {

    /**
     * Only some columns are named. The record takes its fields by name, and a field whose column
     * is absent, such as airmass, has no value.
     */
    private static final String[] NAMES = {"ArchiveID", "EVENT_NAME", "Date_Time", "Event_Directory", "Processed_Status",
            "Validation_Status", "Lunar_Longitude", "Lunar_Latitude", "Rmag", "NFrames_R", "Comment", "Filter",
            "WebsiteID", "Visible", "Date_Inserted"};

    private static String[] row(String latitude, String nFramesR) {
        return new String[] {"7", "E20170415_201112", "2017-04-15 20:11:12.123", "/archive/E20170415_201112/", "1",
                "-1", "-12.5", latitude, "9.8", nFramesR, "", "I", "12", "TRUE", null};
    }

    @Test
    public void readsARowWithNullAndEmptyValues() {
        // Validation "-1" maps to REJECTED, and Processed "1", Visible "TRUE" and WebsiteID 12
        // make the three flags true. Filter "I" sets only filterI. A null or empty numeric value
        // gives no value, and an empty comment gives null.
        EventDbRecord rec = EventDbRecord.createRecord(NAMES, row(null, ""));
        assertEquals("E20170415_201112", rec.getRecordName());
        assertEquals(7, rec.getArchiveId());
        assertEquals("2017-04-15 20:11:12.123", rec.dateTime.toString());
        assertTrue(rec.isProcessed() && rec.isVisible() && rec.isUploaded());
        assertEquals(EventDbRecord.ValidationFlag.REJECTED, rec.getValidation());
        assertEquals(-12.5, rec.longitude, 1e-9);
        assertFalse(EventDataModel.hasValue(rec.latitude));
        assertFalse(EventDataModel.hasValue(rec.nframesR));
        assertFalse(EventDataModel.hasValue(rec.airmass));
        assertNull(rec.comment);
        assertNull(rec.dateInserted);
        assertTrue(rec.filterI && !rec.filterR);
    }

    @Test
    public void aValueThatDoesNotParseGivesNullAndTheReason() {
        // A value that does not parse makes createRecord return null and leaves the reason in the
        // shared conversionMessage. "3.5" fails because NFrames_R takes an integer.
        assertNull(EventDbRecord.createRecord(NAMES, row("north", "3")));
        assertTrue(EventDataModel.conversionMessage.contains("north"));
        assertNull(EventDbRecord.createRecord(NAMES, row("1.0", "3.5")));
        assertTrue(EventDataModel.conversionMessage.contains("NFrames"));
    }

    @Test
    public void validationFlagsAndColumnTypes() {
        assertEquals(1, EventDbRecord.flag2int(EventDbRecord.ValidationFlag.VALIDATED));
        assertEquals(0, EventDbRecord.flag2int(EventDbRecord.ValidationFlag.NOT_VALIDATED));
        assertEquals(-1, EventDbRecord.flag2int(EventDbRecord.ValidationFlag.REJECTED));
        assertEquals(28, EventDbRecord.getNumberOfColumns());
        // Name lookup ignores case, since lowercase event_name finds EVENT_NAME. An unknown name
        // gives null.
        assertEquals(EventDbRecord.FieldType.STRING, EventDbRecord.getType("event_name"));
        assertNull(EventDbRecord.getType("name"));
    }
}
