package com.valtarex.genericPduPlugin.nmms.configtemplates;

import com.valtarex.genericPduPlugin.helpers.PluginSnmpHelper;
import com.valtarex.genericPduPlugin.network.PluginAsmpConnection;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.DSRSeries;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.XML_SECTION_HEADERTYPE;
import com.valtarex.genericPduPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.CLONE_ONLY_KEYS;
import static com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.MIB_CONVERTED_KEYS;
import static com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.MIB_DATATYPE_CONVERTER;
import static com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.MIB_USR_ACCESSLEVELS;
import static com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants.getLabel;
import static com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateSupport.getDsrSeries;

/**
 * This class provides functionality to store the settings of a
 * configuration template document in the units.
 */
public class TemplateLoader
{
	/**
	 * Tracing context.
	 */
	public static final String	TRACE_CTXT	= "TemplateLoader";

	/**
	 * Version of the unit MIB, set in {@link #loadTemplate(List, Document, boolean, double)}.
	 */
	private double m_dMibVersion;
	
	/* ========================================================== */
	/**
	 * Provisions the units with data provided by the
	 * {@link Document file} that is passed in.
	 *
	 * @param units - {@link List < Unit >} (cannot be NULL)
	 * @param xmldoc - {@link Document} (XML Document form of provisioning file)
	 * @param bMakeClone - boolean (controls whether or not entire set of config data used or not)
	 * 
	 * @param dMibVer version of the MIB to get and interpret key names.
	 * 
	 * @return {@link Map < String, String > } - informational anomalies if any
	 * @throws NmmOperationException - Fatal condition.
	 */
	public Map < String, String > loadTemplate(
                        final List< Unit > units,
			final Document xmldoc,
			final boolean bMakeClone, final double dMibVer) throws NmmOperationException
	{
		Trace.logInfo(TRACE_CTXT, "loadTemplate()");
		m_dMibVersion=dMibVer;

		//Unless cloning, strip out settings only used for cloned systems
		if (!bMakeClone) getProvisioningSubset(xmldoc);

		LinkedHashMap mibMap1 = null;
		Map < String, LinkedHashMap < String, String >> mibMap2 = null;
		Map < String, String > resultsMap = new HashMap < String, String > ();
		List < String > errList = new ArrayList < String > ();
		for (Unit unit : units) {
			if (unit == null)
				continue;
			boolean bCascadeMismatch = false;
			boolean bPowerDeviceMismatch = false;
			mibMap1 = null;
			mibMap2 = null;
			Map umap = unit.getEntityMap();
			PluginAsmpConnection conn = null;
			try {
				conn = new PluginAsmpConnection();
				//Now act on the data for the unit.
				final int MAX_CONN_ATTEMPTS = 3;
				int errCount = 0;
				boolean bConnEstablished = false;
				while (errCount < MAX_CONN_ATTEMPTS &&
					!bConnEstablished) {
					try {
						conn.openConnection(umap);
						bConnEstablished = true;
					} catch (IOException ioex) {
						errCount++;
						//Throw forward to exit gracefully
						if (errCount >= MAX_CONN_ATTEMPTS)
							throw new IOException(ioex.getMessage());
					}
				}
				//Each section is written separately. Failures for any given
				//section are collected in the informational return type. The
				//caller is responsible for performing the appropriate action
				//based on the content of the Map returned.
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.CascadeSwitchSettings, xmldoc, unit);
					PluginSnmpHelper.setMibData(unit, mibMap1);
				} catch (Exception ex) {
					errList.add(getLabel("error.mib.cascade"));
				}
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.EncryptionSettings, xmldoc, unit);
					PluginSnmpHelper.setMibData(unit, mibMap1);

				} catch (Exception ex) {
					errList.add(getLabel("error.mib.encryption"));
				}
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.NetworkingSettings, xmldoc, unit);
					PluginSnmpHelper.setMibData(unit, mibMap1);
				} catch (Exception ex) {
					errList.add(getLabel("error.mib.netwk"));
				}
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.PowerDeviceSettings, xmldoc, unit);
					PluginSnmpHelper.setMibData(unit, mibMap1);
				} catch (Exception ex) {
					errList.add(getLabel("error.mib.power"));
				}
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.SerialDataSettings, xmldoc, unit);
					PluginSnmpHelper.setMibData(unit, mibMap1);
				} catch (Exception ex) {
					errList.add(getLabel("error.mib.serial"));
				}
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.ServerSettings, xmldoc, unit);
					PluginSnmpHelper.setMibData(unit, mibMap1);
				} catch (Exception ex) {
					errList.add(getLabel("error.mib.server"));
				}
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.VirtualMediaSettings, xmldoc, unit);
					PluginSnmpHelper.setMibData(unit, mibMap1);
				} catch (Exception ex) {
					errList.add(getLabel("error.mib.vm"));
				}
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.LdapSettings, xmldoc, unit);
					PluginSnmpHelper.setMibData(unit, mibMap1);
				} catch (Exception ex) {
					errList.add(getLabel("error.mib.ldap"));
				}
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.SnmpSettings, xmldoc, unit);
					PluginSnmpHelper.setMibData(unit, mibMap1);
				} catch (Exception ex) {
					errList.add(getLabel("error.mib.snmp"));
				}
				//Need to loop through array entries and encode them
				try {
					mibMap1 = buildMibMap(XML_SECTION_HEADERTYPE.ExitMacroSettings, xmldoc, unit);
					for (Map.Entry < String, Object > me : ((LinkedHashMap < String, Object > ) mibMap1)
							.entrySet()) {
						if (me.getKey().startsWith("ExitMacroValue["))
							me.setValue(ConfigTemplateSupport
								.encodeMacro((String) me.getValue()));
					}
					PluginSnmpHelper.setMibData(unit, mibMap1);
				} catch (Exception ex) {
					errList.add(getLabel("error.mib.exitmacro"));
				}
				try {
					StringBuffer sbOldUser = new StringBuffer();
					mibMap2 = buildMibMap(XML_SECTION_HEADERTYPE.UserSettings, xmldoc, unit,
							sbOldUser);
					if (mibMap2 != null) {
						for (LinkedHashMap < String, ? > pdu : mibMap2.values()) {
							PluginSnmpHelper.setMibData(umap, pdu);
						}
						//At this point, all users have been provisioned.
						//Post process to clean out the left over default
						//adminuser.
						if (sbOldUser.length() > 0) {
							String szUsr = sbOldUser.toString();
							LinkedHashMap < String, String > usrMap =
								new LinkedHashMap < String, String > ();
							usrMap.put("localUserModifyOldName", szUsr);
							usrMap.put("localUserModifyAction", "deleteUser");
							try {
								PluginSnmpHelper.setMibData(unit.getEntityMap(), usrMap);
							} catch (Exception ex) {
								Trace.logError(TRACE_CTXT, getLabel("error.mib.user.delete.failed") + " '" + szUsr + "': " + ex);
							}
						}
					}
				} catch (Exception ex) {
					Trace.logError(TRACE_CTXT, getLabel("error.mib.user") + ": " + ex.getMessage());
					errList.add(getLabel("error.mib.user"));
				}
				if (!errList.isEmpty()) {
					String szMessages = getLabel("error.mib.validation.multifail");
					for (String szMesg : errList) {
						szMessages = szMessages + szMesg + ", ";
					}

					//If last two chars are ", ", remove them and put a period.
					szMessages = szMessages.replaceAll(",\\ $", ".");
					resultsMap.put("avctFilePushResultMessage", szMessages);
				}
			} catch (Exception ex) {
				Trace.logError(TRACE_CTXT, getLabel("error.mib.write") + ex.getMessage());
				NmmOperationException noe = new NmmOperationException(ex.getMessage());
				throw noe;
			} finally {
				try {
					conn.closeConnection();
				} catch (Exception ex) {
					Trace.logError(TRACE_CTXT, ex.getMessage());
					ex.printStackTrace();
				}
			}
			//if reboot is needed, do it now since config settings have
			//all been programmed.
			boolean rebootNeeded = false;
			try {
				Map data =
					PluginSnmpHelper.getMibData(umap,
							new ArrayList < String > (Arrays.asList("rebootRequired")));
				String szReboot = (String) data.get("rebootRequired");
				rebootNeeded = szReboot != null &&
					szReboot.equals("yes");
				//Trigger a reboot now
				if (rebootNeeded) {
					ControlFeatureInterface cfi = (ControlFeatureInterface) 
				     unit.getNmm().getFeatureInterface("Control");
					      cfi.performOperation(unit, "Reboot", null);					
				}
			} catch (Exception ex) {
				throw new NmmOperationException(ex);
			}
		}
		return resultsMap;
	}
	
	/* ========================================================== */
	/**
	 * Strips out of the document the entities that are only used
	 * for cloned systems.
	 *
	 * @param doc - {@link Document}
	 */
	protected static void getProvisioningSubset(final Document doc)
	{
		for (String szKey : CLONE_ONLY_KEYS) {
			if (szKey.endsWith("[]")) {
				NodeList nlist = doc.getElementsByTagName("element");
				Element el = null;
				//Walk backwards since the node list shrinks as nodes are removed
				for (int i = nlist.getLength() - 1; i >= 0; i--) {
					el = (Element) nlist.item(i);
					String szIdName = szKey.replaceFirst("\\[\\]", "");
					if (szIdName.equals(el.getAttribute("elementId"))) {
						el.getParentNode().removeChild(el);
					}
				}
			} else {
				NodeList nlist = doc.getElementsByTagName("property");
				Element el = null;
				for (int i = nlist.getLength() - 1; i >= 0; i--) {
					el = (Element) nlist.item(i);
					if (szKey.equals(el.getAttribute("propertyId"))) {
						el.getParentNode().removeChild(el);
					}
				}
			}
		}
	}
	
	/* ========================================================== */
	/**
	 * Returns a {@link LinkedHashMap} populated with keys and their
	 * values as present in the provisioning file for each property
	 * corresponding to the section requested.
	 *
	 * @param header        {@link XML_SECTION_HEADERTYPE}    Name of header from which to fetch info.
	 * @param doc           {@link Document}                 Provisioning file as parsed.
	 * @param unit          {@link Unit}                     Unit reference for which map is built.
	 * @param sbDuplicateName {@link StringBuffer[]}         If not null, returns the name of the preserved user account.
         * @return results      {@link LinkedHashMap}  In the case of UserSettings, a map of user entries
         *                                            by index, or null if the file has no users.
	 */
	private LinkedHashMap buildMibMap(
                                XML_SECTION_HEADERTYPE header,
                                Document doc,
                                final Unit unit,
                                StringBuffer... sbDuplicateName)
                                throws XPathExpressionException,
                                NmmOperationException
	{
		LinkedHashMap map = null;
		ConfigTemplateSupport tsupp = new ConfigTemplateSupport();
		XPath xpath = XPathFactory.newInstance().newXPath();
		String szXPathExpr = null;
		if (!XML_SECTION_HEADERTYPE.UserSettings.equals(header)) {
			szXPathExpr = "//template/elements" +
				"[@elementsId='" + header.name() + "']" +
				"//property";
			NodeList nodelist = (NodeList) xpath.evaluate(szXPathExpr, doc, XPathConstants.NODESET);
			map = new LinkedHashMap();
			Element elem = null;
			String szPropertyName = null;
			Object valueObj = null;
                        String szNormalizedKey = null;

			for (int i = 0; i < nodelist.getLength(); i++) {
				elem = (Element) nodelist.item(i);
				szPropertyName = elem.getAttribute("propertyId");
				//Before continuing, check if this kind of name exists or not.
				if(!TemplateDataValidator.isMibKeySupported(szPropertyName,m_dMibVersion)) continue;
				//Next step is to see if the key name has been dumped or not.
				//If it has, then we just move to the new name and continue.
				//This allows for version capability.
				szPropertyName = getNewMibKeyName(szPropertyName, m_dMibVersion);
				valueObj = elem.getAttribute("value");
                                szNormalizedKey = szPropertyName.replaceFirst("\\[.*\\]", "[]");
				if (!szPropertyName.equals(szNormalizedKey) ||
				    !"".equals((String) valueObj)) {
					//Any enumerated values read must be equated to proper MIB
					//values for use. Since the data types are
					//predetermined, this done here.
					//Keys with data to be converted are 
					//listed in MIB_CONVERTED_KEYS. Data are then transposed
					//via MIB_DATATYPE_CONVERTER.
					if (MIB_CONVERTED_KEYS.contains(szNormalizedKey)) {
						valueObj = convertOidType(szNormalizedKey, (String) valueObj);
						if (valueObj == null) {
							Trace.logError(TRACE_CTXT, getLabel("error.mib.badkeyvalue") +
							               szNormalizedKey);
							continue;
						}
					}
					TemplateDataValidator.DATA_VALIDATION_TYPE validation =
						TemplateDataValidator.validationTypeRequired(szNormalizedKey);
					if (!validation.equals(TemplateDataValidator.DATA_VALIDATION_TYPE.NOT_REQUIRED)) {
						TemplateDataValidator tv = new TemplateDataValidator();
						tv.loadParameters(unit, szPropertyName, (String) valueObj);
						if (!tv.isValidKeyValue(validation)) {
							Trace.logError(TRACE_CTXT, getLabel("error.mib.badkeyvalue") +
										   szNormalizedKey);
							continue;
						}
					}
					map.put(szPropertyName, valueObj);
				}
			}
			return map;
		}
		//*********************************************
		// TABLE settings like user accounts
		//*********************************************
		//User accounts are a MIB table. The account with appliance
		//administrator access on the unit is preserved; all other accounts
		//are deleted and then re-added from the provisioning file.
		szXPathExpr = "//template/elements" +
			"[@elementsId='" + header.name() + "']" +
			"//property[starts-with(@propertyId, 'localUserName')]";

		//Get out if we've got no users.
		NodeList nodelist_usr = (NodeList) xpath.evaluate(szXPathExpr, doc, XPathConstants.NODESET);
		if (nodelist_usr.getLength() == 0)
			return null;

		//Read the user table of the unit in order to find the user we cannot
		//overwrite. We do this by looking for the access level
		//"appliance administrator".
		LinkedHashMap < String, ? > userInfo =
			tsupp.fetchMibParams_table(unit,
					new ArrayList < String > (Arrays.asList(
							"localUserName[]", "localUserAccessLevel[]")),
					XML_SECTION_HEADERTYPE.UserSettings);
		//First, get the name mapped against "appliance administrator", which is
		//the name of the account we must not blow away.
		//Second, lets fish out the name data of all accounts.
		LinkedHashMap < String, String > udata = new LinkedHashMap < String, String > ();
		String szUntouchedUser = null;
		for (Map.Entry < String, ? > me : userInfo.entrySet()) {
			if (me.getKey().startsWith("localUserAccessLevel") &&
				((String) me.getValue()).toLowerCase().equals("appliance administrator")) {
				String szIdx = ConfigTemplateSupport.fetchIndexFromName(me.getKey());
				szUntouchedUser = (String) userInfo.get("localUserName[" + szIdx + "]");
				break;
			}
		}
		for (Map.Entry < String, ? > me : userInfo.entrySet()) {
			if (me.getKey().startsWith("localUserName")) {
				udata.put(me.getKey(), (String) me.getValue());
			}
		}
		//Make sure every user in the file is complete before touching the unit.
		for (String szPrefix : new String[] {"localUserPreemption", "localUserAccess", "localUserPassword"}) {
			NodeList nlist = (NodeList) xpath.evaluate("//template/elements" +
				"[@elementsId='" + header.name() + "']" +
				"//property[starts-with(@propertyId, '" + szPrefix + "')]", doc, XPathConstants.NODESET);
			for (int i = 0; i < nodelist_usr.getLength(); i++) {
				String szIdx = ConfigTemplateSupport.fetchIndexFromName(((Element) nodelist_usr.item(i)).getAttribute("propertyId"));
				if (fetchMatchingElem(nlist, szIdx) == null)
					throw new NmmOperationException(getLabel("error.mib.xml.info.missing"));
			}
		}
		//Drop accounts from the mib table.
		LinkedHashMap mibMap = new LinkedHashMap();
		int count = 0;
		for (String szName : udata.values()) {
			if (szName.equals(szUntouchedUser))
				continue;
			//Now remove the named account
			mibMap.put("localUserModifyOldName", szName);
			mibMap.put("localUserModifyAction", "deleteUser");
			try {
				PluginSnmpHelper.setMibData(unit.getEntityMap(), mibMap);
			} catch (Exception ex) {
				Trace.logError(TRACE_CTXT, getLabel("error.mib.user.delete.failed") + " '" + szName + "': " + ex);
			}
			mibMap.clear();
		}
		//After deleting the accounts, we simply add the new ones.
		//The entries belonging to each user are found by index.
		szXPathExpr = "//template/elements" +
			"[@elementsId='" + header.name() + "']" +
			"//property[starts-with(@propertyId, 'localUserPreemption')]";
		String szXPathExpr_preempt = szXPathExpr;
		szXPathExpr = "//template/elements" +
			"[@elementsId='" + header.name() + "']" +
			"//property[starts-with(@propertyId, 'localUserAccess')]";
		String szXPathExpr_accesslvl = szXPathExpr;
		szXPathExpr = "//template/elements" +
			"[@elementsId='" + header.name() + "']" +
			"//property[starts-with(@propertyId, 'localUserPassword')]";
		String szXPathExpr_passwd = szXPathExpr;
		NodeList nodelist_pre = (NodeList) xpath.evaluate(szXPathExpr_preempt, doc, XPathConstants.NODESET);
		NodeList nodelist_acc = (NodeList) xpath.evaluate(szXPathExpr_accesslvl, doc, XPathConstants.NODESET);
		NodeList nodelist_pwd = (NodeList) xpath.evaluate(szXPathExpr_passwd, doc, XPathConstants.NODESET);
		map = new LinkedHashMap();
		Element elem = null;
		String szClearTxtPasswd = null;
		String szEncryptedPasswd = null;
		Element preemptElem = null;
		Element usraccessElem = null;
		Element passwdElem = null;
		boolean bDuplicatedName = false;
		TemplateDataValidator tv = new TemplateDataValidator();
		for (int i = 0; i < nodelist_usr.getLength(); i++) {
			elem = (Element) nodelist_usr.item(i);
			String szIdx = ConfigTemplateSupport.fetchIndexFromName(elem.getAttribute("propertyId"));
			//Now get the index specific preemtion and access level item.
			preemptElem = fetchMatchingElem(nodelist_pre, szIdx);
			usraccessElem = fetchMatchingElem(nodelist_acc, szIdx);
			passwdElem = fetchMatchingElem(nodelist_pwd, szIdx);
			if (preemptElem == null ||
				usraccessElem == null ||
				passwdElem == null) {
				NmmOperationException noe = new NmmOperationException(
					getLabel("error.mib.xml.info.missing"));
				throw noe;
			}
			//Now build our MIB data: New name, accesslvl, preempt level, password
			//NOTE: In the case of a user name that matches our "system admin",
			//the action is a modification instead of an addition.
			LinkedHashMap < String, String > lnkmap = new LinkedHashMap < String, String > ();
			//Get the password first.
			try {
				//get clear text passwd
				szEncryptedPasswd = passwdElem.getAttribute("value");
				szClearTxtPasswd = SimpleEncryption.rot39(szEncryptedPasswd);
			} catch (Exception ex) {
				Trace.logError(TRACE_CTXT, getLabel("error.mib.usr.getpasswd.fail") + " '" +
					elem.getAttribute("value") + "': " +
					ex);
				continue;
			}
			//Validate the access level
			String szAccLvl = MIB_USR_ACCESSLEVELS.get(usraccessElem.getAttribute("value"));
			String szPropertyName = usraccessElem.getAttribute("propertyId");
			tv.loadParameters(unit, szPropertyName, szAccLvl);
			if (!tv.isValidKeyValue(TemplateDataValidator.DATA_VALIDATION_TYPE.USR)) {
				Trace.logError(TRACE_CTXT, getLabel("error.mib.badkeyvalue") +
						szPropertyName);
				continue;
			}
			String szNewUsrName = elem.getAttribute("value");
			//Build modUsr struct
			lnkmap.put("localUserModifyOldName", szNewUsrName);
			lnkmap.put("localUserModifyName", szNewUsrName);
			lnkmap.put("localUserModifyAccessLevel", szAccLvl);
			lnkmap.put("localUserModifyPreemptionLevel", preemptElem.getAttribute("value"));
			lnkmap.put("localUserModifyPassword", szClearTxtPasswd);
			//Check if this matches the one we are not touching or not
			//and set action accordingly.
			if (!szNewUsrName.equals(szUntouchedUser))
				lnkmap.put("localUserModifyAction", "addUser");
			else {
				lnkmap.put("localUserModifyAction", "modifyUser");
				bDuplicatedName = true;
			}
			map.put(i, lnkmap);
		}
		if (!bDuplicatedName && sbDuplicateName != null)
			sbDuplicateName[0].append(szUntouchedUser);
		return map;
	}
	
	/* ========================================================== */
	/**
         * Returns a new key name if a depreciated keyname needs to
         * be mapped to a new id for a newer MIB version.
         *
	 * @param szKeyName String name of key being fetched, which may be
         *       depreciated and being mapped to a new name.
	 * @param dMibVersion the version of the MIB in use at present.
	 * @return String name of key to be used.
	 */
	private String getNewMibKeyName(final String szKeyName, final double dMibVersion)
	{
		String szNewKeyname = szKeyName;
		Map < String, String > deprecatedKeys = new HashMap < String, String > ();
		for (Map.Entry < Double, Map < String, String >> me : ConfigTemplateConstants.MIB_DEPRECATED_KEYS.entrySet()) {
			if (me.getKey().doubleValue() < dMibVersion)
				deprecatedKeys.putAll(me.getValue());
		}
		if (deprecatedKeys.containsKey(szKeyName))
			return deprecatedKeys.get(szKeyName);
		//Default for supported name has been determined. Return it.
		return szKeyName;
	}
	
	/* ========================================================== */
	/**
	 * Used to convert XML enumerated types to their MIB equivalent values.
	 * XPATH does not bring in the storage representation of the data
	 * item. Its up to the user to know in advance the data formats.
	 *
	 * @param szPropertyId - The name of the property being evaluated.
	 * @param szDescriptor - The descriptor read from the file.
	 *
	 * @return the MIB value, or null if the descriptor is unknown
	 */
	private Object convertOidType(String szPropertyId, String szDescriptor)
	{
		String szNormalized = szDescriptor.toLowerCase();
		return (MIB_DATATYPE_CONVERTER.get(szPropertyId).get(szNormalized));
	}
	
	/* ========================================================== */
	/**
	 * Used to get the proper XML { @link Node } with the attributes
	 * based on index supplied.
	 *
	 * @param nlist - {@link NodeList}
	 * @param szIdx - {@link String} (Index being searched)
	 * @return the matching {@link Element}, or null if none
	 */
	private Element fetchMatchingElem(NodeList nlist,
					String szIdx)
	{
		Element elem = null;
		for (int i = 0; i < nlist.getLength(); i++) {
			elem = (Element) nlist.item(i);
			String szIndex = ConfigTemplateSupport.fetchIndexFromName(elem.getAttribute("propertyId"));
			if (szIdx.equals(szIndex))
				return elem;
		}
		return null;
	}
	
	/* ========================================================== */
	/**
	 * Used to determine if a section of the template
	 * has any elements in the file. Returns true if so.
	 *
	 * @param xmldoc {@link Document}
	 * @param section {@link XML_SECTION_HEADERTYPE}
	 * @throws XPathExpressionException
	 * @return boolean result
	 */
	private boolean scanTemplate(Document xmldoc, XML_SECTION_HEADERTYPE section)
			throws XPathExpressionException
	{
		XPath xpath = XPathFactory.newInstance().newXPath();
		String szXPathExpr = "//template/elements" +
			"[@elementsId='" + section.name() + "']" +
			"/element";
		NodeList nodelist =
			(NodeList) xpath.evaluate(szXPathExpr, xmldoc, XPathConstants.NODESET);
		if (nodelist == null || nodelist.getLength() == 0)
			return false;
		return true;
	}
	
	/* ========================================================== */
	/**
	 * Returns a map containing the running configuration of the requested
	 * section of the configuration template. Keys fetched depend on the
	 * {@link DSRSeries} of unit being visited.
	 *
	 * @param unit - {@link Unit}
	 * @param section - {@link XML_SECTION_HEADERTYPE}
	 * @throws NmmOperationException
	 * @return nmmMap - {@link LinkedHashMap}
	 */
	private LinkedHashMap fetchDsrSettings(final Unit unit,
			final XML_SECTION_HEADERTYPE section)
			throws NmmOperationException
	{
		String szData = null;
		String szUnitType = (String) unit.getEntityMap().get("AvctType");
		DSRSeries dsrFamily = getDsrSeries(szUnitType);
		//Get the orthogonal list of keys to be searched in bulk
		//on the DSR for a given family.
		ArrayList < String > keyNames_scalar = new ArrayList < String > (0);
		ArrayList < String > keyNames_table = new ArrayList < String > (0);
		LinkedHashMap scalarMap = null;
		LinkedHashMap tableMap = null;
		LinkedHashMap combinedMaps = null;
		ConfigTemplateSupport cts = new ConfigTemplateSupport();
		//Scalar and table keys are kept separate until they are combined
		//at the end.
		cts.buildMibKeyList(keyNames_scalar, keyNames_table, dsrFamily);
		scalarMap = cts.fetchMibParams_scalar(unit, keyNames_scalar, section);
		tableMap = cts.fetchMibParams_table(unit, keyNames_table, section);
		//Now we've got the Maps, we combine the property indexed with the scalar data
		//and we'll be done.
		combinedMaps = cts.combineMaps(tableMap, scalarMap);
		return combinedMaps;
	}
}
