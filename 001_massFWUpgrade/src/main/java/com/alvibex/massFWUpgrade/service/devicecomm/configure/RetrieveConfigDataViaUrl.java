/*
 * Logs in to a unit's built-in web pages, scrapes its current settings out of the HTML of a fixed
 * series of configuration pages, and writes them into that unit's XML configuration file.
 * getTargetFile drives the run. Its constructor call stores the host, user and password in static
 * fields, and getServerMode picks the scheme. getConfigData then fetches each page through
 * getResponseFromUrl and hands the HTML to the string-scanning extract helpers, and the resulting
 * map goes to the XML utilities. Because the connection settings are static, the constructor must
 * run before getConfigData, and every instance shares the same values.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.configure;

import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects.ConfigSnmpAccess;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects.ConfigSnmpTraps;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.snmpobjects.ConfigSnmpv3Simple;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.AbsUpgradeFirmware;
import com.alvibex.massFWUpgrade.service.devicecomm.firmware.IUpgradeFirmware;
import com.alvibex.massFWUpgrade.util.DeleteXmlElementsUtil;
import com.alvibex.massFWUpgrade.util.MFWUtil;
import com.alvibex.massFWUpgrade.util.UpdateXmlUtil;
import com.alvibex.massFWUpgrade.util.XmlMergeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;

/**
 * 
 * Get configuration data via URL, and then convert the data to XML.
 * Adds "Pragma":"no-cache" and "Proxy-Connection":"Keep-Alive" to the request header.
 * 
 */
public class RetrieveConfigDataViaUrl extends AbsUpgradeFirmware {
	//static class members
	private static String hostName;
	private static Integer port;

	/**
	 * Registered together with password as username/password credentials for hostName and port on
	 * every page request.
	 */
	private static String userId;

	private static String password;

	/**
	 * Ports tied to the two URL prefixes. The https value is also the port the custom scheme is
	 * registered on.
	 */
	private static final Integer HTTP_DEFAULT_PORT = 80;
	private static final Integer HTTPS_DEFAULT_PORT = 443;

	/**
	 * Keys of the map that getResponseFromUrl returns. Both are put together, and only after a
	 * non-empty body was read, so a map without them means the page yielded nothing.
	 */
	private static final String RESULTMAP_KEY_RESPONSE = "RESULTMAP_KEY_RESPONSE";
	private static final String RESULTMAP_KEY_GETSUCCESSFULLY = "RESULTMAP_KEY_GETSUCCESSFULLY";

	/**
	 * constructor of RetrieveConfigDataViaUrl
	 * @param hostName
	 * @param port
	 * @param userId
	 * @param password
	 */
	public RetrieveConfigDataViaUrl(String hostName, Integer port, String userId, String password) {
		// Written to static fields, not instance fields. getConfigData and getResponseFromUrl are
		// static and read them from here, so creating a new instance changes the target of every
		// later call.
		RetrieveConfigDataViaUrl.hostName = hostName;
		RetrieveConfigDataViaUrl.port = port;
		RetrieveConfigDataViaUrl.userId = userId;
		RetrieveConfigDataViaUrl.password = password;
	}

	public static void main(String[] args) {

	}

	/**
	 * get configuration data from the unit via Url, and then put the data to
	 * target file. 
	 * 
	 * @throws ApplicationException
	 */
	public static void getTargetFile(UnitMassFM unit) throws ApplicationException, Exception {
		// get configuration data via url, and then put the data to target file.
		// http or https, by default the url mode is http
		RetrieveConfigDataViaUrl upload = new RetrieveConfigDataViaUrl(unit.getIpAddress(), 80, unit.getObwiUsername(), unit.getObwiPassword());
		// Fallback prefix, used only when getServerMode returns null.
		String serverMode ="http";
		String serverModeCallback = upload.getServerMode(unit.getIpAddress(), unit.getReadCommunity());
		String urlMode;
		if (serverModeCallback!=null)
		{
		urlMode = serverModeCallback + "://";
		}
		else
		{
		urlMode = serverMode + "://";
		}
		// All pages are fetched before any file is touched. An exception from any page ends this
		// method before the delete and update steps run.
		Map<String, Object> configMap = upload.getConfigData(urlMode);

		// the target file is same as the source file
		String targetFile = MFWUtil.getCurrentRootPath() + "/configurations/" + unit.getFileName() + ".xml";
		
		// 更新指定XML文件
		String agentXmlPath = MFWUtil.getCurrentRootPath() + "/XML_Template/Alvibex_Agent_Template.xml";

		//先删除agent或rack的特定子节点
		DeleteXmlElementsUtil.xmlDeleteDemo(targetFile);	

		// configMap is written only when isMerging returns true for the target file and the agent
		// template. Otherwise the scraped values are not written anywhere.
		if (XmlMergeUtil.isMerging(targetFile, agentXmlPath)) {
			//更新传过来的用户参数
			UpdateXmlUtil.xmlUpdateDemo(configMap, targetFile);
		}
	}

