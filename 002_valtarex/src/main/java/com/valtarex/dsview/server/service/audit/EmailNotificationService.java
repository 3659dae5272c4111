/*
 * Runs a low-priority daemon thread that turns audit log entries into email notifications, and
 * offers static helpers for reading the SMTP settings and sending mail. AuditLogService delivers
 * entries through update, which queues them. The thread's loop takes each entry and looks up
 * notifications keyed by "category.eventId" in a map built from all EmailNotification records. It
 * filters them by domain and unit group, then sends a message through a JavaMail session built
 * from the server's "SystemServer" settings. The SMTP values and the session sit in static fields
 * and are reloaded when the settings record's last-modified time changes; the notification map is
 * dropped on any EmailNotification model event. Startup creates and starts the single instance,
 * and Shutdown stops it by clearing that instance and interrupting the thread.
 */
package com.valtarex.dsview.server.service.audit;

import com.valtarex.dsview.server.model.AuditLogEntry;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.EmailNotification;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.BlockingQueue;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The same object receives audit entries and model events from other threads and processes the
 * queued entries on its own thread.
 */
public class EmailNotificationService extends Thread implements ModelListener, Observer
{
	public static final String TRACE_CONTEXT = "EmailNotificationService";
	
    /**
     * Maps an event key such as "3.12" to the list of EmailNotification objects that subscribe to
     * it; null means the map must be rebuilt from the database on next use.
     */
    private HashMap m_hmEmailNotifications = null;
    /**
     * Last-modified time, in milliseconds, of the settings record the cached SMTP values came
     * from; updateSmtpServerSettings reloads whenever the record's time differs from this.
     */
    private static long m_lSettingsModified = 0;
    private static String m_szSmtpAddress = "";
    private static String m_szSmtpLoginRequired = "false";
    private static String m_szSmtpUserName = "";
    private static String m_szSmtpUserPassword = "";
    /**
     * Cached session shared by all senders; it is set back to null whenever the settings are
     * reloaded, so the next getSmtpSession call builds one with the new host.
     */
    private static Session m_sessionSmtp = null;
    /**
     * The running service; the worker loop continues only while this field still refers to that
     * thread.
     */
    private static EmailNotificationService m_ensInstance = null;
    /**
     * Filled by update on the notifying thread and drained by the worker thread in
     * sendEmailNotifications.
     */
    private BlockingQueue m_queueAuditLogEntries = new BlockingQueue();
    // Recovery period if exception thrown while checking audit log queue
    private static final long RECOVERY_PERIOD = 2000; // milliseconds. 2 seconds.

    /**
     * Daemon status keeps this thread from holding the JVM open, and minimum priority keeps mail
     * work behind other server threads.
     */
    public EmailNotificationService()
    {
        Trace.logInfo(TRACE_CONTEXT, "Created");
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
        setName("Email Notification Service");
    }
    
    /**
     * Listeners are registered before the loop and removed once it ends, which happens when
     * Shutdown replaces the static instance.
     */
    public void run()
    {
    	startUp();
        sendEmailNotifications();
        cleanup();
    }
    
    private void startUp()
	{
        // The stored time is reset first so the settings are read fresh when the service starts.
        initEmailSystemSettings();
        AuditLogService.addObserver(this);
        EmailNotification.addModelListener(this);
		Trace.logInfo(TRACE_CONTEXT, "Started");
	}
    
	private void cleanup()
	{
		AuditLogService.deleteObserver(this);
		EmailNotification.removeModelListener(this);
		Trace.logInfo(TRACE_CONTEXT + ":cleanup", "Email Notification Service Stopped");
	}

    public void modelEvent(Class clazz, long lOid, String szEvent)
    {
        // Any change to any EmailNotification drops the whole cache, and the worker rebuilds it
        // for the next audit entry; events for other classes are ignored.
        if (clazz == EmailNotification.class)
        {
            m_hmEmailNotifications = null;
        }
    }

    public void update(Observable observable, Object object)
    {
        // Only AuditLogEntry objects are queued; other notifications from the observable are
        // dropped.
        if (object instanceof AuditLogEntry)
        {
            m_queueAuditLogEntries.add((AuditLogEntry)object);
        }
    }

    /**
     * Setting the stored time to 0 makes the next comparison in updateSmtpServerSettings differ
     * from any nonzero record time, forcing a reload.
     */
    public static void initEmailSystemSettings()
    {
        m_lSettingsModified = 0;
        updateSmtpServerSettings();
    }

