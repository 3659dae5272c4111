/*
 * Persistent notification whose event list and unit-group list are comma-separated strings that
 * may exceed the 1024-character base field. Each setter first deletes the existing extension rows
 * of its type, then stores a short string directly or splits a long one. When split, the first
 * comma-bounded piece goes into the base field and the rest into EmailNotificationExtension rows
 * tagged with the type and this notification's oid. The getters rebuild the full string by
 * appending each matching extension after a comma. The oid for those rows comes from generateOid,
 * which gives an unsaved object the same value on every call.
 */
package com.valtarex.dsview.server.model;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("EmailNotification")
public class EmailNotification extends AbstractEmailNotification {
    
    /**
     * Oid handed out by generateOid before this object has one of its own; it stays -1 until the
     * first call. Not persisted.
     */
    @Transient
    private long m_lPreviousGeneratedOid = -1;
    
    /**
     * @return a string of notify events
     */ 
    @Override
    public String getNotifyEvents() {
        Trace.logInfo("EmailNotification" ,"in getNotifyEvents");
        // A database failure yields an empty string instead of an exception.
        try {
            return getNotifyData(EmailNotificationExtension.TYPE_EVENTS);
        }
        catch (SQLException sqle) {
            return "";
        }
    }
        
    /**
     * @return a string of notify unit groups
     */ 
    @Override
    public String getNotifyUnitGroups() {
        Trace.logInfo("EmailNotification" ,"in getNotifyUnitGroups");
        try {
            return getNotifyData(EmailNotificationExtension.TYPE_UNIT_GROUPS);
        }
        catch (SQLException sqle) {
            return "";
        }
    }
    
    private String getNotifyData(int nType) throws SQLException {
        Trace.logInfo("EmailNotification" ,"in getNotifyData type = " + nType);
        String szNotifyData = null;
        // Starts from the base field, then appends each extension of the same type in list order.
        // For example, base a,b plus extension c,d gives a,b,c,d.
        if (nType == EmailNotificationExtension.TYPE_EVENTS)
            szNotifyData = super.getNotifyEvents();        
        
        if (nType == EmailNotificationExtension.TYPE_UNIT_GROUPS)
            szNotifyData = super.getNotifyUnitGroups();        
        
        List listOfExts = super.getEmailNotificationExtensions();
        Iterator iter = listOfExts.iterator();
        while (iter.hasNext()) {
            EmailNotificationExtension ene = (EmailNotificationExtension)iter.next();
            if(ene.getType() == nType)
                szNotifyData += "," + ene.getNotifyExtension();
        }
        return szNotifyData;
    }
        
    /**
     * @param szNotifyUnitGroups
     * Set a string of notify unit groups
     */ 
    @Override
    public void setNotifyUnitGroups(String szNotifyUnitGroups) {
        Trace.logInfo("EmailNotification" ,"in setNotifyUnitGroups data = " + szNotifyUnitGroups);
        if (szNotifyUnitGroups == null) {
            throw new IllegalArgumentException("NotifyUnitGroups cannot be null.");
        }

        // An oid of -1 marks an unsaved object, which has no stored extensions to clear. For a
        // saved object, old rows of this type are deleted first so that a later read doesn't
        // append stale pieces after the new value.
        if (getOid() != -1) {
            try {
                List listOfExts = getEmailNotificationExtensions();
                Iterator iter = listOfExts.iterator();
                while (iter.hasNext()) {
                    EmailNotificationExtension ene = (EmailNotificationExtension)iter.next();
                    int nType = ene.getType();
                    if (nType == EmailNotificationExtension.TYPE_UNIT_GROUPS) {
                        ene.delete();
                    }
                }
            } catch (SQLException sqle) {
               throw new IllegalArgumentException(
                    "Got SQLException in setNotifyUnitGroups() getting extensions: " + sqle);
            }
        }
                
        // A string of exactly 1024 characters still goes straight into the base field; only longer
        // strings are split.
        if (szNotifyUnitGroups.length() > 1024) {
            // Saving the data in database
            try {
                setNotifyData(szNotifyUnitGroups, EmailNotificationExtension.TYPE_UNIT_GROUPS);
            }
            catch (SQLException sqle) {
                 throw new IllegalArgumentException(
                     "Got SQLException in setNotifyUnitGroups(): " + sqle);
             }
        }
        else
            super.setNotifyUnitGroups(szNotifyUnitGroups);
    }
    
