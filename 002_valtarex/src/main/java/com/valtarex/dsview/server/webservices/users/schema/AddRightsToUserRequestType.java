/*
 * Describes the rights to grant one user as three optional parts: an array of unit groups, an
 * array of units and a single user detail. Axis populates and reads these through the accessors,
 * using the static element descriptions, and each part is null when its element is missing from
 * the message. The two repeating elements become arrays, while userDetail does not repeat and maps
 * to one object.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the AddRightsToUserRequestType XML type of the users schema.
 */
public class AddRightsToUserRequestType implements java.io.Serializable {
    /**
     * One entry per unitGroupsDetail element in the request. It is null, not empty, if the setter
     * was never called.
     */
    private UnitGroupDetail[] unitGroupsDetail;

    /**
     * One entry per unitsDetail element. It is independent of unitGroupsDetail, so a request may
     * fill one, both or neither.
     */
    private UnitDetail[] unitsDetail;

    /**
     * A single object, because this element has no unbounded maxOccurs. It is null when the
     * request omits it.
     */
    private UserDetail userDetail;

    public AddRightsToUserRequestType() {
    }

    public UnitGroupDetail[] getUnitGroupsDetail() {
        return unitGroupsDetail;
    }

    /**
     * Keeps the caller's array by reference, so edits made to that array afterwards are seen by
     * getUnitGroupsDetail.
     */
    public void setUnitGroupsDetail(UnitGroupDetail[] unitGroupsDetail) {
        this.unitGroupsDetail = unitGroupsDetail;
    }

    public UnitDetail[] getUnitsDetail() {
        return unitsDetail;
    }

    public void setUnitsDetail(UnitDetail[] unitsDetail) {
        this.unitsDetail = unitsDetail;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    /**
     * Stores the given UserDetail object directly, with no copy and no null check.
     */
    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddRightsToUserRequestType.class, true);

    static {
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "AddRightsToUserRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitGroupsDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "unitGroupsDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UnitGroupDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Repeating unitGroupsDetail elements collect into the array: two elements yield a
        // UnitGroupDetail[] of length 2.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("unitsDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "unitsDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UnitDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Units repeat the same way as unit groups and are listed in their own array.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "userDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserDetail"));
        // Declared optional but not repeating, which is why the property type is UserDetail and
        // not an array.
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
        // Each call returns a new BeanSerializer built over typeDesc, and the mechType value is
        // ignored.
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
