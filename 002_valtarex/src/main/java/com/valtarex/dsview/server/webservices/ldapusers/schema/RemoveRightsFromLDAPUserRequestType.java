/*
 * Carries a request to remove rights: a server name plus arrays of user, unit and unit-group
 * details, exposed as bean properties for Apache Axis XML binding. Unlike the modify request, it
 * has no array of rights, so what is removed is defined only by the users, units and groups it
 * names. A static descriptor built at class load maps each property to its XML element. The
 * serializer and deserializer factories share that descriptor. equals and hashCode walk all four
 * properties behind per-instance re-entry guards.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Request for removing LDAP user rights
 */
public class RemoveRightsFromLDAPUserRequestType  implements java.io.Serializable {
    /**
     * Server name, mapped to an XML Schema string element; null until set.
     */
    private java.lang.String ldapServer;

    private com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPUserDetail[] ldapUsersDetail;

    private com.valtarex.dsview.server.webservices.ldapusers.schema.UnitDetail[] listOfUnits;

    private com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail[] listOfUnitGroups;

    /**
     * Every property starts as null; the bean deserializer fills a new instance through the
     * setters.
     */
    public RemoveRightsFromLDAPUserRequestType() {
    }

    /**
     * Keeps the caller's array references rather than copies and accepts nulls, so later edits to
     * those arrays change this request too.
     */
    public RemoveRightsFromLDAPUserRequestType(
           java.lang.String ldapServer,
           com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPUserDetail[] ldapUsersDetail,
           com.valtarex.dsview.server.webservices.ldapusers.schema.UnitDetail[] listOfUnits,
           com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail[] listOfUnitGroups) {
           this.ldapServer = ldapServer;
           this.ldapUsersDetail = ldapUsersDetail;
           this.listOfUnits = listOfUnits;
           this.listOfUnitGroups = listOfUnitGroups;
    }


    /**
     * Gets the ldapServer value for this RemoveRightsFromLDAPUserRequestType.
     * 
     * @return ldapServer
     */
    public java.lang.String getLdapServer() {
        return ldapServer;
    }


    /**
     * Sets the ldapServer value for this RemoveRightsFromLDAPUserRequestType.
     * 
     * @param ldapServer
     */
    public void setLdapServer(java.lang.String ldapServer) {
        this.ldapServer = ldapServer;
    }


    /**
     * Gets the ldapUsersDetail value for this RemoveRightsFromLDAPUserRequestType.
     * 
     * @return ldapUsersDetail
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPUserDetail[] getLdapUsersDetail() {
        return ldapUsersDetail;
    }


    /**
     * Sets the ldapUsersDetail value for this RemoveRightsFromLDAPUserRequestType.
     * 
     * @param ldapUsersDetail
     */
    public void setLdapUsersDetail(com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPUserDetail[] ldapUsersDetail) {
        this.ldapUsersDetail = ldapUsersDetail;
    }


    /**
     * Gets the listOfUnits value for this RemoveRightsFromLDAPUserRequestType.
     * 
     * @return listOfUnits
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.UnitDetail[] getListOfUnits() {
        return listOfUnits;
    }


    /**
     * Sets the listOfUnits value for this RemoveRightsFromLDAPUserRequestType.
     * 
     * @param listOfUnits
     */
    public void setListOfUnits(com.valtarex.dsview.server.webservices.ldapusers.schema.UnitDetail[] listOfUnits) {
        this.listOfUnits = listOfUnits;
    }


    /**
     * Gets the listOfUnitGroups value for this RemoveRightsFromLDAPUserRequestType.
     * 
     * @return listOfUnitGroups
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail[] getListOfUnitGroups() {
        return listOfUnitGroups;
    }


    /**
     * Sets the listOfUnitGroups value for this RemoveRightsFromLDAPUserRequestType.
     * 
     * @param listOfUnitGroups
     */
    public void setListOfUnitGroups(com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail[] listOfUnitGroups) {
        this.listOfUnitGroups = listOfUnitGroups;
    }

