/*
 * Carries an event to add: a brief message, a detailed message, a severity and the unit it
 * concerns. The two strings map to xsd:string elements. severity and unitId are elements in the
 * events namespace whose XML types come from the common namespace, so the SeverityCodeType and
 * UnitIdType metadata describe their contents. Every element is optional and not nillable, so a
 * null field is left out when written and stays null when its element is missing on input.
 */
package com.valtarex.dsview.server.webservices.events.schema;

/**
 * Axis bean for the AddEventRequestType XML type of the events schema.
 */
public class AddEventRequestType implements java.io.Serializable {
    private String briefMsg;

    private String detailedMsg;

    /**
     * Holds one of the canonical SeverityCodeType instances, so == and equals give the same answer
     * for it.
     */
    private com.valtarex.dsview.server.webservices.common.SeverityCodeType severity;

    /**
     * The bean is stored by reference, so later changes to that UnitIdType show up here.
     */
    private com.valtarex.dsview.server.webservices.common.UnitIdType unitId;

    public AddEventRequestType() {
    }

    public String getBriefMsg() {
        return briefMsg;
    }

    public void setBriefMsg(String briefMsg) {
        this.briefMsg = briefMsg;
    }

    public String getDetailedMsg() {
        return detailedMsg;
    }

    public void setDetailedMsg(String detailedMsg) {
        this.detailedMsg = detailedMsg;
    }

    public com.valtarex.dsview.server.webservices.common.SeverityCodeType getSeverity() {
        return severity;
    }

    public void setSeverity(com.valtarex.dsview.server.webservices.common.SeverityCodeType severity) {
        // No check is made here. Any instance, or null, is accepted.
        this.severity = severity;
    }

    public com.valtarex.dsview.server.webservices.common.UnitIdType getUnitId() {
        return unitId;
    }

    public void setUnitId(com.valtarex.dsview.server.webservices.common.UnitIdType unitId) {
        this.unitId = unitId;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddEventRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "AddEventRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Elements are added in the order briefMsg, detailedMsg, severity, unitId, and that order
        // sets their order in the written XML.
        elemField.setFieldName("briefMsg");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "briefMsg"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("detailedMsg");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "detailedMsg"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The element name is in the events namespace, but its type QName is the common one,
        // matching SeverityCodeType's typeDesc.
        elemField.setFieldName("severity");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "severity"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "SeverityCodeType"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // Same split as severity: the element is in the events namespace and its UnitIdType type
        // is in the common namespace.
        elemField.setFieldName("unitId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "unitId"));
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
        // The serializer takes its field list from typeDesc, so a property with no descriptor
        // above would not be mapped to a named element.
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
