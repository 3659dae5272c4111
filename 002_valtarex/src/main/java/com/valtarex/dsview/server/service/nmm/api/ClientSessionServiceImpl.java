package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.dsview.external.nmmapi.ClientSessionService;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.util.SessionMonitor;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.mapping.MapHelper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implements the client session operations of the NMM API. Each public method first checks that
 * the NMM is enabled, then requires the classification named in the map to match that operation
 * exactly, and otherwise throws code 1005.
 */
public class ClientSessionServiceImpl implements ClientSessionService
{
   /**
    * Every call reaches the Nmm through this API object, so it must be set before any method runs.
    */
   private NmmApi m_nmmApi = null;
   private static final String TRACE_CONTEXT = "ClientSessionServiceImpl";

   /**
    * Creates a new ClientSessionService object.
    */
   public ClientSessionServiceImpl(NmmApi nmmApi)
   {
      m_nmmApi = nmmApi;
   }

   /***************************************************************************
    * This method supports the following actions:
    * 
    * o Authenticate using certificate credentials: If the user's certificate is
    * valid and a user is associated with the certificate then the user is
    * logged in.
    * 
    * o Authenticate with password credentials: If the username, password and
    * domain are accepted then the user is logged in.
    * 
    * Authentication generates client sessions
    **************************************************************************/
   public Map establishClientSession(Map clientSessionMap) throws DSViewException
   {
      // Variable for logging purposes
      String szMethodContext = TRACE_CONTEXT + ".establishClientSession";
      // Login, terminate, keep-alive and liveness all reach the same Nmm, so the log context
      // string is what tells their messages apart.
      DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Started");

      // The NMM must be enabled to continue
      NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

      // Establish that this is a supported session classification
      String szClientSessionClassification = (String)clientSessionMap.get("AvctClientSessionClassification");
      // Both checks must pass. The map has to be a client session classification, and its
      // classification value must be exactly the establish string. A null value fails here instead
      // of throwing a NullPointerException.
      if (MapHelper.isClientSessionClassification(clientSessionMap)
            && (szClientSessionClassification != null) && szClientSessionClassification.equals("avctClientSessionEstablish"))
      {
         // Initialize vars to null or default values
         HttpServletRequest request = null;
         // These defaults only matter if a parameter lookup throws. In that case the catch
         // rethrows, so no path continues with them.
         HttpServletResponse response = null;
         // An empty user name or password is passed on and rejected later in
         // authenticateByCredentials with code 1001, not here.
         String szUser = "";
         String szPassword = "";
         String szDomain = "";

         // Obtain the various key pieces of information required to service the
         // session.
         try
         {
            // Get the parameters this operation needs from the client session
            // map
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Getting parameters from client session map");
            // A missing key yields an empty string, not null, so the later length checks cannot
            // fail on null.
            szUser = MapHelper.getMapValueAsString(clientSessionMap, "AvctUserName",
                  "");
            szPassword = MapHelper.getMapValueAsString(clientSessionMap, "AvctUserPassword",
                  "");
            szDomain = MapHelper.getMapValueAsString(clientSessionMap, "AvctDomainName",
                  "");

            // The caller needs to push in a request and response object
            request = (HttpServletRequest)MapHelper.getMapValueAsObject(clientSessionMap,
                  HttpServletRequest.class, "AvctHttpRequest");
            // The request supplies the HTTP session and any client certificate, so a login without
            // it has nothing to authenticate against.
            response = (HttpServletResponse)MapHelper.getMapValueAsObject(clientSessionMap,
                  HttpServletResponse.class, "AvctHttpResponse");
            // A missing request or response is reported with the same code 1001 as a malformed
            // parameter, so callers see one error code for any bad input.
            if ((request == null) || (response == null))
            {
               String szMsg = "A request and response must be provided in the client session map";
               DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
               throw new DSViewException(szMsg, 1001);
            }
         }
         catch (NmmOperationException noe)
         {
            // Every parameter failure is collapsed into one message with code 1001. The original
            // exception is not attached.
            String szMsg = "Invalid or missing parameter in client session map";
            DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
            throw new DSViewException(szMsg, 1001);
         }

         // Get the session for this login
         HttpSession session = ClientSessionSupport.getSessionForLogin(m_nmmApi.getNmm(), request);

         // The result map returned to the client
         Map resultMap = new HashMap();
         // The classification is set before authentication, so even a failed login returns a map
         // the client can recognise as results.
         resultMap.put("AvctClassification", "avctClientSessionResults");

         // Authenticate based on the certificate
         User user = ClientSessionSupport.authenticateByCertificate(m_nmmApi.getNmm(), request);
         // The certificate is tried first. Credentials are used only when no user matches the
         // request's certificate, so a valid certificate wins even if a password is also supplied.
         if (user == null)
         {
            // Authenticate with username, password, and domain
            user = ClientSessionSupport.authenticateByCredentials(m_nmmApi.getNmm(), szUser,
                  szPassword, szDomain, session, resultMap);
            // authenticateByCredentials has already put the failure status into resultMap.
            // Returning the map reports that status instead of throwing.
            if (user == null)
            {
               // If authentication via credentials failed, kill the new session
               // object
               session.invalidate();
               return resultMap;
            }
         }

         // Make sure the user isn't a service account
         try
         {
            // This check runs for both authentication paths, so a service account is refused even
            // with a valid certificate. The session is dropped before the status goes back.
            if (user.isServiceAccount())
            {
               DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Service account is not allowed to login: user=" + user.getName());
               session.invalidate();
               resultMap.put("AvctSessionStatus",
                     "avctClientSessionInvalidCredentials");
               return resultMap;
            }
         }
         catch (SQLException sqle)
         {
            // The session is invalidated before the exception is thrown, so a database failure
            // cannot leave a half-authenticated session behind.
            session.invalidate();
            String szMsg = "SQL Exception";
            DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg, sqle);
            throw new DSViewException(szMsg, 1, sqle);
         }

         // Now log the user in. Note that this method adds only session status
         // information to the result map if the user is not able to login, the
         // map is not cleared.
         if (ClientSessionSupport.loginToDSView(m_nmmApi.getNmm(), user, request, session, resultMap))
         {
            // On success, loginToDSView has already stamped the session as owned by this plugin
            // and filled in the session ID and status.
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Completed Successfully");
         }
         else
         {
            // On refusal, the status for password expiry or license limits is already in
            // resultMap, so only the session is dropped.
            session.invalidate();
         }
         // Every non-exception path of a supported request returns resultMap, whether or not the
         // login succeeded.
         return resultMap;
      }
      else
      {
         DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, "Requested classification not supported");
         throw new DSViewException("Unsupported Classification", 1005);
      }
   }

   /***************************************************************************
    * This method supports the ability of a client to logout their session. A
    * session and associated session id is established when the user logged in.
    * This ID should have been communicated to the client. The client can use
    * the session id to force their session to be ended.
    **************************************************************************/
   public void terminateClientSession(Map clientSessionMap) throws DSViewException
   {
      // Variable for logging purposes
      String szMethodContext = TRACE_CONTEXT + ".terminateClientSession";
      // Terminate uses the same validation sequence as the other calls. Only the classification
      // string and the final action differ.
      DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Started");

      // The NMM must be enabled to continue
      NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

      // Establish that this is a supported session classification
      String szClientSessionClassification = (String)clientSessionMap.get("AvctClientSessionClassification");
      // Only the exact terminate classification is accepted. Any other value, including null,
      // takes the else branch and code 1005.
      if (MapHelper.isClientSessionClassification(clientSessionMap)
            && (szClientSessionClassification != null)
            && szClientSessionClassification.equals("avctClientSessionTerminate"))
      {
         // Initialize vars to null or default values
         String szSessionId = null;

         // Obtain the various key pieces of information required to service the
         // session.
         try
         {
            // Get the parameters this operation needs from the client session
            // map
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Getting parameters from client session map");
            szSessionId = MapHelper.getMapValueAsString(clientSessionMap, "AvctSessionId",
                  "");
            // An empty ID is treated like a failed lookup. The NmmOperationException thrown here
            // is caught just below and turned into code 1001.
            if (szSessionId.length() == 0)
            {
               String szMsg = "The session ID must be provided in the client session map";
               DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
               throw new NmmOperationException();
            }
         }
         catch (NmmOperationException noe)
         {
            String szMsg = "Invalid or missing parameter in client session map";
            DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
            throw new DSViewException(szMsg, 1001);
         }

         // Get the session by the given session ID
         DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Looking up HttpSession for session ID=" + szSessionId);
         // Ownership is checked as well as existence, so a client cannot end a session that
         // another plugin established.
         HttpSession session = SessionMonitor.getSession(szSessionId);
         if ((session != null) && ClientSessionSupport.isSessionOwner(m_nmmApi.getNmm(), session))
         {
            // Invalidate this session and clean up after the user
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext,
                  "The HttpSession was found, now invalidating the session=" + szSessionId);
            // Invalidating the session ends it for every holder of this ID, not only for the
            // caller.
            session.invalidate();
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Completed Successfully");
         }
         else
         {
            // The session is either already gone, or not owned by us.
            String szMsg = "A client session was not found for session ID=" + szSessionId;
            DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
            throw new DSViewException(szMsg, 1016);
         }
      }
      else
      {
         DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, "Requested classification not supported");
         throw new DSViewException("Unsupported Classification", 1005);
      }
   }

   /***************************************************************************
    * This method allows the client to tell the server to keep the associated
    * session alive. A session will time out after a period without any
    * requests for the given session. The client can use this method to let
    * the server know to keep the session alive.
    **************************************************************************/
   public void keepAliveClientSession(Map clientSessionMap) throws DSViewException
   {
      // Variable for logging purposes
      String szMethodContext = TRACE_CONTEXT + ".keepAliveClientSession";
      // This call logs its start through showNmmInfoMsg rather than showInfoMsg, unlike establish
      // and terminate.
      DebugHelper.showNmmInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Started");

      // The NMM must be enabled to continue
      NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

      // Establish that this is a supported session classification
      String szClientSessionClassification = (String)clientSessionMap.get("AvctClientSessionClassification");
      // Only the exact keep-alive classification is accepted. Anything else gets code 1005.
      if (MapHelper.isClientSessionClassification(clientSessionMap)
            && (szClientSessionClassification != null)
            && szClientSessionClassification.equals("avctClientSessionKeepAlive"))
      {
         // Initialize vars to null or default values
         String szSessionId = null;

         // Obtain the various key pieces of information required to service the
         // session.
         try
         {
            // Get the parameters this operation needs from the client session
            // map
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Getting parameters from client session map");
            szSessionId = MapHelper.getMapValueAsString(clientSessionMap, "AvctSessionId",
                  "");
            // An empty session ID goes through the catch below, so the caller sees code 1001.
            if (szSessionId.length() == 0)
            {
               String szMsg = "The session ID must be provided in the client session map";
               DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
               throw new NmmOperationException();
            }
         }
         catch (NmmOperationException noe)
         {
            String szMsg = "Invalid or missing parameter in client session map";
            DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
            throw new DSViewException(szMsg, 1001);
         }

         // Make sure the session exists and is owned by this plugin
         DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Looking up HttpSession for session ID=" + szSessionId);
         HttpSession session = SessionMonitor.getSession(szSessionId);
         // A session owned by another plugin is treated as not found, so its timeout is never
         // refreshed from here.
         if ((session != null) && ClientSessionSupport.isSessionOwner(m_nmmApi.getNmm(), session))
         {
            // Refresh the session access time
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "The HttpSession was found for session=" + szSessionId);
            // The refresh only takes effect if the session has a stored timeout attribute, as
            // updateSessionAccess returns early otherwise. Either way this method reports success.
            ClientSessionSupport.updateSessionAccess(m_nmmApi.getNmm(), session);
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Completed Successfully");
         }
         else
         {
            // Unlike isClientSessionAlive, a missing session here is an error with code 1016.
            String szMsg = "A client session was not found for session ID=" + szSessionId;
            DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
            throw new DSViewException(szMsg, 1016);
         }
      }
      else
      {
         DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, "Requested classification not supported");
         throw new DSViewException("Unsupported Classification", 1005);
      }
   }

   /***************************************************************************
    * This method allows the client to test for the viability of its session
    * ID.
    **************************************************************************/
   public boolean isClientSessionAlive(Map clientSessionMap) throws DSViewException
   {
      // Variable for logging purposes
      String szMethodContext = TRACE_CONTEXT + ".isClientSessionAlive";
      DebugHelper.showNmmInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Started");

      // The NMM must be enabled to continue
      NmmHelper.checkNmmDisabled(m_nmmApi.getNmm());

      // Establish that this is a supported session classification
      String szClientSessionClassification = (String)clientSessionMap.get("AvctClientSessionClassification");
      // Only the exact is-alive classification is accepted. Anything else gets code 1005.
      if (MapHelper.isClientSessionClassification(clientSessionMap)
            && (szClientSessionClassification != null)
            && szClientSessionClassification.equals("avctClientSessionIsAlive"))
      {
         // Initialize vars to null or default values
         String szSessionId = null;

         // Obtain the various key pieces of information required to service the
         // session.
         try
         {
            // Get the parameters this operation needs from the client session
            // map
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Getting parameters from client session map");
            szSessionId = MapHelper.getMapValueAsString(clientSessionMap, "AvctSessionId",
                  "");
            // An empty ID is still an input error with code 1001. Only a well-formed ID that
            // matches no owned session returns false.
            if (szSessionId.length() == 0)
            {
               String szMsg = "The session ID must be provided in the client session map";
               DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
               throw new NmmOperationException();
            }
         }
         catch (NmmOperationException noe)
         {
            String szMsg = "Invalid or missing parameter in client session map";
            DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
            throw new DSViewException(szMsg, 1001);
         }

         // A missing session is reported as false, not as an error
         boolean bRet = false;

         // Get the session object
         DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Looking up HttpSession for session ID=" + szSessionId);
         HttpSession session = SessionMonitor.getSession(szSessionId);
         // Unlike keepAliveClientSession, this check does not refresh the session's access time,
         // so polling it does not keep the session alive.
         if ((session != null) && ClientSessionSupport.isSessionOwner(m_nmmApi.getNmm(), session))
         {
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "The HttpSession was found for session=" + szSessionId);
            bRet = true;
         }
         else
         {
            String szMsg = "A client session was not found for session ID=" + szSessionId;
            // Logged as info, not as an error, because a dead session is a normal answer to this
            // query.
            DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, szMsg);
            bRet = false;
         }
         DebugHelper.showInfoMsg(m_nmmApi.getNmm(), szMethodContext, "Completed Successfully");
         return bRet;
      }
      else
      {
         DebugHelper.showErrorMsg(m_nmmApi.getNmm(), szMethodContext, "Requested classification not supported");
         throw new DSViewException("Unsupported Classification", 1005);
      }
   }
}
