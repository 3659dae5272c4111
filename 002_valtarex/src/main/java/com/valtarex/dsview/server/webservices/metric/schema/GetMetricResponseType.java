/*
 * Holds the two optional string elements of the metric schema's GetMetricResponseType, metricValue
 * and version, for Apache Axis to convert to and from XML. A static TypeDesc, filled once when the
 * class loads, maps each field to its element and its XML Schema string type, and the serializer
 * and deserializer factories both hand that same metadata to Axis's bean converters.
 */
package com.valtarex.dsview.server.webservices.metric.schema;

/**
 * Axis bean for the GetMetricResponseType XML type of the metric schema.
 */
public class GetMetricResponseType implements java.io.Serializable {
    /**
     * Stays null when a response has no metricValue element, and a null value is left out on
     * output because the element has minOccurs 0 and is not nillable.
     */
    private String metricValue;

    private String version;

    public GetMetricResponseType() {
    }

    /**
     * Sets only metricValue; version stays null until setVersion is called.
     */
    public GetMetricResponseType(String metricValue) {
        this.metricValue = metricValue;
    }

    public String getMetricValue() {
        return metricValue;
    }

    public void setMetricValue(String metricValue) {
        this.metricValue = metricValue;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetMetricResponseType.class, true);

    static {
        // Static initializers run in source order, so typeDesc is already assigned when this block
        // runs; declaring the field below this block would leave it null here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:metric:webservices:server:dsview:valtarex:com", "GetMetricResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // The field name must match the bean property reached through getMetricValue and
        // setMetricValue, or Axis cannot tie the element to this field.
        elemField.setFieldName("metricValue");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:metric:webservices:server:dsview:valtarex:com", "metricValue"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // With minOccurs 0 and nillable false, a null field is left out of the XML rather than
        // written as xsi:nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:metric:webservices:server:dsview:valtarex:com", "version"));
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
        // mechType is ignored; each call builds a new serializer bound to the shared typeDesc.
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
