/*
 * Carries a request to change rights: a server name plus arrays of user, unit, unit-group and
 * right details, exposed as bean properties so Apache Axis can convert it to and from XML. A
 * static type descriptor is built once at class load and lists each property's element name and
 * schema type. The serializer and deserializer factories both pass that same descriptor to Axis
 * bean (de)serializers. equals and hashCode cover every property, and each uses a per-instance
 * flag so that a re-entrant call on the same object returns at once instead of recursing.
 */
package com.valtarex.dsview.server.webservices.ldapusers.schema;

/**
 * Request for modifying LDAP user rights
 */
public class ModifyRightsForLDAPUserRequestType  implements java.io.Serializable {
    /**
     * Server name, declared in the metadata below as an XML Schema string element; it stays null
     * until set.
     */
    private java.lang.String ldapServer;

    private com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPUserDetail[] ldapUsersDetail;

    private com.valtarex.dsview.server.webservices.ldapusers.schema.UnitDetail[] listOfUnits;

    private com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail[] listOfUnitGroups;

    /**
     * Unlike the three arrays above, this element is declared optional in the metadata (minOccurs
     * 0), so a request may arrive without it and this field then stays null.
     */
    private com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail[] toModifyRightsDetail;

    /**
     * Bean-style construction: every property starts as null and is filled later through the
     * setters, which is how the bean deserializer populates a new instance.
     */
    public ModifyRightsForLDAPUserRequestType() {
    }

    /**
     * Stores the given references as they are, with no copying of arrays and no null checks, so
     * later changes the caller makes to those arrays show through this request.
     */
    public ModifyRightsForLDAPUserRequestType(
           java.lang.String ldapServer,
           com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPUserDetail[] ldapUsersDetail,
           com.valtarex.dsview.server.webservices.ldapusers.schema.UnitDetail[] listOfUnits,
           com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail[] listOfUnitGroups,
           com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail[] toModifyRightsDetail) {
           this.ldapServer = ldapServer;
           this.ldapUsersDetail = ldapUsersDetail;
           this.listOfUnits = listOfUnits;
           this.listOfUnitGroups = listOfUnitGroups;
           this.toModifyRightsDetail = toModifyRightsDetail;
    }


    /**
     * Gets the ldapServer value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @return ldapServer
     */
    public java.lang.String getLdapServer() {
        return ldapServer;
    }


    /**
     * Sets the ldapServer value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @param ldapServer
     */
    public void setLdapServer(java.lang.String ldapServer) {
        this.ldapServer = ldapServer;
    }


    /**
     * Gets the ldapUsersDetail value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @return ldapUsersDetail
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPUserDetail[] getLdapUsersDetail() {
        return ldapUsersDetail;
    }


    /**
     * Sets the ldapUsersDetail value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @param ldapUsersDetail
     */
    public void setLdapUsersDetail(com.valtarex.dsview.server.webservices.ldapusers.schema.LDAPUserDetail[] ldapUsersDetail) {
        this.ldapUsersDetail = ldapUsersDetail;
    }


    /**
     * Gets the listOfUnits value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @return listOfUnits
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.UnitDetail[] getListOfUnits() {
        return listOfUnits;
    }


    /**
     * Sets the listOfUnits value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @param listOfUnits
     */
    public void setListOfUnits(com.valtarex.dsview.server.webservices.ldapusers.schema.UnitDetail[] listOfUnits) {
        this.listOfUnits = listOfUnits;
    }


    /**
     * Gets the listOfUnitGroups value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @return listOfUnitGroups
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail[] getListOfUnitGroups() {
        return listOfUnitGroups;
    }


    /**
     * Sets the listOfUnitGroups value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @param listOfUnitGroups
     */
    public void setListOfUnitGroups(com.valtarex.dsview.server.webservices.ldapusers.schema.UnitGroupDetail[] listOfUnitGroups) {
        this.listOfUnitGroups = listOfUnitGroups;
    }


    /**
     * Gets the toModifyRightsDetail value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @return toModifyRightsDetail
     */
    public com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail[] getToModifyRightsDetail() {
        return toModifyRightsDetail;
    }


    /**
     * Sets the toModifyRightsDetail value for this ModifyRightsForLDAPUserRequestType.
     * 
     * @param toModifyRightsDetail
     */
    public void setToModifyRightsDetail(com.valtarex.dsview.server.webservices.ldapusers.schema.RightDetail[] toModifyRightsDetail) {
        this.toModifyRightsDetail = toModifyRightsDetail;
    }

