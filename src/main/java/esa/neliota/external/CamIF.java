package esa.neliota.external;

import esa.neliota.utilities.ExceptionPrintWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////// C A M E R A   I N T E R F A C E :: B A S E ////////////////
//////////////////////////////////////////////////////////////////////////////////////

/**
 *
 * @description CamIF is the abstract basic camera interface class.
 * Subclasses can override the command-building functions, if needed.
 *
 */
public abstract class CamIF {
    /**
     * Status codes
     */
    public static final int NOT_CONNECTED           =  2; // Loaded, but not connected
	public static final int CONNECTED               =  1; // Connected
	/**
	 * Zero is success, the positive codes are connection states and every failure code is
	 * negative.
	 */
	public static final int SUCCESS                 =  0;
	public static final int UNRESOLVED_ERROR        = -1;
	public static final int CONNECTION_FAILURE      = -2; // All connection issues, timeout, etc.
	public static final int EXECUTION_FAILURE       = -3; // Something within the Camera Interface
    public static final int WRONG_RESPONSE_FORMAT   = -4;
    public static final int EXECUTABLE_NOT_FOUND    =-100;

	private final String successMsg             = "SUCCESS";
	private final String executionErrorMsg      = "ERROR";
	private final String wrongInputErrorMsg     = "WRONG_INPUT" ;                	// When input params invalid
	private final String unknownCommandErrorMsg = "UNKNOWN_COMMAND";                // When there is a syntax error
	private final String dirnotExistsMsg        = "DIRECTORY_NOT_EXIST";            // When the directory does not exist

    public static final String redFilterID      = "RED";
    public static final String nirFilterID      = "NIR";

    private final String cameraStatusDelimiter  = "#";

	/**
	 * Path of the Camera Interface executable
	 */
    private String executablePath               = "C:\\Users\\User\\Documents\\Visual Studio 2012\\Projects\\AndorCameraInterface\\x64\\Debug\\AndorCameraInterface.exe";

	// Java specific variables
    private Process process;
	private static final int BUFSIZE            = 4096;
	private static final int FRAMES_BUFSIZE     = 65536;
	private static final int COMMAND_DELAY_MS   = 100;
    /**
     * This is used only as the connect timeout in milliseconds. No read timeout is set here, so
     * reads block until data or end of stream.
     */
    private int timeout                         = 5000;
	private Socket socket                       = null;
    private DataInputStream input               = null;
    private DataOutputStream output             = null;
    char inBuffer[]                             = null;
    byte inBufferBytes[]                        = null;
    BufferedReader inReader                     = null;

	private boolean connected                   = false;
	private boolean updated                     = false;                // true if the status has been updated at least once
	private String ifIP                         = null;                 // Camera Interface IP

	private int ifPort                          = -1;                   // Camera Interface port

    protected String lastCommandResponse; 									// String returned by the last command executed
	protected int status;													// See the codes at the top
	private String resultMessage;                                           // Result message (when it refers to the last command)
 	protected String lastCommandAttempted; 								    // So we know the last executed command
    protected String lastCommandSucceeded;
    protected ArrayList<CameraStatus> camStatus;                            // Keep the status for each camera controlled by the interface
    private byte[] camBuffers;
    protected ArrayList<int[]> camFrameBuffers;                             // Camera buffers


    // Logger
    private Logger log = Logger.getLogger(CamIF.class.getName());

    /**
	 * Constructor
	 */
	public CamIF(){
        lastCommandAttempted = "";
        lastCommandResponse = "";
        lastCommandSucceeded = "";
        status = NOT_CONNECTED;
        resultMessage = "";
        attachLogger();
	} // Constructor


    /**
     * This separator joins the command name and its arguments in every parameterised command built
     * below.
     */
    private char fieldSeparator = ';';

    private void attachLogger() {
        FileHandler logFileHandler;

        try {

            File workingDir = new File("");
            // The log directory is named from the current UTC time, with 'T' replaced by a space
            // and colons removed, because Windows file names cannot contain ':'.
            String dateAndTimeStr = LocalDateTime.now( ZoneId.of( "UTC" ) ).toString().replace("T", " ").replace(":","");

            String logDirname = workingDir.getAbsolutePath() + File.separator + "logs" + File.separator + dateAndTimeStr + File.separator;
            File logDir = new File(logDirname);
            if (!logDir.exists())
                if (!logDir.mkdirs()) return;

            String logFilename = logDirname + "CamIF_logs_" + dateAndTimeStr + ".txt";
            File logFile = new File(logFilename);

            logFileHandler = new FileHandler(logFile.getAbsolutePath());

            log.addHandler(logFileHandler);
            SimpleFormatter  simpleFormatter = new SimpleFormatter();
            logFileHandler.setFormatter(simpleFormatter);
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
            // With log null, logMessage falls back to standard output.
            log = null;
        }
    } // attachLogger

