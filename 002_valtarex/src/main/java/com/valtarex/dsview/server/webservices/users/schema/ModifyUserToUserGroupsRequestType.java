/*
 * Holds a request to change one user's group memberships: the user plus two arrays of groups, one
 * to add and one to remove. The static descriptor maps each property to an element in the users
 * schema namespace and marks both arrays as repeating without bound. The bean serializer and
 * deserializer factories below use that descriptor to convert between XML and this bean.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the ModifyUserToUserGroupsRequestType XML type of the users schema.
 */
public class ModifyUserToUserGroupsRequestType implements java.io.Serializable {
    /**
     * Groups the user should join. Each array entry becomes its own toAddUserGroups element on the
     * wire.
     */
    private UserGroupDetail[] toAddUserGroups;

    /**
     * Groups the user should leave, mapped the same way as the groups to add.
     */
    private UserGroupDetail[] toRemoveUserGroups;

    /**
     * The user whose memberships change. The request carries no other identification of the user.
     */
    private UserDetail user;

    public ModifyUserToUserGroupsRequestType() {
    }

    public UserGroupDetail[] getToAddUserGroups() {
        return toAddUserGroups;
    }

    /**
     * Stores the caller's array itself rather than a copy, so later edits to that array change
     * what gets serialized.
     */
    public void setToAddUserGroups(UserGroupDetail[] toAddUserGroups) {
        this.toAddUserGroups = toAddUserGroups;
    }

    public UserGroupDetail[] getToRemoveUserGroups() {
        return toRemoveUserGroups;
    }

    public void setToRemoveUserGroups(UserGroupDetail[] toRemoveUserGroups) {
        this.toRemoveUserGroups = toRemoveUserGroups;
    }

    public UserDetail getUser() {
        return user;
    }

    public void setUser(UserDetail user) {
        this.user = user;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyUserToUserGroupsRequestType.class, true);

    static {
        // The three field descriptors below follow one pattern: field name, XML element name in
        // the schema namespace, XML type, and occurrence rules. The field name must match a bean
        // property of this class.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "ModifyUserToUserGroupsRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("toAddUserGroups");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "toAddUserGroups"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserGroupDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs lets the array map to repeated sibling elements with no wrapper
        // element. For example, an array of two groups is written as two toAddUserGroups elements.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("toRemoveUserGroups");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "toRemoveUserGroups"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserGroupDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("user");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "user"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserDetail"));
        // Optional like the arrays, so a request may omit the user element.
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
        // mechType is ignored; a new BeanSerializer is built per call around the shared static
        // typeDesc.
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
