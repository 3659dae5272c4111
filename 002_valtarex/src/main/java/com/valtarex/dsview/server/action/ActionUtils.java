package com.valtarex.dsview.server.action;

import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.model.UserGroup;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.BeanComparator;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.lib.debug.Trace;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionForward;

/**
 * This class provides a series of utility methods for dealing with various common
 * tasks for Actions.
 */
public class ActionUtils
{
	
	private ActionUtils()
	{
		// disallow construction
	}
	
	/**
	 * Get the parameter from the request, if it is present return it.  Otherwise,
	 * return the default value provided.
	 *
	 * @param request The request
	 * @param szKey The name of the key to find
	 * @param szDefault The default value to be used when the key is not found
	 * @return The String found or the default value if the key was not found
	 */
	public static String getParameter(HttpServletRequest request, String szKey, String szDefault)
	{
		String szRet = request.getParameter(szKey);
	
		if (szRet == null)
			return szDefault;
	
		return szRet;
	}
	
	/**
	 * Get the parameter from the request, if it is not an integer or it doesn't exist return
	 * the default value provided.
	 *
	 * @param request The request
	 * @param szKey The name of the key to find
	 * @param nDefault The default value to be used when the key is not found or cannot be converted to integer
	 * @return The int found or the default value if the key was not found or could not be converted to an integer
	 */
	public static int getParameterInt(HttpServletRequest request, String szKey, int nDefault)
	{
		String szVal = request.getParameter(szKey);
		if (szVal != null)
		{
			try
			{
				// A present but non-numeric value, including an empty one, falls back to the
				// default just as a missing one does.
				return Integer.parseInt(szVal);
			}
			catch (NumberFormatException nfe)
			{
				return nDefault;
			}
		}
		
		return nDefault;
	}
	
	/**
	 * @param szName The view name to use. This should be the unique ID for the view
	 * @return an CustomView for the view name requested.
	 */
	public static CustomView getCustomView(String szName)
	{
		return new CustomView(szName);
	}
	
	/**
	 * @param mapCustomAttributes The custom view attributes, holding the view name under "customizeViewName"
	 * @return an CustomView for the view requested.
	 */
	public static CustomView getCustomView(Map mapCustomAttributes)
	{
		return new CustomView(mapCustomAttributes);
	}
	
	public static class CustomView
	{
		private int m_nItems = -1;
		private String m_szFields;
		private Boolean m_szRights;
		private String m_szName;
		private ResourceBundle m_rb;
		private HashMap m_hmAvailColumns = new HashMap();
		private HashMap m_hmAvailableFilterColumn = new HashMap();
		private String m_szFilterColumn;
		private boolean m_bShowHiddenItemsFlag = false;
		private String m_szShowHiddenPropertyKey;
		private boolean m_bShowDescendantsFlag = false;
		private String m_szShowDescendantsPropertyKey;
		private boolean m_bAutoExpandFlag = false;
		private String m_szAutoExpandPropertyKey;
		private boolean m_bNumItemsPerPageFlag = false;
		private String m_szNumItemsPerPagePropertyKey;
		
		private Properties m_properties = new Properties();
		private Map mapCustomAttributes = new HashMap();
		private Boolean m_bFilteringSupported = false;
		
