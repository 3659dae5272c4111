/*
 * Carries four hardware identity strings for a unit: part, serial, model and asset tag. Equality
 * and hashing are defined over all four fields, compared null-safely, so two elements with the
 * same values in the same fields match and hash alike. It can therefore act as a key in hash-based
 * collections, as long as no setter is called while it is stored there.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import org.apache.commons.lang.builder.ToStringBuilder;

public class HardwareInfoElement
{
    private String m_szPartNumber;

    private String m_szSerialNumber;

    private String m_szModelNumber;

    private String m_szAssetTagNumber;

    public HardwareInfoElement()
    {

    }

    /**
     * Copies all four identifiers, so the copy is equals() to the source and has the same hashCode
     * until either one is changed.
     */
    public HardwareInfoElement(HardwareInfoElement hardwareInfoElement)
    {
        this.m_szPartNumber = hardwareInfoElement.m_szPartNumber;
        this.m_szAssetTagNumber = hardwareInfoElement.m_szAssetTagNumber;
        this.m_szModelNumber = hardwareInfoElement.m_szModelNumber;
        this.m_szSerialNumber = hardwareInfoElement.m_szSerialNumber;
    }

    public String getAssetTagNumber()
    {
        return this.m_szAssetTagNumber;
    }

    public void setAssetTagNumber(String assetTagNumer)
    {
        this.m_szAssetTagNumber = assetTagNumer;
    }

    public String getModelNumber()
    {
        return this.m_szModelNumber;
    }

    public void setModelNumber(String modelNumber)
    {
        this.m_szModelNumber = modelNumber;
    }

    public String getPartNumber()
    {
        return this.m_szPartNumber;
    }

    public void setPartNumber(String partNumber)
    {
        this.m_szPartNumber = partNumber;
    }

    public String getSerialNumber()
    {
        return this.m_szSerialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.m_szSerialNumber = serialNumber;
    }

    /**
     * Combines the four fields in the same order equals checks them, with null counting as 0. With
     * every field null, the result is 31^4 = 923521. Int overflow wraps silently, which still
     * keeps the value consistent with equals.
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((m_szAssetTagNumber == null) ? 0 : m_szAssetTagNumber.hashCode());
        result = PRIME * result + ((m_szModelNumber == null) ? 0 : m_szModelNumber.hashCode());
        result = PRIME * result + ((m_szPartNumber == null) ? 0 : m_szPartNumber.hashCode());
        result = PRIME * result + ((m_szSerialNumber == null) ? 0 : m_szSerialNumber.hashCode());
        return result;
    }

    /**
     * Fields are compared null-safely, so null matches only null. A single differing field makes
     * the result false.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses exact class comparison rather than instanceof, so an instance of a subclass is
        // never equal to a plain HardwareInfoElement, even when all four fields match.
        if (getClass() != obj.getClass())
            return false;
        final HardwareInfoElement other = (HardwareInfoElement) obj;
        if (m_szAssetTagNumber == null) {
            if (other.m_szAssetTagNumber != null)
                return false;
        }
        else if (!m_szAssetTagNumber.equals(other.m_szAssetTagNumber))
            return false;
        if (m_szModelNumber == null) {
            if (other.m_szModelNumber != null)
                return false;
        }
        else if (!m_szModelNumber.equals(other.m_szModelNumber))
            return false;
        if (m_szPartNumber == null) {
            if (other.m_szPartNumber != null)
                return false;
        }
        else if (!m_szPartNumber.equals(other.m_szPartNumber))
            return false;
        if (m_szSerialNumber == null) {
            if (other.m_szSerialNumber != null)
                return false;
        }
        else if (!m_szSerialNumber.equals(other.m_szSerialNumber))
            return false;
        return true;
    }

    /**
     * Reflection prints all four identifiers, null fields included, so the output tracks the
     * class's fields automatically.
     */
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }

}
