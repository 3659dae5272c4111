/*
 * Enrollment step that writes one security-mode variable on the unit over an ASMP connection. The
 * variable name and its two candidate values come from the operation's properties, and bSecure
 * picks which value is written. Missing properties fail before any connection is made, errors
 * during the write are mapped onto NMM exceptions, and the connection is closed once opened;
 * deenroll leaves the unit unchanged.
 */
package com.valtarex.genericPduPlugin.nmms.enrollment;

import com.valtarex.genericPduPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Properties;

public class SecureModeOperation implements EnrollmentOperationInterface {
  private static final String TRACE_CONTEXT = "SecureModeOperation";

  public static final String SECURITY_MODE_VARIABLE = "securityModeVar";

  public static final String TRUSTALL_SECURITY_VALUE = "trustallValue";

  public static final String SECURE_SECURITY_VALUE = "secureValue";

  public void enroll(Unit unit, boolean bSecure, Properties properties)
      throws NmmOperationException {
    Trace.logInfo(TRACE_CONTEXT, "Performing enroll() of operation.");

    String szSecurityModeVariable = properties.getProperty(SECURITY_MODE_VARIABLE);
    String szTrustallSecurityValue = properties.getProperty(TRUSTALL_SECURITY_VALUE);
    String szSecureSecurityValue = properties.getProperty(SECURE_SECURITY_VALUE);

    // All three properties are required; if any is absent, no connection is opened and an
    // NmmOperationException with no cause is thrown.
    if ((szSecurityModeVariable != null) &&
        (szTrustallSecurityValue != null) &&
        (szSecureSecurityValue != null)) {
      // open asmp connection to current unit

      NmmAsmpConnection conn = new NmmAsmpConnection();

      // openConnection sits inside the try, so a failure to connect also goes through the
      // exception mapping and the finally block.
      try {
        conn.openConnection(unit);
        if (bSecure) {
          Trace.logInfo(TRACE_CONTEXT, "Configuring unit for SECURE mode.");
          (new AsmpMibAccess(conn.getAsmpSession())).set(
              szSecurityModeVariable, szSecureSecurityValue);
        } else {
          Trace.logInfo(TRACE_CONTEXT, "Configuring unit for TRUSTALL mode.");
          (new AsmpMibAccess(conn.getAsmpSession())).set(
              szSecurityModeVariable, szTrustallSecurityValue);
        }
      } catch (NmmOperationException noException) {
        // This clause comes before the catch of Exception so that an NmmOperationException passes
        // through unwrapped rather than nested in another.
        throw noException;
      } catch (SnmpOperationException soException) {
        Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");
        // SNMP and I/O failures become NmmCommunicationException carrying the original cause,
        // which keeps transport problems apart from other errors.
        throw new NmmCommunicationException(soException);
      } catch (IOException ioException) {
        Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");
        throw new NmmCommunicationException(ioException);
      } catch (Exception exception) {
        Trace.logError(TRACE_CONTEXT, "Unable to configure trap destination", exception);
        throw new NmmOperationException(exception);
      } finally {
        // A failure while closing is only logged, so it cannot replace an exception already
        // leaving the try.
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

  public void deenroll(Unit unit, Properties properties) throws NmmOperationException {
    Trace.logInfo(TRACE_CONTEXT, "No deenroll() operation to perform.");
    // nothing to do.
  }
}
