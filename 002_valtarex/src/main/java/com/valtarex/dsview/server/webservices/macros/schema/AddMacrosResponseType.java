/*
 * Holds the single int result of the addMacros operation and describes it to Apache Axis as the
 * AddMacrosResponseType XML type of the macros schema. The stub gives this class as the return
 * class for addMacros, and the bean deserializer built here fills the value through
 * setReturn_state.
 */
package com.valtarex.dsview.server.webservices.macros.schema;

/**
 * Axis bean for the AddMacrosResponseType XML type of the macros schema.
 */
public class AddMacrosResponseType implements java.io.Serializable {
    /**
     * A primitive, so it reads 0 if the reply carried no value or the bean was never filled. The
     * code gives no meaning to particular values.
     */
    private int return_state;

    public AddMacrosResponseType() {
    }

    /**
     * The underscore is part of the bean property name, so the getter, the setter and
     * setFieldName("return_state") must keep the same spelling for the field to be mapped.
     */
    public int getReturn_state() {
        return return_state;
    }

    public void setReturn_state(int return_state) {
        this.return_state = return_state;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddMacrosResponseType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "AddMacrosResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_state");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "return_state"));
        // Unlike the string fields in this schema, this element has no setMinOccurs(0) call and
        // keeps the ElementDesc default.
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
        // mechType is ignored. Each call creates a new serializer that shares the static typeDesc.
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
