/*
 * Handles the IP search step when a config template is being chosen for a unit. action looks the
 * entered address up in the database and runs the IPv4 or IPv6 discovery strategy. It stores in
 * the form either the manageable discovered unit or, when discovery finds nothing, the stored
 * unit. On either success it moves to template selection and puts the template list for the form's
 * unit into the request; otherwise it returns to the IP page with a field error.
 * getConfigTemplateFiles builds a parameterized query over file records by type, owning domain and
 * product family.
 */
package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.units.UnitHelper;
import com.valtarex.dsview.server.action.units.units.device.tools.ConfigFileWizardConstants;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.google.inject.Inject;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;

public class ReplaceUnitConfigTemplateFileSearchPage extends WizardPage implements ConfigFileWizardConstants,AddApplianceWizardConstants
{
    /**
     * Static, so it is shared by every instance; it is used for both the unit lookup and the
     * file-record query.
     */
    @Inject
    protected static TransactionManager transaction;

    public static final String TRACE_CONTEXT = "ReplaceUnitConfigTemplateFileSearchPage";

    /** {@inheritDoc} */
    @Override
    public String action(HttpServletRequest request, WizardActionForm waf,ActionErrors errors)
    {
    	Trace.logInfo(TRACE_CONTEXT, "In action");
        String szIPAddress = (String)waf.get("newDeviceIpAddr");
        InetAddress iaIpAddress = null ;
        ArrayList ipaddress = new ArrayList();
        ipaddress.add(szIPAddress);
        String szReturnPage = "selectAppIp";
        Unit dbUnit = null;
        // Stays IPv4 unless Utils accepts the address as IPv6.
        IpType ipType = IpType.IPv4;
        try
        {
            try
            {
                // A SQL failure is only logged and leaves dbUnit null, so the page then behaves as
                // if the unit were not in the database.
                dbUnit = Unit.find(transaction, "m_szIpAddress = ?", new Object[] {szIPAddress});
            } catch (SQLException sqlex)
            {
                Trace.logError(TRACE_CONTEXT + ":action", "Find Unit",sqlex);
            }

            // Determine the protocol of the IP Address
            if (Utils.isValidIPv6(szIPAddress)) {
            	ipType = IpType.IPv6;
            }
            // Determine which strategy fits the right path for IPv4 and IPv6
            NewAppSearchStrategy newAppstrategy =  NewAppSearchStrategy.getInstance(ipType);
            // Run discover
            DiscoveredUnit[] duList = new DiscoveredUnit[1];
            // duList acts as an out-parameter: after the call, duList[0] is read as the discovered
            // unit and the returned string as the next page.
            szReturnPage = newAppstrategy.execute(request, waf, errors, duList, false);

            // Set the discovered unit for the selected page.
            if ((szReturnPage == null || szReturnPage.equals("newAppAddDevice"))
                    && duList != null && duList.length > 0)
            {
                // A null page or newAppAddDevice counts as a successful discovery, but the unit
                // must also be manageable. Otherwise the user stays on the IP page with an error
                // on that field.
                if (duList[0] != null && duList[0].isManagable())
                {
                    waf.set("newDeviceDiscoveredUnit", duList[0]);
                    waf.set("newDeviceDuName", duList[0].getName());
                    waf.set("newDeviceIpAddr", duList[0].getAddress());
                    szReturnPage = "discoverSelect";
                }
                else
                {
                    ActionError ae = new ActionError(
                            "units.addwizard.newApp.unmanagable");
                    errors.add("newDeviceIpAddr", ae);
                    return "selectAppIp";
                }
            }
            else if (dbUnit != null)
            {
                // Fall back to the unit already stored in the database.
                waf.set("newDeviceDiscoveredUnit", UnitHelper.getDiscoveredUnit(dbUnit));
                waf.set("newDeviceDuName", dbUnit.getName());
                waf.set("newDeviceIpAddr", dbUnit.getIpAddress());
                szReturnPage = "discoverSelect";
            }
            // Both successful paths lead here. The template list is built for the unit held in the
            // form under "unit", not for dbUnit or the discovered unit.
            if (szReturnPage.equals("discoverSelect"))
            {
            	szReturnPage = "selectConfigTemplate";
                Unit unit = (Unit) waf.get("unit");
                request.setAttribute("templatedefault", -1);
                request.setAttribute("appTemplateFiles", getConfigTemplateFiles(unit));
            }
            else
            {
                // Nothing usable was found, so report it.
                // Don't reset ipaddress since they need to fix the NewAppIpAddress.
                errors.add("newDeviceIpAddr",
                           new ActionError("units.addwizard.discover.failure.multiple.nounits"));
                szReturnPage = "selectAppIp";
            }
        }
        catch (ExceptionRequestFailed e)
        {
            // The unit could not be reached.
            ActionError ae = new ActionError("errors.unit.unable.communicate");
            // An exception from discovery leaves szReturnPage at selectAppIp, so the user goes
            // back to the IP page with the error attached to the address field.
            errors.add("newDeviceIpAddr", ae);
        }
        catch (NmmOperationException noe)
        {
        	ActionError ae;
            Trace.logError(TRACE_CONTEXT, "NMM Operation Failed:" + noe.getMessage(), noe);
            // 101 is the discovery failure code.
            if (noe.getErrorCode() == 101)
            {
                // The wrong-type message is filled with the type name the user chose earlier in
                // the wizard.
                String szUnitType = (String) waf.get("newDeviceTypeStr");
                Object[] args = new Object[]{szUnitType};
                ae = new ActionError("units.addwizard.newApp.wrong.app.type", args);
            }
            else if (noe.hasLocalizedMessage())
            {
                // Otherwise the exception's own message key and arguments are shown; without them
                // a generic communication error is used.
                ae = new ActionError(noe.getMessageKey(), noe.getMessageArguments());
            }
            else
            {
                ae = new ActionError("errors.unit.unable.communicate");
            }
            errors.add("newDeviceIpAddr", ae);
        }

        return szReturnPage;
    }

