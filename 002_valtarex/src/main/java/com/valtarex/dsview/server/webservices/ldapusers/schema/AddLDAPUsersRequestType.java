/*
 * Carries the parameters of an add-LDAP-users request: an LDAP server string, a preemption level
 * string, and arrays of LDAP user details and user group details. Axis fills and reads it through
 * the bean setters and getters. The static TypeDesc names each property's element and schema type
 * in the order they appear in XML. getSerializer and getDeserializer return Axis bean serializers
 * built on that same TypeDesc, so the properties and the static block must stay in step.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Axis bean for the AddLDAPUsersRequestType XML type of the ldapusers schema.
 */
public class AddLDAPUsersRequestType implements java.io.Serializable {
    private String ldapServer;

    /**
     * The array is stored and returned by reference with no copy, so a caller that changes it
     * after setting or getting changes this bean too.
     */
    private LDAPUserDetail[] ldapUsersDetail;

    /**
     * Mapped to a plain xsd:string; this bean checks no range or format.
     */
    private String preemptionLevel;

    /**
     * Shares the by-reference handling of ldapUsersDetail.
     */
    private UserGroupDetail[] userGroupsDetail;

    public AddLDAPUsersRequestType() {
    }

    public String getLdapServer() {
        return ldapServer;
    }

    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    public LDAPUserDetail[] getLdapUsersDetail() {
        return ldapUsersDetail;
    }

    public void setLdapUsersDetail(LDAPUserDetail[] ldapUsersDetail) {
        this.ldapUsersDetail = ldapUsersDetail;
    }

    public String getPreemptionLevel() {
        return preemptionLevel;
    }

    public void setPreemptionLevel(String preemptionLevel) {
        this.preemptionLevel = preemptionLevel;
    }

    public UserGroupDetail[] getUserGroupsDetail() {
        return userGroupsDetail;
    }

    public void setUserGroupsDetail(UserGroupDetail[] userGroupsDetail) {
        this.userGroupsDetail = userGroupsDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddLDAPUsersRequestType.class, true);

    static {
        // Fields are registered in the order ldapServer, ldapUsersDetail, preemptionLevel,
        // userGroupsDetail, and Axis writes the elements in that same order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "AddLDAPUsersRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapServer");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapServer"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Every field of this type is optional and not nillable, so after deserialization any of
        // them may be null and callers have to check.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapUsersDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapUsersDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "LDAPUserDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // An unbounded maxOccurs makes the array appear as repeated ldapUsersDetail elements
        // directly inside the request, with no wrapping array element. If none are present, the
        // field stays null rather than becoming an empty array.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("preemptionLevel");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "preemptionLevel"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userGroupsDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "userGroupsDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UserGroupDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Uses the same repeated-element form as ldapUsersDetail, and each item has the
        // UserGroupDetail schema type.
        elemField.setMaxOccursUnbounded(true);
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
        // Returns a fresh serializer on each call; Axis supplies the Java class and XML type from
        // its type mapping, and the field layout comes from typeDesc.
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
        // The deserializer collects repeated elements into the array properties before setting
        // them on the new bean.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
