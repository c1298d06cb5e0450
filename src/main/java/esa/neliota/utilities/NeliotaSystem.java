package esa.neliota.utilities;

import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.NeliotaOperator;

import java.time.LocalDateTime;
import java.time.ZoneId;

public abstract class NeliotaSystem {
    
    // Holds information on the operator of the system at the moment
    public static NeliotaOperator operator;
    
    
    /**
     * Returns the current UTC date&time of the system
     * @return The current data&time or null in case of an error
     */
    public static TimePoint getCurrentDateTime() {
        
        // Get now in UTC
        String dateAndTimeStr = LocalDateTime.now (ZoneId.of("UTC")).toString().replace("T", " ");
        // Split the date and time components
        String [] fields = dateAndTimeStr.split(" ");
        if (fields.length != 2) {
            return null;
        }        
        
        // Start with a null reference
        TimePoint now = null;
        
        try {
        
            // Extract the (UTC) date
            FullDate date = new FullDate (fields [0], "-");
            FullTime time = new FullTime (fields [1], ":");
            now = new TimePoint (date,time);
            
        } catch (Exception e) {
            
            now = null;
            
        }
        return now;
        
    }
    
    /**
     * Returns the current UTC time of the system
     * @return The current time of the system (UTC timezone) or null if there was an error
     */
    public static FullTime getCurrentTime () {
        
        TimePoint now = getCurrentDateTime ();
        if (now == null) {
            return null;
        } else {
            return now.time;
        }
        
    }

    /**
     * Returns the current UTC datetime of the system
     * @return The current date of the system (UTC timezone) or null if there was an error
     */
    public static FullDate getCurrentDate () {
        
        TimePoint now = getCurrentDateTime ();
        if (now == null) {
            return null;
        } else {
            return now.date;
        }
        
    }
    
    /**
     * Calls NeliotaGUI.operatorLogin in order to log-into the system based on user credentials
     * @return The NeliotaOperator class based on the username / password credentials given
     */
    public static NeliotaOperator operatorLogin () {
        
        return NeliotaGUI.operatorLogin ();
        
    }
    
}