    private void logMessage(String message) {
        if (log != null)
            log.info(Thread.currentThread().getName() + " : " + message);
        else
            System.out.println(Thread.currentThread().getName() + " : " + message);
    } // logMessage


	/**
	 * Returns true if the Camera Interface is connected, false otherwise
	 * @return
	 */
	protected boolean isConnected(){
		return connected;
	} // connected

	/**
	 * Returns true is after a succesful STATUS command
	 * @return
	 */
	public boolean isUpdated(){
		return updated;
	} // isUpdated


	/**
	 *
	 * @param ipAddress
	 * @param port
	 */
	public int init(String ipAddress, int port){
		int connectStatus;

		// When already connected, the given address and port are ignored and CONNECTED is
		// returned.
		if ( !isConnected() ){
			ifIP = new String(ipAddress);
			ifPort = port;
			connectStatus = connect();
			return connectStatus;
		} // if not connected
		return CONNECTED;
	} // init


    public int openCameraSystem() {
        int sendOK;
        String command = getOpenCamerasCommand();
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        // A command counts as successful only when the reply starts with "SUCCESS". The other
        // command wrappers below follow the same pattern.
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
    } // openCameraSystem


    public int setupAcquisition() {
        int sendOK;
        String command = getSetupAcquisitionCommand();
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
    } // setupAcquisition


    public int startRecording(String dirname_R, String dirname_I, String prefix) {
        int sendOK;
        String command = getStartRecordingCommand(dirname_R, dirname_I, prefix);
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
    }


    public int stopRecording() {
        int sendOK;
        String command = getStopRecordingCommand();
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
    } // stopRecording()


    public int stopAcquisition() {
        int sendOK;
        String command = getStopAcquisitionCommand();
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
    } // stopAcquisition()


    public int acquireNFrames(int n) {
        // Clearing the frame list makes the next GET_BUFFERS build new arrays instead of
        // overwriting ones that callers may still hold.
        camFrameBuffers = null;
        int sendOK;
        String command = getAcquireNFrames(n);
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
    }

    public int startAcquisition() {
        camFrameBuffers = null;                 // To erase exisitng data
        int sendOK;
        String command = getStartAcquisitionCommand();
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
    }


