/*
 * Models a named group of units for the generic importer. It holds a mapping path, a
 * duplicate-free list of unit name strings, and user and user-group access rights kept in
 * collections it inherits from AbstractAccessRightService. An element is either built empty and
 * filled through the setters and addUnit, or copied from another element. Equality and hashing use
 * only the name and mapping path, so units and access rights never affect set or map lookups.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class UnitGroupElement extends AbstractAccessRightService
{
    private String m_szName;
    private String m_szMappingPath;
    /**
     * Unit names in insertion order. addUnit keeps the list free of duplicates by locking on the
     * list itself.
     */
    private final List m_units = new ArrayList();

    public UnitGroupElement()
    {
    }

    /**
     * Copies the name, mapping path and unit names. It then fills both access-right collections
     * with a new AccessRightElement built from each source entry and keyed by that entry's name,
     * so the copy holds rights objects separate from the source's.
     */
    public UnitGroupElement(UnitGroupElement unitGroupElement)
    {
        this();
        m_szName = unitGroupElement.getName();
        m_szMappingPath = unitGroupElement.getMappingPath();
        m_units.addAll(unitGroupElement.getUnits());
        
        Iterator iter = unitGroupElement.getUserAccessRights().iterator();
        while(iter.hasNext())
        {
            AccessRightElement accessRight = (AccessRightElement)iter.next();
            m_userRights.put(accessRight.getName(), new AccessRightElement(accessRight));
        }
        
        Iterator groupIter = unitGroupElement.getUserGroupAccessRights().iterator();
        while(groupIter.hasNext())
        {
            AccessRightElement accessRight = (AccessRightElement)groupIter.next();
            m_userGroupRights.put(accessRight.getName(), new AccessRightElement(accessRight));
        }
    }   
    
    public String getName()
    {
        return m_szName;
    }

    public void setName(String szName)
    {
        m_szName = szName;
    }

    public String getMappingPath()
    {
        return m_szMappingPath;
    }

    public void setMappingPath(String szMappingPath)
    {
        m_szMappingPath = szMappingPath;
    }

    
    /**
     * Returns the backing list itself, not a snapshot, so a caller's changes to it show up in this
     * element without going through addUnit's duplicate check.
     */
    public List getUnits()
    {
        return m_units;
    }

    public void addUnit(String szUnitName)
    {
        synchronized (m_units)
        {
            // The contains check and the add run under the same lock, so two threads adding the
            // same name leave one entry. Names match with equals, so the check is case-sensitive.
            if(!m_units.contains(szUnitName))
            {
                m_units.add(szUnitName);
            }
        }
    }


    
    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // For example, with both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
        result = PRIME * result + ((m_szName == null) ? 0 : m_szName.hashCode());
        result = PRIME * result + ((m_szMappingPath == null) ? 0 : m_szMappingPath.hashCode());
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
        // UnitGroupElement, even when name and path match.
        if(getClass() != obj.getClass())
            return false;
        final UnitGroupElement other = (UnitGroupElement)obj;
        if(m_szName == null)
        {
            if(other.m_szName != null)
                return false;
        }
        else if(!m_szName.equals(other.m_szName))
            return false;
        if(m_szMappingPath == null)
        {
            if(other.m_szMappingPath != null)
                return false;
        }
        else if(!m_szMappingPath.equals(other.m_szMappingPath))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }
}
