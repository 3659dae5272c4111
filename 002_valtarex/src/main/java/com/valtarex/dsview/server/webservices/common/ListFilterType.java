/*
 * Describes a list filter made of a regular-expression string and an optional nested
 * DataFieldsType, as a bean that Axis maps to the ListFilterType XML type of the common namespace.
 * The static TypeDesc lists regex as an optional xsd:string element and dataFields as an optional
 * element of the common DataFieldsType type. When the filter is written or read, the nested object
 * goes through the mapping for that type.
 */
package com.valtarex.dsview.server.webservices.common;

/**
 * Axis bean for the ListFilterType XML type of the common schema.
 */
public class ListFilterType implements java.io.Serializable {
    /**
     * Kept as a plain string; nothing here compiles the pattern or checks it.
     */
    private String regex;

    private DataFieldsType dataFields;

    public ListFilterType() {
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public DataFieldsType getDataFields() {
        return dataFields;
    }

    /**
     * Stores the given object itself, so later changes to that object show up in this filter.
     */
    public void setDataFields(DataFieldsType dataFields) {
        this.dataFields = dataFields;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ListFilterType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "ListFilterType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("regex");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "regex"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("dataFields");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "dataFields"));
        // This names an XML type, not a class. The nested bean is found through the mapping for
        // DataFieldsType in the common namespace, which is the type DataFieldsType's own TypeDesc
        // sets.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "DataFieldsType"));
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