    /**
     * Returns the config template file records owned by the current user's domain for the unit's
     * product families. Any exception is logged and yields an empty list, so the template page
     * still gets a list.
     */
    private List getConfigTemplateFiles(Unit unit)
    {
        List filesfound = new ArrayList();
        try
        {
            // 4 is the app config template category and file type.
            String szFileCategory = TypeUtil.getFileCategoryExternalValue(4);
            // When the unit does not support this category no query runs and the list stays empty.
            if (FileRecord.isFileTypeCategorySupported(szFileCategory, unit))
            {
                List prodFamilies = null;
                int nProdFamily =  -1;
                prodFamilies = TypeUtil.getFileTypeInternalValues(
                                   szFileCategory, unit);
                if (prodFamilies.size() > 0)
                {
                    nProdFamily =  ((Integer)(prodFamilies.get(0))).intValue();
                }

                // Two fixed parameters (type 4 and the domain id) plus one per product family,
                // with pos at the last filled slot. For families [a, b] the clause becomes
                // (m_nType = ? AND m_lOwnerId = ?) AND (m_nProductCode = ? OR m_nProductCode = ?)
                // with parameters {4, domainOid, a, b}.
                Object[] obj = new Object[prodFamilies.size() + 2];
                int pos = 0;
                String szWhere = "(m_nType = ? AND " +
                "m_lOwnerId = ?)";
                obj[pos] = new Integer(4);
                pos++;

                // The active domain is preferred; the user's own domain is used only when no
                // domain is active.
                Domain UserDomain = User.getThreadUser().getActiveDomain();

                if (UserDomain == null)
                {
                    UserDomain = User.getThreadUser().getDomain();
                }
                obj[pos] = new Long(UserDomain.getOid());
                String boolStr = " AND (";
                for (Iterator iter = prodFamilies.iterator(); iter.hasNext();)
                {
                    pos++;
                    nProdFamily = ((Integer)iter.next()).intValue();
                    szWhere = szWhere + boolStr +
                                       "m_nProductCode" +
                                       " = ?";
                    obj[pos] = new Integer(nProdFamily);
                    boolStr = " OR ";
                }
                szWhere = szWhere + ")";
                filesfound = FileRecord.findAll(transaction,
                                     szWhere,
                                     obj);
            }
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Exception",ex);
        }

        return filesfound;
    }
}
