/*
 * Client-side proxy that turns each IPMIProxy method into one SOAP 1.1 RPC/encoded request. Every
 * operation method packs its parameter names, XML schema types and argument values into three
 * parallel arrays. It hands them to invoke, together with the expected return XML type and Java
 * class, or two nulls for a void operation. invoke gets a fresh Call from createCall, which copies
 * the session, credential, timeout, port and property settings held in the inherited Stub fields.
 * invoke then registers the bean mappings, sends the request and converts the reply. The endpoint
 * stored by the constructor must be non-null, because invoke will not build a call without one.
 */
package com.valtarex.osa.ipmi;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedShort;

/**
 * Client stub of the IPMI proxy service of an appliance: every IPMIProxy operation is an
 * RPC/encoded SOAP call to the proxy's endpoint, the one AsxrHelper.locateService gives.
 */
public class IPMIProxyServiceBindingStub extends org.apache.axis.client.Stub implements IPMIProxy {
    /**
     * Namespace of the service. It qualifies the operation names, the bean XML types, the ArrayOf
     * type names and the prefix of every SOAPAction.
     */
    private static final String NS = "urn:IPMIProxyService";
    /**
     * Namespace of the built-in XML Schema types such as string, int and unsignedShort, reached
     * through xsd() for simple parameters and return values.
     */
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    /**
     * The structures the proxy returns, registered with every call by the XML type their TypeDesc
     * names, together with the SOAP arrays of them.
     */
    private static final Class[] BEANS = {
        BMCInfo.class, DiscreteSensorInfo.class, DiscreteSensormapInfo.class, FRUInfo.class, LANConfInfo.class,
        LanAlertDestination.class, NumericSensorInfo.class, NumericSensormapInfo.class, Port.class,
        QueryDiscoveryStatusRes.class, SELRecord.class, SELRecordmap.class, StartDiscoveryRes.class, UsArray.class
    };

    /**
     * Builds a stub with a new Axis service and no endpoint, so every operation on it throws
     * NoEndPointException for as long as cachedEndpoint stays null.
     */
    public IPMIProxyServiceBindingStub() throws org.apache.axis.AxisFault {
        this(null, null);
    }

    public IPMIProxyServiceBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws org.apache.axis.AxisFault {
        // A null service is replaced by a new Axis client Service, which satisfies the cast to
        // org.apache.axis.client.Service that sets the type mapping version.
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            // A service supplied by the caller is kept as given, and the cast that follows needs
            // it to be an org.apache.axis.client.Service, otherwise the constructor throws
            // ClassCastException.
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
        // The endpoint is only stored here and no connection is opened. A null URL is accepted,
        // but it makes invoke stop before it builds a call.
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Qualifies a built-in schema type name. For example, xsd("unsignedInt") gives the unsignedInt
     * QName in the XML Schema namespace.
     */
    private static QName xsd(String szName) {
        return new QName(XSD_NS, szName);
    }

    /**
     * Qualifies a type defined by the service. For example, type("LanAlertDestination") gives that
     * local name in urn:IPMIProxyService, which is the return type the stub declares for
     * getLanAlertDestination.
     */
    private static QName type(String szName) {
        return new QName(NS, szName);
    }

    /**
     * Keeps only the item's local name, prefixes it with ArrayOf and puts the result in the
     * service namespace whatever the item's own namespace is. For example, arrayOf(type("Port"))
     * gives ArrayOfPort in urn:IPMIProxyService.
     */
    private static QName arrayOf(QName item) {
        return new QName(NS, "ArrayOf" + item.getLocalPart());
    }

    /**
     * A new call carrying what was set on this stub: session, credentials, endpoint, timeout,
     * port name and properties.
     */
    protected Call createCall() throws RemoteException {
        try {
            // _createCall comes from the Axis Stub base class and builds the call on the service
            // chosen in the constructor.
            Call call = super._createCall();
            // Session handling is copied only when it was explicitly set on the stub, so a stub
            // that never set it leaves the call's own default in place.
            if (super.maintainSessionSet) {
                call.setMaintainSession(super.maintainSession);
            }
            if (super.cachedUsername != null) {
                call.setUsername(super.cachedUsername);
            }
            if (super.cachedPassword != null) {
                call.setPassword(super.cachedPassword);
            }
            // The endpoint is set without a check because invoke has already rejected a null
            // cachedEndpoint before it calls this method.
            call.setTargetEndpointAddress(super.cachedEndpoint);
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
            // Every property put on the stub is set on each new call, so a property set once on
            // the stub applies to every later operation.
            java.util.Enumeration keys = super.cachedProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                call.setProperty(key, super.cachedProperties.get(key));
            }
            return call;
        } catch (javax.xml.rpc.ServiceException e) {
            throw new org.apache.axis.AxisFault("Failure trying to get the Call object", e);
        }
    }

