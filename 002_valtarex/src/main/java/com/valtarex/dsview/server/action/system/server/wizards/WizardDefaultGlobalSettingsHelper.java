package com.valtarex.dsview.server.action.system.server.wizards;

import com.valtarex.dsview.server.action.system.server.ConnTypeSetting;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.util.nmm.TypeUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The <code>WizardDefaultGlobalSettingsHelper</code> class is a helper
 * class of wizard default settings helper.
 */
public class WizardDefaultGlobalSettingsHelper
{
	/**
	 * The trace context.
	 */
	public static final String TRACE_CONTEXT = "WizardDefaultGlobalSettingsHelper";

	/**
	 * The default "Secure Mode" option used for "Add Unit" Wizard.
	 */
	public static final boolean DEFAULT_ADD_UNIT_WIZARD_SECURE_MODE_OPTION = true;

	/**
	 * The default "Inheritance Mode" option used for "Add Unit" Wizard.
	 */
	public static final boolean DEFAULT_ADD_UNIT_WIZARD_INHERITANCE_MODE_OPTION = true;

	/**
	 * The default "Merge" option used for "Add Unit" Wizard.
	 */
	public static final boolean DEFAULT_ADD_UNIT_WIZARD_MERGE_OPTION = true;

	/**
	 * The default "Remove Offline Connections" option used for "Resync" Wizard.
	 */
	public static final boolean DEFAULT_RESYNC_WIZARD_REMOVE_OFFLINE_CONN_OPTION = false;

	/**
	 * The default "Delete TDs" option for servers and enclosures used for "Resync" Wizard.
	 */
	public static final boolean DEFAULT_RESYNC_WIZARD_DELETE_TDS_OPTION = false;

	/**
	 * The default "Merge" option used for "Resync" Wizard.
	 */
	public static final boolean DEFAULT_RESYNC_WIZARD_MERGE_OPTION = true;

	/**
	 * Unsupported connection types.
	 */
	@SuppressWarnings("boxing")
    private static Integer[] m_nAddUnitWizardNotSupportedConnTypes =
	 {
	  5
    };

	/**
	 * Unsupported connection types.
	 */
	@SuppressWarnings("boxing")
    private static Integer[] m_nResyncWizardNotSupportedConnTypes =
	 {
	  5
    };

	/**
	 * Gets a list of connections types selected as default used for "Add Unit" Wizard page.
	 *
	 * @return a comma delimited string containing connection types
	 */
	public static String getAddUnitWizardConnTypes()
	{
		// The result has a trailing comma, for example "A,B," for two names. An empty or fully
		// filtered list gives "".
		String szConnTypes = "";

		// initialize connection setting
		List listConnTypeSettings = getAddUnitWizardConnTypeSettings();

		// populate property defaults and overrides
		Iterator iter = listConnTypeSettings.iterator();
		while (iter.hasNext())
		{
			// get the connect type
			ConnTypeSetting cts = (ConnTypeSetting) iter.next();
			String szDisplayValue = cts.getDisplayValue();
			// Connection types with a null or empty display value are left out of the string.
			if (!((null == szDisplayValue) || (szDisplayValue.length() == 0)))
			{
				String szConnType = cts.getDisplayValue();

				szConnTypes += szConnType + ",";
			}

		}

		return szConnTypes;
	}

	/**
	 * Gets list of connection types used for "Add Unit" Wizard page.
	 *
	 * @return a list of connection type settings
	 */
	public static List getAddUnitWizardConnTypeSettings()
	{
		List listConnTypeSettings = new ArrayList();

		// get list of all connection types
		List listAllConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();

		// That list holds string values, so each numeric value is converted to a string before the
		// lookup.
		List listUnsupportedConnTypesForDefaultNames = TypeUtil.getUnsupportedConnTypesForDefaultNames();

		// populate property defaults and overrides
		Iterator iter = listAllConnTypeSettings.iterator();
		while (iter.hasNext())
		{
			// check whether connection type is supported
			ConnTypeSetting cts = (ConnTypeSetting) iter.next();
			int nDbaseValue = cts.getDbaseValue();
			// A type is kept only if it passes both filters. The output keeps the order of the
			// full list.
			if (!isAddUnitWizardConnTypeSupported(nDbaseValue))
			{
				// filter unsupported connection type
			}
			else if (listUnsupportedConnTypesForDefaultNames.contains(nDbaseValue + ""))
			{
				// filter unsupported connection type
			}
			else
			{

				// save the connect type setting object
				listConnTypeSettings.add(cts);
			}
		}
		return listConnTypeSettings;
	}

	/**
	 * Gets whether connection type is supported for "Add Unit" Wizard.
	 *
	 * @param nConnType the connection type
	 * @return whether it is supported
	 */
	public static boolean isAddUnitWizardConnTypeSupported(int nConnType)
	{
		for (int nIndex = 0; nIndex < m_nAddUnitWizardNotSupportedConnTypes.length; nIndex++)
		{
			// Any value in the unsupported array is rejected. Every other value, including unknown
			// ones, counts as supported.
			if (m_nAddUnitWizardNotSupportedConnTypes[nIndex].intValue() == nConnType) return false;
		}
		return true;
	}

