package esa.neliota.utilities;

import java.util.Locale;

public class FullTime {

    /**
     * Hour of the time (int)
     */
    public int hour;
    /**
     * Minute of the time (int)
     */
    public int minute;
    /**
     * Second of the time (double)
     */
    public double second;

    /**
     * Constructs a new FullTime specified by the given hour minute and second
     *
     * @param hour The hour to assign to the FullTime object
     * @param min The minute to assign to the FullTime object
     * @param sec The second to assign to the FullTime object
     * @throws IllegalArgumentException if {hour minute second} doesn't stand for a correct time
     * ({hour} is allowed to have the value of 24 for easier manipulations)
     */
    public FullTime(int hour, int min, double sec) throws IllegalArgumentException {
        this.hour = hour;
        this.minute = min;
        this.second = sec;
        // Not very accurate
        // In some systems a time may be 60 seconds later the full minute
        CheckArguments();
    }

    public FullTime(double fullHour) throws IllegalArgumentException {

        this.hour = (int) fullHour;
        fullHour -= hour;

        this.minute = (int) (fullHour * 60);
        fullHour -= minute / 60.0;

        this.second = fullHour * 3600;

        CheckArguments();

    }

    /**
     * Copy Constructor
     *
     * @param time a FullTime object to copy
     */
    public FullTime(FullTime time) {
        hour = time.hour;
        minute = time.minute;
        second = time.second;
    }

    /**
     * Constructs a new FullTime from the provided String whose information is delimited by a colon
     * (:) character. The String has to have the format hour:minute or hour:minute:second, where {hour
     * minute second} can be any int or double value.
     *
     * @param time The string representation of the FullTime object to be constructed
     * @throws IllegalArgumentException if time is a String that cannot be broken into valid
     * components
     */
    public FullTime(String time) {
        String unitDelimiter = ":";
        time = time.trim();

        // Possible AM/PM identifier
        String[] splt = time.split(" ");

        String timeInfo = splt[0];

        String[] timeUnits = timeInfo.split(unitDelimiter);
        if (timeUnits.length < 2 || timeUnits.length > 3) {
            throw new IllegalArgumentException("The argument " + time + " is not correct");
        } else {
            try {
                hour = Integer.parseInt(timeUnits[0]);
                minute = Integer.parseInt(timeUnits[1]);
                if (timeUnits.length == 3) {
                    second = Double.parseDouble(timeUnits[2]);
                } else {
                    second = 0;
                }

                CheckArguments();

                if (splt.length > 1) {
                    ConvertClockSystem_12to24(splt[1]);
                }
            } catch (NumberFormatException nfe) {
                throw new NumberFormatException("The argument " + timeInfo + " is not in correct format");
            }
        }

    }

    /**
     * Constructs a new FullTime from the provided String (containing numbers and one delimiter between
     * them) using the provided delimiter. The String has to have the format numbers+delimiter+numbers
     *
     * @param time Time (in format numbers delimiter numbers) In most cases will be hour:minute
     * @param unitDelimiter Delimiter to break the time into components
     * @throws IllegalArgumentException if time is a String that cannot be broken into valid
     * components
     */
    public FullTime(String time, String unitDelimiter) throws IllegalArgumentException, NumberFormatException {

        time = time.trim();

        // Possible AM/PM identifier
        String[] splt = time.split(" ");

        String timeInfo = splt[0];

        String[] timeUnits = timeInfo.split(unitDelimiter);
        if (timeUnits.length < 2 || timeUnits.length > 3) {
            throw new IllegalArgumentException("The argument " + time + " is not correct");
        } else {
            try {
                hour = Integer.parseInt(timeUnits[0]);
                minute = Integer.parseInt(timeUnits[1]);
                if (timeUnits.length == 3) {
                    second = Double.parseDouble(timeUnits[2]);
                } else {
                    second = 0;
                }

                CheckArguments();

                if (splt.length > 1) {
                    ConvertClockSystem_12to24(splt[1]);
                }
            } catch (NumberFormatException nfe) {
                throw new NumberFormatException("The argument " + timeInfo + " is not in correct format");
            }
        }

    }

