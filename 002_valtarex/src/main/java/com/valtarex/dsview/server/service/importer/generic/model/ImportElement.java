/*
 * Holds everything read for one import (units, unit groups, users, user groups and authentication
 * servers) in five maps, each guarded by its own lock. Each add method stores the caller's object
 * under a key and ignores any later object whose key already exists, so the first entry for a name
 * wins. Each read method copies the stored elements through their copy constructors, so callers
 * can change what they get without touching this store. Unit groups are keyed by a dotted path
 * built from their mapping path and name, and the root and hierarchy queries split those keys on
 * dots.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportElement
{
    /**
     * Units keyed by name; a HashMap, so the order of lists built from it is unspecified.
     */
    private final Map m_units = new HashMap();
    /**
     * Unit groups keyed by dotted path; the TreeMap keeps keys in String order, so group lists,
     * roots and hierarchies come back sorted, and a parent key sorts before its descendants
     * because it is their prefix.
     */
    private final Map m_unitGroups = new TreeMap();
    /**
     * Users keyed by user name; the next two maps key user groups by group name and authentication
     * servers by name.
     */
    private final Map m_users = new HashMap();
    private final Map m_userGroups = new HashMap();
    private final Map m_authServers = new HashMap();

    /**
     * Copies each unit while holding the map's lock, so an add cannot overlap the iteration; the
     * list is new on every call and empty when no unit was added.
     */
    public List getUnitElements()
    {
        List copyList = new ArrayList();

        synchronized (m_units)
        {
            Iterator iter = m_units.values().iterator();

            while (iter.hasNext())
            {
                UnitElement unit = (UnitElement) iter.next();

                copyList.add(new UnitElement(unit));
            }
        }

        return copyList;
    }

    /**
     * Returns null for an unknown name, otherwise a copy made outside the lock from the stored
     * unit.
     */
    public UnitElement getUnitElementByName(String szUnitElementName)
    {
        UnitElement candidate = null;

        synchronized (m_units)
        {
            if (m_units.containsKey(szUnitElementName) == false)
                return null;
            candidate = (UnitElement) m_units.get(szUnitElementName);
        }

        return new UnitElement(candidate);
    }

    /**
     * Keeps units whose unit type equals APPLIANCE exactly; UnitElement.setUnitType strips any
     * prefix up to a colon, so "ns:appliance" matches. Each stored unit needs a non-null unit
     * type, since equals is called on it.
     */
    public List getAppliances()
    {
        List appliances = new ArrayList();

        synchronized (m_units)
        {
            Iterator iter = m_units.values().iterator();

            while (iter.hasNext())
            {
                UnitElement unit = (UnitElement) iter.next();

                if (unit.getUnitType().equals(UnitElement.APPLIANCE))
                {
                    appliances.add(new UnitElement(unit));
                }
            }
        }

        return appliances;
    }

    /**
     * Same filter as getAppliances with CASCADE; getTargets below does the same with TARGET.
     */
    public List getCascades()
    {
        List cascades = new ArrayList();

        synchronized (m_units)
        {
            Iterator iter = m_units.values().iterator();

            while (iter.hasNext())
            {
                UnitElement unit = (UnitElement) iter.next();

                if (unit.getUnitType().equals(UnitElement.CASCADE))
                {
                    cascades.add(new UnitElement(unit));
                }
            }
        }

        return cascades;
    }

    public List getTargets()
    {
        List targets = new ArrayList();

        synchronized (m_units)
        {
            Iterator iter = m_units.values().iterator();

            while (iter.hasNext())
            {
                UnitElement unit = (UnitElement) iter.next();

                if (unit.getUnitType().equals(UnitElement.TARGET))
                {
                    targets.add(new UnitElement(unit));
                }
            }
        }

        return targets;
    }

    /**
     * Keyed by getName(); a second unit with the same name is dropped even if its IP differs,
     * although UnitElement.equals would call the two different. The caller's object itself is
     * stored, not a copy.
     */
    public void addUnitElement(UnitElement unitElement)
    {
        synchronized (m_units)
        {
            if (m_units.containsKey(unitElement.getName()) == false)
                m_units.put(unitElement.getName(), unitElement);
        }
    }

    /**
     * Counts distinct names, not add calls.
     */
    public int getUnitElementCount()
    {
        int size;
        synchronized (m_units)
        {
            size = m_units.size();
        }
        return size;
    }

    public List getUnitGroupElements()
    {
        List copyList = new ArrayList();
        synchronized (m_unitGroups)
        {
            Iterator iter = m_unitGroups.values().iterator();

            while (iter.hasNext())
            {
                UnitGroupElement unit = (UnitGroupElement) iter.next();

                copyList.add(new UnitGroupElement(unit));
            }
        }
        return copyList;
    }

    /**
     * The argument is the dotted key built by addUnitGroupElement, not the plain group name,
     * except for groups whose mapping path reduces to empty.
     */
    public UnitGroupElement getUnitGroupElementByName(String szUnitGroupName)
    {

        UnitGroupElement candidate = null;

        synchronized (m_unitGroups)
        {
            if (m_unitGroups.containsKey(szUnitGroupName) == false)
                return null;
            candidate = (UnitGroupElement) m_unitGroups.get(szUnitGroupName);
        }

        return new UnitGroupElement(candidate);
    }

    /**
     * Builds the key from the mapping path: each slash becomes a dot, surrounding whitespace is
     * trimmed, one trailing dot is removed, then the name is appended. For example, path
     * "Sites/East/" with name "Rack1" becomes "Sites.East.", then "Sites.East", giving the key
     * "Sites.East.Rack1"; an empty path or "/" gives just "Rack1". The mapping path must not be
     * null.
     */
    public void addUnitGroupElement(UnitGroupElement unitGroupElement)
    {
        String key;

        // make the key
        key = unitGroupElement.getMappingPath().replaceAll("\\/", ".").trim();
        // Only one trailing dot goes, so "A//" becomes "A." and the key "A..name".
        if (key.endsWith("."))
            key = key.substring(0, key.length() - 1);
        if (key.length() == 0)
        {
            key = unitGroupElement.getName();
        }
        else
            key = key + "." + unitGroupElement.getName();
        // put into unit group list
        synchronized (m_unitGroups)
        {
            if (m_unitGroups.containsKey(key) == false)
                m_unitGroups.put(key, unitGroupElement);
        }

    }

    /**
     * A root is any key without a dot, so a group name that itself contains a dot is never listed
     * as a root. Returns key strings, not elements.
     */
    public List getUnitGroupRoots()
    {
        List unitGroupRootNames = new ArrayList();
        synchronized (m_unitGroups)
        {
            Iterator iter = m_unitGroups.keySet().iterator();
            while (iter.hasNext())
            {
                String name = (String) iter.next();
                if (name.indexOf(".") < 0)
                {
                    unitGroupRootNames.add(name);
                }
            }

        }
        return unitGroupRootNames;
    }

    /**
     * Returns descendants at every depth, not only direct children. With keys "A", "A.B", "A.B.C"
     * and "AB.C", root "A" gives ["A.B", "A.B.C"]; "AB.C" fails because the tested prefix includes
     * the dot.
     */
    public List getUnitGroupHierarchy(String szUnitGroupRootName)
    {
        List children = new ArrayList();
        synchronized (m_unitGroups)
        {
            Iterator iter = m_unitGroups.keySet().iterator();
            while (iter.hasNext())
            {
                String key = (String) iter.next();
                // This is a prefix match, so only keys below the given root are returned.
                // The root key itself is not included.
                if (key.startsWith(szUnitGroupRootName + "."))
                {
                    children.add(key);
                }
            }
        }
        return children;
    }

    public int getUnitGroupElementCount()
    {
        int size;
        synchronized (m_unitGroups)
        {
            size = m_unitGroups.size();
        }
        return size;
    }

    public List getUserElements()
    {
        List copyList = new ArrayList();

        synchronized (m_users)
        {
            Iterator iter = m_users.values().iterator();

            while (iter.hasNext())
            {
                UserElement user = (UserElement) iter.next();

                copyList.add(new UserElement(user));
            }
        }

        return copyList;
    }

    /**
     * Keyed by getUserName(); a duplicate user name keeps the first user.
     */
    public void addUserElement(UserElement user)
    {
        synchronized (m_users)
        {
            if (m_users.containsKey(user.getUserName()) == false)
                m_users.put(user.getUserName(), user);
        }
    }

    public UserElement getUserElementByName(String szUserName)
    {
        UserElement candidate = null;
        synchronized (m_users)
        {
            if (m_users.containsKey(szUserName) == false)
                return null;
            candidate = (UserElement) m_users.get(szUserName);
        }
        return new UserElement(candidate);
    }

    public int getUserElementCount()
    {
        int size;
        synchronized (m_users)
        {
            size = m_users.size();
        }
        return size;
    }

    public List getUserGroupElements()
    {
        List copyList = new ArrayList();
        synchronized (m_userGroups)
        {

            Iterator iter = m_userGroups.values().iterator();

            while (iter.hasNext())
            {
                UserGroupElement userGroup = (UserGroupElement) iter.next();

                copyList.add(new UserGroupElement(userGroup));
            }
        }
        return copyList;
    }

    /**
     * Keyed by getUserGroupName(); a duplicate keeps the first group.
     */
    public void addUserGroupElement(UserGroupElement userGroupElement)
    {
        synchronized (m_userGroups)
        {
            if (m_userGroups.containsKey(userGroupElement.getUserGroupName()) == false)
                m_userGroups.put(userGroupElement.getUserGroupName(), userGroupElement);
        }
    }

    public UserGroupElement getUserGroupElementByName(String szUserGroupName)
    {
        UserGroupElement candidate = null;

        synchronized (m_userGroups)
        {
            if (m_userGroups.containsKey(szUserGroupName) == false)
                return null;
            candidate = (UserGroupElement) m_userGroups.get(szUserGroupName);
        }

        return new UserGroupElement(candidate);
    }

    public int getUserGroupElementCount()
    {
        int size;
        synchronized (m_userGroups)
        {
            size = m_userGroups.size();
        }
        return size;
    }

    public List getAuthServers()
    {
        List copyList = new ArrayList();
        synchronized (m_authServers)
        {
            Iterator iter = m_authServers.values().iterator();

            while (iter.hasNext())
            {
                AuthenticationServerElement authServer = (AuthenticationServerElement) iter.next();

                copyList.add(new AuthenticationServerElement(authServer));
            }
        }
        return copyList;
    }

    /**
     * Keyed by getName(); a duplicate keeps the first server.
     */
    public void addAuthServerElement(AuthenticationServerElement authServerElement)
    {
        synchronized (m_authServers)
        {
            if (m_authServers.containsKey(authServerElement.getName()) == false)
                m_authServers.put(authServerElement.getName(), authServerElement);
        }
    }

    public AuthenticationServerElement getAuthServerElementByName(String szAuthServerName)
    {
        AuthenticationServerElement candidate = null;
        synchronized (m_authServers)
        {
            if (m_authServers.containsKey(szAuthServerName) == false)
                return null;
            candidate = (AuthenticationServerElement) m_authServers.get(szAuthServerName);
        }
        return new AuthenticationServerElement(candidate);
    }

    public int getAuthServerElementCount()
    {
        int size;
        synchronized (m_authServers)
        {
            size = m_authServers.size();
        }
        return size;
    }

}
