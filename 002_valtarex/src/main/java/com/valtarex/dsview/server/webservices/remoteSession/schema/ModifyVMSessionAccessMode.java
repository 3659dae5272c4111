/*
 * Wraps one ModifyVMSessionAccessModeRequestType so Axis can send it as the
 * modifyVMSessionAccessMode document/literal element. Its static TypeDesc, built once at class
 * load, names the anonymous element type and the single optional nested field. Both converter
 * factories give that descriptor to Axis's bean serializer and deserializer.
 */
package com.valtarex.dsview.server.webservices.remoteSession.schema;

/**
 * Document/literal wrapper of the modifyVMSessionAccessMode element: the request the modifyVMSessionAccessMode operation takes.
 */
public class ModifyVMSessionAccessMode implements java.io.Serializable {
    /**
     * Null omits the nested request element, since minOccurs is 0.
     */
    private ModifyVMSessionAccessModeRequestType modifyVMSessionAccessModeRequestType;

    public ModifyVMSessionAccessMode() {
    }

    public ModifyVMSessionAccessModeRequestType getModifyVMSessionAccessModeRequestType() {
        return modifyVMSessionAccessModeRequestType;
    }

    public void setModifyVMSessionAccessModeRequestType(ModifyVMSessionAccessModeRequestType modifyVMSessionAccessModeRequestType) {
        this.modifyVMSessionAccessModeRequestType = modifyVMSessionAccessModeRequestType;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyVMSessionAccessMode.class, true);

    static {
        // The '>' name is the anonymous type of the modifyVMSessionAccessMode element and matches
        // the request type the stub passes for this call.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", ">modifyVMSessionAccessMode"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Must stay in step with the getter and setter names, because Axis matches fields by bean
        // property name.
        elemField.setFieldName("modifyVMSessionAccessModeRequestType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "modifyVMSessionAccessModeRequestType"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:remoteSession:webservices:server:dsview:valtarex:com", "ModifyVMSessionAccessModeRequestType"));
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
        // mechType is ignored; each call returns a new serializer that shares typeDesc.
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
