/*
 * Converts parsed import elements (units, unit groups, authentication servers, users, user groups,
 * localities and access rights) into DiscoveredUnit, DiscoveredUnitGroup, DiscoveredUserRight and
 * server model objects. Most conversions copy each present, non-empty element field either into a
 * Properties map under the key the target type reads, or into setters of a model object obtained
 * from GlobalInjectService. A set of static lookup methods turns the import's text values into
 * integer codes, and each one falls back to a default code when the text is unknown. Unit device
 * types are resolved through a TypeMapping database lookup, and access rights are resolved by
 * reflection on constants in Rights. All methods are static, and the only shared state is the
 * trace tag.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import com.valtarex.dsview.server.auth.AuthenticatorActiveDirectory;
import com.valtarex.dsview.server.auth.AuthenticatorLdap;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.SiteLocDept;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnitGroup;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUserRight;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;

/** 
* Adapter class for converting import model elements in to DiscoveredUnit and server model objects
* that can be processed by existing code.  
*/
public class ImportAdapter {
    /**
     * Context tag passed to every Trace log call in this class, so that import errors can be told
     * apart in the log.
     */
    private static final String TRACE_CONTEXT = "ImportAdapter";

    /**
     * The private constructor keeps the class from being instantiated, because all of its members
     * are static.
     */
    private ImportAdapter(){	
    }

