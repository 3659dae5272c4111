/*
 * Carries one DoActionRequestType across the SOAP boundary and tells Apache Axis how to map it to
 * and from XML. The static block fills a single TypeDesc when the class loads. getSerializer and
 * getDeserializer hand that same TypeDesc to new bean (de)serializers, which reach the payload
 * only through the getter and setter pair.
 */
package com.valtarex.dsview.server.webservices.units.schema;

/**
 * Document/literal wrapper of the doAction element: the request the doAction operation takes.
 */
public class DoAction implements java.io.Serializable {
    /**
     * Stays null until it is set or until a doActionRequest child element is read; nothing here
     * requires it.
     */
    private DoActionRequestType doActionRequest;

    public DoAction() {
    }

    public DoActionRequestType getDoActionRequest() {
        return doActionRequest;
    }

    public void setDoActionRequest(DoActionRequestType doActionRequest) {
        this.doActionRequest = doActionRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DoAction.class, true);

    static {
        // The ">" prefix is the Axis naming for the anonymous type of the doAction element. This
        // block runs after the typeDesc initializer because that field is declared earlier in the
        // class.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", ">doAction"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("doActionRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "doActionRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:units:webservices:server:dsview:valtarex:com", "DoActionRequestType"));
        // With minOccurs 0 and nillable false, the child may be absent, and the field then stays
        // null.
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
