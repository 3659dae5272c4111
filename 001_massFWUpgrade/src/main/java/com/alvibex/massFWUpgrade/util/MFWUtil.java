/*
 * Holds application-wide settings and lookups. At class load it reads sys_config.properties from
 * the directory given by getCurrentRootPath and fetches the locale bundle; the getters then read
 * MCT keys from those properties and fall back to built-in defaults. It also decides whether two
 * devices' types are compatible and turns a UnitMassFM into a nested map of address, OID,
 * credentials and SNMP settings.
 */
package com.alvibex.massFWUpgrade.util;

import com.alvibex.massFWUpgrade.model.Device;
import com.alvibex.massFWUpgrade.service.devicecomm.configure.unit.UnitMassFM;
import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class MFWUtil  {
	
	private static Properties properties = null;
	
	/**
	 * Initialized before the static block below, since static initializers run in source order;
	 * getAppErrorMessage reads from it.
	 */
	private static ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
	
	static{
		try {
			// The empty Properties object is assigned before loading, so if the file is missing or
			// unreadable, every getter finds no key and returns its default.
			properties = new Properties();
			properties.load(new FileInputStream(new File(getCurrentRootPath()+"sys_config.properties")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the directory of the jar or classes folder, with trailing slash, URL-decoded. The
	 * leading slash is dropped before a drive letter, so a Windows path such as "/C:/app/" becomes
	 * "C:/app/"; other absolute paths keep it.
	 */
	public static String getCurrentRootPath() {
		String jarPath = null;
		String path = MFWUtil.class.getProtectionDomain()
				.getCodeSource().getLocation().getPath();
		try {
			jarPath = URLDecoder.decode(path, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		if(jarPath != null) {

			// Keeps everything up to the last slash: a jar at /opt/app/mfw.jar gives /opt/app/,
			// while a classes directory such as /opt/app/classes/ is kept whole.
			jarPath = jarPath.substring(0,jarPath.lastIndexOf("/") + 1);
		}
		if(jarPath.startsWith("/") && jarPath.indexOf(':') == 2) {
			jarPath = jarPath.substring(1, jarPath.length());
		}
		return jarPath;
	}
	/***
	 * 判断两台设备的类型是否匹配
	 */
	public static boolean isMatchedType(Device device1,Device device2){
		// With matching switched off, any pair, nulls included, counts as matched.
		if(deviceMatchedRequired()){
			if(device1==null||device2==null){
				return false;
			}
			MassFMUpgradeEnums.AlvibexType type1 = MassFMUpgradeEnums.AlvibexType.toEnum(device1.getAlvibexType());
			MassFMUpgradeEnums.AlvibexType type2 = MassFMUpgradeEnums.AlvibexType.toEnum(device2.getAlvibexType());
			// A type string that toEnum cannot map gives null, and the pair is then reported as
			// unmatched.
			if(type1!=null&&type2!=null&&type1.matchWith(type2)){
				return true;
			}else {
				return false;
			}
		}
		return true;
	}
	
	public static boolean deviceMatchedRequired(){
		boolean returnBoolean = true;
		// An absent key means true; Boolean.valueOf gives true only for "true" in any letter case,
		// so any other text turns matching off.
		Object obj = properties.get("MCT.deviceMatchRequired");
		if(obj!=null){
			try {
				returnBoolean = Boolean.valueOf((String)obj);
			} catch (RuntimeException e) {}
		}
		return returnBoolean;
	}
	
	public static Properties getProperties() {
		return properties;
	}
	
	public static boolean isNull(String obj){
		if(obj == null || obj.length() <= 0){
			return true;
		}
		return false;
	}

	/**
	 * This getter and those below follow the same pattern: a missing key or a value that is not a
	 * plain integer (NumberFormatException) leaves the default, here 50.
	 */
	public static int getConfigurationTreadsPoolSize() {
		int returnInt = 50;
		Object obj = properties.get("MCT.configurationTreadsPoolSize");
		if(obj!=null){
			try {
				returnInt = Integer.parseInt((String)obj);
			} catch (RuntimeException e) {}
		}
		return returnInt;
	}

	public static int getFirmwareTreadsPoolSize() {
		int returnInt = 50;
		Object obj = properties.get("MCT.firmwareTreadsPoolSize");
		if(obj!=null){
			try {
				returnInt = Integer.parseInt((String)obj);
			} catch (RuntimeException e) {}
		}
		return returnInt;
	}

	public static int getConfigurationWaitTime() {
		int returnInt = 1800;
		Object obj = properties.get("MCT.configurationWaitTime");
		if(obj!=null){
			try {
				returnInt = Integer.parseInt((String)obj);
			} catch (RuntimeException e) {}
		}
		return returnInt;
	}

	/**
	 * The key here is FirmwareWaitTime with a capital F, unlike the other MCT keys.
	 */
	public static int getFirmwareWaitTime() {
		int returnInt = 1800;
		Object obj = properties.get("MCT.FirmwareWaitTime");
		if(obj!=null){
			try {
				returnInt = Integer.parseInt((String)obj);
			} catch (RuntimeException e) {}
		}
		return returnInt;
	}

	public static int getFirmwareTasksNumber() {
		int returnInt = 10;
		Object obj = properties.get("MCT.firmwareTasksNumber");
		if(obj!=null){
			try {
				returnInt = Integer.parseInt((String)obj);
			} catch (RuntimeException e) {}
		}
		return returnInt;
	}
	public static int getConfigurationTasksNumber() {
		int returnInt = 10;
		Object obj = properties.get("MCT.configurationTasksNumber");
		if(obj!=null){
			try {
				returnInt = Integer.parseInt((String)obj);
			} catch (RuntimeException e) {}
		}
		return returnInt;
	}
	public static int getFirmwareProgressCheckTime() {
		int returnInt = 420;
		Object obj = properties.get("MCT.firmwareProgressCheckTime");
		if(obj!=null){
			try {
				returnInt = Integer.parseInt((String)obj);
			} catch (RuntimeException e) {}
		}
		return returnInt;
	}
	
	/**
	 * Credentials go both into the top-level map and into the nested AvctExtendedProperties map;
	 * the SNMPv3 entries are added to the nested map only.
	 */
	public static Map buildControllerMap(UnitMassFM unitMassFM){
		Map returnMap = new HashMap();
		returnMap.put("AvctClassification","avctUnit");
		returnMap.put("AvctAddress",unitMassFM.getIpAddress());
		returnMap.put("AvctOid",new Long(unitMassFM.getOid()));
		returnMap.put("AvctReadCommunity",unitMassFM.getReadCommunity());
		returnMap.put("AvctWriteCommunity",unitMassFM.getWriteCommunity());
		returnMap.put("OBWIUserName",unitMassFM.getObwiUsername());
		returnMap.put("OBWIPassword",unitMassFM.getObwiPassword());
		
		Map extendedMap = new HashMap();
		extendedMap.put("AvctReadCommunity",unitMassFM.getReadCommunity());
		extendedMap.put("AvctWriteCommunity",unitMassFM.getWriteCommunity());
		extendedMap.put("OBWIUserName",unitMassFM.getObwiUsername());
		extendedMap.put("OBWIPassword",unitMassFM.getObwiPassword());
      
		// A substring test, so any protocol text containing SNMPv3 selects the v3 entries;
		// getSnmpProtocol must not return null here.
		if (unitMassFM.getSnmpProtocol().contains("SNMPv3")) {
			extendedMap.put("AvctSNMPversion", "SNMPv3");
			extendedMap.put("AvctAuthPassword",unitMassFM.getSnmpv3AuthPassword());
			extendedMap.put("AvctAuthProtocol",unitMassFM.getSnmpv3AuthProtocol());
			extendedMap.put("AvctPrivPassword",unitMassFM.getSnmpv3PrivPassword());
			extendedMap.put("AvctPrivProtocol",unitMassFM.getSnmpv3PrivProtocol());
			extendedMap.put("AvctSecurityLevel",unitMassFM.getSnmpv3SecurityLevel());
			extendedMap.put("AvctUserName",unitMassFM.getSnmpv3UserName());

		}
		
		returnMap.put("AvctExtendedProperties",extendedMap);
		return returnMap;
	}
	
	public static String getAppErrorMessage(String errorMessageKey){
		String errorMessage=null;
		if(errorMessageKey!=null){
			// A null key gives null, but a key absent from the bundle makes getString throw
			// MissingResourceException.
			errorMessage=bundle.getString(errorMessageKey);
		}
		return errorMessage;
	}
}
