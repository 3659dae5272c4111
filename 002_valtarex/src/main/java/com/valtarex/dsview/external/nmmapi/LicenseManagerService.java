/*
 * Lets add-ons read license details, test licensing, list licenses, and reserve and release them,
 * keyed by a status map.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface LicenseManagerService
{
    public Map licenseInfo(Map status) throws DSViewException;

    public boolean isLicensed(Map status, Map options) throws DSViewException;

    public List query(Map status, Map options) throws DSViewException;

    /**
     * Reports the reservation outcome as a boolean, while release returns nothing.
     */
    public boolean reserve(Map status, Map options) throws DSViewException;

    public void release(Map status, Map options) throws DSViewException;
}
