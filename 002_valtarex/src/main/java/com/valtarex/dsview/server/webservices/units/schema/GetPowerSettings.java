/*
 * Holds one GetPowerSettingsRequestType so that Axis can read and write it as the getPowerSettings
 * element. Mapping metadata is built once in the static block. The two static factory methods hand
 * that shared TypeDesc to new bean (de)serializers, which move the payload through
 * getGetPowerSettingsRequest and setGetPowerSettingsRequest.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Document/literal wrapper of the getPowerSettings element: the request the getPowerSettings operation takes.
 */
public class GetPowerSettings implements java.io.Serializable {
    private GetPowerSettingsRequestType getPowerSettingsRequest;

    public GetPowerSettings() {
    }

    /**
     * The doubled "get" comes from the bean property being named getPowerSettingsRequest, matching
     * the field name registered below; renaming one without the other breaks the mapping.
     */
    public GetPowerSettingsRequestType getGetPowerSettingsRequest() {
        return getPowerSettingsRequest;
    }

    public void setGetPowerSettingsRequest(GetPowerSettingsRequestType getPowerSettingsRequest) {
        this.getPowerSettingsRequest = getPowerSettingsRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetPowerSettings.class, true);

    static {
        // The ">" prefix names the anonymous type of the getPowerSettings element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">getPowerSettings"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getPowerSettingsRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "getPowerSettingsRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "GetPowerSettingsRequestType"));
        // Optional and not nillable: if the child is missing, the request field remains null, and
        // any handler has to allow for that.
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
