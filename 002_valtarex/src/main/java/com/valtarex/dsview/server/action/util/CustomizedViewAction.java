/*
 * Lets a user customize one view's page: the columns shown, the filter columns, the items per page
 * and the hidden-items, descendants, auto-expand and builtins flags. init looks up the view, puts
 * its column lists and capability flags on the request and, on the first pass, fills the form with
 * the view's current values. startAction validates the form and then, depending on the submitted
 * action, writes the values either to the user's own "views" settings or to the active domain's
 * "default.views" settings. Writing the domain defaults requires DOMAIN_SYSTEM_SETTINGS_EDIT.
 * Plugin-prefixed views store only column names, plus labels that are looked up from the user's
 * stored settings.
 */
package com.valtarex.dsview.server.action.util;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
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
 * This action is used to change settings for the top level pages. In other
 * words lists on the left.
 */
public class CustomizedViewAction extends AbstractDSViewAction {

	/**
	 * Log context for the database error reported by getUserSettingsValue.
	 */
	private static final String TRACE_CONTEXT = "CustomizedViewAction";

	/**
	 * Local rule to check whether a user can or can't modify domain-wide
	 * settings
	 */
	private static final RightsRule DOMAIN_SYSTEM_SETTINGS_EDIT = new RightsRule(
			"DOMAIN_SYSTEM_SETTINGS_EDIT");

	/**
	 * Action to save the active users views list
	 */
	private static final String ACTION_SAVE = "SAVE";

	/**
	 * Action to set the current view as the default for the domain
	 */
	private static final String ACTION_SET_AS_DEFAULT = "SET_AS_DEFUALT";

	/**
	 * Minumum number of items that can be displayed per page
	 */
	public static final int ITEMS_PER_PAGE_MIN = 1;

	/**
	 * Maximum number of items that can be displayed per page
	 */
	public static final int ITEMS_PER_PAGE_MAX = 2000;

