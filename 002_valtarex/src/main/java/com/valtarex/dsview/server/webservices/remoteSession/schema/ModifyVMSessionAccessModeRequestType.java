/*
 * Holds the inputs of an access-mode change: a UnitIdType from the common schema and a string
 * value, both optional. A static block builds the TypeDesc, in which unitId is typed in the common
 * namespace but named in the remoteSession one, and value is an XML Schema string. The serializer
 * and deserializer factories share that descriptor with Axis's bean converters.
 */
package com.valtarex.dsview.server.webservices.remoteSession.schema;

/**
 * Axis bean for the ModifyVMSessionAccessModeRequestType XML type of the remoteSession schema.
 */
public class ModifyVMSessionAccessModeRequestType implements java.io.Serializable {
    /**
     * Null omits the unitId element from the request.
     */
    private com.valtarex.dsview.server.webservices.common.UnitIdType unitId;

    /**
     * Sent as written; this class places no limit on which strings are accepted, and null omits
     * the element.
     */
    private String value;

    public ModifyVMSessionAccessModeRequestType() {
    }

    public com.valtarex.dsview.server.webservices.common.UnitIdType getUnitId() {
        return unitId;
    }

    public void setUnitId(com.valtarex.dsview.server.webservices.common.UnitIdType unitId) {
        this.unitId = unitId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyVMSessionAccessModeRequestType.class, true);

    static {
        // Runs after typeDesc is assigned, because static initialization follows source order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "ModifyVMSessionAccessModeRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "unitId"));
        // Uses the common namespace, where UnitIdType belongs, while the element name on the line
        // above stays in remoteSession.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "UnitIdType"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // Must match the property behind getValue and setValue; this descriptor is added after
        // unitId's.
        elemField.setFieldName("value");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "value"));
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
        // Builds a new deserializer on each call, ignoring mechType; every instance shares
        // typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
