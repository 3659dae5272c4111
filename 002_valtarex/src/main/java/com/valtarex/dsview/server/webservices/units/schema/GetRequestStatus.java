/*
 * Holds one GetRequestStatusRequestType as the getRequestStatus element for Apache Axis. At class
 * load the static block records that single child in a shared TypeDesc. getSerializer and
 * getDeserializer return new bean (de)serializers over it, and those reach the payload only
 * through the getter and setter pair.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Document/literal wrapper of the getRequestStatus element: the request the getRequestStatus operation takes.
 */
public class GetRequestStatus implements java.io.Serializable {
    private GetRequestStatusRequestType getRequestStatusRequest;

    public GetRequestStatus() {
    }

    /**
     * The property name seen by Axis is getRequestStatusRequest, which is why the accessor starts
     * with getGet; it must stay equal to the field name registered in the static block.
     */
    public GetRequestStatusRequestType getGetRequestStatusRequest() {
        return getRequestStatusRequest;
    }

    public void setGetRequestStatusRequest(GetRequestStatusRequestType getRequestStatusRequest) {
        this.getRequestStatusRequest = getRequestStatusRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetRequestStatus.class, true);

    static {
        // ">getRequestStatus" is the Axis name for the anonymous type of the getRequestStatus
        // element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">getRequestStatus"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getRequestStatusRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getRequestStatusRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetRequestStatusRequestType"));
        // An absent child is allowed and leaves the field null.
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
        // mechType is not consulted; each call returns a fresh serializer bound to the class-level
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
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
