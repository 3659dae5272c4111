/*
 * Wraps a PerformTDPowerOperationRequestType in the performTDPowerOperation element, the
 * document/literal request body that Axis builds and parses for that operation. The static
 * TypeDesc maps the single field to the child element performTDPowerOperationRequest, and the
 * factory methods give Axis bean handlers over that metadata.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Document/literal wrapper of the performTDPowerOperation element: the request the performTDPowerOperation operation takes.
 */
public class PerformTDPowerOperation implements java.io.Serializable {
    private PerformTDPowerOperationRequestType performTDPowerOperationRequest;

    public PerformTDPowerOperation() {
    }

    public PerformTDPowerOperationRequestType getPerformTDPowerOperationRequest() {
        return performTDPowerOperationRequest;
    }

    public void setPerformTDPowerOperationRequest(PerformTDPowerOperationRequestType performTDPowerOperationRequest) {
        this.performTDPowerOperationRequest = performTDPowerOperationRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(PerformTDPowerOperation.class, true);

    static {
        // By Axis convention, a > before the name marks the anonymous type of the global
        // performTDPowerOperation element rather than a named complex type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">performTDPowerOperation"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("performTDPowerOperationRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "performTDPowerOperationRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "PerformTDPowerOperationRequestType"));
        // Optional and not nillable: a null request is omitted, leaving an empty wrapper element,
        // and an incoming empty wrapper leaves the field null.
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
        // Each call returns a new serializer; all of them share the one static typeDesc.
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
        // Returns a new deserializer that creates this wrapper through its no-argument constructor
        // and sets the child through setPerformTDPowerOperationRequest.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
