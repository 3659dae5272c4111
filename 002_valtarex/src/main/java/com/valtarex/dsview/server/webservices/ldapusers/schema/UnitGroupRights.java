/*
 * Pairs one unit-group detail with an array of right details as an Axis-serializable bean. The
 * rights array can be replaced as a whole or read and written one slot at a time. A static
 * descriptor declares the rights as a repeated, unwrapped element, and the serializer and
 * deserializer factories pass it to Axis. equals and hashCode cover both properties behind
 * re-entry guards.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Association between unit group and rights
 */
public class UnitGroupRights  implements java.io.Serializable {
    private com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail unitGroupDetail;

    /**
     * Stored by reference; the indexed accessors below read and write this same array in place.
     */
    private com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail[] rightDetail;

    public UnitGroupRights() {
    }

    /**
     * Keeps both references as given, with no copying and no null checks.
     */
    public UnitGroupRights(
           com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail unitGroupDetail,
           com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail[] rightDetail) {
           this.unitGroupDetail = unitGroupDetail;
           this.rightDetail = rightDetail;
    }


    /**
     * Gets the unitGroupDetail value for this UnitGroupRights.
     * 
     * @return unitGroupDetail
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail getUnitGroupDetail() {
        return unitGroupDetail;
    }


    /**
     * Sets the unitGroupDetail value for this UnitGroupRights.
     * 
     * @param unitGroupDetail
     */
    public void setUnitGroupDetail(com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail unitGroupDetail) {
        this.unitGroupDetail = unitGroupDetail;
    }


    /**
     * Gets the rightDetail value for this UnitGroupRights.
     * 
     * @return rightDetail
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail[] getRightDetail() {
        return rightDetail;
    }


    /**
     * Sets the rightDetail value for this UnitGroupRights.
     * 
     * @param rightDetail
     */
    public void setRightDetail(com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail[] rightDetail) {
        this.rightDetail = rightDetail;
    }


    /**
     * Gets the rightDetail value for this UnitGroupRights.
     * 
     * @param i
     * @return rightDetail
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail getRightDetail(int i) {
        // Throws NullPointerException if no array has been set, and ArrayIndexOutOfBoundsException
        // when i is outside 0 to length minus 1.
        return this.rightDetail[i];
    }


    /**
     * Sets the rightDetail value for this UnitGroupRights.
     * 
     * @param i
     * @param _value
     */
    public void setRightDetail(int i, com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail _value) {
        // Writes into the existing array without growing it, so the array must already exist and
        // have room for index i. Because the array is shared, the write is also visible to whoever
        // supplied it.
        this.rightDetail[i] = _value;
    }

    /**
     * Holds the object under comparison while equals runs, so a re-entrant call on this instance
     * returns quickly instead of recursing.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        if (!(obj instanceof UnitGroupRights)) return false;
        UnitGroupRights other = (UnitGroupRights) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // The unit group is compared with its own equals, and the rights with Arrays.equals, which
        // needs the same elements in the same order. For example, rights [r1, r2] against [r2, r1]
        // are unequal.
        _equals = true && 
            ((this.unitGroupDetail==null && other.getUnitGroupDetail()==null) || 
             (this.unitGroupDetail!=null &&
              this.unitGroupDetail.equals(other.getUnitGroupDetail()))) &&
            ((this.rightDetail==null && other.getRightDetail()==null) || 
             (this.rightDetail!=null &&
              java.util.Arrays.equals(this.rightDetail, other.getRightDetail())));
        __equalsCalc = null;
        return _equals;
    }

    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // 1 plus the group's hash plus each non-null right's hash, with int overflow wrapping. For
        // example, a group hashing to 5 and rights hashing to 2 and 3 give 11.
        int _hashCode = 1;
        if (getUnitGroupDetail() != null) {
            _hashCode += getUnitGroupDetail().hashCode();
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
        new org.apache.axis.description.TypeDesc(UnitGroupRights.class, true);

    static {
        // Here the rights are registered with maxOccurs unbounded and no item QName, so they are
        // written as repeated rightDetail elements directly under this type, with no wrapping
        // element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitGroupRights"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitGroupDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "unitGroupDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitGroupDetail"));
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
        // Returns the shared static descriptor that both factories below use.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // The mechanism type goes unused; each call returns a new bean serializer for the given
        // Java and XML types.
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
        // Each call returns a new bean deserializer, which rebuilds the object through the
        // no-argument constructor and the setters.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
