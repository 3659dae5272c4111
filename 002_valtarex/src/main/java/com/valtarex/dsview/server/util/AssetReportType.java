/*
 * Mutable holder for one of the asset report kinds named by the constants below. It starts as
 * ASSET_APPLIANCE_MODELS.
 */
package com.valtarex.dsview.server.util;

public class AssetReportType
{
    public static final int ASSET_APPLIANCE_MODELS = 0;
    public static final int ASSET_TARGET_DEVICES = 1;
    public static final int ASSET_UNITS = 2;
    public static final int ASSET_PORT_TYPES = 3;
    public static final int ASSET_APPLIANCE_VERSIONS = 4;

    int m_nType = ASSET_APPLIANCE_MODELS;

    public int getType()
    {
        return m_nType;
    }

    /**
     * Any int is accepted; the value is not checked against the constants.
     */
    public void setType(int nType)
    {
        m_nType = nType;
    }

}
