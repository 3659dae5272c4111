/*
 * Receives the result of the connVMSession operation as optional url and version strings, which
 * Axis fills from the response elements of the same names. A static block builds the TypeDesc that
 * maps both properties to XML Schema strings in the remoteSession namespace. Both converter
 * factories pass that one descriptor to Axis.
 */
package com.valtarex.dsview.server.webservices.remoteSession.schema;

/**
 * Axis bean for the ConnVMSessionResponseType XML type of the remoteSession schema.
 */
public class ConnVMSessionResponseType implements java.io.Serializable {
    /**
     * Null when the response has no url element, since the element is optional.
     */
    private String url;

    /**
     * Also optional, so it stays null when the response has no version element.
     */
    private String version;

    public ConnVMSessionResponseType() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ConnVMSessionResponseType.class, true);

    static {
        // Same local name as the class; the stub expects this type inside the
        // connVMSessionResponseType element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "ConnVMSessionResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Field names are matched to the getter and setter pairs, so renaming getUrl or setUrl
        // without changing this string breaks the mapping.
        elemField.setFieldName("url");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "url"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "version"));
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
        // mechType is ignored; a new deserializer is built on each call over the shared typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
