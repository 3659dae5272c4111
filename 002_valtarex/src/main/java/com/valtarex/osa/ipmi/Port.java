/*
 * Holds a port number, an alias and an IP address string as an Axis bean for the Port type of
 * urn:IPMIProxyService. The static block fills typeDesc with one element descriptor per property.
 * Both factory methods hand that shared descriptor to Axis's bean serializer or deserializer,
 * which use it to match properties to XML elements.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the Port XML type of the IPMI proxy schema.
 */
public class Port implements java.io.Serializable {
    /**
     * Wraps an xsd:unsignedInt, so values run from 0 to 4294967295; it stays null until setPort is
     * called.
     */
    private org.apache.axis.types.UnsignedInt port;

    private String alias;

    private String ipAddress;

    public Port() {
    }

    public org.apache.axis.types.UnsignedInt getPort() {
        return port;
    }

    public void setPort(org.apache.axis.types.UnsignedInt port) {
        this.port = port;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Port.class, true);

    static {
        // Stays after the typeDesc declaration since static initializers run in textual order.
        // Each descriptor is tied to a bean property by its setFieldName string, so renaming a
        // getter and setter pair requires the same change here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "Port"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("port");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "port"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedInt"));
        // minOccurs 0 lets the element be absent, and nillable false rules out xsi:nil, so absence
        // is the only way to send no value; alias and ipAddress use the same settings.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("alias");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "alias"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ipAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "ipAddress"));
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
        // mechType is not used; each call builds a new serializer over the single static typeDesc.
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
