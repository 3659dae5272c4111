/*
 * Builds, once when the class loads, a read-only map from session-type names to SessionType
 * objects, each pairing a launch URL with a rights rule, and maps a tool action's numeric type to
 * one of those names. Callers can look up the object with
 * getTypes().get(getMappedSessionType(action)). The number passed to each constructor here equals
 * the number the switch maps to that same name, so the two must be changed together.
 */
package com.valtarex.dsview.server.page.sessions;

import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.ToolAction;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for Session related operations
 */
public class SessionHelper
{
    /**
     * The session types
     */
    private final static Map m_sessionTypes;

    /**
     * The map is filled in a local variable and published only after wrapping, so no caller can
     * ever see it half built.
     */
    static
    {
        Map types = new HashMap();

        // coreMain does not require a unit, so GenericSession offers it only when no unit is
        // given; coreOverview requires a unit.
        types.put("coreMain", new GenericSession(false, "/dsview/protected/", new RightsRule("")));
        types.put("coreOverview", new GenericSession(true, "/dsview/protected/units/units/device/overview.do", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_VIEW")));
        // The Win32 subclass sends Windows clients to the native viewer URL instead; the Telnet
        // subclass below it also checks the user's profile setting first.
        types.put("avctKVM", new UnitSessionActionWin32Session(0, "/dsview/protected/units/units/launchKVMJava.do?mode=NORMAL", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_ESTABLISH_TD_SESSION")));
        types.put("avctSerial", new UnitTelnetSessionActionSession(1, "/dsview/protected/units/units/launchSerial.do?mode=NORMAL", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_ESTABLISH_TD_SESSION")));
        types.put("avctTelnet", new UnitTelnetSessionActionSession(3, "/dsview/protected/units/units/launchTelnet.do?mode=NORMAL", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_VIEW")));
        types.put("avctBrowser", new UnitSessionActionSession(2, "/dsview/protected/units/units/launchBrowser.do?mode=NORMAL", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_VIEW")));
        types.put("avctIPMI", new UnitSessionActionSession(4, "/dsview/protected/units/units/launchIPMI.do?mode=NORMAL", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_VIEW")));
        types.put("avctDVC", new UnitSessionActionSession(5, "/dsview/protected/units/units/launchKVMEmb1Java.do", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_ESTABLISH_TD_SESSION")));
        types.put("avctNEC", new UnitSessionActionSession(6, "/dsview/protected/units/units/launchEmbedded.do", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_ESTABLISH_TD_SESSION")));
        types.put("avctDellDrac", new UnitSessionActionSession(7, "/dsview/protected/units/units/launchEmbedded.do", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_ESTABLISH_TD_SESSION")));
        types.put("avctIBMRSA", new UnitSessionActionSession(8, "/dsview/protected/units/units/launchEmbedded.do", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_ESTABLISH_TD_SESSION")));
        types.put("avctSerialOverLAN", new UnitTelnetSessionActionSession(12, "/dsview/protected/units/units/launchSerial.do?mode=NORMAL", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_ESTABLISH_TD_SESSION")));
        types.put("avctTerminalServices", new UnitSessionActionWin32Session(13, "/dsview/protected/units/units/launchTerminalServices.do", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_ESTABLISH_TD_SESSION")));
        types.put("avctVNC", new UnitSessionActionWin32Session(14, "/dsview/protected/units/units/launchVnc.do", new RightsRule("DOMAIN_UNIT_VIEW & UNIT_ESTABLISH_TD_SESSION")));

        // The map is shared by every thread and never written after class init; the unmodifiable
        // wrapper stops callers of getTypes from adding or removing entries.
        m_sessionTypes = Collections.unmodifiableMap(types);
    }

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private SessionHelper()
    {
    }

    /**
     * Gets a map of all defined session types
     */
    public static Map getTypes()
    {
        return m_sessionTypes;
    }

    /**
     * Gets the session type for the action
     */
    public static String getMappedSessionType(ToolAction ta)
    {
        // For example, action type 12 returns "avctSerialOverLAN", whose entry above was built
        // with 12.
        switch (ta.getType())
        {
            case 0:
                return "avctKVM";
            case 1:
                return "avctSerial";
            case 2:
                return "avctBrowser";
            case 3:
                return "avctTelnet";
            case 4:
                return "avctIPMI";
            case 5:
                return "avctDVC";
            case 6:
                return "avctNEC";
            case 7:
                return "avctDellDrac";
            case 8:
                return "avctIBMRSA";
            case 12:
                return "avctSerialOverLAN";
            case 13:
                return "avctTerminalServices";
            case 14:
                return "avctVNC";
        }

        // Reached for types 9 to 11 and any other unlisted value; callers must handle null as no
        // session type.
        return null;
    }
}
