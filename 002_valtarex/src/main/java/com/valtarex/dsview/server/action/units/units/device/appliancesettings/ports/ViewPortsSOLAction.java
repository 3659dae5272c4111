/*
 * Lists the Serial-over-LAN ports of an appliance unit and runs bulk actions on the selected ones.
 * init checks the unit's rights and loads the "portsSOLView" Amp into the form's "amp". From
 * entity-type counts it decides whether adding is disabled. completeAction runs only when no
 * errors are recorded, using the "unit" request attribute init stored. With selected port oids and
 * the configure right, it runs one action: pull names, push names, re-connect through the SoL
 * status view, or delete rows over an ASMP session. It then builds a decorated, filtered and
 * sorted port list and the push/pull name flags for the page.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.PushPullHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpMap;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.amp.BeanMap;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewPortsSOLAction extends AbstractDSViewAction {

    /**
     * Unit-level rules tested against the found unit, unlike the domain-level rules the getters
     * return.
     */
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule(
            "UNIT_CONFIGURE");
    private static final String TRACE_CONTEXT = "ViewPortsSOLAction";

    public ViewPortsSOLAction() {
        super();
    }

    /**
     * Both getters return the domain view rule; per-unit checks happen in init.
     */
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request, boolean bInitializeForm) {
        DynaActionForm daf = (DynaActionForm) form;
        try {
            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());
            // A missing unit records a global error, marks the request in error and stops.
            if (unit == null) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                        "errors.unit.notfound"));
                markInError(request);
                return;
            }
            if (!TARGET_READ_RIGHT.test(unit)) {
                markUnauthorized(request);
                return;
            }
            // Without the configure right the page is shown read-only, and completeAction will
            // skip all actions.
            if (!TARGET_WRITE_RIGHT.test(unit)) {
                request.setAttribute("readonly", Boolean.TRUE);
            }
            // set up navigation bar
            request.setAttribute("navLocation", "units.units.device.applianceSettings.sol");
            request.setAttribute("unit", unit);
            // get the port group information Amp view
            Amp ampPorts = PortSettingsHelper.getAmpView(unit, "portsSOLView");
            // make sure viwe was retrieved
            if (ampPorts == null) {
                Trace.logError(TRACE_CONTEXT + ":int", "Attempted to load PortsSOLView");
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
                markInError(request);
                return;
            }
            // make sure SoL view is supported on this model
            if (ampPorts.isThereAVersionMismatch()) {
                Trace.logError(TRACE_CONTEXT + ":init", "Feature not supported by appliance firmware!");
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
                        Amp.VERSIONMISMATCH_ERROR_KEY));
                return;
            }
            // completeAction reuses this stored view to build the list, reloading it only after a
            // delete.
            daf.set("amp", ampPorts);
            // retrieve the total number of ports and check if we can add any
            // more
            Map mInfo = PortSettingsHelper.getEntityTypeInfo(unit, "3");
            if (mInfo == null) {
                Trace.logInfo(TRACE_CONTEXT + "init",
                        "Failed to get [entityTypeView Map]");
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
                markInError(request);
                return;
            }
            // Example: count 4 and max 8 give a negative compareTo, so "false"; count 8 and max 8
            // give "true".
            Integer nMax = (Integer) mInfo.get("max");
            Integer nCount = (Integer) mInfo.get("count");
            request.setAttribute("isAddDisabled", nCount.compareTo(nMax) < 0 ? "false" : "true");
        } catch (Exception e) {
            // Any failure, including a SQLException from the unit lookup, is rethrown unchecked
            // rather than reported as a form error.
            throw new RuntimeException(e);
        }
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request) {
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
            HttpServletRequest request) {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        DynaActionForm daf = (DynaActionForm) form;

        // Errors already recorded, for example by init, end the request here with no list or flags
        // built.
        if (!errors.isEmpty()) {
            return;
        }
        // get the current user
        User user = User.getThreadUser();
        Unit unit = (Unit) request.getAttribute("unit");
        String szAction = (String) daf.get("action");
        String szSelectedPorts = (String) daf.get("oids");
        Amp ampPorts = (Amp) daf.get("amp");

        request.setAttribute("currOid", new Long(unit.getOid()));

        // Actions run only when some port oids were posted and the user holds the configure right;
        // otherwise control goes straight to list building.
        if (szSelectedPorts != null && szSelectedPorts.length() > 0
                && TARGET_WRITE_RIGHT.test(unit)) {
            try {
                // The oid string becomes a list of ports and then their connection paths, which
                // the pull and push name helpers take.
                List listSelectedPorts = PushPullHelper.getListFromOids(szSelectedPorts);
                List listConnPaths = PushPullHelper.getConnPathsFromPorts(unit, listSelectedPorts);
                // "pullNames" and "pushNames" are matched case-sensitively, while "connect" and
                // "delete" below ignore case.
                if (szAction != null && szAction.compareTo("pullNames") == 0) {
                    HashMap hmOptions = new HashMap();
                    // A pull here is limited to the selected ports, with both helper options
                    // turned off.
                    hmOptions.put("updateAllNamesOption", Boolean.FALSE);
                    hmOptions.put("applyLowestPortRuleOption", Boolean.FALSE);
                    PushPullHelper.pullNames(unit, user, listConnPaths, hmOptions, errors);
                } else if (szAction != null && szAction.compareTo("pushNames") == 0) {
                    PushPullHelper.pushNames(unit, user, listConnPaths, errors);
                } else if ("connect".equalsIgnoreCase(szAction)) {
                    // re-connect selected ports for SoL
                    Trace.logInfo(TRACE_CONTEXT + ":completeAction", "Re-Connect SoL ports");
                    // get a list of external sol status controls
                    Amp ampSolStatus = PortSettingsHelper.getAmpView(unit, "solStatusView");
                    if (ampSolStatus == null) {
                        Trace.logInfo(TRACE_CONTEXT + "init",
                                "Failed to get [solStatusView Map]");
                        errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
                                Amp.COMM_ERROR_KEY));
                        markInError(request);
                        return;
                    }

                    // The "status" bean map holds one record per port, searched by index for each
                    // selected token.
                    BeanMap bmSolStatus = ampSolStatus.getAmpMap().getBeanMap("status");
                    // parse delimited ports
                    StringTokenizer st = new StringTokenizer(szSelectedPorts, ",");
                    while (st.hasMoreTokens()) {
                        Integer iPortIndex;
                        String szPortIndex = st.nextToken();
                        // ignore empty tokens
                        if (szPortIndex == null || szPortIndex.length() == 0) {
                            continue;
                        }
                        iPortIndex = new Integer(szPortIndex);
                        // request a re-connect on the port's SoL status record
                        AmpMap amSolStatusBean = AmpHelper.findBean(bmSolStatus,
                                "${index=='" + szPortIndex + "'}");
                        if (amSolStatusBean != null) {
                            AmpValue avSolStatus = amSolStatusBean.getAmpValue("connectControl");
                            // Each port is saved separately, so a failed save stops the loop but
                            // keeps the ports already re-connected.
                            avSolStatus.setValue("connect");
                            // save changes
                            try {
                                if (!ampSolStatus.save()) {
                                    Trace
                                            .logError(
                                                    TRACE_CONTEXT + "completeAction",
                                                    "Failed to save sol status record index="
                                                            + szPortIndex);
                                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                                            "unit.port.group.addwizard.failed.ampsave",
                                            new Object[] { "SoLStatusTable" }));
                                    markInError(request);
                                    // we want to break out of the loop on
                                    // errors... don't continue processing
                                    return;
                                }
                            } catch (IOException ioe) {
                                Trace.logError(TRACE_CONTEXT + "navigate",
                                        "Failed to save SoL status record", ioe);
                                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                                        Amp.COMM_ERROR_KEY));
                                markInError(request);
                                // we want to break out of the loop on errors...
                                // don't continue processing
                                return;
                            }
                        }
                    }
                } else if ("delete".equalsIgnoreCase(szAction)) {
                    Trace.logInfo(TRACE_CONTEXT + ":completeAction", "Deleting SoL ports");
                    ThreadAsmpSession asmpSession = null;
                    AsmpKey asmpKey = null;
                    try {
                        Trace.logInfo(TRACE_CONTEXT + ":completeAction",
                                "Getting an ASMP connection");
                        // The session is borrowed from the shared pool under a key for this unit
                        // and handed back in the finally block.
                        asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
                        asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance()
                                .borrowObject(asmpKey);
                        AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
                        // map of values to set
                        LinkedHashMap lhm = new LinkedHashMap();
                        String szRowStatus = "ccmEntityTableRowStatus";
                        Integer iPortIndex;
                        // parse delimited ports
                        StringTokenizer st = new StringTokenizer(szSelectedPorts, ",");
                        while (st.hasMoreTokens()) {
                            String szPortIndex = st.nextToken();
                            // ignore empty tokens
                            if (szPortIndex == null || szPortIndex.length() == 0) {
                                continue;
                            }
                            iPortIndex = new Integer(szPortIndex);
                            // Example: port 5 adds "ccmEntityTableRowStatus[5]" → "destroy". The
                            // LinkedHashMap keeps selection order and folds duplicate ports into
                            // one entry, and all rows go out in the single set call below.
                            lhm.put(szRowStatus + "[" + szPortIndex + "]", "destroy");
                        }
                        ama.set(lhm);
                        Trace.logInfo(TRACE_CONTEXT + ":completeAction",
                                "Deletion of SoL ports completed");
                    } catch (SnmpOperationException soe) {
                        Trace.logError(TRACE_CONTEXT + ":completeAction", "SNMP error occurred",
                                soe);
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                                "unit.port.sol.delete.snmpopfailed"));
                        return;
                    } catch (Exception ex) {
                        Trace.logError(TRACE_CONTEXT + ":completeAction",
                                "Failed to get an ASMP connection");
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                                "unit.port.sol.delete.asmpfailed"));
                        return;
                    } finally {
                        try {
                            // Key or session can still be null when creating or borrowing failed;
                            // any exception while returning is ignored so it cannot replace the
                            // earlier outcome.
                            AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
                        } catch (Exception ex) {
                        }
                    }
                    // The port count changes after a delete, so the add-button state is computed
                    // again.
                    Map mInfo = PortSettingsHelper.getEntityTypeInfo(unit, "3");
                    if (mInfo == null) {
                        Trace.logInfo(TRACE_CONTEXT + "init",
                                "Failed to get [entityTypeView Map]");
                        errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
                                Amp.COMM_ERROR_KEY));
                        markInError(request);
                        return;
                    }
                    Integer nMax = (Integer) mInfo.get("max");
                    Integer nCount = (Integer) mInfo.get("count");
                    request.setAttribute("isAddDisabled", nCount.compareTo(nMax) < 0 ? "false"
                            : "true");
                }

            } catch (SQLException sqle) {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                return;
            }
        }

        // This runs whenever the action is "delete", even if no ports were deleted above. It
        // replaces the stale view so deleted rows drop out of the list.
        if ("delete".equalsIgnoreCase(szAction)) {
            // get the port group information view
            ampPorts = PortSettingsHelper.getAmpView(unit, "portsSOLView");
            if (ampPorts == null) {
                Trace.logError(TRACE_CONTEXT + ":completeAction",
                        "Unable to load portsSOLView");
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(Amp.COMM_ERROR_KEY));
                markInError(request);
                return;
            }
        }

        // setup table columns
        ActionUtils.CustomView cv = ActionUtils.getCustomView("unit.port.sol");
        // Example: custom fields "status" give the filter fields "name,index,status".
        String szFilterFields = "name,index," + cv.getFields();
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        // Sorting defaults to the port index when no "sort" parameter is given.
        String szSort = ActionUtils.getParameter(request, "sort", "index");
        request.setAttribute("sort", szSort);
        // build the port display list
        List portList = AmpHelper.createDisplayList(ampPorts.getAmpMap().getBeanMap("ports"));
        String szPattern = rb.getString("unit.port.sol.view.port.label");
        MessageFormat msgFormatter = new MessageFormat(szPattern, DSViewI18n.getLocale());
        if (!portList.isEmpty()) {
            for (Iterator iter = portList.iterator(); iter.hasNext();) {
                HashMap map = (HashMap) iter.next();
                Integer portId = (Integer) map.get("index");
                map.put("solPortType", rb.getString("unit.port.sol.view.type.label"));
                Object[] aoParams = { portId };
                // The port index fills the label pattern's first argument to form the display
                // text.
                String szPortId = MessageFormat.format(szPattern, aoParams);
                map.put("indexText", szPortId);
                // Only ports with a matching database unit get "unitName" and a string
                // "targetOid"; the other entries lack these keys.
                Unit td = ViewPortsHelper.findPortDbUnit(unit, portId);
                if (td != null) {
                    map.put("unitName", td.getName());
                    map.put("targetOid", ("" + td.getOid()));
                }
            }
        }
        // Filtering and sorting run after decoration, so the added fields are present in every
        // entry.
        portList = ActionUtils.getFilteredList(request, portList, szSort,
                szFilterFields);
        request.setAttribute("ports", portList);
        // Puts the unit's oid back in the form for the page's next submission.
        daf.set("oid", new Long(unit.getOid()));

        // retrieve name change counter
        AmpValue nameChange = ampPorts.getAmpMap().getAmpValue("nameChangedCounter");
        request.setAttribute("pushNamesFlag", new Boolean(PushPullHelper.getPushNameFlag(unit,
                user, nameChange != null)));
        request.setAttribute("pullNamesFlag", new Boolean(PushPullHelper.getPullNameFlag(unit,
                user, nameChange != null)));
    }
}
//vi:set shiftwidth=4 tabstop=4 expandtab:
