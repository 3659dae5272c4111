package com.valtarex.dsview.server.action.units.views;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.views.elementviews.GroupNode;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.framework.elementview.ElementViewNode;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Views;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Profiler;
import com.valtarex.dsview.server.util.ViewsHelper;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.dsview.server.util.operations.OperationTypeData;
import com.valtarex.dsview.server.util.operations.OperationTypeHelper;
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

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;

/**
 * This action is used to show Views based unit selection page
 */
public class UnitViewAction extends AbstractUnitViewAction
{
	/**
	 * Shared static handle used by getColumnValueKey for the type mapping and owner lookups; it is
	 * set by injection, not by this class.
	 */
	@Inject protected static TransactionManager transaction;
	public static final String VIEW_TYPE = "ViewType";
	public static final String LIST_VIEW_TYPE = "list";
	public static final String TREE_VIEW_TYPE = "tree";
	static UnitViewAction m_instance;

	public UnitViewAction()
	{
		// Each construction overwrites the static reference, so m_instance always points at the
		// most recently created action.
		m_instance = this;
	}

	/** 
	 * For most views, they will return a tree list of results.
	 * This will contain all the hierarchy required
	 * to get down to all sub units and sub ports within a group
	 * 
	 */
	@Override
	public void processView
	(
		ActionForm form,
		ActionErrors errors,
		HttpServletRequest request,
		ElementViewNode evn,
		Object opResult)	{

		Profiler profiler = new Profiler("Get units ready for display", 2);
		request.setAttribute("readonlyunits", !(new RightsRule("DOMAIN_UNIT_EDIT").test()));
		request.setAttribute("readonlyrights", !(new RightsRule("DOMAIN_ACL_VIEW").test()));

		ActionUtils.CustomView cv = ActionUtils.getCustomView("units");
		String szViewColumns = cv.getFields();
		String szFilteredViewColumns = filterViewColumns(szViewColumns);

		request.setAttribute("viewColumns", szFilteredViewColumns);
		String szFilterFields = cv.getFilterColumn();
		if(request.getParameter("filter")!=null && request.getParameter("filter").trim().length() > 0) {
			request.setAttribute("filtering", fieldStringAsMap(szFilterFields));
		}

		//create a list of the individual column headers which is used by the jsp to generate whatever it needs
		List listViewColumnHeaders = getViewColumnHeaders(szFilteredViewColumns);
		request.setAttribute("viewColumnHeaders", listViewColumnHeaders);
		request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
		request.setAttribute("viewShowHidden", cv.getShowHiddenItems());

		//Fetch all operation types and pass the global configuration operation id in request scope
		List listOperationsData = OperationTypeHelper.getOperationTypesData();
		Iterator iter = listOperationsData.iterator();
		while( iter.hasNext())
		{
			OperationTypeData ots = (OperationTypeData)iter.next();
			// Matched by exact display text, including its spelling; if several types match, the
			// last one iterated wins. If none matches, GlobalParameter is never set.
			if(ots.getDisplayValue().equals("Property-Global Configuation Device Operation")) {
				request.setAttribute("GlobalParameter", ots.getId());
			}
		}
		request.setAttribute("operationsData", listOperationsData);

		String szView = request.getParameter("view");
		// Splits on dots not preceded by a backslash, so "a.b\.c" gives ["a", "b\.c"]. The view
		// parameter must be present and hold at least one unescaped dot, or the split or
		// aszView[1] throws.
		String aszView[] = szView.split("(?<!\\\\)\\.");
		String szDefViewType = "tree";
		boolean bAutoDelete = false;
		String szTdDeletePolicy = "";
		try {
			Settings set = Settings.findByOwnerAndTargetAndName(DSViewServer.getThisServer(), DSViewServer.getThisServer(), "SystemServer");
			if (set!=null) {
				szTdDeletePolicy = set.getProperty("applianceTD", "manualDeleteTD");
			} else {
				szTdDeletePolicy = "manualDeleteTD";
			}
			// Only the exact value "autoDeleteTD" turns auto delete on; a missing setting, any
			// other value or a SQL failure leaves it false.
			bAutoDelete = "autoDeleteTD".equals(szTdDeletePolicy);
		}
		catch(SQLException sqle){
			szTdDeletePolicy = "manualDeleteTD";
		} finally {
			// Set in finally so the request always carries autoDeleteTDs, even when the settings
			// lookup fails.
			request.setAttribute("autoDeleteTDs", bAutoDelete);
		}

		//get some configuration:
		try {
			DSViewServer dsviewServerInstance = DSViewServer.getThisServer();
			// aszView[1] is the view's internal name; the same value selects the list or tree
			// producer below.
			Views cView = Views.find("m_szName = ?",new Object[] {aszView[1]});
			if(cView.isAvctTreeView()) {
				szDefViewType = "tree";
			} else {
				szDefViewType = "list";
			}
			if (cView.isAvctScan()) {
				request.setAttribute("btnScan", Boolean.TRUE);
			}
			else {
				request.setAttribute("btnScan", Boolean.FALSE);
			}
			if(cView.isAvctTopology()) {
				request.setAttribute("btnTopology", Boolean.TRUE);
			} else {
				request.setAttribute("btnTopology", Boolean.FALSE);
			}
			if(cView.isAvctOperations()) {
				request.setAttribute("btnOperations", Boolean.TRUE);
			} else {
				request.setAttribute("btnOperations", Boolean.FALSE);
			}
			if(cView.isAvctAdd()) {
				request.setAttribute("btnAdd", Boolean.TRUE);
			} else {
				request.setAttribute("btnAdd", Boolean.FALSE);
			}
			if(cView.isAvctDelete()) {
				request.setAttribute("btnDelete", Boolean.TRUE);
			} else {
				request.setAttribute("btnDelete", Boolean.FALSE);
			}

		} catch (SQLException sqlexp) {
			// When the view cannot be read, every toolbar button is shown, and the default view
			// type stays "tree".
			request.setAttribute("btnScan", Boolean.TRUE);
			request.setAttribute("btnTopology", Boolean.TRUE);
			request.setAttribute("btnOperations", Boolean.TRUE);
			request.setAttribute("btnAdd", Boolean.TRUE);
			request.setAttribute("btnDelete", Boolean.TRUE);
		}

		String szViewType = "";
		//List views always return 1 level list in list format
		if(szDefViewType.equalsIgnoreCase("list")) {
			szViewType = LIST_VIEW_TYPE;
		} else {
			szViewType = cv.getProperty(VIEW_TYPE, szDefViewType);
		}
		request.setAttribute("viewType", szViewType);
		if(evn instanceof GroupNode) {
			try {
				GroupNode gn = (GroupNode) evn;
				if(gn.getUnitGroup().isGlobal()) {
					request.setAttribute("groupView", Boolean.TRUE);
				}
			} catch (SQLException sqe) {
				// A failure while checking the group only leaves groupView unset.
				;
			}
		}
		List list;
		if (szViewType.equals(LIST_VIEW_TYPE))
		{
			request.setAttribute("viewColumns", szFilteredViewColumns);
			String szSort = ActionUtils.getParameter(request, "sort", "name");
			request.setAttribute("sort", szSort);		
			// map port to name for sort order
			if (szSort.equals("port")) {
				szSort = "name";
			} else if (szSort.equals("-port")) {
				szSort = "-name";
			}
			list = ListViewUnitListProducer
			.produceList(aszView[1], request, evn, szSort, szFilterFields, cv
					.getShowHiddenItems(), cv.getShowDescendants(), errors);
		}
		else
		{
			String szSort = ActionUtils.getParameter(request, "sort", "port");
			request.setAttribute("sort", szSort);
			// In the tree, port sorting adds name as a tie breaker in the same direction, e.g.
			// "-port" becomes "-port,-name".
			if (szSort.equals("port")) {
				szSort = "port,name";
			} else if (szSort.equals("-port")) {
				szSort = "-port,-name";
			}
			boolean bDefaultOpen = cv.getAutoExpand();
			String szInternalViewType = aszView[1];
			ViewTopology viewTopology = null;
			// A topology filter is built only for views that a plugin defines; otherwise null is
			// passed and the producer applies no topology filter.
			if (ViewsHelper.isViewDefinedByPlugin(szInternalViewType)) {
				Map mapTopologyViewInfo = ViewsHelper.getViewTopologyInfo(szInternalViewType);
				viewTopology = new ViewTopology(szInternalViewType, mapTopologyViewInfo);
			}
			list = TreeViewUnitListProducer
			.produceList(szInternalViewType, request, evn, szSort, szFilterFields,
					cv.getShowHiddenItems(), cv.getShowDescendants(), errors, cv
							.getItemsPerPage(), bDefaultOpen, viewTopology);
		}

		request.setAttribute("items", list);
		profiler.displayDuration();

	}