	/**
	 * Gets list of connection types used for "Resync Unit" Wizard page.
	 *
	 * @return a list of connection type settings
	 */
	public static List getResyncWizardConnTypeSettings()
	{
		List listConnTypeSettings = new ArrayList();
		// get list of all connection types
		List listAllConnTypeSettings = GlobalSettingsHelper.getConnTypeSettings();

		List listUnsupportedConnTypesForDefaultNames = TypeUtil.getUnsupportedConnTypesForDefaultNames();

		// populate property defaults and overrides
		Iterator iter = listAllConnTypeSettings.iterator();
		while (iter.hasNext())
		{
			// check whether connection type is supported
			ConnTypeSetting cts = (ConnTypeSetting) iter.next();
			int nDbaseValue = cts.getDbaseValue();

			// The same two filters are applied as for the Add Unit list, in the same order.
			if (!isResyncWizardConnTypeSupported(nDbaseValue))
			{
				// filter unsupported connection type
			}
			else if (listUnsupportedConnTypesForDefaultNames.contains(nDbaseValue + ""))
			{
				// filter unsupported connection type
			}
			else
			{
				// save the connect type setting object
				listConnTypeSettings.add(cts);
			}
		}
		return listConnTypeSettings;
	}

	/**
	 * Gets whether connection type is supported for "Resync Unit" Wizard.
	 *
	 * @param nConnType the connection type
	 * @return whether it is supported
	 */
	public static boolean isResyncWizardConnTypeSupported(int nConnType)
	{
		for (int nIndex = 0; nIndex < m_nAddUnitWizardNotSupportedConnTypes.length; nIndex++)
		{
			if (m_nResyncWizardNotSupportedConnTypes[nIndex].intValue() == nConnType) return false;
		}
		return true;
	}

	/**
	 * Gets whether "Secure Mode" is selected for "Add Unit" Wizard page.
	 *
	 * @return whether it is selected
	 */
	public static boolean isAddUnitWizardSecureModeEnabled()
	{
		// The third argument is the fallback used when the stored value is missing.
		return GlobalSettingsHelper.isSettingEnabled("AddUnitWizard", "addUnitWizardSecureModeOption", true);
	}

	/**
	 * Gets whether target device inheritance is enabled in the system server settings of the active domain.
	 *
	 * @return whether it is enabled
	 */
	public static boolean isAddUnitWizardInheritanceModeEnabled()
	{
		// This reads the "SystemServer" settings, not the wizard settings. It returns false when
		// no record exists or on a database error.
		boolean isInheritanceEnabled = false;
		Settings set;
		try
		{
			Domain activeDomain = Domain.getThreadActiveDomain();
			// With no active domain on the thread, the top-level domain is used.
			if (activeDomain == null)
			{
				activeDomain = Domain.findTopLevelDomain();
			}
			set = Settings.findByOwnerAndTargetAndName(activeDomain, activeDomain, "SystemServer");
			if (set != null)
			{
				// A missing "enableTdInheritance" property counts as false.
				isInheritanceEnabled =
				        Boolean.parseBoolean(set.getProperty("enableTdInheritance", "false"));
			}
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		}
		return isInheritanceEnabled;
	}

	/**
	 * Gets whether "Modify" is selected for "Add Unit" Wizard page.
	 *
	 * @return whether it is selected
	 */
	public static boolean isAddUnitWizardMergeEnabled()
	{
		// The third argument is the fallback used when the stored value is missing.
		return GlobalSettingsHelper.isSettingEnabled("AddUnitWizard", "addUnitWizardMergeOption", true);
	}

	/**
	 * Gets whether connection type is selected for "Add Unit" Wizard page.
	 *
	 * @param szConnType the connection type
	 * @return whether it is selected
	 */
	public static boolean isAddUnitWizardConnTypeEnabled(String szConnType)
	{
		// get list of connection types
		List listConnTypeSettings = getAddUnitWizardConnTypeSettings();

		// look for the vaule
		Iterator iter = listConnTypeSettings.iterator();
		// The argument is compared against display values, which are also the property keys in the
		// settings.
		while (iter.hasNext())
		{
			// get the connect type
			ConnTypeSetting cts = (ConnTypeSetting) iter.next();
			int nDbaseValue = cts.getDbaseValue();
			String szDisplayValue = cts.getDisplayValue();
			// connection type 3 is off by default
			if (nDbaseValue == 3)
			{
				// check if this connection type is in the setting list
				if (szDisplayValue.equals(szConnType))
				{
					return GlobalSettingsHelper.isSettingEnabled("AddUnitWizard", szConnType, false);
				}
			}
		}
		// This is reached for all names other than the one matched above.
		return GlobalSettingsHelper.isSettingEnabled("AddUnitWizard", szConnType, true);
	}