    public static String getSmtpAddress()
    {
        // Each getter refreshes first, so every call may query the settings record.
        updateSmtpServerSettings();
        return m_szSmtpAddress;
    }

    public static String getSmtpLoginRequired()
    {
        updateSmtpServerSettings();
        return m_szSmtpLoginRequired;
    }

    public static String getSmtpUserName()
    {
        updateSmtpServerSettings();
        return m_szSmtpUserName;
    }

    public static String getSmtpUserPassword()
    {
        updateSmtpServerSettings();
        return m_szSmtpUserPassword;
    }

    public static void updateSmtpServerSettings()
    {
        try
        {
            DSViewServer thisDsv = DSViewServer.getThisServer();
            Settings set = Settings.findByOwnerAndTargetAndName(thisDsv, thisDsv, "SystemServer");
            // With no settings record all values fall back to defaults; the empty address then
            // makes getSmtpSession return null.
            if (set == null)
            {
                m_szSmtpAddress = "";
                m_szSmtpLoginRequired = "false";
                m_szSmtpUserName = "";
                m_szSmtpUserPassword = "";
            }
            else
            {
                long lLastModified = set.getLastModified().getTime();
                // Example: the stored time is 0 and the record's time is 1000, so all four values
                // are reloaded and 1000 is stored; a later call that sees 1000 again skips the
                // reload.
                if (lLastModified != m_lSettingsModified)
                {
                    m_szSmtpAddress = set.getProperty("smtpServerAddress", "");
                    m_szSmtpLoginRequired = set.getProperty("smtpLoginRequired", "false");
                    m_szSmtpUserName = set.getProperty("smtpUserName", "");
                    m_szSmtpUserPassword = set.getProperty("smtpUserPassword", "");
                    m_lSettingsModified = lLastModified;
                    m_sessionSmtp = null;
                }
            }
        }
        catch (SQLException sqle)
        {
            // On a database error the earlier values and session are kept unchanged.
            Trace.logError(TRACE_CONTEXT + ":getSmtpServerSettings", "Unable to retrieve SMTP Server Settings", sqle);
        }
    }

    /**
     * Returns null when no SMTP address is configured. Once a session is cached it is returned for
     * either value of bAuthenticate until a settings reload clears it.
     */
    public static Session getSmtpSession(boolean bAuthenticate)
    {
        String szSmtpAddress = getSmtpAddress();
        if ((szSmtpAddress == null) || (szSmtpAddress.length() == 0))
        {
            return null;
        }

        Session sessionSmtp = m_sessionSmtp;
        if (sessionSmtp == null)
        {
            if (bAuthenticate)
            {
                // The authenticator reads the user name and password only when JavaMail asks for
                // them, so it picks up the current settings.
                Authenticator authenticator = new SMTPAuthenticator();
                Properties prop = System.getProperties();
                // The authenticated path writes the host and the auth flag into the JVM-wide
                // system properties, and getDefaultInstance returns JavaMail's process-wide
                // default session.
                prop.put("mail.smtp.host", szSmtpAddress);
                prop.put("mail.smtp.auth", "true");
                sessionSmtp = Session.getDefaultInstance(prop, authenticator);
            }
            else
            {
                // The unauthenticated path uses a private Properties object and no authenticator.
                Properties props = new Properties();
                props.put("mail.smtp.host", szSmtpAddress);
                sessionSmtp = Session.getInstance(props, null);
            }
            m_sessionSmtp = sessionSmtp;
        }

        return sessionSmtp;
    }

