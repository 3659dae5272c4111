/*
 * Shows the SPC ports of one unit on a Struts page and can run a name push, a name pull or a
 * delete of offline SPC devices first. init looks up the unit from the form's oid and checks the
 * unit's view and configure rights. It stores the unit and the readonly and showOffline flags as
 * request attributes. completeAction reads the unit back from the request, so it depends on init
 * having run for the same request. It then loads the "ampspcports" data and adjusts each port row
 * by status, vendor, license and feed count. The filtered, sorted rows go into request attributes
 * for the view.
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.spc;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.units.PushPullHelper;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitLicense;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerManagementFeatureInterface;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Domain-level rights come from the two getters below, while the per-unit view and configure
 * rights are checked against the actual unit in init.
 */
public class ViewSpcsAction extends AbstractDSViewAction
{

    /**
     * Tested against the unit in init: if it fails, the request is marked unauthorized and nothing
     * else is set up.
     */
    private static final RightsRule TARGET_READ_RIGHT  = new RightsRule("UNIT_VIEW");
    /**
     * Failing this rule does not block the page; it only makes it read-only, and completeAction
     * then ignores any requested action.
     */
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
    /**
     * Pause in milliseconds after a successful delete, before the port data is reloaded. It can be
     * overridden with the system property of the same name, and Long.getLong falls back to 2000
     * when the property is absent or not a number.
     */
    private static final long       SLEEP_PERIOD       = Long.getLong("ViewSpcsAction.SLEEP_PERIOD",2000);

    /**
     * A new rule object is built on every call; the finer per-unit check is TARGET_READ_RIGHT in
     * init.
     */
    public RightsRule getReadRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    /**
     * Returns the same domain view rule as the read getter, so write access at this level needs no
     * more than viewing; configure rights are handled per unit through the readonly attribute.
     */
    public RightsRule getWriteRightsRule()
    {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public void init( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request, boolean bInitializeForm )
    {
        Trace.logInfo("ViewSpcsAction:init", "entering");
        try
        {
            // Get the unit associated with this request
            Unit unit = Unit.find(((Long) ((DynaActionForm) form).get("oid")).longValue());
            if (unit == null)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }
            // On a failed read check no error message is added and the "unit" attribute is never
            // set.
            if ( !TARGET_READ_RIGHT.test(unit) )
            {
                markUnauthorized(request);
                return;
            }

            if ( !TARGET_WRITE_RIGHT.test(unit) )
            {
                Trace.logError("ViewSpcsAction:init", "no write rights, setting to read only");
                // completeAction checks this attribute and clears the requested action when it is
                // TRUE.
                request.setAttribute("readonly", Boolean.TRUE);
            }
            // completeAction retrieves the unit from this attribute rather than looking it up
            // again.
            request.setAttribute("unit", unit);
            try
            {
                // Get the unit's Nmm
                Nmm nmm = unit.getNmm();

                // Lets get the ControlFeatureInterface implemented by the nmm
                ControlFeatureInterface controlFeature = (ControlFeatureInterface) nmm.getFeatureInterface("Control");
                // When the Control feature is absent, showOffline is left unset and only a trace
                // entry is written.
                if (controlFeature != null)
                {
                    // Does this unit support delete offline support?
                    boolean isDeleteOfflineSupported = controlFeature.isOperationSupported("DeleteOfflineSpcDevices", unit);
                    if (!isDeleteOfflineSupported)
                    {
                        request.setAttribute("showOffline", Boolean.FALSE);
                    }
                    else
                    {
                        request.setAttribute("showOffline", Boolean.TRUE);
                    }
                }
                else
                {
                    Trace.logError("ViewSpcsAction:init", "control feature is null");
                }
            }
            catch (NmmOperationException noe)
            {
                Trace.logError("ViewSpcsAction:init", "got NmmOperationException checking for delete offline support" + noe);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                return;
            }
        }
        catch (SQLException sqle)
        {
            Trace.logError("ViewSpcsAction:init", "got sqlexception = " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
            return;
        }
    }

    /**
     * Does no work of its own and simply returns to the mapping's input page.
     */
    public ActionForward startAction( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request )
    {
        return mapping.getInputForward();
    }

    public void completeAction( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request )
    {
        Trace.logInfo("ViewSpcsAction:completeAction", "entering");
        User user = User.getThreadUser();
        Unit unit = (Unit) request.getAttribute("unit");
        boolean bOpPerformed = false;
        Nmm nmm = unit.getNmm();
        // Without the PowerManagement feature, the method returns before any requested action is
        // run or any port data is loaded.
        if (nmm == null || !nmm.isFeatureSupported("PowerManagement"))
        {
            Trace.logError("ViewSpcsAction:completeAction", "NMM  feature was not found.");
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError("errors.unit.powermanagement.nmm"));
            return;
        }
        // get dem features
        PowerManagementFeatureInterface pmfi = (PowerManagementFeatureInterface) nmm.getFeatureInterface("PowerManagement");

        DynaActionForm daf = (DynaActionForm) form;
        String action = (String) daf.get("action");
        String selectTdOids = (String) daf.get("oids");
        // Read-only users may still view the list, but a null action makes every branch below
        // skip.
        if (Boolean.TRUE.equals(request.getAttribute("readonly")))
        {
            action = null;
        }

        // Perform the requested action, if any
        errors.clear();
        // Action names are matched exactly and case-sensitively through compareTo; an unknown
        // action falls through to the plain reload.
        if ((action != null) && (action.compareTo("pullNames") == 0))
        {
            HashMap hmOptions = new HashMap();
            // The pull updates all names and does not apply the lowest-port rule.
            hmOptions.put("updateAllNamesOption", Boolean.TRUE);
            hmOptions.put("applyLowestPortRuleOption", Boolean.FALSE);
            PushPullHelper.pullNames(unit, user, selectTdOids, hmOptions, errors);
        }
        else if ((action != null) && (action.compareTo("pushNames") == 0))
        {
            PushPullHelper.pushNames(unit, user, selectTdOids, errors);
        }
        else if ((action != null) && (action.compareTo("Delete") == 0))
        {
            try
            {
                ControlFeatureInterface controlFeature = (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
                // A missing Control feature is turned into the same communication error as a
                // failed operation, and the method returns without loading the list.
                if (controlFeature == null) throw new NmmOperationException();
                controlFeature.performOperation(unit, "DeleteOfflineSpcDevices", null);
                bOpPerformed = true;
            }
            catch (NmmOperationException noe)
            {
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
                return;
            }
        }

        // The "spcports" custom view supplies the extra column list and the page size for the
        // table.
        ActionUtils.CustomView cv = ActionUtils.getCustomView("spcports");
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));

