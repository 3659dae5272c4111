/*
 * Holds the single request object that makes up the deleteMacro message body, and tells Apache
 * Axis how to map it to XML. The static TypeDesc is built once when the class loads. It names the
 * wrapper's anonymous element type and its one optional child element. Both factory methods bind
 * their serializer or deserializer to that same descriptor, and Axis reads and writes the bean
 * through its getter and setter.
 */
package com.valtarex.dsview.server.webservices.macros.schema;

/**
 * Document/literal wrapper of the deleteMacro element: the request the deleteMacro operation takes.
 */
public class DeleteMacro implements java.io.Serializable {
    /**
     * Null until set. The descriptor marks the element optional (minOccurs 0), so a message
     * without it deserializes with this field still null.
     */
    private DeleteMacrosRequestType deleteMacrosRequest;

    public DeleteMacro() {
    }

    public DeleteMacrosRequestType getDeleteMacrosRequest() {
        return deleteMacrosRequest;
    }

    public void setDeleteMacrosRequest(DeleteMacrosRequestType deleteMacrosRequest) {
        this.deleteMacrosRequest = deleteMacrosRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeleteMacro.class, true);

    static {
        // The leading '>' is the Axis naming convention for the anonymous type of a top-level
        // element, here the deleteMacro element itself.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", ">deleteMacro"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("deleteMacrosRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "deleteMacrosRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "DeleteMacrosRequestType"));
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
