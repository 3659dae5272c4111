/*
 * Wraps one GetUserGroupsFromLDAPRequestType inside the element that carries it, so Axis can turn
 * that request body into a single Java object and back. The static block registers the XML type
 * under a name prefixed with >, which is the Axis form for the anonymous type of a top-level
 * element, and it describes the single child element. getSerializer and getDeserializer give that
 * description to the Axis bean serializer and deserializer.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the getUserGroupsFromLDAP element: the request the getUserGroupsFromLDAP operation takes.
 */
public class GetUserGroupsFromLDAP implements java.io.Serializable {
    private GetUserGroupsFromLDAPRequestType getUserGroupsFromLDAPRequest;

    public GetUserGroupsFromLDAP() {
    }

    public GetUserGroupsFromLDAPRequestType getGetUserGroupsFromLDAPRequest() {
        return getUserGroupsFromLDAPRequest;
    }

    public void setGetUserGroupsFromLDAPRequest(GetUserGroupsFromLDAPRequestType getUserGroupsFromLDAPRequest) {
        this.getUserGroupsFromLDAPRequest = getUserGroupsFromLDAPRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUserGroupsFromLDAP.class, true);

    static {
        // The > prefix must stay, because this QName is what pairs the class with its XML type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">getUserGroupsFromLDAP"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getUserGroupsFromLDAPRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "getUserGroupsFromLDAPRequest"));
        // The child is typed with a schema type from the same namespace, so its content is handled
        // as a GetUserGroupsFromLDAPRequestType bean.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "GetUserGroupsFromLDAPRequestType"));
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
        // Each call returns a new serializer that uses the shared typeDesc; mechType is not read.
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
        // Each call returns a new deserializer; as with getSerializer, only the class, the XML
        // type and typeDesc shape the result.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
