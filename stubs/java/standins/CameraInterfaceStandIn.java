package standins;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * STAND-IN for the telescope's camera interface program (a device driver host that drives the
 * RED and NIR cameras), which can't be had here. It listens on localhost and answers CamIF's TCP
 * protocol from its own state: each command is the text of one write, each text reply ends with
 * a NUL character. OPEN, CLOSE, SETUP_ACQ, START_ACQ, STOP_ACQ, START_REC;dirR;dirI;prefix,
 * STOP_REC, ACQUIRE;n, EXPOSURE;t, EXPOSURE;tR;tI and FRAME_RATE;f reply SUCCESS, or WRONG_INPUT
 * for arguments that are not valid; STATUS replies STATUS#(red camera)#(nir camera) in the
 * 14-field form of CameraStatus; GET_BUFFERS replies the 8-byte little-endian length, then each
 * camera's MONO16 frame (64 x 48) as little-endian 16-bit pixels, all holding the number of frames
 * acquired so far, plus the camera's index; anything else replies UNKNOWN_COMMAND.
 * <p>
 * Start: java standins.CameraInterfaceStandIn PORT
 */
public class CameraInterfaceStandIn {

    public static final int WIDTH = 64;
    public static final int HEIGHT = 48;
    private static final String[] CAMERAS = {"RED", "NIR"};

    private final ServerSocket server;
    private final double[] exposure = {0.1, 0.1};
    private double frameRate = 10.0;
    private boolean acquiring = false;
    private long frames = 0;

    public CameraInterfaceStandIn(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve);
        t.setDaemon(true);
        t.start();
    }

    public static void main(String[] args) throws Exception {
        new CameraInterfaceStandIn(Integer.parseInt(args[0]));
        System.out.println("Camera interface stand-in on localhost:" + args[0]);
        Thread.currentThread().join();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> talk(client));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void talk(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                String command = new String(buf, 0, n, StandardCharsets.US_ASCII).trim();
                if (command.equals("GET_BUFFERS")) {
                    out.write(buffers());
                } else {
                    out.write((answer(command) + "\0").getBytes(StandardCharsets.US_ASCII));
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private synchronized String answer(String command) {
        String[] f = command.split(";", -1);
        try {
            switch (f[0]) {
                case "OPEN":
                case "CLOSE":
                case "SETUP_ACQ":
                case "STOP_REC":
                    return args(f, 0);
                case "START_ACQ":
                case "STOP_ACQ":
                    String ok = args(f, 0);
                    acquiring = f[0].equals("START_ACQ");
                    return ok;
                case "START_REC":
                    return f.length == 4 && !f[1].isEmpty() && !f[2].isEmpty() && !f[3].isEmpty() ? "SUCCESS" : "WRONG_INPUT";
                case "ACQUIRE":
                    args(f, 1);
                    long count = Long.parseLong(f[1]);
                    if (count <= 0) {
                        return "WRONG_INPUT";
                    }
                    frames += count;
                    return "SUCCESS";
                case "EXPOSURE":
                    if (f.length != 2 && f.length != 3) {
                        return "WRONG_INPUT";
                    }
                    double r = Double.parseDouble(f[1]);
                    double i = f.length == 3 ? Double.parseDouble(f[2]) : r;
                    if (r <= 0 || i <= 0) {
                        return "WRONG_INPUT";
                    }
                    exposure[0] = r;
                    exposure[1] = i;
                    return "SUCCESS";
                case "FRAME_RATE":
                    args(f, 1);
                    double rate = Double.parseDouble(f[1]);
                    if (rate <= 0) {
                        return "WRONG_INPUT";
                    }
                    frameRate = rate;
                    return "SUCCESS";
                case "STATUS":
                    args(f, 0);
                    return "STATUS#" + status(0) + "#" + status(1);
                default:
                    return "UNKNOWN_COMMAND";
            }
        } catch (IllegalArgumentException e) {
            return "WRONG_INPUT";
        }
    }

    /** "SUCCESS" when the command has exactly n arguments. */
    private static String args(String[] f, int n) {
        if (f.length != n + 1) {
            throw new IllegalArgumentException();
        }
        return "SUCCESS";
    }

    private String status(int camera) {
        String yesNo = acquiring ? "YES" : "NO";
        return String.format(Locale.ENGLISH, "SN%04d;%s;%d;%d;2;0;%d;%.5f;%.2f;-30.0;NO;YES;2017/04/15 20:00:00.000;%s",
                camera + 1, CAMERAS[camera], WIDTH, HEIGHT, WIDTH * HEIGHT * 2, exposure[camera], frameRate, yesNo);
    }

    private synchronized byte[] buffers() {
        int frameBytes = WIDTH * HEIGHT * 2;
        ByteBuffer b = ByteBuffer.allocate(8 + CAMERAS.length * frameBytes).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong((long) CAMERAS.length * frameBytes);
        for (int camera = 0; camera < CAMERAS.length; camera++) {
            for (int p = 0; p < WIDTH * HEIGHT; p++) {
                b.putShort((short) (frames + camera));
            }
        }
        return b.array();
    }
}
