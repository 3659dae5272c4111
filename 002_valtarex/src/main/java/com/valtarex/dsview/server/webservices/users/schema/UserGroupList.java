/*
 * Pairs a user group name with an integer preemption level as an Axis bean for the UserGroupList
 * type of the users schema. The static block records the name as an optional xsd:string element
 * and the level as an xsd:int element in a shared TypeDesc. Axis obtains bean (de)serializers
 * built on that TypeDesc through the static getSerializer and getDeserializer methods.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the UserGroupList XML type of the users schema.
 */
public class UserGroupList implements java.io.Serializable {
    private String groupName;

    /**
     * As a primitive int this starts at 0 and can never be null, so a bean whose level was never
     * set still carries the value 0.
     */
    private int preemptionLevel;

    public UserGroupList() {
    }

    /**
     * Stores both arguments as given, with no range check on the level; for example, a new
     * UserGroupList with the level -1 keeps -1.
     */
    public UserGroupList(String groupName, int preemptionLevel) {
        this.groupName = groupName;
        this.preemptionLevel = preemptionLevel;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getPreemptionLevel() {
        return preemptionLevel;
    }

    public void setPreemptionLevel(int preemptionLevel) {
        this.preemptionLevel = preemptionLevel;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UserGroupList.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserGroupList"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("groupName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "groupName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("preemptionLevel");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "preemptionLevel"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        // Unlike groupName, this element is not given minOccurs 0 and keeps the ElementDesc
        // default, which fits a primitive int that always has a value to write.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Every caller receives the same TypeDesc instance that the static block filled.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // A new BeanSerializer is made per call; mechType is ignored, and the element layout comes
        // from typeDesc.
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
        // The deserializer shares typeDesc with the serializer, so it reads the same two elements
        // that the serializer writes.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
