/*
 * Wraps the modifyLDAPUsers request element so that Axis can map its content onto a single nested
 * request bean. The static block describes that one child element in a shared TypeDesc. The static
 * serializer and deserializer factories hand that descriptor to the Axis bean serializer and
 * deserializer.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Document/literal wrapper of the modifyLDAPUsers element: the request the modifyLDAPUsers operation takes.
 */
public class ModifyLDAPUsers implements java.io.Serializable {
    /**
     * The whole request payload. It stays null when the incoming message has no
     * modifyLDAPUsersRequest child.
     */
    private ModifyLDAPUsersRequestType modifyLDAPUsersRequest;

    public ModifyLDAPUsers() {
    }

    /**
     * Returns the nested bean itself, so changes made through it show up in this wrapper.
     */
    public ModifyLDAPUsersRequestType getModifyLDAPUsersRequest() {
        return modifyLDAPUsersRequest;
    }

    public void setModifyLDAPUsersRequest(ModifyLDAPUsersRequestType modifyLDAPUsersRequest) {
        this.modifyLDAPUsersRequest = modifyLDAPUsersRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyLDAPUsers.class, true);

    static {
        // The leading '>' is the Axis form for the anonymous type declared inside the
        // modifyLDAPUsers element. It does not name a separate schema type, so it must stay in
        // step with the element name.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">modifyLDAPUsers"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifyLDAPUsersRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "modifyLDAPUsersRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ModifyLDAPUsersRequestType"));
        // Because the child is optional, a message without it still deserializes and leaves the
        // field null.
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
        // Builds a bean serializer from the caller's types and the shared descriptor, and ignores
        // mechType.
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
