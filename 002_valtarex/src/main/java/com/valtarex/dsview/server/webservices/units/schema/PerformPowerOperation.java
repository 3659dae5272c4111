/*
 * Wraps a single power-operation request in the performPowerOperation element for document/literal
 * Axis messaging. The static TypeDesc maps its one field, a PerformPowerOperationRequestType, to
 * the child element performPowerOperationRequest. The serializer and deserializer factories give
 * Axis bean handlers that read and set that field through the accessor pair.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Document/literal wrapper of the performPowerOperation element: the request the performPowerOperation operation takes.
 */
public class PerformPowerOperation implements java.io.Serializable {
    private PerformPowerOperationRequestType performPowerOperationRequest;

    public PerformPowerOperation() {
    }

    public PerformPowerOperationRequestType getPerformPowerOperationRequest() {
        return performPowerOperationRequest;
    }

    public void setPerformPowerOperationRequest(PerformPowerOperationRequestType performPowerOperationRequest) {
        this.performPowerOperationRequest = performPowerOperationRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(PerformPowerOperation.class, true);

    static {
        // Under the Axis naming convention the > prefix names the anonymous type of the global
        // performPowerOperation element, so this QName refers to the element's inline type, not a
        // named complex type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">performPowerOperation"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("performPowerOperationRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "performPowerOperationRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "PerformPowerOperationRequestType"));
        // Optional and not nillable: a wrapper with no request serializes as an empty
        // performPowerOperation element, and deserializing one leaves the field null.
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
        // Each call returns a new serializer over the same shared typeDesc.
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
