/*
 * Wraps the SOAP port behind the same interface, creating the stub lazily through a fresh locator
 * and keeping an endpoint value in step with it. The endpoint field and the stub's standard
 * JAX-RPC endpoint address property are synchronised in both directions: a preset endpoint is
 * pushed onto a new stub, otherwise the stub's default address is read back into the field. Each
 * service method retries initialisation when no stub exists, then forwards its arguments unchanged
 * and returns the remote result or lets RemoteException propagate.
 */
package gr.selvalor.astro.neliota.webservices;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

public class DetectedEventServiceSoapProxy implements DetectedEventServiceSoap {

    /**
     * Null until a caller supplies an endpoint or initialisation reads the stub's default address.
     */
    private String _endpoint = null;
    /**
     * Stays null when the locator fails to build a stub; every forwarding method retries
     * initialisation in that case.
     */
    private DetectedEventServiceSoap detectedEventServiceSoap = null;

    public DetectedEventServiceSoapProxy() {
        _initDetectedEventServiceSoapProxy();
    }

    /**
     * The endpoint is stored before initialisation so that it overrides the locator's default
     * address on the new stub.
     */
    public DetectedEventServiceSoapProxy(String endpoint) {
        _endpoint = endpoint;
        _initDetectedEventServiceSoapProxy();
    }

    private void _initDetectedEventServiceSoapProxy() {
        try {
            // A new locator is made on each attempt, so its own default address and port name
            // apply, not changes made to any other locator instance.
            detectedEventServiceSoap = (new DetectedEventServiceLocator()).getDetectedEventServiceSoap();
            if (detectedEventServiceSoap != null) {
                // The direction of the sync depends on whether an endpoint was set first; for
                // example the no-argument constructor ends with the field holding the locator's
                // default address.
                if (_endpoint != null)
                    ((Stub) detectedEventServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                else
                    _endpoint = (String) ((Stub) detectedEventServiceSoap)._getProperty("javax.xml.rpc.service.endpoint.address");
            }

        } catch (ServiceException serviceException) {
        }
    }

    public String getEndpoint() {
        return _endpoint;
    }

    /**
     * When no stub exists yet the value is only stored, and the next initialisation applies it to
     * the stub it creates.
     */
    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
        if (detectedEventServiceSoap != null)
            ((Stub) detectedEventServiceSoap)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);

    }

    /**
     * Exposes the underlying stub after attempting initialisation; it can still be null if
     * creation fails.
     */
    public DetectedEventServiceSoap getDetectedEventServiceSoap() {
        if (detectedEventServiceSoap == null)
            _initDetectedEventServiceSoapProxy();
        return detectedEventServiceSoap;
    }

    /**
     * Forwards every event field in the order the interface declares; positions must match exactly
     * because many adjacent parameters are strings.
     */
    public String saveDetectedEvent(int eventID, String eventName, String eventDescription, String eventType, String eventDateTimeUT, String solarLong, int numOfCameras, String lunarLat, String lunarLong, String duration, String airMass, String altitude, String azimuth, String peakRMag, String peakIMag, String peakLumEnergyJ, byte[] thumbnailData, byte[] thumbI, byte[] thumbR, String thumbnailMimeType, int sizeInBytes, int compressedSizeInBytes, boolean validated, String validatedBy, String dateLastUpdated, String updatedBy, boolean visible, String username, String password) throws RemoteException {
        if (detectedEventServiceSoap == null)
            _initDetectedEventServiceSoapProxy();
        return detectedEventServiceSoap.saveDetectedEvent(eventID, eventName, eventDescription, eventType, eventDateTimeUT, solarLong, numOfCameras, lunarLat, lunarLong, duration, airMass, altitude, azimuth, peakRMag, peakIMag, peakLumEnergyJ, thumbnailData, thumbI, thumbR, thumbnailMimeType, sizeInBytes, compressedSizeInBytes, validated, validatedBy, dateLastUpdated, updatedBy, visible, username, password);
    }

    /**
     * Returns the service's integer status for the deletion as received.
     */
    public int deleteDetectedEvent(String eventName, String username, String password) throws RemoteException {
        if (detectedEventServiceSoap == null)
            _initDetectedEventServiceSoapProxy();
        return detectedEventServiceSoap.deleteDetectedEvent(eventName, username, password);
    }

    /**
     * Unlike the other calls this one takes no credentials; the result code is passed back
     * untouched.
     */
    public int orderFileTranfserCompleted(int orderId, String filename) throws RemoteException {
        if (detectedEventServiceSoap == null)
            _initDetectedEventServiceSoapProxy();
        return detectedEventServiceSoap.orderFileTranfserCompleted(orderId, filename);
    }

    /**
     * Credentials and the statistic type go through as given; the returned string is the service's
     * result.
     */
    public String deleteStatType(String statType, String username, String password) throws RemoteException {
        if (detectedEventServiceSoap == null)
            _initDetectedEventServiceSoapProxy();
        return detectedEventServiceSoap.deleteStatType(statType, username, password);
    }

    /**
     * The file bytes are sent unchanged along with the description, URL hint and MIME type.
     */
    public java.lang.String publishCsv(java.lang.String csvDescription, java.lang.String urlHint, byte[] fileData, java.lang.String mimeType, java.lang.String username, java.lang.String password) throws java.rmi.RemoteException {
        if (detectedEventServiceSoap == null)
            _initDetectedEventServiceSoapProxy();
        return detectedEventServiceSoap.publishCsv(csvDescription, urlHint, fileData, mimeType, username, password);
    }

    /**
     * All three status values travel as strings; no formatting or validation happens here.
     */
    public java.lang.String saveNeliotaStatus(java.lang.String hrsOfLunarObservation, java.lang.String tBOfLunarImages, java.lang.String neoLunarImpactEvents, java.lang.String username, java.lang.String password) throws java.rmi.RemoteException {
        if (detectedEventServiceSoap == null)
            _initDetectedEventServiceSoapProxy();
        return detectedEventServiceSoap.saveNeliotaStatus(hrsOfLunarObservation, tBOfLunarImages, neoLunarImpactEvents, username, password);
    }

    /**
     * The data array is forwarded as given together with the order id, file name and extension.
     */
    public int saveDownloadOrderCompressedFile(int orderId, java.lang.String filename, java.lang.String fileExtension, byte[] data) throws java.rmi.RemoteException {
        if (detectedEventServiceSoap == null)
            _initDetectedEventServiceSoapProxy();
        return detectedEventServiceSoap.saveDownloadOrderCompressedFile(orderId, filename, fileExtension, data);
    }

    /**
     * Statistic metadata and image bytes are forwarded unchanged; the returned string comes
     * straight from the service.
     */
    public java.lang.String saveEventStatistic(java.lang.String title, java.lang.String subTitle, java.lang.String statType, byte[] imageData, java.lang.String mimeType, java.lang.String dateRangeFrom, java.lang.String dateRangeTo, int orderIndex, boolean visible, java.lang.String addedBy, java.lang.String username, java.lang.String password) throws java.rmi.RemoteException {
        if (detectedEventServiceSoap == null)
            _initDetectedEventServiceSoapProxy();
        return detectedEventServiceSoap.saveEventStatistic(title, subTitle, statType, imageData, mimeType, dateRangeFrom, dateRangeTo, orderIndex, visible, addedBy, username, password);
    }


}
