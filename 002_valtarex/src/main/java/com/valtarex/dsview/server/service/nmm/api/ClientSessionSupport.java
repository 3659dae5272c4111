package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.pki.PKIPolicy;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.dsview.server.util.SessionMonitor;
import com.valtarex.dsview.server.util.nmm.NmmRightsRule;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;

import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.mortbay.jetty.servlet.AbstractSessionManager;

/*******************************************************************************
 * This class provides utility functionality for the NMM client session API.
 ******************************************************************************/
public class ClientSessionSupport
{
   /**
    * Prefix for the log context strings in this class, for example
    * "ClientSessionSupport.getUserBySessionId".
    */
   private static final String TRACE_CONTEXT = "ClientSessionSupport";
   /**
    * Session attribute holding the uniqueId of the plugin that established the session.
    * isSessionOwner compares against it.
    */
   public static final String PLUGIN_ID_KEY = "_pluginUniqueId";

   /**
    * Private constructor: this class only holds static helpers and is never instantiated.
    */
   private ClientSessionSupport()
   {
   }

   /***************************************************************************
    * This method does conversion from session ID to the owning user.
    **************************************************************************/
   public static User getUserBySessionId(Nmm nmm, String szSessionId)
   {
      String szMethodContext = TRACE_CONTEXT + ".getUserBySessionId";
      // A null or empty ID returns null straight away, with no lookup and no log entry.
      if ((szSessionId == null) || (szSessionId.length() == 0))
      {
         return null;
      }

      User user = null;
      try
      {
         HttpSession session = SessionMonitor.getSession(szSessionId);
         // Only sessions owned by this plugin are resolved. Any other session is reported as not
         // found.
         if ((session != null) && ClientSessionSupport.isSessionOwner(nmm, session))
         {
            // Refresh this session
            ClientSessionSupport.updateSessionAccess(nmm, session);

            // Determine if a user is in the session
            Long longUserOid = (Long)session.getAttribute("_dsview_userOid");
            // A session without a user OID yields null, the same as an unknown session.
            if (longUserOid != null)
            {
               user = User.find(longUserOid.longValue());
            }
         }
         else
         {
            DebugHelper.showInfoMsg(nmm, szMethodContext, "HttpSession not found for sessionId="
                  + szSessionId);
         }
      }
      catch (SQLException sqle)
      {
         // A database error is logged and returns null, so callers cannot tell it apart from "no
         // user".
         DebugHelper.showErrorMsg(nmm, szMethodContext, "SQL error", sqle);
      }
      return user;
   }

   /***************************************************************************
    * This method can be used to filter out unauthorized items. If a rights
    * rule is provided, items must pass it; otherwise items with any right are
    * kept. The method returns a new list with only the authorized items.
    **************************************************************************/
   public static List filterBasedOnRights(Nmm nmm, User user, List inputList,
         NmmRightsRule nmmRightsRule)
   {
      // Filter the list to the desired elements
      List retList = new ArrayList(inputList.size());
      // With no rule given, any right at all on a target is enough to keep it.
      boolean bAnyRight = (nmmRightsRule == null);
      Iterator iter = inputList.iterator();
      while (iter.hasNext())
      {
         Object object = iter.next();

         // If this is an AuthorizationTarget, rights need to be checked for
         // filtering
         // however, DSView UnitGroups are functional groups that cannot be
         // controlled with ACLs, so leave them in.
         if ((object instanceof AuthorizationTarget) && (!(object instanceof UnitGroup)))
         {
            // Filter out unauthorized fields
            if (bAnyRight)
            {
               try
               {
                  // user must not be null whenever the list contains a checked target. For
                  // example, a list of three targets where one has no rights returns two items.
                  if (!user.getTargetRights((AuthorizationTarget)object).hasAnyRight())
                  {
                     continue;
                  }
               }
               catch (SQLException sqle)
               {
                  // weird, skip this one
                  continue;
               }
            }
            else
            {
               if (!nmmRightsRule.test(user, (AuthorizationTarget)object))
               {
                  continue;
               }
            }
         }
         // Items keep their input order. The input list itself is never modified.
         retList.add(object);
      }
      return retList;
   }