    /**
     * Builds a Properties map from the unit element and wraps it in a DiscoveredUnit. The unit
     * type string picks the unitType and category codes by substring match, and "appliance" is
     * checked before "cascade". For example, "cascade-switch" gives 3/3, "appliance" gives 1/1,
     * and anything else, including "Appliance" because indexOf is case-sensitive, gives the
     * default 2/2. Optional text fields are copied only when non-null and non-empty, so missing
     * values leave their keys absent rather than blank.
     */
    public static DiscoveredUnit asDiscoveredUnit(UnitElement unitElement) throws UnitTypeException {
    	Properties props = new Properties();
    	// Remembers the chosen category so the later type lookup can be skipped for the default
    	// category 2.
    	int deviceType = -1;
    	//unittype and category are known, need to convert
    	if (unitElement.getUnitType().indexOf("appliance") >= 0) {
    		props.setProperty("unitType", String.valueOf(1));
    		props.setProperty("category", String.valueOf(1));
    		deviceType = 1;
    	} else if (unitElement.getUnitType().indexOf("cascade") >= 0) {
    		props.setProperty("unitType", String.valueOf(3));
    		props.setProperty("category", String.valueOf(3));
    		deviceType = 3;
    	} else {
    		// default
    		props.setProperty("unitType", String.valueOf(2));
    		props.setProperty("category", String.valueOf(2));
    		deviceType = 2;
    	}

		//description
		if ((unitElement.getDescription() != null) && (StringUtilities.isNotEmpty(unitElement.getDescription()))) {
			props.setProperty("description", unitElement.getDescription());
		}

		//if hardware element exists, read in items from it
		if (unitElement.getHardwareInfo() != null) {
			// The hardware fields are read only when the hardware sub-element exists, so a unit
			// without one simply lacks the modelNumber, partNumber, serialNumber and assetTag
			// keys.
			HardwareInfoElement hardware = unitElement.getHardwareInfo();
			
			//modelnumber
			if ((hardware.getModelNumber() != null) && (StringUtilities.isNotEmpty(hardware.getModelNumber()))) {
				props.setProperty("modelNumber", hardware.getModelNumber());
			}
			//partnumber
			if ((hardware.getPartNumber() != null) && (StringUtilities.isNotEmpty(hardware.getPartNumber()))) {
				props.setProperty("partNumber", hardware.getPartNumber());
			}
			//serialnumber
			if ((hardware.getSerialNumber() != null) && (StringUtilities.isNotEmpty(hardware.getSerialNumber()))) {
				props.setProperty("serialNumber", hardware.getSerialNumber());
			}
			//assettagnumber
			if ((hardware.getAssetTagNumber() != null) && (StringUtilities.isNotEmpty(hardware.getAssetTagNumber()))) {
				props.setProperty("assetTag", hardware.getAssetTagNumber());
			}
		}
		if ((unitElement.getName() != null) && (StringUtilities.isNotEmpty(unitElement.getName()))) {
			props.setProperty("name", unitElement.getName());
		}
		//ipaddress1
		if (unitElement.getIpAddress() != null) {
			// Unlike the other text fields, the IP address is only null-checked, so an empty
			// string is still stored under ipAddress1.
			props.setProperty("ipAddress1", unitElement.getIpAddress());
		}
		//accountinfo
		if ((unitElement.getAccountInfo() != null) && (StringUtilities.isNotEmpty(unitElement.getAccountInfo()))) {
			props.setProperty("accountInfo", unitElement.getAccountInfo());
		}

		//if first contact element exists, read in items from it
		if (unitElement.getPrimaryContact() != null) {
			// The primary and secondary contacts map to separate key prefixes ("firstContact" and
			// "secondContact"), so the two never overwrite each other.
			ContactInfoElement contact = unitElement.getPrimaryContact();
			//contactname
			if ((contact.getContactName() != null) && (StringUtilities.isNotEmpty(contact.getContactName())))  {
				props.setProperty("firstContactName", contact.getContactName());
			}
			//contactPhone
			if ((contact.getContactPhone() != null) && (StringUtilities.isNotEmpty(contact.getContactPhone()))) {
				props.setProperty("firstContactPhone", contact.getContactPhone());
			}
		}

		//if second contact element exists, read in items from it
		if (unitElement.getSecondaryContact() != null) {
			ContactInfoElement contact = unitElement.getSecondaryContact();
			//contactname
			if ((contact.getContactName() != null) && (StringUtilities.isNotEmpty(contact.getContactName())))  {
				props.setProperty("secondContactName", contact.getContactName());
			}
			//contactPhone
			if ((contact.getContactPhone() != null) && (StringUtilities.isNotEmpty(contact.getContactPhone()))) {
				props.setProperty("secondContactPhone", contact.getContactPhone());
			}
		}

		//browserURL
		if ((unitElement.getBrowserURL() != null) && (StringUtilities.isNotEmpty(unitElement.getBrowserURL()))) {
			props.setProperty("browserURL", unitElement.getBrowserURL());
		}

		//customfield0
		if ((unitElement.getCustomField0() != null) && (StringUtilities.isNotEmpty(unitElement.getCustomField0()))) {
			props.setProperty("custom0", unitElement.getCustomField0());
		}
		//customfield1
		if ((unitElement.getCustomField1() != null) && (StringUtilities.isNotEmpty(unitElement.getCustomField1()))) {
			props.setProperty("custom1", unitElement.getCustomField1());
		}
		//customfield2
		if ((unitElement.getCustomField2() != null) && (StringUtilities.isNotEmpty(unitElement.getCustomField2()))) {
			props.setProperty("custom2", unitElement.getCustomField2());		
		}
		//notes
		if ((unitElement.getNotes() != null) && (StringUtilities.isNotEmpty(unitElement.getNotes()))) {
			props.setProperty("notes", unitElement.getNotes());
		}

		//telnetPort ... validate port
		if ((unitElement.getTelnetPort() != null) && (validTelnetPort(unitElement.getTelnetPort()))) {
			// The port is stored as decimal text only after validTelnetPort accepts it. For
			// example, 23 is kept, while 0 or 70000 are dropped silently with no error.
			props.setProperty("telnetPort", String.valueOf(unitElement.getTelnetPort()));
		}

		if (unitElement.getType() != null) {
			//type
			if (deviceType != 2) {
				// Only categories 1 and 3 get a "type" key, and this is the only step that can
				// throw UnitTypeException. A default-category unit therefore never needs a
				// TypeMapping entry.
				props.setProperty("type", getDeviceType(unitElement.getType()));
			}
		}
		
        // Department, location and site are copied as text. The separate asDept, asLoc and asSite
        // methods build the matching SiteLocDept records.
        if(unitElement.getDepartment() != null && StringUtilities.isNotEmpty(unitElement.getDepartment())) {
            props.setProperty("department", String.valueOf(unitElement.getDepartment()));
        }
        if(unitElement.getLocation() != null && StringUtilities.isNotEmpty(unitElement.getLocation())) {
            props.setProperty("location", String.valueOf(unitElement.getLocation()));
        }
        if(unitElement.getSite() != null && StringUtilities.isNotEmpty(unitElement.getSite())) {
            props.setProperty("site", String.valueOf(unitElement.getSite()));
        }
        
		DiscoveredUnit discoveredUnit = new DiscoveredUnit(props);
		return discoveredUnit;
	}

