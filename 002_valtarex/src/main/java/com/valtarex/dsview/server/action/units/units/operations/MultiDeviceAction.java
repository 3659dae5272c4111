package com.valtarex.dsview.server.action.units.units.operations;

import com.valtarex.dsview.server.action.units.views.AbstractUnitViewAction;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;

/**
 * Unit view action for operations on multiple devices.
 */

public class MultiDeviceAction extends  AbstractUnitViewAction
{

    protected void processView(ActionForm form, ActionErrors errors,
            HttpServletRequest request, ElementViewNode evn, Object opResult)
    {
        // nothing to prepare for this view
    }
}
