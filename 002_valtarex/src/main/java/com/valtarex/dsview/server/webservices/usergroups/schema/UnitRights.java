/*
 * Pairs one unit with any number of rights and maps the pair to the UnitRights complex type for
 * Apache Axis. It has the same shape as UnitGroupRights, except that the single detail is a
 * UnitsDetail. Nested values are converted through the XML types named in the static TypeDesc, and
 * the getters and setters carry the data both ways.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the UnitRights XML type of the usergroups schema.
 */
public class UnitRights implements java.io.Serializable {
    /**
     * Null until set, or after deserialization when the unitDetail element is absent.
     */
    private UnitsDetail unitDetail;

    /**
     * The setter stores the caller's array reference itself, not a copy, so the bean and the
     * caller share one array.
     */
    private RightDetail[] rightDetail;

    /**
     * Needed so the bean deserializer can create an instance before filling it.
     */
    public UnitRights() {
    }

    public UnitsDetail getUnitDetail() {
        return unitDetail;
    }

    public void setUnitDetail(UnitsDetail unitDetail) {
        this.unitDetail = unitDetail;
    }

    public RightDetail[] getRightDetail() {
        return rightDetail;
    }

    public void setRightDetail(RightDetail[] rightDetail) {
        this.rightDetail = rightDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UnitRights.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UnitRights"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "unitDetail"));
        // Typed as the UnitsDetail complex type, so this child is converted by that type's own
        // mapping rather than read as a string.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UnitsDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rightDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "rightDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "RightDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Lets rightDetail repeat: each occurrence becomes one array element in document order,
        // e.g. two elements produce an array of length two.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the shared static descriptor.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // The mechanism type is ignored; every call gives a new serializer using the same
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
        // The returned deserializer maps elements to setters through typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
