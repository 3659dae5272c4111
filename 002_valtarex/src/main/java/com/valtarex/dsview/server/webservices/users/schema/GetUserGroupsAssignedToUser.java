/*
 * Wraps the request for the user groups assigned to a user in the top-level
 * getUserGroupsAssignedToUser element of a document/literal message. It holds one inner request
 * bean. Its static TypeDesc, built when the class is initialized, gives the Axis bean serializer
 * and deserializer the element name and type for that field.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the getUserGroupsAssignedToUser element: the request the getUserGroupsAssignedToUser operation takes.
 */
public class GetUserGroupsAssignedToUser implements java.io.Serializable {
    private GetUserGroupsAssignedToUserRequestType getUserGroupsAssignedToUserRequest;

    public GetUserGroupsAssignedToUser() {
    }

    /**
     * The doubled Get comes from applying the bean getter convention to a property whose own name
     * begins with get; the accessor names must keep that form to match the field name in typeDesc.
     */
    public GetUserGroupsAssignedToUserRequestType getGetUserGroupsAssignedToUserRequest() {
        return getUserGroupsAssignedToUserRequest;
    }

    public void setGetUserGroupsAssignedToUserRequest(GetUserGroupsAssignedToUserRequestType getUserGroupsAssignedToUserRequest) {
        this.getUserGroupsAssignedToUserRequest = getUserGroupsAssignedToUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUserGroupsAssignedToUser.class, true);

    static {
        // The '>' prefix is the Axis name for the anonymous type of the
        // getUserGroupsAssignedToUser element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">getUserGroupsAssignedToUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getUserGroupsAssignedToUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "getUserGroupsAssignedToUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "GetUserGroupsAssignedToUserRequestType"));
        // Optional: if the inner request element is absent, the field stays null after
        // deserialization.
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
        // The deserializer maps the getUserGroupsAssignedToUserRequest element to its field
        // through the shared typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
