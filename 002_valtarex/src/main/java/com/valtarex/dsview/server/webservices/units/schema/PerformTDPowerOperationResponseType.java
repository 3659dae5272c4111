/*
 * Returns the result of a multi-unit power operation through Axis: the operationType string and an
 * array of common-namespace ResponseType entries. The static TypeDesc maps both as optional
 * elements, with the array unbounded. getSerializer and getDeserializer give Axis bean handlers
 * that move the values through the accessors.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Axis bean for the PerformTDPowerOperationResponseType XML type of the units schema.
 */
public class PerformTDPowerOperationResponseType implements java.io.Serializable {
    private String operationType;

    /**
     * Unlike the single-unit response, results here are not flattened into strings but held as an
     * array of ResponseType objects.
     */
    private com.valtarex.dsview.server.webservices.common.ResponseType[] responseTypeList;

    public PerformTDPowerOperationResponseType() {
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public com.valtarex.dsview.server.webservices.common.ResponseType[] getResponseTypeList() {
        return responseTypeList;
    }

    public void setResponseTypeList(com.valtarex.dsview.server.webservices.common.ResponseType[] responseTypeList) {
        this.responseTypeList = responseTypeList;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(PerformTDPowerOperationResponseType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "PerformTDPowerOperationResponseType"));
        // operationType is added before responseTypeList, so the bean serializer writes it first.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("operationType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "operationType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Both fields are optional and not nillable: a null value is omitted, and a missing
        // element leaves the field null.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("responseTypeList");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "responseTypeList"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "ResponseType"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Each array entry becomes its own responseTypeList element with no wrapper. Two entries
        // give two sibling elements, and a null or empty array writes none.
        elemField.setMaxOccursUnbounded(true);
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
        // Builds a new serializer per call over the same static typeDesc.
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
        // Builds a new deserializer that creates this bean through its no-argument constructor and
        // fills the array from the repeated elements.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
