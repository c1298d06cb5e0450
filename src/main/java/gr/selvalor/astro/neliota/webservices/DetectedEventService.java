/*
 * Declares the JAX-RPC service for detected events: reading the default SOAP address and obtaining
 * the port stub at that or a given URL.
 */
package gr.selvalor.astro.neliota.webservices;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface DetectedEventService extends Service {
    public String getDetectedEventServiceSoapAddress();

    public DetectedEventServiceSoap getDetectedEventServiceSoap() throws ServiceException;

    public DetectedEventServiceSoap getDetectedEventServiceSoap(URL portAddress) throws ServiceException;
}
