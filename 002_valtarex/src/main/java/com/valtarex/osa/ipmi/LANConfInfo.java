/*
 * Data holder for the LAN settings the IPMI proxy returns: seven string fields with getters and
 * setters. A static TypeDesc maps each field to an optional, non-nillable string element in
 * urn:IPMIProxyService. The stub registers this class under the XML type set in that TypeDesc.
 * Axis serializes and deserializes it through getSerializer and getDeserializer, which both use
 * the same TypeDesc. Fields start as null, and nothing in the class checks their text.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the LANConfInfo XML type of the IPMI proxy schema.
 */
public class LANConfInfo implements java.io.Serializable {
    /**
     * All seven values are plain Strings kept exactly as received, with no parsing or format
     * check.
     */
    private String ipAddress;

    private String subnetMask;

    private String macAddress;

    private String defaultGatewayIPAddress;

    private String defaultGatewayMACAddress;

    private String backupGatewayIPAddress;

    private String backupGatewayMACAddress;

    /**
     * The no-argument constructor lets the Axis bean deserializer create an empty instance and
     * then fill it through the setters.
     */
    public LANConfInfo() {
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDefaultGatewayIPAddress() {
        return defaultGatewayIPAddress;
    }

    public void setDefaultGatewayIPAddress(String defaultGatewayIPAddress) {
        this.defaultGatewayIPAddress = defaultGatewayIPAddress;
    }

    public String getDefaultGatewayMACAddress() {
        return defaultGatewayMACAddress;
    }

    public void setDefaultGatewayMACAddress(String defaultGatewayMACAddress) {
        this.defaultGatewayMACAddress = defaultGatewayMACAddress;
    }

    public String getBackupGatewayIPAddress() {
        return backupGatewayIPAddress;
    }

    public void setBackupGatewayIPAddress(String backupGatewayIPAddress) {
        this.backupGatewayIPAddress = backupGatewayIPAddress;
    }

    public String getBackupGatewayMACAddress() {
        return backupGatewayMACAddress;
    }

    public void setBackupGatewayMACAddress(String backupGatewayMACAddress) {
        this.backupGatewayMACAddress = backupGatewayMACAddress;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(LANConfInfo.class, true);

    static {
        // The stub's registration loop reads this XML type through getTypeDesc, so renaming it
        // changes the name under which replies are matched to this class.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "LANConfInfo"));
        // Each ElementDesc ties a Java field name to an element name and a schema type. The order
        // of the addFieldDesc calls sets the order of the elements in the XML.
        org.apache.axis.description.ElementDesc elemField;
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ipAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "ipAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 with nillable false lets a null field be left out of the XML instead of
        // being written as nil. All seven fields use the same pair of settings.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("subnetMask");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "subnetMask"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("macAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "macAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("defaultGatewayIPAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "defaultGatewayIPAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("defaultGatewayMACAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "defaultGatewayMACAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("backupGatewayIPAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "backupGatewayIPAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("backupGatewayMACAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "backupGatewayMACAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // The field name given to each ElementDesc must match a bean property that has a getter
        // and a setter, here the seven declared above.
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one static descriptor, which the static block has fully built before any
        // caller can reach it.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored. The serializer is built for the Java and XML types that Axis passes
        // in, using this class's list of fields.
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
        // The deserializer uses the same TypeDesc as getSerializer, so reading and writing use the
        // same element names.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
