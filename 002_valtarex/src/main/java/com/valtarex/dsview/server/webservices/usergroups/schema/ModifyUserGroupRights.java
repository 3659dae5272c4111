/*
 * Wraps a ModifyUserGroupRightsRequestType as the only child of the document/literal
 * modifyUserGroupRights element. The static block fills typeDesc once at load time. Each
 * serializer or deserializer built by the two factory methods reads that one shared descriptor.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the modifyUserGroupRights element: the request the modifyUserGroupRights operation takes.
 */
public class ModifyUserGroupRights implements java.io.Serializable {
    private ModifyUserGroupRightsRequestType modifyUserGroupRightsRequest;

    public ModifyUserGroupRights() {
    }

    public ModifyUserGroupRightsRequestType getModifyUserGroupRightsRequest() {
        return modifyUserGroupRightsRequest;
    }

    public void setModifyUserGroupRightsRequest(ModifyUserGroupRightsRequestType modifyUserGroupRightsRequest) {
        this.modifyUserGroupRightsRequest = modifyUserGroupRightsRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyUserGroupRights.class, true);

    static {
        // The > prefix marks the anonymous type of the modifyUserGroupRights element in Axis
        // naming, so this QName has to stay in step with the type mapping registered for that
        // element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">modifyUserGroupRights"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Must match the bean property behind getModifyUserGroupRightsRequest and
        // setModifyUserGroupRightsRequest, which Axis finds by name.
        elemField.setFieldName("modifyUserGroupRightsRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "modifyUserGroupRightsRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "ModifyUserGroupRightsRequestType"));
        // The child is optional, so deserializing an empty wrapper leaves the request null.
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