		private CustomView(String szName)
		{
			m_szName = szName;
				
			m_rb = DSViewI18n.getResourceBundle();
			m_bNumItemsPerPageFlag = true;
			m_bFilteringSupported = Boolean.parseBoolean(getSafeResource(szName + ".view.supportFiltering", "false"));

			boolean showServerColumn = true;
			
			try
			{
				// Load up the view settings
				Settings settings = Settings.findByOwnerAndTargetAndName(User.getThreadUser(), User.getThreadUser(), "views");
				
				// Hide the Server column if the role is Users or Auditor
                if (szName.equalsIgnoreCase("units")) {
                    User user = User.getThreadUser();
                    List list = user.getUserGroups();
                    for (int i = 0; i < list.size(); i++) {
                        UserGroup userGroup = (UserGroup) list.get(i);
                        if (userGroup.getRole() != null &&
                           (!"usergroups.built-in.users".equalsIgnoreCase(userGroup.getRole()) &&
                            !"usergroups.built-in.auditor".equalsIgnoreCase(userGroup.getRole()) &&
                            !"".equalsIgnoreCase(userGroup.getRole()))) {
                            showServerColumn = true;
                            break;
                        }
                        else
                        	showServerColumn = false;	
                    }
                }

				if (settings != null)
				{
					// This is going to be a long hunt for properties... lets see the columns and the number of items they want to see
					Properties props = settings.getProperties();

					for (Iterator iter = props.entrySet().iterator(); iter.hasNext();)
					{
						Map.Entry me = (Map.Entry) iter.next();
						String szKey = (String) me.getKey();
						String szValuee = (String) me.getValue();
						// m_szRights becomes true if any settings value, for any view, contains
						// "accessRights". Otherwise it stays null, not false.
						Boolean  containRights = szValuee.contains("accessRights");
						if (containRights == true){
							m_szRights = true;
						}
						
						//See if this property is for the view we want
						if (szKey.startsWith(szName))
						{
							// Look for ways to choose which properties we want
							szKey = szKey.substring(szName.length());
							String szValue = (String)me.getValue();
							if (szKey.equals("Columns"))
							{
								if(!showServerColumn)
			                	{
			                		// Both removal orders are applied so the column is removed
			                		// whether it sits in the middle, at the end, or at the start.
			                		// A list holding only that column is left unchanged.
			                		szValue = szValue.replaceAll(",DSViewServer.name", "");
			                		szValue = szValue.replaceAll("DSViewServer.name,", "");
			                	}
								m_szFields = szValue;
							}
							else if (szKey.equals("NumItems"))
							{
								// A non-numeric stored value throws here and skips the remaining
								// defaults below, leaving m_nItems at -1 and possibly m_szFields
								// null.
								m_nItems = Integer.parseInt(szValue);
							}
							else if (szKey.equals("ShowHiddenItems"))
							{
								m_bShowHiddenItemsFlag = szValue.equalsIgnoreCase("true");
							}
							else if (szKey.equals("FilterColumns"))
							{
								if(!showServerColumn)
			                	{
			                		szValue = szValue.replaceAll(",DSViewServer.name", "");
			                		szValue = szValue.replaceAll("DSViewServer.name,", "");
			                	}
								m_szFilterColumn = szValue;
							}
							else if (szKey.equals("ShowDescendants"))
							{
								m_bShowDescendantsFlag = szValue.equalsIgnoreCase("true");;
							}
							else if (szKey.equals("AutoExpand"))
							{
								m_bAutoExpandFlag = szValue.equalsIgnoreCase("true");;
							}
							else if (szKey.equals("ShowNumItemsPerPage"))
							{
								m_bNumItemsPerPageFlag = szValue.equalsIgnoreCase("true");;
							}
							else
							{
								// Store it in properties, its valid.
								m_properties.put(szKey, szValue);
							}
						}
					}
				}
				if (m_szFields == null)
				{
					// Defaults come from the resource bundle, overridden by the active domain's
					// "default.views" settings; the result is "" when neither has the key.
					m_szFields = getDefaultSetting(szName + ".view.default.columns");
	                if(!showServerColumn)
	                {
	                	m_szFields = m_szFields.replaceAll(",DSViewServer.name", "");
	                	m_szFields = m_szFields.replaceAll("DSViewServer.name,", "");
	                }
				}
				
				if (m_szFilterColumn == null)
				{
					m_szFilterColumn = getDefaultSetting(szName + ".view.default.filterColumns");
	                if(!showServerColumn)
	                {
	                	m_szFilterColumn = m_szFilterColumn.replaceAll(",DSViewServer.name", "");
	                	m_szFilterColumn = m_szFilterColumn.replaceAll("DSViewServer.name,", "");
	                }
				}

				if (m_nItems == -1)
				{
					// An empty default makes parseInt throw, which is logged and leaves m_nItems
					// at -1.
					m_nItems = Integer.parseInt(getDefaultSetting(szName + ".view.default.numitems"));
				}

			} 
			
			catch (SQLException sqle)
			{
				Trace.logError("ActionUtils$CustomView", "Error Accessing Database", sqle);
			}
			
			catch (NumberFormatException nfe)
			{
				Trace.logError("ActionUtils$CustomView", "Invalid number of page items", nfe);
			}

			// getString throws MissingResourceException if a view has no available-columns entry,
			// so every non-plugin view name needs one.
			String szAvailColumns = m_rb.getString(szName + ".view.available.columns");
			
			szAvailColumns = filterAvailColumns(szAvailColumns);
			
			m_szShowHiddenPropertyKey = szName + ".view.default.showhidden";
			
			m_szShowDescendantsPropertyKey = szName + ".view.default.showdescendants";
			
			m_szAutoExpandPropertyKey = szName + ".view.default.autoexpand";
				
			StringTokenizer st = new StringTokenizer(szAvailColumns, ",");
			
			while (st.hasMoreTokens())
			{
				String szColumn = st.nextToken();
				
				// Each available column needs a label entry "<view>.view.column.<column>"; a
				// missing one aborts construction.
				m_hmAvailColumns.put(szColumn, m_rb.getString(szName + ".view.column." + szColumn));
			}
            if(!showServerColumn) 
            	m_hmAvailColumns.remove("DSViewServer.name");

			String szAvailFilterColumns = getSafeResource(szName + ".view.available.filterColumns", "");
			
			//need to hide the mobile device column if there are not mobile plugins
			szAvailFilterColumns = filterAvailColumns(szAvailFilterColumns);
			
			// Filter columns are optional; an empty or missing list leaves the filter-column map
			// empty.
			if (szAvailFilterColumns.trim().length() > 0)
			{
				String[] szFilterColumns = szAvailFilterColumns.split(",");
				
				for (String szColumn : szFilterColumns)
				{
					m_hmAvailableFilterColumn.put(szColumn, m_rb.getString(szName + ".view.column." + szColumn));					
				}
	            if(!showServerColumn) 
	            	m_hmAvailableFilterColumn.remove("DSViewServer.name");
			}
			
			// Only the "units" view gets plugin-defined columns added.
			if (szName.equals("units"))
				addPluginDefinedColumns();
		}
		
		private String getSafeResource(String key, String defaultValue)
		{
			String retValue = defaultValue;
			try
			{
				retValue = m_rb.getString(key);
			}
			catch (MissingResourceException e)
			{				
			}
			
			return retValue;
		}

		/**
		 * Adds one column per add-on customized unit column type, keyed by
		 * PLUG_IN_DEFINED_COLUMN_PREFIX plus the plugin's internal type. The first label seen wins
		 * for a given key; types whose internal value cannot be found are skipped.
		 */
		private void addPluginDefinedColumns()
		{
			Nmm[] nmms = NmmService.getInstance().getNmms();
			for (int i = 0; i < nmms.length; i++)
			{
				Nmm aNmm = nmms[i];
				if (aNmm instanceof NmmAddOn)
				{
					NmmAddOn nmmAddon = (NmmAddOn) aNmm;
					
					nmmAddon.getId("uniqueId");
					
					Elements elements = (Elements) nmmAddon.getXmlDataObject("elements");
					Map map = elements.getElementTypes("avctUnitCustomizedColumn");
					if (map != null)
					{
						Iterator<String> iter = map.keySet().iterator();
						while (iter.hasNext())
						{
							String szKey = iter.next();
							
							// Get plugin internal value for szKey.
							int nType = getCustomizedColumnInternalValue(nmmAddon, szKey);
							
							if (nType != -1)
							{								
								ElementData data = (ElementData)map.get(szKey);
								// For example, internal type 7 gives the key "PLUGIN7".
								String szInternalTypewithPrefix = PLUG_IN_DEFINED_COLUMN_PREFIX + nType;
								
								if (! m_hmAvailColumns.containsKey(szInternalTypewithPrefix))
								{
									// szInternalTypewithPrefix is used to generate the field name.
									m_hmAvailColumns.put(szInternalTypewithPrefix, data.getLabel());
									m_hmAvailableFilterColumn.put(szInternalTypewithPrefix, data.getLabel());
								}
							}
						}
					}
				}
			}		
		}
		
		private int getCustomizedColumnInternalValue(Nmm nmm, String szType)
		{
			// -1 signals that the type has no internal value and tells the caller to skip it.
			int nType = -1;
			try
			{
				nType = NmmElementHelper.getInternalType(nmm, "avctUnitCustomizedColumn", szType);
			}
			catch (NmmOperationException noe)
			{
				Trace.logError("ActionUtils", "Can't find type " + szType + " internal value.");
			}
			
			return nType;
		}
		
