/*
 * Wraps one ListExternalAuthServiceRequestType inside the element that carries it, so Axis can
 * turn that request body into a single Java object and back. The static block registers the XML
 * type under a name prefixed with >, which is the Axis form for the anonymous type of a top-level
 * element, and it describes the one child element. getSerializer and getDeserializer hand that
 * description to the Axis bean serializer and deserializer.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Document/literal wrapper of the listExternalAuthService element: the request the listExternalAuthService operation takes.
 */
public class ListExternalAuthService implements java.io.Serializable {
    private ListExternalAuthServiceRequestType listExternalAuthServiceRequest;

    public ListExternalAuthService() {
    }

    public ListExternalAuthServiceRequestType getListExternalAuthServiceRequest() {
        return listExternalAuthServiceRequest;
    }

    public void setListExternalAuthServiceRequest(ListExternalAuthServiceRequestType listExternalAuthServiceRequest) {
        this.listExternalAuthServiceRequest = listExternalAuthServiceRequest;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ListExternalAuthService.class, true);

    static {
        // The > prefix must stay, because this QName is what pairs the class with its XML type
        // during lookup.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", ">listExternalAuthService"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("listExternalAuthServiceRequest");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "listExternalAuthServiceRequest"));
        // The child uses a schema type from the same namespace, so its content is handled as a
        // ListExternalAuthServiceRequestType bean and not as a simple value.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "ListExternalAuthServiceRequestType"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the static instance built once when the class loads.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Builds a new serializer on each call; mechType has no effect.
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
        // Builds a new deserializer on each call that fills the wrapper's single property through
        // its setter using typeDesc.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
