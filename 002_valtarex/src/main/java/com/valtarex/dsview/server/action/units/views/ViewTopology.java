package com.valtarex.dsview.server.action.units.views;

import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * This class is to check if the connection, unit or unit category is supposed to be displayed or not
 */

public class ViewTopology {

	public static final String TRACE_CONTEXT = "ViewTopology"; 

	public static final String VISIBLE_CONN_TYPES_KEY = "visibleConnTypes";
	public static final String VISIBLE_UNIT_TYPES_KEY = "visibleUnitTypes";
	public static final String VISIBLE_UNIT_CATEGORIES_KEY = "visibleUnitCategories";
	public static final String HIDDEN_CONN_TYPES_KEY = "hiddenConnTypes";
	
	String m_szInternalViewType;
	List m_listConnTypesToDisplay = null;
	List m_listUnitTypesToDisplay = null;
	List m_listUnitCategoriesToDisplay = null;
	List m_listConnTypesToHide = null;
	
	/**
	 * This constructor is used to construct an instance of ViewTopology. The maps parameters will
	 * have the following keys: visibleConnTypes, visibleUnitTypes, visibleUnitCategories and hiddenConnTypes.
	 * The values for these keys will be List objects. The lists for the visible unit types and unit
	 * categories contain Map objects which have the internal connection type as the key and a list
	 * of the associated unit types or unit categories as the value.
	 *
	 * @param szInternalViewType - internal name of the view
	 * @param mapTopologyInfo - a map containing the topology info for the view as described above
	 */
	public ViewTopology(String szInternalViewType, Map mapTopologyInfo)
	{
		m_szInternalViewType = szInternalViewType;
		m_listConnTypesToDisplay = (List)mapTopologyInfo.get(VISIBLE_CONN_TYPES_KEY);
		m_listUnitTypesToDisplay = (List)mapTopologyInfo.get(VISIBLE_UNIT_TYPES_KEY);
		m_listUnitCategoriesToDisplay = (List)mapTopologyInfo.get(VISIBLE_UNIT_CATEGORIES_KEY);
		m_listConnTypesToHide = (List)mapTopologyInfo.get(HIDDEN_CONN_TYPES_KEY);
	}
	