		/**
		 * Used for plugin-defined views. The view name comes from the "customizeViewName"
		 * attribute, and column names and labels are parallel comma lists read from the user's
		 * settings.
		 */
		private CustomView(Map mapCustomAttributes)
		{							
			try
			{
				// Load up the view settings
				
				String szViewName = (String) mapCustomAttributes.get("customizeViewName");
				m_szName = szViewName;
				m_rb = DSViewI18n.getResourceBundle();

				String szAvailableColumnNames = "";
				String szAvailableColumnLabels = "";
				String szDisplayColumnNames = "";
				String szDisplayColumnLabels = "";
				
				m_bNumItemsPerPageFlag = false;
				
				// Plugin defined views start with filtering turned off.
				m_bFilteringSupported = false;
				
				Settings settings = Settings.findByOwnerAndTargetAndName(User.getThreadUser(), User.getThreadUser(), "views");
				
				if (settings != null)
				{
					Properties props = settings.getProperties();

					for (Iterator iter = props.entrySet().iterator(); iter.hasNext();)
					{
						Map.Entry me = (Map.Entry) iter.next();
						String szKey = (String) me.getKey();
						
						if (szKey.startsWith(szViewName))
						{
							szKey = szKey.substring(szViewName.length());
							String szValue = (String)me.getValue();
							if (szKey.equals("DisplayColumnNames"))
							{
								szDisplayColumnNames = szValue;
								m_szFields = szValue;
							}
							else if (szKey.equals("DisplayColumnLabels"))
							{
								szDisplayColumnLabels = szValue;
							}
							else if (szKey.equals("AvailableColumnNames"))
							{
								szAvailableColumnNames = szValue;
							}
							else if (szKey.equals("AvailableColumnLabels"))
							{
								szAvailableColumnLabels = szValue;
							}
							else
							{
								// Store it in properties, its valid.
								m_properties.put(szKey, szValue);
							}
						}
					}
				}
				
				// The defaults are consulted only when the user has no stored display columns. In
				// that case the available lists are also replaced by the domain defaults, even if
				// the user stored them.
				if (m_szFields == null)
				{
					szAvailableColumnNames = getDefaultValueFromDbase(szViewName, "AvailableColumnNames");
					szAvailableColumnLabels = getDefaultValueFromDbase(szViewName, "AvailableColumnLabels");					
	                
					szDisplayColumnNames = getDefaultValueFromDbase(szViewName, "DisplayColumnNames");
					m_szFields = szDisplayColumnNames;
					// The filter column is set only on the default path; with user-stored columns
					// it stays null.
					m_szFilterColumn = szDisplayColumnNames;					
				}
				
				List listAvailableColumnNames = new ArrayList();
				StringTokenizer st = new StringTokenizer(szAvailableColumnNames, ",");
				while (st.hasMoreTokens())
				{
					String szColumnName = st.nextToken();
					listAvailableColumnNames.add(szColumnName);
				}
				
				List listAvailableColumnLabels = new ArrayList();
				StringTokenizer st1 = new StringTokenizer(szAvailableColumnLabels, ",");
				while (st1.hasMoreTokens())
				{
					String szColumnLabel = st1.nextToken();
					listAvailableColumnLabels.add(szColumnLabel);
				}
				
				for (int nIndex = 0; nIndex < listAvailableColumnNames.size(); nIndex++)
				{
					String szColumnName = (String) listAvailableColumnNames.get(nIndex);
					// Labels are matched to names by position, so the label list must have at
					// least as many entries as the name list or get throws
					// IndexOutOfBoundsException.
					String szColumnLabel = (String) listAvailableColumnLabels.get(nIndex);
					
					m_hmAvailColumns.put(szColumnName, szColumnLabel);
					m_hmAvailableFilterColumn.put(szColumnName, szColumnLabel);
				}
			} 
			catch (SQLException sqle)
			{
				Trace.logError("ActionUtils$CustomView", "Error Accessing Database", sqle);
			}
		}	
					
		
		private String filterAvailColumns(String szAvailColumns)
		{
			String szFilteredColumns = szAvailColumns;
			
			// The mobile-device column is removed only when it follows a comma, and only its first
			// occurrence; it stays if it is the first entry.
			if (! TypeUtil.isPropertySupportedByOnePlugIn("avctManagedByMobileDevice"))
			{
				String szToRemove = ",accessibleByMobileDeviceName";
				if ( szAvailColumns.indexOf(szToRemove) != -1)
					szFilteredColumns = szAvailColumns.replaceFirst(szToRemove, "");
			}
			
			return szFilteredColumns;
		}

		/**
		 * Get a property value from the View property bag.
		 * 
		 * @param szKey The property key to be used to search the View property bag
		 * @param szDefault The value to use if the key is not found. <code>null</code> can be used and will be returned
		 * @return The value for the requested key, if it is not found the value of the default parameter will be used
		 */
		public String getProperty(String szKey, String szDefault)
		{
			return m_properties.getProperty(szKey, szDefault);
		}

		/**
		 * Get a default value for a key.  These keys come from the ResourceBundle to provide
		 * default values for keys.  The default key value for all views can be overridden
		 * by the default.views Settings property of the user's active domain.
		 * 
		 * @param szKey The property key to be searched to find the desired default value.
		 * @return The default for the supplied key or "" if not value is supplied.
		 */
		public String getDefaultSetting(String szKey) throws SQLException
		{
			String szDefault = "";
			
			// First get the Default value from the Resource Bundle to ensure its always available
			szDefault = getSafeResource(szKey, "");
			
			// Now look for a custom definition override in the user's active domain.
			Settings settingsDefault = Settings.findByOwnerAndTargetAndName(User.getThreadUser().getActiveDomain(), User.getThreadUser().getActiveDomain(), "default.views");
			
			if (settingsDefault != null)
			{
				String szValue = settingsDefault.getProperty(szKey);
				if (szValue != null)
					szDefault = szValue;
			}

			return szDefault;

		}
		
		/**
		 * Scans the active domain's "default.views" for the key "<view name><property key>" and
		 * returns the first match. It returns "" when there is no match or on a database error,
		 * which is logged.
		 */
		static String getDefaultValueFromDbase(String szUniqueCustomizeViewName, String szPropertyKey)
		{
			String szDefaultValue = "";
			try
			{
				Settings settings = Settings.findByOwnerAndTargetAndName(User.getThreadUser().getActiveDomain(), User.getThreadUser().getActiveDomain(), "default.views");
				
				if (settings != null)
				{
					// This is going to be a long hunt for properties... lets see the columns and the number of items they want to see
					Properties props = settings.getProperties();

					for (Iterator iter = props.entrySet().iterator(); iter.hasNext();)
					{
						Map.Entry me = (Map.Entry) iter.next();
						String szKey = (String) me.getKey();
						
						//See if this property is for the view we want
						if (szKey.startsWith(szUniqueCustomizeViewName))
						{
							// Look for ways to choose which properties we want
							szKey = szKey.substring(szUniqueCustomizeViewName.length());
							String szValue = (String)me.getValue();
							if (szKey.equals(szPropertyKey))
							{
								szDefaultValue = szValue;
								break;
							}
						}
					}
				}
			} 
			
			catch (SQLException sqle)
			{
				Trace.logError("ActionUtils$CustomView", "Unable to get default value", sqle);
			}
			
            return szDefaultValue;
		}
		
