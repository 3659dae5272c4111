/*
 * Wraps a single optional string, nameDescription, as an Apache Axis bean. The static TypeDesc
 * records its XML type and one element descriptor. The static getSerializer and getDeserializer
 * hand that descriptor to Axis bean serializers and deserializers, which move the value through
 * the getter and setter.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the KeyWords XML type of the users schema.
 */
public class KeyWords implements java.io.Serializable {
    /**
     * Remains null when the nameDescription element is absent, which minOccurs 0 on its descriptor
     * permits.
     */
    private String nameDescription;

    public KeyWords() {
    }

    public String getNameDescription() {
        return nameDescription;
    }

    public void setNameDescription(String nameDescription) {
        this.nameDescription = nameDescription;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(KeyWords.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "KeyWords"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // This field name must equal the bean property behind getNameDescription and
        // setNameDescription, since Axis binds the element through that property.
        elemField.setFieldName("nameDescription");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "nameDescription"));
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
        // mechType is ignored; every call returns a new serializer sharing the static typeDesc.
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
