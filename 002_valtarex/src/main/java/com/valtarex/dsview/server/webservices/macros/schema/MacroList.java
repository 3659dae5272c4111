/*
 * Represents one key/value pair as a bean that Apache Axis can read and write; MacroDetail holds
 * an unbounded array of these. The static TypeDesc is filled once at class load. It maps the two
 * string properties to optional, non-nillable elements in the macros namespace. The factory
 * methods bind every serializer and deserializer they create to that descriptor.
 */
package com.valtarex.dsview.server.webservices.macros.schema;

/**
 * Axis bean for the MacroList XML type of the macros schema.
 */
public class MacroList implements java.io.Serializable {
    /**
     * Both fields are plain strings with no checks. Either may be null, and the descriptor lets
     * the matching element be absent.
     */
    private String macroKey;

    private String macroValue;

    public MacroList() {
    }

    public String getMacroKey() {
        return macroKey;
    }

    public void setMacroKey(String macroKey) {
        this.macroKey = macroKey;
    }

    public String getMacroValue() {
        return macroValue;
    }

    public void setMacroValue(String macroValue) {
        this.macroValue = macroValue;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(MacroList.class, true);

    static {
        // Registered as a named type, without the '>' prefix of the wrapper beans, because
        // MacroDetail's macroList element refers to it by this type name.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "MacroList"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("macroKey");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "macroKey"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // The registration order here, key before value, is the element order Axis writes.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("macroValue");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "macroValue"));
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
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
