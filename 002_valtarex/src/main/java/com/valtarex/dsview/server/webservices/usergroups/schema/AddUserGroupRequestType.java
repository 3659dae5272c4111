/*
 * Carries the list of groups for an addUserGroup request, together with its Axis mapping. The
 * static block describes one optional, unbounded groupsInfoDetail element of type GroupInfoDetail,
 * and both serializer factories wrap that description.
 */
package com.valtarex.dsview.server.webservices.usergroups.schema;

/**
 * Axis bean for the AddUserGroupRequestType XML type of the usergroups schema.
 */
public class AddUserGroupRequestType implements java.io.Serializable {
    /**
     * The getter and setter share this array reference. Changing an element of the returned array
     * changes the bean itself.
     */
    private GroupInfoDetail[] groupsInfoDetail;

    public AddUserGroupRequestType() {
    }

    public GroupInfoDetail[] getGroupsInfoDetail() {
        return groupsInfoDetail;
    }

    public void setGroupsInfoDetail(GroupInfoDetail[] groupsInfoDetail) {
        this.groupsInfoDetail = groupsInfoDetail;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(AddUserGroupRequestType.class, true);

    static {
        // This named type is the content type of addUserGroupRequest in AddUserGroup's TypeDesc.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "AddUserGroupRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("groupsInfoDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "groupsInfoDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:usergroups:webservices:server:dsview:valtarex:com", "GroupInfoDetail"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // maxOccurs unbounded with minOccurs 0 maps the array to zero or more repeated
        // groupsInfoDetail elements with no wrapping element. Three groups give three sibling
        // elements, and a null array writes none.
        elemField.setMaxOccursUnbounded(true);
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
