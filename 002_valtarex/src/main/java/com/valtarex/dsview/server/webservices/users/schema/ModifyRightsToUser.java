/*
 * Lets Apache Axis bind one message-body element, whose single optional child is a
 * ModifyRightsToUserRequestType, to one object. The static TypeDesc names the type and describes
 * that child. getSerializer and getDeserializer wrap it in new Axis bean serializers and
 * deserializers.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the modifyRightsToUser element: the request the modifyRightsToUser operation takes.
 */
public class ModifyRightsToUser implements java.io.Serializable {
    /**
     * Null when the modifyRightsToUserRequest child is missing, which minOccurs 0 permits.
     */
    private ModifyRightsToUserRequestType modifyRightsToUserRequest;

    public ModifyRightsToUser() {
    }

    public ModifyRightsToUserRequestType getModifyRightsToUserRequest() {
        return modifyRightsToUserRequest;
    }

    public void setModifyRightsToUserRequest(ModifyRightsToUserRequestType modifyRightsToUserRequest) {
        this.modifyRightsToUserRequest = modifyRightsToUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyRightsToUser.class, true);

    static {
        // The > prefix marks, in Axis naming, the anonymous type of the modifyRightsToUser
        // element, so this class maps that element's content rather than a named type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">modifyRightsToUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifyRightsToUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "modifyRightsToUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "ModifyRightsToUserRequestType"));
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
        // Mirrors getSerializer: a fresh deserializer on each call, bound to the shared typeDesc,
        // with mechType unused.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
