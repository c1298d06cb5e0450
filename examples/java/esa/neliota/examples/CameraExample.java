/*
 * Runs one scripted session against the camera interface and the meteo station file, and logs each
 * step to a log file and to a console display. The Cameras subclass wraps inherited camera calls
 * for main, and Station opens the meteo file at the given path. main connects first and returns if
 * that fails. It then opens the cameras, sets their exposure and frame rate, acquires frames, logs
 * each camera's status and the red frame, stops and closes, and finally reads the meteo file.
 * Arguments are host, port, meteo file, log4j properties and log file, in that order.
 */
package esa.neliota.examples;

import esa.neliota.external.CamIF;
import esa.neliota.external.CameraStatus;
import esa.neliota.external.MetIF;
import esa.neliota.external.MetInfo;
import esa.neliota.external.NeliotaLogger;

/**
 * Example of the library's use by the telescope's programs: drives the camera interface at the
 * given host and port, reads a meteo file and logs with NeliotaLogger to a file and a display
 * (here the console).
 * <p>
 * Run: java esa.neliota.examples.CameraExample HOST PORT METEO_FILE LOG4J_PROPERTIES LOG_FILE
 */
public class CameraExample {

    /** The caller's part of the camera interface: its status and buffers, and closing. */
    public static class Cameras extends CamIF {

        public int readStatus() {
            // main calls this before reading getCameraStatus, so the statuses it logs come after
            // the acquisition.
            return updateStatus();
        }

        public int readFrames() {
            return getCameraAcquiredFrameBuffers();
        }

        /** The frame of the camera with the filter, row-major, or null. */
        public int[] frame(String filter) {
            // A negative index means no camera has this filter. The status index is used as the
            // index into camFrameBuffers, so readFrames must run first or the buffers stay null.
            int i = getCameraStatusIndexByFilter(filter);
            return (i < 0 || camFrameBuffers == null) ? null : camFrameBuffers.get(i);
        }

        public int close() {
            // Shuts the camera system before dropping the connection; only the camera system's
            // code is returned.
            int closed = closeCameraSystem();
            closeConnection();
            return closed;
        }

        public String message() {
            return getMessage();
        }
    }

    /** The meteo station's file. */
    public static class Station extends MetIF {
        public Station(String path) {
            super(path);
        }
    }

    public static void main(String[] args) {
        NeliotaLogger logger = new NeliotaLogger();
        // The log file is args[4] and the properties file is args[3], the reverse of their order
        // on the command line.
        logger.setupFileLogger("CameraExample", args[4], args[3]);
        // Every message that goes to the display is printed with a "DISPLAY> " prefix.
        logger.assignDisplayLogger(message -> System.out.println("DISPLAY> " + message));

        Cameras cameras = new Cameras();
        int code = cameras.init(args[0], Integer.parseInt(args[1]));
        // Logged as an error when the connection fails; every later camera call needs the
        // connection, so main stops there.
        logger.log("Connect : " + cameras.getCodeString(code), code == CamIF.SUCCESS ? NeliotaLogger.STANDARD : NeliotaLogger.ERROR);
        if (code != CamIF.SUCCESS) {
            return;
        }
        // The codes of these steps are only logged, not checked, so the sequence goes on after a
        // failed step.
        logger.logMessage("Open cameras : " + cameras.getCodeString(cameras.openCameraSystem()));
        // 0.05 s is 1/20 s, so at 20 frames/s each exposure fills the whole frame period; 5 frames
        // take about 0.25 s.
        logger.logMessage("Exposure 0.05 s : " + cameras.getCodeString(cameras.setExposureTime(0.05)));
        logger.logMessage("Frame rate 20 : " + cameras.getCodeString(cameras.setFrameRate(20.0)));
        logger.logMessage("Start acquisition : " + cameras.getCodeString(cameras.startAcquisition()));
        logger.logMessage("Acquire 5 frames : " + cameras.getCodeString(cameras.acquireNFrames(5)));
        logger.logMessage("Status : " + cameras.getCodeString(cameras.readStatus()));
        for (CameraStatus s : cameras.getCameraStatus()) {
            logger.logMessage(s.filterID + " camera " + s.serial + " : " + s.width + " x " + s.height + " "
                    + CameraStatus.pixelEncodingStr(s.pixelEncoding) + ", exposure " + s.exposureTime + " s, "
                    + s.frameRate + " frames/s, acquiring " + s.isAcquiring);
        }
        logger.logMessage("Frame buffers : " + cameras.getCodeString(cameras.readFrames()));
        int[] red = cameras.frame(CamIF.redFilterID);
        // The array holds width x height pixels in row-major order, so red[0] is the top-left
        // pixel.
        logger.logMessage("RED frame : " + red.length + " pixels, first " + red[0]);
        logger.logMessage("Stop acquisition : " + cameras.getCodeString(cameras.stopAcquisition()));
        logger.logMessage("Close : " + cameras.getCodeString(cameras.close()));

        Station station = new Station(args[2]);
        int read = station.connect();
        // Only a successful read has values to show; any other code is logged as a warning
        // together with the file name.
        if (read == MetIF.SUCCESS) {
            MetInfo info = station.getInfo();
            logger.logMessage("Meteo (UT " + info.dateUpd + " " + info.timeUpd.toStringCompact() + ") : "
                    + info.temperature + " C, humidity " + info.humidity + " %, wind " + info.windAvgSpeed
                    + " m/s from " + info.windDirection + " degrees");
        } else {
            logger.logWarning("Could not read the meteo file " + args[2] + " : code " + read);
        }
    }
}
