/*
 * Carries the inputs of a rights listing request: arrays of unit-group details and unit details,
 * plus one user group name. Axis maps the bean to XML through the TypeDesc built in the static
 * block. The two arrays are given unbounded maxOccurs, so each entry appears as a repeated sibling
 * element directly inside the request rather than inside a wrapper element. All three elements may
 * be left out. The serializer and deserializer factories share that one TypeDesc.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the GetListUserGroupRightsRequestType XML type of the usergroups schema.
 */
public class GetListUserGroupRightsRequestType implements java.io.Serializable {
    /**
     * Each entry corresponds to one arrayofunitgroups element. The setter stores the array
     * reference itself, so a caller who changes the array after calling set also changes what gets
     * serialized.
     */
    private UnitGroupsDetail[] arrayofunitgroups;

    /**
     * Each entry corresponds to one arrayofunits element, and the array is kept by reference in
     * the same way as arrayofunitgroups.
     */
    private UnitsDetail[] arrayofunits;

    /**
     * This is a single nested element, not an array, so a request carries at most one user group
     * name.
     */
    private UsergroupNameDetail usergroupname;

    public GetListUserGroupRightsRequestType() {
    }

    public UnitGroupsDetail[] getArrayofunitgroups() {
        return arrayofunitgroups;
    }

    public void setArrayofunitgroups(UnitGroupsDetail[] arrayofunitgroups) {
        this.arrayofunitgroups = arrayofunitgroups;
    }

    public UnitsDetail[] getArrayofunits() {
        return arrayofunits;
    }

    public void setArrayofunits(UnitsDetail[] arrayofunits) {
        this.arrayofunits = arrayofunits;
    }

    public UsergroupNameDetail getUsergroupname() {
        return usergroupname;
    }

    public void setUsergroupname(UsergroupNameDetail usergroupname) {
        this.usergroupname = usergroupname;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetListUserGroupRightsRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "GetListUserGroupRightsRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("arrayofunitgroups");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "arrayofunitgroups"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UnitGroupsDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs lets Axis treat the array property as a run of sibling elements. For
        // example, an array of three UnitGroupsDetail entries is written as three consecutive
        // arrayofunitgroups elements.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("arrayofunits");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "arrayofunits"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UnitsDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // The same repeated-element rule applies to units: two UnitsDetail entries become two
        // arrayofunits elements.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("usergroupname");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "usergroupname"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UsergroupNameDetail"));
        // With minOccurs 0 and no maxOccurs setting, usergroupname appears zero times or once.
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
        // Each call builds a new serializer bound to the shared typeDesc, so all requests are
        // written with the same field-to-element mapping.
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
        // mechType is ignored. The deserializer uses typeDesc to match each incoming element name
        // to its setter.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
