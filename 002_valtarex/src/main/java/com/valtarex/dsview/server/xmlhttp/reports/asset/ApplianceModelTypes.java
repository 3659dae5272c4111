/*
 * Builds an XML report that counts the units of the current user's active domain by model display
 * name. After a rights check it loads the domain's units and keeps those in category 1 or 3. It
 * then drops appliances whose display type matches a fixed set of localized display types and
 * tallies the rest in a map keyed by lower-cased name. Each tally becomes an item element with a
 * name and a count. The items sit beneath an items element that also carries the localized title,
 * the column labels and a flag asking for totals.
 */
package com.valtarex.dsview.server.xmlhttp.reports.asset;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;
import com.google.inject.Inject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ApplianceModelTypes {
    /**
     * Injected statically and used for the unit lookup and the category checks, so it must be set
     * before request is called.
     */
    @Inject
    protected static TransactionManager tranz;

    /**
     * Processes the appliance model types request. Returns the number of units grouped by model.
     *
     * @param eParams
     *            The XML request.
     *
     * @return The XML response.
     */
    public static Element request(Element eParams) throws CredentialException, IOException {
        Trace.logInfo("ApplianceModelTypes:request", "Entry.");
        String DISPLAY_NAME_KEY = "displayName";
        String COUNT_KEY = "count";

        Connection dbConn = null;

        try {
            Trace.logInfo("ApplianceModelTypes:request", "Checking User");

            User user = User.getThreadUser();

            // The thread user must exist and hold domain right 11; otherwise the request fails
            // with CredentialException before any database work.
            if ((user == null) || !user.getDomainRights().hasRight(11)) {
                throw new CredentialException();
            }

            Trace.logInfo("ApplianceModelTypes:request", "User is authorized");

            ResourceBundle rb = DSViewI18n.getResourceBundle();
            DSViewI18n.getLocale();

            Trace.logInfo("ApplianceModelTypes:request", "Create blank XML document");

            Document doc = XmlHelper.createDocument("root");
            Element elementItems = XmlHelper.createChildElement(doc.getDocumentElement(), "items");
            XmlHelper.createChildValue(elementItems, "title", rb.getString(
                    "reports.asset.main.appliancemodels.page.title"));
            XmlHelper.createChildValue(elementItems, "namelabel", rb.getString(
                    "reports.asset.main.appliancemodels.page.namelabel"));
            XmlHelper.createChildValue(elementItems, "valuelabel", rb.getString(
                    "reports.asset.main.appliancemodels.page.valuelabel"));
            XmlHelper.createChildValue(elementItems, "showtotals", "true");

            Trace.logInfo("ApplianceModelTypes:request", "Get list of all units");

            // The active domain id is read from the thread user again, the same user checked
            // above.
            List listUnits = Unit.findAllByDomainId(tranz,User.getThreadUser().getActiveDomainId());

            ArrayList<String> arrPMPDUList = new ArrayList<String>();

            // These localized display types are trimmed and lower-cased so that the lower-cased
            // unit display type below matches them whatever the case or surrounding spaces in the
            // bundle.
            arrPMPDUList.add(rb.getString("unit.displayType.121").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.122").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.123").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.124").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.125").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.126").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.127").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.129").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.130").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.131").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.132").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.133").trim().toLowerCase());
            arrPMPDUList.add(rb.getString("unit.displayType.134").trim().toLowerCase());

            Map nameMap = new HashMap();

            Trace.logInfo("ApplianceModelTypes:request", "Processing each of the units");

            for (Iterator iter = listUnits.iterator(); iter.hasNext(); ) {
                Unit unit = (Unit) iter.next();

                // A unit is counted if it is in category 1 or category 3; a unit in neither is
                // skipped.
                if (!unit.isCategory(tranz, 1) &&
                        !unit.isCategory(tranz, 3)) {
                    continue;
                }

                String szDisplayName = unit.getDisplayType();

                // A missing display type is counted under an empty name rather than dropped.
                if (szDisplayName == null) {
                    szDisplayName = "";
                }

                szDisplayName = szDisplayName.trim();

                //Make it case insensitive to avoid separate entry for each case.
                String szLcDisplayName = szDisplayName.toLowerCase();

                //Ignore all pdu's added to DSView for this report.
                if(unit.isAppliance() && arrPMPDUList.contains(szLcDisplayName))
                    continue;

                // Names that differ only in case share one entry, and the name shown is the
                // trimmed form from the first unit seen. For example, units typed "ModelA" and
                // "modela " give one item named "ModelA" with count 2.
                Map propMap = (Map) nameMap.get(szLcDisplayName);

                if (propMap == null) {
                    propMap = new HashMap();
                    propMap.put(DISPLAY_NAME_KEY, szDisplayName);
                    propMap.put(COUNT_KEY, new Long(1));
                    nameMap.put(szLcDisplayName, propMap);
                } else {
                    // Long is immutable, so the count is replaced with a new value one higher.
                    propMap.put(COUNT_KEY,
                        new Long(((Long) propMap.get(COUNT_KEY)).longValue() + 1));
                }
            }

            // Items come out in HashMap iteration order, which is unspecified, so the client gets
            // no fixed order.
            for (Iterator iter = nameMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                Map propMap = (Map) mapEntry.getValue();

                Element elementItem = XmlHelper.createChildElement(elementItems, "item");

                String szName = (String) propMap.get(DISPLAY_NAME_KEY);

                XmlHelper.createChildValue(elementItem, "name", szName);
                XmlHelper.createChildValue(elementItem, "value",
                    String.valueOf(((Long) propMap.get(COUNT_KEY)).longValue()));
            }
            Trace.logInfo("ApplianceModelTypes:request",
                "Returning XML Document with model types");

            return doc.getDocumentElement();
        } catch (SQLException sqle) {
            Trace.logError("ApplianceModelTypes:request", "SQL ERROR " + sqle.getMessage());
            throw new IOException(sqle.getMessage());
        }
    }
}
