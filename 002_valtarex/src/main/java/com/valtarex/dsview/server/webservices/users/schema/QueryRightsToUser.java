/*
 * Wraps the single queryRightsToUserRequest element so Axis can bind it in document/literal style.
 * The bean holds one QueryRightsToUserRequestType. The static TypeDesc maps that property to its
 * XML element and type. The serializer and deserializer factories pass that descriptor to Axis
 * bean converters.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the queryRightsToUser element: the request the queryRightsToUser operation takes.
 */
public class QueryRightsToUser implements java.io.Serializable {
    /**
     * Sole payload, null until set; the element is declared optional.
     */
    private QueryRightsToUserRequestType queryRightsToUserRequest;

    public QueryRightsToUser() {
    }

    public QueryRightsToUserRequestType getQueryRightsToUserRequest() {
        return queryRightsToUserRequest;
    }

    public void setQueryRightsToUserRequest(QueryRightsToUserRequestType queryRightsToUserRequest) {
        this.queryRightsToUserRequest = queryRightsToUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QueryRightsToUser.class, true);

    static {
        // The > prefix names the anonymous type of the queryRightsToUser element. The block
        // depends on typeDesc being initialized first, which holds because static initializers run
        // in source order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">queryRightsToUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("queryRightsToUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "queryRightsToUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "QueryRightsToUserRequestType"));
        // Optional and not nillable: the element may be omitted but not sent as xsi:nil.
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
        // Ignores mechType and builds a new BeanSerializer each call; reading and writing share
        // the one static descriptor.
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
