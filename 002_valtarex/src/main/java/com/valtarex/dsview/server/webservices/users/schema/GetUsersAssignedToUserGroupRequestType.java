/*
 * Holds two optional request values, a key-word string and a UserGroupDetail, in a form Apache
 * Axis can bind to XML. A static TypeDesc, filled once when the class loads, names the XML type
 * and describes one element per property. getSerializer and getDeserializer pass that shared
 * descriptor to new Axis bean serializers and deserializers, which read and write the object only
 * through its getters and setters.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the GetUsersAssignedToUserGroupRequestType XML type of the users schema.
 */
public class GetUsersAssignedToUserGroupRequestType implements java.io.Serializable {
    /**
     * Left null when the incoming XML has no keyWords element, since its descriptor sets minOccurs
     * to 0 and the setter is then never called.
     */
    private String keyWords;

    private UserGroupDetail userGroupDetail;

    public GetUsersAssignedToUserGroupRequestType() {
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public UserGroupDetail getUserGroupDetail() {
        return userGroupDetail;
    }

    public void setUserGroupDetail(UserGroupDetail userGroupDetail) {
        this.userGroupDetail = userGroupDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUsersAssignedToUserGroupRequestType.class, true);

    static {
        // Static initializers run in source order, so typeDesc is already built when this block
        // runs; moving the block above that declaration would make typeDesc null here.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "GetUsersAssignedToUserGroupRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("keyWords");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "keyWords"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // Axis orders the bean's properties by these descriptors, so keyWords is written before
        // userGroupDetail.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userGroupDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "userGroupDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserGroupDetail"));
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
        // mechType is not used; each call builds a fresh serializer bound to the one shared
        // typeDesc.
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