   /**
    * Returns null for a null or empty rule string. filterBasedOnRights reads null as "any right".
    */
   public static NmmRightsRule getNmmRightsRule(NmmAddOn nmm, String szRightsRule)
   {
      NmmRightsRule nmmRightsRule = null;
      if ((szRightsRule != null) && (szRightsRule.length() != 0))
      {
         nmmRightsRule = new NmmRightsRule(nmm, szRightsRule);
      }
      return nmmRightsRule;
   }

   /***************************************************************************
    * This method is used to update the access time for an associated session.
    * The timeout for the session is then set again to the value stored in the
    * session's timeout attribute.
    **************************************************************************/
   public static void updateSessionAccess(Nmm nmm, HttpSession session)
   {
      if (session instanceof AbstractSessionManager.Session)
      {
      }

      // Refresh the session only if it has a timeout configured
      Integer nMaxTimeout = (Integer)session.getAttribute("_dsview_session_timeout");
      if (nMaxTimeout == null)
         return;

      // The access time is stamped before the timeout is reset, so both record the same refresh.
      session.setAttribute("_dsview_last_unignored_session_access", new Long(System
            .currentTimeMillis()));
      // The interval is reset from the attribute on every refresh, which undoes any change made to
      // it elsewhere. The servlet API counts this value in seconds.
      session.setMaxInactiveInterval(nMaxTimeout.intValue());
   }

   /***************************************************************************
    * This method can be used to see if the provided session is associated with
    * the current plugin.
    **************************************************************************/
   public static boolean isSessionOwner(Nmm nmm, HttpSession session)
   {
      // Is this session owned by this plugin?
      String szSessionOwner = (String)session.getAttribute(ClientSessionSupport.PLUGIN_ID_KEY);
      // If either ID is missing, the session counts as not owned. A session never stamped by
      // loginToDSView therefore never matches.
      String szPluginUniqueId = nmm.getId("uniqueId");
      if ((szSessionOwner != null) && (szPluginUniqueId != null))
      {
         return szSessionOwner.equals(szPluginUniqueId);
      }
      return false;
   }

   /***************************************************************************
    * This method can be used to authenticate the client presenting the
    * specified request. If the certificate is associated with an authorized
    * user then this information is returned.
    * 
    * This method reads the certificate chain from the CERT_ATTRIBUTE_KEY
    * request attribute.
    **************************************************************************/
   private static final String CERT_ATTRIBUTE_KEY = "javax.servlet.request.X509Certificate";

   /**
    * Returns null for no certificate, no match, no linked user, a failed policy check or a lookup
    * error. The caller then falls back to credentials.
    */
   static User authenticateByCertificate(Nmm nmm, HttpServletRequest request)
   {
      String szMethodContext = TRACE_CONTEXT + ".authenticateByCertificate";
      String szMsg = null;
      try
      {
         X509Certificate[] certChain = (X509Certificate[])request.getAttribute(CERT_ATTRIBUTE_KEY);
         // Only the first, client end-entity certificate is matched against stored certificates.
         // The rest of the chain is used only for policy validation.
         if (certChain != null && certChain.length > 0 && certChain[0] != null)
         {
            szMsg = "Found certificate chain. Length = " + certChain.length;
            DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);

            // The lookup key is a SHA hex hash of a string built from the public key's encoded
            // bytes. Stored certificates must have been hashed the same way to match.
            String szHash = new String(certChain[0].getPublicKey().getEncoded());
            szMsg = "First certificate hash is" + szHash;
            DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);

            szMsg = "Search for matching certs";
            DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);
            List list = Certificate.findAll("m_szPublicKeyHash = ?", StringUtilities
                  .getShaHashAsHexString(szHash));

