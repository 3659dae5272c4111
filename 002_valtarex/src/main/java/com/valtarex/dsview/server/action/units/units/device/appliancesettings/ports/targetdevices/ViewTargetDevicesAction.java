package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.targetdevices;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.PushPullHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.unitstatus.unitsync.UnitSyncConnPathHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Lists the target devices reached through an appliance's servers and pushes or pulls names for
 * the selected connection paths.
 */
public class ViewTargetDevicesAction extends AbstractDSViewAction
{
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule( "UNIT_CONFIGURE");

	public RightsRule getReadRightsRule()
	{
		return new RightsRule( "DOMAIN_UNIT_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule( "DOMAIN_UNIT_VIEW");
	}

	/**
	 * Custom init
	 */
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{

		try
		{
			Unit unit = Unit.find(((Long)((DynaActionForm)form).get("oid")).longValue());
			if(unit == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
				markInError(request);
				return;
			}

            // Users without configure right still see the list, but with "readonly" set.
            if (!TARGET_READ_RIGHT.test(unit))
            {
                markUnauthorized(request);
                return;
            }

            if ( !TARGET_WRITE_RIGHT.test( unit))
            {
                request.setAttribute("readonly", Boolean.TRUE);
            }

			request.setAttribute("unit", unit);
		}
		catch(Exception e)
		{
			// Any failure, a database error included, is rethrown unchecked instead of being
			// reported as a form error.
			throw new RuntimeException(e);
		}
	}

	/**
	 * ActionView Function
	 */
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		return mapping.getInputForward();
	}

	/**
	 * ViewAction Function
	 */
	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		User user = User.getThreadUser();
		Unit unit = (Unit)request.getAttribute("unit");
		DynaActionForm daf = (DynaActionForm)form;
		String action = (String)daf.get("action");

		/**
		 * Selected Connection Path ID from JSP page
		 */
		String szSelectedConnPathIds = (String)daf.get("oids");

		// Clear the errors, added from init, custom start
		errors.clear();
		
		// Only the first character of this message is used, as the separator in connection path
		// ids.
		ResourceBundle rb = DSViewI18n.getResourceBundle();
		String szPortToPort = rb.getString("connectionPath.portToPort");
		
		if ((szSelectedConnPathIds != null)
				&& (szSelectedConnPathIds.length() > 0))
		{
			try
			{
				// "oids" is a comma-separated list of connection path ids picked on the page.
				List listSelectedConnPathIds = PushPullHelper.getListFromCommaSeparatedString( szSelectedConnPathIds);
				List listConnPaths = PushPullHelper.getConnPathsFromConnPathIds(unit, listSelectedConnPathIds);

				// Names are pushed or pulled only by users who may configure the unit. An unknown
				// or absent action does nothing.
				if (!TARGET_WRITE_RIGHT.test( unit))
				{
					// Names are only pushed or pulled by users who may configure the unit
				}
				else if (action != null && action.compareTo("pullNames") == 0)
				{
					HashMap hmOptions = new HashMap();
					hmOptions.put("updateAllNamesOption", Boolean.FALSE);
					hmOptions.put("applyLowestPortRuleOption", Boolean.FALSE);
					PushPullHelper.pullNames( unit, user, listConnPaths, hmOptions, errors);
				}
				else if (action != null && action.compareTo("pushNames") == 0)
				{
					PushPullHelper.pushNames(unit, user, listConnPaths, errors);
				}
			}
			catch ( SQLException sqle){
				// A database error stops before the Amp load, so the target list is not built on
				// this request.
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				// Return now, skipping the Amp load
				return;
			}
		}

		/*
		 * This next section is performed regardless of whether
		 * any updates were applied to any selected targets
		 */

		// Create the Amp
		Amp amp = new Amp();
		// Set up the Amp's initial state
		amp.setDefinition(unit, "targetDevicesView");
		request.setAttribute("currOid", new Long(unit.getOid()));

