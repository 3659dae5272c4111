/*
 * Struts action behind a unit's virtual media session settings page, which can also switch virtual
 * media access on or off for chosen rips. init finds the unit from the form's oid, checks rights
 * and binds the AMP definition. It also records on the request whether AES is offered and whether
 * the Control feature supports the access operation. completeAction reads the "unit" and
 * "readonly" request attributes that init stores, so init must run first in the same request. It
 * then runs any requested enable/disable operation once per rip index, waits, saves and reloads
 * the AMP data, and builds the sorted, filtered rip table for the page.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.sessions;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * @com.targetRights read=DOMAIN_UNIT_VIEW write=DOMAIN_UNIT_VIEW
 */
public class SessionSettingsVmAction extends AbstractDSViewAction {

    /**
     * The read right decides whether the page is shown at all; the write right decides the
     * read-only flag and whether completeAction saves.
     */
    private static final RightsRule    TARGET_READ_RIGHT  = new RightsRule("UNIT_VIEW");
    private static final RightsRule    TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
    private static final String        AMP_DEFINITION     = "sessionSettingsVm";
    /**
     * In milliseconds, as Thread.sleep expects, so the pause after an operation is eight seconds.
     */
    private static final long          SLEEP_PERIOD       = 8000;
    /**
     * Compared with the form's "action" field in completeAction; any other value performs no
     * operation.
     */
    protected static String            BUTTON_VM_ACCESS_ENABLED               = "setVmAccessEnabled";
    protected static String            BUTTON_VM_ACCESS_DISABLED              = "setVmAccessDisabled";
 
    private static final int           DEFAULT_SESSION_TIMEOUT = 15;

    /**
     * Constructor
     */
    public SessionSettingsVmAction (){
    }

