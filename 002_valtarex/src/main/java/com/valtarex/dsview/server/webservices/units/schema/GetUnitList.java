/*
 * Wraps the unit-list request as a document/literal element whose only child, getUnitListRequest,
 * carries a GetUnitListRequestType. Axis takes the field mapping from the static TypeDesc and
 * builds bean serializers and deserializers over it, so the wrapper and its child are read and
 * written through the plain getter and setter.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Document/literal wrapper of the getUnitList element: the request the getUnitList operation takes.
 */
public class GetUnitList implements java.io.Serializable {
    private GetUnitListRequestType getUnitListRequest;

    public GetUnitList() {
    }

    public GetUnitListRequestType getGetUnitListRequest() {
        return getUnitListRequest;
    }

    public void setGetUnitListRequest(GetUnitListRequestType getUnitListRequest) {
        this.getUnitListRequest = getUnitListRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetUnitList.class, true);

    static {
        // By Axis convention, the leading > in the type name marks the anonymous type of the
        // global getUnitList element, not a named schema type. The child element is qualified in
        // the same units namespace.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">getUnitList"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getUnitListRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getUnitListRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetUnitListRequestType"));
        // The child is optional and not nillable, so a wrapper whose request is null serializes as
        // an empty getUnitList element.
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
