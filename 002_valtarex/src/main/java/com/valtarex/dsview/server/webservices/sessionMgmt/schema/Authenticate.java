/*
 * Describes the authenticate request element to Axis as a bean with no properties, so a request
 * built from it carries no child content from this class. The static block only sets the XML type
 * name, and both factory methods use that descriptor.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt.schema;

/**
 * Document/literal wrapper of the authenticate element: the request the authenticate operation takes.
 */
public class Authenticate implements java.io.Serializable {
    public Authenticate() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(Authenticate.class, true);

    static {
        // '>authenticate' names the anonymous type of the authenticate element. The session stub's
        // authenticate call passes this same QName as its request type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", ">authenticate"));
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns a descriptor that holds a type name and no field descriptions.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Builds a BeanSerializer from the field-less descriptor.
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
        // Builds a BeanDeserializer from the same descriptor; an authenticate element sets no
        // properties on the new instance.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
