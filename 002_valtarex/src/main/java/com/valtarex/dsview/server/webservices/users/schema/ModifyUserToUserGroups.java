/*
 * Wraps the single modifyUserToUserGroupsRequest element so Axis can bind it in document/literal
 * style. The bean holds one ModifyUserToUserGroupsRequestType. The static TypeDesc built below
 * tells Axis which XML element and type that property maps to. Axis reads the descriptor through
 * getTypeDesc and asks getSerializer and getDeserializer for bean converters that walk the
 * property using that same descriptor.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the modifyUserToUserGroups element: the request the modifyUserToUserGroups operation takes.
 */
public class ModifyUserToUserGroups implements java.io.Serializable {
    /**
     * Sole payload, null until set. The element is declared optional below, so a request without
     * it leaves this null.
     */
    private ModifyUserToUserGroupsRequestType modifyUserToUserGroupsRequest;

    public ModifyUserToUserGroups() {
    }

    public ModifyUserToUserGroupsRequestType getModifyUserToUserGroupsRequest() {
        return modifyUserToUserGroupsRequest;
    }

    public void setModifyUserToUserGroupsRequest(ModifyUserToUserGroupsRequestType modifyUserToUserGroupsRequest) {
        this.modifyUserToUserGroupsRequest = modifyUserToUserGroupsRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyUserToUserGroups.class, true);

    static {
        // The leading > names the anonymous type of the modifyUserToUserGroups element rather than
        // a named schema type. This block runs after the typeDesc field initializer because static
        // initializers execute in source order, so moving it above that field would dereference
        // null.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">modifyUserToUserGroups"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifyUserToUserGroupsRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "modifyUserToUserGroupsRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "ModifyUserToUserGroupsRequestType"));
        // Optional but not nillable: the schema allows leaving the element out, but not sending it
        // as xsi:nil.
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
        // mechType is ignored. Every call builds a fresh BeanSerializer bound to the shared static
        // descriptor, so any change to the field descriptors affects writing and reading alike.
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
