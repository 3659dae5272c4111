/*
 * Holds a unit group's identifier and name as strings and describes them to Apache Axis as the
 * UnitGroupDetail XML type of the ldapusers schema. A static typeDesc, filled once at class load,
 * binds each field to a namespaced xsd:string element. getSerializer and getDeserializer pass that
 * typeDesc to Axis bean serializers and deserializers, which move values through the getters and
 * setters.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Axis bean for the UnitGroupDetail XML type of the ldapusers schema.
 */
public class UnitGroupDetail implements java.io.Serializable {
    private String unitGroupId;

    private String unitGroupName;

    public UnitGroupDetail() {
    }

    /**
     * The id comes first and the name second, which is the reverse of UnitDetail's constructor.
     * Both parameters are strings, so a swap is not caught by the compiler.
     */
    public UnitGroupDetail(String unitGroupId, String unitGroupName) {
        this.unitGroupId = unitGroupId;
        this.unitGroupName = unitGroupName;
    }

    public String getUnitGroupId() {
        return unitGroupId;
    }

    public void setUnitGroupId(String unitGroupId) {
        this.unitGroupId = unitGroupId;
    }

    public String getUnitGroupName() {
        return unitGroupName;
    }

    public void setUnitGroupName(String unitGroupName) {
        this.unitGroupName = unitGroupName;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UnitGroupDetail.class, true);

    static {
        // This block reads typeDesc, so it must stay below that field's declaration.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitGroupDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitGroupId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "unitGroupId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // With minOccurs 0 and non-nillable, a null unitGroupId is omitted from the XML rather
        // than written as nil. unitGroupName is treated the same way.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitGroupName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "unitGroupName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // The fields are registered in the order unitGroupId, unitGroupName, which sets the
        // element order on the wire.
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
        // mechType plays no part here. Each call creates a new serializer bound to the shared
        // typeDesc and to the types the caller supplies.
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
        // The deserializer uses the same field mapping, so renaming a Java field without updating
        // setFieldName breaks reading and writing alike.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