    /**
     * Creates a UnitGroup from the injection service, names it after the element, and adds each
     * unit entry by name. Every element in getUnits() must be a String, or the cast fails with
     * ClassCastException.
     */
    public static DiscoveredUnitGroup asDiscoveredUnitGroup(UnitGroupElement unitGroupElement) {
		UnitGroup unitGroup = GlobalInjectService.getService(UnitGroup.class);
		unitGroup.setName(unitGroupElement.getName());
		DiscoveredUnitGroup discoverdUnitGroup = new DiscoveredUnitGroup(unitGroup);
		for (Iterator iter = unitGroupElement.getUnits().iterator(); iter.hasNext();) {
			discoverdUnitGroup.addUnit((String)iter.next());
		}
		return discoverdUnitGroup;
    }

   	/**
   	 * Builds a model AuthServer whose numeric type comes from getAuthServerType. The same string
   	 * comparisons then choose which protocol-specific properties are added. Both use the same
   	 * fallback, so any type other than LDAP, ActiveDirectory or Radius is treated as TACACS+ for
   	 * both the type code (7) and the property set.
   	 */
   	public static com.valtarex.dsview.server.model.AuthServer asModelAuthServer(AuthenticationServerElement authServerElement) {

    	com.valtarex.dsview.server.model.AuthServer modelAuthServer = new com.valtarex.dsview.server.model.AuthServer();
    	//set name and type from element
		modelAuthServer.setName(authServerElement.getName());
		modelAuthServer.setType(getAuthServerType(authServerElement.getType()));
		Properties props = new Properties();
		// Host and port are set here for every server type. Properties rejects null values, so
		// both must be present on the element.
		props.setProperty("host", authServerElement.getHostname());
		props.setProperty("port", authServerElement.getPort());
		if (authServerElement.getType().equals("LDAP")) {
			setLdapAuthProperties(authServerElement, props);
		} else if (authServerElement.getType().equals("ActiveDirectory")) {
			setActiveDirProperties(authServerElement, props);
		 }  else if (authServerElement.getType().equals("Radius")) {
			setRadiusProperties(authServerElement, props);
		} else { //TACACS+
			setTacacsPlusProperties(authServerElement, props);
		}
		
		modelAuthServer.setProperties(props);
		return modelAuthServer;
	}
   
    /**
     * Names the injected UserGroup and sets its preemption level from the element. When no level
     * is given, the level defaults to 1.
     */
    public static UserGroup asModelUserGroup(UserGroupElement userGroupElement) {
    	UserGroup modelUserGroup = GlobalInjectService.getService(UserGroup.class); 

    	modelUserGroup.setName(userGroupElement.getUserGroupName());
		if (userGroupElement.getPreemptionLevel() != null) {
			modelUserGroup.setPreemptionLevel(Integer.valueOf(userGroupElement.getPreemptionLevel()));
		} else {
			modelUserGroup.setPreemptionLevel(1);
		}

    	return modelUserGroup;
    }

