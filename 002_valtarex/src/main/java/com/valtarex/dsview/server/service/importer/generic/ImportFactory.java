/*
 * Turns a parsed import tree into lookup tables for units, unit groups, users, user groups,
 * authentication servers, sites, departments, locations and access rights, and answers queries
 * from those tables. newImportFactory asks the configuration service for the tree, wraps it in a
 * new instance and runs initialize. The prepare steps then each walk part of the tree and fill the
 * maps and lists held as fields. Later steps read what earlier ones stored: users and user groups
 * resolve auth server names against servers already built, and connections look up both ends among
 * units already built. A bad unit type or a unit group whose parent is missing is added to the
 * error list and skipped, and the import goes on.
 */
package com.valtarex.dsview.server.service.importer.generic;

import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnitGroup;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUserRight;
import com.valtarex.dsview.server.service.importer.generic.model.AccessRightElement;
import com.valtarex.dsview.server.service.importer.generic.model.AuthenticationServerElement;
import com.valtarex.dsview.server.service.importer.generic.model.ImportAdapter;
import com.valtarex.dsview.server.service.importer.generic.model.ImportElement;
import com.valtarex.dsview.server.service.importer.generic.model.UnitConnectionElement;
import com.valtarex.dsview.server.service.importer.generic.model.UnitElement;
import com.valtarex.dsview.server.service.importer.generic.model.UnitGroupElement;
import com.valtarex.dsview.server.service.importer.generic.model.UnitTypeException;
import com.valtarex.dsview.server.service.importer.generic.model.UserElement;
import com.valtarex.dsview.server.service.importer.generic.model.UserGroupElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final public class ImportFactory implements ImportFactoryService
{
	/* Unit user access rights */
	final private List m_unitUserRights;
	
	/* Unit group user access rights */
	final private List m_unitGroupUserRights;
	
	/* Unit user group access rights */
	final private List m_unitUserGroupRights;
	
	/* Unit group user group access rights */
	final private List m_unitGroupUserGroupRights;
	
	/* Units (name => unit) */
	final private Map m_units;
	
	/* UnitGroups (name => root unit group) */
	final private Map m_unitGroups;
	
	/* Users (username => user) */
	final private Map m_users;
	
	/* Mappings from user to user groups (username => list of user group names) */
	final private Map m_userToUserGroupMappings;
	
	/* User groups (name => user group) */
	final private Map m_userGroups;

	/* Mappings from user group to users (user group name => list of job roles and users) */
	final private Map m_userGroupToUserMappings;
	
	/* Mappings from authentication server to user groups (user group name => authentication server) */
	final private Map m_authServerUserGroupMappings;
	
	/* Authentication servers (name => auth server) */
	final private Map m_authServers;
	
	/* Mappings from authentication server to user (username => authentication server) */
	final private Map m_authServerUserMappings;
	
	/* Sites associated with units (unit name => site) */
	final private Map m_sites;
	
	/* Departments associated with units (unit name => dept) */
	final private Map m_depts;
	
	/* Locations associated with units (unit name => loc) */
	final private Map m_locs;
	
	/* The parsed tree */
	private ImportElement m_root;
	
	/* Errors that were encountered during the import */
	final private List m_importErrorList;
	
	/**
	 * Only creates empty containers. m_root stays null until the other constructor sets it, and
	 * every prepare step and getUnitDialBackProperties read m_root.
	 */
	private ImportFactory()
	{
		m_units                         = new HashMap();
		// A TreeMap keeps unit groups ordered by name, so getUnitGroupNames and getUnitGroups
		// return them sorted. The other maps are HashMaps, so their order is unspecified.
		m_unitGroups                    = new TreeMap();
		m_users                         = new HashMap();
		m_userToUserGroupMappings       = new HashMap();
		m_userGroups                    = new HashMap();
		m_userGroupToUserMappings       = new HashMap();
		m_authServerUserGroupMappings   = new HashMap();
		m_authServers                   = new HashMap();
		m_authServerUserMappings        = new HashMap();
		m_sites                         = new HashMap();
		m_depts                         = new HashMap();
		m_locs                          = new HashMap();
		m_unitUserRights                = new ArrayList();
		m_unitGroupUserRights           = new ArrayList();
		m_unitUserGroupRights           = new ArrayList();
		m_unitGroupUserGroupRights      = new ArrayList();
		m_importErrorList               = new ArrayList();
	}
	
	private ImportFactory(ImportElement importElement)
	{
		// Must run first so that every map and list exists before initialize starts putting
		// entries into them.
		this();
		
		m_root = importElement;
	}

	/**
	 * We return an initialized interface so that
	 * caller can query items anywhere in the program
	 */
	public static synchronized ImportFactoryService newImportFactory(ImportConfigService configuration)
		throws ImportConfigException, ImportValidationException
	{
		// Any ImportConfigException or ImportValidationException from configure propagates before
		// an instance is built. Each successful call returns a new factory; no state is shared
		// between calls.
		ImportElement importElement = configuration.configure();
		
		ImportFactory instance = new ImportFactory(importElement);
		
		// Everything is filled here, before the instance is returned, so callers only ever see a
		// fully prepared factory.
		instance.initialize();
		
		return instance;
	}
	
	private void initialize()
	{
		// Must come before prepareUsers and prepareUserGroups, because both look up auth server
		// references in m_authServers. A server that is not there yet resolves to null.
		prepareAuthServers();
		
		// Must come before prepareUnitConnections, which walks m_units and looks up both the user
		// side and the target side there.
		prepareUnits();
		
		prepareUnitConnections();
		
		prepareUnitGroups();
		
		prepareUsers();
		
		prepareUserGroups();

		prepareUserGroupMappings();
	}
	
	/**
	 * Copies the values while holding the map's lock and returns the copy, so changes the caller
	 * makes to the list do not reach m_units.
	 */
	public List getUnits()
	{
		List copyList = new ArrayList();
		
		synchronized (m_units)
		{
			Iterator iter = m_units.values().iterator();
			while (iter.hasNext())
			{
				copyList.add(iter.next());
			}
		}
		
		return copyList;
	}
	
	public int getUnitCount()
	{
		return m_units.size();
	}
	
	/**
	 * Reads the key set without locking m_units. HashMap order means the names come back in no
	 * defined order.
	 */
	public String[] getUnitNames()
	{
		return (String[])m_units.keySet().toArray(new String[0]);
	}
	
	public DiscoveredUnit getUnitByName(String szUnitName)
	{
		// Returns null for a name that was never imported and also for a unit that prepareUnits
		// skipped because of an invalid type.
		return (DiscoveredUnit)m_units.get(szUnitName);
	}
	
	public List getUsers()
	{
		List copyList = new ArrayList();
		
		synchronized (m_users)
		{
			Iterator iter = m_users.values().iterator();
			while (iter.hasNext())
			{
				copyList.add(iter.next());
			}
		}
		
		return copyList;
	}
	
	public String[] getUserNames()
	{
		return (String[])m_users.keySet().toArray(new String[0]);
	}
	
	public User getUserByName(String szUserName)
	{
		return (User)m_users.get(szUserName);
	}
	
	public List getUserGroupToUserAssociation(String szUsername)
	{
		// Despite the method name, the key is a username and the value is the list of user group
		// names given on that user element. Returns null for a username that is not in the import.
		return (List)m_userToUserGroupMappings.get(szUsername);
	}
	
	public Map getUserToUserGroupMappings()
	{
		// Returns the backing map itself, not a copy, so a caller that changes it changes what
		// this factory reports afterwards.
		return m_userToUserGroupMappings;
	}
	
	public int getUserCount()
	{
		return m_users.size();
	}
	
	public List getUserGroups()
	{
		List copyList = new ArrayList();
		
		synchronized (m_userGroups)
		{
			Iterator iter = m_userGroups.values().iterator();
			while (iter.hasNext())
			{
				copyList.add(iter.next());
			}
		}
		
		return copyList;
	}
	
	public String[] getUserGroupNames()
	{
		return (String[])m_userGroups.keySet().toArray(new String[0]);
	}
	
	public UserGroup getUserGroupByName(String szUserGroupName)
	{
		return (UserGroup)m_userGroups.get(szUserGroupName);
	}
	
	public int getUserGroupCount()
	{
		return m_userGroups.size();
	}
	
	public AuthServer getAuthServerToUserGroupAssociation(String szUserGroupName)
	{
		// Returns null in three cases: the group has no auth server reference, its reference names
		// a server that was not imported, or the group name is unknown.
		return (AuthServer)m_authServerUserGroupMappings.get(szUserGroupName);
	}
	
	public Map getAuthServerToUserGroupMappings()
	{
		return m_authServerUserGroupMappings;
	}
	
	public List getUserToUserGroupAssociation(String szUserGroupName)
	{
		// The key is a user group name. The list holds the group's role first, if it is non-empty,
		// followed by its member names in their order.
		return (List)m_userGroupToUserMappings.get(szUserGroupName);
	}
	
	public Map getUserGroupToUserMappings()
	{
		return m_userGroupToUserMappings;
	}
	
	public List getUnitGroups()
	{
		List copyList = new ArrayList();
		
		synchronized (m_unitGroups)
		{
			Iterator iter = m_unitGroups.values().iterator();
			while (iter.hasNext())
			{
				copyList.add(iter.next());
			}
		}
		
		return copyList;
	}
	
	public String[] getUnitGroupNames()
	{
		// Names come back in ascending order because m_unitGroups is a TreeMap, e.g. "Lab" before
		// "Ops".
		return (String[])m_unitGroups.keySet().toArray(new String[0]);
	}
	
	public DiscoveredUnitGroup getUnitGroupByName(String szUnitGroupName)
	{
		return (DiscoveredUnitGroup)m_unitGroups.get(szUnitGroupName);
	}
	
	public int getUnitGroupCount()
	{
		return m_unitGroups.size();
	}
	
	public List getAuthServers()
	{
		List copyList = new ArrayList();
		
		synchronized (m_authServers)
		{
			Iterator iter = m_authServers.values().iterator();
			while (iter.hasNext())
			{
				copyList.add(iter.next());
			}
		}
		
		return copyList;
	}
	
	public String[] getAuthServerNames()
	{
		return (String[])m_authServers.keySet().toArray(new String[0]);
	}
	
	public AuthServer getAuthServerByName(String szAuthServerName)
	{
		return (AuthServer)m_authServers.get(szAuthServerName);
	}
	
	public int getAuthServerCount()
	{
		return m_authServers.size();
	}
	
	public AuthServer getAuthServerToUserAssociation(String szUsername)
	{
		return (AuthServer)m_authServerUserMappings.get(szUsername);
	}
	
	public Map getAuthServerToUserMappings()
	{
		return m_authServerUserMappings;
	}
	
	public List getSites()
	{
		List copyList = new ArrayList();
		
		synchronized (m_sites)
		{
			Iterator iter = m_sites.values().iterator();
			while (iter.hasNext())
			{
				copyList.add(iter.next());
			}
		}
		
		return copyList;
	}

	public SiteLocDept getSiteForUnit(String szUnitName)
	{
		return (SiteLocDept)m_sites.get(szUnitName);
	}
	
	public List getDepts()
	{
		List copyList = new ArrayList();
		
		synchronized (m_depts)
		{
			Iterator iter = m_depts.values().iterator();
			while (iter.hasNext())
			{
				copyList.add(iter.next());
			}
		}
		
		return copyList;
	}
	
	public SiteLocDept getDeptForUnit(String szUnitName)
	{
		return (SiteLocDept)m_depts.get(szUnitName);
	}
	
	public List getLocs()
	{
		List copyList = new ArrayList();
		
		synchronized (m_locs)
		{
			Iterator iter = m_locs.values().iterator();
			while (iter.hasNext())
			{
				copyList.add(iter.next());
			}
		}
		
		return copyList;
	}
	
	public SiteLocDept getLocForUnit(String szUnitName)
	{
		return (SiteLocDept)m_locs.get(szUnitName);
	}
	
	public List getUnitUserAccessRights()
	{
		// Returns an unmodifiable view rather than a copy: the caller cannot change it through the
		// view, but it shares the list held by this factory.
		return Collections.unmodifiableList(m_unitUserRights);
	}
	
	public List getUnitGroupUserAccessRights()
	{
		return Collections.unmodifiableList(m_unitGroupUserRights);
	}
	
	public List getUnitUserGroupAccessRights()
	{
		return Collections.unmodifiableList(m_unitUserGroupRights);
	}
	
	public List getUnitGroupUserGroupAccessRights()
	{
		return Collections.unmodifiableList(m_unitGroupUserGroupRights);
	}
	
	public Map getUnitDialBackProperties(String szUnitName)
	{
		// Always returns a fresh map. It is empty when the unit is unknown or has no dial-back
		// element, and the caller may change it freely.
		Map props = new HashMap();
		
		UnitElement unitElement = m_root.getUnitElementByName(szUnitName);
		
		if (unitElement != null && unitElement.getDialBack() != null)
		{
			props.putAll(unitElement.getDialBack().asProperties());
			
			return props;
		}
		
		return props;
	}
	
	public List getImportErrorList()
	{
		// The list is copied under its lock, so the caller receives a snapshot of the errors
		// recorded during initialize.
		List copyList = new ArrayList();
		
		synchronized (m_importErrorList)
		{
			Iterator iter = m_importErrorList.iterator();
			while (iter.hasNext())
			{
				copyList.add(iter.next());
			}
		}
		
		return copyList;
	}
	
	private void prepareAuthServers()
	{
		Iterator iter = m_root.getAuthServers().iterator();
		while (iter.hasNext())
		{
			AuthenticationServerElement authServerElement = (AuthenticationServerElement)iter.next();
			
			AuthServer authServer = ImportAdapter.asModelAuthServer(authServerElement);
			
			// Keyed by name. If two elements share a name, the later one replaces the earlier.
			m_authServers.put(authServer.getName(), authServer);
		}
	}
	
	private void prepareUserGroups()
	{
		Iterator iter = m_root.getUserGroupElements().iterator();
		while (iter.hasNext())
		{
			UserGroupElement userGroupElement = (UserGroupElement)iter.next();
			
			UserGroup userGroup = ImportAdapter.asModelUserGroup(userGroupElement);
			
			// every imported user group gets the same type
			userGroup.setType(2);
			
			String authServerRef = userGroupElement.getAuthServerRef();
			if (authServerRef == null)
			{
				// user group does not have a reference to an auth server
				m_authServerUserGroupMappings.put(userGroup.getName(), null);
			}
			else
			{
				// user group does have a reference to an auth server
				AuthServer authServer = (AuthServer)m_authServers.get(authServerRef);
				
				m_authServerUserGroupMappings.put(userGroup.getName(), authServer);
			}
			
			// The name key is shared by m_userGroups, m_authServerUserGroupMappings and
			// m_userGroupToUserMappings, so the three maps stay aligned per group.
			m_userGroups.put(userGroup.getName(), userGroup);
			
			List users = new ArrayList();
			
			// The role goes in only when it is non-null and non-empty. A group with role "Admin"
			// and members "u1","u2" maps to ["Admin","u1","u2"].
			if (userGroupElement.getRole() != null && userGroupElement.getRole().length() > 0)
			{
				users.add(userGroupElement.getRole());
			}
			
			Iterator members = userGroupElement.getMembers().iterator();
			while (members.hasNext())
			{
				String member = (String)members.next();
				
				users.add(member);
			}
			
			m_userGroupToUserMappings.put(userGroup.getName(), users);
		}
	}
	
	private void prepareUsers()
	{
		Iterator iter = m_root.getUserElements().iterator();
		while (iter.hasNext())
		{
			UserElement userElement = (UserElement)iter.next();

			User user = ImportAdapter.asModelUser(userElement);
			
			String authServerRef = userElement.getAuthServerRef();
			if (authServerRef == null)
			{
				// user does not have a reference to an auth server
				m_authServerUserMappings.put(user.getName(), null);
			}
			else
			{
				// user does have a reference to an auth server
				AuthServer authServer = (AuthServer)m_authServers.get(authServerRef);
				
				m_authServerUserMappings.put(user.getName(), authServer);
			}
			
			m_users.put(user.getName(), user);
		}
	}
	
	private void prepareUserGroupMappings()
	{
		// Walks the raw user elements again rather than m_users, and keys each list by getUserName
		// from the element.
		Iterator users = m_root.getUserElements().iterator();
		while (users.hasNext())
		{
			UserElement user = (UserElement)users.next();
			
			// Copies the names into a new list, so the stored list does not share the element's
			// own collection.
			List builtInGroups = new ArrayList();

			Iterator userGroups = user.getUserGroups().iterator();
			while (userGroups.hasNext())
			{
				String builtInUserGroup = (String)userGroups.next();
				
				builtInGroups.add(builtInUserGroup);
			}
	
			m_userToUserGroupMappings.put(user.getUserName(), builtInGroups);
		}
	}
	
	private void prepareUnitGroups()
	{
		Iterator iter = m_root.getUnitGroupRoots().iterator();
		while (iter.hasNext())
		{
			String rootName = (String)iter.next();
			
			List tree = m_root.getUnitGroupHierarchy(rootName);
			// An empty hierarchy means the root has no child paths, so the root element is
			// converted and stored directly with no linking.
			if (tree.isEmpty())
			{
				/* Unit group is a root with no children */
				UnitGroupElement unitGroupElement = m_root.getUnitGroupElementByName(rootName);
				
				// The root's own access rights are recorded in both branches before any of its
				// children are processed.
				prepareUnitGroupAccessRights(unitGroupElement);
				
				m_unitGroups.put(rootName, ImportAdapter.asDiscoveredUnitGroup(unitGroupElement));
			}
			else
			{
				/* Unit group is a root with children */
				UnitGroupElement unitGroupElement = m_root.getUnitGroupElementByName(rootName);
				
				prepareUnitGroupAccessRights(unitGroupElement);
				
				DiscoveredUnitGroup root = ImportAdapter.asDiscoveredUnitGroup(unitGroupElement);
				
				/* Sort paths in descending order so that children in the hierarchy
				 * get processed before their parents and group linkages can be
				 * recorded as we go */
				Collections.sort(tree, new Comparator()
				{
					public int compare(Object o1, Object o2)
					{
				        String name1 = (String)o1;
				        String name2 = (String)o2;
				        
				        // Negating compareTo reverses the natural order. Because a longer path
				        // sorts after its own prefix, reversing puts children first:
				        // ["A.B","A.B.C","A.D"] becomes ["A.D","A.B.C","A.B"].
				        return ((name1.compareTo(name2)) * -1);
					}
				});
				
				buildUnitGroupHierarchy(root, tree);
				
				// The root object now carries the linked children, so only the root goes into
				// m_unitGroups. Children are reached through it, not by name.
				m_unitGroups.put(root.getUnitGroup().getName(), root);
			}
		}
	}
	
	private void buildUnitGroupHierarchy(DiscoveredUnitGroup root, List children)
	{
		// Maps a dotted path to the DiscoveredUnitGroup already created for it. A parent built
		// while linking a child is then reused when that parent's own path comes up later.
		Map contextMap = new HashMap();
		
		Iterator childNames = children.iterator();
		while (childNames.hasNext())
		{
			String currPath = (String)childNames.next();
			
			UnitGroupElement currGroup = m_root.getUnitGroupElementByName(currPath);
			
			// Rights are recorded before the parent check, so a child that is later skipped for a
			// missing parent still contributes its access rights.
			prepareUnitGroupAccessRights(currGroup);
			
			// Each child path must contain a dot. The parent path is everything before the last
			// dot, e.g. "A.B.C" has the parent "A.B".
			int index = currPath.lastIndexOf(".");

			String parentPath = currPath.substring(0, index);
			
			UnitGroupElement parentGroup = m_root.getUnitGroupElementByName(parentPath);
			
			if (parentGroup == null)
			{
				// Error code 2, keyed by the child's name, with both paths shown using slashes,
				// e.g. "A/B/C" and "A/B". The child is then dropped from the tree.
				ImportError.addImportError(m_importErrorList,
						2,
						currGroup.getName(),
						"errors.importdata.unitgroup.noParent",
						new Object[] { currPath.replaceAll("\\.", "/"), parentPath.replaceAll("\\.", "/") });
				
				continue;
			}
			else
			{
				DiscoveredUnitGroup currDUG = ImportAdapter.asDiscoveredUnitGroup(currGroup);
				
				/* If the current context of the hierarchy already contains
				 * the DUG, then use the context as the currDUG */
				if (contextMap.containsKey(currPath))
				{
					// Using the stored object keeps children linked earlier. With ["A.B.C","A.B"],
					// "A.B" was stored while C was linked, so the root gets the "A.B" object that
					// already holds C.
					currDUG = (DiscoveredUnitGroup)contextMap.get(currPath);
				}
				
				// Direct children of the root are attached to the root object that
				// prepareUnitGroups will store.
				if (parentGroup.getName().equals(root.getUnitGroup().getName()))
				{
					/* Link the DUGs in the model */
					root.addMember(currDUG);
				}
				else
				{
					DiscoveredUnitGroup parentDUG = ImportAdapter.asDiscoveredUnitGroup(parentGroup);
					
					/* If the current context of the hierarchy already contains
					 * the DUG, then use the context as the parentDUG */
					if (contextMap.containsKey(parentPath))
					{
						parentDUG = (DiscoveredUnitGroup)contextMap.get(parentPath);
					}
					else
					{
						/* Save the current context */
						contextMap.put(parentPath, parentDUG);
					}
					
					/* Link the DUGs in the model */
					parentDUG.addMember(currDUG);
				}
			}
		}
	}
	
	private void prepareUnitGroupAccessRights(UnitGroupElement unitGroupElement)
	{
		// Rights granted to single users on the group go to m_unitGroupUserRights, tagged with the
		// group's name.
		Iterator accessRights = unitGroupElement.getUserAccessRights().iterator();
		while (accessRights.hasNext())
		{
			AccessRightElement accessRightElement = (AccessRightElement)accessRights.next();
			
			DiscoveredUserRight userRight = ImportAdapter.getDiscoveredUserRight(unitGroupElement.getName(), accessRightElement);
			
			m_unitGroupUserRights.add(userRight);
		}
		
		// Rights granted to user groups go to the separate m_unitGroupUserGroupRights list.
		Iterator userGroupAccessRights = unitGroupElement.getUserGroupAccessRights().iterator();
		while (userGroupAccessRights.hasNext())
		{
			AccessRightElement accessRightElement = (AccessRightElement)userGroupAccessRights.next();
			
			DiscoveredUserRight userRight = ImportAdapter.getDiscoveredUserRight(unitGroupElement.getName(), accessRightElement);
			
			m_unitGroupUserGroupRights.add(userRight);
		}
		
		/* A unit group that contains units but no DSView admin role
		 * gets the admin flash upgrade right added. */
		if (!unitGroupElement.containsDSViewAdminRole() && !unitGroupElement.getUnits().isEmpty())
		{
			// The added right is stored with the user group rights and tagged with this unit
			// group's name.
			AccessRightElement accessRightElement = AccessRightElement.createDSViewAdminFlashUpgradeRight();
			
			DiscoveredUserRight userRight = ImportAdapter.getDiscoveredUserRight(unitGroupElement.getName(), accessRightElement);
			
			m_unitGroupUserGroupRights.add(userRight);
		}
	}
	
	private void prepareUnits()
	{
		Iterator iter = m_root.getUnitElements().iterator();
		while (iter.hasNext())
		{
			UnitElement unitElement = (UnitElement)iter.next();
			
			DiscoveredUnit unit = null;
			
			try
			{
				// Conversion comes first because every later step in this loop needs the resulting
				// unit's name.
				unit = ImportAdapter.asDiscoveredUnit(unitElement);
			}
			catch (UnitTypeException e)
			{
				// Error code 1 with the exception message. The continue skips the site,
				// department, location and rights steps for this unit and also keeps it out of
				// m_units.
				ImportError.addImportError(m_importErrorList,
										   1,
										   unitElement.getName(),
										   "errors.importdata.invalid.unit.type",
										   new Object[] { e.getMessage() });
				
				continue;
			}
			
			// Each of the three associations is stored only when the element gives a value, so the
			// get...ForUnit methods return null for units without one.
			if (unitElement.getSite() != null)
			{
				// we have a unit to site association
				SiteLocDept site = ImportAdapter.asSite(unitElement);

				m_sites.put(unit.getName(), site);
			}

			if (unitElement.getDepartment() != null)
			{
				// we have a unit to department association
				SiteLocDept dept = ImportAdapter.asDept(unitElement);
				
				m_depts.put(unit.getName(), dept);
			}
			
			if (unitElement.getLocation() != null)
			{
				// we have a unit to location association
				SiteLocDept loc = ImportAdapter.asLoc(unitElement);
				
				m_locs.put(unit.getName(), loc);
			}
			
			Iterator accessRights = unitElement.getUserAccessRights().iterator();
			while (accessRights.hasNext())
			{
				AccessRightElement accessRightElement = (AccessRightElement)accessRights.next();
				
				// Unit rights are tagged with the element's name, while the maps above use the
				// converted unit's name as their key.
				DiscoveredUserRight userRight = ImportAdapter.getDiscoveredUserRight(unitElement.getName(), accessRightElement);
				
				m_unitUserRights.add(userRight);
			}
			
			Iterator userGroupAccessRights = unitElement.getUserGroupAccessRights().iterator();
			while (userGroupAccessRights.hasNext())
			{
				AccessRightElement accessRightElement = (AccessRightElement)userGroupAccessRights.next();
				
				DiscoveredUserRight userRight = ImportAdapter.getDiscoveredUserRight(unitElement.getName(), accessRightElement);
				
				m_unitUserGroupRights.add(userRight);
			}
			
			// Added last, after its rights, so a unit skipped by the type check never appears here
			// or in later steps.
			m_units.put(unit.getName(), unit);
		}
	}
	
	private void prepareUnitConnections()
	{
		// Iterates only units that converted successfully, so elements rejected for their type get
		// no connections.
		Iterator unitNames = m_units.keySet().iterator();
		while (unitNames.hasNext())
		{
			String unitName = (String)unitNames.next();
			
			// The element is looked up by the converted unit's name. This relies on that name
			// matching the element's name.
			UnitElement unitElement = m_root.getUnitElementByName(unitName);
			
			DiscoveredUnit userSide = (DiscoveredUnit)m_units.get(unitName);
			
			Iterator connections = unitElement.getConnections().iterator();
			while (connections.hasNext())
			{
				UnitConnectionElement connection = (UnitConnectionElement)connections.next();
				
				String targetName = connection.getTarget();
				// A missing port becomes -1. A port that is not a decimal integer makes parseInt
				// throw NumberFormatException, which ends initialize and leaves newImportFactory
				// without a factory.
				int nUserSidePort = (connection.getPort() == null) ? -1 : Integer.parseInt(connection.getPort());
				String type = connection.getType();
				
				DiscoveredUnit targetSide = (DiscoveredUnit)m_units.get(targetName);
				
				if (targetSide == null)
				{
					// do not create stand-alone; a connection cannot be made
					// without both the user side and the target side
					continue;
				}
				
				// A non-empty custom label wins. Otherwise the port number is used as text: port
				// "3" gives "3", and no port gives "-1".
				String szUserSideLabel = connection.getCustomPortLabel() != null &&
									     connection.getCustomPortLabel().length() > 0 ?
									     connection.getCustomPortLabel() : Integer.toString(nUserSidePort);
				// The target side always gets port -1 and label "-1", whatever the connection
				// element says.
				String szTargetSideLabel = "-1";
				
				DiscoveredConnection discoveredConnection =
					new DiscoveredConnection(userSide,
							 nUserSidePort,
							 szUserSideLabel,
							 targetSide,
							 Integer.parseInt(szTargetSideLabel),
							 "",
							 "",
							 ImportAdapter.getUnitConnectionType(type),
							 null);
				
				// The connection is attached only to the user side. The target unit's own
				// connection list is not changed here.
				userSide.addConnection(discoveredConnection);
			}
		}
	}
}
