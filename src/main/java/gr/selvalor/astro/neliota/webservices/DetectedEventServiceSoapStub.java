/*
 * Calls the remote service's operations over SOAP through Apache Axis. Each public method
 * describes its operation with operation(), then hands the description and its arguments to
 * invokeString or invokeInt. Those go through invoke, which builds a fresh Call with createCall,
 * sends it and returns the converted response. The endpoint must be set before any call, either
 * through the URL constructor or through the stub's cachedEndpoint. Credentials, timeout, session
 * and port set on the stub are copied into every Call.
 */
package gr.selvalor.astro.neliota.webservices;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Client stub of the DetectedEventService web service: each operation is a SOAP 1.1
 * document/literal wrapped call in the service's namespace.
 */
public class DetectedEventServiceSoapStub extends Stub implements DetectedEventServiceSoap {

    /**
     * NS qualifies the parameter, operation and result element names and forms the base of every
     * SOAPAction, so it must match the service's namespace exactly.
     */
    private static final String NS = "http://neliota.astro.selvalor.gr/webservices";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * XML Schema type names used for parameters and results; BASE64 carries the byte[] arguments.
     */
    private static final QName INT = new QName(XSD, "int");
    private static final QName STRING = new QName(XSD, "string");
    private static final QName BOOLEAN = new QName(XSD, "boolean");
    private static final QName BASE64 = new QName(XSD, "base64Binary");

    /**
     * Leaves the endpoint unset, so invoke throws NoEndPointException until cachedEndpoint is
     * given a value.
     */
    public DetectedEventServiceSoapStub() throws AxisFault {
        this(null);
    }

    public DetectedEventServiceSoapStub(URL endpointURL, Service service) throws AxisFault {
        this(service);
        // Set after this(service), since the delegated constructor only prepares the Service.
        super.cachedEndpoint = endpointURL;
    }

    public DetectedEventServiceSoapStub(Service service) throws AxisFault {
        // A null service gets a new Axis client Service. A given one must be an Axis client
        // Service, because the constructor then casts it to one.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
    }

    /**
     * Describes the operation: its name, its parameters as {name, type} pairs with their
     * classes, and its result's type and class.
     */
    private static OperationDesc operation(String name, Object[][] params, QName returnType, Class<?> returnClass) {
        // Built anew on every call; no operation description is cached between calls.
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        for (Object[] p : params) {
            // Every parameter is an IN element qualified with NS, sent in the body, not in a
            // header.
            ParameterDesc param = new ParameterDesc(new QName(NS, (String) p[0]), ParameterDesc.IN,
                    (QName) p[1], (Class<?>) p[2], false, false);
            // Object parameters (String, byte[]) are marked omittable, so they may be left out of
            // the request. Primitive int and boolean parameters are not marked, as they always
            // carry a value.
            param.setOmittable(!((Class<?>) p[2]).isPrimitive());
            oper.addParameter(param);
        }
        oper.setReturnType(returnType);
        oper.setReturnClass(returnClass);
        // The result element is the operation name plus "Result", e.g. DeleteDetectedEvent gives
        // DeleteDetectedEventResult.
        oper.setReturnQName(new QName(NS, name + "Result"));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        return oper;
    }

