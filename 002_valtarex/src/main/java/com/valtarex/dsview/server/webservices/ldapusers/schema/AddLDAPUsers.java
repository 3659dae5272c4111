/*
 * Wraps the one request body of the addLDAPUsers element so Axis can map it to XML and back. A
 * static TypeDesc, filled once when the class loads, ties the addLDAPUsersRequest property to its
 * element name and schema type. getSerializer and getDeserializer hand that same metadata to Axis
 * bean serializers, so renaming or adding a property needs a matching entry in the static block.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Document/literal wrapper of the addLDAPUsers element: the request the addLDAPUsers operation takes.
 */
public class AddLDAPUsers implements java.io.Serializable {
    /**
     * May be null, because the element is declared optional in the static block below.
     */
    private AddLDAPUsersRequestType addLDAPUsersRequest;

    public AddLDAPUsers() {
    }

    public AddLDAPUsersRequestType getAddLDAPUsersRequest() {
        return addLDAPUsersRequest;
    }

    public void setAddLDAPUsersRequest(AddLDAPUsersRequestType addLDAPUsersRequest) {
        this.addLDAPUsersRequest = addLDAPUsersRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddLDAPUsers.class, true);

    static {
        // This block runs after the typeDesc field above is initialized, since static initializers
        // run in text order. The '>' prefix is the Axis form for the anonymous type of the
        // addLDAPUsers element rather than a named schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">addLDAPUsers"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addLDAPUsersRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "addLDAPUsersRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "AddLDAPUsersRequestType"));
        // minOccurs 0 with nillable false makes the element optional but never nil, so a message
        // without it leaves the field null.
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
        // Builds a new serializer on each call, which takes property names and element order from
        // the shared typeDesc.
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
        // The deserializer fills a new bean through the setters, matching incoming elements by the
        // names in typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
