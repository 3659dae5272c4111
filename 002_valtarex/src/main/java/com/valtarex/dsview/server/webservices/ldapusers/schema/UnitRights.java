/*
 * Holds one unit's detail together with the rights attached to it, as a serializable bean that
 * Apache Axis maps to and from the UnitRights XML type. The static type descriptor built at class
 * load feeds both the serializer and deserializer factories, so field names registered there must
 * match the bean properties. Equality and hashing walk both fields and guard against re-entry on
 * the same instance.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

public class UnitRights  implements java.io.Serializable {
    private UnitDetail unitDetail;

    private RightDetail[] rightDetail;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public UnitRights() {
    }

    public UnitRights(
           UnitDetail unitDetail,
           RightDetail[] rightDetail) {
           this.unitDetail = unitDetail;
           // The array is stored by reference, so later changes the caller makes to it show
           // through this object.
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
     * Reads one element directly: a null array raises NullPointerException, and an index outside 0
     * to length-1 raises ArrayIndexOutOfBoundsException, since the array is never grown.
     */
    public RightDetail getRightDetail(int i) {
        return this.rightDetail[i];
    }

    /**
     * Replaces an element in place without resizing, so the array must already exist and be long
     * enough; for example, index 2 needs a length of at least 3.
     */
    public void setRightDetail(int i, RightDetail _value) {
        this.rightDetail[i] = _value;
    }

    /**
     * Holds the object being compared while equals runs; if a nested comparison reaches this
     * instance again, the call answers by identity instead of recursing forever.
     */
    private java.lang.Object __equalsCalc = null;
    @Override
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
        // Each field matches when both sides are null, or when this side is non-null and equal;
        // the arrays are compared element by element in order through Arrays.equals, so the same
        // rights in a different order are not equal.
        _equals = true && 
            ((this.unitDetail==null && other.getUnitDetail()==null) || 
             (this.unitDetail!=null &&
              this.unitDetail.equals(other.getUnitDetail()))) &&
            ((this.rightDetail==null && other.getRightDetail()==null) || 
             (this.rightDetail!=null &&
              java.util.Arrays.equals(this.rightDetail, other.getRightDetail())));
        // Cleared before returning so the next top-level comparison does a full field check.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs so that a cyclic reference back to this instance contributes 0
     * instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    @Override
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the unit detail hash plus the hash of every non-null, non-array
        // element, summed with int wraparound. For example, a unit detail hash of 10 and elements
        // hashing 3, null and 5 give 1+10+3+5=19. The sum ignores order, and equal objects still
        // get equal sums.
        int _hashCode = 1;
        if (getUnitDetail() != null) {
            _hashCode += getUnitDetail().hashCode();
        }
        if (getRightDetail() != null) {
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
        // Both properties are non-nillable elements in the same namespace, and rightDetail may
        // repeat without limit, so the array maps to a sequence of rightDetail elements.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitRights"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "unitDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitDetail"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rightDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "rightDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "RightDetail"));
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
        // Both factories reuse the one static type descriptor, so a field added to the bean must
        // also be registered in the static block to be written or read.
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