		public boolean getShowDescendants()
		{
			return m_bShowDescendantsFlag;
		}
		
		/**
		 * This reads the resource-bundle default, not the user's stored flag. A missing key gives
		 * false.
		 */
		public boolean getShowDescendantsCondition()
		{
			boolean bFlag = false;
			
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			
			try {
				String szTest = rb.getString(m_szShowDescendantsPropertyKey);
				if (szTest != null)
				{
					if (szTest.equalsIgnoreCase("true"))
						bFlag = true;
				}
			} catch(java.util.MissingResourceException e)
			{
			}
			
			return bFlag;
		}
		
		public boolean getAutoExpandCondition()
		{
			boolean bFlag = false;
			
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			
			try {
				String szTest = rb.getString(m_szAutoExpandPropertyKey);
				if (szTest != null)
				{
					if (szTest.equalsIgnoreCase("true"))
						bFlag = true;
				}
			} catch(java.util.MissingResourceException e)
			{
			}
			
			return bFlag;
		}

		public boolean getNumItemsPerPageCondition()
		{			
			return m_bNumItemsPerPageFlag;
		}
		
		public boolean getAutoExpand()
		{
			return m_bAutoExpandFlag;
		}
		
		public boolean getNumItemsPerPageFlag()
		{			
			return m_bNumItemsPerPageFlag;
		}
		
		public boolean getShowHiddenItems()
		{
			return m_bShowHiddenItemsFlag;
		}
		
		public boolean getShowHiddenItemsCondition()
		{
			boolean bFlag = false;
			
			ResourceBundle rb = DSViewI18n.getResourceBundle();
			
			try {
				String szTest = rb.getString(m_szShowHiddenPropertyKey);
				if (szTest != null)
				{
					if (szTest.equalsIgnoreCase("true"))
						bFlag = true;
				}
			} catch(java.util.MissingResourceException e)
			{
			}
			
			return bFlag;
		}

		public int getItemsPerPage()
		{
			return m_nItems;
		}
		
		/**
		 * A leading '+' or '-' is kept and put back in front of the mapped sort column from
		 * "<view>.view.sortcolumn.<column>". With no mapping the input is returned unchanged. An
		 * empty string throws on charAt.
		 */
		public String getSortableField(String szSort)
		{
			boolean order = false;
			String sortBase = szSort;
			
			char firstChar = szSort.charAt(0);
			
			// Either sort direction character may prefix the column.
			if (firstChar == '-' || firstChar == '+')
			{
				order = true;
				sortBase = szSort.substring(1);
			}
			
			String szSortableField;
			
			try
			{
				szSortableField = m_rb.getString(m_szName + ".view.sortcolumn." + sortBase);
			} catch (MissingResourceException mx)
			{
				// just use what was passed in if an alternate name was not available.
				return szSort;
			}
			
			// Since we found an alternate version need to include the sort character if it was found initially.
			if (order)
				return firstChar + szSortableField;
			else
				return szSortableField;
		}

		
		public String getFields()
		{
			return m_szFields;
		}
		public Boolean getAccessRights()
		{
			return m_szRights;
		}
		
		public String getFilterColumn()
		{
			return m_szFilterColumn;
		}

		public HashMap getAvailableFilterColumn()
		{
			return m_hmAvailableFilterColumn;
		}
		
		public HashMap getAvailColumns()
		{
			return m_hmAvailColumns;
		}

		public void setProperty(String szKey, String szValue)
		{
			m_properties.setProperty(szKey, szValue);
		}

		public void setShowDescendants(boolean bNewValue)
		{
			m_bShowDescendantsFlag = bNewValue;
		}
		
		public void setAutoExpand(boolean bNewValue)
		{
			m_bAutoExpandFlag = bNewValue;
		}

		public void setNumItemsPerPageFlag(boolean bNewValue)
		{
			m_bNumItemsPerPageFlag = bNewValue;
		}
		
		
		public void setShowHiddenItems(boolean bNewValue)
		{
			m_bShowHiddenItemsFlag = bNewValue;
		}
		
		public void setNumItems(int nNumItems)
		{
			m_nItems = nNumItems;
		}
		
		public void setFields(String szFields)
		{
			m_szFields = szFields;
		}
		
		public void save() throws SQLException
		{
			Settings settings = Settings.findByOwnerAndTargetAndName(User.getThreadUser(), User.getThreadUser(), "views");
			// The first time they save views, we need to create the settings object.
			if (settings == null)
			{
				// The first save for a user creates the "views" settings record, owned by and
				// targeted at the thread user.
				settings = GlobalInjectService.getService(Settings.class);
				settings.setUser(User.getThreadUser());
				settings.setTargetUser(User.getThreadUser());
				settings.setName("views");
			}
			
			// Now to set the properties...
			Properties props = settings.getProperties();
			
			// Plugin views persist only their display columns. Other views persist all standard
			// keys, and a null filter column is stored as the text "null".
			if(m_szName.startsWith("Plugin"))
			{
				props.setProperty(m_szName + "DisplayColumnNames", m_szFields);
			}
			else
			{
				props.setProperty(m_szName + "Columns", m_szFields);
				props.setProperty(m_szName + "NumItems", "" + m_nItems);
				props.setProperty(m_szName + "ShowHiddenItems", "" + m_bShowHiddenItemsFlag);			
				props.setProperty(m_szName + "FilterColumns", "" + m_szFilterColumn);
				props.setProperty(m_szName + "ShowDescendants", "" + m_bShowDescendantsFlag);
				props.setProperty(m_szName + "AutoExpand", "" + m_bAutoExpandFlag);
				props.setProperty(m_szName + "ShowNumItemsPerPage", "" + m_bNumItemsPerPageFlag);
			}
			
			// Set any user defined properties, must be after the regular ones so they don't get overwritten by mistake.
			for (Iterator iter = m_properties.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry me = (Map.Entry) iter.next();
				props.setProperty(m_szName + me.getKey(), (String) me.getValue());
			}

			// Now write it to the database.
			settings.save();
		}
		
		public Boolean getSupportsFiltering()
		{
			return m_bFilteringSupported;
		}
	} 
	// End CustomView

	/**
	 * Time in milliseconds a cached list stays valid.
	 */
	private static final long MAX_CACHED_AGE = 300000;

	/**
	 * Policy for retrieving list of items.  Markers placed on an external key to prevent
	 * confusion between use of this key and using a string literal.  must be
	 * kept in range of 0 to n incremented by 1
	 */
	public static final int CACHE_POLICY_NEVER = 0;
	/** When cache should be refreshed */
    public static final int CACHE_POLICY_REFRESH = 1;
	/** Normal caching if it is not necessary to be refreshed */
	public static final int CACHE_POLICY_NORMAL = 2;
	
