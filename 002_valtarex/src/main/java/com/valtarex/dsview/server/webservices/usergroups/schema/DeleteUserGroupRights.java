/*
 * Wraps one DeleteUserGroupRightsRequestType in a single deleteUserGroupRightsRequest child, so
 * Axis can read and write the deleteUserGroupRights request as a document/literal body. The static
 * block registers that child on a shared TypeDesc when the class loads. The serializer and
 * deserializer factories below reuse it for each message.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the deleteUserGroupRights element: the request the deleteUserGroupRights operation takes.
 */
public class DeleteUserGroupRights implements java.io.Serializable {
    /**
     * Null until set. Its descriptor sets minOccurs 0 and nillable false, so a null request is
     * meant to be omitted, not written as nil.
     */
    private DeleteUserGroupRightsRequestType deleteUserGroupRightsRequest;

    public DeleteUserGroupRights() {
    }

    public DeleteUserGroupRightsRequestType getDeleteUserGroupRightsRequest() {
        return deleteUserGroupRightsRequest;
    }

    public void setDeleteUserGroupRightsRequest(DeleteUserGroupRightsRequestType deleteUserGroupRightsRequest) {
        this.deleteUserGroupRightsRequest = deleteUserGroupRightsRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeleteUserGroupRights.class, true);

    static {
        // The > prefix marks the anonymous type of the deleteUserGroupRights element in Axis
        // naming, not a separately named schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">deleteUserGroupRights"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("deleteUserGroupRightsRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "deleteUserGroupRightsRequest"));
        // The child is typed as the named DeleteUserGroupRightsRequestType, so its nested arrays
        // and name are handled by that type's own mapping.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "DeleteUserGroupRightsRequestType"));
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
        // Each call gives a new serializer bound to the shared typeDesc; mechType plays no part.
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
        // The deserializer fills the wrapper through setDeleteUserGroupRightsRequest when the
        // matching child element arrives; if it is absent, the field stays null.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
