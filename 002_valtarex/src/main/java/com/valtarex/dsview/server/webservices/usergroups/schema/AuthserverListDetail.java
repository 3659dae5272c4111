/*
 * Describes one entry of an authentication-server list as an id and a name, both held as strings.
 * Axis maps the pair to and from the AuthserverListDetail XML type through a single static
 * TypeDesc that the static block fills when the class loads. getSerializer and getDeserializer
 * hand that descriptor to each bean serializer they build.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the AuthserverListDetail XML type of the usergroups schema.
 */
public class AuthserverListDetail implements java.io.Serializable {
    /**
     * The id is held as a string rather than a number and carried as xsd:string, so neither
     * direction parses or range-checks it.
     */
    private String authserverId;

    /**
     * Optional like the id: a null name is meant to be left out of the XML, since its descriptor
     * sets minOccurs 0 and nillable false.
     */
    private String authserverName;

    public AuthserverListDetail() {
    }

    public String getAuthserverId() {
        return authserverId;
    }

    public void setAuthserverId(String authserverId) {
        this.authserverId = authserverId;
    }

    public String getAuthserverName() {
        return authserverName;
    }

    public void setAuthserverName(String authserverName) {
        this.authserverName = authserverName;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AuthserverListDetail.class, true);

    static {
        // This registers the Java class under the AuthserverListDetail name in the usergroups
        // namespace; both this name and the namespace must match the schema, or incoming elements
        // will not map to this bean.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "AuthserverListDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("authserverId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "authserverId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        // A fresh descriptor is needed here, since the previous one was already added to typeDesc
        // and any further change to it would alter authserverId's entry.
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("authserverName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "authserverName"));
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
        // Builds a new serializer on each call but shares the one static typeDesc, so the element
        // order is id first, then name; mechType plays no part.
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
        // The deserializer sets each field through its setter as the matching element arrives; an
        // element that is missing leaves the field null.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