	/**
	 * @param link
	 * @return true if the topology link should be shown, based on the connection type and the user-side
	 *          unit type and/or category. 
	 */
	public boolean isVisible(TopologyLink link)
	{
		// Check if visible
		int nLinkConnType = link.getType();
		UnitConnection uc = link.getUnitConnection();
		// The visible list takes precedence: when it is non-empty, the hidden list is never
		// consulted. With both empty or absent, every link is visible.
		if (m_listConnTypesToDisplay != null && m_listConnTypesToDisplay.size() > 0){
			if (!isTypeInList(nLinkConnType, m_listConnTypesToDisplay)) { // if the connection type is not in the list, then return false
				return false;
			}
			else { //if the connection type is in the list, then:
				// These helpers iterate the unit type and category lists without null checks, so
				// when connection types to display are given, both lists must be present.
				boolean bUnitTypesToCheck = isUnitTypesToCheck(m_listUnitTypesToDisplay, nLinkConnType);
				boolean bUnitCategoriesToCheck = isUnitCategoriesToCheck(m_listUnitCategoriesToDisplay, nLinkConnType);
				// When both filters apply for this connection type, passing either one is enough:
				// the link is hidden only if the user-side unit matches neither its type nor any
				// of its categories.
				if (bUnitTypesToCheck && bUnitCategoriesToCheck){ //if unit types and categories both need to be checked
					if ((!isUnitTypeInList(uc, m_listUnitTypesToDisplay)) 
							&& (!isUnitCategoriesInList(uc, m_listUnitCategoriesToDisplay))){
						return false;
					}
				}
				else if (bUnitTypesToCheck){
					if (!isUnitTypeInList(uc, m_listUnitTypesToDisplay)){
						return false;
					}
				}
				else if (bUnitCategoriesToCheck){
					if (!isUnitCategoriesInList(uc, m_listUnitCategoriesToDisplay)){
						return false;
					}
				}
			}
		}
		else if (m_listConnTypesToHide != null && m_listConnTypesToHide.size() > 0){ 
			if (isTypeInList(nLinkConnType, m_listConnTypesToHide)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param listUnitTypesToDisplay
	 * @param nLinkConnType
	 * @return true if unit types have to be checked for the connection type
	 */
	private boolean isUnitTypesToCheck(List listUnitTypesToDisplay, int nLinkConnType) {
		// Each element is a Map keyed by Integer connection type, holding a List of unit type
		// strings. An empty list for a type means no unit type check for that type.
		Iterator iterList = listUnitTypesToDisplay.iterator();
		while (iterList.hasNext()) {
			Map mapUnitTypesToDisplay = (Map)iterList.next();
			Iterator iterMap = mapUnitTypesToDisplay.entrySet().iterator();
			while (iterMap.hasNext()){
				Map.Entry me = (Map.Entry)iterMap.next();
				Integer nInternalConnType = (Integer)me.getKey();
				List listInternalUnitTypes = (List)me.getValue();
				//If the unit types list size is larger than 0, then it needs to be checked.
				if ((nInternalConnType.intValue() ==  nLinkConnType) 
						&& (listInternalUnitTypes.size() > 0)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @param listUnitCategoriesToDisplay
	 * @param nLinkConnType
	 * @return true if unit categories have to be checked for the connection type
	 */
	private boolean isUnitCategoriesToCheck(List listUnitCategoriesToDisplay, int nLinkConnType) {
		Iterator iter = listUnitCategoriesToDisplay.iterator();
		while (iter.hasNext()) {
			Map mapUnitCategoriesToDisplay = (Map)iter.next();
			Iterator iterMap = mapUnitCategoriesToDisplay.entrySet().iterator();
			while (iterMap.hasNext()){
				Map.Entry me = (Map.Entry)iterMap.next();
				Integer nInternalConnType = (Integer)me.getKey();
				List listInternalUnitCategories = (List)me.getValue();
				//If the unit categories list size is larger than 0, then it needs to be checked.
				if ((nInternalConnType.intValue() ==  nLinkConnType) 
						&& (listInternalUnitCategories.size() > 0)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @param nType
	 * @param listTypes
	 * @return true if the input nType value is in the listTypes list
	 */
	private boolean isTypeInList(int nType, List listTypes) {
		Iterator iter = listTypes.iterator();
		while (iter.hasNext()){
			// Elements must be Integer, or the cast throws ClassCastException.
			int nTypeValue = ((Integer)iter.next()).intValue();
			if (nTypeValue == nType){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param szType
	 * @param listTypes
	 * @return true if the input szType value is in the listTypes list
	 */
	private boolean isTypeInList(String szType, List listTypes) {
		Iterator iter = listTypes.iterator();
		while (iter.hasNext()){
			String szTypeValue = (String)iter.next();
			if (szTypeValue.equals(szType)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param uc
	 * @param listUnitTypes
	 * @return true if there is unit type in the list
	 */
	private boolean isUnitTypeInList(UnitConnection uc, List listUnitTypes){
		try {
			// The match uses the connection type of the UnitConnection itself, which may differ
			// from link.getType() used by the caller.
			String szUserSideUnitType = uc.getUserSideUnit().getType();
			int nConnType = uc.getType();
			Iterator iter = listUnitTypes.iterator();
			while (iter.hasNext()) {				
				Map mapUnitTypes = (Map)iter.next();
				if (isUnitTypeAssociatedWithConnType(mapUnitTypes, szUserSideUnitType, nConnType)){
					return true;
				}
			}
			return false;
		}
		catch (SQLException sqle){
			Trace.logError(TRACE_CONTEXT, "Unable to get user side unit", sqle);
			// A database failure counts as no match, which hides the link unless the other filter
			// matches.
			return false;
		}
		
	}
	
	/**
	 * @param uc
	 * @param listUnitCategories
	 * @return true if there is unit category in the list
	 */
	private boolean isUnitCategoriesInList(UnitConnection uc, List listUnitCategories) {
		try {
			// Returns true as soon as any one of the user-side unit's categories is listed for
			// this connection type.
			List listCategories = uc.getUserSideUnit().getCategories();
			int nConnType = uc.getType();
			Iterator iterUserSideCategories = listCategories.iterator();
			while (iterUserSideCategories.hasNext()){
				UnitCategoryMappings ucm = (UnitCategoryMappings)iterUserSideCategories.next();
				int nUserSideUnitCategory = ucm.getCategoryId();
				Iterator iterUnitCategories = listUnitCategories.iterator();
				while (iterUnitCategories.hasNext()){
					Map mapUnitCategories = (Map)iterUnitCategories.next();
					if (isUnitCategoryAssociatedWithConnType(mapUnitCategories, nUserSideUnitCategory, nConnType)){
						return true;
					}
				}
			}
			return false;
		}
		catch (SQLException sqle){
			Trace.logError(TRACE_CONTEXT, "Unable to get user side unit", sqle);
			return false;
		}
	}
	
	/**
	 * @param mapUnitTypes
	 * @param szUserSideUnitType
	 * @param nConnType
	 * @return true if the unit type is associated with the connection type
	 */
	private boolean isUnitTypeAssociatedWithConnType(Map mapUnitTypes,
			String szUserSideUnitType, int nConnType) {
		Iterator iter = mapUnitTypes.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry me = (Map.Entry)iter.next();
			Integer nInternalConnType = (Integer)me.getKey();
			List listInternalUnitTypes = (List)me.getValue();
			if ((nInternalConnType.intValue() == nConnType) 
					&& isTypeInList(szUserSideUnitType, listInternalUnitTypes)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param mapUnitCategories
	 * @param nUserSideUnitCategory
	 * @param nConnType
	 * @return true if the unit category is associated with the connection type
	 */
	private boolean isUnitCategoryAssociatedWithConnType(Map mapUnitCategories,
			int nUserSideUnitCategory, int nConnType) {
		Iterator iter = mapUnitCategories.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry me = (Map.Entry)iter.next();
			Integer nInternalConnType = (Integer)me.getKey();
			List listInternalUnitCategories = (List)me.getValue();
			if ((nInternalConnType.intValue() == nConnType) 
					&& isTypeInList(nUserSideUnitCategory, listInternalUnitCategories)){
				return true;
			}
		}
		return false;
	}
}
