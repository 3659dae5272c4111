package com.valtarex.dsview.server.service.dialup;

import com.valtarex.dsview.server.service.nmm.NmmSettingsHelper;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is the base implementation of CCA dialup feature. The method
 * definitions, setXXX and getXXX in this file are to get or set system settings
 * or units settings at runtime. The reason this class is dealing with so many
 * unit settings or system settings is that:
 * 1. The business logic here is complicated and may check unit settings for many times; 
 * 2. Unit modem settings can be changed at runtime in CCA web manager. For an example,
 * 		the remote remote IP can be changed while unit is in session; 
 * 3. All the dialup units settings are retrieved from CCA server only once, at the time 
 * 		when unit is first detected and DialupWorker is started to be instantiated. 
 * 4. Therefore a fast way to tackle the unit settings is needed in this design. We can 
 * 		retrieve all the units settings into an unit map and have here because DialupWorker 
 * 		is instantiated per unit. If a change on unit settings is detected by any class, 
 * 		the map will be updated through set methods. Hence for any other method to retrieve
 * 		the unit values, the get methods here will work out.
 *   
 */
public abstract class DialupWorker implements DialupDispatcherInterface {

	/**
	 * Both maps are shared by reference with whoever built them, so puts through the setters are
	 * visible to that owner and the reverse.
	 */
	private Map m_SystemSettings;
	private Map m_UnitSettings;

	public static final int CONNECTION_AVAILABLE = 0;
	public static final int CONNECTION_NOT_AVAILABLE = 1;

	/**
	 * Either map may be null; every getter then falls back to null, -1, false or its default
	 * instead of throwing.
	 */
	public DialupWorker(Map sysSettings, Map unitSettings) {
		this.m_SystemSettings = sysSettings;
		this.m_UnitSettings = unitSettings;
	}

	public DialupWorker() {
		this.m_SystemSettings = new HashMap();
		this.m_UnitSettings = new HashMap();
	}

	public abstract String getRemoteDialupIP();
	public abstract String getLocalDialupIP();

	/**
	 * Initialize modems, tty, etc for dialing out
	 */
	public abstract void initializeModems();

	/**
	 * Set unit information by field name and field value.
	 * Nothing happens if the unit map is null.
	 * @param fldName Unit field label name
	 * @param fldValue Unit field value
	 */
	public void setUnitStrInfo(String fldName, String fldValue) {
		if (this.m_UnitSettings != null) {
			this.m_UnitSettings.put(fldName, fldValue);
		}
	}

	/**
	 * Get unit information in string
	 * @param fldName Unit field label name
	 * @return String represents the value of the field
	 */
	public String getUnitStrInfo(String fldName) {

		// A key mapped to a null value is treated the same as a missing key.
		if (this.m_UnitSettings != null && this.m_UnitSettings.get(fldName) != null) {
			return this.m_UnitSettings.get(fldName).toString();
		}
		return null;

	}

	/**
	 * Get unit information in string with a default value
	 * @param fldName Unit field label name
	 * @param szDefault Default value for unit information if not found 
	 * @return String represents the value of unit information, default string
	 * if not found.  
	 */
	public String getUnitStrInfo(String fldName, String szDefault) {

		String retVal = getUnitStrInfo(fldName);
		if (retVal == null) {

			return szDefault;
		} else {
			return retVal;
		}
	}

	/**
	 * Get unit information in integer
	 * @param fldName Unit field label name
	 * @return Value of unit field in integer, -1 if not found.  
	 */
	public int getUnitIntInfo(String fldName) {

		// -1 doubles as "missing" and "unparseable", so a stored value of -1 cannot be told apart
		// from absence.
		int retVal = -1;
		try {
			if (this.m_UnitSettings != null && this.m_UnitSettings.get(fldName) != null) {
				// A non-numeric value such as "abc" throws NumberFormatException, which is logged
				// and leaves -1.
				retVal = new Integer(this.m_UnitSettings.get(fldName).toString()).intValue();
			}
		} catch (Exception e) {
			Trace.logError("DialupWorker:getUnitIntInfo()",
						"Failed to get value for " + fldName);
		}
		return retVal;

	}

