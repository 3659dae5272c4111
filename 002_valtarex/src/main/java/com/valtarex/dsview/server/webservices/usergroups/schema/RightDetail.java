/*
 * Holds one right as three optional strings (id, name, status) and maps them to the RightDetail
 * complex type for Apache Axis. A static TypeDesc is filled once when the class loads. It lists
 * each bean property with its XML element name and type. The serializer and deserializer factories
 * pass that same TypeDesc to Axis's generic bean codecs, so the getters and setters are the path
 * data takes to and from XML. UnitGroupRights and UnitRights carry arrays of this type.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the RightDetail XML type of the usergroups schema.
 */
public class RightDetail implements java.io.Serializable {
    /**
     * Any of the three fields may stay null: each element below is declared with minOccurs 0, so a
     * missing element simply leaves its field unset after deserialization.
     */
    private String rightId;

    private String rightName;

    private String rightStatus;

    /**
     * BeanDeserializer needs this no-argument constructor: it creates an empty instance and then
     * fills it through the setters as child elements arrive.
     */
    public RightDetail() {
    }

    /**
     * Stores the three arguments as given, nulls included, for callers that build a right in code
     * rather than from XML.
     */
    public RightDetail(String rightId, String rightName, String rightStatus) {
        this.rightId = rightId;
        this.rightName = rightName;
        this.rightStatus = rightStatus;
    }

    public String getRightId() {
        return rightId;
    }

    public void setRightId(String rightId) {
        this.rightId = rightId;
    }

    public String getRightName() {
        return rightName;
    }

    public void setRightName(String rightName) {
        this.rightName = rightName;
    }

    public String getRightStatus() {
        return rightStatus;
    }

    public void setRightStatus(String rightStatus) {
        this.rightStatus = rightStatus;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RightDetail.class, true);

    static {
        // This block runs after the typeDesc initializer above, because static initializers
        // execute in textual order; if it came before that field, typeDesc would still be null
        // here. Each ElementDesc ties a bean property to an element in the usergroups namespace,
        // so setFieldName must match the accessor name, e.g. rightId for getRightId and
        // setRightId.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "RightDetail"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rightId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "rightId"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // With minOccurs 0 the element may be absent. With nillable false no xsi:nil form is
        // declared for it.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rightName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "rightName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rightStatus");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "rightStatus"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one shared instance on every call, so a change made to it affects every
        // codec built afterwards.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // The mechType argument is ignored; each call builds a new BeanSerializer around the
        // shared static typeDesc.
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
        // The resulting BeanDeserializer uses typeDesc to route each incoming element to the
        // setter named by its field descriptor.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
