/*
 * Wraps an AddLocalUserRequestType as the single child of the addLocalUser element, so that Axis
 * can read and write this operation's request. The static type description is built once when the
 * class loads and maps that one property to its XML element. Both getSerializer and
 * getDeserializer hand this description to the Axis bean handlers.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Document/literal wrapper of the addLocalUser element: the request the addLocalUser operation takes.
 */
public class AddLocalUser implements java.io.Serializable {
    /**
     * Stays null when the incoming message has no addLocalUserRequest child, because the element
     * may be omitted.
     */
    private AddLocalUserRequestType addLocalUserRequest;

    public AddLocalUser() {
    }

    public AddLocalUserRequestType getAddLocalUserRequest() {
        return addLocalUserRequest;
    }

    public void setAddLocalUserRequest(AddLocalUserRequestType addLocalUserRequest) {
        this.addLocalUserRequest = addLocalUserRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddLocalUser.class, true);

    static {
        // The leading > marks the anonymous type of the addLocalUser element rather than a named
        // schema type.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", ">addLocalUser"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addLocalUserRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "addLocalUserRequest"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "AddLocalUserRequestType"));
        // minOccurs 0 with nillable false means the child may be left out entirely, but it is not
        // declared nillable.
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
        // Builds a new BeanSerializer on each call and ignores mechType. The shared typeDesc
        // decides the element names and types.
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
        // The deserializer uses the same typeDesc, so reading and writing share one mapping, and a
        // change in the static block affects both directions.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
