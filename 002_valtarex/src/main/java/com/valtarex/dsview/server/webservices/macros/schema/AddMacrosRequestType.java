/*
 * Carries the fields of a request to add a macro (a type, a value and a remote address, all
 * strings) and describes them to Apache Axis as the AddMacrosRequestType XML type of the macros
 * schema. The static typeDesc, built once at class load, maps each field to a namespaced
 * xsd:string element. AddMacros nests this bean as its addMacrosRequest child.
 */
package com.valtarex.dsview.server.webservices.macros.schema;

/**
 * Axis bean for the AddMacrosRequestType XML type of the macros schema.
 */
public class AddMacrosRequestType implements java.io.Serializable {
    /**
     * A plain string. The bean does not limit it to any set of values.
     */
    private String macroType;

    private String macroValue;

    /**
     * Kept as a string with no format check. It is sent to the server like the other two fields.
     */
    private String remoteAddr;

    /**
     * The only constructor takes no arguments, so each field is filled through its setter and
     * stays null otherwise.
     */
    public AddMacrosRequestType() {
    }

    public String getMacroType() {
        return macroType;
    }

    public void setMacroType(String macroType) {
        this.macroType = macroType;
    }

    public String getMacroValue() {
        return macroValue;
    }

    public void setMacroValue(String macroValue) {
        this.macroValue = macroValue;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddMacrosRequestType.class, true);

    static {
        // This block must stay below the typeDesc declaration because it reads that field.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "AddMacrosRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("macroType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "macroType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // With minOccurs 0 and non-nillable, a null macroType is omitted from the XML rather than
        // sent as nil. macroValue and remoteAddr follow the same rule.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("macroValue");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "macroValue"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("remoteAddr");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "remoteAddr"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // The registration order, macroType, macroValue and then remoteAddr, is the order in which
        // the elements are written.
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
        // mechType is unused. Each call returns a fresh serializer around the shared typeDesc and
        // the types the caller passes.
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
        // The deserializer fills a new bean through the three setters by matching element names to
        // the registered fields.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