    /**
     * A null entry yields the localized test body. Otherwise eighteen parameters are filled as
     * label/value pairs (0 and 1, 2 and 3, up to 16 and 17), with each null or empty value
     * replaced by the localized not-applicable text.
     */
    private static String getEmailBody(AuditLogEntry ale)
    {
        ResourceBundle rb = DSViewI18n.getResourceBundle();
        Locale locale = DSViewI18n.getLocale();

        if (ale == null)
        {
            return rb.getString("emailnotifications.test.body");
        }

        String szNotApplicable = rb.getString("audit.entry.detail.not.applicable");
        Object[] aParams = new Object[18];
        
        aParams[0] = rb.getString("audit.entry.detail.label.lastModified");
        aParams[1] = ale.getLastModified().toString();

        String szEventIdName = ale.getEventIdName();
        aParams[2] = rb.getString("audit.entry.detail.label.id");
        aParams[3] = (((szEventIdName != null) && (szEventIdName.length() > 0)) ? szEventIdName : szNotApplicable);

        String szCategory = ale.getCategoryName();
        aParams[4] = rb.getString("audit.entry.detail.label.category");
        aParams[5] = (((szCategory != null) && (szCategory.length() > 0)) ? szCategory : szNotApplicable);

        String szSeverity = ale.getSeverityName();
        aParams[6] = rb.getString("audit.entry.detail.label.severity");
        aParams[7] = (((szSeverity != null) && (szSeverity.length() > 0)) ? szSeverity : szNotApplicable);

        try
        {
            String szServerName = null;
            DSViewServer dsv = ale.getDSViewServer();
            if (dsv != null)
            {
                szServerName = dsv.getName();
            }
            aParams[8] = rb.getString("audit.entry.detail.label.DSViewServerName");
            aParams[9] = (((szServerName != null) && (szServerName.length() > 0)) ? szServerName : szNotApplicable);
        }
        catch (SQLException sqle)
        {
            // If the server lookup fails, the server name falls back to the localized local server
            // name text.
            aParams[9] = rb.getString("local.server.name");
        }

        String szUserName = ale.getUserName();
        aParams[10] = rb.getString("audit.entry.detail.label.userName");
        aParams[11] = (((szUserName != null) && (szUserName.length() > 0)) ? szUserName : szNotApplicable);

        String szUnitName = ale.getUnitName();
        aParams[12] = rb.getString("audit.entry.detail.label.unitName");
        aParams[13] = (((szUnitName != null) && (szUnitName.length() > 0)) ? szUnitName : szNotApplicable);

        String szEnterprise = ale.getEnterprise();
        aParams[14] = rb.getString("audit.entry.detail.label.enterprise");
        aParams[15] = (((szEnterprise != null) && (szEnterprise.length() > 0)) ? szEnterprise : szNotApplicable);

        String szDescription = ale.getLongDescription();
        aParams[16] = rb.getString("audit.entry.detail.label.longDescription");
        aParams[17] = (((szDescription != null) && (szDescription.length() > 0)) ? szDescription : szNotApplicable);

        String szPattern = rb.getString("emailnotifications.service.email.body");
        // The pattern's placeholders are filled by index from aParams, using the configured locale
        // for formatting.
        MessageFormat mf = new MessageFormat(szPattern, locale);
        String szBody = mf.format(aParams, new StringBuffer(), null).toString();
        
        return szBody;
    }

    /**
     * Builds the map by splitting each notification's comma-separated event list. A notification
     * listing "3.12,3.14" is added to both the "3.12" and "3.14" lists, so one notification can
     * appear under several keys.
     */
    private HashMap getEmailNotifications()
    {
        HashMap hmEmailNotifications = m_hmEmailNotifications;
        if (hmEmailNotifications == null)
        {
            hmEmailNotifications = new HashMap();
            // The empty map is published before loading; if the query throws, the cache is
            // cleared again so the next audit entry retries the load.
            m_hmEmailNotifications = hmEmailNotifications;
            try
            {
                List listEmailNotifications = EmailNotification.findAll();
                Iterator iter = listEmailNotifications.iterator();
                while (iter.hasNext())
                {
                    EmailNotification en = (EmailNotification)iter.next();
                    String szNotifyEvents = en.getNotifyEvents();
                    StringTokenizer st = new StringTokenizer(szNotifyEvents, ",");
                    while (st.hasMoreTokens())
                    {
                        String szNotifyEvent = st.nextToken();
                        List list = (List)hmEmailNotifications.get(szNotifyEvent);
                        if (list == null)
                        {
                            list = new ArrayList();
                            hmEmailNotifications.put(szNotifyEvent, list);
                        }
                        list.add(en);
                    }
                }
            }
            catch (SQLException sqle)
            {
                Trace.logError("EmailNoticationService:getEmailNotifications", "Unable to retrieve Email Notifications from database", sqle);
                m_hmEmailNotifications = null;
            }
        }

        return hmEmailNotifications;
    }

