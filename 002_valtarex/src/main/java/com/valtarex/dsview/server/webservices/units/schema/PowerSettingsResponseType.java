/*
 * Holds the power settings sent back by the units web service, with their id and error id, and
 * tells Apache Axis how to map them to and from XML. The static block builds one TypeDesc that
 * names the XML type and its five optional string elements. getSerializer and getDeserializer both
 * pass that same TypeDesc to Axis bean serializers, so reading a message fills the setters and
 * writing one reads the getters.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Axis bean for the PowerSettingsResponseType XML type of the units schema.
 */
public class PowerSettingsResponseType implements java.io.Serializable {
    /**
     * Stays null when the errorId element is absent from a message, because every element here is
     * declared with minOccurs 0.
     */
    private String errorId;

    private String id;

    private String powerLockState;

    /**
     * Both delay times travel as xsd:string, so this bean does no numeric parsing or range check.
     * A caller that needs a number must parse the text and handle malformed values itself.
     */
    private String powerOffDelayTime;

    private String powerOnDelayTime;

    public PowerSettingsResponseType() {
    }

    public String getErrorId() {
        return errorId;
    }

    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPowerLockState() {
        return powerLockState;
    }

    public void setPowerLockState(String powerLockState) {
        this.powerLockState = powerLockState;
    }

    public String getPowerOffDelayTime() {
        return powerOffDelayTime;
    }

    public void setPowerOffDelayTime(String powerOffDelayTime) {
        this.powerOffDelayTime = powerOffDelayTime;
    }

    public String getPowerOnDelayTime() {
        return powerOnDelayTime;
    }

    public void setPowerOnDelayTime(String powerOnDelayTime) {
        this.powerOnDelayTime = powerOnDelayTime;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(PowerSettingsResponseType.class, true);

    static {
        // Names the XML type this bean stands for in the units schema namespace. The element names
        // below use the same namespace, while their content type comes from the XML Schema
        // namespace.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "PowerSettingsResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Axis binds fieldName to the bean property through its accessors, here getErrorId and
        // setErrorId. Renaming one side without the other breaks the binding.
        elemField.setFieldName("errorId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "errorId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 together with nillable false means Axis leaves a null property out of the
        // XML rather than writing xsi:nil. A missing element leaves the property null on read.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Axis writes the elements in the order of these descriptors. Reordering the blocks
        // changes the XML sequence.
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("id");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "id"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("powerLockState");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "powerLockState"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("powerOffDelayTime");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "powerOffDelayTime"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("powerOnDelayTime");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "powerOnDelayTime"));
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
        // Builds a new BeanSerializer on each call around the static typeDesc, so every serializer
        // writes the same element list in the same order.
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
        // Uses the same typeDesc as getSerializer to route incoming elements to setters. An
        // element with no descriptor above has no property to fill.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