    /**
     * Returns a new FullTime having the same hour, minute, and second as this one
     *
     * @return A FullTime equal to __this__
     */
    @Override
    public FullTime clone() {
        return new FullTime(hour, minute, second);
    }

    /**
     * Adds the provided amount of seconds to the time. If the new time change the current day, then it
     * returns the number of extra days. This function is strictly increasing the time.
     *
     * @param sec Amount of seconds to be added
     * @return Number of days to add to the current day (the number is non-negative)
     */
    public int addSeconds(double sec) {

        if (sec < 0) {
            sec = -sec;   // Make the function to work with negative numbers :-P
        }

        second += sec;

        int additionalMin = (int) (second / 60.0);
        second -= additionalMin * 60;

        minute += additionalMin;

        int additionalHour = minute / 60;
        minute -= additionalHour * 60;

        hour += additionalHour;

        int additionalDay = 0;

        if (hour > 23) {
            additionalDay = hour / 24;
            hour -= additionalDay * 24;
        }

        return additionalDay;
    }

    /**
     * Adds the provided amount of minutes to the time. If the new time change the current day, then it
     * returns the number of extra days
     *
     * @param min Amount of minutes to be added
     * @return Number of days to add to the current day
     */
    public int addMinutes(int min) {
        return addSeconds(60 * min);
    }

    /**
     * Adds the provided amount of hours to the time. If the new time change the current day, then it
     * returns the number of extra days
     *
     * @param hours Amount of hours to be added
     * @return Number of days to add to the current day
     */
    public int addHours(int hours) {
        return addMinutes(60 * hours);
    }

    /**
     * Subtracts the provided amount of seconds to the time. If the new time change the current day,
     * then it returns the number of the previous days
     *
     * @param sec Amount of seconds to be subtracted
     * @return Number of days to subtract to the current day (the number is non-negative)
     */
    public int subtractSeconds(double sec) {

        if (sec < 0) {
            sec = -sec;
        }

        int hoursToSubtract = (int) (sec / 3600.0);
        sec -= hoursToSubtract * 3600;

        int minutesToSubtract = (int) (sec / 60.0);
        sec -= minutesToSubtract * 60;

        this.second -= sec;
        if (this.second < 0) {
            this.second += 60;
            minutesToSubtract++;
        }

        minute -= minutesToSubtract;

        if (minute < 0) {
            minute += 60;
            hoursToSubtract++;
        }

        int previousDay = hoursToSubtract / 24;
        hoursToSubtract -= previousDay * 24;

        this.hour -= hoursToSubtract;
        if (this.hour < 0) {
            this.hour += 24;
            previousDay++;
        }

        return previousDay;

    }

    /**
     * Subtracts the provided amount of minutes to the time. If the new time change the current day,
     * then it returns the number of the previous days
     *
     * @param min Amount of minutes to be subtracted
     * @return Number of days to subtract to the current day (the number is non-negative)
     */
    public int subtractMinutes(int min) {
        return subtractSeconds(60 * min);
    }

    /**
     * Subtracts the provided amount of hours to the time. If the new time change the current day, then
     * it returns the number of the previous days
     *
     * @param hours Amount of hours to be subtracted
     * @return Number of days to subtract to the current day (non-negative)
     */
    public int subtractHours(int hours) {
        return subtractMinutes(60 * hours);
    }

    /**
     * Returns the number of milliseconds (rounded to int) between __this__ and the provided time
     * object
     *
     * @param t FullTime which will be compared with the current time
     * @return Amount of milliseconds between __this__ and t (int)
     */
    public int timeDifference(FullTime t) {

        int diff = (int) (1000.0 * (this.second - t.second));
        diff += 60000 * (this.minute - t.minute);
        diff += 3600000 * (this.hour - t.hour);

        return diff;

    }

    /**
     * Converts the time of the instance to seconds
     *
     * @return The number of seconds, which are passed from
     * 00:00:00 to the current time
     */
    public double ConvertToSeconds() {

        return this.hour * 3600
                + this.minute * 60
                + this.second;

    }

