/*
 * Names the user whose group assignments are requested, as one UserDetail bean, and carries the
 * Axis metadata that maps it to XML. The static TypeDesc is set up once when the class is
 * initialized and then shared by the bean serializer and deserializer from the factory methods.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the GetUserGroupsAssignedToUserRequestType XML type of the users schema.
 */
public class GetUserGroupsAssignedToUserRequestType implements java.io.Serializable {
    /**
     * The only field of the request; because the element is optional, it may be null after
     * deserialization.
     */
    private UserDetail userDetail;

    public GetUserGroupsAssignedToUserRequestType() {
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    public void setUserDetail(UserDetail userDetail) {
        // Keeps the given object by reference, so later changes to it show up when the bean is
        // serialized.
        this.userDetail = userDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUserGroupsAssignedToUserRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "GetUserGroupsAssignedToUserRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "userDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserDetail"));
        // minOccurs 0 lets a request omit userDetail entirely instead of failing to deserialize.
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
        // Each call creates a serializer that shares the static typeDesc for its element name and
        // type.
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
