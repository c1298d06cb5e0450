/*
 * Builds Apache Axis client stubs for the single SOAP port of a detected-event web service. The
 * endpoint address and WSDD port name held by each locator are read whenever a stub is created, so
 * their setters only affect stubs made afterwards. The no-argument getter turns the stored address
 * into a URL and delegates to the URL overload, while the generic JAX-RPC getPort and
 * setEndpointAddress calls funnel into the same members and recognise only the port name
 * DetectedEventServiceSoap.
 */
package gr.selvalor.astro.neliota.webservices;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class DetectedEventServiceLocator extends Service implements DetectedEventService {

    public DetectedEventServiceLocator() {
    }


    /**
     * Passes the engine configuration to the Axis Service base; stubs built here receive this
     * locator as their service.
     */
    public DetectedEventServiceLocator(EngineConfiguration config) {
        super(config);
    }

    /**
     * Lets the Axis base describe the service from a WSDL location under the given qualified name;
     * failures surface as ServiceException.
     */
    public DetectedEventServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for DetectedEventServiceSoap
    private String DetectedEventServiceSoap_address = "http://203.0.113.10/NeliotaServices/DetectedEventService.asmx";

    public String getDetectedEventServiceSoapAddress() {
        return DetectedEventServiceSoap_address;
    }

    // The WSDD service name defaults to the port name.
    private String DetectedEventServiceSoapWSDDServiceName = "DetectedEventServiceSoap";

    public String getDetectedEventServiceSoapWSDDServiceName() {
        return DetectedEventServiceSoapWSDDServiceName;
    }

    /**
     * Changes the port name set on stubs created after this call; stubs already built keep their
     * name.
     */
    public void setDetectedEventServiceSoapWSDDServiceName(String name) {
        DetectedEventServiceSoapWSDDServiceName = name;
    }

    public DetectedEventServiceSoap getDetectedEventServiceSoap() throws ServiceException {
       URL endpoint;
        try {
            // A malformed stored address is rethrown as ServiceException, so no stub is created.
            endpoint = new URL(DetectedEventServiceSoap_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getDetectedEventServiceSoap(endpoint);
    }

    public DetectedEventServiceSoap getDetectedEventServiceSoap(URL portAddress) throws ServiceException {
        try {
            // The stub is bound to the given URL and to this locator, so its address is fixed at
            // creation. An AxisFault here yields null rather than an exception, so callers must
            // check the result.
            DetectedEventServiceSoapStub _stub = new DetectedEventServiceSoapStub(portAddress, this);
            _stub.setPortName(getDetectedEventServiceSoapWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            return null;
        }
    }

    /**
     * Replaces the address used by later no-argument stub creation and by getPort; stubs already
     * built keep their URL.
     */
    public void setDetectedEventServiceSoapEndpointAddress(String address) {
        DetectedEventServiceSoap_address = address;
    }


    // If port interface supports no WSDD-named ports,
    // use the first "proper" port we see.
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // The port interface or any subtype of it gets a stub at the stored address; a bad URL
            // or stub failure is wrapped as ServiceException.
            if (DetectedEventServiceSoap.class.isAssignableFrom(serviceEndpointInterface)) {
                DetectedEventServiceSoapStub _stub = new DetectedEventServiceSoapStub(new URL(DetectedEventServiceSoap_address), this);
                _stub.setPortName(getDetectedEventServiceSoapWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    // If port interface only supports one WSDD-named port,
    // return that port_
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // Without a port name the choice falls back to matching the interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so this local name under any namespace yields the stub
        // at the stored address.
        if ("DetectedEventServiceSoap".equals(inputPortName)) {
            return getDetectedEventServiceSoap();
        }
        else  {
            // Other names still need a compatible interface; the resulting stub is relabelled with
            // the full qualified name given.
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("http://neliota.astro.selvalor.gr/webservices", "DetectedEventService");
    }

    private HashSet ports = null;

    /**
     * The set is built on the first call and then holds the one port name in the service
     * namespace.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("http://neliota.astro.selvalor.gr/webservices", "DetectedEventServiceSoap"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

// Only this exact port name is accepted; any other name, including null, raises ServiceException.
if ("DetectedEventServiceSoap".equals(portName)) {
            setDetectedEventServiceSoapEndpointAddress(address);
        }

        else { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // Only the local part of the qualified name is matched, so the namespace is ignored.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
