/*
 * Launches a session of a named type. doGet looks the type up in a map loaded once at construction
 * and authenticates through PageHelper.prepareSession. It then takes the user bound to the current
 * thread and locates a unit when the type requires one. Finally it checks the type's rights rule
 * and availability before handing off to the type's process method. Failure paths return early;
 * getUser and getUnit send their own error message, so doGet only logs and returns when they yield
 * null. Unit lookup stays within the user's active domain and tries the name, the literal address,
 * the resolved IP and the canonical host name in that order.
 */
package com.valtarex.dsview.server.page;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.page.sessions.SessionHelper;
import com.valtarex.dsview.server.page.sessions.SessionType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet called to launch a session of the type given by the 'sessionType'
 * parameter. The 'targetName' or 'targetAddress' parameter locates the unit
 * when the session type requires one.
 * 
 * 
 */
public class LaunchSessionServlet extends HttpServlet
{
  private static final Logger m_logger = Logger
      .getLogger("dsview.sdk.guiaccess");

  /**
   * Keyed by the sessionType parameter value; filled once in the constructor and only read
   * afterwards.
   */
  private Map m_sessionTypes;

  public LaunchSessionServlet()
  {
    m_sessionTypes = SessionHelper.getTypes();
  }

  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException
  {
    String szSessionType = req.getParameter("sessionType");
    // A value that is not a key in the map yields null and is answered with ERROR_ACTION_NOT_FOUND
    // before any authentication is attempted.
    SessionType sessionType = (SessionType) m_sessionTypes.get(szSessionType);

    m_logger.fine("- Launch " + szSessionType + " Request -");

    if (sessionType == null)
    {
      PageHelper.sendMessage(PageHelper.ERROR_ACTION_NOT_FOUND, req, resp);
      return;
    }

    try
    {
      // Runs before the thread user is read because it may authenticate from request parameters;
      // on false it has already answered the request.
      if (!PageHelper.prepareSession(req, resp))
        return;

      User user = getUser(req, resp);
      if (user == null)
      {
        return;
      }

      // Stays null for types that need no unit, and that null is what the rights rule, the
      // availability check and process receive.
      Unit unit = null;

      if (sessionType.isUnitRequired())
      {
        if ((unit = getUnit(user, req, resp)) == null)
        {
          m_logger.fine("Failed Launch. Could not locate unit");
          return;
        }
      }

      // Rights are checked before availability, so an unauthorised user gets ERROR_UNAUTHORIZED
      // even when the session type is also unavailable.
      if (!sessionType.getRightsRule().test(user, unit))
      {
        PageHelper.sendMessage(PageHelper.ERROR_UNAUTHORIZED, req, resp);
        m_logger.fine("Failed Launch Request. User does not have rights to unit.");
        return;
      }

      if (!sessionType.isAvailableFor(user, unit))
      {
        PageHelper.sendMessage(PageHelper.ERROR_ACTION_NOT_FOUND, req, resp);
        m_logger
            .fine("Failed Launch Request. Session not available unit.");
        return;
      }

      m_logger.finer("Forwarding to Session Type for launch.");
      sessionType.process(req, resp, user, unit);
    }
    catch (SQLException sqle)
    {
      m_logger.fine("Failed Launch Request. Database error.");
      PageHelper.sendMessage(PageHelper.ERROR_SYSTEM, req, resp);
    }
  }

