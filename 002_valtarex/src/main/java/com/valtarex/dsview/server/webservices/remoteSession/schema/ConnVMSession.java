/*
 * Wraps one ConnVMSessionRequestType so Axis can send it as the connVMSession document/literal
 * element. A static TypeDesc, built when the class loads, names the anonymous element type and
 * maps the single nested field. Both converter factories hand that one descriptor to Axis's bean
 * serializer and deserializer.
 */
package com.valtarex.dsview.server.webservices.remoteSession.schema;

/**
 * Document/literal wrapper of the connVMSession element: the request the connVMSession operation takes.
 */
public class ConnVMSession implements java.io.Serializable {
    /**
     * May be null; because minOccurs is 0, the nested element is then left out of the request.
     */
    private ConnVMSessionRequestType connVMSessionRequestType;

    public ConnVMSession() {
    }

    public ConnVMSessionRequestType getConnVMSessionRequestType() {
        return connVMSessionRequestType;
    }

    public void setConnVMSessionRequestType(ConnVMSessionRequestType connVMSessionRequestType) {
        this.connVMSessionRequestType = connVMSessionRequestType;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ConnVMSession.class, true);

    static {
        // The leading '>' is the Axis form for the anonymous type of the global connVMSession
        // element, and RemoteSessionServiceBindingStub passes this same name as the request type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", ">connVMSession"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Must match the bean property behind getConnVMSessionRequestType and
        // setConnVMSessionRequestType.
        elemField.setFieldName("connVMSessionRequestType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "connVMSessionRequestType"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "ConnVMSessionRequestType"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored; each call returns a new serializer that shares typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
