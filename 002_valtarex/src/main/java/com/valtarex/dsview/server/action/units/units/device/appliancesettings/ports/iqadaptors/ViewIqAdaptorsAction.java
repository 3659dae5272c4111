/*
 * Lists the adaptors ("rips") of one unit and runs control operations on them through the unit's
 * "Control" feature interface. init finds the unit, checks rights and asks the feature which
 * operations are supported, setting the "showOffline", "setUsbSpeedToFull" and "setUsbSpeedToHi"
 * request flags. completeAction reads the "unit" attribute stored by init. If the user may
 * configure the unit, it runs the operation named by the form's "action", then pauses for
 * SLEEP_PERIOD. It then loads the "iqAdaptorView" data and derives per-rip display fields. Finally
 * it filters and sorts the list and stores it as "rips".
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.iqadaptors;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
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

public class ViewIqAdaptorsAction extends AbstractDSViewAction
{
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
    /**
     * Pause after an operation, in milliseconds. It defaults to 2000 and can be overridden by the
     * system property ViewIqAdaptorsAction.SLEEP_PERIOD.
     */
    private static final long SLEEP_PERIOD = Long.getLong("ViewIqAdaptorsAction.SLEEP_PERIOD", 2000l);

    /**
     * These button values are compared against the form's "action" field in completeAction.
     */
    protected static String BUTTON_UPGRADE = "Upgrade";
    protected static String BUTTON_DELETE = "Delete";
    protected static String BUTTON_SETUSBSPEEDTOFULL = "setUsbSpeedToFull";
    protected static String BUTTON_SETUSBSPEEDTOHI = "setUsbSpeedToHi";
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
        DynaActionForm daf = (DynaActionForm) form;
        Unit unit = null;
		try
		{
            unit  = Unit.find(((Long) daf.get("oid")).longValue());
        }
        catch (SQLException e)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return;
        }
        // Set before the null check, so the attribute may hold null when the unit was not found.
        request.setAttribute("unit", unit);
        User.getThreadUser();

        if (unit == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
            markInError(request);
            return;
        }

		// Without the view right nothing else is computed; without the configure right the page is
		// only marked readonly.
		if (!TARGET_READ_RIGHT.test(unit))
		{
			markUnauthorized(request);
			return;
		}

		if (!TARGET_WRITE_RIGHT.test(unit))
		{
			request.setAttribute("readonly", Boolean.TRUE);
		}

		// add the delete all offline rips button if necessary
		try
        {
			Nmm nmm = unit.getNmm();
			ControlFeatureInterface controlFeature = (ControlFeatureInterface) nmm.getFeatureInterface("Control");
			// When the unit has no Control feature, the error is only logged and none of the three
			// flags are set.
			if (controlFeature != null)
			{
				// Each supported operation sets its flag to TRUE and each unsupported one to
				// FALSE, so the page can tell the two cases apart.
				boolean isOperationSupported = controlFeature.isOperationSupported("DeleteOfflineRips", unit);
				if (!isOperationSupported)
				{
					request.setAttribute("showOffline", Boolean.FALSE);
				}
				else
				{
					request.setAttribute("showOffline", Boolean.TRUE);
				}
				isOperationSupported = controlFeature.isOperationSupported("SetUsbSpeedToFull", unit);
				if (isOperationSupported)
				{
					request.setAttribute("setUsbSpeedToFull", Boolean.TRUE);
				}
				else
				{
					request.setAttribute("setUsbSpeedToFull", Boolean.FALSE);
				}
				isOperationSupported = controlFeature.isOperationSupported("SetUsbSpeedToHi", unit);
				if (isOperationSupported)
				{
					request.setAttribute("setUsbSpeedToHi", Boolean.TRUE);
				}
				else
				{
					request.setAttribute("setUsbSpeedToHi", Boolean.FALSE);
				}
			}
			else
			{
				Trace.logError("ViewIqAdaptorsAction:init", "control feature is null");
			}
        }
        catch (NmmOperationException noe)
        {
        	Trace.logError("ViewIqAdaptorsAction:init", "got NmmOperationException checking for delete offline support" + noe);
            // A failure talking to the unit is reported as a communication error, and init stops
            // there.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            return;
        }
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
    	return mapping.getInputForward();
    }

	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
        Unit unit = (Unit) request.getAttribute("unit");
        request.getParameter("type");

        DynaActionForm daf = (DynaActionForm) form;
        String szAction = daf.get("action").toString();
        boolean bOpPerformed = false;
        ControlFeatureInterface controlFeature = null;

        try
        {
            // get our thread user and get the control feature interface
            User.getThreadUser();
            controlFeature = (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
            // A missing Control feature is routed into the same communication-error handling as a
            // failed operation.
            if (controlFeature == null) throw new NmmOperationException();

            // Without the configure right no operation runs, and the list below is simply
            // reloaded.
            if (TARGET_WRITE_RIGHT.test(unit))
            {
                if (szAction.equals(BUTTON_DELETE))
                {
                    // Deleting offline rips acts on the whole unit and takes no parameters.
                    controlFeature.performOperation(unit, "DeleteOfflineRips", null);
                    bOpPerformed = true;
                }
                else if (szAction.equals(BUTTON_UPGRADE))
                {
                	bOpPerformed = executeOperation(daf, unit, controlFeature, "UpgradeRip");
                }
                else if (szAction.equals(BUTTON_SETUSBSPEEDTOFULL))
                {
                	bOpPerformed = executeOperation(daf, unit, controlFeature, "SetUsbSpeedToFull");
                }
                else if (szAction.equals(BUTTON_SETUSBSPEEDTOHI))
                {
                	bOpPerformed = executeOperation(daf, unit, controlFeature, "SetUsbSpeedToHi");
                }
            }
        }
        catch (NmmOperationException noe)
        {
            // Returns before loading the list, so no "rips" attribute is set on this path.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            return;
        }
        // The pause happens only when at least one operation was sent, and an interrupt just ends
        // it early.
        if (bOpPerformed)
        {
	        try
			{
				Thread.sleep(SLEEP_PERIOD);
			}
	        catch (InterruptedException ie) { }
		}

        // A new Amp is built on every request, independent of the form.
        Amp amp = new Amp();
        amp.setDefinition(unit, "iqAdaptorView");
        try
        {
            if (amp.load(false))
            {
                ResourceBundle rb = DSViewI18n.getResourceBundle();
                ActionUtils.CustomView cv = ActionUtils.getCustomView("unit.amp.ports.iqAdaptor");
                // Filtering always covers ripId in addition to the columns of the custom view.
                String szFilterFields = "ripId," + cv.getFields();
                request.setAttribute("viewColumns", cv.getFields());
                request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
                // Starts TRUE; the loop sets it to FALSE as soon as any rip is neither upgrading
                // nor online.
                request.setAttribute("noOfflineRipExists", Boolean.TRUE);

                // Sorts by ripId when the request gives no "sort" parameter.
                String szSort = ActionUtils.getParameter(request, "sort", "ripId");
                request.setAttribute("sort", szSort);
                List ripList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("rips"));
                Iterator iter = ripList.iterator();
                // The rip values are compared against these localized symbol strings from the
                // resource bundle.
                String szUnknownSwitch = rb.getString("data.symbols.ripSwitchType.unknownType");
                String online = rb.getString("data.symbols.ripStatus.online");
                rb.getString("data.symbols.ripStatus.offline");
                String inprogress = rb.getString("data.symbols.ripUpgradeStatus.inProgress");
                
                String szUsb2InterfaceType = rb.getString("data.symbols.ripInterfaceType.usb2");
                String szPs2mInterfaceType = rb.getString("data.symbols.ripInterfaceType.ps2m");
                
                while (iter.hasNext())
                {
                    HashMap map = (HashMap) iter.next();
                    // "3" means neither upgrading nor online. An in-progress upgrade wins over
                    // online, so a rip that is both gets "1" and its status is shown as upgrading;
                    // an online rip that is not upgrading gets "2".
                    String overallStatus = "3";
                    String upgradeStatus = (String) map.get("ripUpgradeStatus");
                    String onlineStatus = (String) map.get("ripStatus");
                    String szSwitchType = (String)  map.get("ripSwitchType");
                    String szInterfaceType = (String) map.get("ripInterfaceType");
                    String szUsbSpeed = (String) map.get("ripUsbSpeed");
                    // Same cascade lookup as the single-adaptor page: it matches connections whose
                    // user side is this unit and whose connection id equals the rip's ripId.
                    if (szSwitchType.equals(szUnknownSwitch))
                    {
                        //try to get it from a cascade unit...
                        try
                        {
                            UnitConnection uc = UnitConnection.find("m_lUserSideUnitId = ? AND m_szConnectionId = ? AND m_nType = ?",
                                    new Object[]{unit, map.get("ripId"), new Integer(1)});
                            if (uc != null)
                            {
                                Unit cascade = uc.getTargetSideUnit();
                                if (cascade != null && cascade.isCascadeDevice())
                                {
                                    map.put("ripSwitchType" , cascade.getDisplayType());
                                }
                            }
                        }
                        catch (SQLException sqle)
                        {}
                    }
                    if (upgradeStatus.equals(inprogress))
                    {
                        overallStatus = "1";
                        map.put("ripStatus", rb.getString("data.symbols.ripStatus.upgrading"));
                    }
                    else if (onlineStatus.equals(online))
                    {
                        overallStatus = "2";
                    }
                    else
                    {
                        request.setAttribute("noOfflineRipExists", Boolean.FALSE);
                    }
                    map.put("overallStatus", overallStatus);
                    
                    // Speed change is offered only for usb2 or ps2m interfaces that report a USB
                    // speed. For any other interface, a reported speed is blanked so the page
                    // shows none.
                    if (szUsb2InterfaceType.equals(szInterfaceType) || szPs2mInterfaceType.equals(szInterfaceType))
                	{
                    	if (szUsbSpeed != null)
                    	{
            				map.put("usbSpeedChangeSupported", Boolean.TRUE);
                    	}
                    	else
                    	{
            				map.put("usbSpeedChangeSupported", Boolean.FALSE);
                    	}
                	}
                	else
                	{
        				map.put("usbSpeedChangeSupported", Boolean.FALSE);
        				if (szUsbSpeed != null)
                    	{
                    		map.put("ripUsbSpeed", "");
                    	}
                	}
                }
                // Runs after the derived fields are added, so "overallStatus" and
                // "usbSpeedChangeSupported" are already in each map.
                ripList = ActionUtils.getFilteredList(request, ripList, szSort, szFilterFields);
                request.setAttribute("rips", ripList);
            }
            else errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
        }
        catch (IOException ioe)
        {
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
        }
	}

	/**
	 * Sends one operation per comma-separated index in the form's "oids", each with a "RipIndex"
	 * parameter. For example, "3,7" gives two calls. An empty value yields no tokens and returns
	 * false, so no pause follows. If one call throws, the remaining indices are skipped.
	 */
	private boolean executeOperation(DynaActionForm daf, Unit unit, ControlFeatureInterface controlFeature, String szOperation) throws NmmOperationException 
	{
        boolean bOpPerformed = false;
        String szIndices = daf.get("oids").toString();
        StringTokenizer st = new StringTokenizer(szIndices,",");
        while (st.hasMoreTokens())
        {
        	String index = st.nextToken();
        	HashMap parms = new HashMap();
        	parms.put("RipIndex",index);
        	controlFeature.performOperation(unit, szOperation, parms);
        	bOpPerformed = true;
        }
        return bOpPerformed;
	}
}
