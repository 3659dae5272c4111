/*
 * Wraps one CredentialInfoType as its credentials element, as a bean that Axis maps to the
 * SessionHeaderType XML type of the common namespace. The static TypeDesc describes that element
 * as optional and typed by the common CredentialInfoType. The nested credentials are therefore
 * written and read through the mapping for that type.
 */
package com.valtarex.dsview.server.webservices.common;

/**
 * Axis bean for the SessionHeaderType XML type of the common schema.
 */
public class SessionHeaderType implements java.io.Serializable {
    /**
     * A null value leaves the credentials element out of the XML. The setter stores the given
     * object itself, so the bean shares it with the caller.
     */
    private CredentialInfoType credentials;

    public SessionHeaderType() {
    }

    public CredentialInfoType getCredentials() {
        return credentials;
    }

    public void setCredentials(CredentialInfoType credentials) {
        this.credentials = credentials;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(SessionHeaderType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "SessionHeaderType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("credentials");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "credentials"));
        // Equals the XML type that CredentialInfoType registers for itself, which is what links
        // this element to that bean.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "CredentialInfoType"));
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
