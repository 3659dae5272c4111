/*
 * Adds one level of nesting around a GetExternalLDAPUsersRequestType bean: the outer element holds
 * a getExternalLDAPUsersRequest child whose content is that bean. Axis builds the outer object
 * through the no-argument constructor and the setter. It then serializes or deserializes the inner
 * bean with the type named in the field's metadata.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Document/literal wrapper of the getExternalLDAPUsers element: the request the getExternalLDAPUsers operation takes.
 */
public class GetExternalLDAPUsers implements java.io.Serializable {
    /**
     * Stays null when the request arrives without its getExternalLDAPUsersRequest child, which
     * minOccurs 0 permits, so code reading it has to allow for null.
     */
    private GetExternalLDAPUsersRequestType getExternalLDAPUsersRequest;

    public GetExternalLDAPUsers() {
    }

    public GetExternalLDAPUsersRequestType getGetExternalLDAPUsersRequest() {
        return getExternalLDAPUsersRequest;
    }

    public void setGetExternalLDAPUsersRequest(GetExternalLDAPUsersRequestType getExternalLDAPUsersRequest) {
        this.getExternalLDAPUsersRequest = getExternalLDAPUsersRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetExternalLDAPUsers.class, true);

    static {
        // The > prefix names the anonymous type of the getExternalLDAPUsers element rather than a
        // named complex type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">getExternalLDAPUsers"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getExternalLDAPUsersRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getExternalLDAPUsersRequest"));
        // Points Axis to the GetExternalLDAPUsersRequestType XML type, so the child is read as
        // that bean, not as plain text.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "GetExternalLDAPUsersRequestType"));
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
