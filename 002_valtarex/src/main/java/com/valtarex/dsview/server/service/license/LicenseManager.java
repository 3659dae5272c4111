package com.valtarex.dsview.server.service.license;

import com.valtarex.dsview.server.model.LicenseKey;
import com.valtarex.dsview.server.model.ModelListener;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitCategoryMappings;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * What the licence keys stored on this server grant. Only a key that is in force counts: a
 * verified key that is permanent, or time-limited (demo) and inside its time window and not
 * marked expired by the LicenseService (which also catches a clock set back). Counts of a type
 * add up over its keys; the count 8191 is a site licence (unlimited). Without such keys the
 * server is unlicensed: no install key, no edition, every count 0.
 */
public class LicenseManager
{
    /** The count of a site licence, which has no limit. */
    public static final int SITE_LICENSE_COUNT = 8191;

    private static final int MIN_PER_DAY = 24 * 60;

    /** Text of the install key in force, null until read and after the stored keys change. */
    private static volatile String m_szInstallKey = null;

    /** Whether the warning about demo licences running out is to be shown at login. */
    private static boolean m_bDemoWarnningWindowStatus = false;

    static
    {
        LicenseKey.addModelListener(new ModelListener()
        {
            public void modelEvent(Class modelClass, long lOid, String szEvent)
            {
                m_szInstallKey = null;
            }
        });
    }

    private LicenseManager()
    {
    }

    /**
     * @return the verified install key (type 0) in its text form, in force or not, or an empty
     *         string if there is none
     */
    public static String getInstallKey()
    {
        String szInstallKey = m_szInstallKey;
        if (szInstallKey == null)
        {
            szInstallKey = readInstallKey();
            m_szInstallKey = szInstallKey;
        }
        return (szInstallKey == null) ? "" : szInstallKey;
    }

    /**
     * Reads the install key again from the stored keys, after it has been replaced.
     */
    public static void updateInstallKey()
    {
        m_szInstallKey = readInstallKey();
        Trace.logInfo("LicenseManager:updateInstallKey", "Install key is [" + getInstallKey() + "]");
    }

    private static String readInstallKey()
    {
        try
        {
            for (Iterator iter = LicenseKey.findAll("m_nType = ?", new Integer(LicenseKey.TYPE_INSTALL)).iterator(); iter.hasNext();)
            {
                LicenseKey lk = (LicenseKey) iter.next();
                if (lk.isVerified())
                {
                    return lk.getDashSeparatedKeyString();
                }
            }
            return "";
        }
        catch (SQLException sqle)
        {
            // not kept, so the next call reads again
            Trace.logError("LicenseManager:readInstallKey", "Unable to read the install key", sqle);
            return null;
        }
    }

    /**
     * @return true if the install key in force is one of the developer edition
     */
    public static boolean isDeveloperEdition()
    {
        List l = getKeysInForce(LicenseKey.TYPE_INSTALL);
        for (Iterator iter = l.iterator(); iter.hasNext();)
        {
            if (((LicenseKey) iter.next()).isDeveloperEdition())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the install key is a time-limited (demo) key in force
     */
    public static boolean isDemo()
    {
        return isDemoAndValid(LicenseKey.TYPE_INSTALL) == 0;
    }

    /**
     * Checks the time-limited (demo) keys of a licence type.
     *
     * @return 0 if one of them is in force, 1 if there are some but none is in force (expired or
     *         not yet begun), -1 if there is none
     */
    public static int isDemoAndValid(int nLicenseType)
    {
        int nResult = -1;
        for (Iterator iter = getKeys(nLicenseType).iterator(); iter.hasNext();)
        {
            LicenseKey lk = (LicenseKey) iter.next();
            if (!lk.isVerified() || lk.getInstallKeyType() != LicenseKey.INSTALL_KEY_TYPE_DEMO)
            {
                continue;
            }
            if (isInForce(lk))
            {
                return 0;
            }
            nResult = 1;
        }
        return nResult;
    }

    /**
     * @return the most whole days left on a time-limited (demo) key in force, 0 if there is none
     */
    public static int getHighestNumberOfDaysLeftOnDemoLicenses()
    {
        int nDaysLeft = 0;
        Calendar calNow = Calendar.getInstance();
        for (Iterator iter = getKeys(-1).iterator(); iter.hasNext();)
        {
            LicenseKey lk = (LicenseKey) iter.next();
            if (lk.getInstallKeyType() == LicenseKey.INSTALL_KEY_TYPE_DEMO && isInForce(lk))
            {
                int nDays = CalendarHelper.diffCal(lk.getEndDate(), calNow, Calendar.MINUTE) / MIN_PER_DAY;
                nDaysLeft = Math.max(nDaysLeft, nDays);
            }
        }
        return nDaysLeft;
    }

    public static void setDemoWarnningWindowStatus(boolean bStatus)
    {
        m_bDemoWarnningWindowStatus = bStatus;
    }

    /**
     * @return true if the Nmm add-on with this licence id is licensed by an Nmm add-on key in
     *         force, or a time-limited Nmm add-on key in force licenses every Nmm
     */
    public static boolean isNmmLicensed(int nLicenseId)
    {
        if (isDemoAndValid(LicenseKey.TYPE_NMM) == 0)
        {
            return true;
        }
        for (Iterator iter = getKeysInForce(LicenseKey.TYPE_NMM).iterator(); iter.hasNext();)
        {
            if (((LicenseKey) iter.next()).getNmmId() == nLicenseId)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the number of Nmm add-ons licensed; each Nmm add-on key licenses one
     */
    public static int getNmmAddonsLicensed()
    {
        return getKeysInForce(LicenseKey.TYPE_NMM).size();
    }

    /**
     * Web services are an on/off licence: enabled by a web services key in force.
     */
    public static boolean isWebservicesApiSiteLicense()
    {
        return !getKeysInForce(LicenseKey.TYPE_WEBSERVICES_API).isEmpty();
    }

    public static int getClientSessionsAllowed()
    {
        return getCount(LicenseKey.TYPE_CLIENT);
    }

    public static boolean isClientSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_CLIENT);
    }

    /**
     * Spoke (backup) servers are licensed by the keys of type 1, like the summary row shows.
     */
    public static int getBackupServersAllowed()
    {
        return getCount(LicenseKey.TYPE_CLIENT);
    }

    public static int getThirdPartyPmdsAllowed()
    {
        return getCount(LicenseKey.TYPE_POWER);
    }

    public static boolean isThirdPartyPmdsSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_POWER);
    }