    /**
     * Passing a null entry makes the message carry the localized test body instead of audit
     * details.
     */
    public static void testEmailNotification(EmailNotification en)  throws AddressException, SendFailedException, MessagingException
    {
    	EmailNotificationService.sendEmailNotification(en, null);
    }

    private static boolean isAuthenticationRequired()
    {
        final String szLoginRequired = getSmtpLoginRequired();
        // The login flag counts as true only for the text "true", in any letter case.
        return Boolean.parseBoolean(szLoginRequired);
    }
    
    /**
     * @return true if mail server is available, otherwise return false.
     */
    public static boolean isMailServerAvailable()
    {
        Transport transport = null;

        // Returns true only when a transport for "smtp" is obtained and connects; a missing
        // session, a null transport or a MessagingException all give false.
        final Session session = EmailNotificationService.getSmtpSession(isAuthenticationRequired());

        // return false if fail to create a session.
        if (session == null) {
            DebugHelper.showInfoMsg(TRACE_CONTEXT, "session can't be generated.");
            return false;
        }

        try {
            // refresh the SMTP server settings
            getSmtpAddress();

            // get a transport of SMTP protocol
            transport = session.getTransport("smtp");
            if (transport == null) {
                return false;
            }

            // connect to the SMTP server
            transport.connect();
            return true;
        } catch (MessagingException me) {
            DebugHelper.showInfoMsg(TRACE_CONTEXT, "MessagingException has caught, message "+me.getMessage());
            return false;
        } finally {
            // The transport is always closed after the check, and errors on closing are ignored so
            // they cannot change the result.
            try {
                if (transport != null) {
                    transport.close();
                }
            } catch (MessagingException mx) {            	
            }
        }
    }
    
