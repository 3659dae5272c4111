/*
 * Holds one unit's properties as plain text for the bulk edit page. Every property is a String
 * with a public getter and setter, so bean tools can fill or read it by property name. Nothing is
 * checked, trimmed or converted, and each field starts as null until set.
 */
package com.valtarex.dsview.server.action.units.units;

/**
 * The properties of a unit as the bulk edit page shows and edits them, all as text.
 */
public class FlexUnit
{
    /**
     * Kept as text like every other field, so a caller that needs a number must parse it itself.
     */
    private String oid;
    private String name;
    private String modelNumber;
    /**
     * Model, serial, part and asset tag numbers are text, so leading zeros and letters stay
     * exactly as entered.
     */
    private String serialNumber;
    private String partNumber;
    private String assetTagNumber;
    /**
     * The two contacts are separate name and phone pairs, and nothing ties them together: a name
     * may be set without a phone, or the reverse.
     */
    private String firstContactName;
    private String firstContactPhone;
    private String secondContactName;
    private String secondContactPhone;
    /**
     * Ten numbered custom properties, custom0 to custom9, each with its own getter and setter.
     * There is no indexed access, so a caller picks one by its property name, for example
     * "custom3".
     */
    private String custom0;
    private String custom1;
    private String custom2;
    private String custom3;
    private String custom4;
    private String custom5;
    private String custom6;
    private String custom7;
    private String custom8;
    private String custom9;

    public String getOid()
    {
        return oid;
    }

    /**
     * Like every setter here, it stores the value as given, null or empty included.
     */
    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getModelNumber()
    {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber)
    {
        this.modelNumber = modelNumber;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getPartNumber()
    {
        return partNumber;
    }

    public void setPartNumber(String partNumber)
    {
        this.partNumber = partNumber;
    }

    public String getAssetTagNumber()
    {
        return assetTagNumber;
    }

    public void setAssetTagNumber(String assetTagNumber)
    {
        this.assetTagNumber = assetTagNumber;
    }

    public String getFirstContactName()
    {
        return firstContactName;
    }

    public void setFirstContactName(String firstContactName)
    {
        this.firstContactName = firstContactName;
    }

    public String getFirstContactPhone()
    {
        return firstContactPhone;
    }

    public void setFirstContactPhone(String firstContactPhone)
    {
        this.firstContactPhone = firstContactPhone;
    }

    public String getSecondContactName()
    {
        return secondContactName;
    }

    public void setSecondContactName(String secondContactName)
    {
        this.secondContactName = secondContactName;
    }

    public String getSecondContactPhone()
    {
        return secondContactPhone;
    }

    public void setSecondContactPhone(String secondContactPhone)
    {
        this.secondContactPhone = secondContactPhone;
    }

    public String getCustom0()
    {
        return custom0;
    }

    public void setCustom0(String custom0)
    {
        this.custom0 = custom0;
    }

    public String getCustom1()
    {
        return custom1;
    }

    public void setCustom1(String custom1)
    {
        this.custom1 = custom1;
    }

    public String getCustom2()
    {
        return custom2;
    }

    public void setCustom2(String custom2)
    {
        this.custom2 = custom2;
    }

    public String getCustom3()
    {
        return custom3;
    }

    public void setCustom3(String custom3)
    {
        this.custom3 = custom3;
    }

    public String getCustom4()
    {
        return custom4;
    }

    public void setCustom4(String custom4)
    {
        this.custom4 = custom4;
    }

    public String getCustom5()
    {
        return custom5;
    }

    public void setCustom5(String custom5)
    {
        this.custom5 = custom5;
    }

    public String getCustom6()
    {
        return custom6;
    }

    public void setCustom6(String custom6)
    {
        this.custom6 = custom6;
    }

    public String getCustom7()
    {
        return custom7;
    }

    public void setCustom7(String custom7)
    {
        this.custom7 = custom7;
    }

    public String getCustom8()
    {
        return custom8;
    }

    public void setCustom8(String custom8)
    {
        this.custom8 = custom8;
    }

    public String getCustom9()
    {
        return custom9;
    }

    /**
     * The last of the custom setters; a property beyond custom9 has no field to hold it.
     */
    public void setCustom9(String custom9)
    {
        this.custom9 = custom9;
    }
}
