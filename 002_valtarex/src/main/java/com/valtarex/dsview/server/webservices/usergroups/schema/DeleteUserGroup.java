/*
 * Wraps one DeleteUserGroupRequestType in a single deleteUserGroupRequest child, so Axis can read
 * and write the deleteUserGroup request as a document/literal body. The static block registers
 * that one child on a shared TypeDesc. The serializer and deserializer factories below reuse it
 * for every message they handle.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the deleteUserGroup element: the request the deleteUserGroup operation takes.
 */
public class DeleteUserGroup implements java.io.Serializable {
    /**
     * Null until set. With minOccurs 0 and nillable false, a null request is meant to be omitted,
     * not written as a nil element.
     */
    private DeleteUserGroupRequestType deleteUserGroupRequest;

    public DeleteUserGroup() {
    }

    public DeleteUserGroupRequestType getDeleteUserGroupRequest() {
        return deleteUserGroupRequest;
    }

    public void setDeleteUserGroupRequest(DeleteUserGroupRequestType deleteUserGroupRequest) {
        this.deleteUserGroupRequest = deleteUserGroupRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeleteUserGroup.class, true);

    static {
        // The > prefix is the Axis name for the anonymous type of the deleteUserGroup element
        // itself, not a named schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">deleteUserGroup"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("deleteUserGroupRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "deleteUserGroupRequest"));
        // The child is typed as the named DeleteUserGroupRequestType, so the nested value is
        // handled as that XML type.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "DeleteUserGroupRequestType"));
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
        // Each call makes a new serializer bound to the shared typeDesc; mechType is not read.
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
        // Each call makes a new deserializer over the same typeDesc, which fills the wrapper
        // through setDeleteUserGroupRequest.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
