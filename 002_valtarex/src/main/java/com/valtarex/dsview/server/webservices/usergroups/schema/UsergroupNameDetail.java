/*
 * Holds a group name and an LDAP name as two optional strings and maps them to the
 * UsergroupNameDetail complex type for Apache Axis. The static TypeDesc binds each property to its
 * element, and the serializer and deserializer factories share that descriptor. The element names
 * differ in case from those in UserGroupDetail.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the UsergroupNameDetail XML type of the usergroups schema.
 */
public class UsergroupNameDetail implements java.io.Serializable {
    /**
     * Both fields may be null, since each element is optional.
     */
    private String groupname;

    /**
     * The upper-case field name follows the accessor names getLDAPname and setLDAPname.
     */
    private String LDAPname;

    /**
     * The only constructor; the bean deserializer uses it before calling the setters.
     */
    public UsergroupNameDetail() {
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getLDAPname() {
        return LDAPname;
    }

    public void setLDAPname(String LDAPname) {
        this.LDAPname = LDAPname;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UsergroupNameDetail.class, true);

    static {
        // This relies on typeDesc having been set by the field initializer above, which runs first
        // in source order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UsergroupNameDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("groupname");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "groupname"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // JavaBeans introspection keeps LDAPname unchanged, because its first two letters are
        // upper case. The name therefore matches getLDAPname exactly, whereas ldapName would not.
        elemField.setFieldName("LDAPname");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "LDAPname"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // The same descriptor instance is returned on every call.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is not used; a new BeanSerializer is built on each call.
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
        // The returned deserializer routes groupname and LDAPname elements to their setters
        // through typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