    /**
     * Copies each non-null user field onto an injected User, so fields absent from the import keep
     * whatever value the injected object already holds. Note that the personal mobile phone goes
     * to setMobilePhone and the business mobile phone goes to setMobileBusinessPhone. The
     * preemption level defaults to 1 when missing, the same as for user groups.
     */
    public static User asModelUser(UserElement userElement) {
    	User modelUser = GlobalInjectService.getService(User.class); 

    	modelUser.setName(userElement.getUserName());
		if (userElement.getBusinessAddress() != null) {
			modelUser.setBusinessAddress(userElement.getBusinessAddress());
		}
		if (userElement.getBusinessMobilePhone() != null) {
			modelUser.setMobileBusinessPhone(userElement.getBusinessMobilePhone());
		}
		if (userElement.getBusinessPager() != null) {
			modelUser.setBusinessPager(userElement.getBusinessPager());
		}
		if (userElement.getBusinessPhone() != null) {
			modelUser.setBusinessPhone(userElement.getBusinessPhone());
		}
		if (userElement.getCustom0() != null) {
			modelUser.setCustom0(userElement.getCustom0());
		}
		if (userElement.getCustom1() != null) {
			modelUser.setCustom1(userElement.getCustom1());
		}
		if (userElement.getCustom2() != null) {
			modelUser.setCustom2(userElement.getCustom2());
		}
		if (userElement.getCustom3() != null) {
			modelUser.setCustom3(userElement.getCustom3());
		}
		if (userElement.getCustom4() != null) {
			modelUser.setCustom4(userElement.getCustom4());
		}
		if (userElement.getCustom5() != null) {
			modelUser.setCustom5(userElement.getCustom5());
		}
		if (userElement.getEmail0() != null) {
			modelUser.setEmail0(userElement.getEmail0());
		}
		if (userElement.getEmail1() != null) {
			modelUser.setEmail1(userElement.getEmail1());
		}
		if (userElement.getEmail2() != null) {
			modelUser.setEmail2(userElement.getEmail2());
		}
		if (userElement.getEmail3() != null) {
			modelUser.setEmail3(userElement.getEmail3());
		}
		if (userElement.getEmail4() != null) {
			modelUser.setEmail4(userElement.getEmail4());
		}
		if (userElement.getEmail5() != null) {
			modelUser.setEmail5(userElement.getEmail5());
		}
		if (userElement.getFullName() != null) {
			modelUser.setFullName(userElement.getFullName());
		}
		if (userElement.getHomeAddress() != null) {
			modelUser.setHomeAddress(userElement.getHomeAddress());
		}
		if (userElement.getHomePhone() != null) {
			modelUser.setHomePhone(userElement.getHomePhone());
		}
		if (userElement.getNotes() != null) {
			modelUser.setNotes(userElement.getNotes());
		}
		if (userElement.getPersonalMobilePhone() != null) {
			modelUser.setMobilePhone(userElement.getPersonalMobilePhone());
		}
		if (userElement.getPreemptionLevel() != null) {
			modelUser.setPreemptionLevel(Integer.valueOf(userElement.getPreemptionLevel()));
		} else {
			modelUser.setPreemptionLevel(1);
		}
		
    	return modelUser;
    }

    /**
     * Builds a site record with locality type 1 and uses the unit name as its description. Unlike
     * asDept and asLoc, it sets these without checking that the site value is present.
     */
    public static SiteLocDept asSite(UnitElement unitElement) {
    	SiteLocDept site = GlobalInjectService.getService(SiteLocDept.class);  
		site.setName(unitElement.getSite());
		site.setType(1);
		site.setDescription(unitElement.getName());
    	return site;
    }

    /**
     * Builds a department record with locality type 2. When the unit has no department, the
     * injected object is returned with no name, type or description set.
     */
    public static SiteLocDept asDept(UnitElement unitElement) {
    	SiteLocDept dept = GlobalInjectService.getService(SiteLocDept.class);
		if (unitElement.getDepartment() != null) {
			dept.setName(unitElement.getDepartment());
			dept.setType(2);
			dept.setDescription(unitElement.getName());
		}
    	return dept;
    }

    /**
     * Builds a location record with locality type 3, the value getLocalityType returns for
     * anything other than "site" or "dept". A null location leaves the record unset.
     */
    public static SiteLocDept asLoc(UnitElement unitElement) {
    	SiteLocDept loc = GlobalInjectService.getService(SiteLocDept.class);
		if (unitElement.getLocation() != null) {
			loc.setName(unitElement.getLocation());
			loc.setType(3);
			loc.setDescription(unitElement.getName());
		}
    	return loc;
    }
    
    /**
     * Gathers every right element of the access-right entry into a single Rights object, which is
     * added to the result once. The group name comes from the element, and the target name comes
     * from the caller.
     */
    public static DiscoveredUserRight getDiscoveredUserRight(String targetName, AccessRightElement accessRightElement) {
		DiscoveredUserRight discoveredUserRight = new DiscoveredUserRight();
		discoveredUserRight.setGroupName(accessRightElement.getName());  //target group name
		discoveredUserRight.setTargetName(targetName);
		Rights rights = new Rights();
		for (Iterator iter = accessRightElement.getRightElements().iterator(); iter.hasNext();) {
			RightElement rightElement = (RightElement)iter.next();
			// Rights whose names or states are not recognised are skipped inside setAccessRight,
			// so one bad entry does not stop the others from being applied.
			setAccessRight(rights, rightElement);
		}
		discoveredUserRight.addRight(rights);
		return discoveredUserRight;
    }

