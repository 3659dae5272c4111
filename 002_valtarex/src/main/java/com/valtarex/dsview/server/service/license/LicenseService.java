package com.valtarex.dsview.server.service.license;

import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Service which checks for duplication in runtime install keys. If a duplication exist,
 * a lock will be placed on the system until a new key is created.
 */
public class LicenseService extends ThreadContinuous
{
    public static final int CLIENT_LICENSE_AVAILABLE = 0;
    public static final int CLIENT_VIOLATION_FIRST   = 1;
    public static final int CLIENT_VIOLATION_SECOND  = 2;
    public static final int CLIENT_VIOLATION_THIRD   = 3;
    public static final int CLIENT_VIOLATION_EXPIRED = 4;
    public static final int CLIENT_VIOLATION_PENDING = 5;

    private final static String MULTICAST_ADDRESS = "239.0.0.2";
    private final static int MULTICAST_PORT = 10000;
    private final static int MULTICAST_SOCKET_TIMEOUT = 15 * 1000;

    private final static String DISABLE_CMD = "DISABLE";
    private final static String KEY_CMD = "KEY";
    private static final String SPOKE_CMD = "SPOKE";

    private static final String DEVELOPMENT_INSTALL_KEY = "XXXXX-XXXXX-XXXXX-XXXXX";

    private final static long LICENSE_PERIOD_TIMEOUT = Long.parseLong(System.getProperty(
            "LICENSE_PERIOD_TIMEOUT", Long.toString(24 * 3600l * 1000l)));

    private static LicenseService m_lsInstance = null;

    private static MulticastSocket m_multicastsocket;
    private static InetAddress m_iaGroup;

    private static boolean m_bDuplicateKeyViolation = false;
    private static String m_szDuplicateKeyOwner = "";

    private static DemoKeyInfo m_demoKeyInfo;

    private static long m_lLastDemoCheck = 0;

    private static boolean m_bLastLicenseIsDemo = false;

    /**
     * Create a new LicenseService instance and send out the license key to the multicast group.
     * 
     */
    public LicenseService()
    {
        super(1000);

        setName("License Service");
        Trace.logInfo("LicenseService", "Created");

        sendLicenseKey();
        m_demoKeyInfo = getDemoKeyInfo();
    }

    /**
     * Send out the current install key to the multicast group. Only the primary server sends its
     * key.
     */
    public static void sendLicenseKey()
    {
        if(!DSViewDatabase.isPrimary()) return;

        if(m_multicastsocket == null)
        {
            // Create the full socket
            if(!openLicenseKeyMulticastSocket())
                return;
        }

        String szInstallKey = LicenseManager.getInstallKey();

        // Send, for each interface, the "KEY" packet to the multicast address.
        sendCmdToAllInterfaces(KEY_CMD, szInstallKey);
    }

