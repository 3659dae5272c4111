/*
 * Pairs a service name with a service type, both optional strings, and Axis maps the pair to and
 * from the AuthServiceDetail XML type. One static TypeDesc, built when the class loads, lists the
 * two elements. The serializer and deserializer factories below pass it to each bean serializer or
 * deserializer they create, so both directions use the same mapping.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the AuthServiceDetail XML type of the usergroups schema.
 */
public class AuthServiceDetail implements java.io.Serializable {
    /**
     * Null until set. Its descriptor sets minOccurs 0 and nillable false, so a null name is meant
     * to be omitted instead of sent as a nil element.
     */
    private String serviceName;

    /**
     * A free-form string: nothing in this class restricts which service types are accepted.
     */
    private String serviceType;

    public AuthServiceDetail() {
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AuthServiceDetail.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "AuthServiceDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // This must match the bean property name, since Axis pairs the descriptor with the getter
        // and setter through it; renaming the field alone breaks the mapping.
        elemField.setFieldName("serviceName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "serviceName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // A new ElementDesc is created rather than reusing the old one, because the first
        // descriptor is already registered and changing it would rewrite serviceName's mapping.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("serviceType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "serviceType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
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
        // Each call creates a serializer over the shared typeDesc, so both string fields are
        // written as xsd:string elements in the order they were added; mechType is ignored.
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
