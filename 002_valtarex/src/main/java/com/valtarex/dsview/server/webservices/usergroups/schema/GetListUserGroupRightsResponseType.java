/*
 * Carries the reply to a rights listing: arrays of unit-group rights and unit rights, a user group
 * list, and a version string. The static block builds one shared TypeDesc that Axis uses to map
 * each property to a namespaced element. The two arrays are given unbounded maxOccurs, so they are
 * written as repeated sibling elements. All four elements have minOccurs 0 and are not nillable,
 * so any property left null can be omitted from the reply rather than sent as nil. The serializer
 * and deserializer factories reuse that TypeDesc.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the GetListUserGroupRightsResponseType XML type of the usergroups schema.
 */
public class GetListUserGroupRightsResponseType implements java.io.Serializable {
    /**
     * Each entry becomes one return_unitgroups_rights element. The array is stored by reference
     * and is not copied.
     */
    private UnitGroupRights[] return_unitgroups_rights;

    /**
     * Each entry becomes one return_units_rights element, and this array is also stored by
     * reference.
     */
    private UnitRights[] return_units_rights;

    /**
     * A single nested element. It is not repeated, unlike the two rights arrays.
     */
    private UserGroupList return_usergroupList;

    /**
     * A plain xsd string. It is not parsed or checked anywhere in this bean.
     */
    private String version;

    public GetListUserGroupRightsResponseType() {
    }

    public UnitGroupRights[] getReturn_unitgroups_rights() {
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

    public UserGroupList getReturn_usergroupList() {
        return return_usergroupList;
    }

    public void setReturn_usergroupList(UserGroupList return_usergroupList) {
        this.return_usergroupList = return_usergroupList;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetListUserGroupRightsResponseType.class, true);

    static {
        // Every element that follows sets minOccurs 0, so a reply built with no setters called
        // still has a valid shape.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "GetListUserGroupRightsResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_unitgroups_rights");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "return_unitgroups_rights"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UnitGroupRights"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs turns the array into sibling elements. For example, two
        // UnitGroupRights entries produce two return_unitgroups_rights elements in a row.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_units_rights");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "return_units_rights"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UnitRights"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // The same sibling-element rule applies to unit rights.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("return_usergroupList");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "return_usergroupList"));
        // This has no maxOccurs setting, so the user group list appears at most once.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UserGroupList"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "version"));
        // The element is typed as an xsd string, and its value is passed through as given.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Callers receive the shared static instance. Changing it would alter the XML mapping for
        // every instance of this class.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Each call builds a new BeanSerializer; mechType plays no part in the result.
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
        // Each call builds a new BeanDeserializer that fills the four properties through their
        // setters, using typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
