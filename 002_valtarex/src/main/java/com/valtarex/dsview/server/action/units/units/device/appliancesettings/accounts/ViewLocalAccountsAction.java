/*
 * Lists the device-local accounts of a unit and deletes selected ones. init finds the unit from
 * the form's oid, applies unit-level view and local-account-admin rules, and stores the unit and a
 * view label as request attributes. When the form action is "Delete" and the request is not
 * read-only, completeAction saves one "deleteUser" request per name in the comma-separated oids
 * field through a single Amp. Unless that step is refused or hits an I/O failure, it then loads
 * the "localusers" definition and publishes a sorted, filtered list of named users, along with
 * column and paging settings.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.accounts;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.util.DSViewI18n;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ViewLocalAccountsAction extends AbstractDSViewAction implements LocalUserConstants {
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_ADMINISTER_LOCAL_ACCTS");

    public ViewLocalAccountsAction() {
    }

    @Override
    public RightsRule getReadRightsRule() {
        // The action-level rules only need DOMAIN_UNIT_VIEW; the per-unit rules are tested in init
        // once the unit is known.
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    @Override
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm) {
        try {

            DynaActionForm daf = (DynaActionForm) form;

            Unit unit = Unit.find(((Long) daf.get("oid")).longValue());

            if(unit == null) {
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            if(!TARGET_READ_RIGHT.test(unit)) {
                markUnauthorized(request);
                return;
            }

            if(!TARGET_WRITE_RIGHT.test(unit))
                request.setAttribute("readonly", Boolean.TRUE);

            request.setAttribute("unit", unit);

            Amp amp = new Amp();
            amp.setDefinition(unit, "localusers");
            // This is the same custom-view key that completeAction passes to
            // ActionUtils.getCustomView to get columns and page size.
            request.setAttribute("customView", "localusers");
            LocalUserHelper.setupLabel("unit.amp.localaccounts.title", unit, null, request);
        }
        catch(Exception e) {
            // Any failure here, including a database error from Unit.find, propagates as a
            // RuntimeException instead of a form error.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request) {
        return mapping.getInputForward();
    }

    @Override
    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request) {
        Unit unit = (Unit) request.getAttribute("unit");
        DynaActionForm daf = (DynaActionForm) form;
        String szAction = (String) daf.get("action");
        if(szAction.equals("Delete")) {
            if(Boolean.TRUE.equals(request.getAttribute("readonly"))) {
                markUnauthorized(request);
                return;
            }
            Amp amp = new Amp();
            amp.setDefinition(unit, "localusermodification");
            AmpValue avAction = amp.getAmpMap().getAmpValue("action");
            // If the definition has no "action" value, nothing is deleted and the list is still
            // shown.
            if(avAction != null) {
                avAction.setValue("deleteUser");
                AmpValue avName = amp.getAmpMap().getAmpValue("oldName");
                String szOids = (String) daf.get("oids");
                // Each token is an account name; "bob,alice" gives two saves, with oldName set to
                // bob and then alice. A failed save adds an error naming that user and moves on to
                // the next.
                for(StringTokenizer st = new StringTokenizer(szOids, ","); st.hasMoreTokens();) {
                    String szName = st.nextToken();
                    if((avName != null) && (szName.length() > 0)) {
                        avName.setValue(szName);
                        try {
                            if(!amp.save())
                                errors
                                    .add(
                                        "org.apache.struts.action.GLOBAL_ERROR",
                                        new ActionError("errors.amp.localusers.delete", new Object[] { szName }));
                        }
                        catch(IOException ioe) {
                            // A communication failure stops the remaining deletions and also skips
                            // loading the list.
                            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(Amp.COMM_ERROR_KEY));
                            return;
                        }
                    }
                }

            }
        }
        Amp amp = new Amp();
        amp.setDefinition(unit, "localusers");
        try {
            // If the load fails, no "users" attribute is set and a communication error is shown.
            if(amp.load(true)) {
                DSViewI18n.getResourceBundle();
                ActionUtils.CustomView cv = ActionUtils.getCustomView("localusers");
                String columns = cv.getFields();
                // Filtering also matches the name, so columns "a,b" give filter fields "name,a,b".
                String szFilterFields = "name," + columns;
                request.setAttribute("viewColumns", columns);
                request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

                // The sort defaults to "name" when the request gives no sort parameter.
                String szSort = ActionUtils.getParameter(request, "sort", "name");
                request.setAttribute("sort", szSort);

                List userList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("users"));
                // The EL test keeps only entries whose name is not empty, so unnamed slots are
                // left out of the list.
                AmpHelper.filterDisplayList(userList, "${!empty name}");
                userList = ActionUtils.getFilteredList(request, userList, szSort, szFilterFields);
                request.setAttribute("users", userList);
            }
            else {
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(Amp.COMM_ERROR_KEY));
            }
        }
        catch(IOException ioe) {
            errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError(Amp.COMM_ERROR_KEY));
        }
    }

    /**
     * Removes every token equal to token and rejoins the rest with the delimiter, so ("a,b,a,c",
     * "a", ",") gives "b,c". StringTokenizer skips empty tokens, so "a,,b" with token "x" becomes
     * "a,b".
     */
    private String stripToken(String string, String token, String delimiter)

    {
        ArrayList buff = new ArrayList();
        StringBuffer result = new StringBuffer();
        StringTokenizer tokens = new StringTokenizer(string, delimiter);
        while(tokens.hasMoreTokens()) {
            String val = tokens.nextToken();
            if(!val.equals(token)) {
                buff.add(val);
            }
        }
        for(Iterator iter = buff.iterator(); iter.hasNext();) {
            result.append((String) iter.next());
            if(iter.hasNext()) {
                result.append(delimiter);
            }
        }
        return result.toString();
    }
}