	/**
	 * Writes the TACACS+ secret, the authentication type code and the group authentication method
	 * code. The optional group service, protocol and attribute name are added only when non-null,
	 * because Properties does not accept null values.
	 */
	static void setTacacsPlusProperties(TacacsPlusAuthServer server, Properties props) {
		props.setProperty("secret", server.getSecret());
    	props.setProperty("tacacsAuthType", String.valueOf(getTacacsAuthType(server.getAuthType())));

    	//set group auth
		props.setProperty("tacacsGroupAuthType", String.valueOf(getGroupAuthMethodType(server.getGroupAuthMethod())));
		if (server.getGroupService() != null) {
   		   	props.setProperty("tacacsGroupService", server.getGroupService());
		}

		if (server.getGroupProtocol() != null) {
   		   	props.setProperty("tacacsGroupProtocol", server.getGroupProtocol());
		}

   	    if (server.getGroupAttributeName() != null) {
        	props.setProperty("tacacsGroupAttributeName", server.getGroupAttributeName());
    	}
	}
	
	/**
	 * RADIUS needs only the shared secret and the authentication type code. For example,
	 * "MS-CHAP2" becomes "3".
	 */
	static void setRadiusProperties(RadiusAuthServer server, Properties props) {
    	props.setProperty("secret", server.getSecret());
    	props.setProperty("radiusAuthType",String.valueOf(getRadiusAuthType(server.getAuthType())));
	}
	
	/**
	 * Writes host and port again from the Active Directory element, then the domain and the group
	 * and user search folders. SSL is on for any mode other than the exact string "NoSSL".
	 */
	static void setActiveDirProperties(ActiveDirectoryAuthServer server, Properties props) {
		props.setProperty("host", server.getHostname());		
		props.setProperty("port", server.getPort());
		props.setProperty("domain", server.getDomain());
		// This first value for useGC is replaced when the key is set to "true" a few lines later.
		props.setProperty("useGC", server.getSearchGroupDN()); //flag set below
		props.setProperty("adGroupFolder", server.getSearchGroupDN());
		props.setProperty("adUserFolder", server.getSearchUserDN()); 

		//hard code this
		props.setProperty("useGC","true");

		boolean useSSL = !server.getSSLMode().equals("NoSSL");
		props.setProperty("ssl", Boolean.toString(useSSL));

		// Browse credentials are stored only for non-anonymous browsing. Otherwise the anonymous
		// browse state constant is stored instead, and no user or password keys are written.
		if (!server.browseAnonymous()) {
			//set the browse username and password
  		   	props.setProperty("browseUser", server.getBrowseUserName());
  		   	props.setProperty("browsePassword", server.getBrowseUserPassword());
		} else {
			//set anonymous
  		   	props.setProperty("browse", AuthenticatorActiveDirectory.BROWSE_STATE_ANONYMOUS.toString());
		}
	}

	/**
	 * Maps the LDAP element onto the authenticator's keys: connection settings, user search base,
	 * key, class and display attributes, and the group search base, class and membership
	 * attributes. Referral chasing is always turned off.
	 */
	static void setLdapAuthProperties(LdapAuthServer server, Properties props) {
		boolean useSSL = !server.getSSLMode().equals("NoSSL");
		
		props.setProperty("host", server.getHostname());		
		props.setProperty("port", server.getPort());
		props.setProperty("ssl", Boolean.toString(useSSL));
		props.setProperty("referralChasing", "false");

		//if ssl, set a default IP address entry
		if (useSSL) {
			props.setProperty("ip.0", "0.0.0.0");
		}

		props.setProperty("userBaseDN", server.getSearchBaseUserDN());

		props.setProperty("userKeyAttr", server.getUserKeyAttribute());

		props.setProperty("userClass", server.getUserObject());
		props.setProperty("userDisplayAttr", server.getUserNameAttribute());

		props.setProperty("groupBaseDN", server.getSearchBaseGroupDN());
		props.setProperty("groupClass", server.getGroupObject());
		props.setProperty("groupRefAttr", server.getMemberAttribute());
		props.setProperty("groupUserRefAttr", server.getUserNameMemberAttribute());

		// Non-anonymous servers use the bind user name and password as their browse credentials.
		// Anonymous ones get AuthenticatorLdap's anonymous browse state instead.
		if (!server.browseAnonymous()) {
			//set the browse username and password
  		   	props.setProperty("browseUser", server.getBindUserName());
  		   	props.setProperty("browsePassword", server.getBindPassword());
		} else {
			//set anonymous
  		   	props.setProperty("browse", AuthenticatorLdap.BROWSE_STATE_ANONYMOUS.toString());
		}

	}

