/*
 * Carries the parameters of a unit-list request between Java and XML under Axis: a DataFieldsType
 * and a ListFilterType, both types from the common namespace, nested as optional elements in the
 * units namespace. The static block builds one shared TypeDesc at class load. The serializer and
 * deserializer factories pass it to Axis bean handlers, which move data through the getters and
 * setters.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Axis bean for the GetUnitListRequestType XML type of the units schema.
 */
public class GetUnitListRequestType implements java.io.Serializable {
    private com.valtarex.dsview.server.webservices.common.DataFieldsType dataFields;

    private com.valtarex.dsview.server.webservices.common.ListFilterType filter;

    public GetUnitListRequestType() {
    }

    public com.valtarex.dsview.server.webservices.common.DataFieldsType getDataFields() {
        return dataFields;
    }

    public void setDataFields(com.valtarex.dsview.server.webservices.common.DataFieldsType dataFields) {
        this.dataFields = dataFields;
    }

    public com.valtarex.dsview.server.webservices.common.ListFilterType getFilter() {
        return filter;
    }

    public void setFilter(com.valtarex.dsview.server.webservices.common.ListFilterType filter) {
        this.filter = filter;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUnitListRequestType.class, true);

    static {
        // The elements are named in the units namespace while their types come from the common
        // namespace, so reading or writing them needs type mappings for those common-namespace
        // QNames.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetUnitListRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("dataFields");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "dataFields"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "DataFieldsType"));
        // Optional and not nillable: when dataFields is null Axis leaves the element out, and an
        // incoming request without it leaves the field null.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // The order of the addFieldDesc calls, dataFields before filter, fixes the order in which
        // the bean serializer writes the two elements.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("filter");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "filter"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "ListFilterType"));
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
        // Builds a new serializer on each call; all of them share the single static typeDesc.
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