	/**
	 * Used as a set: each trimmed, non-empty field maps to itself. Blank entries are dropped, e.g.
	 * " a, ,b" gives {a=a, b=b}.
	 */
	private Map fieldStringAsMap(String szFilterFields) {
		Map retValue = new HashMap();
		String[] fields = szFilterFields.split(",");
		for (String field : fields) {
			String trimField = field.trim();
			if (trimField.length()>0) {
				retValue.put(trimField, trimField);
			}
		}
		return retValue;
	}
	/**
	 * @param szColumnHeaderNames
	 *            a comma separated list of column names
	 * @return a list of column header names to be displayed in the jsp. The
	 *         list will be in the same order as the provided column names. Some
	 *         of the column header names may be the same.
	 */
	private List getViewColumnHeaders(String szColumnHeaderNames) {
		List listViewColumnHeaders = new ArrayList();
		String szPrefix = "units.view.column.";
		String szColumnHeaderName;
		String szColumnHeaderResourceKey;
		StringTokenizer st = new StringTokenizer(szColumnHeaderNames, ",");
		while (st.hasMoreTokens()) {
			szColumnHeaderName = st.nextToken();
			szColumnHeaderResourceKey = "";
			// check if this is one of avctCustomizedColumn values
			// then we will construct the column value key
			// otherwise, we will use the default szPrefix
			if (szColumnHeaderName.startsWith("PLUGIN")) {
				szColumnHeaderResourceKey = getColumnValueKey(szColumnHeaderName);
			} else {
				szColumnHeaderResourceKey = szPrefix + szColumnHeaderName;
			}
			if (szColumnHeaderResourceKey != null) {
				ColumnHeader columnHeader = new ColumnHeader(
						szColumnHeaderName, szColumnHeaderResourceKey);
				listViewColumnHeaders.add(columnHeader);
			}
		}
		return listViewColumnHeaders;
	}

