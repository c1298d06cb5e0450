/*
 * Checks HourAngle's text: 7.1 h is 7 h 6 min, -3.7525 h is minus 3 h 45 min 9 s, zero has no
 * sign, and a -0.0 hour field keeps the minus sign for a 30-minute angle.
 */
package esa.neliota.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HourAngleTest {

    @Test
    public void decimalHoursGiveExactTextAndZeroIsNotNegative() {
        assertEquals("07h 06m 00s", new HourAngle(7.1).toString());
        assertEquals("-03h 45m 09s", new HourAngle(-3.7525).toString());
        assertEquals("00h 00m 00s", new HourAngle(0.0).toString());
        assertEquals("00h 30m 00s", new HourAngle(0, 30, 0).toString());
        assertEquals("-00h 30m 00s", new HourAngle(-0.0, 30, 0).toString());
        assertEquals("-02h 15m 00s", new HourAngle(-2, 15, 0).toString());
    }
}
