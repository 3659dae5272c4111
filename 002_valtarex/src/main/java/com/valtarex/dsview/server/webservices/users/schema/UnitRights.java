/*
 * Holds one unit's detail together with the array of rights attached to it, as a bean that Apache
 * Axis maps to and from the UnitRights type in the users schema namespace. The static block fills
 * a TypeDesc that names each field's XML element and type. The serializer and deserializer
 * factories hand that same TypeDesc to Axis's bean serializers, so the field names listed there
 * must match the getters and setters. equals and hashCode both cover both fields, with guards
 * against re-entry when object graphs refer back to themselves.
 */
package com.valtarex.dsview.server.webservices.users.schema;

public class UnitRights  implements java.io.Serializable {
    private UnitDetail unitDetail;

    /**
     * Each array element becomes one repeated rightDetail element in XML. A null array is equal
     * only to another null array in equals.
     */
    private RightDetail[] rightDetail;

    public UnitRights() {
    }

    public UnitRights(
           UnitDetail unitDetail,
           RightDetail[] rightDetail) {
           this.unitDetail = unitDetail;
           this.rightDetail = rightDetail;
    }


    /**
     * Gets the unitDetail value for this UnitRights.
     * 
     * @return unitDetail
     */
    public UnitDetail getUnitDetail() {
        return unitDetail;
    }


    /**
     * Sets the unitDetail value for this UnitRights.
     * 
     * @param unitDetail
     */
    public void setUnitDetail(UnitDetail unitDetail) {
        this.unitDetail = unitDetail;
    }


    /**
     * Gets the rightDetail value for this UnitRights.
     * 
     * @return rightDetail
     */
    public RightDetail[] getRightDetail() {
        return rightDetail;
    }


    /**
     * Sets the rightDetail value for this UnitRights.
     * 
     * @param rightDetail
     */
    public void setRightDetail(RightDetail[] rightDetail) {
        this.rightDetail = rightDetail;
    }

    /**
     * Reads one element directly. A null array gives a NullPointerException, and an index outside
     * 0..length-1 gives an ArrayIndexOutOfBoundsException.
     */
    public RightDetail getRightDetail(int i) {
        return this.rightDetail[i];
    }

    /**
     * Replaces an element in place and never grows the array, so the array must already have been
     * set with enough slots.
     */
    public void setRightDetail(int i, RightDetail _value) {
        this.rightDetail[i] = _value;
    }

    /**
     * Holds the object being compared while equals runs. If the comparison reaches back into this
     * object's equals, the nested call returns true only for that same object instead of recursing
     * without end.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof UnitRights)) return false;
        UnitRights other = (UnitRights) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        _equals = true && 
            ((this.unitDetail==null && other.getUnitDetail()==null) || 
             (this.unitDetail!=null &&
              this.unitDetail.equals(other.getUnitDetail()))) &&
            ((this.rightDetail==null && other.getRightDetail()==null) || 
             (this.rightDetail!=null &&
              java.util.Arrays.equals(this.rightDetail, other.getRightDetail())));
        // Cleared so the next, unrelated call compares the fields again.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs, so a nested call on this object returns 0 rather than recursing
     * through cyclic references.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        int _hashCode = 1;
        if (getUnitDetail() != null) {
            _hashCode += getUnitDetail().hashCode();
        }
        if (getRightDetail() != null) {
            // Adds the hash of every non-null, non-array element. For example, a unitDetail hash
            // of 10 and two rights hashing to 3 and 4 give 1 + 10 + 3 + 4 = 18.
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getRightDetail());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getRightDetail(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UnitRights.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UnitRights"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "unitDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UnitDetail"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rightDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "rightDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "RightDetail"));
        elemField.setNillable(false);
        // Unbounded occurrence lets the rightDetail element repeat, and Axis maps the repeats onto
        // the RightDetail array.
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
        // Builds a new BeanSerializer on each call, driven by the shared typeDesc; mechType plays
        // no part.
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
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
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
