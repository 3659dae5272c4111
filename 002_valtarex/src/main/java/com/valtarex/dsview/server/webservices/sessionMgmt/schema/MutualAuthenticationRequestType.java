/*
 * Holds the two optional string elements, certificate and signature, of a mutualAuthentication
 * request and the static Axis metadata for them. The session stub passes an instance of this class
 * directly as the request body, with no wrapper element class. This class never reads or checks
 * the string contents; they are carried as given.
 */
package com.valtarex.dsview.server.webservices.sessionMgmt.schema;

/**
 * Axis bean for the MutualAuthenticationRequestType XML type of the sessionMgmt schema.
 */
public class MutualAuthenticationRequestType implements java.io.Serializable {
    /**
     * Null when the request omits the certificate element, which the metadata marks with minOccurs
     * 0.
     */
    private String certificate;

    /**
     * Also optional, so it is null whenever the request omits signature.
     */
    private String signature;

    public MutualAuthenticationRequestType() {
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(MutualAuthenticationRequestType.class, true);

    static {
        // The named XML type that the session stub also passes as the mutualAuthentication request
        // type QName.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "MutualAuthenticationRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Maps the certificate property to an xsd:string element in the sessionMgmt namespace.
        elemField.setFieldName("certificate");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "certificate"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 lets the element be left out, and nillable false keeps it from being sent as
        // xsi:nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // A new ElementDesc is made because the first one is already stored in typeDesc by
        // reference.
        elemField = new org.apache.axis.description.ElementDesc();
        // This class uses the name signature, and so does the response bean, but each registers it
        // under its own type, so the two do not clash.
        elemField.setFieldName("signature");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:sessionMgmt:webservices:server:dsview:valtarex:com", "signature"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the shared descriptor that holds both string fields.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Each call builds a new BeanSerializer from the shared typeDesc.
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
        // Each call builds a new BeanDeserializer from the same descriptor; a missing element
        // leaves its property null.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
