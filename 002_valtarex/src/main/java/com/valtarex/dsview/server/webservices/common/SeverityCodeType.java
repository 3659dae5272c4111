/*
 * Keeps exactly three canonical severity instances, each registered in a static table under its
 * Axis Token when built. fromValue and fromString map incoming tokens back to those instances and
 * reject anything else. readResolve does the same after Java deserialization, so identity equality
 * survives it. The static factories and the type metadata let Axis read and write the values as an
 * XML enumeration in the common namespace.
 */
package com.valtarex.dsview.server.webservices.common;

import java.util.HashMap;

import javax.xml.namespace.QName;

import org.apache.axis.types.Token;

/**
 * Enumeration of event severities that keeps exactly one instance per token, so identity
 * comparison is enough for equality.
 */
public class SeverityCodeType implements java.io.Serializable {
    private Token _value_;
    /**
     * Must be declared before the constants below. Static fields initialize in source order, and
     * each constructor call puts into this map.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected SeverityCodeType(Token value) {
        _value_ = value;
        // HashMap.put replaces any earlier entry with an equal token, so the newest instance for a
        // token is the one lookups return.
        _table_.put(_value_, this);
    }

    public static final Token _Information = new Token("Information");
    public static final Token _Warning = new Token("Warning");
    public static final Token _Critical = new Token("Critical");
    /**
     * Each instance is built from the Token constant declared above it, so those Tokens must stay
     * first.
     */
    public static final SeverityCodeType Information = new SeverityCodeType(_Information);
    public static final SeverityCodeType Warning = new SeverityCodeType(_Warning);
    public static final SeverityCodeType Critical = new SeverityCodeType(_Critical);

    public Token getValue() { return _value_;}
    public static SeverityCodeType fromValue(Token value)
          throws IllegalArgumentException {
        // Lookup matches by Token equality rather than identity, since fromString passes a freshly
        // built Token. A null or unknown value finds nothing.
        SeverityCodeType enumeration = (SeverityCodeType)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static SeverityCodeType fromString(String value)
          throws IllegalArgumentException {
        try {
            // Any failure, whether building the Token or the lookup, becomes an
            // IllegalArgumentException. For example, "Warning" returns Warning and "Fatal" throws.
            return fromValue(new Token(value));
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }
    /**
     * Identity is enough because the table and readResolve keep one instance per token.
     */
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Hashes the token text. This is consistent with equals, because equal objects are the same
     * instance.
     */
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_.toString();}
    /**
     * Swaps a deserialized copy for the registered instance. An unknown token throws
     * IllegalArgumentException here.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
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
        new org.apache.axis.description.TypeDesc(SeverityCodeType.class);

    static {
        // This QName is the XML type that AddEventRequestType's severity field declares.
        typeDesc.setXmlType(new QName("urn:common:webservices:server:dsview:valtarex:com", "SeverityCodeType"));
    }
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }
}
