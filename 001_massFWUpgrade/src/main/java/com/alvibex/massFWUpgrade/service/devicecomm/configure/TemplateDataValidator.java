/*
 * Checks MIB key values from configuration templates against fixed tables of allowed values, and
 * compares how many array groups a device's MIB map yields with a flashed configuration document.
 * A caller first asks validationTypeRequired which table group a key belongs to, then calls
 * loadParameters on an instance and passes that type to isValidKeyValue, which reads the unit, key
 * name and value stored by loadParameters. compareMibTopologies turns a device MIB map into
 * template XML through createXmlFromMap and intializeXmlDocSimple, then counts matching nodes in
 * both documents. The constraint tables are static and filled once in the static initializer.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure;

import com.valtarex.genericPduPlugin.helpers.XmlHelper;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.nmms.configtemplates.ConfigTemplateConstants;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.support.ConfigTemplateSupport;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitPlugin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TemplateDataValidator {
	
	static Logger logger = LoggerFactory.getLogger(TemplateDataValidator.class);
    public static final java.lang.String TRACE_CTXT = "TemplateDataValidator";

	/**
	 * NOT_REQUIRED is what validationTypeRequired returns for a key found in none of the tables.
	 */
	public enum DATA_VALIDATION_TYPE {AES, LDAP, SPC, ACTIV, LAN, LANG, USR, NOT_REQUIRED}
	/**
	 * Each constraint map takes a group of MIB key names to their allowed values; array keys are
	 * stored with an empty "[]" suffix. For AES the value list holds device types from the unit's
	 * "AvctType" entry, not key values.
	 */
	private static Map<List<String>,List<String>> MIB_CONSTRAINTS_AES = new HashMap<List<String>,List<String>>();
	private static Map<List<String>,List<String>> MIB_CONSTRAINTS_LDAP = new HashMap<List<String>,List<String>>();
	private static Map<List<String>,List<String>> MIB_CONSTRAINTS_SPC = new HashMap<List<String>,List<String>>();
	private static Map<List<String>,List<String>> MIB_CONSTRAINTS_ACTIV = new HashMap<List<String>,List<String>>();
	private static Map<List<String>,List<String>> MIB_CONSTRAINTS_LAN = new HashMap<List<String>,List<String>>();
	private static Map<List<String>,List<String>> MIB_CONSTRAINTS_LANG = new HashMap<List<String>,List<String>>();
	private static Map<List<String>,List<String>> MIB_CONSTRAINTS_USR = new HashMap<List<String>,List<String>>();
	/**
	 * The four List fields hold the single key group of their one-entry map, while the three Set
	 * fields below keep every key group of maps that have several.
	 */
	private static List<String> AES_CONSTRAINED_MIBKEYS = null;
	private static List<String> ACTIVATION_CONSTRAINED_MIBKEYS = null;
	private static List<String> LANG_CONSTRAINED_MIBKEYS = null;
	private static List<String> USR_CONSTRAINED_MIBKEYS = null;
	private static Set<List<String>> LDAP_CONSTRAINED_MIBKEYS = null;
	private static Set<List<String>> SPC_CONSTRAINED_MIBKEYS = null;
	private static Set<List<String>> LAN_CONSTRAINED_MIBKEYS = null;
	
	/**
	 * Set only through loadParameters; isValidKeyValue throws if any of the three is still null.
	 */
	private String m_szKeyName = null;
	private String m_szKeyValue = null;
	private Unit m_unit = null;
	static {
		MIB_CONSTRAINTS_AES.put(new ArrayList<String>() { { add("KMEncryption[]"); add("VideoEncryption[]"); } }, new ArrayList<String>() { { add("avctDsr1020"); add("avctDsr2020"); add("avctDsr4020"); add("avctDsr8020");
		add("avctDsr1030"); add("avctDsr2030"); add("avctDsr4030"); add("avctDsr8030");
		add("avctDsr1022"); add("avctDsr1024");
		add("avctDsr2035"); add("avctDsr8035");
		add("avctDsr1031"); } }); 
		
		
		MIB_CONSTRAINTS_LDAP.put(new ArrayList<String>() { { add("ldapQueryModeApp");  add("ldapQueryModeServer"); } }, new ArrayList<String>() { { add("basic"); add("attribute"); add("group"); } }); 
		MIB_CONSTRAINTS_LDAP.put(new ArrayList<String>() { { add("ldapAuthOnly"); } }, new ArrayList<String>() { { add("no"); add("yes"); } });
		MIB_CONSTRAINTS_LDAP.put(new ArrayList<String>() { { add("ldapServerAccess[]"); } }, new ArrayList<String>() { { add("ldap"); add("ldaps"); } }); 
		
		// spcSocketMinOff[] and spcSocketMinOn[] share one key group, so both accept the same
		// sixteen minOnOffTime values.
		MIB_CONSTRAINTS_SPC.put(new ArrayList<String>() { { add("spcSocketWakeupState[]"); } }, new ArrayList<String>() { { add("on"); add("off"); add("last"); } });
		MIB_CONSTRAINTS_SPC.put(new ArrayList<String>() { { add("spcSocketMinOff[]"); add("spcSocketMinOn[]"); } },
				new ArrayList<String>() { { add("minOnOffTime0"); add("minOnOffTime1"); add("minOnOffTime2"); add("minOnOffTime3"); add("minOnOffTime4"); add("minOnOffTime5"); add("minOnOffTime6"); 
				add("minOnOffTime7"); add("minOnOffTime8"); add("minOnOffTime9"); add("minOnOffTime10"); add("minOnOffTime11"); add("minOnOffTime12"); add("minOnOffTime13"); add("minOnOffTime14"); add("minOnOffTime15"); } });
		
		// KMEncryption[] and VideoEncryption[] also appear in the AES group;
		// validationTypeRequired tests AES first, so those keys are classed as AES and never reach
		// the enabled/disabled check.
		MIB_CONSTRAINTS_ACTIV.put(new ArrayList<String>() { { add("KMEncryption[]"); add("VideoEncryption[]");
		add("networkDhcpControl"); add("SessionPppPreemptionControl"); add("LocalAuthentication"); 
				add("sessionVideoNoise"); add("SnmpControl"); add("VirtualMediaLockedtoKvm"); add("networkIcmpControl");
				add("LocalAuthentication"); 
				
				} }, new ArrayList<String>() { { add("enabled"); add("disabled"); } });
		
		MIB_CONSTRAINTS_LAN.put(new ArrayList<String>() { { add("networkLanSpeed");  } }, new ArrayList<String>() { { add("full1Gbps"); add("half100Mbps"); add("full10Mbps"); add("auto");
		add("half10Mbps"); add("full100Mbps"); } });
		MIB_CONSTRAINTS_LAN.put(new ArrayList<String>() { { add("networkInetAddressType"); } }, new ArrayList<String>() { { add("ipv6"); add("ipv4"); add("ipv4z"); add("ipv6z"); add("dns"); add("unknown"); } });
		
		MIB_CONSTRAINTS_LANG.put(new ArrayList<String>() { { add("keyboardLanguage"); } }, new ArrayList<String>() { { add("us-unix"); add("uk");
		 add("finnish"); add("spanish"); add("italian");  add("swedish"); add("german");  add("us"); add("french-canadian"); add("swiss-german"); add("japanese"); add("french");
		add("netherlands"); add("korean"); add("portuguese"); add("norwegian"); add("danish"); add("swiss-french"); add("taiwanese"); } });
		
		MIB_CONSTRAINTS_USR.put(new ArrayList<String>() { { add("localUserAccessLevel[]"); } }, new ArrayList<String>() { { 
		add("applianceAdministrator"); add("administrator"); add("user"); } });
		
		// Taking element 0 of the key set is enough here because each of these four maps holds
		// exactly one entry.
		AES_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_AES.keySet().toArray(new List[1])[0];
		ACTIVATION_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_ACTIV.keySet().toArray(new List[1])[0];
		LANG_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_LANG.keySet().toArray(new List[1])[0];
		USR_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_USR.keySet().toArray(new List[1])[0];
		LDAP_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_LDAP.keySet();
		SPC_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_SPC.keySet();
		LAN_CONSTRAINED_MIBKEYS = MIB_CONSTRAINTS_LAN.keySet();
	}
	
	/**
	 * Matches the key exactly, so a caller must pass array keys in their "[]" form, for example
	 * "localUserAccessLevel[]" rather than an indexed name. Single-group tables are tested first
	 * in the order AES, ACTIV, LANG, USR, then the multi-group tables LAN, SPC and LDAP; the first
	 * hit wins.
	 */
	public static DATA_VALIDATION_TYPE  validationTypeRequired( String szMibKeyId) {
		DATA_VALIDATION_TYPE validationType = DATA_VALIDATION_TYPE.NOT_REQUIRED;
		if(AES_CONSTRAINED_MIBKEYS.contains(szMibKeyId))
			return DATA_VALIDATION_TYPE.AES;
		
		else if (ACTIVATION_CONSTRAINED_MIBKEYS.contains(szMibKeyId))
			return DATA_VALIDATION_TYPE.ACTIV;
	
		else if (LANG_CONSTRAINED_MIBKEYS.contains(szMibKeyId))
			return DATA_VALIDATION_TYPE.LANG;
	
		else if (USR_CONSTRAINED_MIBKEYS.contains(szMibKeyId))
			return DATA_VALIDATION_TYPE.USR;
	
		else {
		 for(List<String> lan : LAN_CONSTRAINED_MIBKEYS) {
			 if(lan.contains(szMibKeyId))
				 return DATA_VALIDATION_TYPE.LAN;
		 	}
		 
		for(List<String> spc : SPC_CONSTRAINED_MIBKEYS) { 
			if(spc.contains(szMibKeyId))
				return DATA_VALIDATION_TYPE.SPC;
		 	}
		
		for(List<String> ldap : LDAP_CONSTRAINED_MIBKEYS) {
			 if(ldap.contains(szMibKeyId))
				 return DATA_VALIDATION_TYPE.LDAP;
		 	}
		 }
		return validationType;
	}
	
	/**
	 * Starts from true and only clears it when a rule applies, so a type with no matching rule,
	 * including NOT_REQUIRED, yields true.
	 */
	public boolean isValidKeyValue( DATA_VALIDATION_TYPE validationType) throws NmmOperationException {
		boolean isValid = true;
		if (m_szKeyName != null && m_szKeyValue != null && m_unit != null ) {
			
			// Any failure inside the checks, such as a missing entry or a wrong cast, is turned
			// into an NmmOperationException with the validation-failure label.
			try {
				
				
				if(validationType.equals(DATA_VALIDATION_TYPE.AES)) {
					
					// The device type comes from the unit's entity map and is compared against the
					// AES device list below.
					String szDeviceName = (String) m_unit.getEntityMap().get("AvctType");
					
					// enabling index 4 is only allowed on the listed device types
					if("enabled".equals(m_szKeyValue) && "4".equals(ConfigTemplateSupport.fetchIndexFromName(m_szKeyName))
							&& (!(MIB_CONSTRAINTS_AES.values().toArray(new List[1])[0].contains(szDeviceName))))
						isValid = false;
				}
				
				// ACTIV, LANG and USR check only the value against their single allowed list; the
				// key name itself is not looked at.
				if(validationType.equals(DATA_VALIDATION_TYPE.ACTIV) && (!(MIB_CONSTRAINTS_ACTIV.values().toArray(new List[1])[0].contains(m_szKeyValue))))
					isValid = false;
				
				if(validationType.equals(DATA_VALIDATION_TYPE.LANG) && (!(MIB_CONSTRAINTS_LANG.values().toArray(new List[1])[0].contains(m_szKeyValue))))
						isValid = false;
				
				if(validationType.equals(DATA_VALIDATION_TYPE.USR) && (!(MIB_CONSTRAINTS_USR.values().toArray(new List[1])[0].contains(m_szKeyValue))))
							isValid = false;
				
				// LAN, SPC and LDAP first find the key group that holds the key name and then
				// check the value against that group's list; if no group matches, the result stays
				// true.
				if(validationType.equals(DATA_VALIDATION_TYPE.LAN)) {
					for(List<String> lan : LAN_CONSTRAINED_MIBKEYS) {
						 // The greedy pattern replaces everything from the first '[' to the last
						 // ']' with "[]", so "spcSocketMinOff[3]" becomes "spcSocketMinOff[]" and
						 // is found in the SPC group.
						 if(lan.contains(m_szKeyName.replaceFirst("\\[.*\\]", "[]"))) {
							 isValid = MIB_CONSTRAINTS_LAN.get(lan).contains(m_szKeyValue); 
							 break;
						 }
					 }
				}
				
				if(validationType.equals(DATA_VALIDATION_TYPE.SPC)) {
					for(List<String> spc : SPC_CONSTRAINED_MIBKEYS) { 
						if(spc.contains(m_szKeyName.replaceFirst("\\[.*\\]", "[]"))) {
							isValid = MIB_CONSTRAINTS_SPC.get(spc).contains(m_szKeyValue); 
							break;
						}
					}
				}
				
				if(validationType.equals(DATA_VALIDATION_TYPE.LDAP)) {
					for(List<String> ldap : LDAP_CONSTRAINED_MIBKEYS) {
						 if(ldap.contains(m_szKeyName.replaceFirst("\\[.*\\]", "[]"))) {
							isValid = MIB_CONSTRAINTS_LDAP.get(ldap).contains(m_szKeyValue);
							break;
						 }
					 }
				}
			}
			catch(Throwable ex) {
				throw new NmmOperationException(ConfigTemplateConstants.getLabel("error.mib.validation.fail"));
			}
		}
		else
			throw new NmmOperationException(ConfigTemplateConstants.getLabel("error.mib.params.initialize"));
		return isValid;	
	}
	
	/**
	 * Must be called before isValidKeyValue; the stored values are overwritten on each call, so
	 * one instance validates one key at a time.
	 */
	public void  loadParameters( Unit unit, String szMibKeyName, String szKeyValue ) {
		m_unit = unit;
		m_szKeyName = szMibKeyName;
		m_szKeyValue = szKeyValue;
	}
	
	/**
	 * Gathers every key listed in MIB_NEW_KEYS under a version strictly greater than the given one
	 * and reports the key unsupported if it is among them. For example, with a key listed under
	 * 2.0, version 1.5 gives false and version 2.0 gives true.
	 */
	public static boolean isMibKeySupported(String szKey , double version) {
		boolean mibK = true;
		List<String> mibKeys = new ArrayList<String>();  
		for(Map.Entry<Double, List<String>> mibDetail : ConfigTemplateConstants.MIB_NEW_KEYS.entrySet()) { 
			if(mibDetail.getKey() > version)
				mibKeys.addAll(mibDetail.getValue());
		}
		if(mibKeys.contains(szKey))
			return false;
		else 
			return mibK;
	}
	
	/**
	 * The result is true only when both documents have the same number of element nodes in the
	 * section named by headerType. Only array groups are counted; leaf property nodes sit directly
	 * under elements and do not match the path.
	 */
	public static boolean compareMibTopologies(Document flashOsConfiguration, ConfigTemplateConstants.XML_SECTION_HEADERTYPE headerType,
			LinkedHashMap<String,Object> deviceMibTree, Unit device, boolean comaparePremail) throws NmmOperationException, 
			XPathExpressionException, InstantiationException, IllegalAccessException, ClassNotFoundException  {
		boolean present = false;
		String eleVal = headerType.name();
		Document profileDocument = createXmlFromMap(deviceMibTree, headerType, device);
		// Unless comaparePremail is set, the generated document is first cut down by
		// TemplateLoader.getProvisioningSubset, so only that subset is counted against the flashed
		// document.
		if(!comaparePremail)
			TemplateLoader.getProvisioningSubset(profileDocument);
		XPath xpath = XPathFactory.newInstance().newXPath();
		// The section name is inserted unquoted into the XPath, so it must not contain a single
		// quote; enum names satisfy this.
		String expression1 = "//template/elements[@elementsId='" + eleVal + "']/element";
		NodeList profileMibNodes = (NodeList) xpath.evaluate(expression1, profileDocument, XPathConstants.NODESET);  
		NodeList flashedOsMibNodes = (NodeList) xpath.evaluate(expression1, flashOsConfiguration, XPathConstants.NODESET);
		if(null != profileMibNodes && null != flashedOsMibNodes){	 
				try {
				if(profileMibNodes.getLength() == flashedOsMibNodes.getLength()) {
					present = true;
				}
				}catch (Exception ex) {
					present = false;
				}
				if(present && (eleVal.equals(ConfigTemplateConstants.XML_SECTION_HEADERTYPE.PowerDeviceSettings.name()) || eleVal.equals(ConfigTemplateConstants.XML_SECTION_HEADERTYPE.CascadeSwitchSettings.name())		
				)) {
				}
		}
		return present; 
	}
	
	/**
	 * Builds a ROOT document with one template and one elements node for the section, then walks
	 * the map in its insertion order. Keys without '[' become property nodes directly under the
	 * section; indexed keys become property nodes inside an element node named by the part before
	 * '['.
	 */
	private static Document createXmlFromMap (LinkedHashMap<String, Object> mibTree, ConfigTemplateConstants.XML_SECTION_HEADERTYPE headerType,
			Unit device ) throws NmmOperationException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		Document doc = null;
		String root = "ROOT";
		String template = "template";
		// Create document
		try {
			doc = intializeXmlDocSimple(root);
		}
	 	catch (Exception e) {
	 		// Document setup failure yields null rather than an exception.
	 		return null;
		} 
		Element eleTemplate = XmlHelper.getChildElement(doc.getDocumentElement(), template);
		Element element = null;
		String mibKeyPropertyId = null;
		String xmlSectionAttributeValue = headerType.name();
		Element eleSectionTemplate = XmlHelper.createChildElement(eleTemplate, "elements");
		// create an element for every section and mib value will be merge with it
	 	eleSectionTemplate.setAttribute("elementsId", xmlSectionAttributeValue);
	 	eleSectionTemplate.setAttribute("label", ConfigTemplateConstants.MIB_XMLSECTION_LABELS.get(xmlSectionAttributeValue));
	 	String szPrevMibId = "";
		
	 	String szKeyValue = null;
	 	String eleId = null;
		for (Map.Entry<String, Object> entry : mibTree.entrySet()) {
			mibKeyPropertyId = entry.getKey();
			Object obj = entry.getValue();
			szKeyValue = null;
			byte []value = null;
			
		    // Values may be String, Integer or, in any other case, a byte array decoded as UTF-8;
		    // any other type fails the cast with a ClassCastException.
		    if(obj instanceof String)
		    		szKeyValue = (String) obj;
		    else if (obj instanceof Integer)
		    		szKeyValue = ((Integer) obj).toString();
			else {
		        value = (byte []) obj;
				try {
					szKeyValue =new String(value, 0, value.length,  "UTF8");
				} catch (UnsupportedEncodingException e) {
					throw new NmmOperationException(ConfigTemplateConstants.getLabel("error.mib.encoding.unsupp"));
				}
			}
			
			// Keys whose value equals the NONEXISTENT_KEY marker are left out of the document
			// entirely.
			if(ConfigTemplateConstants.NONEXISTENT_KEY.equals(szKeyValue))
				continue;
			// if mibKey doesn't contains '[' then it is section leaf property
	        if(!(mibKeyPropertyId.contains("["))) { 
	        	// now create property element for any other attribute.
				Element propertyElement = XmlHelper.createChildElement(eleSectionTemplate, "property");
				propertyElement.setAttribute("propertyId", mibKeyPropertyId);
				propertyElement.setAttribute("value", szKeyValue);
					String szKeyLabel = ConfigTemplateSupport.getLabel(mibKeyPropertyId);
					propertyElement.setAttribute("label", szKeyLabel);
				// Leaf metadata is looked up by the bare key; an "options" entry must be a Set of
				// strings and becomes one option child per value, labelled from MIB_OPTIONS_LABELS
				// or by the value itself, and every other entry is copied as a string attribute.
				Map<String,Object> metaData = ConfigTemplateSupport.fetchMetaData((UnitPlugin) device, mibKeyPropertyId, "");
				// add the option or meta data that exist for the MIB key
				 if((null != metaData)) { 
					 Set<Map.Entry<String, Object>> entrySet = metaData.entrySet();
					 Set<String> s = null;
					 for(Map.Entry<String, Object> meta : entrySet) {
						 if(meta.getKey().equals("options")) {
							 s =  (Set<String>) meta.getValue();
							 for(String k : s) {
								 Element opElement = XmlHelper.createChildElement(propertyElement, "option");
								 opElement.setAttribute("value", k); 
								 String szOpLabel = ConfigTemplateConstants.MIB_OPTIONS_LABELS.get(k);
								 opElement.setAttribute("label", szOpLabel != null ? szOpLabel : k); 
							}
						}
						else 
							propertyElement.setAttribute(meta.getKey(), (String) meta.getValue());
					}
				}
	        }
	        else {  // if mibKey contains '[' then it is an array property, grouped under an element tag
				// create element tag for array element property
				eleId = mibKeyPropertyId.substring(0, mibKeyPropertyId.indexOf("["));
					// A new element is started only when the array prefix differs from the
					// previous one, so indexed keys must be adjacent in the map; if the same
					// prefix returns after another array, a second element with the same elementId
					// is created.
					if(!szPrevMibId.equals(eleId)) {
						element = XmlHelper.createChildElement(eleSectionTemplate, "element");
					 	element.setAttribute("elementId", eleId); 
					 	szPrevMibId = eleId;
					 }
				Element propertyElement = XmlHelper.createChildElement(element, "property");
				// create attribute for property Id
				propertyElement.setAttribute("propertyId", mibKeyPropertyId);
				propertyElement.setAttribute("value", szKeyValue);
				// get the user friendly label alias for mibKey
				String szMibKeyLabel = ConfigTemplateSupport.getLabel(eleId + "[]", ConfigTemplateSupport.fetchIndexFromName(mibKeyPropertyId));
		 		propertyElement.setAttribute("label", szMibKeyLabel);
		 		if(ConfigTemplateConstants.MIB_PARAMETERIZED_LABELS.contains(eleId + "[]"))
		 			propertyElement.setAttribute("labelvalues", ConfigTemplateSupport.fetchIndexFromName(mibKeyPropertyId));
		 		
				Map<String,Object> metaData = ConfigTemplateSupport.fetchMetaData((UnitPlugin) device, eleId + "[]", "");
				// add the option or meta data that exist for the MIB key
				if((null != metaData)) {
					// Keys listed as read-only have their classification replaced with ReadOnly
					// before the metadata is written out.
					if(ConfigTemplateConstants.MIB_READONLY_KEYS.contains(eleId + "[]")) {
							metaData.remove("classification");
							metaData.put("classification", ConfigTemplateConstants.MIB_DATA_CLASSIFICATION.ReadOnly.name());
					}
					 Set<Map.Entry<String, Object>> entrySet = metaData.entrySet();
					 Set<String> s = null;
					 for(Map.Entry<String, Object> meta : entrySet) {
						 if(meta.getKey().equals("options")) {
							 // Arrays with a shared option list get one option node that points to
							 // it by optionlistId instead of a copy of every option value.
							 if(ConfigTemplateConstants.MIB_COMMON_OPTIONS.containsKey(eleId + "[]")) { 
								Element optionElement = 	XmlHelper.createChildElement(propertyElement, "option");
								optionElement.setAttribute("optionlistId", ConfigTemplateConstants.MIB_COMMON_OPTIONS.get(eleId + "[]"));
								continue;
							 }
							 s =  (Set<String>) meta.getValue();
							 for(String k : s) {
								 Element opElement = XmlHelper.createChildElement(propertyElement, "option");
								 opElement.setAttribute("value", k); 
								 String szOpLabel = ConfigTemplateConstants.MIB_OPTIONS_LABELS.get(k);
								 opElement.setAttribute("label", szOpLabel != null ? szOpLabel : k); 
						}
					}
					 else
						 propertyElement.setAttribute(meta.getKey(), (String) meta.getValue());
				}
				}
				else {
					// When no metadata exists, the property still gets an empty classification
					// attribute.
					propertyElement.setAttribute("classification", "");
				}
	        }
	     }
		return doc;
	}
	
	/**
	 * A null or empty root name falls back to "root"; createXmlFromMap relies on the template
	 * child added here under the document element.
	 */
	private static Document intializeXmlDocSimple(String root) throws Exception  {
		if(null == root || 0 == root.length())
			root = "root";
		Document doc = null;
		Element eleTemplate = null; 
		// Create document
		doc = XmlHelper.createDocument(root);
		eleTemplate = doc.createElement("template");
		doc.getDocumentElement().appendChild(eleTemplate);
		return doc;
	}

}
