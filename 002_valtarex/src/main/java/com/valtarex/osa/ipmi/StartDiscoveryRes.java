/*
 * Maps the StartDiscoveryRes XML type to a bean with two optional string properties, id and
 * username. The static block registers one ElementDesc per property in typeDesc. The serializer
 * and deserializer factories hand that same TypeDesc to Axis bean serializers, so the XML element
 * names come from those descriptors rather than from the Java field names.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the StartDiscoveryRes XML type of the IPMI proxy schema.
 */
public class StartDiscoveryRes implements java.io.Serializable {
    private String id;

    private String username;

    public StartDiscoveryRes() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(StartDiscoveryRes.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "StartDiscoveryRes"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // setFieldName must match the bean property behind getId and setId, while setXmlName gives
        // the element name in urn:IPMIProxyService.
        elemField.setFieldName("id");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "id"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 lets the element be absent, which leaves the property null; nillable false
        // declares that the element may not be nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // A separate descriptor for username, built the same way as the one for id.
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
        // mechType is unused; the serializer reads only the properties listed in typeDesc.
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
