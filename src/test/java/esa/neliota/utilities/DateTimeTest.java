/*
 * Covers FullDate, FullTime and TimePoint: parsing dates with a separator and an optional order
 * code, comparing, stepping back a day, subtracting hours with a day carry, and the text forms of
 * a time point.
 */
package esa.neliota.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DateTimeTest {

    @Test
    public void readsEachFormatTheCallersPass() {
        assertEquals("2017-04-15", new FullDate("2017-04-15", "-").toString());
        assertEquals("2017/04/15", new FullDate("2017/04/15", "/").toString("/"));
        // As the results show, -100 reads year first and -101 reads day first, so 15/04/2017 with
        // -101 becomes 15 April.
        assertEquals("2017-04-15", new FullDate("2017-04-15", "-", -100).toString());
        FullDate dayFirst = new FullDate("15/04/2017", "/", -101);
        assertEquals("2017-04-15", dayFirst.toString());
        assertEquals("15-04-2017", dayFirst.toStringReverse());
    }

    @Test
    public void rejectsTextAndValuesThatAreNotADate() {
        // With "-" and -100 each must throw IllegalArgumentException: 2017 has no 29 February,
        // month 13 is out of range, the day is missing, the year is not numeric, and the separator
        // does not match.
        String[] bad = {"2017-02-29", "2017-13-01", "2017-04", "abcd-04-15", "2017/04/15"};
        for (String s : bad) {
            try {
                new FullDate(s, "-", -100);
                fail(s + " was accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void comparesDates() {
        FullDate d = new FullDate(2017, 4, 15);
        // CompareDates gives 1, 0 or -1 for a later, equal or earlier date, and the copy
        // constructor must give an equal date.
        assertEquals(1, d.CompareDates(new FullDate(2016, 12, 31)));
        assertEquals(0, d.CompareDates(new FullDate(d)));
        assertEquals(-1, d.CompareDates(new FullDate(2017, 5, 1)));
    }

    @Test
    public void recedesOverYearEndAndLeapDay() {
        // recede steps back one day in place, across the year end, onto 29 February in leap year
        // 2016 and onto 28 February in 2017.
        FullDate newYear = new FullDate(2017, 1, 1);
        newYear.recede();
        assertEquals("2016-12-31", newYear.toString());
        FullDate march = new FullDate(2016, 3, 1);
        march.recede();
        assertEquals("2016-02-29", march.toString());
        FullDate march2017 = new FullDate(2017, 3, 1);
        march2017.recede();
        assertEquals("2017-02-28", march2017.toString());
    }

    @Test
    public void subtractsHoursAcrossDays() {
        FullTime t = new FullTime(5, 0, 0.0);
        // 05:00 minus 30 hours is -25 h, that is 23:00 two days earlier, so 2 days are returned
        // and the time wraps to 23:00.
        assertEquals(2, t.subtractHours(30));
        assertEquals(23, t.hour);
        assertEquals(0, t.minute);
    }

    @Test
    public void timePointPrintsAndParsesItsForms() {
        // Whole seconds print as 12.000, the database form puts T between date and time, and a
        // date alone, a non-numeric date or hour 25 must throw.
        TimePoint tp = TimePoint.parseTimePoint("2017-04-15 20:11:12.123");
        assertEquals("2017-04-15 20:11:12.123", tp.toString());
        assertEquals("2017-04-15T20:11:12.123", tp.toStringDatabase());
        assertEquals("2017-04-15 20:11:12.000", TimePoint.parseTimePoint("2017-04-15 20:11:12").toString());
        assertEquals("2017-04-15 00:00:05.000",
                new TimePoint(new FullDate(2017, 4, 15), new FullTime(0, 0, 5.0)).toString());
        for (String s : new String[]{"2017-04-15", "yesterday 20:11", "2017-04-15 25:00:00"}) {
            try {
                TimePoint.parseTimePoint(s);
                fail(s + " was accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
