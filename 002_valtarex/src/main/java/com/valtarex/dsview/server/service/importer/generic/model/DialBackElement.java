/*
 * Holds one unit's modem and dial-back settings as plain strings and booleans, filled through
 * setters or copied from another instance. The copy constructor and asProperties each touch all
 * eighteen fields. asProperties turns the settings into a property map with "AvctUnit…" keys. The
 * mode, dial type and PPP auth texts become Integer values through ImportAdapter. Most optional
 * strings become "" when null. No field is validated, and setters may be called in any order
 * before asProperties.
 */
package com.valtarex.dsview.server.service.importer.generic.model;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

public class DialBackElement
{
    /**
     * Nothing in this class reads these constants; asProperties hands the stored mode, dial type
     * and auth texts to ImportAdapter as they are, not these values.
     */
    public final static String MODEM_MODE_DISABLE = "Disable";

    public final static String MODEM_MODE_ENABLE = "Enable";

    public final static String MODEM_MODE_PRIMARY_NETWORK = "Primary Network";

    public final static String MODEM_DIAL_TYPE_MODEM = "Modem";

    public final static String MODEM_DIAL_TYPE_ISDN = "ISDN";

    public final static String MODEM_PPP_AUTH_PAP = "PAP";

    public final static String MODEM_PPP_AUTH_CHAP = "CHAP";

    private String m_szModemMode;

    private String m_szModemDialType;

    private String m_szModemNumber1;

    private String m_szModemNumber2;

    private String m_szModemNumber3;

    private String m_szModemNumber4;

    private String m_szModemPPPUsername;

    private String m_szModemPPPAuth;
    
    private String m_szModemDialbackPrefix;

    /**
     * The primitive booleans default to false, so an element that was never set still exports
     * every Otp and dial-back flag as Boolean.FALSE.
     */
    private boolean m_bModemDialbackMode;

    private boolean m_bModemOTPMode;

    private boolean m_bModemOTPPrevMode;

    private boolean m_bModemOTPAutoRefreshMode;

    private boolean m_bModemOTPPendingMode;

    private String m_szModemOTPUsername;

    private String m_szModemOTPPrevUsername;

    private String m_szModemSessionIP;

    private String m_szModemSessionRemoteIP;

    public DialBackElement()
    {

    }

    /**
     * Copies every field one to one, so the new element starts equal in content to the source. The
     * strings are shared references, but String is immutable, so later setters on either element
     * do not affect the other. A null argument throws NullPointerException on the first field
     * read.
     */
    public DialBackElement(DialBackElement dialBackElement)
    {
        this.m_bModemDialbackMode = dialBackElement.m_bModemDialbackMode;
        this.m_szModemMode = dialBackElement.m_szModemMode;

        this.m_szModemNumber1 = dialBackElement.m_szModemNumber1;
        this.m_szModemNumber2 = dialBackElement.m_szModemNumber2;
        this.m_szModemNumber3 = dialBackElement.m_szModemNumber3;
        this.m_szModemNumber4 = dialBackElement.m_szModemNumber4;
        this.m_szModemDialbackPrefix = dialBackElement.m_szModemDialbackPrefix;

        this.m_bModemOTPAutoRefreshMode = dialBackElement.m_bModemOTPAutoRefreshMode;
        this.m_bModemOTPMode = dialBackElement.m_bModemOTPMode;
        this.m_bModemOTPPendingMode = dialBackElement.m_bModemOTPPendingMode;
        this.m_bModemOTPPrevMode = dialBackElement.m_bModemOTPPrevMode;

        this.m_szModemOTPPrevUsername = dialBackElement.m_szModemOTPPrevUsername;
        this.m_szModemOTPUsername = dialBackElement.m_szModemOTPUsername;

        this.m_szModemPPPAuth = dialBackElement.m_szModemPPPAuth;
        this.m_szModemPPPUsername = dialBackElement.m_szModemPPPUsername;

        this.m_szModemDialType = dialBackElement.m_szModemDialType;

        this.m_szModemSessionIP = dialBackElement.m_szModemSessionIP;

        this.m_szModemSessionRemoteIP = dialBackElement.m_szModemSessionRemoteIP;
    }

