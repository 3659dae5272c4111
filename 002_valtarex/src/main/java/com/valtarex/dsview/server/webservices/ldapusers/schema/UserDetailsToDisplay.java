/*
 * Carries the user details shown to a client (a user name, that user's groups as one string, an
 * int preemption level and an auth server name) and describes them to Apache Axis as the
 * UserDetailsToDisplay XML type of the ldapusers schema. The static typeDesc, built once at class
 * load, maps three fields to xsd:string elements and preemptionLevel to an xsd:int element.
 * getSerializer and getDeserializer pass that typeDesc to Axis bean serializers and deserializers,
 * which use the getters and setters.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Axis bean for the UserDetailsToDisplay XML type of the ldapusers schema.
 */
public class UserDetailsToDisplay implements java.io.Serializable {
    private String userName;

    /**
     * All groups sit in this single string and are not split into a list. The code shows no format
     * for them.
     */
    private String userGroups;

    /**
     * Being a primitive, this field is never null and reads as 0 until a value is set.
     */
    private int preemptionLevel;

    private String authServer;

    public UserDetailsToDisplay() {
    }

    /**
     * Stores all four values as given. preemptionLevel is not checked, so any int, including
     * negative ones, is accepted.
     */
    public UserDetailsToDisplay(String userName, String userGroups, int preemptionLevel, String authServer) {
        this.userName = userName;
        this.userGroups = userGroups;
        this.preemptionLevel = preemptionLevel;
        this.authServer = authServer;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(String userGroups) {
        this.userGroups = userGroups;
    }

    public int getPreemptionLevel() {
        return preemptionLevel;
    }

    public void setPreemptionLevel(int preemptionLevel) {
        this.preemptionLevel = preemptionLevel;
    }

    public String getAuthServer() {
        return authServer;
    }

    public void setAuthServer(String authServer) {
        this.authServer = authServer;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(UserDetailsToDisplay.class, true);

    static {
        // This block must stay below the typeDesc declaration because it reads that static field.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UserDetailsToDisplay"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "userName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 with nillable false lets a null userName drop out of the XML instead of
        // appearing as nil. userGroups and authServer follow the same rule.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("userGroups");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "userGroups"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("preemptionLevel");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "preemptionLevel"));
        // preemptionLevel is the only field with no setMinOccurs(0) call, so it keeps the
        // ElementDesc default. Because it is an int, there is always a value to write, for example
        // 0 when it was never set.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("authServer");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "authServer"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        // The registration order, userName, userGroups, preemptionLevel and then authServer, is
        // the order in which the elements are written.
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
        // mechType is ignored. Each call makes a new serializer around the shared typeDesc.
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
        // Reading maps an xsd:int element back onto the int field through setPreemptionLevel.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
