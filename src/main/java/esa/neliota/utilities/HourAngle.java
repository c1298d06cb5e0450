package esa.neliota.utilities;

public class HourAngle {
    
    public double hours;
    public double minutes;
    public double seconds;
    public int sign;   
    // NOTES: The sign is kept separately; hours, minutes and seconds
    // are always positive
    
    /**
     * Creates a new Hour Angle object set to the values of the parameters
     * Valid values for the parameters:
     * <p>
     * hours    -> any double, only the sign will be kept
     * minutes  -> [0,60)
     * seconds  -> [0,60)
     * 
     * @param h         Hours (signed)
     * @param min       Minutes
     * @param sec       Seconds
     */
    public HourAngle(double h, double min, double sec){
        
        // The sign of h is taken, so -0 hours (an angle such as -00h 30m) stays negative while
        // 0 hours is positive
        if (Math.copySign(1.0, h)<0) {
            h=-h; 
            this.sign=-1;
        }else    
            this.sign=1;
        
        this.hours=h;
        this.minutes=min;
        this.seconds=sec;
        
    }
    
    /**
     * Creates a new Hour Angle object from a decimal number of hours
     * 
     * @param h Decimal hours (signed)
     */
    public HourAngle(double h){
        
        if (h<0){
            h=-h; 
            this.sign=-1;
        }else    
            this.sign=1;        
        
        // counted in whole microseconds, so that a remainder such as 5.99999 minutes is not floored
        double s=Math.round(h*3.6e9)/1.0e6;
        this.hours=Math.floor(s/3600.0);
        s-=this.hours*3600.0;        
        this.minutes=Math.floor(s/60.0);
        this.seconds=s-this.minutes*60.0;
        
    }
    
    /**
     * Returns the values of the hour angle in the format
     * hhh mmm sss
     * @return String representation in the format hhh mmm sss
     */
    @Override
    public String toString(){
        
        String formatted = "";
        
        if (sign==-1)
            formatted+="-";
        formatted+=String.format("%02d", (int)Math.abs(hours));
        formatted+="h ";
        formatted+=String.format("%02d", (int)this.minutes);
        formatted+="m ";
        formatted+=String.format("%02d",(int)(this.seconds));
        formatted+="s";
        
        return formatted;
    }
    
    /**
     * Returns the values of the hour angle in the format
     * hh:mm:ss
     * @return String representation in the format hh:mm:ss
     */
    public String toStringSemicolon(){
        
        String formatted = "";
        
        if (sign==-1)
            formatted+="-";
        formatted+=String.format("%02d", (int)Math.abs(hours));
        formatted+=":";
        formatted+=String.format("%02d", (int)this.minutes);
        formatted+=":";
        formatted+=String.format("%02d", (int)this.seconds);
        
        return formatted;
        
    }    
    
}
