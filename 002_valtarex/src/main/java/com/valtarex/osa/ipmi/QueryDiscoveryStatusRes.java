/*
 * Carries a status code, a float percentage and a username as an Axis bean for the
 * QueryDiscoveryStatusRes type of urn:IPMIProxyService. The static block registers one element
 * descriptor per property in typeDesc, and both factory methods build on that shared descriptor to
 * move values between the bean and XML.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the QueryDiscoveryStatusRes XML type of the IPMI proxy schema.
 */
public class QueryDiscoveryStatusRes implements java.io.Serializable {
    /**
     * Wraps an xsd:unsignedByte, range 0 to 255; null until set.
     */
    private org.apache.axis.types.UnsignedByte status;

    /**
     * Primitive, so it is never null and reads 0.0 until setPercentage is called; no range check
     * is made on it here.
     */
    private float percentage;

    private String username;

    public QueryDiscoveryStatusRes() {
    }

    public org.apache.axis.types.UnsignedByte getStatus() {
        return status;
    }

    public void setStatus(org.apache.axis.types.UnsignedByte status) {
        this.status = status;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QueryDiscoveryStatusRes.class, true);

    static {
        // Must follow the typeDesc declaration, because static initializers run in textual order
        // and typeDesc would otherwise still be null.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "QueryDiscoveryStatusRes"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("status");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "status"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("percentage");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "percentage"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "float"));
        // Unlike status and username, percentage gets no setMinOccurs call and keeps the
        // descriptor's default minimum, which fits a primitive float that always has a value to
        // write.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("username");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "username"));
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
        // mechType is ignored; every call returns a fresh serializer bound to the shared typeDesc,
        // so descriptor changes reach every later serialization.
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
        // Also ignores mechType and reads the same typeDesc, so reading and writing agree on
        // element names and types.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
