/*
 * Wraps a list of xsd:unsignedShort values as the UsArray XML type and holds them in a single item
 * array. The static block declares item as a repeatable, optional element. Both factory methods
 * pass that TypeDesc to Axis bean serializers, so each array entry travels as its own item
 * element.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the UsArray XML type of the IPMI proxy schema.
 */
public class UsArray implements java.io.Serializable {
    /**
     * May be null; the setter stores the caller's array itself, so later changes to that array
     * show through getItem.
     */
    private org.apache.axis.types.UnsignedShort[] item;

    public UsArray() {
    }

    public org.apache.axis.types.UnsignedShort[] getItem() {
        return item;
    }

    public void setItem(org.apache.axis.types.UnsignedShort[] item) {
        this.item = item;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UsArray.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "UsArray"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("item");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "item"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedShort"));
        // minOccurs 0 together with unbounded maxOccurs allows zero or more item elements; for
        // example, three values give three sibling item elements.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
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
        // mechType is ignored; only typeDesc shapes the output.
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
