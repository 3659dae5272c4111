/*
 * Defines the shared integer codes for power-device types and statuses, plus display labels.
 * DsrPowerManagementSupport maps the unit's protocol names and status strings onto these codes,
 * and PMD_STATUS_NOT_FOUND (0) serves as its fallback status.
 */
package com.valtarex.dsview.server.nmms.powermanagement;

public interface PowerManagementConstants
{
    int NO_PMD_TYPE = -1;
    int PMD_TYPE_SPC = 1;
    int PMD_TYPE_SERVERTECH = 2;
    int PMD_TYPE_BAYTECH = 3;
    int NO_PMD_TYPE_STANDARD = 4;
    int NO_PMD_TYPE_CLI = 5;
    int PMD_TYPE_CYCLADES = 6;
    
    public static final String PMD_TYPE_SPC_LABEL = "SPC";
    public static final String PMD_TYPE_SERVERTECH_LABEL = "SERVERTECH";
    public static final String PMD_TYPE_BAYTECH_LABEL = "BAYTECH";
    public static final String PMD_TYPE_CYCLADES_LABEL = "CYCLADES";

    int PMD_STATUS_NOT_FOUND = 0;
    int PMD_STATUS_PENDING   = 1;
    int PMD_STATUS_OFFLINE   = 2;
    int PMD_STATUS_ONLINE    = 3;
    int PMD_STATUS_LOGINERR  = 4;
}
