/*
 * Wraps one AddMacrosRequestType as the document/literal addMacros element, and gives Apache Axis
 * the type description needed to write and read it. Its XML type is the anonymous ">addMacros"
 * type, the request type QName that the macros stub passes for the addMacros operation.
 */
package com.valtarex.dsview.server.webservices.macros.schema;

/**
 * Document/literal wrapper of the addMacros element: the request the addMacros operation takes.
 */
public class AddMacros implements java.io.Serializable {
    /**
     * The only child, sent as the addMacrosRequest element. It stays null until
     * setAddMacrosRequest is called.
     */
    private AddMacrosRequestType addMacrosRequest;

    /**
     * There is no constructor that takes the request, so callers build the bean empty and then
     * call the setter.
     */
    public AddMacros() {
    }

    public AddMacrosRequestType getAddMacrosRequest() {
        return addMacrosRequest;
    }

    public void setAddMacrosRequest(AddMacrosRequestType addMacrosRequest) {
        this.addMacrosRequest = addMacrosRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddMacros.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", ">addMacros"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addMacrosRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "addMacrosRequest"));
        // The child's XML type points at AddMacrosRequestType, whose own typeDesc describes the
        // nested fields.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "AddMacrosRequestType"));
        // Because of minOccurs 0 with nillable false, a missing request produces an empty
        // addMacros element with no nil child.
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
        // mechType is ignored. Each call returns a new serializer over the shared typeDesc.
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
