/*
 * Defines a closed set of web-service fault codes as a type-safe enumeration: each constant wraps
 * an Axis Token and registers itself in a shared static table when it is constructed. fromValue
 * and fromString look codes up in that table, and readResolve maps deserialized copies back to the
 * registered instance. The static serializer, deserializer and type-description hooks let Axis
 * encode the type as an XML enumeration. Because equality is identity, comparisons only work
 * against the registered instances.
 */
package com.valtarex.dsview.server.webservices.common;

import java.util.HashMap;

import javax.xml.namespace.QName;

import org.apache.axis.types.Token;

public class FaultType implements java.io.Serializable {
    /**
     * Token this constant stands for; it is also the key it is registered under and the text that
     * toString returns.
     */
    private Token _value_;
    /**
     * Must be declared before the constants below: static fields initialize in textual order, so
     * the constructor's put would hit a null map if this came later.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected FaultType(Token value) {
        _value_ = value;
        _table_.put(_value_, this);
    } 

    /**
     * Raw token values are declared ahead of the instances, so each constructor call receives a
     * non-null token.
     */
    public static final Token _BadCredentials = new Token("BadCredentials");
    public static final Token _SystemError = new Token("SystemError");
    public static final Token _LicenseLimitReached = new Token("LicenseLimitReached");
    public static final Token _UserSessionExpired = new Token("UserSessionExpired");
    public static final Token _UserAccountDisabledLocked = new Token("UserAccountDisabledLocked");
    public static final Token _UserPasswordExpired = new Token("UserPasswordExpired");
    public static final Token _OperationRequiresAuthentication = new Token("OperationRequiresAuthentication");
    public static final Token _NotAuthorized = new Token("NotAuthorized");
    public static final Token _UnitRequestedNotFound = new Token("UnitRequestedNotFound");
    public static final Token _UnitRequestedCannotPerformAction = new Token("UnitRequestedCannotPerformAction");
    public static final Token _WebServicesDisabled = new Token("WebServicesDisabled");
    public static final Token _MultipleMatchingUnitsFound = new Token("MultipleMatchingUnitsFound");
    public static final Token _PromptingRequired = new Token("PromptingRequired");
    public static final Token _InvalidParameter = new Token("InvalidParameter");
    public static final Token _NoUserDeleted = new Token("NoUserDeleted");
    public static final FaultType BadCredentials = new FaultType(_BadCredentials);
    public static final FaultType SystemError = new FaultType(_SystemError);
    public static final FaultType LicenseLimitReached = new FaultType(_LicenseLimitReached);
    public static final FaultType UserSessionExpired = new FaultType(_UserSessionExpired);
    public static final FaultType UserAccountDisabledLocked = new FaultType(_UserAccountDisabledLocked);
    public static final FaultType UserPasswordExpired = new FaultType(_UserPasswordExpired);
    public static final FaultType OperationRequiresAuthentication = new FaultType(_OperationRequiresAuthentication);
    public static final FaultType NotAuthorized = new FaultType(_NotAuthorized);
    public static final FaultType UnitRequestedNotFound = new FaultType(_UnitRequestedNotFound);
    public static final FaultType UnitRequestedCannotPerformAction = new FaultType(_UnitRequestedCannotPerformAction);
    public static final FaultType WebServicesDisabled = new FaultType(_WebServicesDisabled);
    public static final FaultType MultipleMatchingUnitsFound = new FaultType(_MultipleMatchingUnitsFound);
    public static final FaultType PromptingRequired = new FaultType(_PromptingRequired);
    public static final FaultType InvalidParameter = new FaultType(_InvalidParameter);
    public static final FaultType NoUserDeleted = new FaultType(_NoUserDeleted);

    public Token getValue() { return _value_;}
    /**
     * Returns the registered instance for the token; for example, a Token of "NotAuthorized"
     * yields NotAuthorized. A null or unregistered token finds nothing and gives an
     * IllegalArgumentException.
     */
    public static FaultType fromValue(Token value)
          throws IllegalArgumentException {
        FaultType enumeration = (FaultType)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static FaultType fromString(String value)
          throws IllegalArgumentException {
        // Any failure, whether in building the Token or in the lookup, surfaces as a bare
        // IllegalArgumentException with no message or cause.
        try {
            return fromValue(new Token(value));
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }
    /**
     * Identity comparison is enough because readResolve and the lookup methods hand out only
     * registered instances.
     */
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Hashes the token text, so the hash follows the string form of the code.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_.toString();}
    /**
     * After deserialization, swaps the freshly read object for the registered one with the same
     * token, which keeps identity-based equals correct; an unknown token fails with
     * IllegalArgumentException.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
    /**
     * Axis calls this to encode the value as its token text through its enum serializer; mechType
     * is not used here.
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType, 
           Class _javaType,  
           QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumSerializer(
            _javaType, _xmlType);
    }
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType, 
           Class _javaType,  
           QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumDeserializer(
            _javaType, _xmlType);
    }

// Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(FaultType.class);

    static {
        // Ties the Java class to the FaultType schema type in the common web-services namespace,
        // the name Axis uses when mapping fault codes in messages.
        typeDesc.setXmlType(new QName("urn:common:webservices:server:dsview:valtarex:com", "FaultType"));
    }
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
