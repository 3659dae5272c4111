/*
 * Struts action that shows and saves the "TargetDeviceNaming" settings record. init turns away
 * users outside the top-level domain, loads or creates the record through initSettings, stores it
 * as the "settings" request attribute, and on a fresh form fills the fixedNameInfo array.
 * startAction reads that attribute back and saves the form into it inside a transaction, but only
 * after the naming convention and the names pass validation. The fixedNameInfo array is the shared
 * state: every loop walks it up to MAX_PORTS, and each name is stored under "FIXED_NAME_COL" plus
 * its port.
 */
package com.valtarex.dsview.server.action.system.server.naming;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class TargetDeviceNamingAction extends AbstractDSViewAction
{
	/**
	 * Static, so one transaction manager serves every request; each begin() here is paired with
	 * end() in a finally block.
	 */
	@Inject protected static TransactionManager tranz;
	public static final String TRACE_CONTEXT = "TargetDeviceNamingAction";
	/**
	 * Used both to look up the settings record and as the name given to a new one.
	 */
	private String m_szSettingsType = "TargetDeviceNaming";
	public static final boolean DEFAULT_TARGET_DEVICE_NAMING_OPTION = false;
	public static final boolean DEFAULT_AUTOMATIC_NAMING_OPTION = true;
	public static final boolean DEFAULT_NAMING_CONVENTION_BEGIN_FIXED_NAME = false;
	public static final boolean DEFAULT_NAMING_CONVENTION_END_FIXED_NAME = false;
	public static final String DEFAULT_FIXED_NAME = "";
	/**
	 * Names longer than this fail in validateNameField with an errors.maxlength message.
	 */
	public static final int MAX_FIXED_NAME_LEN = 63;

	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_SYSTEM_SETTINGS_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_SYSTEM_SETTINGS_EDIT");
	}

	public void init(
			ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request,
			boolean bInitializeForm)
	{
		DynaActionForm daf = (DynaActionForm)form;

		try
		{
			User user = User.getThreadUser();
			// Unauthorized users return before any settings are loaded, so no "settings" attribute
			// is set for them.
			if (!user.isTopLevelDomainMember())
			{
				this.markUnauthorized(request);
				return;
			}

			Settings set = initSettings(form, request);
			request.setAttribute("settings", set);

			// When bInitializeForm is false, the values the user posted are left on the form.
			if (bInitializeForm)
			{
				initializeFieldsOnForm(form, set);
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError(TRACE_CONTEXT, "A database error has occured",sqle);
			errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.db"));
		}
	}

	/**
	 * Returns the input forward both when validation fails and after saving; success or failure is
	 * reported only through errors.
	 */
	public ActionForward startAction(
			ActionMapping mapping,
			ActionForm form,
			ActionErrors errors,
			HttpServletRequest request)
	{
		if ( !validateFieldsOnForm(mapping, form, errors, request ))
		{
			return mapping.getInputForward();
		}

		// Depends on init having stored this attribute earlier in the same request.
		Settings set = (Settings)request.getAttribute("settings");
		this.updateDbaseSettingsWithFormData(form, set, errors);
		
		return mapping.getInputForward();
	}

	private synchronized void updateDbaseSettingsWithFormData(ActionForm form, Settings set, ActionErrors errors)
	{
		DynaActionForm daf = (DynaActionForm)form;

		try
		{
			tranz.begin();
			Properties props = set.getProperties();

			// The form's enabled flag picks which of the two helper updates writes the stored
			// value.
			boolean aEnabled = GlobalSettingsHelper.isFormPropertyEnabled(daf, "automaticNamingOption");
			if(aEnabled)
				GlobalSettingsHelper.updatePropertyFromFormData(set, daf, "automaticNamingOption");
			else
				GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "automaticNamingOption");
			
			boolean bEnabled = GlobalSettingsHelper.isFormPropertyEnabled(daf, "targetDeviceNamingOption");
			// The convention and the fixed names are written only while target naming is enabled;
			// otherwise the stored names stay as they were.
			if(bEnabled)
			{
				GlobalSettingsHelper.updatePropertyFromFormData(set, daf, "namingConventionOption");
				FixedNameInfo[] aFixedNameInfo = (FixedNameInfo[])daf.get("fixedNameInfo"); 
				// Both bounds apply, so a longer array never writes more than 48 name keys.
				for (int nIndex = 0; 
				(nIndex < aFixedNameInfo.length) &&
				(nIndex < FixedNameInfo.MAX_PORTS); 
				nIndex++)
				{
					FixedNameInfo fixedNameInfo = aFixedNameInfo[nIndex];
					String szName = fixedNameInfo.getFixedName();
					if (szName == null || szName.length() == 0)
					{
						//change field name to empty string if it is null or blank
						szName = DEFAULT_FIXED_NAME;
					}
					// For example, port 5 is stored under the key "FIXED_NAME_COL5".
					GlobalSettingsHelper.updateSetting(set, "FIXED_NAME_COL" + fixedNameInfo.getPort(), szName);
				}
			}
			else
				GlobalSettingsHelper.updateBooleanPropertyFromFormData(set, daf, "targetDeviceNamingOption");

			// Form properties overwrite matching stored keys; stored keys the form lacks keep
			// their old values.
			props.putAll((Map)daf.get("properties"));
			set.setProperties(props);

			// BeanUtils takes the destination first, so this copies the settings bean's properties
			// into the form.
			BeanUtils.copyProperties(daf, set);

			// The cache is cleared only after save returns; an exception skips this and the audit
			// entry.
			set.save(tranz);
			GlobalSettingsHelper.invalidateCache();

			String szLogMsg = "$system.global.target.device.naming.msg.update$";
			AuditLogService.log(
					AuditEvent.EVENT_SERVER_CONFIGURATION_UPDATE,
					User.getThreadUser().getName(),
					new String[]{ szLogMsg});
		}
		catch (InvocationTargetException ite)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to copy properties", ite);
		}
		catch (IllegalAccessException iae)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to copy properties", iae);
		}
		catch (SQLException sqle)
		{
			// Marks the transaction rollback-only before end() runs in the finally block, and
			// shows the generic database error.
			tranz.setRollbackOnly();
			Trace.logError(TRACE_CONTEXT, "A database error has occurred.",sqle);
			errors.add(ActionErrors.GLOBAL_ERROR,new ActionError("errors.db"));
		}
		finally
		{
			tranz.end();
		}

	}

	/**
	 * Reuses the cached record for this settings type or builds a new one, adds default keys,
	 * saves it on every call, and registers its oid.
	 */
	private synchronized Settings initSettings(ActionForm form, HttpServletRequest request) throws SQLException
	{
		DynaActionForm daf = (DynaActionForm)form;

		Settings set = GlobalSettingsHelper.getSettings(m_szSettingsType);
		if (set == null)
		{
			// A new record is owned by, and targets, the user's active domain.
			set = GlobalInjectService.getService(Settings.class);
			long ownerId = User.getThreadUser().getActiveDomainId();
			set.setOwnerId(ownerId);			
			set.setTargetId(User.getThreadUser().getActiveDomainId());
			set.setName(m_szSettingsType);
		}

		try
		{
			tranz.begin();

			//initialize properties when key does not exist in settings.

			GlobalSettingsHelper.initSetting(set, "targetDeviceNamingOption", 
					(Boolean.valueOf(DEFAULT_TARGET_DEVICE_NAMING_OPTION)).toString());

			// This default is stored as "on", while targetDeviceNamingOption gets the string form
			// of a boolean.
			GlobalSettingsHelper.initSetting(set, "automaticNamingOption",  
					"on");

			// Uses whatever ports the form's array holds now; initializePorts runs later, in
			// initializeFieldsOnForm.
			FixedNameInfo[] aFixedNameInfo = (FixedNameInfo[])daf.get("fixedNameInfo"); 
			
			for (int nIndex = 0; 
			(nIndex < aFixedNameInfo.length) &&
			(nIndex < FixedNameInfo.MAX_PORTS); 
			nIndex++)
			{
				FixedNameInfo fixedNameInfo = aFixedNameInfo[nIndex];
				GlobalSettingsHelper.initSetting(set, "FIXED_NAME_COL" + fixedNameInfo.getPort(), 
						DEFAULT_FIXED_NAME);
			}

			
			set.save(tranz);
			GlobalSettingsHelper.updateGlobalSettingOidList(set.getOid());
		}
		catch (SQLException sqle)
		{
			tranz.setRollbackOnly();
			// Rethrown after marking rollback; init catches it and adds errors.db.
			throw sqle;
		}
		finally
		{
			tranz.end();
		}

		return set;
	}

	/**
	 * The order matters: fresh objects first, then ports, then names, because each name key is
	 * built from its port.
	 */
	private void initializeFieldsOnForm(ActionForm form, Settings set)
	{
		initializeFixedNameInfo(form);
		initializePorts(form);
		updateFormWithDbaseSettings(form, set);
	}

	private void updateFormWithDbaseSettings(ActionForm form, Settings set)
	{
		DynaActionForm daf = (DynaActionForm)form;

		FixedNameInfo[] aFixedNameInfo = (FixedNameInfo[])daf.get("fixedNameInfo"); 
		
		for (int nIndex = 0; 
		(nIndex < aFixedNameInfo.length) &&
		(nIndex < FixedNameInfo.MAX_PORTS); 
		nIndex++)
		{
			FixedNameInfo fixedNameInfo = aFixedNameInfo[nIndex];
			// Reads the value by settings type and key rather than from set; a missing value
			// leaves the fresh object's name unset.
			String szName = (String) GlobalSettingsHelper.getSettingValue(m_szSettingsType,  
					"FIXED_NAME_COL" + fixedNameInfo.getPort());	
			if (szName != null)
			{
				fixedNameInfo.setFixedName(szName);
			}
		}
		try
		{
			BeanUtils.copyProperties(daf,set);
		}
		catch (IllegalAccessException iae)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to copy properties from database to form", iae);
		}
		catch (InvocationTargetException ite)
		{	
			Trace.logError(TRACE_CONTEXT, "Unable to copy properties from database to form.", ite);
		}
	}

	private void initializeFixedNameInfo(ActionForm form)
	{
		DynaActionForm daf = (DynaActionForm)form;
		FixedNameInfo[] aFixedNameInfo = (FixedNameInfo[])daf.get("fixedNameInfo"); 
		
		for (int nIndex = 0; 
		(nIndex < aFixedNameInfo.length) &&
		(nIndex < FixedNameInfo.MAX_PORTS); 
		nIndex++)
		{
			// Replaces every element, so no values from a previous form remain.
			aFixedNameInfo[nIndex] = new FixedNameInfo();
		}
	}

	
	private void initializePorts(ActionForm form)
	{
		DynaActionForm daf = (DynaActionForm)form;

		FixedNameInfo[] aFixedNameInfo = (FixedNameInfo[])daf.get("fixedNameInfo"); 
		
		for (int nIndex = 0; 
		(nIndex < aFixedNameInfo.length) &&
		(nIndex < FixedNameInfo.MAX_PORTS); 
		nIndex++)
		{
			FixedNameInfo fixedNameInfo = aFixedNameInfo[nIndex];
			// Ports start at 1: index 0 gets port 1, and index 47 gets port 48.
			int nPort = nIndex + 1;
			fixedNameInfo.setPort(nPort);
		}
	}

	private boolean validateFieldsOnForm(
			ActionMapping mapping, 
			ActionForm form, 
			ActionErrors errors, 
			HttpServletRequest request )
	{
		// If the convention check fails, the names are not checked, so only the convention error
		// appears.
		boolean bIsValidNamingConvention = isValidNamingConvention(form, errors);

		if( !bIsValidNamingConvention )
		{
			return false;
		}

		return isValidNameFields(form, errors);
	}

	private boolean isValidNamingConvention(ActionForm form, ActionErrors errors)
	{
		DynaActionForm daf = (DynaActionForm)form;
		Map mapProperties = (Map)daf.get("properties");

		boolean bIsTargetDeviceNamingEnabled = 
			GlobalSettingsHelper.isFormPropertyEnabled(daf, "targetDeviceNamingOption");
		if (bIsTargetDeviceNamingEnabled)
		{
			// A convention choice is required only while target naming is enabled.
			String szNamingConvention = (String)mapProperties.get("namingConventionOption");
			if (szNamingConvention == null || szNamingConvention.length() == 0)
			{
				errors.add(ActionErrors.GLOBAL_ERROR,
				new ActionError("system.global.units.target.device.naming.select.naming.convention"));
				return false;
			}
		}
		return true;
	}

	private boolean isValidNameFields(ActionForm form, ActionErrors errors)
	{
		DynaActionForm daf = (DynaActionForm)form;

		boolean bIsValidData = true;
		FixedNameInfo[] aFixedNameInfo = (FixedNameInfo[])daf.get("fixedNameInfo"); 
		
		// Counts are taken over all names before the loop, so every entry of a duplicate is
		// flagged. For example, if ports 2 and 7 are both "rack", the count is 2 and both
		// fixedNameInfo[1] and fixedNameInfo[6] get errors.
		Map mapEnteredNames = getNameCount(form);

		for (int nIndex = 0; 
		(nIndex < aFixedNameInfo.length) &&
		(nIndex < FixedNameInfo.MAX_PORTS); 
		nIndex++)
		{
			FixedNameInfo fixedNameInfo = aFixedNameInfo[nIndex];
			String szName = fixedNameInfo.getFixedName();
			// Blank names are neither length-checked nor flagged as duplicates.
			if(szName == null || szName.length() == 0)
			{
				continue;
			}

			// This path matches the form property, so the error attaches to that field.
			String szNameAttribute = "fixedNameInfo[" + nIndex + "].fixedName";

			boolean bIsValidName = validateNameField(szNameAttribute, szName, errors);
			if (!bIsValidName)
			{
				bIsValidData = false;
			}

			// Runs even after a failed length check, so one field can carry two errors.
			boolean bIsDuplicateName = isDuplicateName(mapEnteredNames, szNameAttribute, szName, errors);
			if (bIsDuplicateName)
			{
				bIsValidData = false;
			}
		}
		return bIsValidData;
	}
	
	/**
	 * Maps each non-blank name to the number of times it occurs. Names match only when the strings
	 * are equal, so case counts.
	 */
	private Map getNameCount(ActionForm form)
	{
		DynaActionForm daf = (DynaActionForm)form;
		
		Map mapNames = new HashMap();
		Integer nCount;
		FixedNameInfo[] aFixedNameInfo = (FixedNameInfo[])daf.get("fixedNameInfo"); 
		
		for (int nIndex = 0; 
		(nIndex < aFixedNameInfo.length) &&
		(nIndex < FixedNameInfo.MAX_PORTS); 
		nIndex++)
		{
			FixedNameInfo fixedNameInfo = aFixedNameInfo[nIndex];
			String szName = fixedNameInfo.getFixedName();

			if (szName == null || szName.length() == 0)
			{
				continue;
			}
			nCount = (Integer)mapNames.get(szName);
			if(nCount == null)
			{
				mapNames.put(szName, new Integer(1));
			}
			else
			{
				mapNames.put(szName, new Integer(nCount.intValue() + 1));
			}
		}
		return mapNames;
	}

	
	private boolean isDuplicateName(Map mapNames, String szNameAttribute, String szName, ActionErrors errors)
	{
		Integer nCount;
		nCount = (Integer)mapNames.get(szName);
		// A name seen once has a count of 1 and passes; a count of 2 or more marks it as a
		// duplicate.
		if(nCount != null && nCount.intValue() > 1)
		{
			errors.add( szNameAttribute,
					new ActionError("errors.duplicate.unit.name")) ;
			return true;
		}
		return false;
	}
	
	private boolean validateNameField(String szNameAttribute, String szName, ActionErrors errors)
	{
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		// The field label is loaded before the checks because the length error message uses it.
		String szResourceName = rb.getString("system.global.units.target.device.naming.column.fixedName");

		if (szName.length() == 0)
		{
			return true;
		}

		// For example, a 64-character name fails and reports errors.maxlength with the field label
		// and "63".
		if( szName.length() > MAX_FIXED_NAME_LEN )
		{
			errors.add(szNameAttribute,
					new ActionError("errors.maxlength", szResourceName, Integer.toString(MAX_FIXED_NAME_LEN)));
			return false;
		}
		return true;
	}

}
