/*
 * Wraps the removeRightsFromLDAPUser request element so that Axis can map its content onto a
 * single nested request bean. A static TypeDesc describes that one child element. The static
 * serializer and deserializer factories hand the descriptor to the Axis bean machinery, which uses
 * it in both directions.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Document/literal wrapper of the removeRightsFromLDAPUser element: the request the removeRightsFromLDAPUser operation takes.
 */
public class RemoveRightsFromLDAPUser implements java.io.Serializable {
    /**
     * The entire request payload. It stays null when the message lacks a
     * removeRightsFromLDAPUserRequest child.
     */
    private RemoveRightsFromLDAPUserRequestType removeRightsFromLDAPUserRequest;

    public RemoveRightsFromLDAPUser() {
    }

    /**
     * Returns the nested bean by reference, so changes through it reach this wrapper.
     */
    public RemoveRightsFromLDAPUserRequestType getRemoveRightsFromLDAPUserRequest() {
        return removeRightsFromLDAPUserRequest;
    }

    public void setRemoveRightsFromLDAPUserRequest(RemoveRightsFromLDAPUserRequestType removeRightsFromLDAPUserRequest) {
        this.removeRightsFromLDAPUserRequest = removeRightsFromLDAPUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RemoveRightsFromLDAPUser.class, true);

    static {
        // The leading '>' marks the anonymous type inside the removeRightsFromLDAPUser element in
        // Axis naming, not a named schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">removeRightsFromLDAPUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("removeRightsFromLDAPUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "removeRightsFromLDAPUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "RemoveRightsFromLDAPUserRequestType"));
        // Optional child, so a message without it deserializes with the field left null rather
        // than failing.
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
        // Builds the serializer from the passed types and the shared descriptor, and ignores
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
        // Shares typeDesc with getSerializer, so the element written is the element read back.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
