/*
 * Describes one unit to import: its name and IP address, a unit type and a separate type string,
 * location fields, contacts, hardware and dial-back details, custom fields, parent name, a
 * deduplicated list of connections, and user and user-group access rights kept in maps from the
 * base class. Getters for nested objects and connections return fresh copies, while setters keep
 * the caller's reference. The copy constructor builds on those getters so ImportElement can hand
 * out detached units. Equality and hashing use only name and IP address.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class UnitElement extends AbstractAccessRightService
{
    public static final String LOC_SITE = "site";

    public static final String LOC_DEPARTMENT = "dept";

    public static final String LOC_LOCATION = "location";
    
    /**
     * Unit type values that ImportElement's appliance, cascade and target filters compare exactly
     * against getUnitType().
     */
    public static final String TARGET = "target";
    
    public static final String CASCADE = "cascade";
    
    public static final String APPLIANCE = "appliance";
    
    
    private String m_szName;

    private String m_szIpAddress;

    private HardwareInfoElement m_hardwareInfo;

    private String m_szAccountInfo;

    private ContactInfoElement m_primaryContact;

    private ContactInfoElement m_secondaryContact;

    private String m_szCustomField0;

    private String m_szCustomField1;

    private String m_szCustomField2;

    private String m_szDescription;

    private String m_szNotes;

    private String m_szBrowserURL;

    private Integer m_nTelnetPort;

    private String m_szSite;

    private String m_szDepartment;

    private String m_szLocation;

    /**
     * Final so it can serve as the lock in getConnections and addConnection.
     */
    private final List m_connections = new ArrayList();

    private String m_szUnitType;

    /**
     * Separate from m_szUnitType: setType stores its argument as is, with no colon stripping.
     */
    private String m_szType;

    private String m_szParentName;

    private DialBackElement m_dialBack;

    public UnitElement()
    {
    }

    /**
     * Calls this() first, then copies each field. Strings and the Integer port are immutable and
     * shared; hardware info, contacts and dial-back come through their getters, which already
     * return copies, and connections arrive as copies from getConnections. Rights are rebuilt into
     * new AccessRightElement objects keyed by right name, so a name repeated in the source keeps
     * only the last one.
     */
    public UnitElement(UnitElement unitElement)
    {
        this();
        this.m_szName = unitElement.m_szName;
        this.m_szAccountInfo = unitElement.m_szAccountInfo;
        this.m_szBrowserURL = unitElement.m_szBrowserURL;
        this.m_szCustomField0 = unitElement.m_szCustomField0;
        this.m_szCustomField1 = unitElement.m_szCustomField1;
        this.m_szCustomField2 = unitElement.m_szCustomField2;
        this.m_szDescription = unitElement.m_szDescription;
        this.m_hardwareInfo = unitElement.getHardwareInfo();
        this.m_szIpAddress = unitElement.m_szIpAddress;
        this.m_szNotes = unitElement.m_szNotes;
        this.m_primaryContact = unitElement.getPrimaryContact();
        this.m_secondaryContact = unitElement.getSecondaryContact();
        this.m_nTelnetPort = unitElement.m_nTelnetPort;
        this.m_szType = unitElement.m_szType;
        this.m_szUnitType = unitElement.m_szUnitType;
        this.m_szSite = unitElement.m_szSite;
        this.m_szDepartment = unitElement.m_szDepartment;
        this.m_szLocation = unitElement.m_szLocation;
        this.m_szParentName = unitElement.m_szParentName;
        this.m_dialBack = unitElement.getDialBack();
        this.m_connections.addAll(unitElement.getConnections());

        Iterator iter = unitElement.getUserAccessRights().iterator();
        while (iter.hasNext())
        {
            AccessRightElement accessRight = (AccessRightElement) iter.next();
            this.m_userRights.put(accessRight.getName(), new AccessRightElement(accessRight));
        }
        iter = unitElement.getUserGroupAccessRights().iterator();
        while (iter.hasNext())
        {
            AccessRightElement accessRight = (AccessRightElement) iter.next();
            this.m_userGroupRights.put(accessRight.getName(), new AccessRightElement(accessRight));
        }

    }

    public String getAccountInfo()
    {
        return this.m_szAccountInfo;
    }

    public void setAccountInfo(String szAccountInfo)
    {
        this.m_szAccountInfo = szAccountInfo;
    }

    public String getBrowserURL()
    {
        return this.m_szBrowserURL;
    }

    public void setBrowserURL(String szBrowserURL)
    {
        this.m_szBrowserURL = szBrowserURL;
    }

    public String getCustomField0()
    {
        return this.m_szCustomField0;
    }

    public void setCustomField0(String szCustomField0)
    {
        this.m_szCustomField0 = szCustomField0;
    }

    public String getCustomField1()
    {
        return this.m_szCustomField1;
    }

    public void setCustomField1(String szCustomField1)
    {
        this.m_szCustomField1 = szCustomField1;
    }

    public String getCustomField2()
    {
        return this.m_szCustomField2;
    }

    public void setCustomField2(String szCustomField2)
    {
        this.m_szCustomField2 = szCustomField2;
    }

    public String getDescription()
    {
        return this.m_szDescription;
    }

    public void setDescription(String szDescription)
    {
        this.m_szDescription = szDescription;
    }

    /**
     * Returns a copy, or null when unset, so changing the result leaves this unit alone;
     * setHardwareInfo, by contrast, stores the caller's object.
     */
    public HardwareInfoElement getHardwareInfo()
    {
        return this.m_hardwareInfo == null ? null : new HardwareInfoElement(this.m_hardwareInfo);
    }

    public void setHardwareInfo(HardwareInfoElement hardwareInfo)
    {
        this.m_hardwareInfo = hardwareInfo;
    }

    public String getName()
    {
        return this.m_szName;
    }

    public void setName(String szName)
    {
        this.m_szName = szName;
    }

    public String getNotes()
    {
        return this.m_szNotes;
    }

    public void setNotes(String szNotes)
    {
        this.m_szNotes = szNotes;
    }

    /**
     * Same copy-on-read as getHardwareInfo; the secondary contact below works the same way.
     */
    public ContactInfoElement getPrimaryContact()
    {
        return this.m_primaryContact == null ? null : new ContactInfoElement(this.m_primaryContact);
    }

    public void setPrimaryContact(ContactInfoElement primaryContact)
    {
        this.m_primaryContact = primaryContact;
    }

    public ContactInfoElement getSecondaryContact()
    {
        return this.m_secondaryContact == null ? null : new ContactInfoElement(this.m_secondaryContact);
    }

    public void setSecondaryContact(ContactInfoElement secondaryContact)
    {
        this.m_secondaryContact = secondaryContact;
    }

    public Integer getTelnetPort()
    {
        return m_nTelnetPort;
    }

    public void setTelnetPort(Integer nTelnetPort)
    {
        m_nTelnetPort = nTelnetPort;
    }

    /**
     * Keeps only the text after the first colon: "ns:target" becomes "target", "a:b:c" becomes
     * "b:c", and a value with no colon is stored unchanged. A null argument throws
     * NullPointerException at indexOf. The stored value must match a constant exactly for
     * ImportElement's filters to pick the unit up.
     */
    public void setUnitType(String szUnitType)
    {
        // TARGET, CASCADE, APPLIANCE
        int colon = szUnitType.indexOf(":");
        if (colon < 0)
            m_szUnitType = szUnitType;
        else
            this.m_szUnitType = szUnitType.substring(colon + 1, szUnitType.length());    
    }

    public String getUnitType()
    {
        return m_szUnitType;
    }

    public void setType(String szType)
    {
        this.m_szType = szType;
    }

    public String getType()
    {
        return this.m_szType;
    }

    public void setIpAddress(String szIpAddress)
    {
        this.m_szIpAddress = szIpAddress;
    }

    public String getIpAddress()
    {
        return this.m_szIpAddress;
    }

    public void setSite(String szSite)
    {
        this.m_szSite = szSite;
    }

    public String getSite()
    {
        return this.m_szSite;
    }

    public void setDepartment(String szDepartment)
    {
        this.m_szDepartment = szDepartment;
    }

    public String getDepartment()
    {
        return this.m_szDepartment;
    }

    public void setLocation(String szLocation)
    {
        this.m_szLocation = szLocation;
    }

    public String getLocation()
    {
        return this.m_szLocation;
    }

    public String getParentName()
    {
        return this.m_szParentName;
    }

    public void setParentName(String szParentName)
    {
        this.m_szParentName = szParentName;
    }

    public void setDialBack(DialBackElement dialBack)
    {
        this.m_dialBack = dialBack;
    }

    /**
     * Copy-on-read like the other nested getters; null when no dial-back was set.
     */
    public DialBackElement getDialBack()
    {
        return this.m_dialBack == null ? null : new DialBackElement(this.m_dialBack);
    }

    /**
     * Copies each connection while holding the list's lock, so a concurrent addConnection cannot
     * disturb the iteration; the returned list is new and empty when no connection was added.
     */
    public List getConnections()
    {
        List copyList = new ArrayList();
        synchronized (this.m_connections)
        {
            for (Iterator iter = this.m_connections.iterator(); iter.hasNext();)
            {
                UnitConnectionElement szUnitConnection = (UnitConnectionElement) iter.next();
                copyList.add(new UnitConnectionElement(szUnitConnection));
            }            
        }

        return copyList;
    }

    /**
     * contains uses UnitConnectionElement.equals, so a connection whose port and target match an
     * existing one is dropped and the first stays. The caller's object is stored, not a copy.
     */
    public void addConnection(UnitConnectionElement unitConnectionElement)
    {
        synchronized (this.m_connections)
        {
            if (!this.m_connections.contains(unitConnectionElement))
                this.m_connections.add(unitConnectionElement);
        }        
    }

    /**
     * Hashes IP then name with multiplier 31, a null field counting as 0, matching equals;
     * connections, rights and all other fields are ignored.
     */
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((m_szIpAddress == null) ? 0 : m_szIpAddress.hashCode());
        result = PRIME * result + ((m_szName == null) ? 0 : m_szName.hashCode());
        return result;
    }

    /**
     * Units with the same name but different IP addresses are unequal, yet ImportElement keys
     * units by name alone and keeps the first, so the second never reaches its map.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final UnitElement other = (UnitElement) obj;
        if (m_szIpAddress == null)
        {
            if (other.m_szIpAddress != null)
            {
                return false;
            }
        }
        else if (!m_szIpAddress.equals(other.m_szIpAddress))
        {
            return false;
        }
        if (m_szName == null)
        {
            if (other.m_szName != null)
            {
                return false;
            }
        }
        else if (!m_szName.equals(other.m_szName))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Reflection-based, so new fields show up without editing this method.
     */
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }

}