	/**
	 * Get unit information in Boolean
	 * @param fldName Unit field label name
	 * @return Boolean value of unit field, false if not found  
	 */
	public Boolean getUnitBooleanInfo(String fldName) {

		// Boolean parsing never throws; any text other than "true" in any case, e.g. "yes" or "1",
		// yields false.
		Boolean retVal = new Boolean("false");
		try {
			if (this.m_UnitSettings != null && this.m_UnitSettings.get(fldName) != null) {
				retVal = new Boolean(this.m_UnitSettings.get(fldName).toString());
			}
		} catch (Exception e) {
			Trace.logError("DialupWorker:getUnitIntInfo()",
						"Failed to get value for " + fldName);
		}
		return retVal;

	}


	/**
	 * Get system information in string
	 * @param fldName System setting field label name
	 * @return the value of system setting field, null if not found 
	 */
	public String getSysStrInfo(String fldName) {

		if (this.m_SystemSettings != null && this.m_SystemSettings.get(fldName) != null) {
			return this.m_SystemSettings.get(fldName).toString();
		}
		return null;

	}

	/**
	 * Get system settings information with a default value
	 * @param fldName System setting field label name
	 * @param szDefault Default value for a system setting
	 * @return String represents the system setting value, or default
	 * if not found. 
	 */
	public String getSysStrInfo(String fldName, String szDefault) {

		String retVal = getSysStrInfo(fldName);
		if (retVal == null) {

			return szDefault;
		} else {
			return retVal;
		}
	}
	/**
	 * @return String name for an unit.
	 */
	public String getUnitName() {

		return getUnitStrInfo("AvctName");
	}

	/**
	 * @return String represents OID for an unit. 
	 */
	public String getUnitOid() {

		return getUnitStrInfo("AvctOid");
	}

	/**
	 * @return String remote IP address (dialup in) for an unit
	 */
	public String getUnitRemoteIpAddr() {
		return getUnitStrInfo("AvctUnitModemSessionRemoteIp");
	}

	/**
	 * @return String local IP address (dialup in) for an unit 
	 */
	public String getUnitLocalIpAddr() {
		return getUnitStrInfo("AvctUnitModemSessionIp");
	}

	/**
	 * @return String representing username used for PPP authentication
	 * on an unit
	 */

	public String getUnitPppUser() {
		return getUnitStrInfo("AvctUnitModemPPPUsername");
	}

	/**
	 * @return String representing passwd used for PPP authentication
	 * on an unit
	 */
	public String getUnitPppPwd() {
		return getUnitStrInfo("AvctUnitModemPPPPassword");
	}

	/**
	 * @return String which represents the dialup url prefix used for dialup
	 * IP geneneration on CCA server
	 */
	public String getUnitDialupPrefix() {

		return getSysStrInfo("AvctServerDialupPrefix", "");
	}

	/**
	 * @return String represents a dialup phone number configured for an unit
	 */
	public String getUnitDialupPhone() {
		return getUnitStrInfo("AvctUnitModemNumber1");
	}

	/**
	 * @return Integer value for dialup mode on an unit, dialin/dialout/both	 
	 */
	public int getUnitModemMode() {
		return getUnitIntInfo("AvctUnitModemMode");
	}

	/**
	 * @return Integer value for an unit modem type 	 
	 */
	public int getUnitModemType() {
		return getUnitIntInfo("AvctUnitModemType");
	}

	/**
	 * @return Integer value of PPP authentication types on an unit	 
	 */
	public int getUnitModemPppAuth() {
		return getUnitIntInfo("AvctUnitModemPPPAuth");
	}

	/**
	 * @return Integer value of dialup inactivity time for an unit
	 */
	public int getDialupTime() {

		// Precedence is the system map, then the server dialup map from NmmSettingsHelper, then
		// 120 if either lookup fails.
		int timeout = 120;
		try {
			timeout = new Integer("120").intValue();
			if (this.m_SystemSettings != null && this.m_SystemSettings.get("AvctServerDialupInactivity") != null) {
				// A bad value in the system map leaves timeout at 120; the NmmSettingsHelper
				// fallback is not tried.
				timeout = new Integer(this.m_SystemSettings.get("AvctServerDialupInactivity").toString()).intValue();
			}else
				timeout = new Integer(NmmSettingsHelper.getDialupMapForServer().get("dialupTimeout").toString()).intValue();
		} catch (Exception e) {
			Trace.logError("DialupWorker:getDialupTime()",
						"Failed to get timeout for unit. Using default timeout: " + timeout);
		}
		return timeout;
	}

