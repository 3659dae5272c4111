/*
 * Builds the list page of input feeds for one SPC port. init finds the unit and applies per-unit
 * view and configure checks. It then stores the unit, the raw spcId, its port index, power unit
 * oid and name, and a one-entry breadcrumb. completeAction requires the unit's NMM to offer
 * PowerManagement with a supported MIB version, sets up the "spcinputfeeds" custom view and sort,
 * and loads the "spcportInputFeeds" Amp for the port. It turns each feed into a display map
 * carrying URL-encoded link ids, a decimal load and vendor-specific blanked columns, then filters
 * the list and stores it as "inputfeeds".
 */
package com.valtarex.dsview.server.action.units.units.device.appliancesettings.ports.spc;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.amp.Amp;
import com.valtarex.dsview.server.amp.AmpError;
import com.valtarex.dsview.server.amp.AmpHelper;
import com.valtarex.dsview.server.amp.AmpValue;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.PowerManagementFeatureInterface;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class SpcInputFeedsAction extends AbstractDSViewAction {
    private static final RightsRule TARGET_READ_RIGHT = new RightsRule("UNIT_VIEW");
    private static final RightsRule TARGET_WRITE_RIGHT = new RightsRule("UNIT_CONFIGURE");
    
    /**
     * Both overrides return DOMAIN_UNIT_VIEW; the unit-level UNIT_VIEW and UNIT_CONFIGURE rules
     * above are tested in init against the found unit.
     */
    public RightsRule getReadRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }

    public RightsRule getWriteRightsRule() {
        return new RightsRule("DOMAIN_UNIT_VIEW");
    }
  
    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request, boolean bInitializeForm) {
        Trace.logInfo("SpcInputFeedsAction:init", "entering");
        try {             
            Unit unit = Unit.find(((Long) ((DynaActionForm) form)
                    .get("oid")).longValue());
            // A missing unit records errors.unit.notfound and marks the request in error before
            // any attribute is stored.
            if (unit == null) {
                errors.add(
                        ActionErrors.GLOBAL_ERROR,
                        new ActionError("errors.unit.notfound"));
                markInError(request);
                return;
            }

            if (!TARGET_READ_RIGHT.test(unit)) {
                markUnauthorized(request);
                return;
            }

            // Lacking configure rights only sets readonly; the list is still built.
            if (!TARGET_WRITE_RIGHT.test(unit)) {
                Trace.logError("SpcInputFeedsAction:init", "no write rights, setting to " +
                                "read only");
                request.setAttribute("readonly", Boolean.TRUE);
            }
            request.setAttribute("unit", unit); 
            
            String szPortNameTag = (String)((DynaActionForm) form).get("spcId");               
            // The full comma-separated value is kept under spcId so completeAction can pass it on
            // unchanged in each feed's link.
            request.setAttribute("spcId", szPortNameTag);            
            // The layout is "index,powerUnitOid,name" with at least three fields; with limit 3,
            // "3,42,Rack A" yields port tag "3", oid "42" and name "Rack A", and any later commas
            // stay in the name.
            String[] args = szPortNameTag.split(",", 3);

            String szPortTag = args[0];  
            String szPowerUnitOidInDB = args[1];
            String szPortName = args[2];
            
            request.setAttribute("portName", szPortName); 
            request.setAttribute("portId", szPortTag);
            request.setAttribute("powerUnitOid", szPowerUnitOidInDB);
            
            ArrayList rlist = new ArrayList();
            rlist.add(new NavResource("units.units.device.applianceOverview", 
                                      szPortNameTag, szPortName));
            request.setAttribute("spcName", rlist);
            
            // Reflection failures from this copy add errors.db; only the SQLException path also
            // marks the request in error.
            BeanUtils.copyProperties((DynaActionForm) form, unit);
        } catch (SQLException sqle) {
            Trace.logError("SpcInputFeedsAction:init", "got sqlexception = " + sqle);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
            markInError(request);
        } catch (InvocationTargetException ex) {
            Trace.logError("SpcInputFeedsAction:init", "Got InvocationTargetException ",
                           ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        } catch (IllegalAccessException ex) {
            Trace.logError("SpcInputFeedsAction:init", "Got IllegalAccessException",
                           ex);
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("errors.db"));
        }        
    }

    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        return mapping.getInputForward();
    }

    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request) {
        
        Trace.logInfo("SpcInputFeedsAction:completeAction", "entering");        
        User.getThreadUser();
    
        Unit unit = (Unit) request.getAttribute("unit");    
        // The unit comes from the attribute stored by init, so completeAction depends on init
        // having found one on the same request.
        Nmm nmm = unit.getNmm();
        // A unit without an NMM, or whose NMM lacks the PowerManagement feature, ends the page
        // with errors.unit.powermanagement.nmm before any device call.
        if ((nmm == null) || (!nmm.isFeatureSupported("PowerManagement"))) {
            Trace.logError("SpcInputFeedsAction:completeAction",
                    "NMM  feature was not found.");
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
                    "errors.unit.powermanagement.nmm"));
            return;
        }
        PowerManagementFeatureInterface pmfi = (PowerManagementFeatureInterface) nmm
        .getFeatureInterface("PowerManagement");                                                  
          
        DynaActionForm daf = (DynaActionForm) form;            
        String szSpcPort = (String)request.getAttribute("portId");               
        
        // Errors added before this point, including any from init, are dropped, so only the checks
        // and loads below decide what the page reports.
        errors.clear();
        boolean b3rdPartyPMDSupport = false;
        try {           
            // A false MIB check reports errors.unit.thirdparty.nosupport; a communication failure
            // while asking reuses the NMM error key.
            b3rdPartyPMDSupport = pmfi.isSupportedMibVersion(unit);
            if (!b3rdPartyPMDSupport) {
                Trace.logError("SpcInputFeedsAction:completeAction", "The unit does not " +
                        "support the page requested.");
                
                errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
                        "errors.unit.thirdparty.nosupport"));                       
                return;
            }
        } catch (NmmCommunicationException nce) {
            Trace.logError("SpcInputFeedsAction:completeAction", "got NmmCommunicationException" 
                    + nce);
            errors.add(ActionErrors.GLOBAL_ERROR, new AmpError(
                    "errors.unit.powermanagement.nmm"));            
            return;
        }
        
        ActionUtils.CustomView cv = ActionUtils.getCustomView("spcinputfeeds");
        // Name and status are always filterable, followed by the view's own fields; if getFields()
        // gives "load,alarmThreshold" the filter list becomes "name,status,load,alarmThreshold".
        String szFilterFields = "name,status," + cv.getFields();
        request.setAttribute("viewColumns", cv.getFields());
        request.setAttribute("viewNumItems", new Integer(cv.getItemsPerPage()));
        // With no sort parameter the list is sorted by name.
        String szSort = ActionUtils.getParameter(request, "sort", "name");                   
        request.setAttribute("sort", szSort);
        
        Trace.logInfo("SpcInputFeedsAction:completeAction",
                    "getting spc ports for unit = " + unit.getName());             
        Amp amp = new Amp();
        // The Amp is keyed by the port tag, the first field of spcId.
        amp.setDefinition(unit, "spcportInputFeeds", szSpcPort);     
        
        try {
            if (amp.load(true)) {                
                String szVendor = null;
                // The vendor value may be absent; then no column blanking is done and the link ids
                // carry no vendor.
                AmpValue av = amp.getAmpMap().getAmpValue("vendor");
                if (av != null) {
                    szVendor = (String)av.getValue();
                }
                ResourceBundle rb = DSViewI18n.getResourceBundle();
                List inputFeedList = AmpHelper.createDisplayList(amp.getAmpMap().getBeanMap("spcInputFeeds"));                                                      
                                               
                Iterator iter = inputFeedList.iterator();
                while (iter.hasNext()) {
                    Map map = (Map) iter.next();
                    // Every row gets the same full spcId; UTF-8 URL encoding turns its commas and
                    // spaces into %2C and +, so "3,42,Rack A" becomes "3%2C42%2CRack+A".
                    String indexAndName = (String) request.getAttribute("spcId");
                    map.put("spcindex", URLEncoder.encode(indexAndName, "UTF-8")); 
                    // load arrives as an Integer and is stored back as a String one hundredth its
                    // value, so 1234 becomes "12.34".
                    int nLoad = ((Integer) map.get("load")).intValue();
                    map.put("load", new Double(nLoad / 100.0).toString());
                    Integer index = (Integer) map.get("index");
                    String szInputFeedName = (String) map.get("name");
                    // The link id has the "feedIndex,feedName[,vendor]" shape that
                    // SpcInputFeedSettingsAction.init splits with limit 3; index 2, name "Feed B"
                    // and vendor "V" give "2,Feed B,V".
                    String szInputFeedIndexAndName = index.toString() + "," + szInputFeedName;
                    if (szVendor != null && szVendor.length() != 0) {
                        // The vendor is compared case-insensitively with a localized vendor symbol
                        // from the resource bundle; a match blanks loadMax and loadMin, while any
                        // other non-empty vendor blanks alarmThreshold.
                        if (szVendor.equalsIgnoreCase(rb.getString("data.symbols.vendor.cyclades"))) {
                            map.put("loadMax", "");
                            map.put("loadMin", "");
                        }
                        else {
                            map.put("alarmThreshold", "");
                        }
                        szInputFeedIndexAndName += ("," + szVendor);
                    }
                    map.put("inputfeedindex", URLEncoder.encode(szInputFeedIndexAndName, "UTF-8")); 
                }
                                
                // Filtering and sorting run on the converted maps, after the load value, blanked
                // columns and link ids are set.
                inputFeedList = ActionUtils.getFilteredList(
                        request, inputFeedList, szSort, szFilterFields);                            
                Trace.logInfo("SpcInputFeedsAction:completeAction",
                        "size of port list = " + inputFeedList.size());            
                request.setAttribute("inputfeeds", inputFeedList);
            } else {
                // A load that returns false is reported with the communication error key, and no
                // inputfeeds attribute is set.
                Trace.logInfo("SpcInputFeedsAction:completeAction", "amp not loaded");
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            Amp.COMM_ERROR_KEY));
            }
            
        } catch (IOException ioe) {
            Trace.logError("SpcInputFeedsAction:completeAction", "got IOException" + ioe);   
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                    Amp.COMM_ERROR_KEY));            
        }              
    }
}
