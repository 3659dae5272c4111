/*
 * Carries one optional string, ldapServer, as the content of a request. It gives Axis a TypeDesc
 * that maps the field to an element of the same name in the schema's namespace. The Axis bean
 * serializer and deserializer, built by the two static factory methods, move the value through
 * getLdapServer and setLdapServer.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Axis bean for the GetExternalLDAPUsersRequestType XML type of the ldapusers schema.
 */
public class GetExternalLDAPUsersRequestType implements java.io.Serializable {
    /**
     * Null when the element is missing. Nothing here checks its format, so whatever string arrives
     * is stored as is.
     */
    private String ldapServer;

    public GetExternalLDAPUsersRequestType() {
    }

    public String getLdapServer() {
        return ldapServer;
    }

    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetExternalLDAPUsersRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "GetExternalLDAPUsersRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapServer");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapServer"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Optional and not nillable: the schema allows the element to be left out but not sent as
        // xsi:nil.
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
        // mechType is unused. Each call returns a new serializer bound to the static typeDesc
        // filled once at class load.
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