    public String getModemMode()
    {
        return this.m_szModemMode;
    }

    public void setModemMode(String modemMode)
    {
        m_szModemMode = modemMode;
    }

    public String getModemDialType()
    {
        return this.m_szModemDialType;
    }

    public void setModemDialType(String modemDialType)
    {
        m_szModemDialType = modemDialType;
    }

    public String getModemNumber1()
    {
        return this.m_szModemNumber1;
    }

    public void setModemNumber1(String modemNumber1)
    {
        m_szModemNumber1 = modemNumber1;
    }

    public String getModemNumber2()
    {
        return this.m_szModemNumber2;
    }

    public void setModemNumber2(String modemNumber2)
    {
        m_szModemNumber2 = modemNumber2;
    }

    public String getModemNumber3()
    {
        return this.m_szModemNumber3;
    }

    public void setModemNumber3(String modemNumber3)
    {
        m_szModemNumber3 = modemNumber3;
    }

    public String getModemNumber4()
    {
        return this.m_szModemNumber4;
    }

    public void setModemNumber4(String modemNumber4)
    {
        m_szModemNumber4 = modemNumber4;
    }

    public String getModemPPPUsername()
    {
        return this.m_szModemPPPUsername;
    }

    public void setModemPPPUsername(String modemPPPUsername)
    {
        m_szModemPPPUsername = modemPPPUsername;
    }

    public String getModemPPPAuth()
    {
        return this.m_szModemPPPAuth;
    }

    public void setModemPPPAuth(String modemPPPAuth)
    {
        m_szModemPPPAuth = modemPPPAuth;
    }

    public boolean isModemDialbackMode()
    {
        return this.m_bModemDialbackMode;
    }

    public void setModemDialbackMode(boolean modemDialbackMode)
    {
        m_bModemDialbackMode = modemDialbackMode;
    }

    public boolean isModemOTPMode()
    {
        return this.m_bModemOTPMode;
    }

    public void setModemOTPMode(boolean modemOTPMode)
    {
        m_bModemOTPMode = modemOTPMode;
    }

    public boolean isModemOTPPrevMode()
    {
        return this.m_bModemOTPPrevMode;
    }

    public void setModemOTPPrevMode(boolean modemOTPPrevMode)
    {
        m_bModemOTPPrevMode = modemOTPPrevMode;
    }

    public boolean isModemOTPAutoRefreshMode()
    {
        return this.m_bModemOTPAutoRefreshMode;
    }

    public void setModemOTPAutoRefreshMode(boolean modemOTPAutoRefreshMode)
    {
        m_bModemOTPAutoRefreshMode = modemOTPAutoRefreshMode;
    }

    public boolean isModemOTPPendingMode()
    {
        return this.m_bModemOTPPendingMode;
    }

    public void setModemOTPPendingMode(boolean modemOTPPendingMode)
    {
        m_bModemOTPPendingMode = modemOTPPendingMode;
    }

    public String getModemOTPUsername()
    {
        return this.m_szModemOTPUsername;
    }

    public void setModemOTPUsername(String modemOTPUsername)
    {
        m_szModemOTPUsername = modemOTPUsername;
    }

    public String getModemOTPPrevUsername()
    {
        return this.m_szModemOTPPrevUsername;
    }

    public void setModemOTPPrevUsername(String modemOTPPrevUsername)
    {
        m_szModemOTPPrevUsername = modemOTPPrevUsername;
    }

    public String getModemSessionIP()
    {
        return this.m_szModemSessionIP;
    }

    public void setModemSessionIP(String modemSessionIP)
    {
        m_szModemSessionIP = modemSessionIP;
    }

    public String getModemSessionRemoteIP()
    {
        return this.m_szModemSessionRemoteIP;
    }

