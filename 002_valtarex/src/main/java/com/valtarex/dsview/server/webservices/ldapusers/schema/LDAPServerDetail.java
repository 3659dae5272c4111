/*
 * Carries one LDAP server name as a bean that Axis converts to and from the LDAPServerDetail XML
 * type. The static block describes the single serverName element in a shared TypeDesc.
 * getSerializer and getDeserializer hand that descriptor to the Axis bean serializer and
 * deserializer.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Axis bean for the LDAPServerDetail XML type of the ldapusers schema.
 */
public class LDAPServerDetail implements java.io.Serializable {
    /**
     * Null until it is set. A null name is omitted from the XML because the element is optional
     * and not nillable.
     */
    private String serverName;

    public LDAPServerDetail() {
    }

    /**
     * Convenience constructor for callers building a request. Axis uses the no-argument
     * constructor and the setter when it deserializes.
     */
    public LDAPServerDetail(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(LDAPServerDetail.class, true);

    static {
        // Binds the class to the LDAPServerDetail type in the ldapusers namespace. The element
        // below lives in that namespace but carries a plain xsd string.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "LDAPServerDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("serverName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "serverName"));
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
        // The Java and XML types come from the caller's arguments, and mechType is ignored.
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
        // Uses the same descriptor as the serializer, so a value written by one reads back through
        // the other.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
