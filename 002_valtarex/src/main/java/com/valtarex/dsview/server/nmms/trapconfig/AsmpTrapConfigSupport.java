/*
 * Turns a set of trap enable or disable requests for one unit into a single ASMP MIB write.
 * configureTraps reads each property as a "generic.specific" key with a value of 1 (enable) or 2
 * (disable) and skips any other number. It looks up each trap through the unit's Nmm "Trap"
 * feature interface and maps it to a control OID entry indexed by the trap's configuration id. All
 * entries are then written in one set call over a session borrowed from the ASMP connection pool,
 * and the session is returned in finally. A bad key, a bad value or an unconfigurable trap throws
 * before anything is sent to the unit.
 */
package com.valtarex.dsview.server.nmms.trapconfig;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.nmms.trap.TrapInfo;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.TrapFeatureInterface;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This feature interface takes care of configuring the traps for a unit
 * associated with this Nmm.
 */
public class AsmpTrapConfigSupport extends AbstractTrapConfigSupport {

    private static final String TRACE_CONTEXT = "AsmpTrapConfigSupport";

    /**
     * This method configures the traps for the given unit.
     * 
     * @param unit Unit for which traps need to be configured
     * @param trapConfigProps Properties containing traps which need
     *            configuring.
     */
    @Override
    public void configureTraps(Unit unit, Properties trapConfigProps)
        throws NmmOperationException {

        // The unit must be non-null, since its name and Nmm are read without a check.
        Trace.logInfo(TRACE_CONTEXT, "Configuring Traps for " + unit.getName());
        Nmm nmm = unit.getNmm();

        TrapFeatureInterface trapFeature =
            (TrapFeatureInterface) nmm
                .getFeatureInterface("Trap");
        if (trapFeature == null) {
            Trace.logError(TRACE_CONTEXT,
                "No traps associated with the unit");
            // Thrown before any property is read, so nothing is configured when the Nmm has no
            // "Trap" feature.
            throw new NmmOperationException();
        }

        // Keys are indexed OID strings. If two property keys resolve to the same configuration id,
        // the later put replaces the earlier, and Properties iteration order decides which one
        // that is.
        Map confTrapsMap = new HashMap();
        Iterator iter = trapConfigProps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            String szKey = (String) mapEntry.getKey();
            String szValue = (String) mapEntry.getValue();

            int nGenericTrapId = 0;
            int nSpecificTrapId = 0;
            // This default is always replaced before the value reaches the map, because only
            // values 1 and 2 get past the check below.
            String szEnableDisable = m_szDisableTrapValue;

            try {
                // A non-numeric value throws NumberFormatException here, and the catch below turns
                // it into an NmmOperationException.
                int nChange = Integer.parseInt(szValue);
                // 2 disables the trap, 1 enables it
                if (nChange == 2) {
                    szEnableDisable = m_szDisableTrapValue;
                } else if (nChange == 1) {
                    szEnableDisable = m_szEnableTrapValue;
                } else {
                    // no change or pair was not a change of state 
                    Trace.logInfo(TRACE_CONTEXT,"No change for trap " + szKey);
                    // A value such as 0 or 3 skips the entry before the key is parsed, so a
                    // malformed key with such a value is not rejected.
                    continue;
                }

                // the key is generic trap id and specific trap id merged
                Matcher matcher = Pattern.compile("(\\d+)[.](\\d+)").matcher(
                    szKey);
                // matches() needs the whole key to fit. For example, "6.12" gives generic 6 and
                // specific 12, while "6", "6.12.1" or "a.1" fail.
                if (!matcher.matches()) {
                    Trace.logError(TRACE_CONTEXT,
                        "Unable to parse the key. " + szKey);
                    throw new NmmOperationException();
                }
                // Digits too large for an int also throw NumberFormatException, which is caught
                // below.
                nGenericTrapId = Integer.parseInt(matcher.group(1));
                nSpecificTrapId = Integer.parseInt(matcher.group(2));

            } catch (NumberFormatException nfException) {
                Trace.logError(TRACE_CONTEXT,
                    "Invalid values specified for key or values", nfException);
                throw new NmmOperationException();
            }

            TrapInfo trapInfo = trapFeature.getTrapInfo(nGenericTrapId,
                nSpecificTrapId);
            // The trap must be both known to the feature interface and marked configurable, or the
            // whole call fails.
            if (trapInfo == null || !trapInfo.isConfigurable()) {
                Trace.logError(TRACE_CONTEXT, "Trap not defined for "
                    + "configuration. " + nGenericTrapId + "."
                    + nSpecificTrapId);
                throw new NmmOperationException();
            }
            // This parse is outside the try above. A non-numeric configuration id therefore
            // propagates as NumberFormatException instead of NmmOperationException.
            int nTrapConfigId = Integer.parseInt(trapInfo
                .getConfigurationId());
            // For example, configuration id 4 gives the key m_szTrapControlOid followed by "[4]",
            // mapped to the inherited enable or disable value.
            confTrapsMap.put(m_szTrapControlOid + "[" + nTrapConfigId + "]",
                szEnableDisable);
        }

        // Reached when every value was a no-change value. No pool session is borrowed in that
        // case.
        if (confTrapsMap.size() <= 0) {
            Trace.logInfo(TRACE_CONTEXT, "No traps needing conf change.");
            return;
        }

        // Declared outside the try so the finally block can hand back whatever key and session
        // exist when a failure happens.
        ThreadAsmpSession session = null;
        Object key = null;
        try {
            key = AsmpConnPoolKeyFactory.createKey(unit);
            session = (ThreadAsmpSession) AsmpConnectionPool.getInstance()
                .borrowObject(key);
            Trace.logInfo(TRACE_CONTEXT, "Configuring " + confTrapsMap.size()
                + " traps");
            new AsmpMibAccess(session).set(confTrapsMap);
        } catch (SnmpOperationException soException) {
            Trace.logInfo(TRACE_CONTEXT,
                "Unable to configure trap destination.");
            // SNMP and I/O failures become NmmCommunicationException. Anything else is wrapped in
            // NmmOperationException by the next catch.
            throw new NmmCommunicationException(soException);
        } catch (IOException ioException) {
            Trace.logInfo(TRACE_CONTEXT,
                "Unable to configure trap destination.");
            throw new NmmCommunicationException(ioException);
        } catch (Exception exception) {
            Trace.logError(TRACE_CONTEXT,
                "Unable to configure trap destination", exception);
            throw new NmmOperationException(exception);
        } finally {
            try {
                // A failure to return the session is only logged, so it never replaces the
                // exception thrown from the try or catch blocks.
                AsmpConnectionPool.getInstance().returnObject(key, session);
            } catch (Exception exception) {
                Trace.logError(TRACE_CONTEXT,
                    "Failed To Return ASMP Connection", exception);
            }
        }
    }
}
