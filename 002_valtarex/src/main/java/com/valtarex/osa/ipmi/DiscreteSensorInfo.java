/*
 * Holds the data for one discrete IPMI sensor as an Axis bean for the DiscreteSensorInfo type of
 * the IPMI proxy namespace: a name, six unsigned byte values, two flags and a status value of type
 * UsArray. The static block records each property in a shared TypeDesc, mapping Strings to
 * xsd:string, UnsignedByte to xsd:unsignedByte, the two booleans to xsd:boolean and the status to
 * the UsArray type of the same namespace. Axis gets bean (de)serializers from the static
 * getSerializer and getDeserializer methods, and both read the element layout from that TypeDesc.
 * For the status to be carried, the UsArray type must itself be known to Axis.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the DiscreteSensorInfo XML type of the IPMI proxy schema.
 */
public class DiscreteSensorInfo implements java.io.Serializable {
    private String sensorName;

    /**
     * The six UnsignedByte properties (ownerID, ownerLUN, number, sensorType, eventReadingType and
     * completionCode) start out null; xsd:unsignedByte limits each value to the range 0 to 255.
     */
    private org.apache.axis.types.UnsignedByte ownerID;

    private org.apache.axis.types.UnsignedByte ownerLUN;

    private org.apache.axis.types.UnsignedByte number;

    private org.apache.axis.types.UnsignedByte sensorType;

    private org.apache.axis.types.UnsignedByte eventReadingType;

    private org.apache.axis.types.UnsignedByte completionCode;

    /**
     * Both boolean properties are primitives, so they start as false and always have a value to
     * send, even when no setter was called.
     */
    private boolean readingValid;

    private boolean sensorInitScanning;

    /**
     * Holds a UsArray object, the bean type that the static block maps to the UsArray XML type.
     */
    private UsArray sensorStatus;

    /**
     * The bean deserializer creates instances through this constructor and then fills them through
     * the setters.
     */
    public DiscreteSensorInfo() {
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public org.apache.axis.types.UnsignedByte getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(org.apache.axis.types.UnsignedByte ownerID) {
        this.ownerID = ownerID;
    }

    public org.apache.axis.types.UnsignedByte getOwnerLUN() {
        return ownerLUN;
    }

    public void setOwnerLUN(org.apache.axis.types.UnsignedByte ownerLUN) {
        this.ownerLUN = ownerLUN;
    }

    public org.apache.axis.types.UnsignedByte getNumber() {
        return number;
    }

    public void setNumber(org.apache.axis.types.UnsignedByte number) {
        this.number = number;
    }

    public org.apache.axis.types.UnsignedByte getSensorType() {
        return sensorType;
    }

    public void setSensorType(org.apache.axis.types.UnsignedByte sensorType) {
        this.sensorType = sensorType;
    }

    public org.apache.axis.types.UnsignedByte getEventReadingType() {
        return eventReadingType;
    }

    public void setEventReadingType(org.apache.axis.types.UnsignedByte eventReadingType) {
        this.eventReadingType = eventReadingType;
    }

    public org.apache.axis.types.UnsignedByte getCompletionCode() {
        return completionCode;
    }

    public void setCompletionCode(org.apache.axis.types.UnsignedByte completionCode) {
        this.completionCode = completionCode;
    }

    public boolean isReadingValid() {
        return readingValid;
    }

    public void setReadingValid(boolean readingValid) {
        this.readingValid = readingValid;
    }

    public boolean isSensorInitScanning() {
        return sensorInitScanning;
    }

    public void setSensorInitScanning(boolean sensorInitScanning) {
        this.sensorInitScanning = sensorInitScanning;
    }

    public UsArray getSensorStatus() {
        // Returns the stored UsArray reference itself, not a copy.
        return sensorStatus;
    }

    public void setSensorStatus(UsArray sensorStatus) {
        this.sensorStatus = sensorStatus;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DiscreteSensorInfo.class, true);

    static {
        // The static block needs typeDesc already assigned; the field initializer comes first in
        // the class text, so Java runs it first.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "DiscreteSensorInfo"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 makes sensorName optional in the XML, and nillable false means it is not
        // declared to take xsi:nil; the six unsignedByte elements and sensorStatus use the same
        // two settings.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ownerID");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "ownerID"));
        // Maps the Axis UnsignedByte property to xsd:unsignedByte; if the Java type of this
        // property were changed, this XML type would no longer match it.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ownerLUN");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "ownerLUN"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("number");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "number"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("eventReadingType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "eventReadingType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("completionCode");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "completionCode"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("readingValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "readingValid"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        // readingValid is not given minOccurs 0 and keeps the ElementDesc default, which matches a
        // primitive boolean that can never be absent; sensorInitScanning, registered next, is set
        // up the same way.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorInitScanning");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorInitScanning"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorStatus");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorStatus"));
        // This element's XML type lies in the IPMI proxy namespace rather than the XML Schema
        // namespace, so it only maps correctly when a type mapping for UsArray is registered with
        // Axis.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "UsArray"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the single TypeDesc shared by every serializer and deserializer this class
        // creates.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Builds a new BeanSerializer on each call; mechType is ignored, and which of the ten
        // properties are written and under what names is decided by typeDesc.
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
        // Reads with the same typeDesc, so the element names and types it accepts are the ones the
        // serializer writes.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
