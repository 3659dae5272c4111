/*
 * Maps the AuthenticateResponseType XML type onto the properties inherited from CommonResponseType
 * and adds none of its own. The static block sets only the type name, and the factory methods
 * build bean handlers from this class's descriptor.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt.schema;

/**
 * Axis bean for the AuthenticateResponseType XML type of the sessionMgmt schema.
 */
public class AuthenticateResponseType extends com.valtarex.dsview.server.webservices.common.CommonResponseType implements java.io.Serializable {
    public AuthenticateResponseType() {
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AuthenticateResponseType.class, true);

    static {
        // No field descriptions are added here. Because canSearchParents is true in the TypeDesc
        // constructor, field lookups can fall through to the superclass's metadata.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "AuthenticateResponseType"));
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns this subclass's descriptor, which holds only its type name.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // The serializer gets this class's typeDesc; the inherited properties supply the content.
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
        // The deserializer fills the inherited CommonResponseType properties of a new
        // AuthenticateResponseType.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
