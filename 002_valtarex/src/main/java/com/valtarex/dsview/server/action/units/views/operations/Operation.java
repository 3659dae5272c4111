/*
 * Keeps a registry of unit operation types keyed by integer ids, plus static helpers that turn an
 * id into display text, confirm text, a task name, a forward page, an action class or an NMM.
 * Built-in ids are declared as constants and filled into several static maps when the class loads.
 * An id missing from those maps is treated as an external type and resolved through TypeMapping
 * and TypeUtil. loadDSViewOperationTypes writes the built-in id-to-name rows to the database. The
 * remaining methods ask a controller's NMM, or the NMMs along a target device's connections, which
 * operations they offer and which deck backs one.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.TypeOwner;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.dsview.server.util.operations.OperationTypeData;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class Operation
{
	/**
	 * Static transaction manager filled in by Guice. getNmm(int) passes it to TypeUtil, so it
	 * stays null until static injection has run for this class.
	 */
	@Inject protected static TransactionManager tranz;

	/**
	 * Context string passed as the first argument to the Trace and DebugHelper logging calls in
	 * this class.
	 */
	public final static String TRACE_CONTEXT = "Operation";

	//These constants are used to identify operations
	//The value must uniquely identify the operation type
	public final static int TYPE_UNKNOWN = -1;
	/**
	 * The values are not in declaration order: TYPE_RESYNC is 24 while TYPE_MOVE_UNITS is 25, and
	 * 36 is not assigned. A new type must take a value not used below, because every map here is
	 * keyed by it.
	 */
	public final static int TYPE_ADD = 1;
	public final static int TYPE_DELETE = 2;
	public final static int TYPE_SCAN = 3;
	public final static int TYPE_TOGGLE_VIEW_MODE = 4;
	public final static int TYPE_HIDE = 5;
	public final static int TYPE_UNHIDE = 6;
	public final static int TYPE_RIGHTS = 7;
	public final static int TYPE_REBOOT = 8;
	public final static int TYPE_SHOW_VER = 9;
	public final static int TYPE_PUSH_NAMES = 10;
	public final static int TYPE_PULL_NAMES = 11;
	public final static int TYPE_POWER_ON = 12;
	public final static int TYPE_POWER_OFF = 13;
	public final static int TYPE_POWER_CYCLE = 14;
	public final static int TYPE_IPMI_POWER_ON = 15;
	public final static int TYPE_IPMI_POWER_OFF = 16;
	public final static int TYPE_IPMI_POWER_CYCLE = 17;
	public final static int TYPE_IPMI_SOFT_SHUTDOWN = 18;
	public final static int TYPE_PROPERTIES = 19;
	/**
	 * External operation types share the forward path and action class registered under this id.
	 * It has no row in InternalExternalMapping, so loadDSViewOperationTypes never writes it to the
	 * database.
	 */
	public final static int TYPE_ADD_ON = 20;
	public final static int TYPE_IPMI_RESET = 21;
	public final static int TYPE_IPMI_IDENTITY_ON = 22;
	public final static int TYPE_IPMI_IDENTITY_OFF = 23;
	public final static int TYPE_MOVE_UNITS = 25; //launches the move wizard
	public final static int TYPE_RESYNC = 24;
	public final static int TYPE_APPLY_CONFIGURATION_TEMPLATE = 26; //launches the configuration template op
	public final static int TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE = 27;
	public final static int TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE = 28;
	public final static int TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE = 29;
	public final static int TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE = 30;
	public final static int TYPE_SECURE_ENABLE = 31;
	public final static int TYPE_SECURE_DISABLE = 32;
	public final static int TYPE_MOVE_TO_MANAGED = 33;
	public final static int TYPE_ADJUST_TARGET_DEVICE_NAMES = 34;
	public final static int TYPE_MERGE_TARGET_DEVICES = 35;
	public final static int TYPE_BULK_PROPERTIES = 37;
	//Each row holds the internal operation id (Integer) and the external operation name (String)
	public final static Object InternalExternalMapping[][] 	= {	
		{new Integer(TYPE_ADD),							"add"},
		{new Integer(TYPE_DELETE),						"delete"},
		{new Integer(TYPE_SCAN),						"scan"},
		{new Integer(TYPE_TOGGLE_VIEW_MODE),			"toggleViewMode"},
		{new Integer(TYPE_HIDE),						"hide"},
		{new Integer(TYPE_UNHIDE),						"unhide"},
		{new Integer(TYPE_RIGHTS),						"rights"},
		{new Integer(TYPE_REBOOT),						"avctReboot"},
		{new Integer(TYPE_SHOW_VER),					"showVer"},
		{new Integer(TYPE_PUSH_NAMES),					"pushNames"},
		{new Integer(TYPE_PULL_NAMES),					"pullNames"},
		{new Integer(TYPE_POWER_ON),					"avctPowerOn"},
		{new Integer(TYPE_POWER_OFF),					"avctPowerOff"},
		{new Integer(TYPE_POWER_CYCLE),					"avctPowerCycle"},
		{new Integer(TYPE_IPMI_POWER_ON),				"ipmiPowerOn"},
		{new Integer(TYPE_IPMI_POWER_OFF),				"ipmiPowerOff"},
		{new Integer(TYPE_IPMI_POWER_CYCLE),			"ipmiPowerCycle"},
		{new Integer(TYPE_IPMI_SOFT_SHUTDOWN),			"ipmiSoftShutdown"},
		{new Integer(TYPE_PROPERTIES),					"properties"},
		{new Integer(TYPE_MOVE_UNITS),					"move"},
		{new Integer(TYPE_APPLY_CONFIGURATION_TEMPLATE),				"applyConfigurationTemplate"},
		{new Integer(TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE),			"applyLKGConfigurationTemplate"},
		{new Integer(TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE),				"applyCurrentConfigurationTemplate"},
		{new Integer(TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE),				"saveLKGConfigurationTemplate"},
		{new Integer(TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE),				"saveCurrentConfigurationTemplate"},
		{new Integer(TYPE_SECURE_ENABLE),				"secureEnable"},
		{new Integer(TYPE_SECURE_DISABLE),				"secureDisable"},
		{new Integer(TYPE_MOVE_TO_MANAGED),				"MoveToManaged"},
		{new Integer(TYPE_ADJUST_TARGET_DEVICE_NAMES),	"AdjustTargetDeviceNames"},
		{new Integer(TYPE_BULK_PROPERTIES),				"PropertiesBulkEdit"},
		{new Integer(TYPE_MERGE_TARGET_DEVICES),		"MergeTargetDevices"},		
	};
	
	//maps each internal operation type to its external type value
	static Map m_mapInternalExternalType = new HashMap();
	static {
		// Keys are boxed ids and values are external type strings. For many entries the value
		// differs from the name in InternalExternalMapping: TYPE_SHOW_VER is "showVer" there and
		// "avctShowVersions" here, so the two must not be used interchangeably.
		m_mapInternalExternalType.put(new Integer(TYPE_ADD),						"avctAdd");
		m_mapInternalExternalType.put(new Integer(TYPE_DELETE),						"avctDelete");
		m_mapInternalExternalType.put(new Integer(TYPE_SCAN),						"avctScan");
		m_mapInternalExternalType.put(new Integer(TYPE_TOGGLE_VIEW_MODE),			"avctToggleViewMode");
		m_mapInternalExternalType.put(new Integer(TYPE_HIDE),						"avctHide");
		m_mapInternalExternalType.put(new Integer(TYPE_UNHIDE),						"avctUnhide");
		m_mapInternalExternalType.put(new Integer(TYPE_RIGHTS),						"avctRights");
		m_mapInternalExternalType.put(new Integer(TYPE_REBOOT),						"avctReboot");
		m_mapInternalExternalType.put(new Integer(TYPE_SHOW_VER),					"avctShowVersions");
		m_mapInternalExternalType.put(new Integer(TYPE_PUSH_NAMES),					"avctPushNames");
		m_mapInternalExternalType.put(new Integer(TYPE_PULL_NAMES),					"avctPullNames");
		m_mapInternalExternalType.put(new Integer(TYPE_POWER_ON),					"avctPowerOn");
		m_mapInternalExternalType.put(new Integer(TYPE_POWER_OFF),					"avctPowerOff");
		m_mapInternalExternalType.put(new Integer(TYPE_POWER_CYCLE),				"avctPowerCycle");
		m_mapInternalExternalType.put(new Integer(TYPE_IPMI_POWER_ON),				"avctIpmiPowerOn");
		m_mapInternalExternalType.put(new Integer(TYPE_IPMI_POWER_OFF),				"avctIpmiPowerOff");
		m_mapInternalExternalType.put(new Integer(TYPE_IPMI_POWER_CYCLE),			"avctIpmiPowerCycle");
		m_mapInternalExternalType.put(new Integer(TYPE_IPMI_SOFT_SHUTDOWN),			"avctIpmiSoftShutdown");
		m_mapInternalExternalType.put(new Integer(TYPE_PROPERTIES),					"avctProperties");
		m_mapInternalExternalType.put(new Integer(TYPE_MOVE_UNITS),					"avctMove");
		m_mapInternalExternalType.put(new Integer(TYPE_APPLY_CONFIGURATION_TEMPLATE),					"avctApplyConfigTemplate");
		m_mapInternalExternalType.put(new Integer(TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE),				"avctApplyLKGConfigTemplate");
		m_mapInternalExternalType.put(new Integer(TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE),				"avctApplyCurrentConfigTemplate");
		m_mapInternalExternalType.put(new Integer(TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE),				"avctSaveLKGConfigTemplate");
		m_mapInternalExternalType.put(new Integer(TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE),				"avctSaveCurrentConfigTemplate");
		m_mapInternalExternalType.put(new Integer(TYPE_SECURE_ENABLE),					"avctSecureEnable");
		m_mapInternalExternalType.put(new Integer(TYPE_SECURE_DISABLE),					"avctSecureDisable");
		m_mapInternalExternalType.put(new Integer(TYPE_MOVE_TO_MANAGED),					"avctMoveToManaged");
		m_mapInternalExternalType.put(new Integer(TYPE_ADJUST_TARGET_DEVICE_NAMES),		"avctAdjustTargetDeviceNames");
		m_mapInternalExternalType.put(new Integer(TYPE_BULK_PROPERTIES),		"avctPropertiesBulkEdit");
		m_mapInternalExternalType.put(new Integer(TYPE_MERGE_TARGET_DEVICES), 				"avctMergeTargetDevice");
	}

	//maps each operation type to the page the action forwards to
	static Map m_mapActionForwardPath;
	static {
		// getActionForwardPath reads this map only for built-in ids that need a forward. The five
		// ids that isActionForwardRequired rejects (DELETE, SCAN, TOGGLE_VIEW_MODE, HIDE and
		// UNHIDE) have no entry, and that method returns before the map is consulted for them.
		m_mapActionForwardPath = new HashMap();
		m_mapActionForwardPath.put(new Integer(TYPE_ADD),				 "/protected/units/units/add/add-wizard.do");
		m_mapActionForwardPath.put(new Integer(TYPE_RIGHTS),			 "/protected/units/units/rights/assign-access-rights.do");
		m_mapActionForwardPath.put(new Integer(TYPE_REBOOT),			 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_SHOW_VER),			 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_PUSH_NAMES),		 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_PULL_NAMES),		 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_POWER_ON),			 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_POWER_OFF),			 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_POWER_CYCLE),		 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_IPMI_POWER_ON),		 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_IPMI_POWER_OFF),	 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_IPMI_POWER_CYCLE),	 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_IPMI_SOFT_SHUTDOWN),"/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_PROPERTIES),		 "/protected/units/units/operations/multi-device-properties.do");
		// This page is what every external operation type gets in getActionForwardPath when
		// TypeUtil reports no deck for it.
		m_mapActionForwardPath.put(new Integer(TYPE_ADD_ON),			 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_ADD),				 "/protected/units/units/add/add-wizard.do");
		m_mapActionForwardPath.put(new Integer(TYPE_MOVE_UNITS),		 "/protected/units/units/move/move-wizard.do");
		m_mapActionForwardPath.put(new Integer(TYPE_APPLY_CONFIGURATION_TEMPLATE),			 "/protected/units/units/operations/configuration-template-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE),		 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE),		 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE),		 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE),		 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_SECURE_ENABLE),			 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_SECURE_DISABLE),			 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_MOVE_TO_MANAGED),			 "/protected/units/units/operations/multi-device-operation.do");
		m_mapActionForwardPath.put(new Integer(TYPE_ADJUST_TARGET_DEVICE_NAMES),			 "/protected/units/units/operations/naming/adjust-name-by-location.do");
		m_mapActionForwardPath.put(new Integer(TYPE_BULK_PROPERTIES),					"/protected/flex/flex-page-unit-bulk-edit.do");
		// Unlike the other entries, this path already carries a query string, type=init.
		m_mapActionForwardPath.put(new Integer(TYPE_MERGE_TARGET_DEVICES),					"/protected/units/units/merge/enhanced-merge.do?type=init");
	}

	static Map m_mapActionClass;
	static{
		// getActionClass returns the Class object itself, not an instance, so constructing the
		// operation is left to the caller. TYPE_PROPERTIES and TYPE_BULK_PROPERTIES share
		// MultiDevicePropertiesOperation. The TYPE_ADD_ON entry is the class used for every
		// external type.
		m_mapActionClass = new HashMap();
		m_mapActionClass.put(new Integer(TYPE_ADD), AddOperation.class);
		m_mapActionClass.put(new Integer(TYPE_DELETE), DeleteOperation.class);
		m_mapActionClass.put(new Integer(TYPE_SCAN), ScanOperation.class);
		m_mapActionClass.put(new Integer(TYPE_TOGGLE_VIEW_MODE), ToggleViewModeOperation.class);
		m_mapActionClass.put(new Integer(TYPE_HIDE), HideOperation.class);
		m_mapActionClass.put(new Integer(TYPE_UNHIDE), UnhideOperation.class);
		m_mapActionClass.put(new Integer(TYPE_RIGHTS), RightsOperation.class);
		m_mapActionClass.put(new Integer(TYPE_REBOOT), MultiRebootOperation.class );
		m_mapActionClass.put(new Integer(TYPE_SHOW_VER), MultiShowVersionOperation.class );
		m_mapActionClass.put(new Integer(TYPE_PUSH_NAMES), MultiPushNamesOperation.class);
		m_mapActionClass.put(new Integer(TYPE_PULL_NAMES), MultiPullNamesOperation.class);
		m_mapActionClass.put(new Integer(TYPE_POWER_ON), MultiPowerOnOperation.class);
		m_mapActionClass.put(new Integer(TYPE_POWER_OFF), MultiPowerOffOperation.class);
		m_mapActionClass.put(new Integer(TYPE_POWER_CYCLE), MultiPowerCycleOperation.class);
		m_mapActionClass.put(new Integer(TYPE_IPMI_POWER_ON), MultiIpmiPowerOnOperation.class);
		m_mapActionClass.put(new Integer(TYPE_IPMI_POWER_OFF), MultiIpmiPowerOffOperation.class);
		m_mapActionClass.put(new Integer(TYPE_IPMI_POWER_CYCLE), MultiIpmiPowerCycleOperation.class);
		m_mapActionClass.put(new Integer(TYPE_IPMI_SOFT_SHUTDOWN), MultiIpmiShutdownOperation.class);
		m_mapActionClass.put(new Integer(TYPE_PROPERTIES), MultiDevicePropertiesOperation.class);
		m_mapActionClass.put(new Integer(TYPE_MOVE_UNITS), MoveOperation.class);
		m_mapActionClass.put(new Integer(TYPE_ADD_ON), MultiUnitOperation.class);
		
		//configuration template operations
		m_mapActionClass.put(new Integer(TYPE_APPLY_CONFIGURATION_TEMPLATE),ConfigurationTemplateOperation.class );
		m_mapActionClass.put(new Integer(TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE),MultiApplyLKGConfigurationTemplateOperation.class );
		m_mapActionClass.put(new Integer(TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE),MultiApplyCurrentConfigurationTemplateOperation.class );
		m_mapActionClass.put(new Integer(TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE),MultiSaveLKGConfigurationTemplateOperation.class );
		m_mapActionClass.put(new Integer(TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE),MultiSaveCurrentConfigurationTemplateOperation.class );
	
		m_mapActionClass.put(new Integer(TYPE_SECURE_ENABLE), MultiEnableSecure.class );
		m_mapActionClass.put(new Integer(TYPE_SECURE_DISABLE), MultiDisableSecure.class );
		m_mapActionClass.put(new Integer(TYPE_MOVE_TO_MANAGED), MultiMoveToManagedOperation.class );
		m_mapActionClass.put(new Integer(TYPE_ADJUST_TARGET_DEVICE_NAMES), MultiAdjustTargetDeviceNamesOperation.class );
		m_mapActionClass.put(new Integer(TYPE_BULK_PROPERTIES), MultiDevicePropertiesOperation.class );
		m_mapActionClass.put(new Integer(TYPE_MERGE_TARGET_DEVICES), MultiMergeTargetDevicesOperation.class);
	}
	
	static Map m_mapInternalIds;
	static {
		// Keys are the decimal text of each id, so "" + TYPE_ADD is "1" and maps to Integer 1.
		// getInternalType looks a string up here before it tries to parse the string as a number.
		m_mapInternalIds = new HashMap();
		m_mapInternalIds.put("" + TYPE_ADD,						new Integer(TYPE_ADD));
		m_mapInternalIds.put("" + TYPE_DELETE, 					new Integer(TYPE_DELETE));
		m_mapInternalIds.put("" + TYPE_SCAN, 					new Integer(TYPE_SCAN));
		m_mapInternalIds.put("" + TYPE_TOGGLE_VIEW_MODE, 		new Integer(TYPE_TOGGLE_VIEW_MODE));
		m_mapInternalIds.put("" + TYPE_HIDE, 					new Integer(TYPE_HIDE));
		m_mapInternalIds.put("" + TYPE_UNHIDE, 					new Integer(TYPE_UNHIDE));
		m_mapInternalIds.put("" + TYPE_RIGHTS, 					new Integer(TYPE_RIGHTS));
		m_mapInternalIds.put("" + TYPE_REBOOT, 					new Integer(TYPE_REBOOT));
		m_mapInternalIds.put("" + TYPE_SHOW_VER, 				new Integer(TYPE_SHOW_VER));
		m_mapInternalIds.put("" + TYPE_PUSH_NAMES, 				new Integer(TYPE_PUSH_NAMES));
		m_mapInternalIds.put("" + TYPE_PULL_NAMES, 				new Integer(TYPE_PULL_NAMES));
		m_mapInternalIds.put("" + TYPE_POWER_ON, 				new Integer(TYPE_POWER_ON));
		m_mapInternalIds.put("" + TYPE_POWER_OFF, 				new Integer(TYPE_POWER_OFF));
		m_mapInternalIds.put("" + TYPE_POWER_CYCLE, 			new Integer(TYPE_POWER_CYCLE));
		m_mapInternalIds.put("" + TYPE_IPMI_POWER_ON, 			new Integer(TYPE_IPMI_POWER_ON));
		m_mapInternalIds.put("" + TYPE_IPMI_POWER_OFF, 			new Integer(TYPE_IPMI_POWER_OFF));
		m_mapInternalIds.put("" + TYPE_IPMI_POWER_CYCLE, 		new Integer(TYPE_IPMI_POWER_CYCLE));
		m_mapInternalIds.put("" + TYPE_IPMI_SOFT_SHUTDOWN, 		new Integer(TYPE_IPMI_SOFT_SHUTDOWN));
		m_mapInternalIds.put("" + TYPE_PROPERTIES, 				new Integer(TYPE_PROPERTIES));
		m_mapInternalIds.put("" + TYPE_MOVE_UNITS, 				new Integer(TYPE_MOVE_UNITS));
		m_mapInternalIds.put("" + TYPE_APPLY_CONFIGURATION_TEMPLATE, 						new Integer(TYPE_APPLY_CONFIGURATION_TEMPLATE));
		m_mapInternalIds.put("" + TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE, 						new Integer(TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE));
		m_mapInternalIds.put("" + TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE, 						new Integer(TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE));
		m_mapInternalIds.put("" + TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE, 						new Integer(TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE));
		m_mapInternalIds.put("" + TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE, 						new Integer(TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE));
		m_mapInternalIds.put("" + TYPE_SECURE_ENABLE, 				new Integer(TYPE_SECURE_ENABLE));
		m_mapInternalIds.put("" + TYPE_SECURE_DISABLE, 				new Integer(TYPE_SECURE_DISABLE));
		m_mapInternalIds.put("" + TYPE_MOVE_TO_MANAGED, 				new Integer(TYPE_MOVE_TO_MANAGED));
		m_mapInternalIds.put("" + TYPE_ADJUST_TARGET_DEVICE_NAMES, 				new Integer(TYPE_ADJUST_TARGET_DEVICE_NAMES));
		m_mapInternalIds.put("" + TYPE_BULK_PROPERTIES, 				new Integer(TYPE_BULK_PROPERTIES));
		m_mapInternalIds.put("" + TYPE_MERGE_TARGET_DEVICES, 	new Integer(TYPE_MERGE_TARGET_DEVICES));
	}

	//variables to map the display name of an operation
	//the value for each key is actually the resource key
	//that when looked up, will have the string to display
	static Map m_mapInternalDisplayName;
	static {
		// getDisplayName(int) resolves these keys through the DSViewI18n bundle. Ids with no entry
		// here, TYPE_ADD_ON and external types among them, take their text from
		// TypeUtil.getOperationDisplayString instead.
		m_mapInternalDisplayName = new HashMap();
		m_mapInternalDisplayName.put(new Integer(TYPE_ADD),							"button.add");
		m_mapInternalDisplayName.put(new Integer(TYPE_DELETE),						"button.delete");
		m_mapInternalDisplayName.put(new Integer(TYPE_SCAN),						"button.scan");
		m_mapInternalDisplayName.put(new Integer(TYPE_TOGGLE_VIEW_MODE),			"button.topology");
		m_mapInternalDisplayName.put(new Integer(TYPE_HIDE),						"units.view.op.hide");
		m_mapInternalDisplayName.put(new Integer(TYPE_UNHIDE),						"units.view.op.unhide");
		m_mapInternalDisplayName.put(new Integer(TYPE_RIGHTS),						"button.rights");
		m_mapInternalDisplayName.put(new Integer(TYPE_REBOOT),						"units.view.op.reboot");
		m_mapInternalDisplayName.put(new Integer(TYPE_SHOW_VER),					"units.view.op.showVer");
		m_mapInternalDisplayName.put(new Integer(TYPE_PUSH_NAMES),					"units.view.op.pushNames");
		m_mapInternalDisplayName.put(new Integer(TYPE_PULL_NAMES),					"units.view.op.pullNames");
		m_mapInternalDisplayName.put(new Integer(TYPE_POWER_ON),					"units.view.op.powerOn");
		m_mapInternalDisplayName.put(new Integer(TYPE_POWER_OFF),					"units.view.op.powerOff");
		m_mapInternalDisplayName.put(new Integer(TYPE_POWER_CYCLE),					"units.view.op.powerCycle");
		m_mapInternalDisplayName.put(new Integer(TYPE_IPMI_POWER_ON),				"units.view.op.ipmiPowerOn");
		m_mapInternalDisplayName.put(new Integer(TYPE_IPMI_POWER_OFF),				"units.view.op.ipmiPowerOff");
		m_mapInternalDisplayName.put(new Integer(TYPE_IPMI_POWER_CYCLE),			"units.view.op.ipmiPowerCycle");
		m_mapInternalDisplayName.put(new Integer(TYPE_IPMI_SOFT_SHUTDOWN),			"units.view.op.ipmiSoftShutdown");
		m_mapInternalDisplayName.put(new Integer(TYPE_PROPERTIES),					"units.view.op.properties");
		m_mapInternalDisplayName.put(new Integer(TYPE_MOVE_UNITS),					"units.view.op.move");
		m_mapInternalDisplayName.put(new Integer(TYPE_APPLY_CONFIGURATION_TEMPLATE),					"units.view.op.applyConfigurationTemplate");
		m_mapInternalDisplayName.put(new Integer(TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE),					"units.view.op.apply.lkg.ConfigurationTemplate");
		m_mapInternalDisplayName.put(new Integer(TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE),					"units.view.op.apply.current.ConfigurationTemplate");
		m_mapInternalDisplayName.put(new Integer(TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE),					"units.view.op.save.lkg.ConfigurationTemplate");
		m_mapInternalDisplayName.put(new Integer(TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE),					"units.view.op.save.current.ConfigurationTemplate");
		m_mapInternalDisplayName.put(new Integer(TYPE_SECURE_ENABLE),				"units.view.op.secureEnable");
		m_mapInternalDisplayName.put(new Integer(TYPE_SECURE_DISABLE),				"units.view.op.secureDisable");
		m_mapInternalDisplayName.put(new Integer(TYPE_MOVE_TO_MANAGED),				"units.view.op.moveToManaged");
		m_mapInternalDisplayName.put(new Integer(TYPE_ADJUST_TARGET_DEVICE_NAMES),			"units.view.op.adjustTargetDeviceNames");
		m_mapInternalDisplayName.put(new Integer(TYPE_MERGE_TARGET_DEVICES),			"units.view.op.mergeTargetDevices");
		m_mapInternalDisplayName.put(new Integer(TYPE_BULK_PROPERTIES),			"units.view.op.propertiesBulkEdit");
	}
	
	static Map m_mapInternalTaskName;
	static {
		// For the ids both maps share, the resource keys are the same as in the display-name map.
		// ADD, DELETE, SCAN, TOGGLE_VIEW_MODE and RIGHTS are absent here, so getTaskName sends
		// them to TypeUtil.getOperationDisplayString rather than to the bundle.
		m_mapInternalTaskName = new HashMap();
		m_mapInternalTaskName.put(new Integer(TYPE_HIDE),							"units.view.op.hide");
		m_mapInternalTaskName.put(new Integer(TYPE_UNHIDE),							"units.view.op.unhide");
		m_mapInternalTaskName.put(new Integer(TYPE_REBOOT),							"units.view.op.reboot");
		m_mapInternalTaskName.put(new Integer(TYPE_SHOW_VER),						"units.view.op.showVer");
		m_mapInternalTaskName.put(new Integer(TYPE_PUSH_NAMES),						"units.view.op.pushNames");
		m_mapInternalTaskName.put(new Integer(TYPE_PULL_NAMES),						"units.view.op.pullNames");
		m_mapInternalTaskName.put(new Integer(TYPE_POWER_ON),						"units.view.op.powerOn");
		m_mapInternalTaskName.put(new Integer(TYPE_POWER_OFF),						"units.view.op.powerOff");
		m_mapInternalTaskName.put(new Integer(TYPE_POWER_CYCLE),					"units.view.op.powerCycle");
		m_mapInternalTaskName.put(new Integer(TYPE_IPMI_POWER_ON),					"units.view.op.ipmiPowerOn");
		m_mapInternalTaskName.put(new Integer(TYPE_IPMI_POWER_OFF),					"units.view.op.ipmiPowerOff");
		m_mapInternalTaskName.put(new Integer(TYPE_IPMI_POWER_CYCLE),				"units.view.op.ipmiPowerCycle");
		m_mapInternalTaskName.put(new Integer(TYPE_IPMI_SOFT_SHUTDOWN),				"units.view.op.ipmiSoftShutdown");
		m_mapInternalTaskName.put(new Integer(TYPE_PROPERTIES),						"units.view.op.properties");
		m_mapInternalTaskName.put(new Integer(TYPE_MOVE_UNITS),						"units.view.op.move");
		m_mapInternalTaskName.put(new Integer(TYPE_APPLY_CONFIGURATION_TEMPLATE),					"units.view.op.applyConfigurationTemplate");
		m_mapInternalTaskName.put(new Integer(TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE),					"units.view.op.apply.lkg.ConfigurationTemplate");
		m_mapInternalTaskName.put(new Integer(TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE),					"units.view.op.apply.current.ConfigurationTemplate");
		m_mapInternalTaskName.put(new Integer(TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE),					"units.view.op.save.lkg.ConfigurationTemplate");
		m_mapInternalTaskName.put(new Integer(TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE),					"units.view.op.save.current.ConfigurationTemplate");
		m_mapInternalTaskName.put(new Integer(TYPE_SECURE_ENABLE),					"units.view.op.secureEnable");
		m_mapInternalTaskName.put(new Integer(TYPE_SECURE_DISABLE),					"units.view.op.secureDisable");
		m_mapInternalTaskName.put(new Integer(TYPE_MOVE_TO_MANAGED),			"units.view.op.moveToManaged");
		m_mapInternalTaskName.put(new Integer(TYPE_ADJUST_TARGET_DEVICE_NAMES),			"units.view.op.adjustTargetDeviceNames");
		m_mapInternalTaskName.put(new Integer(TYPE_BULK_PROPERTIES),			"units.view.op.propertiesBulkEdit");
		m_mapInternalTaskName.put(new Integer(TYPE_MERGE_TARGET_DEVICES),					"units.view.op.mergeTargetDevices");
	}
	
	//variables for the confirm message display
	static Map m_mapInternalConfirmMsg;
	static {
		// The IPMI power on, off and cycle ids reuse the keys of the plain power operations, so
		// one bundle text serves both kinds. Ids not listed here are looked up through
		// TypeUtil.getOperationConfirmMessage instead.
		m_mapInternalConfirmMsg = new HashMap();
		m_mapInternalConfirmMsg.put(new Integer(TYPE_DELETE),						"units.view.unit.confirm.delete");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_REBOOT),						"units.view.unit.confirm.reboot");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_PUSH_NAMES),					"oper.confirm.unit.pushName");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_PULL_NAMES),					"oper.confirm.unit.pullName");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_POWER_ON),						"oper.confirm.unit.power.on");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_POWER_OFF),					"oper.confirm.unit.power.off");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_POWER_CYCLE),					"oper.confirm.unit.power.cycle");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_IPMI_POWER_ON),				"oper.confirm.unit.power.on");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_IPMI_POWER_OFF),				"oper.confirm.unit.power.off");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_IPMI_POWER_CYCLE),				"oper.confirm.unit.power.cycle");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_IPMI_SOFT_SHUTDOWN),			"oper.confirm.unit.shutdown");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_APPLY_LAST_KNOWN_GOOD_TEMPLATE),			"oper.confirm.apply.lkg.ConfigurationTemplate");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_APPLY_CURRENT_CONFIGURATION_TEMPLATE),			"oper.confirm.apply.current.ConfigurationTemplate");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_SAVE_LAST_KNOWN_GOOD_TEMPLATE),			"oper.confirm.save.lkg.ConfigurationTemplate");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_SAVE_CURRENT_CONFIGURATION_TEMPLATE),			"oper.confirm.save.current.ConfigurationTemplate");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_SECURE_ENABLE),			"oper.confirm.unit.enablesecure");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_SECURE_DISABLE),			"oper.confirm.unit.disablesecure");
		m_mapInternalConfirmMsg.put(new Integer(TYPE_MOVE_TO_MANAGED),			"oper.confirm.unit.moveToManaged");
	}

	//These keys are used to retrieve values from a map that represents an operation
	public static String DECK_ID_KEY = "deckId";
	/**
	 * These keys name entries in the Maps that getConnPathInfoWithDeckId and the getOperationsFrom
	 * methods build. CONN_PATH_KEY holds a ConnectionPath and DECK_ID_KEY a deck id string.
	 */
	public static String CONN_PATH_KEY = "connPath";
	public static String OPERATION_ID_KEY = "operationId";
	public static String DISPLAY_NAME_KEY = "displayName";
	public static String CONFIRM_MSG_KEY = "confirmMsg";
	public static String DBASE_VALUE_KEY = "dbaseValue";
	public static String TYPE_KEY = "displayName";
	public static String NMM_KEY = "nmm";

	//constants used for attribute in the request
	public static String SUBMIT_OPERATION = "SUBMIT_OPERATION";
	
	//--------------------- Static DB Methods ---------------------
	
	//Generic operation loading
	public static void loadDSViewOperationTypes(TransactionManager tzm) throws SQLException
	{
		// Writes each row of InternalExternalMapping through
		// TypeMapping.loadInternalTypeDefinition under OPERATION_TYPE, pairing the external name
		// with its internal id. Each resulting mapping is then recorded with a TypeOwner of
		// DSVIEW_OWNER_TYPE. An SQLException propagates to the caller and ends the loop at the
		// failing row.
		Trace.logInfo(TRACE_CONTEXT, "Loading system defined operation types");
		int nTypesLoaded = 0;
		for(int i=0;i<InternalExternalMapping.length;i++)
		{
			int nInternal = ((Integer) InternalExternalMapping[i][0]).intValue();
			String szExternal = (String) InternalExternalMapping[i][1];			
			TypeMapping typeMapping 
				= TypeMapping.loadInternalTypeDefinition(tzm,TypeMapping.OPERATION_TYPE,szExternal,nInternal);
			
			// A TypeOwner is fetched from GlobalInjectService on each pass, so each row gets its
			// own owner object. That object is given the owner type and the just-loaded mapping
			// before add is called with the same transaction manager.
			TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class);
			typeOwner.setOwnerType(TypeOwner.DSVIEW_OWNER_TYPE);
			typeOwner.setType(typeMapping);
			typeOwner.add(tzm);			

			nTypesLoaded++;
		}

		// When no exception occurs, the count equals InternalExternalMapping.length, because every
		// pass increments it once.
		Trace.logInfo(TRACE_CONTEXT, "Loading " + ((Integer) nTypesLoaded) + " new types");
	}
	
	/**
	 * Built-in ids come from m_mapInternalIds. Any other numeric string, such as an external
	 * type's database value, is parsed as it stands. Anything unparsable, null included, gives
	 * TYPE_UNKNOWN because parseInt throws and the catch returns -1. For example, "19" gives
	 * TYPE_PROPERTIES, "1001" gives 1001 and "scan" gives -1.
	 */
	public static int getInternalType(String szOperationId)
	{
		//If an operation id is not here, then it is assumed to be an external type
		Integer nOperType = (Integer) m_mapInternalIds.get(szOperationId);
		if(nOperType!=null)
		{
			return nOperType.intValue();
		}
		else
		{
			try
			{
				return Integer.parseInt(szOperationId);
			}
			catch(Exception ex)
			{
				return TYPE_UNKNOWN;
			}
		}
	}

	/**
	 * Ids with a resource key are localized through the DSViewI18n bundle, and all others,
	 * external ones included, ask TypeUtil. If the key is missing from the bundle,
	 * ResourceBundle.getString throws MissingResourceException, which this method does not catch.
	 */
	public static String getDisplayName(int nOperType)
	{
		String szDisplayResource 
			= (String) m_mapInternalDisplayName.get(new Integer(nOperType));

		if(szDisplayResource!=null)
		{
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			
			String szDisplayName = rb.getString(szDisplayResource);

			return szDisplayName;
		}
		else
		{
			String szDisplayName = TypeUtil.getOperationDisplayString(nOperType);

			return szDisplayName;
		}
	}
	
	/**
	 * Scans every OperationTypeData from OperationTypeHelper for one whose non-empty id equals
	 * szOperationId. Returns the empty string when none matches; a null argument also matches
	 * nothing, since equals with null is false.
	 */
	public static String getDisplayName(String szOperationId)
	{
		String szDisplayName = "";

		List listOperationsData = OperationTypeHelper.getOperationTypesData();

		Iterator iter = listOperationsData.iterator();
		while(iter.hasNext())
		{
			OperationTypeData ots = (OperationTypeData) iter.next();
			String szId = ots.getId();

			if(szId!=null && szId.length()>0 && szId.equals(szOperationId)==true)
			{
				// The name comes from the matched entry's database value through
				// getDisplayName(int), not from the entry's own display value, so built-in ids
				// still get their localized bundle text.
				int nOperType = ots.getDbaseValue();

				szDisplayName = Operation.getDisplayName(nOperType);
				
				// Stops at the first match, so if several entries share an id, only the earliest
				// in the helper's list counts.
				break;
			}
		}
		
		return szDisplayName;
	}
	
	/**
	 * Same lookup order as getDisplayName(int), but using the confirm-message map. Ids without an
	 * entry, including ADD, SCAN and PROPERTIES, get whatever TypeUtil.getOperationConfirmMessage
	 * returns.
	 */
	public static String getConfirmMsg(int nOperType)
	{
		String szConfirmMsgResource
			= (String) m_mapInternalConfirmMsg.get(new Integer(nOperType));

		if(szConfirmMsgResource!=null)
		{
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			
			String szConfirmMsg = rb.getString(szConfirmMsgResource);

			return szConfirmMsg;
		}
		else
		{
			String szConfirmMsg = TypeUtil.getOperationConfirmMessage(nOperType);

			return szConfirmMsg;
		}
	}
	
	/**
	 * Uses the task-name map, then falls back to the same TypeUtil display string as
	 * getDisplayName(int). The two methods therefore differ only for ids present in the display
	 * map but absent here.
	 */
	public static String getTaskName(int nOperType)
	{
		String szTaskNameResource
			= (String) m_mapInternalTaskName.get(new Integer(nOperType));

		if(szTaskNameResource!=null)
		{
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			
			String szTaskName = rb.getString(szTaskNameResource);

			return szTaskName;
		}
		else
		{
			String szTaskName = TypeUtil.getOperationDisplayString(nOperType);

			return szTaskName;
		}
	}

	/**
	 * A numeric string is taken as an internal id and replaced by its external value from
	 * TypeMapping. Non-numeric input comes back unchanged, so "abc" gives "abc". If the
	 * TypeMapping call throws, the original string is also returned, because szOperationType is
	 * reassigned only after that call completes.
	 */
	public static String getExternalOperationType(String szType)
	{
		String szOperationType = szType;
		
		try
		{
			// parseInt accepts a leading sign, so "-5" is treated as id -5 and looked up like any
			// other number.
			int nOperType = Integer.parseInt(szType);

			//assume internal id
			szOperationType = TypeMapping.getTypeExtValue(TypeMapping.OPERATION_TYPE,nOperType);
			
		}catch(Exception ex) {
		}
		
		return szOperationType;
	}
	
	/**
	 * Returns null instead of throwing for null or non-numeric ids, so callers must check the
	 * result before unboxing it.
	 */
	public static Integer getOperationIdAsInteger(String szId)
	{
		Integer nOperationId = null;

		try
		{
			nOperationId = new Integer(Integer.parseInt(szId));
		}
		catch(Exception ex) { }
		
		return nOperationId;
	}
	
	/**
	 * Any exception from TypeUtil is swallowed and the empty string returned in place of a rule.
	 */
	public static String getRightsRule(int nOperType)
	{
		String szRightsRule = "";

		try
		{
			szRightsRule = TypeUtil.getOperationRightsRule(nOperType);
		}
		catch(Exception ex) { }
		
		return szRightsRule;
	}
	
	/**
	 * Any exception from TypeUtil is swallowed and null returned. getActionForwardPath treats null
	 * and an empty id alike as no deck.
	 */
	public static String getDeckId(int nOperType)
	{
		String szDeckId = null;

		try
		{
			szDeckId = TypeUtil.getOperationDeckId(nOperType);
		}
		catch(Exception ex) { }
		
		return szDeckId;
	}
	
	/**
	 * Parses the id and delegates to getNmm(int). A non-numeric id returns null without logging,
	 * while a failure inside getNmm(int) is logged there.
	 */
	public static Nmm getNmm(String szOperationId)
	{
		try
		{
			int nOperType = Integer.parseInt(szOperationId);
	
			return getNmm(nOperType);
		}
		catch(Exception ex) { }
	
		return null;
	}
	
	/**
	 * Resolves the NMM through TypeUtil with the injected tranz. Any exception is logged under the
	 * context "getNmmId" and null is returned.
	 */
	public static Nmm getNmm(int nOperType)
	{
		try
		{	
			try
			{
				return TypeUtil.getOperationNmm(tranz,nOperType);
			}
			catch(Exception ex)
			{
				Trace.logError("getNmmId","Unable to get Nmm ",ex);
			}
			return null;
		}finally{
		}
	}
	
	/**
	 * Returns null for the operations that need no forward page. External types get the shared
	 * TYPE_ADD_ON page unless TypeUtil reports a non-empty deck id, in which case the generic
	 * show-gen-page path is used. Built-in ids read their own entry; for example, "19" gives the
	 * multi-device-properties page.
	 */
	public static String getActionForwardPath(String szOperationId)
	{
		int nOperType = getInternalType(szOperationId);
		if(isActionForwardRequired(nOperType)==false)
		{
			return null; //the operation handles the forward
		}
		
		if( TypeMapping.isExternalType(TypeMapping.OPERATION_TYPE, nOperType, -1L) )
	    {
			// check if there's a custom deck 
			String szActionPath = (String) m_mapActionForwardPath.get(new Integer(Operation.TYPE_ADD_ON));
			// getDeckId swallows lookup failures and returns null, which, like an empty deck id,
			// leaves the TYPE_ADD_ON page in place.
			String szDeckId = getDeckId(nOperType);
			if(szDeckId!=null && szDeckId.length()>0)
			{
				// Only the path is switched here; the deck id itself is not appended to it.
				szActionPath = "/protected/units/units/common/properties/show-gen-page.do";
			}
			
			return szActionPath;
	    }
		else
		{
			// A built-in id with no entry in the forward map gives null, the same result as an
			// operation that handles its own forward.
			String szActionPath = (String) m_mapActionForwardPath.get(new Integer(nOperType));
		
			return szActionPath;
		}
	}
	
	/**
	 * Splits external and built-in ids the same way as getActionForwardPath, but without the
	 * forward check, so DELETE and the other no-forward ids still get their class. Ids with
	 * neither an entry in the class map nor an external mapping give null.
	 */
	public static Class getActionClass(String szOperationId)
	{
		int nOperType = getInternalType(szOperationId);
		
		if( TypeMapping.isExternalType(TypeMapping.OPERATION_TYPE, nOperType, -1L) )
	    {			
			Class cAction = (Class) m_mapActionClass.get(new Integer(Operation.TYPE_ADD_ON));
			
			return cAction;
	    }
		else
		{
			Class cAction = (Class) m_mapActionClass.get(new Integer(nOperType));

			return cAction;
		}
	}
	
	//Whether the operation needs a forward page after it is submitted
	public static boolean isActionForwardRequired(int nOperType)
	{
		// Only these five ids skip the forward page. Every other int, TYPE_UNKNOWN and external
		// ids included, returns true.
		if(nOperType==TYPE_DELETE  || nOperType==TYPE_SCAN ||
		   nOperType==TYPE_TOGGLE_VIEW_MODE || nOperType==TYPE_HIDE ||
		   nOperType==TYPE_UNHIDE) 
		{
			return false; //no forward page for these "operations"
		}

		return true;
	}

	//---------------------------------------------------------------------
	//			Methods that gather information from device/controller side 
	//---------------------------------------------------------------------

	//This only applies to controller types
	public static String getDeckIdForAppliance(String szOperationId,Unit unit)
	{
		// For a controller, asks TypeUtil which operation types the unit offers and converts them
		// with OperationTypeHelper. Returns the deck id of the first entry whose id equals
		// szOperationId and whose deck id is non-empty. szOperationId must not be null, since
		// equals is called on it.
		try
		{
			// isController can throw SQLException; that case is logged with the unit's name and
			// the method returns null.
			if(unit.isController()==false)
			{
				return null;
			}

			List listOperTypes = TypeUtil.getOperationTypes(unit);
			
			List listOperationData = OperationTypeHelper.getOperationData(listOperTypes);

			Iterator iter = listOperationData.iterator();

			while(iter.hasNext())
			{
				OperationTypeData ots = (OperationTypeData) iter.next();
				String szId = ots.getId();
				String szDeckId = ots.getDeckId();

				if(szDeckId!=null && szDeckId.length()>0 && szOperationId.equals(szId)==true)
				{
					return szDeckId;
				}
			}
		}
 		catch(NmmOperationException noe) {
			Trace.logError(Operation.TRACE_CONTEXT, "An error has occurred while getting " +
	                "operation information from NMM associated with appliance unit: OID=" + unit.getOid());
		}	
		catch(SQLException sqle) {
			Trace.logError(Operation.TRACE_CONTEXT, "Unable to determine whether unit is a " +
					"controller: " + unit.getName(), sqle);
		}

		return null;
	}
	
	//This only applies to targets
	public static Map getConnPathInfoWithDeckId(String szOperationId,Unit unit)
	{
		// Never returns null. The map stays empty for non-targets, on any logged error, and when
		// no path offers the operation with a deck. On a match it holds exactly the two entries
		// CONN_PATH_KEY and DECK_ID_KEY.
		Map mapConnPathInfo = new HashMap();

		try
		{
			if(unit.isTargetDevice()==false)
			{
				return mapConnPathInfo;
			}
			
			List listTargetOids = new ArrayList();
			listTargetOids.add(new Long(unit.getOid()));
			// The target's oid is wrapped in a one-element list because the helper takes a list of
			// targets.
			List listConnPathsToTargetDevice = UnitSyncConnPathHelper.getConnectionPathsForTargets(-1L, listTargetOids);
						
			//the first connection path whose NMM provides a deck for the operation is used
			Iterator iterConnPaths = listConnPathsToTargetDevice.iterator();
			while(iterConnPaths.hasNext())
			{
				ConnectionPath cp = (ConnectionPath) iterConnPaths.next();
				
				Nmm nmm = ConnectionPathHelper.getNmm(cp);
				if(nmm==null)
				{
					continue; //ignore conn. path if there is no NMM to handle the connection
				}
				
				// Only the target-side segment of the path is passed to TypeUtil, together with
				// the NMM found for the whole path.
				UnitConnection uc = cp.getTargetSideSegment();
				
				List listOperTypes = TypeUtil.getOperationTypes(nmm,uc);
				List listOperationData = OperationTypeHelper.getOperationData(listOperTypes);
	
				Iterator iter = listOperationData.iterator();
	
				while(iter.hasNext())
				{
					OperationTypeData ots = (OperationTypeData) iter.next();
					String szId = ots.getId();
					String szDeckId = ots.getDeckId();
	
					if(szDeckId!=null && szDeckId.length()>0 && szOperationId.equals(szId)==true)
					{
						mapConnPathInfo.put(Operation.CONN_PATH_KEY, cp);
						mapConnPathInfo.put(Operation.DECK_ID_KEY, szDeckId);
						
						// Returns on the first match, so later paths, and later entries on this
						// path, are never examined.
						return mapConnPathInfo;
					}
				}				
			}
 		}
 		catch(SQLException sqle) {
 		
 			Trace.logError(Operation.TRACE_CONTEXT, "A database occurred while getting " +
 				"connections to target device: OID=" + unit.getOid());
 		}	
		catch(NmmOperationException noe) {
			Trace.logError(Operation.TRACE_CONTEXT, "An error has occurred while getting " +
	                "operation information from NMM associated with target device: OID=" + unit.getOid());
		}

		return mapConnPathInfo;
	}
  /**
   * Returns the DeckReference that should be used for the operation on the given target device.
   * The reference holds the deck id, the target device and the controller on the user side
   * of the first connection to the target whose NMM provides a deck for the operation.
   * @param szOperationId the operation id
   * @param unit the target device unit
   * @return the deck reference, or null if no connection provides a deck for the operation
   */
	public static DeckReference getDeckIdForApplianceConnection(String szOperationId,Unit unit)
	{
		// Unlike getConnPathInfoWithDeckId, this walks the direct UnitConnections whose target
		// side is the unit rather than full connection paths. For each connection it tries every
		// NMM TypeUtil lists for that connection's type. An empty connection list gives null
		// without logging.
		try
		{
			//There could be more than one connection to the target
			// device, but we will take the first one that works
			List connsToTarget = UnitConnection.findAllByTargetSideUnit(unit);
			Iterator iterConns = connsToTarget.iterator();
			while(iterConns.hasNext())
			{
				UnitConnection uc = (UnitConnection) iterConns.next();
				// The NMMs are tried in list order, and for each one the operation list is fetched
				// again for this same connection.
				List nmms = TypeUtil.getOwnerNmms(1, uc.getType());
				Iterator nmmIter = nmms.listIterator();
				while(nmmIter.hasNext())
				{
					
					Nmm nmm = (Nmm)nmmIter.next();	
					List listOperTypes = TypeUtil.getOperationTypes(nmm,uc);
					List listOperationData = OperationTypeHelper.getOperationData(listOperTypes);
		
					Iterator iter = listOperationData.iterator();
		
					while(iter.hasNext())
					{
						OperationTypeData ots = (OperationTypeData) iter.next();
						String szId = ots.getId();
						String szDeckId = ots.getDeckId();
		
						if(szDeckId!=null && szDeckId.length()>0 && szOperationId.equals(szId)==true)
						{
							// returns a reference to the target device and it's controller
							DeckReference ref = new DeckReference();
							ref.setDeckId(szDeckId);
							ref.setTarget(unit);
							// The controller recorded is the user-side unit of the matching
							// connection. The order of connections and NMMs therefore decides
							// which controller is chosen when several would match.
							ref.setController(uc.getUserSideUnit());
							return ref;
						}
					}	
				}
			}
		}
 		catch(NmmOperationException noe) {
			Trace.logError(Operation.TRACE_CONTEXT, "An error has occurred while getting " +
	                "operation information from NMM associated with appliance unit: OID=" + unit.getOid());
		}	
		catch(SQLException sqle) {
			Trace.logError(Operation.TRACE_CONTEXT, "Unable to determine whether unit is a " +
					"controller: " + unit.getName(), sqle);
		}

		return null;
	}
	
	/**
	 * Returns true only when the unit has an NMM, that NMM exposes an OperationInterface, and the
	 * interface reports the id as supported. A DSViewException is reported through DebugHelper and
	 * treated as unsupported.
	 */
	public static boolean isSupportedByApplianceNmm(String szOperationId,Unit unit)
	{
		Nmm nmm = unit.getNmm();
		
		if(nmm==null)
		{
			return false;
		}
		
		OperationInterface oi = NmmInterfaceHelper.getOperationInterface(nmm);
		
		if(oi==null)
		{
			return false;
		}
		
		try
		{
			// The string id goes to the NMM unchanged; it is not converted through getInternalType
			// first.
			boolean bIsSupported = oi.isOperationSupported(szOperationId);
			
			return bIsSupported;
			
		}catch(DSViewException de){
			String szMsg = "Unable to determine whether the given operation " + szOperationId + "is supported";
			DebugHelper.showErrorMsg(nmm,TRACE_CONTEXT,szMsg,de);
		}

		return false;
	}
	
	//This should always be called on a controller
	public static List getOperationsFromControllerUnit(Unit unit)
	{
		// Always returns a new list, which is empty when the unit has no NMM or when TypeUtil or
		// OperationTypeHelper throws. In that case the error is reported before any map is added,
		// so no partial results are returned.
		List listOperations = new ArrayList();

		// The NMM serves only to decide whether to query at all and to tag error reports; the
		// operation types themselves are fetched through TypeUtil with the unit.
		Nmm nmm = unit.getNmm();

		if(nmm==null)
		{
			return listOperations;
		}
		
		try
		{
			List listOperTypes = TypeUtil.getOperationTypes(unit);
			List listOperationData = OperationTypeHelper.getOperationData(listOperTypes);
			
			Iterator iter = listOperationData.iterator();
							
			while(iter.hasNext())
			{
				OperationTypeData otd = (OperationTypeData) iter.next();
				
				Map mapData = new HashMap();
				mapData.put(Operation.OPERATION_ID_KEY,otd.getId());
				mapData.put(Operation.DISPLAY_NAME_KEY,otd.getDisplayValue());
				mapData.put(Operation.CONFIRM_MSG_KEY,otd.getConfirmMsg());
				mapData.put(Operation.DECK_ID_KEY,otd.getDeckId());
				// The database value is boxed so the map holds only objects; readers must cast it
				// back to Integer.
				mapData.put(Operation.DBASE_VALUE_KEY,new Integer(otd.getDbaseValue()));
				
				listOperations.add(mapData);
			}

		}
		catch(NmmOperationException noe) {
			String szMsg = "Unable to get operation information for unit: OID=" +
				unit.getOid();
			
			DebugHelper.showErrorMsg(nmm,TRACE_CONTEXT, szMsg);
		}

		return listOperations;
	}
	
	//This should always be called on a target device
	public static List getOperationsFromTargetDevice(Unit unit)
	{
		// Unlike getConnPathInfoWithDeckId, this gathers operations from every connection path to
		// the target, not just the first match. An operation offered by two paths therefore yields
		// two maps, one per path.
		List listOperations = new ArrayList();

		try
		{
			List listTargetOids = new ArrayList();
			listTargetOids.add(new Long(unit.getOid()));
			List listConnPathsToTargetDevice = UnitSyncConnPathHelper.getConnectionPathsForTargets(-1L, listTargetOids);
			
			//A target device can have more than one connection path
			Iterator iterConnPaths = listConnPathsToTargetDevice.iterator();
			while(iterConnPaths.hasNext())
			{
				ConnectionPath cp = (ConnectionPath) iterConnPaths.next();
				
				Nmm nmm = ConnectionPathHelper.getNmm(cp);
				if(nmm==null)
				{
					continue; //ignore conn. path if there is no NMM to handle the connection
				}
				
				UnitConnection uc = cp.getTargetSideSegment();
				
				// A separate try per path means an NMM error on one path is reported and skipped
				// while the remaining paths still contribute.
				try
				{
					List listOperTypes = TypeUtil.getOperationTypes(nmm,uc);
					List listOperationData = OperationTypeHelper.getOperationData(listOperTypes);
					
					Iterator iter = listOperationData.iterator();
									
					while(iter.hasNext())
					{
						OperationTypeData otd = (OperationTypeData) iter.next();
						
						Map mapData = new HashMap();
						mapData.put(Operation.OPERATION_ID_KEY,otd.getId());
						mapData.put(Operation.DISPLAY_NAME_KEY,otd.getDisplayValue());
						mapData.put(Operation.CONFIRM_MSG_KEY,otd.getConfirmMsg());
						mapData.put(Operation.DECK_ID_KEY,otd.getDeckId());
						mapData.put(Operation.DBASE_VALUE_KEY,new Integer(otd.getDbaseValue()));
						// Each map also records the path it came from, so a later step can act
						// through the same connection that reported the operation.
						mapData.put(Operation.CONN_PATH_KEY, cp);
						
						listOperations.add(mapData);
					}
				}
				catch(NmmOperationException noe) {
					String szMsg = "Unable to get operation information for connection path: " +
						cp.toString();
					
					DebugHelper.showErrorMsg(nmm,TRACE_CONTEXT, szMsg);
				}
			}
		}
		catch(SQLException sqle)
		{
			// A database error ends the walk. The list gathered so far is returned, which is empty
			// if the error came from the path lookup itself.
			String szMsg = "Unable to get connection information for unit: OID=" +
				unit.getOid();
			DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg, sqle);
		}
		
		return listOperations;
	}
	

}