    private Call createCall(OperationDesc oper) throws RemoteException {
        try {
            // Each stub setting below is copied only if it was set, so the Call otherwise keeps
            // its defaults.
            Call call = super._createCall();
            if (super.maintainSessionSet) {
                call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                call.setPassword(super.cachedPassword);
            }
            if (super.cachedEndpoint != null) {
                call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
            // The SOAPAction is NS + "/" + the operation name, e.g. NS + "/PublishCsv".
            call.setOperation(oper);
            call.setUseSOAPAction(true);
            call.setSOAPActionURI(NS + "/" + oper.getName());
            // With literal use there is no encoding style. Type attributes and multi-refs are
            // switched off, so each value is written inline without xsi:type.
            call.setEncodingStyle(null);
            call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
            call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
            call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
            call.setOperationName(new QName(NS, oper.getName()));
            return call;
        } catch (Throwable t) {
            // Any failure while building the Call is wrapped in an AxisFault, which is a
            // RemoteException, so callers handle a single kind of exception.
            throw new AxisFault("Failure trying to get the Call object", t);
        }
    }

    private Object invoke(OperationDesc oper, Object[] args) throws RemoteException {
        // Checked before any Call is built, so a stub without an endpoint fails at once.
        if (super.cachedEndpoint == null) {
            throw new NoEndPointException();
        }
        Call call = createCall(oper);
        // Request headers and attachments set on the stub go out with this call; the response's
        // attachments are taken in after it returns.
        setRequestHeaders(call);
        setAttachments(call);
        Object resp = call.invoke(args);
        // Call.invoke can return a RemoteException as its result instead of throwing it; it is
        // thrown here so callers see it.
        if (resp instanceof RemoteException) {
            throw (RemoteException) resp;
        }
        extractAttachments(call);
        return resp;
    }

    private String invokeString(OperationDesc oper, Object[] args) throws RemoteException {
        Object resp = invoke(oper, args);
        // A null response stays null; anything else is converted to a String by JavaUtils.
        return resp == null ? null : (String) JavaUtils.convert(resp, String.class);
    }

    private int invokeInt(OperationDesc oper, Object[] args) throws RemoteException {
        Object resp = invoke(oper, args);
        // The response is converted to an Integer, then unboxed.
        return ((Integer) JavaUtils.convert(resp, int.class)).intValue();
    }

    /**
     * The parameter descriptions and the argument array pair up by position, so both lists must
     * keep the same order when a parameter is added or removed.
     */
    public String saveDetectedEvent(int eventID, String eventName, String eventDescription, String eventType, String eventDateTimeUT, String solarLong, int numOfCameras, String lunarLat, String lunarLong, String duration, String airMass, String altitude, String azimuth, String peakRMag, String peakIMag, String peakLumEnergyJ, byte[] thumbnailData, byte[] thumbI, byte[] thumbR, String thumbnailMimeType, int sizeInBytes, int compressedSizeInBytes, boolean validated, String validatedBy, String dateLastUpdated, String updatedBy, boolean visible, String username, String password) throws RemoteException {
        // Coordinates, magnitudes, energy and dates go as strings. The three images go as base64
        // binary, and only the counts and flags are typed int or boolean.
        OperationDesc oper = operation("SaveDetectedEvent", new Object[][] {
                {"eventID", INT, int.class}, {"eventName", STRING, String.class},
                {"eventDescription", STRING, String.class}, {"eventType", STRING, String.class},
                {"eventDateTimeUT", STRING, String.class}, {"solarLong", STRING, String.class},
                {"numOfCameras", INT, int.class}, {"lunarLat", STRING, String.class},
                {"lunarLong", STRING, String.class}, {"duration", STRING, String.class},
                {"airMass", STRING, String.class}, {"altitude", STRING, String.class},
                {"azimuth", STRING, String.class}, {"peakRMag", STRING, String.class},
                {"peakIMag", STRING, String.class}, {"peakLumEnergyJ", STRING, String.class},
                {"thumbnailData", BASE64, byte[].class}, {"thumbI", BASE64, byte[].class},
                {"thumbR", BASE64, byte[].class}, {"thumbnailMimeType", STRING, String.class},
                {"sizeInBytes", INT, int.class}, {"compressedSizeInBytes", INT, int.class},
                {"validated", BOOLEAN, boolean.class}, {"validatedBy", STRING, String.class},
                {"dateLastUpdated", STRING, String.class}, {"updatedBy", STRING, String.class},
                {"visible", BOOLEAN, boolean.class}, {"username", STRING, String.class},
                {"password", STRING, String.class}}, STRING, String.class);
        // The int and boolean arguments are autoboxed into the Object array.
        return invokeString(oper, new Object[] {eventID, eventName, eventDescription, eventType, eventDateTimeUT,
                solarLong, numOfCameras, lunarLat, lunarLong, duration, airMass, altitude, azimuth, peakRMag, peakIMag,
                peakLumEnergyJ, thumbnailData, thumbI, thumbR, thumbnailMimeType, sizeInBytes, compressedSizeInBytes,
                validated, validatedBy, dateLastUpdated, updatedBy, visible, username, password});
    }

    /**
     * The service's status is returned as an int.
     */
    public int deleteDetectedEvent(String eventName, String username, String password) throws RemoteException {
        OperationDesc oper = operation("DeleteDetectedEvent", new Object[][] {
                {"eventName", STRING, String.class}, {"username", STRING, String.class},
                {"password", STRING, String.class}}, INT, int.class);
        return invokeInt(oper, new Object[] {eventName, username, password});
    }

    /**
     * The operation name is sent as it stands in the SOAPAction and element names, so it must keep
     * the exact spelling the service uses.
     */
    public int orderFileTranfserCompleted(int orderId, String filename) throws RemoteException {
        OperationDesc oper = operation("OrderFileTranfserCompleted", new Object[][] {
                {"orderId", INT, int.class}, {"filename", STRING, String.class}}, INT, int.class);
        return invokeInt(oper, new Object[] {orderId, filename});
    }

    /**
     * The image bytes are sent as base64 binary, and orderIndex and visible as typed values.
     */
    public String saveEventStatistic(String title, String subTitle, String statType, byte[] imageData, String mimeType, String dateRangeFrom, String dateRangeTo, int orderIndex, boolean visible, String addedBy, String username, String password) throws RemoteException {
        OperationDesc oper = operation("SaveEventStatistic", new Object[][] {
                {"title", STRING, String.class}, {"subTitle", STRING, String.class},
                {"statType", STRING, String.class}, {"imageData", BASE64, byte[].class},
                {"mimeType", STRING, String.class}, {"dateRangeFrom", STRING, String.class},
                {"dateRangeTo", STRING, String.class}, {"orderIndex", INT, int.class},
                {"visible", BOOLEAN, boolean.class}, {"addedBy", STRING, String.class},
                {"username", STRING, String.class}, {"password", STRING, String.class}}, STRING, String.class);
        return invokeString(oper, new Object[] {title, subTitle, statType, imageData, mimeType, dateRangeFrom,
                dateRangeTo, orderIndex, visible, addedBy, username, password});
    }

    /**
     * The service's answer is returned as a String, or null when there is no response.
     */
    public String deleteStatType(String statType, String username, String password) throws RemoteException {
        OperationDesc oper = operation("DeleteStatType", new Object[][] {
                {"statType", STRING, String.class}, {"username", STRING, String.class},
                {"password", STRING, String.class}}, STRING, String.class);
        return invokeString(oper, new Object[] {statType, username, password});
    }

    /**
     * The CSV file goes in fileData as base64 binary, with its MIME type alongside.
     */
    public String publishCsv(String csvDescription, String urlHint, byte[] fileData, String mimeType, String username, String password) throws RemoteException {
        OperationDesc oper = operation("PublishCsv", new Object[][] {
                {"csvDescription", STRING, String.class}, {"urlHint", STRING, String.class},
                {"fileData", BASE64, byte[].class}, {"mimeType", STRING, String.class},
                {"username", STRING, String.class}, {"password", STRING, String.class}}, STRING, String.class);
        return invokeString(oper, new Object[] {csvDescription, urlHint, fileData, mimeType, username, password});
    }

    /**
     * All three status figures are sent as strings, not numbers.
     */
    public String saveNeliotaStatus(String hrsOfLunarObservation, String tBOfLunarImages, String neoLunarImpactEvents, String username, String password) throws RemoteException {
        OperationDesc oper = operation("SaveNeliotaStatus", new Object[][] {
                {"hrsOfLunarObservation", STRING, String.class}, {"tBOfLunarImages", STRING, String.class},
                {"neoLunarImpactEvents", STRING, String.class}, {"username", STRING, String.class},
                {"password", STRING, String.class}}, STRING, String.class);
        return invokeString(oper, new Object[] {hrsOfLunarObservation, tBOfLunarImages, neoLunarImpactEvents,
                username, password});
    }

    /**
     * The compressed file's bytes go as base64 binary; the int result comes back through
     * invokeInt.
     */
    public int saveDownloadOrderCompressedFile(int orderId, String filename, String fileExtension, byte[] data) throws RemoteException {
        OperationDesc oper = operation("SaveDownloadOrderCompressedFile", new Object[][] {
                {"orderId", INT, int.class}, {"filename", STRING, String.class},
                {"fileExtension", STRING, String.class}, {"data", BASE64, byte[].class}}, INT, int.class);
        return invokeInt(oper, new Object[] {orderId, filename, fileExtension, data});
    }
}