        Trace.logInfo("ViewSpcsAction:completeAction", "getting spc ports for unit = " + unit.getName());
        // The pause happens only after a delete that did not throw; an interrupt ends it early and
        // is ignored.
        if ( bOpPerformed )
        {
            try
            {
                Thread.sleep(SLEEP_PERIOD);
            }
            catch (InterruptedException ie)
            {
                // nothing
            }
        }
        Amp amp = new Amp();
        amp.setDefinition(unit, "ampspcports");

        request.setAttribute("currOid", new Long(unit.getOid()));
        try
        {
            // load(true) returning false leaves no port attributes set and reports only the
            // communication error.
            if (amp.load(true))
            {
                ResourceBundle rb = DSViewI18n.getResourceBundle();

                // Third-party mode needs both a supported MIB version and no version mismatch. It
                // decides whether rows are named and sorted by "spcName" or by "name".
                boolean b3rdPartyPMDSupport = pmfi.isSupportedMibVersion(unit) && !amp.isThereAVersionMismatch();
                request.setAttribute("b3rdPartyPMDSupport", new Boolean(b3rdPartyPMDSupport));
                // Starts TRUE and is switched to FALSE by the first row whose status is not the
                // localized online string.
                request.setAttribute("noOfflineSpcExists", Boolean.TRUE);

                String szFilterFields;
                String szSort;
                if (b3rdPartyPMDSupport)
                {
                    // The filter always covers the name column, spcUnitName and status, followed
                    // by the custom view's columns; the default sort is the name column of the
                    // current mode.
                    szFilterFields = "spcName,spcUnitName,status," + cv.getFields();
                    szSort = ActionUtils.getParameter(request, "sort", "spcName");
                }
                else
                {
                    szFilterFields = "name,spcUnitName,status," + cv.getFields();
                    szSort = ActionUtils.getParameter(request, "sort", "name");
                }
                request.setAttribute("sort", szSort);
                List spcList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("spcPorts"));
                // keep only the entries that have a status
                AmpHelper.filterDisplayList(spcList, "${!empty status}");

                unit.getTargetSideUnitMappings();
                Iterator iter = spcList.iterator();
                while (iter.hasNext())
                {
                    Map map = (Map) iter.next();

                    String szVendor = null;
                    Unit spcUnit = null;

                    String szOffline = (String) map.get("status");
                    // Status is compared with the localized online text, so any other value counts
                    // as offline. Such rows have every metric blanked, and spcUnit stays null,
                    // giving an empty spcUnitName and an spcUnitOid of -1.
                    if (!szOffline.equals(rb.getString("data.symbols.status.online")))
                    {
                        map.put("online", "false");
                        map.put("pollRate", "");
                        map.put("type", "");
                        map.put("version", "");
                        map.put("totalLoad", "");
                        map.put("totalLoadMin", "");
                        map.put("totalLoadMax", "");
                        map.put("portsInstalled", "");
                        map.put("vendor", "");
                        map.put("inputFeeds", "");
                        map.put("model", "");
                        map.put("voltage", "");
                        map.put("power", "");
                        map.put("apparentPower", "");
                        map.put("circuitBreakerStatus", "");
                        map.put("seqInterval", "");
                        map.put("rebootDelay", "");
                        map.put("temperature", "");
                        map.put("alarmThreshold", "");
                        map.put("current", "");
                        map.put("buzzer", "");
                        map.put("overCurrentProtection", "");
                        request.setAttribute("noOfflineSpcExists", Boolean.FALSE);
                    }
                    else
                    {
                        // Vendor matching is case-insensitive against localized names and sets
                        // nPmdType, blanking the fields that do not apply. For example, the
                        // bayTech vendor gives type 3 and keeps voltage and power but blanks
                        // sequencing, alarm, buzzer and temperature. A vendor matching none of the
                        // four names leaves nPmdType at -1 and blanks nothing.
                        szVendor = (String) map.get("vendor");
                        int nPmdType = -1;

                        if (szVendor != null && szVendor.length() != 0)
                        {
                            if (szVendor.equalsIgnoreCase(rb.getString("data.symbols.vendor.valtarex")))
                            {
                                map.put("voltage", "");
                                map.put("power", "");
                                map.put("apparentPower", "");
                                map.put("circuitBreakerStatus", "");
                                map.put("seqInterval", "");
                                map.put("rebootDelay", "");
                                map.put("alarmThreshold", "");
                                map.put("buzzer", "");
                                map.put("overCurrentProtection", "");
                                map.put("temperature", "");
                                nPmdType = 1;
                            }
                            else if (szVendor.equalsIgnoreCase(rb.getString("data.symbols.vendor.serverTechnology")))
                            {
                                map.put("voltage", "");
                                map.put("power", "");
                                map.put("apparentPower", "");
                                map.put("circuitBreakerStatus", "");
                                map.put("alarmThreshold", "");
                                map.put("buzzer", "");
                                map.put("overCurrentProtection", "");
                                map.put("temperature", "");
                                nPmdType = 2;
                            }
                            else if (szVendor.equalsIgnoreCase(rb.getString("data.symbols.vendor.bayTech")))
                            {
                                map.put("seqInterval", "");
                                map.put("rebootDelay", "");
                                map.put("alarmThreshold", "");
                                map.put("buzzer", "");
                                map.put("overCurrentProtection", "");
                                map.put("temperature", "");
                                nPmdType = 3;
                            }
                            else if (szVendor.equalsIgnoreCase(rb.getString("data.symbols.vendor.cyclades")))
                            {

                                map.put("voltage", "");
                                map.put("power", "");
                                map.put("apparentPower", "");
                                map.put("circuitBreakerStatus", "");
                                map.put("seqInterval", "");
                                map.put("rebootDelay", "");
                                map.put("totalLoadMin", "");
                                map.put("totalLoadMax", "");

                                nPmdType = 6;
                            }
                        }

                        // no vendor reported: treat as Valtarex
                        else
                        {
                            map.put("voltage", "");
                            map.put("power", "");
                            map.put("apparentPower", "");
                            map.put("circuitBreakerStatus", "");
                            map.put("seqInterval", "");
                            map.put("rebootDelay", "");
                            nPmdType = 1;
                        }

                        // totalLoad arrives as an Integer in hundredths and is rewritten as a
                        // decimal string: 1234 becomes "12.34" and 1200 becomes "12.0".
                        int nTotalLoad = ((Integer) map.get("totalLoad")).intValue();
                        // convert the total Load
                        map.put("totalLoad", new Double(nTotalLoad / 100.0).toString());


                        int nPortFromAppliance = 0; // SPC port number on the appliance
                        int nSpcNumber = 0; // SPC number, only set with 3rd party PMD support
                        // index is stored as a String and parsed here; it also becomes the first
                        // part of linkIndex below.
                        int nIndex = new Integer((String) map.get("index")).intValue();
                        // In third-party mode the appliance port and SPC number come from the row.
                        // Otherwise the row index is used as the port and the SPC number stays 0.
                        if ( b3rdPartyPMDSupport )
                        {
                            nPortFromAppliance = ((Integer) map.get("portNumber")).intValue();
                            nSpcNumber = ((Integer) map.get("spcNumber")).intValue();
                        }
                        else
                        {
                            nPortFromAppliance = nIndex;
                        }
                        // May yield null; the code below then writes an empty spcUnitName and an
                        // spcUnitOid of -1.
                        spcUnit = pmfi.getPowerUnitbyIndex(unit, nPortFromAppliance, nIndex, nSpcNumber, nPmdType);

                        // Types 2 and 3 (the serverTechnology and bayTech branches) need a unit
                        // license. With zero licenses the status is replaced by the unlicensed
                        // text and the metrics are blanked, while noOfflineSpcExists is left
                        // unchanged.
                        if (nPmdType == 2
                                || nPmdType == 3)
                        {
                            int nLicense = UnitLicense.countByUnit(spcUnit);
                            if (nLicense == 0)
                            {
                                map.put("status", rb.getString("data.symbols.status.unlicensed"));
                                map.put("online", "false");
                                map.put("pollRate", "");
                                map.put("version", "");
                                map.put("totalLoad", "");
                                map.put("totalLoadMin", "");
                                map.put("totalLoadMax", "");
                                map.put("portsInstalled", "");
                                map.put("inputFeeds", "");
                                map.put("voltage", "");
                                map.put("power", "");
                                map.put("apparentPower", "");
                                map.put("circuitBreakerStatus", "");
                                map.put("seqInterval", "");
                                map.put("rebootDelay", "");
                            }
                        }

                        // inputFeeds may already be an empty string from the license branch, so
                        // the instanceof check keeps the cast from failing. With two or more
                        // feeds, the totals and the alarm threshold are blanked.
                        Object inputFeeds = map.get("inputFeeds");
                        Integer nInputFeeds = null;
                        if (inputFeeds instanceof Integer)
                            nInputFeeds = (Integer) inputFeeds;
                        if (nInputFeeds != null && nInputFeeds.intValue() > 1)
                        {
                            map.put("totalLoad", "");
                            map.put("totalLoadMin", "");
                            map.put("totalLoadMax", "");
                            map.put("alarmThreshold", "");
                        }
                    }
                    // Offline rows also pass through here, taking their name from the same
                    // mode-dependent field.
                    String szApplianceName;
                    if ( b3rdPartyPMDSupport )
                    {
                        szApplianceName = (String) map.get("spcName");
                    }
                    else
                    {
                        szApplianceName = (String) map.get("name");
                    }
                    // The -1 default marks rows without a resolved power unit, both in spcUnitOid
                    // and in linkIndex.
                    long spcUnitOid = -1;
                    if (spcUnit != null)
                    {
                        map.put("spcUnitName", spcUnit.getName());
                        map.put("spcUnitOid", "" + spcUnit.getOid());
                        spcUnitOid = spcUnit.getOid();
                    }
                    else
                    {
                        map.put("spcUnitName", "");
                        map.put("spcUnitOid", "-1");
                    }
                    
                    // Use a placeholder when the appliance name is empty
                    if(null == szApplianceName || szApplianceName.length() == 0)
                    {
                        // The placeholder keeps the third part of linkIndex from being empty.
                        szApplianceName = DSViewI18n.getResourceBundle().getString("units.appliancesettings.name.empty");
                    }
                    
                    // Builds "index,oid,name" and URL-encodes it as UTF-8. For example, index "3",
                    // no unit and name "Rack A" gives "3,-1,Rack A", which encodes to
                    // "3%2C-1%2CRack+A". An encoding failure is an IOException and is caught
                    // below.
                    String indexAndName = ((String) map.get("index")) + "," + spcUnitOid + "," + szApplianceName;
                    map.put("linkIndex", URLEncoder.encode(indexAndName, "UTF-8"));
                   
                }

                // The returned list, filtered and sorted by the request's settings over
                // szFilterFields, replaces the working list before it is published.
                spcList = ActionUtils.getFilteredList(request, spcList, szSort, szFilterFields);

                Trace.logInfo("ViewSpcsAction:completeAction", "size of port list = " + spcList.size());

                request.setAttribute("spcs", spcList);

                // Only the presence of nameChangedCounter matters; it is passed as a boolean to
                // both flag helpers.
                AmpValue nameChange = amp.getAmpMap().getAmpValue("nameChangedCounter");
                request.setAttribute("pushNamesFlag", new Boolean(PushPullHelper.getPushNameFlag(unit, user, (nameChange != null) ? true : false)));
                request.setAttribute("pullNamesFlag", new Boolean(PushPullHelper.getPullNameFlag(unit, user, (nameChange != null) ? true : false)));
            }
            else
            {
                Trace.logInfo("ViewSpcsAction:completeAction", "amp not loaded");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
            }
        }
        catch (NmmCommunicationException nce)
        {
            Trace.logError("ViewSpcsAction:completeAction", "got NmmCommunicationException" + nce);
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError("errors.unit.powermanagement.nmm"));
        }
        catch (IOException ioe)
        {
            Trace.logError("ViewSpcsAction:completeAction", "got IOException" + ioe);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(Amp.COMM_ERROR_KEY));
        }
        catch (SQLException sqle)
        {
            Trace.logError("ViewSpcsAction:completeAction", "got sqlexception = " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }
    }

}