	/**
	 * Initialize the list of available fields, checkboxes, and if this is the
	 * first pass, initialize the default values.
	 */
	@Override
	public void init(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request,
			boolean bInitializeForm) {
		DynaActionForm daf = (DynaActionForm) form;
		// get the view defining the page
		String szView = (String) daf.get("view");
		// An absent or empty view name records a global error and marks the request in error, and
		// none of the view attributes below are set for this request.
		if (szView == null || szView.length() == 0) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
					"errors.customize.view.notfound"));
			markInError(request);
		} else {
			// Handle plugin views
			ActionUtils.CustomView cv = null;
			// Names starting with "Plugin" are resolved through an attribute map keyed
			// "customizeViewName", while all other names go straight to getCustomView. startAction
			// uses the same prefix to choose the plugin storage branch.
			if (szView.startsWith("Plugin")) {
				Map mapCustomViewAttributes = new HashMap();
				mapCustomViewAttributes.put("customizeViewName", szView);
				cv = ActionUtils.getCustomView(mapCustomViewAttributes);
			} else {
				cv = ActionUtils.getCustomView(szView);
			}
			// These request attributes feed the page, and validateFilteredColumn reads two of them
			// back: availableFilterColumns as a HashMap and supportFiltering as a Boolean. Their
			// names and types must therefore stay in step with that method.
			request.setAttribute("availColumns", cv.getAvailColumns());
			request.setAttribute("availableFilterColumns", cv
					.getAvailableFilterColumn());
			request.setAttribute("supportFiltering", cv
					.getSupportsFiltering());
			// The checkbox capability flags go on the request as the strings "true" or "false",
			// not as Boolean objects.
			request.setAttribute("enableShowHiddenItemsCheckBox", Boolean
					.toString(cv.getShowHiddenItemsCondition()));
			request.setAttribute("enableShowDescendantsCheckBox", Boolean
					.toString(cv.getShowDescendantsCondition()));
			request.setAttribute("enableAutoExpandCheckBox", Boolean
					.toString(cv.getAutoExpandCondition()));
			request.setAttribute("enableShowNumItemsPerPage", Boolean
					.toString(cv.getNumItemsPerPageCondition()));

			// The form is loaded from the view only on the first pass. On a redisplay the
			// submitted values stay, so edits that failed validation are shown again rather than
			// replaced.
			if (bInitializeForm) {
				String szTitle = request.getParameter("title");
				daf.set("title", szTitle);
				daf.set("viewColumns", cv.getFields());
				daf.set("filterColumns", cv.getFilterColumn());
				daf.set("viewNumItems", new Integer(cv.getItemsPerPage()));
				daf.set("showHiddenItems", Boolean.valueOf(cv
						.getShowHiddenItems()));
				daf.set("showDescendants", Boolean.valueOf(cv
						.getShowDescendants()));
				daf.set("autoExpand", Boolean.valueOf(cv.getAutoExpand()));
			}

			// Hides the set-as-default control from users without the domain right. startAction
			// tests the same rule again before writing domain defaults, so the hidden control is
			// not the only check.
			if (!DOMAIN_SYSTEM_SETTINGS_EDIT.test()) {
				request.setAttribute("hideSetDefault", Boolean.TRUE);
			}
		}
	}

	@Override
	public ActionForward startAction(ActionMapping mapping, ActionForm form,
			ActionErrors errors, HttpServletRequest request) {
		// Both range and filter checks run before anything is read or saved. Any error sends the
		// user back to the input page with no settings written.
		validateFieldsOnForm(form, errors, request);

		if (errors.size() > 0) {
			return mapping.getInputForward();
		}

		try {
			DynaActionForm daf = (DynaActionForm) form;
			String szAction = (String) daf.get("action");
			String szView = (String) daf.get("view");
			
			// Checkbox flags that are absent from the form map default to false, so each flag is
			// stored as "true" or "false".
			Boolean booleanShowHiddenItems = (Boolean)daf.getMap().get("showHiddenItems");
            if (booleanShowHiddenItems == null)
            {
                booleanShowHiddenItems = new Boolean(false);
            }
            
            Boolean booleanShowDescendants = (Boolean)daf.getMap().get("showDescendants");
            if (booleanShowDescendants == null)
            {
            	booleanShowDescendants = new Boolean(false);
            }
            
			Boolean booleanAutoExpand = (Boolean)daf.getMap().get("autoExpand");
            if (booleanAutoExpand == null)
            {
            	booleanAutoExpand = new Boolean(false);
            }
            
            Boolean booleanShowBuiltins = (Boolean)daf.getMap().get("showBuiltins");
            if (booleanShowBuiltins == null)
            {
            	booleanShowBuiltins = new Boolean(false);
            }
            

			// Update DB entry for logged on user
			if (szAction.equals(ACTION_SAVE)) {
				// The user is both owner and target of the "views" settings, and a new record is
				// created only when the lookup finds none.
				User user = User.getThreadUser();
				Settings settings = Settings.findByOwnerAndTargetAndName(user,
						user, "views");
				if (settings == null) {
					settings = GlobalInjectService.getService(Settings.class);
					settings.setUser(user);
					settings.setTargetUser(user);
					settings.setName("views");
				}
				// Plugin views store only the chosen columns, under the view name plus
				// "DisplayColumnNames", and the items count, flags and filter columns are not
				// written. For example, view "PluginX" with columns "a,b" stores
				// PluginXDisplayColumnNames=a,b.
				if (szView.startsWith("Plugin")) {
					// create the Display Column Name settings
					String szDisplayColumnNames = (String) daf
							.get("viewColumns");
					settings.setProperty(szView + "DisplayColumnNames",
							szDisplayColumnNames);

					settings.save();
				} else {
					
					// create all the generic view settings.
					settings.setProperty(szView + "Columns", (String) daf
							.get("viewColumns"));
					// Each per-user key is the view name plus a fixed suffix, so view "Devices"
					// with 50 items stores DevicesNumItems=50. Concatenating with "" turns a null
					// Integer into the string "null".
					settings.setProperty(szView + "NumItems", ""
							+ (Integer) daf.get("viewNumItems"));
					settings.setProperty(szView + "ShowHiddenItems",
							booleanShowHiddenItems.toString());
					settings.setProperty(szView + "ShowDescendants",
							booleanShowDescendants.toString());
					settings.setProperty(szView + "AutoExpand",
							booleanAutoExpand.toString());
					settings.setProperty(szView + "ShowBuiltins",
							booleanShowBuiltins.toString());
					settings.setProperty(szView + "FilterColumns", (String) daf
							.get("filterColumns"));

					settings.save();
				}
			}

			// Update all the default View settings for the domain
			if (szAction.equals(ACTION_SET_AS_DEFAULT)) {
				// Without the right, an error is added and nothing is saved.
				if (!DOMAIN_SYSTEM_SETTINGS_EDIT.test()) {
					errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
							"errors.unauthorized"));
				} else {

					// Domain defaults belong to the thread user's active domain, which is both
					// owner and target of the "default.views" record.
					Domain dom = User.getThreadUser().getActiveDomain();
					Settings settingsDefault = Settings
							.findByOwnerAndTargetAndName(dom, dom,
									"default.views");

					if (settingsDefault == null) {
						settingsDefault = GlobalInjectService
								.getService(Settings.class);
						settingsDefault.setDomain(dom);
						settingsDefault.setTargetDomain(dom);
						settingsDefault
								.setName("default.views");
					}
					// The labels come from the current user's own "views" settings
					// (AvailableColumnNames and AvailableColumnLabels), so the domain default
					// carries both the names and their matching labels.
					if (szView.startsWith("Plugin")) {
						// create the Display Column Label settings
						String szDisplayColumnNames = (String) daf
								.get("viewColumns");
						String szDisplayColumnLabels = getDefaultColumnLabels(
								szView, szDisplayColumnNames);
						settingsDefault.setProperty(szView
								+ "DisplayColumnLabels", szDisplayColumnLabels);
						settingsDefault.setProperty(szView
								+ "DisplayColumnNames", szDisplayColumnNames);
						settingsDefault.save();
					} else {
						// create all the generic view settings.
						settingsDefault.setProperty(szView
								+ ".view.default.columns", (String) daf
								.get("viewColumns"));
						// Default keys use a dotted form such as "Devices.view.default.numitems",
						// which differs from the per-user keys written by the SAVE branch.
						settingsDefault.setProperty(szView
								+ ".view.default.numitems", ""
								+ (Integer) daf.get("viewNumItems"));
						settingsDefault.setProperty(szView
								+ ".view.default.showhidden", booleanShowHiddenItems.toString());
						// The descendants flag is stored under its own key, next to the
						// hidden-items flag.
						settingsDefault.setProperty(szView
								+ ".view.default.showdescendants", booleanShowDescendants.toString());
						settingsDefault.setProperty(szView
								+ ".view.default.autoexpand", booleanAutoExpand.toString());
						settingsDefault.setProperty(szView
								+ ".view.default.showbuiltins", booleanShowBuiltins.toString());
						settingsDefault.setProperty(szView
								+ ".view.default.filterColumns", (String) daf
								.get("filterColumns"));
						settingsDefault.save();
					}
				}
			}
		} catch (SQLException sqle) {
			// A database failure in either branch becomes a global error, and the input page is
			// still returned.
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
		}

		// The input page is returned after a save, after setting a default and for any other
		// action value.
		return mapping.getInputForward();
	}

	/**
	 * Builds a comma-terminated label list in the order of the chosen column names and skips names
	 * that have no known label. For example, names "a,x,b" with the map {a=Alpha, b=Beta} give
	 * "Alpha,Beta,", and an empty name list gives "".
	 */
	private String getDefaultColumnLabels(String szCustomizeViewName,
			String szColumnNames) {
		String szDefaultColumnLabels = "";

		// Get available column name/label map
		Map mapAvailableColumnInfo = getAvailableColumnInfo(szCustomizeViewName);

		// Iterate through column names and get corresponding column label
		StringTokenizer st = new StringTokenizer(szColumnNames, ",");
		while (st.hasMoreTokens()) {
			String szColumnName = st.nextToken();

			// Locate corresponding column label
			String szAvailableColumnLabel = (String) mapAvailableColumnInfo
					.get(szColumnName);
			if (szAvailableColumnLabel != null) {
				szDefaultColumnLabels += szAvailableColumnLabel
						+ ",";
			}
		}

		return szDefaultColumnLabels;
	}

	/**
	 * Pairs the stored available column names with the stored labels by position, so the nth name
	 * maps to the nth label. For example, names "a,b" and labels "Alpha,Beta" give {a=Alpha,
	 * b=Beta}.
	 */
	private Map getAvailableColumnInfo(String szCustomizeViewName) {
		Map mapAvailableColumnInfo = new HashMap();

		// Get the available column names
		List listAvailableColumnNames = new ArrayList();
		String szAvailableColumnNames = getUserSettingsValue(
				szCustomizeViewName, "AvailableColumnNames");
		// StringTokenizer skips empty tokens, so "a,,b" yields two names, and the positions used
		// for pairing follow that reduced list.
		StringTokenizer st = new StringTokenizer(szAvailableColumnNames, ",");
		while (st.hasMoreTokens()) {
			String szColumnName = st.nextToken();
			listAvailableColumnNames.add(szColumnName);
		}

		// Get the available column labels
		List listAvailableColumnLabels = new ArrayList();
		String szAvailableColumnLabels = getUserSettingsValue(
				szCustomizeViewName, "AvailableColumnLabels");
		StringTokenizer st1 = new StringTokenizer(szAvailableColumnLabels, ",");
		while (st1.hasMoreTokens()) {
			String szColumnLabel = st1.nextToken();
			listAvailableColumnLabels.add(szColumnLabel);
		}

		// Get the column name/label map
		for (int nIndex = 0; nIndex < listAvailableColumnNames.size(); nIndex++) {
			String szColumnName = (String) listAvailableColumnNames.get(nIndex);
			String szColumnLabel = (String) listAvailableColumnLabels
					.get(nIndex);
			// Only pairs where both the name and the label are present enter the map.
			if ((szColumnName != null) && (szColumnLabel != null)) {
				mapAvailableColumnInfo.put(szColumnName, szColumnLabel);
			}
		}

		return mapAvailableColumnInfo;
	}

	/**
	 * Scans the thread user's "views" properties for a key made of the view name followed exactly
	 * by szPropertyKey. For example, with view "PluginX", the key "PluginXAvailableColumnNames" is
	 * stripped to "AvailableColumnNames" and matches. The result is null when there are no
	 * settings, when no key matches, or when a database error occurs, which is logged.
	 */
	private String getUserSettingsValue(String szCustomizeViewName,
			String szPropertyKey) {
		try {
			Settings settings = Settings.findByOwnerAndTargetAndName(User
					.getThreadUser(), User.getThreadUser(),
					"views");

			if (settings != null) {
				Properties props = settings.getProperties();
				Iterator iter = props.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry me = (Map.Entry) iter.next();
					String szKey = (String) me.getKey();
					if (szKey.startsWith(szCustomizeViewName)) {
						// Get key without the prepended custom view name
						szKey = szKey.substring(szCustomizeViewName.length());
						String szValue = (String) me.getValue();
						if (szKey.equals(szPropertyKey)) {
							return szValue;
						}
					}
				}

			}

		} catch (SQLException sqle) {
			Trace.logError(TRACE_CONTEXT, "Unable to get settings information",
					sqle);
		}

		return null;
	}

	/**
	 * Runs both checks. Each one adds its error under its own field key, so both messages can
	 * appear at once.
	 */
	public void validateFieldsOnForm(ActionForm form, ActionErrors errors,
			HttpServletRequest request) {
		validateNumItems(form, errors);
		validateFilteredColumn(form, errors, request);
	}

	/**
	 * Requires at least one filter column when the view supports filtering
	 * and has filterable columns.
	 */
	private void validateFilteredColumn(ActionForm form, ActionErrors errors,
			HttpServletRequest request) {
		DynaActionForm daf = (DynaActionForm) form;

		HashMap availableFilterColumns = (HashMap) request
				.getAttribute("availableFilterColumns");
		String filteredColumns = (String) daf.get("filterColumns");

		Boolean supportFiltering = (Boolean) request
				.getAttribute("supportFiltering");

		// This reads the supportFiltering attribute that init put on the same request, so it
		// depends on init having set up the view.
		if (supportFiltering.booleanValue()) {
			if (availableFilterColumns != null
					&& availableFilterColumns.size() > 0) {
				if (filteredColumns == null
						|| filteredColumns.trim().length() == 0) {
					errors.add("filterColumns", new ActionError(
							"errors.need.filter.column"));
				}
			}
		}

	}

	/**
	 * Is the number of items to display per page within a valid range
	 */
	private void validateNumItems(ActionForm form, ActionErrors errors) {
		DynaActionForm daf = (DynaActionForm) form;

		ResourceBundle rb = DSViewI18n.getResourceBundle();
		String szNumItemsLabel = rb
				.getString("global.view.numitems.perpage.label");

		Integer nNumItems = (Integer) daf.get("viewNumItems");
		if (nNumItems != null) {
			int nNumItemsPerPage = nNumItems.intValue();
			// The accepted range is 1 to 2000 inclusive, so 0 and 2001 are rejected. A null count
			// is not checked. The error message is filled with the localized label and the two
			// bounds.
			if (nNumItemsPerPage < ITEMS_PER_PAGE_MIN
					|| nNumItemsPerPage > ITEMS_PER_PAGE_MAX) {
				String[] aszArgs = { szNumItemsLabel,
						Integer.toString(ITEMS_PER_PAGE_MIN),
						Integer.toString(ITEMS_PER_PAGE_MAX) };
				errors.add("viewNumItems", new ActionError("errors.range",
						aszArgs));
			}
		}

	}
}