	/**
	 * Closes the Camera System.
	 * @return
	 */
    protected int closeCameraSystem(){
		int sendOK;
		String command  = getCloseCamerasCommand();
		sendOK = sendCommandWithResponse(command);
		if (sendOK != SUCCESS)
			return sendOK;
		if (lastCommandResponse.startsWith(successMsg))
			return SUCCESS;
		else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
			return EXECUTION_FAILURE;
		}
	} // closeCameraSystem


	/**
	 * Sets the exposure time for all cameras
     * @param sec Exposure time for ALL cameras
	 */
	public int setExposureTime(double sec) {
		int sendOK;
        String command = getSetExposureTimeCommand(sec);
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
	} // setExposureTime


    /**
     * Sets the exposure time for each camera
     * @param secR Exposure time for RED camera, in seconds
     * @param secI Exposure time for NIR camera, in seconds
     */
    public int setExposureTime(double secR, double secI) {
        int sendOK;
        String command = getSetExposureTimeCommand(secR, secI);
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
    } // setExposureTime


    /**
     * @param fps   Applies for ALL cameras
     * @return
     */
    public int setFrameRate(double fps) {
        int sendOK;
        String command = getSetFrameRateCommand(fps);
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS)
            return sendOK;
        if (lastCommandResponse.startsWith(successMsg))
            return SUCCESS;
        else {
            resultMessage = "The success of execution could not be verified. Returned " + lastCommandResponse;
            return EXECUTION_FAILURE;
        }
    } // setFrameRate()


	/**
     * ALWAYS call this to update status. Sends the STATUS command and parses the response
     * into camStatus. If an error occurs, the updated flag is cleared.
     *
     * For just retrieving the status of the cameras or the cameras' buffers,
     * it is best to use camStatus, resp. camBuffers[] instead, since the user knows that they
     * are up to date.
	 */
    protected int updateStatus() {
        int sendOK;
        boolean parseOK;
        String command = getStatusCommand();
        sendOK = sendCommandWithResponse(command);
        if (sendOK != SUCCESS) {
            updated = false;
            return sendOK;
        }

        parseOK = parseStatusResponse(lastCommandResponse);
        if (parseOK) {
            updated = true;
            return SUCCESS;
        } else {
            updated = false;
            return WRONG_RESPONSE_FORMAT;
        }
    } // updateStatus


	/**
	 * Parses the response from the STATUS command and assigns the results to the proper camera status objects
	 * @param response
	 * @return
	 */
	private boolean parseStatusResponse(String response){
		// The expected response is "STATUS#<cam>#<cam>". One to three fields are accepted, so a
		// bare "STATUS" parses as true with an empty camera list.
		String fields[] = response.split(cameraStatusDelimiter);
		String hdr;
		if (fields.length < 1 || fields.length > 3) // Should always be 3: HDR, R, I...
			return false;

		hdr             = fields[0];

		if (hdr.compareToIgnoreCase("STATUS") != 0)
			return false;

        // camStatus is replaced only after the header checks out. Any camera field that fails to
        // parse leaves it null.
        camStatus       = new ArrayList<>();
		CameraStatus st = null;

        // The list keeps the order of the STATUS response. That index also sets each camera's byte
        // offset in GET_BUFFERS and its slot in camFrameBuffers.
        for (int i=1; i<fields.length; i++) {               // ATTN: Order is critical here!
            st = CameraStatus.parseCameraStatus(fields[i]);
			if (st == null){
                camStatus   = null;
				return false;
			}

            camStatus.add(st);
		}
		return true;
	} // parseStatusResponse


    /**
     * Retrieves the cameras' buffers.
     */
    protected int getCameraAcquiredFrameBuffers() {
        int updateOK, sendOK, formOK;
        // Status is refreshed first so the image sizes used to split the buffer match the data
        // fetched next.
        updateOK = updateStatus();

        if (updateOK != SUCCESS)
            return updateOK;

        String command = getBufferCommand();
        sendOK = sendCommandWithBinaryResponse(command);

        if (sendOK != SUCCESS)
            return sendOK;

        formOK = formAcquiredFrameBuffers(camStatus, camBuffers);
        return formOK;
    } // getCameraAcquiredFrameBuffers


    /**
     * Forms the camera buffers as a list of arrays of ints with the proper ordering
     * @param stat Array of camStatus, containing all the info in terms of the ordering required
     * @param buffer Byte array containing the pure camera data
     * @return error code
     */
    private int formAcquiredFrameBuffers(ArrayList<CameraStatus> stat, byte[] buffer) {
        int isbTotal = 0;

        for (int i = 0; i < stat.size(); i++)
            isbTotal += stat.get(i).imageSizeBytes;

        // The sum of all per-camera image sizes must equal the received length exactly, or nothing
        // is decoded.
        if (isbTotal != buffer.length) // Inconsistent with response
            return WRONG_RESPONSE_FORMAT;

        boolean isNewList = false;

        // Existing pixel arrays are reused and overwritten in place when the camera count is
        // unchanged, so references already handed out see the new frames. A fresh list is built
        // only when there is none or the count differs.
        if (camFrameBuffers == null) {
            camFrameBuffers = new ArrayList<>();
            isNewList = true;
        } else {
            if (camFrameBuffers.size() != stat.size()) {
                camFrameBuffers = new ArrayList<>();
                isNewList = true;
            }
        }

        byte[] buf;
        int[]  imgBuffer = null;
        try {
            int offset      = 0;
            int i, p;
            CameraStatus status = null;
            for (i = 0;  i < stat.size(); i++) {
                status = stat.get(i);
                int bpp = 0;
                int width       = status.width;
                int height      = status.height;
                int nPixels     = width * height;
                String peStr    = CameraStatus.pixelEncodingStr(status.pixelEncoding);
                // Only MONO12 and MONO16 are decoded, both stored as two bytes per pixel. The
                // pixel loop below assumes that two-byte layout.
                bpp = (peStr.compareToIgnoreCase("MONO12") == 0 || peStr.compareToIgnoreCase("MONO16") == 0) ? 2 : 0;

                // For example, 2560 x 2160 pixels at 2 bytes is 11,059,200 bytes, copied from this
                // camera's offset in the combined buffer.
                int nBytes = width * height * bpp;
                buf             = new byte[nBytes];
                System.arraycopy(buffer, offset, buf, 0, nBytes);

                imgBuffer = null;
                if (!isNewList) {
                    imgBuffer   = camFrameBuffers.get(i);
                    // If a reused array has the wrong length, earlier cameras in the list may
                    // already hold the new frame.
                    if (imgBuffer.length != nPixels){
                        return UNRESOLVED_ERROR;
                    } // Something's off
                } else {
                    imgBuffer = new int[nPixels];
                }

                // Each pixel takes two bytes, low byte first: bytes 0x34 then 0x12 give 0x1234 =
                // 4660. Masking with 0xFF keeps values in 0..65535, never negative.
                for (p=0; p<nPixels; p++){
                    // Little-endian 16-bit pixel
                    imgBuffer[p] = ((buf[2 * p + 1] & 0xFF) << 8) | (buf[2 * p] & 0xFF);
                } // Parse image data

                if (isNewList)
                    camFrameBuffers.add(imgBuffer);

                // The offset moves by the reported imageSizeBytes, not by nBytes, so bytes after
                // the pixel data of each camera block are skipped.
                offset += status.imageSizeBytes;
            } // for every camera in the interface
        } catch (Exception e){
            e.printStackTrace();
            return UNRESOLVED_ERROR;
        }
        return SUCCESS;
    } // formAcquiredFrameBuffers


    /**
     * Return the array of camera status objects
     * @return
     */
    public ArrayList<CameraStatus> getCameraStatus(){
        return camStatus;
    } // getCameraStatus


    /**
     *  Gets the status of the specified camera. If there is no such camera, returns null.
     * @param filter
     * @return
     */
    public CameraStatus getCameraStatusByFilter(String filter) {
        if (camStatus == null)
            return null;

        CameraStatus ret = null, temp = null;
        boolean found = false;
        // Matching ignores case and the first match wins. filter must not be null.
        for (int i = 0; i < camStatus.size() && !found; i++) {
            temp = camStatus.get(i);
            if (filter.compareToIgnoreCase(temp.filterID) == 0){
                ret     = temp;
                found   = true;
            } // Found camera
        } // for every camera status
        return ret;
    } // getCameraStatusByFilter


    /**
     * Gets the index of the specified camera in the various cameraList arrays.
     * @param filter
     */
    protected int getCameraStatusIndexByFilter(String filter) {
        if (camStatus == null)
            return -1;

        CameraStatus temp = null;
        int i = 0, idx = -1;
        boolean found = false;
        // Returns -1 when no status has been parsed or no camera has that filter ID.
        while (i < camStatus.size() && !found) {
            temp = camStatus.get(i);
            if (filter.compareToIgnoreCase(temp.filterID) == 0){
                idx     = i;
                found   = true;
            } // Found the index
            i++;
        } // for every camera status
        return idx;
    } // getCameraStatusIndexByFilter


	/**
	 * Attempts to close the connection.
	 */
	public int closeConnection() {
		// The result of disconnect is discarded; this always returns SUCCESS.
		disconnect();
		return SUCCESS;
	} // closeConnection

	/**
	 * Establishes the connection with the Camera Interface
     * @return SUCCESS or CONNECTION FAILURE
	 */
	private int connect(){
		this.socket = null;
		status = UNRESOLVED_ERROR;

		try{
			logMessage("Attempting to connect to Camera interface. IP : " + ifIP + " port: " + ifPort);

            this.socket = new Socket();
            this.socket.connect(new InetSocketAddress(ifIP, ifPort), this.timeout);
            resultMessage = "Connected successfully.";
            // connected is set as soon as the socket connects; a stream that cannot be opened below
            // clears it again.
            this.connected = true;

            logMessage(resultMessage);
		} catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            resultMessage = "Timeout while waiting to connect to the Camera interface";
			logMessage(resultMessage);
			status = CONNECTION_FAILURE;
			this.socket = null;
            return status;
        } catch (IOException e) {
			e.printStackTrace();
            resultMessage = "Error while connecting to the Camera interface... " + e.getMessage();
			logMessage(resultMessage);
			status = CONNECTION_FAILURE;
			this.socket = null;
			return status;
		} // try-catch connecting to socket

        try{
            resultMessage = "Opening output stream... ";
            logMessage("Opening output stream...");
            this.output = new DataOutputStream(socket.getOutputStream());
            resultMessage += "Success";
            logMessage("Success");
        } catch (IOException e) {
            e.printStackTrace();
            resultMessage = "Error while getting output stream to the Camera interface";
            logMessage(resultMessage);
            status = CONNECTION_FAILURE;
            try {
                this.socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                this.socket = null;
                this.output = null;
                this.connected = false;
            }
            return status;
        } // try for output stream

		try{
            resultMessage = "Opening input stream from Camera interface...";
            logMessage(resultMessage);
			input = new DataInputStream(this.socket.getInputStream());
            // inBuffer holds text replies in chunks of 4096 chars; inBufferBytes takes binary
            // frame data in chunks of 65536 bytes.
            this.inBuffer = new char[BUFSIZE];
            this.inBufferBytes = new byte[FRAMES_BUFSIZE];
            // inReader and input share one socket stream. inReader buffers ahead, so any bytes it
            // has pulled in past a text response are not seen by input.read.
            this.inReader = new BufferedReader(new InputStreamReader(this.input));
            resultMessage += "Success.";
			logMessage("Success");
		} catch (IOException e) {
			e.printStackTrace();
            resultMessage = "Error while getting input stream to the Camera interface";
			logMessage(resultMessage);
			status = CONNECTION_FAILURE;
			try {
                this.output.close();
				this.socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}finally{
				this.socket = null;
                this.output = null;
				this.input = null;
                this.connected = false;
			}
			return status;
		}

		status = SUCCESS;
		this.connected = true;

		return status;
	} // connect


    /**
	 * Sends the command after verifying that the connection is up.
	 * @param command
	 */
	private int sendCommandWithResponse(String command){
        synchronized (this) {
            int n;
            // Every text command waits 100 ms first, even when not connected. Because this is
            // inside the lock, concurrent callers are serialised and each one waits.
            insertTimeDelay(CamIF.COMMAND_DELAY_MS);
            status = UNRESOLVED_ERROR;
            this.lastCommandAttempted = new String(command);
            // Every text command clears updated, so isUpdated is true only while the last text
            // command was a STATUS that parsed successfully.
            updated = false;

            /*
             * Check the connection
             */
            logMessage("Sending command: " + command);
            if (!isConnected()) {
                logMessage("Not connected to Camera Interface");
                return NOT_CONNECTED;
            }

            try {
                lastCommandResponse = "";
                this.output.write(command.getBytes());
                logMessage("Success. Waiting for response...");
                // Reading continues only while a read fills the whole BUFSIZE buffer; a shorter
                // read is taken as the end of the response. If nothing arrives, trimming the last
                // character throws and the generic catch returns UNRESOLVED_ERROR.
                do {
                    n = this.inReader.read(this.inBuffer);
                    if (n > 0)
                        this.lastCommandResponse += new String(Arrays.copyOfRange(this.inBuffer, 0, n));
                } while (n == CamIF.BUFSIZE);
                // Drop the trailing character of the response
                this.lastCommandResponse = this.lastCommandResponse.substring(0, this.lastCommandResponse.length() - 1);
                logMessage("Received: " + this.lastCommandResponse);
                this.lastCommandSucceeded = new String(command);
                resultMessage = "Command " + command + " sent successfully.";
                status = SUCCESS;
            } catch (IOException e) {
                e.printStackTrace();
                resultMessage = "IOException while sending the command " + command;
                logMessage(resultMessage);
                status = CONNECTION_FAILURE;
            } catch (Exception e) {
                e.printStackTrace();
                resultMessage = "Exception while sending the command " + command;
                resultMessage += ("\nStack trace : " + ExceptionPrintWriter.printExceptionStackTrace(e));
                status = UNRESOLVED_ERROR;
            } // Send command try-catch
        } // synchronized
        return status;
	} // sendCommandWithResponse


    /**
	 * Sends the command after verifying that the connection is up.
	 * @param command
	 */
	private int sendCommandWithBinaryResponse(String command){
        // Unlike the text path, this path neither waits COMMAND_DELAY_MS nor clears updated. The
        // STATUS just parsed therefore stays valid while the buffers are formed.
        synchronized (this) {
            long nBytesToRead;
            int n;

            status = UNRESOLVED_ERROR;
            this.lastCommandAttempted = new String(command);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Cleanup at each command
            this.camBuffers     = null;

            /*
             * Check the connection
             */
            logMessage("Sending command: " + command);
            if (!isConnected()) {
                logMessage("Not connected to Camera Interface");
                return NOT_CONNECTED;
            }

            try {
                this.lastCommandResponse = "";
                output.write(command.getBytes());
                logMessage("Success. Waiting for response...");

                int nBytes = 0;

                byte[] sizeArray = new byte[8];
                this.input.readFully(sizeArray);

                nBytesToRead = 0L;
                // 8-byte little-endian payload size
                for (int i = 0; i < 8; i++) {
                    // The 8-byte size header is read low byte first, and 0xFFL stops sign
                    // extension. For example, header bytes 00 10 00 00 00 00 00 00 give 4096.
                    nBytesToRead += (sizeArray[i] & 0xFFL) << (8 * i);
                }
                System.out.println("Will read " + nBytesToRead + " bytes.");

                n = 1;
                while (n > 0 && (nBytes < nBytesToRead)) {
                    n = this.input.read(this.inBufferBytes, 0, this.inBufferBytes.length);
                    if (n > 0) {
                        nBytes += n;
                        baos.write(this.inBufferBytes, 0, n);
                    }
                }


                logMessage("Received " + nBytes + " bytes from socket.");

                this.lastCommandSucceeded = new String(command);

                // camBuffers is only filled when the byte count matches the header exactly. On any
                // mismatch it stays null, since it was cleared at the start of this command.
                if (nBytes == nBytesToRead) {
                    this.camBuffers = baos.toByteArray();
                    logMessage("Put the data in a new byte buffer, length = " + camBuffers.length);
                    resultMessage = "Retrieved data from camera interface successfully.";
                    status = SUCCESS;
                } else {
                    resultMessage = "Received " + nBytes + " instead of " + nBytesToRead +
                            " bytes. Will not create buffer.";
                    logMessage(resultMessage);
                    status = UNRESOLVED_ERROR;
                } // else

            } catch (IOException e) {
                e.printStackTrace();
                resultMessage = "IOException while sending the command " + command;
                logMessage(resultMessage);
                status = CONNECTION_FAILURE;
            } catch (Exception e) {
                e.printStackTrace();
                resultMessage = "Exception while sending the command " + command;
                resultMessage += ("\nStack trace : " + ExceptionPrintWriter.printExceptionStackTrace(e));
                status = UNRESOLVED_ERROR;
            } // Send command try-catch
        } // synchronized
        return status;
	} // sendCommandBinaryResponse



	/**
	 * Disconnects from the Camera Interface. If an error occurs the returned status is updated accordingly
	 */
	private int disconnect(){
		// This local status shadows the field, so the field keeps its last value.
		int status = UNRESOLVED_ERROR;
		logMessage("Disconnecting from Camera interface...");
		try {
			if (input != null) input.close();
            if (output != null) output.close();
			if (socket != null) socket.close();
			status = SUCCESS;
			logMessage("Success");
			this.connected = false;
			this.updated = false;
		} catch (IOException e) {
			e.printStackTrace();
            resultMessage = "Error while disconnecting from the Camera interface.";
			logMessage(resultMessage);
			status = CONNECTION_FAILURE;
		}finally{
            this.socket     = null;
            this.input      = null;
            this.output     = null;
            this.inBuffer   = null;
            this.inReader   = null;
            this.connected  = false;
            this.updated    = false;
            this.ifIP       = null;
            this.ifPort     = -1;
            this.lastCommandAttempted   = null;
            this.lastCommandResponse    = null;
            this.lastCommandSucceeded   = null;
		}
		return status;
	} // disconnect



    /**
     * Inserts a time delay between executing 2 successive commands
     * @param timeDelay
     */
    private void insertTimeDelay(int timeDelay){
        // An interrupt ends the wait early; the thread's interrupt flag is set again so that its
        // owner still sees the request to stop.
        try {
            Thread.sleep(timeDelay);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }




    public String getOpenCamerasCommand() {
        return "OPEN";
    }

    public String getCloseCamerasCommand() {
        return "CLOSE";
    }

    public String getSetupAcquisitionCommand() {
        return "SETUP_ACQ";
    }

    public String getStartRecordingCommand(String outputDirname_R, String outputDirname_I,
                                           String prefix) {

        String outputDirnameCpp_R = new String(outputDirname_R);

        // Trailing slashes and backslashes are stripped, so "D:\data\\" is sent as "D:\data".
        while (outputDirnameCpp_R.endsWith("\\") || outputDirnameCpp_R.endsWith("/"))
            outputDirnameCpp_R = outputDirnameCpp_R.substring(0, outputDirnameCpp_R.length() - 1);

        String outputDirnameCpp_I = new String(outputDirname_I);

        while (outputDirnameCpp_I.endsWith("\\") || outputDirnameCpp_I.endsWith("/"))
            outputDirnameCpp_I = outputDirnameCpp_I.substring(0, outputDirnameCpp_I.length() - 1);


        // Example: "START_REC;D:\r;D:\i;obj". A ';' inside a path or prefix would look the same as
        // a field separator.
        return "START_REC" + fieldSeparator +
                outputDirnameCpp_R + fieldSeparator + outputDirnameCpp_I + fieldSeparator +
                prefix;

    } // get StartRecordingCommand


    public String getStartAcquisitionCommand() {
        return "START_ACQ";
    }

    public String getStopRecordingCommand() {
        return "STOP_REC";
    }


    public String getAcquireNFrames(int n) {
        // Example: n = 10 gives "ACQUIRE;10".
        return "ACQUIRE" + fieldSeparator + n;
    }


    public String getStopAcquisitionCommand() {
        return "STOP_ACQ";
    } // getStopAcquisitionCommand


    /**
     * Returns the command to set the exposure time with format EXPOSURE;exposure time
     * @param expTime
     * @return
     */
    public String getSetExposureTimeCommand(double expTime) {
        // Locale.ENGLISH forces '.' as the decimal mark whatever the default locale is. For
        // example, 0.5 gives "EXPOSURE;0.50000".
        return "EXPOSURE" + fieldSeparator +
                String.format(Locale.ENGLISH, "%.5f", expTime);
    } // getSetExposureTimeCommand


    public String getSetExposureTimeCommand(double expTimeR, double expTimeI) {
        // Red exposure comes first, then NIR. For example, 0.5 and 1.0 give
        // "EXPOSURE;0.50000;1.00000".
        return "EXPOSURE" + fieldSeparator +
                String.format(Locale.ENGLISH, "%.5f", expTimeR) + fieldSeparator +
                String.format(Locale.ENGLISH, "%.5f", expTimeI);

    } // getSetExposureTimeCommand

    /**
     * @param frameRate   Applies for ALL cameras
     * @return
     */
    public String getSetFrameRateCommand(double frameRate) {
        // Two decimals are sent. For example, 25.0 gives "FRAME_RATE;25.00".
        return "FRAME_RATE" + fieldSeparator +
                String.format(Locale.ENGLISH,"%.2f", frameRate);
    } // getSetFrameRateCommand



    public String getStatusCommand(){
        return "STATUS";
    }


    public String getBufferCommand() {
        return "GET_BUFFERS";
    }


    /**
     * Converts a status code to the respective string
     * @param code
     * @return
     */
    public String getCodeString(int code) {
    	if (code == NOT_CONNECTED)
			return "NOT CONNECTED";
		else if (code == CONNECTED)
			return "CONNECTED";
		else if (code == SUCCESS)
			return "SUCCESS";
		else if (code == UNRESOLVED_ERROR)
			return "UNRESOLVED ERROR";
		else if (code == CONNECTION_FAILURE)
			return "CONNECTION FAILURE";
		else if (code == EXECUTION_FAILURE)
			return "EXECUTION FAILURE";
        else if (code == WRONG_RESPONSE_FORMAT)
            return "WRONG RESPONSE FORMAT";
        else if (code == EXECUTABLE_NOT_FOUND)
            return "EXECUTABLE NOT FOUND";
		else
			return "INVALID CODE";
	}


    /**
     * Returns the last message returned by the class, if available
     * @return
     */
    protected String getMessage(){
        return resultMessage;
    } // getMessage

} // Class ; CamIF