		try
		{
			// The list and the push/pull flags are set only when the load succeeds. Otherwise only
			// an Amp error is recorded.
			if (amp.load(true))
			{
				// Get the custom view specified by the configuration
				ActionUtils.CustomView cv = ActionUtils.getCustomView("units.appliance.targetDevices");
				request.setAttribute("viewColumns", cv.getFields());
				request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
				// Define the list of fields which can be filtered on
				String szFilterFields = "serverServerName,unitName," + cv.getFields();
				// Get the field to sort on
				String szSort = ActionUtils.getParameter(request, "sort", "serverServerName");
				request.setAttribute("sort", szSort);
				// This will create a list which has an element coresponding to each element in the map, each list element has, as a bean, the data for that element
				List serverList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("servers"));

				List lstConnPaths = null;
				try
				{
					// A database error leaves the paths null, so the rows keep only their Amp data
					// with no unit or connection columns.
					lstConnPaths = ConnectionPathHelper.getConnectionPaths(unit);
				}
				catch (SQLException sqe)
				{
				}

				if (!serverList.isEmpty())
				{
					Iterator iter = serverList.iterator();

					while (iter.hasNext())
					{
						HashMap map = (HashMap) iter.next();
						String szRipID = (String) map.get("serverRipID");
						Integer nChannel = (Integer) map.get("serverSwitchChannel");

						if (lstConnPaths != null)
						{
							Iterator iter2 = lstConnPaths.iterator();
							while (iter2.hasNext())
							{
								ConnectionPath cp = (ConnectionPath) iter2.next();
								
								String szConnPathIdToTarget = UnitSyncConnPathHelper.getConnPathIdToTarget(cp);
								// Commas in the id become the port-to-port separator, which keeps
								// the id from being split as an entry in the comma-separated
								// "oids" list.
								szConnPathIdToTarget = szConnPathIdToTarget.replace(',', szPortToPort.charAt(0));
								
								try
								{
									// A row matches a path with the same RIP id and either channel
									// 0 or the same cascade port.
									if (cp.getRip() != null && cp.getRip().compareTo(szRipID) == 0)
									{
										UnitConnection ucFromRip = cp.getTargetSideSegment();
										if (ucFromRip != null)
										{
											// Compare the cascade channel (for a cascaded
											// device)
											if ((nChannel.intValue() == 0) || (nChannel.intValue() == cp.getCascadePort()))
											{
												// Channel 0 means the target is not cascaded, so the
												// channel cell is blanked.
												if(nChannel.intValue() == 0)
													map.put("serverSwitchChannel", "");


												Unit targetUnit = ucFromRip.getTargetSideUnit();
												if(targetUnit != null){
													map.put("unitName", targetUnit.getName());
													map.put("targetOid", "" + targetUnit.getOid());
												}else{
													map.put("unitName", "");
													// A "targetOid" of -1 marks a connection with no
													// target unit.
													map.put("targetOid", "-1");
												}

												map.put("connection", cp.getDisplayNameLong());

												map.put("connPathId", szConnPathIdToTarget);
												// Only the first matching path fills the row. Rows
												// with no match keep only their Amp fields.
												break;
											} // end if
										} // end if
									}
								} catch (SQLException sqe){
								}
							}
						}
					} // end while
				}

				// will go through the list and only pick out the elements matching the filter and throw the rest away
				serverList = ActionUtils.getFilteredList( request, serverList, szSort, szFilterFields);


				// Put the final form of the list in the request
				request.setAttribute("targets", serverList);
				
				// Whether "nameChangedCounter" exists in the Amp map is passed to both flag
				// helpers.
				AmpValue nameChange = amp.getAmpMap().getAmpValue("nameChangedCounter");
				request.setAttribute("pushNamesFlag", new Boolean( PushPullHelper.getPushNameFlag(unit, user, (nameChange != null))) );
				request.setAttribute("pullNamesFlag", new Boolean( PushPullHelper.getPullNameFlag(unit, user,(nameChange != null))));
				
				// Load the current oid into the form
				daf.set("oid", new Long(unit.getOid()));
			}
			else
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
			}
		}
		catch(IOException ioe)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.ERROR_KEY));
		}
	}
}
