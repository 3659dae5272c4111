/*
 * Base for SNMP discovery of a unit: it reads OID names, default-name regexes and MAC index
 * settings from an XML config, then leaves the actual discovery to a subclass. init stores the Nmm
 * and fills the protected fields from the recognised child elements, so it must run before
 * discovery or getValidSysObjIds. Both public discover entry points open an ApplianceSnmpSession,
 * pass it to the abstract discover, and clean it up in a finally block whether the subclass
 * returns or throws. Subclasses can use isDefaultName to test a name against the configured
 * patterns, and getMacAddress to walk the interface table for the first ethernet interface.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.device.support;

import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;
import com.valtarex.genericPduPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.genericPduPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for SNMP based unit discovery. Subclasses perform the actual
 * discovery on an open SNMP session.
 */
public abstract class AbstractDiscoverSupport implements
		DiscoverFeatureInterface {

	Logger logger = LoggerFactory.getLogger(AbstractDiscoverSupport.class);

	/**
	 * Set only by init; getValidSysObjIds dereferences it.
	 */
	protected Nmm m_nmm;
	/**
	 * Name patterns are regular expressions; an empty pattern never matches.
	 */
	protected String m_szApplianceNamePattern = "";
	protected Properties m_powerTdNamePatterns = new Properties();
	protected String m_szSerialTdNamePattern = "";
	protected Properties m_cascadePowerNamePatterns = new Properties();
	protected String m_szSolTdNamePattern = "";
	/**
	 * A MAC index of -1 means a matching name is not also checked for the MAC suffix.
	 */
	protected int m_nApplianceMacIndex = -1;
	protected int m_nPowerTdMacIndex = -1;
	protected int m_nSerialTdMacIndex = -1;
	protected int m_nCascadePowerMacIndex = -1;
	protected int m_nSolTdMacIndex = -1;
	protected String m_szVideoTdNamePattern = "";
	protected String m_szCascadedVideoTdNamePattern = "";
	/**
	 * OID fields stay "" unless init sees their element; DOM getAttribute also returns "" for an
	 * absent attribute.
	 */
	protected String m_szSpcTableIndexOid = "";
	protected String m_szSpcTableStatusOid = "";
	protected String m_szSpcTablePortsInstalledOid = "";
	protected String m_szSpcTablePortNumberOid = "";
	protected String m_szSpcTableSpcNumberOid = "";
	protected String m_szSpcTableSpcNameOid = "";
	protected String m_szSpcTableVendorOid = "";
	protected String m_szSpcTableModelOid = "";
	protected String m_szPmdSupportMibMajorVerValue = "";
	protected String m_szConnectionIdPrefix = "";
	protected String m_szSpcSocketTableSocketIndexOid = "";
	protected String m_szSpcSocketTableNameOid = "";
	protected String m_szSpcSocketTableLabelOid = "";
	protected String m_szServerTableIndexOid = "";
	protected String m_szServerTableInputPortOid = "";
	protected String m_szServerTableSwitchChannelOid = "";
	protected String m_szServerTableRipOid = "";
	protected String m_szServerTableNameOid = "";
	protected String m_szServerTablePowerStatusOid = "";
	protected String m_szRipTableIndexOid = "";
	protected String m_szRipTableInputPortOid = "";
	protected String m_szRipTableIdOid = "";
	protected String m_szRipTableConnectionLevelOid = "";
	protected String m_szRipTableSwitchChannelsOid = "";
	protected String m_szRipTableSwitchTypeOid = "";
	protected String m_szRipTableStatusOid = "";
	protected String m_szCsTableMibMajorVerValue = "";
	protected String m_szCsTableIndexOid = "";
	protected String m_szCsTableInputPortOid = "";
	protected String m_szCsTableRipIdOid = "";
	protected String m_szCsTableType = "";
	protected String m_szCsTableChannelsOid = "";
	protected String m_szCsTableStatusOid = "";
	protected String m_szCsTableNameOid = "";
	protected String m_szEntityTableMibMajorVerValue = "";
	protected String m_szEntityTableIndexOid = "";
	protected String m_szEntityTableTypeOid = "";
	protected String m_szEntityTableNameOid = "";
	protected String m_szEntityTableLayeredOnOid = "";

	public void init(Nmm nmm, Element initConfig)
			throws ExceptionRequestFailed {
		m_nmm = nmm;

		NodeList nl = initConfig.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if ((node instanceof Element)) {
				Element e = (Element) node;
				String tagName = e.getTagName();
				// Unknown tags are skipped. A repeated tag parses again, so the last one wins for
				// plain fields, while numbered patterns add or replace keys. Only the name-hints
				// element can throw and stop the loop.
				if (tagName.equals("defaultnamehints"))
					parseDefaultNameHints(e);
				else if (tagName.equals("serverTable"))
					parseServerTableOids(e);
				else if (tagName.equals("ripTable"))
					parseRipTableOids(e);
				else if (tagName.equals("spcTable"))
					parseSpcTableOids(e);
				else if (tagName.equals("spcSocketTable"))
					parseSpcSocketTableOids(e);
				else if (tagName.equals("csTable"))
					parseCsTableOids(e);
				else if (tagName.equals("entityTable"))
					parseEntityTableOids(e);
			}
		}
	}

	public DiscoveredUnit discover(Map units, Map options)
			throws NmmOperationException {
		String szAddress = (String) units.get("AvctAddress");
		String szCommunity = (String) units.get("AvctReadCommunity");
		// Without a read community in the map, the session uses "public".
		if (szCommunity == null) {
			szCommunity = "public";
		}
		ApplianceSnmpSession session = null;
		try {
			session = new ApplianceSnmpSession(szAddress, szCommunity, false,
					true, units);
		} catch (NmmOperationException e) {
			throw e;
		}

		try {
			// The finally block frees the session whether the subclass returns or throws.
			return discover(session, options);
		} finally {
			session.cleanup();
		}
	}

	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void adjustData(Map map) {
	}

	protected Set getValidSysObjIds() {
		// Returns the Nmm id set registered under "snmp".
		return this.m_nmm.getIds("snmp");
	}

	protected abstract DiscoveredUnit discover(ApplianceSnmpSession session,
			Map map) throws NmmOperationException;

	public DiscoveredUnit discover(Unit unit) throws NmmOperationException {
		ApplianceSnmpSession session = null;

		session = new ApplianceSnmpSession(unit);
		try {
			// Called with an empty options map because the unit itself supplies the session
			// settings.
			return discover(session, new HashMap());
		} finally {
			session.cleanup();
		}
	}

	public List<DiscoveredUnit> discoverByRange(Map session, Map options)
			throws NmmOperationException {
		return null;
	}

	protected boolean isDefaultName(String mac, String namePattern,
			String name, int nMacIndex) {
		// The pattern is matched with find, so it may occur anywhere in the name. The MAC suffix
		// is checked only when an index is configured and a MAC is known.
		boolean bResult = doesNameMatchPattern(namePattern, name);
		if ((bResult) && (nMacIndex != -1) && (mac != null)) {
			bResult = isMacAddressInName(mac, name, nMacIndex);
		}
		return bResult;
	}

	/**
	 * True as soon as any pattern in the set matches. The order of the Properties values does not
	 * change the result, and an empty set yields false.
	 */
	protected boolean isDefaultName(String mac, Properties namePatterns,
			String name, int nMacIndex) {
		boolean bResult = false;

		Iterator iter = namePatterns.values().iterator();
		while (iter.hasNext()) {
			String namePattern = (String) iter.next();
			if (isDefaultName(mac, namePattern, name, nMacIndex)) {
				bResult = true;
				break;
			}
		}
		return bResult;
	}

	/**
	 * Walks ifType with getNext until an ethernet row is found, then reads that row's
	 * ifPhysAddress. Returns "" when the walk leaves the column, when an SNMP error occurs, or
	 * when one of the caught exceptions is thrown.
	 */
	protected String getMacAddress(ApplianceSnmpSession session) {
		String szResult = "";
		try {
			AsnObjectIdentifier ifTypeOid = Mib
					.NameToOid("mib-2.interfaces.ifTable.ifEntry.ifType");
			VarBind varBind = new VarBind(
					"mib-2.interfaces.ifTable.ifEntry.ifType");
			while (true) {
				SnmpResponse response = session.getNext(varBind);
				if (response.hasError()) {
					break;
				}
				VarBindList vbl = response.getVarBindList();
				AsnObjectIdentifier testOid = Mib.NameToOid(vbl.varbindAt(0)
						.getName());

				// stop once the walk leaves the ifType column
				if (Mib.OidCompare(ifTypeOid, testOid) != ifTypeOid
						.getOidValue().length
						|| ifTypeOid.getOidValue().length + 1 != testOid
								.getOidValue().length)
					break;
				// ifType 6 is ethernetCsmacd
				if (vbl.varbindAt(0).getIntegerValue() == 6) {
					// The last OID component is the row index; for ifType.3 the next get asks for
					// ifPhysAddress.3.
					int ifTypeInstance = testOid.getOidValue()[(testOid
							.getOidValue().length - 1)];

					response = session
							.get(new VarBind(
									"mib-2.interfaces.ifTable.ifEntry.ifPhysAddress."
											+ ifTypeInstance));
					// An error on this get ends the search with "" instead of moving on to the
					// next ethernet interface.
					if (response.hasError()) {
						break;
					}
					vbl = response.getVarBindList();
					szResult = MacAddress.getString(vbl.varbindAt(0)
							.getOctetStringValue());
					break;
				}
				// The next getNext starts from the OID just returned, so the walk moves forward
				// one row at a time.
				varBind = vbl.varbindAt(0);
			}
		} catch (ExceptionInvalidArgument e) {
			this.logger.info("AbstractDiscoverSupport:getMacAddress",
					"Invalid argument", e);
		} catch (ExceptionUnknownMibName e) {
			this.logger.info("AbstractDiscoverSupport:getMacAddress",
					"Unknown MIB name", e);
		} catch (ExceptionVarBindIncompatibleSyntax e) {
			this.logger.info("AbstractDiscoverSupport:getMacAddress",
					"Incompatible syntax", e);
		} catch (ExceptionInvalidIndex e) {
			this.logger.info("AbstractDiscoverSupport:getMacAddress",
					"Invalid index", e);
		}
		return szResult;
	}

	private boolean doesNameMatchPattern(String pattern, String name) {
		boolean bResult = false;
		try {
			// A null or empty pattern counts as no match. An invalid regex is logged and also
			// counts as no match. The pattern is compiled again on every call.
			if ((pattern != null) && (pattern.length() != 0)) {
				Matcher matcher = Pattern.compile(pattern).matcher(name);
				if (matcher.find()) {
					bResult = true;
				}
			}
		} catch (PatternSyntaxException e) {
			this.logger.info("AbstractDiscoverSupport:doesNameMatchPattern",
					"Invalid regular expression", e);
		}
		return bResult;
	}

	/**
	 * Compares the 8 characters of the name starting at nMacIndex, with '-' turned into ':',
	 * against the MAC text from character 9 on. For example, MAC 00:11:22:33:44:55 gives 33:44:55,
	 * and name Dev-33-44-55 with index 4 gives 33-44-55, which becomes 33:44:55 and matches.
	 */
	private boolean isMacAddressInName(String mac, String name, int nMacIndex) {
		boolean bResult = false;
		try {
			String tmp = name.substring(nMacIndex, nMacIndex + 8);

			String macText = mac.substring(9);
			String extractedMac = tmp.replace('-', ':');
			if (macText.equals(extractedMac)) {
				bResult = true;
			}
		} catch (IndexOutOfBoundsException e) {
			// name or MAC too short: not a default name
		}
		return bResult;
	}

	/**
	 * Absent attributes set the pattern fields to "". Index attributes are parsed only when
	 * non-empty. A non-numeric index is logged and raises ExceptionRequestFailed, so fields
	 * assigned before it keep their new values and the rest of init is skipped.
	 */
	private void parseDefaultNameHints(Element e) throws ExceptionRequestFailed {
		try {
			String attr = null;

			this.m_szApplianceNamePattern = e.getAttribute("appliance");

			this.m_szSerialTdNamePattern = e.getAttribute("serialTd");

			this.m_szVideoTdNamePattern = e.getAttribute("videoTd");

			this.m_szCascadedVideoTdNamePattern = e
					.getAttribute("cascadedVideoTd");

			this.m_szSolTdNamePattern = e.getAttribute("solTd");

			// Collects cascadeDevPower1, cascadeDevPower2 and so on, under those attribute names
			// as keys.
			getNumberedAttributes(this.m_cascadePowerNamePatterns,
					"cascadeDevPower", e);

			getNumberedAttributes(this.m_powerTdNamePatterns, "powerTd", e);

			attr = e.getAttribute("applianceMacAddrIndex");
			if ((attr != null) && (attr.length() != 0)) {
				this.m_nApplianceMacIndex = Integer.parseInt(attr);
			}

			attr = e.getAttribute("serialTdMacAddrIndex");
			if ((attr != null) && (attr.length() != 0)) {
				this.m_nSerialTdMacIndex = Integer.parseInt(attr);
			}

			attr = e.getAttribute("solTdMacAddrIndex");
			if ((attr != null) && (attr.length() != 0)) {
				this.m_nSolTdMacIndex = Integer.parseInt(attr);
			}

			attr = e.getAttribute("cascadeDevPowerMacAddrIndex");
			if ((attr != null) && (attr.length() != 0)) {
				this.m_nCascadePowerMacIndex = Integer.parseInt(attr);
			}

			attr = e.getAttribute("powerTdMacAddrIndex");
			if ((attr != null) && (attr.length() != 0))
				this.m_nPowerTdMacIndex = Integer.parseInt(attr);
		} catch (NumberFormatException e1) {
			this.logger.info("AbstractDiscoverSupport:parseDefaultNameHints",
					"Invalid MAC address index", e1);
			throw new ExceptionRequestFailed();
		}
	}

	/**
	 * Each table parser overwrites every field of its table, so an attribute missing from the
	 * element resets that field to "".
	 */
	private void parseServerTableOids(Element e) {
		this.m_szServerTableIndexOid = e.getAttribute("indexOid");
		this.m_szServerTableInputPortOid = e.getAttribute("inputPortOid");
		this.m_szServerTableRipOid = e.getAttribute("ripIdOid");
		this.m_szServerTableSwitchChannelOid = e.getAttribute("switchChannelOid");
		this.m_szServerTableNameOid = e.getAttribute("nameOid");
		this.m_szServerTablePowerStatusOid = e.getAttribute("powerStatusOid");
	}

	private void parseRipTableOids(Element e) {
		this.m_szRipTableIndexOid = e.getAttribute("indexOid");
		this.m_szRipTableInputPortOid = e.getAttribute("inputPortOid");
		this.m_szRipTableIdOid = e.getAttribute("ripIdOid");
		this.m_szRipTableSwitchChannelsOid = e.getAttribute("switchChannelsOid");
		this.m_szRipTableConnectionLevelOid = e.getAttribute("connectionLevelOid");
		this.m_szRipTableSwitchTypeOid = e.getAttribute("switchTypeOid");
		this.m_szRipTableStatusOid = e.getAttribute("statusOid");
	}

	private void parseSpcTableOids(Element e) {
		this.m_szSpcTableIndexOid = e.getAttribute("indexOid");
		this.m_szSpcTableStatusOid = e.getAttribute("statusOid");
		this.m_szSpcTablePortsInstalledOid = e.getAttribute("portsInstalledOid");
		this.m_szPmdSupportMibMajorVerValue = e
				.getAttribute("pmdSupportMibMajorVerValue");

		this.m_szSpcTablePortNumberOid = e.getAttribute("portNumberOid");
		this.m_szSpcTableSpcNumberOid = e.getAttribute("deviceNumberOid");
		this.m_szSpcTableSpcNameOid = e.getAttribute("nameOid");
		this.m_szSpcTableVendorOid = e.getAttribute("vendorOid");
		this.m_szConnectionIdPrefix = e.getAttribute("connectionIdPrefix");
		this.m_szSpcTableModelOid = e.getAttribute("modelOid");
	}

	private void parseSpcSocketTableOids(Element e) {
		this.m_szSpcSocketTableSocketIndexOid = e.getAttribute("socketIndexOid");
		this.m_szSpcSocketTableNameOid = e.getAttribute("nameOid");
		this.m_szSpcSocketTableLabelOid = e.getAttribute("labelOid");
	}

	private void parseCsTableOids(Element e) {
		this.m_szCsTableMibMajorVerValue = e.getAttribute("mibMajorVerValue");

		this.m_szCsTableIndexOid = e.getAttribute("indexOid");
		this.m_szCsTableInputPortOid = e.getAttribute("inputPortOid");
		this.m_szCsTableRipIdOid = e.getAttribute("ripIdOid");
		// This field holds the typeOid attribute despite its shorter name.
		this.m_szCsTableType = e.getAttribute("typeOid");
		this.m_szCsTableChannelsOid = e.getAttribute("channelsOid");
		this.m_szCsTableStatusOid = e.getAttribute("statusOid");
		this.m_szCsTableNameOid = e.getAttribute("nameOid");
	}

	private void parseEntityTableOids(Element e) {
		this.m_szEntityTableMibMajorVerValue = e.getAttribute("mibMajorVerValue");
		this.m_szEntityTableIndexOid = e.getAttribute("indexOid");
		this.m_szEntityTableTypeOid = e.getAttribute("typeOid");
		this.m_szEntityTableNameOid = e.getAttribute("nameOid");
		this.m_szEntityTableLayeredOnOid = e.getAttribute("layeredOnOid");
	}

	/**
	 * Reads prefix1, prefix2 and so on, stopping at the first missing or empty one. For example,
	 * powerTd1, powerTd2 and powerTd4 store only the first two, because powerTd3 ends the loop.
	 */
	private void getNumberedAttributes(Properties props, String prefix,
			Element e) {
		String attr = null;
		int n = 1;
		for (;;) {
			String attrName = prefix + n;
			attr = e.getAttribute(attrName);
			if ((attr == null) || (attr.length() == 0))
				break;
			props.put(attrName, attr);
			n++;
		}
	}
}