	/**
	 * Prefix of the field names generated for plug-in defined unit columns.
	 */
	public static final String PLUG_IN_DEFINED_COLUMN_PREFIX = "PLUGIN";

	/**
	 * Copies a list of properties from on object to another. This is a wrapper for commons-beanutils.copyProperties()
	 * 
	 * @param dest The destination object
	 * @param src The source object to use to update the properties in the dest object
	 */
	public static void copyProperties(Object dest, Object src) throws RuntimeException
	{
		try
		{
			// Checked reflection exceptions are rewrapped unchecked so callers need no throws
			// clause.
			BeanUtils.copyProperties(dest, src);
		}
		catch (InvocationTargetException ite)
		{
			throw new RuntimeException(ite);
		}
		catch (IllegalAccessException iae)
		{
			throw new RuntimeException(iae);
		}
	}
	
	/**
	 * Uses the session map attribute to retrieve a previously stored URL.
	 *
	 * @param request  The HTTP request we are processing.
	 * @param szLocationKey the key to the url.
	 * @return The ActionForward instance describing where and how
	 *         control should be forwarded, or <code>null</code> if the special URL was not found in the session
	 */
	public static ActionForward getSavedLocationForward(HttpServletRequest request, String szLocationKey)
	{
		// The session map stores String arrays: element 0 is the URL, and element 1 is an optional
		// parameter name to rewrite with the navigation target.
		Map mapUrls = (Map)request.getSession().getAttribute("_locations_");
		if (mapUrls == null)
			return null;
		String[] data = (String[])mapUrls.get(szLocationKey);
		if (data == null)
			return null;
		//get the saved url
		String szUrl = data[0];
		if (szUrl == null)
			return null;
				
		if (data[1] != null && request.getAttribute("_navigation_target_") != null)
		{
			// The parameter named by data[1] is searched for as "?name=" first, then "&name=", so
			// a parameter whose name only ends with that text is not matched.
			int nIdx = szUrl.indexOf('?'+data[1]+'=');
			if (nIdx == -1)
				nIdx = szUrl.indexOf('&'+data[1]+'=');
			if (nIdx != -1)
			{
				// The old name=value pair is removed. When it is the last parameter, the URL is
				// cut at its '?' or '&'; otherwise the text between the separator and the next '&'
				// is dropped. For example, "a?id=3&x=1" becomes "a?x=1".
				int nIdx2 = szUrl.indexOf('&', nIdx+1);
				if (nIdx2 == -1)
					szUrl = szUrl.substring(0,nIdx);
				else
					szUrl = szUrl.substring(0,nIdx+1)+szUrl.substring(nIdx2+1);
			}
			DbBean bean = (DbBean)request.getAttribute("_navigation_target_");
			// The navigation target's oid is appended under the same parameter name, using '?'
			// only if the URL has no query left.
			szUrl += (szUrl.indexOf('?') == -1) ? '?' : '&';
			szUrl += data[1] + "=" + bean.getOid();
		}
		String szContext = request.getContextPath();
		// The context path is stripped only when the URL begins with it, because the forward is
		// built relative to the context.
		int nIdx = szUrl.indexOf(szContext);
		if ( nIdx == 0 )
			szUrl = szUrl.substring(szContext.length());

		return new ActionForward(szUrl, true);
	}
	
	/**
	 * Retrieve a list of items using the policy of CACHE_POLICY_NORMAL, normal caching
	 *
	 * @param request The request object used to retrieve some parameters and find the session
	 * @param szBeanClass The bean on which the findAll() method will be invoked to retrieve the list
	 * @param szWhere The where clause used in the findAll() method
	 * @param oParams The parameters to be used in the where clause
	 * @param szSort The sort string to use when sorting the returned list
	 * @param szFilteredFields The comma separated list of fields in the bean to be filtered
	 * @param bCached <code>true</code> if this call is cached data is to be used when available.
	 * @return A <code>List</code> of items retrieved from the DB based on the named parameters.
	 */
	public static List getList(HttpServletRequest request, Class szBeanClass, String szWhere, Object oParams, String szSort, String szFilteredFields, boolean bCached)
	{
		return getList(request, new FindAllListProducer(szBeanClass, szWhere, oParams), szSort, szFilteredFields, bCached ? CACHE_POLICY_NORMAL : CACHE_POLICY_NEVER);
	}
	
	/**
	 * Retrieve a list of items using the policy specified
	 *
	 * @param request The request object used to retrieve some parameters and find the session
	 * @param szBeanClass The bean on which the findAll() method will be invoked to retrieve the list
	 * @param szWhere The where clause used in the findAll() method
	 * @param oParams The parameters to be used in the where clause
	 * @param szSort The sort string to use when sorting the returned list
	 * @param szFilteredFields The comma separated list of fields in the bean to be filtered
	 * @param nCachePolicy The policy to be used with this entry. Use the CACHE_POLICY_* parameters above for nCachePolicy
	 * @return A <code>List</code> of items retrieved from the DB based on the named parameters.
	 */
	public static List getList(HttpServletRequest request, Class szBeanClass, String szWhere, Object oParams, String szSort, String szFilteredFields, int nCachePolicy)
	{
		return getList(request, new FindAllListProducer(szBeanClass, szWhere, oParams), szSort, szFilteredFields, nCachePolicy);
	}
	
	/**
	 * Retrieve a list of items using the policy of CACHE_POLICY_NORMAL, normal caching
	 *
	 * @param request The request object used to retrieve some parameters and find the session
	 * @param oBean The Java object on which will be used to invoke the method specified by the szMethod parameter.
	 * @param szMethod The method to be invoked by reflection to retrieve a list
	 * @param szSort The sort string to be used when sorting the list
	 * @param szFilteredFields The comma separated list of fields in the bean to be filtered
	 * @param bCached <code>true</code> if this call is cached data is to be used when available. Use this if the caller does not need xref to normal caching policies
	 * @return A <code>List</code> of items retrieved from the DB based on the named parameters.
	 */
	public static List getList(HttpServletRequest request, Object oBean, String szMethod, String szSort, String szFilteredFields, boolean bCached)
	{
		return getList(request, new MethodListProducer(oBean, szMethod), szSort, szFilteredFields, bCached ? CACHE_POLICY_NORMAL : CACHE_POLICY_NEVER);
	}
	
