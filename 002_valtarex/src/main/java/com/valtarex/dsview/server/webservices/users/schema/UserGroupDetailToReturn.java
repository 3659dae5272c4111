/*
 * Carries one user group's name, type, authentication server name and id, and preemption level as
 * an Axis bean for the UserGroupDetailToReturn type of the users schema. All five values are plain
 * Strings, set through the five-argument constructor or through the setters. The static block
 * records each property in a shared TypeDesc as an optional, non-nillable xsd:string element of
 * the same name in the users namespace. The static getSerializer and getDeserializer methods hand
 * that TypeDesc to Axis bean (de)serializers, so it alone decides the element names and types used
 * on the wire.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the UserGroupDetailToReturn XML type of the users schema.
 */
public class UserGroupDetailToReturn implements java.io.Serializable {
    private String groupName;

    private String groupType;

    private String authServerName;

    private String authServerId;

    /**
     * The preemption level is held as text here, unlike the int in UserGroupList, so any digits or
     * other text passes through unchanged and no range applies.
     */
    private String preemptionLevel;

    /**
     * The bean deserializer needs this no-argument constructor to create an empty instance before
     * it calls the setters; every property stays null until then.
     */
    public UserGroupDetailToReturn() {
    }

    /**
     * Stores the five arguments in the order given, with no checks; any of them may be null, and a
     * later setter call overwrites it.
     */
    public UserGroupDetailToReturn(String groupName, String groupType, String authServerName, String authServerId, String preemptionLevel) {
        this.groupName = groupName;
        this.groupType = groupType;
        this.authServerName = authServerName;
        this.authServerId = authServerId;
        this.preemptionLevel = preemptionLevel;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getAuthServerName() {
        return authServerName;
    }

    public void setAuthServerName(String authServerName) {
        this.authServerName = authServerName;
    }

    public String getAuthServerId() {
        return authServerId;
    }

    public void setAuthServerId(String authServerId) {
        this.authServerId = authServerId;
    }

    public String getPreemptionLevel() {
        return preemptionLevel;
    }

    public void setPreemptionLevel(String preemptionLevel) {
        this.preemptionLevel = preemptionLevel;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UserGroupDetailToReturn.class, true);

    static {
        // typeDesc must already be assigned when this block runs, which holds because its
        // initializer comes first in the class text; the elements are recorded in the order the
        // addFieldDesc calls are made.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserGroupDetailToReturn"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("groupName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "groupName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 makes each element optional in the XML, and nillable false means it is not
        // declared to take xsi:nil; all five elements use these same two settings.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("groupType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "groupType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("authServerName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "authServerName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The Java property authServerId and the XML element share one name; renaming either the
        // field's getter and setter or this string breaks the mapping between them.
        elemField.setFieldName("authServerId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "authServerId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("preemptionLevel");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "preemptionLevel"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // preemptionLevel is typed xsd:string here, so a peer that expects a number for this
        // element in this type would see a type mismatch.
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one shared TypeDesc built by the static block; each caller sees the same
        // instance.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Each call builds a fresh BeanSerializer; mechType is not used, and only the caller's
        // Java and XML types together with typeDesc decide the output.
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
        // Uses the same typeDesc as the serializer, so a message written by this bean reads back
        // into the same five properties.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
