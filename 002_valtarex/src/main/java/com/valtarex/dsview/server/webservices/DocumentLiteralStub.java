package com.valtarex.dsview.server.webservices;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;

/**
 * Common part of the client binding stubs of the web services: each operation sends its one
 * request wrapper as a document/literal SOAP call to the stub's endpoint and returns the
 * deserialised response. The beans of the service are registered with every call by the XML type
 * their TypeDesc names.
 */
public abstract class DocumentLiteralStub extends org.apache.axis.client.Stub {
    private final Class[] m_beanClasses;

    protected DocumentLiteralStub(java.net.URL endpointURL, javax.xml.rpc.Service service,
                                  Class[] beanClasses) throws org.apache.axis.AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service)super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
        m_beanClasses = beanClasses;
    }

    /**
     * A new call carrying what was set on this stub: session, credentials, endpoint, timeout,
     * port name and properties.
     */
    protected Call createCall() throws RemoteException {
        try {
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
            call.setTargetEndpointAddress(super.cachedEndpoint);
            if (super.cachedTimeout != null) {
                call.setTimeout(super.cachedTimeout);
            }
            if (super.cachedPortName != null) {
                call.setPortName(super.cachedPortName);
            }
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
     * Sends one operation. The parameter element and its type, the response element and its type
     * are those of the service's schema; the SOAPAction is the one the server's skeleton declares.
     */
    protected Object invoke(String szOperation, String szSoapAction,
                            QName paramElement, QName paramType, Object param,
                            QName returnElement, QName returnType, Class returnClass)
            throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        OperationDesc oper = new OperationDesc();
        oper.setName(szOperation);
        oper.addParameter(new ParameterDesc(paramElement, ParameterDesc.IN, paramType,
                param == null ? Object.class : param.getClass(), false, false));
        oper.setReturnType(returnType);
        oper.setReturnClass(returnClass);
        oper.setReturnQName(returnElement);
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);

        Call call = createCall();
        call.setOperation(oper);
        call.setUseSOAPAction(true);
        call.setSOAPActionURI(szSoapAction);
        call.setEncodingStyle(null);
        call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        call.setSOAPVersion(org.apache.axis.soap.SOAPConstants.SOAP11_CONSTANTS);
        call.setOperationName(new QName("", szOperation));
        for (int i = 0; i < m_beanClasses.length; i++) {
            Class cls = m_beanClasses[i];
            QName xmlType = TypeDesc.getTypeDescForClass(cls).getXmlType();
            if (isEnumeration(cls)) {
                call.registerTypeMapping(cls, xmlType, new EnumSerializerFactory(cls, xmlType),
                        new EnumDeserializerFactory(cls, xmlType));
            } else {
                call.registerTypeMapping(cls, xmlType, new BeanSerializerFactory(cls, xmlType),
                        new BeanDeserializerFactory(cls, xmlType));
            }
        }
        setRequestHeaders(call);
        setAttachments(call);
        Object resp = call.invoke(new Object[] {param});
        if (resp instanceof RemoteException) {
            throw (RemoteException)resp;
        }
        extractAttachments(call);
        return org.apache.axis.utils.JavaUtils.convert(resp, returnClass);
    }

    /**
     * The enumerations of the schemas (FaultType, SeverityCodeType) are looked up by their token
     * through a static fromValue.
     */
    private static boolean isEnumeration(Class cls) {
        try {
            cls.getMethod("fromValue", new Class[] {org.apache.axis.types.Token.class});
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
