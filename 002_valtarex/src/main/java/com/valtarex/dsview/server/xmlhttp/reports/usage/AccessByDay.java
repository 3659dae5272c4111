/*
 * Builds an XML chart report of how many sessions were started in the user's active domain on each
 * day, newest day first. request checks the caller's rights and creates the document with a title
 * and labels. It then fills one item per calendar day for the last N days (7 unless the parameters
 * ask otherwise), or hands a custom start/end range to byDateRange. Every count is the difference
 * of two cumulative counts: session-started events strictly before a later instant minus those
 * before an earlier one. getNumOfEventsOnTime and addXMLEntry are the shared helpers for that
 * difference and for the XML output. byDateRange_old is a second, hour-labelled way of slicing a
 * range into 24-hour steps back from the end time.
 */
package com.valtarex.dsview.server.xmlhttp.reports.usage;

import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.security.auth.login.CredentialException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  AccessByDay generates a report of the accesses per day
 *  It performs all of the following:
 * 
 *    Checks the user's credentials (must have the reporting right)
 *    Gets the number of Session Started events for each of the requested days (7 by default)
 *    Returns the number of access by time in an XML Document
 */
public class AccessByDay {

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
        Trace.logInfo("AccessByDay:request", "Entry.");

        try
        {
            // Check users access rights
            Trace.logInfo("AccessByDay:request", "Checking User");
            // The calling thread must have a user, and that user's domain rights must include
            // right 11; otherwise CredentialException is thrown before any document or query is
            // made.
            User user = User.getThreadUser();
            if ((user == null) || (user.getDomainRights().hasRight(11) == false))
                throw new CredentialException();
            Trace.logInfo("AccessByDay:request", "User is authorized");

            
            //Localize
            ResourceBundle rb = DSViewI18n.getResourceBundle();
            DSViewI18n.getLocale();

            // Create blank XML document
            Trace.logInfo("AccessByDay:request", "Create blank XML document");
            // The result is a "root" element holding a "defaultchart" hint of COLUMN and an
            // "items" element; every item appended below goes into "items", after its title and
            // label values.
            Document doc = XmlHelper.createDocument("root");
            XmlHelper.createChildValue(doc.getDocumentElement(), "defaultchart", "COLUMN");
            Element elementItems = XmlHelper.createChildElement(doc.getDocumentElement(), "items");

            XmlHelper.createChildValue(elementItems, "title", rb.getString("reports.usage.main.accessbyday.page.title"));
            XmlHelper.createChildValue(elementItems, "namelabel", rb.getString("reports.usage.main.accessbyday.page.namelabel"));
            XmlHelper.createChildValue(elementItems, "valuelabel", rb.getString("reports.usage.main.accessbyday.page.valuelabel"));
            
            // Get calendar for current date 
            Trace.logInfo("AccessByDay:request", "Get Calendar for current date");
            // Calendar.getInstance gives the current time in the default zone. Setting HOUR_OF_DAY
            // to 24 relies on lenient field handling, which rolls it to 00:00 of the next day,
            // e.g. 3/15 14:20 becomes 3/16 00:00.
            Calendar cal1 = Calendar.getInstance();

            // Set time to midnight tonight
            // This is so when we query for "before midnight tonight", we ensure that the events are counted for the current day
            cal1.set(Calendar.HOUR_OF_DAY, 24);
            cal1.set(Calendar.MINUTE, 0);
            cal1.set(Calendar.SECOND, 0);
            cal1.set(Calendar.MILLISECOND, 0);
            Trace.logInfo("AccessByDay:request", "" + cal1.toString());

            // Without parameters, or with an unrecognised requestType, the report covers 7 days.
            int nDays = 7;
            if(eParams != null)
            {
                // Only the values "NumberOfDays" and "CustomDays" change the behaviour; both
                // comparisons run, so the order of the two checks does not matter.
                String szReqType = XmlHelper.getChildValue(eParams, "requestType");
            
                if(szReqType.equals("NumberOfDays"))
                {
                    String szDays = XmlHelper.getChildValue(eParams,"days");
                
                    try
                    {
                        // A non-numeric "days" value falls back to 7; zero or a negative number is
                        // accepted and makes the loop below add no items.
                        nDays = Integer.valueOf(szDays).intValue();
                    }
                    catch(Exception ec)
                    {
                        nDays = 7;
                    }
                }
            
                // A custom range is filled entirely by byDateRange, and the document is returned
                // at once, so the last-N-days loop is skipped.
                if(szReqType.equals("CustomDays"))
                {
                    String szStart = XmlHelper.getChildValue(eParams, "start");
                    String szEnd = XmlHelper.getChildValue(eParams, "end");
                
                    byDateRange(elementItems, szStart, szEnd);
                    return doc.getDocumentElement();
                }
            }
            
            Trace.logInfo("AccessByDay:request", "Walking last 7 days...");
            // Walk the requested number of days
            for (int n = 0; n < nDays; n++)
            {
                // Cumulative count of session-started events strictly before cal1, the end of the
                // day being reported; on the first pass this is tonight's midnight.
                List list = AuditLogEntry.findAll(
                               "m_lEventDate < ? AND " +
                               "m_nEventId = ? AND " + 
                               "m_nCategory = ? AND " +
                                "m_lDomainId = ?"
                               ,new Object[] {
                                    cal1.getTime(), 
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                                    new Long(User.getThreadUser().getActiveDomainId())});
                // A null result from findAll counts as zero events.
                int nNow = 0;
                if (list != null)
                    nNow = list.size();

                //Store the To Date
                String szToDate = "" + cal1.getTimeInMillis();
                Trace.logInfo("AccessByDay:request", "To Date=" + szToDate);

                
                //Get the From Date
                cal1.add(Calendar.DATE, -1); //Remove 1 Day

                // After the one-day step back, cal1 is 00:00 of the day being reported, and it
                // stays there to become the upper bound of the next, earlier day.
                String szFromDate = "" + cal1.getTimeInMillis();
                Trace.logInfo("AccessByDay:request", "From Date=" + szFromDate);
                
                //Get the Date String
                int nMonth = cal1.get(Calendar.MONTH);
                // Calendar.MONTH is zero-based, so one is added to get the usual month number.
                nMonth++;
                int nDayOfMonth = cal1.get(Calendar.DAY_OF_MONTH);
                // Label is month/day without zero padding, e.g. "3/15", and uses the start-of-day
                // date, which is the day the count belongs to.
                String szDate = nMonth + "/" + nDayOfMonth;
                

                // Get all events up to the start of this day
                Trace.logInfo("AccessByDay:request", "Getting Session Started Audit entries");
                // Same query as above, but bounded by the start of the day, giving all events
                // before the day begins.
                List listPrev = AuditLogEntry.findAll(
                               "m_lEventDate < ? AND " +
                               "m_nEventId = ? AND " + 
                               "m_nCategory = ? AND " +
                                "m_lDomainId = ?"
                               ,new Object[] {
                                    cal1.getTime(), 
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                                    new Long(User.getThreadUser().getActiveDomainId())});
                int nValuePrev = 0;
                if (listPrev != null)
                {
                    nValuePrev = listPrev.size();
                    Trace.logInfo("AccessByDay:request", "Prevoius value was " + nValuePrev);
                }

                // Events inside the day from 00:00 up to the next midnight, e.g. 120 events before
                // 3/16 00:00 minus 95 before 3/15 00:00 gives 25 for "3/15".
                int nValue = nNow - nValuePrev;
                Trace.logInfo("AccessByDay:request", nValue + " Entries Found");

                // Add into XML
                Element elementItem = XmlHelper.createChildElement(elementItems, "item");
                // Items are appended in loop order, so the first item is today and later items go
                // further back.
                XmlHelper.createChildValue(elementItem, "name", szDate);
                XmlHelper.createChildValue(elementItem, "value", "" + nValue);


             }

            // Return XML Document
            Trace.logInfo("AccessByDay:request", "Returning XML Document with access info");
            return doc.getDocumentElement();

        }
        catch (SQLException sqle)
        {
            // Database errors are logged and rethrown as IOException carrying only the message
            // text.
            Trace.logError("AccessByDay:request", "SQL ERROR " + sqle.getMessage());
            throw new IOException(sqle.getMessage());
        }
    }    

    // Counts the Session Started events before the given time in the active domain
    private static int getNumOfEventsOnTime (Calendar cal) throws Exception
    {
    	// Returns the number of session-started events in the thread user's active domain whose
    	// date is strictly before cal's time; the count is the size of the returned list, and a
    	// null list counts as zero. Callers subtract two such counts to get the events in a
    	// half-open interval.
    	int nNow = 0;
        List list = AuditLogEntry.findAll(
                "m_lEventDate < ? AND " +
                "m_nEventId = ? AND " + 
                "m_nCategory = ? AND " +
                 "m_lDomainId = ?"
                ,new Object[] {
                     cal.getTime(), 
                     new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                     new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                     new Long(User.getThreadUser().getActiveDomainId())});
         if (list != null)
             nNow = list.size();
         
         return nNow;
    }
    
    /**
     * Appends one "item" element with the given label as "name" and the count as its decimal text
     * in "value".
     */
    private static void addXMLEntry(Element elementItems, String szDate, int nValue)
    {
        // Add into XML
        Element elementItem = XmlHelper.createChildElement(elementItems, "item");
        XmlHelper.createChildValue(elementItem, "name", szDate);
        XmlHelper.createChildValue(elementItem, "value", "" + nValue);
    }
    
    /**
    * Calc number of events by the day in the given range
    */
    public static void byDateRange(Element elementItems, String szStart, String szEnd) throws IOException
    {
        // Get calendar for current date 
        Trace.logInfo("AccessByDay:byDateRange", "Get Calendar for current date");
        // The calendar is moved back step by step from the end time; its position after each step
        // is both the lower bound of one entry and the upper bound of the next, older one.
        Calendar cal = Calendar.getInstance();

        try
        {
        	// szStart and szEnd are epoch milliseconds sent as text. If either cannot be parsed,
        	// an error is logged and that bound, and any not yet parsed, stays 0.
        	float fStart = 0;
            float fEnd = 0;
        	int nValue = 0;
        	int nNow = 0;
        	int nValuePrev = 0;

        	try
            {
        	    fStart = (Float.valueOf(szStart)).floatValue();
                fEnd = (Float.valueOf(szEnd)).floatValue();
            }
            catch(Exception nfe)
            {
                Trace.logError("AccessByDay:byDateRange", "Invalid date format");
            }
            
            // Labels in this method are zero-padded month/day, e.g. "03/12", with no time part.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
            
            //Set the end day
            cal.setTimeInMillis((long)fEnd);
            // The first entry is labelled with the end date and uses the count of events before
            // the end time as its upper total.
            String szDate = sdf.format(cal.getTime());
            nNow = getNumOfEventsOnTime(cal);
            
            // Move to one second before midnight at the start of the end day
            cal.setTime((new GregorianCalendar(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH),
                    0, 0)).getTime());
            
            // Entry boundaries fall one second before midnight, i.e. at 23:59:59 of each day
            // before the end day.
            cal.add(Calendar.SECOND, -1);
            // If that boundary is not after the start, the whole range lies within the end day,
            // and one entry is written covering start up to end.
            if (cal.getTimeInMillis() <= fStart)
            {
                // Range inside the end day: a single entry from the start up to the end time
                cal.setTimeInMillis((long)fStart);
                addXMLEntry(elementItems, szDate, nNow - getNumOfEventsOnTime(cal));
                return;
            }
            // Events before the boundary; the difference gives the first, partial entry from
            // 23:59:59 of the previous day up to the end time.
            nValuePrev = getNumOfEventsOnTime(cal);
            
            nValue = nNow - nValuePrev;
            addXMLEntry(elementItems, szDate, nValue);
                     
            // fTemp tracks where cal is in milliseconds, for comparison with the start.
            float fTemp = cal.getTimeInMillis();
      		
            
            // Each pass reports one whole day from the previous day's 23:59:59 up to cal, labelled
            // with cal's date. E.g. start 3/10 12:00 and end 3/12 15:00 give "03/12" for the
            // partial end day, "03/11" from the loop, then the loop reaches 3/9 23:59:59 and
            // stops.
            while(fTemp > fStart)
      		{
                nNow = getNumOfEventsOnTime(cal);
      			
            	szDate = sdf.format(cal.getTime());
                // Get all events up to one day earlier
                cal.add(Calendar.DATE, -1);
                nValuePrev = getNumOfEventsOnTime(cal);
                
      			nValue = nNow - nValuePrev;

      			fTemp = cal.getTimeInMillis();
      			
      			// A step that goes back to or past the start is not written, because that day is
      			// only partly inside the range and is handled after the loop.
      			if(fTemp > fStart)
      			{
                    addXMLEntry(elementItems, szDate, nValue);
      			}
      		}

            //Last Value only needs to be scanned from Start to now

            //Rollback one day since the subract above
            cal.add(Calendar.DATE, 1);
            
            // Cumulative count at the last boundary that is still after the start, e.g. 3/10
            // 23:59:59 in the example above.
            nNow = getNumOfEventsOnTime(cal);
            
            //Update the calendar with the Start
            cal.setTimeInMillis((long)fStart);
            // The final entry runs from the exact start time up to that boundary and is labelled
            // with the start date, e.g. "03/10".
            nValuePrev = getNumOfEventsOnTime(cal);
            
            nValue = nNow - nValuePrev;
            szDate = sdf.format(cal.getTime());
            // Entries run newest first. A range inside one day returns earlier with a single
            // entry.
            addXMLEntry(elementItems, szDate, nValue);
        }
        catch (SQLException sqle)
        {
            Trace.logError("AccessByDay:request", "SQL ERROR " + sqle.getMessage());
            throw new IOException(sqle.getMessage());
        }
        catch (Exception e)
        {
            // Any exception other than SQLException is logged and swallowed, so the caller gets
            // whatever items were added before the failure.
            Trace.logError("AccessByDay:request", "Exception " + e.getMessage());
        }
    }    
    
    
    /**
    * Calc number of events by the day in the given range, with the partial remainder day as a separate entry
    */
    public static void byDateRange_old(Element elementItems, String szStart, String szEnd) throws IOException
    {
        // 86,400,000 ms in one day; the range is cut into 24-hour steps counted back from the end
        // time, not into calendar days.
        long msecDay = 1000 * 60 * 60 * 24; 

        
        // Get calendar for current date 
        Trace.logInfo("AccessByDay:byDateRange", "Get Calendar for current date");
        Calendar cal = Calendar.getInstance();

        try
        {
            float fStart = 0;
            float fEnd = 0;
            try
            {
                fStart = (Float.valueOf(szStart)).floatValue();
                fEnd = (Float.valueOf(szEnd)).floatValue();
            }
            catch(Exception nfe)
            {
                Trace.logError("AccessByDay:byDateRange", "Invalid date format");
            }
            
            // Range length in days: its integer part is the number of full 24-hour entries and the
            // fraction is what remains, e.g. 2.5 days gives two full entries and a 0.5 remainder.
            float fDays = (fEnd - fStart)/ msecDay;
            int nDays = (int)fDays;
            
            //Calc the ending slice (how many hours) that overlap with a day
            fDays = fDays - nDays;
            
            //Set the end day
            cal.setTimeInMillis((long)fEnd);
            
            
                        
            int nNow = 0;
             
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd hh:mm a");
            
            // Each pass counts events in the 24 hours before cal, then moves cal back one day. The
            // label is the earlier end of that span as "MM/dd hh:mm a".
            for (int n = 0; n < nDays; n++)
            {
                List list = AuditLogEntry.findAll(
                               "m_lEventDate < ? AND " +
                               "m_nEventId = ? AND " + 
                               "m_nCategory = ? AND " +
                                "m_lDomainId = ?"
                               ,new Object[] {
                                    cal.getTime(),
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                                    new Long(User.getThreadUser().getActiveDomainId())});
                nNow = 0;
                if (list != null)
                    nNow = list.size();

                //Store the To Date
                String szToDate = "" + cal.getTimeInMillis();
                Trace.logInfo("AccessByDay:byDateRange", "To Date=" + szToDate);

                
                //Get the From Date
                cal.add(Calendar.DATE, -1); //Remove 1 Day

                String szFromDate = "" + cal.getTimeInMillis();
                Trace.logInfo("AccessByDay:byDateRange", "From Date=" + szFromDate);
                
                //Get the Date String
                int nMonth = cal.get(Calendar.MONTH);
                nMonth++;
                int nDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                
                int nHour = cal.get(Calendar.HOUR);
                int nMinute = cal.get(Calendar.MINUTE);
                int nSecond = cal.get(Calendar.SECOND);
                
                // The label shows the start of the 24-hour span, since cal has already been moved
                // back.
                String szDate = sdf.format(cal.getTime());
                

                // Get all events up to one day earlier
                Trace.logInfo("AccessByDay:byDateRange", "Getting Session Started Audit entries");
                List listPrev = AuditLogEntry.findAll(
                               "m_lEventDate < ? AND " +
                               "m_nEventId = ? AND " + 
                               "m_nCategory = ? AND " +
                                "m_lDomainId = ?"
                               ,new Object[] {
                                    cal.getTime(),
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                                    new Long(User.getThreadUser().getActiveDomainId())});
                int nValuePrev = 0;
                if (listPrev != null)
                {
                    nValuePrev = listPrev.size();
                    Trace.logInfo("AccessByDay:byDateRange", "Prevoius value was " + nValuePrev);
                }

                int nValue = nNow - nValuePrev;
                Trace.logInfo("AccessByDay:byDateRange", nValue + " Entries Found");

                // Add into XML
                Element elementItem = XmlHelper.createChildElement(elementItems, "item");
                XmlHelper.createChildValue(elementItem, "name", szDate);
                XmlHelper.createChildValue(elementItem, "value", "" + nValue);
             }
            //Have a remainder day
            if(fDays > 0)
            {
                // szEndTime is only filled when there are no full days, so the single entry can
                // show both ends of the range.
                String szEndTime = "";
                // With no full day, nNow is counted at the end time here; otherwise nNow keeps the
                // value set in the loop's last pass.
                if(nDays == 0)
                {
                    cal.setTimeInMillis((long)fEnd);
                    int nHour = cal.get(Calendar.HOUR);
                    int nMinute = cal.get(Calendar.MINUTE);
                    int nSecond = cal.get(Calendar.SECOND);
                    //<MM/DD HH:MM AM/PM>
                    szEndTime = sdf.format(cal.getTime());

                    Trace.logInfo("AccessByDay:byDateRange", "Getting Session Started Audit entries");
                    List list = AuditLogEntry.findAll(
                                   "m_lEventDate < ? AND " +
                                   "m_nEventId = ? AND " + 
                                   "m_nCategory = ? AND " +
                                    "m_lDomainId = ?"
                                   ,new Object[] {
                                        cal.getTime(),
                                        new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                                        new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                                        new Long(User.getThreadUser().getActiveDomainId())});
                    nNow = 0;
                    if (list != null)
                        nNow = list.size();
                }
                
                // The remainder entry subtracts the count of events before the exact start time.
                cal.setTimeInMillis((long)fStart);
                Trace.logInfo("AccessByDay:byDateRange", "Getting Session Started Audit entries");
                List listPrev = AuditLogEntry.findAll(
                               "m_lEventDate < ? AND " +
                               "m_nEventId = ? AND " + 
                               "m_nCategory = ? AND " +
                                "m_lDomainId = ?"
                               ,new Object[] {
                                    cal.getTime(), 
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getEventId()),
                                    new Integer(AuditEvent.EVENT_SESSION_STARTED.getCategory()),
                                    new Long(User.getThreadUser().getActiveDomainId())});
                int nValuePrev = 0;
                if (listPrev != null)
                {
                    nValuePrev = listPrev.size();
                    Trace.logInfo("AccessByDay:byDateRange", "Prevoius value was " + nValuePrev);
                }

                int nValue = nNow - nValuePrev;
                Trace.logInfo("AccessByDay:byDateRange", nValue + " Entries Found");
                
                //Get the Date String
                int nMonth = cal.get(Calendar.MONTH);
                nMonth++;
                int nDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                
                int nHour = cal.get(Calendar.HOUR);
                int nMinute = cal.get(Calendar.MINUTE);
                int nSecond = cal.get(Calendar.SECOND);
                
                String szDate = sdf.format(cal.getTime()); //MM/DD HH:MM AM/PM
                // E.g. a 6-hour range gives one item named like "03/10 09:00 AM - 03/10 03:00 PM".
                if(nDays == 0)
                    szDate += " - " + szEndTime;
                // Add into XML
                Element elementItem = XmlHelper.createChildElement(elementItems, "item");
                XmlHelper.createChildValue(elementItem, "name", szDate);
                XmlHelper.createChildValue(elementItem, "value", "" + nValue);
            
            }

        }
        catch (SQLException sqle)
        {
            // Database errors become IOException with the same message; other runtime exceptions
            // are not caught here.
            Trace.logError("AccessByDay:request", "SQL ERROR " + sqle.getMessage());
            throw new IOException(sqle.getMessage());
        }
    }
    
}
