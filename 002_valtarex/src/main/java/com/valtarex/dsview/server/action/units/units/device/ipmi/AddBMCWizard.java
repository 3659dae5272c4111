/*
 * Runs a multi-page wizard that registers BMC entries as units and ties each one to a free port of
 * an IPMI appliance. The pages share state only through the WizardActionForm: "oid" names the
 * appliance, "process" picks the path, and "bmcs" holds the BMCInfo list. That list is filled by
 * AddSinglePage or by a discovery run that DiscoverProgressPage polls. DiscoveredPage then checks
 * the names and rights of the selected entries, and ProgressPage calls BMCInfo.add for each one
 * with ProgressUpdater slices. BMCInfo.add saves the target unit and the port connection in one
 * transaction, then pushes credentials, alert settings and FRU details over the proxy.
 */
package com.valtarex.dsview.server.action.units.units.device.ipmi;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardAction;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.AbstractUnit;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.taglib.control.ProgressControlTag;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.bean.TextQuery;
import com.valtarex.lib.debug.Trace;
import com.valtarex.osa.ipmi.FRUInfo;
import com.valtarex.osa.ipmi.IPMIHelper;
import com.valtarex.osa.ipmi.IPMIProxy;
import com.valtarex.osa.ipmi.QueryDiscoveryStatusRes;
import com.valtarex.osa.ipmi.StartDiscoveryRes;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;
import org.apache.axis.types.UnsignedByte;
import org.apache.axis.types.UnsignedInt;
import org.apache.axis.types.UnsignedShort;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AddBMCWizard extends WizardAction
{
    /**
     * Upper bound on unit names AddSinglePage collects for its list; read once from a system
     * property, default 1000.
     */
    private static final int MAX_DISPLAY = Integer.getInteger("AddBMCWizard.MAX_DISPLAY",1000).intValue();

    private static final RightsRule IS_ADMIN = new RightsRule("DOMAIN_UNIT_EDIT");

    private static final RightsRule HAS_CONFIGURE = new RightsRule("UNIT_CONFIGURE");

    /**
     * Reads the appliance id from the "oid" request parameter, so that parameter must be a
     * parsable long. It records whether the user passes IS_ADMIN. Users without that right get
     * "process" fixed to 1, so they never take the range path that ProcessPage validates.
     */
    public void init(ActionMapping mapping, ActionForm af, ActionErrors errors, HttpServletRequest request)
    {
        super.init(mapping, af, errors, request);
        ((WizardActionForm)af).set("oid", new Long(request.getParameter("oid")));
        final boolean bAdmin = IS_ADMIN.test();
        ((WizardActionForm)af).set("isAdmin", Boolean.valueOf(bAdmin));
        if (!bAdmin)
        {
            ((WizardActionForm)af).set("process", new Integer(1));
        }
    }

    /**
     * Returns a new set on each call, holding the two credential field names that ProgressPage
     * later reads and passes to updateOOBParam.
     */
    public Set getRawFields()
    {
        HashSet hs = new HashSet();
        hs.add("username");
        hs.add("password");
        return hs;
    }

    public static class ProcessPage extends WizardPage
    {
        /**
         * Checks the discovery range only on NEXT and only when "process" is 2; every other
         * navigation passes with no error.
         */
        public void validate(final String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            if (!szNav.equals(WizardPage.NAV_NEXT))
            {
                return;
            }

            if (!waf.get("process").equals(new Integer(2)))
            {
                return;
            }
            String szFromAddress = (String)waf.get("fromAddress");
            String szToAddress = (String)waf.get("toAddress");
            InetAddress toIpAddr = null;
            InetAddress fromIpAddr = null;
            // If either address fails to resolve, the method returns without adding an error, so
            // this page does not report that case.
            try
            {
                fromIpAddr = InetAddress.getByName(szFromAddress);
                toIpAddr = InetAddress.getByName(szToAddress);
            }
            catch (UnknownHostException uhe)
            {
                return;
            }
            byte[] fromBytes = fromIpAddr.getAddress();
            byte[] toBytes = toIpAddr.getAddress();

            for (int i = 0; i < fromBytes.length; i++)
            {
                // Java bytes are signed, so a negative byte maps back to 0..255: byte -56 becomes
                // 256 - 56 = 200.
                int fromValue = (fromBytes[i] >= 0) ? fromBytes[i] : 256 + fromBytes[i];
                int toValue = (toBytes[i] >= 0) ? toBytes[i] : 256 + toBytes[i];

                if (fromValue > toValue)
                {
                    errors.add("fromAddress", new ActionError("errors.ipmi.addbmc.badrange"));
                    return;
                }
                else if (fromValue < toValue)
                {
                    return;
                }
            }
        }
    }

    public static class AddSinglePage extends WizardPage
    {
        /**
         * On NEXT, replaces "bmcs" with a one-element list built from the typed address and name,
         * already marked added, so the later pages treat it like a selected discovery result.
         */
        public String navigate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            if (szNav.equals(NAV_NEXT))
            {
                BMCInfo bmci = new BMCInfo((String)waf.get("bmcAddress"));
                bmci.setName((String)waf.get("bmcName"));
                bmci.setAdded(true);
                // Arrays.asList gives a fixed-size list; later code only reads it or replaces it
                // whole.
                waf.set("bmcs", Arrays.asList(new BMCInfo[]
                { bmci }));
            }
            return super.navigate(szNav, request, waf, errors);
        }

        /**
         * For process 1 only, collects the names of units in the active domain that the user may
         * see, for the page to list. It stores them sorted under "tdList" and returns null.
         */
        public String action(final HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            if (((Integer)waf.get("process")).intValue() == 1)
            {
                final List tds = new ArrayList();
                final String szQuery = request.getParameter("filter");
                // With no "filter" parameter every name passes the text test; otherwise each unit
                // name is lowercased and matched against the query.
                final TextQuery tq = (szQuery == null) ? null : new TextQuery(szQuery);
                try
                {
                    final boolean bIsAdmin = IS_ADMIN.test();
                    final User user = User.getThreadUser();
                    // The anonymous filter receives each unit that findAll yields and appends
                    // accepted names to tds. It captures tds, the admin flag and the thread user,
                    // which are set once before the query runs.
                    AbstractUnit.Filter myUnitFilter = new AbstractUnit.Filter()
                    {
                        public int filter(Unit bean) throws SQLException
                        {
                            if (tq != null)
                            {
                                // The query object is reused across units, so it is reset before
                                // each name is fed in.
                                tq.reset();
                                tq.update(bean.getName().toLowerCase().toCharArray());
                                if (!tq.matches())
                                {
                                    return 2;
                                }
                            }
                            // Non-admins only see units where their target rights include right 3;
                            // admins skip this check.
                            if (!bIsAdmin && !user.getTargetRights(bean).hasRight(3))
                            {
                                return 2;
                            }
                            else if (tds.size() >= MAX_DISPLAY)
                            {
                                // Once MAX_DISPLAY names are held, the filter flags "maxDisplayed"
                                // on the request and returns 3 instead of 2; no more names are
                                // added from then on.
                                request.setAttribute("maxDisplayed", Boolean.TRUE);
                                return 3;
                            }

                            tds.add(bean.getName());
                            return 2;
                        }
                    };
                    Unit.findAll("m_lDomainId = ?", new Object[]
                    { User.getThreadUser().getActiveDomain() }, myUnitFilter);
                }
                catch (SQLException sqle)
                {
                }
                // Sorting uses the locale collator rather than plain String order, so accented and
                // mixed-case names order as the user's language expects.
                Collections.sort(tds, DSViewI18n.getCollator());
                request.setAttribute("tdList", tds);
            }
            return null;
        }
    }

    public static class DiscoverProgressPage extends WizardPage
    {
        /**
         * Starts a discovery on the appliance for the from/to range, then polls its status every
         * three seconds until it finishes or is cancelled. The return value picks the next page:
         * "discovered", "process", "cancelOtherDiscovery", "cancelledDiscovery" or "failed". A
         * null return means the progress tag refused a status update.
         */
        public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            ProgressControlTag.setStatus(request, 0);
            try
            {
                Unit unit = Unit.find(((Long)waf.get("oid")).longValue());
                IPMIProxy proxy = IPMIHelper.getProxy(unit);

                // When the form asks for it, the current discovery under this user's name is
                // cancelled before a new one starts, and the flag is cleared so a repeat request
                // does not cancel again.
                if (((Boolean)waf.get("cancelDiscovery")).booleanValue())
                {
                    proxy.cancelDiscovery(User.getThreadUser().getName());
                    waf.set("cancelDiscovery", Boolean.FALSE);
                }

                StartDiscoveryRes startDiscovery = proxy.startDiscovery(User.getThreadUser().getName(), (String)waf
                        .get("fromAddress"), (String)waf.get("toAddress"));
                String szId = startDiscovery.getId();

                // A null or empty id means the start was refused; the username in the reply is
                // kept so the next page can show who holds the running discovery.
                if ((szId == null || szId.length() == 0))
                {
                    waf.set("cancelDiscoveryUser", startDiscovery.getUsername());
                    return "cancelOtherDiscovery";
                }

                waf.set("discoveryId", szId);

                // If the progress control will not take a status, the action stops here and
                // returns null without polling.
                if (!ProgressControlTag.setStatus(request, 0))
                    return null;

                // Polls until one of the status cases returns; a status outside 0..3 loops again,
                // so only the server's answer or an exception ends the loop.
                while (true)
                {
                    try
                    {
                        // An interrupted sleep is ignored and the poll goes on at once.
                        Thread.sleep(3000);
                    }
                    catch (Exception ex)
                    {
                    }
                    QueryDiscoveryStatusRes query = proxy.queryDiscoveryStatus(szId);
                    int nStatus = query.getStatus().intValue();
                    switch (nStatus)
                    {
                    case 0:
                        // The reply's fraction is scaled to a whole percent, e.g. 0.457 gives
                        // (int)45.7 = 45.
                        int nPct = (int)(100.0f * query.getPercentage());
                        if (!ProgressControlTag.setStatus(request, nPct))
                            return null;
                        continue;
                    case 1:
                        // Status 1 fetches the found addresses; if none come back, the user
                        // returns to the process page with a nobmcs error on fromAddress.
                        buildResults(waf, proxy.getDiscoveryResult(szId));
                        if (((List)waf.get("bmcs")).size() == 0)
                        {
                            errors.add("fromAddress", new ActionError("errors.ipmi.addbmc.nobmcs"));
                            return "process";
                        }
                        return "discovered";
                    case 2:
                        waf.set("cancelDiscoveryUser", query.getUsername());
                        return "cancelledDiscovery";
                    case 3:
                        // Status 3 has no username in this code, so a localized "unknown user"
                        // string stands in as the canceller.
                        waf.set("cancelDiscoveryUser", DSViewI18n.getResourceBundle().getString("ipmi.unknown.user"));
                        return "cancelledDiscovery";
                    }
                }
            }
            catch (SQLException sqle)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
            catch (RemoteException re)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, IpmiActionHelper.getError(re));
                // A SOAP fault whose code has local part "Client" sends the user back to the
                // process page to change the input; other remote errors end in "failed".
                if (re instanceof AxisFault)
                {
                    AxisFault af = (AxisFault)re;
                    if (af.getFaultCode().getLocalPart().equals("Client"))
                    {
                        return "process";
                    }
                }
            }
            return "failed";
        }

        /**
         * The "cancel" navigation stops the running discovery but still fetches its partial
         * results. If any were found it goes on to "discovered", otherwise back to "process".
         * Other navigation is passed to the base class.
         */
        public String navigate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            if (szNav != null && szNav.equals("cancel"))
            {
                try
                {
                    Unit unit = Unit.find(((Long)waf.get("oid")).longValue());
                    IPMIProxy proxy = IPMIHelper.getProxy(unit);
                    proxy.cancelDiscovery(User.getThreadUser().getName());
                    buildResults(waf, proxy.getDiscoveryResult((String)waf.get("discoveryId")));
                    if (((List)waf.get("bmcs")).size() != 0)
                    {
                        return "discovered";
                    }
                    errors.add("fromAddress", new ActionError("errors.ipmi.addbmc.nobmcs"));
                    return "process";
                }
                catch (SQLException sqle)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                }
                catch (RemoteException re)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, IpmiActionHelper.getError(re));
                }
                return "failed";
            }
            return super.navigate(szNav, request, waf, errors);
        }

        private void buildResults(WizardActionForm waf, String[] aszIp)
        {
            if (aszIp == null)
            {
                aszIp = new String[0];
            }
            List bmcinfo = (List)waf.get("bmcs");
            if (bmcinfo == null)
            {
                bmcinfo = Collections.EMPTY_LIST;
            }
            // The new array keeps the proxy's order, so the list indexes the page uses follow the
            // discovery result.
            BMCInfo[] discovered = new BMCInfo[aszIp.length];

            for (int nIdxOuter = 0; nIdxOuter < aszIp.length; ++nIdxOuter)
            {
                BMCInfo bmci = new BMCInfo(aszIp[nIdxOuter]);
                discovered[nIdxOuter] = bmci;
                Iterator iter = bmcinfo.iterator();

                while (iter.hasNext())
                {
                    BMCInfo existingBMC = (BMCInfo)iter.next();
                    if (existingBMC.getIp().equals(bmci.getIp()))
                    {
                        bmci.setName(existingBMC.getName());
                        bmci.setAdded(existingBMC.isAdded());
                    }
                }
            }
            waf.set("bmcs", Arrays.asList(discovered));
        }
    }

    public static class DiscoveredPage extends WizardPage
    {
        /**
         * On NEXT, checks every selected entry before any unit is created, reporting each problem
         * against that row's name field.
         */
        public void validate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            if (szNav.equals(NAV_NEXT))
            {
                List bmcs = (List)waf.get("bmcs");
                boolean bMerge = ((Boolean)waf.get("mergeAllowed")).booleanValue();
                String szNameLabel = DSViewI18n.getResourceBundle().getString("units.ipmi.bmcs.addwizard.discovered.name.label");
                boolean bAtLeastOneAdded = false;
                // nIdx counts every entry, selected or not, so "bmcs[n].name" points at the row's
                // true position in the form list.
                int nIdx = 0;

                try
                {
                    Iterator iter = bmcs.iterator();
                    while (iter.hasNext())
                    {
                        BMCInfo bmci = (BMCInfo)iter.next();
                        if (bmci.isAdded())
                        {
                            bAtLeastOneAdded = true;
                            // The name is checked after trimming: empty is required, over 64
                            // characters exceeds the length limit, and otherwise the name is
                            // looked up in the active domain.
                            String szName = bmci.getName().trim();
                            if (szName.length() == 0)
                            {
                                errors.add("bmcs[" + nIdx + "].name", new ActionError("errors.required", szNameLabel));
                            }
                            else if (szName.length() > 64)
                            {
                                errors.add("bmcs[" + nIdx + "].name", new ActionError("errors.maxlength", szNameLabel,
                                        new Integer(64)));
                            }
                            else
                            {
                                // A name that already exists there means the BMC would be merged
                                // into that unit. Without mergeAllowed the name must be unique;
                                // with it, non-admins also need right 3 on the existing unit.
                                if (Unit.count("m_lDomainId = ? AND m_szName = ?", new Object[]
                                { User.getThreadUser().getActiveDomain(), szName }) > 0)
                                {
                                    if (!bMerge)
                                    {
                                        errors.add("bmcs[" + nIdx + "].name", new ActionError("errors.unique",
                                                szNameLabel));
                                    }
                                    else if (!IS_ADMIN.test())
                                    {
                                        Unit unit = Unit.find("m_lDomainId = ? AND m_szName = ?", new Object[]
                                        { User.getThreadUser().getActiveDomain(), szName });
                                        if (!User.getThreadUser().getTargetRights(unit)
                                                .hasRight(3))
                                        {
                                            errors.add("bmcs[" + nIdx + "].name", new ActionError(
                                                    "units.ipmi.bmcs.addwizard.error.noconfigureright"));
                                        }
                                    }
                                }
                                else
                                {
                                    // A new name means a new unit; only IS_ADMIN users may create
                                    // one.
                                    if (!IS_ADMIN.test())
                                    {
                                        errors.add("bmcs[" + nIdx + "].name", new ActionError(
                                                "units.ipmi.bmcs.addwizard.error.nocreateright"));
                                    }
                                }
                            }
                        }
                        ++nIdx;
                    }
                    // Even when every row is valid, at least one entry must be selected to go on.
                    if (!bAtLeastOneAdded)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.ipmi.addbmc.noneselected"));
                    }
                }
                catch (SQLException sqle)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
                }
            }
        }
    }

    public static class EventsPage extends WizardPage
    {
        /**
         * Turns the comma-separated "alertSensors" value into the sensor list the events page
         * renders.
         */
        public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            request.setAttribute("sensors", IpmiSensorHelper.buildSensorList(((String)waf.get("alertSensors"))
                    .split(",")));
            return null;
        }
    }

    public static class ProgressPage extends WizardPage
    {
        /**
         * Adds every selected BMC to the appliance in list order, splitting the progress bar
         * evenly between them. It stores whether any add went past port setup under "dsiModified".
         * Problems with one BMC are kept in that BMCInfo's result key, not in errors, so only
         * appliance-wide failures turn the result into "failed".
         */
        public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
        {
            ProgressControlTag.setStatus(request, 0);
            boolean bIsAdmin = IS_ADMIN.test();
            boolean bAlertSupported = true;
            int nAlertEnable = ((Integer)waf.get("alertEnable")).intValue();
            // A checked force option raises the alert-enable value passed to each BMC by one.
            if (((Boolean)waf.get("alertForce")).booleanValue())
            {
                ++nAlertEnable;
            }
            String[] alertSensors = ((String)waf.get("alertSensors")).split(",");
            // An empty sensor string splits into one blank element; that case becomes an empty
            // filter so parseShort never sees an empty value.
            if (alertSensors[0].trim().equals(""))
            {
                alertSensors = new String[] {};
            }
            short[] alertFilter = new short[alertSensors.length];
            for (int nIdx = 0; nIdx < alertFilter.length; ++nIdx)
            {
                alertFilter[nIdx] = Short.parseShort(alertSensors[nIdx]);
            }
            IPMIProxy proxy = null;
            UnsignedInt nPortId = null;
            try
            {
                Unit appliance = Unit.find(((Long)waf.get("oid")).longValue());
                // The user needs UNIT_CONFIGURE on the appliance itself before any port is
                // touched.
                if (!HAS_CONFIGURE.test(appliance))
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unauthorized"));
                    return "failed";
                }
                proxy = IPMIHelper.getProxy(appliance);
                // Free ports are read once; the nth selected BMC gets unused[n], and any BMC past
                // the end gets null, which add reports as noportavailable.
                UnsignedInt[] unused = proxy.getUnusedPorts();
                final String szUsername = (String)waf.get("username");
                final String szPassword = (String)waf.get("password");
                // Merging into existing units is always allowed on process 1, and on process 2
                // only when the user ticked mergeAllowed.
                boolean bMergeAllowed = ((Integer)waf.get("process")).intValue() == 1
                        || (((Integer)waf.get("process")).intValue() == 2 && ((Boolean)waf.get("mergeAllowed"))
                                .booleanValue());
                boolean bDsiMod = false;
                List bmcList = (List)waf.get("bmcs");
                int nTotal = 0;
                // A first pass counts selected entries so each one can get an equal share of
                // 0..100; the second loop only divides by nTotal when a selected entry exists, so
                // nTotal is at least 1 there.
                Iterator iter = bmcList.iterator();
                while (iter.hasNext())
                {
                    BMCInfo bmc = (BMCInfo)iter.next();
                    if (bmc.isAdded())
                    {
                        ++nTotal;
                    }
                }
                int nIdx = 0;
                iter = bmcList.iterator();
                while (iter.hasNext())
                {
                    BMCInfo bmc = (BMCInfo)iter.next();
                    if (bmc.isAdded())
                    {
                        // With 4 selected BMCs, the second one (nIdx 1) gets the slice 25..50.
                        ProgressUpdater progUpdater = new ProgressUpdater(request, (nIdx * 100) / nTotal,
                                ((nIdx + 1) * 100) / nTotal);
                        bDsiMod |= bmc.add(appliance, proxy, (nIdx < unused.length) ? unused[nIdx] : null, szUsername,
                                szPassword, nAlertEnable, alertFilter, bMergeAllowed, progUpdater);
                        // Each slice is pushed to its end even when add returned early, so the bar
                        // never moves backwards.
                        progUpdater.setStatus(1.0f);
                        ++nIdx;
                    }
                }

                waf.set("dsiModified", Boolean.valueOf(bDsiMod));
                ProgressControlTag.setStatus(request, 100);
            }
            catch (SQLException sqle)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            }
            catch (RemoteException re)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, IpmiActionHelper.getError(re));
            }

            // Any error recorded above, including ones added while the loop ran, makes the result
            // "failed".
            return (errors.size() > 0) ? "failed" : "success";
        }
    }

    /**
     * Cuts a string to at most nMax characters so FRU text fits the unit's 64-character fields; sz
     * must not be null.
     */
    private static String trimSize(String sz, int nMax)
    {
        return ((sz.length() > nMax) ? sz.substring(0, nMax) : sz);
    }

    /**
     * One BMC address on the form, with its display name, its selection flag and, once added, the
     * message key describing the outcome.
     */
    public static class BMCInfo
    {
        private String m_szName;

        private String m_szIp;

        private boolean m_bAdded;

        /**
         * Stays null until add runs; the result page reads it through getResultKey.
         */
        private String m_szResult;

        /**
         * The name starts out as the IP so a discovered entry always shows some name; the entry
         * starts unselected.
         */
        private BMCInfo(String szIp)
        {
            m_bAdded = false;
            m_szIp = szIp;
            m_szName = szIp;
        }

        public String getName()
        {
            return m_szName;
        }

        public String getIp()
        {
            return m_szIp;
        }

        public boolean isAdded()
        {
            return m_bAdded;
        }

        public void setAdded(boolean bAdded)
        {
            m_bAdded = bAdded;
        }

        public void setName(String szName)
        {
            m_szName = szName;
        }

        /**
         * Creates or reuses the unit named getName() in the appliance's domain, binds it to port
         * nPort and configures the BMC through the proxy. Returns false only when it stops before
         * proxy.setPort succeeds, and true from then on, even if a later step fails. Either way,
         * m_szResult holds the message key for this entry.
         */
        public boolean add(Unit appliance, IPMIProxy proxy, UnsignedInt nPort, String szUsername, String szPassword,
                int nEventEnabled, short[] eventMask, boolean bAllowMerge, ProgressUpdater progUpdater)
        {
            if (nPort == null)
            {
                m_szResult = "units.ipmi.bmcs.addwizard.result.noportavailable";
                return false;
            }
            Unit target = null;
            TransactionManager tzm = null;
            try
            {
                try
                {
                    // Everything from the unit lookup to the connection save runs in one
                    // transaction; the finally block ends it on every path, including the early
                    // returns.
                    tzm = GlobalInjectService.getService(TransactionManager.class);
                    tzm.begin();
                    target = Unit.find(tzm, "m_lDomainId = ? AND m_szName = ?", new Object[]
                    { new Long(appliance.getDomainId()), getName() });
                    if (target == null)
                    {
                        // The rights check is made again here at add time, so a non-admin cannot
                        // create a unit even if the earlier validation was bypassed.
                        if (!IS_ADMIN.test())
                        {
                            m_szResult = "units.ipmi.bmcs.addwizard.result.onlyadminsmayaddtargets";
                            return false;
                        }
                        // A new unit gets this BMC's name, the appliance's domain and server, and
                        // the fixed icon, type and category values set below; it is saved in the
                        // open transaction.
                        target = GlobalInjectService.getService(Unit.class);
                        target.setName(getName());
                        target.setIcon(1);
                        target.setDomainId(appliance.getDomainId());
                        target.setDSViewServerId(appliance.getDSViewServerId());
                        target.setUnitType(27);
                        target.save(tzm);
                        target.addCategory(tzm, 2);
                    }
                    else
                    {
                        if (!bAllowMerge)
                        {
                            m_szResult = "units.ipmi.bmcs.addwizard.result.mergenotallowed";
                            return false;
                        }
                        if (!IS_ADMIN.test() && !HAS_CONFIGURE.test(target))
                        {
                            m_szResult = "units.ipmi.bmcs.addwizard.result.norightstomergetarget";
                            return false;
                        }
                    }
                }
                catch (SQLException sqle)
                {
                    // On a lookup or save failure the transaction is marked for rollback, so the
                    // finally block's end() does not commit a half-created unit.
                    if (tzm != null)
                    {
                        tzm.setRollbackOnly();
                    }
                    m_szResult = "units.ipmi.bmcs.addwizard.result.db";
                    return false;
                }
                try
                {
                    // The port is named on the appliance before any connection row is written; if
                    // this remote call fails, the transaction ends without recording a connection.
                    proxy.setPort(nPort, m_szIp, m_szName);
                }
                catch (RemoteException re)
                {
                    Trace.logError("AddBMCWizard$BMCInfo:add", "Failed to setPort()", re);
                    m_szResult = "units.ipmi.bmcs.addwizard.result.save";
                    return false;
                }

                progUpdater.setStatus(0.2f);

                try
                {
                    // Any connection already on this appliance port is deleted first, so the port
                    // ends up with exactly one connection, pointing at the target.
                    UnitConnection.deleteAll(tzm, "m_lUserSideUnitId = ? AND m_nUserPort = ?", new Object[]
                    { appliance, new Integer(nPort.intValue()) });
                    UnitConnection uc = GlobalInjectService.getService(UnitConnection.class);
                    uc.setTargetSideUnit(target);
                    uc.setUserSideUnit(appliance);
                    uc.setUserPort(nPort.intValue());
                    uc.setUserPortLabel("" + nPort.intValue());
                    uc.setType(5);
                    uc.save(tzm);
                }
                catch (SQLException sqle)
                {
                    m_szResult = "units.ipmi.bmcs.addwizard.result.db";
                    if (tzm != null)
                    {
                        tzm.setRollbackOnly();
                    }
                    // The port is already set on the appliance at this point, so even a failed
                    // connection save returns true.
                    return true;
                }
            }
            finally
            {
                if (tzm != null)
                    tzm.end();
            }
            try
            {
                // Credentials are sent only after the transaction has ended, so a failure here
                // leaves the unit and connection in place and only reports an auth result.
                proxy.updateOOBParam(nPort, szUsername, szPassword, new UnsignedShort(1L));
            }
            catch (RemoteException re)
            {
                Trace.logError("AddBMCWizard$BMCInfo:add", "Failed to updateOOBParam()", re);
                m_szResult = "units.ipmi.bmcs.addwizard.result.auth";
                return true;
            }

            progUpdater.setStatus(0.4f);

            try
            {
                proxy.setLanAlertFilter(new UnsignedByte(nPort.intValue()), eventMask);
            }
            catch (RemoteException re)
            {
                Trace.logError("AddBMCWizard$BMCInfo:add", "Failed to setLanAlertFilter()", re);
                // A "Client" fault on the alert filter call gets its own result key; every other
                // failure gets the generic filter key.
                if (re instanceof AxisFault)
                {
                    AxisFault af = (AxisFault)re;
                    if (af.getFaultCode().getLocalPart().equals("Client"))
                    {
                        m_szResult = "units.ipmi.bmcs.addwizard.result.oldfirmware";
                    }
                    else
                    {
                        m_szResult = "units.ipmi.bmcs.addwizard.result.filter";
                    }
                }
                else
                {
                    m_szResult = "units.ipmi.bmcs.addwizard.result.filter";
                }
                return true;
            }

            progUpdater.setStatus(0.6f);

            try
            {
                proxy.setLanAlertConfigurationStatus(new UnsignedByte(nPort.intValue()), new UnsignedByte(
                        nEventEnabled));
            }
            catch (RemoteException re)
            {
                Trace.logError("AddBMCWizard$BMCInfo:add", "Failed to setLanAlertConfigurationStatus()", re);
                if (re instanceof AxisFault)
                {
                    AxisFault af = (AxisFault)re;
                    // One specific fault code, matched without regard to case, selects the
                    // forceforwarding message; any other fault gives the plain forwarding message.
                    if (af.getFaultCode().getLocalPart().equalsIgnoreCase("3200000c"))
                    {
                        m_szResult = "units.ipmi.bmcs.addwizard.result.forceforwarding";
                    }
                    else
                    {
                        m_szResult = "units.ipmi.bmcs.addwizard.result.forwarding";
                    }
                }
                else
                {
                    m_szResult = "units.ipmi.bmcs.addwizard.result.forwarding";
                }
                return true;
            }

            progUpdater.setStatus(0.8f);

            boolean bModified = false;
            try
            {
                // Only the first FRU record is used, and only to fill unit fields that are still
                // null or empty; values already on the unit are never overwritten.
                FRUInfo[] frus = proxy.getFRUInfo(nPort);
                if (frus != null && frus.length > 0)
                {
                    FRUInfo fru = frus[0];
                    if (((target.getAssetTagNumber() == null) || (target.getAssetTagNumber().length() == 0))
                            && ((fru.getProductAssetTag() != null) && (fru.getProductAssetTag().length() > 0)))
                    {
                        target.setAssetTagNumber(trimSize(fru.getProductAssetTag(), 64));
                        bModified = true;
                    }
                    if (((target.getSerialNumber() == null) || (target.getSerialNumber().length() == 0))
                            && ((fru.getProductSerialNumber() != null) && (fru.getProductSerialNumber().length() > 0)))
                    {
                        target.setSerialNumber(trimSize(fru.getProductSerialNumber(), 64));
                        bModified = true;
                    }
                    // The description joins the manufacturer and product names with a space. For
                    // example, "Mfr" and "Srv" give "Mfr Srv"; a missing manufacturer gives just
                    // the product name. The result is trimmed and then cut to 64 characters.
                    String szCombined = fru.getProductManufactureName();
                    if (fru.getProductName() != null)
                    {
                        szCombined = ((szCombined == null) ? fru.getProductName() : (szCombined + " " + fru
                                .getProductName())).trim();
                    }
                    if (((target.getDescription() == null) || (target.getDescription().length() == 0))
                            && ((szCombined != null) && (szCombined.length() > 0)))
                    {
                        target.setDescription(trimSize(szCombined, 64));
                        bModified = true;
                    }
                    if (((target.getModelNumber() == null) || (target.getModelNumber().length() == 0))
                            && ((fru.getProductName() != null) && (fru.getProductName().length() > 0)))
                    {
                        target.setModelNumber(trimSize(fru.getProductName(), 64));
                        bModified = true;
                    }
                    if (((target.getPartNumber() == null) || (target.getPartNumber().length() == 0))
                            && ((fru.getProductPartModelNumber() != null) && (fru.getProductPartModelNumber().length() > 0)))
                    {
                        target.setPartNumber(trimSize(fru.getProductPartModelNumber(), 64));
                        bModified = true;
                    }
                }
            }
            catch (RemoteException re)
            {
            }
            if (bModified)
            {
                try
                {
                    // This save runs outside the transaction above; a failure leaves the FRU
                    // fields unsaved and the result ok.
                    target.save();
                }
                catch (SQLException sqle)
                {
                }
            }
            m_szResult = "units.ipmi.bmcs.addwizard.result.ok";
            return true;
        }

        public String getResultKey()
        {
            return m_szResult;
        }
    }

    /**
     * Maps one BMC's progress fraction onto its own slice of the page's 0..100 bar.
     */
    private static class ProgressUpdater
    {
        private HttpServletRequest m_request;

        private int m_nBase;

        private int m_nRange;

        private ProgressUpdater(HttpServletRequest request, int nStart, int nEnd)
        {
            m_nRange = nEnd - nStart;
            m_nBase = nStart;
            m_request = request;
        }

        /**
         * Adds the scaled fraction to the slice's start and caps the sum at 100. For the slice
         * 25..50, setStatus(0.4f) gives 25 + (int)(0.4 * 25) = 35.
         */
        private void setStatus(float pct)
        {
            int n = m_nBase + (int)(pct * m_nRange);
            ProgressControlTag.setStatus(m_request, (n > 100) ? 100 : n);
        }
    }
}
