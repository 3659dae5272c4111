/*
 * Wraps a single UserGroupListDetail and maps it to the UserGroupList complex type for Apache
 * Axis. The static TypeDesc declares that one child element. The two factories give Axis bean
 * codecs built on that descriptor, and the nested detail is converted by its own type's mapping.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the UserGroupList XML type of the usergroups schema.
 */
public class UserGroupList implements java.io.Serializable {
    /**
     * Despite the list wording, this holds one detail object, not an array; it is null when the
     * element is absent.
     */
    private UserGroupListDetail usergroupListDetail;

    /**
     * Needed for the bean deserializer to instantiate the wrapper.
     */
    public UserGroupList() {
    }

    public UserGroupListDetail getUsergroupListDetail() {
        return usergroupListDetail;
    }

    public void setUsergroupListDetail(UserGroupListDetail usergroupListDetail) {
        this.usergroupListDetail = usergroupListDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UserGroupList.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UserGroupList"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("usergroupListDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "usergroupListDetail"));
        // The element is typed as the UserGroupListDetail complex type, so Axis converts it with
        // that type's mapping.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "UserGroupListDetail"));
        // The element is not marked as unbounded, so at most one detail is carried; it may also be
        // omitted.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // The same descriptor is returned every time.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is unused; each call gives a new serializer over typeDesc.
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
        // The returned deserializer fills usergroupListDetail through its setter.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
