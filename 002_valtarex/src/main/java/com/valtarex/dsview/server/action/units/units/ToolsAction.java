/*
 * Struts action for the unit tools page. It asks for DOMAIN_UNIT_VIEW to read and DOMAIN_UNIT_EDIT
 * to write, tells the page through the windows request attribute whether the server runs on
 * Windows, and starts by returning the mapping's input forward.
 */
package com.valtarex.dsview.server.action.units.units;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ToolsAction extends AbstractDSViewAction 
{

	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}
	
	public RightsRule getWriteRightsRule()
	{
        return new RightsRule("DOMAIN_UNIT_EDIT");
    }
    
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{	
		boolean isWindows = OS.isWindows();
		Trace.logInfo("ToolsAction:completeAction", "Server running on Windows = " + isWindows);
		// Wrapped as a Boolean object because request attributes hold objects; the value is also
		// logged as info.
		request.setAttribute("windows", new Boolean(isWindows));
	}
	
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
	return mapping.getInputForward();
	}
	
}
