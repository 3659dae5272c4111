/*
 * Pairs one UserDetail with an array of UserGroupDetail entries as an Axis bean.
 * RemoveUserFromUserGroups holds an instance of it as its only property. The static TypeDesc maps
 * userDetail to one optional element and userGroupsDetail to a repeated element. The factory
 * methods pass that TypeDesc to Axis bean (de)serializers.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the RemoveUserFromUserGroupsRequestType XML type of the users schema.
 */
public class RemoveUserFromUserGroupsRequestType implements java.io.Serializable {
    private UserDetail userDetail;

    /**
     * Each array entry becomes its own userGroupsDetail element, with no wrapper element around
     * the list. Both null and a zero-length array produce no such elements. On reading, a message
     * with none of these elements leaves the field null rather than holding an empty array.
     */
    private UserGroupDetail[] userGroupsDetail;

    public RemoveUserFromUserGroupsRequestType() {
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public UserGroupDetail[] getUserGroupsDetail() {
        // Returns the stored array itself, not a copy, so changes the caller makes to its entries
        // show up in this bean.
        return userGroupsDetail;
    }

    public void setUserGroupsDetail(UserGroupDetail[] userGroupsDetail) {
        this.userGroupsDetail = userGroupsDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RemoveUserFromUserGroupsRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "RemoveUserFromUserGroupsRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "userDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userGroupsDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "userGroupsDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserGroupDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Marks the element as repeatable without limit. Axis then maps the sequence of
        // userGroupsDetail elements onto the UserGroupDetail[] field, and each element is typed
        // UserGroupDetail rather than as an array type.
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
