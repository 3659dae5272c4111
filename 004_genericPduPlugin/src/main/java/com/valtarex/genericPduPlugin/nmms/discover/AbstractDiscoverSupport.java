package com.valtarex.genericPduPlugin.nmms.discover;

import com.valtarex.genericPduPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * implementation of interface for methods involved in discovery of devices.
 */
public abstract class AbstractDiscoverSupport implements
		DiscoverFeatureInterface {

	/** Reference to NMM instance that owns the SNMP discover feature. */
	protected Nmm m_nmm;

	/** Default appliance name regular expression pattern. */
	protected String m_szApplianceNamePattern = "";

	/** Power TD name regular expressions. */
	protected Properties m_powerTdNamePatterns = new Properties();

	/** Serial TD name regular expression. */
	protected String m_szSerialTdNamePattern = "";

	/** Cascade power device factory default name regular expressions. */
	protected Properties m_cascadePowerNamePatterns = new Properties();

	/** SOL TD name regular expression. */
	protected String m_szSolTdNamePattern = "";

	/** Index of MAC address in default appliance name. */
	protected int m_nApplianceMacIndex = -1;

	/** Index of MAC address in default power TD names. */
	protected int m_nPowerTdMacIndex = -1;

	/** Index of MAC address in default serial TD name. */
	protected int m_nSerialTdMacIndex = -1;

	/** Index of MAC address in default cascade device names. */
	protected int m_nCascadePowerMacIndex = -1;

	/** Index of MAC address in default SOL TD name. */
	protected int m_nSolTdMacIndex = -1;

	/* Matches factory default video TD names on KVM switches */
	protected String m_szVideoTdNamePattern = "";

	/* Matches factory default cascaded video TD names on KVM switches */
	protected String m_szCascadedVideoTdNamePattern = "";

	/** The OID of the integer column that acts as the index in the SPC table. */
	protected String m_szSpcTableIndexOid = "";

	/** The OID of the integer column holding the status of the SPC table. */
	protected String m_szSpcTableStatusOid = "";

	/** The OID of the integer column holding the number of ports on the SPC table. */
	protected String m_szSpcTablePortsInstalledOid = "";

	/** The OID of the integer column holding the port number in the SPC table. */
	protected String m_szSpcTablePortNumberOid = "";

	/** The OID of the integer column holding the number of SPC in the SPC table. */
	protected String m_szSpcTableSpcNumberOid = "";

	/** The OID of the details table holding the name in the SPC table. */
	protected String m_szSpcTableSpcNameOid = "";

	/**
	 * The OID of the details table holding the manufacturer (vendor) in the SPC table.
	 */
	protected String m_szSpcTableVendorOid = "";

	/** The OID of the details table holding the model in the SPC table. */
	protected String m_szSpcTableModelOid = "";

	/** The major version of the PMD MIB table. */
	protected String m_szPmdSupportMibMajorVerValue = "";
	/**
	 * The prefix read from the spcTable element's connectionIdPrefix attribute.
	 */
	protected String m_szConnectionIdPrefix = "";

	/** The OID of the table holding the socket index in the SPC socket table. */
	protected String m_szSpcSocketTableSocketIndexOid = "";

	/** The OID of the table holding the name in the SPC socket table. */
	protected String m_szSpcSocketTableNameOid = "";

	/** The OID of the table holding the label in the SPC socket table. */
	protected String m_szSpcSocketTableLabelOid = "";

	/**
	 * The OID of the integer column that acts as the index in the server table.
	 */
	protected String m_szServerTableIndexOid = "";

	/**
	 * The OID of the table holding the input port in the server table.
	 */
	protected String m_szServerTableInputPortOid = "";

	/**
	 * The OID of the integer column that acts as the switch channel in the server table.
	 */
	protected String m_szServerTableSwitchChannelOid = "";

	/** The OID of the string column that acts as the RIP ID in the server table. */
	protected String m_szServerTableRipOid = "";
	/**
	 * Name and power-status columns of the server table, read from nameOid and powerStatusOid.
	 */
	protected String m_szServerTableNameOid = "";
	protected String m_szServerTablePowerStatusOid = "";

	/** The OID of the integer column that acts as the index in table. */
	protected String m_szRipTableIndexOid = "";

	/** The OID of the integer column holding the local port number. */
	protected String m_szRipTableInputPortOid = "";

	/** The OID of the string holding the ID. */
	protected String m_szRipTableIdOid = "";

	/** The OID of the integer holding the connection level. */
	protected String m_szRipTableConnectionLevelOid = "";

	/** The OID of the integer column having the number of channels. */
	protected String m_szRipTableSwitchChannelsOid = "";

	/** The OID of the integer column having the type of switch. */
	protected String m_szRipTableSwitchTypeOid = "";

	/** The OID of the integer column holding the switch status. */
	protected String m_szRipTableStatusOid = "";
	/**
	 * Connection server table values, read from the csTable element. The version field holds a MIB
	 * major version value, not an OID.
	 */
	protected String m_szCsTableMibMajorVerValue = "";
	protected String m_szCsTableIndexOid = "";
	protected String m_szCsTableInputPortOid = "";
	protected String m_szCsTableRipIdOid = "";
	protected String m_szCsTableType = "";
	protected String m_szCsTableChannelsOid = "";
	protected String m_szCsTableStatusOid = "";
	protected String m_szCsTableNameOid = "";
	/**
	 * Generic entity table values, read from the entityTable element.
	 */
	protected String m_szEntityTableMibMajorVerValue = "";
	protected String m_szEntityTableIndexOid = "";
	protected String m_szEntityTableTypeOid = "";
	protected String m_szEntityTableNameOid = "";
	protected String m_szEntityTableLayeredOnOid = "";

	/**
	 * Discovering SNMP devices.
	 * 
	 * @param session Established SNMP session to device.
	 * 
	 * @param discoverMap the map that lets the caller specify which capabilities they
	 *            wish to find on the discovered Unit.
	 * 
	 * @return the discovered data. Returns null if device could not be
	 *         discovered.
	 * 
	 * @throws NmmOperationException if discovery fails.
	 */
	protected abstract DiscoveredUnit discover(ApplianceSnmpSession session, Map discoverMap)
			throws NmmOperationException;

	/**
	 * Initialization entry point. Loads data from XML generic metadata specific to this
	 * NMM plugin.
	 */
	@Override
	public void init(Nmm nmm, Element xInterface) throws ExceptionRequestFailed
	{
		Trace.logInfo("AbstractDiscoverSupport:init", "init called");

		m_nmm = nmm;

		// Parse XML for required data.
		NodeList nl = xInterface.getChildNodes();

		// Child tags may come in any order. Unknown tags are only logged, and a repeated tag
		// overwrites the values set by the earlier one.
		for(int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			// Text and comment nodes between the tags are skipped.
			if(node instanceof Element)
			{
				Element element = (Element) node;
				String szTagName = element.getTagName();

				// Initialize data for detecting factory-default names.
				if(szTagName.equals("defaultnamehints"))
				{
					parseDefaultNameHints(element);
				}

				// Initialize server table parameters for discovering list of all attached
				// servers.
				else if(szTagName.equals("serverTable"))
				{
					parseServerTableOids(element);
				}

				else if(szTagName.equals("ripTable"))
				{
					parseRipTableOids(element);
				}

				// Serial Port Concentrator table OID parameters for discovering list of
				// attached SPC devices.
				else if(szTagName.equals("spcTable"))
				{
					parseSpcTableOids(element);
				}

				// Serial Port Concentrator socket table OID parameters.
				else if(szTagName.equals("spcSocketTable"))
				{
					parseSpcSocketTableOids(element);
				}

				// Connection server table
				else if(szTagName.equals("csTable"))
				{
					parseCsTableOids(element);
				}

				// Generic entity table
				else if(szTagName.equals("entityTable"))
				{
					parseEntityTableOids(element);
				}

				else
				{
					Trace.logInfo("AbstractDiscoverSupport:init",
							"Ignoring tag=" + szTagName);
				}
			}

		}
	}

	/**
	 * Discovering SNMP devices.
	 * 
	 * @param entityMap Map containing any entity parameters.
	 * 
	 * @param optionsMap Map the maps that let the caller specify which capabilities
	 *            they wish to find on the discovered Unit.
	 * 
	 * @return the discovered data. Returns null if device could not be
	 *         discovered.
	 * 
	 * @throws NmmOperationException if discovery fails.
	 */
	@Override
	public DiscoveredUnit discover(Map entityMap, Map optionsMap) throws NmmOperationException
	{
		String szAddress = (String) entityMap.get("AvctAddress");

		String szReadCommunity = (String) entityMap.get("AvctReadCommunity");
		// With no community given, the SNMP default read community is used.
		if (szReadCommunity == null) {
			szReadCommunity = "public";
		}
		
		// The sysObjectID is checked before a session is built, so devices of other kinds are
		// rejected with only the one lookup.
		String szSysObjectId = DiscoverHelper.getSysObjectIdViaSnmp(szAddress, szReadCommunity, optionsMap);
		Set setSupportedSysObjectIds = getValidSysObjIds();
		// A null answer from the device, or no registered IDs, means this plugin does not handle
		// the device, and the method returns null rather than throwing.
		if (szSysObjectId == null || setSupportedSysObjectIds == null ||
				!setSupportedSysObjectIds.contains(szSysObjectId))
		{
			return null;
		}
		
		Trace.logInfo("AbstractDiscoverSupport:discover", "called with address="
				+ szAddress);

		Trace.logInfo("AbstractDiscoverSupport:discover",
				"Establishing a network session to " + szAddress);

		ApplianceSnmpSession session = null;
		try
		{
			session = new ApplianceSnmpSession(szAddress, szReadCommunity, false,
					true, entityMap);
		}
		catch(NmmOperationException oe)
		{
			throw oe;
		}
		
		// The session is always cleaned up, even when the subclass discovery throws.
		try {
			return discover(session, optionsMap);
		} finally {
			session.cleanup();
		}
	}
	
	@Override
	public void adjustData(Map map) {
		// Leaves the map as it is. Subclasses override this to normalize discovered data.
		Trace.logInfo("AbstractDiscoverSupport:adjustData", "Default handler, no changes made.  Returning.");
	}
	
	protected Set getValidSysObjIds() {
		// Subclasses may override this to widen or narrow the sysObjectIDs that discover accepts.
		// The IDs come from the NMM's "snmp" set.
		return m_nmm.getIds("snmp");
	}

	/**
	 * Discovering SNMP devices.
	 * 
	 * @param unit the unit to discover.
	 * 
	 * @return the discovered data. Returns null if device could not be
	 *         discovered.
	 * 
	 * @throws NmmOperationException if discovery fails.
	 */
	@Override
	public DiscoveredUnit discover(Unit unit) throws NmmOperationException
	{
		Trace.logInfo("AbstractDiscoverSupport:discover",
				"called with unit name=" + unit.getName());

		Trace.logInfo("AbstractDiscoverSupport:discover",
				"Establishing a network session to " + unit.getName());

		ApplianceSnmpSession session = new ApplianceSnmpSession(unit);
		// A fresh empty options map means the subclass sees no capability requests when
		// discovering an existing unit.
		try {
			return discover(session, new HashMap());
		} finally {
			session.cleanup();
		}
	}

	/**
	 * Range discovery is not supported by default.
	 * 
	 * @param entityMap The map of desired capabilities
	 * 
	 * @param optionsMap Internal state information
	 * 
	 * @return always null
	 * 
	 * @throws NmmOperationException serious error
	 */
	@Override
	public List<DiscoveredUnit> discoverByRange(Map entityMap, Map optionsMap)
			throws NmmOperationException
	{
		// Callers must handle null here as meaning range discovery is unsupported, not as an empty
		// result.
		return null;
	}

	// Support methods for discovery of device.

	/**
	 * Does appliance have factory default name?
	 * 
	 * @param macAddress Appliance's MAC address.
	 * 
	 * @param namePattern Regular expression pattern for default name.
	 * 
	 * @param applianceName Appliance's name.
	 * 
	 * @param macAddressIndex Index of MAC address portion in default name.
	 * 
	 * @return True if name matches default. False otherwise.
	 */
	protected boolean isDefaultName(String macAddress,
			String namePattern, String applianceName, int macAddressIndex)
	{
		boolean isDefaultName = doesNameMatchPattern(namePattern,
				applianceName);

		// The MAC check only narrows a pattern match. It is skipped when no index is configured
		// (-1) or the MAC address is unknown, so then the pattern match alone decides.
		if((true == isDefaultName) && (-1 != macAddressIndex) && (null != macAddress))
		{
			isDefaultName = isMacAddressInName(macAddress,
					applianceName, macAddressIndex);
		}

		return (isDefaultName);
	}

	/**
	 * Does appliance have factory default name?
	 * 
	 * @param macAddress Appliance's MAC address.
	 * 
	 * @param namePatterns Comparison table of regular expressions for default name.
	 * 
	 * @param applianceName Appliance's name.
	 * 
	 * @param macAddressIndex Index of MAC address portion in default name.
	 * 
	 * @return True if name matches default. False otherwise.
	 */
	protected boolean isDefaultName(String macAddress,
			Properties namePatterns, String applianceName, int macAddressIndex)
	{
		// Any one pattern in the table that matches makes the name a default name. An empty table
		// always gives false.
		Collection patterns = namePatterns.values();
		Iterator iter = patterns.iterator();
		while(iter.hasNext())
		{
			String namePattern = (String) iter.next();
			if(true == isDefaultName(macAddress, namePattern,
					applianceName, macAddressIndex))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * What is platform's MAC address? Uses the first Ethernet interface found in
	 * the ifTable.
	 * 
	 * @param session An established and active SNMP session to appliance.
	 * 
	 * @return MAC address for platform. Empty string if can't be determined.
	 */
	protected String getMacAddress(ApplianceSnmpSession session)
	{
		final String IF_TYPE = "mib-2.interfaces.ifTable.ifEntry.ifType";
		final String IF_PHYS_ADDRESS = "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress";
		final int IF_TYPE_ETHERNET = 6;

		try
		{
			AsnObjectIdentifier ifTypeOid = Mib.NameToOid(IF_TYPE);

			VarBind vb = new VarBind(IF_TYPE);

			// The loop ends only by returning: on an SNMP error, on leaving the ifType column, or
			// after reading the first Ethernet interface's address.
			while(true)
			{
				SnmpResponse snmpResponse = session.getNext(vb);

				if(snmpResponse.hasError())
				{
					Trace.logError("AbstractDiscoverSupport:getMacAddress",
							"SNMP Request failed with error code="
									+ snmpResponse.getErrorStatus());
					return ("");
				}

				VarBindList vbl = snmpResponse.getVarBindList();

				// Make sure the OID starts with ifType.
				AsnObjectIdentifier vblOid = Mib.NameToOid(vbl.varbindAt(0).getName());
				// The OID returned by getNext must lie under ifType (its shared prefix equals the
				// full ifType OID) and have exactly one more sub-identifier, the ifIndex. Anything
				// else means the walk has left the ifType column, so no Ethernet row exists.
				if((Mib.OidCompare(ifTypeOid, vblOid) != ifTypeOid.getOidValue().length)
						|| (ifTypeOid.getOidValue().length + 1 != vblOid.getOidValue().length))
				{
					Trace.logInfo("AbstractDiscoverSupport:getMacAddress",
							"Could not find an ethernet interface in the ifTable");
					return ("");
				}

				// If not Ethernet, try again.
				int ifType = vbl.varbindAt(0).getIntegerValue();
				if(ifType != IF_TYPE_ETHERNET)
				{
					// Continue the walk from the row just read so getNext returns the next
					// ifIndex; reusing the original varbind would loop forever on the first row.
					vb = vbl.varbindAt(0);
					continue;
				}

				// Read MAC address of this interface.
				int ifIndex = vblOid.getOidValue()[vblOid.getOidValue().length - 1];
				vb = new VarBind(IF_PHYS_ADDRESS + "." + ifIndex);
				snmpResponse = session.get(vb);
				if(snmpResponse.hasError())
				{
					Trace.logError("AbstractDiscoverSupport:getMacAddress",
							"SNMP Request failed with error code="
									+ snmpResponse.getErrorStatus());
					return ("");
				}

				vbl = snmpResponse.getVarBindList();
				String macAddress = MacAddress.getString(vbl.varbindAt(0)
						.getOctetStringValue());
				return (macAddress);
			}
		}
		catch(ExceptionInvalidArgument eia)
		{
			Trace.logError("AbstractDiscoverSupport:getMacAddress", "Invalid argument", eia);
		}
		catch(ExceptionUnknownMibName eumn)
		{
			Trace.logError("AbstractDiscoverSupport:getMacAddress", "Unknown MIB name",
					eumn);
		}
		catch(ExceptionVarBindIncompatibleSyntax evbis)
		{
			Trace.logError("AbstractDiscoverSupport:getMacAddress",
					"Incompatible syntax", evbis);
		}
		catch(ExceptionInvalidIndex eii)
		{
			Trace.logError("AbstractDiscoverSupport:getMacAddress", "Invalid index", eii);
		}

		return ("");
	}

	/**
	 * Does name match pattern of default names?
	 * 
	 * @param namePattern Regular expression pattern for default name.
	 * 
	 * @param applianceName Appliance's name.
	 * 
	 * @return True if name matches default. False otherwise.
	 */
	private boolean doesNameMatchPattern(String namePattern, String applianceName)
	{
		try
		{
			// Empty name pattern means not checking for factory default.
			if((null == namePattern) || (0 == namePattern.length()))
			{
				return (false);
			}

			// Use regular expression matching to check name.
			Pattern pattern = Pattern.compile(namePattern);
			Matcher matcher = pattern.matcher(applianceName);
			// find() matches anywhere in the name. Patterns that must cover the whole name need
			// their own anchors.
			if(false == matcher.find())
			{
				return (false);
			}

			// At this point, it matches the default name pattern.
			return (true);
		}
		catch(PatternSyntaxException pse)
		{
			Trace.logError("AbstractDiscoverSupport:doesNameMatchPattern",
					"Invalid regular expression", pse);
			return (false);
		}
	}

	/**
	 * Does MAC address appear in one of default names?
	 * 
	 * @param macAddress Appliance's MAC address.
	 * 
	 * @param applianceName Appliance's name.
	 * 
	 * @param macAddressIndex Index of MAC address portion in default name.
	 * 
	 * @return True if MAC address in name. False otherwise.
	 */
	private boolean isMacAddressInName(String macAddress, String applianceName,
			int macAddressIndex)
	{
		try
		{
			// Compare the last three octets of the MAC address.
			String normalMacAddress = macAddress.substring(9);
			// Takes eight characters from the name at the configured index, enough for three
			// octets with two separators. Dashes are turned into colons so that "12-34-56" in a
			// name matches "12:34:56".
			String extractedMacAddress = applianceName.substring(macAddressIndex,
					macAddressIndex + 8);

			extractedMacAddress = extractedMacAddress.replace('-', ':');

			// Make sure MAC address in name matches appliance.
			return (normalMacAddress.equals(extractedMacAddress));
		}

		// MAC address not found in name.
		catch(IndexOutOfBoundsException ioobe)
		{
			return (false);
		}
	}

	/**
	 * Load data for detecting names of factory-default appliances.
	 * 
	 * @param element XML element containing data.
	 */
	private void parseDefaultNameHints(Element element) throws ExceptionRequestFailed
	{
		m_szApplianceNamePattern = element.getAttribute("appliance");
		m_szSerialTdNamePattern = element.getAttribute("serialTd");
		m_szVideoTdNamePattern = element.getAttribute("videoTd");
		m_szCascadedVideoTdNamePattern = element.getAttribute("cascadedVideoTd");
		m_szSolTdNamePattern = element.getAttribute("solTd");

		// This can respond with multiple values.
		getNumberedAttributes(m_cascadePowerNamePatterns, "cascadeDevPower", element);
		getNumberedAttributes(m_powerTdNamePatterns, "powerTd", element);

		// Determine where the MAC address appears in regex's.
		try
		{
			String value = element.getAttribute("applianceMacAddrIndex");
			if((null != value) && (0 != value.length()))
			{
				m_nApplianceMacIndex = Integer.parseInt(value);
			}

			value = element.getAttribute("serialTdMacAddrIndex");
			if((null != value) && (0 != value.length()))
			{
				m_nSerialTdMacIndex = Integer.parseInt(value);
			}

			value = element.getAttribute("solTdMacAddrIndex");
			if((null != value) && (0 != value.length()))
			{
				m_nSolTdMacIndex = Integer.parseInt(value);
			}

			value = element.getAttribute("cascadeDevPowerMacAddrIndex");
			if((null != value) && (0 != value.length()))
			{
				m_nCascadePowerMacIndex = Integer.parseInt(value);
			}

			value = element.getAttribute("powerTdMacAddrIndex");
			if((null != value) && (0 != value.length()))
			{
				m_nPowerTdMacIndex = Integer.parseInt(value);
			}
		}
		catch(NumberFormatException nfe)
		{
			Trace.logError("AbstractDiscoverSupport:parseDefaultNameHints",
					"Invalid MAC address index", nfe);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Load data to enable discovery of server table.
	 * 
	 * @param element XML element containing data.
	 */
	private void parseServerTableOids(Element element)
	{
		// getAttribute returns an empty string for an absent attribute, so a missing OID leaves
		// the field empty rather than null.
		m_szServerTableIndexOid = element.getAttribute("indexOid");
		m_szServerTableInputPortOid = element.getAttribute("inputPortOid");
		m_szServerTableRipOid = element.getAttribute("ripIdOid");
		m_szServerTableSwitchChannelOid = element.getAttribute("switchChannelOid");
		m_szServerTableNameOid = element.getAttribute("nameOid");
		m_szServerTablePowerStatusOid = element.getAttribute("powerStatusOid");
	}
	
	private void parseRipTableOids(Element element)
	{
		m_szRipTableIndexOid = element.getAttribute("indexOid");
		m_szRipTableInputPortOid = element.getAttribute("inputPortOid");
		m_szRipTableIdOid = element.getAttribute("ripIdOid");
		m_szRipTableSwitchChannelsOid = element.getAttribute("switchChannelsOid");
		m_szRipTableConnectionLevelOid = element.getAttribute("connectionLevelOid");
		m_szRipTableSwitchTypeOid = element.getAttribute("switchTypeOid");
		m_szRipTableStatusOid = element.getAttribute("statusOid");		
	}

	/**
	 * Load data to enable discovery of SPC table.
	 * 
	 * @param element XML element containing data.
	 */
	private void parseSpcTableOids(Element element)
	{
		m_szSpcTableIndexOid = element.getAttribute("indexOid");
		m_szSpcTableStatusOid = element.getAttribute("statusOid");
		m_szSpcTablePortsInstalledOid = element.getAttribute("portsInstalledOid");
		m_szPmdSupportMibMajorVerValue = element.getAttribute("pmdSupportMibMajorVerValue");
		m_szSpcTablePortNumberOid = element.getAttribute("portNumberOid");
		m_szSpcTableSpcNumberOid = element.getAttribute("deviceNumberOid");
		m_szSpcTableSpcNameOid = element.getAttribute("nameOid");
		m_szSpcTableVendorOid = element.getAttribute("vendorOid");
		m_szConnectionIdPrefix = element.getAttribute("connectionIdPrefix");
		m_szSpcTableModelOid = element.getAttribute("modelOid");
	}

	/**
	 * Load data to enable discovery of SPC socket table.
	 * 
	 * @param element XML element containing data.
	 */
	private void parseSpcSocketTableOids(Element element)
	{
		m_szSpcSocketTableSocketIndexOid = element.getAttribute("socketIndexOid");
		m_szSpcSocketTableNameOid = element.getAttribute("nameOid");
		m_szSpcSocketTableLabelOid = element.getAttribute("labelOid");
	}

	
	/**
	 * Extracts the OIDs from the connection server table "csTable" XML
	 * 
	 * @param element
	 *            The XML Element from the NMM Simple XML metadata
	 */
	private void parseCsTableOids(Element element)
	{
		m_szCsTableMibMajorVerValue = element.getAttribute("mibMajorVerValue");
		m_szCsTableIndexOid = element.getAttribute("indexOid");
		m_szCsTableInputPortOid = element.getAttribute("inputPortOid");
		m_szCsTableRipIdOid = element.getAttribute("ripIdOid");
		m_szCsTableType = element.getAttribute("typeOid");
		m_szCsTableChannelsOid = element.getAttribute("channelsOid");
		m_szCsTableStatusOid = element.getAttribute("statusOid");
		m_szCsTableNameOid = element.getAttribute("nameOid");
	}

    
    /**
     * Extracts the OIDs from the generic entity table "entityTable" XML.
     * 
     * @param element The XML <code>Element</code> from the NMM Simple XML metadata.
     */
    private void parseEntityTableOids(Element element) {
    	m_szEntityTableMibMajorVerValue = element.getAttribute("mibMajorVerValue");
    	m_szEntityTableIndexOid = element.getAttribute("indexOid");
    	m_szEntityTableTypeOid = element.getAttribute("typeOid");
    	m_szEntityTableNameOid = element.getAttribute("nameOid");
    	m_szEntityTableLayeredOnOid = element.getAttribute("layeredOnOid");
    }
    

	/**
	 * Get set of numbered XML metadata attributes.
	 * 
	 * @param set Comparison table to hold attributes.
	 * 
	 * @param attributeName Name/prefix of the attributes.
	 * 
	 * @param element XML element to search.
	 */
	private void getNumberedAttributes(Properties set, String attributeName,
			Element element)
	{
		// Numbered attributes start at 1 and must be contiguous. The first missing or empty one
		// ends the scan, so with powerTd1 and powerTd3 only powerTd1 is loaded.
		int number = 1;
		while(true)
		{
			// Get next value.
			String attribute = attributeName + number;
			String value = element.getAttribute(attribute);

			// No more values? Then finished.
			if((null == value) || (0 == value.length()))
			{
				return;
			}

			// Otherwise, add it to the table.
			set.put(attribute, value);

			number++;
		}
	}
}
