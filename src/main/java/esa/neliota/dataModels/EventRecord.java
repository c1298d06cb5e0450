package esa.neliota.dataModels;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;

import java.util.ArrayList;

/**
 * An event as read from its FITS files, one file for each filter (R and I) that recorded it.
 */
public class EventRecord extends EventDataModel {

	/* The telescope's position at the event */
	public static class Coordinates {
		public double azimuth = NO_VALUE_DOUBLE;
		public double altitude = NO_VALUE_DOUBLE;
		public double airmass = NO_VALUE_DOUBLE;
	}

	/* The frames of each filter, row-major, width x height */
	public ArrayList<int[]> eventFramesR;
	public ArrayList<int[]> eventFramesI;
	/* Index of the first event frame : the frames before it precede the event */
	public int nHeadFrames;
	public int width;
	public int height;

	/* The mean x, y position of the event in each filter */
	public double[] mean_eventPosR = { NO_VALUE_DOUBLE, NO_VALUE_DOUBLE };
	public double[] mean_eventPosI = { NO_VALUE_DOUBLE, NO_VALUE_DOUBLE };

	public FullDate eventDate;
	public FullTime eventTime;

	public double lunarLat = NO_VALUE_DOUBLE;
	public double lunarLat_err = NO_VALUE_DOUBLE;
	public double lunarLong = NO_VALUE_DOUBLE;
	public double lunarLong_err = NO_VALUE_DOUBLE;
	public double Rmagnitude = NO_VALUE_DOUBLE;
	public double Rmagnitude_err = NO_VALUE_DOUBLE;
	public double Imagnitude = NO_VALUE_DOUBLE;
	public double Imagnitude_err = NO_VALUE_DOUBLE;
	public double eventDuration = NO_VALUE_DOUBLE;
	/* Number of frames where the event is seen in each filter */
	public int nFramesR = NO_VALUE_INT;
	public int nFramesI = NO_VALUE_INT;

	/* Whether the event was seen in each filter */
	public boolean flagR;
	public boolean flagI;
	/* Whether the expert validated the event, and the classes given to it */
	public boolean operator_flag;
	public String operator_class;
	public String software_class;

	public Coordinates coords;

	public int getNFramesR() {
		return nFramesR;
	}

	public int getNFramesI() {
		return nFramesI;
	}

	public String getMagnitudeR_Str() {
		return getDoubleStr( Rmagnitude );
	}

	public String getMagnitudeI_Str() {
		return getDoubleStr( Imagnitude );
	}
}
