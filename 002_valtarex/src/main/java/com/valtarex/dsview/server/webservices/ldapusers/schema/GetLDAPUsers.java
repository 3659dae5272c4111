/*
 * Puts one GetLDAPUsersRequestType bean inside the getLDAPUsers request element as its
 * getLDAPUsersRequest child. Axis fills it by calling the no-argument constructor, then
 * setGetLDAPUsersRequest with the inner bean it decoded using the type named in the metadata.
 * Serializing walks the same path in reverse through the getter.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Document/literal wrapper of the getLDAPUsers element: the request the getLDAPUsers operation takes.
 */
public class GetLDAPUsers implements java.io.Serializable {
    /**
     * Null if the child element was not sent, which minOccurs 0 allows.
     */
    private GetLDAPUsersRequestType getLDAPUsersRequest;

    public GetLDAPUsers() {
    }

    public GetLDAPUsersRequestType getGetLDAPUsersRequest() {
        return getLDAPUsersRequest;
    }

    public void setGetLDAPUsersRequest(GetLDAPUsersRequestType getLDAPUsersRequest) {
        this.getLDAPUsersRequest = getLDAPUsersRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetLDAPUsers.class, true);

    static {
        // The > prefix is how Axis names the anonymous type of the getLDAPUsers element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">getLDAPUsers"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getLDAPUsersRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getLDAPUsersRequest"));
        // Ties the child to the GetLDAPUsersRequestType XML type, so it decodes into that bean.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "GetLDAPUsersRequestType"));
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
        // mechType goes unused. The returned serializer shares the static typeDesc with every
        // other one made here.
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
