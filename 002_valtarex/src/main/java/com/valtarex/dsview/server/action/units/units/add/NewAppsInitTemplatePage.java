package com.valtarex.dsview.server.action.units.units.add;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.action.units.appliance.ConfigurationTemplateInfo;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.FileRecord;
import com.valtarex.dsview.server.model.TypeMapping;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;
import com.valtarex.dsview.server.service.nmm.ConfigFileFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

/**
 * Representation of the 'New Applications: Configuration Template' page of the Add Appliance Wizard
 * in the GUI
 * 
 */
public class NewAppsInitTemplatePage extends WizardPage implements AddApplianceWizardConstants
{
    @Inject
    protected static TransactionManager transaction;
    private static final String TRACE_CONTEXT = "NewAppsInitTemplatePage";

    
    /**
     * Initializes the page. Finds the selected Units that support the ConfigFileFeatureInterface and
     * readies the GUI to display this information.
     * 
     * @param request
     *            the HTTP request that caused this page to be initialized.
     * @param waf
     *            the WizardActionForm used for passing information between pages
     * @param ae
     *            ActionErrors to hold any error messages resulting from page initialization
     */
    @SuppressWarnings( { "unchecked", "null" })
    @Override
    public void init(HttpServletRequest request, WizardActionForm waf,
                     ActionErrors ae)
    {
        // The wizard form carries the discovered units, the comma-separated selected addresses and
        // a pre-sized template array from earlier pages; all three are read without null checks.
        List<DiscoveredUnit> listDiscoveredUnits = (List<DiscoveredUnit>) waf.get("discoverDuList");
        String szSelectedIds = (String) waf.get("discoverSelectedIds");

        ConfigurationTemplateInfo aCF[] = (ConfigurationTemplateInfo []) waf.get("FileListInfo");
        // The length of the FileListInfo array caps how many distinct unit types can be listed,
        // because each new type fills the next slot.
        int MAX_LEVELS = aCF.length;
        
        // Addresses with no matching discovered unit are dropped, so this list may be shorter than
        // the selection.
        List<DiscoveredUnit> listSelectedUnits = getSelectedUnits(szSelectedIds, listDiscoveredUnits);
        // Holds the internal type values already given a slot, so each unit type appears only once
        // even when several selected units share it.
        List<Integer> listUnitTypes = new ArrayList<Integer>();

        int nCount = 0;
        for (DiscoveredUnit du : listSelectedUnits)
        {
            if (du != null)
            {
                // Any failure for one unit, including a lookup that finds nothing, is logged and
                // skipped so the remaining units are still processed.
                try
                {
                    Unit unit = null;

                    // The unit is looked up by its discovered name, so it must already have been
                    // stored under that same name.
                    unit = Unit.find(transaction,
                                     "m_szName = ?",
                                     new Object[]
                                     { du.getName() });
                    
                    Nmm[] nmms = unit.getNmms();

                    if (nmms != null && nmms.length > 0)
                    {
                        for (int nIndex = 0; nIndex < nmms.length; nIndex++)
                        {
                            // Get a list of NMMs
                            Nmm nmm = nmms[nIndex];

                            // Get config tab
                            ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface) nmm.getFeatureInterface(
                                                                                                                  "ConfigFile");
                            // Check to see if this NMM supports the ConfigFileFeatureInterface
                            if (null != cfi && cfi.isConfigurationTemplateToolSupport(unit))
                            {
                                // Classification 0 with the discovered type string parsed as an
                                // integer selects the type mapping; a non-numeric type throws and
                                // is caught below.
                                TypeMapping tm = TypeMapping.find(transaction,
                                                                  
                                "m_nClassification = ? AND m_nInternalValue = ?",
                                                                  new Object[]
                                                                  { new Integer(0),
                                                                                   Integer.valueOf(Integer.parseInt(du.getType())) });

                                String m_szType = TypeUtil.getUnitDisplayType(tm.getInternalValue()
                                                                              + "", false);
                                int m_nID = tm.getInternalValue();
                                // The type value is boxed before the lookup, so contains compares
                                // by value rather than by identity.
                                if (!listUnitTypes.contains(m_nID))
                                {
                                    listUnitTypes.add(m_nID);
                                    // The template list depends on the first unit found of each
                                    // type; later units of that type do not change it.
                                    List results = getConfigTemplateFiles(unit);

                                    // Always update the FileListInfo parameters
                                    // here
                                    aCF[nCount].setNumid(nCount);
                                    // The oid and numid written here come back as request
                                    // parameters on the process step, so they must stay in step
                                    // with typenumber.
                                    aCF[nCount].setOid(m_nID);
                                    aCF[nCount].setType(m_szType);
                                    aCF[nCount].setList(results);
                                    // A value of -1 means no template is chosen; the process step
                                    // skips any slot whose value is not above -1.
                                    aCF[nCount].setValue("-1");
                                    // When more distinct types turn up than the array has slots,
                                    // this index runs past the end and the exception is caught
                                    // above.
                                    nCount++;
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    Trace.logError(TRACE_CONTEXT + ":init",
                                   "Exception",
                                   ex);
                }
            }
            
            // These writes sit inside the unit loop, so they run once per selected unit, and run
            // not at all when nothing was selected, leaving typenumber unset.
            request.setAttribute("templatedefault",
                                 -1);
            
            waf.set("FileListInfo",
                    aCF);
            // typenumber is stored as a string, and the process step parses it to decide how many
            // slots to read.
            waf.set("typenumber",
                    nCount
                    + "");
        }
    }

    /**
     * Gets the rclist of files that have a category of 4
     * 
     * @param unit
     *            the unit that will be used to produce a list of rclists
     * @return the matching file records, or an empty list
     */
    private List getConfigTemplateFiles(Unit unit)
    {
        // An empty list is returned whenever the category is unsupported or anything fails.
        List filesfound = new ArrayList();
        String szFileCategory = null;
        try
        {
            // Category 4 is the file category used for configuration templates here; the same
            // number is used as m_nType below.
            szFileCategory = TypeUtil.getFileCategoryExternalValue(4);
            if (FileRecord.isFileTypeCategorySupported(szFileCategory,
                                                       unit))
            {
                int nProdFamily = -1;

                List prodFamilies = TypeUtil.getFileTypeInternalValues(szFileCategory,
                                                                       unit);

                if (prodFamilies.size() > 0)
                    nProdFamily = (Integer) prodFamilies.get(0);
                // Room for the type value, the owner domain and one product code for each product
                // family.
                Object[] obj = new Object[prodFamilies.size() + 2];
                int pos = 0;
                String szWhere = "(m_nType = ? AND m_lOwnerId = ?)";

                obj[pos] = new Integer(4);
                pos++;
                // Files are scoped to the user's active domain, falling back to the user's home
                // domain when none is active.
                Domain UserDomain = User.getThreadUser().getActiveDomain();
                if (UserDomain == null)
                {
                    UserDomain = User.getThreadUser().getDomain();
                }

                obj[pos] = new Long(UserDomain.getOid());

                String boolStr = " AND (";
                // Builds an OR chain of product codes, so two families give "(m_nType = ? AND
                // m_lOwnerId = ?) AND (m_nProductCode = ? OR m_nProductCode = ?)".
                for (Iterator iter = prodFamilies.iterator(); iter.hasNext();)
                {
                    pos++;
                    nProdFamily = (Integer) iter.next();
                    szWhere += boolStr + "m_nProductCode = ?";
                    obj[pos] = new Integer(nProdFamily);
                    boolStr = " OR ";
                }
                
                // With no product families the clause ends as " )" after the owner test with no
                // opening parenthesis, and the query fails and is logged.
                szWhere += ")";
                filesfound = FileRecord.findAll(transaction,
                                                szWhere,
                                                obj);
            }
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT,
                           "Exception",
                           ex);
        }
        
        return filesfound;

    }

    /**
     * Find a unit in the given list of DiscoveredUnits that has an address that is equal to the
     * 'szIpAddress' parameter.
     * 
     * @param szIpAddress
     *            the address of the unit to find
     * @param listDiscoveredUnits
     *            the list of DiscoveredUnits to search through
     * @return the DiscoveredUnit in the list that has the given address, or null if no such unit if
     *         found
     */
    private DiscoveredUnit findUnit(String szIpAddress, List listDiscoveredUnits)
    {
        Iterator iter = listDiscoveredUnits.iterator(); 
        while (iter.hasNext()) 
        { 
           DiscoveredUnit du = (DiscoveredUnit) iter.next(); 
           // Comparing from szIpAddress means a unit whose address is null is passed over instead
           // of throwing.
           if (szIpAddress.equals(du.getAddress())) 
           { 
              return du; 
           } 
        }

        return null;
    }

    /**
     * Get a list of DiscoveredUnits that have been selected by the user. The selected DiscoveredUnits
     * must then be presented to "apply configuration template" on
     * 
     * @param szSelectedIds
     *            a string containing the addresses of the selected DiscoveredUnits
     * @param listDiscoveredUnits
     *            the list of DiscoveredUnits to search through
     * @return the selected DiscoveredUnits in a list
     */
    private List<DiscoveredUnit> getSelectedUnits(String szSelectedIds, List listDiscoveredUnits)
    {
        List listUnits = new ArrayList();

        // Empty tokens between repeated commas are skipped by StringTokenizer, so ",,a" yields
        // just "a".
        StringTokenizer st = new StringTokenizer(szSelectedIds,
                                                 ",");
        while (st.hasMoreTokens())
        {
            String szSelectedId = st.nextToken();
            DiscoveredUnit du = findUnit(szSelectedId,
                                         listDiscoveredUnits);

            if (du != null)
            {
                listUnits.add(du);
            }
        }

        return listUnits;
    }
}