    /**
     * Periodically checks the state of demo licenses and, on the primary server, processes one
     * license command received from the multicast group.
     */
    public void performTask()
    {
        long lCurrentTime = Calendar.getInstance().getTimeInMillis();
        if((m_lLastDemoCheck == 0) || (lCurrentTime < m_lLastDemoCheck)
                || (m_lLastDemoCheck + (30 * 1000) < lCurrentTime))
        {
            try
            {
                Trace.logInfo("LicenseService:performTask",
                        "Checking For Existance of a Demo License");

                m_lLastDemoCheck = lCurrentTime;
                deactivatePluginsWhenAddOnLicenseExpires();

                List lLicenseKeys = LicenseKey.findAll();
                Iterator iter = lLicenseKeys.iterator();

                while(iter.hasNext())
                {
                    LicenseKey lk = (LicenseKey) iter.next();

                    int nLicenseInstallType = lk.getInstallKeyType();
                    int nLicenseType = lk.getType();

                    String sLicenseType = LicenseKey.getLicenseName(nLicenseType);

                    if((lk != null) && (nLicenseInstallType == 2))
                    {
                        Trace.logInfo("LicenseService:performTask", "Demo License Type "
                                + sLicenseType + " Found");

                        Calendar calEnd = lk.getEndDate();
                        long lEnd = calEnd.getTimeInMillis();
                        Trace.logInfo("LicenseService:performTask", "Current Time is "
                                + lCurrentTime);
                        Trace.logInfo("LicenseService:performTask",
                                "Last Server Time from Install Demo License  "
                                        + m_demoKeyInfo.getLastServerTime());
                        Trace.logInfo("LicenseService:performTask", "Demo Key End Time for License "
                                + sLicenseType + " is " + lEnd);

                        boolean bLicenseExpired = false;

                        if(lCurrentTime > lEnd)
                        {
                            Trace.logInfo("LicenseService:performTask", "Demo License Type "
                                    + sLicenseType + " Is Expired");
                            bLicenseExpired = true;
                        }

                        if(nLicenseType == 0)
                        {
                            m_bLastLicenseIsDemo = true;
                        }

                        else
                        {
                            DemoKeyInfo dki = new DemoKeyInfo(lCurrentTime, bLicenseExpired,
                                    nLicenseType);
                            saveDemoKeyInfo(dki);
                            if(!bLicenseExpired)
                                Trace.logInfo("LicenseService:performTask", "Demo License Type "
                                        + sLicenseType + " Is Valid");
                        }

                        // Check rollback
                        if((lCurrentTime < m_demoKeyInfo.getLastServerTime())
                                && (nLicenseType == 0))
                        {
                            Trace.logInfo("LicenseService:performTask", "Rollback detected");
                            bLicenseExpired = true;
                        }

                        if((lCurrentTime > m_demoKeyInfo.getLastServerTime())
                                && (nLicenseType == 0))
                        {
                            DemoKeyInfo dki = new DemoKeyInfo(lCurrentTime, bLicenseExpired);
                            m_demoKeyInfo = dki;
                            saveDemoKeyInfo(dki);

                        }

                        if(bLicenseExpired && nLicenseType == 0)
                        {
                            Trace.logInfo("LicenseService:performTask",
                                    " Install License Expired Persist");
                            DemoKeyInfo dki = null;
                            dki = new DemoKeyInfo(m_demoKeyInfo.getLastServerTime(), bLicenseExpired);
                            m_demoKeyInfo = dki;
                            saveDemoKeyInfo(dki);
                        }

                        else if(nLicenseType == 0)
                        {
                            Trace.logInfo("LicenseService:performTask",
                                    "Install Demo License Is Valid");
                        }
                    }

                    else if(m_bLastLicenseIsDemo && (lk != null)
                            && (nLicenseType == 0)
                            && (nLicenseInstallType != 2))
                    {
                        Trace.logError("LicenseService:performTask",
                                "Clearing expired Install license type ");
                        clearExpiredDemoLicense();
                        m_bLastLicenseIsDemo = false;
                    }
                }
            }

            catch(SQLException sqle)
            {
                Trace.logError("LicenseService:performTask", "Database Error", sqle);
            }
        }

        if(!DSViewDatabase.isPrimary()) return;

        if(m_multicastsocket == null)
        {
            // Create the full socket
            if(!openLicenseKeyMulticastSocket())
                return;
        }

        byte[] abyRxPktData = new byte[1024];
        try
        {
            // Receive the data packet.
            DatagramPacket dpRx = new DatagramPacket(abyRxPktData, abyRxPktData.length);
            m_multicastsocket.receive(dpRx);

            int nLen = dpRx.getLength();
            byte[] byData = dpRx.getData();

            String szPacket = new String(byData, 0, nLen);

            // See if the remote address is one of our own. If so, skip it.
            Enumeration enumNI = NetworkInterface.getNetworkInterfaces();
            while(enumNI.hasMoreElements())
            {
                NetworkInterface ni = (NetworkInterface) enumNI.nextElement();

                Enumeration enumAddrs = ni.getInetAddresses();
                while(enumAddrs.hasMoreElements())
                {
                    InetAddress iaNext = (InetAddress) enumAddrs.nextElement();
                    if(dpRx.getAddress().equals(iaNext))
                    {
                        Trace.logInfo("LicenseService:performTask", "Received packet [" + szPacket
                                + "] from ourself. Ignore");
                        return;
                    }
                }
            }

            // Based on the command received, do our processing.
            int nColon = szPacket.indexOf(":");
            if(nColon == -1)
            {
                Trace.logError("LicenseService:performTask", "Invalid License Manager Packet "
                        + szPacket);
                return;
            }

            String szCmd = szPacket.substring(0, nColon);
            String szData = szPacket.substring(nColon + 1);

            lCurrentTime = Calendar.getInstance().getTimeInMillis();

            // Get the name of the remote system.
            String szRemoteAddress = dpRx.getAddress().toString() + "("
                    + dpRx.getAddress().getHostName() + ")";

            String szInstallKey = LicenseManager.getInstallKey();

            if(szCmd.equalsIgnoreCase(DISABLE_CMD))
            {
                // Disable the system. Another server on the network with the same key was detected.
                // Make sure it's OUR key that is being disabled
                if(!szInstallKey.equalsIgnoreCase(szData))
                    return;

                // Ignore the disable command if we happen to be running the developer's edition
                if(szInstallKey.equalsIgnoreCase(DEVELOPMENT_INSTALL_KEY))
                {
                    Trace.logInfo("LicenseService:performTask", "Ignoring disable command from "
                            + dpRx.getAddress().toString() + ". " + "License key is development "
                            + DEVELOPMENT_INSTALL_KEY);
                    return;
                }

                if(LicenseManager.isDeveloperEdition())
                {
                    Trace.logInfo("LicenseService:performTask", "Ignoring disable command from "
                            + dpRx.getAddress().toString() + ". " + "License key is SDK "
                            + "Development Key");
                    return;
                }

                m_bDuplicateKeyViolation = true;
                m_szDuplicateKeyOwner = szRemoteAddress;

                Trace.logError("LicenseService:performTask",
                        "Disable system due to duplicate key from " + szRemoteAddress);

                AuditLogService.log(AuditEvent.EVENT_SYSTEM_DISABLED_DUPLICATE_KEY,
                        null,
                        new String[] {
                                szRemoteAddress, szInstallKey });
            }
            else if(szCmd.equalsIgnoreCase(KEY_CMD))
            {
                // Check the key. If there is a duplicate, disable both systems.
                if(!szInstallKey.equalsIgnoreCase(szData))
                    return;

                // If we are already considered to be disabled, ignore the duplication. That should
                // mean we've already sent the disable to the other guys and we are in a process of
                // regenerating our key.
                if(m_bDuplicateKeyViolation)
                    return;

                AuditLogService.log(AuditEvent.EVENT_SERVER_LICENSE_VIOLATION,
                        null,
                        new String[] {
                                szRemoteAddress, szInstallKey });

                Trace.logInfo("LicenseService:performTask", "Disable Remote Server. "
                        + "Received duplicate license key [" + szInstallKey + "] " + "from "
                        + dpRx.getAddress().toString());

                // We'll just disable the whole series if there is a duplicate.
                sendCmdToAllInterfaces(DISABLE_CMD, szInstallKey);
            }
            else if(szCmd.equalsIgnoreCase(SPOKE_CMD))
            {
                try
                {
                    // Check the key. If there is a duplicate, disable both systems.
                    if(!szInstallKey.equalsIgnoreCase(szData))
                        return;

                    // If we are already considered to be disabled, ignore the duplication.
                    // That should mean we've already sent the disable to the other guys and we
                    // are in a process of regenerating our key.
                    if(m_bDuplicateKeyViolation)
                        return;

                    // Check if the sender is one of the known backup servers
                    List backUpServerList = DSViewServer.findAll("m_nRole = ?", new Integer(2));

                    String backUpAddress = dpRx.getAddress().getHostAddress().toString();

                    boolean myFlag = true;
                    DSViewServer remoteServer;
                    for(Iterator dsvSrv = backUpServerList.iterator(); dsvSrv.hasNext();)
                    {
                        remoteServer = (DSViewServer) dsvSrv.next();
                        if(remoteServer.getBackupAddress().equals(backUpAddress))
                        {
                            myFlag = false;
                            break;
                        }
                    }

                    if(myFlag)
                    {
                        AuditLogService.log(AuditEvent.EVENT_SERVER_LICENSE_VIOLATION,
                                null,
                                new String[] {
                                        szRemoteAddress, szInstallKey });

                        Trace.logInfo("LicenseService:performTask", "Disable Newly Promoted "
                                + "Spoke Server. " + "Received duplicate license key ["
                                + szInstallKey + "] " + "from " + dpRx.getAddress().toString());

                        // We'll just disable the whole series if there is a duplicate.
                        sendCmdToAllInterfaces(DISABLE_CMD, szInstallKey);
                    }
                }
                catch(SQLException e)
                {
                    Trace.logError("LicenseService:performTask",
                            "Error in fetching backup server list from DB",
                            e);
                }
            }
            else
            {
                Trace.logError("LicenseService:performTask", "Invalid Command " + szCmd);
                return;
            }
        }
        catch(SocketTimeoutException sockError)
        {
            m_multicastsocket.close();
            m_multicastsocket = null;
        }
        catch(InterruptedIOException iioeIgnore)
        {
        }
        catch(IOException ioe)
        {
            Trace.logError("LicenseService:performTask", "Error receiving keys", ioe);
        }
    }