	/**
	 * @return String represents digital (ISDN) dialup numbers for CCA dialin 
	 */
	public String getDigitalDialbackNumbers() {

		return getSysStrInfo("AvctServerDialbackDigitalNumber", "");

	}
 
	/**
	 * @return String represents ISDN controller map for CCA server
	 */
	public String getDigitalControllerMap() {

		return getSysStrInfo("isdnControllerMap", "");

	}	
	
	/**
	 * @return int represents the time out value (in second) for dialback through 
	 * analog modem line
	 */
	public int getAnalogDialbackOnhook() {

		// Falls back to 4 when the key is missing or its value is not an integer.
		int timeout = 4;
		try {

			timeout = new Integer("4").intValue();
			if (this.m_SystemSettings != null && this.m_SystemSettings.get("AvctServerDialbackAnalogOnHook") != null) {
				timeout = new Integer(this.m_SystemSettings.get("AvctServerDialbackAnalogOnHook").toString()).intValue();
			}
		} catch (Exception e) {
			Trace.logError("DialupWorker:getAnalogDialbackOnhook()",
						"Failed to get timeout for unit. Using default timeout: " + timeout);
		}
		return timeout;
	}

	/**
	 * @return int represents the time out value (in second) for dialback through 
	 * ISDN line
	 */
	public int getDigitalDialbackOnhook() {

		// Falls back to 2 when the key is missing or its value is not an integer.
		int timeout = 2;
		try {

			timeout = new Integer("2").intValue();
			if (this.m_SystemSettings != null && this.m_SystemSettings.get("AvctServerDialbackDigitalOnHook") != null) {
				timeout = new Integer(this.m_SystemSettings.get("AvctServerDialbackDigitalOnHook").toString()).intValue();
			}
		} catch (Exception e) {
			Trace.logError("DialupWorker:getDigitalDialbackOnhook()",
						"Failed to get timeout for unit. Using default timeout: " + timeout);
		}
		return timeout;
	}
	

	/**
	 * @return int represents the timeout value for dialup attempts from CCA
	 */
	public int getDialupAttemptTimeout() {

		// Falls back to 120 when the key is missing or its value is not an integer.
		int timeout = 120;
		try {

			timeout = new Integer("120").intValue();
			if (this.m_SystemSettings != null && this.m_SystemSettings.get("AvctServerDialupAttempt") != null) {
				timeout = new Integer(this.m_SystemSettings.get("AvctServerDialupAttempt").toString()).intValue();
			}
		} catch (Exception e) {
			Trace.logError("DialupWorker:getDialupAttemptOnhook()",
						"Failed to get timeout for unit. Using default timeout: " + timeout);
		}
		return timeout;
	}

	/**
	 * @return int represents the timeout value for dialback attempts 
	 * from CCA
	 */
	public int getDialbackAttemptTimeout() {

		// Falls back to 120 when the key is missing or its value is not an integer.
		int timeout = 120;
		try {

			timeout = new Integer("120").intValue();
			if (this.m_SystemSettings != null && this.m_SystemSettings.get("AvctServerDialbackAttempt") != null) {
				timeout = new Integer(this.m_SystemSettings.get("AvctServerDialbackAttempt").toString()).intValue();
			}
		} catch (Exception e) {
			Trace.logError("DialupWorker:getDialupAttemptOnhook()",
						"Failed to get timeout for unit. Using default timeout: " + timeout);
		}
		return timeout;
	}	
	
	
	
	/**
	 * @return string OTP token username(if used) for PPP authentication
	 */
	public String getOtpUser()
	{
		if (this.m_UnitSettings != null && this.m_UnitSettings.get("AvctUnitModemOtpUsername") != null) {
			return this.m_UnitSettings.get("AvctUnitModemOtpUsername").toString();
		}
		return null;
	}	
	
	/**
	 * @return string OTP token password(if used) for PPP authentication
	 */
	public String getOtpPwd()
	{
		if (this.m_UnitSettings != null && this.m_UnitSettings.get("AvctUnitModemOtpPassword") != null) {
			return this.m_UnitSettings.get("AvctUnitModemOtpPassword").toString();
		}
		return null;
	}	

