/*
 * Data holder for one numeric sensor reading returned by the IPMI proxy. It carries the sensor's
 * name, byte-sized identity and unit codes, a reading, and a double with a boolean flag beside it
 * for each hysteresis and threshold value. A static TypeDesc lists all thirty fields, in
 * declaration order, as elements of urn:IPMIProxyService. The stub registers the class under that
 * XML type, and Axis serializes and deserializes it through getSerializer and getDeserializer
 * built on the same TypeDesc. The class only stores values and computes nothing from them.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the NumericSensorInfo XML type of the IPMI proxy schema.
 */
public class NumericSensorInfo implements java.io.Serializable {
    /**
     * The name is free text, null until set, and optional in the XML.
     */
    private String sensorName;

    /**
     * ownerID, ownerLUN, number, sensorType and completionCode are UnsignedByte objects. Each
     * holds 0 to 255 and stays null when the element is absent.
     */
    private org.apache.axis.types.UnsignedByte ownerID;

    private org.apache.axis.types.UnsignedByte ownerLUN;

    private org.apache.axis.types.UnsignedByte number;

    private org.apache.axis.types.UnsignedByte sensorType;

    private org.apache.axis.types.UnsignedByte completionCode;

    /**
     * A primitive boolean that starts false, so an instance that was never filled reads as not
     * valid.
     */
    private boolean readingValid;

    /**
     * A primitive boolean, like readingValid, and always present in the serialized form.
     */
    private boolean sensorInitScanning;

    /**
     * sensorStatus is an UnsignedByte like the identity bytes: 0 to 255, or null when absent.
     */
    private org.apache.axis.types.UnsignedByte sensorStatus;

    /**
     * baseUnit, modifierUnit, modifier and rateUnit are four byte codes stored exactly as given.
     * Nothing in this class applies them to currentReading.
     */
    private org.apache.axis.types.UnsignedByte baseUnit;

    private org.apache.axis.types.UnsignedByte modifierUnit;

    private org.apache.axis.types.UnsignedByte modifier;

    private org.apache.axis.types.UnsignedByte rateUnit;

    /**
     * A raw double that is 0.0 on a new instance. A reading of 0.0 therefore looks the same as one
     * that was never set, unless readingValid is checked.
     */
    private double currentReading;

    /**
     * Each hysteresis value has a boolean beside it. The getters and setters never consult the
     * flag, so a caller has to read the two fields together.
     */
    private boolean negativeHysteresisValid;

    private double negativeHysteresis;

    private boolean positiveHysteresisValid;

    private double positiveHysteresis;

    /**
     * Six threshold pairs follow in this order: lower non-recoverable, lower critical, lower
     * non-critical, upper non-critical, upper critical, upper non-recoverable. The class enforces
     * no ordering between their values.
     */
    private boolean lowerNonRecoverableValid;

    private double lowerNonRecoverable;

    private boolean lowerCriticalValid;

    private double lowerCritical;

    private boolean lowerNonCriticalValid;

    private double lowerNonCritical;

    private boolean upperNonCriticalValid;

    private double upperNonCritical;

    private boolean upperCriticalValid;

    private double upperCritical;

    private boolean upperNonRecoverableValid;

    private double upperNonRecoverable;

