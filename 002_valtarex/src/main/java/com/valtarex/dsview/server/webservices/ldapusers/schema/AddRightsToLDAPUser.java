/*
 * Wraps the single request body of the addRightsToLDAPUser element for Axis XML binding. Its one
 * property, addRightsToLDAPUserRequest, is described in a static TypeDesc built once at class
 * load. The getSerializer and getDeserializer factories pass that TypeDesc to the Axis bean
 * serializers, so any change to the property must also be made in the static block.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Document/literal wrapper of the addRightsToLDAPUser element: the request the addRightsToLDAPUser operation takes.
 */
public class AddRightsToLDAPUser implements java.io.Serializable {
    /**
     * May be null, since the static block marks this element as optional.
     */
    private AddRightsToLDAPUserRequestType addRightsToLDAPUserRequest;

    public AddRightsToLDAPUser() {
    }

    public AddRightsToLDAPUserRequestType getAddRightsToLDAPUserRequest() {
        return addRightsToLDAPUserRequest;
    }

    public void setAddRightsToLDAPUserRequest(AddRightsToLDAPUserRequestType addRightsToLDAPUserRequest) {
        this.addRightsToLDAPUserRequest = addRightsToLDAPUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddRightsToLDAPUser.class, true);

    static {
        // The '>' in the local part marks the anonymous type of the addRightsToLDAPUser element in
        // Axis naming. This block needs the typeDesc field initialized above it, which Java's
        // text-order static initialization guarantees.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">addRightsToLDAPUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addRightsToLDAPUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "addRightsToLDAPUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "AddRightsToLDAPUserRequestType"));
        // The element is optional but not nil-able, so a message without it deserializes to a null
        // field.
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
        // A new serializer is created on every call and driven by the shared typeDesc metadata.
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
        // The deserializer builds a new wrapper and sets the nested request through its setter.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
