/*
 * Holds a unit-list reply for Axis: an array of UnitDetail entries followed by a version string.
 * Unlike the other beans here, it also has a constructor that takes the array. The static TypeDesc
 * marks the array field as unbounded, and the bean serializer and deserializer obtained through
 * getSerializer and getDeserializer use it to map the array and the version.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Axis bean for the GetUnitListResponseType XML type of the units schema.
 */
public class GetUnitListResponseType implements java.io.Serializable {
    /**
     * Named _return because return is a Java keyword; it appears on the wire as repeated return
     * elements.
     */
    private UnitDetail[] _return;

    private String version;

    public GetUnitListResponseType() {
    }

    /**
     * Stores the given array reference as is and leaves version null.
     */
    public GetUnitListResponseType(UnitDetail[] _return) {
        this._return = _return;
    }

    public UnitDetail[] get_return() {
        return _return;
    }

    public void set_return(UnitDetail[] _return) {
        this._return = _return;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUnitListResponseType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetUnitListResponseType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("_return");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "return"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "UnitDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs makes each array entry its own return element with no wrapper
        // element. An array of three UnitDetail values becomes three sibling return elements, and
        // a null or empty array yields none.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        // Added second, so version is written after all the return elements.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("version");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "version"));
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
