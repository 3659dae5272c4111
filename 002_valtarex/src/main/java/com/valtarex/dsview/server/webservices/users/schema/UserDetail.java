/*
 * Identifies a user by name alone, as an Axis bean. Both RemoveUserFromAllUserGroupsRequestType
 * and RemoveUserFromUserGroupsRequestType carry it. Its TypeDesc maps userName to an optional,
 * non-nillable xsd:string element, and the factory methods give that TypeDesc to new Axis bean
 * (de)serializers.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the UserDetail XML type of the users schema.
 */
public class UserDetail implements java.io.Serializable {
    /**
     * This is the only property. A null name is written by leaving the userName element out, so
     * the enclosing element then has no children.
     */
    private String userName;

    public UserDetail() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UserDetail.class, true);

    static {
        // This block runs after the typeDesc field initializer because static code runs in textual
        // order, so typeDesc is not null here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "userName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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
