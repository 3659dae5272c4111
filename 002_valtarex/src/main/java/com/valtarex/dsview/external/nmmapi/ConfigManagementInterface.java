/*
 * Declares the configuration-management feature an add-on hands out through
 * NmmAddOnInterface.getConfigManagementInterface. Extending the marker interface puts it in the
 * same family as the other feature interfaces. Every call passes untyped maps or lists and reports
 * failure only through the checked DSViewException.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface ConfigManagementInterface extends NmmAddOnFeatureInterface
{
    /**
     * Returns a raw List, so callers must cast its entries.
     */
    public List discovery(Map criteria, Map options) throws DSViewException;

    public List discoveryByRange(Map range, Map options) 
        throws DSViewException;

    public Map getIndicators(Map element) throws DSViewException;

    public Map pushNames(Map status, Map names) throws DSViewException;

    public Map enroll(Map element, Map session) throws DSViewException;

    /**
     * Returns nothing, so a failed de-enrollment shows only as the exception.
     */
    public void deenroll(Map element) throws DSViewException;

    public Map pullFile(Map status, Map session, Map options) 
        throws DSViewException;

    public Map pushFile(Map status, Map session, Map options) 
        throws DSViewException;

    /**
     * Takes source and target maps and returns nothing, so failure is reported only by the
     * exception.
     */
    public void migrate(Map from, Map to) throws DSViewException;

    public Map getData(Map status, Map session, List dataTypes) 
        throws DSViewException;

    public Map getExtendedData(Map status, Map session, Map options) 
        throws DSViewException;
}