    public static int getDlsAddonsLicensed()
    {
        return getCount(LicenseKey.TYPE_DATA_LOGGING);
    }

    public static boolean isDlsSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_DATA_LOGGING);
    }

    public static int getVirtualServersLicensed()
    {
        return getCount(LicenseKey.TYPE_ADDON_VIRTUAL);
    }

    public static boolean isVirtualizationSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_ADDON_VIRTUAL);
    }

    public static int getAuditorsAllowed()
    {
        return getCount(LicenseKey.TYPE_AUDITOR);
    }

    public static boolean isAuditorsSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_AUDITOR);
    }

    public static int getDomainsAllowed()
    {
        return getCount(LicenseKey.TYPE_DOMAINS);
    }

    public static boolean isDomainSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_DOMAINS);
    }

    public static int getAvr4PortAllowed()
    {
        return getCount(LicenseKey.TYPE_ADDON_AVR4_PORT);
    }

    public static boolean isAvr4PortSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_ADDON_AVR4_PORT);
    }

    public static int getAvr8PortAllowed()
    {
        return getCount(LicenseKey.TYPE_ADDON_AVR8_PORT);
    }

    public static boolean isAvr8PortSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_ADDON_AVR8_PORT);
    }

    public static int getAvr16PortAllowed()
    {
        return getCount(LicenseKey.TYPE_ADDON_AVR16_PORT);
    }

    public static boolean isAvr16PortSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_ADDON_AVR16_PORT);
    }

    public static int getAvr32PortAllowed()
    {
        return getCount(LicenseKey.TYPE_ADDON_AVR32_PORT);
    }

    public static boolean isAvr32PortSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_ADDON_AVR32_PORT);
    }

    public static int getCiscoMergepointAllowed()
    {
        return getCount(LicenseKey.TYPE_ADDON_CISCO_MERGEPOINT);
    }

    public static boolean isCiscoMergepointSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_ADDON_CISCO_MERGEPOINT);
    }

    public static int getManagedDevicesLicensed()
    {
        return getCount(LicenseKey.TYPE_MANAGED_DEVICES);
    }

    public static boolean isManagedDevicesSiteLicense()
    {
        return isSiteLicense(LicenseKey.TYPE_MANAGED_DEVICES);
    }

    /**
     * @return the number of managed devices (units of the appliance category) in use
     */
    public static int getManagedDevicesCount()
    {
        try
        {
            return UnitCategoryMappings.count("m_nCategoryId = ?", new Integer(Unit.TYPE_APPLIANCE));
        }
        catch (SQLException sqle)
        {
            Trace.logError("LicenseManager:getManagedDevicesCount", "Unable to count managed devices", sqle);
            return 0;
        }
    }

    /**
     * The count a licence type grants: the sum over its keys in force, at most a site licence.
     */
    private static int getCount(int nLicenseType)
    {
        int nCount = 0;
        for (Iterator iter = getKeysInForce(nLicenseType).iterator(); iter.hasNext();)
        {
            nCount += ((LicenseKey) iter.next()).getNumUsers();
            if (nCount >= SITE_LICENSE_COUNT)
            {
                return SITE_LICENSE_COUNT;
            }
        }
        return nCount;
    }

    private static boolean isSiteLicense(int nLicenseType)
    {
        return getCount(nLicenseType) == SITE_LICENSE_COUNT;
    }

    /**
     * A key is in force when it is verified and either permanent, or time-limited, inside its time
     * window and not marked expired.
     */
    private static boolean isInForce(LicenseKey lk)
    {
        if (!lk.isVerified())
        {
            return false;
        }
        if (lk.getInstallKeyType() != LicenseKey.INSTALL_KEY_TYPE_DEMO)
        {
            return true;
        }
        return lk.isTimeValid() == 0 && !LicenseService.isDemoLicenseExpired(lk.getType());
    }

    private static List getKeysInForce(int nLicenseType)
    {
        List l = new ArrayList();
        for (Iterator iter = getKeys(nLicenseType).iterator(); iter.hasNext();)
        {
            LicenseKey lk = (LicenseKey) iter.next();
            if (isInForce(lk))
            {
                l.add(lk);
            }
        }
        return l;
    }

    /**
     * The stored keys of a licence type, or all of them for -1. A database error gives no keys.
     */
    private static List getKeys(int nLicenseType)
    {
        try
        {
            if (nLicenseType == -1)
            {
                return LicenseKey.findAll();
            }
            return LicenseKey.findAll("m_nType = ?", new Integer(nLicenseType));
        }
        catch (SQLException sqle)
        {
            Trace.logError("LicenseManager:getKeys", "Unable to read the license keys", sqle);
            return new ArrayList();
        }
    }
}
