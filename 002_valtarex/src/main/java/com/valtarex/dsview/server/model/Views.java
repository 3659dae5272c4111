/*
 * Stores navigation views as a persisted entity and seeds the seven default views, each tied to a
 * view type mapping. loadDSViewViewTypes registers each default name as a view type with an owner
 * entry. The loadDefaultViewTypes methods look up those mappings by external value and create a
 * view, named by the mapping's internal value, only where none exists yet. Each view has a
 * priority that orders displayed views, with -1 meaning no slot. addView, updateDisplay and
 * deleteView shift the other views' priorities so the ordering stays gap-free, and
 * reassignViewPriority rebuilds the ordering for all displayed views.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("Views")
public class Views extends AbstractViews {
	private static final String TRACE_CONTEXT = "Views";

	/**
	 * External values of the view type mappings; the methods below compare against these
	 * case-insensitively after converting a stored internal name back to its external value.
	 */
	public static String UNIT_APPLIANCE_VIEW = "appl";
	public static String UNIT_TARGET_DEVICE_VIEW = "td";
	public static String UNIT_SITE_VIEW = "site";
	public static String UNIT_GROUP_VIEW = "grp";
	public static String UNIT_CUSTOM_VIEW = "cf";
	public static String UNIT_RECENT_ACCESS_VIEW = "ra";
	public static String UNIT_UN_MANAGED_APPLIANCES_VIEW = "uma";

	/**
	 * Each name's array index is passed to loadInternalTypeDefinition, and the same index selects
	 * the matching entry in m_aszDefaultResource, so both arrays must keep the same order and
	 * length.
	 */
	private static String[] m_aszDefaultNames =
	{
		UNIT_APPLIANCE_VIEW,
		UNIT_TARGET_DEVICE_VIEW,
		UNIT_SITE_VIEW,
		UNIT_GROUP_VIEW,
		UNIT_CUSTOM_VIEW,
		UNIT_RECENT_ACCESS_VIEW,
		UNIT_UN_MANAGED_APPLIANCES_VIEW
	};

	// Language resource keys for the default views, in the same order as m_aszDefaultNames.
	private static String[] m_aszDefaultResource =
	{
		"nav.units.units.main.views.appliances",
		"nav.units.units.main.views.devices",
		"nav.units.units.main.views.sites",
		"nav.units.units.main.views.groups",
		"nav.units.units.main.views.customfield",
		"nav.units.units.main.views.recent",
		"nav.units.units.main.views.unmanaged"
	};

	public static void loadDSViewViewTypes(TransactionManager tzm) throws SQLException
	{
		Trace.logInfo(TRACE_CONTEXT, "Loading system defined unit types");

		for (int i = 0; i < m_aszDefaultNames.length; i++)
		{
			try
			{
				// Each default name is registered under its array index; an SQLException for one
				// name is logged and the loop goes on with the next name instead of propagating.
				TypeMapping typeMapping = TypeMapping.loadInternalTypeDefinition(
					tzm,
					TypeMapping.VIEW_TYPE,
					m_aszDefaultNames[i],
					i);

				// Add the owner type to our list of owner types.
				TypeOwner typeOwner = GlobalInjectService.getService(TypeOwner.class);
				//The view type mapping only gets owner type 0
				typeOwner.setOwnerType(TypeOwner.DSVIEW_OWNER_TYPE);
				// The owner is linked to the mapping and added before either is saved, and all of
				// these calls share the caller's transaction.
				typeOwner.setType(typeMapping);
				typeOwner.add(tzm);
				typeMapping.save(tzm);
				typeOwner.save(tzm);
			}
		catch (SQLException ex)
			{
				Trace.logError(TRACE_CONTEXT + ":loadDSViewViewTypes", "Got SQLException: " + ex);
			}
		}
	}

	public static void loadDefaultViewTypes() throws SQLException
	{
		Trace.logInfo(TRACE_CONTEXT, "Loading system defined unit types");

		for (int i = 0; i < m_aszDefaultNames.length; i++)
		{
			try
			{
				// Find the type.
				TypeMapping typeMapping = TypeMapping.findTypebyExternalValue(
					TypeMapping.VIEW_TYPE,
					m_aszDefaultNames[i],
					0 // owner type
				);
				
				// The view is stored under the internal value of its type.
				String interName = typeMapping.getInternalValue() + "";

				// A view is created only when none is stored under this internal name, so repeated
				// startup runs do not add duplicates.
				if (findAll("m_szName = ?", new Object[] { interName }).size() < 1)
				{
					Views newView = GlobalInjectService.getService(Views.class);
					// The target-device view is created without the tree-view and topology flags,
					// the unmanaged-appliances view without the add flag; every other default view
					// gets all flags set.
					if(m_aszDefaultNames[i].equalsIgnoreCase(Views.UNIT_TARGET_DEVICE_VIEW))
					{
						newView.addView(
								interName, 
								m_aszDefaultResource[i],
								false,
								true,
								true,
								false,
								true,
								true,
								true,
								true
							);
					}
					else if (m_aszDefaultNames[i].equalsIgnoreCase(Views.UNIT_UN_MANAGED_APPLIANCES_VIEW))
					{
						newView.addView(
								interName, 
								m_aszDefaultResource[i],
								true,
								true,
								true,
								true,
								true,
								false,
								true,
								true
							);
					}
					else
					{
						// Add the view entry now.
						newView.addView(
							interName, 
							m_aszDefaultResource[i],
							true,
							true,
							true,
							true,
							true,
							true,
							true,
							true
						);
					}
				}
			}
		catch (SQLException ex)
			{
				Trace.logError(TRACE_CONTEXT + ":loadDefaultViewTypes", "Got SQLException: " + ex);
			}
		}
	}

	public static void loadDefaultViewTypes(TransactionManager tzm) throws SQLException
	{
		Trace.logInfo(TRACE_CONTEXT, "Loading system defined unit types");

		for (int i = 0; i < m_aszDefaultNames.length; i++)
		{
			try
			{
				// Find the type.
				TypeMapping typeMapping = TypeMapping.findTypebyExternalValue(
					tzm,
					TypeMapping.VIEW_TYPE,
					m_aszDefaultNames[i],
					0 // owner type
				);
				
				// The view is stored under the internal value of its type.
				String interName = typeMapping.getInternalValue() + "";

				// Same seeding as the method above, but every lookup and write runs inside the
				// caller's transaction rather than each view opening its own.
				if (findAll(tzm, "m_szName = ?", new Object[] { interName }).size() < 1)
				{
					Views newView = GlobalInjectService.getService(Views.class);
					if(m_aszDefaultNames[i].equalsIgnoreCase(Views.UNIT_TARGET_DEVICE_VIEW))
					{
						newView.addView(
								tzm,
								interName, 
								m_aszDefaultResource[i],
								false,
								true,
								true,
								false,
								true,
								true,
								true,
								true
							);
					}
					else if (m_aszDefaultNames[i].equalsIgnoreCase(Views.UNIT_UN_MANAGED_APPLIANCES_VIEW))
					{
						newView.addView(
								tzm,
								interName, 
								m_aszDefaultResource[i],
								true,
								true,
								true,
								true,
								true,
								false,
								true,
								true
							);
					}
					else
					{
						// Add the view entry now.
						newView.addView(
							tzm,
							interName, 
							m_aszDefaultResource[i],
							true,
							true,
							true,
							true,
							true,
							true,
							true,
							true
						);
					}
					
					newView.save(tzm);
				}
			}
		catch (SQLException ex)
			{
				Trace.logError(TRACE_CONTEXT + ":loadDefaultViewTypes", "Got SQLException: " + ex);
			}
		}
	}

	/**
	 * Wraps the transactional overload in this object's own transaction: on SQLException the
	 * transaction is marked rollback-only and the exception is rethrown, and end is called in
	 * every case.
	 */
	public void addView(
		String strName,
		String szNameResource,
		boolean bTreeView,
		boolean bDisplay,
		boolean bScan,
		boolean bTopology,
		boolean bOperations,
		boolean bAdd,
		boolean bDelete,
		boolean bRights
	) throws SQLException
	{
		Trace.logInfo(
			TRACE_CONTEXT,
			"in addView strName = " + strName + " szNameResource = " + szNameResource
		);

		try
		{
			transaction.begin();
			addView(
				transaction,
				strName,
				szNameResource,
				bTreeView,
				bDisplay,
				bScan,
				bTopology,
				bOperations,
				bAdd,
				bDelete,
				bRights
			);
			save(transaction);
		}
		catch(SQLException ex)
		{
			transaction.setRollbackOnly();
			throw ex;
		}
		finally
		{
			transaction.end();
		}
	}

	public void addView(
			TransactionManager tzm,
			String szName,
			String szNameResource,
			boolean bTreeView,
			boolean bDisplay,
			boolean bScan,
			boolean bTopology,
			boolean bOperations,
			boolean bAdd,
			boolean bDelete,
			boolean bRights
		) throws SQLException
		{
			Trace.logInfo(
				TRACE_CONTEXT,
				"conn in addView szName = " + szName + " szNameResource = " + szNameResource
			);

			// Check for name already defined.
			int nViewFound = count(tzm, "m_szName = ?", new Object[] { szName });

			if (nViewFound < 1)
			{
				super.setName(szName);
				super.setNameResource(szNameResource);
				super.setDisplay(bDisplay);

				// Adjust priorities.
				int nPriority = -1;
				// The input is the internal value, so I converted to the
				// external value for priority comparisons.
				String szExtName = szName;

				try
				{
					// The name is expected to be an integer internal value; if it is not numeric
					// or the lookup fails, the error is logged and the raw name is used for the
					// comparisons below.
					szExtName = TypeMapping.getTypeExtValue(
						tzm,
						TypeMapping.VIEW_TYPE, 
						Integer.valueOf(szName)
					);
				}
			catch (Exception ex)
				{
					Trace.logError(TRACE_CONTEXT + ":addView", "Got Exception: " + ex);
				}

				// Default views get fixed slots 0 to 5. The unmanaged-appliances view and any
				// other displayed view fall to the branch that takes the site view's slot, and a
				// view that is not displayed keeps -1.
				if (szExtName.equalsIgnoreCase(UNIT_APPLIANCE_VIEW))
					nPriority = 0;
				else if (szExtName.equalsIgnoreCase(UNIT_TARGET_DEVICE_VIEW))
					nPriority = 1;
				else if (szExtName.equalsIgnoreCase(UNIT_SITE_VIEW))
					nPriority = 2;
				else if (szExtName.equalsIgnoreCase(UNIT_GROUP_VIEW))
					nPriority = 3;
				else if (szExtName.equalsIgnoreCase(UNIT_CUSTOM_VIEW))
					nPriority = 4;
				else if (szExtName.equalsIgnoreCase(UNIT_RECENT_ACCESS_VIEW))
					nPriority = 5;
				else if (bDisplay == true)
				{
					// Some additional special views are in the list always.
					Views sview = GlobalInjectService.getService(Views.class);
					// Example: with site at 2, group 3, custom 4 and recent 5, the new view takes
					// 2 and those four move to 3, 4, 5 and 6. If the site view is not stored, the
					// new view keeps -1.
					int nNewPriority = nPriority;
					List lviews;
					TypeMapping viewMap;
					String szVName = "";

					viewMap = TypeMapping.findTypebyExternalValue(
						tzm,
						TypeMapping.VIEW_TYPE, 
						UNIT_SITE_VIEW,
						0 // owner type
					);
					szVName = viewMap.getInternalValue() + "";

					lviews = findAll(tzm, "m_szName = ?",  new Object[] { szVName });
					// Each of the four trailing views is moved down only if it is stored; a
					// missing one is skipped without error.
					if(lviews != null && !lviews.isEmpty()) {
						sview = (Views)lviews.get(0);
						nPriority = sview.getPriority();

						// Bump down one.
						nNewPriority = nPriority + 1;
						Trace.logInfo(TRACE_CONTEXT, "View [" + UNIT_SITE_VIEW + "] will have priority=" + nNewPriority);
						sview.setPriority(nNewPriority);
						sview.save(tzm);
					}

					viewMap = TypeMapping.findTypebyExternalValue(
						tzm,
						TypeMapping.VIEW_TYPE, 
						UNIT_GROUP_VIEW,
						0 // owner type
					);
					szVName = viewMap.getInternalValue() + "";

					lviews = findAll(tzm, "m_szName = ?",  new Object[] { szVName });
					if(lviews != null && !lviews.isEmpty()) {
						sview = (Views)lviews.get(0);
						nNewPriority = sview.getPriority() + 1;
						Trace.logInfo(TRACE_CONTEXT, "View [" + UNIT_GROUP_VIEW + "] will have priority=" + nNewPriority);
						sview.setPriority(nNewPriority);
						sview.save(tzm);
					}

					viewMap = TypeMapping.findTypebyExternalValue(
						tzm,
						TypeMapping.VIEW_TYPE, 
						UNIT_CUSTOM_VIEW,
						0 // owner type
					);
					szVName = viewMap.getInternalValue() + "";

					lviews = findAll(tzm, "m_szName = ?",  new Object[] { szVName });
					if(lviews != null && !lviews.isEmpty()) {
						sview = (Views)lviews.get(0);
						nNewPriority = sview.getPriority() + 1;
						Trace.logInfo(TRACE_CONTEXT, "View [" + UNIT_CUSTOM_VIEW + "] will have priority=" + nNewPriority);
						sview.setPriority(nNewPriority);
						sview.save(tzm);
					}

					viewMap = TypeMapping.findTypebyExternalValue(
						tzm,
						TypeMapping.VIEW_TYPE, 
						UNIT_RECENT_ACCESS_VIEW,
						0 // owner type
					);
					szVName = viewMap.getInternalValue() + "";

					lviews = findAll(tzm, "m_szName = ?",  new Object[] { szVName });
					if(lviews != null && !lviews.isEmpty()) {
						sview = (Views)lviews.get(0);
						nNewPriority = sview.getPriority() + 1;
						Trace.logInfo(TRACE_CONTEXT, "View [" + UNIT_RECENT_ACCESS_VIEW + "] will have priority=" + nNewPriority);
						sview.setPriority(nNewPriority);
						sview.save(tzm);
					}
				}

				Trace.logInfo(TRACE_CONTEXT, "New view [" + szName + "] will have priority=" + nPriority);
				// The priority and flags are set on this instance and saved in tzm; the other
				// views moved above were already saved separately.
				super.setPriority(nPriority);

				super.setAvctTreeView(bTreeView);
				super.setAvctScan(bScan);
				super.setAvctTopology(bTopology);
				super.setAvctOperations(bOperations);
				super.setAvctAdd(bAdd);
				super.setAvctDelete(bDelete);
				super.setAvctRights(bRights);

				super.save(tzm);
			}
		else
			{
				throw new SQLException("View already defined.");
			}
		}

	public void updateDisplay(
		TransactionManager tzm,
		String szView, 
		boolean bDisplay
	) throws SQLException
	{
		Trace.logInfo(
			TRACE_CONTEXT,
			"updateDisplay [" + szView + "] will have bDisplay=" + bDisplay
		);
		
		// Default views are never changed here: for them the method returns without saving
		// anything, not even the display flag.
		boolean bDefaultView = false;
		
		// The input is the internal value, so I converted to the
		// external value for validation.
		String szExtName = szView;
		
		try 
		{
			// Same conversion as in addView: a non-numeric or unknown name is logged and compared
			// as given.
			szExtName = TypeMapping.getTypeExtValue(tzm, TypeMapping.VIEW_TYPE, Integer.valueOf(szView));
		} catch (Exception ex) 
		{
			Trace.logError(TRACE_CONTEXT + ":updateDisplay", "Got Exception: " + ex);
		}
		
		for (int i = 0; i < m_aszDefaultNames.length; i++) 
		{				
			if (szExtName.equalsIgnoreCase(m_aszDefaultNames[i]))
				bDefaultView = true;
		}
		
		if (bDefaultView == false) 
		{
			int nPos, nPriority;
			String szVName = "";
			DSViewServer.getThisServer();
			TypeMapping viewMap;
			Views pView = find(tzm, "m_szName = ?", new Object[] { szView });
			nPos = pView.getPriority();
			nPriority = -1;
			
			// Turning a view on assigns a slot only if it has none (negative priority); a view
			// that already holds a slot keeps it.
			if(bDisplay == true) {
				// Some additional special views are not present on this table.
				if(nPos < 0) {
					
					viewMap = TypeMapping.findTypebyExternalValue(
						tzm,
						TypeMapping.VIEW_TYPE, 
						UNIT_SITE_VIEW,
						0 // owner type
					);
					szVName = viewMap.getInternalValue() + "";

				  Views sview = find(tzm, "m_szName = ?", new Object[] { szVName });
					// The view takes the site view's old slot, and site, group, custom and recent
					// each move down one, as in addView. Example: site at 3 makes this view 3 and
					// site 4.
					nPriority = sview.getPriority();
	
					// Bump down one.
					int nNewPri = nPriority + 1;
					sview.setPriority(nNewPri);
					sview.save(tzm);

					viewMap = TypeMapping.findTypebyExternalValue(
						tzm,
						TypeMapping.VIEW_TYPE, 
						UNIT_GROUP_VIEW,
						0 // owner type
					);
					szVName = viewMap.getInternalValue() + "";

					sview = find(tzm, "m_szName = ?", new Object[] { szVName });
					nNewPri = sview.getPriority() + 1;
					sview.setPriority(nNewPri);
					sview.save(tzm);
	
					viewMap = TypeMapping.findTypebyExternalValue(
						tzm,
						TypeMapping.VIEW_TYPE, 
						UNIT_CUSTOM_VIEW,
						0 // owner type
					);
					szVName = viewMap.getInternalValue() + "";

					sview = find(tzm, "m_szName = ?", new Object[] { szVName });
					nNewPri = sview.getPriority() + 1;
					sview.setPriority(nNewPri);
					sview.save(tzm);
	
					viewMap = TypeMapping.findTypebyExternalValue(
						tzm,
						TypeMapping.VIEW_TYPE, 
						UNIT_RECENT_ACCESS_VIEW,
						0 // owner type
					);
					szVName = viewMap.getInternalValue() + "";

					sview = find(tzm, "m_szName = ?", new Object[] { szVName });
					nNewPri = sview.getPriority() + 1;
					sview.setPriority(nNewPri);
					sview.save(tzm);
	
					pView.setPriority(nPriority);
				}
			}
			else 
			{
				// Adjust the configured list of views.
				if (nPos >= 0) {
					// Turning a view off closes its gap: every view ranked after it moves up one,
					// and the view itself drops to -1. Example: hiding the view at 2 moves the
					// view at 3 to 2, 4 to 3, and so on.
					List listViews = findAll(tzm, "m_nPriority > ?", new Object[] { new Integer(nPos) });

					for(int i = 0; i < listViews.size(); i++) {
						Views entry = GlobalInjectService.getService(Views.class);
	
	entry = (Views)
							listViews.get(i);
	
	
	int nNewPri = entry.getPriority() - 1;
						entry.setPriority(nNewPri);
						entry.save(tzm);
					}
					
					pView.setPriority(nPriority);
				}
			}
			
			// Always save the delta of display value
			pView.setDisplay(bDisplay);
			pView.save(tzm);
		}
   }
    
  /**
   * Deletes a non-default view by internal name without a caller-supplied transaction; default
   * views and unknown names leave the stored data unchanged.
   */
  public void deleteView(String strName) throws SQLException {
	  Trace.logInfo(
      	TRACE_CONTEXT,
			"in deleteView strName = " + strName
		);
	  
	  boolean bDefaultView = false;
		
		// The input is the internal value, so I converted to the
		// external value for validation.
		String szExtName = strName;
		
		try 
		{
			// A non-numeric or unknown name is logged and compared as given, so a default view's
			// external name is also recognised and protected.
			szExtName = TypeMapping.getTypeExtValue(TypeMapping.VIEW_TYPE, Integer.valueOf(strName));
		} catch (Exception ex) 
		{
			Trace.logError(TRACE_CONTEXT + ":deleteView", "Got Exception: " + ex);
		}
		
		for (int i = 0; i < m_aszDefaultNames.length; i++) 
		{				
			if (szExtName.equalsIgnoreCase(m_aszDefaultNames[i]))
				bDefaultView = true;
		}
		
		if (bDefaultView == false) 
		{
	  	Views delView = find("m_szName = ?", new Object[] { strName });

	  	if(delView != null) {
				// Adjust priorities.
				int nPos = delView.getPriority();

				// The view type mappings referring to this view's oid are removed before the view
				// row itself is deleted.
				long nViewOid = delView.getOid();
				ViewTypeMapping ViewMap = 
					GlobalInjectService.getService(ViewTypeMapping.class);

				// Remove associations with this view.
				ViewMap.deleteViewTypeMapping(nViewOid);

				// Delete this view.
				delete(nViewOid);

				// The deleted view's slot is closed by moving every higher-ranked view up one; a
				// view that had no slot (-1) leaves the others unchanged.
				if (nPos >= 0) {
					List listViews = findAll("m_nPriority > ?", new Object[] { new Integer(nPos) });

					for(int i = 0; i < listViews.size(); i++) {
						Views entry = GlobalInjectService.getService(Views.class);
	
	entry = (Views)
							listViews.get(i);
	
	
	int nNewPri = entry.getPriority() - 1;
						entry.setPriority(nNewPri);
						entry.save();
					}
				}
			}
		}
   }
  
  /**
   * Recomputes priorities for every displayed view in the tranz transaction; an SQLException marks
   * it rollback-only and is logged, not thrown, and end is always called.
   */
  public static void reassignViewPriority() {
		int nPriority;
		// Views that are not defaults are numbered from 3 upward in the order findAll returns
		// them, after appliance 0, target device 1 and unmanaged 2.
		int nPriorityExternal = 3;

		try {
			tranz.begin();
			List ViewMap = findAll(tranz, "m_byDisplay = ?", new Object[] { Boolean.TRUE });

			for(int i = 0; i < ViewMap.size(); i++) {
				Views pview = (Views) ViewMap.get(i);

				nPriority = -1;
				// The input is the internal value, so I converted to the
				// external value for priority comparisons.
				String szExtName = pview.getName();

				try {
					szExtName = TypeMapping.getTypeExtValue(
						tranz,
						TypeMapping.VIEW_TYPE, 
						Integer.valueOf(szExtName)
					);
				}
			catch (Exception ex)
			{
				Trace.logError(TRACE_CONTEXT + ":reassignViewPriority", "Got Exception: " + ex);
			}

				if (szExtName.equalsIgnoreCase(UNIT_APPLIANCE_VIEW))
					nPriority = 0;
				else if (szExtName.equalsIgnoreCase(UNIT_TARGET_DEVICE_VIEW))
					nPriority = 1;
				else if (szExtName.equalsIgnoreCase(UNIT_UN_MANAGED_APPLIANCES_VIEW))
					nPriority = 2;
				else if (szExtName.equalsIgnoreCase(UNIT_SITE_VIEW))
					nPriority = ViewMap.size() - 4;
				else if (szExtName.equalsIgnoreCase(UNIT_GROUP_VIEW))
					nPriority = ViewMap.size() - 3;
				else if (szExtName.equalsIgnoreCase(UNIT_CUSTOM_VIEW))
					nPriority = ViewMap.size() - 2;
				else if (szExtName.equalsIgnoreCase(UNIT_RECENT_ACCESS_VIEW))
					nPriority = ViewMap.size() - 1;
				else {
					nPriority = nPriorityExternal;
					nPriorityExternal++;
				}

				// Only views whose priority actually changes are saved.
				if (pview.getPriority() != nPriority) {
					pview.setPriority(nPriority);
					pview.save(tranz);
				}
			}
		}
	catch (SQLException sqle)
		{
			tranz.setRollbackOnly();
			Trace.logError(TRACE_CONTEXT, "Database error occurred", sqle);
		}
	finally
		{
			tranz.end();
		}
  }
}
