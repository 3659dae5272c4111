/*
 * Holds the status strings of a request (cycle status, power status, request id and request
 * status) plus a version, as a bean that Axis maps to and from the ResponseType XML type. It does
 * not extend CommonResponseType and has no timestamp, although both carry a version element in the
 * same namespace. The static TypeDesc, built at class load, describes all five fields as optional,
 * non-nillable xsd:string elements, in the order they are written.
 */
package com.valtarex.dsview.server.webservices.common;

/**
 * Axis bean for the ResponseType XML type of the common schema.
 */
public class ResponseType implements java.io.Serializable {
    /**
     * Status values are stored as raw strings, and this class enforces no set of allowed values.
     */
    private String cycleStatus;

    private String powerStatus;

    private String requestId;

    private String requestStatus;

    private String version;

    public ResponseType() {
    }

    public String getCycleStatus() {
        return cycleStatus;
    }

    public void setCycleStatus(String cycleStatus) {
        this.cycleStatus = cycleStatus;
    }

    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ResponseType.class, true);

    static {
        // Runs once when the class is initialised. Every serializer and deserializer made below
        // shares the one typeDesc filled here, so a change to it affects all later calls.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "ResponseType"));
        // Element order is cycleStatus, powerStatus, requestId, requestStatus, version. The bean
        // serializer writes the elements in the order the ElementDesc objects are added, so
        // reordering these blocks changes the message.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("cycleStatus");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "cycleStatus"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 and not nillable: a null field is omitted when written, and an absent
        // element leaves the field null when read.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("powerStatus");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "powerStatus"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("requestId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "requestId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("requestStatus");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "requestStatus"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The field name has to match the bean property exactly (getVersion/setVersion), because
        // the descriptor is tied to the accessors by this name.
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "version"));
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
        // mechType is not used. The caller's Java class and XML type are passed through together
        // with this class's shared typeDesc.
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
