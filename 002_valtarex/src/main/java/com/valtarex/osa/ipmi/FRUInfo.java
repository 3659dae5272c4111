/*
 * Holds product and board data read from an IPMI FRU record as an Axis bean for the FRUInfo type
 * of the IPMI proxy namespace. Five String properties (asset tag, manufacturer name, product name,
 * part or model number and serial number) sit next to three UnsignedByte codes for the chassis
 * type and the board and product language codes. The static block records all eight in a shared
 * TypeDesc as optional, non-nillable elements of the same names. Axis asks the static
 * getSerializer and getDeserializer methods for bean (de)serializers built on that TypeDesc, which
 * sets the element names and types both ways.
 */
package com.valtarex.osa.ipmi;

/**
 * Axis bean for the FRUInfo XML type of the IPMI proxy schema.
 */
public class FRUInfo implements java.io.Serializable {
    /**
     * The five String properties start out null and receive whatever text the setters are given;
     * they are not trimmed or checked.
     */
    private String productAssetTag;

    private String productManufactureName;

    private String productName;

    private String productPartModelNumber;

    private String productSerialNumber;

    /**
     * The three UnsignedByte codes start out null; xsd:unsignedByte limits each one to the range 0
     * to 255.
     */
    private org.apache.axis.types.UnsignedByte chassisType;

    private org.apache.axis.types.UnsignedByte boardLangCode;

    private org.apache.axis.types.UnsignedByte productLangCode;

    /**
     * The bean deserializer needs this public no-argument constructor to create the instance that
     * it then fills through the setters.
     */
    public FRUInfo() {
    }

    public String getProductAssetTag() {
        return productAssetTag;
    }

    public void setProductAssetTag(String productAssetTag) {
        this.productAssetTag = productAssetTag;
    }

    public String getProductManufactureName() {
        return productManufactureName;
    }

    public void setProductManufactureName(String productManufactureName) {
        this.productManufactureName = productManufactureName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPartModelNumber() {
        return productPartModelNumber;
    }

    public void setProductPartModelNumber(String productPartModelNumber) {
        this.productPartModelNumber = productPartModelNumber;
    }

    public String getProductSerialNumber() {
        return productSerialNumber;
    }

    public void setProductSerialNumber(String productSerialNumber) {
        this.productSerialNumber = productSerialNumber;
    }

    public org.apache.axis.types.UnsignedByte getChassisType() {
        return chassisType;
    }

    public void setChassisType(org.apache.axis.types.UnsignedByte chassisType) {
        this.chassisType = chassisType;
    }

    public org.apache.axis.types.UnsignedByte getBoardLangCode() {
        return boardLangCode;
    }

    public void setBoardLangCode(org.apache.axis.types.UnsignedByte boardLangCode) {
        this.boardLangCode = boardLangCode;
    }

    public org.apache.axis.types.UnsignedByte getProductLangCode() {
        return productLangCode;
    }

    public void setProductLangCode(org.apache.axis.types.UnsignedByte productLangCode) {
        this.productLangCode = productLangCode;
    }

    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(FRUInfo.class, true);

    static {
        // typeDesc is assigned by its field initializer before this block runs, because Java runs
        // static initializers in textual order; the elements are recorded in the order they are
        // added.
        typeDesc.setXmlType(new javax.xml.namespace.QName("urn:IPMIProxyService", "FRUInfo"));
        org.apache.axis.description.ElementDesc elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("productAssetTag");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "productAssetTag"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        // minOccurs 0 makes the element optional in the XML, and nillable false means it is not
        // declared to take xsi:nil; all eight FRUInfo elements use these same settings, so none of
        // them has to be present.
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("productManufactureName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "productManufactureName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("productName");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "productName"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("productPartModelNumber");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "productPartModelNumber"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("productSerialNumber");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "productSerialNumber"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "string"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("chassisType");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "chassisType"));
        // The first of the three unsignedByte elements; boardLangCode and productLangCode follow
        // with the same XML type and the same optional, non-nillable settings.
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        elemField.setFieldName("boardLangCode");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "boardLangCode"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
        elemField = new org.apache.axis.description.ElementDesc();
        // The Java property name and the XML element name are the same string here; renaming the
        // accessors without changing this name breaks the mapping.
        elemField.setFieldName("productLangCode");
        elemField.setXmlName(new javax.xml.namespace.QName("urn:IPMIProxyService", "productLangCode"));
        elemField.setXmlType(new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "unsignedByte"));
        elemField.setMinOccurs(0);
        elemField.setNillable(false);
        typeDesc.addFieldDesc(elemField);
    }

    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        // Every caller gets the same TypeDesc instance that the static block built.
        return typeDesc;
    }

    /**
     * Get Custom Serializer
     */
    public static org.apache.axis.encoding.Serializer getSerializer(
           java.lang.String mechType, 
           java.lang.Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        // A fresh BeanSerializer is built for each request; mechType is not used, and the caller's
        // Java and XML types are paired with the shared typeDesc.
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
        // Built on the same typeDesc as the serializer, so the eight elements it reads match the
        // eight it writes.
        return 
          new org.apache.axis.encoding.ser.BeanDeserializer(
            _javaType, _xmlType, typeDesc);
    }

}
