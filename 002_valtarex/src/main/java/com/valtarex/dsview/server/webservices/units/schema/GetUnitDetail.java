/*
 * Holds one GetUnitDetailRequestType as the getUnitDetail element for Apache Axis. The static
 * block fills a single TypeDesc at class load. The two static factories bind that TypeDesc to new
 * bean (de)serializers, which move the payload through getGetUnitDetailRequest and
 * setGetUnitDetailRequest.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Document/literal wrapper of the getUnitDetail element: the request the getUnitDetail operation takes.
 */
public class GetUnitDetail implements java.io.Serializable {
    /**
     * Null until it is set or until a getUnitDetailRequest element is read.
     */
    private GetUnitDetailRequestType getUnitDetailRequest;

    public GetUnitDetail() {
    }

    /**
     * The getGet prefix follows from the property name getUnitDetailRequest registered in the
     * static block; both must change together.
     */
    public GetUnitDetailRequestType getGetUnitDetailRequest() {
        return getUnitDetailRequest;
    }

    public void setGetUnitDetailRequest(GetUnitDetailRequestType getUnitDetailRequest) {
        this.getUnitDetailRequest = getUnitDetailRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUnitDetail.class, true);

    static {
        // ">getUnitDetail" names the anonymous type of the getUnitDetail element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">getUnitDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getUnitDetailRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getUnitDetailRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetUnitDetailRequestType"));
        // Optional and not nillable: a request without the child deserializes with a null field.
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
        // mechType is ignored; every call returns a new deserializer over the shared typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
