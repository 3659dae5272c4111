/*
 * Wraps a QueryUserGroupRequestType as the one child of the document/literal queryUserGroup
 * element. The static block fills typeDesc at class load. Each call to getSerializer or
 * getDeserializer builds a fresh bean handler over that shared descriptor, with mechType unused.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the queryUserGroup element: the request the queryUserGroup operation takes.
 */
public class QueryUserGroup implements java.io.Serializable {
    private QueryUserGroupRequestType queryUserGroupRequest;

    public QueryUserGroup() {
    }

    public QueryUserGroupRequestType getQueryUserGroupRequest() {
        return queryUserGroupRequest;
    }

    public void setQueryUserGroupRequest(QueryUserGroupRequestType queryUserGroupRequest) {
        this.queryUserGroupRequest = queryUserGroupRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QueryUserGroup.class, true);

    static {
        // The > prefix is the Axis name for the anonymous type declared inline on the
        // queryUserGroup element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">queryUserGroup"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Has to equal the property name of getQueryUserGroupRequest and setQueryUserGroupRequest
        // for Axis to reach the value.
        elemField.setFieldName("queryUserGroupRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "queryUserGroupRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "QueryUserGroupRequestType"));
        // Optional child: a queryUserGroup element without it deserializes to a wrapper whose
        // request is null.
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
