/*
 * Wraps the single queryAllLocalUsersRequest element so Axis can bind it in document/literal
 * style. The bean holds one QueryAllLocalUsersRequestType. The static TypeDesc maps that property
 * to its XML element and type. The serializer and deserializer factories hand that descriptor to
 * Axis bean converters.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the queryAllLocalUsers element: the request the queryAllLocalUsers operation takes.
 */
public class QueryAllLocalUsers implements java.io.Serializable {
    /**
     * Sole payload, null until set; the element is optional below.
     */
    private QueryAllLocalUsersRequestType queryAllLocalUsersRequest;

    public QueryAllLocalUsers() {
    }

    public QueryAllLocalUsersRequestType getQueryAllLocalUsersRequest() {
        return queryAllLocalUsersRequest;
    }

    public void setQueryAllLocalUsersRequest(QueryAllLocalUsersRequestType queryAllLocalUsersRequest) {
        this.queryAllLocalUsersRequest = queryAllLocalUsersRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QueryAllLocalUsers.class, true);

    static {
        // The > prefix names the anonymous type of the queryAllLocalUsers element. This block must
        // stay after the typeDesc initializer, since static initializers run in source order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">queryAllLocalUsers"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("queryAllLocalUsersRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "queryAllLocalUsersRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "QueryAllLocalUsersRequestType"));
        // Optional and not nillable: the element may be left out but not sent as xsi:nil.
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
        // mechType is ignored. Each call yields a new BeanSerializer that shares the one static
        // descriptor with the deserializer below.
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
