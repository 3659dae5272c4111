/*
 * Lists, filters and updates audit log entries for the user's active domain in a Struts request
 * cycle. init reads the request parameters and puts the navigation location, view label,
 * date-filter tooltip, a clear URL and a readonly flag into request attributes. startAction
 * deletes, acknowledges or re-marks the entries named in a comma-separated oid list, all inside
 * one transaction, and rolls back everything if any entry lies outside the user's domain.
 * completeAction reads the severity and category attributes that init stores, builds a positional
 * WHERE clause, and hands it to ActionUtils.getList as an AuditLogEntrySource. The source's inner
 * filter applies the text query, counts matches and caps results, and the total is kept in the
 * session for later requests.
 */
package com.valtarex.dsview.server.action.reports.auditlog;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AbstractAuditLogEntry;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.CachingBeanWrapper;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class AuditListAction extends AbstractDSViewAction {
    /**
     * Static and shared by every instance and request; startAction brackets all of its work
     * between begin and end on it.
     */
    @Inject
    protected static TransactionManager transaction;

    /**
     * Compared with the form's "action" value in startAction; any other value is only logged.
     */
    private final static String ACTION_DELETE =         "DELETE";            // $NON-NLS-1$
    private final static String ACTION_ACKNOWLEDGED =   "ACKNOWLEDGED";      // $NON-NLS-1$
    private final static String ACTION_NEW =            "NEW";               // $NON-NLS-1$
    /**
     * Event state values; completeAction's "m_nEventState < 2" clause relies on ACKNOWLEDGED being
     * 2, and -1 is treated as a never-marked entry.
     */
    private final static int ACKNOWLEDGED = 2;
    private final static int NEW = 1;

    /**
     * Milliseconds per minute, used to round the date filters to whole minutes.
     */
    private final static long ONE_MINUTE = 60L * 1000;

	/**
	 * Read once at class load from a system property; Integer.getInteger falls back to 5000 when
	 * the property is absent or not a number.
	 */
	private final static int MAX_ENTRIES = Integer.getInteger("AuditListAction.MAX_ENTRIES", 5000).intValue();

    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_AUDIT_LOG_VIEW");
    }

    /**
     * init tests this rule to set the readonly attribute.
     */
    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_AUDIT_LOG_EDIT");
    }

    /**
     * Each later parameter overwrites navLocation and viewLabel, so category wins over eventState,
     * which wins over severity.
     */
    public void init(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializedForm) {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Locale locale = DSViewI18n.getLocale();
        request.setAttribute("navLocation", "reports.audit.main.events.all"); // $NON-NLS-1$ $NON-NLS-2$
        request.setAttribute("viewLabel", rb.getString("view.all")); // $NON-NLS-1$ $NON-NLS-2$

        String szParamSeverity = request.getParameter("severity"); // $NON-NLS-1$
        if (szParamSeverity != null) {
            request.setAttribute("navLocation", "reports.audit.main.events.severity." + szParamSeverity); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
            request.setAttribute("viewLabel", rb.getString("audit.view.title.severity." + szParamSeverity)); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
            request.setAttribute("severity", szParamSeverity); // $NON-NLS-1$
        }

        String szParamState = request.getParameter("eventState"); // $NON-NLS-1$
        if (szParamState != null) {
            request.setAttribute("navLocation", "reports.audit.main.events.state." + szParamState); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
            request.setAttribute("viewLabel", rb.getString("audit.view.title.state." + szParamState)); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
            request.setAttribute("eventState", szParamState); // $NON-NLS-1$
        }

        String szParamCategory = request.getParameter("category"); // $NON-NLS-1$
        if (szParamCategory != null) {
            request.setAttribute("navLocation", "reports.audit.main.events.category." + szParamCategory); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
            // The category parameter must be numeric here, or parseInt throws
            // NumberFormatException.
            request.setAttribute("viewLabel", TypeUtil.getEventCategoryDisplayString(Integer.parseInt(szParamCategory), true)); // $NON-NLS-1$
            request.setAttribute("category", szParamCategory); // $NON-NLS-1$
        }

        // Prepare the clear / advanced tooltip values
        String[] aszTooltipParams = new String[] { "", "" }; // $NON-NLS-1$  $NON-NLS-2$  $NON-NLS-3$  $NON-NLS-4$
        // Stays empty unless a date parameter is present; each one appends "&name=value", e.g.
        // only fromDateTime=1000 gives "&fromDateTime=1000".
        String szDateFilterParams = ""; // $NON-NLS-1$
        char cDelim = '&';
        String szFromDateTime = request.getParameter("fromDateTime"); // $NON-NLS-1$
        if (szFromDateTime != null) {
            szDateFilterParams += cDelim + "fromDateTime=" + szFromDateTime; // $NON-NLS-1$
            // A new formatter is built per use and given the user's time zone, so the tooltip
            // shows the user's local time.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, DSViewI18n.getLocale());
            df.setTimeZone(DSViewI18n.getTimeZone());
            // The parameter is taken as epoch milliseconds; a non-numeric value throws
            // NumberFormatException here.
            Date fromDateTime = new Date(Long.parseLong(szFromDateTime));
            String szFromDateTimeTooltip = df.format(fromDateTime);
            aszTooltipParams[0] = szFromDateTimeTooltip;
        } else {
            // With no from date, the first tooltip argument is the resource bundle's default
            // label.
            aszTooltipParams[0] = rb.getString("audit.filterdate.fromcombo.0"); // $NON-NLS-1$ $NON-NLS-2$
        }

        String szToDateTime = request.getParameter("toDateTime"); //$NON-NLS-1$
        if (szToDateTime != null) {
            szDateFilterParams += cDelim + "toDateTime=" + szToDateTime; // $NON-NLS-1$
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, DSViewI18n.getLocale());
            df.setTimeZone(DSViewI18n.getTimeZone());
            Date toDateTime = new Date(Long.parseLong(szToDateTime));
            String szToDateTimeTooltip = df.format(toDateTime);
            aszTooltipParams[1] = szToDateTimeTooltip;
        } else {
            aszTooltipParams[1] = rb.getString("audit.filterdate.tocombo.0"); // $NON-NLS-1$ $NON-NLS-2$
        }
        // The tooltip is only built when at least one date is set; slots 0 and 1 feed the
        // pattern's first and second arguments.
        if (szDateFilterParams.length() > 0) {
            request.setAttribute("dateFilterParams", szDateFilterParams); // $NON-NLS-1$
            String szPattern = rb.getString("audit.filterdate.label.tooltip"); // $NON-NLS-1$
            MessageFormat mf = new MessageFormat(szPattern, locale);
            String szTooltip = mf.format(aszTooltipParams, new StringBuffer(), null).toString();
            request.setAttribute("dateFilterTooltip", szTooltip); // $NON-NLS-1$
        }

        String szUrl = request.getRequestURI();
        String szQuery = request.getQueryString();
        if (szQuery != null) {
            szUrl += "?" + szQuery; //$NON-NLS-1$
        }
        // Strips page, fromDateTime and toDateTime from the URL; the appended "&" lets the last
        // parameter match too. Example: "/a.do?page=2&severity=3&fromDateTime=5&" becomes
        // "/a.do?severity=3&".
        Pattern pattern = Pattern.compile("\\b(page|fromDateTime|toDateTime)=.*?&"); // $NON-NLS-1$
        szUrl = pattern.matcher(szUrl+"&").replaceAll(""); // $NON-NLS-1$ $NON-NLS-2$
        // Removes any trailing "&" or "?", so the example ends as "/a.do?severity=3", and "/a.do?"
        // alone becomes "/a.do".
        Pattern patternCleanup = Pattern.compile("[&?]*$"); //$NON-NLS-1$
        szUrl = patternCleanup.matcher(szUrl).replaceAll(""); //$NON-NLS-1$
        request.setAttribute("clearUrl", szUrl); // $NON-NLS-1$
        // True when the user lacks the DOMAIN_AUDIT_LOG_EDIT right.
        request.setAttribute("readonly", !getWriteRightsRule().test()); // $NON-NLS-1$
    }


    public ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
        final DynaActionForm daf = (DynaActionForm) form;

        String szAction = (String) daf.get("action"); //$NON-NLS-1$

        try {
            transaction.begin();
            // Entries that are not system-wide must match the active domain, while system-wide
            // ones are checked against the user's assigned domain.
            long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();
            long lCurrentUserAssignedDomainId = User.getThreadUser().getDomain().getDomainId();

            // An empty oids value yields no tokens, so nothing changes but updateCount still runs;
            // a non-numeric token throws NumberFormatException, which is not caught here, though
            // the finally block still ends the transaction.
            StringTokenizer st = new StringTokenizer((String) daf.get("oids"), ","); //$NON-NLS-1$
            while (st.hasMoreTokens()) {
                long lOid = Long.parseLong(st.nextToken());

                AuditLogEntry ale = AuditLogEntry.find(transaction, lOid);
                // Oids that no longer resolve to an entry are skipped.
                if (ale == null) {
                    continue;
                }

                // System-wide entries (domain -1) may only be changed by users of the top level domain
                if (ale.getDomainId() == -1L) {
                    // Allowed only when the assigned domain is the top level domain or -1; a
                    // refusal rolls back every change already made for earlier oids in this
                    // request.
                    if(!(lCurrentUserAssignedDomainId == Domain.findTopLevelDomain().getOid())
                            && !(lCurrentUserAssignedDomainId == -1L)) {
                        transaction.setRollbackOnly();
                        return sendUnauthorized(mapping, request);
                    }
                } else if (ale.getDomainId() != lCurrentUsersDomainId) {
                    transaction.setRollbackOnly();
                    return sendUnauthorized(mapping, request);
                }

                if (szAction.equals(ACTION_DELETE)) {
                    // delete takes the transaction while save is called without it.
                    ale.delete(transaction);
                } else if (szAction.equals(ACTION_ACKNOWLEDGED)) {
                    ale.setEventHistory(createEventHistory(ale, ale.getEventHistory(), ACKNOWLEDGED));
                    ale.save();
                } else if (szAction.equals(ACTION_NEW)) {
                    ale.setEventHistory(createEventHistory(ale, ale.getEventHistory(), NEW));
                    ale.save();
                } else {
                    // An unknown action is logged once per entry and does not roll back the
                    // transaction.
                    Trace.logError("AuditListAction:startAction", "Unknown action has been specified"); // $NON-NLS-1$ $NON-NLS-2$
                }
            }
            // Runs once after every oid has been handled.
            AuditLogService.updateCount();
        } catch (SQLException sqle) {
            // A database failure adds a global error and marks the transaction for rollback; the
            // error sends the user to the "failure" forward below.
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db")); //$NON-NLS-1$
            transaction.setRollbackOnly();
        } finally {
            transaction.end();
        }

        if (errors.size() > 0) {
            return mapping.findForward("failure");  // $NON-NLS-1$
        }
        return mapping.getInputForward();
    }

    /**
     * Returns the history with one record appended, "|" between records when history exists, and
     * may change the entry's state as a side effect. Example: history "A", state NEW, request
     * ACKNOWLEDGED gives "A|<date>,<new.acknowledged label>[,<user>]" and state 2.
     */
    String createEventHistory(AuditLogEntry ale, String szHistory, int nEventState) {
        String szEventHistory = null;
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        if (szHistory != null) {
            // Date.toString uses the JVM default zone and format, not DSViewI18n's.
            String szModifiedDate = new Date().toString();
            szEventHistory = szHistory + "|" + szModifiedDate; //$NON-NLS-1$
            int nCurrentState = ale.getEventState();
            // An acknowledged entry asked to become NEW gets the acknowledged.new label and state
            // 1; asked to be acknowledged again, the state stays unchanged.
            if (nCurrentState == ACKNOWLEDGED) {
                if (nCurrentState != nEventState) {
                    szEventHistory += "," + rb.getString("audit.entry.detail.acknowledged.new"); // $NON-NLS-1$ $NON-NLS-2$
                    ale.setEventState(nEventState);
                } else {
                    szEventHistory += "," + rb.getString("audit.entry.detail.acknowledged.acknowledged"); // $NON-NLS-1$ $NON-NLS-2$
                }
            } else if (nCurrentState == nEventState || (nCurrentState == -1 && nEventState == NEW)) {
                szEventHistory += "," + rb.getString("audit.entry.detail.new.new"); // $NON-NLS-1$ $NON-NLS-2$
            } else {
                szEventHistory += "," + rb.getString("audit.entry.detail.new.acknowledged"); // $NON-NLS-1$ $NON-NLS-2$
                ale.setEventState(nEventState);
            }
            // With existing history, the acting user's name is appended only when the entry has a
            // user name.
            if (ale.getUserName() != null ) {
                szEventHistory += "," + User.getThreadUser().getName();  //$NON-NLS-1$
           }
        } else {
            String szModifiedDate = new Date().toString();
            szEventHistory = szModifiedDate;
            int nCurrentState = ale.getEventState();
            if (nCurrentState == ACKNOWLEDGED) {
                if (nCurrentState != nEventState) {
                    szEventHistory += "," + rb.getString("audit.entry.detail.acknowledged.new"); // $NON-NLS-1$ $NON-NLS-2$
                    ale.setEventState(nEventState);
                } else {
                    szEventHistory += "," + rb.getString("audit.entry.detail.acknowledged.acknowledged"); // $NON-NLS-1$ $NON-NLS-2$
                }
            } else if (nCurrentState == nEventState || (nCurrentState == -1 && nEventState == NEW)) {
                szEventHistory += "," + rb.getString("audit.entry.detail.new.new"); // $NON-NLS-1$ $NON-NLS-2$
            } else {
                szEventHistory += "," + rb.getString("audit.entry.detail.new.acknowledged"); // $NON-NLS-1$ $NON-NLS-2$
                ale.setEventState(nEventState);
            }
            // A first history record always names the acting user.
            szEventHistory += "," + User.getThreadUser().getName(); //$NON-NLS-1$
            // Unlike the other branch, the first record always sets the requested state, so a -1
            // entry marked NEW becomes 1.
            ale.setEventState(nEventState);
        }
        return(szEventHistory);
    }

    public void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        DSViewI18n.getResourceBundle();

        // The "audit" custom view supplies columns, page size and a ViewType property that
        // defaults to "new".
        ActionUtils.CustomView cv = ActionUtils.getCustomView("audit"); //$NON-NLS-1$
        request.setAttribute("viewColumns", cv.getFields()); //$NON-NLS-1$
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage())); //$NON-NLS-1$

        String szCurView = cv.getProperty("ViewType", "new"); //$NON-NLS-1$ //$NON-NLS-2$
        String szShowAll = request.getParameter("showAll"); //$NON-NLS-1$
        // showAll=true flips the view type between "new" and "all" for this request.
        if (szShowAll != null && szShowAll.length() != 0 && szShowAll.compareTo("true") == 0) { //$NON-NLS-1$
            if (szCurView.equals("new")) { //$NON-NLS-1$
                szCurView = "all"; //$NON-NLS-1$
            } else {
                szCurView = "new"; //$NON-NLS-1$
            }
        }

        // Text filter fields: two fixed accessors followed by the view's columns.
        String szFilterFields =
            "severityName,lastModifiedShortMed," + // $NON-NLS-1$
            cv.getFields();

        String szSort = ActionUtils.getParameter(request, "sort", "-eventDate"); //$NON-NLS-1$ //$NON-NLS-2$
        request.setAttribute("sort", szSort); //$NON-NLS-1$

        String szAcknowledge = ""; //$NON-NLS-1$
        // viewType is only set for "all"; the "new" view restricts results to states below
        // ACKNOWLEDGED, including -1.
        if (szCurView.equals("all")) { //$NON-NLS-1$
            request.setAttribute("viewType", szCurView); // $NON-NLS-1$
        } else {
            szAcknowledge = "AND m_nEventState < 2 ";
        }

        ArrayList paramList = new ArrayList();
        long lCurrentUsersDomainId = User.getThreadUser().getActiveDomainId();

        Domain activeDomain;
        try {
            // An SQLException is logged and rethrown unchecked, so the page fails instead of
            // showing an empty list.
            activeDomain = Domain.find(lCurrentUsersDomainId);
        } catch (SQLException e) {
            Trace.logError(getClass().getName(), "completeAction : unexpected SQL Exception", e);
            throw(new RuntimeException(e));
        }

        String szWhere;

        // Top level domain also sees the system-wide entries
        if (activeDomain.isTopLevelDomain()) {
            // Placeholders are positional, so paramList must be added to in the same order as the
            // "?" marks appear: -1 first, then the active domain.
            szWhere = "(( m_lDomainId = ? OR m_lDomainId = ?)  " + szAcknowledge + ")";
            paramList.add(new Long(-1L));
            paramList.add(new Long(lCurrentUsersDomainId));
        }
        // Other users see entries for the active domain only
        else {
            szWhere = "(( m_lDomainId = ?)  " + szAcknowledge + ")";
            paramList.add(new Long(lCurrentUsersDomainId));
        }

        String szSeverity = (String) request.getAttribute("severity"); //$NON-NLS-1$
        String szCategory = (String) request.getAttribute("category"); //$NON-NLS-1$
        // Severity takes precedence; only one of severity or category is added. A non-numeric
        // value throws NumberFormatException here, outside any catch.
        if (szSeverity != null) {
            szWhere = szWhere + " AND m_nSeverity = ?"; //$NON-NLS-1$
            paramList.add(new Integer(szSeverity));
        }
        else if (szCategory != null) {
            szWhere = szWhere + " AND m_nCategory = ?"; //$NON-NLS-1$
            paramList.add(new Integer(szCategory));
        }

        String szFromDateTime = request.getParameter("fromDateTime"); // $NON-NLS-1$
        //Set filter params (from date)
        if (szFromDateTime != null) {
            try {
                long lFromDateTime = Long.parseLong(szFromDateTime);
                //Since we only support to minute granularity, we use the previous minute here. This way the users'
                //fromDate won't be left out
                long lPreviousMinute = (lFromDateTime / ONE_MINUTE) * ONE_MINUTE - 1;
                // The parameter is only added after parsing succeeds, so a bad value adds neither
                // parameter nor clause and the lists stay in step.
                paramList.add(new Long(lPreviousMinute));
                szWhere = szWhere + " AND m_lLastModified > ?";
            } catch (NumberFormatException nfe) {
                Trace.logError("AuditListAction:CompleteAction", "Unable to convert From Date and Time to Long", nfe); // $NON-NLS-1$ $NON-NLS-2$
            }
        }

        //Set filter params (to date)
        String szToDateTime = request.getParameter("toDateTime");   // $NON-NLS-1$
        if (szToDateTime != null) {
            try {
                long lToDateTime = Long.parseLong(szToDateTime);
                //Since we only support to minute granularity, we use the following minute here. This way the users'
                //toDate won't be left out
                long lNextMinute = (lToDateTime / ONE_MINUTE) * ONE_MINUTE + ONE_MINUTE;
                paramList.add(new Long(lNextMinute));
                szWhere = szWhere + " AND m_lLastModified < ?";
            } catch (NumberFormatException nfe) {
                Trace.logError("AuditListAction:CompleteAction", "Unable to convert To Date and Time to Long", nfe); // $NON-NLS-1$ $NON-NLS-2$
            }
        }

        //Set filter params (event state)
        String szEventState = request.getParameter("eventState");   // $NON-NLS-1$
        if (szEventState != null) {
            try {
                // new Integer parses before anything is added, so a bad value leaves paramList
                // unchanged. In the "new" view, eventState=2 combined with "m_nEventState < 2"
                // matches nothing.
                paramList.add(new Integer(szEventState));
                // an entry nobody has marked yet (-1) is new as well
                szWhere = szWhere + (Integer.parseInt(szEventState) == NEW ? " AND (m_nEventState = ? OR m_nEventState = -1)" : " AND m_nEventState = ?");
            } catch (NumberFormatException nfe) {
                Trace.logError("AuditListAction:CompleteAction", "Unable to convert Event State to Integer", nfe); // $NON-NLS-1$ $NON-NLS-2$
            }
        }

        // Built from the same where, parameters, filter text and fields as any other source for an
        // identical query, so the two compare equal.
        AuditLogEntrySource ales = new AuditLogEntrySource(szWhere, paramList.toArray(), request.getParameter("filter"), szFilterFields); //$NON-NLS-1$
        List list = ActionUtils.getList(request, ales, "getList", szSort, null, //$NON-NLS-1$
                (request.getMethod().equals("GET") ? 2 : 1)); //$NON-NLS-1$

        request.setAttribute("items", list); //$NON-NLS-1$

        // Stays -1 unless getList ran on this source; then the total stored in the session by an
        // earlier request is used instead.
        int nTotal = ales.getLastTotalEntries();
        if (nTotal != -1) {
            request.getSession().setAttribute("_LIST$TOTAL", new Integer(nTotal)); //$NON-NLS-1$
            request.getSession().setAttribute("_LIST$SUBTOTAL", new Integer(MAX_ENTRIES)); //$NON-NLS-1$
        }
        else {
            Integer i = (Integer) request.getSession().getAttribute("_LIST$TOTAL"); //$NON-NLS-1$
            if (i != null) {
                nTotal = i.intValue();
            }
        }
        // The shown and total counts are only exposed when the matches exceed the cap.
        if (nTotal > MAX_ENTRIES) {
            request.setAttribute("totalEntries", new Integer(nTotal)); //$NON-NLS-1$
            request.setAttribute("displayedEntries", new Integer(MAX_ENTRIES)); //$NON-NLS-1$
        }
    }

    /**
     * Carries one query and its text filter; equals and hashCode cover the where, parameters,
     * filter text and fields.
     */
    public class AuditLogEntrySource
    {
        /**
         * -1 until getList has run, which getLastTotalEntries reports as "no count yet".
         */
        private int m_nEntries = -1;

        private String m_szWhere;
        private Object m_oVars;
        private String m_szFilter;
        private String m_szFilterFields;
        /**
         * Accessors and m_textQuery are only filled when both the filter text and the fields are
         * non-blank; otherwise m_textQuery stays null and no text matching happens.
         */
        private List m_lAccessors;
        private TextQuery m_textQuery;

        public AuditLogEntrySource(String szWhere, Object oVars, String szFilter, String szFilterFields) {
            m_szWhere = szWhere;
            m_oVars = oVars;
            m_szFilter = szFilter;
            m_szFilterFields = szFilterFields;

            m_lAccessors = new ArrayList();

            if (szFilterFields != null && szFilterFields.trim().length() > 0 && szFilter != null && szFilter.trim().length() > 0) {
                m_textQuery = new TextQuery(m_szFilter);

                StringTokenizer st = new StringTokenizer(szFilterFields, ","); //$NON-NLS-1$
                while (st.hasMoreTokens()) {
                    String sz = st.nextToken();
                    m_lAccessors.add(sz.trim());
                }
            }


        }

        /**
         * Array parameters are hashed element by element, so equal arrays under Arrays.equals in
         * isEqual give equal sums; null parts are skipped and overflow just wraps.
         */
        public int hashCode() {
            int nHashCode = 1967362183;
            if (m_szWhere != null) {
                nHashCode += m_szWhere.hashCode();
            }
            if (m_szFilter != null) {
                nHashCode += m_szFilter.hashCode();
            }
            if (m_szFilterFields != null) {
                nHashCode += m_szFilterFields.hashCode();
            }
            if (m_oVars != null) {
                if (m_oVars instanceof Object[]) {
                    for (int x = 0; x < ((Object[]) m_oVars).length; x++) {
                        Object obj = ((Object []) m_oVars)[x];
                        if (obj != null) {
                            nHashCode += obj.hashCode();
                        }
                    }
                }
                else {
                    nHashCode += m_oVars.hashCode();
                }
            }

            return nHashCode;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof AuditLogEntrySource)) {
                return false;
            }

            AuditLogEntrySource ales = (AuditLogEntrySource) obj;
            return (isEqual(m_szWhere, ales.m_szWhere) && isEqual(m_szFilter, ales.m_szFilter) && isEqual(m_oVars, ales.m_oVars) && isEqual(
                    m_szFilterFields, ales.m_szFilterFields));
        }

        /**
         * Arrays are compared by element with Arrays.equals; anything else by null-safe equals.
         */
        private boolean isEqual(Object sz1, Object sz2) {
            if (sz1 != null && (sz1 instanceof Object[])) {
                if (sz2 == null || !(sz2 instanceof Object[])) {
                    return false;
                }

                Object[] oa1 = (Object[]) sz1;
                Object[] oa2 = (Object[]) sz2;

                return Arrays.equals(oa1, oa2);
            }

            return (sz1 == null ? sz2 == null : sz2 != null && sz1.equals(sz2));
        }

        public List getList() throws SQLException {
            DSViewI18n.getCollator();
            String szWhere = m_szWhere;
            // An empty where gets an always-true condition so the appended ORDER BY still forms a
            // valid clause; results are always ordered by event date, newest first.
            if (szWhere == null || szWhere.length() == 0) {
                szWhere = "m_lEventDate IS NOT NULL ORDER BY m_lEventDate DESC "; //$NON-NLS-1$
            } else {
                szWhere += " ORDER BY m_lEventDate DESC "; //$NON-NLS-1$
            }

            AuditFilter filter = new AuditFilter();
            List list = AuditLogEntry.findAll(szWhere, m_oVars, filter);
            // Copied after findAll so getLastTotalEntries reflects the most recent query.
            m_nEntries = filter.getTotalEntries();
            return(list);
        }

        public int getLastTotalEntries() {
            return m_nEntries;
        }

        // Applies the text filter and caps the number of returned entries at MAX_ENTRIES
        private class AuditFilter implements AbstractAuditLogEntry.Filter
        {
            private int m_nEntries = 0;
            /**
             * One wrapper is reused, rebinding the bean for each entry.
             */
            private CachingBeanWrapper m_cbw = new CachingBeanWrapper(new Object(), DSViewI18n.getCollator());

            /**
             * Returns 2 for a text-filtered entry without counting it. Otherwise it counts the
             * entry, with the default 5000, matches 1 to 4999 return 0 and the 5000th onward
             * return 2.
             */
            public int filter(AuditLogEntry ale) {
                if (m_textQuery != null)
                {
                    m_cbw.setBean(ale);
                    if (ActionUtils.isFiltered(m_textQuery, m_cbw, m_lAccessors)) {
                        return 2;
                    }
                }

                m_nEntries++;
                if (m_nEntries < MAX_ENTRIES) {
                    return 0;
                }
                return 2;
            }

            /**
             * @return Returns the totalEntries.
             */
            public int getTotalEntries() {
                return m_nEntries;
            }

        }

    }
}
