/*
 * Holds the two optional string elements, nonce and signature, of a mutualAuthentication reply and
 * the static Axis metadata for them. The session stub casts the result of that operation to this
 * class. The static block registers both fields, and the factory methods build bean handlers from
 * the shared descriptor.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt.schema;

/**
 * Axis bean for the MutualAuthenticationResponseType XML type of the sessionMgmt schema.
 */
public class MutualAuthenticationResponseType implements java.io.Serializable {
    /**
     * Null when the reply has no nonce element, since the element has minOccurs 0.
     */
    private String nonce;

    /**
     * Null when the reply omits signature; it is unrelated to the request bean's field of the same
     * name.
     */
    private String signature;

    public MutualAuthenticationResponseType() {
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(MutualAuthenticationResponseType.class, true);

    static {
        // The named type the session stub passes as the response type QName for
        // mutualAuthentication.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "MutualAuthenticationResponseType"));
        // Maps nonce to an optional, non-nillable xsd:string element in the sessionMgmt namespace.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("nonce");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "nonce"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // A new ElementDesc is needed because the first one is already held by typeDesc.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("signature");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "signature"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // The element may be missing but is not sent as xsi:nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the shared descriptor with both field descriptions.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Builds a new BeanSerializer from the shared typeDesc on each call.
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
        // Builds a new BeanDeserializer from the same descriptor, so both fields are read the way
        // they are written.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
