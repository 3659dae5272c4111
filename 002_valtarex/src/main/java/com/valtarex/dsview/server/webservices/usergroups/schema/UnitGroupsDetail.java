/*
 * Carries a unit group's id and name as two optional strings and maps them to the UnitGroupsDetail
 * complex type for Apache Axis. The static TypeDesc links each property to an element in the
 * usergroups namespace. The two static factories pass it to Axis's generic bean serializer and
 * deserializer. UnitGroupRights embeds one instance of this type.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the UnitGroupsDetail XML type of the usergroups schema.
 */
public class UnitGroupsDetail implements java.io.Serializable {
    /**
     * This field and unitgroupname may both be null, since their elements are optional in the
     * descriptor below.
     */
    private String unitgroupId;

    private String unitgroupname;

    /**
     * The bean deserializer requires this constructor; it builds an empty instance and then calls
     * the setters.
     */
    public UnitGroupsDetail() {
    }

    /**
     * Stores both values as passed, with no validation.
     */
    public UnitGroupsDetail(String unitgroupId, String unitgroupname) {
        this.unitgroupId = unitgroupId;
        this.unitgroupname = unitgroupname;
    }

    public String getUnitgroupId() {
        return unitgroupId;
    }

    public void setUnitgroupId(String unitgroupId) {
        this.unitgroupId = unitgroupId;
    }

    public String getUnitgroupname() {
        return unitgroupname;
    }

    public void setUnitgroupname(String unitgroupname) {
        this.unitgroupname = unitgroupname;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UnitGroupsDetail.class, true);

    static {
        // This block depends on typeDesc having been initialised by the field declaration above,
        // which runs first because it precedes this block in the source.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UnitGroupsDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitgroupId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "unitgroupId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The property name is all lower case after the prefix, matching getUnitgroupname;
        // spelling it unitGroupName here would not match any accessor.
        elemField.setFieldName("unitgroupname");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "unitgroupname"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // As with the id, the element may be omitted, and no nil form is declared.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // The same descriptor object is returned on every call.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is not consulted; a fresh BeanSerializer is created on each call.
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
        // Each element is handed to the setter whose property is named in typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
