/*
 * Wraps the single request body of the deleteLDAPUsers element so Axis can bind it to XML. A
 * static TypeDesc, built once at class load, maps the deleteLDAPUsersRequest property to its
 * element name and schema type. getSerializer and getDeserializer give Axis bean serializers that
 * use this metadata, so the property and the static block must change together.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Document/literal wrapper of the deleteLDAPUsers element: the request the deleteLDAPUsers operation takes.
 */
public class DeleteLDAPUsers implements java.io.Serializable {
    /**
     * May be null, because the element is declared optional below.
     */
    private DeleteLDAPUsersRequestType deleteLDAPUsersRequest;

    public DeleteLDAPUsers() {
    }

    public DeleteLDAPUsersRequestType getDeleteLDAPUsersRequest() {
        return deleteLDAPUsersRequest;
    }

    public void setDeleteLDAPUsersRequest(DeleteLDAPUsersRequestType deleteLDAPUsersRequest) {
        this.deleteLDAPUsersRequest = deleteLDAPUsersRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeleteLDAPUsers.class, true);

    static {
        // The '>' prefix names the anonymous type of the deleteLDAPUsers element in Axis form. The
        // typeDesc field is already set when this block runs, because static initializers run in
        // text order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">deleteLDAPUsers"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("deleteLDAPUsersRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "deleteLDAPUsersRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "DeleteLDAPUsersRequestType"));
        // The element is optional and never nil, so when a message omits it the field stays null.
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
        // A fresh serializer is built per call from the shared typeDesc.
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
        // The deserializer creates a new wrapper and fills it through setDeleteLDAPUsersRequest.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
