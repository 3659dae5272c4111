/*
 * Holds a reply made of an int status, any number of UserDetailToReturn entries and an optional
 * version string, described for Apache Axis XML binding. The static TypeDesc built at class load
 * lists three element descriptors in the order they are written. getSerializer and getDeserializer
 * wrap that single descriptor in new Axis bean serializers and deserializers.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the GetUsersAssignedToUserGroupResponseType XML type of the users schema.
 */
public class GetUsersAssignedToUserGroupResponseType implements java.io.Serializable {
    /**
     * Primitive int, so it reads 0 until set. Unlike the other two descriptors, its descriptor
     * does not set minOccurs to 0, so the element is expected in every message.
     */
    private int return_Status;

    /**
     * Each array entry maps to one repeated return_UserDetail element. If no such element arrives,
     * the setter is never called and the field stays null rather than becoming an empty array.
     */
    private UserDetailToReturn[] return_UserDetail;

    private String version;

    public GetUsersAssignedToUserGroupResponseType() {
    }

    public int getReturn_Status() {
        return return_Status;
    }

    public void setReturn_Status(int return_Status) {
        this.return_Status = return_Status;
    }

    public UserDetailToReturn[] getReturn_UserDetail() {
        return return_UserDetail;
    }

    public void setReturn_UserDetail(UserDetailToReturn[] return_UserDetail) {
        this.return_UserDetail = return_UserDetail;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUsersAssignedToUserGroupResponseType.class, true);

    static {
        // Relies on typeDesc having been built by the preceding static field initializer, which
        // Java runs first because it appears first.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "GetUsersAssignedToUserGroupResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_Status");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "return_Status"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_UserDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "return_UserDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserDetailToReturn"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs lets the array be written as sibling elements, one per entry; for
        // example, three users give three return_UserDetail elements.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "version"));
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
        // Builds a new deserializer on each call over the shared typeDesc. The field name in each
        // descriptor must therefore match a getter and setter pair on this class.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
