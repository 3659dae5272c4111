/*
 * Prepares the first page of the apply-configuration-template wizard by working out a display type
 * for the unit held in the wizard form and loading the template files it may use. init chooses how
 * to derive the display type from whether the unit supports the template file category, then
 * stores three session attributes for the page to render. getConfigTemplateFiles builds a
 * parameterized query over file records owned by the current user's domain and limited to the
 * unit's product codes. Any exception in init is logged and reported as a "failReason" error, not
 * thrown on.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

/**
 * Wizard page for selecting a configuration template to apply to a unit
 * 
 */
public class ApplyConfigTemplateFilePage extends WizardPage implements ConfigFileWizardConstants
{
    private static final String TRACE_CONTEXT = "ApplyConfigTemplateFilePage";//NOSONAR

    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors ae)
    {
        String m_szType = null;
        TransactionManager tzm = null;
        try
        {
            Unit du = (Unit) waf.get(UNIT);
            tzm = GlobalInjectService.getService(TransactionManager.class);
            // file category 4 holds the configuration templates
            String szFileCategory = TypeUtil.getFileCategoryExternalValue(4);
            // When the category is supported, the display type comes from the type mapping with
            // classification 0 whose internal value equals the unit's numeric type; otherwise it
            // comes from the unit's own getUnitType value.
            if (FileRecord.isFileTypeCategorySupported(szFileCategory, du))
            {
                // An empty type becomes a null query parameter; a non-numeric type throws
                // NumberFormatException, which the catch below reports as failReason.
                Integer unitType = StringUtils.isEmpty(du.getType()) ? null : Integer.valueOf(Integer.parseInt(du.getType()));

                TypeMapping tm = TypeMapping.find(tzm, "m_nClassification = ? AND m_nInternalValue = ?", new Object[] { new Integer(0), unitType });
                m_szType = TypeUtil.getUnitDisplayType(tm.getInternalValue() + StringUtils.EMPTY, false);
            }
            else
            {
                m_szType = TypeUtil.getUnitDisplayType(du.getUnitType() + StringUtils.EMPTY, false);
            }
            // -1 is the "no template chosen" value; the process page skips applying when the
            // selected oid is not greater than -1.
            request.getSession().setAttribute("templatedefault", -1);
            request.getSession().setAttribute("unitType", m_szType);
            // The helper returns an empty list when the category is unsupported or its query
            // throws.
            request.getSession().setAttribute("appTemplateFiles", getConfigTemplateFiles(du));
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to run apply config template wizard.", ex);
            ae.add("failReason", new ActionError(ex.getMessage()));
        }
    }

    /**
     * Returns template file records of type 4 owned by the user's domain whose product code
     * matches one of the unit's file type values for the template category.
     */
    private List getConfigTemplateFiles(Unit unit)
    {
        List filesfound = new ArrayList();
        DbUtil db = null;
        try
        {
            db = GlobalInjectService.getService(DbUtil.class);
            String szFileCategory = TypeUtil.getFileCategoryExternalValue(4);
            if (FileRecord.isFileTypeCategorySupported(szFileCategory, unit))
            {
                int nProdFamily = -1;
                List prodFamilies = TypeUtil.getFileTypeInternalValues(szFileCategory, unit);
                if (prodFamilies.size() > 0)
                {
                    nProdFamily = ((Integer) prodFamilies.get(0)).intValue();
                }
                // Two fixed parameters (type, owner) plus one per product code; pos points at the
                // last slot filled.
                Object[] obj = new Object[2 + prodFamilies.size()];
                int pos = 0;
                String szWhere = "(m_nType = ? AND m_lOwnerId = ?)";
                obj[pos] = new Integer(4);
                pos++;
                // The owner is the thread user's active domain, falling back to the user's own
                // domain when none is active.
                Domain UserDomain = User.getThreadUser().getActiveDomain();
                if (UserDomain == null)
                {
                    UserDomain = User.getThreadUser().getDomain();
                }
                obj[pos] = new Long(UserDomain.getOid());
                String boolStr = " AND (";
                Iterator iter = prodFamilies.iterator();
                // Each product code adds one OR term; for codes 7 and 9 the clause becomes
                // "(m_nType = ? AND m_lOwnerId = ?) AND (m_nProductCode = ? OR m_nProductCode =
                // ?)" with parameters [4, domainOid, 7, 9].
                while (iter.hasNext())
                {
                    pos++;
                    nProdFamily = ((Integer) iter.next()).intValue();
                    szWhere += boolStr + "m_nProductCode" + " = ?";
                    obj[pos] = new Integer(nProdFamily);
                    boolStr = " OR ";
                }
                szWhere += ")";
                filesfound = FileRecord.findAll(db.transaction, szWhere, obj);
            }
        }
        catch (Exception ex)
        {
            // Errors are logged and swallowed, so the caller gets the empty list created above.
            Trace.logError(TRACE_CONTEXT, "Exception", ex);
        }
        return filesfound;
    }
}