    /**
     * Both rule getters return the same domain-level right; the unit-level checks against the
     * target rights happen separately in init.
     */
    public RightsRule getReadRightsRule (){
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule (){
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Looks up the unit, checks the rights and sets the AMP definition.
     *
     * @param mapping maps action paths to action instances
     * @param form the action form
     * @param errors a container for any errors to be diplayed to the user
     * @param request the request instance
     * @param bInitializeForm true if form should be populated
     *
     */
    public void init (ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm){
        try{
            // A missing or non-Long oid throws here, and the outer catch rethrows it as a
            // RuntimeException.
            Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());

            if (unit == null){
                errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            // Returns before the "unit" attribute is stored, so nothing after this runs for a
            // viewer without the read right.
            if (!TARGET_READ_RIGHT.test(unit)){
                markUnauthorized(request);
                return;
            }

            // completeAction reads this flag to block the enable/disable buttons; when it is
            // absent the page counts as writable.
            if (!TARGET_WRITE_RIGHT.test(unit)){
                request.setAttribute("readonly", true);
            }

            request.setAttribute("unit", unit);

            // set the AMP definition
            Amp amp = (Amp) ((DynaActionForm) form).get("amp");
            // The definition must be bound before completeAction calls save or load on this Amp.
            amp.setDefinition(unit, AMP_DEFINITION);
            
            String  szUnitType = unit.getType();
    		// A non-numeric unit type throws NumberFormatException, which the outer catch turns
    		// into a RuntimeException.
    		int nType = Integer.parseInt(szUnitType);
    		
    		// For example, type 58 gives "aes" = "true" and type 13 gives "false".
    		boolean bAES = isAesSupported(nType);
    		
    		if (bAES)
    			request.setAttribute("aes", "true");
    		else
    			request.setAttribute("aes", "false");

            try {
				Nmm nmm = unit.getNmm();
				
				// When the Control feature is missing the error is only logged and "showVmAccess"
				// stays unset.
				ControlFeatureInterface controlFeature = (ControlFeatureInterface) nmm.getFeatureInterface("Control");
				if (controlFeature != null)
				{
					// The operation name must match the one sent by completeAction, so the page
					// only offers the buttons the unit can carry out.
					boolean isOperationSupported = controlFeature.isOperationSupported("SetVmAccessEnabled", unit);
					if (isOperationSupported == false)
					{
						request.setAttribute("showVmAccess", Boolean.FALSE);
					}
					else
					{
						request.setAttribute("showVmAccess", Boolean.TRUE);
					}
				}
				else
				{
					Trace.logError("ViewIqAdaptorsAction:init", "control feature is null");
				}

			} catch (NmmOperationException noe) {
				// A communication failure adds a page error and returns without rethrowing; the
				// "unit" and "aes" attributes are already set.
				Trace.logError("ViewIqAdaptorsAction:init", "got NmmOperationException checking for delete offline support" + noe);
				errors.add(
					org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
					new ActionError(Amp.COMM_ERROR_KEY));
					return;
			}
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Processes the GET request.
     *
     * @param mapping maps action paths to action instances
     * @param form the action form
     * @param errors a container for any errors to be diplayed to the user
     * @param request the request instance
     *
     * @return the action forward which should be processed next
     */
    public ActionForward startAction (ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request){ 	
        return mapping.getInputForward();
    }

    /**
     * Processes the POST request.
     *
     * @param mapping maps action paths to action instances
     * @param form the action form
     * @param errors a container for any errors to be diplayed to the user
     * @param request the request instance
     */
    public void completeAction (ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request){
        Amp amp = (Amp) ((DynaActionForm) form).get("amp");
        DynaActionForm daf = (DynaActionForm) form;
        Unit unit = (Unit) request.getAttribute("unit");
		// The button name arrives in the form's "action" field.
		String szAction = daf.get("action").toString();
		boolean bOpPerformed = false;

		try {
			User.getThreadUser();
			ControlFeatureInterface controlFeature = (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
			// A missing Control feature counts as a communication failure, so the catch below
			// reports it and skips loading.
			if (controlFeature == null)
				throw new NmmOperationException();
			Boolean bReadOnly = (Boolean) request.getAttribute("readonly");
			// A user without the write right can trigger neither operation, even if the button
			// value is posted.
			boolean bWritable = (bReadOnly == null) || !bReadOnly.booleanValue();
			if (bWritable && szAction.equals(BUTTON_VM_ACCESS_ENABLED)) {
				bOpPerformed = executeOperation(daf, unit, controlFeature, "SetVmAccessEnabled"); 
			} 
			else if (bWritable && szAction.equals(BUTTON_VM_ACCESS_DISABLED)) {
				bOpPerformed = executeOperation(daf, unit, controlFeature, "SetVmAccessDisabled");
			} 
		}
		catch(NmmOperationException noe) {
			errors.add(
				org.apache.struts.action.ActionErrors.GLOBAL_ERROR,
				new ActionError(Amp.COMM_ERROR_KEY));
				// Returning here skips save and load, so no "rips" attribute is set.
				return;
		}

	    // give the unit time to apply the change
	    if (bOpPerformed)
	    {
	    	try {
	    		// Runs only when at least one rip index was sent; an interruption is ignored and
	    		// processing carries on.
	    		Thread.sleep(SLEEP_PERIOD);
	    		} 
	    	catch (InterruptedException ie) {}
		}



        try {
            // Saves only when no error has been recorded and the user holds the write right on the
            // unit.
            if ((errors.size() == 0) && TARGET_WRITE_RIGHT.test(unit))
            {
                if (!isInitializing(request)){
                }

                if (!amp.save()){
                    errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError("errors.amp.save"));
                }
            }

            // Reloads the AMP data so the table shows the values after any save; a failed load is
            // reported as a communication error.
            if (amp.load(false)){
                // get the resource bundle
                ResourceBundle rb = DSViewI18n.getResourceBundle();


				// rip data
				List connections = null;
				try {
					// A lookup failure is only logged; connections stays null and every rip gets
					// an empty target name.
					connections = ConnectionPathHelper.getConnectionPaths(unit);
				} 
				catch (Exception ex) 
				{
					Trace.logError( "SessionSettingsVmAction:completeAction",
							"got DBException checking for connections" + ex);
				}


				ActionUtils.CustomView cv = ActionUtils.getCustomView("units.sessions.vm.settings.allowed");
				// ripId is put in front of the custom view's fields, so filtering also matches on
				// the rip id.
				String szFilterFields = "ripId," + cv.getFields();

				request.setAttribute("viewColumns", cv.getFields());
				request.setAttribute("viewNumItems", new Integer(cv	.getItemsPerPage()));

				// Starts as TRUE and is cleared once any listed rip is neither upgrading nor
				// online.
				request.setAttribute("noOfflineRipExists", Boolean.TRUE);

				// all the display needs to happen in a series of steps
				String szSort = ActionUtils.getParameter(request, "sort", "ripId");
				request.setAttribute("sort", szSort);

				// Each entry is a HashMap of one rip's fields, changed in place below.
				List ripList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("rips"));
				List newRipList = new ArrayList();

				Iterator iter = ripList.iterator();
				String online = rb.getString("data.symbols.ripStatus.online");
				rb.getString("data.symbols.ripStatus.offline");
				String inprogress = rb.getString("data.symbols.ripUpgradeStatus.inProgress");

				// USB2 && PS/2M check.
				String szUsb2InterfaceType = rb.getString("data.symbols.ripInterfaceType.usb2");
				// The interface type symbols come from the resource bundle; a rip with no
				// interface type simply matches neither.
				String szPs2mInterfaceType = rb.getString("data.symbols.ripInterfaceType.ps2m");
				
				while (iter.hasNext()) {
					HashMap map = (HashMap) iter.next();
					// Ranks the rip: "1" upgrading, "2" online, "3" otherwise. Upgrading wins, so
					// a rip that is in progress and online gets "1" and its ripStatus is replaced
					// with the upgrading symbol.
					String overallStatus = "3";
					String ripId = (String) map.get("ripId");
					String upgradeStatus = (String) map.get("ripUpgradeStatus");
					String onlineStatus = (String) map.get("ripStatus");
					
					String szInterfaceType = (String) map.get("ripInterfaceType");
					String szUsbSpeed = (String) map.get("ripUsbSpeed");
					
					// only USB2 and PS/2M rips are displayed
					if (szUsb2InterfaceType.equals(szInterfaceType) || szPs2mInterfaceType.equals(szInterfaceType))
					{
						// now set the overall status
						if (upgradeStatus.equals(inprogress)) {
							overallStatus = "1";
							map.put("ripStatus", rb	.getString("data.symbols.ripStatus.upgrading"));
						} else if (onlineStatus.equals(online)) {
							overallStatus = "2";
						} else {
							request.setAttribute("noOfflineRipExists", Boolean.FALSE);
						}
						map.put("overallStatus", overallStatus);

						// find the connection (if it exists)
						map.put("ripTargetName", "");
						// The first connection path whose rip equals ripId and whose target device
						// has a name supplies ripTargetName.
						if (connections != null) {
							Iterator connIter = connections.iterator();
							while (connIter.hasNext()) {
								ConnectionPath cp = (ConnectionPath) connIter.next();
								String name = (cp.getTargetDevice() == null) ? null : cp.getTargetDevice().getName();
								if (cp.getRip() != null && cp.getRip().equals(ripId) && name != null) {
									map.put("ripTargetName", name);
									break;
								}
							}
						}

						newRipList.add(map);
					}
				}

				// Applies the sort key and the filter fields to the USB2 and PS/2M rips only.
				ripList = ActionUtils.getFilteredList(request, newRipList, szSort, szFilterFields);
				request.setAttribute("rips", ripList);
            }
            else{
                errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            }
        }
        catch (IOException ioe){
            errors.add(org.apache.struts.action.ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
        }
    }

	// unit types that support AES
	boolean isAesSupported(int nType) {
		// Fourteen unit type codes count as AES-capable; any other code returns false.
		if (	(nType == 14)
				|| (nType == 15)
				|| (nType == 16)
				|| (nType == 17)
				|| (nType == 58)
				|| (nType == 59)
				|| (nType == 60)
				|| (nType == 61)
				|| (nType == 12)
				|| (nType == 18)
				|| (nType == 19)
				|| (nType == 65)
				|| (nType == 66)
				|| (nType == 62)	)
		{
				return true;
		} else {
				return false;
		}
	}
	
	/**
	 * Splits the form's "oids" on commas and sends one operation per token, each with a "RipIndex"
	 * parameter. For "3,7" it makes two calls, with RipIndex "3" and "7", and returns true.
	 * StringTokenizer skips empty tokens, so "" or ",," makes no call and returns false, which
	 * also skips the pause. A failure on one index stops the remaining indexes and passes the
	 * exception to completeAction.
	 */
	private boolean executeOperation(DynaActionForm daf, Unit unit, ControlFeatureInterface controlFeature, String szOperation)
		throws NmmOperationException
	{
		boolean bOpPerformed = false;
		String szIndices = daf.get("oids").toString();
		StringTokenizer st = new StringTokenizer(szIndices, ",");
		while (st.hasMoreTokens()) {
			String index = st.nextToken();
			HashMap parms = new HashMap();
			parms.put("RipIndex", index);
			controlFeature.performOperation(unit, szOperation, parms);
			bOpPerformed = true;

		}
		return bOpPerformed;
	}
}