	/**
	 * Gets whether connection type is selected for "Add Unit" Wizard page.
	 *
	 * @param nConnType the connection type
	 * @return whether it is selected
	 */
	public static boolean isAddUnitWizardConnTypeEnabled(int nConnType)
	{
		// get list of connection types
		List listConnTypeSettings = getAddUnitWizardConnTypeSettings();

		// look for the vaule
		Iterator iter = listConnTypeSettings.iterator();
		// This lookup is by database value. The display value then becomes the property key.
		while (iter.hasNext())
		{
			// check whether connection type is supported
			ConnTypeSetting cts = (ConnTypeSetting) iter.next();
			int nDbaseValue = cts.getDbaseValue();
			String szDisplayValue = cts.getDisplayValue();
			if (nDbaseValue == nConnType)
			{
				// This overload falls back to false even for types that the String overload
				// defaults to true.
				return GlobalSettingsHelper.isSettingEnabled("AddUnitWizard", szDisplayValue, false);
			}
		}
		// Filtered or unknown types always count as not selected.
		return false;
	}

	/**
	 * Gets whether "Remove Offline Connections" is selected for "Resync Unit" Wizard page.
	 *
	 * @return whether it is selected
	 */
	public static boolean isResyncWizardRemoveOfflineConnEnabled()
	{
		// The fallback false matches DEFAULT_RESYNC_WIZARD_REMOVE_OFFLINE_CONN_OPTION.
		return GlobalSettingsHelper.isSettingEnabled("ResyncWizard", "resyncWizardRemoveOfflineConnOption", false);
	}

	/**
	 * Gets whether "Delete TDs" for servers and enclosures selected for Resync Unit" Wizard page.
	 *
	 * @return whether it is selected
	 */
	public static boolean isResyncWizardDeleteTdsEnabled()
	{
		// The fallback false matches DEFAULT_RESYNC_WIZARD_DELETE_TDS_OPTION.
		return GlobalSettingsHelper.isSettingEnabled("ResyncWizard", "resyncWizardDeleteTdsOption", false);
	}

	/**
	 * Gets whether "Modify" is selected for "Resync Unit" Wizard page.
	 *
	 * @return whether it is selected
	 */
	public static boolean isResyncWizardMergeEnabled()
	{
		// The fallback true matches DEFAULT_RESYNC_WIZARD_MERGE_OPTION.
		return GlobalSettingsHelper.isSettingEnabled("ResyncWizard", "resyncWizardMergeOption", true);
	}

	/**
	 * Gets whether connection type is selected for "Resync Unit" Wizard page.
	 *
	 * @param szConnType the connection type
	 * @return whether it is selected
	 */
	public static boolean isResyncWizardConnTypeEnabled(String szConnType)
	{
		// get list of connection types
		List listConnTypeSettings = getResyncWizardConnTypeSettings();

		// look for the vaule
		Iterator iter = listConnTypeSettings.iterator();
		// The argument is compared against display values, which are also the property keys.
		while (iter.hasNext())
		{
			// get the connect type
			ConnTypeSetting cts = (ConnTypeSetting) iter.next();
			int nDbaseValue = cts.getDbaseValue();
			String szDisplayValue = cts.getDisplayValue();
			// connection type 3 is off by default
			if (nDbaseValue == 3)
			{
				// check if this connection type is in the setting list
				if (szDisplayValue.equals(szConnType))
				{
					// Only the type with database value 3 falls back to false here.
					return GlobalSettingsHelper.isSettingEnabled("ResyncWizard", szConnType, false);
				}
			}
		}
		// Any other name, listed or not, falls back to true.
		return GlobalSettingsHelper.isSettingEnabled("ResyncWizard", szConnType, true);
	}

	/**
	 * Gets whether connection type is selected for "Resync Unit" Wizard page.
	 *
	 * @param nConnType the connection type
	 * @return whether it is selected
	 */
	public static boolean isResyncWizardConnTypeEnabled(int nConnType)
	{
		// get list of connection types
		List listConnTypeSettings = getResyncWizardConnTypeSettings();

		// look for the vaule
		Iterator iter = listConnTypeSettings.iterator();
		while (iter.hasNext())
		{
			// check whether connection type is supported
			ConnTypeSetting cts = (ConnTypeSetting) iter.next();
			// This lookup is by database value, and the matching display value becomes the
			// property key.
			int nDbaseValue = cts.getDbaseValue();
			String szDisplayValue = cts.getDisplayValue();
			if (nDbaseValue == nConnType)
			{
				// This overload always falls back to false, unlike the String overload.
				return GlobalSettingsHelper.isSettingEnabled("ResyncWizard", szDisplayValue, false);
			}
		}
		// Filtered or unknown types always count as not selected.
		return false;
	}
}
