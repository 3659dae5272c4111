package com.valtarex.genericPduPlugin.nmms.interfaces;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;

import java.sql.Connection;
import java.util.List;

/**
 * Filters a given list of candidate tool actions; this interface also brings in the constants of
 * DSViewConstantsInterface.
 */
public interface ToolActionFeatureInterface extends FeatureInterface, DSViewConstantsInterface
{
    String FEATURE_NAME = "ToolAction";

    /*
     * getToolActions
     * This method with allow for the plugin to return a list of all 
     * valid optional unit actions, that might be displayed, as they
     * are supported by the connection.
     * toolActions is a list of all potential ToolActions and the plugin
     * should not add to this list, but only remove actions, which are
     * not valid actions and add the action object to the returned list.
     */
    public List getToolActions(Connection conn, Unit unit, List toolActions);
}
