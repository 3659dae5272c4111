/*
 * Prepares and reads the form for a scheduled IPMI control task. taskInit offers only the units
 * that constructAvailableUnits accepts and shows the task's selected units. On first
 * initialisation it also places the task itself in the form. taskStart reads back the
 * comma-separated unit OIDs and copies the IPMI control value from the task held in the form onto
 * the stored task. It therefore depends on taskInit having put ipmiControlTask into the form.
 */
package com.valtarex.dsview.server.action.system.tasks.change;

import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.task.IpmiControlTask;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ValueSortedSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.DynaActionForm;

public class IpmiControlAction extends PropertyChangeAction {

  @Override
  public void taskInit(ScheduledTask task, DynaActionForm daf, ActionErrors errors,
      HttpServletRequest request, boolean bInitializeForm) {
    DSViewI18n.getResourceBundle();
    IpmiControlTask specificTask = (IpmiControlTask) task.getTask();

    ValueSortedSet availableUnits = constructAvailableUnits(specificTask, daf, errors, request);
    // constructAvailableUnits returns null on every error path, so the error flag must be checked
    // before the set is stored in the form.
    if (isInError(request)) {
      return;
    }
    daf.set("availableUnits", availableUnits);

    List selectedUnits = specificTask.getUnitIdList();
    if (selectedUnits == null) {
      selectedUnits = new ArrayList();
    }
    daf.set("selectedUnits", selectedUnits);
    // Here the form fields are set even in read-only mode; that mode only adds the selected unit
    // names to the request.
    if (request.getAttribute("readonly") == Boolean.TRUE) {
      request.setAttribute("selectedUnitNames", filteredTreeSet(availableUnits, selectedUnits));
    }

    if (bInitializeForm) {
      daf.set("ipmiControlTask", specificTask);
    }
  }

  @Override
  public void taskStart(ScheduledTask task, DynaActionForm daf, ActionErrors errors,
      HttpServletRequest request) {
    IpmiControlTask specificTask = (IpmiControlTask) task.getTask();
    IpmiControlTask taskFromForm = (IpmiControlTask) daf.get("ipmiControlTask");

    List selectedUnits = new ArrayList();
    String szNewSelectedUnits = (String) daf.get("newUnits");
    selectedUnits = new ArrayList();
    // For example newUnits "3,8" yields [3L, 8L]; each token must parse as a long.
    StringTokenizer st = new StringTokenizer(szNewSelectedUnits, ",");
    while (st.hasMoreTokens()) {
      String szOID = st.nextToken();
      selectedUnits.add(new Long(szOID));
    }
    daf.set("selectedUnits", selectedUnits);
    specificTask.setUnitIdList(selectedUnits);

    // Only the IPMI control choice is taken from the form's task; the unit list comes from
    // newUnits above.
    specificTask.setIpmiControl(taskFromForm.getIpmiControl());

    daf.set("selectedUnits", selectedUnits);
    task.setTask(specificTask);
  }

  // Only units with a target-side IPMI connection are offered as available for the scheduled ipmi action.
  private ValueSortedSet constructAvailableUnits(IpmiControlTask task, DynaActionForm daf,
      ActionErrors errors, HttpServletRequest request) {
    Long lUnitGroupOid = new Long(task.getUnitGroup());
    User user = User.getThreadUser();
    ValueSortedSet unitSet = null;
    try {
      int nRightId = 6;
      // find all ipmi units via Ipmi connection
      List listIpmiConnections = UnitConnection.findAll("m_nType = ?",
          new Object[] {new Integer(5)});
      // Connections of type 5 are gathered by their target-side unit id, giving a set to test each
      // candidate unit against.
      HashSet hsTargetSideIpmi = new HashSet();
      Iterator iter = listIpmiConnections.iterator();
      while (iter.hasNext()) {
        UnitConnection unitconn = ((UnitConnection) iter.next());
        hsTargetSideIpmi.add(new Long(unitconn.getTargetSideUnitId()));
      }
      List listUnits = null;
      // A group OID of -1 makes every unit in the user's active domain a candidate. Otherwise the
      // group's mapped units are the candidates, and a missing group is reported as an error.
      if (lUnitGroupOid.longValue() == -1) {
        // find all the units in the domain
        listUnits = Unit.findAll("m_lDomainId = ?",
            new Object[] {new Long(user.getActiveDomainId())});
      } else {
        UnitGroup unitGroup = UnitGroup.find(lUnitGroupOid.longValue());
        if (unitGroup == null) {
          errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unitgroups.notfound"));
          markInError(request);
          return unitSet;
        }
        listUnits = unitGroup.getUnitsViaUnitGroupMapping();
      }

      // Now, keep only managed target devices that the user has rights to
      // and that have an IPMI connection.
      HashMap hmOidUnitName = new HashMap();
      iter = listUnits.iterator();
      while (iter.hasNext()) {
        Unit unit = (Unit) iter.next();
        // A unit passes only if it is a managed target device, the user holds right 6 on it and
        // its OID is in the target-side set; the map pairs each OID with the unit name for
        // display.
        if (unit.isTargetDevice() && unit.isUnManaged() == false
            && user.getTargetRights(unit).hasRight(6)) {
          if (hsTargetSideIpmi.contains(new Long(unit.getOid()))) {
            hmOidUnitName.put(new Long(unit.getOid()), unit.getName());
          }
        }
      }

      // An empty result is reported as an error and unitSet is returned still null.
      if (hmOidUnitName.size() == 0) {
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.tasks.no.units.accessible"));
        markInError(request);
        return unitSet;
      }

      unitSet = new ValueSortedSet(DSViewI18n.getLocale(), hmOidUnitName);

    } catch (SQLException sqle) {
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
      markInError(request);
      return unitSet;
    }
    return unitSet;
  }
}
