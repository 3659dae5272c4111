/*
 * Wraps a single MacroDetail as the content of a query request and maps it for Apache Axis as one
 * optional child element. The shared static TypeDesc is filled in when the class loads and passed
 * to every serializer and deserializer the factory methods create. That is how Axis learns the
 * element name and type of the macroDetail property.
 */
package com.valtarex.dsview.server.webservices.macros.schema;

/**
 * Axis bean for the QueryMacroRequestType XML type of the macros schema.
 */
public class QueryMacroRequestType implements java.io.Serializable {
    /**
     * Null until set. The macro list, macroType and remoteAddr values for the query travel inside
     * this object rather than as direct fields of the request.
     */
    private MacroDetail macroDetail;

    public QueryMacroRequestType() {
    }

    public MacroDetail getMacroDetail() {
        return macroDetail;
    }

    public void setMacroDetail(MacroDetail macroDetail) {
        this.macroDetail = macroDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QueryMacroRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "QueryMacroRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("macroDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "macroDetail"));
        // The nested element is written using the MacroDetail type's own descriptor, so its
        // repeated macroList entries follow that class's mapping.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "MacroDetail"));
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
