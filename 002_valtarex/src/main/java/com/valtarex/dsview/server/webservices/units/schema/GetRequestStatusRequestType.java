/*
 * Models the getRequestStatus request, which carries only a request identifier as text. One
 * TypeDesc, filled in the static block when the class loads, tells Axis how requestId maps to its
 * element. Both factory methods wrap that shared TypeDesc in new bean (de)serializers.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Axis bean for the GetRequestStatusRequestType XML type of the units schema.
 */
public class GetRequestStatusRequestType implements java.io.Serializable {
    /**
     * Passed through as a plain string with no format or emptiness check here; it is null if the
     * element was absent.
     */
    private String requestId;

    public GetRequestStatusRequestType() {
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetRequestStatusRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetRequestStatusRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("requestId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "requestId"));
        // Declared as xsd:string, so the value travels as text with no conversion.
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
        // mechType is ignored; the deserializer creates the bean with the no-argument constructor
        // and fills it through setRequestId.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
