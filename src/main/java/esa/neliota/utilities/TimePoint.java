package esa.neliota.utilities;

import java.util.Locale;

/**
 * A point in time : a date and a time of that day.
 */
public class TimePoint {

    public FullDate date;
    public FullTime time;

    public TimePoint(FullDate date, FullTime time) {
        this.date = new FullDate(date);
        this.time = new FullTime(time);
    }

    /**
     * Reads a time point written as "yyyy-mm-dd hh:mm:ss[.sss]", as toString() writes it and a
     * database returns it.
     *
     * @throws IllegalArgumentException if str is not a time point
     */
    public static TimePoint parseTimePoint(String str) throws IllegalArgumentException {
        String[] fields = str.trim().split("[ T]");
        if (fields.length != 2) {
            throw new IllegalArgumentException("The argument " + str + " is not a date and time");
        }
        return new TimePoint(new FullDate(fields[0], "-"), new FullTime(fields[1], ":"));
    }

    /**
     * Returns the time point in the format yyyy-mm-dd hh:mm:ss.sss
     */
    @Override
    public String toString() {
        return date.toString("-") + " " + timeString();
    }

    /**
     * Returns the time point in the ISO format yyyy-mm-ddThh:mm:ss.sss
     */
    public String toStringDatabase() {
        return date.toString("-") + "T" + timeString();
    }

    private String timeString() {
        return String.format(Locale.ENGLISH, "%02d:%02d:%06.3f", time.hour, time.minute, time.second);
    }
}
