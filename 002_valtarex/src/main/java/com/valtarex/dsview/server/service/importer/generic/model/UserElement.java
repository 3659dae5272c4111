/*
 * Holds one imported user's profile as plain strings: name, preemption level, contact details, six
 * e-mail and six custom slots, notes and an authentication server reference. It also keeps a
 * duplicate-free list of user group names. The class does no validation, and every setter stores
 * whatever value it is given, null included. The copy constructor copies each string field
 * reference and takes the group names through getUserGroups, so the two elements never share a
 * group list. Identity rests on the user name alone: two elements with equal names are equal and
 * hash alike whatever their other fields hold.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class UserElement
{        
    /**
     * Role names kept as public string constants. Nothing in this class reads them.
     */
    public static final String ROLE_USER                     = "Users";    //$NON-NLS-1$
    public static final String ROLE_AUDITOR                  = "Auditors";    //$NON-NLS-1$
    public static final String ROLE_USER_ADMIN               = "User Administrators";    //$NON-NLS-1$
    public static final String ROLE_APPLIANCE_ADMIN          = "Appliance Administrators";    //$NON-NLS-1$
    public static final String ROLE_DSVIEW_ADMIN             = "DSView Administrators";    //$NON-NLS-1$
    
    /**
     * The key field: equals and hashCode look at this value and no other.
     */
    private String  m_szUserName;
    private String  m_szPreemptionLevel;
    private String  m_szFullName;
    private String  m_szHomeAddress;
    private String  m_szBusinessAddress;
    private String  m_szHomePhone;
    private String  m_szBusinessPhone;
    private String  m_szPersonalMobilePhone;
    private String  m_szBusinessMobilePhone;
    private String  m_szBusinessPager;
    
    /**
     * Six numbered e-mail slots. No ordering or filling rule is enforced here, and each slot is
     * set and read on its own.
     */
    private String  m_szEmail0;
    private String  m_szEmail1;
    private String  m_szEmail2;
    private String  m_szEmail3;
    private String  m_szEmail4;
    private String  m_szEmail5;
    
    /**
     * Six free-form custom slots, stored and copied exactly as given.
     */
    private String  m_szCustom0;
    private String  m_szCustom1;
    private String  m_szCustom2;
    private String  m_szCustom3;
    private String  m_szCustom4;
    private String  m_szCustom5;
        
    private String  m_szNotes;
    
    private String  m_szAuthServerRef;
    
    /**
     * Group names in insertion order. Both getUserGroups and addUserGroup guard the list by
     * locking on the list itself.
     */
    private final List userGroups = new ArrayList();
    
    public UserElement()
    {
    }
    
    public UserElement(UserElement userElement)
    {
        this();
        // Assigning String references gives the same result as copying the text, because strings
        // are immutable.
        m_szUserName = userElement.m_szUserName;
        m_szPreemptionLevel = userElement.m_szPreemptionLevel;
        m_szFullName = userElement.m_szFullName;
        m_szHomeAddress = userElement.m_szHomeAddress;
        m_szBusinessAddress = userElement.m_szBusinessAddress;
        m_szHomePhone = userElement.m_szHomePhone;
        m_szBusinessPhone = userElement.m_szBusinessPhone;
        m_szPersonalMobilePhone = userElement.m_szPersonalMobilePhone;
        m_szBusinessMobilePhone = userElement.m_szBusinessMobilePhone;
        m_szBusinessPager = userElement.m_szBusinessPager;
        
        m_szEmail0 = userElement.m_szEmail0;
        m_szEmail1 = userElement.m_szEmail1;
        m_szEmail2 = userElement.m_szEmail2;
        m_szEmail3 = userElement.m_szEmail3;
        m_szEmail4 = userElement.m_szEmail4;
        m_szEmail5 = userElement.m_szEmail5;
        
        m_szCustom0 = userElement.m_szCustom0;
        m_szCustom1 = userElement.m_szCustom1;
        m_szCustom2 = userElement.m_szCustom2;
        m_szCustom3 = userElement.m_szCustom3;
        m_szCustom4 = userElement.m_szCustom4;
        m_szCustom5 = userElement.m_szCustom5;
            
        m_szNotes = userElement.m_szNotes;
        
        m_szAuthServerRef = userElement.m_szAuthServerRef;
        
        // The group names come through getUserGroups rather than the source's list directly. That
        // way the source list is read under its lock and this element gets its own entries.
        userGroups.addAll(userElement.getUserGroups());
    }
    
    public String getBusinessAddress()
    {
        return m_szBusinessAddress;
    }

    public void setBusinessAddress(String businessAddress)
    {
        m_szBusinessAddress = businessAddress;
    }

    public String getBusinessMobilePhone()
    {
        return m_szBusinessMobilePhone;
    }

    public void setBusinessMobilePhone(String businessMobilePhone)
    {
        m_szBusinessMobilePhone = businessMobilePhone;
    }

    public String getBusinessPager()
    {
        return m_szBusinessPager;
    }

    public void setBusinessPager(String businessPager)
    {
        m_szBusinessPager = businessPager;
    }

    public String getBusinessPhone()
    {
        return m_szBusinessPhone;
    }

    public void setBusinessPhone(String businessPhone)
    {
        m_szBusinessPhone = businessPhone;
    }

    public String getCustom0()
    {
        return m_szCustom0;
    }

    public void setCustom0(String custom0)
    {
        m_szCustom0 = custom0;
    }

    public String getCustom1()
    {
        return m_szCustom1;
    }

    public void setCustom1(String custom1)
    {
        m_szCustom1 = custom1;
    }

    public String getCustom2()
    {
        return m_szCustom2;
    }

    public void setCustom2(String custom2)
    {
        m_szCustom2 = custom2;
    }

    public String getCustom3()
    {
        return m_szCustom3;
    }

    public void setCustom3(String custom3)
    {
        m_szCustom3 = custom3;
    }

    public String getCustom4()
    {
        return m_szCustom4;
    }

    public void setCustom4(String custom4)
    {
        m_szCustom4 = custom4;
    }

    public String getCustom5()
    {
        return m_szCustom5;
    }

    public void setCustom5(String custom5)
    {
        m_szCustom5 = custom5;
    }

    public String getEmail0()
    {
        return m_szEmail0;
    }

    public void setEmail0(String email0)
    {
        m_szEmail0 = email0;
    }

    public String getEmail1()
    {
        return m_szEmail1;
    }

    public void setEmail1(String email1)
    {
        m_szEmail1 = email1;
    }

    public String getEmail2()
    {
        return m_szEmail2;
    }

    public void setEmail2(String email2)
    {
        m_szEmail2 = email2;
    }

    public String getEmail3()
    {
        return m_szEmail3;
    }

    public void setEmail3(String email3)
    {
        m_szEmail3 = email3;
    }

    public String getEmail4()
    {
        return m_szEmail4;
    }

    public void setEmail4(String email4)
    {
        m_szEmail4 = email4;
    }

    public String getEmail5()
    {
        return m_szEmail5;
    }

    public void setEmail5(String email5)
    {
        m_szEmail5 = email5;
    }

    public String getFullName()
    {
        return m_szFullName;
    }

    public void setFullName(String fullName)
    {
        m_szFullName = fullName;
    }

    public String getHomeAddress()
    {
        return m_szHomeAddress;
    }

    public void setHomeAddress(String homeAddress)
    {
        m_szHomeAddress = homeAddress;
    }

    public String getHomePhone()
    {
        return m_szHomePhone;
    }

    public void setHomePhone(String homePhone)
    {
        m_szHomePhone = homePhone;
    }

    public String getNotes()
    {
        return m_szNotes;
    }

    public void setNotes(String notes)
    {
        m_szNotes = notes;
    }

    public String getPersonalMobilePhone()
    {
        return m_szPersonalMobilePhone;
    }

    public void setPersonalMobilePhone(String personalMobilePhone)
    {
        m_szPersonalMobilePhone = personalMobilePhone;
    }

    public String getPreemptionLevel()
    {
        return m_szPreemptionLevel;
    }

    public void setPreemptionLevel(String preemptionLevel)
    {
        m_szPreemptionLevel = preemptionLevel;
    }

    public String getUserName()
    {
        return m_szUserName;
    }

    public void setUserName(String userName)
    {
        m_szUserName = userName;
    }

    public String getAuthServerRef()
    {
        return m_szAuthServerRef;
    }
    
    public void setAuthServerRef(String szAuthServerRef)
    {
        m_szAuthServerRef = szAuthServerRef;
    }
    
    /**
     * Builds a fresh list while holding the lock, so the caller gets a snapshot. Later
     * addUserGroup calls do not change it, and edits to it never reach this element.
     */
    public List getUserGroups()
    {
        List copyList = new ArrayList();
        synchronized(userGroups)
        {
            Iterator iter = userGroups.iterator();
            while(iter.hasNext())
            {
                String userGroup = (String)iter.next();
                copyList.add(userGroup);
            }
        }
        return copyList;
    }

    public void addUserGroup(String szUserGroup)
    {
        synchronized (userGroups)
        {
            // contains and add share one lock, so concurrent calls with the same name leave a
            // single entry. Matching uses String.equals, so "Admins" and "admins" are both kept.
            if(!userGroups.contains(szUserGroup))
            {
                userGroups.add(szUserGroup);
            }
        }
    }
    
    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // With a null user name the result is 31 * 1 + 0 = 31. Otherwise it is 31 plus the name's
        // own hash, and int overflow simply wraps.
        result = PRIME * result + ((m_szUserName == null) ? 0 : m_szUserName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        // Comparing exact runtime classes means a subclass instance is never equal to a plain
        // UserElement, even with the same user name.
        if(getClass() != obj.getClass())
            return false;
        final UserElement other = (UserElement)obj;
        // Two null user names count as equal, while a null name and a non-null name never do.
        if(m_szUserName == null)
        {
            if(other.m_szUserName != null)
                return false;
        }
        else if(!m_szUserName.equals(other.m_szUserName))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        // Commons Lang reads every field by reflection, including the group list, so the output
        // grows with the number of groups.
        return ToStringBuilder.reflectionToString(this);
    }
}
