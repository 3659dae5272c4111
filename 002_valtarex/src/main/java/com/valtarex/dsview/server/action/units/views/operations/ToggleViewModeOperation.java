/*
 * Flips the units view between list and tree display each time it is applied, storing the choice
 * in the saved custom view settings. It applies to any object and any number of selected items,
 * including none, and does not claim exclusivity.
 */
package com.valtarex.dsview.server.action.units.views.operations;

import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperation;
import com.valtarex.dsview.server.framework.elementview.ElementViewOperationCallback;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ToggleViewModeOperation implements ElementViewOperation {

    public ToggleViewModeOperation() {
    }

    public ToggleViewModeOperation(Map mapData) {
        m_operationData = mapData;
    }

    public Object apply(ElementViewNode evn, String[] subset, ElementViewOperationCallback evac) {
    

        try {
            ActionUtils.CustomView cv = ActionUtils.getCustomView("units");
            // An unset ViewType reads as tree, so the first toggle stores list; any stored value
            // other than list also becomes list.
            String szCurView = cv.getProperty("ViewType", "tree");

            if(szCurView.equals("list")) {
            	szCurView = "tree";
            } else {
            	szCurView ="list";
            }

            cv.setProperty("ViewType", szCurView);
            cv.save();
        } catch(SQLException sqle) {
            // A failure while reading or saving the view is reported through the callback, and the
            // method still returns null.
            evac.addError("errors.db");
        }

        return null;

    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isApplicable(Object obj) {
        return true;
    }

    public int getMaxAllowed() {
        return Integer.MAX_VALUE;
    }

    public int getMinAllowed() {
        return 0;
    }
    public boolean isExclusive() {
        return false;
    }


    public void addData(String szKey, Object oValue) {}

    private Map m_operationData = new HashMap();
}
