package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

/**
 * NewAppInitTemplatePage is responsible for the Templates page.
 */
public class NewAppInitTemplatePage extends WizardPage implements AddApplianceWizardConstants {
    @Inject
    protected static TransactionManager transaction;

    private static final String TRACE_CONTEXT = "NewAppInitTemplatePage";

    /**
     * Perform initialization for the NewAppInitTemplatePage class.
     * @param request the HTTP request object.
     * @param waf the WizardActionForm that houses the wizard's data.
     * @param errors holds any action errors.
     */
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
        Unit unit = (Unit) waf.get("newDeviceUnit");
        // A default of -1 matches the negative oid that the process step treats as no template
        // selected.
        request.setAttribute("templatedefault", Integer.valueOf("-1"));
        request.setAttribute("appTemplateFiles", getConfigTemplateFiles(unit));
    }

    /**
     * Get a list of FileRecords that are a valid Configuration file to apply as the initial config.
     * @param unit the supported unit object.
     * @return a list of valid files.
     */
    private List getConfigTemplateFiles(Unit unit) {
        // Starts empty so that an unsupported category or any exception yields an empty list
        // rather than null.
        List filesfound = new ArrayList<>();

        try {
            try {
                // The category number is also used as the first bound value of the query.
                int nCategory = 4;
                String szFileCategory = TypeUtil.getFileCategoryExternalValue(nCategory);

                if (FileRecord.isFileTypeCategorySupported(szFileCategory, unit)) {
                    int nProdFamily = -1;
                    List prodFamilies = TypeUtil.getFileTypeInternalValues(szFileCategory, unit);

                    // An empty family list leaves the clause as " AND ()" after the loop closes
                    // it.
                    if (prodFamilies.size() > 0) {
                        nProdFamily = (Integer) prodFamilies.get(0);
                    }
                    // 2 filter values for type and owner id plus the number from
                    // the for loop below
                    Object[] obj = new Object[prodFamilies.size() + 2];
                    int pos = 0;
                    String szWhere = "(m_nType = ? AND m_lOwnerId = ?)";
                    obj[pos] = Integer.valueOf(nCategory);
                    pos++;

                    // get the requesting user, and use the current domain, if they
                    // have selected one
                    Domain UserDomain = User.getThreadUser().getActiveDomain();

                    // A null active domain means all domains are in view, so the user's home
                    // domain scopes the search instead.
                    if (UserDomain == null) {
                        // looking at all domains, so use the home domain
                        UserDomain = User.getThreadUser().getDomain();
                    }

                    obj[pos] = Long.valueOf(UserDomain.getOid());

                    String boolStr = " AND (";

                    // add the list of possible prod fammily values
                    for (Iterator iter = prodFamilies.iterator(); iter.hasNext();) {
                        // Incremented before each write, so the families fill slots 2 onward after
                        // the domain oid in slot 1.
                        pos++;
                        nProdFamily = ((Integer) iter.next()).intValue();
                        szWhere += boolStr + "m_nProductCode = ?";
                        obj[pos] = Integer.valueOf(nProdFamily);
                        // After the first family the separator becomes OR, giving "AND
                        // (m_nProductCode = ? OR m_nProductCode = ?)".
                        boolStr = " OR ";
                    }

                    szWhere += ")";
                    filesfound = FileRecord.findAll(transaction, szWhere, obj);
                }
            }
            catch (Exception ex) {
                // Any failure is logged and the empty list is returned, so the page shows no
                // templates rather than an error.
                Trace.logError(TRACE_CONTEXT, "Exception", ex);
            }
            return filesfound;
        }
        finally {}
    }
}
