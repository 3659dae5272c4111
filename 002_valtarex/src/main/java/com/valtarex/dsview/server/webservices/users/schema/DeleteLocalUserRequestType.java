/*
 * Lists the users named by the delete-local-user request as an array of UserDetail beans, together
 * with the Axis metadata that maps it to XML. A static TypeDesc built when the class is
 * initialized is shared by the bean serializer and deserializer that the two factory methods
 * return.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the DeleteLocalUserRequestType XML type of the users schema.
 */
public class DeleteLocalUserRequestType implements java.io.Serializable {
    /**
     * Each array entry is written as its own usersDetail element; a null array writes none,
     * because the element is optional.
     */
    private UserDetail[] usersDetail;

    public DeleteLocalUserRequestType() {
    }

    public UserDetail[] getUsersDetail() {
        return usersDetail;
    }

    /**
     * Keeps the caller's array by reference, without copying it.
     */
    public void setUsersDetail(UserDetail[] usersDetail) {
        this.usersDetail = usersDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeleteLocalUserRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "DeleteLocalUserRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("usersDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "usersDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs makes Axis collect repeated usersDetail elements into this array;
        // for example, three elements give an array of length 3.
        elemField.setMaxOccursUnbounded(true);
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
        // The deserializer matches incoming usersDetail elements to the array field through
        // typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