    /**
     * Holds the object being compared while equals runs, and is null otherwise; a nested call that
     * comes back to this instance uses it to stop instead of recursing through a cycle of objects.
     */
    private java.lang.Object __equalsCalc = null;
    public synchronized boolean equals(java.lang.Object obj) {
        // A null argument fails this instanceof test and returns false here.
        if (!(obj instanceof ModifyRightsForLDAPUserRequestType)) return false;
        ModifyRightsForLDAPUserRequestType other = (ModifyRightsForLDAPUserRequestType) obj;
        if (obj == null) return false;
        if (this == obj) return true;
        // Reached only when the same thread re-enters equals on this instance during a comparison
        // still in progress, since the lock is reentrant and other threads wait. The result is
        // then true only for the object that started the comparison, so a cycle in which
        // A.equals(B) leads back to A.equals(B) ends with true rather than overflowing the stack.
        if (__equalsCalc != null) {
            return (__equalsCalc == obj);
        }
        __equalsCalc = obj;
        boolean _equals;
        // A property matches when both sides are null, or when this side is non-null and equal.
        // Arrays go through Arrays.equals, which needs the same length and equal elements at each
        // index, so order matters. For example, ldapServer "x" on both sides with all four arrays
        // null gives true, while [a, b] against [b, a] gives false.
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
              java.util.Arrays.equals(this.listOfUnitGroups, other.getListOfUnitGroups()))) &&
            ((this.toModifyRightsDetail==null && other.getToModifyRightsDetail()==null) || 
             (this.toModifyRightsDetail!=null &&
              java.util.Arrays.equals(this.toModifyRightsDetail, other.getToModifyRightsDetail())));
        // Clears the guard so the next, independent comparison starts fresh.
        __equalsCalc = null;
        return _equals;
    }

    /**
     * True while hashCode runs on this instance, so that a re-entrant call through a cycle returns
     * 0 rather than recursing.
     */
    private boolean __hashCodeCalc = false;
    public synchronized int hashCode() {
        if (__hashCodeCalc) {
            return 0;
        }
        __hashCodeCalc = true;
        // Starts at 1 and adds the hash of the server name and of each array element; the sum
        // wraps silently on int overflow. For example, a server name hashing to 10 and a single
        // users element hashing to 4, with the other arrays null, gives 1 + 10 + 4 = 15.
        int _hashCode = 1;
        if (getLdapServer() != null) {
            _hashCode += getLdapServer().hashCode();
        }
        if (getLdapUsersDetail() != null) {
            // Null elements and elements that are themselves arrays are skipped. Because the
            // hashes are summed, reordering an array leaves the hash unchanged; this still agrees
            // with equals, since equal arrays hold equal elements.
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
        if (getToModifyRightsDetail() != null) {
            for (int i=0;
                 i<java.lang.reflect.Array.getLength(getToModifyRightsDetail());
                 i++) {
                java.lang.Object obj = java.lang.reflect.Array.get(getToModifyRightsDetail(), i);
                if (obj != null &&
                    !obj.getClass().isArray()) {
                    _hashCode += obj.hashCode();
                }
            }
        }
        // Resets the guard so that later calls compute a real hash again.
        __hashCodeCalc = false;
        return _hashCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(ModifyRightsForLDAPUserRequestType.class, true);

    static {
        // Gives this class its XML type name in the schema namespace; the element descriptors
        // follow in the order that Axis's bean serializer uses for the child elements.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "ModifyRightsForLDAPUserRequestType"));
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
        // For an array property, the item QName names the child element written for each entry, so
        // the users array appears as one ldapUsersDetail element that wraps one ldapUserDetail
        // element per entry.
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
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("toModifyRightsDetail");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "toModifyRightsDetail"));
        elemField.setXmlType(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "RightDetail"));
        // minOccurs 0 lets the element be absent; the other elements keep the descriptor's default
        // occurrence.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        elemField.setItemQName(new javax.xml.namespace.QName("urn:schema:ldapusers:webservices:server:dsview:valtarex:com", "rightDetail"));
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the shared static descriptor itself, so any change made to it affects every
        // serializer and deserializer this class builds.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // The mechanism type is not consulted; each call builds a new bean serializer over the
        // shared descriptor for the Java and XML types passed in.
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
        // Counterpart of getSerializer: each call builds a new bean deserializer from the same
        // descriptor, which reads elements back into the properties through the setters.
        return 
          new  org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
