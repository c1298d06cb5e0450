package esa.neliota.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionPrintWriter {

    /**
     * Returns the stack trace of the throwable as a String
     */
    public static String printExceptionStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
