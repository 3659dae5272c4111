/*
 * Renames the units picked on the connections page, as a Struts action. init rejects users outside
 * the top-level domain and requires the "oid" and "oids" parameters. It then fills the form's
 * renameInfo slots in order, one per unit found, marking read-only names and setting a type label.
 * startAction first checks every filled slot through fieldInError and stops at the first bad name.
 * Only when all names pass does it save the changed names and log a rename event for each.
 */
package com.valtarex.dsview.server.action.units.appliance;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ApplianceRenameAction extends AbstractDSViewAction
{
	public ApplianceRenameAction()
	{
	}
	
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }
    
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_EDIT");
    }
       
    public void init(ActionMapping mapping,
					ActionForm form,
					ActionErrors errors,
					HttpServletRequest request,
					boolean bInitializeForm)
	{
    	DynaActionForm daf = (DynaActionForm)form;
    	
    	ResourceBundle rb = DSViewI18n.getResourceBundle();
    	
    	try
		{
    		// Make sure the user is at the top level
			User user = User.getThreadUser();
			if (!( user.isTopLevelDomainMember() ))
			{
				super.markUnauthorized(request);
				return;
			}
	
			String szOID = request.getParameter("oid");
			if ( szOID == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                super.markInError(request);
                return;
			}
			// A non-numeric oid throws NumberFormatException here, which the SQLException handler
			// does not catch.
			Unit unit = Unit.find(Long.parseLong(szOID));
			request.setAttribute("unit", unit);

			// Get the selected units from the request
			String szOIDs = request.getParameter("oids");
			if (szOIDs == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                super.markInError(request);
                return;
			}
			StringTokenizer st = new StringTokenizer(szOIDs, ",");
			
			UnitRenameInfo[] aRenameInfo = (UnitRenameInfo[]) daf.get("renameInfo");
			Unit selectedUnit;
			String szOid;
			
			// The form array's length limits how many units are shown: with 3 slots and "4,7,9,11"
			// only 4, 7 and 9 are filled. nCount grows only for units that exist, so a missing oid
			// does not use up a slot.
			int MAX_LEVELS = aRenameInfo.length;
			int nCount = 0;
			
			while (st.hasMoreTokens() && nCount < MAX_LEVELS)
			{
				szOid = st.nextToken();
				
				selectedUnit = Unit.find(new Long(szOid).longValue());
				if (selectedUnit != null) 
				{	
					try 
					{						
						// A unit whose "avctDBFieldName" property is "read-only" gets its name
						// locked. Any exception from that check is logged, and the flag is then
						// left unset.
						if ("read-only".equalsIgnoreCase(TypeUtil.getPropertyValue(selectedUnit, "avctDBFieldName"))) 
						{
							//this unit cannot be renamed.
							aRenameInfo[nCount].setNameReadOnly(Boolean.TRUE);
						}
					} catch (Exception e) 
					{
						Trace.logError("ApplianceRenameAction:init", "Got Exception: " + e);
					}
					
					// When the form is redisplayed rather than initialized, the submitted oid and
					// name are kept, and only the type label and read-only flag are refreshed.
					if(bInitializeForm)
					{
						aRenameInfo[nCount].setOid(selectedUnit.getOid());
						aRenameInfo[nCount].setName(selectedUnit.getName());
					}
					
					if (selectedUnit.isTargetDevice())
					{
						// Target devices show a fixed localized label instead of their display
						// type.
						aRenameInfo[nCount].setType(rb.getString("units.device.header.targetDevice"));
					}
					else
					{
						aRenameInfo[nCount].setType(selectedUnit.getDisplayType());
					}
					nCount++;
				}
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("ApplianceRenameAction:init", "(ApplianceRenameAction) Failed to initialize action", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}
    
    public ActionForward startAction(ActionMapping mapping,
					ActionForm form,
					ActionErrors errors,
					HttpServletRequest request)
	{
		DynaActionForm daf = (DynaActionForm) form;

		UnitRenameInfo[] aRenameInfo = (UnitRenameInfo[]) daf.get("renameInfo");
		
		String szNewName;
		long lOid;
		
		ArrayList dupNameList = new ArrayList();
		String szFieldName;
		
		// Every slot is validated before anything is saved, so one bad name means that no unit is
		// renamed. Slots with oid 0 hold no unit and are skipped.
		for (int n = 0; n < aRenameInfo.length; n++) 
		{
			//Make sure none of the entered names match any of the other names in the form
			szNewName = aRenameInfo[n].getName();
			
			lOid = aRenameInfo[n].getOid();
			
			// only validate entries that hold a unit
			if (lOid != 0)
			{
				szFieldName = "renameInfo[" + n + "].name";
				if (this.fieldInError(szFieldName, szNewName, lOid, dupNameList, errors)) 
				{
					return mapping.getInputForward();
				}
				// A name is added only after its own check passes, so each slot is compared with
				// the earlier slots: two slots named "rack1" flag the second one.
				dupNameList.add(szNewName);
			}
		}
		
		Unit selectedUnit;

		for (int n = 0; n < aRenameInfo.length; n++) 
		{
			szNewName = aRenameInfo[n].getName();
			
			lOid = aRenameInfo[n].getOid();
			
			// only rename entries that hold a unit
			if (lOid != 0)
			{
				try 
				{
					selectedUnit = Unit.find(lOid);
					// Slots with a null name are skipped. Unchanged names are neither saved nor
					// logged.
					if (selectedUnit != null && szNewName != null) 
					{
						//only save the unit data is the value has changed
						if (selectedUnit.getName().compareTo(szNewName) != 0)
						{
							// The old name is captured before setName so the rename event can
							// report it.
							String szPrevName = selectedUnit.getName();
							selectedUnit.setName(szNewName);
							selectedUnit.save();
									
                            // log unit renamed event
                            UnitHelper.logUnitRenamedEvent(selectedUnit,
                                    szPrevName);
						}			
					}
				}
				catch (SQLException sqle) 
				{
					Trace.logError("ApplianceRenameAction:startAction", "(ApplianceRenameAction) DB Error", sqle);
					// A database error on one unit is recorded and the loop goes on with the
					// remaining slots; the input page is returned either way.
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
				}
			}
		}
		return mapping.getInputForward();
	}
	
	private boolean fieldInError(String fieldName,
					String value,
					long oid,
					ArrayList dupNameList,
					ActionErrors errors)
	{
		// The checks run in a fixed order: empty, longer than 64 characters, taken by another unit
		// in the active domain, then repeated in an earlier slot. The first failure adds one error
		// for the field and returns true.
		String nameRes = getResource("units.appliance.connections.rename.label.name");
		
		if (value.length() < 1)
		{
			errors.add(fieldName, new ActionError("errors.required", nameRes));
			return true;
		}
		if (value.length() > 64)
		{
			errors.add(fieldName, new ActionError("errors.maxlength", nameRes, Integer.toString(64)));
			return true;
		}	
		
		try 
		{
			Domain domain = User.getThreadUser().getActiveDomain();
			Unit unit = Unit.find("m_lDomainId = ? AND m_szName = ?", new Object[] { domain, value });
			// The unit's own oid is excluded, so keeping the current name passes the uniqueness
			// check.
			if (unit != null && unit.getOid() != oid) 
			{	
				errors.add(fieldName, new ActionError("errors.unique", nameRes));
				return true;
			}
		}
		catch (SQLException sqle)
		{
			Trace.logError("ApplianceRenameAction:startAction", "(ApplianceRenameAction) DB Error", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
			// A database error counts as invalid, which stops the rename before any save.
			return true;
		}
		
		if (!dupNameList.isEmpty())
		{
			String name;
			for (Iterator li = dupNameList.iterator(); li.hasNext();)
			{
				name = (String) li.next();
				if (value.compareTo(name) == 0)
				{
					errors.add(fieldName, new ActionError("errors.unique", nameRes));
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the key itself when the bundle lacks it, so error messages still carry some label.
	 */
	private static String getResource(String res)
	{
		try
		{
			return DSViewI18n.getResourceBundle().getString(res);
		}
		catch (MissingResourceException rnfe)
		{
			return res;
		}
	}
}
