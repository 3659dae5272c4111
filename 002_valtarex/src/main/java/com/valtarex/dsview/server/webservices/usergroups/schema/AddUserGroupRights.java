/*
 * Wraps one AddUserGroupRightsRequestType in a single addUserGroupRightsRequest child element, so
 * Axis can read and write the addUserGroupRights request as a document/literal body. The static
 * block registers that one child on a shared TypeDesc, and the serializer and deserializer
 * factories below reuse it for every call.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the addUserGroupRights element: the request the addUserGroupRights operation takes.
 */
public class AddUserGroupRights implements java.io.Serializable {
    /**
     * Null until set. Because its descriptor sets minOccurs 0 and nillable false, a null request
     * is meant to be left out of the XML, not written as a nil element.
     */
    private AddUserGroupRightsRequestType addUserGroupRightsRequest;

    public AddUserGroupRights() {
    }

    public AddUserGroupRightsRequestType getAddUserGroupRightsRequest() {
        return addUserGroupRightsRequest;
    }

    public void setAddUserGroupRightsRequest(AddUserGroupRightsRequestType addUserGroupRightsRequest) {
        this.addUserGroupRightsRequest = addUserGroupRightsRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddUserGroupRights.class, true);

    static {
        // The leading > follows the Axis naming for the anonymous type of an element: here it is
        // the type of the addUserGroupRights element itself, not a named schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">addUserGroupRights"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addUserGroupRightsRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "addUserGroupRightsRequest"));
        // The child points at the named AddUserGroupRightsRequestType, so the nested value is
        // looked up and handled as that XML type, not as a plain string.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "AddUserGroupRightsRequestType"));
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
        // Each call returns a fresh deserializer bound to the shared typeDesc; the mechType
        // argument is not used.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
