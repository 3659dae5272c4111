/*
 * Wraps an AddUserToUserGroupsRequestType as the only child of the addUserToUserGroups element, so
 * Axis can handle the request of that operation. The static block records how this one property
 * maps to XML, and the serializer and deserializer factories both rely on that record. The wrapper
 * adds no logic, so the inner request object reaches the service unchanged.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the addUserToUserGroups element: the request the addUserToUserGroups operation takes.
 */
public class AddUserToUserGroups implements java.io.Serializable {
    /**
     * Remains null when the message carries no addUserToUserGroupsRequest element.
     */
    private AddUserToUserGroupsRequestType addUserToUserGroupsRequest;

    public AddUserToUserGroups() {
    }

    public AddUserToUserGroupsRequestType getAddUserToUserGroupsRequest() {
        return addUserToUserGroupsRequest;
    }

    public void setAddUserToUserGroupsRequest(AddUserToUserGroupsRequestType addUserToUserGroupsRequest) {
        this.addUserToUserGroupsRequest = addUserToUserGroupsRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddUserToUserGroups.class, true);

    static {
        // >addUserToUserGroups is the name for the anonymous type of the addUserToUserGroups
        // element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">addUserToUserGroups"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addUserToUserGroupsRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "addUserToUserGroupsRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "AddUserToUserGroupsRequestType"));
        // minOccurs 0 makes the inner request optional, so readers of this wrapper must expect a
        // null getter result.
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
        // Returns a fresh BeanSerializer for each call, driven by typeDesc. The mechType argument
        // plays no part.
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
        // Uses the same typeDesc for reading, so a change to the element description changes both
        // directions together.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
