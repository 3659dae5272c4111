/*
 * Carries one SELRecord entry as an Axis bean for the SELRecord type of urn:IPMIProxyService: a
 * record ID, a timestamp, a sensor name and type, an event reading type, three event data bytes
 * and a deassertion flag. The static block registers nine element descriptors in typeDesc, one per
 * property. The serializer and deserializer factories both build on that shared descriptor, so it
 * alone decides how properties map to XML elements. Every property is a reference type, and every
 * element is optional and non-nillable, so null is the unset state for each.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the SELRecord XML type of the IPMI proxy schema.
 */
public class SELRecord implements java.io.Serializable {
    /**
     * Wraps an xsd:unsignedShort, so record IDs run from 0 to 65535.
     */
    private org.apache.axis.types.UnsignedShort recordID;

    /**
     * Mapped to xsd:dateTime by the descriptor in the static block.
     */
    private java.util.Calendar timeStamp;

    private String sensorName;

    /**
     * sensorType, eventReadingType, eventData1Offset, eventData2 and eventData3 are each
     * xsd:unsignedByte, range 0 to 255.
     */
    private org.apache.axis.types.UnsignedByte sensorType;

    private org.apache.axis.types.UnsignedByte eventReadingType;

    private org.apache.axis.types.UnsignedByte eventData1Offset;

    private org.apache.axis.types.UnsignedByte eventData2;

    private org.apache.axis.types.UnsignedByte eventData3;

    /**
     * A Boolean wrapper rather than boolean, so the flag can be null and the optional element can
     * go unset instead of defaulting to false.
     */
    private Boolean deassertion;

    /**
     * Bean deserialization needs a public no-argument constructor to create an instance before the
     * setters fill it.
     */
    public SELRecord() {
    }

    public org.apache.axis.types.UnsignedShort getRecordID() {
        return recordID;
    }

    public void setRecordID(org.apache.axis.types.UnsignedShort recordID) {
        this.recordID = recordID;
    }

    public java.util.Calendar getTimeStamp() {
        return timeStamp;
    }

    /**
     * Stores the caller's Calendar reference as is, so later changes the caller makes to that
     * Calendar also change this record.
     */
    public void setTimeStamp(java.util.Calendar timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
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

    public org.apache.axis.types.UnsignedByte getEventData1Offset() {
        return eventData1Offset;
    }

    public void setEventData1Offset(org.apache.axis.types.UnsignedByte eventData1Offset) {
        this.eventData1Offset = eventData1Offset;
    }

    public org.apache.axis.types.UnsignedByte getEventData2() {
        return eventData2;
    }

    public void setEventData2(org.apache.axis.types.UnsignedByte eventData2) {
        this.eventData2 = eventData2;
    }

    public org.apache.axis.types.UnsignedByte getEventData3() {
        return eventData3;
    }

    public void setEventData3(org.apache.axis.types.UnsignedByte eventData3) {
        this.eventData3 = eventData3;
    }

    public Boolean getDeassertion() {
        return deassertion;
    }

    public void setDeassertion(Boolean deassertion) {
        this.deassertion = deassertion;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SELRecord.class, true);

    static {
        // Stays after the typeDesc declaration because static initializers run in textual order;
        // run earlier, typeDesc would be null here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "SELRecord"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // The setFieldName string links each descriptor to a bean property through its getter and
        // setter, so renaming a property needs the same change to its string here.
        elemField.setFieldName("recordID");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "recordID"));
        // The XML type has to agree with the Java type of the property, here UnsignedShort for
        // xsd:unsignedShort; changing one without the other leaves the two out of step.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedShort"));
        // minOccurs 0 lets the element be absent, and nillable false rules out xsi:nil, so a
        // missing value is sent only by omission; all nine descriptors use these settings.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("timeStamp");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "timeStamp"));
        // xsd:dateTime is the XML side of the java.util.Calendar property.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "dateTime"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorType"));
        // This and the next four descriptors all use xsd:unsignedByte, matching their UnsignedByte
        // properties.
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
        elemField.setFieldName("eventData1Offset");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "eventData1Offset"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("eventData2");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "eventData2"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("eventData3");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "eventData3"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("deassertion");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "deassertion"));
        // xsd:boolean pairs with the Boolean wrapper property.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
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
        // mechType is not used; each call builds a new serializer over the single static typeDesc,
        // so a change to the descriptors affects every record written afterwards.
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
        // Likewise ignores mechType and reuses typeDesc, so reading and writing share the same
        // element names, types and optionality.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