    /**
     * On a new instance the String and UnsignedByte fields are null, the booleans false and the
     * doubles 0.0. The Axis deserializer starts from this state and calls the setters only for the
     * elements that are present.
     */
    public NumericSensorInfo() {
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    /**
     * Returns the stored UnsignedByte itself, so null means the element was absent or never set.
     */
    public org.apache.axis.types.UnsignedByte getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(org.apache.axis.types.UnsignedByte ownerID) {
        this.ownerID = ownerID;
    }

    public org.apache.axis.types.UnsignedByte getOwnerLUN() {
        return ownerLUN;
    }

    public void setOwnerLUN(org.apache.axis.types.UnsignedByte ownerLUN) {
        this.ownerLUN = ownerLUN;
    }

    public org.apache.axis.types.UnsignedByte getNumber() {
        return number;
    }

    public void setNumber(org.apache.axis.types.UnsignedByte number) {
        this.number = number;
    }

    public org.apache.axis.types.UnsignedByte getSensorType() {
        return sensorType;
    }

    public void setSensorType(org.apache.axis.types.UnsignedByte sensorType) {
        this.sensorType = sensorType;
    }

    public org.apache.axis.types.UnsignedByte getCompletionCode() {
        return completionCode;
    }

    public void setCompletionCode(org.apache.axis.types.UnsignedByte completionCode) {
        this.completionCode = completionCode;
    }

    /**
     * Boolean properties use the is prefix, which JavaBeans introspection accepts for primitive
     * booleans, so Axis pairs isReadingValid with setReadingValid.
     */
    public boolean isReadingValid() {
        return readingValid;
    }

    public void setReadingValid(boolean readingValid) {
        this.readingValid = readingValid;
    }

    public boolean isSensorInitScanning() {
        return sensorInitScanning;
    }

    public void setSensorInitScanning(boolean sensorInitScanning) {
        this.sensorInitScanning = sensorInitScanning;
    }

    public org.apache.axis.types.UnsignedByte getSensorStatus() {
        return sensorStatus;
    }

    public void setSensorStatus(org.apache.axis.types.UnsignedByte sensorStatus) {
        this.sensorStatus = sensorStatus;
    }

    public org.apache.axis.types.UnsignedByte getBaseUnit() {
        return baseUnit;
    }

    public void setBaseUnit(org.apache.axis.types.UnsignedByte baseUnit) {
        this.baseUnit = baseUnit;
    }

    public org.apache.axis.types.UnsignedByte getModifierUnit() {
        return modifierUnit;
    }

    public void setModifierUnit(org.apache.axis.types.UnsignedByte modifierUnit) {
        this.modifierUnit = modifierUnit;
    }

    public org.apache.axis.types.UnsignedByte getModifier() {
        return modifier;
    }

    public void setModifier(org.apache.axis.types.UnsignedByte modifier) {
        this.modifier = modifier;
    }

    public org.apache.axis.types.UnsignedByte getRateUnit() {
        return rateUnit;
    }

    public void setRateUnit(org.apache.axis.types.UnsignedByte rateUnit) {
        this.rateUnit = rateUnit;
    }

    /**
     * Returns the stored value without looking at readingValid.
     */
    public double getCurrentReading() {
        return currentReading;
    }

    public void setCurrentReading(double currentReading) {
        this.currentReading = currentReading;
    }

    /**
     * As with readingValid, this flag belongs to its double and is only reported, never applied,
     * by this class.
     */
    public boolean isNegativeHysteresisValid() {
        return negativeHysteresisValid;
    }

    public void setNegativeHysteresisValid(boolean negativeHysteresisValid) {
        this.negativeHysteresisValid = negativeHysteresisValid;
    }

    public double getNegativeHysteresis() {
        return negativeHysteresis;
    }

    public void setNegativeHysteresis(double negativeHysteresis) {
        this.negativeHysteresis = negativeHysteresis;
    }

    public boolean isPositiveHysteresisValid() {
        return positiveHysteresisValid;
    }

    public void setPositiveHysteresisValid(boolean positiveHysteresisValid) {
        this.positiveHysteresisValid = positiveHysteresisValid;
    }

    public double getPositiveHysteresis() {
        return positiveHysteresis;
    }

    public void setPositiveHysteresis(double positiveHysteresis) {
        this.positiveHysteresis = positiveHysteresis;
    }

    /**
     * The six threshold flags behave alike: each one starts false, and setting a threshold value
     * leaves its flag unchanged.
     */
    public boolean isLowerNonRecoverableValid() {
        return lowerNonRecoverableValid;
    }

    public void setLowerNonRecoverableValid(boolean lowerNonRecoverableValid) {
        this.lowerNonRecoverableValid = lowerNonRecoverableValid;
    }

    public double getLowerNonRecoverable() {
        return lowerNonRecoverable;
    }

    public void setLowerNonRecoverable(double lowerNonRecoverable) {
        this.lowerNonRecoverable = lowerNonRecoverable;
    }

    public boolean isLowerCriticalValid() {
        return lowerCriticalValid;
    }

    public void setLowerCriticalValid(boolean lowerCriticalValid) {
        this.lowerCriticalValid = lowerCriticalValid;
    }

    public double getLowerCritical() {
        return lowerCritical;
    }

    public void setLowerCritical(double lowerCritical) {
        this.lowerCritical = lowerCritical;
    }

    public boolean isLowerNonCriticalValid() {
        return lowerNonCriticalValid;
    }

    public void setLowerNonCriticalValid(boolean lowerNonCriticalValid) {
        this.lowerNonCriticalValid = lowerNonCriticalValid;
    }

    public double getLowerNonCritical() {
        return lowerNonCritical;
    }

    public void setLowerNonCritical(double lowerNonCritical) {
        this.lowerNonCritical = lowerNonCritical;
    }

    public boolean isUpperNonCriticalValid() {
        return upperNonCriticalValid;
    }

    public void setUpperNonCriticalValid(boolean upperNonCriticalValid) {
        this.upperNonCriticalValid = upperNonCriticalValid;
    }

    public double getUpperNonCritical() {
        return upperNonCritical;
    }

    public void setUpperNonCritical(double upperNonCritical) {
        this.upperNonCritical = upperNonCritical;
    }

    public boolean isUpperCriticalValid() {
        return upperCriticalValid;
    }

    public void setUpperCriticalValid(boolean upperCriticalValid) {
        this.upperCriticalValid = upperCriticalValid;
    }

    public double getUpperCritical() {
        return upperCritical;
    }

    public void setUpperCritical(double upperCritical) {
        this.upperCritical = upperCritical;
    }

    public boolean isUpperNonRecoverableValid() {
        return upperNonRecoverableValid;
    }

    public void setUpperNonRecoverableValid(boolean upperNonRecoverableValid) {
        this.upperNonRecoverableValid = upperNonRecoverableValid;
    }

    public double getUpperNonRecoverable() {
        return upperNonRecoverable;
    }

    public void setUpperNonRecoverable(double upperNonRecoverable) {
        this.upperNonRecoverable = upperNonRecoverable;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(NumericSensorInfo.class, true);

    static {
        // The stub's registration loop reads this XML type, so replies are matched to this class
        // by this name in urn:IPMIProxyService.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "NumericSensorInfo"));
        // The ElementDescs are added in the same order as the fields are declared, and that order
        // sets the element order on the wire.
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // The object-typed fields get minOccurs 0 with nillable false, so a null value is left out
        // of the XML instead of being written as nil.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ownerID");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "ownerID"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("ownerLUN");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "ownerLUN"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("number");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "number"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorType"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("completionCode");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "completionCode"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("readingValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "readingValid"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        // The boolean and double fields skip setMinOccurs(0) and keep ElementDesc's default. A
        // primitive always has a value to write, even when it was never set.
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorInitScanning");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorInitScanning"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("sensorStatus");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "sensorStatus"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("baseUnit");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "baseUnit"));
        // The four unit codes share the unsignedByte schema type and the same optional,
        // non-nillable settings as the identity bytes.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifierUnit");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "modifierUnit"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("modifier");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "modifier"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("rateUnit");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "rateUnit"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("currentReading");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "currentReading"));
        // currentReading is the first double element and is declared like the later doubles:
        // schema type double, nillable false, minOccurs left at the default.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("negativeHysteresisValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "negativeHysteresisValid"));
        // From here on, each flag element comes directly before the element for its double, in the
        // same order as the fields.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("negativeHysteresis");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "negativeHysteresis"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("positiveHysteresisValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "positiveHysteresisValid"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("positiveHysteresis");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "positiveHysteresis"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("lowerNonRecoverableValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "lowerNonRecoverableValid"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("lowerNonRecoverable");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "lowerNonRecoverable"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("lowerCriticalValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "lowerCriticalValid"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("lowerCritical");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "lowerCritical"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("lowerNonCriticalValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "lowerNonCriticalValid"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("lowerNonCritical");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "lowerNonCritical"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("upperNonCriticalValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "upperNonCriticalValid"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("upperNonCritical");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "upperNonCritical"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("upperCriticalValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "upperCriticalValid"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("upperCritical");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "upperCritical"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("upperNonRecoverableValid");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "upperNonRecoverableValid"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean"));
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("upperNonRecoverable");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "upperNonRecoverable"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double"));
        elemField.setNillable(false);
        // This is the thirtieth and last element, matching the thirtieth field. A new field needs
        // both its accessors and an ElementDesc here before Axis will map it.
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Returns the one static descriptor that the static block filled in when the class was
        // loaded.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // mechType is ignored. The serializer is built for the Java and XML types that Axis passes
        // in, using the thirty field descriptions above.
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
        // The deserializer uses the same TypeDesc as getSerializer, so an element is read back
        // into the field it was written from.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
