/*
 * Wraps the single removeUserFromAllUserGroupsRequest element so Axis can bind it in
 * document/literal style. The bean holds one RemoveUserFromAllUserGroupsRequestType. The static
 * TypeDesc tells Axis which XML element and schema type that property maps to. Axis bean
 * converters built by getSerializer and getDeserializer read and write the property through that
 * one descriptor.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the removeUserFromAllUserGroups element: the request the removeUserFromAllUserGroups operation takes.
 */
public class RemoveUserFromAllUserGroups implements java.io.Serializable {
    /**
     * Sole payload, null until set; the optional element lets a request arrive without it.
     */
    private RemoveUserFromAllUserGroupsRequestType removeUserFromAllUserGroupsRequest;

    public RemoveUserFromAllUserGroups() {
    }

    public RemoveUserFromAllUserGroupsRequestType getRemoveUserFromAllUserGroupsRequest() {
        return removeUserFromAllUserGroupsRequest;
    }

    public void setRemoveUserFromAllUserGroupsRequest(RemoveUserFromAllUserGroupsRequestType removeUserFromAllUserGroupsRequest) {
        this.removeUserFromAllUserGroupsRequest = removeUserFromAllUserGroupsRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RemoveUserFromAllUserGroups.class, true);

    static {
        // The > prefix names the anonymous type of the removeUserFromAllUserGroups element. This
        // block relies on typeDesc already being constructed, which holds only while the field
        // initializer stays above it in source order.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">removeUserFromAllUserGroups"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("removeUserFromAllUserGroupsRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "removeUserFromAllUserGroupsRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "RemoveUserFromAllUserGroupsRequestType"));
        // Optional but not nillable: the element can be left out, but not sent as xsi:nil.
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
        // mechType is ignored. Each call builds a new BeanSerializer sharing the static descriptor
        // with the deserializer, so descriptor changes affect both directions.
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
