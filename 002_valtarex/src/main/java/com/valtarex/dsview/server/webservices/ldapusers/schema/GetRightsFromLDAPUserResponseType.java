/*
 * Holds the result of a rights lookup for an LDAP user as a plain bean that Axis reads from or
 * writes to XML. The static block records each property's element name, schema type and occurrence
 * rules in one shared TypeDesc. The static getSerializer and getDeserializer pass that same
 * descriptor to the Axis bean serializer and deserializer, so the XML mapping is defined only in
 * the descriptor. Every element is optional, so any property can be null after a message is read.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Axis bean for the GetRightsFromLDAPUserResponseType XML type of the ldapusers schema.
 */
public class GetRightsFromLDAPUserResponseType implements java.io.Serializable {
    /**
     * Unit-group rights arrive as zero or more return_unitgroups_rights elements collected into
     * this array. The array stays null when none are present.
     */
    private UnitGroupRights[] return_unitgroups_rights;

    /**
     * Per-unit rights use the same repeated mapping as the unit-group array. The array is null
     * when no such elements arrive.
     */
    private UnitRights[] return_units_rights;

    /**
     * One optional user-detail element. It is not repeated, so it maps to a single object rather
     * than an array.
     */
    private UserDetailsToDisplay return_user_details;

    /**
     * Version text. It is written only when it is not null.
     */
    private String version;

    public GetRightsFromLDAPUserResponseType() {
    }

    public UnitGroupRights[] getReturn_unitgroups_rights() {
        // Returns the stored array itself, not a copy, so a caller that changes its elements
        // changes this bean.
        return return_unitgroups_rights;
    }

    public void setReturn_unitgroups_rights(UnitGroupRights[] return_unitgroups_rights) {
        this.return_unitgroups_rights = return_unitgroups_rights;
    }

    public UnitRights[] getReturn_units_rights() {
        return return_units_rights;
    }

    public void setReturn_units_rights(UnitRights[] return_units_rights) {
        this.return_units_rights = return_units_rights;
    }

    public UserDetailsToDisplay getReturn_user_details() {
        return return_user_details;
    }

    public void setReturn_user_details(UserDetailsToDisplay return_user_details) {
        this.return_user_details = return_user_details;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetRightsFromLDAPUserResponseType.class, true);

    static {
        // Field descriptors are added in the order the elements appear in the XML, and Axis writes
        // them in that order. Reordering these blocks therefore changes the wire format.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "GetRightsFromLDAPUserResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_unitgroups_rights");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "return_unitgroups_rights"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitGroupRights"));
        // With minOccurs 0 and nillable false, a null property is left out entirely rather than
        // written as a nil element. The same two settings repeat for every field below.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs makes Axis treat the array as repeated siblings without a wrapper.
        // An array of 3 becomes three return_unitgroups_rights elements.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_units_rights");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "return_units_rights"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitRights"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_user_details");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "return_user_details"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UserDetailsToDisplay"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "version"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one descriptor shared by every instance. Changing it affects all later
        // serialization of this type.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Ignores mechType, so every encoding mechanism gets the same bean serializer driven by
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
        // Pairs with getSerializer; both use the same descriptor, so reading and writing stay
        // symmetric.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
