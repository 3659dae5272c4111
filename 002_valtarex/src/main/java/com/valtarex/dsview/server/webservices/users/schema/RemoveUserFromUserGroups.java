/*
 * Wraps one RemoveUserFromUserGroupsRequestType as the content of the removeUserFromUserGroups
 * element, which Axis reads and writes as a bean. Its TypeDesc maps the one property to an
 * optional, non-nillable child element named removeUserFromUserGroupsRequest. The factory methods
 * give that TypeDesc to Axis bean (de)serializers.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the removeUserFromUserGroups element: the request the removeUserFromUserGroups operation takes.
 */
public class RemoveUserFromUserGroups implements java.io.Serializable {
    /**
     * Stays null until it is set. Because the child is optional and not nillable, Axis leaves the
     * child element out for a null instead of writing xsi:nil.
     */
    private RemoveUserFromUserGroupsRequestType removeUserFromUserGroupsRequest;

    public RemoveUserFromUserGroups() {
    }

    public RemoveUserFromUserGroupsRequestType getRemoveUserFromUserGroupsRequest() {
        return removeUserFromUserGroupsRequest;
    }

    public void setRemoveUserFromUserGroupsRequest(RemoveUserFromUserGroupsRequestType removeUserFromUserGroupsRequest) {
        this.removeUserFromUserGroupsRequest = removeUserFromUserGroupsRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RemoveUserFromUserGroups.class, true);

    static {
        // The leading '>' is the Axis way to name the anonymous type of a global element. The
        // local name after it must therefore match the removeUserFromUserGroups element name
        // exactly.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">removeUserFromUserGroups"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("removeUserFromUserGroupsRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "removeUserFromUserGroupsRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "RemoveUserFromUserGroupsRequestType"));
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
