/*
 * Prepares a session through the inherited prepareSession and, when the returned status code is 0,
 * launches the telnet application with the session's host address and port. A null status, a
 * non-zero code, or any Throwable instead shows a message titled from the "session.viewer"
 * resource with the session name. Whichever path is taken, destroy runs before the constructor
 * returns.
 */
package com.valtarex.dsview.client.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.interfaces.SessionStatus;

import java.util.HashMap;
import java.util.Map;

/*
 * Session class that prepares a telnet session and launches the telnet application.
 */

class TelnetSession extends AbstractSession
{

  public TelnetSession(final String szSessionId, final Map args)
  {
    super(szSessionId, args);
    try
    {
      Trace.logInfo("TelnetSession:<init>", "Preparing Session");
      SessionStatus ss = prepareSession();
      // A null status is routed to the message branch.
      if (ss != null && ss.getSessionStatusCode() == 0)
      {
        Trace.logInfo("TelnetSession:<init>", "Launching Application");
        Map params = new HashMap();
        params.put("address", ss.getIpAddress().getHostAddress());
        // Concatenating with an empty string turns the port into text, so the map holds only
        // strings.
        params.put("port", ss.getPort() + "");
        launchApplication(params);
      }
      else
      {
        Trace.logInfo("TelnetSession:<init>", "Session Status Not Connected!");
        ThirdPartyTelnet.showMessage(
          0,
          ThirdPartyTelnet.getResourceString(
          "session.viewer", new String[]
          {
            getName()
          }), getSessionStatusMessage(ss));
      }
    }
    catch (Throwable thr)
    {
      // Catching Throwable keeps errors as well as exceptions inside the constructor; passing null
      // gives the status message for no status.
      Trace.logError("TelnetSession:<init>", "Exception Creating Session", thr);
      ThirdPartyTelnet.showMessage(
        0,
        ThirdPartyTelnet.getResourceString(
        "session.viewer", new String[]
        {
          getName()
        }), getSessionStatusMessage(null));
    }
    finally
  	{
  		// Runs after a successful launch too, not only after failures.
  		destroy();
  	}
  }
}