    /**
     * Maps a connection type name to its code by exact, case-sensitive match. For example, "Ipmi"
     * gives 5 but "ipmi" gives 0, and 0 is returned for any unknown name.
     */
    public static int getUnitConnectionType(String szType) {
        if (szType.equals("Kvm"))
            return 1;

        if (szType.equals("Serial"))
            return 2;

        if (szType.equals("Power"))
            return 3;

        if (szType.equals("Spc"))
            return 4;

        if (szType.equals("Ipmi"))
            return 5;

        if (szType.equals("KvmDvcEmb"))
            return 6;

        if (szType.equals("KvmNecIpf"))
            return 7;

        if (szType.equals("KvmDellDrac"))
            return 8;

		if (szType.equals("IbmRsa"))
            return 9;

        if (szType.equals("Cli"))
            return 10;

        if (szType.equals("Pmd"))
            return 11;

        if (szType.equals("Sol"))
            return 12;

        if (szType.equals("TerminalServices"))
            return 13;

        if (szType.equals("Vnc"))
            return 14;

        if (szType.equals("Xterm"))
            return 15;

        if (szType.equals("Nx"))
            return 16;

		return 0;
    }

  	/**
  	 * Returns 2 for "LDAP", 3 for "ActiveDirectory", 4 for "Radius", and 7 for everything else.
  	 */
  	public static int getAuthServerType(String szType) {
		if (szType.equals("LDAP")) {
			return 2;
		} else if (szType.equals("ActiveDirectory")) { 
			return 3;
		} else if (szType.equals("Radius")) {
			return 4;
		} else {  //TACACS+
			return 7;
		}
	}

    /**
     * The match ignores case, so "chap" and "CHAP" both give 1. Unknown types, including an empty
     * string, give 0.
     */
    public static int getRadiusAuthType(String szType) {
		if (szType.equalsIgnoreCase("CHAP")) 
			return 1;
		else if (szType.equalsIgnoreCase("MS-CHAP")) 
			return 2;
		else if (szType.equalsIgnoreCase("MS-CHAP2")) 
			return 3;

		return 0;
	}

    /**
     * This works like the RADIUS mapping but has no "MS-CHAP2" case, so that value gives 0 here.
     */
    public static int getTacacsAuthType(String szType) {
		if (szType.equalsIgnoreCase("CHAP")) 
			return 1;
		else if (szType.equalsIgnoreCase("MS-CHAP")) 
			return 2;

		return 0;
	}

    /**
     * Returns 1 for "site", 2 for "dept", and 3 for any other value. These are the same type codes
     * asSite, asDept and asLoc assign.
     */
    public static int getLocalityType(String szType) {
        if (szType.equals("site"))
            return 1;

        if (szType.equals("dept"))
            return 2;

        return 3;
    }

    /**
     * Maps the built-in user group names to role codes 1 to 5. Any other name, including different
     * capitalisation, is treated as a custom role with code 6.
     */
    public static int getRoleType(String szType) {
        if (szType.equals("Users")) {
            return 5;
        }
        if (szType.equals("Auditors")) {
            return 4;
        }
        if (szType.equals("User Administrators")) {
            return 2;
        }
        if (szType.equals("Appliance Administrators")) {
            return 3;
        }
        if (szType.equals("DSView Administrators")) {
            return 1;
        }
        
        //-- default to custom
        return 6;
    }
    
    /**
     * Returns the string key for the built-in group. Any name not matched, such as "Operators",
     * falls through to the DSView administrators key.
     */
    public static String getBuiltInRole(String szType) {
        if (szType.equals("Users")) {
            return "usergroups.built-in.users";
        }
        if (szType.equals("Auditors")) {
            return "usergroups.built-in.auditor";
        }
        if (szType.equals("User Administrators")) {
            return "usergroups.built-in.user.admin";
        }
        if (szType.equals("Appliance Administrators")) {
            return "usergroups.built-in.appliance.admin";
        }
        
        //-- default to DSView administrators
        return "usergroups.built-in.dsview.admin";
    }

