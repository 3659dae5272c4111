/*
 * Struts action for the data logging session report: it lists syslog file records for the user's
 * active domain and archives or deletes the records named in the form. init puts a unit, its Nmm
 * and a type flag on the request when an oid parameter is given. startAction applies a requested
 * archive or delete to the comma-separated oids, and completeAction builds the column list, maps
 * the sort key and loads the records. The private helpers list files for one unit, gated by a
 * right-9 check on that unit.
 */
package com.valtarex.dsview.server.action.reports.datalogging;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.UnitRecentlyAccessedHelper;
import com.valtarex.dsview.server.auth.AuthorizationGroup;
import com.valtarex.dsview.server.auth.AuthorizerFactory;
import com.valtarex.dsview.server.auth.AuthorizerInterface;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.SyslogFileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.logger.SysLogException;
import com.valtarex.dsview.server.service.logger.SystemLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class DataLogSessionAction extends AbstractDSViewAction {
  /**
   * Values of the form's action field; startAction turns _DELETE into code 2 and _ARCHIVE into
   * code 1 for SystemLogService.updateSysLogFile.
   */
  private static final String ACTION_DELETE = "_DELETE";
  private static final String ACTION_ARCHIVE = "_ARCHIVE";

  @Override
  public RightsRule getReadRightsRule() {
    return new RightsRule("DOMAIN_AUDIT_LOG_VIEW");
  }

  @Override
  public RightsRule getWriteRightsRule() {
    return new RightsRule("DOMAIN_AUDIT_LOG_EDIT");
  }

  @Override
  public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
      HttpServletRequest request, boolean bInitializeForm) {
    Trace.logInfo("DataLogSessionAction:init", "In init");
    DynaActionForm daf = (DynaActionForm) form;
    try {
      User.getThreadUser();
      String szOID = request.getParameter("oid");
      if (szOID != null) {
        // Long.parseLong throws NumberFormatException on a non-numeric oid, and only SQLException
        // is caught below.
        Unit unitTarget = Unit.find(Long.parseLong(szOID));
        Nmm nmm = unitTarget.getNmm();
        // Type "0" marks a unit that is not a target device or is unmanaged, "1" a managed target
        // device; getDataLoggingFileList splits units the same way.
        if (!unitTarget.isTargetDevice() || unitTarget.isUnManaged()) {
          request.setAttribute("type", "0");
        } else {
          request.setAttribute("type", "1");
        }
        UnitRecentlyAccessedHelper.touchOid(szOID);
        request.setAttribute("item", unitTarget);
        request.setAttribute("nmm", nmm);
      }

    } catch (SQLException sqle) {
      Trace.logError("DataLogSessionAction:init",
          "(DataLogSessionAction) Failed to initialize action", sqle);
      // A database failure leaves the item, nmm and type attributes unset and reports errors.db as
      // a global error.
      errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.db"));
    }
  }

  @Override
  public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
      HttpServletRequest request) {
    Trace.logInfo("DataLogSessionAction:startAction", "In startAction");
    DynaActionForm daf = (DynaActionForm) form;
    String szAction = (String) daf.get("action");
    String oids = (String) daf.get("oids");
    List oidsList = new ArrayList();
    if (oids != null) {
      String[] entries = oids.split(",");
      for (int index = 0; index < entries.length; index++) {
        // Blank entries are dropped, but kept entries are not trimmed: "12, ,34" gives
        // ["12","34"], while "12, 34" gives ["12"," 34"].
        if (entries[index].trim().length() > 0)
          oidsList.add(entries[index]);
      }
    }
    // An empty action only redisplays the page; any value other than _DELETE or _ARCHIVE still
    // calls the service, with code -1.
    if (szAction.length() != 0) {
      int actionType = -1;
      if (szAction.equals(ACTION_DELETE)) {
        actionType = 2;
      } else if (szAction.equals(ACTION_ARCHIVE)) {
        actionType = 1;
      }
      try {
        SystemLogService.updateSysLogFile(oidsList, actionType);
      } catch (SysLogException sle) {
        Trace.logInfo("DataLogSessionAction:startAction:ACTION_DELETE",
            "Failed to update Sys log file record(s) status.ERROR: " + sle.getMessage());
        // The message depends only on the code: 2 selects the delete failure, and any other code
        // (1 or -1) selects the archive failure.
        errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(
            actionType == 2 ? "errorsDatalog.filedeletefailed"
                : "errorsDatalog.filearchivefailed"));
      }
    }
    // Any entry in errors at this point, not only one added by the update above, sends the request
    // to the error forward.
    if (errors.size() > 0) {
      return sendInError(mapping);
    }
    return mapping.getInputForward();
  }

  @Override
  public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
      HttpServletRequest request) {
    Trace.logInfo("DataLogSessionAction:completeAction", "In completeAction");
    // get the custom view data (if any) and required fields
    ActionUtils.CustomView cv = ActionUtils.getCustomView("units.dataloggingsession.reports");
    DSViewI18n.getResourceBundle();
    StringBuffer requiredFields = new StringBuffer();
    requiredFields.append("FileName,");
    requiredFields.append("dsview_server_id,");
    requiredFields.append("CreateDateTimeShortMed,");
    // Custom fields are added only when the string is longer than two characters, always followed
    // by a comma so DisplayType stays last, e.g.
    // "FileName,dsview_server_id,CreateDateTimeShortMed,MBSize,DisplayType".
    if (cv.getFields().length() > 2) {
      requiredFields.append(cv.getFields()).append(",");
    }
    requiredFields.append("DisplayType");
    request.setAttribute("viewColumns", requiredFields.toString());
    request.setAttribute("viewCustomizeColumns", cv.getFields());
    request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
    String szSort = ActionUtils.getParameter(request, "sort", "FileName");
    // A leading '-' is kept as the modifier so the mapped property keeps its direction, e.g.
    // "-MBSize" becomes "-size". The request attribute keeps the column name because it is set
    // before the mapping.
    String sortModifier = szSort.charAt(0) == '-' ? "" + szSort.charAt(0) : "";
    request.setAttribute("sort", szSort);
    // Matching uses indexOf, so any key containing a column name is mapped; keys matching none,
    // such as FileName, pass through unchanged.
    if (szSort.indexOf("dsview_server_id") != -1) {
      szSort = sortModifier + "DSViewServer.name";
    } else if (szSort.indexOf("CreateDateTimeShortMed") != -1) {
      szSort = sortModifier + "createDateTime";
    } else if (szSort.indexOf("LastModifiedShortMed") != -1) {
      szSort = sortModifier + "lastModified";
    } else if (szSort.indexOf("MBSize") != -1) {
      szSort = sortModifier + "size";
    }
    // Get all Logging files and display them
    User user = User.getThreadUser();
    long lActiveDomainID = user.getActiveDomainId();
    // m_nType < 2 OR m_nType > 2 selects every type except 2, the code startAction sends for
    // delete, within the user's active domain only.
    List list = ActionUtils.getList(request, SyslogFileRecord.class, " ( m_nType < ? OR m_nType > ? ) "
        + " AND m_lDomainId = ?", new Object[] {new Integer(2), new Integer(2),
        new Long(lActiveDomainID)}, szSort, requiredFields.toString(), true);
    Trace.logInfo("DataLoggingSessionAction:completeAction",
        "Number of data logging files retrieved = " + list.size());
    request.setAttribute("dataloggingfiles", list);

  }

  /**
   * Returns an empty list when the user lacks right 9 on the unit or the check throws
   * SQLException. Otherwise, a non-target or unmanaged unit is matched as the user side of a
   * record with target-side id -1, and a managed target goes to getTargetDataLoggingFiles. Both
   * paths take only types below 2.
   */
  private List getDataLoggingFileList(Unit unit, HttpServletRequest request, String sort,
      String filteredFields, boolean cachePolicy) {
    List list = new ArrayList();
    try {
      User user = User.getThreadUser();
      // If the user does not have view syslog permissions, then don't fetch the list
      if (!userHasDataLoggingViewPermission(user, unit)) {
        return list;
      }
      if (unit.isTargetDevice() == false || unit.isUnManaged()) {
        list = ActionUtils.getList(request, SyslogFileRecord.class, "m_lUserSideUnitId = ? AND m_nType < ? "
            + "AND m_szUnitName = ? AND m_lTargetSideUnitId = ?", new Object[] {"" + unit.getOid(),
            "2", unit.getName(), new Integer(-1)}, sort,
            filteredFields, cachePolicy);
        return list;
      } else {
        return getTargetDataLoggingFiles(unit, request, sort, filteredFields, cachePolicy);
      }
    } catch (SQLException sqle) {
      Trace.logInfo("DataLogSessionAction:TargethasDataLoggingPermission",
          "Failed to check user unit data logging view permissions."
              + unit.getName() + "-" + unit.getOid());
    }
    return list;
  }

  private List getTargetDataLoggingFiles(Unit unit, HttpServletRequest request, String sort,
      String filteredFields, boolean cachePolicy) {

    List list;
    // Records match on the target-side unit id, passed as a string, together with the unit name.
    list = ActionUtils.getList(request, SyslogFileRecord.class, "m_lTargetSideUnitId = ? AND m_nType < ? AND m_szUnitName = ?",
        new Object[] {"" + unit.getOid(), "2",
            unit.getName()}, sort, filteredFields, cachePolicy);

    // A non-empty match is returned at once. Otherwise, the connections whose target side is this
    // unit are walked until one passes UnitLicense.hasDls, and the empty query result is then
    // returned.
    if(list.size() > 0)
      return list;
    try {
      List lstUnitConns = UnitConnection.findAll("m_lTargetSideUnitId = ?", unit);
      if (lstUnitConns.size() > 0) {
        for (int index = 0; index < lstUnitConns.size(); index++) {
          if (UnitLicense.hasDls(((UnitConnection) lstUnitConns.get(index)).getOid()))
            break;
        }
      }
    } catch (SQLException sqle) {
      Trace.logInfo("DataLogSessionAction:TargethasDataLoggingPermission",
          "Failed to check connection licenses for target."
              + unit.getName() + "-" + unit.getOid());
    }
    return list;
  }
  
  /**
   * Right 9 decides the result. A direct allow on the unit returns true, and a direct deny returns
   * false before any group rights are read. Otherwise, rights from the user's groups are folded
   * into the unit rights, and the allow flag for 9 decides. ExceptionRequestFailed yields false,
   * and SQLException goes to the caller.
   */
  protected boolean userHasDataLoggingViewPermission(User user, Unit unit) throws SQLException {
    try {
      AuthorizerInterface ai = AuthorizerFactory.getAuthorizer(user.getActiveDomainId());
      Map mapRightsForGroups = null;
      Rights userEffecRights = user.getTargetRights(unit);
      if (userEffecRights.hasRight(9)) {
        return true;
      } else if (userEffecRights.getDenyFlag(9)) {
        return false;
      }
      AuthorizationGroup[] aAuthGroups = user.getAuthGroups();
      mapRightsForGroups = ai.getGroupRightsEffective(aAuthGroups);
      Iterator iterRightsForGroups = mapRightsForGroups.entrySet().iterator();
      while (iterRightsForGroups.hasNext()) {
        Map.Entry meRightsForGroups = (Map.Entry) iterRightsForGroups.next();
        Long lTargetOid = (Long) meRightsForGroups.getKey();
        Map mapGroupRights = (Map) meRightsForGroups.getValue();
        Rights rights;
        Rights targetRights = new Rights();
        Iterator iterGroupRights = mapGroupRights.entrySet().iterator();
        while (iterGroupRights.hasNext()) {
          Map.Entry meGroupRights = (Map.Entry) iterGroupRights.next();
          AuthorizationGroup authGroup = (AuthorizationGroup) meGroupRights.getKey();
          rights = (Rights) meGroupRights.getValue();
          // Only an inner entry whose group oid equals the outer map key is merged, and null
          // groups are skipped; the merge changes userEffecRights in place.
          if (authGroup != null && authGroup.getOid() == lTargetOid.longValue()) {
            userEffecRights.combine(rights);
          }
        }
      }
      return userEffecRights.getAllowFlag(9);
    } catch (ExceptionRequestFailed erf) {
      Trace.logInfo("DataLoggingSessionAction:TargethasDataLoggingPermission",
          "Failed to user data logging view permissions for " + user.getName());
    }
    return false;
  }
}
