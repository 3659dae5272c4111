package com.valtarex.dsview.server.action.system.licenses;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Struts action that lets a domain administrator choose which virtual machines hold a virtual
 * add-on license; machines left unselected are put in category 100.
 */
public class ManageVirtualLicenseAction extends AbstractDSViewAction
{
	@Inject
	protected static TransactionManager transaction;

	private final String UNLICENSED_MAP = "unlicensedMap";
	private final String LICENSED_MAP = "licensedMap";

	@Override
	public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm)
	{
		//do nothing
	}
	
	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		// The "action" field must be present: a null value throws at equalsIgnoreCase. Any value
		// other than "SAVE" only redisplays the page.
		DynaActionForm daf = (DynaActionForm) form;
		String szAction = (String) daf.get("action");
		Trace.logInfo("ManageVirtualLicenseAction:startAction", "action = " + szAction);
		
		if (szAction.equalsIgnoreCase("SAVE"))
		{
			
			String selectedUnits = (String) daf.get("selectedUnits");
			List selectedList = new ArrayList();
			// "selectedUnits" is a comma-separated list of unit oids kept as strings, so later
			// matching compares against Long.toString of each oid. An empty string gives an empty
			// list, which unlicenses every VM.
			StringTokenizer st = new StringTokenizer(selectedUnits, ",");
			
			while(st.hasMoreTokens())
			{
				String szUnitOid = st.nextToken();
				selectedList.add(szUnitOid);
			}
			
			Trace.logInfo("ManageVirtualLicenseAction:startAction", "number of vms selected to license " + selectedList.size());
			
			Domain domain = User.getThreadUser().getActiveDomain();
			// Remaining free licenses. For example, with 10 purchased and 3 allocated elsewhere,
			// up to 7 VMs may be selected.
			int virtualServersLicensed = domain.getVirtualLicense() - domain.getVirtualLicenseAllocated();
			
			// A site license removes the count limit. Otherwise the save is rejected before any
			// database change is made.
			if(!domain.isVirtualSiteLicense() && virtualServersLicensed < selectedList.size())
			{
				errors.add("licensedUnits", new ActionError("system.licenses.virtual.manage.error.license"));
				return mapping.getInputForward();
			}
			
			try
			{
				// The delete and every re-license below share one transaction, so a failure rolls
				// back the whole reassignment.
				transaction.begin();
				
				//delete the current license entries
				try
				{
					// License type 5 is the type re-saved below for selected VMs, so this clears
					// every existing virtual license before the current selection is written.
					UnitLicense.deleteAllByLicenseType(transaction,5);
				}
				catch(SQLException sqle)
				{
					Trace.logError("ManageVirtualLicenseAction:startAction","got sqlexception deleting virtual licenses: " + sqle);
					// The loop still runs after a failed delete, but rollback-only keeps any of
					// its writes from committing.
					transaction.setRollbackOnly();
					errors.add("licensedUnits",new ActionError("errors.db"));
				}
				
				//update all the virtual machines with their new license status
				List allVms = getAllUnitsByLicenseType("avctLicenseTypeAddonVirtual");
				// Every VM in the active domain is visited, so each one ends up either licensed or
				// in category 100, never left in its previous state.
				Iterator iter = allVms.iterator();
				
				while(iter.hasNext())
				{
					Unit vm = (Unit)iter.next();
					String vmOid = Long.toString(vm.getOid());
					
					// Matching is exact on the decimal oid string, so tokens with spaces or
					// leading zeros never match and those VMs are treated as unselected.
					if(selectedList.contains(vmOid))
					{
						//this vm should be licensed
						UnitLicense ul = GlobalInjectService.getService(UnitLicense.class);
						ul.setUnitId(Long.parseLong(vmOid));
						ul.setLicenseType(5);
						ul.save(transaction);
						
						//if this vm unmanaged previously remove from that category 
						if (vm.findCategory(transaction, 100))
						{
							// A VM that gains a license must leave category 100, or it would stay
							// marked unmanaged while licensed.
							vm.deleteCategory(transaction, 100);
						}
					}
					else 
					{
						//this vm is not licensed make sure it is marked unmanaged
						if(!vm.findCategory(transaction, 100))
						{
							// The membership check keeps category 100 from being added twice on
							// repeated saves.
							vm.addCategory(transaction, 100);
						}
					}
				}

			}
			catch(SQLException sqle)
			{
				transaction.setRollbackOnly();
				Trace.logError("ManageVirtualLicenseAction:startAction","got sqlexception: " + sqle);
				errors.add("licensedUnits",new ActionError("errors.db"));
			}
			finally
			{
				// Always runs, so the transaction is closed on success, on a rollback-only
				// failure, and after a SQL error.
				transaction.end();
			}
		}
		
		return mapping.getInputForward();
	}
	
	@Override
	public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
	{
		Trace.logInfo("ManageVirtualLicenseAction:completeAction", "entering");
		DynaActionForm daf = (DynaActionForm) form;
		
		try
		{
			getVirtualAddonRequestAttrs(request);
			
			// An unset checkbox can leave the field null, which is treated as false.
			Boolean selectAll = (Boolean)daf.get("selectAll");
			if(selectAll == null)
			{
				selectAll = Boolean.FALSE;
			}
			// With selectAll true, every VM is placed in the licensed list regardless of its
			// current state.
			Map licensedMap = getUnlicensedAndAllUnits(selectAll);
			
			daf.set("allUnits", new ValueSortedSet(DSViewI18n.getLocale(), (Map)licensedMap.get(UNLICENSED_MAP)));
			daf.set("licensedUnits", new ValueSortedSet(DSViewI18n.getLocale(), (Map) licensedMap.get(LICENSED_MAP)));
		} 
		catch (SQLException sqle)
		{
			Trace.logError("ManageVirtualLicenseAction:completeAction", "Database error while retrieving database info: ", sqle);
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}
	}
	
	/**
	 * Returns two oid-to-name maps: UNLICENSED_MAP holds every VM, and LICENSED_MAP holds the VMs
	 * not in the unmanaged state, or all of them when selectAll is set.
	 */
	private Map getUnlicensedAndAllUnits(boolean selectAll) throws SQLException
	{
		List allVms = getAllUnitsByLicenseType("avctLicenseTypeAddonVirtual");
		Map licenseMap = new HashMap();
		
		Map allMap = new HashMap();
		Map licensedMap = new HashMap();
		
		for (int i = 0; i < allVms.size(); i++)
		{
			Unit unit = (Unit)allVms.get(i);
			
			allMap.put(unit.getOid(), unit.getName());
			
			// A VM counts as licensed when it is not unmanaged, which matches the category 100
			// rule applied on save.
			if(!unit.isUnManaged() || selectAll)
			{
				licensedMap.put(unit.getOid(), unit.getName());
			}
		}
		
		licenseMap.put(UNLICENSED_MAP, allMap);
		licenseMap.put(LICENSED_MAP, licensedMap);
		return licenseMap;
	}
	
	/**
	 * Gets the vm units using a specific license type
	 * 
	 * Certain license types possibly apply to more than one unit layer.
	 * For example a vm can have a port license or a virtual license.
	 * Therefore we need to know what units are currently using a specific
	 * license type. @see getUnitType.
	 * 
	 * @param licenseType
	 * @return a list of units using the specific license type
	 * @throws SQLException
	 */
	private List getAllUnitsByLicenseType(String licenseType) throws SQLException
	{
		int unitType = getUnitType(licenseType);
		Trace.logInfo("ManageVirtualLicenseAction:getAllUnitsByLicenseType", "license type = " + licenseType + " unit type = " + unitType);
		List unitList = new ArrayList();
		// If no unit type is resolved, unitType is -1 and the query returns whatever units carry
		// that type, normally none.
		unitList = Unit.findAll("m_szType = ? AND m_lDomainId = ?", new Object[] { Integer.toString(unitType), new Long(User.getThreadUser().getActiveDomainId())});
		Trace.logInfo("ManageVirtualLicenseAction:getAllUnitsByLicenseType", "returning number of units = " + unitList.size());
		return unitList;
	}

	/**
	 * Gets the unit type for the passed in license type
	 * 
	 * Certain license types possibly apply to more than one unit layer.
	 * For example a vm can have a port license or a virtual license.
	 * For this reason we can't rely on the license type to lookup
	 * the type mapping. So we go loop through all of the data nmms and get
	 * their unit lists and find the unit that has the same license type.
	 * Then we can query the typemapping table for the element type
	 * and get the internal mapping of the unit type
	 * 
	 * @param licenseType
	 * @return unit type 
	 * @throws SQLException
	 */
	private int getUnitType(String licenseType) throws SQLException
	{
		Trace.logInfo("ManageVirtualLicenseAction:getUnitType", "getting unit type for license type = " + licenseType);
		// Remains -1 when no element declares the license type or no type mapping is found.
		int unitType = -1;
		Nmm[] allNmms = NmmService.getInstance().getNmms();
		
		for(int i = 0; i < allNmms.length;i++)
		{
			Nmm nmm = allNmms[i];
			Trace.logInfo("ManageVirtualLicenseAction:getUnitType", "checking units for nmm = " + nmm.toString());
			List units = NmmElementHelper.getUnitDataList(nmm);
			
			if(units != null)
			{
				for(int j = 0; j < units.size(); j++)
				{
					ElementData elementData = (ElementData)units.get(j); 
					String unitLicenseType = elementData.getLicenseType();
					Trace.logInfo("ManageVirtualLicenseAction:getUnitType", "license type for element = " + unitLicenseType);
					
					// The first matching element ends the search within this NMM, but later NMMs
					// are still scanned and a later match overwrites unitType.
					if(unitLicenseType != null && unitLicenseType.equals(licenseType))
					{
						Trace.logInfo("ManageVirtualLicenseAction:getUnitType", "found our unit type");
						String whereClause = "m_nClassification = ? AND m_szExternalValue = ? AND m_nScope = ?";
						Object obj[] = new Object[3];
						// Classification 0 and scope 2 are fixed filters on the TypeMapping
						// lookup.
						obj[0] = new Integer(0);
						obj[1] = elementData.getType();
						obj[2] = new Integer(2);
						TypeMapping tm = TypeMapping.find(whereClause, obj);
						if(tm != null)
						{
							unitType = tm.getInternalValue();
						}

						break;
					}
				}
			}
		}
		
		Trace.logInfo("ManageVirtualLicenseAction:getUnitType", "returning unit type = " + unitType);
		
		return unitType;
	}
	
	private void getVirtualAddonRequestAttrs(HttpServletRequest request) throws SQLException
	{
		String szNumVirtual = "0";
		Domain domain = User.getThreadUser().getActiveDomain();
		// Can be negative when more licenses are allocated than purchased. In that case the page
		// shows "0" instead of a negative count.
		int virtualServersLicensed = domain.getVirtualLicense() - domain.getVirtualLicenseAllocated();
		
		if(domain.isVirtualSiteLicense())
		{
			szNumVirtual = DSViewI18n.getResourceBundle().getString("system.licenses.summary.label.virtual.licensed.unlimited");
		}
		else if(virtualServersLicensed > -1)
		{
			szNumVirtual = Integer.toString(virtualServersLicensed);
		}
		
		request.setAttribute("numVirtualLicenses", szNumVirtual);
		
		//Get the number of virtual servers in use
		int nVirtualLicensesInUse = domain.getVirtualLicenseUsed() - domain.getVirtualLicenseAllocated();
		request.setAttribute("numLicensedServersInUse", Integer.toString(nVirtualLicensesInUse));
	}
	
}