    /**
     * When the service is terminated, leave our multicast group
     * 
     */
    protected void cleanup()
    {
        try
        {
            // Close
            if(m_multicastsocket != null)
            {
                Trace.logInfo("LicenseService:cleanup", "Leaving Multicast group");
                m_multicastsocket.leaveGroup(m_iaGroup);

                Trace.logInfo("LicenseService:cleanup", "Closing Multicast socket");
                m_multicastsocket.close();
            }
        }
        catch(IOException ioeIgnored)
        {
        }

        m_lsInstance = null;

        Trace.logInfo("LicenseService:cleanup", "License Service Stopped");
    }

    /**
     * Check if theres currently a duplicate key violation.
     * 
     * @return boolean True if someone else on the network is using the same install key.
     */
    public static boolean isDuplicateKeyViolation()
    {
        // duplicate Key detection only takes place on the primary
        if(DSViewDatabase.isPrimary())
        {
            return m_bDuplicateKeyViolation;
        }
        // On the spoke, return false
        return false;
    }

    /**
     * Clear a existing duplicate key violation and generate a new install key.
     *  
     */
    public static void clearDuplicateKeyViolation()
    {
        m_bDuplicateKeyViolation = false;
        LicenseManager.updateInstallKey();

        Trace.logInfo("LicenseService:enable", "Service re-enabled. New key is "
                + LicenseManager.getInstallKey());
    }

