/*
 * Carries a logEvent request: an event id, a list of parameter strings, and the unit and user
 * names. The parameters array maps to a repeated element rather than a wrapped list, because its
 * metadata marks it unbounded with an item type of xsd:string. All four elements are optional and
 * not nillable, so null fields are left out. The static block builds the metadata once, and both
 * factory methods share it.
 */
package com.valtarex.dsview.server.webservices.events.schema;

/**
 * Axis bean for the LogEventRequestType XML type of the events schema.
 */
public class LogEventRequestType implements java.io.Serializable {
    private String eventId;

    /**
     * Stored and returned without copying, so the caller and this bean share one array.
     */
    private String[] parameters;

    private String unitName;

    private String userName;

    public LogEventRequestType() {
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String[] getParameters() {
        return parameters;
    }

    public void setParameters(String[] parameters) {
        // Keeps the caller's array itself. Changing its entries afterwards changes what gets sent.
        this.parameters = parameters;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(LogEventRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "LogEventRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Elements are added in the order eventId, parameters, unitName, userName, which sets
        // their order in the written XML.
        elemField.setFieldName("eventId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "eventId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("parameters");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "parameters"));
        // This names the type of each item, not of the array as a whole.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Each array entry becomes its own parameters element. For example, {"a", "b"} writes two
        // parameters elements holding a and b, and a null array writes none.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "unitName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "userName"));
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
        // The serializer reads maxOccursUnbounded from typeDesc to know it should repeat the
        // element rather than wrap the array.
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
