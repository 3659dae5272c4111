/*
 * Builds the first page of a wizard that replaces a unit's configuration template. init reads the
 * unit from the wizard form and puts the candidate template files on the request. It also sets two
 * form flags that record whether file records of type 5 and type 6 exist for that unit.
 * getConfigTemplateFiles finds the candidates by building a parameterised WHERE clause over file
 * type, the user's domain and each product family the unit supports.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.add.AddApplianceWizardConstants;
import com.valtarex.dsview.server.db.DbUtil;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public class ReplaceUnitConfigTemplateFileInitPage extends WizardPage implements
        ConfigFileWizardConstants, AddApplianceWizardConstants
{
    private static final String TRACE_CONTEXT = "ReplaceUnitConfigTemplateFileInitPage";

    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
    {
        // The unit must already be on the form under "unit"; every later lookup keys off its oid.
        Unit unit = (Unit) waf.get("unit");

        // Set the default profile to none
        request.setAttribute("templatedefault", -1);

        // Holds an empty list if the category is unsupported or the query throws, so the page
        // still renders.
        request.setAttribute("appTemplateFiles", getConfigTemplateFiles(unit));

        Boolean bLKG = Boolean.FALSE;
        Boolean bCURRENT = Boolean.FALSE;

        FileRecord fr = null;
        try
        {
            // A failed lookup is ignored and leaves fr as it was, so the flag below stays false
            // for a fresh null.
            fr = FileRecord.find("m_nType = ? AND m_lUnitId = ?", new Object[]
            { new Integer(5), new Long(unit.getOid()) });
        }
        catch (Exception ex)
        {
        }

        if (fr != null)
        {
            bLKG = Boolean.TRUE;
        }

        try
        {
            fr = FileRecord.find("m_nType = ? AND m_lUnitId = ?", new Object[]
            { new Integer(6), new Long(unit.getOid()) });
        }
        catch (Exception ex)
        {
        }

        if (fr != null)
        {
            bCURRENT = Boolean.TRUE;
        }

        // Both flags are always written, as FALSE when no record was found, so values from an
        // earlier pass are overwritten.
        waf.set("isLKGconfigurationtemplate", bLKG);
        waf.set("isCURRENTconfigurationtemplate", bCURRENT);

    }

    /**
     * Returns FileRecord rows of type 4 owned by the user's domain whose product code matches any
     * family from TypeUtil for this unit.
     */
    private List getConfigTemplateFiles(Unit unit)
    {
        List filesfound = new ArrayList();
        DbUtil db = null;
        try
        {
            db = GlobalInjectService.getService(DbUtil.class);
            String szFileCategory = TypeUtil
                    .getFileCategoryExternalValue(4);

            // If the category is supported in the firmware...
            if (FileRecord.isFileTypeCategorySupported(szFileCategory, unit))
            {
                int nProdFamily = -1;

                // Obtain each of the sub-types
                List prodFamilies = TypeUtil.getFileTypeInternalValues(szFileCategory, unit);

                if (prodFamilies.size() > 0)
                {
                    nProdFamily = (Integer) prodFamilies.get(0);
                }

                // Two fixed parameters (type and owner id) plus one per product family. For
                // example, families [10, 20] give "(m_nType = ? AND m_lOwnerId = ?) AND
                // (m_nProductCode = ? OR m_nProductCode = ?)" with parameters [4, domainOid, 10,
                // 20].
                Object[] obj = new Object[prodFamilies.size() + 2];
                int pos = 0;
                // prepare an object array
                String szWhere = "(m_nType = ? AND m_lOwnerId = ?)";
                obj[pos] = new Integer(4);
                pos++;
                // The domain the user is currently browsing takes precedence, and the user's
                // default domain is the fallback.
                Domain UserDomain = User.getThreadUser().getActiveDomain();
                // if user has not selected a domain to navigate we use the
                // user's default one
                if (UserDomain == null)
                {
                    UserDomain = User.getThreadUser().getDomain();
                }
                obj[pos] = new Long(UserDomain.getOid());
                String boolStr = " AND (";
                // pos is advanced before each write, so family values fill slots 2 onward, after
                // the owner id in slot 1.
                for (Iterator iter = prodFamilies.iterator(); iter.hasNext();)
                {
                    pos++;
                    nProdFamily = (Integer) iter.next();
                    szWhere = szWhere + boolStr + "m_nProductCode = ?";
                    obj[pos] = new Integer(nProdFamily);
                    boolStr = " OR ";
                }
                szWhere = szWhere + ")";

                // get the list filtered by file category and product code
                // returned
                filesfound = FileRecord.findAll(db.transaction, szWhere, obj);
            }
        }
        catch (Exception ex)
        {
            // Errors are only logged, and the caller receives whatever list was set before the
            // failure.
            Trace.logError(TRACE_CONTEXT, "Exception", ex);
        }
        return filesfound;
    }
}