    /**
     * Clear any active client license violation.
     * 
     */
    public static void clearClientLicenseViolation()
    {
        saveViolationInfo(new ViolationInfo(CLIENT_LICENSE_AVAILABLE, 0));
    }

    /**
     * Check if a demo install license has expired
     * 
     * @return boolean True if there is a demo install license which has expired
     */
    public static boolean isDemoLicenseExpired()
    {
        return m_demoKeyInfo.isDemoLicenseExipred();
    }

    /**
     * Check if the demo license of the given license type has expired
     * 
     * @param nLicenseType The license type to check
     * @return boolean True if the stored demo license information of that type is marked expired
     */
    public static boolean isDemoLicenseExpired(int nLicenseType)
    {
        boolean bLicenseExpired = false;
        try
        {
            String sDemoLicenseType = getSettingsTableNameColumnAccordingToLicenseType(nLicenseType);

            Settings set = Settings.findByOwnerAndTargetAndName((DSViewServer) null,
                    (DSViewServer) null,
                    sDemoLicenseType);
            if(set != null)
            {
                bLicenseExpired = Boolean.parseBoolean(set.getProperty("demoKeyExpired"));
            }
        }
        catch(SQLException sqle)
        {
            Trace.logError("LicenseService:isDemoLicenseExpired( int nLicenseType )",
                    "Unable to optain property value",
                    sqle);
        }

        return bLicenseExpired;
    }

    /**
     * Clear the expired demo install license if one exists.
     */
    public static void clearExpiredDemoLicense()
    {
        DemoKeyInfo dki = new DemoKeyInfo(0, false);
        m_demoKeyInfo = dki;
        saveDemoKeyInfo(dki);

    }

    /**
     * Clear the expired demo license of the given license type.
     * 
     * @param nLicenseType The license type to clear
     */
    public static void clearExpiredDemoLicense(int nLicenseType)
    {
        DemoKeyInfo dki = new DemoKeyInfo(0, false, nLicenseType);
        saveDemoKeyInfo(dki);
    }

    /**
     * Return the remote system name to which the current install key is assigned.
     * 
     * @return String Name of the remote system.
     */
    public static String getDuplicateKeyOwner()
    {
        return m_szDuplicateKeyOwner;
    }

