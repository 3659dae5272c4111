/*
 * Wraps the addRightsToUser element around one AddRightsToUserRequestType. Axis reads and writes
 * this single property through the accessors, using the type description the static block fills
 * once at class load. The serializer and deserializer factories both reuse that description.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the addRightsToUser element: the request the addRightsToUser operation takes.
 */
public class AddRightsToUser implements java.io.Serializable {
    /**
     * Null when the addRightsToUserRequest child is missing from the message, which the minOccurs
     * 0 declaration allows.
     */
    private AddRightsToUserRequestType addRightsToUserRequest;

    public AddRightsToUser() {
    }

    public AddRightsToUserRequestType getAddRightsToUserRequest() {
        return addRightsToUserRequest;
    }

    public void setAddRightsToUserRequest(AddRightsToUserRequestType addRightsToUserRequest) {
        this.addRightsToUserRequest = addRightsToUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddRightsToUser.class, true);

    static {
        // The > prefix names the anonymous type of the addRightsToUser element, distinct from the
        // named AddRightsToUserRequestType used for the child.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">addRightsToUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addRightsToUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "addRightsToUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "AddRightsToUserRequestType"));
        // The inner request may be absent, so code reading this wrapper has to allow for a null
        // getAddRightsToUserRequest.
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
        // Creates a fresh BeanSerializer for each request. The mechType argument is unused, and
        // the mapping comes entirely from typeDesc.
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
        // Reads with the same typeDesc that the serializer writes with, so the two stay symmetric.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