    /**
     * @param szNotifyEvents
     * Set a string of notify events
     */ 
    @Override
    public void setNotifyEvents(String szNotifyEvents) {
        Trace.logInfo("EmailNotification" ,"in setNotifyEvents data = " + szNotifyEvents);
        if (szNotifyEvents == null) {
            throw new IllegalArgumentException("NotifyEvents cannot be null.");
        }
        if (getOid() != -1) {
            try {
                List listOfExts = getEmailNotificationExtensions();
                Iterator iter = listOfExts.iterator();
                while (iter.hasNext()) {
                    EmailNotificationExtension ene = (EmailNotificationExtension)iter.next();
                    int nType = ene.getType();
                    if (nType == EmailNotificationExtension.TYPE_EVENTS) {
                        ene.delete();
                    }
                }
            } catch (SQLException sqle) {
               throw new IllegalArgumentException(
                    "Got SQLException in setNotifyEvents() getting extensions: " + sqle);
            }
        }
        
        // Same split rule as setNotifyUnitGroups, applied to the event list.
        if (szNotifyEvents.length() > 1024) {
            // Saving the data in database
            try {
                setNotifyData(szNotifyEvents, EmailNotificationExtension.TYPE_EVENTS);
            }
            catch (SQLException sqle) {
                 throw new IllegalArgumentException(
                     "Got SQLException in setNotifyEvents(): " + sqle);
             }
        }
        else
            super.setNotifyEvents(szNotifyEvents);
    }
        
    private void setNotifyData(String szNotifyEvents, int nType) throws SQLException {
        Trace.logInfo("EmailNotification" ,"in setNotifyData type = " + nType);
        try {

            transaction.begin();

            // All pieces of one string share this oid as their notification id, which is how
            // getNotifyData finds them again.
            long lOid = generateOid(transaction);

            int lengthOfEvents = szNotifyEvents.length();

            int nStartIndex = 0;
            int nBlockSize = 0;
            if (nType == EmailNotificationExtension.TYPE_EVENTS)
                nBlockSize = 1024;
            
            if (nType == EmailNotificationExtension.TYPE_UNIT_GROUPS)
                nBlockSize = 1024;
            
            
            // Each pass takes a 1024-character window and cuts it at its last comma, dropping that
            // comma. For 2500 characters with commas at 1000 and 1991: the base field gets 0–999
            // and start moves to 1001. The window 1001–2024 is cut at 1991 and stored as an
            // extension, and start moves to 1992. The next end, 3016, is past 2500, so the loop
            // stops and the tail 1992–2499 is saved after it.
            int nEndIndex = nBlockSize;
            do {
                
                String szBlock = szNotifyEvents.substring(nStartIndex, nEndIndex);  
                int endRead = szBlock.lastIndexOf(',');
                String szForDb = szBlock.substring(0, endRead);
                if (nStartIndex == 0) {
                    if (nType == EmailNotificationExtension.TYPE_EVENTS)
                        super.setNotifyEvents(szForDb);            
                    else if (nType == EmailNotificationExtension.TYPE_UNIT_GROUPS)
                        super.setNotifyUnitGroups(szForDb);

                } else {
                    createEventExtension(transaction, szForDb, nType, lOid);
                }
                
                // endRead is relative to the window, so adding it plus one to the start steps just
                // past the comma used for the cut.
                nStartIndex += (endRead + 1);
                nEndIndex = nStartIndex + nBlockSize;
            } while (nEndIndex <= lengthOfEvents);
            
            // Need to write the rest of it
            createEventExtension(transaction, 
                szNotifyEvents.substring(nStartIndex, lengthOfEvents), 
                nType, 
                lOid);
                

        } catch (SQLException ex) {
            // Marks the transaction rollback-only before rethrowing; end() still runs in every
            // case through the finally block.
            transaction.setRollbackOnly();
            throw ex;
        } finally {
            transaction.end();
        }
        
    }
    
    private void createEventExtension(TransactionManager tzm, String szEventData, int nType, long lOid) throws SQLException {
        Trace.logInfo("EmailNotification" ,"in createEventExtension");
        // A fresh extension instance comes from the injection service. Its setType rejects any
        // type other than events or unit groups.
        EmailNotificationExtension enExt = 
            GlobalInjectService.getService(EmailNotificationExtension.class);

        enExt.setType(nType);
        enExt.setNotifyExtension(szEventData);
        enExt.setNotificationId(lOid);
        enExt.save(tzm);
    }
    
    /**
     * Generates an unused OID for this and associated objects.
     * 
     * @throws SQLException
     */
    @Override
    protected long generateOid(TransactionManager tzm) throws SQLException {
        
        Trace.logInfo("EmailNotification" ,"in generateOid");
        // A saved object keeps its own oid. An unsaved one asks the base class once and caches the
        // result, so setting both events and unit groups before the first save tags every
        // extension row with the same id.
        if (getOid() != -1) {
            return getOid();
        } else {
            if (m_lPreviousGeneratedOid == -1) {
                m_lPreviousGeneratedOid = super.generateOid(tzm);
            }
            return m_lPreviousGeneratedOid;
        }
    }
}
