/*
 * Wraps one GetRightsFromLDAPUserRequestType bean as the getRightsFromLDAPUserRequest child of the
 * request element. The static TypeDesc names the outer anonymous type and the child's type. The
 * Axis bean deserializer builds this object with the no-argument constructor, decodes the child
 * with the request type's own mapping and passes it to the setter, and the serializer reads it
 * back out through the getter.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Document/literal wrapper of the getRightsFromLDAPUser element: the request the getRightsFromLDAPUser operation takes.
 */
public class GetRightsFromLDAPUser implements java.io.Serializable {
    /**
     * Left null when the child is absent, which minOccurs 0 allows.
     */
    private GetRightsFromLDAPUserRequestType getRightsFromLDAPUserRequest;

    public GetRightsFromLDAPUser() {
    }

    public GetRightsFromLDAPUserRequestType getGetRightsFromLDAPUserRequest() {
        return getRightsFromLDAPUserRequest;
    }

    public void setGetRightsFromLDAPUserRequest(GetRightsFromLDAPUserRequestType getRightsFromLDAPUserRequest) {
        this.getRightsFromLDAPUserRequest = getRightsFromLDAPUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetRightsFromLDAPUser.class, true);

    static {
        // The > prefix marks the anonymous type of the getRightsFromLDAPUser element, as Axis
        // names such types.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", ">getRightsFromLDAPUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getRightsFromLDAPUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "getRightsFromLDAPUserRequest"));
        // Binds the child to the GetRightsFromLDAPUserRequestType XML type, so it decodes into
        // that bean rather than text.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "GetRightsFromLDAPUserRequestType"));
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
        // Ignores mechType. Each call gives a new deserializer over the shared typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
