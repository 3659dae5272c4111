/*
 * Describes one user group through four string properties and a nested AuthserverListDetail, and
 * maps them to the UserGroupListDetail complex type for Apache Axis. The static TypeDesc lists the
 * five properties in a fixed order, each with its element name and XML type. The serializer and
 * deserializer factories share that descriptor. UserGroupList embeds one instance of this type,
 * and the nested authserver detail is converted through the mapping for its own XML type.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the UserGroupListDetail XML type of the usergroups schema.
 */
public class UserGroupListDetail implements java.io.Serializable {
    /**
     * Null until set; the deserializer leaves it null when the authserverListDetail element is
     * missing.
     */
    private AuthserverListDetail authserverListDetail;

    /**
     * The preemption level is kept as text exactly as received; no parsing into a number happens
     * anywhere in this class.
     */
    private String usergroupPreemption_level;

    /**
     * This field and usergroupType hold their values as plain strings, and no allowed set of
     * values is checked here.
     */
    private String usergroupRole;

    private String usergroupType;

    private String usergroupname;

    /**
     * The only constructor; the bean deserializer calls it and then the setters, one per element
     * present.
     */
    public UserGroupListDetail() {
    }

    public AuthserverListDetail getAuthserverListDetail() {
        return authserverListDetail;
    }

    public void setAuthserverListDetail(AuthserverListDetail authserverListDetail) {
        this.authserverListDetail = authserverListDetail;
    }

    /**
     * The underscore is part of the property name: JavaBeans introspection of
     * getUsergroupPreemption_level gives usergroupPreemption_level, which the descriptor below
     * repeats exactly.
     */
    public String getUsergroupPreemption_level() {
        return usergroupPreemption_level;
    }

    public void setUsergroupPreemption_level(String usergroupPreemption_level) {
        this.usergroupPreemption_level = usergroupPreemption_level;
    }

    public String getUsergroupRole() {
        return usergroupRole;
    }

    public void setUsergroupRole(String usergroupRole) {
        this.usergroupRole = usergroupRole;
    }

    public String getUsergroupType() {
        return usergroupType;
    }

    public void setUsergroupType(String usergroupType) {
        this.usergroupType = usergroupType;
    }

    /**
     * The name is lower case after "usergroup", so the property is usergroupname, not
     * usergroupName.
     */
    public String getUsergroupname() {
        return usergroupname;
    }

    public void setUsergroupname(String usergroupname) {
        this.usergroupname = usergroupname;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UserGroupListDetail.class, true);

    static {
        // This runs after the typeDesc field initializer, because static initializers execute in
        // source order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UserGroupListDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("authserverListDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "authserverListDetail"));
        // The element is typed as the AuthserverListDetail complex type rather than a string, so
        // conversion is delegated to that type's registered mapping.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "AuthserverListDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The field name must equal the introspected property name, underscore included, or the
        // element would not be linked to the accessor pair.
        elemField.setFieldName("usergroupPreemption_level");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "usergroupPreemption_level"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // As with the other four elements, minOccurs 0 makes the element optional and nillable
        // false declares no nil form, so any subset of the five may be absent.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("usergroupRole");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "usergroupRole"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("usergroupType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "usergroupType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("usergroupname");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "usergroupname"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one shared descriptor.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Ignores mechType and builds a new serializer each time around typeDesc.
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
        // The returned deserializer maps each of the five elements to its setter through typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
