/*
 * Drives the example Cameras client against a camera interface server started on a free port. The
 * first test follows the usual call order: connect, open, set exposures and frame rate, start and
 * acquire. It then reads status and frames and closes. The second test checks the connection and
 * execution failure codes and the server's error text in message.
 */
package esa.neliota.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import esa.neliota.examples.CameraExample.Cameras;
import standins.CameraInterfaceStandIn;

public class CamIFTest {

    private CameraInterfaceStandIn cameraInterface;
    private Cameras cameras;

    @Before
    public void setUp() throws Exception {
        cameraInterface = new CameraInterfaceStandIn(0);
        cameras = new Cameras();
    }

    @After
    public void tearDown() throws Exception {
        cameraInterface.stop();
    }

    @Test
    public void drivesTheCamerasAndReadsTheirStatusAndFrames() {
        // init connects to the given host and port, and the later commands go over that
        // connection.
        assertEquals(CamIF.SUCCESS, cameras.init("localhost", cameraInterface.port()));
        assertEquals(CamIF.SUCCESS, cameras.openCameraSystem());
        assertEquals(CamIF.SUCCESS, cameras.setExposureTime(0.05, 0.08));
        assertEquals(CamIF.SUCCESS, cameras.setFrameRate(25.0));
        assertEquals(CamIF.SUCCESS, cameras.startAcquisition());
        assertEquals(CamIF.SUCCESS, cameras.acquireNFrames(3));

        assertEquals(CamIF.SUCCESS, cameras.readStatus());
        // Filter names match regardless of case, so "RED" and "nir" both resolve. The first
        // exposure argument goes to the red camera and the second to the NIR one.
        CameraStatus red = cameras.getCameraStatusByFilter("RED");
        assertEquals(0.05, red.exposureTime, 1e-9);
        assertEquals(25.0, red.frameRate, 1e-9);
        assertTrue(red.isAcquiring);
        assertEquals(0.08, cameras.getCameraStatusByFilter("nir").exposureTime, 1e-9);

        assertEquals(CamIF.SUCCESS, cameras.readFrames());
        int[] redFrame = cameras.frame(CamIF.redFilterID);
        int[] nirFrame = cameras.frame(CamIF.nirFilterID);
        // Each frame is a flat array of width × height pixels; here the red camera's dimensions
        // are used for both filters.
        assertEquals(red.width * red.height, redFrame.length);
        assertEquals(3, redFrame[0]);
        assertEquals(4, nirFrame[red.width * red.height - 1]);

        assertEquals(CamIF.SUCCESS, cameras.close());
    }

    @Test
    public void connectionAndExecutionFailures() throws Exception {
        // Closing a connection that was never opened still reports SUCCESS.
        assertEquals(CamIF.SUCCESS, new Cameras().closeConnection());
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        assertEquals(CamIF.CONNECTION_FAILURE, new Cameras().init("localhost", closedPort));

        assertEquals(CamIF.SUCCESS, cameras.init("localhost", cameraInterface.port()));
        // Input the server rejects, such as a negative frame rate, gives EXECUTION_FAILURE, and
        // the server's WRONG_INPUT reply is kept in message.
        assertEquals(CamIF.EXECUTION_FAILURE, cameras.setFrameRate(-1.0));
        assertTrue(cameras.message().contains("WRONG_INPUT"));
        // An empty red recording path is refused with EXECUTION_FAILURE as well.
        assertEquals(CamIF.EXECUTION_FAILURE, cameras.startRecording("", "/data/nir", "obj"));

        // Overriding getSetupAcquisitionCommand changes the command word that setupAcquisition
        // sends. The server does not know this word and answers UNKNOWN_COMMAND.
        Cameras newer = new Cameras() {
            @Override
            public String getSetupAcquisitionCommand() {
                return "SETUP_ACQUISITION";
            }
        };
        assertEquals(CamIF.SUCCESS, newer.init("localhost", cameraInterface.port()));
        assertEquals(CamIF.EXECUTION_FAILURE, newer.setupAcquisition());
        assertTrue(newer.message().contains("UNKNOWN_COMMAND"));
        newer.closeConnection();
        cameras.closeConnection();
    }
}
