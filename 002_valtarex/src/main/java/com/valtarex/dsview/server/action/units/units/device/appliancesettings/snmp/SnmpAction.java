/*
 * Serves the SNMP settings pages of a unit. init finds the unit from the form's "oid", checks the
 * per-unit view and configure rights, and binds the form's Amp object to the unit's "snmp"
 * definition. For the traps panel only, init also stores a collator-sorted map from trap name to
 * configId as "mTrapNames". completeAction relies on the "unit" and "mTrapNames" request
 * attributes that init set: it saves the Amp when allowed, reloads it, then drops trap names whose
 * configId is absent from the loaded "traps" bean map. Failures are added as global Struts errors
 * rather than thrown.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.snmp;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapConfigFeatureInterface;
import com.valtarex.dsview.server.service.trap.TrapConfig;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * This action implements all the SNMP related configuration options of the
 * target
 */
public class SnmpAction extends AbstractDSViewAction {

  /**
   * These rules are tested against the loaded Unit. Failing the read rule blocks the page; failing
   * the write rule only makes it read-only and skips saving.
   */
  private final static RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
  private final static RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");

  /**
   * Both the read and write getters return the same domain-level DOMAIN_UNIT_VIEW rule, which is
   * separate from the per-unit rules above.
   */
  public RightsRule getReadRightsRule() {
    return new RightsRule("DOMAIN_UNIT_VIEW");
  }
  
  public RightsRule getWriteRightsRule() {
    return new RightsRule("DOMAIN_UNIT_VIEW");
  }

