/*
 * Wraps one GetListUserGroupRightsRequestType inside the element that carries it, so Axis can turn
 * the request body into a single Java object and back. The static block gives the XML type a name
 * that starts with >, which is the Axis naming form for the anonymous type of a top-level element.
 * It also describes the one child element. getSerializer and getDeserializer pass that description
 * to the Axis bean serializer and deserializer.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the getListUserGroupRights element: the request the getListUserGroupRights operation takes.
 */
public class GetListUserGroupRights implements java.io.Serializable {
    private GetListUserGroupRightsRequestType getListUserGroupRightsRequest;

    public GetListUserGroupRights() {
    }

    public GetListUserGroupRightsRequestType getGetListUserGroupRightsRequest() {
        return getListUserGroupRightsRequest;
    }

    public void setGetListUserGroupRightsRequest(GetListUserGroupRightsRequestType getListUserGroupRightsRequest) {
        this.getListUserGroupRightsRequest = getListUserGroupRightsRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(GetListUserGroupRights.class, true);

    static {
        // The name must stay exactly as written, with the > prefix, because lookups pair this
        // class with its XML type by comparing this QName.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">getListUserGroupRights"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("getListUserGroupRightsRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "getListUserGroupRightsRequest"));
        // The child is typed with a schema type from the same namespace rather than an xsd type,
        // so its content is read and written as a GetListUserGroupRightsRequestType bean.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "GetListUserGroupRightsRequestType"));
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
        // Each call returns a new serializer that walks the bean's properties in the order
        // typeDesc lists them.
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
        // mechType is ignored here. The result depends only on the class, the XML type and the
        // shared typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
