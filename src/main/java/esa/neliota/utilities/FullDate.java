package esa.neliota.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class FullDate {

    /**
     * Year of the date (int)
     */
    public int year;
    /**
     * Month of the date, 1 to 12 (int)
     */
    public int month;
    /**
     * Day of the month, 1 to 31 (int)
     */
    public int day;

    /**
     * Format code of text written year first : year, month, day
     */
    public static final int YEAR_FIRST = -100;
    /**
     * Format code of text written day first : day, month, year
     */
    public static final int DAY_FIRST = -101;

    /**
     * Constructs a new FullDate specified by the given year, month and day
     *
     * @throws IllegalArgumentException if {year month day} doesn't stand for a correct date
     */
    public FullDate(int year, int month, int day) throws IllegalArgumentException {
        this.year = year;
        this.month = month;
        this.day = day;
        CheckArguments();
    }

    /**
     * Copy Constructor
     *
     * @param date a FullDate object to copy
     */
    public FullDate(FullDate date) {
        year = date.year;
        month = date.month;
        day = date.day;
    }

    /**
     * Constructs a new FullDate from text written year first, e.g. "2017-04-15" with "-"
     *
     * @throws IllegalArgumentException if the text cannot be broken into a valid date
     */
    public FullDate(String date, String unitDelimiter) throws IllegalArgumentException {
        this(date, unitDelimiter, YEAR_FIRST);
    }

    /**
     * Constructs a new FullDate from text, its units delimited by unitDelimiter
     *
     * @param format YEAR_FIRST (-100) for year/month/day or DAY_FIRST (-101) for day/month/year
     * @throws IllegalArgumentException if the text cannot be broken into a valid date
     */
    public FullDate(String date, String unitDelimiter, int format) throws IllegalArgumentException {
        String[] units = date.trim().split(Pattern.quote(unitDelimiter));
        if (units.length != 3 || (format != YEAR_FIRST && format != DAY_FIRST)) {
            throw new IllegalArgumentException("The argument " + date + " is not a correct date");
        }
        int first = format == YEAR_FIRST ? 0 : 2;
        try {
            year = Integer.parseInt(units[first].trim());
            month = Integer.parseInt(units[1].trim());
            day = Integer.parseInt(units[2 - first].trim());
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("The argument " + date + " is not in correct format");
        }
        CheckArguments();
    }

    /**
     * Returns 1 if the instance is later than the date in the parameter, 0 if they are equal and
     * -1 otherwise
     */
    public int CompareDates(FullDate d) {
        int a = (year * 100 + month) * 100 + day;
        int b = (d.year * 100 + d.month) * 100 + d.day;
        return Integer.compare(a, b);
    }

    /**
     * Moves the date one day back, across month and year ends
     */
    public void recede() {
        day--;
        if (day < 1) {
            month--;
            if (month < 1) {
                month = 12;
                year--;
            }
            day = daysInMonth(year, month);
        }
    }

    /**
     * Returns the date at the start of its day in the default time zone
     */
    public Date toDate() {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    /**
     * Returns the date in the format yyyy-mm-dd
     */
    @Override
    public String toString() {
        return toString("-");
    }

    /**
     * Returns the date year first, its units delimited by delimiter
     */
    public String toString(String delimiter) {
        return String.format(Locale.ENGLISH, "%04d%s%02d%s%02d", year, delimiter, month, delimiter, day);
    }

    /**
     * Returns the date day first in the format dd-mm-yyyy
     */
    public String toStringReverse() {
        return String.format(Locale.ENGLISH, "%02d-%02d-%04d", day, month, year);
    }

    private static int daysInMonth(int year, int month) {
        int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        return (month == 2 && leap) ? 29 : days[month - 1];
    }

    // Checks if the fields hold a correct date
    private void CheckArguments() {
        if (month < 1 || month > 12 || day < 1 || day > daysInMonth(year, month)) {
            throw new IllegalArgumentException("The argument set (year=" + year + ", month=" + month + ", day=" + day + ") is not a correct date");
        }
    }
}
