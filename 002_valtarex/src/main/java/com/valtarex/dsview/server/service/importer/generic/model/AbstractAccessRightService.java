/*
 * Keeps two registries of access rights, one for users and one for user groups, each a map from an
 * element's name to its AccessRightElement. Every add or read synchronizes on the map it touches,
 * so user calls and group calls do not block each other. Adders keep the first element stored
 * under a name. Readers return new AccessRightElement objects made by the copy constructor rather
 * than the stored ones.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractAccessRightService {

    /**
     * Raw map from user name to AccessRightElement, and also the lock object for the user-side
     * methods below.
     */
    protected final Map m_userRights = new HashMap();
    /**
     * Same layout and locking for user groups; containsDSViewAdminRole reads this map too.
     */
    protected final Map m_userGroupRights = new HashMap();
    
    public List getUserAccessRights()
    {
        // A fresh list is built, so callers can add or remove entries without touching the map; an
        // empty map gives an empty list.
        List copyList = new ArrayList();
        synchronized (m_userRights) {
            for (Iterator iter = m_userRights.values().iterator(); iter.hasNext();) {
                AccessRightElement accessRight = (AccessRightElement) iter.next();
                copyList.add(new AccessRightElement(accessRight));
            }
        }
        
        return copyList;
    }
    
    public void addUserAccessRight(AccessRightElement accessRight) {
        synchronized (m_userRights) {
            // First writer wins: if two elements named "ops" are added, the first is kept and the
            // second is dropped without notice.
            if (!m_userRights.containsKey(accessRight.getName())) {
                m_userRights.put(accessRight.getName(), accessRight);
            }
        }
    }
    
    public AccessRightElement getUserAccessRightByName(String szUserName) {
        synchronized (m_userRights) {
            // Scans the keys for one equal to the name, then fetches that entry; returns null when
            // no key matches.
            for (Iterator iter = m_userRights.keySet().iterator(); iter.hasNext();) {
                String accessRight = (String) iter.next();
                if (accessRight.equals(szUserName)) {
                    AccessRightElement accessRightElement;
                    accessRightElement = (AccessRightElement) m_userRights.get(szUserName);
                    return new AccessRightElement(accessRightElement);
                }
            }
            return null;
        }
    }

    public List getUserGroupAccessRights()
    {
        List copyList = new ArrayList();
        synchronized (m_userGroupRights) {
            for (Iterator iter = m_userGroupRights.values().iterator(); iter.hasNext();) {
                AccessRightElement accessRight = (AccessRightElement) iter.next();
                copyList.add(new AccessRightElement(accessRight));
            }
        }
        
        return copyList;
    }
    
    public void addUserGroupAccessRight(AccessRightElement accessRight) {
        synchronized (m_userGroupRights) {
            if (!m_userGroupRights.containsKey(accessRight.getName())) {
                m_userGroupRights.put(accessRight.getName(), accessRight);
            }
        }
    }
    
    public AccessRightElement getUserGroupAccessRightByName(String szUserGroupName) {
        synchronized (m_userGroupRights) {
            for (Iterator iter = m_userGroupRights.keySet().iterator(); iter.hasNext();) {
                String accessRight = (String) iter.next();
                if (accessRight.equals(szUserGroupName)) {
                    AccessRightElement accessRightElement;
                    accessRightElement = (AccessRightElement) m_userGroupRights.get(szUserGroupName);
                    return new AccessRightElement(accessRightElement);
                }
            }
            return null;
        }
    }
    
    public boolean containsDSViewAdminRole() {
        // Looks for the same group name that AccessRightElement.createDSViewAdminFlashUpgradeRight
        // assigns.
        return m_userGroupRights.containsKey("usergroups.built-in.dsview.admin");
    }

}
