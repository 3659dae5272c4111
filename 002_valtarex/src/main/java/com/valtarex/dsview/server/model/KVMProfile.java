package com.valtarex.dsview.server.model;

import com.valtarex.dsview.client.viewer.PropertyAccessViewer;
import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.video.ApplianceSessionInfo;
import com.valtarex.video.KVMSessionProfileConstants;
import com.valtarex.video.KeyboardMacro;
import com.valtarex.video.KeyboardMacroGroup;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * POJO struct for KVMSessionProfile.
 */
@Entity
@DiscriminatorValue("KVMProfile")
@SuppressWarnings("serial")
public class KVMProfile extends AbstractKVMProfile implements
		KVMSessionProfileConstants
{
	/**
	 * The default profile's name comes from the resource bundle, so setName and
	 * createDefaultProfile compare against and store this localized string.
	 */
	private static ResourceBundle rb = DSViewI18n.getResourceBundle();
	public static final String DEFAULT_KVM_PROFILE_NAME = rb
			.getString("profile.default.name");
	private static final String OVERRIDE = "Override";
	private static final String EXCEED = "Exceed";
	private static final String CAN_OVERRIDE = "_CanOverride";
	private static final String CAN_EXCEED = "_CanSetHigher";

	public static final Integer INHERIT_DEFAULT_INT_SETTING = new Integer(-1);
	public static final String INHERIT_DEFAULT_STR_SETTING = "inheritDefaultSetting";

	private static final Integer INTEGER_FALSE = new Integer(0);
	private static final Integer INTEGER_TRUE = new Integer(1);
	/**
	 * Booleans are stored as "0" and "1" rather than "false" and "true", and getBooleanProperty
	 * reads them back in the same form.
	 */
	private static final String STRING_FALSE = String.valueOf(INTEGER_FALSE);
	private static final String STRING_TRUE = String.valueOf(INTEGER_TRUE);

	private static final Integer BEST_COLOR = new Integer(15);
	private static final Integer DEFAULT_CURSOR = new Integer(1);

	public static final String AUTO_SCALE_STR_VALUE = "Auto Scale";
	public static final String FULL_SCALE_STR_VALUE = "Full Scale";
	/**
	 * The sentinel sizes (0,0) and (1,1) stand for auto scale and full scale, so
	 * describeVideoScaling can map any Dimension back to its display string.
	 */
	public static final Dimension AUTO_SCALE_VALUE = new Dimension(0, 0);
	public static final Dimension FULL_SCALE_VALUE = new Dimension(1, 1);
	/**
	 * The first two entries are the auto and full scale sentinels; the rest are fixed sizes,
	 * listed from largest to smallest.
	 */
	public static final Dimension[] VALUES = new Dimension[] {
			AUTO_SCALE_VALUE,
			FULL_SCALE_VALUE,
			new Dimension(1024, 768),
			new Dimension(960, 720),
			new Dimension(896, 672),
			new Dimension(832, 624),
			new Dimension(768, 576),
			new Dimension(704, 528),
			new Dimension(640, 480) };

	/**
	 * KVMSession specific properties for this KVMProfile, loaded lazily from propertiesData.
	 */
	@Transient
	private Properties m_properties;

	/**
	 * Rejects renaming the default KVM profile.
	 */
	public void setName(String szName) { 
		// A profile with no name yet, such as one that createDefaultProfile has just built, can be
		// named freely. Setting the same name again is also allowed; only changing the default
		// profile's name is rejected.
		String name = getName();
		if (name != null && !name.equals(szName)) {
			if (name.equals(DEFAULT_KVM_PROFILE_NAME)) {
				throw new IllegalArgumentException("Cannot rename default KVM Profile");
			}
		}
		super.setName(szName);
	}

	/**
	 * This method returns the property with the specified name, if it exists; null otherwise.
	 * 
	 * @param szName The name of the property
	 * @return The String value of the property
	 */
	private String getProperty(String szName) {
		Properties props = getProperties();
		return props.getProperty(szName);
	}

	/**
	 * This method returns the property with the specified name, if it exists. If the property does
	 * not exist, it returns the specified default value.
	 * 
	 * @param szName The name of the property
	 * @param szDefault If the property does not exist, return this default value
	 * @return The String value of the property
	 */
	private String getProperty(String szName, String szDefault) {
		Properties props = getProperties();
		return props.getProperty(szName, szDefault);
	}

	/**
	 * This method sets the specified property to the specified value. If the specified value is
	 * null, the property will be removed from properties.
	 * 
	 * @param szName The name of the property
	 * @param szValue The String value of the property
	 */
	private void setProperty(String szName, String szValue) {
		Properties props = getProperties();
		// A null value removes the key rather than storing it, so later reads fall back to the
		// caller's default value.
		if (szValue == null) {
			props.remove(szName);
		} else {
			props.setProperty(szName, szValue);
		}
	}

	/**
	 * This method returns the canOverride property for the property with the specified name, if it
	 * exists as a String. If the property does not exist or its value is "inheritDefaultSetting",
	 * it returns the canOverride value of the default profile for that property.
	 * 
	 * @param szPropName The name of the property
	 * @param szOverrideName The canOverride attribute name
	 * @return The Boolean value of the property
	 */
	private Boolean canChangeStringProperty(String szPropName, String szOverrideName) {
		return canChangeProperty(szPropName, szOverrideName, INHERIT_DEFAULT_STR_SETTING);
	}

	/**
	 * This method returns the Integer property with the specified name, if it exists; null
	 * otherwise.
	 * 
	 * @param szName The name of the property
	 * @return The Integer value of the property
	 */
	private Integer getIntegerProperty(String szName) {
		Properties props = getProperties();
		String szValue = props.getProperty(szName);
		if (szValue != null) {
			try {
				// A value that does not parse is logged and treated as absent, so the two-argument
				// overload returns its default value instead.
				return Integer.valueOf(szValue);
			} catch (NumberFormatException x) {
				Trace.logError("KVMProfile.getIntegerProperty", "PropertyName=\"" + szName
						+ "\"; Value=\"" + szValue + "\"");
			}
		}
		return null;
	}

	/**
	 * This method returns the Integer property with the specified name, if it exists. If the
	 * property does not exist, it returns the specified default value.
	 * 
	 * @param szName The name of the property
	 * @param nDefault If the property does not exist, return this default value
	 * @return The Integer value of the property
	 */
	private Integer getIntegerProperty(String szName, Integer nDefault) {
		Integer nValue = getIntegerProperty(szName);
		return nValue == null ? nDefault : nValue;
	}

	/**
	 * This method sets the specified Integer property to the specified value. If the specified
	 * value is null, the property will be removed from properties.
	 * 
	 * @param szName The name of the property
	 * @param nValue The Integer value of the property
	 */
	private void setIntegerProperty(String szName, Integer nValue) {
		Properties props = getProperties();
		if (nValue == null) {
			props.remove(szName);
		} else {
			props.setProperty(szName, nValue.toString());
		}
	}

	/**
	 * This method returns the canOverride property for the property with the specified name, if it
	 * exists as an Integer. If the property does not exist or its value is "-1", it returns the
	 * canOverride value of the default profile for that property.
	 * 
	 * @param szPropName The name of the property
	 * @param szOverrideName The canOverride attribute name
	 * @return The Boolean value of the property
	 */
	private Boolean canChangeIntegerProperty(String szPropName, String szOverrideName) {
		return canChangeProperty(szPropName, szOverrideName,
				String.valueOf(INHERIT_DEFAULT_INT_SETTING));
	}

	/**
	 * This method returns the Boolean property with the specified name, if it exists; null
	 * otherwise.
	 * 
	 * @param szName The name of the property
	 * @return The Boolean value of the property
	 */
	private Boolean getBooleanProperty(String szName) {
		Properties props = getProperties();
		String szValue = props.getProperty(szName);
		if (szValue == null)
			return null;
		// Only the exact string "1" reads as true; any other stored text, such as "true", reads as
		// false.
		return szValue.equals(STRING_TRUE); // convert String to Boolean
	}

	/**
	 * This method returns the Boolean property with the specified name, if it exists. If the
	 * property does not exist, it returns the specified default value.
	 * 
	 * @param szName The name of the property
	 * @param bDefault If the property does not exist, return this default value
	 * @return The Boolean value of the property
	 */
	private Boolean getBooleanProperty(String szName, Boolean bDefault) {
		Boolean bValue = getBooleanProperty(szName);
		return bValue == null ? bDefault : bValue;
	}

	/**
	 * This method sets the specified Boolean property to the specified value. If the specified
	 * value is null, the property will be removed from properties.
	 * 
	 * @param szName The name of the property
	 * @param bValue The Boolean value of the property
	 */
	private void setBooleanProperty(String szName, Boolean bValue) {
		Properties props = getProperties();
		if (bValue == null) {
			props.remove(szName);
		} else {
			props.setProperty(szName, bValue.booleanValue() ? STRING_TRUE : STRING_FALSE);
		}
	}

	/**
	 * This method determines whether the specified property can be changed. If the property is
	 * not set to the given default setting, this profile's canOverride value is returned (TRUE if
	 * absent). Otherwise the canOverride value is taken from the default profile.
	 */
	private Boolean canChangeProperty(String szPropName, String szOverrideName, String defaultSetting)
	{
		// A missing value is replaced by defaultSetting, so an unset property counts as inherited
		// and the default profile's flag decides.
		String value = getProperty(szPropName, defaultSetting);
		if (value.equals(defaultSetting)) {
			return canChangeDefaultProperty(szOverrideName);
		}
		// An explicit value uses this profile's own flag, which is treated as TRUE when the flag
		// is absent.
		return getBooleanProperty(szOverrideName, Boolean.TRUE);
	}

	/**
	 * This method gets the canOverride value of the default profile.
	 */
	private Boolean canChangeDefaultProperty(String szOverrideName) {
		KVMProfile defaultProfile;
		try {
			defaultProfile = getDefaultProfileA();
		} catch (SQLException x) {
			Trace.logError("KVMProfile.getOverrideProperty",
					"Unable to load/save default profile", x);
			// If the default profile cannot be loaded, the property is reported as not changeable.
			return Boolean.FALSE;
		}
		return defaultProfile.getBooleanProperty(szOverrideName, Boolean.TRUE);
	}

	/**
	 * This method provides access to the Properties defined by this KVMProfile. If they are not
	 * loaded yet, they are read from propertiesData.
	 * 
	 * @return This profile's Properties
	 */
	public Properties getProperties() {
		// The cache is built only once. Callers must go through setPropertiesData to force a
		// reload from the stored bytes.
		Properties p = m_properties;
		if (p == null) {
			p = new Properties();
			try {
				// getPropertiesData calls syncProperties first, but the cache is still null at
				// this point, so it returns the stored bytes unchanged.
				if (getPropertiesData() != null) {
					p.load(new ByteArrayInputStream(getPropertiesData()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cache is kept even if loading failed, so the profile then behaves as if it has
			// no properties.
			m_properties = p;
		}
		return p;
	}

	/**
	 * This method writes the loaded Properties back into propertiesData.
	 */
	private void syncProperties() {
		// Serialize the properties into the byte array
		if (m_properties != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				// The comment header is the profile name; appending "" turns a null name into
				// "null" instead of passing null.
				m_properties.store(baos, getName() + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If store failed part way, whatever bytes were written are still kept.
			super.setPropertiesData(baos.toByteArray());
		}
	}

	/**
	 * This method returns a Properties object containing the properties whose values do not
	 * inherit the default setting, together with their override flags.
	 */
	public Properties getOverriddenProperties() {
		// Only properties that hold a real value are copied. Their CAN_OVERRIDE and CAN_EXCEED
		// flags travel with them, and absent flags are left out.
		Properties p = new Properties();

		// Set the background refresh mode.
		if (isPropertyOverridden("KvmProfile_BackgroundRefresh")) {
			copyProperty(p, "KvmProfile_BackgroundRefresh");
			copyProperty(p, "KvmProfile_BackgroundRefresh" + CAN_OVERRIDE);
		}

		// Set the background refresh mode.
		if (isPropertyOverridden("KvmProfile_BackgroundRefresh")) {
			copyProperty(p, "KvmProfile_BackgroundRefresh");
			copyProperty(p, "KvmProfile_BackgroundRefresh" + CAN_OVERRIDE);
		}

		// Set the default macro group.
		if (isPropertyOverridden("KvmProfile_DEFAULTMACROGROUP")) {
			copyProperty(p, "KvmProfile_DEFAULTMACROGROUP");
			copyProperty(p, "KvmProfile_DEFAULTMACROGROUP" + CAN_OVERRIDE);
		}

		// Set the video color depth
		if (isPropertyOverridden("KvmProfile_DvcColorDepth")) {
			copyProperty(p, "KvmProfile_DvcColorDepth");
			copyProperty(p, "KvmProfile_DvcColorDepth" + CAN_OVERRIDE);
			copyProperty(p, "KvmProfile_DvcColorDepth" + CAN_EXCEED);
		}

		// Set the Keyboard Passthrough mode.
		if (isPropertyOverridden("KvmProfile_KeyboardPassthroughMode")) {
			copyProperty(p, "KvmProfile_KeyboardPassthroughMode");
			copyProperty(p, "KvmProfile_KeyboardPassthroughMode" + CAN_OVERRIDE);
		}

		// Set the Local Cursor mode.
		if (isPropertyOverridden("KvmProfile_LocalCursorType")) {
			copyProperty(p, "KvmProfile_LocalCursorType");
			copyProperty(p, "KvmProfile_LocalCursorType" + CAN_OVERRIDE);
		}

		// Set the Menu Activation key.
		if (isPropertyOverridden("KvmProfile_MenuActivationKey")) {
			copyProperty(p, "KvmProfile_MenuActivationKey");
			copyProperty(p, "KvmProfile_MenuActivationKey" + CAN_OVERRIDE);
		}

		// Set the Single Cursor mode.
		if (isPropertyOverridden("KvmProfile_SingleCursorMode")) {
			copyProperty(p, "KvmProfile_SingleCursorMode");
			copyProperty(p, "KvmProfile_SingleCursorMode" + CAN_OVERRIDE);
		}

		// Set the Single Cursor Terminate key.
		if (isPropertyOverridden("KvmProfile_SingleCursorTerminateKey")) {
			copyProperty(p, "KvmProfile_SingleCursorTerminateKey");
			copyProperty(p, "KvmProfile_SingleCursorTerminateKey" + CAN_OVERRIDE);
		}

		// Set the Absolute Mouse Synchronization mode.
		if (isPropertyOverridden("KvmProfile_AbsoluteMouseSync")) {
			copyProperty(p, "KvmProfile_AbsoluteMouseSync");
			copyProperty(p, "KvmProfile_AbsoluteMouseSync" + CAN_OVERRIDE);
		}

		// Set the Absolute Mouse Synchronization Notify Popup.
		if (isPropertyOverridden("KvmProfile_MouseSyncNotifyPopup")) {
			copyProperty(p, "KvmProfile_MouseSyncNotifyPopup");
			copyProperty(p, "KvmProfile_MouseSyncNotifyPopup" + CAN_OVERRIDE);
		}

		// Set the Absolute Mouse Synchronization mode.
		if (isPropertyOverridden("KvmProfile_AbsoluteMouseSync")) {
			copyProperty(p, "KvmProfile_AbsoluteMouseSync");
			copyProperty(p, "KvmProfile_AbsoluteMouseSync" + CAN_OVERRIDE);
		}

		// Set the macros on the toolbar.
		if (isPropertyOverridden("KvmProfile_MacrosOnToolbar")) {
			copyProperty(p, "KvmProfile_MacrosOnToolbar");
			copyProperty(p, "KvmProfile_MacrosOnToolbar" + CAN_OVERRIDE);
		}

		// Set the functions on the toolbar.
		if (isPropertyOverridden("KvmProfile_FunctionsOnToolbar")) {
			copyProperty(p, "KvmProfile_FunctionsOnToolbar");
			copyProperty(p, "KvmProfile_FunctionsOnToolbar" + CAN_OVERRIDE);
		}

		// Set the toolbar hide delay.
		if (isPropertyOverridden("KvmProfile_ToolbarHideDelay")) {
			copyProperty(p, "KvmProfile_ToolbarHideDelay" + CAN_OVERRIDE);
			copyProperty(p, "KvmProfile_ToolbarHideDelay");
		}

		// Set the video scaling.
		if (isPropertyOverridden("KvmProfile_VideoWidth")
				|| isPropertyOverridden("KvmProfile_FullScale")
				|| isPropertyOverridden("KvmProfile_AutoScale")) {
			// Video scaling is spread over four value keys, so if any one of them is overridden,
			// all four are copied together with the shared flags.
			copyProperty(p, "KvmProfile_VideoScaling" + CAN_OVERRIDE);
			copyProperty(p, "KvmProfile_VideoScaling" + CAN_EXCEED);
			copyProperty(p, "KvmProfile_VideoWidth");
			copyProperty(p, "KvmProfile_VideoHeight");
			copyProperty(p, "KvmProfile_AutoScale");
			copyProperty(p, "KvmProfile_FullScale");
		}

		return p;
	}

	private boolean isPropertyOverridden(String szName) {
		String value = getProperty(szName);
		if (value == null) {
			return false;
		}
		// Both inherit markers are accepted for every key, because string and integer properties
		// share this check.
		boolean isDefault = value.equals(INHERIT_DEFAULT_STR_SETTING)
		|| value.equals(String.valueOf(INHERIT_DEFAULT_INT_SETTING));
		return !isDefault;
	}

	private void copyProperty(Properties prefs, String szName) {
		String value = getProperty(szName);
		if (value != null) {
			prefs.setProperty(szName, value);
		}
	}

	/**
	 * Have the database fully persist myself.
	 * 
	 * @param tzm Transaction to be used
	 * @throws SQLException
	 */
	public void save(TransactionManager tzm) throws SQLException {
		// The cached Properties must be written into the byte array before persisting; otherwise
		// edits made only in memory would be lost.
		syncProperties();
		super.save(tzm);
	}

	public byte[] getPropertiesData() {
		// Syncing first means the returned bytes include any unsaved edits made to the cached
		// Properties.
		syncProperties();
		return super.getPropertiesData();
	}

	public void setPropertiesData(byte[] abyProperties) {
		// The cache is dropped so the next getProperties reparses the new bytes rather than
		// writing stale values back over them.
		m_properties = null; // force regeneration of properties from propertyData
		super.setPropertiesData(abyProperties);
	}

	/**
	 * Caution: This method replaces the current Properties with the new Properties! It does not
	 * merge the new Properties with the current Properties
	 */
	public void setProperties(Properties properties) {
		// The given object becomes the live cache, and later setters change it directly. The byte
		// form is updated only on the next sync.
		m_properties = properties;
	}

	/**
	 * Reset all properties.
	 */
	public void clearProperties() {
		if (m_properties != null) {
			// The map is cleared in place, so a caller still holding the object from getProperties
			// sees it empty.
			m_properties.clear();
		} else {
			m_properties = new Properties();
		}
	}

	/**
	 * Delete this object from the system using the given transaction.
	 * 
	 * @return Number of objects deleted.
	 * @throws SQLException (thrown from SQL operations)
	 */
	public int delete(TransactionManager tzm) throws SQLException {
		return super.delete(tzm);
	}

	/**
	 * Get the default KVMSessionProfile for the active domain of the current thread user. If the
	 * default profile does not exist, it is created.
	 * 
	 * @return The default KVMSessionProfile, or null if there is no thread user
	 * @throws SQLException
	 */
	public static KVMProfile getDefaultProfileA() throws SQLException {
		if (User.getThreadUser() == null) {
			return null;
		}
		return getDefaultProfile(User.getThreadUser().getActiveDomainId());
	}

	public static KVMProfile getDefaultProfile(long domainOID) throws SQLException {
		Trace.logInfo("KVMProfile.getDefaultProfile", "domainID = " + domainOID);

		// The default profile is the row whose default flag equals 0; getNonDefaultProfiles uses
		// the opposite condition.
		KVMProfile dfltProfile = find("m_lDomainId = ? AND m_byDefaultProfile = 0", new Object[] {
				new Long(domainOID)
		});

		if (dfltProfile == null) {
			// The first lookup in a domain creates and saves the default profile, so this call can
			// write to the database.
			dfltProfile = createDefaultProfile(domainOID);
		}

		return dfltProfile;
	}

	public static KVMProfile createDefaultProfile(long domainOID)
			throws SQLException {
		KVMProfile defaultProfile = GlobalInjectService.getService(KVMProfile.class);

		// The default flag is set before the name. Since the new object has no name yet, setName's
		// rename guard does not fire.
		defaultProfile.setDefaultProfile(true);
		defaultProfile.setDomainId(domainOID);
		defaultProfile.setName(DEFAULT_KVM_PROFILE_NAME);
		defaultProfile.setProperties(new Properties());

		defaultProfile.setBackgroundRefresh(INTEGER_FALSE);
		defaultProfile.setBackgroundRefreshOverride(Boolean.TRUE);
		defaultProfile.setDvcColorDepth(BEST_COLOR);
		defaultProfile.setDvcColorDepthOverride(Boolean.TRUE);
		defaultProfile.setDvcColorDepthCanExceed(Boolean.FALSE);
		defaultProfile.setKeyboardPassthroughMode(INTEGER_FALSE);
		defaultProfile.setKeyboardPassthroughModeOverride(Boolean.TRUE);
		defaultProfile.setLocalCursorType(DEFAULT_CURSOR);
		defaultProfile.setLocalCursorTypeOverride(Boolean.TRUE);
		// A default profile stores concrete values, never the inherit markers, so every other
		// profile can fall back to it.
		defaultProfile.setMenuActivationKey(new Integer(123));
		defaultProfile.setMenuActivationKeyOverride(Boolean.TRUE);
		defaultProfile.setSingleCursorMode(INTEGER_FALSE);
		defaultProfile.setSingleCursorModeOverride(Boolean.TRUE);
		defaultProfile.setSingleCursorTerminateKey(new Integer(121));
		defaultProfile.setSingleCursorTerminateKeyOverride(Boolean.TRUE);
		defaultProfile.setAbsoluteMouseSynchronization(INTEGER_TRUE);
		defaultProfile.setAbsoluteMouseSynchronizationOverride(Boolean.TRUE);
		// Unlike its neighbours, the mouse sync popup has no override flag set here.
		defaultProfile.setMouseSyncNotifyPopup(INTEGER_FALSE);

		defaultProfile.setToolbarHideDelay(new Integer(3));
		defaultProfile.setToolbarHideDelayOverride(Boolean.TRUE);
		defaultProfile.setVideoScaling(FULL_SCALE_STR_VALUE);
		defaultProfile.setVideoScalingOverride(Boolean.TRUE);
		defaultProfile.setVideoScalingCanExceed(Boolean.FALSE);

		// Get the macro groups and set the default group to Windows.
		PropertyAccessViewer viewer = new PropertyAccessViewer(domainOID);
		ApplianceSessionInfo asInfo = new ApplianceSessionInfo(viewer);
		asInfo.populateMacros();
		KeyboardMacroGroup[] aKMG = asInfo.getMacroGroups(false, true);
		// The first group is a fallback in case no group is named Windows. The loop starts at 1
		// because index 0 is already applied, and if several match, the last one wins.
		if (aKMG.length > 0)
			defaultProfile.setDefaultMacroGroup(aKMG[0].getID());
		for (int i = 1; i < aKMG.length; i++) {
			if (aKMG[i].getName().equals(KeyboardMacroGroup.MACRO_GROUP_WINDOWS))
				defaultProfile.setDefaultMacroGroup(aKMG[i].getID());
		}
		defaultProfile.setDefaultMacroGroupOverride(Boolean.TRUE);

		// Set the toolbar items from the list of available items
		defaultProfile.setToolbarFunctions("FUNCTION_2,FUNCTION_1,FUNCTION_0");
		KeyboardMacro[] aKMs = asInfo.getMacros(false, true);
		for (int i = 0; i < aKMs.length; i++) {
			// Only the first Ctrl+Alt+Del macro goes on the toolbar; if none is found, the macro
			// toolbar key stays unset.
			if (aKMs[i].getName().equals(KeyboardMacro.MACRONAME_CTRL_ALT_DEL)) {
				defaultProfile.setToolbarMacros(aKMs[i].getID());
				break;
			}
		}
		defaultProfile.setDefaultToolbarOverride(Boolean.TRUE);

		// Save the default profile for this domain
		defaultProfile.save();

		return defaultProfile;
	}

	/**
	 * Get all non-protected KVMSessionProfiles within the current domain
	 * 
	 * @return List object with all non-default profiles.
	 * @throws SQLException
	 */
	public static List getNonDefaultProfiles() throws SQLException {
		return getNonDefaultProfiles(User.getThreadUser().getActiveDomainId());
	}

	/**
	 * Get all non-protected KVMSessionProfiles within a specified domain
	 * 
	 * @return List object with all non-default profiles.
	 * @throws SQLException
	 */
	public static List getNonDefaultProfiles(long domainOID) throws SQLException {
		return findAll("m_lDomainId = ? AND m_byDefaultProfile <> 0", new Object[] {
			new Long(domainOID)
		});
	}

	/**
	 * Get the background refresh mode value from the profile. INHERIT_DEFAULT_INT_SETTING means
	 * that the default profile property should be used.
	 */
	public Integer getBackgroundRefresh() {
		// An absent or unparsable value reads as INHERIT_DEFAULT_INT_SETTING (-1), meaning the
		// default profile's value applies.
		return getIntegerProperty("KvmProfile_BackgroundRefresh",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setBackgroundRefresh(Integer value) {
		setIntegerProperty("KvmProfile_BackgroundRefresh", value);
	}

	public Boolean getBackgroundRefreshOverride() {
		return getBooleanProperty("KvmProfile_BackgroundRefresh" + CAN_OVERRIDE,
				Boolean.TRUE);
	}

	public void setBackgroundRefreshOverride(Boolean value) {
		setBooleanProperty("KvmProfile_BackgroundRefresh" + CAN_OVERRIDE, value);
	}

	public String getDefaultMacroGroup() {
		return getProperty("KvmProfile_DEFAULTMACROGROUP",
				INHERIT_DEFAULT_STR_SETTING);
	}

	public void setDefaultMacroGroup(String value) {
		setProperty("KvmProfile_DEFAULTMACROGROUP", value);
	}

	public Boolean getDefaultMacroGroupOverride() {
		return getBooleanProperty(
				"KvmProfile_DEFAULTMACROGROUP" + CAN_OVERRIDE, Boolean.TRUE);
	}

	public void setDefaultMacroGroupOverride(Boolean value) {
		setBooleanProperty("KvmProfile_DEFAULTMACROGROUP" + CAN_OVERRIDE, value);
	}

	public Integer getDvcColorDepth() {
		return getIntegerProperty("KvmProfile_DvcColorDepth",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setDvcColorDepth(Integer value) {
		setIntegerProperty("KvmProfile_DvcColorDepth", value);
	}

	public Boolean getDvcColorDepthOverride() {
		return getBooleanProperty("KvmProfile_DvcColorDepth" + CAN_OVERRIDE,
				Boolean.TRUE);
	}

	public void setDvcColorDepthOverride(Boolean value) {
		setBooleanProperty("KvmProfile_DvcColorDepth" + CAN_OVERRIDE, value);
	}

	public Boolean getDvcColorDepthCanExceed() {
		Boolean value = getBooleanProperty("KvmProfile_DvcColorDepth" + CAN_EXCEED,
				Boolean.TRUE);
		// The key holds the inverse of the flag, so an absent key (read as TRUE) reports FALSE.
		// For example, setDvcColorDepthCanExceed(TRUE) stores "0", and this getter returns TRUE.
		return !value;
	}

	public void setDvcColorDepthCanExceed(Boolean value) {
		setBooleanProperty("KvmProfile_DvcColorDepth" + CAN_EXCEED, !value);// Store the inverse!
	}

	public Integer getKeyboardPassthroughMode() {
		return getIntegerProperty("KvmProfile_KeyboardPassthroughMode",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setKeyboardPassthroughMode(Integer value) {
		setIntegerProperty("KvmProfile_KeyboardPassthroughMode", value);
	}

	public Boolean getKeyboardPassthroughModeOverride() {
		return getBooleanProperty(
				"KvmProfile_KeyboardPassthroughMode" + CAN_OVERRIDE, Boolean.TRUE);
	}

	public void setKeyboardPassthroughModeOverride(Boolean value) {
		setBooleanProperty("KvmProfile_KeyboardPassthroughMode" + CAN_OVERRIDE, value);
	}

	public Integer getLocalCursorType() {
		return getIntegerProperty("KvmProfile_LocalCursorType",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setLocalCursorType(Integer value) {
		setIntegerProperty("KvmProfile_LocalCursorType", value);
	}

	public Boolean getLocalCursorTypeOverride() {
		return getBooleanProperty("KvmProfile_LocalCursorType" + CAN_OVERRIDE,
				Boolean.TRUE);
	}

	public void setLocalCursorTypeOverride(Boolean value) {
		setBooleanProperty("KvmProfile_LocalCursorType" + CAN_OVERRIDE, value);
	}

	public Integer getMenuActivationKey() {
		return getIntegerProperty("KvmProfile_MenuActivationKey",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setMenuActivationKey(Integer value) {
		setIntegerProperty("KvmProfile_MenuActivationKey", value);
	}

	public Boolean getMenuActivationKeyOverride() {
		return getBooleanProperty(
				"KvmProfile_MenuActivationKey" + CAN_OVERRIDE, Boolean.TRUE);
	}

	public void setMenuActivationKeyOverride(Boolean value) {
		setBooleanProperty("KvmProfile_MenuActivationKey" + CAN_OVERRIDE,
				value);
	}

	public Integer getSingleCursorMode() {
		return getIntegerProperty("KvmProfile_SingleCursorMode",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setSingleCursorMode(Integer value) {
		setIntegerProperty("KvmProfile_SingleCursorMode", value);
	}

	public Boolean getSingleCursorModeOverride() {
		return getBooleanProperty("KvmProfile_SingleCursorMode" + CAN_OVERRIDE,
				Boolean.TRUE);
	}

	public void setSingleCursorModeOverride(Boolean value) {
		setBooleanProperty("KvmProfile_SingleCursorMode" + CAN_OVERRIDE, value);
	}

	public Integer getSingleCursorTerminateKey() {
		return getIntegerProperty("KvmProfile_SingleCursorTerminateKey",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setSingleCursorTerminateKey(Integer value) {
		setIntegerProperty("KvmProfile_SingleCursorTerminateKey", value);
	}

	public Boolean getSingleCursorTerminateKeyOverride() {
		return getBooleanProperty("KvmProfile_SingleCursorTerminateKey"
				+ CAN_OVERRIDE, Boolean.TRUE);
	}

	public void setSingleCursorTerminateKeyOverride(Boolean value) {
		setBooleanProperty("KvmProfile_SingleCursorTerminateKey" + CAN_OVERRIDE,
				value);
	}

	public Integer getAbsoluteMouseSynchronization() {
		return getIntegerProperty("KvmProfile_AbsoluteMouseSync",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setAbsoluteMouseSynchronization(Integer value) {
		setIntegerProperty("KvmProfile_AbsoluteMouseSync", value);
	}

	public Boolean getAbsoluteMouseSynchronizationOverride() {
		return getBooleanProperty("KvmProfile_AbsoluteMouseSync" + CAN_OVERRIDE,
				Boolean.TRUE);
	}

	public void setAbsoluteMouseSynchronizationOverride(Boolean value) {
		setBooleanProperty("KvmProfile_AbsoluteMouseSync" + CAN_OVERRIDE, value);
	}

	public void checkMouseSyncNotifyPopup() {
		// If the mouse sync notify popup property is not set yet,
		// set INTEGER_FALSE value for it.
		boolean bool = hasProperty("KvmProfile_MouseSyncNotifyPopup");
		// Only a missing key is filled in; a value already stored, including the inherit marker
		// -1, is left as it is.
		if (!bool){
			setMouseSyncNotifyPopup(INTEGER_FALSE);
		}
	}

	public Integer getMouseSyncNotifyPopup() {
		return getIntegerProperty("KvmProfile_MouseSyncNotifyPopup",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setMouseSyncNotifyPopup(Integer value) {
		setIntegerProperty("KvmProfile_MouseSyncNotifyPopup", value);
	}

	public Integer getToolbarHideDelay() {
		return getIntegerProperty("KvmProfile_ToolbarHideDelay",
				INHERIT_DEFAULT_INT_SETTING);
	}

	public void setToolbarHideDelay(Integer value) {
		setIntegerProperty("KvmProfile_ToolbarHideDelay", value);
	}

	public Boolean getToolbarHideDelayOverride() {
		return getBooleanProperty("KvmProfile_ToolbarHideDelay" + CAN_OVERRIDE,
				Boolean.TRUE);
	}

	public void setToolbarHideDelayOverride(Boolean value) {
		setBooleanProperty("KvmProfile_ToolbarHideDelay" + CAN_OVERRIDE, value);
	}

	public String getToolbarFunctions() {
		// These getters default to "" while isDefaultToolbarInherited defaults to the inherit
		// marker, so an absent key reads as empty here but as inherited there.
		return getProperty("KvmProfile_FunctionsOnToolbar", "");
	}

	public String getToolbarMacros() {
		return getProperty("KvmProfile_MacrosOnToolbar", "");
	}

	public void setToolbarFunctions(String value) {
		setProperty("KvmProfile_FunctionsOnToolbar", value);
	}

	public void setToolbarMacros(String value) {
		setProperty("KvmProfile_MacrosOnToolbar", value);
	}

	public boolean isDefaultToolbarInherited() {
		String szTB = getProperty("KvmProfile_FunctionsOnToolbar",
				INHERIT_DEFAULT_STR_SETTING);
		return INHERIT_DEFAULT_STR_SETTING.equals(szTB);
	}

	public void setDefaultToolbarInherited(boolean b) {
		if (b) {
			setToolbarFunctions(INHERIT_DEFAULT_STR_SETTING);
			setToolbarMacros(INHERIT_DEFAULT_STR_SETTING);
		} else {
			// An empty string marks an explicitly empty toolbar, which isDefaultToolbarInherited
			// does not treat as inherited.
			setToolbarFunctions("");
			setToolbarMacros("");
		}
	}

	public Boolean getDefaultToolbarOverride() {
		// The setter writes both the functions and macros flags, but this getter reads only the
		// functions flag.
		return getBooleanProperty("KvmProfile_FunctionsOnToolbar" + CAN_OVERRIDE,
				Boolean.TRUE);
	}

	public void setDefaultToolbarOverride(Boolean value) {
		setBooleanProperty("KvmProfile_FunctionsOnToolbar" + CAN_OVERRIDE, value);
		setBooleanProperty("KvmProfile_MacrosOnToolbar" + CAN_OVERRIDE, value);
	}

	public String getVideoScaling() {
		Dimension scale = null;
		// Auto scale is checked before full scale, so if both flags were true, auto scale wins.
		if (isAutoScale()) {
			scale = AUTO_SCALE_VALUE;
		} else if (isFullScale()) {
			scale = FULL_SCALE_VALUE;
		} else {
			Integer width = getIntegerProperty("KvmProfile_VideoWidth",
					INHERIT_DEFAULT_INT_SETTING);
			Integer height = getIntegerProperty("KvmProfile_VideoHeight",
					INHERIT_DEFAULT_INT_SETTING);
			// When width and height are absent they are both -1, which describeVideoScaling turns
			// into INHERIT_DEFAULT_STR_SETTING.
			scale = new Dimension(width.intValue(), height.intValue());
		}
		return describeVideoScaling(scale);
	}

	public boolean isAutoScale() {
		return getBooleanProperty("KvmProfile_AutoScale", Boolean.FALSE);
	}

	public boolean isFullScale() {
		return getBooleanProperty("KvmProfile_FullScale", Boolean.FALSE);
	}

	public void setVideoScaling(String scale) {
		if (scale == null) {
			// A null value means full scale for the default profile and inherit for any other
			// profile.
			scale = isDefaultProfile() ? FULL_SCALE_STR_VALUE : INHERIT_DEFAULT_STR_SETTING;
		}
		// Every branch writes all four keys, so only one scaling mode is recorded at a time.
		if (scale.equals(AUTO_SCALE_STR_VALUE)) {
			setBooleanProperty("KvmProfile_AutoScale", Boolean.TRUE);
			setBooleanProperty("KvmProfile_FullScale", Boolean.FALSE);
			setIntegerProperty("KvmProfile_VideoWidth", null);
			setIntegerProperty("KvmProfile_VideoHeight", null);
		} else if (scale.equals(FULL_SCALE_STR_VALUE)) {
			setBooleanProperty("KvmProfile_AutoScale", Boolean.FALSE);
			setBooleanProperty("KvmProfile_FullScale", Boolean.TRUE);
			setIntegerProperty("KvmProfile_VideoWidth", null);
			setIntegerProperty("KvmProfile_VideoHeight", null);
		} else if (scale.equals(INHERIT_DEFAULT_STR_SETTING)) {
			setBooleanProperty("KvmProfile_AutoScale", Boolean.FALSE);
			setBooleanProperty("KvmProfile_FullScale", Boolean.FALSE);
			setIntegerProperty("KvmProfile_VideoWidth", INHERIT_DEFAULT_INT_SETTING);
			setIntegerProperty("KvmProfile_VideoHeight", INHERIT_DEFAULT_INT_SETTING);
		} else {
			Dimension d = parseDimension(scale);
			setBooleanProperty("KvmProfile_AutoScale", Boolean.FALSE);
			setBooleanProperty("KvmProfile_FullScale", Boolean.FALSE);
			setIntegerProperty("KvmProfile_VideoWidth", new Integer(d.width));
			setIntegerProperty("KvmProfile_VideoHeight", new Integer(d.height));
		}
	}

	private Dimension parseDimension(String scale) {
		// The value is split at the first "x": "800x600" gives 800 by 600.
		String[] tokens = scale.split("x", 2);
		try {
			int w = Integer.parseInt(tokens[0]);
			int h = Integer.parseInt(tokens[1]);
			return new Dimension(w, h);
		} catch (NumberFormatException x) {
		}
		// Numbers that do not parse fall back to 640x480 rather than failing.
		Trace.logError("KVMProfile.parseDimension", "Unable to parse dimension \"" + scale
				+ "\": returning 640x480");
		return new Dimension(640, 480);
	}

	private String describeVideoScaling(Dimension d) {
		// The sentinels are compared first, so (0,0) and (1,1) never print as sizes. A width or
		// height of -1 means the value is inherited.
		if (d.equals(AUTO_SCALE_VALUE)) {
			return AUTO_SCALE_STR_VALUE;
		} else if (d.equals(FULL_SCALE_VALUE)) {
			return FULL_SCALE_STR_VALUE;
		} else if (d == null || d.width == -1 || d.height == -1) {
			return INHERIT_DEFAULT_STR_SETTING;
		}
		// A fixed size is printed in the same "WxH" form that parseDimension reads, for example
		// "1024x768".
		return d.width + "x" + d.height;
	}

	public Boolean getVideoScalingOverride() {
		return getBooleanProperty("KvmProfile_VideoScaling" + CAN_OVERRIDE, Boolean.TRUE);
	}

	public void setVideoScalingOverride(Boolean value) {
		setBooleanProperty("KvmProfile_VideoScaling" + CAN_OVERRIDE, value);
	}

	public Boolean getVideoScalingCanExceed() {
		Boolean value = getBooleanProperty("KvmProfile_VideoScaling" + CAN_EXCEED,
				Boolean.TRUE);
		// The key holds the inverse of the flag, in the same way as getDvcColorDepthCanExceed.
		return !value;
	}

	public void setVideoScalingCanExceed(Boolean value) {
		setBooleanProperty("KvmProfile_VideoScaling" + CAN_EXCEED, !value);// Store the inverse!
	}

	/**
	 * Checks whether the key is present in the properties.
	 * @param key
	 * @return boolean
	 */
	public boolean hasProperty(String key){
		boolean bool = false;
		// A null key always returns false. Otherwise, this call loads the properties from the
		// stored bytes if they are not loaded yet.
		if (key != null) {
			Properties prop = this.getProperties();
			if (prop != null) {
				bool = prop.containsKey(key);
			}
		}
		return bool;
	}

}
