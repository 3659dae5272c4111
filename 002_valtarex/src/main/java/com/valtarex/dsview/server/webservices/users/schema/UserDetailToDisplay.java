/*
 * Carries one user's details as a JavaBean that Apache Axis maps to and from the
 * UserDetailToDisplay XML type. The bean has plain fields with getters and setters, plus a static
 * TypeDesc that gives each property its XML element name, XML Schema type and occurrence rules.
 * The static getSerializer and getDeserializer hand that one shared TypeDesc to Axis
 * BeanSerializer and BeanDeserializer, so the metadata block and the bean properties must stay in
 * step. Besides contact strings, it holds an int preemption level, a boxed Long auth server id
 * that may be null, and an array of UserGroupList entries that may repeat without limit.
 */
package com.valtarex.dsview.server.webservices.users.schema;

/**
 * Axis bean for the UserDetailToDisplay XML type of the users schema.
 */
public class UserDetailToDisplay implements java.io.Serializable {
    private String userName;

    private String fullName;

    private String accountStatus;

    /**
     * Primitive, so it reads 0 when never set and can never be null when the bean is serialized;
     * compare the nullable authServerId below.
     */
    private int preemptionLevel;

    private String authServerName;

    /**
     * Boxed Long rather than long, so null means no id is held, and its metadata sets minOccurs 0
     * so a null id is left out of the XML; unboxing a null value into a long throws
     * NullPointerException.
     */
    private Long authServerId;

    private String homeAddress;

    private String businessAddress;

    private String businessPhone;

    private String homePhone;

    private String mobilePhone;

    private String mobileBusinessPhone;

    private String businessPager;

    /**
     * Each entry becomes one userGroupList element in the XML; the array may be null or empty.
     */
    private UserGroupList[] userGroupList;

    /**
     * Leaves strings and the array null and preemptionLevel 0; Axis BeanDeserializer needs this
     * public no-argument constructor to create the bean before it fills properties through the
     * setters.
     */
    public UserDetailToDisplay() {
    }

    /**
     * Assigns all fourteen properties directly, with no checks; the group array is stored by
     * reference, so later writes into the caller's array show up in this bean.
     */
    public UserDetailToDisplay(String userName, String fullName, String accountStatus, int preemptionLevel, String authServerName, Long authServerId, String homeAddress, String businessAddress, String businessPhone, String homePhone, String mobilePhone, String mobileBusinessPhone, String businessPager, UserGroupList[] userGroupList) {
        this.userName = userName;
        this.fullName = fullName;
        this.accountStatus = accountStatus;
        this.preemptionLevel = preemptionLevel;
        this.authServerName = authServerName;
        this.authServerId = authServerId;
        this.homeAddress = homeAddress;
        this.businessAddress = businessAddress;
        this.businessPhone = businessPhone;
        this.homePhone = homePhone;
        this.mobilePhone = mobilePhone;
        this.mobileBusinessPhone = mobileBusinessPhone;
        this.businessPager = businessPager;
        this.userGroupList = userGroupList;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public int getPreemptionLevel() {
        return preemptionLevel;
    }

    public void setPreemptionLevel(int preemptionLevel) {
        this.preemptionLevel = preemptionLevel;
    }

    public String getAuthServerName() {
        return authServerName;
    }

    public void setAuthServerName(String authServerName) {
        this.authServerName = authServerName;
    }

    /**
     * Returns null when no id was set or the incoming XML had no authServerId element.
     */
    public Long getAuthServerId() {
        return authServerId;
    }

    public void setAuthServerId(Long authServerId) {
        this.authServerId = authServerId;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public void setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
    }

    public String getBusinessPhone() {
        return businessPhone;
    }

    public void setBusinessPhone(String businessPhone) {
        this.businessPhone = businessPhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getMobileBusinessPhone() {
        return mobileBusinessPhone;
    }

    public void setMobileBusinessPhone(String mobileBusinessPhone) {
        this.mobileBusinessPhone = mobileBusinessPhone;
    }

    public String getBusinessPager() {
        return businessPager;
    }

    public void setBusinessPager(String businessPager) {
        this.businessPager = businessPager;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this bean.
     */
    public UserGroupList[] getUserGroupList() {
        return userGroupList;
    }

    /**
     * Keeps the given array reference; null clears the list, and Axis then leaves the element out
     * because it is optional and not nillable.
     */
    public void setUserGroupList(UserGroupList[] userGroupList) {
        this.userGroupList = userGroupList;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UserDetailToDisplay.class, true);

    static {
        // Runs once, when the class is loaded. The typeDesc field is declared above this block and
        // Java runs static initializers in source order, so moving the block above that
        // declaration would leave it working on a null typeDesc.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserDetailToDisplay"));
        // One ElementDesc per bean property, reused through elemField. Each setFieldName value
        // must match a getter/setter property name exactly, or bean introspection cannot tie the
        // element to a property. Axis orders the bean's elements by the order in which the field
        // descs are added here.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "userName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 with nillable false means a null userName is omitted from the output rather
        // than written as an xsi:nil element, and a missing element leaves the property null on
        // input. Every string property below follows the same pattern.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("fullName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "fullName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("accountStatus");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "accountStatus"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // Unlike the string properties, there is no setMinOccurs(0) call here, so this element
        // keeps ElementDesc's default occurrence; as an int it is written for every bean, with 0
        // when never set.
        elemField.setFieldName("preemptionLevel");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "preemptionLevel"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("authServerName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "authServerName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("authServerId");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "authServerId"));
        // The XML type is xsd:long, but the Java type is Long and minOccurs is 0, so a null id is
        // simply omitted.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("homeAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "homeAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessAddress");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "businessAddress"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessPhone");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "businessPhone"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("homePhone");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "homePhone"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("mobilePhone");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "mobilePhone"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("mobileBusinessPhone");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "mobileBusinessPhone"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("businessPager");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "businessPager"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userGroupList");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "userGroupList"));
        // The element type is this schema's own UserGroupList type, not an XML Schema built-in
        // type.
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:users:webservices:server:dsview:valtarex:com", "UserGroupList"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // Unbounded maxOccurs maps the array to a run of sibling userGroupList elements, one per
        // entry; with minOccurs 0 there may be none at all.
        elemField.setMaxOccursUnbounded(true);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the single static TypeDesc that every serializer and deserializer made by this
        // class shares, so any change to it affects all of them.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored. Each call builds a new BeanSerializer bound to the caller's Java
        // class and XML type QName, plus this class's TypeDesc, which decides element names, XML
        // types and which null properties are skipped.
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
        // Counterpart of getSerializer. The BeanDeserializer creates the bean through the
        // no-argument constructor and sets each property it finds, matched to its element through
        // the same TypeDesc; properties whose elements are absent keep their defaults.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
