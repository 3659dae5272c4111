/*
 * Wraps a ModifyUserGroupRequestType as the single child of the document/literal modifyUserGroup
 * element. The static block registers the anonymous element type and its one child before any
 * factory call. getSerializer and getDeserializer each build a new bean handler over that shared
 * typeDesc, ignoring mechType.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the modifyUserGroup element: the request the modifyUserGroup operation takes.
 */
public class ModifyUserGroup implements java.io.Serializable {
    private ModifyUserGroupRequestType modifyUserGroupRequest;

    public ModifyUserGroup() {
    }

    public ModifyUserGroupRequestType getModifyUserGroupRequest() {
        return modifyUserGroupRequest;
    }

    public void setModifyUserGroupRequest(ModifyUserGroupRequestType modifyUserGroupRequest) {
        this.modifyUserGroupRequest = modifyUserGroupRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyUserGroup.class, true);

    static {
        // The leading > in the local part is the Axis naming convention for the anonymous complex
        // type declared inline on the modifyUserGroup element, not a named schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">modifyUserGroup"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        // Has to match the property behind getModifyUserGroupRequest and
        // setModifyUserGroupRequest, which Axis finds by name.
        elemField.setFieldName("modifyUserGroupRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "modifyUserGroupRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "ModifyUserGroupRequestType"));
        // With minOccurs 0 the request child may be missing, so a deserialized wrapper can hold a
        // null request that callers must check.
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
