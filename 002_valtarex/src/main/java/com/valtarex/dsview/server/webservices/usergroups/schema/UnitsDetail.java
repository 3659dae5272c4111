/*
 * Carries a unit's id and name as two optional strings and maps them to the UnitsDetail complex
 * type for Apache Axis. A static TypeDesc names the element and XML type for each property, and
 * the two factories hand it to Axis's bean serializer and deserializer. UnitRights embeds one
 * instance of this type.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the UnitsDetail XML type of the usergroups schema.
 */
public class UnitsDetail implements java.io.Serializable {
    /**
     * This field and unitname stay null when their elements are missing from the input.
     */
    private String unitId;

    private String unitname;

    /**
     * Used by the bean deserializer, which constructs first and then calls the setters.
     */
    public UnitsDetail() {
    }

    /**
     * Assigns both values directly, with no checks.
     */
    public UnitsDetail(String unitId, String unitname) {
        this.unitId = unitId;
        this.unitname = unitname;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UnitsDetail.class, true);

    static {
        // This relies on typeDesc having been initialised by the field declaration, which precedes
        // this block and therefore runs first.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UnitsDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "unitId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The property name unitname is lower case after "unit", matching getUnitname; it must
        // match the accessor name exactly for the property to be found.
        elemField.setFieldName("unitname");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "unitname"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // The element is optional and declared non-nillable, the same as unitId.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // The same instance is returned each time.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType plays no part; a new serializer is built per call.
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
        // The returned deserializer fills the bean through its setters, guided by typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
