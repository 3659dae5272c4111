/*
 * Gives Apache Axis a bean whose single optional property holds a
 * ModifyLocalUserDetailRequestType, so a message-body element with one child maps to one object.
 * The static TypeDesc, filled at class load, names the type and describes that child.
 * getSerializer and getDeserializer wrap it in new Axis bean serializers and deserializers.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the modifyLocalUserDetail element: the request the modifyLocalUserDetail operation takes.
 */
public class ModifyLocalUserDetail implements java.io.Serializable {
    /**
     * Null when the child element is absent, which minOccurs 0 allows, so readers must check
     * before using it.
     */
    private ModifyLocalUserDetailRequestType modifyLocalUserDetailRequest;

    public ModifyLocalUserDetail() {
    }

    public ModifyLocalUserDetailRequestType getModifyLocalUserDetailRequest() {
        return modifyLocalUserDetailRequest;
    }

    public void setModifyLocalUserDetailRequest(ModifyLocalUserDetailRequestType modifyLocalUserDetailRequest) {
        this.modifyLocalUserDetailRequest = modifyLocalUserDetailRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyLocalUserDetail.class, true);

    static {
        // The leading > is the Axis naming for the anonymous type declared inside the
        // modifyLocalUserDetail element, rather than a named schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">modifyLocalUserDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifyLocalUserDetailRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "modifyLocalUserDetailRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "ModifyLocalUserDetailRequestType"));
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
        // Each call returns a new deserializer fed the same shared typeDesc; the mechType argument
        // is not consulted.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
