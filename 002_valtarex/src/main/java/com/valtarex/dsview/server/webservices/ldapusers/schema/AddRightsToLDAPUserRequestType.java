/*
 * Carries the parameters of an add-rights-to-LDAP-user request: an LDAP server string, an array of
 * LDAP user details, and arrays of unit group and unit details. Axis reads and writes it through
 * its bean accessors. The static TypeDesc fixes each property's element name, schema type and XML
 * order. getSerializer and getDeserializer build Axis bean serializers from that TypeDesc, so a
 * property added here also needs an entry in the static block.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Axis bean for the AddRightsToLDAPUserRequestType XML type of the ldapusers schema.
 */
public class AddRightsToLDAPUserRequestType implements java.io.Serializable {
    private String ldapServer;

    /**
     * Arrays in this bean are kept by reference, so the setter and getter share one array with the
     * caller and make no copy.
     */
    private LDAPUserDetail[] ldapUsersDetail;

    private UnitGroupDetail[] listOfUnitGroups;

    private UnitDetail[] listOfUnits;

    public AddRightsToLDAPUserRequestType() {
    }

    public String getLdapServer() {
        return ldapServer;
    }

    public void setLdapServer(String ldapServer) {
        this.ldapServer = ldapServer;
    }

    public LDAPUserDetail[] getLdapUsersDetail() {
        return ldapUsersDetail;
    }

    public void setLdapUsersDetail(LDAPUserDetail[] ldapUsersDetail) {
        this.ldapUsersDetail = ldapUsersDetail;
    }

    public UnitGroupDetail[] getListOfUnitGroups() {
        return listOfUnitGroups;
    }

    public void setListOfUnitGroups(UnitGroupDetail[] listOfUnitGroups) {
        this.listOfUnitGroups = listOfUnitGroups;
    }

    public UnitDetail[] getListOfUnits() {
        return listOfUnits;
    }

    public void setListOfUnits(UnitDetail[] listOfUnits) {
        this.listOfUnits = listOfUnits;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddRightsToLDAPUserRequestType.class, true);

    static {
        // The registration order of ldapServer, ldapUsersDetail, listOfUnitGroups and listOfUnits
        // is the element order Axis uses when it writes this type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "AddRightsToLDAPUserRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapServer");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapServer"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Every field here is optional and not nillable, so each may come back null.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapUsersDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapUsersDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "LDAPUserDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // With an unbounded maxOccurs, the users appear as repeated ldapUsersDetail elements
        // inside the request with no wrapper, and an absent list leaves the field null.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("listOfUnitGroups");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "listOfUnitGroups"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitGroupDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // listOfUnitGroups is also written as repeated elements, each named listOfUnitGroups, and
        // not as one list element holding child elements.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("listOfUnits");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "listOfUnits"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Likewise each unit is its own listOfUnits element of the UnitDetail schema type.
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
        // Returns a fresh serializer per call that takes its field layout from typeDesc.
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
        // The deserializer collects each run of repeated elements into its array before setting it
        // on the new bean.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