    /**
     * Looks up the external unit type string in the UNIT_TYPE mapping and returns its internal
     * value as text. Both a missing mapping and a database error are turned into
     * UnitTypeException, so callers only need to handle that one exception type.
     */
    private static String getDeviceType(String szType) throws UnitTypeException {
    	TypeMapping typeMapping = null;
    	try  {
    		//use 0 for import
    		typeMapping = TypeMapping.findAvctTypeByExternalValue(TypeMapping.UNIT_TYPE, szType);
    		if (typeMapping == null) {
    			Trace.logInfo(TRACE_CONTEXT,  "getUnitType() - TypeMapping " + szType +  " is invalid.");
    			throw new UnitTypeException(szType);
    		}
    	}  catch (SQLException e) {
			Trace.logError(TRACE_CONTEXT,  "getUnitType() - SQLException " + e);
    		throw new UnitTypeException(e);
    	}
		return String.valueOf(typeMapping.getInternalValue());								
    }

   /**
    * Resolves the right name to a same-named public field of Rights and reads its static int value
    * as the flag. The state then sets the allow, deny or inherit flag. An unknown field is logged
    * and skipped, and a state other than "allow", "deny" or "inherit" changes nothing and is not
    * logged.
    */
   private static void setAccessRight(Rights rights, RightElement rightElement) {
    	//values are used to lookup the field value in the Rights class
    	String szRightName = rightElement.getName();
    	String szRightState = rightElement.getState();
       	Field field = null;
    	try {
    		field = Rights.class.getField(szRightName);
    		// getInt(null) reads the field statically, so the named field is expected to be a
    		// static int constant.
    		int nRightFlag = field.getInt(null);
    		if (szRightState.equals("allow"))
    			rights.setAllowFlag(nRightFlag, true);
    		else if (szRightState.equals("deny"))
    			rights.setDenyFlag(nRightFlag, true);
    		else if (szRightState.equals("inherit"))
    			rights.setInheritFlag(nRightFlag, true);
    	} catch (NoSuchFieldException ex) {
 			Trace.logError(TRACE_CONTEXT, ":getAuthTargetRights - NoSuchFieldException  " + ex);
    	} catch (IllegalAccessException ex) {
 			Trace.logError(TRACE_CONTEXT, ":getAuthTargetRights - IllegalAccessException  " + ex);
    	}	
    }

  /**
   * Returns -1 for unknown text so that it stays distinct from 0, which is a real code for
   * "Disable".
   */
  public static int getModemModeType(String szType) {
		if (szType.equals("Disable"))
			return 0;
		
		if (szType.equals("Enable"))
			return 1;

		if (szType.equals("Primary Network"))
			return 2;

		return -1;
	}

   /**
    * Returns 0 for "Modem" and 1 for "ISDN". As with the other modem lookups, unknown values give
    * -1 rather than a valid code.
    */
   public static int getModemDialType(String szType) {
		if (szType.equals("Modem"))
			return 0;
			
		if (szType.equals("ISDN"))
			return 1;

		return -1;
	}

    /**
     * Returns 0 for "PAP" and 1 for "CHAP". The match is case-sensitive, unlike the RADIUS and
     * TACACS+ lookups, so "chap" gives -1.
     */
    public static int getModemPPPAuthType(String szType) {
		if (szType.equals("PAP"))
			return 0;
			
		if (szType.equals("CHAP"))
			return 1;

		return -1;
	}

    /**
     * Returns 2 for group-name authentication and 1 for privilege-level authentication. Any other
     * value gives 0, which is written as tacacsGroupAuthType.
     */
    public static int getGroupAuthMethodType(String szType) {
		if (szType.equals("TACACS_GROUP_AUTH_GROUP_NAME"))
			return 2;
			
		if (szType.equals("TACACS_GROUP_AUTH_PRIV_LEVEL"))
			return 1;

		return 0;
	}

	/**
	 * Accepts the TCP port range 1 to 65535 inclusive. The Integer is unboxed for the comparison,
	 * so callers check for null first, as asDiscoveredUnit does.
	 */
	private static boolean validTelnetPort(Integer port) {
		if (port < 1 || port > 65535) {
			return false;
		}
		return true;
	
	}

}
