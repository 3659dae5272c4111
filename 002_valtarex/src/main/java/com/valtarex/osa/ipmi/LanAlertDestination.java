/*
 * Data holder for one LAN alert destination: an address string and an UnsignedShort channel,
 * returned by the stub's getLanAlertDestination. A static TypeDesc maps both fields to optional,
 * non-nillable elements of urn:IPMIProxyService for the Axis bean serializer and deserializer.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the LanAlertDestination XML type of the IPMI proxy schema.
 */
public class LanAlertDestination implements java.io.Serializable {
    private String ipAddress;

    /**
     * An UnsignedShort holds 0 to 65535, so a channel outside that range cannot be stored in this
     * type.
     */
    private org.apache.axis.types.UnsignedShort channel;

    /**
     * Both fields start as null until Axis or a caller sets them.
     */
    public LanAlertDestination() {
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public org.apache.axis.types.UnsignedShort getChannel() {
        return channel;
    }

    public void setChannel(org.apache.axis.types.UnsignedShort channel) {
        this.channel = channel;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(LanAlertDestination.class, true);

    static {
        // Both elements use minOccurs 0 with nillable false, so a field left null is omitted when
        // the bean is serialized.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "LanAlertDestination"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ipAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "ipAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("channel");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "channel"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedShort"));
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
        // The serializer and deserializer hooks share the one TypeDesc above, so both directions
        // use the same two element names.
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
