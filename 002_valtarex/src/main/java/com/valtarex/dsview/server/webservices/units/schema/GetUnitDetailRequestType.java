/*
 * Holds the request for a unit's details: a unit identifier plus the set of data fields the caller
 * wants shown. Apache Axis type metadata, built once in the static block, maps the two properties
 * to XML elements. getSerializer and getDeserializer hand that shared descriptor to Axis bean
 * (de)serializers. equals and hashCode combine both properties null-safely, with per-instance
 * guards that stop endless recursion if a comparison or hash re-enters the same object.
 */
package com.valtarex.dsview.server.webservices.units.schema;

import com.valtarex.dsview.server.webservices.common.DataFieldsType;
import com.valtarex.dsview.server.webservices.common.UnitIdType;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializer;

public class GetUnitDetailRequestType  implements Serializable {
    private UnitIdType unitId;
    private DataFieldsType showFields;

    /**
     * Leaves both properties null; bean deserialization fills them afterwards through the setters.
     */
    public GetUnitDetailRequestType(){
    }

    public GetUnitDetailRequestType(
           UnitIdType unitId,
           DataFieldsType showFields){
           this.unitId = unitId;
           this.showFields = showFields;
    }


    /**
     * Gets the unitId value for this GetUnitDetailRequestType.
     * 
     * @return unitId
     */
    public UnitIdType getUnitId() {
        return unitId;
    }


    /**
     * Sets the unitId value for this GetUnitDetailRequestType.
     * 
     * @param unitId
     */
    public void setUnitId(UnitIdType unitId) {
        this.unitId = unitId;
    }


    /**
     * Gets the showFields value for this GetUnitDetailRequestType.
     * 
     * @return showFields
     */
    public DataFieldsType getShowFields() {
        return showFields;
    }


    /**
     * Sets the showFields value for this GetUnitDetailRequestType.
     * 
     * @param showFields
     */
    public void setShowFields(DataFieldsType showFields) {
        this.showFields = showFields;
    }

    /**
     * Holds the object being compared while an equals call is running on this instance, and is
     * null at all other times.
     */
    private Object __equalsCalc = null;
    public synchronized boolean equals(Object obj) {
        if (!(obj instanceof GetUnitDetailRequestType)) return false;
        GetUnitDetailRequestType other = (GetUnitDetailRequestType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Re-entry during a comparison in progress: if a.equals(b) is running and a nested call
        // reaches a.equals(b) again, it returns true from identity alone, while a.equals(c)
        // returns false, instead of recursing.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // A property matches when both sides are null or this side's equals accepts the other's
        // value; both must match.
        _equals = true && 
            ((this.unitId==null && other.getUnitId()==null) || 
             (this.unitId!=null &&
              this.unitId.equals(other.getUnitId()))) &&
            ((this.showFields==null && other.getShowFields()==null) || 
             (this.showFields!=null &&
              this.showFields.equals(other.getShowFields())));
        // Clearing the marker lets the next call do a full comparison rather than the identity
        // short-cut.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set only while hashCode runs, so a re-entrant call contributes 0 instead of recursing.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds each non-null property's hash, e.g. unitId hashing to 10 with
        // showFields null gives 11.
        int _hashCode = 1;
        if (getUnitId() != null) {
            _hashCode += getUnitId().hashCode();
        }
        if (getShowFields() != null) {
            _hashCode += getShowFields().hashCode();
        }
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static TypeDesc typeDesc =
        new TypeDesc(GetUnitDetailRequestType.class, true);

    static {
        // Elements are named in the units schema namespace, while their types come from the common
        // namespace.
        typeDesc.setXmlType(new QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetUnitDetailRequestType"));
        ElementDesc elemField = new ElementDesc();
        elemField.setFieldName("unitId");
        elemField.setXmlName(new QName("urn:schema:units:webservices:server:dsview:valtarex:com", "unitId"));
        elemField.setXmlType(new QName("urn:common:webservices:server:dsview:valtarex:com", "UnitIdType"));
        // Marked non-nillable in the schema metadata, although the Java setters accept null.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new ElementDesc();
        elemField.setFieldName("showFields");
        elemField.setXmlName(new QName("urn:schema:units:webservices:server:dsview:valtarex:com", "showFields"));
        elemField.setXmlType(new QName("urn:common:webservices:server:dsview:valtarex:com", "DataFieldsType"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static TypeDesc getTypeDesc() {
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static Serializer getSerializer(
           String mechType, 
           Class _javaType,  
           QName _xmlType) {
        // Builds a new serializer on each call, all sharing the same static typeDesc.
        return 
          new BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static Deserializer getDeserializer(
           String mechType, 
           Class _javaType,  
           QName _xmlType) {
        return 
          new BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