    /**
     * Sends one operation: the arguments in the order of their names and types, the result of
     * the given type, or null for a one-way void operation.
     */
    private Object invoke(String szOperation, String[] aszNames, QName[] types, Object[] args,
                          QName returnType, Class returnClass) throws RemoteException {
        // This check runs before the call is built, so with no endpoint nothing is created or
        // sent.
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call call = createCall();
        // On each new call, registers a bean serializer and deserializer for every class in BEANS
        // under the XML type its TypeDesc declares. It also maps the matching Java array class to
        // the ArrayOf name of that type. The registration repeats for every operation because each
        // call starts empty. A new bean that the service returns must be added to BEANS, or the
        // call has no mapping for it.
        for (int i = 0; i < BEANS.length; i++) {
            // getTypeDescForClass reads the TypeDesc that the bean publishes, so every class
            // listed in BEANS must expose one. The XML type that the mapping uses is whatever that
            // TypeDesc sets.
            QName xmlType = org.apache.axis.description.TypeDesc.getTypeDescForClass(BEANS[i]).getXmlType();
            call.registerTypeMapping(BEANS[i], xmlType, new BeanSerializerFactory(BEANS[i], xmlType),
                    new BeanDeserializerFactory(BEANS[i], xmlType));
            // A zero-length array instance is made only to get the array class, for example
            // Port[].class for Port.
            Class arrayClass = java.lang.reflect.Array.newInstance(BEANS[i], 0).getClass();
            call.registerTypeMapping(arrayClass, arrayOf(xmlType), new ArraySerializerFactory(arrayClass, arrayOf(xmlType)),
                    new ArrayDeserializerFactory());
        }
        call.setUseSOAPAction(true);
        // Each operation gets its own SOAPAction. For example, getAllPorts sends
        // urn:IPMIProxyService#getAllPorts.
        call.setSOAPActionURI(NS + "#" + szOperation);
        // SOAP 1.1 encoding, together with an operation QName in the service namespace, makes the
        // request RPC/encoded with the operation name as the body element.
        call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
        call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        call.setOperationName(new QName(NS, szOperation));
        // Parameters are added by index, so aszNames, types and args must have the same length and
        // order. A types array shorter than aszNames throws ArrayIndexOutOfBoundsException.
        // Zero-length arrays send the operation with no parameters. The parameter names carry no
        // namespace.
        for (int i = 0; i < aszNames.length; i++) {
            call.addParameter(new QName("", aszNames[i]), types[i], javax.xml.rpc.ParameterMode.IN);
        }
        // A null returnType marks a void operation: the call expects no value back and returnClass
        // is not used.
        if (returnType == null) {
            call.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);
        } else {
            call.setReturnType(returnType, returnClass);
        }
        // setRequestHeaders and setAttachments, inherited from Stub, add to the request any
        // headers and attachments set on the stub.
        setRequestHeaders(call);
        setAttachments(call);
        // The argument values are sent in the order in which the parameters were added above.
        Object resp = call.invoke(args);
        // A RemoteException that comes back as the response value is thrown instead of returned,
        // so callers see it as a failed operation.
        if (resp instanceof RemoteException) {
            throw (RemoteException)resp;
        }
        // Attachments are collected only after a normal reply. A RemoteException thrown just
        // before this line skips this step.
        extractAttachments(call);
        // JavaUtils.convert adapts the deserialized value to returnClass, for example an array
        // reply to Port[]. Void operations return null whatever came back.
        return returnType == null ? null : org.apache.axis.utils.JavaUtils.convert(resp, returnClass);
    }

    /**
     * Each void operation passes null for the return type and class, so invoke returns null and
     * the method drops it.
     */
    public void setPort(UnsignedInt port, String szMAC, String szAppType) throws RemoteException {
        invoke("setPort", new String[] {"port", "szMAC", "szAppType"}, new QName[] {xsd("unsignedInt"), xsd("string"), xsd("string")}, new Object[] {port, szMAC, szAppType},
                null, null);
    }

    public void updateOOBParam(UnsignedInt port, String szAddress, String szWebServer, UnsignedShort usWebPort) throws RemoteException {
        invoke("updateOOBParam", new String[] {"port", "szAddress", "szWebServer", "usWebPort"}, new QName[] {xsd("unsignedInt"), xsd("string"), xsd("string"), xsd("unsignedShort")}, new Object[] {port, szAddress, szWebServer, usWebPort},
                null, null);
    }

    /**
     * Typed operations cast the converted result, and a null reply passes through the cast as
     * null.
     */
    public UnsignedInt getPortByAlias(String alias) throws RemoteException {
        Object result = invoke("getPortByAlias", new String[] {"alias"}, new QName[] {xsd("string")}, new Object[] {alias},
                xsd("unsignedInt"), UnsignedInt.class);
        return (UnsignedInt) result;
    }

    public void cleanPort(UnsignedInt port) throws RemoteException {
        invoke("cleanPort", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                null, null);
    }

    /**
     * getAllPorts and getInitializedPorts both expect ArrayOfPort and differ only in the operation
     * name and the SOAPAction.
     */
    public Port[] getAllPorts() throws RemoteException {
        Object result = invoke("getAllPorts", new String[] {}, new QName[] {}, new Object[] {},
                arrayOf(type("Port")), Port[].class);
        return (Port[]) result;
    }

    public Port[] getInitializedPorts() throws RemoteException {
        Object result = invoke("getInitializedPorts", new String[] {}, new QName[] {}, new Object[] {},
                arrayOf(type("Port")), Port[].class);
        return (Port[]) result;
    }

    /**
     * Unlike the bean arrays, this reply is declared as a generic SOAP array. invoke then converts
     * it to UnsignedInt[].
     */
    public UnsignedInt[] getUnusedPorts() throws RemoteException {
        Object result = invoke("getUnusedPorts", new String[] {}, new QName[] {}, new Object[] {},
                org.apache.axis.Constants.SOAP_ARRAY, UnsignedInt[].class);
        return (UnsignedInt[]) result;
    }

    public String getVersion(UnsignedShort type) throws RemoteException {
        Object result = invoke("getVersion", new String[] {"type"}, new QName[] {xsd("unsignedShort")}, new Object[] {type},
                xsd("string"), String.class);
        return (String) result;
    }

    public void chmod(UnsignedShort owner, UnsignedShort group, UnsignedShort permission, String filename) throws RemoteException {
        invoke("chmod", new String[] {"owner", "group", "permission", "filename"}, new QName[] {xsd("unsignedShort"), xsd("unsignedShort"), xsd("unsignedShort"), xsd("string")}, new Object[] {owner, group, permission, filename},
                null, null);
    }

    public void chown(String szOwner, String szGroup, String szFilename) throws RemoteException {
        invoke("chown", new String[] {"szOwner", "szGroup", "szFilename"}, new QName[] {xsd("string"), xsd("string"), xsd("string")}, new Object[] {szOwner, szGroup, szFilename},
                null, null);
    }

    public String md5Sum(String szFilename) throws RemoteException {
        Object result = invoke("md5Sum", new String[] {"szFilename"}, new QName[] {xsd("string")}, new Object[] {szFilename},
                xsd("string"), String.class);
        return (String) result;
    }

    public void move(String szSource, String szDestination) throws RemoteException {
        invoke("move", new String[] {"szSource", "szDestination"}, new QName[] {xsd("string"), xsd("string")}, new Object[] {szSource, szDestination},
                null, null);
    }

    public void reboot() throws RemoteException {
        invoke("reboot", new String[] {}, new QName[] {}, new Object[] {},
                null, null);
    }

    /**
     * The int result comes back as an Integer and is unboxed here, so the reply must carry a
     * value; a null reply makes intValue throw NullPointerException.
     */
    public int getFlashStatus() throws RemoteException {
        Object result = invoke("getFlashStatus", new String[] {}, new QName[] {}, new Object[] {},
                xsd("int"), Integer.class);
        return ((Integer) result).intValue();
    }

    public void flash(UnsignedShort nImageType, String szFilename) throws RemoteException {
        invoke("flash", new String[] {"nImageType", "szFilename"}, new QName[] {xsd("unsignedShort"), xsd("string")}, new Object[] {nImageType, szFilename},
                null, null);
    }

    public StartDiscoveryRes startDiscovery(String szStartIP, String szEndIP, String szOptions) throws RemoteException {
        Object result = invoke("startDiscovery", new String[] {"szStartIP", "szEndIP", "szOptions"}, new QName[] {xsd("string"), xsd("string"), xsd("string")}, new Object[] {szStartIP, szEndIP, szOptions},
                type("StartDiscoveryRes"), StartDiscoveryRes.class);
        return (StartDiscoveryRes) result;
    }

    public QueryDiscoveryStatusRes queryDiscoveryStatus(String szTaskID) throws RemoteException {
        Object result = invoke("queryDiscoveryStatus", new String[] {"szTaskID"}, new QName[] {xsd("string")}, new Object[] {szTaskID},
                type("QueryDiscoveryStatusRes"), QueryDiscoveryStatusRes.class);
        return (QueryDiscoveryStatusRes) result;
    }

    public void cancelDiscovery(String szTaskID) throws RemoteException {
        invoke("cancelDiscovery", new String[] {"szTaskID"}, new QName[] {xsd("string")}, new Object[] {szTaskID},
                null, null);
    }

    /**
     * The reply is a generic SOAP array, handled like getUnusedPorts but converted to String[].
     */
    public String[] getDiscoveryResult(String szTaskID) throws RemoteException {
        Object result = invoke("getDiscoveryResult", new String[] {"szTaskID"}, new QName[] {xsd("string")}, new Object[] {szTaskID},
                org.apache.axis.Constants.SOAP_ARRAY, String[].class);
        return (String[]) result;
    }

    public BMCInfo[] getBMCInfo(UnsignedInt port) throws RemoteException {
        Object result = invoke("getBMCInfo", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                arrayOf(type("BMCInfo")), BMCInfo[].class);
        return (BMCInfo[]) result;
    }

    public LANConfInfo[] getLANConfInfo(UnsignedInt port) throws RemoteException {
        Object result = invoke("getLANConfInfo", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                arrayOf(type("LANConfInfo")), LANConfInfo[].class);
        return (LANConfInfo[]) result;
    }

    public FRUInfo[] getFRUInfo(UnsignedInt port) throws RemoteException {
        Object result = invoke("getFRUInfo", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                arrayOf(type("FRUInfo")), FRUInfo[].class);
        return (FRUInfo[]) result;
    }

    public NumericSensormapInfo[] getNumericSensormapInfo(UnsignedInt port) throws RemoteException {
        Object result = invoke("getNumericSensormapInfo", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                arrayOf(type("NumericSensormapInfo")), NumericSensormapInfo[].class);
        return (NumericSensormapInfo[]) result;
    }

    public NumericSensorInfo[] getNumericSensorInfo(UnsignedInt port) throws RemoteException {
        Object result = invoke("getNumericSensorInfo", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                arrayOf(type("NumericSensorInfo")), NumericSensorInfo[].class);
        return (NumericSensorInfo[]) result;
    }

    public DiscreteSensormapInfo[] getDiscreteSensormapInfo(UnsignedInt port) throws RemoteException {
        Object result = invoke("getDiscreteSensormapInfo", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                arrayOf(type("DiscreteSensormapInfo")), DiscreteSensormapInfo[].class);
        return (DiscreteSensormapInfo[]) result;
    }

    public DiscreteSensorInfo[] getDiscreteSensorInfo(UnsignedInt port) throws RemoteException {
        Object result = invoke("getDiscreteSensorInfo", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                arrayOf(type("DiscreteSensorInfo")), DiscreteSensorInfo[].class);
        return (DiscreteSensorInfo[]) result;
    }

    public SELRecordmap[] getSELRecordmap(UnsignedInt port, UnsignedShort entityId, UnsignedShort entityInstance) throws RemoteException {
        Object result = invoke("getSELRecordmap", new String[] {"port", "entityId", "entityInstance"}, new QName[] {xsd("unsignedInt"), xsd("unsignedShort"), xsd("unsignedShort")}, new Object[] {port, entityId, entityInstance},
                arrayOf(type("SELRecordmap")), SELRecordmap[].class);
        return (SELRecordmap[]) result;
    }

    public SELRecord[] getSELRecord(UnsignedInt port, UnsignedShort recordType, UnsignedShort recordMask) throws RemoteException {
        Object result = invoke("getSELRecord", new String[] {"port", "recordType", "recordMask"}, new QName[] {xsd("unsignedInt"), xsd("unsignedShort"), xsd("unsignedShort")}, new Object[] {port, recordType, recordMask},
                arrayOf(type("SELRecord")), SELRecord[].class);
        return (SELRecord[]) result;
    }

    public int getSELCount(UnsignedInt port) throws RemoteException {
        Object result = invoke("getSELCount", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                xsd("int"), Integer.class);
        return ((Integer) result).intValue();
    }

    public void clearSELLog(UnsignedInt port) throws RemoteException {
        invoke("clearSELLog", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                null, null);
    }

    public void power(UnsignedInt port, UnsignedInt action) throws RemoteException {
        invoke("power", new String[] {"port", "action"}, new QName[] {xsd("unsignedInt"), xsd("unsignedInt")}, new Object[] {port, action},
                null, null);
    }

    public void powerOn(UnsignedInt port) throws RemoteException {
        invoke("powerOn", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                null, null);
    }

    public void powerOff(UnsignedInt port) throws RemoteException {
        invoke("powerOff", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                null, null);
    }

    public void powerCycle(UnsignedInt port) throws RemoteException {
        invoke("powerCycle", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                null, null);
    }

    public void identify(UnsignedInt port, UnsignedInt intervalSeconds, UnsignedInt forceSeconds) throws RemoteException {
        invoke("identify", new String[] {"port", "intervalSeconds", "forceSeconds"}, new QName[] {xsd("unsignedInt"), xsd("unsignedInt"), xsd("unsignedInt")}, new Object[] {port, intervalSeconds, forceSeconds},
                null, null);
    }

    /**
     * The Boolean result is unboxed the same way as getFlashStatus, so a null reply throws
     * NullPointerException.
     */
    public boolean getPowerStatus(UnsignedInt port) throws RemoteException {
        Object result = invoke("getPowerStatus", new String[] {"port"}, new QName[] {xsd("unsignedInt")}, new Object[] {port},
                xsd("boolean"), Boolean.class);
        return ((Boolean) result).booleanValue();
    }

    public void setLanAlertDestination(String szIP, UnsignedShort channel) throws RemoteException {
        invoke("setLanAlertDestination", new String[] {"szIP", "channel"}, new QName[] {xsd("string"), xsd("unsignedShort")}, new Object[] {szIP, channel},
                null, null);
    }

    public LanAlertDestination getLanAlertDestination() throws RemoteException {
        Object result = invoke("getLanAlertDestination", new String[] {}, new QName[] {}, new Object[] {},
                type("LanAlertDestination"), LanAlertDestination.class);
        return (LanAlertDestination) result;
    }

    /**
     * The short array is sent as a generic SOAP array after an unsignedByte index, and an
     * UnsignedByte holds only 0 to 255.
     */
    public void setLanAlertFilter(UnsignedByte pefIndex, short[] pefConfig) throws RemoteException {
        invoke("setLanAlertFilter", new String[] {"pefIndex", "pefConfig"}, new QName[] {xsd("unsignedByte"), org.apache.axis.Constants.SOAP_ARRAY}, new Object[] {pefIndex, pefConfig},
                null, null);
    }

    /**
     * The reply is declared as a generic SOAP array and converted to short[] before the cast.
     */
    public short[] getLanAlertFilter(UnsignedByte pefIndex) throws RemoteException {
        Object result = invoke("getLanAlertFilter", new String[] {"pefIndex"}, new QName[] {xsd("unsignedByte")}, new Object[] {pefIndex},
                org.apache.axis.Constants.SOAP_ARRAY, short[].class);
        return (short[]) result;
    }

    public boolean getLanAlertConfigurationStatus(UnsignedByte channel) throws RemoteException {
        Object result = invoke("getLanAlertConfigurationStatus", new String[] {"channel"}, new QName[] {xsd("unsignedByte")}, new Object[] {channel},
                xsd("boolean"), Boolean.class);
        return ((Boolean) result).booleanValue();
    }

    public void setLanAlertConfigurationStatus(UnsignedByte alertstatus, UnsignedByte channel) throws RemoteException {
        invoke("setLanAlertConfigurationStatus", new String[] {"alertstatus", "channel"}, new QName[] {xsd("unsignedByte"), xsd("unsignedByte")}, new Object[] {alertstatus, channel},
                null, null);
    }
}