    /**
     * Checks the current number of allowed client sessions that are allowed for this user based on
     * the domain to which the person belongs and the maximum number of simultaneous sessions
     * allowed.
     * 
     * @param domainId The id of the domain of the user.
     * @return The type of license access granted. Either CLIENT_LICENSE_AVAILABLE,
     *         CLIENT_VIOLATION_FIRST, CLIENT_VIOLATION_SECOND, CLIENT_VIOLATION_THIRD,
     *         CLIENT_VIOLATION_EXPIRED or CLIENT_VIOLATION_PENDING.
     */
    public static int checkAvailableLicense(long domainId)
    {
        Domain domain = null;
        try
        {
            domain = Domain.find(domainId);
        }
        catch(SQLException e)
        {
            Trace.logInfo("LicenseService:checkAvailableLicense",
                    "Unable to find domain. Will deny access.");

            return CLIENT_VIOLATION_PENDING;
        }

        int nClientSessionsAllowed = domain.getClientLicense();
        if(domain.isClientSiteLicense())
        {
            Trace.logInfo("LicenseService:checkAvailableLicense", "License Available, Site License");
            return CLIENT_LICENSE_AVAILABLE;
        }

        int nClients = domain.getClientLicenseUsed() + 1;
        if(nClients <= nClientSessionsAllowed)
        {
            // License is available
            Trace.logInfo("LicenseService:checkAvailableLicense", "License Available. Requested:"
                    + nClients + "Allowed:" + nClientSessionsAllowed);
            return CLIENT_LICENSE_AVAILABLE;
        }

        if(domain.isTopLevelDomain())
        {
            Trace.logError("LicenseService:checkAvailableLicense", "No License Available. Requested:"
                    + nClients + " Allowed:" + nClientSessionsAllowed);

            // Get the current time.
            Date currentDateTime = new Date();

            // Get the existing license violation information. If we are already
            // in the expired violation state, return the current access level
            // as the expired state.
            ViolationInfo vi = getViolationInfo();
            if(vi.getViolationPeriod() == CLIENT_VIOLATION_EXPIRED)
            {
                return CLIENT_VIOLATION_EXPIRED;
            }

            // If a violation period is active and we're still within the expiry
            // range, return the current violation counter.
            if(currentDateTime.getTime() < (vi.getStartTime() + LICENSE_PERIOD_TIMEOUT)
                    && vi.getViolationPeriod() > CLIENT_LICENSE_AVAILABLE)
            {
                return vi.getViolationPeriod();
            }

            // Otherwise the next violation period is pending.
            return CLIENT_VIOLATION_PENDING;
        }

        Trace.logError("LicenseService:checkAvailableLicense", "No License Available. Requested:"
                + nClients + " Allowed:" + nClientSessionsAllowed
                + ". No violation counts are given to sub domains. ");

        return CLIENT_VIOLATION_EXPIRED;
    }

    /**
     * Sets the violation state to the next degree if applicable. If the current state is a
     * violation, and the previous counter has expired or no time at all has expired, the next
     * counter is started.
     */
    public static void startViolationPeriod()
    {
        // Get the current time.
        Date currentDateTime = new Date();

        // Get the existing license violation information. If we are already
        // in the expired violation state, return the current access level
        // as the expired state.
        ViolationInfo vi = getViolationInfo();
        if(vi.getViolationPeriod() == CLIENT_VIOLATION_EXPIRED)
            return;

        // If a violation period is active and we're still within the expiry
        // range, do not start the next counter.
        if(currentDateTime.getTime() < (vi.getStartTime() + LICENSE_PERIOD_TIMEOUT)
                && vi.getViolationPeriod() > CLIENT_LICENSE_AVAILABLE)
            return;

        int nNextViolationPeriod = getNextViolationPeriod(vi.getViolationPeriod());

        // Build the new violation information and save it.
        ViolationInfo viNew = new ViolationInfo(nNextViolationPeriod, currentDateTime.getTime());
        saveViolationInfo(viNew);

        // Generate an audit event for the new violation period.
        AuditLogService.log(getEventForPeriod(nNextViolationPeriod), null, null);
    }

    /**
     * Gets the violation count that would follow from the given period.
     * 
     * @param nCurrentPeriod One of the CLIENT_VIOLATION_XXXX violation counters.
     * @return The next higher counter following the current period.
     */
    private static int getNextViolationPeriod(int nCurrentPeriod)
    {
        switch(nCurrentPeriod)
        {
            case CLIENT_VIOLATION_FIRST:
                return CLIENT_VIOLATION_SECOND;

            case CLIENT_VIOLATION_SECOND:
                return CLIENT_VIOLATION_THIRD;

            case CLIENT_VIOLATION_THIRD:
            case CLIENT_VIOLATION_EXPIRED:
                return CLIENT_VIOLATION_EXPIRED;
        }

        return CLIENT_VIOLATION_FIRST;
    }

    /**
     * Returns the audit violation for the given access level.
     * 
     * @param nPeriod Violation level
     * @return The audit event to generate when entering into a new violation state.
     */
    private static AuditEvent getEventForPeriod(int nPeriod)
    {
        switch(nPeriod)
        {
            case CLIENT_VIOLATION_SECOND:
                return AuditEvent.EVENT_CLIENT_VIOLATION_SECOND;
            case CLIENT_VIOLATION_THIRD:
                return AuditEvent.EVENT_CLIENT_VIOLATION_THIRD;
            case CLIENT_VIOLATION_EXPIRED:
                return AuditEvent.EVENT_CLIENT_VIOLATION_EXPIRED;
        }

        return AuditEvent.EVENT_CLIENT_VIOLATION_FIRST;
    }

