/*
 * Declares the read-only queries a prepared import answers: lookups by name, name lists, counts,
 * snapshot lists and association maps for units, unit groups, users, user groups, auth servers,
 * sites, departments, locations, access rights, dial-back settings and import errors.
 */
package com.valtarex.dsview.server.service.importer.generic;

import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnitGroup;

import java.util.List;
import java.util.Map;

public interface ImportFactoryService
{
	/**
	 * In ImportFactory, these list getters return copies, while the name arrays and counts read
	 * the maps directly.
	 */
	public List getUnits();
	public String[] getUnitNames();
	public DiscoveredUnit getUnitByName(String szUnitName);
	public int getUnitCount();
	
	public List getUsers();
	public String[] getUserNames();
	public User getUserByName(String szUserName);
	/**
	 * The key is a username, and the result is the list of group names taken from that user's
	 * element.
	 */
	public List getUserGroupToUserAssociation(String szUsername);
	public Map getUserToUserGroupMappings();
	public int getUserCount();

	public List getUserGroups();
	public String[] getUserGroupNames();
	public UserGroup getUserGroupByName(String szUserGroupName);
	public int getUserGroupCount();

	public AuthServer getAuthServerToUserGroupAssociation(String szUserGroupName);
	public Map getAuthServerToUserGroupMappings();

	/**
	 * The key is a user group name, and the result is the group's role followed by its member
	 * names.
	 */
	public List getUserToUserGroupAssociation(String szUserGroupName);
	public Map getUserGroupToUserMappings();
	
	public List getUnitGroups();
	public String[] getUnitGroupNames();
	public DiscoveredUnitGroup getUnitGroupByName(String szUnitGroupName);
	public int getUnitGroupCount();
	
	public List getAuthServers();
	public String[] getAuthServerNames();
	public AuthServer getAuthServerByName(String szAuthServerName);
	public int getAuthServerCount();
	public AuthServer getAuthServerToUserAssociation(String szUsername);
	public Map getAuthServerToUserMappings();
	
	public List getSites();
	public SiteLocDept getSiteForUnit(String szUnitName);

	public List getDepts();
	public SiteLocDept getDeptForUnit(String szUnitName);
	
	public List getLocs();
	public SiteLocDept getLocForUnit(String szUnitName);
	
	/**
	 * ImportFactory returns unmodifiable views of its own lists for these four.
	 */
	public List getUnitUserAccessRights();
	public List getUnitGroupUserAccessRights();
	public List getUnitUserGroupAccessRights();
	public List getUnitGroupUserGroupAccessRights();

	public Map getUnitDialBackProperties(String szUnitName);
	
	/**
	 * Holds the non-fatal problems found while preparing: units with an invalid type and unit
	 * groups whose parent is missing.
	 */
	public List getImportErrorList();
}
