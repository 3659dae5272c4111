/*
 * Wraps a ModifyMacrosRequestType as the body of the modifyMacros message and supplies the Apache
 * Axis metadata for it. One TypeDesc is created and filled when the class loads. It gives the
 * anonymous element type and its single optional child. Both factory methods build their bean
 * serializer or deserializer around it, so the bean is read and written through its accessor pair.
 */
package com.valtarex.dsview.server.webservices.macros.schema;

/**
 * Document/literal wrapper of the modifyMacros element: the request the modifyMacros operation takes.
 */
public class ModifyMacros implements java.io.Serializable {
    /**
     * May be null: the descriptor sets minOccurs 0, so an incoming message without
     * modifyMacrosRequest leaves this field unset.
     */
    private ModifyMacrosRequestType modifyMacrosRequest;

    public ModifyMacros() {
    }

    public ModifyMacrosRequestType getModifyMacrosRequest() {
        return modifyMacrosRequest;
    }

    public void setModifyMacrosRequest(ModifyMacrosRequestType modifyMacrosRequest) {
        this.modifyMacrosRequest = modifyMacrosRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyMacros.class, true);

    static {
        // The '>' prefix names the anonymous type of the top-level modifyMacros element, following
        // the Axis naming rule for such types.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", ">modifyMacros"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifyMacrosRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "modifyMacrosRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "ModifyMacrosRequestType"));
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
