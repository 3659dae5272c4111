/*
 * Holds the content of an add-local-user request: an array of local user group details and an
 * array of user details to add. When reading a request, Axis fills the arrays through the setters,
 * and when writing, it reads them back through the getters, following the element descriptions
 * registered in the static block. Either array stays null if the setter is never called, as
 * happens when the message carries no such element.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the AddLocalUserRequestType XML type of the users schema.
 */
public class AddLocalUserRequestType implements java.io.Serializable {
    /**
     * Has one entry per repeated localUserGroupsDetail element. It is null rather than empty when
     * nothing has been set.
     */
    private LocalUserGroupDetail[] localUserGroupsDetail;

    private UserDetailToAdd[] usersDetailToAdd;

    public AddLocalUserRequestType() {
    }

    public LocalUserGroupDetail[] getLocalUserGroupsDetail() {
        return localUserGroupsDetail;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * the getter.
     */
    public void setLocalUserGroupsDetail(LocalUserGroupDetail[] localUserGroupsDetail) {
        this.localUserGroupsDetail = localUserGroupsDetail;
    }

    public UserDetailToAdd[] getUsersDetailToAdd() {
        return usersDetailToAdd;
    }

    /**
     * Uses the same by-reference storage as the group array setter.
     */
    public void setUsersDetailToAdd(UserDetailToAdd[] usersDetailToAdd) {
        this.usersDetailToAdd = usersDetailToAdd;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddLocalUserRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "AddLocalUserRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("localUserGroupsDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "localUserGroupsDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "LocalUserGroupDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs lets the element repeat, which is why the property is an array:
        // three localUserGroupsDetail elements in a message become an array of length 3.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("usersDetailToAdd");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "usersDetailToAdd"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserDetailToAdd"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Applies the same repeat rule to usersDetailToAdd. The two lists are described
        // independently and nothing here checks that their lengths match.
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
        // To keep a new property's XML name and type defined, give it accessors and an ElementDesc
        // in the static block, as the two existing properties have.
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
