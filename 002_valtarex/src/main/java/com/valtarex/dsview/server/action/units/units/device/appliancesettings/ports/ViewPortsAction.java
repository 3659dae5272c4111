/*
 * Backs a unit's appliance ports page. init finds the unit from the form's oid, enforces
 * unit-level view rights, marks the page read-only without configure rights, and stores the unit
 * on the request; startAction only returns the input page. completeAction first pushes or pulls
 * names for any selected ports. It then loads the unit's "portsView" Amp and turns each port into
 * a display row with a readable label, blanked settings for single-function port types, and the
 * linked database unit's name and oid. Finally it filters and sorts the rows and sets the
 * push/pull availability flags.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.PushPullHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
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
 * <code>ViewPortsAction</code> handles the "Ports" tab visible on the 
 * "Appliance Settings" Page.
 * <P>
 * Ports page has options Push Names/Pull Names to update names according to DB.  
 *
 */
public class ViewPortsAction extends AbstractDSViewAction
{
	/**
	 * Unit-level read right checked in init; failing it marks the request unauthorized.
	 */
	private static final RightsRule TARGET_READ_RIGHT = new RightsRule(
		"UNIT_VIEW");
	/**
	 * Lacking this right makes the page read-only rather than refused.
	 */
	private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
		"UNIT_CONFIGURE");
	
	/**
	 * Read and write rules both return the same domain-level right; the unit rights are tested in
	 * init.
	 */
	public RightsRule getReadRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public RightsRule getWriteRightsRule()
	{
		return new RightsRule("DOMAIN_UNIT_VIEW");
	}

	public void init(ActionMapping mapping, ActionForm form,
		ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		try
		{
			Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid"))
				.longValue());
			if(unit == null)
			{
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.unit.notfound"));
				markInError(request);
				return;
			}
			// make sure the user can read from this target
			if(!TARGET_READ_RIGHT.test(unit))
			{
				markUnauthorized(request);
				return;
			}

			// if the user cannot write configuration to the target, then the
			// view should be read-only
			if(!TARGET_WRITE_RIGHT.test(unit))
			{
				request.setAttribute("readonly", Boolean.TRUE);
			}
			request.setAttribute("unit", unit);	
			
		}
		catch(Exception e)
		{
			// Lookup failures, including a missing oid, escape as a RuntimeException instead of a
			// form error.
			throw new RuntimeException(e);
		}
	}

	public ActionForward startAction(ActionMapping mapping, ActionForm form,
		ActionErrors errors, HttpServletRequest request)
	{
	       // Nothing to do here; name push/pull and the port list are both handled in
	       // completeAction.
	       return mapping.getInputForward();
	}
	
	public void completeAction(ActionMapping mapping, ActionForm form,
		ActionErrors errors, HttpServletRequest request)
	
	{
		User user = User.getThreadUser();
		Unit unit = (Unit) request.getAttribute("unit");
        DynaActionForm daf  = (DynaActionForm) form;
        String action  = (String)daf.get("action");
        String szSelectedPorts   =(String) daf.get("oids"); /*Selected ports*/
        // Discards errors gathered earlier in the request, so only push/pull, database and Amp
        // errors from this method are shown.
        errors.clear();
        
        // Push or pull runs only when ports are selected; the port list is built either way.
        if(szSelectedPorts != null && szSelectedPorts.length() > 0)
 	    {
	       try 
           {
			// Selected port oids are converted to connection paths, which push and pull operate
			// on.
			List listSelectedPorts = PushPullHelper.getListFromOids(szSelectedPorts);
			
			// connection paths of the selected ports
			List listConnPaths = PushPullHelper.getConnPathsFromPorts(unit, listSelectedPorts);
			
			if(action!= null && action.compareTo("pullNames")==0)
			{
				// Pull is called with both options disabled; push takes no options.
				HashMap hmOptions = new HashMap();
				hmOptions.put("updateAllNamesOption",Boolean.FALSE);
				hmOptions.put("applyLowestPortRuleOption",Boolean.FALSE);
				PushPullHelper.pullNames(unit, user, listConnPaths, hmOptions, errors);
			}
			else if(action!= null && action.compareTo("pushNames")==0)
			{			
				PushPullHelper.pushNames(unit, user, listConnPaths, errors);
			}
                    
           } catch (SQLException sqle)
           {
               // A database failure ends the method before the port list is loaded, so the page
               // shows no ports.
               errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
               return;
           }

 	    }
		

		// Port rows come from a fresh Amp bound to the unit's "portsView" definition on every
		// request.
		Amp amp = new Amp();
		amp.setDefinition(unit, "portsView");
		request.setAttribute("currOid", new Long(unit.getOid())); 

		try
		{
			if(amp.load(true))
			{
				ResourceBundle rb = DSViewI18n.getResourceBundle();
				ActionUtils.CustomView cv = ActionUtils.getCustomView("cpsPorts");
		        /*
		         * this filter enables filtering on numerical fields as well as
		        * text fields
                *
                */
                        String szFilterFields = "cpsPortNumText,cpsPortName,cpsPortUnitName," + cv.getFields();
                // The filter list also covers the derived label and unit name columns, so a user
                // can filter on a port number as text.
                request.setAttribute("viewColumns", cv.getFields());  
                request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
                // The default sort is the derived label text rather than the numeric port number.
                String szSort = ActionUtils.getParameter(request, "sort", "cpsPortNumText");
                request.setAttribute("sort", szSort);              
						
			List portList = AmpHelper.createDisplayList(amp.getAmpMap()
							.getBeanMap("ports"));

			
			// get cli port
			Integer cliPortId = (Integer) amp.getAmpMap().getAmpValue(
					"cliPortNum").getValue();

			// cliPortId, read just above, marks which standard port serves as the CLI port.
			Iterator iter = portList.iterator();
			
              String szPattern = rb.getString("units.cpsPorts.label");
              MessageFormat mf = new MessageFormat(szPattern, DSViewI18n.getLocale());               
            if(!portList.isEmpty())
            {

    			while(iter.hasNext())
    			{
                    boolean bStandardCli = false;
    				HashMap map = (HashMap) iter.next();

    				// check port type
    				Integer portId = (Integer) map.get("cpsPortNum");
    				// The original type stays in szPortType, so later checks still see it after
    				// the map's type is replaced by a label.
    				String szPortType = (String) map.get("cpsPortType");
    				String szPortId = "";
    				
    				if( szPortType.compareToIgnoreCase("standard") == 0 )
    				{
    					// A standard port whose number equals cliPortNum is shown with the CLI
    					// type label and is treated like the CLI types below.
    					if(cliPortId.intValue() == portId.intValue())
    					{
                            bStandardCli = true;
    						map.put("cpsPortType", rb
    								.getString("units.cpsPorts.clitype.label"));
                      
    					}
    				}
        							
    				// dedicated CLI port is shown with the console label
    				if( szPortType.compareToIgnoreCase("dedicatedCLI") == 0)
    				{
                        // Dedicated CLI ports get the console label; every other port fills the
                        // "units.cpsPorts.label" pattern with its number.
                        szPortId = rb.getString("units.cpsPorts.console.label");
    				}
                    else
    				{
                        Object[] aoParams = {portId};        
                        szPortId = mf.format(szPattern, aoParams);                                    
    				}                   
                    // cpsPortNumText is the text label used for the default sort and for
                    // filtering.
                    map.put("cpsPortNumText", szPortId);
    				
    				// single function devices, SPC, PMD clear column values
    				if ( bStandardCli || 
    					 szPortType.compareToIgnoreCase("spc") == 0 ||
    					 szPortType.compareToIgnoreCase("pmd") == 0 ||
    					 szPortType.compareToIgnoreCase("dedicatedCLI") == 0 ||
                         szPortType.compareToIgnoreCase("CLI") == 0)
    				{
    					// CLI, dedicated CLI, SPC and PMD ports (types compared
    					// case-insensitively), plus the standard CLI port, get these five setting
    					// columns blanked.
    					map.put("cpsPortTimeout", "");
    					map.put("cpsPortCliAccess", "");
    					map.put("cpsPortTelnetPort", "");
    					map.put("cpsPortToggleSig", "");
    					map.put("cpsPortPowerSig", "");
    				}
                    
    				// If a database unit is linked to this port, its name and oid are added to the
    				// row; otherwise those columns stay unset.
    				Unit td = ViewPortsHelper.findPortDbUnit(unit, portId);
    	            if( td != null )
    				{ 
    	                map.put("cpsPortUnitName", td.getName());	
    	                // Save target oid
    	                map.put("cpsTargetOid", "" + td.getOid());
    				}
    			}
			}	
			portList = ActionUtils.getFilteredList(request, portList, szSort, szFilterFields);   
	        request.setAttribute("ports", portList);  
            // Writes the unit oid back into the form, so later submissions target the same unit.
            daf.set("oid", new Long(unit.getOid()));
            AmpValue nameChange = amp.getAmpMap().getAmpValue("nameChangedCounter");
            // Each flag is computed from the unit, the current user and whether the Amp exposes a
            // nameChangedCounter value.
            request.setAttribute("pushNamesFlag", new Boolean(PushPullHelper.getPushNameFlag(unit, user, nameChange != null))); 
            request.setAttribute("pullNamesFlag", new Boolean(PushPullHelper.getPullNameFlag(unit, user, nameChange != null))); 
			}	
			else
			{
				// A false load and an IOException both add the generic Amp error and leave no port
				// list.
				errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					Amp.ERROR_KEY));               
			}
			
		}
		catch(IOException ioe)
		{
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
				Amp.ERROR_KEY));
         
		}
	
	}
}
