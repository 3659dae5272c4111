package com.valtarex.dsview.server.model;

import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.lib.debug.Trace;

import java.util.Calendar;
import java.util.MissingResourceException;
import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * A licence key of this server: the install key (type 0) or a key of one of the other licence
 * types. A key is entered as four groups of letters or digits joined by dashes, like the
 * install key "XXXXX-XXXXX-XXXXX-XXXXX", and is stored as its 12 key bytes, encrypted at rest by
 * LicenseModelBeanJPAListener.
 * <p>
 * What a key grants (permanent or time-limited, its count, its Nmm, its serial number, its time
 * window, the edition) is known only once the key has been verified with the maker's key
 * verification data. That data is not part of this build, so no key verifies: setKeyString
 * refuses every key, and a stored key grants nothing.
 */
@Entity
@DiscriminatorValue("LicenseKey")
public class LicenseKey extends AbstractLicenseKey
{
    /** Licence types, the value of the type column. */
    public static final int TYPE_INSTALL = 0;
    public static final int TYPE_CLIENT = 1;
    public static final int TYPE_POWER = 2;
    public static final int TYPE_NMM = 3;
    public static final int TYPE_DATA_LOGGING = 4;
    public static final int TYPE_ADDON_VIRTUAL = 5;
    public static final int TYPE_AUDITOR = 6;
    public static final int TYPE_WEBSERVICES_API = 7;
    public static final int TYPE_DOMAINS = 8;
    public static final int TYPE_ADDON_AVR4_PORT = 9;
    public static final int TYPE_ADDON_AVR8_PORT = 10;
    public static final int TYPE_ADDON_AVR16_PORT = 11;
    public static final int TYPE_ADDON_AVR32_PORT = 12;
    public static final int TYPE_MANAGED_DEVICES = 13;
    public static final int TYPE_ADDON_CISCO_MERGEPOINT = 14;

    /** Install key type of a time-limited (demo) key; 0 and 1 are permanent keys. */
    public static final int INSTALL_KEY_TYPE_DEMO = 2;
    /** Install key type of a key that has not been verified. */
    public static final int INSTALL_KEY_TYPE_NONE = -1;

    /** Length of a key in bytes. */
    public static final int KEY_LENGTH = 12;

    /** Four groups of letters or digits, joined by dashes. */
    private static final Pattern KEY_STRING_PATTERN =
            Pattern.compile("[0-9A-Z]+-[0-9A-Z]+-[0-9A-Z]+-[0-9A-Z]+");

    /** Bundle keys of the licence names, by licence type. */
    private static final String[] LICENSE_NAME_KEYS = {
            null,
            "system.licenses.summary.header.clientsessions",
            "system.licenses.summary.header.thirdpartypmd",
            "system.licenses.summary.header.nmmaddons",
            "system.licenses.summary.header.acsdatalogging",
            "system.licenses.summary.header.virtual",
            "system.licenses.summary.header.auditor",
            "system.licenses.summary.header.webservices.api",
            "system.licenses.summary.header.domains",
            "system.licenses.summary.header.avr4port",
            "system.licenses.summary.header.avr8port",
            "system.licenses.summary.header.avr16port",
            "system.licenses.summary.header.avr32port",
            "system.licenses.summary.header.managedevices",
            "system.licenses.summary.header.ciscomergepoint" };

    @Transient
    private boolean encrypted = false;

    public LicenseKey()
    {
        super();
    }

    public void setEncrypted(boolean blnEncrypted)
    {
        this.encrypted = blnEncrypted;
    }

    public boolean isEncrypted()
    {
        return this.encrypted;
    }

    /**
     * Sets the key from its text form, after checking it. bInstallKey tells whether an install
     * key (type 0) or a key of another type is expected.
     *
     * @throws IllegalArgumentException if the key is not in the key form or does not verify; as
     *             the key verification data is not part of this build, every key is refused
     */
    public void setKeyString(String szKey, boolean bInstallKey)
    {
        String szKind = bInstallKey ? "Install key" : "Add-on key";
        if (szKey == null)
        {
            throw new IllegalArgumentException(szKind + " is missing.");
        }
        String szNormalized = szKey.trim().toUpperCase();
        if (!KEY_STRING_PATTERN.matcher(szNormalized).matches())
        {
            throw new IllegalArgumentException(szKind + " [" + szKey + "] is not four groups of letters or digits.");
        }
        Trace.logError("LicenseKey:setKeyString", szKind + " [" + szNormalized
                + "] refused: the key verification data is not part of this build.");
        throw new IllegalArgumentException(szKind + " [" + szNormalized + "] cannot be verified.");
    }

    /**
     * Whether the stored key has been verified; only a verified key grants anything. Without the
     * key verification data no key is.
     */
    public boolean isVerified()
    {
        return false;
    }

    /**
     * @return 0 or 1 for a permanent key, 2 for a time-limited (demo) key, -1 for a key that has
     *         not been verified
     */
    public int getInstallKeyType()
    {
        return INSTALL_KEY_TYPE_NONE;
    }

    /**
     * @return the licence id of the Nmm an Nmm add-on key (type 3) licenses, 0 if none
     */
    public int getNmmId()
    {
        return 0;
    }

    /**
     * @return the count the key grants (users, units, domains, servers); an unverified key grants 0
     */
    public int getNumUsers()
    {
        return 0;
    }

    /**
     * @return the serial number the key was issued with, 0 if the key is not verified
     */
    public long getSerialNumber()
    {
        return 0L;
    }

    /**
     * @return whether the key is one of the developer edition; false if the key is not verified
     */
    public boolean isDeveloperEdition()
    {
        return false;
    }

    /**
     * @return the start of the time window of a time-limited key, null if the key has none
     */
    public Calendar getStartDate()
    {
        return null;
    }

    /**
     * @return the end of the time window of a time-limited key, null if the key has none
     */
    public Calendar getEndDate()
    {
        return null;
    }

    /**
     * Checks the time window of the key against the current time.
     *
     * @return 0 if now lies in the window, -1 if the window has not begun, 1 if it has passed or
     *         the key has no window
     */
    public int isTimeValid()
    {
        Calendar calStart = getStartDate();
        Calendar calEnd = getEndDate();
        if (calStart == null || calEnd == null)
        {
            return 1;
        }
        Calendar calNow = Calendar.getInstance();
        if (calNow.before(calStart))
        {
            return -1;
        }
        if (calNow.after(calEnd))
        {
            return 1;
        }
        return 0;
    }

    /**
     * @return the key in its text form, empty if it is not known (the key is not verified)
     */
    public String getDashSeparatedKeyString()
    {
        return "";
    }

    /**
     * @return the name of the licence type of this key
     */
    public String getDescription()
    {
        return getLicenseName(getType());
    }

    /**
     * Gets the display name of a licence type.
     *
     * @return the localized name, or the type number if the type has no name
     */
    public static String getLicenseName(int nLicenseType)
    {
        if (nLicenseType > 0 && nLicenseType < LICENSE_NAME_KEYS.length)
        {
            try
            {
                return DSViewI18n.getResourceBundle().getString(LICENSE_NAME_KEYS[nLicenseType]);
            }
            catch (MissingResourceException mre)
            {
                Trace.logError("LicenseKey:getLicenseName", "No name for license type " + nLicenseType);
            }
        }
        return Integer.toString(nLicenseType);
    }
}
