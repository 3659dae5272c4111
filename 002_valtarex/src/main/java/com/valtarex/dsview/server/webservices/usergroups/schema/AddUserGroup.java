/*
 * Wraps the addUserGroup request in the single element the document/literal operation sends, and
 * gives Axis the metadata to write and read it. The static block describes one optional child,
 * addUserGroupRequest of type AddUserGroupRequestType, and both serializer factories wrap that
 * description.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the addUserGroup element: the request the addUserGroup operation takes.
 */
public class AddUserGroup implements java.io.Serializable {
    /**
     * Stays null when the child element is absent, because it is declared with minOccurs 0. With
     * nillable false, a null value is left out on write.
     */
    private AddUserGroupRequestType addUserGroupRequest;

    public AddUserGroup() {
    }

    public AddUserGroupRequestType getAddUserGroupRequest() {
        return addUserGroupRequest;
    }

    public void setAddUserGroupRequest(AddUserGroupRequestType addUserGroupRequest) {
        this.addUserGroupRequest = addUserGroupRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddUserGroup.class, true);

    static {
        // The leading '>' marks the anonymous type of the addUserGroup element.
        // UserGroupServiceBindingStub.addUserGroup passes this same QName as its request type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">addUserGroup"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addUserGroupRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "addUserGroupRequest"));
        // The child's content is the named AddUserGroupRequestType in the usergroups namespace, so
        // Axis maps the nested content through that bean's own mapping.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "AddUserGroupRequestType"));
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
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
