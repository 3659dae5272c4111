/*
 * Holds the input for changing an LDAP user as a bean that Axis maps to and from the
 * ModifyLDAPUsersRequestType XML type. The static block lists seven elements in a shared TypeDesc,
 * and getSerializer and getDeserializer feed that descriptor to the Axis bean serializer and
 * deserializer. The bean only stores values. It does no checking, so any field may be null and the
 * two group arrays may be null, empty or overlapping.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Axis bean for the ModifyLDAPUsersRequestType XML type of the ldapusers schema.
 */
public class ModifyLDAPUsersRequestType implements java.io.Serializable {
    /**
     * Optional text. A null value means the element is absent from the message.
     */
    private String fullName;

    /**
     * The server is given here as plain text, not as an LDAPServerDetail object.
     */
    private String ldapServer;

    /**
     * The user is a nested LDAPUserDetail bean, written as a child element with its own userName.
     */
    private LDAPUserDetail ldapUserDetail;

    /**
     * Optional text carried unchanged. Nothing in this bean relates it to fullName or to the user
     * detail.
     */
    private String newName;

    /**
     * Kept as a string, so any text passes deserialization. No numeric range is enforced here.
     */
    private String preemptionLevel;

    /**
     * Groups listed for addition. They map to repeated toAddUserGroupsDetail elements, and the
     * array is null when none are sent.
     */
    private UserGroupDetail[] toAddUserGroupsDetail;

    /**
     * Groups listed for removal, mapped the same way as the additions. The same group may appear
     * in both arrays because nothing here compares them.
     */
    private UserGroupDetail[] toRemoveUserGroupsDetail;

    public ModifyLDAPUsersRequestType() {
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLdapServer() {
        return ldapServer;
    }

    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    public LDAPUserDetail getLdapUserDetail() {
        return ldapUserDetail;
    }

    public void setLdapUserDetail(LDAPUserDetail ldapUserDetail) {
        this.ldapUserDetail = ldapUserDetail;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getPreemptionLevel() {
        return preemptionLevel;
    }

    public void setPreemptionLevel(String preemptionLevel) {
        this.preemptionLevel = preemptionLevel;
    }

    public UserGroupDetail[] getToAddUserGroupsDetail() {
        // Returns the stored array reference, not a copy, so changing an element changes this
        // request.
        return toAddUserGroupsDetail;
    }

    public void setToAddUserGroupsDetail(UserGroupDetail[] toAddUserGroupsDetail) {
        // Stores the caller's array as given. Later changes to that array reach this bean and its
        // serialized output.
        this.toAddUserGroupsDetail = toAddUserGroupsDetail;
    }

    public UserGroupDetail[] getToRemoveUserGroupsDetail() {
        return toRemoveUserGroupsDetail;
    }

    public void setToRemoveUserGroupsDetail(UserGroupDetail[] toRemoveUserGroupsDetail) {
        this.toRemoveUserGroupsDetail = toRemoveUserGroupsDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyLDAPUsersRequestType.class, true);

    static {
        // Fields are added in the order Axis writes the elements. A request with every field set
        // serializes as fullName, ldapServer, ldapUserDetail, newName, preemptionLevel, then each
        // toAdd element, then each toRemove element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ModifyLDAPUsersRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("fullName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "fullName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Like every field in this block, it is optional and not nillable, so null values are
        // dropped from the output rather than sent as nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapServer");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapServer"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapUserDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapUserDetail"));
        // The element's type is the LDAPUserDetail bean type, so Axis nests that bean's own
        // mapping here.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "LDAPUserDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("newName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "newName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("preemptionLevel");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "preemptionLevel"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("toAddUserGroupsDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "toAddUserGroupsDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UserGroupDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded occurrence turns the array into repeated siblings with no wrapper. Two groups
        // produce two toAddUserGroupsDetail elements in a row.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("toRemoveUserGroupsDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "toRemoveUserGroupsDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UserGroupDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Repeats the same unbounded mapping for the removal list. An empty array and a null array
        // both produce no elements.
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
        // mechType is not used. The serializer depends only on the passed types and typeDesc.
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
        // Uses the same descriptor as the serializer, so element order and names match in both
        // directions.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
