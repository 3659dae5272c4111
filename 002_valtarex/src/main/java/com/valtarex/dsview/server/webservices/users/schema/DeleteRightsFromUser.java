/*
 * Wraps the delete-rights-from-user request in the top-level deleteRightsFromUser element used by
 * the document/literal message. The bean holds only the inner request object. Its static TypeDesc,
 * set up when the class is initialized, supplies the XML names and types to the Axis bean
 * serializer and deserializer returned by the factory methods.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the deleteRightsFromUser element: the request the deleteRightsFromUser operation takes.
 */
public class DeleteRightsFromUser implements java.io.Serializable {
    private DeleteRightsFromUserRequestType deleteRightsFromUserRequest;

    public DeleteRightsFromUser() {
    }

    public DeleteRightsFromUserRequestType getDeleteRightsFromUserRequest() {
        return deleteRightsFromUserRequest;
    }

    public void setDeleteRightsFromUserRequest(DeleteRightsFromUserRequestType deleteRightsFromUserRequest) {
        // The inner request is stored by reference; serialization reads it from this field when
        // the message is written.
        this.deleteRightsFromUserRequest = deleteRightsFromUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(DeleteRightsFromUser.class, true);

    static {
        // The '>' prefix names the anonymous type of the deleteRightsFromUser element in Axis, so
        // it must stay tied to that element name.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">deleteRightsFromUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("deleteRightsFromUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "deleteRightsFromUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "DeleteRightsFromUserRequestType"));
        // Optional in the schema: when the inner element is missing, deleteRightsFromUserRequest
        // stays null after deserialization.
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
        // Builds the deserializer from the shared typeDesc, which maps the
        // deleteRightsFromUserRequest element onto its field.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
