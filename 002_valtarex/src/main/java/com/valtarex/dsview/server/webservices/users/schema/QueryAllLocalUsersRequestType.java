/*
 * Holds the request for listing local users. The only input is an optional KeyWords value. The
 * static descriptor maps that single property to the keyWords element, and the bean serializer and
 * deserializer factories use it.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the QueryAllLocalUsersRequestType XML type of the users schema.
 */
public class QueryAllLocalUsersRequestType implements java.io.Serializable {
    /**
     * Only input of the query; null until set, and allowed to stay null on the wire since the
     * element is optional.
     */
    private KeyWords keyWords;

    public QueryAllLocalUsersRequestType() {
    }

    public KeyWords getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(KeyWords keyWords) {
        this.keyWords = keyWords;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QueryAllLocalUsersRequestType.class, true);

    static {
        // The static block must follow the typeDesc initializer because static initializers run in
        // source order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "QueryAllLocalUsersRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("keyWords");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "keyWords"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "KeyWords"));
        // minOccurs 0 lets a request omit keyWords entirely; nillable false forbids sending it as
        // xsi:nil.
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
        // Ignores mechType and wraps the shared descriptor in a new BeanSerializer on every call.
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