    private void sendEmailNotifications()
    {
        // Shutdown sets the instance to null and interrupts this thread; the interrupted remove is
        // then caught, the loop continues to this check, and the loop ends.
        while (m_ensInstance == this)
        {
            try
            {                
                AuditLogEntry ale = null;
                try
                {
                    ale = (AuditLogEntry)m_queueAuditLogEntries.remove();
                }
                catch (InterruptedException uie)
                {
                    Trace.logError(TRACE_CONTEXT + ":sendEmailNotifications", 
                            "Unable to remove audit log entry from queue)", uie);
                    continue;
                }
    
                // The key must have the same "category.eventId" form as the tokens in each
                // notification's event list for the lookup to match.
                String szCategoryAndId = ale.getCategory() + "." + ale.getEventId();
                Trace.logInfo(TRACE_CONTEXT + ":sendEmailNotifications()", " szCategoryAndId= " + szCategoryAndId + " unitId=" + ale.getUnitId()  + " domainId=" + ale.getDomainId());
                // Rebuilds the notifications map if a model event or a failed load cleared it.
                HashMap hmEmailNotifications = getEmailNotifications();
                List list = (List)hmEmailNotifications.get(szCategoryAndId);
                if (list != null)
                {
                    Iterator iter = list.iterator();
                    while (iter.hasNext())
                    {
                        EmailNotification en = (EmailNotification)iter.next();
                        String szUnitGroups = en.getNotifyUnitGroups();
                        Trace.logInfo(TRACE_CONTEXT + ":sendEmailNotifications()", 
                            " szUnitGroups= " + szUnitGroups + " Events:" + en.getNotifyEvents());
                        try
                        {    
                            //matching the domain id
                            long lEmailNotificationDomainId = en.getDomainId();
                            long lAuditLogEntryDomainId = ale.getDomainId();
                            // An entry with domain -1 matches notifications of every domain;
                            // otherwise the domains must be equal. Example: a notification in
                            // domain 5 is skipped for an entry in domain 7 but considered for an
                            // entry in domain -1.
                            if(lEmailNotificationDomainId != lAuditLogEntryDomainId && lAuditLogEntryDomainId != -1)
                            {
                                continue;
                            }
                            
                            // if unit id is -1 then send the email.
                            if (ale.getUnitId() == -1)
                            {
                                sendEmailNotification(en, ale);
                            } 
                            else
                            {
                                // if unit group ids is null then it is non-unit related event, so don't send email.
                                if (szUnitGroups != null && szUnitGroups.length() != 0)
                                { 
                                    // check if unit related event and send email if true.
                                    if (isUnitRelatedEvent(en, ale))
                                    {
                                        sendEmailNotification(en, ale);
                                    }
                                }
                            }
                        }
                        catch (MessagingException me)
                        {
                            // A send failure is logged for that notification only, and the loop
                            // moves on to the next notification.
                            Trace.logError(TRACE_CONTEXT + ":sendEmailNotifications", "Unable to send email with subject= " + en.getSubject(), me);
                        }
                    }
                }
            }
            catch (Throwable thr) 
            {
                Trace.logError(TRACE_CONTEXT + ":sendEmailNotifications", "Unhandle throwable ", thr);
                
                try
                {
                    Thread.sleep(RECOVERY_PERIOD);
                }
                catch (InterruptedException ie)
                {                    
                }
            }            
        }
    }

    
    /**
     * Check if this mail is for unit related AuditLogEntry event 
     * @param en emailNotification entry
     * @param ale auditlog entry
     * @return true if this unit related event otherwise false
     * @throws SQLException
     */
    private boolean isUnitRelatedEvent(EmailNotification en, AuditLogEntry ale) throws SQLException
    {
        // Scans each listed unit group's members for the entry's unit id and returns at the first
        // match. A token that is not a number is logged and skipped.
        String szUnitGroup = en.getNotifyUnitGroups();
        String unitGroupId = null;
        StringTokenizer unitGroupIds = new StringTokenizer(szUnitGroup, ",");
        while (unitGroupIds.hasMoreTokens())
        {
            unitGroupId = unitGroupIds.nextToken();
            if (unitGroupId != null && unitGroupId.length() > 0)
            {
                UnitGroup ug = null;
                try
                {
                    ug = UnitGroup.find(Long.parseLong(unitGroupId));
                } catch (NumberFormatException nfe)
                {
                    Trace.logError(TRACE_CONTEXT + ":isUnitRelatedEvent", "Invalid unit group id: " + unitGroupId, nfe);
                    continue;
                }
                Iterator units = ug.getUnitMembers().iterator();
                while (units.hasNext())
                {
                    Unit unit = (Unit) units.next();
                    if (ale.getUnitId() == unit.getOid())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    public static void sendEmailNotification(EmailNotification en, AuditLogEntry ale)
        throws AddressException, SendFailedException, MessagingException
    {
        // The login flag must be exactly "true" here to request an authenticated session.
        String szLoginRequired = getSmtpLoginRequired();
        boolean bAuthenticate = szLoginRequired.equals("true");
        Session sessionSmtp = getSmtpSession(bAuthenticate);
        if (sessionSmtp == null)
        {
            // A missing session (no SMTP address configured) is reported to the caller as a
            // MessagingException.
            throw new MessagingException("Unable to retrieve Smtp Session");
        }

        String szSubject = en.getSubject();
        String szFromAddress = en.getFromAddress();
        String szToAddress = en.getToAddress();
        en.getNotifyEvents();
        String szBody = EmailNotificationService.getEmailBody(ale);
        Trace.logInfo(TRACE_CONTEXT + ":sendEmailNotification()", " szBody= " + szBody);

        // Both address fields may hold several comma-separated addresses.
        InternetAddress aiaFromAddress[] = translateMailAddresses(szFromAddress);
        InternetAddress aiaToAddress[] = translateMailAddresses(szToAddress);

		// A null MIME type makes sendEmail send the body as plain text.
		sendEmail(sessionSmtp, aiaFromAddress, aiaToAddress, szSubject, szBody, null);
    }

    /**
     * Sends arbitrary mail. Checks subject, body, sender and recipients in that order and throws a
     * MessagingException with an empty message at the first one that is null or empty, after
     * logging which one it was.
     */
    public static void sendEmailNotification(String szToAddress, String szFromAddress,
            String szSubject, String szBody, String szMIMEType)
    					throws AddressException, SendFailedException, MessagingException
    {
    	String msg;

    	if ((szSubject == null) || (szSubject.length() == 0) ) {
    		msg = TRACE_CONTEXT + ".sendEmailNotification mail subject MUST NOT BE NULL.";
        	DebugHelper.showErrorMsg(TRACE_CONTEXT, msg);
    	    throw new MessagingException("");
    	}

    	if ((szBody == null) || (szBody.length() == 0) ) {
    		msg = TRACE_CONTEXT + ".sendEmailNotification mail body MUST NOT BE NULL.";
        	DebugHelper.showErrorMsg(TRACE_CONTEXT, msg);
    	    throw new MessagingException("");
    	}
    	
    	if ((szFromAddress == null) || (szFromAddress.length() == 0) ) {
    		msg = TRACE_CONTEXT + ".sendEmailNotification mail sender MUST NOT BE NULL.";
        	DebugHelper.showErrorMsg(TRACE_CONTEXT, msg);
    	    throw new MessagingException("");
    	}
    	
    	if ((szToAddress == null) || (szToAddress.length() == 0) ) {
    		msg = TRACE_CONTEXT + ".sendEmailNotification mail recipients MUST NOT BE NULL.";
        	DebugHelper.showErrorMsg(TRACE_CONTEXT, msg);
    	    throw new MessagingException("");
    	}
    	
        Session sessionSmtp = getSmtpSession(isAuthenticationRequired());
        if (sessionSmtp == null)
        {
            msg = ".sendEmailNotification Unable to retrieve Smtp Session.";
        	DebugHelper.showErrorMsg(TRACE_CONTEXT, msg);
    	    throw new MessagingException("");
        }

        InternetAddress aiaFromAddress[] = translateMailAddresses(szFromAddress);
        InternetAddress aiaToAddress[] = translateMailAddresses(szToAddress);
		sendEmail(sessionSmtp, aiaFromAddress, aiaToAddress, szSubject, szBody, szMIMEType);
    }
    
    private static InternetAddress[] translateMailAddresses(final String szAddresses) throws AddressException {
        String aszAddrList[] = szAddresses.split(",");
        InternetAddress aiaToAddress[] = new InternetAddress[aszAddrList.length];
        for (int nAddress=0; nAddress<aszAddrList.length; nAddress++)
        {
            aiaToAddress[nAddress] = new InternetAddress(aszAddrList[nAddress]);
        }
        return aiaToAddress;
    }

    private static void sendEmail(Session sessionSmtp, InternetAddress[] aiaFromAddress, InternetAddress[] aiaToAddress,
            String szSubject, String szBody, String szMIMEType) throws MessagingException {
        // The message belongs to sessionSmtp, so Transport.send uses that session's host and
        // authentication.
        MimeMessage mmEmailMsg = new MimeMessage(sessionSmtp);
        mmEmailMsg.setSentDate(new Date());
        mmEmailMsg.addFrom((Address[]) aiaFromAddress);
        mmEmailMsg.setRecipients(Message.RecipientType.TO, (Address[]) aiaToAddress);
        mmEmailMsg.setSubject(szSubject);

        // A null or empty type, or one the new message already reports (for example "text/plain"),
        // is sent with setText; another type such as "text/html" is set as the content with that
        // type.
        if ((szMIMEType == null) || (szMIMEType.length() == 0) || mmEmailMsg.isMimeType(szMIMEType)) {
            mmEmailMsg.setText(szBody);
        } else {
            mmEmailMsg.setContent(szBody, szMIMEType);
        }
        Transport.send(mmEmailMsg);
    }

    private static class SMTPAuthenticator extends Authenticator
    {
        /**
         * Each call refreshes the settings before reading the credentials, so credentials changed
         * in the settings record take effect on the next authentication.
         */
        public PasswordAuthentication getPasswordAuthentication()
        {
            String szUserName = EmailNotificationService.getSmtpUserName();
            String szUserPassword = EmailNotificationService.getSmtpUserPassword();
            return new PasswordAuthentication(szUserName, szUserPassword);
        }
    }

    public static class Startup implements Runnable
    {
        public void run()
        {
            // A service is created and started only when none is registered, so running Startup
            // again while the service runs does nothing.
            if (m_ensInstance == null)
            {
                Trace.logInfo("EmailNotficationService$Startup:run", "Creating Email Notification Service");
                m_ensInstance = new EmailNotificationService();
                m_ensInstance.start();
            }
        }
    }
    
    public static class Shutdown implements Runnable
    {
        public void run()
        {
            if (m_ensInstance != null)
            {
                Trace.logInfo(TRACE_CONTEXT + "$Shutdown:run", "Stopping Email Notification Service");
                EmailNotificationService serviceTemp = m_ensInstance;
                // The instance is cleared before the interrupt, so the worker finds its loop
                // condition false as soon as it wakes.
                m_ensInstance = null;
                serviceTemp.interrupt();
            }
        }
    }
}
