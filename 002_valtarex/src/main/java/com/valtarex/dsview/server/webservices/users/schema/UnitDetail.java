/*
 * Describes a unit by a name and an id, both strings, as an Axis bean. A static TypeDesc maps each
 * property to an optional, non-nillable xsd:string element, unitName first and then unitId. The
 * serializer and deserializer factories give that TypeDesc to new Axis bean (de)serializers, so
 * these mappings decide the XML form.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the UnitDetail XML type of the users schema.
 */
public class UnitDetail implements java.io.Serializable {
    private String unitName;

    private String unitId;

    /**
     * Axis calls this constructor when reading XML, then fills the fields through the setters.
     */
    public UnitDetail() {
    }

    /**
     * Takes the name before the id, which is the reverse of the UnitGroupDetail constructor. Both
     * parameters are Strings, so swapped arguments still compile but store each value in the wrong
     * field.
     */
    public UnitDetail(String unitName, String unitId) {
        this.unitName = unitName;
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UnitDetail.class, true);

    static {
        // Because unitName is added before unitId, Axis writes the elements in that order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UnitDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "unitName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // A null unitName is written by leaving this element out, since the element has minOccurs
        // 0 and is not nillable.
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "unitId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
