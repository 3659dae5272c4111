/*
 * Holds the one GetMetricRequestType that forms the body of the getMetric message, and gives
 * Apache Axis its XML mapping in the metric namespace rather than the macros one. The TypeDesc is
 * a class-wide value built when the class loads. getSerializer and getDeserializer each wrap it in
 * a new bean serializer or deserializer, ignoring mechType.
 */
package com.valtarex.dsview.server.webservices.metric.schema;

/**
 * Document/literal wrapper of the getMetric element: the request the getMetric operation takes.
 */
public class GetMetric implements java.io.Serializable {
    /**
     * Stays null when the incoming message omits the optional getMetricRequest element.
     */
    private GetMetricRequestType getMetricRequest;

    public GetMetric() {
    }

    public GetMetricRequestType getGetMetricRequest() {
        return getMetricRequest;
    }

    public void setGetMetricRequest(GetMetricRequestType getMetricRequest) {
        this.getMetricRequest = getMetricRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetMetric.class, true);

    static {
        // The '>' prefix marks the anonymous type of the top-level getMetric element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:metric:webservices:server:dsview:valtarex:com", ">getMetric"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getMetricRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:metric:webservices:server:dsview:valtarex:com", "getMetricRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:metric:webservices:server:dsview:valtarex:com", "GetMetricRequestType"));
        // With minOccurs 0 and nillable false, the element may be left out but is not sent as
        // xsi:nil.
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
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