    /**
     * Returns 1 if the instance is later than the instance in the parameter, 0 if they are equal and
     * -1 otherwise
     *
     * @param t FullTime object which will be compared with the instance
     * @return 1 if the instance is later than the time provided,0 if they are equal and -1 otherwise
     */
    public int CompareTimes(FullTime t) {

        if (this.ConvertToSeconds() > t.ConvertToSeconds()) {
            return 1;
        } else if (this.ConvertToSeconds() < t.ConvertToSeconds()) {
            return -1;
        } else {
            return 0;
        }

    }

    /**
     * Returns the time represented in the approximate form of: hh:mm:ss.sss NOTE: For sake of
     * simplicity in operations, 24:00:00.000 is valid time (equivalent of 00:00:00.000 of the next
     * day)
     *
     * @return The String representation of the time
     */
    @Override
    public String toString() {
        return (String.format(Locale.ENGLISH, "%02d", hour) + ":"
                + String.format(Locale.ENGLISH, "%02d", minute) + ":"
                + String.format(Locale.ENGLISH, "%06.3f", second));

    }

    /**
     * Returns the time represented in the format: hh:mm:ss.sss AM/PM NOTE: For sake of simplicity in
     * operations, 24:00:00.000 is valid time
     *
     * @return The String representation of the time in the 12-hour clock system
     */
    public String toString12() {

        int h = hour;
        String ampm = "AM";

        if (hour >= 12) {
            if (hour > 12) {
                h = hour - 12;
            }
            ampm = "PM";
        } else if (hour == 0) {
            h = 12;
        }

        return (String.format(Locale.ENGLISH, "%02d", h) + ":"
                + String.format(Locale.ENGLISH, "%02d", minute) + ":"
                + String.format(Locale.ENGLISH, "%06.3f", second) + " " + ampm);

    }

    /**
     * Returns the time in the format hh:mm
     *
     * @return The time in the hh:mm format
     */
    public String toStringCompact() {
        return (String.format("%02d", hour) + ":"
                + String.format("%02d", minute));
    }

    /**
     * Returns the time in the format "hhmmss"
     *
     * @return The time in the format "hhmmss"
     */
    public String toStringPlain() {
        return String.format("%02d%02d%02d", hour, minute, (int) second);
    }

    /**
     * Returns the time in the format "hhmm"
     *
     * @return The time in the format "hhmm"
     */
    public String toStringCompactPlain() {
        return String.format("%02d%02d", hour, minute);
    }

    /**
     * Checks if the fields hold a correct time
     *
     * @throws IllegalArgumentException if hour is outside [0,24], minute outside [0,59] or second
     * outside [0,60)
     */
    private void CheckArguments() {
        boolean hour_tooLow = hour < 0;
        boolean hour_tooHigh = hour > 24;
        boolean min_tooLow = minute < 0;
        boolean min_tooHigh = minute > 59;
        boolean sec_tooLow = second < 0;
        boolean sec_tooHigh = second >= 60;
        if (hour_tooLow | hour_tooHigh | min_tooLow | min_tooHigh | sec_tooLow | sec_tooHigh) {
            throw new IllegalArgumentException("The argument set (hour=" + hour + ", minute=" + minute + ", second=" + second + "is not a correct time");
        }
    }

    // Converts the clock system from the 12-hour system to the 24-hour system
    private void ConvertClockSystem_12to24(String period) {

        if (period.compareToIgnoreCase("AM") == 0) {
            if (hour == 12) {
                hour = 0;
            }
        } else if (period.compareToIgnoreCase("PM") == 0) {
            if (hour != 12) {
                hour += 12;
            }
        } else {
            throw new IllegalArgumentException("Expecting an am/pm identifier instead of " + period);
        }

    }

    /**
     * Rounds the time object to the nearest minute. Makes seconds zero.
     *
     * @return 1 in case the rounding process made the day is advanced by 1 day (23:59->00:00)
     */
    public int roundToMinutes() {

        int advanceDay = 0;

        if (second < 30) {
            second = 0; // Don't increase the minute
        } else {
            second = 0;
            advanceDay = addMinutes(1);
        }

        return advanceDay;
    }

    /**
     * Returns the time difference in seconds between time a and b
     *
     * @param a Starting time
     * @param b Ending time
     * @return A - B time difference in seconds
     */
    public static double getTimeDifference(FullTime a, FullTime b) {

        return a.ConvertToSeconds() - b.ConvertToSeconds();

    }

}
