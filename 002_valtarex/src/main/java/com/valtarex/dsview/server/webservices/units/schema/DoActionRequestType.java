/*
 * Models the body of a doAction request: a textual action plus the identifier of the unit it
 * targets, both held as bean properties. The static block runs at class load and records in a
 * shared TypeDesc how each property maps to an XML element. The serializer and deserializer
 * factories pass that TypeDesc to Axis bean (de)serializers, so the two getter/setter pairs are
 * the only path data takes in and out.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Axis bean for the DoActionRequestType XML type of the units schema.
 */
public class DoActionRequestType implements java.io.Serializable {
    /**
     * Free text; no set of allowed values is checked here.
     */
    private String action;

    private com.valtarex.dsview.server.webservices.common.UnitIdType unitId;

    public DoActionRequestType() {
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public com.valtarex.dsview.server.webservices.common.UnitIdType getUnitId() {
        return unitId;
    }

    public void setUnitId(com.valtarex.dsview.server.webservices.common.UnitIdType unitId) {
        this.unitId = unitId;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DoActionRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "DoActionRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Field names must match the bean property names of the getters and setters, since the
        // bean (de)serializer reaches the values through them.
        elemField.setFieldName("action");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "action"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "unitId"));
        // The element name is in the units namespace, but its type is the UnitIdType of the common
        // namespace.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "UnitIdType"));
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
        // mechType is not consulted; every call builds a new BeanSerializer over the shared,
        // class-level typeDesc.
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