    /**
     * Gets the current violation counter.
     * 
     * @return The violation period data stored in the system.
     */
    public static int getCurrentViolationPeriod()
    {
        return getViolationInfo().getViolationPeriod();
    }

    /**
     * Gets the current violation start time
     * 
     * @return The violation start time stored in the system.
     */
    public static long getCurrentViolationStartTime()
    {
        return getViolationInfo().getStartTime();
    }

    /**
     * Returns how much time the current violation time has left before it expires.
     * 
     * @return Remaining violation time in milliseconds or zero if the license is no longer active.
     */
    public static long getCurrentViolationRemainTime()
    {
        long lRemainTime = 0;
        ViolationInfo vi = getViolationInfo();
        if(vi.getViolationPeriod() != CLIENT_VIOLATION_EXPIRED)
        {
            Date currentDateTime = new Date();
            long lCurrentTime = currentDateTime.getTime();
            long lExpireTime = vi.getStartTime() + LICENSE_PERIOD_TIMEOUT;

            if(vi.getViolationPeriod() > CLIENT_LICENSE_AVAILABLE && lCurrentTime < lExpireTime)
            {
                // still within the expiry range
                lRemainTime = lExpireTime - lCurrentTime;
            }
        }

        return lRemainTime;
    }

    /**
     * Gets the license violation information from the database.
     * 
     * @return The license violation counter and the starting time of the violation period, or a
     *         violation period set to {@link #CLIENT_LICENSE_AVAILABLE} if there is no violation
     *         information stored.
     */
    private static ViolationInfo getViolationInfo()
    {
        try
        {
            Settings set = Settings.findByOwnerAndTargetAndName((DSViewServer) null,
                    (DSViewServer) null,
                    "ViolationInfo");
            if(set == null)
                return new ViolationInfo(CLIENT_LICENSE_AVAILABLE, 0);

            int nPeriod = Integer.parseInt(set.getProperty("period"));
            long lStarted = Long.parseLong(set.getProperty("started"));

            return new ViolationInfo(nPeriod, lStarted);
        }
        catch(SQLException sqle)
        {
            Trace.logError("LicenseService:getViolationInfo",
                    "Unable to read license information from database",
                    sqle);
            return new ViolationInfo(CLIENT_LICENSE_AVAILABLE, 0);
        }
    }

    /**
     * Saves the license violation information to the database.
     * 
     * @param vi The violation information to save.
     */
    private static void saveViolationInfo(ViolationInfo vi)
    {
        try
        {
            Settings set = Settings.findByOwnerAndTargetAndName((DSViewServer) null,
                    (DSViewServer) null,
                    "ViolationInfo");
            if(set == null)
            {
                set = GlobalInjectService.getService(Settings.class);
                set.setDSViewServer(null);
                set.setTargetDSViewServer(null);
                set.setName("ViolationInfo");
            }

            set.setProperty("period", Integer.toString(vi.getViolationPeriod()));
            set.setProperty("started", Long.toString(vi.getStartTime()));
            set.save();
        }
        catch(SQLException sqleIgnore)
        {
            Trace.logError("LicenseService:saveViolationInfo",
                    "Unable to save license information to database",
                    sqleIgnore);
        }
    }

    /**
     * Class which represents violation information with the system.
     */
    static class ViolationInfo
    {
        private int m_nPeriod;
        private long m_lStarted;

        public ViolationInfo(int nPeriod, long lStarted)
        {
            m_nPeriod = nPeriod;
            m_lStarted = lStarted;
        }

        public int getViolationPeriod()
        {
            return m_nPeriod;
        }

        public long getStartTime()
        {
            return m_lStarted;
        }
    }

