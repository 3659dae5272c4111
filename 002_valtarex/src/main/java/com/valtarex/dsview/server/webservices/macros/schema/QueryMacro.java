/*
 * Serves as the body element of the queryMacro message, holding one QueryMacroRequestType, and
 * registers its XML mapping with Apache Axis. The static TypeDesc is completed once when the class
 * loads. Each BeanSerializer and BeanDeserializer that getSerializer and getDeserializer build
 * then reuses it, and neither method consults its mechType argument.
 */
package com.valtarex.dsview.server.webservices.macros.schema;

/**
 * Document/literal wrapper of the queryMacro element: the request the queryMacro operation takes.
 */
public class QueryMacro implements java.io.Serializable {
    /**
     * Optional in the descriptor (minOccurs 0), so this stays null when the request element is
     * absent from the message.
     */
    private QueryMacroRequestType queryMacroRequest;

    public QueryMacro() {
    }

    public QueryMacroRequestType getQueryMacroRequest() {
        return queryMacroRequest;
    }

    public void setQueryMacroRequest(QueryMacroRequestType queryMacroRequest) {
        this.queryMacroRequest = queryMacroRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(QueryMacro.class, true);

    static {
        // '>queryMacro' is the Axis name for the anonymous type declared inline on the queryMacro
        // element.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", ">queryMacro"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("queryMacroRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "queryMacroRequest"));
        // The child is typed by the named QueryMacroRequestType, whose own descriptor governs its
        // contents.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:macros:webservices:server:dsview:valtarex:com", "QueryMacroRequestType"));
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
