/*
 * Carries a user's credentials (user name, password, service name, zone name and session id) as a
 * bean that Axis writes to and reads from the CredentialInfoType XML type. All five fields are
 * plain strings, and nothing here checks them. The static TypeDesc, filled in at class load,
 * describes each field as an optional, non-nillable xsd:string element of the common namespace, in
 * the order the elements are written. SessionHeaderType holds one of these beans as its
 * credentials element.
 */
package com.valtarex.dsview.server.webservices.common;

/**
 * Axis bean for the CredentialInfoType XML type of the common schema.
 */
public class CredentialInfoType implements java.io.Serializable {
    private String username;

    private String password;

    private String servicename;

    private String zonename;

    private String sessionId;

    public CredentialInfoType() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public String getZonename() {
        return zonename;
    }

    public void setZonename(String zonename) {
        this.zonename = zonename;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(CredentialInfoType.class, true);

    static {
        // This is the same QName that SessionHeaderType gives its credentials element, which is
        // what ties that element to this bean.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "CredentialInfoType"));
        // Fields are described in the order username, password, servicename, zonename, sessionId.
        // The bean serializer writes the elements in the order they are added here, so moving an
        // addFieldDesc block changes the XML that is produced.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("username");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "username"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // With minOccurs 0 and nillable false, a null field is left out of the output rather than
        // written as nil. A missing element leaves the field null after reading.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("password");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "password"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("servicename");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "servicename"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("zonename");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "zonename"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The field name has to match the bean property exactly, including case
        // (getSessionId/setSessionId), because the descriptor is tied to the accessors by this
        // name.
        elemField.setFieldName("sessionId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:common:webservices:server:dsview:valtarex:com", "sessionId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // The method is static so that Axis can fetch the metadata through reflection without
        // creating an instance.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is not used. Each call returns a new serializer that shares this class's single
        // typeDesc.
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
