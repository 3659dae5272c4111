/*
 * Carries a metricName string and a UnitIdType value as a bean that Apache Axis can map to and
 * from XML. Its descriptor mixes namespaces: both element names live in the metric namespace,
 * while unitId's XML type comes from the common namespace. The static TypeDesc is set up once at
 * class load and shared by the serializers and deserializers the factory methods produce.
 */
package com.valtarex.dsview.server.webservices.metric.schema;

/**
 * Axis bean for the GetMetricRequestType XML type of the metric schema.
 */
public class GetMetricRequestType implements java.io.Serializable {
    /**
     * Both fields start null, and the descriptor makes both elements optional, so a request may
     * carry either one, both or neither.
     */
    private String metricName;

    private com.valtarex.dsview.server.webservices.common.UnitIdType unitId;

    public GetMetricRequestType() {
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public com.valtarex.dsview.server.webservices.common.UnitIdType getUnitId() {
        return unitId;
    }

    public void setUnitId(com.valtarex.dsview.server.webservices.common.UnitIdType unitId) {
        this.unitId = unitId;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetMetricRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:metric:webservices:server:dsview:valtarex:com", "GetMetricRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // The registration order, metricName then unitId, is the element order Axis writes.
        elemField.setFieldName("metricName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:metric:webservices:server:dsview:valtarex:com", "metricName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The element name uses the metric namespace, but its XML type is named in the common
        // namespace. The element's content therefore follows whatever Axis mapping is registered
        // for that common type rather than anything described in this class.
        elemField.setFieldName("unitId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:metric:webservices:server:dsview:valtarex:com", "unitId"));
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
