/*
 * Carries the two optional strings of a connect request, sessionType and targetName, which
 * ConnVMSession nests as its connVMSessionRequestType element. Metadata built once in a static
 * block ties each property to an element in the remoteSession namespace with the XML Schema string
 * type. The serializer and deserializer factories give that same descriptor to Axis's bean
 * converters.
 */
package com.valtarex.dsview.server.webservices.remoteSession.schema;

/**
 * Axis bean for the ConnVMSessionRequestType XML type of the remoteSession schema.
 */
public class ConnVMSessionRequestType implements java.io.Serializable {
    /**
     * Sent as the sessionType element; nothing here checks the value, so any string passes
     * through, and null leaves the element out.
     */
    private String sessionType;

    /**
     * Sent as the targetName element; null leaves the element out.
     */
    private String targetName;

    public ConnVMSessionRequestType() {
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ConnVMSessionRequestType.class, true);

    static {
        // Static initializers run in source order, so typeDesc is already assigned here, and its
        // declaration must stay above this block.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "ConnVMSessionRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Field names must match the bean properties; the descriptors are added in the order
        // sessionType, then targetName.
        elemField.setFieldName("sessionType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "sessionType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 and not nillable: a null property is skipped on output rather than written
        // as nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("targetName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "targetName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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
        // Like getSerializer, this ignores mechType and returns a new deserializer over the shared
        // typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
