/*
 * Wraps a single TerminateVMSessionRequestType as the content of the terminateVMSession request
 * element and describes that nesting to Axis. The static block registers one optional child
 * element, typed by the named request type, and both factory methods reuse that descriptor.
 */
package com.valtarex.dsview.server.webservices.remoteSession.schema;

/**
 * Document/literal wrapper of the terminateVMSession element: the request the terminateVMSession operation takes.
 */
public class TerminateVMSession implements java.io.Serializable {
    /**
     * Stays null until set, and stays null after deserializing a wrapper that has no
     * terminateVMSessionRequestType child, because minOccurs is 0.
     */
    private TerminateVMSessionRequestType terminateVMSessionRequestType;

    public TerminateVMSession() {
    }

    public TerminateVMSessionRequestType getTerminateVMSessionRequestType() {
        return terminateVMSessionRequestType;
    }

    public void setTerminateVMSessionRequestType(TerminateVMSessionRequestType terminateVMSessionRequestType) {
        this.terminateVMSessionRequestType = terminateVMSessionRequestType;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(TerminateVMSession.class, true);

    static {
        // The leading '>' is the Axis way of naming the anonymous type of the terminateVMSession
        // element. It therefore differs from the named TerminateVMSessionRequestType used for the
        // child below.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", ">terminateVMSession"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // This property name has to match getTerminateVMSessionRequestType and
        // setTerminateVMSessionRequestType for the bean handlers to reach the field.
        elemField.setFieldName("terminateVMSessionRequestType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "terminateVMSessionRequestType"));
        // The child is typed by the named request type in the same namespace, so the content of
        // that child is governed by that class's own metadata.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "TerminateVMSessionRequestType"));
        elemField.setMinOccurs(0);
        // With nillable false, an absent request is expressed by leaving the child out, not by
        // sending an xsi:nil element.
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
        // Returns a new BeanSerializer over the shared descriptor; the mechType argument does not
        // affect the result.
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
        // Returns the BeanDeserializer counterpart, built from the same single-field descriptor.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