	/**
	 * Retrieve a list of items using the policy specified
	 *
	 * @param request The request object used to retrieve some parameters and find the session
	 * @param oBean The Java object on which will be used to invoke the method specified by the szMethod parameter.
	 * @param szMethod The method to be invoked by reflection to retrieve a list
	 * @param szSort The sort string to be used when sorting the list
	 * @param szFilteredFields The comma separated list of fields in the bean to be filtered
	 * @param nCachePolicy The policy to be used with this entry. Use the CACHE_POLICY_* parameters above for nCachePolicy
	 * @return A <code>List</code> of items retrieved from the DB based on the named parameters.
	 */
	public static List getList(HttpServletRequest request, Object oBean, String szMethod, String szSort, String szFilteredFields, int nCachePolicy)
	{
		return getList(request, new MethodListProducer(oBean, szMethod), szSort, szFilteredFields, nCachePolicy);
	}

	/**
	 * Get a list of items from the database based on the DbBean subclass and the parameters provided.
	 * This method uses no caching.
	 * 
	 * @param szBeanClass The bean on which the findAll() method will be invoked to create the List
	 * @param szWhere The where clause used in the findAll() method.
	 * @param oParams The parameters used in the where clause.
	 * @param szSort The sort to use. To sort the list in descending order put a '-' infront of the field.
	 * @param szFilter The string describing the words users are filtering on
	 * @param szFilteredFields The comma separated list of fields in the bean to be filtered
	 * @return A <code>List</code> of items retrieved from the DB based on the named parameters.
	 */
	public static List getList(Class szBeanClass, String szWhere, Object oParams, String szSort, String szFilter, String szFilteredFields)
	{
		return getList(new FindAllListProducer(szBeanClass, szWhere, oParams), szSort, szFilter, szFilteredFields);
	}
	
	/**
	 * Get a list of items based on the Java object and the method specified.
	 * This method uses no caching.
	 * 
	 * @param oBean The Java object on which will be used to invoke the method specified by the szMethod parameter.
	 * @param szMethod The method to be invoked by reflection to retrieve a list
	 * @param szSort The sort to use. To sort the list in descending order put a '-' infront of the field.
	 * @param szFilter The string describing the words users are filtering on
	 * @param szFilteredFields The comma separated list of fields in the bean to be filtered
	 * @return A <code>List</code> of items retrieved based on the named parameters.
	 */
	public static List getList(Object oBean, String szMethod, String szSort, String szFilter, String szFilteredFields)
	{
		return getList(new MethodListProducer(oBean, szMethod), szSort, szFilter, szFilteredFields);
	}

	/**
	 * Get a list of items based on the supplied list but filter by the optional filter, remove items
	 * that the user does not have permission to see, and sort based on the supplied sort string.
	 * 
	 * @param request The request object used to retrieve some parameters and find the session
	 * @param list The initial list of items that have been created for the client
	 * @param szSort The sort to use. To sort the list in descending order put a '-' in front of the field.
	 * @param szFilteredFields The comma separated list of fields in the bean to be filtered
	 * @return The filtered and sorted <code>List</code> of items.
	 */
	public static List getFilteredList(HttpServletRequest request, List list, String szSort, String szFilteredFields)
	{
		return getList(request, new DummyListProducer(list), szSort, szFilteredFields, CACHE_POLICY_NEVER);
	}
	
	/**
	 * This method does the work of making the list from the specified producer.
	 * 
	 * @param request The request object used to retrieve some parameters and find the session
	 * @param listProducer The list producer which can be used to create a new list.
	 * @param szSort The sort to use. To sort the list in descending order put a '-' in front of the field.
	 * @param szFilterFields The comma separated list of fields in the bean to be filtered
	 * @param nCachePolicy The policy to be used with this entry. Use the CACHE_POLICY_* parameters above for nCachePolicy
	 * @return A <code>List</code> of items retrieved based on the named parameters.
	 */
	private static List getList(HttpServletRequest request, ListProducer listProducer, String szSort, String szFilterFields, int nCachePolicy)
	{
		// NORMAL both reads and writes the cache; REFRESH skips the read but still stores the new
		// list; NEVER neither reads nor writes.
		boolean bCheckCache = nCachePolicy == CACHE_POLICY_NORMAL;
		boolean bShouldCache = nCachePolicy != CACHE_POLICY_NEVER;
		List list = null;
		ListState state = null;
		ListState prevState = null;
		
		boolean bNewGet = true;
		HttpSession session = request.getSession();
		
		String szFilter = null;
		// The filter text is read from the "filter" request parameter only when filter fields are
		// given; otherwise szFilter stays null and no text filtering happens.
		if (szFilterFields != null)
		{
			szFilter = ActionUtils.getParameter(request, "filter", "");
		}

		if (bCheckCache)
		{
			Long createTime = (Long) session.getAttribute("_ACTIONLIST_CACHE$EXPTIME");
	
			if (createTime == null)
				createTime = new Long(0);
	
			// Store the current state and compare it with the previous one to decide if the cache applies.
			state = new ListState(request, szSort, szFilter, szFilterFields, listProducer);
			prevState = (ListState) session.getAttribute("_ACTIONLIST_CACHE$STATE");
			// The new state is stored before the comparison result is known, so the next request
			// compares against this one even when this request fetches afresh.
			request.getSession().setAttribute("_ACTIONLIST_CACHE$STATE", state);
			
			// Get the cached list or nothing if it is removed by the GC
			Reference ref = (Reference) session.getAttribute("_ACTIONLIST_CACHE$LIST");
			// Dereference the list straight away so it stays reachable while in use.
			if (ref != null)
			{
				// Holding the strong reference in a local keeps the list from being collected
				// between this check and its use below.
				list = (List) ref.get();
			}
			
			// use cache when is is present, has not expired, was pulled with the same state
			bNewGet = list == null || System.currentTimeMillis() > createTime.longValue() || !state.shouldUseCache(prevState);
			
			if (bNewGet)
			{
				String reason = null;
				if (list == null)
					reason = "No cached data was available"; 
				else if (System.currentTimeMillis() > createTime.longValue())
					reason = "Cached data was too old";
				else
					reason = "Cached data was using different search parameters, or refresh";
				
				Trace.logInfo("ActionUtils.getList", "Cache Invalidated because: " + reason);
			}
		}
		
		if (bNewGet)
		{
			list = listProducer.getList();
			list = filterList(request, szFilter, szFilterFields, list);
			
			if (bShouldCache)
			{
				// The list is held only softly, so memory pressure may drop it; the expiry is
				// MAX_CACHED_AGE (300000 ms, i.e. 5 minutes) from now.
				session.setAttribute("_ACTIONLIST_CACHE$LIST", new SoftReference(list));
				session.setAttribute("_ACTIONLIST_CACHE$EXPTIME", new Long(System.currentTimeMillis()+MAX_CACHED_AGE));
			}
		}			

		if (szSort != null)
		{
			// With no cache state (policy REFRESH or NEVER) the list is always sorted; otherwise
			// it is sorted only when shouldResort says the cached order no longer matches.
			if (state == null || state.shouldResort(prevState))
			{
				sortList(szSort, list);
			}
		}
		
		return list;
	}
	
