/*
 * Builds an XML report counting started sessions per unit in the requesting user's active domain.
 * After the same rights check as the other usage reports, it fetches every session-started audit
 * entry for the domain, with no date filter. It tallies the entries in a map keyed by each entry's
 * unit, then writes one item per unit with the unit name and its count.
 */
package com.valtarex.dsview.server.xmlhttp.reports.usage;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  FreqAccessed generates a report of the number of times
 *  sessions are started for each unit
 */
public class FreqAccessed {


    /**
     * Handles the report request
     * 
     * @param eParams XML Object that contains the parameters
     * @return XML Object that contains the return values
     * @exception IOException IO Exception
     * @exception CredentialException no user or user lacks the reporting right
     */
    public static Element request(Element eParams) throws CredentialException, IOException
    {
        Trace.logInfo("FreqAccessed:request", "Entry.");

        try
        {
            // Check users access rights
            Trace.logInfo("FreqAccessed:request", "Checking User");
            User user = User.getThreadUser();
            // Requires a thread user holding domain right 11; otherwise CredentialException is
            // thrown before any query.
            if ((user == null) || (user.getDomainRights().hasRight(11) == false))
                throw new CredentialException();
            Trace.logInfo("FreqAccessed:request", "User is authorized");

            
            //Localize
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            DSViewI18n.getLocale();

            // Create blank XML document
            Trace.logInfo("FreqAccessed:request", "Create blank XML document");
            Document doc = XmlHelper.createDocument("root");
            Element elementItems = XmlHelper.createChildElement(doc.getDocumentElement(), "items");

            XmlHelper.createChildValue(elementItems, "title", rb.getString("reports.usage.main.freqaccessed.page.title"));
            XmlHelper.createChildValue(elementItems, "namelabel", rb.getString("reports.usage.main.freqaccessed.page.namelabel"));
            XmlHelper.createChildValue(elementItems, "valuelabel", rb.getString("reports.usage.main.freqaccessed.page.valuelabel"));
            
            
            // Get list of all session started events 
            Trace.logInfo("FreqAccessed:request", "Get list of all session started events");
            // All session-started entries for the active domain over the whole audit log, not just
            // a recent period.
            List list = AuditLogEntry.findAll(
                           "m_nEventId = ? AND " + 
                           "m_nCategory = ? AND " +
                            "m_lDomainId = ?"
                           ,new Object[] {
                                new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                                new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                                new Long(User.getThreadUser().getActiveDomainId())});

            // Walk list
            Trace.logInfo("FreqAccessed:request", "Walk list of  session started events");
            // Maps each Unit to its running count as a Long; grouping follows Unit's equals and
            // hashCode.
            HashMap map = new HashMap();
            for(Iterator iter = list.iterator(); iter.hasNext(); )
            {   
                AuditLogEntry entry = (AuditLogEntry)iter.next();
                Unit unit = entry.getUnit();
                // Entries with no unit are left out of the report.
                if (unit == null)
                    continue;
                // First sighting of a unit starts at 1; later ones replace the stored Long with
                // one that is larger by one.
                Long longCount = (Long)map.get(unit);
                if (longCount == null )
                    longCount = new Long(1);
                else
                    longCount = new Long(longCount.longValue() + 1);
                
                Trace.logInfo("FreqAccessed:request", "Update map for unit " + unit.getName() + " to " + longCount);
                map.put(unit, longCount);
             }
            
            // Walk map entries
            Trace.logInfo("FreqAccessed:request", "Now walk map to see how many times accessed");
            // Items come out in HashMap iteration order, so they are not sorted by name or count;
            // each unit appears once.
            for(Iterator iter = map.keySet().iterator(); iter.hasNext(); )
            {
                Unit unit = (Unit)iter.next();
                Long longCount = (Long)map.get(unit);
                
                // Add into XML
                Element elementItem = XmlHelper.createChildElement(elementItems, "item");
                // String concatenation writes "null" if a unit has no name.
                XmlHelper.createChildValue(elementItem, "name", "" + unit.getName());
                XmlHelper.createChildValue(elementItem, "value", "" + longCount.longValue());
            }
            
            // Return XML Document
            Trace.logInfo("FreqAccessed:request", "Returning XML Document with port types");
            return doc.getDocumentElement();

        }
        catch (SQLException sqle)
        {
            // Database errors are logged and rethrown as IOException carrying only the message
            // text.
            Trace.logError("FreqAccessed:request", "SQL ERROR " + sqle.getMessage());
            throw new IOException(sqle.getMessage());
        }
    }    
    
}