    /**
     * Opens the DatagramSocket so it can start sending/receiving remote commands from the various
     * systems which are looking for duplicate keys.
     * 
     * @return true if the socket was opened and joined the multicast group
     */
    private static boolean openLicenseKeyMulticastSocket()
    {
        try
        {
            Trace.logInfo("LicenseService:openLicenseKeyMulticastSocket", "Creating Multicast Socket");
            m_multicastsocket = new MulticastSocket(MULTICAST_PORT);

            m_iaGroup = InetAddress.getByName(MULTICAST_ADDRESS);

            Trace.logInfo("LicenseService:openLicenseKeyMulticastSocket", "Joining License Manager Group");
            m_multicastsocket.joinGroup(m_iaGroup);

            // Set the socket timeout so we can easily check the interface.
            m_multicastsocket.setSoTimeout(MULTICAST_SOCKET_TIMEOUT);

            return true;
        }
        catch(IOException ioe)
        {
            Trace.logError("LicenseService:openLicenseKeyMulticastSocket",
                    "Unable to join License Manager Multicast Group",
                    ioe);

            if(m_multicastsocket != null)
                m_multicastsocket.close();
            m_multicastsocket = null;

            return false;
        }
    }

    /**
     * Sends the given command and data to the multicast group from every local interface address.
     */
    private static void sendCmdToAllInterfaces(String szCmd, String szData)
    {
        try
        {
            // At this point, we do a quick check with each interface and send the
            // offending key across each one of them.
            Enumeration enumNI = NetworkInterface.getNetworkInterfaces();
            while(enumNI.hasMoreElements())
            {
                NetworkInterface ni = (NetworkInterface) enumNI.nextElement();

                Enumeration enumAddrs = ni.getInetAddresses();
                while(enumAddrs.hasMoreElements())
                {
                    InetAddress iaNext = (InetAddress) enumAddrs.nextElement();
                    m_multicastsocket.setInterface(iaNext);

                    // Build the packet.
                    String szPacket = szCmd + ":" + szData;
                    byte[] abyKey = szPacket.getBytes();
                    DatagramPacket dpSend = new DatagramPacket(abyKey, abyKey.length, m_iaGroup,
                            MULTICAST_PORT);

                    try
                    {
                        Trace.logInfo("LicenseService:sendCmdToAllInterfaces", "Sending command ["
                                + szCmd + ":" + szData + "] " + "from " + iaNext.toString());
                        m_multicastsocket.send(dpSend);
                    }

                    catch(IOException ieo)
                    {
                        Trace.logError("LicenseService:sendCmdToAllInterfaces",
                                "Unable to send command [" + szCmd + ":" + szData + "] ",
                                ieo);
                    }
                }
            }
        }
        catch(SocketException se)
        {
            Trace.logError("LicenseService:sendCmdToAllInterfaces",
                    "Unable to send command [" + szCmd + ":" + szData + "] ",
                    se);

            m_multicastsocket.close();
            m_multicastsocket = null;
        }
    }

    /**
     * Startup the LicenseService.
     */
    public static class Startup implements Runnable
    {
        public void run()
        {
            if(m_lsInstance == null)
            {
                Trace.logInfo("LicenseService$Startup:run", "Starting License Service");

                m_lsInstance = new LicenseService();
                m_lsInstance.start();
            }
        }
    }

    /**
     * Stop service and clean up before shutting down.
     */
    public static class Shutdown implements Runnable
    {
        public void run()
        {
            if(m_lsInstance != null)
            {
                Trace.logInfo("LicenseService$Shutdown:run", "Stopping License Service");

                LicenseService temp = m_lsInstance;
                m_lsInstance = null;
                temp.stopThread();
            }
        }
    }

    /**
     * Removes the add-on license grant from all registered NMMs when the demo add-on license
     * reports state 1.
     */
    private static void deactivatePluginsWhenAddOnLicenseExpires()
    {
        NmmService nmmSvc = NmmService.getInstance();
        if(nmmSvc != null)
        {
            int nPluginLicensed = LicenseManager.isDemoAndValid(3);
            if(nPluginLicensed == 1)
            {
                Nmm[] aRegisteredNmms = nmmSvc.getNmms();
                for(int itr = 0; itr < aRegisteredNmms.length; itr++)
                {
                    nmmSvc.removeNmmAddOnLicenseGrant(aRegisteredNmms[itr]);
                }
            }
        }
    }

    /**
     * Return from the settings table the table name that belongs to the license type parameter
     * 
     * @param nLicenseType The license type
     * @return The settings name for that license type, or null if the type has none
     */
    private static String getSettingsTableNameColumnAccordingToLicenseType(int nLicenseType)
    {
        if(nLicenseType == 0)
            return ("DemoLicense");
        if(nLicenseType == 6)
            return ("DemoLicenseAuditor");
        if(nLicenseType == 9)
            return ("DemoLicenseAvr4");
        if(nLicenseType == 10)
            return ("DemoLicenseAvr8");
        if(nLicenseType == 11)
            return ("DemoLicenseAvr16");
        if(nLicenseType == 12)
            return ("DemoLicenseAvr32");
        if(nLicenseType == 14)
            return ("DemoLicenseCiscoMergepoint");
        if(nLicenseType == 2)
            return ("DemoLicensePmd");
        if(nLicenseType == 3)
            return ("DemoLicenseNmmAddOn");
        if(nLicenseType == 7)
            return ("DemoLicenseWebservices");
        if(nLicenseType == 8)
            return ("DemoLicenseDomains");

        return null;

    }

