/*
 * Wraps one AddEventRequestType as the body element of the addEvent operation. Its XML type, the
 * anonymous ">addEvent" type, is the request type the event stub names for that call. The metadata
 * maps the single property to an addEventRequest child element in the events schema namespace.
 */
package com.valtarex.dsview.server.webservices.events.schema;

/**
 * Document/literal wrapper of the addEvent element: the request the addEvent operation takes.
 */
public class AddEvent implements java.io.Serializable {
    /**
     * A null value leaves the addEventRequest element out, because that element is optional and
     * not nillable.
     */
    private AddEventRequestType addEventRequest;

    public AddEvent() {
    }

    public AddEventRequestType getAddEventRequest() {
        return addEventRequest;
    }

    public void setAddEventRequest(AddEventRequestType addEventRequest) {
        this.addEventRequest = addEventRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddEvent.class, true);

    static {
        // Must match the request type QName the event stub passes for addEvent.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", ">addEvent"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("addEventRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "addEventRequest"));
        // The child is typed by AddEventRequestType's own QName, so that bean's metadata governs
        // its contents.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "AddEventRequestType"));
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
        // Hands the shared typeDesc to the serializer, so the wrapper is written as a single
        // addEventRequest child element.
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
