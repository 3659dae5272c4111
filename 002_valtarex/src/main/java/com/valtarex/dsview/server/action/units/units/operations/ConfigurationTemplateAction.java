/*
 * Prepares and processes the page that applies configuration template files to several selected
 * units at once. On a save request, init reads one file choice per unit-type row from the request.
 * It applies that file to each selected unit of that type through applyUnitsforType, then narrows
 * the selection to the units that failed. It then rebuilds the rows from the remaining selection:
 * one FileListInfo entry per distinct unit type, with the row count written back as typenumber for
 * the next save to read. The oids form field carries the comma-separated unit oids between
 * requests.
 */
package com.valtarex.dsview.server.action.units.units.operations;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.units.appliance.ConfigurationTemplateInfo;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.configfile.ConfigurationTemplateInterface;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class ConfigurationTemplateAction extends AbstractDSViewAction
{
    /**
     * Shared database transaction used for the Unit, TypeMapping and FileRecord lookups below; it
     * is static and filled by injection, so it must be set before init runs.
     */
    @Inject
    protected static TransactionManager   transaction;

    private static final String                  TRACE_CONTEXT = "ConfigurationTemplateAction";
    /**
     * Checked per unit in isConfigurationTemplateToolSupport; units that fail it are dropped from
     * the selection and never get a row.
     */
    private static final RightsRule     TARGET_CONFIG_RIGHT = new RightsRule("UNIT_CONFIGURE");
    private ResourceBundle rb;

    public ConfigurationTemplateAction()
    {
        rb = DSViewI18n.getResourceBundle();
    }

    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {
        DynaActionForm daf = (DynaActionForm)form;
        List<MultiDeviceResults> deviceResults = new ArrayList<>();
        // Comma-separated unit oids, for example "10,11,12"; after a save this is replaced by the
        // failed oids or by an empty string.
        String szSelectedOids = (String)daf.get("oids");
        String action = (String)daf.get("save");
        ConfigurationTemplateInfo [] aCF =
                        (ConfigurationTemplateInfo []) daf.get("FileListInfo");
        // The row array comes from the form with a fixed length, so at most that many distinct
        // unit types can be shown; further types are ignored by the loop below.
        int MAX_LEVELS = aCF.length;

        boolean bUnitsApplied = false;
        String listFailedUnits = null;

        // If action is save. Than means user have selected a file to apply, apply
        if ((null != action) &&
            (0 == action.compareToIgnoreCase("save")))
        {
            String szTypeNumber = request.getParameter("typenumber");

            // typenumber is the row count this method wrote into the form on the previous request;
            // each row n carries the chosen file oid in FileListInfo[n].value and the unit type id
            // in FileListInfo[n].oid.
            for(int nPos=0; nPos < Long.valueOf(szTypeNumber); nPos++)
            {
                String szFileOid = request.getParameter("FileListInfo["+nPos+"].value");
                String szInternalUnitTypeid = request.getParameter("FileListInfo["+nPos+"].oid");
                int nInternalUnitId = Integer.valueOf(szInternalUnitTypeid);
                long nFileOid =    Long.valueOf(szFileOid);

                // -1 means the user has not selected a file to push for this type
                if (nFileOid > -1)
                {
                    // Picks only the units of this row's type out of the whole selection, so with
                    // oids "10,11,12" and type 5, only those of units 10, 11 and 12 stored with
                    // type 5 receive the file; failed oids from each row are joined with commas.
                    List<Unit> listSelectedUnits = getUnitsforType(szSelectedOids, nInternalUnitId);
                    String szFailedForType = applyUnitsforType(listSelectedUnits, nFileOid, daf);
                    if (null != szFailedForType)
                        listFailedUnits = (null == listFailedUnits) ? szFailedForType : listFailedUnits + "," + szFailedForType;
                }
            }

            // If any unit failed, the page is rebuilt from only the failed units so the user can
            // retry them; on full success the selection is cleared, which leaves no rows to show.
            if (null != listFailedUnits)
            {
                szSelectedOids = listFailedUnits;
                errors.add("org.apache.struts.action.GLOBAL_ERROR", new ActionError("errors.configuration.template.apply"));
            }
            else
                szSelectedOids="";

        }

        // When action is either a initialization or reverse when user has failed.
        List listSelectedUnits = getSelectedUnits(szSelectedOids);

        List listUnitTypes = new ArrayList();
        int nCount = 0;
        Iterator iter = listSelectedUnits.iterator();

        while (iter.hasNext()) {
            // Stops once every row slot is used; skipped duplicate types do not use a slot.
            if (nCount >= MAX_LEVELS)
                break;

            Unit du = (Unit)iter.next();

            if (du != null) {
               try
               {
                   // Reload from database to get all changes that have occured till this part
                   Unit unit =  Unit.find(transaction, "m_szName = ?", new Object[] { du.getName() });
                   int m_nID = 0;
                   String m_szType = "";
                   // When the unit supports file category 4, its type id and label come from the
                   // TypeMapping with classification 0 whose internal value matches the unit's
                   // stored type; otherwise the unit's own unit type is used directly.
                   String szFileCategory = TypeUtil.getFileCategoryExternalValue(4);

                   if(FileRecord.isFileTypeCategorySupported(szFileCategory, unit)){
                       Integer unitType = StringUtils.isEmpty(du.getType()) ? null : Integer.valueOf(Integer.parseInt(du.getType()));
                       TypeMapping tm = TypeMapping.find(transaction, "m_nClassification = ? AND m_nInternalValue = ?", new Object[] {new Integer(0), unitType});
                       m_szType = TypeUtil.getUnitDisplayType(tm.getInternalValue()+"", false);
                       m_nID = tm.getInternalValue();
                   }else{
                       m_nID =  Integer.valueOf(unit.getUnitType());
                       m_szType = TypeUtil.getUnitDisplayType(unit.getUnitType() + "", false);
                   }

                   // One row per type: further units of the same type add nothing here, because
                   // the save path finds all selected units of a type again from the oids field.
                   if (listUnitTypes.contains(m_nID))
                           continue;

                   listUnitTypes.add(m_nID);

                   // The row's list of files is built from the first unit seen of this type only.
                   List results = getConfigTemplateFiles(du);
                               aCF[nCount].setNumid(nCount);
                               aCF[nCount].setOid(m_nID);
                               aCF[nCount].setType(m_szType);
                               aCF[nCount].setList(results);
                               // "-1" preselects no file, which the save path treats as "skip this
                               // row" since it only applies values above -1.
                               aCF[nCount].setValue("-1");
                   nCount++;
               }
               catch (Exception ex) {
                   // A failure for one unit is logged and that unit simply gets no row.
                   Trace.logError(TRACE_CONTEXT, "Exception",ex);
               }

            }
        }

        daf.set("FileListInfo", aCF);
        daf.set("oids",szSelectedOids);
        // Writing nCount as typenumber ties the next save request to exactly the rows filled here.
        daf.set("typenumber",nCount + "");
    }




    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
        ActionErrors errors, HttpServletRequest request)
    {
        // Returns straight to the input page; the template work and the form setup happen in init.
        return mapping.getInputForward();
    }

    /**
     * Applies the template file to each of the given units.
     *
     * @return comma separated oids of the units that failed, or null if none failed
     */
    private String applyUnitsforType(List listSelectedUnits, long nFileOid, DynaActionForm waf)
    {
        boolean applied = false;
        FileRecord fr = null;
        String listFailedUnits = null;
        List results = null;
        // avctPushResultMsg
        String szResultMessage = null;
        List<List> resultMsgs = new ArrayList<List>();  //Holds multiple error message

        // Get previous errors, esp for full file upload
        List prevResults =  (ArrayList) waf.get("errorsFieldMsg");
        // Messages stored by an earlier call in the same save are kept, so the list grows across
        // type rows; each entry is a two-element list of "name:" and the message.
        if (prevResults != null)
            resultMsgs.addAll(prevResults);
        Iterator iter = listSelectedUnits.iterator();

        while (iter.hasNext())
        {
            applied = false;
            Unit du = (Unit)iter.next();

            {
                try
                {
                    ConfigurationTemplateInterface cti = new ConfigurationTemplateInterface();
                    // A new interface object is made per unit; any exception in this block,
                    // including a missing AvctFileOid entry in the returned map, marks the unit as
                    // failed.
                    Map resultMap = cti.ConfigureUnit(du,nFileOid, ConfigurationTemplateInterface.OPERATION_APPLY);
                    Trace.logInfo("NewAppInitTemplateProcess:applyUnitsforType", "Results return from ACT");
                    long nResultOid = (Long) resultMap.get("AvctFileOid");
                    Trace.logInfo("NewAppInitTemplateProcess:applyUnitsforType", "Results return from nResultOid=" + nResultOid);

                    try
                    {
                        szResultMessage = (String)resultMap.get("avctFilePushResultMessage");

                        // A push message is recorded even when the apply succeeds; trouble reading
                        // it is only logged and does not fail the unit.
                        if((null != szResultMessage) && (szResultMessage.length() > 0 ))
                        {
                          results = new ArrayList();
                          results.add(du.getName() + ":");
                          results.add(szResultMessage);
                          resultMsgs.add(results);
                        }
                    }
                    catch (Exception ex)
                    {
                        Trace.logInfo("NewAppInitTemplateProcess:applyUnitsforType", "Result Message Exception: "+ ex.getMessage());
                    }


                    // The pushed file's record supplies the file name for the audit entry below.
                    fr = FileRecord.find(nResultOid);
                    applied = true;
                }
                catch (Exception ex)
                {
                    Trace.logError("NewAppInitTemplateProcess:applyUnitsforType","Exception",ex);
                }
               }
               // Failed units are reported by oid, for example "12" or "12,15", which init feeds
               // back into the oids field.
               if (applied == false)
               {
                 if (listFailedUnits == null)
                   listFailedUnits = du.getOid() + "";
                 else
                   listFailedUnits = listFailedUnits + "," + du.getOid();

               }
               else
               {
                   // Only successful applies are audited, under the user's active domain, with the
                   // file name and the unit name as event details.
                   AuditLogService.log(User.getThreadUser().getActiveDomain(),
                               AuditEvent.EVENT_CONFIGURATION_TEMPLATE_APPLIED,
                               du,
                               User.getThreadUser().getName(),
                               new String[] {fr.getName(), du.getName()});

               }
        }

        // templateResults is recomputed on every call, but because resultMsgs starts from the
        // stored list, once any message exists it stays "yes" for the later rows of the same save.
        if (resultMsgs.size() > 0)
        {
          waf.set("templateResults", "yes");
          waf.set("errorsFieldMsg", resultMsgs);
        }
        else
          waf.set("templateResults", "no");

        return listFailedUnits;
    }

    /**
     * Looks up each oid with an added unit-type condition, so oids of other types find no unit and
     * are left out. An empty string yields an empty list; an exception stops the scan and returns
     * the units found so far.
     */
    private List getUnitsforType(String szUnitOids, int nUnitType)
    {
        List filesfound = new ArrayList();
        try {
            StringTokenizer st = new StringTokenizer(szUnitOids, ",");

            while (st.hasMoreTokens()) {
                String szSelectedId = st.nextToken();
                long lSelectedId = Long.valueOf(szSelectedId);
                Unit unit = Unit.find(transaction, "m_lOid = ? AND m_nUnitType = ?", new Object[] { new Long(lSelectedId), new Integer(nUnitType)});

                if (unit != null)
                    filesfound.add(unit);
            }
        }
        catch (Exception ex) {
            Trace.logError("NewAppInitTemplateProcess:getUnitsforType","Exception",ex);
        }

       return filesfound;
    }

    /**
     * Keeps only units that exist and pass isConfigurationTemplateToolSupport; a database error
     * for one oid is logged and skips just that oid.
     */
    private List getSelectedUnits(String szSelectedIds)
    {
        List listUnits = new ArrayList();

            StringTokenizer st = new StringTokenizer(szSelectedIds, ",");

            while (st.hasMoreTokens())
            {
                String szSelectedId = st.nextToken();
                Unit unit;

                try
                {
                    unit = Unit.find(Long.valueOf(szSelectedId).longValue());

                    if((null != unit) && isConfigurationTemplateToolSupport(unit))
                    {
                        listUnits.add(unit);
                    }

                }
                catch(SQLException ex)
                {
                    Trace.logError(TRACE_CONTEXT, "Exception",ex);
                }
            }

        return listUnits;
    }

    /**
     * True when at least one of the unit's Nmm objects exposes a ConfigFile feature that reports
     * template support and the configure right passes for the unit; no Nmm objects, or an
     * NmmOperationException, gives false.
     */
    private boolean isConfigurationTemplateToolSupport(Unit unit)
    {
        boolean isToolSupport = false;

        try
        {
            Nmm[] nmms = unit.getNmms();

            if((null != nmms) && (nmms.length > 0))
            {
                for (int nIndex = 0; nIndex < nmms.length; nIndex++)
                {
                    Nmm nmm = nmms[nIndex];
                    ConfigFileFeatureInterface cfi =
                        (ConfigFileFeatureInterface)nmm.getFeatureInterface("ConfigFile");

                    if((null != cfi) &&
                       (cfi.isConfigurationTemplateToolSupport(unit)) &&
                       (TARGET_CONFIG_RIGHT.test(unit)))
                    {
                        isToolSupport = true;
                        break;
                    }
                }
            }

        }
        catch(NmmOperationException noe)
        {
            isToolSupport = false;
        }

        return isToolSupport;
    }

    /**
     * Lists file records of type 4 owned by the user's domain whose product code matches any of
     * the unit's file type values for category 4; a unit without that category, or any exception,
     * gives an empty list.
     */
    private List getConfigTemplateFiles(Unit unit)
    {
        List filesfound = new ArrayList();
        try
        {
            String szFileCategory = TypeUtil.getFileCategoryExternalValue(4);

            if(FileRecord.isFileTypeCategorySupported(szFileCategory, unit)){
                int nProdFamily = -1;
                List prodFamilies = TypeUtil.getFileTypeInternalValues(szFileCategory, unit);
                if (prodFamilies.size() > 0)
                    nProdFamily = (Integer)prodFamilies.get(0);
                // Two slots for type and owner plus one per product code, so each placeholder in
                // the built clause gets exactly one value.
                Object[] obj = new Object[prodFamilies.size() + 2];

                int pos = 0;
                String szWhere = "(m_nType = ? AND m_lOwnerId = ?)";

                obj[pos] = new Integer(4);
                pos++;

                // Use the active domain, falling back to the user's own domain
                Domain UserDomain = User.getThreadUser().getActiveDomain();
                if (UserDomain == null)
                    UserDomain = User.getThreadUser().getDomain();

                obj[pos] = new Long(UserDomain.getOid());

                String boolStr = " AND (";

                // With product codes 3 and 8 the loop builds "(m_nType = ? AND m_lOwnerId = ?) AND
                // (m_nProductCode = ? OR m_nProductCode = ?)" with values [4, domain oid, 3, 8];
                // the first code is joined with " AND (", later ones with " OR ".
                for (Iterator iter = prodFamilies.iterator(); iter.hasNext();) {
                    pos++;
                    nProdFamily = (Integer)iter.next();

                    szWhere = szWhere + boolStr + "m_nProductCode = ?";

                    obj[pos] = new Integer(nProdFamily);

                    boolStr = " OR ";
                }
                szWhere = szWhere + ")";

                filesfound = FileRecord.findAll(transaction,  szWhere, obj);
            }
            }
                catch(Exception ex){
                    Trace.logError(TRACE_CONTEXT, "Exception",ex);
                }
        return filesfound;
    }
}