	/**
	 * @param szColumnName -  column name with the format PLUGIN<number>
	 * @return the column value key for the corresponding column id. Will return null
	 * if the column name is invalid or not found
	 */
	private String getColumnValueKey(String szColumnName) {
		String szColumnTypeLabel = null;
		try {
			// The rest of the name must be a plain integer, e.g. "PLUGIN7" gives 7. A non-numeric
			// tail makes this return null without logging.
			String szTypeOrg = szColumnName.substring("PLUGIN"
					.length());
			int nType = Integer.parseInt(szTypeOrg);
			String szType = TypeMapping.getTypeExtValue(transaction,
					TypeMapping.CUSTOMIZED_COLUMN_TYPE, nType);
			Nmm ownerNmm = TypeUtil.getAOwnerNmm(transaction,
					11, nType);
			ElementData data = NmmElementHelper.getElementData(ownerNmm,
					"avctUnitCustomizedColumn", szType);
			if (data != null) {
				szColumnTypeLabel = data.getLabelKey();
			}
		} catch (NumberFormatException nfe) {
			// the szColumnName looks wrong, ignore
		} catch (SQLException sqle) {
			Trace.logError("UnitViewAction",
					"getColumnValueKey error " + sqle.getMessage());
		} catch (NmmOperationException noe) {
			Trace.logError("UnitViewAction",
					"getColumnValueKey error " + noe.getMessage());
		}
		return szColumnTypeLabel;
	}

	/**
	 * Filtering the column to be removed 
	 *
	 */
	private String filterViewColumns(String szColumns) {
		String szFilteredColumns = szColumns;
		// remove the mobile device column when there is no plugin supporting
		// avctManagedByMobileDevice property
		if (!TypeUtil.isPropertySupportedByOnePlugIn("avctManagedByMobileDevice")) {
			// The leading comma is part of the match, so the column is removed only when it is not
			// first in the list, and only its first occurrence goes.
			String szToRemove = ",accessibleByMobileDeviceName";
			if (szColumns.indexOf(szToRemove) != -1) {
				szFilteredColumns = szColumns.replaceFirst(szToRemove,"");
			}
		}
		return szFilteredColumns;
	}
	/**
	 * Simple class containing column name and key.
	 */
	public class ColumnHeader {
		private String m_szName;
		private String m_szResourceKey;

		public ColumnHeader(String szName, String szResourceKey) {
			m_szName = szName;
			m_szResourceKey = szResourceKey;
		}

		public String getName() {
			return m_szName;
		}

		public String getResourceKey() {
			return m_szResourceKey;
		}
	}

}
