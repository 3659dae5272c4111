/*
 * Wraps the delete-local-user request body in the top-level deleteLocalUser element so that a
 * document/literal SOAP message can carry it. Its one field holds the inner request bean. The
 * static TypeDesc, built when the class is initialized, gives Axis the names and types it uses to
 * serialize and deserialize the bean.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the deleteLocalUser element: the request the deleteLocalUser operation takes.
 */
public class DeleteLocalUser implements java.io.Serializable {
    private DeleteLocalUserRequestType deleteLocalUserRequest;

    public DeleteLocalUser() {
    }

    public DeleteLocalUserRequestType getDeleteLocalUserRequest() {
        return deleteLocalUserRequest;
    }

    public void setDeleteLocalUserRequest(DeleteLocalUserRequestType deleteLocalUserRequest) {
        this.deleteLocalUserRequest = deleteLocalUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeleteLocalUser.class, true);

    static {
        // The leading '>' in the type name is the Axis notation for the anonymous type of the
        // top-level deleteLocalUser element, so it must stay in step with that element name.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">deleteLocalUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("deleteLocalUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "deleteLocalUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "DeleteLocalUserRequestType"));
        // With minOccurs 0, a message without the inner request element still deserializes and
        // leaves deleteLocalUserRequest null, so code reading it has to allow for null.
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
        // Returns a new serializer on each call; all of them share the static typeDesc.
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
