/*
 * Returns the result of a macro query as a MacroDetail together with an integer state, and
 * describes both to Apache Axis. The static TypeDesc registers the detail as an optional element
 * and the state as a required xsd:int, in that order. The factory methods give each new
 * BeanSerializer or BeanDeserializer this same descriptor.
 */
package com.valtarex.dsview.server.webservices.macros.schema;

/**
 * Axis bean for the QueryMacroResponseType XML type of the macros schema.
 */
public class QueryMacroResponseType implements java.io.Serializable {
    /**
     * May be null, since its element is optional; code reading a response should check it before
     * use.
     */
    private MacroDetail return_macroDetail;

    /**
     * Primitive int, so it can never be null and holds 0 until setReturn_state assigns a value.
     */
    private int return_state;

    public QueryMacroResponseType() {
    }

    public MacroDetail getReturn_macroDetail() {
        return return_macroDetail;
    }

    public void setReturn_macroDetail(MacroDetail return_macroDetail) {
        this.return_macroDetail = return_macroDetail;
    }

    public int getReturn_state() {
        return return_state;
    }

    public void setReturn_state(int return_state) {
        this.return_state = return_state;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QueryMacroResponseType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "QueryMacroResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_macroDetail");
        // Unlike ModifyMacrosResponseType, the XML element names here keep the underscore and
        // match the Java field names exactly.
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "return_macroDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "MacroDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_state");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "return_state"));
        // setMinOccurs is not called for the int field, so it keeps the ElementDesc default of one
        // and the element is required.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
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
