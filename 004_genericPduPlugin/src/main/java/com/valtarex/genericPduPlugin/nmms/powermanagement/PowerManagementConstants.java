package com.valtarex.genericPduPlugin.nmms.powermanagement;

/**
 * Constants for use in power management.
 */
public interface PowerManagementConstants{

	/** Value used when no PMD type is applicable to an operation. */
	public static final int NO_PMD_TYPE = -1;

	/** SPC power device type */
	public static final int PMD_TYPE_SPC = 1;

	/** Server Technology power device type */
	public static final int PMD_TYPE_SERVERTECH = 2;

	/** Bay Technology RPC power device type */
	public static final int PMD_TYPE_BAYTECH = 3;

	/** This is used when tunnelling is available (meaning the MIB is at the
	required level), but the port is being flagged for no PMD type. */
	public static final int NO_PMD_TYPE_STANDARD = 4;

	/** This is used when the port is configured to accept PMD commands via
	a CLI (as opposed to ASMP, which is the standard one). */
	public static final int NO_PMD_TYPE_CLI = 5;

	/** Cyclades power device type. */
	public static final int PMD_TYPE_CYCLADES = 6;

	/**
	 * The label constants are strings and are not tied to the PMD type numbers above by anything
	 * in this file.
	 */
	public static final String PMD_TYPE_SPC_LABEL = "SPC";

	public static final String PMD_TYPE_SERVERTECH_LABEL = "SERVERTECH";

	public static final String PMD_TYPE_BAYTECH_LABEL = "BAYTECH";

	public static final String PMD_TYPE_CYCLADES_LABEL = "CYCLADES";

	/** Option presented in Power Management wizard causing a power unit to get
	deleted and the user to get warned about connections going offline. */
	public static final String POWER_MANAGEMENT_WIZARD_REMOVE_OFFLINE_CONN_OPTION =
	"powerManagementWizardRemoveOfflineConnOption";

    /** Option presented in Power Management wizard to delete TDS. */
    public static final String POWER_MANAGEMENT_WIZARD_DELETE_TDS_OPTION =
    "powerManagementWizardDeleteTdsOption";

	/** Option presented in Power Management wizard to merge the power device models */
	public static final String POWER_MANAGEMENT_WIZARD_MERGE_OPTION =
	"powerManagementWizardMergeOption";

	/** Option presented in Power Management wizard to preserve the connection to the power device */
	public static final String POWER_MANAGEMENT_WIZARD_POWER_CONN_OPTION =
	"powerManagementWizardPowerConnOption";

	/** Power management device status could not be found. */
	public static final int PMD_STATUS_NOT_FOUND = 0;

	/** Power management device is pending. */
	public static final int PMD_STATUS_PENDING = 1;

	/** Power management device is offline, meaning the PMD cannot be reached. */
	public static final int PMD_STATUS_OFFLINE = 2;

	/** Power management device is online, meaning the PMD is operational. */
	public static final int PMD_STATUS_ONLINE = 3;

	/** Power management device reports a login error. */
	public static final int PMD_STATUS_LOGINERR = 4;

} // end PowerManagementConstants interface
