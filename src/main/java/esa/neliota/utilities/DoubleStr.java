package esa.neliota.utilities;

import java.util.Locale;

public class DoubleStr {

    /**
     * Returns the value with two decimals and "." as the decimal mark
     */
    public static String double2str(double d) {
        return String.format(Locale.ENGLISH, "%.2f", d);
    }
}