	/**
	 * @return boolean OTP token enabled/disabled flag
	 */
	public boolean getOtpEnabled()
	{
		// Any text other than "true", ignoring case, gives false, the same as a missing key.
		if (this.m_UnitSettings != null && this.m_UnitSettings.get("AvctUnitModemOtpEnable") != null) {			
			try
			{
				return new Boolean(this.m_UnitSettings.get("AvctUnitModemOtpEnable").toString()).booleanValue();
			}
			catch (Exception e)
			{
				Trace.logError("DialupWorker:getOtpEnabled()", "Failed to get OTP enabled flag");
				return false;				
			}
			
		}
		return false;
	}	
	
	/**
	 * @return boolean previous OTP token enabled/disabled flag
	 */
	public boolean getPrevOtpEnabled()
	{

		return getUnitBooleanInfo("AvctUnitModemOtpPrevEnable").booleanValue();
	}	
	
	/**
	 * @return boolean dialback enabled/disabled flag
	 */
	public boolean getUnitDialbackEnabled()
	{

		return getUnitBooleanInfo("AvctUnitModemDialbackEnable").booleanValue();
	}	
		

	/**
	 * @return String previous username stored for OTP enabled unit, always null
	 */
	public String getPrevOtpUser()
	{
		return null;
	}	
	
	/**
	 * @return String previous password stored for OTP enabled unit, always null
	 */
	public String getPrevOtpPwd()
	{
		return null;
	}	
	
	/**
	 * @return a Map containing all settings ever stored or updated for the
	 * unit managed by this DialupWorker. This Map is composed during
	 * the CCA initialization and units auto-detection process and has been 
	 * updated due to the runtime change from CCA Webmanager.
	 */
	public Map getUnitMap() {
		// Returns the live map, so callers' changes alter this worker's settings directly.
		return this.m_UnitSettings;
	}

	/**
	 * Method to check connection status for an unit from CCA server
	 * by looking for the local dialup IP on the network interfaces.
	 */
	@Override
	public int checkConnectionStatus() {
		// Stays NOT_AVAILABLE unless an interface address matches; exceptions also leave it
		// unavailable.
		int retVal = DialupWorker.CONNECTION_NOT_AVAILABLE;
		String szMsg = "Connection Unavailable";

		try {

			// The local dialup IP is the one searched for among this host's interfaces.
			String szRemoteIpAddr = getLocalDialupIP();
			Trace.logInfo("DialupWorker:checkConnectionStatus",
						"Checking Connection Status for " + getUnitName() + "_" + getUnitOid() + "IP address: " +
							szRemoteIpAddr);

			Enumeration ni = NetworkInterface.getNetworkInterfaces();

			while (ni.hasMoreElements()) {
				NetworkInterface entry = (NetworkInterface) ni.nextElement();

				Enumeration ips = entry.getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress ip = (InetAddress) ips.nextElement();
					if (ip.getHostAddress().equals(szRemoteIpAddr)) {
						retVal = CONNECTION_AVAILABLE;
						szMsg = "Connection Available";
						Trace.logInfo("DialupWorker:checkConnectionStatus", "Found dialup ip " +
							ip.getHostAddress() + " on interface" + entry.getDisplayName());

						// Returning early skips the status summary log and the interface dump.
						return retVal;
					}

				}

			}

		} catch (Exception e) {
			Trace.logInfo("DialupWorker:checkConnectionStatus:", "Exception error: " + e.toString());
		}
		Trace.logInfo("DialupWorker:checkConnectionStatus", "Connection Status for " + getUnitName() + "_" +
			getUnitOid() + ": " + szMsg);

		if (retVal == DialupWorker.CONNECTION_NOT_AVAILABLE) {

			// Dumps every interface address to the log to help diagnose why no match was found.
			printNetworkInterfaces();
		}
		return retVal;
	}

	/**
	 * Only logs; every failure is caught so diagnostics never affect the caller.
	 */
	void printNetworkInterfaces() {
		try {

			Enumeration ni = NetworkInterface.getNetworkInterfaces();

			while (ni.hasMoreElements()) {
				NetworkInterface entry = (NetworkInterface) ni.nextElement();

				Enumeration ips = entry.getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress ip = (InetAddress) ips.nextElement();
					Trace.logInfo("DialupWorker:checkConnectionStatus", "Found " + ip.getHostAddress() +
						" on interface" + entry.getDisplayName());

				}

			}

		} catch (Exception e) {
			Trace.logInfo("DialupWorker:printNetworkInterfaces:", "Exception error: " + e.toString());
		}

	}

}