	/**
	 * get configuration data from the unit via Url
	 * 
	 * @param serverMode
	 *            url prefix, "http://" or "https://"
	 * @return
	 * @throws ApplicationException
	 */
	public static Map<String, Object> getConfigData(String serverMode) throws ApplicationException, Exception {
		// Collects one entry per scraped setting, keyed by the names the XML update step receives.
		// A page that returned no data adds none of its keys, so the map can be partial. Values
		// are Strings, except the three SNMP entry lists.
		Map<String, Object> configMap = new HashMap<String, Object>();
		String configPage = null;
		// Reused for every page. Each block checks that both result keys are present before
		// casting.
		Map<String, Object> resultMap = null;

		// Email page response
		resultMap = getResponseFromUrl("configSmtp", serverMode);
		// These defaults stay in locals. When the page yields nothing, neither key is put into the
		// map.
		String agentEmailCfgValue = "disabled";
		String agentSMSCfgValue = "disabled";
		// This pattern repeats for every page below. The two keys are present together only after
		// a non-empty body, and the flag is only ever stored as true, so when both keys exist the
		// page text is parsed.
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				// Labels are matched with lastIndexOf, so the last occurrence of "Email:" in the
				// page decides which checkbox is read.
				agentEmailCfgValue = extractCheckBoxValue(configPage, "Email:");
				configMap.put("agentEmailCfgValue", agentEmailCfgValue);
				agentSMSCfgValue = extractCheckBoxValue(configPage, "SMS:");
				configMap.put("agentSMSCfgValue", agentSMSCfgValue);
			}
		}
		
		// Snmp page response
		resultMap = getResponseFromUrl("configSnmp", serverMode);	
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				String agentSNMPEnableAuthenticationTrapsValue = extractCheckBoxValue(configPage, "Authentication Traps:");
				configMap.put("agentSNMPEnableAuthenticationTrapsValue", agentSNMPEnableAuthenticationTrapsValue);
				
				// Turns the selected dropdown text into a hyphenated word, e.g. "15 Minutes"
				// becomes "fifteen-minutes".
				String agentSNMPTrapHeartbeatIntervalValue = extractOptionValueAndConvertTime(configPage, "Heartbeat Trap Interval:");
				configMap.put("agentSNMPTrapHeartbeatIntervalValue", agentSNMPTrapHeartbeatIntervalValue);
				
				String agentSNMPEnableLGPMIBValue = extractCheckBoxValue(configPage, "Alvibex Global Products (LGP) MIB:");
				configMap.put("agentSNMPEnableLGPMIBValue", agentSNMPEnableLGPMIBValue);
				
				// "Traps:" is also the tail of "Authentication Traps:". The checkbox read is
				// therefore the one after whichever of the two labels appears last in the page.
				String agentSNMPEnableLGPTrapsValue = extractCheckBoxValue(configPage, "Traps:");
				configMap.put("agentSNMPEnableLGPTrapsValue", agentSNMPEnableLGPTrapsValue);
				
				String agentSNMPEnableSystemNotifyTrapValue = extractCheckBoxValue(configPage, "System Notify Trap:");
				configMap.put("agentSNMPEnableSystemNotifyTrapValue", agentSNMPEnableSystemNotifyTrapValue);
			}
		}
		
		// Device page response
		resultMap = getResponseFromUrl("configDevice", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				// Text fields read the first VALUE attribute after the label. A device value of
				// "Uninitialized" is stored as an empty string.
				String lgpAgentSMSIncludeName = extractTextValue(configPage, "Name:");
				configMap.put("lgpAgentSMSIncludeName", lgpAgentSMSIncludeName);
				
				String lgpAgentSMSIncludeContact = extractTextValue(configPage, "Contact:");
				configMap.put("lgpAgentSMSIncludeContact", lgpAgentSMSIncludeContact);
				
				String lgpAgentSMSIncludeLocation = extractTextValue(configPage, "Location:");
				configMap.put("lgpAgentSMSIncludeLocation", lgpAgentSMSIncludeLocation);
				
				String lgpAgentSMSIncludeDescription = extractTextValue(configPage, "Description:");
				configMap.put("lgpAgentSMSIncludeDescription", lgpAgentSMSIncludeDescription);
			}
		}
		
		// Velocity page response
		resultMap = getResponseFromUrl("configMgmtProtocol", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				// This setting is stored as "yes"/"no" rather than the "enabled"/"disabled" used
				// for the other checkboxes.
				String agentVelocityServerEnabledValue = extractCheckBoxValueToYesOrNo(configPage, "Velocity v.4 Server:");
				configMap.put("agentVelocityServerEnabledValue", agentVelocityServerEnabledValue);
			}
		}
		
		// IPV4 Settings page response
		resultMap = getResponseFromUrl("configNetwork", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				// Selected option text, trimmed and lowercased, e.g. a selected " Auto " becomes
				// "auto".
				String agentSpeedDuplexValue = extractOptionValue(configPage, "Speed/Duplex:");
				configMap.put("agentSpeedDuplexValue", agentSpeedDuplexValue);
				
				// The text after the first CHECKED radio input that follows the label, lowercased.
				String agentIPV4BootModeValue = extractRadioValue(configPage, "Boot Mode:");
				configMap.put("agentIPV4BootModeValue", agentIPV4BootModeValue);
				
				String agentIPV4AddressValue = extractTextValue(configPage, "IP Address:");
				configMap.put("agentIPV4AddressValue", agentIPV4AddressValue);
				
				String agentIPV4SubnetMaskValue = extractTextValue(configPage, "Subnet Mask:");
				configMap.put("agentIPV4SubnetMaskValue", agentIPV4SubnetMaskValue);
				
				String agentIPV4DefaultGatewayValue = extractTextValue(configPage, "Default Gateway:");
				configMap.put("agentIPV4DefaultGatewayValue", agentIPV4DefaultGatewayValue);
				
			}
		}
		
		// Email Settings page response
		resultMap = getResponseFromUrl("configSmtpEmail", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				String agentEmailFromAddressValue = extractTextAreaValue(configPage, "Email From:");
				configMap.put("agentEmailFromAddressValue", agentEmailFromAddressValue);
				
				String agentEmailToAddressValue = extractTextAreaValue(configPage, "Email To:");
				configMap.put("agentEmailToAddressValue", agentEmailToAddressValue);
				
				// A checked radio labelled "Event" is stored as "default". Other choices are
				// stored lowercased.
				String agentEmailSubjectValue = extractRadioValueForConvertDefault(configPage, "Subject:");
				configMap.put("agentEmailSubjectValue", agentEmailSubjectValue);
				
				// Lowercase "subject" is a different key from the "Subject:" label because indexOf
				// is case-sensitive. Its last occurrence locates the custom subject text field.
				String agentEmailSubjectCustomTextValue = extractTextValue(configPage, "subject");
				configMap.put("agentEmailSubjectCustomTextValue", agentEmailSubjectCustomTextValue);
				
				String agentEmailSMTPServerValue = extractTextValue(configPage, "SMTP Server:");
				configMap.put("agentEmailSMTPServerValue", agentEmailSMTPServerValue);
				
				// Kept as text. No numeric check is made on the port.
				String agentEmailSMTPPortValue = extractTextValue(configPage, "Port:");
				configMap.put("agentEmailSMTPPortValue", agentEmailSMTPPortValue);
			}
		}
		
		// Email Message page response
		resultMap = getResponseFromUrl("configSmtpMsg", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				// On this page the key is text inside the input tag itself, so the helper looks
				// only between that text and the ">" that closes the same tag.
				String agentEmailIncludeIPAddressValue = extractSmtpMsgCheckBoxValue(configPage, "enableEmailIPAddress");
				configMap.put("agentEmailIncludeIPAddressValue", agentEmailIncludeIPAddressValue);
				
				String agentEmailIncludeEventDescValue = extractSmtpMsgCheckBoxValue(configPage, "enableEmailEventDesc");
				configMap.put("agentEmailIncludeEventDescValue", agentEmailIncludeEventDescValue);
				
				String agentEmailIncludeNameValue = extractSmtpMsgCheckBoxValue(configPage, "enableEmailName");
				configMap.put("agentEmailIncludeNameValue", agentEmailIncludeNameValue);
				
				String agentEmailIncludeContactValue = extractSmtpMsgCheckBoxValue(configPage, "enableEmailContact");
				configMap.put("agentEmailIncludeContactValue", agentEmailIncludeContactValue);
				
				String agentEmailIncludeLocationValue = extractSmtpMsgCheckBoxValue(configPage, "enableEmailLocation");
				configMap.put("agentEmailIncludeLocationValue", agentEmailIncludeLocationValue);
				
				String agentEmailIncludeDescriptionValue = extractSmtpMsgCheckBoxValue(configPage, "enableEmailDesc");
				configMap.put("agentEmailIncludeDescriptionValue", agentEmailIncludeDescriptionValue);
				
				String agentEmailIncludeWebLinkValue = extractSmtpMsgCheckBoxValue(configPage, "enableEmailWebLinkPort");
				configMap.put("agentEmailIncludeWebLinkValue", agentEmailIncludeWebLinkValue);
				
				String agentEmailEnableEventConsolidationValue = extractSmtpMsgCheckBoxValue(configPage, "enableEmailConsolidation");
				configMap.put("agentEmailEnableEventConsolidationValue", agentEmailEnableEventConsolidationValue);
				
				// Consolidation limits are kept as the raw text of their fields.
				String agentEmailConsolTimeLimitValue = extractTextValue(configPage, "timeLimitEmailConsolidation");
				configMap.put("agentEmailConsolTimeLimitValue", agentEmailConsolTimeLimitValue);
				
				String agentEmailConsolEventLimitValue = extractTextValue(configPage, "eventLimitEmailConsolidation");
				configMap.put("agentEmailConsolEventLimitValue", agentEmailConsolEventLimitValue);
				
				String agentSMSIncludeIPAddressValue = extractSmtpMsgCheckBoxValue(configPage, "enableSMSIPAddress");
				configMap.put("agentSMSIncludeIPAddressValue", agentSMSIncludeIPAddressValue);
				
				String agentSMSIncludeEventDescValue = extractSmtpMsgCheckBoxValue(configPage, "enableSMSEventDesc");
				configMap.put("agentSMSIncludeEventDescValue", agentSMSIncludeEventDescValue);
				
				String agentSMSIncludeNameValue = extractSmtpMsgCheckBoxValue(configPage, "enableSMSName");
				configMap.put("agentSMSIncludeNameValue", agentSMSIncludeNameValue);
				
				String agentSMSIncludeContactValue = extractSmtpMsgCheckBoxValue(configPage, "enableSMSContact");
				configMap.put("agentSMSIncludeContactValue", agentSMSIncludeContactValue);
				
				String agentSMSIncludeLocationValue = extractSmtpMsgCheckBoxValue(configPage, "enableSMSLocation");
				configMap.put("agentSMSIncludeLocationValue", agentSMSIncludeLocationValue);
				
				String agentSMSIncludeDescriptionValue = extractSmtpMsgCheckBoxValue(configPage, "enableSMSDesc");
				configMap.put("agentSMSIncludeDescriptionValue", agentSMSIncludeDescriptionValue);
				
				String agentSMSIncludeWebLinkValue = extractSmtpMsgCheckBoxValue(configPage, "enableSmsWebLinkPort");
				configMap.put("agentSMSIncludeWebLinkValue", agentSMSIncludeWebLinkValue);
				
				String agentSMSEnableEventConsolidationValue = extractSmtpMsgCheckBoxValue(configPage, "enableSmsConsolidation");
				configMap.put("agentSMSEnableEventConsolidationValue", agentSMSEnableEventConsolidationValue);
				
				String agentSMSConsolTimeLimitValue = extractTextValue(configPage, "timeLimitSmsConsolidation");
				configMap.put("agentSMSConsolTimeLimitValue", agentSMSConsolTimeLimitValue);
				
				String agentSMSConsolEventLimitValue = extractTextValue(configPage, "eventLimitSmsConsolidation");
				configMap.put("agentSMSConsolEventLimitValue", agentSMSConsolEventLimitValue);
				
				// These four keys were already put above. Map.put replaces them, so the map ends
				// up holding the second checkbox of the "Name", "Contact", "Location" and
				// "Description" rows instead of the enableSMS* readings.
				agentSMSIncludeNameValue = extract2ndCheckBoxValue(configPage, "<td>Name");
				configMap.put("agentSMSIncludeNameValue", agentSMSIncludeNameValue);
				
				agentSMSIncludeContactValue = extract2ndCheckBoxValue(configPage, "<td>Contact");
				configMap.put("agentSMSIncludeContactValue", agentSMSIncludeContactValue);
				
				agentSMSIncludeLocationValue = extract2ndCheckBoxValue(configPage, "<td>Location");
				configMap.put("agentSMSIncludeLocationValue", agentSMSIncludeLocationValue);
				
				agentSMSIncludeDescriptionValue = extract2ndCheckBoxValue(configPage, "<td>Description");
				configMap.put("agentSMSIncludeDescriptionValue", agentSMSIncludeDescriptionValue);
			}
		}
		
		// Sms Settings page response
		resultMap = getResponseFromUrl("configSmtpSms", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				// Same field layout as the email settings page, read into the SMS keys.
				String agentSMSFromAddressValue = extractTextAreaValue(configPage, "SMS From:");
				configMap.put("agentSMSFromAddressValue", agentSMSFromAddressValue);
				
				String agentSMSToAddressValue = extractTextAreaValue(configPage, "SMS To:");
				configMap.put("agentSMSToAddressValue", agentSMSToAddressValue);
				
				String agentSMSSubjectValue = extractRadioValueForConvertDefault(configPage, "Subject:");
				configMap.put("agentSMSSubjectValue", agentSMSSubjectValue);
				
				String agentSMSSubjectCustomTextValue = extractTextValue(configPage, "subject");
				configMap.put("agentSMSSubjectCustomTextValue", agentSMSSubjectCustomTextValue);
				
				String agentSMSSMTPServerValue = extractTextValue(configPage, "SMTP Server:");
				configMap.put("agentSMSSMTPServerValue", agentSMSSMTPServerValue);
				
				String agentSMSSMTPPortValue = extractTextValue(configPage, "Port:");
				configMap.put("agentSMSSMTPPortValue", agentSMSSMTPPortValue);
			}
		}
		
		// Sub200 access entity
		resultMap = getResponseFromUrl("configSnmpAccess", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				// Stored as a raw List of ConfigSnmpAccess objects, not a String. An empty list is
				// stored when the first data row is blank.
				List agentAccessV1EntryList = extractAccessEntryValue(configPage);
				configMap.put("agentAccessV1Entry", agentAccessV1EntryList);
			}
		}
		
		// Traps page entity
		resultMap = getResponseFromUrl("configSnmpTraps", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				// A raw List of ConfigSnmpTraps. It holds the rows read before the first row with
				// empty address and community.
				List agentTrapsV1EntryList = extractTrapsEntryValue(configPage);
				configMap.put("agentTrapsV1Entry", agentTrapsV1EntryList);
			}
		}

		// Snmpv3 Simple entity
		resultMap = getResponseFromUrl("configSnmpv3Simple", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				// One ConfigSnmpv3Simple per user block found after the first "Enable:" label.
				List agentV3SimpleEntryList = extractV3SimpleValue(configPage);
				configMap.put("agentV3SimpleEntry", agentV3SimpleEntryList);
			}
		}
		
		// Sntp setting page
		resultMap = getResponseFromUrl("configSntp", serverMode);
		if (resultMap.containsKey(RESULTMAP_KEY_GETSUCCESSFULLY) && resultMap.containsKey(RESULTMAP_KEY_RESPONSE)) {
			boolean getString = (Boolean) resultMap.get(RESULTMAP_KEY_GETSUCCESSFULLY);
			configPage = (String) resultMap.get(RESULTMAP_KEY_RESPONSE);
			
			if (getString) {
				String agentNTPServerValue = extractTextValue(configPage, "Time Server:");
				configMap.put("agentNTPServerValue", agentNTPServerValue);
				
				// The sync rate becomes "one-hour" for a checked "Hourly" choice and
				// "twenty-four-hours" for anything else.
				String agentNTPSyncRateValue = extractAgentNTPSyncRateValue(configPage, "Synchronize Rate:");
				configMap.put("agentNTPSyncRateValue", agentNTPSyncRateValue);
				
				// The selected time-zone option text is lowercased before matching, which lets
				// codes such as "0000000a" match. For example, "00000007" yields "mountainTime",
				// and any unlisted text yields "utc".
				String prevTimeZone = extractOptionValue(configPage, "Device Time Zone:");
				String agentTimeZoneValue = matchedTimeZoneValue(prevTimeZone);
				configMap.put("agentTimeZoneValue", agentTimeZoneValue);
			}
		}
		
		// Returned even when every page yielded nothing, in which case it is empty.
		return configMap;
	}

	/**
	 * send request via URL, and return corresponding response from server as a
	 * string
	 * 
	 * @param subUrl
	 * @param serverMode
	 * @return
	 * @throws ApplicationException
	 */
	private static Map<String, Object> getResponseFromUrl(String subUrl, String serverMode) throws ApplicationException {
		// Stays empty unless a body is read, so 404, 500 and empty responses produce an empty map
		// rather than an exception.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		String response = "";
		HttpEntity entity = null;
		// A fresh client for each page request. The finally block shuts down the connection
		// manager of the client in use.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		String uri = "";
		try {
			if ("https://".equalsIgnoreCase(serverMode)) {
				SSLSocketFactory socketFactory = new SSLSocketFactory(new TrustStrategy() {
					public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
						return true;
					}
				});
				socketFactory.setHostnameVerifier(new X509HostnameVerifier() {

					@Override
					public boolean verify(String hostname, SSLSession session) {

						return true;
					}

					@Override
					public void verify(String hostname, SSLSocket socket)
							throws IOException {

					}

					@Override
					public void verify(String host, String[] cns, String[] subjectAlts)
							throws SSLException {

					}

					@Override
					public void verify(String host, X509Certificate cert)
							throws SSLException {

					}

				});
				// The https scheme is registered on port 443, and the client is rebuilt on a
				// single-connection manager over that registry. Every https request in this call
				// therefore goes through the socket factory configured above.
				Scheme sch = new Scheme("https", HTTPS_DEFAULT_PORT, socketFactory);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(sch);
				BasicClientConnectionManager connectionManager = new BasicClientConnectionManager(schemeRegistry);
				httpclient = new DefaultHttpClient(connectionManager);
				// This assigns the static port, which feeds the AuthScope below, so credentials
				// are offered for the same port the scheme uses.
				port = HTTPS_DEFAULT_PORT;
			} else if ("http://".equalsIgnoreCase(serverMode)) {
				// Plain HTTP keeps the default client created above.
				port = HTTP_DEFAULT_PORT;
			}
			if ("https://".equalsIgnoreCase(serverMode)) {
				uri = serverMode + hostName + "/config/" + subUrl + ".htm";
			} else {
				uri = serverMode + hostName + "/config/" + subUrl + ".htm";
			}

			HttpGet httpget = new HttpGet(uri);
			httpget.addHeader("Pragma", "no-cache");
			httpget.addHeader("Proxy-Connection", "Keep-Alive");
			
			// Credentials are scoped to this host and port, so they are offered only for
			// challenges from the unit itself.
			AuthScope authScope = new AuthScope(hostName, port);
			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(userId, password);
			httpclient.getCredentialsProvider().setCredentials(authScope, upc);

			// Any I/O or protocol failure here is rethrown as ApplicationException by the catch
			// below. getConfigData does not catch it, so all remaining pages are skipped.
			httpResponse = httpclient.execute(httpget);
			entity = httpResponse.getEntity();

			// response status code: 404 means page not found, 500 means device problem 
			if (httpResponse.getStatusLine().getStatusCode() == 404
					|| httpResponse.getStatusLine().getStatusCode() == 500) {
			} else if (entity != null) {
				// Only reached when the status is neither 404 nor 500. Any other status that comes
				// with a body, including error pages, is read as page content.
				InputStream in = entity.getContent();
				// A null content stream skips reading and leaves the map empty.
				if (in != null) {
					BufferedReader bfr = new BufferedReader(new InputStreamReader(in));

					String tempLine = "";
					String readLine = bfr.readLine();
					while (readLine != null) {
						// readLine drops line terminators, so the platform line separator is
						// appended back after each line. The reader decodes with the platform
						// default charset.
						tempLine += readLine + System.getProperty("line.separator");
						readLine = bfr.readLine();
					}
					bfr.close();
					bfr = null;
					// A body that decodes to nothing leaves the map empty, which callers treat
					// like a missing page.
					if (tempLine.length() > 0) {
						response = tempLine;

						resultMap.put(RESULTMAP_KEY_GETSUCCESSFULLY, true);
						resultMap.put(RESULTMAP_KEY_RESPONSE, response);
					}
				}
			}

		} catch (Exception e) {
			// Message and cause are kept. Callers see only ApplicationException, with the original
			// exception as its cause.
			throw new ApplicationException(e.getMessage(), e);
		} finally {
			// Runs on success and on failure alike, closing the connection after each page.
			httpclient.getConnectionManager().shutdown();
		}

		return resultMap;
	}
	
	/**
	 * Get the CheckBox value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractCheckBoxValue(String htmlString, String keyString) {
		// Finds the checkbox input that follows the label. If the last "Email:" is at index 100,
		// the search for TYPE="CHECKBOX" starts at 106. The tag text up to the next ">" is then
		// tested for CHECKED. If the label is absent, lastIndexOf gives -1 and the search starts
		// near the top of the page. If no checkbox follows, indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException out of getConfigData.
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		int indexToStartCheckbox = htmlString.indexOf("TYPE=\"CHECKBOX\"", indexToKeyEnd);
		int indexToEndCheckbox = htmlString.indexOf(">", indexToStartCheckbox);
		String checkboxString = htmlString.substring(indexToStartCheckbox, indexToEndCheckbox);
		if (checkboxString.contains("CHECKED")) {
			return "enabled";
		} else {
			return "disabled";
		}
	}
	
	/**
	 * Get the CheckBox value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractSmtpMsgCheckBoxValue(String htmlString, String keyString) {
		// Used where the key sits inside the input tag. The text from the key's last occurrence to
		// the next ">" is checked for CHECKED, so enableEmailName" CHECKED> gives "true". Returns
		// "true"/"false", unlike the "enabled"/"disabled" of extractCheckBoxValue.
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToEndCheckbox = htmlString.indexOf(">", indexToKey);
		String checkboxString = htmlString.substring(indexToKey, indexToEndCheckbox);
		if (checkboxString.contains("CHECKED")) {
			return "true";
		} else {
			return "false";
		}
	}
	
	/**
	 * Get the CheckBox value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractCheckBoxValueToYesOrNo(String htmlString, String keyString) {
		// Same search as extractCheckBoxValue. Only the returned words differ.
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		int indexToStartCheckbox = htmlString.indexOf("TYPE=\"CHECKBOX\"", indexToKeyEnd);
		int indexToEndCheckbox = htmlString.indexOf(">", indexToStartCheckbox);
		String checkboxString = htmlString.substring(indexToStartCheckbox, indexToEndCheckbox);
		if (checkboxString.contains("CHECKED")) {
			return "yes";
		} else {
			return "no";
		}
	}
	
	/**
	 * Get the 2nd CheckBox value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extract2ndCheckBoxValue(String htmlString, String keyString) {
		// Skips the first checkbox after the label and reads the second. tempHtmlString starts
		// right after the label, and tempHtmlString1 starts right after the first TYPE="CHECKBOX".
		// The second match's tag, up to ">", is tested for CHECKED. If only one checkbox follows,
		// indexOf returns -1 and substring throws.
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		String tempHtmlString = htmlString.substring(indexToKeyEnd);
		int indexToStartCheckbox1 = tempHtmlString.indexOf("TYPE=\"CHECKBOX\"");
		int indexToKeyEnd1 = indexToStartCheckbox1 + "TYPE=\"CHECKBOX\"".length();
		String tempHtmlString1 = tempHtmlString.substring(indexToKeyEnd1);
		int indexToStartCheckbox2 = tempHtmlString1.indexOf("TYPE=\"CHECKBOX\"");
		int indexToEndCheckbox = tempHtmlString1.indexOf(">", indexToStartCheckbox2);
		String checkboxString = tempHtmlString1.substring(indexToStartCheckbox2, indexToEndCheckbox);
		if (checkboxString.contains("CHECKED")) {
			return "true";
		} else {
			return "false";
		}
	}

	/**
	 * Get the default selected option value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractOptionValue(String htmlString, String keyString) {
		// Reads the visible text of the first option marked SELECTED> after the label. For
		// Speed/Duplex:...<OPTION VALUE=2 SELECTED> Auto </OPTION>, the text between "SELECTED>"
		// and the next "<" is " Auto ", returned as "auto". The match requires SELECTED to sit
		// immediately before ">".
		int indexToKey=htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		String selectedString = "SELECTED>";
		int indexToSelected = htmlString.indexOf(selectedString, indexToKeyEnd);
		int indexToSelectedEnd = indexToSelected + selectedString.length();
		String tempString = htmlString.substring(indexToSelectedEnd);
		int indexToStartEndString = tempString.indexOf("<");
		String optionValueString = tempString.substring(0,indexToStartEndString).trim();
		return optionValueString.toLowerCase();
	}

	/**
	 * Get the default selected option text from HTML page, and match the Upload file value
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractOptionValueAndConvertTime(String htmlString, String keyString) {
		// Same option lookup as extractOptionValue, followed by a fixed table. For example, "4
		// Hours" lowercases to "4 hours" and maps to "four-hours". Any text not in the table,
		// including a listed value with different spacing, becomes "twenty-four-hours".
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		String selectedString = "SELECTED>";
		int indexToSelected = htmlString.indexOf(selectedString, indexToKeyEnd);
		int indexToSelectedEnd = indexToSelected + selectedString.length();
		String tempString = htmlString.substring(indexToSelectedEnd);
		int indexToStartEndString = tempString.indexOf("<");
		String matchedTimeValue = tempString.substring(0,indexToStartEndString).trim()
				.toLowerCase();
		String heartbeatIntervalValue = "";
		// Comparison happens after lowercasing, so "1 Hour" and "1 hour" both match.
		if (matchedTimeValue.equals("1 hour")) {
			heartbeatIntervalValue = "one-hour";
		} else if (matchedTimeValue.equals("12 hours")) {
			heartbeatIntervalValue = "twelve-hours";
		} else if (matchedTimeValue.equals("15 minutes")) {
			heartbeatIntervalValue = "fifteen-minutes";
		} else if (matchedTimeValue.equals("4 hours")) {
			heartbeatIntervalValue = "four-hours";
		} else if (matchedTimeValue.equals("5 minutes")) {
			heartbeatIntervalValue = "five-minutes";
		} else if (matchedTimeValue.equals("30 minutes")) {
			heartbeatIntervalValue = "thirty-minutes";
		} else if (matchedTimeValue.equals("8 hours")) {
			heartbeatIntervalValue = "eight-hours";
		} else if (matchedTimeValue.equals("1 minute")) {
			heartbeatIntervalValue = "one-minute";
		} else {
			heartbeatIntervalValue = "twenty-four-hours";
		}
		return heartbeatIntervalValue;
	}

	/**
	 * Get the TextBox value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractTextValue(String htmlString, String keyString) {
		// Takes the first VALUE=" after the label's last occurrence and returns the text up to the
		// next double quote. For Name:</td><td><INPUT VALUE="Rack1">, the value starts 7
		// characters after VALUE=" begins, giving "Rack1". The search is case-sensitive, so a
		// lowercase value=" is not found. The trap parser calls it with "INPUT" to read a cell's
		// own field.
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		String tempString = htmlString.substring(indexToKeyEnd);
		String valueString = "VALUE=\"";
		int valueIndexStart = tempString.indexOf(valueString);
		int valueIndexEnd = valueIndexStart + valueString.length();
		int valueEndIndex = tempString.indexOf("\"", valueIndexEnd);
		String textValue = tempString.substring(valueIndexEnd, valueEndIndex);

		// Convert String value "Uninitialized" to empty string
		if (textValue.equals("Uninitialized")) {
			textValue = "";
		}
		return textValue;
	}
	
	/**
	 * Get the 2nd TextBox value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extract2ndTextValue(String htmlString, String keyString) {
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		String tempString = htmlString.substring(indexToKeyEnd);
		String valueString = "VALUE=\"";
		int valueIndexStart = tempString.indexOf(valueString);
		int valueIndexEnd = valueIndexStart + valueString.length();
		int valueIndexStart1 = tempString.indexOf(valueString, valueIndexEnd);
		int valueIndexEnd1 = valueIndexStart1 + valueString.length();
		int valueEndIndex = tempString.indexOf("\"", valueIndexEnd1);	
		String textValue1 = tempString.substring(valueIndexEnd1, valueEndIndex);
		return textValue1;
	}

	/**
	 * Get the TextaArea value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractTextAreaValue(String htmlString, String keyString) {
		// Returns the text between the opening TEXTAREA tag after the label and the next
		// </TEXTAREA>. For Email From:...<TEXTAREA ROWS=2>abc</TEXTAREA>, it skips past
		// "TEXTAREA", finds the ">" that closes that tag, and returns "abc". The contents are
		// neither trimmed nor unescaped, and "Uninitialized" becomes empty as it does for text
		// fields.
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		String tempString = htmlString.substring(indexToKeyEnd);
		String valueString = "TEXTAREA";
		int valueIndexStart = tempString.indexOf(valueString);
		int valueIndexEnd = valueIndexStart + valueString.length();
		String tempString1 = tempString.substring(valueIndexEnd);
		int startIndex = tempString1.indexOf(">");
		// startIndex + 1 skips the ">" itself, so the content starts at the first character inside
		// the element.
		int endIndex = tempString1.indexOf("</TEXTAREA>", startIndex+1);
		String textAreaValue = tempString1.substring(startIndex+1, endIndex);
		
		// Convert String value "Uninitialized" to empty string
		if (textAreaValue.equals("Uninitialized")) {
			textAreaValue = "";
		}
		return textAreaValue;
	}

	/**
	 * Get the default RadioButton value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractRadioValue(String htmlString, String keyString) {
		// Returns the label of the first CHECKED radio input after the label: the text between the
		// ">" after CHECKED and the next "<", trimmed and lowercased. For Boot Mode:...<INPUT
		// TYPE=RADIO CHECKED>Static<, it gives "static". Any CHECKED later in the page counts, so
		// the first checked control after the label is the one read.
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		String tempString = htmlString.substring(indexToKeyEnd);
		String checkedString = "CHECKED";
		int indexToChecked = tempString.indexOf(checkedString);
		String arrowString = ">";
		int arrowStringIndex = tempString.indexOf(arrowString, indexToChecked);
		// Adding 1 starts the value just after the ">" that closes the checked input.
		int arrowStringIndexEnd = arrowStringIndex + 1;		
		int indexToStartEndString = tempString.indexOf("<", arrowStringIndexEnd);
		String valueString = tempString.substring(arrowStringIndexEnd,indexToStartEndString).trim();
		return valueString.toLowerCase();
	}
	
	/**
	 * Get the NTPSyncRate value from HTML page
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractAgentNTPSyncRateValue(String htmlString, String keyString) {
		// Same radio lookup as extractRadioValue, but without lowercasing. matchedAgentNTPSyncRate
		// compares ignoring case instead.
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		String tempString = htmlString.substring(indexToKeyEnd);
		String checkedString = "CHECKED";
		int indexToChecked = tempString.indexOf(checkedString);
		String arrowString = ">";
		int arrowStringIndex = tempString.indexOf(arrowString, indexToChecked);
		int arrowStringIndexEnd = arrowStringIndex + 1;		
		int indexToStartEndString = tempString.indexOf("<", arrowStringIndexEnd);
		String valueString = tempString.substring(arrowStringIndexEnd, indexToStartEndString).trim();
		return matchedAgentNTPSyncRate(valueString);
	}
	
	/**
	 * Get the default RadioButton value from HTML page, and convert value 'Event' to 'Default'
	 * @param htmlString
	 * @param keyString
	 * @return
	 */
	private static String extractRadioValueForConvertDefault(String htmlString, String keyString) {
		// Radio lookup as in extractRadioValue, except that a result of "event" is returned as
		// "default". A checked "Event" choice therefore yields "default".
		int indexToKey = htmlString.lastIndexOf(keyString);
		int indexToKeyEnd = indexToKey + keyString.length();
		String tempString = htmlString.substring(indexToKeyEnd);
		String checkedString = "CHECKED";
		int indexToChecked = tempString.indexOf(checkedString);
		String arrowString = ">";
		int arrowStringIndex = tempString.indexOf(arrowString, indexToChecked);
		int arrowStringIndexEnd = arrowStringIndex + 1;		
		int indexToStartEndString = tempString.indexOf("<", arrowStringIndexEnd);
		String valueString = tempString.substring(arrowStringIndexEnd, indexToStartEndString).trim().toLowerCase();
		if (valueString.equals("event")) {
			return "default";
		} else {
			return valueString;
		}
	}
	
	/**
	 * Get the Access entry value from HTML page
	 * @param htmlString
	 * @return
	 */
	private static List extractAccessEntryValue(String htmlString) {
		List accessEntryList = new ArrayList();		
		// Parses the last table on the page. Splitting on "<tr>" makes piece 0 the text before the
		// first row and piece 1 the first row, so data rows start at index 2. Each row gives an IP
		// and a community from its VALUE fields, plus an access type from the text after its first
		// CHECKED.
		int indexToKey = htmlString.lastIndexOf("<table");
		int indexToKeyEnd = htmlString.indexOf("</table>", indexToKey);
		String tableString = htmlString.substring(indexToKey, indexToKeyEnd);
		String[] valueArray = tableString.split("<tr>");		
		for (int i=2; i<valueArray.length; i++) {
			ConfigSnmpAccess configSnmpAccessObj;
			int lineNum = i-1;
			String accessIp = extractTextValue(valueArray[i], "accessIpAddress");
			int indexToChecked = valueArray[i].indexOf("CHECKED") + "Checked".length();
			String tempString = valueArray[i].substring(indexToChecked);			
			int indexToChecked1 = tempString.indexOf(">")+1;
			int indexToEndString = tempString.indexOf("<");
			String accessType = tempString.substring(indexToChecked1, indexToEndString).trim();
			// "read" in any letter case maps to "readOnly". Any other text maps to "readWrite".
			if (accessType.equalsIgnoreCase("read")) {
				accessType = "readOnly";
			} else {
				accessType = "readWrite";
			}
			String community = extractTextValue(valueArray[i], "accessCommunityString");
			// The loop stops at the first row whose IP and community are both empty, so any rows
			// after it are ignored even if they are filled.
			if(accessIp.equals("") && community.equals("")){
				break;
			}else{
				configSnmpAccessObj = new ConfigSnmpAccess();
				configSnmpAccessObj.setAgentSNMPV1AccessIP(accessIp);
				configSnmpAccessObj.setAgentSNMPV1AccessType(accessType);
				configSnmpAccessObj.setAgentSNMPV1CommunityString(community);
				accessEntryList.add(configSnmpAccessObj);
			}
		}		
		return accessEntryList;
	}
	
	/**
	 * Get the Traps entry value from HTML page
	 * @param htmlString
	 * @return
	 */
	@SuppressWarnings("null")
	private static List extractTrapsEntryValue(String htmlString) {
		List trapsEntryList = null;
		
		// Uses the last table, as extractAccessEntryValue does, and skips pieces 0 and 1.
		// Splitting a row on "<td>" makes temp[1] to temp[4] the address, port, community and
		// heartbeat cells. The first three are read with extractTextValue keyed on "INPUT". A row
		// with fewer than five pieces throws ArrayIndexOutOfBoundsException.
		int indexToKey = htmlString.lastIndexOf("<table");
		int indexToKeyEnd = htmlString.indexOf("</table>", indexToKey);
		String tableString = htmlString.substring(indexToKey, indexToKeyEnd);
		String[] retArrayString = tableString.split("<tr>");
		trapsEntryList = new ArrayList();
		for (int i = 2; i < retArrayString.length; i++)
		{
			String[] temp = retArrayString[i].split("<td>");
			ConfigSnmpTraps configSnmpTrapsObj;
			int lineNum = i - 1;
			String snmpTrapAddress = temp[1];
			snmpTrapAddress = extractTextValue(snmpTrapAddress, "INPUT");
			
			String snmpTrapsPort = temp[2];
			snmpTrapsPort = extractTextValue(snmpTrapsPort, "INPUT");
			
			String snmpTrapCommunity = temp[3];
			snmpTrapCommunity = extractTextValue(snmpTrapCommunity, "INPUT");
			
			// A row with empty address and community ends the list. The port is not considered.
			if ((snmpTrapAddress.equals("")) && (snmpTrapCommunity.equals(""))) {
				break;
			}
			String heartBeatCfg = null;
			// The heartbeat cell counts as enabled only if it contains "CHECKED" followed by a
			// space. CHECKED placed directly before ">" reads as disabled.
			if (!temp[4].contains("CHECKED "))
			{
				heartBeatCfg = "disabled";
			}
			else
			{
				heartBeatCfg = "enabled";
			}
			configSnmpTrapsObj = new ConfigSnmpTraps();
			configSnmpTrapsObj.setAgentSNMPTrapAddresses(snmpTrapAddress);
			configSnmpTrapsObj.setAgentSNMPV1TrapsPort(snmpTrapsPort);
			configSnmpTrapsObj.setAgentSNMPTrapCommunity(snmpTrapCommunity);
			configSnmpTrapsObj.setAgentSNMPTrapHeartbeatCfg(heartBeatCfg);
			
			trapsEntryList.add(configSnmpTrapsObj);
		}
		return trapsEntryList;
	}
	
	/**
	 * Get the Snmpv3 Simple entry value from HTML page
	 * @param htmlString
	 * @return
	 */
	@SuppressWarnings("unused")
	private static List extractV3SimpleValue(String htmlString) {
		List v3SimpleEntryList = new ArrayList();
		// The text from the first "Enable:" is split on "<td>Enable:", and each piece is one user
		// block. When that first label is preceded by "<td>", piece 0 still begins with "Enable:"
		// while later pieces lose it. In those pieces lastIndexOf("Enable:") gives -1, so the
		// checkbox search starts at offset 6. If "Enable:" is absent entirely, substring(-1)
		// throws.
		int indexToKey = htmlString.indexOf("Enable:");
		String indexToKeyString = htmlString.substring(indexToKey);
		String[] valueArray = indexToKeyString.split("<td>Enable:");
		// Every piece is parsed, so each must contain the Authentication, SHA-1, Secret, rAcc and
		// wAcc markers, or one of the substring calls below throws.
		for (int i=0; i<valueArray.length; i++) {
			// Enable
			ConfigSnmpv3Simple configSnmpv3Simple;
			String enableValue = extractCheckBoxValue(valueArray[i], "Enable:");

			// Users
			String userName = extractTextValue(valueArray[i], "User Name:");

			// Authentication
			int indexToStartAuth = valueArray[i].indexOf("Authentication:");
			// The authentication radio group is taken as the span from "Authentication:" to the
			// end of the first "SHA-1", which keeps its CHECKED search inside that group. "none"
			// becomes "noAuth" and "sha-1" becomes "sha". Other labels pass through lowercased.
			String sha1String = "SHA-1";
			int endIndex = valueArray[i].indexOf(sha1String);
			int indexToEndAuth = endIndex + sha1String.length();
			String AuthenticationString = valueArray[i].substring(indexToStartAuth, indexToEndAuth);
			String AuthenticationValue = extractRadioValue(AuthenticationString, "Authentication:");
			if (AuthenticationValue.equals("none")) {
				AuthenticationValue = "noAuth";
			} else if (AuthenticationValue.equalsIgnoreCase("SHA-1")) {
				AuthenticationValue = "sha";
			}

			// Authentication secret
			int indexToStartAuthSecret = valueArray[i].lastIndexOf("Secret:");
			String authSecretString = valueArray[i].substring(0, indexToStartAuthSecret);
			String authSecret = extractTextValue(authSecretString, "Secret:");

			// Privacy
			int indexToStartPrivacy = endIndex;
			int indexToEndPrivacy = indexToStartAuthSecret;
			String privacyString = valueArray[i].substring(indexToStartPrivacy, indexToEndPrivacy);
			String privacyValue = extractRadioValue(privacyString, sha1String);
			if (privacyValue.equals("none")) {
				privacyValue = "noEncryption";
			}

			// Privacy secret
			String privacySecretString = valueArray[i].substring(indexToEndPrivacy);
			String privacySecret = extractTextValue(privacySecretString, "Secret:");

			//Access
			int indexRAcc = valueArray[i].indexOf("NAME=\"rAcc\"");
			int indexRAccEnd = valueArray[i].indexOf(">",indexRAcc);
			String rAcc = valueArray[i].substring(indexRAcc, indexRAccEnd);
			int indexWAcc = valueArray[i].indexOf("NAME=\"wAcc\"");
			int indexWAccEnd = valueArray[i].indexOf(">",indexWAcc);
			String wAcc = valueArray[i].substring(indexWAcc, indexWAccEnd);
			String accessValue = "No Access";
			// Write access is tested first, so a block with both boxes checked becomes
			// "readWrite". With neither checked, the value stays "No Access".
			if (wAcc.contains("CHECKED")) {
				accessValue = "readWrite";
			} else if (rAcc.contains("CHECKED")) {
				accessValue = "readOnly";
			}

			configSnmpv3Simple = new ConfigSnmpv3Simple();
			configSnmpv3Simple.setAgentV3UserEnabled(enableValue);
			configSnmpv3Simple.setAgentSNMPV3UserName(userName);
			configSnmpv3Simple.setAgentV3Authentication(AuthenticationValue);
			configSnmpv3Simple.setAgentSNMPV3AuthenticationSecret(authSecret);
			configSnmpv3Simple.setAgentV3Privacy(privacyValue);
			configSnmpv3Simple.setAgentSNMPV3PrivacySecret(privacySecret);
			configSnmpv3Simple.setAgentV3Access(accessValue);
			v3SimpleEntryList.add(configSnmpv3Simple);
		}
		return v3SimpleEntryList;
	}
	private static int matchedTimeZone(String tempString)
	{
		int selectTimeZoneValue = 0;
		if (tempString.equals("00000000"))
		{
			selectTimeZoneValue = 0;
		}
		else if (tempString.equals("00000001"))
		{
			selectTimeZoneValue = 1;
		}
		else if (tempString.equals("00000002"))
		{
			selectTimeZoneValue = 2;
		}
		else if (tempString.equals("00000003"))
		{
			selectTimeZoneValue = 3;
		}
		else if (tempString.equals("00000004"))
		{
			selectTimeZoneValue = 4;
		}
		else if (tempString.equals("00000005"))
		{
			selectTimeZoneValue = 5;
		}
		else if (tempString.equals("00000006"))
		{
			selectTimeZoneValue = 6;
		}
		else if (tempString.equals("00000007"))
		{
			selectTimeZoneValue = 8;
		}
		else if (tempString.equals("00000008"))
		{
			selectTimeZoneValue = 7;
		}
		else if (tempString.equals("00000009"))
		{
			selectTimeZoneValue = 9;
		}
		else if (tempString.equals("0000000a"))
		{
			selectTimeZoneValue = 10;
		}
		else if (tempString.equals("0000000b"))
		{
			selectTimeZoneValue = 11;
		}
		else if (tempString.equals("0000000c"))
		{
			selectTimeZoneValue = 12;
		}
		else if (tempString.equals("0000000d"))
		{
			selectTimeZoneValue = 13;
		}
		else if (tempString.equals("0000000e"))
		{
			selectTimeZoneValue = 14;
		}
		else if (tempString.equals("0000000f"))
		{
			selectTimeZoneValue = 15;
		}
		else if (tempString.equals("00000010"))
		{
			selectTimeZoneValue = 18;
		}
		else if (tempString.equals("00000011"))
		{
			selectTimeZoneValue = 20;
		}
		else if (tempString.equals("00000012"))
		{
			selectTimeZoneValue = 21;
		}
		else if (tempString.equals("00000013"))
		{
			selectTimeZoneValue = 22;
		}
		else if (tempString.equals("00000014"))
		{
			selectTimeZoneValue = 23;
		}
		else if (tempString.equals("00000015"))
		{
			selectTimeZoneValue = 24;
		}
		else if (tempString.equals("00000016"))
		{
			selectTimeZoneValue = 26;
		}
		else if (tempString.equals("00000017"))
		{
			selectTimeZoneValue = 29;
		}
		else if (tempString.equals("00000018"))
		{
			selectTimeZoneValue = 30;
		}
		else if (tempString.equals("00000019"))
		{
			selectTimeZoneValue = 31;
		}
		else if (tempString.equals("0000001a"))
		{
			selectTimeZoneValue = 32;
		}
		else if (tempString.equals("0000001b"))
		{
			selectTimeZoneValue = 33;
		}
		else if (tempString.equals("0000001c"))
		{
			selectTimeZoneValue = 35;
		}
		else if (tempString.equals("0000001d"))
		{
			selectTimeZoneValue = 36;
		}
		else if (tempString.equals("0000001e"))
		{
			selectTimeZoneValue = 37;
		}
		else if (tempString.equals("0000001f"))
		{
			selectTimeZoneValue = 38;
		}
		else if (tempString.equals("00000020"))
		{
			selectTimeZoneValue = 39;
		}
		else if (tempString.equals("00000021"))
		{
			selectTimeZoneValue = 40;
		}
		else if (tempString.equals("00000022"))
		{
			selectTimeZoneValue = 40;
		}
		else if (tempString.equals("00000023"))
		{
			selectTimeZoneValue = 42;
		}
		else if (tempString.equals("00000024"))
		{
			selectTimeZoneValue = 43;
		}
		else if (tempString.equals("00000025"))
		{
			selectTimeZoneValue = 44;
		}
		else if (tempString.equals("00000026"))
		{
			selectTimeZoneValue = 45;
		}
		else if (tempString.equals("00000027"))
		{
			selectTimeZoneValue = 47;
		}
		else if (tempString.equals("00000028"))
		{
			selectTimeZoneValue = 49;
		}
		else if (tempString.equals("00000029"))
		{
			selectTimeZoneValue = 54;
		}
		else if (tempString.equals("0000002a"))
		{
			selectTimeZoneValue = 50;
		}
		else if (tempString.equals("0000002b"))
		{
			selectTimeZoneValue = 51;
		}
		else if (tempString.equals("0000002c"))
		{
			selectTimeZoneValue = 52;
		}
		else if (tempString.equals("0000002d"))
		{
			selectTimeZoneValue = 53;
		}
		else if (tempString.equals("0000002e"))
		{
			selectTimeZoneValue = 58;
		}
		else if (tempString.equals("0000002f"))
		{
			selectTimeZoneValue = 65;
		}
		else if (tempString.equals("00000030"))
		{
			selectTimeZoneValue = 59;
		}
		else if (tempString.equals("00000031"))
		{
			selectTimeZoneValue = 60;
		}
		else if (tempString.equals("00000032"))
		{
			selectTimeZoneValue = 62;
		}
		else if (tempString.equals("00000033"))
		{
			selectTimeZoneValue = 68;
		}
		else if (tempString.equals("00000034"))
		{
			selectTimeZoneValue = 63;
		}
		else if (tempString.equals("00000035"))
		{
			selectTimeZoneValue = 61;
		}
		else if (tempString.equals("00000036"))
		{
			selectTimeZoneValue = 66;
		}
		else if (tempString.equals("00000037"))
		{
			selectTimeZoneValue = 67;
		}
		else if (tempString.equals("00000038"))
		{
			selectTimeZoneValue = 70;
		}
		else if (tempString.equals("00000039"))
		{
			selectTimeZoneValue = 69;
		}
		else if (tempString.equals("0000003a"))
		{
			selectTimeZoneValue = 74;
		}
		else if (tempString.equals("0000003b"))
		{
			selectTimeZoneValue = 71;
		}
		else if (tempString.equals("0000003c"))
		{
			selectTimeZoneValue = 72;
		}
		else if (tempString.equals("0000003d"))
		{
			selectTimeZoneValue = 73;
		}
		else if (tempString.equals("0000003e"))
		{
			selectTimeZoneValue = 76;
		}
		else if (tempString.equals("0000003f"))
		{
			selectTimeZoneValue = 77;
		}
		else if (tempString.equals("00000040"))
		{
			selectTimeZoneValue = 75;
		}
		else if (tempString.equals("00000041"))
		{
			selectTimeZoneValue = 78;
		}
		else if (tempString.equals("00000042"))
		{
			selectTimeZoneValue = 79;
		}
		else if (tempString.equals("00000043"))
		{
			selectTimeZoneValue = 80;
		}
		else if (tempString.equals("00000044"))
		{
			selectTimeZoneValue = 81;
		}
		else if (tempString.equals("00000045"))
		{
			selectTimeZoneValue = 82;
		}
		else if (tempString.equals("00000046"))
		{
			selectTimeZoneValue = 83;
		}
		else if (tempString.equals("00000047"))
		{
			selectTimeZoneValue = 86;
		}
		else if (tempString.equals("00000048"))
		{
			selectTimeZoneValue = 89;
		}
		else if (tempString.equals("00000049"))
		{
			selectTimeZoneValue = 85;
		}
		else if (tempString.equals("0000004a"))
		{
			selectTimeZoneValue = 87;
		}
		else if (tempString.equals("0000004b"))
		{
			selectTimeZoneValue = 90;
		}
		else if (tempString.equals("0000004c"))
		{
			selectTimeZoneValue = 88;
		}
		else if (tempString.equals("0000004d"))
		{
			selectTimeZoneValue = 91;
		}
		return selectTimeZoneValue;
	}
	
	/**
	 * Maps the lowercased option text from the time-zone dropdown to a zone name by exact string
	 * match, e.g. "0000000e" gives "easternTime". Text not in the list, such as uppercase hex or
	 * an empty string, returns the "utc" default.
	 */
	private static String matchedTimeZoneValue(String tempString)
	{
		String selectTimeZoneValue = "utc";
		if (tempString.equals("00000000"))
		{
			selectTimeZoneValue = "utc";
		}
		else if (tempString.equals("00000001"))
		{
			selectTimeZoneValue = "internationalDateLineWest";
		}
		else if (tempString.equals("00000002"))
		{
			selectTimeZoneValue = "samoa";
		}
		else if (tempString.equals("00000003"))
		{
			selectTimeZoneValue = "hawaii";
		}
		else if (tempString.equals("00000004"))
		{
			selectTimeZoneValue = "alaska";
		}
		else if (tempString.equals("00000005"))
		{
			selectTimeZoneValue = "pacificTime-BajaCalifornia";
		}
		else if (tempString.equals("00000006"))
		{
			selectTimeZoneValue = "arizona";
		}
		else if (tempString.equals("00000007"))
		{
			selectTimeZoneValue = "mountainTime";
		}
		else if (tempString.equals("00000008"))
		{
			selectTimeZoneValue = "chihuahua-LaPaz-Mazatlan";
		}
		else if (tempString.equals("00000009"))
		{
			selectTimeZoneValue = "centralAmerica";
		}
		else if (tempString.equals("0000000a"))
		{
			selectTimeZoneValue = "centralTime";
		}
		else if (tempString.equals("0000000b"))
		{
			selectTimeZoneValue = "guadalajara-MexicoCity-Monterrey";
		}
		else if (tempString.equals("0000000c"))
		{
			selectTimeZoneValue = "saskatchewan";
		}
		else if (tempString.equals("0000000d"))
		{
			selectTimeZoneValue = "bogota-Lima-Quito";
		}
		else if (tempString.equals("0000000e"))
		{
			selectTimeZoneValue = "easternTime";
		}
		else if (tempString.equals("0000000f"))
		{
			selectTimeZoneValue = "indiana";
		}
		else if (tempString.equals("00000010"))
		{
			selectTimeZoneValue = "atlanticTime";
		}
		else if (tempString.equals("00000011"))
		{
			selectTimeZoneValue = "caracas";
		}
		else if (tempString.equals("00000012"))
		{
			selectTimeZoneValue = "santiago";
		}
		else if (tempString.equals("00000013"))
		{
			selectTimeZoneValue = "newfoundland";
		}
		else if (tempString.equals("00000014"))
		{
			selectTimeZoneValue = "brasilia";
		}
		else if (tempString.equals("00000015"))
		{
			selectTimeZoneValue = "buenosAires";
		}
		else if (tempString.equals("00000016"))
		{
			selectTimeZoneValue = "greenland";
		}
		else if (tempString.equals("00000017"))
		{
			selectTimeZoneValue = "midAtlantic-UTC2";
		}
		else if (tempString.equals("00000018"))
		{
			selectTimeZoneValue = "azores";
		}
		else if (tempString.equals("00000019"))
		{
			selectTimeZoneValue = "capeVerdeIs";
		}
		else if (tempString.equals("0000001a"))
		{
			selectTimeZoneValue = "casablanca";
		}
		else if (tempString.equals("0000001b"))
		{
			selectTimeZoneValue = "dublin-Edinburgh-Lisbon-London";
		}
		else if (tempString.equals("0000001c"))
		{
			selectTimeZoneValue = "amsterdam-Berlin-Bern-Rome-Stockholm-Vienna";
		}
		else if (tempString.equals("0000001d"))
		{
			selectTimeZoneValue = "belgrade-Bratislava-Budapest-Ljubljana-Prague";
		}
		else if (tempString.equals("0000001e"))
		{
			selectTimeZoneValue = "brussels-Copenhagen-Madrid-Paris";
		}
		else if (tempString.equals("0000001f"))
		{
			selectTimeZoneValue = "sarajevo-Skopje-Warsaw-Zagreb";
		}
		else if (tempString.equals("00000020"))
		{
			selectTimeZoneValue = "westCentralAfrica";
		}
		else if (tempString.equals("00000021"))
		{
			selectTimeZoneValue = "athens-Bucharest-Istanbul";
		}
		else if (tempString.equals("00000022"))
		{
			selectTimeZoneValue = "athens-Bucharest-Istanbul";
		}
		else if (tempString.equals("00000023"))
		{
			selectTimeZoneValue = "cairo";
		}
		else if (tempString.equals("00000024"))
		{
			selectTimeZoneValue = "harare-Pretoria";
		}
		else if (tempString.equals("00000025"))
		{
			selectTimeZoneValue = "helsinki-Kyiv-Riga-Sofia-Tallinn-Vilnius";
		}
		else if (tempString.equals("00000026"))
		{
			selectTimeZoneValue = "jerusalem";
		}
		else if (tempString.equals("00000027"))
		{
			selectTimeZoneValue = "baghdad";
		}
		else if (tempString.equals("00000028"))
		{
			selectTimeZoneValue = "kuwait-Riyadh";
		}
		else if (tempString.equals("00000029"))
		{
			selectTimeZoneValue = "moscow-StPetersburg-Volgograd";
		}
		else if (tempString.equals("0000002a"))
		{
			selectTimeZoneValue = "nairobi";
		}
		else if (tempString.equals("0000002b"))
		{
			selectTimeZoneValue = "tehran";
		}
		else if (tempString.equals("0000002c"))
		{
			selectTimeZoneValue = "abuDhabi-Muscat";
		}
		else if (tempString.equals("0000002d"))
		{
			selectTimeZoneValue = "yerevan";
		}
		else if (tempString.equals("0000002e"))
		{
			selectTimeZoneValue = "kabul";
		}
		else if (tempString.equals("0000002f"))
		{
			selectTimeZoneValue = "ekaterinburg";
		}
		else if (tempString.equals("00000030"))
		{
			selectTimeZoneValue = "islamabad-Karachi-Tashkent";
		}
		else if (tempString.equals("00000031"))
		{
			selectTimeZoneValue = "chennai-Kolkata-Mumbai-NewDelhi";
		}
		else if (tempString.equals("00000032"))
		{
			selectTimeZoneValue = "kathmandu";
		}
		else if (tempString.equals("00000033"))
		{
			selectTimeZoneValue = "novosibirsk";
		}
		else if (tempString.equals("00000034"))
		{
			selectTimeZoneValue = "astana";
		}
		else if (tempString.equals("00000035"))
		{
			selectTimeZoneValue = "sriJayawardenepura";
		}
		else if (tempString.equals("00000036"))
		{
			selectTimeZoneValue = "yangon";
		}
		else if (tempString.equals("00000037"))
		{
			selectTimeZoneValue = "bangkok-Hanoi-Jakarta";
		}
		else if (tempString.equals("00000038"))
		{
			selectTimeZoneValue = "krasnoyarsk";
		}
		else if (tempString.equals("00000039"))
		{
			selectTimeZoneValue = "beijing-Chongqing-HongKong-Urumqi";
		}
		else if (tempString.equals("0000003a"))
		{
			selectTimeZoneValue = "irkutsk-UlaanBataar";
		}
		else if (tempString.equals("0000003b"))
		{
			selectTimeZoneValue = "kualaLumpur-Singapore";
		}
		else if (tempString.equals("0000003c"))
		{
			selectTimeZoneValue = "perth";
		}
		else if (tempString.equals("0000003d"))
		{
			selectTimeZoneValue = "taipei";
		}
		else if (tempString.equals("0000003e"))
		{
			selectTimeZoneValue = "osaka-Sapporo-Tokyo";
		}
		else if (tempString.equals("0000003f"))
		{
			selectTimeZoneValue = "seoul";
		}
		else if (tempString.equals("00000040"))
		{
			selectTimeZoneValue = "yakutsk";
		}
		else if (tempString.equals("00000041"))
		{
			selectTimeZoneValue = "adelaide";
		}
		else if (tempString.equals("00000042"))
		{
			selectTimeZoneValue = "darwin";
		}
		else if (tempString.equals("00000043"))
		{
			selectTimeZoneValue = "brisbane";
		}
		else if (tempString.equals("00000044"))
		{
			selectTimeZoneValue = "canberra-Melbourne-Sydney";
		}
		else if (tempString.equals("00000045"))
		{
			selectTimeZoneValue = "guam-PortMoresby";
		}
		else if (tempString.equals("00000046"))
		{
			selectTimeZoneValue = "hobart";
		}
		else if (tempString.equals("00000047"))
		{
			selectTimeZoneValue = "vladivostok";
		}
		else if (tempString.equals("00000048"))
		{
			selectTimeZoneValue = "magadan";
		}
		else if (tempString.equals("00000049"))
		{
			selectTimeZoneValue = "solomonIs-NewCaledonia";
		}
		else if (tempString.equals("0000004a"))
		{
			selectTimeZoneValue = "auckland-Wellington";
		}
		else if (tempString.equals("0000004b"))
		{
			selectTimeZoneValue = "utc12";
		}
		else if (tempString.equals("0000004c"))
		{
			selectTimeZoneValue = "fiji";
		}
		else if (tempString.equals("0000004d"))
		{
			selectTimeZoneValue = "nukualofa";
		}
		return selectTimeZoneValue;
	}
	
	/**
	 * "hourly" in any letter case gives "one-hour". Any other text, including an empty string,
	 * gives "twenty-four-hours".
	 */
	private static String matchedAgentNTPSyncRate( String tempString)
	{
		String matchedSyncRate = "";
		if (tempString.equalsIgnoreCase("hourly"))
		{
			matchedSyncRate = "one-hour";
		}
		else
		{
			matchedSyncRate = "twenty-four-hours";
		}
		return matchedSyncRate;
	}

	@Override
	public IUpgradeFirmware.UPGRADE_STATUS upgrade() throws ApplicationException {
		/* This method is not for this subclass */
		return null;
	}

	@Override
	public void run() {
		/* This method is not for this subclass */		
	}
}
