/*
 * Supplies localized user-facing messages by looking up fixed keys in one ResourceBundle, obtained
 * from GlobalizateInitializeUtil when the class is initialized. The plain getters return the
 * bundle text as it is, and the ones taking an argument put that argument in place of the literal
 * placeholder "[0]". The messages cover selection and input checks, confirmation warnings for
 * device, config and firmware actions, IP and discovery input errors, and push outcomes keyed
 * under "error.mib." and "noerror.mib.". getBundle hands out the same shared bundle for direct
 * lookups.
 */
package com.alvibex.massFWUpgrade.util;

import com.alvibex.massFWUpgrade.ui.screens.util.GlobalizateInitializeUtil;

import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysErrorMsg {

    private static final Logger logger = LoggerFactory.getLogger(SysErrorMsg.class);
    /**
     * Fetched once during class initialization and held in a static final field, so every getter
     * reads this same object for the life of the class; a bundle obtained later, for example for
     * another locale, is not picked up here.
     */
    private static final ResourceBundle bundle = GlobalizateInitializeUtil.getResourceBundle();
    // Private constructor to prevent instantiation
    private SysErrorMsg() {
    }

    /**
     * Each getter calls getString, which throws MissingResourceException when the key is absent,
     * so a key renamed in the properties must be renamed here too.
     */
    public static String deviceSelectedRPC1KRequired() {
        return bundle.getString("deviceSelectedRPC1KRequired");
    }

    public static String deviceSelectedRequired() {
        return bundle.getString("deviceSelectedRequired");
    }

    /**
     * String.replace swaps every literal "[0]" for length; for example, bundle text "at most [0]
     * characters" with "32" yields "at most 32 characters". A null argument makes replace throw
     * NullPointerException.
     */
    public static String getInputLength(String length) {
        return bundle.getString("inputbox.length").replace("[0]",length);
    }

    /**
     * Same substitution as getInputLength; bundle text without "[0]" comes back unchanged.
     */
    public static String getRequiredField(String field) {
        return bundle.getString("requiredField").replace("[0]",field);
    }

    public static String verifyConfirmPassword() {
        return bundle.getString("verifyConfirmPassword");
    }

    public static String isExisted(String name) {
        return bundle.getString("isExisted").replace("[0]",name);
    }

    public static String selectedRequired(String name) {
        return bundle.getString("selectedRequired").replace("[0]",name);
    }

	/**
	 * From here on the method names and keys differ, for example warningForDeleteDevice reads
	 * "deleteDevice", so search by the key string when editing the bundle.
	 */
	public static String warningForDeleteDevice() {
		return bundle.getString("deleteDevice");
	}

	public static String warningForAbortDevice() {
		return bundle.getString("abortDevice");
	}

	public static String warningForDeleteInprogressTaskDevice() {
		return bundle.getString("deleteInprogressTaskDevice");
	}

	public static String warningForRebootDevice() {
		return bundle.getString("rebootDevice");
	}

	public static String warningForRebootInprogressTaskDevice() {
		return bundle.getString("rebootInprogressTaskDevice");
	}

	public static String warningForResetToFactoryDefaultsDevice() {
		return bundle.getString("resetToFactoryDefaultsDevice");
	}

	public static String warningForResetToFactoryDefaultsInprogressTaskDevice() {
		return bundle.getString("resetToFactoryDefaultsInprogressTaskDevice");
	}

	public static String warningForGetConfig() {
		return bundle.getString("getConfig");
	}

	public static String warningForGetInprogressTaskConfig() {
		return bundle.getString("getInprogressTaskConfig");
	}

	public static String warningForGetTooManyConfig() {
		return bundle.getString("getTooManyConfig");
	}

	public static String warningForDeleteConfig() {
		return bundle.getString("deleteConfig");
	}

	/**
	 * The caller passes the group names already joined into one string, which is inserted verbatim
	 * wherever "[0]" appears.
	 */
	public static String warningForDeleteInprogressTaskConfig(String inprogressConfigGroupNames) {
		return bundle.getString("deleteInprogressTaskConfig").replace("[0]",inprogressConfigGroupNames);
	}

	public static String invalidIPV4FromAddress() {
		return bundle.getString("invalidIPV4FromAddress");
	}

	public static String invalidIPV4ToAddress() {
		return bundle.getString("invalidIPV4ToAddress");
	}

	/**
	 * Keys are not uniform in style: this one is dotted lowercase while most are camelCase, and
	 * getString matches them exactly.
	 */
	public static String discoverParmsError() {
		return bundle.getString("discover.parms.error");
	}

	public static String invalidIPV6Prefix() {
		return bundle.getString("invalidIPV6Prefix");
	}

	public static String invalidIPAddress() {
		return bundle.getString("invalidIPAddress");
	}

	public static String deleteRunningTaskFirmware() {
		return bundle.getString("deleteRunningTaskFirmware");
	}

	public static String uploadExistedFirmware() {
		return bundle.getString("uploadExistedFirmware");
	}
	
	public static String uploadInvalidFirmware() {
		return bundle.getString("uploadInvalidFirmware");
	}

	public static String fileSeletedRequired() {
		return bundle.getString("fileSeletedRequired");
	}

	public static String non_ASCIICharacters() {
		return bundle.getString("non_ASCIICharacters");
	}

	/**
	 * This key starts with a capital letter, unlike the method; lookups are case-sensitive, so
	 * "unableToUpload" would not be found.
	 */
	public static String unableToUpload() {
		return bundle.getString("UnableToUpload");
	}
	
	public static String unableToPush() {
		return bundle.getString("UnableToPush");
	}
	
	/**
	 * The push messages from here read keys under the "error.mib." prefix. Their suffixes mix
	 * lowercase forms such as "pdusettings" with camelCase ones such as "ConfigSmtpSettings", and
	 * each must be spelled exactly.
	 */
	public static String pushErrorMultiFailTitle() {
		return bundle.getString("error.mib.validation.multifail");
	}

	public static String pushErrorSingleFailTitle() {
		return bundle.getString("error.mib.validation.singlefail");
	}

	public static String pushErrorReboot() {
		return bundle.getString("error.mib.reboot");
	}

	public static String pushErrorResetToFactoryDefaults() {
		return bundle.getString("error.mib.resetToFactoryDefaults");
	}

	public static String pushErrorPduSettings() {
		return bundle.getString("error.mib.pdusettings");
	}

	public static String pushErrorBranchSettings() {
		return bundle.getString("error.mib.branchsettings");
	}

	public static String pushErrorReceptacleSettings() {
		return bundle.getString("error.mib.receptaclesettings");
	}

	public static String pushErrorAccessControl() {
		return bundle.getString("error.mib.accesscontrol");
	}

	public static String pushErrorObwiAccessSettings() {
		return bundle.getString("error.mib.obwiaccesssettings");
	}

	public static String pushErrorSnmpSettings() {
		return bundle.getString("error.mib.snmpsettings");
	}

	public static String pushErrorConfigSmtpSettings() {
		return bundle.getString("error.mib.ConfigSmtpSettings");
	}

	public static String pushErrorConfigSnmpSettings() {
		return bundle.getString("error.mib.ConfigSnmpSettings");
	}

	public static String pushErrorConfigSnmpv3Settings() {
		return bundle.getString("error.mib.ConfigSnmpv3Settings");
	}

	public static String pushErrorConfigMgmtProtocolSettings() {
		return bundle.getString("error.mib.ConfigMgmtProtocolSettings");
	}

	public static String pushErrorConfigNetworkSettings() {
		return bundle.getString("error.mib.ConfigNetworkSettings");
	}

	public static String pushErrorConfigSmtpEmail() {
		return bundle.getString("error.mib.ConfigSmtpEmail");
	}

	public static String pushErrorConfigSmtpMsg() {
		return bundle.getString("error.mib.ConfigSmtpMsg");
	}

	public static String pushErrorConfigSmtpSms() {
		return bundle.getString("error.mib.ConfigSmtpSms");
	}

	public static String pushErrorConfigSnmpAccess() {
		return bundle.getString("error.mib.ConfigSnmpAccess");
	}

	public static String pushErrorConfigSnmpTraps() {
		return bundle.getString("error.mib.ConfigSnmpTraps");
	}

	public static String pushErrorConfigSntp() {
		return bundle.getString("error.mib.ConfigSntp");
	}

	public static String pushErrorConfigEvents() {
		return bundle.getString("error.mib.ConfigEvents");
	}

	public static String pushErrorConfigDevice() {
		return bundle.getString("error.mib.ConfigDevice");
	}
	
	/**
	 * The discovery messages sit outside the "error.mib." group and use all-lowercase keys.
	 */
	public static String notFindDeviceDisc() {
		return bundle.getString("notfinddevicedisc");
	}
	
	public static String pushErrorSourceTargetMismatch() {
		return bundle.getString("error.mib.Mismatch");
	}
	
	public static String pushErrorSource() {
		return bundle.getString("error.mib.Source");
	}
	
	public static String pushErrorTarget() {
		return bundle.getString("error.mib.Target");
	}
	
	public static String pushErrorServerModeNotSupported () {
		return bundle.getString("error.mib.ServerModeNotSupported");
	}
	
	public static String pushErrorTimeout () {
		return bundle.getString("error.mib.Timeout");
	}
	
	public static String pushErrorAuthentication () {
		return bundle.getString("error.mib.Authentication");
	}
	
	public static String pushErrorFirmwareFileCorrupted () {
		return bundle.getString("error.mib.FirmwareFileCorrupted");
	}
	
	public static String pushErrorSNMP () {
		return bundle.getString("error.mib.SNMP");
	}
	
	public static String pushErrorTargetConflict() {
		return bundle.getString("error.mib.TargetConflict");
	}
	
	/**
	 * Success outcomes use the "noerror.mib." prefix, kept apart from the error keys; the config
	 * case has a separate text for when a reboot follows.
	 */
	public static String pushNoErrorConfigUpdateOK() {
		return bundle.getString("noerror.mib.ConfigUpdateOK");
	}
	
	public static String pushNoErrorFWUpdateOK() {
		return bundle.getString("noerror.mib.FWUpdateOK");
	}

	public static String pushNoErrorConfigUpdateOKWithReboot() {
		return bundle.getString("noerror.mib.ConfigUpdateOKWithReboot");
	}
	
	public static String pushErrorUnknown () {
		return bundle.getString("error.mib.Unknown");
	}
	
	/**
	 * Returns the shared static bundle itself, so callers can look up keys that have no getter
	 * here.
	 */
	public static ResourceBundle getBundle(){
		return bundle;
	}
	
	/**
	 * Its key "startupdevicedisc" is all lowercase, like "notfinddevicedisc".
	 */
	public static String startupDeviceDisc() {
		return bundle.getString("startupdevicedisc");
	}
}