	/**
	 * This method does the work of making the list from the specified producer, sorting it and filtering it.
	 * 
	 * @param listProducer The list producer which can be used to create a new list.
	 * @param szSort The sort to use. To sort the list in descending order put a '-' in front of the field.
	 * @param szFilterFields The comma separated list of fields in the bean to be filtered
	 * @param szFilter The string describing the words users are filtering on
	 * @return A <code>List</code> of items retrieved based on the named parameters.
	 */
	private static List getList(ListProducer listProducer, String szSort, String szFilter, String szFilterFields)
	{
		List list = listProducer.getList();
		list = filterList(null, szFilter, szFilterFields, list);
			
		if (szSort == null)
			return list;
		
		sortList(szSort, list);
		
		return list;
	}
	
	public static void sortList(String szSort, List list)
	{
		// An empty list is left untouched, which also avoids reading element 0.
		if(list.size()>0)
		{
			// Comparator requires a tie breaker.
			String szTieBreaker = "";
	
			try
			{
				// if objects have an oid, use it as a secondary key so the order is stable.
				if (((CachingBeanWrapper)list.get(0)).get("oid") != null)
				{
					// Only a leading '-' flips the tie breaker; a leading '+' or no sign gives
					// ascending oid.
					szTieBreaker = "," + (szSort.charAt(0) == '-' ? "-oid" : "oid");
				}
			}
			catch (RuntimeException re)
			{
				// A runtime exception will happen if the object does not have an oid.
				// In that case no tie breaker is used.
			}
			
			Collections.sort(list, new BeanComparator(szSort + szTieBreaker));
		}
	}	

	/**
	 * Filter the list provided and remove items that the user is not allowed to have access permissions to.
	 * 
	 * @param request The request object to use to retrieve some parameters and find the session
	 * @param szFilter The string describing the words users are filtering on
	 * @param szFilteredFields The comma separated list of fields in the bean to be filtered
	 * @param list A <code>List</code> of items to be wrapped, filtered by optional request parameter, filtered by permissions, and returned
	 * @return A <code>List</code> of items found in the provided list based on the named parameters.
	 */
	private static List filterList(HttpServletRequest request, String szFilter, String szFilteredFields, List list)
	{
		// The user is looked up on each call.
		User user = User.getThreadUser();
		
		// A query to filter the list if a filter is requested.
		TextQuery tq = null;
		
		if (szFilter != null && szFilter.trim().length() != 0)
		{
			tq = new TextQuery(szFilter);
		}

		ArrayList lAccessors = new ArrayList();

		if (szFilteredFields != null && szFilteredFields.trim().length() > 0)
		{
			StringTokenizer st = new StringTokenizer(szFilteredFields, ",");
	        
			String sz = null;
	        
			while(st.hasMoreTokens())
			{
				sz = st.nextToken();
				lAccessors.add(sz.trim());
			}
		}
		else
		{
			// Without filter fields there is nothing to match against, so the text query is
			// dropped and every permitted item passes.
			tq = null;
		}

		List retList = new ArrayList(list.size());
		for (Iterator it = list.iterator(); it.hasNext();)
		{
			Object coreObj = it.next();
			
			// UnitGroup objects are kept regardless of rights; other authorization targets are
			// dropped when the user has no right on them, and also when the rights lookup fails.
			if (coreObj instanceof AuthorizationTarget && !(coreObj instanceof UnitGroup))
			{
				// Remove this obj if the user does not have any rights for the object
				try 
				{
					// With no thread user, rights are not checked and every item is kept.
					if (user != null && !user.getTargetRights((AuthorizationTarget)coreObj).hasAnyRight())
						continue;
				} catch (SQLException sqle)
				{
					continue;
				}
			}

			Collator collator = DSViewI18n.getCollator();
			// Items are returned wrapped; objects already wrapped are reused as they are, so the
			// caller always receives CachingBeanWrapper elements.
			CachingBeanWrapper obj = (coreObj instanceof CachingBeanWrapper) ?
					(CachingBeanWrapper) coreObj :
					new CachingBeanWrapper(coreObj, collator);
			
			// skip items in the list that don't match the filter chars
			if (tq == null || !isFiltered(tq, obj, lAccessors))
				retList.add(obj);
		}
		
		return retList;
	}
	
	public static boolean isFiltered(TextQuery tqFilter, CachingBeanWrapper obj, List lAccessors)
	{
		tqFilter.reset();
		
		// Fields are fed to the query one by one, stopping as soon as update returns true; the
		// query is reset first because the same TextQuery instance is reused for every item.
		for (Iterator it = lAccessors.iterator(); it.hasNext() && !tqFilter.update(obj.getFilterChars(it.next()));)
		{
		}
		
		// Returns true when the item does not match, i.e. when it should be filtered out.
		return !tqFilter.matches();
	}

	/**
	 * Used by the list producer to know if is necessary to refresh the previously cached list
	 */
	private static class ListState
	{
		String m_szSort = null;
		String m_szFilter = null;
		String m_szFilterFields = null;
		String m_szUrl = null;
		ListProducer m_listProducer = null;
		
		public ListState(HttpServletRequest request, String szSort, String szFilter, String szFilterFields, ListProducer listProducer)
		{
			m_listProducer = listProducer;
			m_szSort = szSort;
			// A request without a query string yields a URL ending in "?null".
			m_szUrl = request.getRequestURI()+"?"+request.getQueryString();
			m_szFilter = szFilter;
			m_szFilterFields = szFilterFields;
		}
	
		/**
		 * Two nulls count as equal; one null against a non-null value counts as unequal.
		 */
		private boolean equals(Object obj1, Object obj2)
		{
			if (obj1 == null || obj2 == null)
			 return obj1 == obj2;
			
			return obj1.equals(obj2);
		}
	
		public boolean shouldUseCache(ListState prevState)
		{
			// The cache applies only when the previous state exists, filter text, filter fields
			// and producer are equal, and the URL differs; an identical URL (same query string)
			// counts as a refresh and forces a new fetch.
			return prevState != null &&
				equals(prevState.m_szFilter, m_szFilter) &&
				equals(prevState.m_szFilterFields, m_szFilterFields) &&
				!equals(prevState.m_szUrl, m_szUrl) &&
				equals(prevState.m_listProducer, m_listProducer);
		}
	
