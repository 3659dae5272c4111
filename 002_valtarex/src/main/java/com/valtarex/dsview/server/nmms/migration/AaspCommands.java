/*
 * Gives Java code access to a native library for commands to an appliance: creating a
 * communication token, reading the version, rebooting, and starting a flash upgrade. It also sorts
 * the text those commands send back. The static blocks load the library, compile the error-text
 * pattern and build the flash-upgrade code list before any method can run. Callers should check
 * isLibraryLoaded before any native call, because a failed load is only logged. Without the
 * library, those calls cannot reach native code.
 */
package com.valtarex.dsview.server.nmms.migration;

import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AaspCommands
{
    /**
     * Set to true only after loadLibrary returns, so it stays false for the whole run if loading
     * fails.
     */
    private static boolean m_bLibraryLoaded = false; 
    /**
     * Stays null if compilation throws, and both parsing helpers then treat every input as "no
     * error".
     */
    private static Pattern M_ERRORCODEPATTERN = null;
    
    static 
    {
        try 
        {
            // The catch takes Throwable because a failed load throws UnsatisfiedLinkError, which
            // is an Error and not an Exception.
            System.loadLibrary("DSView3xasap");
            m_bLibraryLoaded = true;
        }
        catch (Throwable thr) 
        {
            Trace.logError("AaspCommands", "Failed to load the DSView2xasap DLL");
        }
        
        try
        {
            // A match needs "error" in any case, then a whitespace-bounded number after it. For
            // example, "Flash ERROR 23 failed" matches, but "error 23" does not, because a
            // whitespace character must follow the digits. Without MULTILINE or DOTALL, both must
            // be on the first line of the input.
            M_ERRORCODEPATTERN = Pattern.compile("^.*error.*\\s\\d+\\s.*", Pattern.CASE_INSENSITIVE);
        }
        catch (Exception ex)
        {
            Trace.logError("AaspCommands", "Failed to compile regular expression used for error codes");
        }
    }
    
    /*
     * Error codes returned by the AASP commands
     */
    public final static String ERR_PORT_IN_USE = "1";
    public final static String ERR_BAD_PORT_NUMBER = "2";
    public final static String ERR_BAD_CHANNEL_NUMBER = "3";
    public final static String ERR_CHANNEL_NOT_OPERATIONAL = "4";
    public final static String ERR_SOCKET_OPEN_ERROR = "5";
    public final static String ERR_UNKNOWN_COMMAND = "6";
    public final static String ERR_KEYBOARD_OFFLINE = "7";
    public final static String ERR_SWITCH_TIMEOUT = "8";
    public final static String ERR_INVALID_AUTH_SERVER = "9";
    public final static String ERR_UNKNOWN_ERROR = "10";
    public final static String ERR_PORT_NOT_IN_USE = "11";
    public final static String ERR_SIGNATURE_REJECTED = "12";
    public final static String ERR_NO_PORTS_AVAILABLE = "13";
    public final static String ERR_PORT_IN_USE_BY_LOCAL = "14";
    public final static String ERR_SHARE_DENIED = "15";
    public final static String ERR_EXCLUSIVE_CONN_DENIED = "16";
    public final static String ERR_SHARE_TIMEOUT = "17";
    public final static String ERR_PORT_IN_USE_BY_STEALTH_USER = "18";
    public final static String ERR_SHARE_CHANNEL_BLOCKED = "19";
    public final static String ERR_PORT_IN_USE_BY_EXCL_USER = "20";
    public final static String ERR_INVALID_IP_ADDRESS = "21";
    public final static String ERR_NETWORK_UNREACHABLE = "22";
    public final static String ERR_FILE_NOT_FOUND = "23";
    public final static String ERR_FILE_XFER_ERROR = "24";
    public final static String ERR_INVALID_FILE_SIGNATURE = "25";
    public final static String ERR_FILE_CHECKSUM_MISMATCH = "26";
    public final static String ERR_FLASH_CHECKSUM_MISMATCH = "27";
    public final static String ERR_FLASH_PENDING = "28";
    public final static String ERR_PORT_UPGRADING = "29";
    public final static String ERR_INVALID_COMMAND = "30";
    public final static String ERR_NO_RESPONSE = "31";
    public final static String ERR_ACCESS_DENIED = "32";
    public final static String ERR_UPGRADE_OUT_OF_SEQUENCE = "33";
    public final static String ERR_DSRIQ_BEING_FLASHED = "34";
    public final static String ERR_APC_CREDENTIALS_ALREADY_EXIST = "35";
    public final static String ERR_APC_CREDENTIALS_WRITE_FAILED = "36";
    public final static String ERR_DSC_CREDENTIALS_ALREADY_EXIST = "37";
    public final static String ERR_DSC_CREDENTIALS_WRITE_FAILED = "38";
    public final static String ERR_DSC_CREDENTIALS_INVALID_INDEX = "39" ;
    public final static String ERR_PORT_IN_USE_BY_PPP = "40";
    
    /**
     * A raw list of code strings; contains() compares them with String.equals, so "023" does not
     * match "23".
     */
    private static List m_flashUpgradeErrorCodeList  = null;
    
    static
    {
        // Holds code 10 and codes 21 to 34, except 28 (FLASH_PENDING), which is never reported as
        // a flash upgrade error.
        m_flashUpgradeErrorCodeList = new ArrayList();
        m_flashUpgradeErrorCodeList.add(ERR_UNKNOWN_ERROR);
        m_flashUpgradeErrorCodeList.add(ERR_INVALID_IP_ADDRESS);
        m_flashUpgradeErrorCodeList.add(ERR_NETWORK_UNREACHABLE);
        m_flashUpgradeErrorCodeList.add(ERR_FILE_NOT_FOUND);
        m_flashUpgradeErrorCodeList.add(ERR_FILE_XFER_ERROR);
        m_flashUpgradeErrorCodeList.add(ERR_INVALID_FILE_SIGNATURE);
        m_flashUpgradeErrorCodeList.add(ERR_FILE_CHECKSUM_MISMATCH);
        m_flashUpgradeErrorCodeList.add(ERR_FLASH_CHECKSUM_MISMATCH);
        m_flashUpgradeErrorCodeList.add(ERR_PORT_UPGRADING);
        m_flashUpgradeErrorCodeList.add(ERR_INVALID_COMMAND);
        m_flashUpgradeErrorCodeList.add(ERR_NO_RESPONSE);
        m_flashUpgradeErrorCodeList.add(ERR_ACCESS_DENIED);
        m_flashUpgradeErrorCodeList.add(ERR_UPGRADE_OUT_OF_SEQUENCE);
        m_flashUpgradeErrorCodeList.add(ERR_DSRIQ_BEING_FLASHED);
    }
    
    /**
     * The class only has static members, so the private constructor stops it from being created.
     */
    private AaspCommands()
    {
        // do nothing
    }
    
    
    public static boolean isLibraryLoaded()
    {
        return m_bLibraryLoaded;
    }
    
    
    /**
     * JNI call to create the AASP communication token
     * @param machineGuid  the machine guid
     * @param installDate  the install date
     * @param session      the session
     * @return the token
     */
    public native static byte[] createToken(String machineGuid, String installDate, String session);

    /*
     * JNI call
     */
    public native static String getVersion(String ipAddress, byte[] token, int timeout);
    
    public native static int reboot(String ipAddress, byte[] token, int timeout);
    
    /*
     * JNI call
     */
    public native static int flashUpgrade(String ipAddress, byte[] token, int timeout, String tftpServer, String imageName);
    
    
    /**
     * The input must be non-null, since matcher throws on null. "Error code 23 returned" matches
     * the pattern and splits into a token "23" that is in the list, so it returns true. "Error 28
     * pending" returns false.
     */
    public static boolean isFlashUpgradeError(String szValue)
    {
        if (M_ERRORCODEPATTERN != null)
        {  
            Matcher matcher = M_ERRORCODEPATTERN.matcher(szValue);
            if (matcher.find())
            {
                // check if one of the values is flash upgrade error code
                String[] aszSplit = szValue.split("\\s");
                // Splitting on single whitespace characters makes empty tokens between repeated
                // spaces. A token with punctuation, such as "23,", is never equal to a list entry.
                for (int nIndex = 0; nIndex < aszSplit.length; nIndex++)
                {
                    if (m_flashUpgradeErrorCodeList.contains(aszSplit[nIndex]))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    
    // parse the error code
    public static String getErrorCodeString(String szValue)
    {
        // Returns the first token that parses as an int anywhere in the text, even one before
        // "error". For "step 2 error 23 x", the result is "2", not "23".
        if (M_ERRORCODEPATTERN != null)
        {  
            Matcher matcher = M_ERRORCODEPATTERN.matcher(szValue);
            if (matcher.find())
            {
                // parse the error string in variable to find the error code that is a number
                String[] aszSplit = szValue.split("\\s");
                for (int nIndex = 0; nIndex < aszSplit.length; nIndex++)
                {
                    try
                    {
                        // The parsed value is thrown away; parsing only tests whether the token is
                        // numeric.
                        Integer.parseInt(aszSplit[nIndex]);
                        return aszSplit[nIndex];
                    }
                    catch (NumberFormatException nfe)
                    {
                        // not a number, continue
                    }
                }
            }
        }
        // An empty string means either that the pattern is unavailable or that the text did not
        // match it.
        return "";
    }

    /*
     * Version info contains a '.' and no "error", which differentiates it from
     * an error code (flash upgrade).
     */
    public static boolean isVersionInfo(String szValue)
    {
        // The "error" check ignores case because of toLowerCase. "1.2.3" gives true, while "Error
        // 23 x" and "" give false. A null input throws.
        if (szValue.toLowerCase().indexOf("error") != -1 || szValue.indexOf(".") == -1)
        {
            return false;
        }
        return true;
    }
    
}
