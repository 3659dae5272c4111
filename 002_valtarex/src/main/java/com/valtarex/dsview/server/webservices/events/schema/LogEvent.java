/*
 * Wraps one LogEventRequestType as the body element of the logEvent operation. Its XML type, the
 * anonymous ">logEvent" type, is the request type the event stub names for that call. The metadata
 * maps the single property to a logEventRequest child element in the events schema namespace.
 */
package com.valtarex.dsview.server.webservices.events.schema;

/**
 * Document/literal wrapper of the logEvent element: the request the logEvent operation takes.
 */
public class LogEvent implements java.io.Serializable {
    /**
     * A null value leaves the logEventRequest element out, because that element is optional and
     * not nillable.
     */
    private LogEventRequestType logEventRequest;

    public LogEvent() {
    }

    public LogEventRequestType getLogEventRequest() {
        return logEventRequest;
    }

    public void setLogEventRequest(LogEventRequestType logEventRequest) {
        this.logEventRequest = logEventRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(LogEvent.class, true);

    static {
        // Must match the request type QName the event stub passes for logEvent.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", ">logEvent"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("logEventRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "logEventRequest"));
        // The child is typed by LogEventRequestType's own QName, so that bean's metadata governs
        // its contents.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:events:webservices:server:dsview:valtarex:com", "LogEventRequestType"));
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
        // logEventRequest child element.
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
