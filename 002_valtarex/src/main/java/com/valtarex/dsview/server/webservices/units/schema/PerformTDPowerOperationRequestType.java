/*
 * Describes a power operation aimed at a list of units for Axis: the object and operationType
 * strings plus an array of UnitIdType values from the common namespace. It differs from the
 * single-unit request only in holding unitIdList instead of one unitId. The static TypeDesc maps
 * all three fields and marks the list as unbounded. The factory methods pass it to Axis bean
 * serializers and deserializers.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Axis bean for the PerformTDPowerOperationRequestType XML type of the units schema.
 */
public class PerformTDPowerOperationRequestType implements java.io.Serializable {
    private String object;

    private String operationType;

    /**
     * The accessors store and return the array reference as is, so a caller that changes the array
     * after setting it changes what is sent.
     */
    private com.valtarex.dsview.server.webservices.common.UnitIdType[] unitIdList;

    public PerformTDPowerOperationRequestType() {
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public com.valtarex.dsview.server.webservices.common.UnitIdType[] getUnitIdList() {
        return unitIdList;
    }

    public void setUnitIdList(com.valtarex.dsview.server.webservices.common.UnitIdType[] unitIdList) {
        this.unitIdList = unitIdList;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(PerformTDPowerOperationRequestType.class, true);

    static {
        // The field order set by these calls, object, operationType, unitIdList, is the element
        // order the bean serializer writes.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "PerformTDPowerOperationRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("object");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "object"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // Optional and not nillable, as for each field here: null values are left out, and absent
        // elements deserialize to null.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("operationType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "operationType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitIdList");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "unitIdList"));
        // The element is named in the units namespace while each entry's type comes from the
        // common namespace.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "UnitIdType"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs writes each array entry as its own unitIdList element with no
        // wrapper, so three unit ids give three sibling unitIdList elements. On input, Axis
        // collects the repeated elements back into the array.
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
