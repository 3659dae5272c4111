/*
 * Holds the values used to show one user group: group name, LDAP name, preemption level, role name
 * and type, all as strings. It shares its first three fields with GroupInfoDetail, but it has
 * roleName and type where GroupInfoDetail has roleId. The static block fills a shared TypeDesc
 * that maps each field to an optional, non-nillable xsd string element. The serializer and
 * deserializer factories pass that TypeDesc to the Axis bean serializer and deserializer, which
 * use the getters and setters.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the GroupInfoToDisplay XML type of the usergroups schema.
 */
public class GroupInfoToDisplay implements java.io.Serializable {
    /**
     * None of the five String fields is validated or defaulted; a missing element leaves its field
     * null.
     */
    private String groupName;

    private String ldapName;

    /**
     * Stored as text, in the same form as GroupInfoDetail.preemptionLevel, so values can be copied
     * between the two beans without conversion.
     */
    private String preemptionLevel;

    /**
     * A role name string, where GroupInfoDetail holds a roleId instead. No lookup between the two
     * forms happens in this bean.
     */
    private String roleName;

    /**
     * A free-form string. This bean does not restrict it to any fixed set of values.
     */
    private String type;

    public GroupInfoToDisplay() {
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLdapName() {
        return ldapName;
    }

    public void setLdapName(String ldapName) {
        this.ldapName = ldapName;
    }

    public String getPreemptionLevel() {
        return preemptionLevel;
    }

    public void setPreemptionLevel(String preemptionLevel) {
        this.preemptionLevel = preemptionLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GroupInfoToDisplay.class, true);

    static {
        // Each entry below follows one pattern: an xsd string with minOccurs 0 that is not
        // nillable. A null property is therefore left out of the XML.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "GroupInfoToDisplay"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // The field name has to equal the bean property name, here groupName from getGroupName and
        // setGroupName, for Axis to find the accessors.
        elemField.setFieldName("groupName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "groupName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "ldapName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("preemptionLevel");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "preemptionLevel"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // This element has no counterpart in GroupInfoDetail. That bean describes a roleId at this
        // position instead.
        elemField.setFieldName("roleName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "roleName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The element is named type, in the same namespace as the other elements. Axis treats it
        // as an ordinary string child.
        elemField.setFieldName("type");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "type"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the shared static TypeDesc, so a change to it affects every GroupInfoToDisplay
        // that Axis handles.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Each call builds a new BeanSerializer; mechType is ignored.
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
        // Each call builds a new BeanDeserializer that fills the five string properties through
        // their setters according to typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
