/*
 * Enrollment step that makes sure the unit's trap destination table holds the local address of the
 * ASMP session opened to it. It reads the whole table and returns without writing when that
 * address is already present. Otherwise it writes the address into an unused slot or, failing
 * that, into a forced index given in the properties. When neither slot exists, the step is
 * skipped, or fails if addressSetRequired is true. Errors map onto NMM exceptions, the connection
 * is closed once opened, and deenroll leaves the table unchanged.
 */
package com.valtarex.genericPduPlugin.nmms.enrollment;

import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class TrapDestinationOperation implements EnrollmentOperationInterface {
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
    // Defaults to false; Boolean parsing treats only "true", in any letter case, as true, so "yes"
    // or "1" leave it false.
    String szMustSetAddress = properties.getProperty(MUST_SET_ADDRESS, Boolean.FALSE.toString());
    boolean bMustSetAddress = (new Boolean(szMustSetAddress)).booleanValue();

    // addressVar and unusedAddressValue are required, but forceAddressIndex may be absent. Missing
    // required values throw before any connection is opened.
    if ((szAddressVariable != null) &&
        (szUnusedAddressValue != null)) {
      // open asmp connection to current unit
      NmmAsmpConnection conn = new NmmAsmpConnection();
      try {
        conn.openConnection(unit);

        String szDestAddress = conn.getAsmpSession().getLocalIpAddress().getHostAddress();

        String szUnusedIndex = null;
        // Appending "[]" reads the whole table as a MibMap keyed by index string. Each value must
        // be an IpAddress; otherwise the cast below throws ClassCastException, which the final
        // catch wraps in NmmOperationException.
        MibMap mm = (MibMap) (new AsmpMibAccess(conn.getAsmpSession())).get(szAddressVariable
            + "[]");
        Iterator iter = mm.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry mapEntry = (Map.Entry) iter.next();
          String szKey = (String) mapEntry.getKey();
          IpAddress ipAddress = (IpAddress) mapEntry.getValue();
          Trace.logInfo(TRACE_CONTEXT,
              "TrapDestEntry[" + szKey + "]=[" + ipAddress.toString() + "]");
          // if this is an unused entry
          if (ipAddress.getString().equals(szUnusedAddressValue)) {
            szUnusedIndex = szKey;
          }
          // if new trap is already in table
          else if (ipAddress.getString().equals(szDestAddress)) {
            Trace.logInfo(TRACE_CONTEXT, "Trap Destination already in the table "
                + szDestAddress);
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
            // This is thrown inside the try, caught by the NmmOperationException clause and
            // rethrown unchanged.
            throw new NmmOperationException();
          }
          return;

        }

        // fall back to the forced address index when no unused entry was found
        if (szUnusedIndex == null) {
          szUnusedIndex = szForceAddressIndex;
        }

        Trace.logInfo(TRACE_CONTEXT, "Setting Trap Destination at location " + szUnusedIndex);
        // set the trap destination for unit being enrolled.
        (new AsmpMibAccess(conn.getAsmpSession())).set(szAddressVariable + szUnusedIndex,
            new IpAddress(szDestAddress));
      } catch (NmmOperationException noException) {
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

  /**
   * The trap entry written by enroll stays on the unit.
   */
  public void deenroll(Unit unit, Properties properties) throws NmmOperationException {
    Trace.logInfo(TRACE_CONTEXT, "No deenroll() operation to perform.");
    // nothing to do...we won't attempt to remove the trap destination here.
  }
}
