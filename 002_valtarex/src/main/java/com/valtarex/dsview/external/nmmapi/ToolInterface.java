/*
 * Declares the tool feature an add-on hands out through NmmAddOnInterface. It also inherits
 * DSViewConstantsInterface.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

public interface ToolInterface extends NmmAddOnFeatureInterface, DSViewConstantsInterface
{
    /**
     * This method and performToolSetup declare no checked exception, unlike the two support checks
     * below.
     */
    public List getToolList(Map status, Map session);

    public Map performToolSetup(Map status, Map session, Map options);

    public boolean isToolSupported(String toolCode, Map status) 
        throws DSViewException;

    /**
     * Extends isToolSupported with an options map and a superParams map.
     */
    public boolean isToolSupportedByTarget(String toolCode, Map status, 
                                           Map options, Map superParams) 
        throws DSViewException;
}
