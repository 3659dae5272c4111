/*
 * Describes one named access right that holds a list of RightElement entries, and serves as the
 * value type in AbstractAccessRightService. Rights are added without duplicates and read back as a
 * list of new RightElement objects. Equality and hashing look only at the name.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;

public class AccessRightElement {
    
    /**
     * State strings set on a RightElement; the factory method below uses ALLOW_RIGHT.
     */
    public static final String ALLOW_RIGHT = "allow";
    public static final String DENY_RIGHT = "deny";
    public static final String INHERIT_RIGHT = "inherit";

    private String m_szName;
    private final List m_rights = new ArrayList();
    
    public AccessRightElement() {
        super();
    }
    
    /**
     * Takes the rights through getRightElements, so the new element gets its own list, filled with
     * RightElement copies made under the source's lock.
     */
    public AccessRightElement(AccessRightElement accessRight) {
        this();
        m_szName = accessRight.m_szName;
        m_rights.addAll(accessRight.getRightElements());
    }
    
    public void setName(String szName) {
        m_szName = szName;
    }
    
    public String getName() {
        return m_szName;
    }
    
    public List getRightElements() {
        List copyList = new ArrayList();
        synchronized (m_rights) {
            for (Iterator iter = m_rights.iterator(); iter.hasNext();) {
                RightElement right = (RightElement) iter.next();
                copyList.add(new RightElement(right));
            }
        }
        return copyList;
    }
    
    public void addRightElement(RightElement right) {
        synchronized (m_rights) {
            // The duplicate check relies on RightElement.equals; adding an equal right a second
            // time leaves the list unchanged.
            if (!m_rights.contains(right)) {
                m_rights.add(right);
            }
        }
    }
    
    /**
     * Builds the admin group entry with a single allowed UNIT_FLASH right; its name is the key
     * that containsDSViewAdminRole looks for.
     */
    public static AccessRightElement createDSViewAdminFlashUpgradeRight() {
        AccessRightElement accessRightElement = new AccessRightElement();
        accessRightElement.setName("usergroups.built-in.dsview.admin");
        
        RightElement right = new RightElement();
        right.setName("UNIT_FLASH");
        right.setState(ALLOW_RIGHT);
        accessRightElement.addRightElement(right);
        
        return accessRightElement;
    }
    
    /**
     * The hash uses only the name, which matches equals: a null name hashes to 31*1+0 = 31.
     */
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((m_szName == null) ? 0 : m_szName.hashCode());
        return result;
    }
    
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final AccessRightElement other = (AccessRightElement) obj;
        if (m_szName == null) {
            if (other.m_szName != null)
                return false;
        } else if (!m_szName.equals(other.m_szName))
            return false;
        return true;
    }
    
    public String toString() {        
        return ToStringBuilder.reflectionToString(this);
    }
}