  /**
   * Loads the target and checks if the user has rights to access it. Read and
   * write rights are tested.
   */
  public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
          boolean bInitializeForm) {

    Trace.logInfo("SnmpAction:init", "entering");

    try {
      Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());

      // Check for valid unit
      if (unit == null) {
        Trace.logError("SnmpAction:init", "unit is null");
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));

        markInError(request);
        return; // stop here
      }

      if (TARGET_READ_RIGHT.test(unit) == false) {
        Trace.logError("SnmpAction:init", "no read rights");

        markUnauthorized(request);
        return; // stop here
      }

      // A user with the view right but not the configure right still gets the page. The "readonly"
      // attribute tells the view, and completeAction tests the rule again before saving.
      if (TARGET_WRITE_RIGHT.test(unit) == false) {
        Trace.logError("SnmpAction:init", "no write rights, setting to read only");

        request.setAttribute("readonly", Boolean.TRUE);
      }

      // Add unit to the request
      request.setAttribute("unit", unit);

      Amp amp = (Amp) ((DynaActionForm) form).get("amp");
      // The definition must be set here, before completeAction calls save and load on this same
      // Amp.
      amp.setDefinition(unit, "snmp");
      
      // check if traps are being loaded
      String szFormName = mapping.getName();

      // Only the traps panel mapping needs trap names. For other panels "mTrapNames" stays unset,
      // so completeAction skips the pruning.
      if (szFormName.equals("ampSnmpTrapsPanel")) {
        Nmm nmm = unit.getNmm();
        TrapConfigFeatureInterface trapConfigFeature = (TrapConfigFeatureInterface) nmm
                .getFeatureInterface("TrapConfig");
        List trapConfigList = trapConfigFeature.getConfigurableTraps(unit);
        Map mTrapNames = createNameMapFromList(trapConfigList);

        request.setAttribute("mTrapNames", mTrapNames);
      }
    }
    catch (SQLException sqle) {
      Trace.logError("SnmpAction:init", "Database error!", sqle);

      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

      markInError(request);
    }
    catch (NmmOperationException noe) {
      // NMM feature failures are reported with the same "errors.db" message as database errors.
      Trace.logError("SnmpAction:init", "NMM Operation error!", noe);

      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));

      markInError(request);
    }
  }

  /**
   * Nothing to do at start
   */
  public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
          HttpServletRequest request) {
    return mapping.getInputForward();
  }

  /**
   * Loads, fills in and saves the form
   */
  public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
    Trace.logInfo("SnmpAction:completeAction", "entering");

    Unit unit = (Unit) request.getAttribute("unit");

    // Get the Amp object
    Amp amp = (Amp) ((DynaActionForm) form).get("amp");

    // Saving needs both no earlier errors and the configure right, so read-only users only reload.
    // The load after it runs whether or not the save succeeded.
    try {
      // Save amp if there are no errors so far and the user has
      // enough rights
      if (errors.size() == 0 && TARGET_WRITE_RIGHT.test(unit)) {
        if (amp.save() == false) {
          // Overwrite any empty values
          fixEmptyValues(amp.values());

          // Retry saving with the fixed values
          if (amp.save() == false) {
            Trace.logError("SnmpAction:completeAction", "amp not saved");
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
          }
        }
      }

      // Load values
      if (amp.load(false) == false) {
        Trace.logError("SnmpAction:completeAction", "amp not loaded");
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
      }

      // Filter traps that don't exist anymore
      AmpMap amap = amp.getAmpMap();

      if (amap != null) {
        BeanMap bmap = amap.getBeanMap("traps");
        Iterator iter;
        Map.Entry entry;
        String szConfigId;
        Map mTrapNames = (Map) request.getAttribute("mTrapNames");

        // Example: mTrapNames {"A"=4, "B"=7} with "traps" keys {"4"} loses "B". The map object
        // itself sits in the request, so the removal reaches the page. With no "traps" bean map,
        // nothing is removed. Removing through the iterator avoids a
        // ConcurrentModificationException.
        if (mTrapNames != null) {
          for (iter = mTrapNames.entrySet().iterator(); iter.hasNext();) {
            entry = (Map.Entry) iter.next();
            // ConfigIds are Integers, compared as decimal strings against the bean map keys.
            szConfigId = ((Integer) entry.getValue()).toString();

            if (bmap != null && bmap.containsKey(szConfigId) == false) {
              iter.remove();
            }
          }
        }
      }
    }
    catch (IOException ioe) {
      Trace.logError("SnmpAction:completeAction", "got IOException" + ioe);
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
    }
    catch (NumberFormatException nfe) {
      Trace.logError("SnmpAction:completeAction", "got NumberFormatException" + nfe);
      errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
    }
  }

  /**
   * Sorts the list of traps by name and build a map structure of
   * name (String) / configId (Integer)
   */
  private Map createNameMapFromList(List list) {
    TrapConfig tc;
    // The TreeMap is ordered by the i18n collator, which gives locale-aware name order. A repeated
    // name keeps the configId of its last occurrence, and an empty list yields an empty map.
    Map map = new TreeMap(DSViewI18n.getCollator());

    for (int i = 0; i < list.size(); i++) {
      tc = (TrapConfig) list.get(i);
      map.put(tc.getName(), new Integer(tc.getConfigId()));
    }

    return map;
  }

  private void fixEmptyValues(Collection setOfValues) {
    Iterator iter = setOfValues.iterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if (obj instanceof AmpValue) {
        AmpValue av = (AmpValue) obj;

        if (av.isAssigned() && av.getInfo().isWriteable()) {
          String dName = av.getDataName();
          if (null != dName && //
              (dName.indexOf("SnmpAllowedManagers") > -1 || //
              dName.indexOf("SnmpTrapDestinations") > -1)) {
            // The value is cast to String, so these fields must hold strings.
            String avVal = (String) av.getValue();
            avVal = avVal.length() == 0 ? "0.0.0.0" : avVal;
            av.setValue(avVal);
          }
        }
      } else if (obj instanceof Map) {
        fixEmptyValues(((Map) obj).values());
      } else {
        Trace.logError("AuthServerAction:fixEmptyValues", "Invalid Object in Map? " + obj);
      }
    }
  }
}
