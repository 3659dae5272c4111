/*
 * Wraps the modifyRightsForLDAPUser request element so that Axis can map its content onto one
 * nested request bean. A static TypeDesc describes that single child. The static factories pass
 * the descriptor to the Axis bean serializer and deserializer, which use it to read and write the
 * element.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Document/literal wrapper of the modifyRightsForLDAPUser element: the request the modifyRightsForLDAPUser operation takes.
 */
public class ModifyRightsForLDAPUser implements java.io.Serializable {
    /**
     * The full request payload. It is null when the incoming element has no
     * modifyRightsForLDAPUserRequest child.
     */
    private ModifyRightsForLDAPUserRequestType modifyRightsForLDAPUserRequest;

    public ModifyRightsForLDAPUser() {
    }

    /**
     * Returns the nested bean itself rather than a copy.
     */
    public ModifyRightsForLDAPUserRequestType getModifyRightsForLDAPUserRequest() {
        return modifyRightsForLDAPUserRequest;
    }

    public void setModifyRightsForLDAPUserRequest(ModifyRightsForLDAPUserRequestType modifyRightsForLDAPUserRequest) {
        this.modifyRightsForLDAPUserRequest = modifyRightsForLDAPUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyRightsForLDAPUser.class, true);

    static {
        // The '>' prefix is the Axis name for the anonymous type inside the
        // modifyRightsForLDAPUser element. Renaming the element without updating this name breaks
        // the match.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">modifyRightsForLDAPUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifyRightsForLDAPUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "modifyRightsForLDAPUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ModifyRightsForLDAPUserRequestType"));
        // The child is optional, so a message that omits it deserializes without error and leaves
        // the field null.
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
        // Builds a bean serializer from the caller's types and the shared descriptor, and mechType
        // has no effect.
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
        // Pairs with getSerializer through the same descriptor, keeping the read and write
        // mappings identical.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