		public boolean shouldResort(ListState prevState)
		{
			// A resort happens whenever the cache is not used, or either sort is null, or the sort
			// strings differ; when this returns false the cached list is already in the requested
			// order.
			return !shouldUseCache(prevState) ||
				m_szSort == null ||
				prevState.m_szSort == null ||
				!prevState.m_szSort.equals(m_szSort);		
		}
	}

	/**
	 * An internal list producer interface that can be used to standardize methods
	 * with specific implementations.
	 */
	private interface ListProducer
	{
		public List getList();
	}
	
	/**
	 * This ListProducer is used for filtering already retrieved data.
	 */
	private static class DummyListProducer implements ListProducer
	{
		private List m_list;
		
		/**
		 * A method to create a list producer wrapper
		 */
		public DummyListProducer(List list)
		{
			m_list = list;
		}
		
		/**
		 * Standard getList method
		 */
		public List getList()
		{
			return m_list;
		}
	}

	/**
	 * This is a ListProducer for invoking the standard generated findAll(szWhere, oParams) form
	 * of DbBean.
	 */
	private static class FindAllListProducer implements ListProducer
	{
		private String m_szWhere;
		private Object m_oParams;
		private Class m_class;

		/**
		 * A method to create a list producer getList method
		 * 
		 * @param clazz The bean whose findAll() method will be invoked to produce a list
		 * @param szWhere The where string to be used in the findAll() method when retrieving the List
		 * @param oParams The parameters to be used in the where clause in the findAll() method when retrieving the List
		 */
		public FindAllListProducer(Class clazz, String szWhere, Object oParams)
		{
			m_class = clazz;
			m_szWhere = szWhere;
			m_oParams = oParams;
		}
		
		/**
		 * Used to see if the where clause with the supplied parameters are the same as the ones
		 * supplied in the getList method.
		 * 
		 * @param obj The object to check for equality against
		 */
		public boolean equals(Object obj)
		{
			// Equality is used to decide cache reuse. A null argument throws NullPointerException
			// here, but ListState only compares non-null producers.
			if (!obj.getClass().equals(getClass()))
				return false;
			
			FindAllListProducer falp = (FindAllListProducer) obj;
			
			// compare the where part of the query string
			if (m_szWhere != null && falp.m_szWhere != null)
			{
				if (!m_szWhere.equals(falp.m_szWhere))
					return false;
			}
			else if (m_szWhere != falp.m_szWhere)
				return false;
			
			// the parameters may be a single object or an array of objects.
			if (m_oParams != null && falp.m_oParams != null)
			{
				// A single object and an array never match; arrays are compared element by
				// element, with null elements equal only to null.
				if (m_oParams instanceof Object[] ^ falp.m_oParams instanceof Object[])
					return false;
				
				// if one of these is a single object.
				else if (!(m_oParams instanceof Object[]))
				{
					return m_oParams.equals(falp.m_oParams);
				}
				
				// we know they both have lengths now, use this.
				if (((Object[]) m_oParams).length != ((Object[]) falp.m_oParams).length)
					return false;
				
				// this parameters are the same length, check each one.
				final int nLen = ((Object[]) m_oParams).length;
				
				for (int nOff = 0; nOff < nLen; nOff++)
				{
					Object o1 = ((Object[]) m_oParams)[nOff];
					Object o2 = ((Object[]) falp.m_oParams)[nOff];
					
					if (o1 != null && o2 != null)
					{
						if (!o1.equals(o2))
							return false;
					}
					else if (o1 != o2)
						return false;
				}
			}
			else if (m_oParams != falp.m_oParams)
				return false;
			
			return true;
		}
		
		/**
		 * ListProducer implementation of getList to invoke the findAll() method of the
		 * DbBean() that is a parameter of the constructor. This method is invoked by reflection
		 * so the m_class must be accessible via reflection and have the proper signature for the method.
		 * 
		 * @return The List retrieved by the method <code>clazz.findAll(String, Object)</code>
		 */
		public List getList()
		{
			try
			{
				// The static findAll(String, Object) is invoked with a null receiver, so the bean
				// class must declare it as public static. Checked reflection failures are rethrown
				// unchecked.
				return (List) m_class.getMethod("findAll", String.class, Object.class).invoke(null, m_szWhere, m_oParams);
			}
			catch (NoSuchMethodException nsme)
			{
				throw new RuntimeException(nsme);
			}
			catch (InvocationTargetException ite)
			{
				throw new RuntimeException(ite);
			}
			catch (IllegalAccessException iae)
			{
				throw new RuntimeException(iae);
			}
		}
	}
	
	/**
	 * This ListProducer is used to invoke a method with no parameters that can return
	 * a list.
	 */
	private static class MethodListProducer implements ListProducer
	{
		private String m_szMethod;
		private Object m_bean;

		/**
		 * A method to create a list producer wrapper
		 * 
		 * @param bean The bean whose method will be invoked
		 * @param szMethod The name of the method to invoke to produce a list
		 */
		public MethodListProducer(Object bean, String szMethod)
		{
			m_bean = bean;
			m_szMethod = szMethod;
		}
		
		/**
		 * Used to see if the bean and method are the same as the ones of the supplied producer.
		 * 
		 * @param obj The object to check for equality against
		 */
		public boolean equals(Object obj)
		{
			if (!obj.getClass().equals(getClass()))
				return false;
			
			MethodListProducer mlp = (MethodListProducer) obj;
			
			// compare the bean
			if (m_bean != null && mlp.m_bean != null)
			{
				if (!m_bean.equals(mlp.m_bean))
					return false;
			}
			else if (m_bean != mlp.m_bean)
				return false;
			
			if (m_szMethod != null && mlp.m_szMethod != null)
			{
				if (!m_szMethod.equals(mlp.m_szMethod))
					return false;
			}
			else if (m_szMethod != mlp.m_szMethod)
				return false;
			
			return true;
		}
		
		/**
		 * ListProducer implementation of getList to invoke the method specified in the
		 * constructor. This method is invoked by reflection so the bean and method must
		 * be accessible via reflection and have the proper signature for the method.
		 * 
		 * @return The List retrieved by the method <code>bean.method()</code>
		 */
		public List getList()
		{
			try
			{
				// Without a bean there is nothing to invoke, so return an empty list.
				if (m_bean == null)
					return new ArrayList();
				
				// Only a public no-argument method can be found this way.
				return (List)m_bean.getClass().getMethod(m_szMethod, (Class[])null).invoke(m_bean, (Object[])null);
			}
			catch (NoSuchMethodException nsme)
			{
				throw new RuntimeException(nsme);
			}
			catch (InvocationTargetException ite)
			{
				throw new RuntimeException(ite);
			}
			catch (IllegalAccessException iae)
			{
				throw new RuntimeException(iae);
			}
		}
	}
}
