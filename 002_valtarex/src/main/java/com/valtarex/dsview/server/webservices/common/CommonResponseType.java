/*
 * Holds a response's timestamp and version and describes them to Axis, so the object can be
 * written to and read from the CommonResponseType XML type of the common namespace. The static
 * TypeDesc, built once at class load, lists both fields as optional elements, and getTypeDesc
 * exposes it. The two factory methods give that same metadata to a new BeanSerializer or
 * BeanDeserializer. GetVersionResponseType extends this class and takes both fields from it.
 */
package com.valtarex.dsview.server.webservices.common;

/**
 * Axis bean for the CommonResponseType XML type of the common schema.
 */
public class CommonResponseType implements java.io.Serializable {
    /**
     * Maps to xsd:dateTime. A null value is left out of the XML when written, because its
     * descriptor has minOccurs 0 and is not nillable.
     */
    private java.util.Calendar timestamp;

    private String version;

    public CommonResponseType() {
    }

    public java.util.Calendar getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(java.util.Calendar timestamp) {
        this.timestamp = timestamp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(CommonResponseType.class, true);

    static {
        // DocumentLiteralStub registers the bean under this XML type, which it reads through
        // TypeDesc.getTypeDescForClass; that lookup reaches this object through the static
        // getTypeDesc.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "CommonResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("timestamp");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "timestamp"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // The same local is reassigned to a fresh ElementDesc for each field, and each one is
        // added to typeDesc before the next is made.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "version"));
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
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
