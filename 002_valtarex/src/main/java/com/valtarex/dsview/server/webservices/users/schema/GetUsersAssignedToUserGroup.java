/*
 * Wraps the request for the users assigned to a user group in the top-level
 * getUsersAssignedToUserGroup element of a document/literal message. It holds a single inner
 * request bean. The static TypeDesc, built when the class is initialized, supplies the Axis bean
 * serializer and deserializer with that field's element name and XML type.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the getUsersAssignedToUserGroup element: the request the getUsersAssignedToUserGroup operation takes.
 */
public class GetUsersAssignedToUserGroup implements java.io.Serializable {
    private GetUsersAssignedToUserGroupRequestType getUsersAssignedToUserGroupRequest;

    public GetUsersAssignedToUserGroup() {
    }

    /**
     * The getter is named getGet because the property itself is called
     * getUsersAssignedToUserGroupRequest; bean introspection needs this form to match the field
     * name in typeDesc.
     */
    public GetUsersAssignedToUserGroupRequestType getGetUsersAssignedToUserGroupRequest() {
        return getUsersAssignedToUserGroupRequest;
    }

    public void setGetUsersAssignedToUserGroupRequest(GetUsersAssignedToUserGroupRequestType getUsersAssignedToUserGroupRequest) {
        this.getUsersAssignedToUserGroupRequest = getUsersAssignedToUserGroupRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUsersAssignedToUserGroup.class, true);

    static {
        // In Axis, the '>' prefix marks the anonymous type of the getUsersAssignedToUserGroup
        // element, so it must follow that element's name.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">getUsersAssignedToUserGroup"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getUsersAssignedToUserGroupRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "getUsersAssignedToUserGroupRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "GetUsersAssignedToUserGroupRequestType"));
        // Optional element: a message without it deserializes with this field left null.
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
        // Returns a new BeanSerializer on each call, all sharing the one static typeDesc.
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
