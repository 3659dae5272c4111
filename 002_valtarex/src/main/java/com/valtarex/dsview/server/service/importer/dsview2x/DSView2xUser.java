package com.valtarex.dsview.server.service.importer.dsview2x;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DSView2xUser
{
	private static final String TRACE_CONTEXT="DSView2xUser";
	
	public static final String  USER_NAME_PROPERTY                 = "UserName";
	public static final String  USER_TYPE_PROPERTY                 = "UserType"; 
	public static final String  USER_PART_PROPERTY                 = "UserNamePart";
	public static final String  DOMAIN_PART_PROPERTY               = "DomainNamePart"; 
	public static final String  AD_USER_PART_PROPERTY              = "AdUserNamePart";
	public static final String  AD_DOMAIN_PART_PROPERTY            = "AdDomainNamePart";
	public static final String  DSVIEW3X_ID_PROPERTY               = "DSView3xId";
	
	public static final String  USER_TYPE_INTERNAL_USER            = "InternalUser";
	public static final String  USER_TYPE_INTERNAL_GROUP           = "InternalGroup";
	public static final String  USER_TYPE_EVERYONE                 = "EveryoneGroup";
	public static final String  USER_TYPE_EXTERNAL                 = "External";
	public static final String  USER_TYPE_EXTERNAL_USER            = "ExternalUser";
	public static final String  USER_TYPE_EXTERNAL_GROUP           = "ExternalGroup";
	public static final String  USER_TYPE_LDAP_USER                = "LdapUser";
	
	/**
	 * Holds the name parts and the type. Absent keys read back as null through getProperty, so
	 * DomainNamePart stays unset when the name has no backslash.
	 */
	private Properties m_properties = new Properties();
	private List m_adminAccess = new ArrayList();
	private List m_userAccess = new ArrayList();
	
	private DSView2xUser()
	{
	}
	public DSView2xUser(String szUserName)
	{
		this();
		setProperty(USER_NAME_PROPERTY, szUserName);
		// Only the first backslash splits the name. "CORP\a\b" gives domain "CORP" and user "a\b",
		// while "\Everyone" gives an empty domain and user "Everyone".
		int nPos = szUserName.indexOf('\\');
		if (nPos < 0)
		{
			setProperty(USER_PART_PROPERTY, szUserName);
		} 
		else if (nPos == 0)
		{
			setProperty(DOMAIN_PART_PROPERTY, "");
			setProperty(USER_PART_PROPERTY, szUserName.substring(1));
		}
		else
		{
			setProperty(DOMAIN_PART_PROPERTY, szUserName.substring(0, nPos));
			setProperty(USER_PART_PROPERTY, szUserName.substring(nPos + 1));
		}
		// The order of checks matters. "\Everyone" is matched first and ignores case. The
		// "BUILTIN\" prefix is case-sensitive and must come before the generic domain test, or
		// such names would become External. A name whose only backslash is at position 0, other
		// than Everyone, fails the >0 test and falls to InternalUser.
		if (szUserName.equalsIgnoreCase("\\Everyone"))
		{
			setProperty(USER_TYPE_PROPERTY, USER_TYPE_EVERYONE);
		}
		else if (szUserName.startsWith("BUILTIN\\"))
		{
			setProperty(USER_TYPE_PROPERTY, USER_TYPE_INTERNAL_GROUP);
		}
		else if (szUserName.indexOf('\\') > 0)
		{
			setProperty(USER_TYPE_PROPERTY, USER_TYPE_EXTERNAL);
		}
		else
		{
			setProperty(USER_TYPE_PROPERTY, USER_TYPE_INTERNAL_USER);
		}
	}
	
	/**
	 * Returns the live list, so changes made by a caller alter what the role methods see.
	 */
	public List getAdminAccessUnits()
	{
		return m_adminAccess;
	}
	
	public List getUserAccessUnits()
	{
		return m_userAccess;
	}
	public void setProperty(String szKey, String szValue)
	{
		m_properties.setProperty(szKey, szValue);
	}
	
	public String getProperty(String szKey)
	{
		return getProperty(szKey, null);
	}
	
	public String getProperty(String szKey, String szDefault)
	{
		return m_properties.getProperty(szKey, szDefault);
	}	
	
	public void setAdUserName(String szName)
	{
		// Null or empty input is ignored, leaving any earlier AD parts in place.
		if ((szName == null) || (szName.length() == 0))
		{
			return;
		}
		String[] aszSplit = szName.split("@");
		setProperty(AD_USER_PART_PROPERTY, aszSplit[0]);
		if (aszSplit.length == 2)
		{
			setProperty(AD_DOMAIN_PART_PROPERTY, aszSplit[1]);
		}
	}
	
	public void addPermission(DSView2xNode node, String szAdminPriv)
	{
		// Only "Y", in any case, grants admin access; every other string goes to the user list,
		// and a null privilege throws NullPointerException.
		addPermission(node, szAdminPriv.equalsIgnoreCase("Y"));
	}
	
	/**
	 * Nothing checks for duplicates, so the same node can be added to a list twice.
	 */
	public void addPermission(DSView2xNode node, boolean bAdminAccess)
	{
		if (bAdminAccess)
		{
			m_adminAccess.add(node);
		}
		else
		{
			m_userAccess.add(node);
		}
	}
	
	public void clearRemovedNodes()
	{
		// Removal goes through Iterator.remove, so pruning during the loop does not throw
		// ConcurrentModificationException.
		Iterator nodeIterator = m_adminAccess.iterator();
		while (nodeIterator.hasNext())
		{
			DSView2xNode node = (DSView2xNode)nodeIterator.next();
			if (node.isRemoved())
			{
				nodeIterator.remove();
			}
		}
		nodeIterator = m_userAccess.iterator();
		while (nodeIterator.hasNext())
		{
			DSView2xNode node = (DSView2xNode)nodeIterator.next();
			if (node.isRemoved())
			{
				nodeIterator.remove();
			}
		}
	}
	
	/**
	 * With no admin nodes the result is 5. The admin list must hold every appliance-related node
	 * in the archive (nodes with a null type are skipped), otherwise the result is 5. It is then 1
	 * if the archive's top-level node is in the list, else 3. For example, an archive with two
	 * appliance-related nodes and admin rights on only one gives 5.
	 */
	public int determineDSView3xUserRole(DSView2xArchive archive)
	{
		/* Determine if this user can access all appliances */
		boolean bApplianceAdmin = true;
		/*
		 * If they don't have any  priveleges ie. they can't access any nodes within the 
		 * multidrop hierarchy, then this is a user level admin.
		 */
		if (m_adminAccess.size() <= 0)
		{
			return 5;
		}
		Iterator nodeIterator = archive.getNodeIterator();
		while (nodeIterator.hasNext())
		{
			Map.Entry nodeEntry = (Map.Entry)nodeIterator.next();
			DSView2xNode node = (DSView2xNode)nodeEntry.getValue();
			DSView2xNodeType nodeType = node.getNodeType();
			if (nodeType == null)
			{
				continue;
			}
			// An archive with no appliance-related nodes leaves bApplianceAdmin true, so such a
			// user goes straight on to the top-level test.
			if (nodeType.m_bApplianceRelated)
			{
				/* see if the admin can access this node */
				if (!m_adminAccess.contains(node))
				{
					bApplianceAdmin = false;
					break;
				}
			}
		}
		if (!bApplianceAdmin)
		{
			return 5;
		}
		
		/* 
		 * Determine if this is an DSView System Administrator
		 * They must have access to the top of the hierarchy if they 
		 * are a DSView System Administrator
		 */
		DSView2xNode topLevelNode = archive.getTopLevelNode();
		if (topLevelNode != null)
		{
			if (m_adminAccess.contains(topLevelNode))
			{
				return 1;
			}
		}
		
		return 3;
	}

	/**
	 * Needs no archive. The first admin node reporting isTopLevelNode returns 1 at once. Otherwise
	 * the result is 3 if any admin node's type is a supported appliance, else 5. Nodes with a null
	 * type are skipped only after the top-level test.
	 */
	public int determineDSView3xUserRolePhase1()
	{
		/* 
		 * Used during Phase 1 to determine if this is an DSView System Administrator
		 * They must have access to the top of the hierarchy if they 
		 * are a DSView System Administrator
		 */
		boolean bApplianceAdmin = false;
		/*
		 * If they don't have any  priveleges ie. they can't access any nodes within the 
		 * multidrop hierarchy, then this is a user level admin.
		 */
		if (m_adminAccess.size() <= 0)
		{
			return 5;
		}
		Iterator nodeIterator = m_adminAccess.iterator();
		while (nodeIterator.hasNext())
		{
			DSView2xNode node = (DSView2xNode)nodeIterator.next();
			if (node.isTopLevelNode())
			{
				return 1;
			}
			DSView2xNodeType nodeType = node.getNodeType();
			if (nodeType == null)
			{
				continue;
			}
			if (nodeType.m_bDSView3xSupportedAppliance)
			{
				/* 
				 * If this admin has has rights to access at lease one DSView3x Appliance
				 * then make it a virtual user admin.
				 */
				bApplianceAdmin = true;
			}
		}
		if (bApplianceAdmin)
		{
			return 3;
		}
		return 5;
	}
	
	@Override
	public String toString()
	{
		// The "" defaults make unset properties print as empty brackets rather than "null".
		String szValue = "DSView2xUser UserName[" + getProperty(USER_NAME_PROPERTY, "") + "] " + 
				"UserType[" + getProperty(USER_TYPE_PROPERTY, "") + "] " + 
				"DomainNamePart[" + getProperty(DOMAIN_PART_PROPERTY, "") + "] " + 
				"UserNamePart[" + getProperty(USER_PART_PROPERTY, "") + "] " + 
				"AdUserNamePart[" + getProperty(AD_USER_PART_PROPERTY, "") + "] " + 
				"AdDomainNamePart[" + getProperty(AD_DOMAIN_PART_PROPERTY, "") + "] ";
		szValue += " Admin Access Count[" + m_adminAccess.size() + "] Nodes[";
		Iterator nodeIterator = m_adminAccess.iterator();
		while (nodeIterator.hasNext())
		{
			DSView2xNode node = (DSView2xNode)nodeIterator.next();
			// Each name is followed by a comma, so the list ends with a trailing comma before "]".
			szValue += node.getProperty("FullName") + ",";
		}
		szValue += "]";
		szValue += " User Access Count[" + m_userAccess.size() + "] Nodes[";
		nodeIterator = m_userAccess.iterator();
		while (nodeIterator.hasNext())
		{
			DSView2xNode node = (DSView2xNode)nodeIterator.next();
			szValue += node.getProperty("FullName") + ",";
		}
		szValue += "]";
		return szValue;
	}
	/**
	 * Same header as toString but with counts only, no node names.
	 */
	public String toStringShort()
	{
		String szValue = "DSView2xUser UserName[" + getProperty(USER_NAME_PROPERTY, "") + "] " + 
				"UserType[" + getProperty(USER_TYPE_PROPERTY, "") + "] " + 
				"DomainNamePart[" + getProperty(DOMAIN_PART_PROPERTY, "") + "] " + 
				"UserNamePart[" + getProperty(USER_PART_PROPERTY, "") + "] " + 
				"AdUserNamePart[" + getProperty(AD_USER_PART_PROPERTY, "") + "] " + 
				"AdDomainNamePart[" + getProperty(AD_DOMAIN_PART_PROPERTY, "") + "] ";
		szValue += " Admin Access Count[" + m_adminAccess.size() + "]";
		szValue += " User Access Count[" + m_userAccess.size() + "]";
		return szValue;
	}
	
	
}