    /**
     * Non-null only while equals is in progress on this instance, when it holds the object under
     * comparison; this is how a cyclic comparison is cut short.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        // The instanceof test already rejects null and objects of other types.
        if (!(obj instanceof RemoveRightsFromLDAPUserRequestType)) return false;
        RemoveRightsFromLDAPUserRequestType other = (RemoveRightsFromLDAPUserRequestType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Only a same-thread re-entrant call can see the guard set, because other threads block on
        // the lock; such a call answers true only when it compares against the very object the
        // outer call started with.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // Each of the four properties must be null on both sides or equal, and the arrays are
        // compared element by element in order. For example, two requests with the same server
        // name and units [u1] and [u1] are equal only if their users and groups arrays also match,
        // or are both null.
        _equals = true && 
            ((this.ldapServer==null && other.getLdapServer()==null) || 
             (this.ldapServer!=null &&
              this.ldapServer.equals(other.getLdapServer()))) &&
            ((this.ldapUsersDetail==null && other.getLdapUsersDetail()==null) || 
             (this.ldapUsersDetail!=null &&
              java.util.Arrays.equals(this.ldapUsersDetail, other.getLdapUsersDetail()))) &&
            ((this.listOfUnits==null && other.getListOfUnits()==null) || 
             (this.listOfUnits!=null &&
              java.util.Arrays.equals(this.listOfUnits, other.getListOfUnits()))) &&
            ((this.listOfUnitGroups==null && other.getListOfUnitGroups()==null) || 
             (this.listOfUnitGroups!=null &&
              java.util.Arrays.equals(this.listOfUnitGroups, other.getListOfUnitGroups())));
        // Resetting the guard here is needed; otherwise every later equals call would be answered
        // from the stale guard.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * Set while hashCode runs so that a re-entrant call returns 0 instead of looping.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // The hash is 1 plus the server name's hash plus the hashes of all non-null array
        // elements; int overflow wraps. Because the hashes are summed, element order does not
        // affect it. For example, hashes 7, 2 and 3 give 13 whatever their order.
        int _hashCode = 1;
        if (getLdapServer() != null) {
            _hashCode += getLdapServer().hashCode();
        }
        // Element arrays are walked through java.lang.reflect.Array; null entries and entries that
        // are themselves arrays contribute nothing.
        if (getLdapUsersDetail() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getLdapUsersDetail());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getLdapUsersDetail(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getListOfUnits() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getListOfUnits());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getListOfUnits(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        if (getListOfUnitGroups() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getListOfUnitGroups());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getListOfUnitGroups(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        // Clears the guard before returning, so the next top-level call computes the hash again.
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(RemoveRightsFromLDAPUserRequestType.class, true);

    static {
        // Binds the class to its XML type name; the fields are then registered in the order that
        // the bean serializer uses for their elements.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "RemoveRightsFromLDAPUserRequestType"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapServer");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapServer"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ldapUsersDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapUsersDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "LDAPUserDetail"));
        elemField.setNillable(false);
        // Each users entry is written as an ldapUserDetail child inside the ldapUsersDetail
        // element; the unit and group arrays below follow the same wrapped pattern.
        elemField.setItemQName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ldapUserDetail"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("listOfUnits");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "listOfUnits"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitDetail"));
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "unitDetail"));
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("listOfUnitGroups");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "listOfUnitGroups"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "UnitGroupDetail"));
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "unitGroupDetail"));
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the single static descriptor, shared by every serializer and deserializer
        // created below.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // The mechanism type goes unused; each call makes a new bean serializer that reads the
        // properties through the getters, guided by the descriptor.
        return 
          new  org.apache.axis.encoding.ser.BeanSerializer(
            _javaType, _xmlType, typeDesc);
    }

    /**
     * Get Custom Deserializer
     */
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // Each call makes a new bean deserializer that uses the no-argument constructor and the
        // setters, guided by the same descriptor.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