    /**
     * Sends the given license key as a SPOKE command to the multicast group. Only non-primary
     * servers send it.
     * 
     * @param licenseKey The license key to send
     */
    public static void sendBackUpServerLicenseKey(String licenseKey)
    {

        if(DSViewDatabase.isPrimary()) return;

        if(m_multicastsocket == null)
        {
            // Create the full socket
            if(!openLicenseKeyMulticastSocket())
                return;
        }

        // Send, for each interface, the "SPOKE" packet to the multicast address.
        sendCmdToAllInterfaces(SPOKE_CMD, licenseKey);
    }

    /**
     * 
     * Convenience class used for storing demo key info in the database
     */
    static class DemoKeyInfo
    {

        private long m_nLastServerTime;
        private boolean m_bDemoLicenseExpired;
        private int m_nDemoLicenseType;

        /**
         * Constructor for the install demo license.
         * 
         * @param lLastServerTime
         * @param bDemoExpired
         */
        public DemoKeyInfo(long lLastServerTime, boolean bDemoExpired)
        {
            m_nLastServerTime = lLastServerTime;
            m_bDemoLicenseExpired = bDemoExpired;
            m_nDemoLicenseType = 0;
        }

        /**
         * Consutructor giving license type
         * 
         * @param lLastServerTime
         * @param bDemoExpired
         * @param nDemoType
         */
        public DemoKeyInfo(long lLastServerTime, boolean bDemoExpired, int nDemoType)
        {
            m_nLastServerTime = lLastServerTime;
            m_bDemoLicenseExpired = bDemoExpired;
            m_nDemoLicenseType = nDemoType;
        }

        /**
         * Returns the last server time.
         * 
         * @return long
         */
        public long getLastServerTime()
        {
            return (m_nLastServerTime);
        }

        /**
         * Returns whether the install demo license is expired.
         * 
         * @return boolean
         */
        public boolean isDemoLicenseExipred()
        {
            return m_bDemoLicenseExpired;
        }

        public int getLicenseType()
        {
            return m_nDemoLicenseType;
        }
    }

    /**
     * Gets the install demo license information from the database.
     */
    private static DemoKeyInfo getDemoKeyInfo()
    {
        try
        {
            Settings set = Settings.findByOwnerAndTargetAndName((DSViewServer) null,
                    (DSViewServer) null,
                    "DemoLicense");
            if(set == null)
                return new DemoKeyInfo(0, false);

            long lLastServerTime = Long.parseLong(set.getProperty("lastServerTime"));
            boolean bDemoExpired = Boolean.valueOf(set.getProperty("demoKeyExpired"));

            return new DemoKeyInfo(lLastServerTime, bDemoExpired);
        }
        catch(SQLException sqle)
        {
            Trace.logError("LicenseService:getDemoKeyInfo",
                    "Unable to read demo key information from database",
                    sqle);
            return new DemoKeyInfo(0, false);
        }
    }

    /**
     * Saves the demo key information to the database.
     * 
     * @param dki The demo key information to save.
     */
    private static void saveDemoKeyInfo(DemoKeyInfo dki)
    {
        try
        {
            String sDemoLicenseType = getSettingsTableNameColumnAccordingToLicenseType(dki.getLicenseType());

            Settings set = Settings.findByOwnerAndTargetAndName((DSViewServer) null,
                    (DSViewServer) null,
                    sDemoLicenseType);
            if(set == null)
            {
                set = GlobalInjectService.getService(Settings.class);
                set.setDSViewServer(null);
                set.setTargetDSViewServer(null);
                set.setName(sDemoLicenseType);
            }

            set.setProperty("lastServerTime", "" + dki.getLastServerTime());
            set.setProperty("demoKeyExpired", Boolean.toString(dki.isDemoLicenseExipred()));
            set.setProperty("demoLicenseType", "" + dki.getLicenseType());

            set.save();
        }
        catch(SQLException sqleIgnore)
        {
            Trace.logError("LicenseService:saveDemoKeyInfo",
                    "Unable to save demo key information to database",
                    sqleIgnore);
        }
    }

}
