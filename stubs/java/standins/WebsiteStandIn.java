package standins;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the public website's DetectedEventService (a SOAP 1.1 web service), which can't be
 * had here. It answers, on localhost, the calls that the archive's WebsiteInformer makes, in the
 * wire form of DetectedEventServiceSoapStub, from its own state: events kept by name with the IDs
 * it assigns, statistics images kept by type. What it receives is written under its folder:
 * events/(name)/img.png, imgR.png, imgI.png and fields.properties (the event's other fields);
 * csv/(urlHint).csv; statistics/(type)/(order).(ext) and (order).properties (the image's fields);
 * status.properties.
 * <p>
 * Start: java standins.WebsiteStandIn PORT FOLDER (the service address is then
 * http://localhost:PORT/DetectedEventService.asmx).
 */
public class WebsiteStandIn {

    private static final String NS = "http://neliota.astro.selvalor.gr/webservices";
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

    private final File folder;
    private final HttpServer server;
    private final Map<String, Integer> events = new LinkedHashMap<>();
    private int lastId = 0;

    public WebsiteStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new WebsiteStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Website stand-in at http://localhost:" + args[0] + "/DetectedEventService.asmx, files in " + args[1]);
    }

    public String address() {
        return "http://localhost:" + server.getAddress().getPort() + "/DetectedEventService.asmx";
    }

    public void stop() {
        server.stop(0);
    }

    /** The website ID of the event, or null when the website does not hold it. */
    public synchronized Integer eventId(String name) {
        return events.get(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
            Element body = (Element) doc.getElementsByTagNameNS(SOAP, "Body").item(0);
            Element call = firstElement(body);
            String action = exchange.getRequestHeaders().getFirst("SOAPAction");
            if (!NS.equals(call.getNamespaceURI()) || action == null
                    || !action.replace("\"", "").equals(NS + "/" + call.getLocalName())) {
                throw new IllegalArgumentException("SOAPAction " + action + " does not name " + call.getLocalName());
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
            String result = answer(call.getLocalName(), params);
            reply = "<" + call.getLocalName() + "Response xmlns=\"" + NS + "\"><" + call.getLocalName() + "Result>"
                    + result + "</" + call.getLocalName() + "Result></" + call.getLocalName() + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + e.getMessage() + "</faultstring></soap:Fault>";
        }
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Empty SOAP body");
    }

    private synchronized String answer(String operation, Map<String, String> p) throws IOException {
        switch (operation) {
            case "SaveDetectedEvent": {
                String name = p.get("eventName");
                int id = Integer.parseInt(p.get("eventID"));
                if (id <= 0) {
                    id = ++lastId;
                } else if (!events.containsValue(id)) {
                    return "No event has the ID " + id;
                }
                events.values().remove(id);
                events.put(name, id);
                File dir = new File(folder, "events/" + name);
                save(p, "thumbnailData", new File(dir, "img.png"));
                save(p, "thumbR", new File(dir, "imgR.png"));
                save(p, "thumbI", new File(dir, "imgI.png"));
                saveFields(p, new File(dir, "fields.properties"), "thumbnailData", "thumbR", "thumbI");
                return Integer.toString(id);
            }
            case "DeleteDetectedEvent":
                deleteFiles(new File(folder, "events/" + p.get("eventName")));
                return events.remove(p.get("eventName")) != null ? "1" : "0";
            case "PublishCsv":
                save(p, "fileData", new File(folder, "csv/" + p.get("urlHint") + ".csv"));
                return "1";
            case "SaveEventStatistic": {
                String type = p.get("statType");
                String ext = "image/png".equals(p.get("mimeType")) ? "png" : "jpg";
                String file = "statistics/" + type + "/" + p.get("orderIndex");
                save(p, "imageData", new File(folder, file + "." + ext));
                saveFields(p, new File(folder, file + ".properties"), "imageData");
                return Integer.toString(++lastId);
            }
            case "DeleteStatType":
                deleteFiles(new File(folder, "statistics/" + p.get("statType")));
                return "1";
            case "SaveNeliotaStatus": {
                String status = "HoursOfLunarObservation=" + p.get("hrsOfLunarObservation") + "\nTBOfLunarImages="
                        + p.get("tBOfLunarImages") + "\nNeoLunarImpactEvents=" + p.get("neoLunarImpactEvents") + "\n";
                Files.write(new File(folder, "status.properties").toPath(), status.getBytes(StandardCharsets.UTF_8));
                return "1";
            }
            default:
                throw new IllegalArgumentException("The website does not answer " + operation);
        }
    }

    /** Writes the call's fields as key=value lines, the binary ones and the credentials left out. */
    private static void saveFields(Map<String, String> p, File file, String... binary) throws IOException {
        List<String> left = Arrays.asList(binary);
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!left.contains(e.getKey()) && !e.getKey().equals("username") && !e.getKey().equals("password")) {
                lines.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        dir.delete();
    }

    private static void save(Map<String, String> p, String key, File file) throws IOException {
        String data = p.get(key);
        if (data == null || data.isEmpty()) {
            return;
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Base64.getMimeDecoder().decode(data));
    }
}