    public void setModemSessionRemoteIP(String modemSessionRemoteIP)
    {
        m_szModemSessionRemoteIP = modemSessionRemoteIP;
    }
    
    public String getModemDialbackPrefix()
    {
        return this.m_szModemDialbackPrefix;
    }
    public void setModemDialbackPrefix(String modemDialbackPrefix)
    {
        m_szModemDialbackPrefix = modemDialbackPrefix;
    }

    /**
     * Builds a new raw HashMap on each call, with one entry per field, eighteen in all, so callers
     * may change the result without touching this element.
     */
    public Map asProperties()
    {
        Map dialMap = new HashMap();

        // The stored mode text, null included, goes to ImportAdapter.getModemModeType, and the
        // result is boxed; what an unknown text yields depends on that method.
        dialMap.put("AvctUnitModemMode", new Integer(
                ImportAdapter.getModemModeType(m_szModemMode)));

        // The key is "AvctUnitModemType", not "…DialType", so any reader of the map must use this
        // exact name.
        dialMap.put("AvctUnitModemType", new Integer(
                ImportAdapter.getModemDialType(m_szModemDialType)));

        // Unlike numbers 2 to 4, a null first number is stored as a null value, which HashMap
        // permits. For example, with only number 2 unset, Number1 maps to its text and Number2
        // maps to "".
        dialMap.put("AvctUnitModemNumber1", m_szModemNumber1);
        dialMap.put("AvctUnitModemNumber2",
                (m_szModemNumber2 == null) ? "" : m_szModemNumber2);
        dialMap.put("AvctUnitModemNumber3",
                (m_szModemNumber3 == null) ? "" : m_szModemNumber3);
        dialMap.put("AvctUnitModemNumber4",
                (m_szModemNumber4 == null) ? "" : m_szModemNumber4);

        // The PPP username is also passed through without the null-to-empty default, so it can
        // appear in the map as null.
        dialMap.put("AvctUnitModemPPPUsername", m_szModemPPPUsername);

        // The auth text is converted the same way as the mode, so "PAP" or "CHAP" becomes whatever
        // integer getModemPPPAuthType returns for it.
        dialMap.put("AvctUnitModemPPPAuth", new Integer(
                ImportAdapter.getModemPPPAuthType(m_szModemPPPAuth)));

        dialMap.put("AvctUnitModemDialbackEnable", new Boolean(
                m_bModemDialbackMode));

        dialMap.put("AvctUnitModemOtpEnable", new Boolean(m_bModemOTPMode));
        dialMap.put("AvctUnitModemOtpPrevEnable", new Boolean(
                m_bModemOTPPrevMode));
        dialMap.put("AvctUnitModemOtpAutoRefresh", new Boolean(
                m_bModemOTPAutoRefreshMode));
        // The pending flag is exported under "AvctUnitModemOtpPendingRefresh", a different word
        // from its field and getter.
        dialMap.put("AvctUnitModemOtpPendingRefresh", new Boolean(
                m_bModemOTPPendingMode));
        dialMap.put("AvctUnitModemOtpUsername",
                (m_szModemOTPUsername == null) ? "" : m_szModemOTPUsername);
        dialMap.put("AvctUnitModemOtpPrevUsername",
                (m_szModemOTPPrevUsername == null) ? "" : m_szModemOTPPrevUsername);

        dialMap.put("AvctUnitModemSessionIp",
                (m_szModemSessionIP == null) ? "" : m_szModemSessionIP);
        dialMap.put("AvctUnitModemSessionRemoteIp",
                (m_szModemSessionRemoteIP == null) ? "" : m_szModemSessionRemoteIP);

        // Each optional string from here down follows the same rule: null becomes "", and any
        // other value, including "", is copied unchanged.
        dialMap.put("AvctUnitModemDialbackPrefix",
                (m_szModemDialbackPrefix == null) ? "" : m_szModemDialbackPrefix);
        
        return dialMap;
    }

    /**
     * Lists every field by reflection, so any field added to the class appears in this output
     * without further edits.
     */
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this);
    }

}
