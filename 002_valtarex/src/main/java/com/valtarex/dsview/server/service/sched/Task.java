package com.valtarex.dsview.server.service.sched;

import java.io.Serializable;

/**
 * The Interface Task. 
 * 
 */
public interface Task extends Serializable 
{

	/** The Constant DB_SYNC_TASK_ID. */
	public static final int DB_SYNC_TASK_ID = 1;
	
	/** The Constant AUDIT_CLEANUP_TASK_ID. */
	public static final int AUDIT_CLEANUP_TASK_ID = 2;
	
	/** The Constant BACKUP_SYSTEM_TASK_ID. */
	public static final int BACKUP_SYSTEM_TASK_ID = 3;
	
	/** The Constant CONFIG_TRAPS_TASK_ID. */
	public static final int CONFIG_TRAPS_TASK_ID = 4;

	/** The Constant CONTROL_TD_POWER_TASK_ID. */
	public static final int CONTROL_TD_POWER_TASK_ID = 5;
	
	/** The Constant MIGRATE_UNITS_TASK_ID. */
	public static final int MIGRATE_UNITS_TASK_ID = 6;
	
	/** The Constant EXPORT_AUDIT_LOG_TASK_ID. */
	public static final int EXPORT_AUDIT_LOG_TASK_ID = 7;
	
	/** The Constant UPGRADE_FIRMWARE_TASK_ID. */
	public static final int UPGRADE_FIRMWARE_TASK_ID = 8;
	
	/** The Constant VALIDATE_EXT_ACCOUNTS_TASK_ID. */
	public static final int VALIDATE_EXT_ACCOUNTS_TASK_ID = 9;
	
	/** The Constant IPMI_CHASSIS_CONTROL_TASK_ID. */
	public static final int IPMI_CHASSIS_CONTROL_TASK_ID = 10;
	
	/** The Constant REBOOT_APPLIANCE_TASK_ID. */
	public static final int REBOOT_APPLIANCE_TASK_ID = 11;

	/** The Constant PUSH_PULL_NAMES_TASK_ID. */
	public static final int PUSH_PULL_NAMES_TASK_ID = 12;

	/** The Constant SHOW_VERSIONS_TASK_ID. */
	public static final int SHOW_VERSIONS_TASK_ID = 13;

	/** The Constant TEST_MODEM_TASK_ID. */
	public static final int TEST_MODEM_TASK_ID = 14;

	/** The Constant UPDATE_TOPOLOGY_TASK_ID. */
	public static final int UPDATE_TOPOLOGY_TASK_ID = 15;

	/** The Constant PULL_NAMES_TASK_ID. */
	public static final int PULL_NAMES_TASK_ID = 16;
	
	/** The Constant PLUGIN_BACKUP_TASK_ID. */
	public static final int PLUGIN_BACKUP_TASK_ID = 17;

	/** The Constant PLUGIN_MAINTENANCE_TASK_ID. */
	public static final int PLUGIN_MAINTENANCE_TASK_ID = 18;

	/** The Constant EXPORT_ASSET_REPORT_TASK_ID. */
	public static final int EXPORT_ASSET_REPORT_TASK_ID = 19;

	/** The Constant EXPORT_USAGE_REPORT_TASK_ID. */
	public static final int EXPORT_USAGE_REPORT_TASK_ID = 20;
	
	/** The Constant SAVE_ACS_CONFIG_TASK_ID */
	public static final int SAVE_ACS_CONFIG_TASK_ID = 22;
	
	/**
	 * Run the specified task.
	 *
	 * @throws TaskException the task exception
	 */
	public void run() throws TaskException;
	
	/**
	 * Stop the specified task.
	 */
	public void stop();
}
