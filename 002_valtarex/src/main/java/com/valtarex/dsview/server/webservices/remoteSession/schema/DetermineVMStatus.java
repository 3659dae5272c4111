/*
 * Wraps a DetermineVMStatusRequestType as the determineVMStatus document/literal element that the
 * stub's determineVMStatus call sends. Its static TypeDesc, built at class load, gives the
 * anonymous element type and the one optional nested field. Both converter factories hand that
 * descriptor to Axis.
 */
package com.valtarex.dsview.server.webservices.remoteSession.schema;

/**
 * Document/literal wrapper of the determineVMStatus element: the request the determineVMStatus operation takes.
 */
public class DetermineVMStatus implements java.io.Serializable {
    /**
     * Null leaves the nested element out, because its minOccurs is 0.
     */
    private DetermineVMStatusRequestType determineVMStatusRequestType;

    public DetermineVMStatus() {
    }

    public DetermineVMStatusRequestType getDetermineVMStatusRequestType() {
        return determineVMStatusRequestType;
    }

    public void setDetermineVMStatusRequestType(DetermineVMStatusRequestType determineVMStatusRequestType) {
        this.determineVMStatusRequestType = determineVMStatusRequestType;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DetermineVMStatus.class, true);

    static {
        // The '>' marks the anonymous type of the determineVMStatus element and matches the
        // request type name the stub passes.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", ">determineVMStatus"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("determineVMStatusRequestType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "determineVMStatusRequestType"));
        // The nested type is named in the remoteSession namespace rather than as an XML Schema
        // type, so Axis handles it as the DetermineVMStatusRequestType bean and not as a string.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "DetermineVMStatusRequestType"));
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
        // Returns a new deserializer on each call; mechType is not used.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
