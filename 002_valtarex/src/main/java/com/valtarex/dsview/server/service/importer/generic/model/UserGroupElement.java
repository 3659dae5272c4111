/*
 * Describes one imported user group: its name, preemption level, authentication server reference,
 * role string and a duplicate-free list of member names. Members are added one at a time through
 * addMember and read back only as snapshot copies from getMembers, both under a lock on the member
 * list. The copy constructor copies the four strings and takes the members through getMembers.
 * Equality and hashing use the group name alone, so role, preemption level and members never
 * decide whether two groups match.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class UserGroupElement
{
    private String  m_szUserGroupName;
    private String  m_szPreemptionLevel;
    private String  m_szAuthServerRef;
    private String  m_szRole;
    
    /**
     * Member names in insertion order. The list is never handed out directly; getMembers only
     * copies it out.
     */
    private final List m_members = new ArrayList();
    
    public UserGroupElement()
    {
    }

    public UserGroupElement(UserGroupElement userGroupElement)
    {
        this();
        m_szUserGroupName = userGroupElement.m_szUserGroupName;
        m_szPreemptionLevel = userGroupElement.m_szPreemptionLevel;
        m_szAuthServerRef = userGroupElement.m_szAuthServerRef;
        m_szRole = userGroupElement.m_szRole;
        
        m_members.addAll(userGroupElement.getMembers());
    }
    
    public String getPreemptionLevel()
    {
        return m_szPreemptionLevel;
    }

    public void setPreemptionLevel(String szPreemptionLevel)
    {
        this.m_szPreemptionLevel = szPreemptionLevel;
    }

    public String getUserGroupName()
    {
        return m_szUserGroupName;
    }

    public void setUserGroupName(String szUserGroupName)
    {
        this.m_szUserGroupName = szUserGroupName;
    }

    public void setAuthServerRef(String m_szAuthServerRef) {
        this.m_szAuthServerRef = m_szAuthServerRef;
    }
   
    public String getAuthServerRef() {
        return m_szAuthServerRef;
    }

    public void setRole(String szRole)
    {
        this.m_szRole = szRole;
    }
    
    public String getRole()
    {
        return m_szRole;
    }

    /**
     * Copies the members while holding the lock, so the returned list stays fixed while other
     * threads call addMember. Changes made to it never reach this group.
     */
    public List getMembers()
    {
        List copyList = new ArrayList();
        synchronized(m_members)
        {
            Iterator iter = m_members.iterator();
            while(iter.hasNext())
            {
                String member = (String)iter.next();
                copyList.add(member);
            }
        }
        return copyList;
    }

    public void addMember(String szMember)
    {
        synchronized (m_members)
        {
            // The check and the add happen under one lock, so a name added twice, even
            // concurrently, appears once.
            if(!m_members.contains(szMember))
            {
                m_members.add(szMember);
            }
        }
    }
    
    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // A null group name gives 31, and any other name gives 31 plus its String hash, wrapping
        // on overflow.
        result = PRIME * result + ((m_szUserGroupName == null) ? 0 : m_szUserGroupName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        // The exact-class check keeps subclass instances from ever being equal to a plain
        // UserGroupElement.
        if(getClass() != obj.getClass())
            return false;
        final UserGroupElement other = (UserGroupElement)obj;
        if(m_szUserGroupName == null)
        {
            if(other.m_szUserGroupName != null)
                return false;
        }
        else if(!m_szUserGroupName.equals(other.m_szUserGroupName))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }
}