  /**
   * Sends ERROR_UNAUTHENTICATED itself when no user is bound to the thread, so a null return needs
   * no further response from the caller.
   */
  private User getUser(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException, SQLException
  {
    User user = User.getThreadUser();
    if (user == null)
    {
      PageHelper.sendMessage(PageHelper.ERROR_UNAUTHENTICATED, req, resp);
    }
    return user;
  }

  /**
   * Returns the unit in the user's active domain named by the 'targetName'
   * parameter. If no such unit is found, the 'targetAddress' parameter is
   * matched against the unit address, then against its resolved IP address
   * and its canonical host name. Sends an error message when no unit is found.
   * 
   * @param user
   * @param req
   * @param resp
   * @return unit or 'null' if not found
   */
  private Unit getUnit(User user, HttpServletRequest req,
      HttpServletResponse resp) throws ServletException, IOException,
      SQLException
  {
    m_logger.log(Level.FINER,
        "Locate unit using targetName or targetAddress");

    Unit unit = null;
    String szTargetName = req.getParameter("targetName");

    m_logger.log(Level.FINER, "Checking for targetName Parameter");

    // When the name matches a unit, targetAddress is never consulted.
    if (szTargetName != null)
    {
      m_logger.log(Level.FINER, "Parameter targetName = {0}", szTargetName);
      m_logger.log(Level.FINER, "Attempt to locate unit by targetName");

      // LOWER on both sides makes the match case-insensitive: targetName "Rack-A" finds a unit
      // named "rack-a", but only in the user's active domain.
      unit = Unit.find(
          "m_lDomainId = ? AND LOWER(m_szName) = LOWER(?) ", new Object[] {
              new Long(user.getActiveDomainId()), szTargetName });
    }
    else
    {
      m_logger.log(Level.FINER, "Parameter targetName does not exist");
    }

    String szTargetAddress = req.getParameter("targetAddress");

    if (unit == null)
    {
      m_logger
          .log(Level.FINER, "Unit not found by name. Check for targetAddress Parameter");

      if (szTargetAddress != null)
      {
        m_logger.log(Level.FINER, "Parameter targetAddress = {0}",
            szTargetAddress);
        m_logger.log(Level.FINER,
            "Locate unit using targetAddress value {0}", szTargetAddress);

        // The address is first compared exactly as typed, whether it is an IP literal or a host
        // name stored in the address column.
        unit = Unit.find(
            "m_lDomainId = ? AND LOWER(m_szIpAddress) = LOWER(?) ",
            new Object[] { new Long(user.getActiveDomainId()),
                szTargetAddress });

        if (unit == null)
        {
          try
          {
            m_logger.log(Level.FINER,
                "Locate unit using hostname for targetAddress");

            // For an IP literal this only parses the text; for a host name it resolves it,
            // throwing UnknownHostException when resolution fails.
            InetAddress ia = InetAddress.getByName(szTargetAddress);

            m_logger.log(Level.FINER,
                "Host name for targetAddress is {0}",
                ia.getHostAddress());

            unit = Unit
                .find(
                    "m_lDomainId = ? AND LOWER(m_szIpAddress) = LOWER(?) ",
                    new Object[] { new Long(user.getActiveDomainId()),
                        ia.getHostAddress() });

            if (unit == null)
            {
              m_logger.log(Level.FINER,
                  "Locate unit using DNS Lookup of targetAddress");
              m_logger
                  .log(Level.FINER, "FQDN name for targetAddress is {0}",
                      ia.getCanonicalHostName());

              // The canonical name comes from a reverse lookup and is compared against the same
              // address column, so a unit stored under its fully qualified name can be found from
              // a short name or an IP.
              unit = Unit
                  .find(
                      "m_lDomainId = ? AND LOWER(m_szIpAddress) = LOWER(?) ",
                      new Object[] { new Long(user.getActiveDomainId()),
                          ia.getCanonicalHostName() });
            }
          }
          catch (UnknownHostException uhe)
          {
            m_logger
                .log(Level.FINER,
                    "IP address of a host could not be determined.");
          }
        }
      }
      else
      {
        m_logger.log(Level.FINER, "Parameter targetAddress does not exist");
      }
    }

    if (unit == null)
    {
      m_logger
          .log(Level.FINER, "Unit not found using targetName or targetAddress");
      // The error is sent here, so doGet only logs and returns when this method returns null.
      PageHelper.sendMessage(PageHelper.ERROR_UNIT_NOT_FOUND, req, resp);
    }
    else
    {
      m_logger.log(Level.FINER, "Found Unit");
    }

    return unit;
  }

}