            // Attempt to find a cert that matches the first certificate in the chain.
            Iterator iter = list.iterator();
            while (iter.hasNext())
            {
               Certificate cert = (Certificate)iter.next();
               // The hash only narrows the candidates. A full certificate equality check confirms
               // the match.
               if (cert.getX509Certificate().equals(certChain[0]))
               {
                  szMsg = "Found matching cert";
                  DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);
                  User user = cert.getUser();
                  // A matching certificate with no user does not end the search. Later candidates
                  // are still checked.
                  if (user != null)
                  {
                     szMsg = "User associated with cert is " + user.getName();
                     DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);
                     szMsg = "Checking if PKI Policy Requires Cert Chain Check";
                     DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);
                     PKIPolicy pki = PKIPolicy.find(user.getActiveDomain());
                     // Chain validation is on by default. It is skipped only when the domain
                     // policy explicitly sets the user trust property to something other than
                     // "true", compared ignoring case.
                     if (pki.getProperties().getProperty(PKIPolicy.POLICY_USER_TRUST, "true")
                           .equalsIgnoreCase("true"))
                     {
                        szMsg = "Cert Chain Check required.. performing...";
                        DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);
                        // Any validation error rejects this candidate. The loop then moves on, so
                        // another matching record could still succeed.
                        Collection errors = pki.validateCertificate(null, certChain);
                        if (errors.isEmpty())
                        {
                           szMsg = "User Cert Passed Policy";
                           DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);
                           return user;
                        }
                        else
                        {
                           szMsg = "Cert Chain Failed Policy... Reasons: " + errors;
                           DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);
                        }
                     }
                     else
                     {
                        szMsg = "User Cert Did Not Require Policy Check";
                        DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);
                        return user;
                     }
                  }
               }
            }
         }
      }
      catch (SQLException sqle)
      {
         szMsg = "Error discovering SSL cert";
         DebugHelper.showErrorMsg(nmm, szMethodContext, szMsg, sqle);
      }
      catch (ExceptionInvalidArgument eia)
      {
         szMsg = "Error discovering SSL cert";
         DebugHelper.showErrorMsg(nmm, szMethodContext, szMsg, eia);
      }
      catch (ExceptionRequestFailed erf)
      {
         szMsg = "Error discovering SSL cert";
         DebugHelper.showErrorMsg(nmm, szMethodContext, szMsg, erf);
      }

      // This is also logged after an exception, so "No Matching Cert found" appears on error paths
      // too.
      szMsg = "No Matching Cert found";
      DebugHelper.showInfoMsg(nmm, szMethodContext, szMsg);
      return null;
   }

   /***************************************************************************
    * This method attempts to authenticate the given session using the
    * specified username, password, and domain credentials.
    **************************************************************************/
   static User authenticateByCredentials(Nmm nmm, String szUser, String szPassword,
         String szDomain, HttpSession session, Map resultMap) throws DSViewException
   {
      String szMethodContext = TRACE_CONTEXT + ".authenticateByCredentials";

      // Attempt to authenticate the credentials
      if ((szUser.length() != 0) && (szPassword.length() != 0))
      {
         DebugHelper.showInfoMsg(nmm, szMethodContext,
               "Attempting to authenticate a user: user=" + szUser + " at domain=" + szDomain);

         // Use the DSView Login Helper to authenticate the user
         ActionErrors errors = new ActionErrors();
         // LoginHelper reports why it failed through errors and through the session, which is why
         // both are read below.
         User user = LoginHelper.authenticateUser(szUser, szPassword, szDomain, errors, session,
               null);
         if (user != null)
         {
            DebugHelper.showInfoMsg(nmm, szMethodContext, "Successfully authenticated user="
                  + szUser);
            return user;
         }

         // The user can be in one of a couple of states. Communicate the state.
         String szStatus = null;

         // Is LoginHelper prompting for more credentials?
         if (LoginHelper.getCredentialsMap(session) == null)
         {
            DebugHelper.showInfoMsg(nmm, szMethodContext, "Authentication failed for user="
                  + szUser);

            // Check the errors for a disabled account or an expired password
            Iterator iter = errors.get();
            // The first disabled or expired error found decides the status. Any other error keys
            // fall back to invalid credentials.
            while (iter.hasNext())
            {
               ActionError ae = (ActionError)iter.next();
               if (ae.getKey().equals("errors.auth.account.disabled"))
               {
                  szStatus = "avctClientSessionUserDisabledLocked";
                  break;
               }
               else if (ae.getKey().equals("errors.auth.expired.password"))
               {
                  szStatus = "avctClientSessionUserPasswordExpired";
                  break;
               }
            }
            if (szStatus == null)
            {
               szStatus = "avctClientSessionInvalidCredentials";
            }
         }
         else
         {
            // LoginHelper is prompting the user for more information.
            szStatus = "avctClientSessionPromptingRequired";
            DebugHelper.showInfoMsg(nmm, szMethodContext,
                  "Authentication requires additional prompting for user=" + szUser);
         }
         // Exactly one status is written before null is returned. The caller relies on it being
         // there.
         resultMap.put("AvctSessionStatus", szStatus);
         return null;
      }
      else
      {
         String szMsg = "The username or password is empty";
         DebugHelper.showErrorMsg(nmm, szMethodContext, szMsg);
         // Empty credentials are an input error with code 1001, not a failed-login status.
         throw new DSViewException(szMsg, 1001);
      }
   }

   /***************************************************************************
    * This method gets a valid session for an impending login.
    **************************************************************************/
   static HttpSession getSessionForLogin(Nmm nmm, HttpServletRequest request)
         throws DSViewException
   {
      String szMethodContext = TRACE_CONTEXT + ".getSessionForLogin";

      // Get the session for this login
      HttpSession session = request.getSession(false);
      // getSession(false) never creates a session. The client must already hold one from an
      // earlier request, or login fails with code 1014.
      if (session == null)
      {
         String szMsg = "An HTTP session was not found for the request";
         DebugHelper.showErrorMsg(nmm, szMethodContext, szMsg);
         throw new DSViewException(szMsg, 1014);
      }

      // Make sure there isn't already a session in the session monitor with
      // this ID
      HttpSession existingSession = SessionMonitor.getSession(session.getId());
      // A session ID already in the session monitor is refused with code 1015, so an existing
      // session cannot be reused for a second login.
      if (existingSession != null)
      {
         String szMsg = "A session already exists for session ID=" + session.getId();
         DebugHelper.showErrorMsg(nmm, szMethodContext, szMsg);
         throw new DSViewException(szMsg, 1015);
      }
      return session;
   }

   /***************************************************************************
    * This method uses the DSView login helper to log the user in on the given
    * session. If the login was not successful this call returns false and the
    * session should not be serviced.
    **************************************************************************/
   static boolean loginToDSView(Nmm nmm, User user, HttpServletRequest request,
         HttpSession session, Map resultMap)
   {
      String szMethodContext = TRACE_CONTEXT + ".loginToDSView";

      // Check for various cases why this user may not be able to login.
      // Password expiration is one of them.
      LoginHelper.loginUser(request, user, session);
      // Password expiry is checked before the license, so when both apply the status reports the
      // expiry.
      if (session.getAttribute("_password_expired") != null)
      {
         DebugHelper.showInfoMsg(nmm, szMethodContext, "The user's password has expired: user="
               + user.getName());
         resultMap.put("AvctSessionStatus",
               "avctClientSessionUserPasswordExpired");
         return false;
      }

      // A client license violation is also possible
      if (session.getAttribute("_license_client_violation") != null)
      {
         DebugHelper.showInfoMsg(nmm, szMethodContext,
               "A client license violation has occurred: user=" + user.getName());
         resultMap.put("AvctSessionStatus",
               "avctClientSessionLicenseLimitReached");
         return false;
      }

      // Stamp the session as owned by this plugin
      session.setAttribute(PLUGIN_ID_KEY, nmm.getId("uniqueId"));
      DebugHelper
            .showInfoMsg(nmm, szMethodContext, "The user was successfully logged in: user="
                  + user.getName());
      resultMap.put("AvctSessionStatus",
            "avctClientSessionSuccess");
      // The session ID is what clients later send as AvctSessionId to keep the session alive, test
      // it or end it.
      resultMap.put("AvctSessionId", session.getId());
      resultMap.put("AvctAuthServerOid", new Long(user.getAuthServerId()));
      return true;
   }
}
