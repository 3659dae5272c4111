package com.valtarex.genericPduPlugin.nmms.enrollment;

import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmSnmpConnection;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Operation to set trap destination of unit being enrolled. This implementation uses properties that can be used for any
 * type of unit.
 */
public class GenericFourManagerTrapDestinationOperation implements EnrollmentOperationInterface {
  private static final String TRACE_CONTEXT = "TrapDestinationOperation";

  public static final String ADDRESS_VARIABLE = "addressVar";

  public static final String UNUSED_ADDRESS_VALUE = "unusedAddressValue";

  public static final String FORCE_ADDRESS_INDEX = "forceAddressIndex";

  public static final String MUST_SET_ADDRESS = "addressSetRequired";

  public void enroll(Unit unit, boolean bSecure, Properties properties)
      throws NmmOperationException {
    Trace.logInfo(TRACE_CONTEXT, "Performing enroll() of operation.");

    String szAddressVariable = properties.getProperty(ADDRESS_VARIABLE);
    String szUnusedAddressValue = properties.getProperty(UNUSED_ADDRESS_VALUE);
    String szForceAddressIndex = properties.getProperty(FORCE_ADDRESS_INDEX);
    // Defaults to "false", so without the property a full table is skipped silently instead of
    // failing.
    String szMustSetAddress = properties.getProperty(MUST_SET_ADDRESS, Boolean.FALSE.toString());
    boolean bMustSetAddress = (new Boolean(szMustSetAddress)).booleanValue();

    // unused entry value in IPv6 form
    String szUnusedIPv6AddressValue = "0:0:0:0:0:0:0:0";

    // Both the table variable and the unused marker are required; forceAddressIndex is optional.
    if ((szAddressVariable != null) &&
        (szUnusedAddressValue != null)) {
      // open snmp connection to current unit

      NmmSnmpConnection conn = new NmmSnmpConnection();
      Object key = null;

      try {
        conn.openConnection(unit);

        // The address written is the one the connection reports as its host address, so entries
        // are compared against that exact string form.
        String szDestAddress = conn.getHostAddress();

        String szUnusedIndex = null;
        // The "[]" suffix reads the whole table, keyed by index.
        MibMap mm = (MibMap) conn.get(szAddressVariable + "[]");
        Iterator iter = mm.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry mapEntry = (Map.Entry) iter.next();
          String szKey = (String) mapEntry.getKey();
          String ipAddress = mapEntry.getValue().toString();
          Trace.logInfo(TRACE_CONTEXT, "TrapDestEntry[" + szKey + "]=[" + ipAddress + "]");
          // if this is an unused entry
          if (ipAddress.equals(szUnusedAddressValue) || ipAddress.equals(szUnusedIPv6AddressValue)) {
            // When several entries are unused, the last one seen is kept; the scan continues so a
            // later match of our address can still end it early.
            szUnusedIndex = szKey;
          }
          // if new trap is already in table
          else if (ipAddress.equals(szDestAddress)) {
            Trace.logInfo(TRACE_CONTEXT, "Trap Destination already in the table " + szDestAddress);
            // Already registered, so nothing is written; this keeps enrollment repeatable.
            return;
          }
        }
        // we were unable to find a suitable location to place the trap
        // destination
        if ((szUnusedIndex == null) &&
            (szForceAddressIndex == null)) {
          Trace.logInfo(TRACE_CONTEXT, "Unable to set trap destination address");

          // if we are required to set the address, throw an exception
          if (bMustSetAddress) {
            Trace.logInfo(TRACE_CONTEXT, "Trap destionation must be set");
            throw new NmmOperationException();
          }
          return;

        }

        // fall back to the forced address index when no unused entry was found
        if (szUnusedIndex == null) {
          // A forced index overwrites whatever entry sits there.
          szUnusedIndex = szForceAddressIndex;
        }

        Trace.logInfo(TRACE_CONTEXT, "Setting Trap Destination at location " + szUnusedIndex);
        // set the trap destination for unit being enrolled.
        conn.getMibAccess().set(szAddressVariable + szUnusedIndex,
            szDestAddress);

      } catch (NmmOperationException noException) {
        // Rethrown unchanged so the must-set failure is not wrapped by the generic handler below.
        throw noException;
      } catch (SnmpOperationException soException) {
        Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");
        throw new NmmCommunicationException(soException);
      } catch (IOException ioException) {
        Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");
        throw new NmmCommunicationException(ioException);
      } catch (Exception exception) {
        Trace.logError(TRACE_CONTEXT, "Unable to configure trap destination", exception);
        throw new NmmOperationException(exception);
      } finally {
        try {
          // Runs on every exit, including the early returns, so the connection is always closed.
          conn.closeConnection();
        } catch (Exception exception) {
          Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", exception);
        }
      }
    } else {
      Trace.logError(TRACE_CONTEXT, "Missing required properties.");
      throw new NmmOperationException();
    }
  }

  public void deenroll(Unit unit, Properties properties) throws NmmOperationException {
    Trace.logInfo(TRACE_CONTEXT, "No deenroll() operation to perform.");
    // nothing to do...we won't attempt to remove the trap destination here.
  }
}
