/*
 * Launches sessions on a unit through a pooled Adsap2Client. It builds a fresh certificate that
 * carries the caller's mode, type, role, preemption level and path connection IDs, sends it for
 * pre-authorization, and turns the reply status into a session info object. init reads an XML
 * element listing the operations to report as unsupported, and isOperationNotSupported later
 * checks that list. Subclasses decide only which channels a successful session gets, through
 * determineChannels, which runs only after a zero status. The user-dependent certificate values
 * come from User.getThreadUser().
 */
package com.valtarex.dsview.server.nmms.sessionlaunch;

import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionInfo;
import com.valtarex.dsview.server.service.nmm.SessionLaunchFeatureInterface;
import com.valtarex.dsview.server.util.Adsap2ConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2ConnectionPool;
import com.valtarex.protocols.adsap2.Adsap2PreauthorizeReply;

import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractAdsap2SessionLaunchSupport implements SessionLaunchFeatureInterface
{
	/**
	 * Operation names collected by init, in document order and with duplicates kept;
	 * isOperationNotSupported compares against them with exact, case-sensitive string equality.
	 */
	protected List m_listOperationsNotSupported = new ArrayList();

	/**
	 * Called with the new session info only on a zero pre-authorize status, before that info is
	 * returned, so implementations add the channels the caller will see.
	 */
	public abstract void determineChannels(Adsap2SessionInfo a2si, ConnectionPath cp);

	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		// Only element children count: text and comment nodes between tags are skipped, while any
		// element with another tag name aborts with ExceptionRequestFailed, leaving the names
		// parsed so far in the list.
		NodeList interfaceNodes = interfaceElement.getChildNodes();
		for (int n = 0 ; n < interfaceNodes.getLength(); n++)
		{
			Node interfaceNode = interfaceNodes.item(n);
			if (interfaceNode instanceof Element)
			{
				Element element = (Element) interfaceNode;
				String szTagName = element.getTagName();
				if (szTagName.equals("operationnotsupported"))
				{
					parseOperation(element);
				}
				else
				{
					Trace.logError("AbstractAdsap2SessionLaunchSupport:init", "Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("interface element");
				}
			}
		}
	}

	private void parseOperation(Element elem) throws ExceptionRequestFailed
	{
		Trace.logInfo("AbstractAdsap2SessionLaunchSupport:parseOperation", "entering");
		String szOperation = elem.getAttribute("name");	
		m_listOperationsNotSupported.add(szOperation);
	}

	/**
	 * The unit argument is ignored; the answer depends only on the names given to init.
	 */
	public boolean isOperationNotSupported(Unit unit, String szOperation) throws NmmOperationException
	{
		return m_listOperationsNotSupported.contains(szOperation);
	}

    /*
     * Doesn't support this operation (for build-in)
     */
    public SessionInfo launchSession(String oid, int nMode, int nType, int nSubToolType) throws NmmOperationException
    {
    	throw new NmmOperationException("Build ins doesn't support the feature.");
    }
	
	public SessionInfo launchSession(ConnectionPath connectionPath, int nMode, int nType, int nSubToolType) throws NmmOperationException
	{
	    KeyPair kp = null;
	    Object key = null;
	    Adsap2Client a2c = null;
	    
		if (Trace.isTraceEnabled())
			Trace.logInfo("AbstractAdsap2SessionLaunch:launchSession", "mode: " + nMode + " type: " + nType);
		try
		{
		    // The key pair is fetched first so that the certificate and, on success, the returned
		    // session info share its private key; recycleKeyPair is called only for statuses 257
		    // and 258.
		    kp = PKIHelper.getKeyPair();
		    X509Certificate cert = generateAdsapCertificate(kp, connectionPath, nMode, nType);
			if (Trace.isTraceEnabled())
				Trace.logInfo("AbstractAdsap2SessionLaunch:launchSession", "generated certificate" + cert.toString());
			
			//get one from pool
			Unit appliance = connectionPath.getUserSideUnit();
			// The pool key is derived from the user-side unit alone, the same unit the
			// certificate's role is computed against.
			key = Adsap2ConnPoolKeyFactory.createKey(appliance);
		    a2c = (Adsap2Client)Adsap2ConnectionPool.getInstance().borrowObject(key);

		    Adsap2PreauthorizeReply reply = a2c.preAuthorize(cert);
		    int nStatus = reply.getStatus();
			Trace.logInfo("AbstractAdsap2SessionLaunch:launchSession", "Got PreAuthStatus: " + nStatus + " Msg: " + reply);
		    // Status 0 yields a full Adsap2SessionInfo; 257 and 258 yield ExistingSessionInfo with
		    // status 2 and 1, with 258 always reporting session state 3; 261, 263 and 264 map to
		    // failure codes 6, 4 and 7; any other status gives failure code 5.
		    switch (nStatus)
		    {
			    case 0:
			    	Adsap2SessionInfo a2si = new Adsap2SessionInfo(0, connectionPath.getUserSideUnit(), cert, kp.getPrivate());
		    		determineChannels(a2si, connectionPath);
		    		return a2si;
	
			    case 257:
			    	PKIHelper.recycleKeyPair(kp);
			    	return new ExistingSessionInfo(2, reply.getUsername(),
			    			reply.getPreemptionLevel(), reply.getSessionState());
			    	
			    case 258:
				    PKIHelper.recycleKeyPair(kp);
			    	return new ExistingSessionInfo(1, reply.getUsername(),
			    			reply.getPreemptionLevel(), 3);
		    		
			    case 261:
			    	return new FailedSessionInfo(6);
		    		
			    case 263:
			    	return new FailedSessionInfo(4);
	
			    case 264:
			    	return new FailedSessionInfo(7);
		    	
			    default:
			    	return new FailedSessionInfo(5);
		    }
		}
		catch (SQLException sqle)
		{
			// Each catch prints the trace and rethrows as NmmOperationException wrapping the
			// cause, so callers see a single exception type whatever failed.
			sqle.printStackTrace();
			throw new NmmOperationException("DB Error", sqle);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw new NmmOperationException("IO Exception", ioe);
		}
		catch (ExceptionRequestFailed erf)
		{
			erf.printStackTrace();
			throw new NmmOperationException("Exception Request Failed", erf);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			throw new NmmOperationException("Exception", exc);
		}
		finally
		{
		    // Runs on every exit, including the returns inside the switch, so the client goes back
		    // to the pool once a key exists; errors while returning are swallowed so they cannot
		    // replace the result or the original exception.
		    if (key != null)
		    	try {
				Adsap2ConnectionPool.getInstance().returnObject(key, a2c);
			} catch (Exception exc) {
			}
		}
	}
	
	/**
	 * Builds a certificate whose subject is CN plus the escaped user name and whose extra entries
	 * map fixed OID strings to text values; reading the user's rights can throw SQLException.
	 */
	public static X509Certificate generateAdsapCertificate(KeyPair kp, ConnectionPath connectionPath, int nMode, int nType)
			throws SQLException
	{
	    HashMap map = new HashMap();
	    map.put("1.3.6.1.4.1.10418.6.1.2", 
	    		""+User.getThreadUser().getEffectivePreemptionLevel());
	    String szMode = "NORMAL";
	    // Modes not listed, including 0, stay NORMAL; for example nMode 256 becomes SHARE_FORCE
	    // while nMode 8 stays NORMAL.
	    switch (nMode)
	    {
	    	case 1:
	    		szMode = "EXCLUSIVE"; break;
	    	case 2:
	    		szMode = "PREEMPT"; break;
	    	case 3:
	    		szMode = "PREEMPT_EXCLUSIVE"; break;
	    	case 4:
	    		szMode = "STEALTH"; break;
	    	case 5:
	    		szMode = "SHARE"; break;
	    	case 6:
	    		szMode = "SHARE_PASSIVE"; break;
	    	case 256:
	    		szMode = "SHARE_FORCE"; break;
	    	case 257:
	    		szMode = "SHARE_PASSIVE_FORCE"; break;
	    	case 7:
	    		szMode = "SCAN"; break;
	    	
	    }
		map.put("1.3.6.1.4.1.10418.6.1.3", szMode);
		map.put("1.3.6.1.4.1.10418.6.1.4", "300");

		Rights rights = (User.getThreadUser()).getTargetRights(connectionPath.getUserSideUnit());
		// Right 3 is checked first, so a user holding both 3 and 4 is recorded as APPLIANCE ADMIN;
		// holding neither gives USER.
		String szRole = "USER";
		if (rights.hasRight(3))
			szRole = "APPLIANCE ADMIN";
		else if (rights.hasRight(4))
			szRole = "USER ADMIN";
		map.put("1.3.6.1.4.1.10418.6.1.5", szRole);

	    String szType = "NATIVE";
	    switch (nType)
	    {
	    	case 1:
	    		szType = "VIDEO"; break;
	    	case 2:
	    		szType = "SERIAL"; break;
	    	case 3:
	    		szType = "VIRTUAL_MEDIA"; break;
	    }
	    // Type 0 adds no entry; any other value adds one, so an unlisted type such as 9 is sent as
	    // NATIVE.
	    if (nType != 0)
	    	map.put("1.3.6.1.4.1.10418.6.1.6", szType);
		// Connection IDs get consecutive suffixes from 128 upward, and null or empty IDs are
		// skipped without using up a number: IDs "a", "", "b" give suffixes 128 and 129.
		int nIdx = 128;
		for (Iterator iter = connectionPath.iterator(); iter.hasNext(); )
		{
			UnitConnection uc = (UnitConnection)iter.next();
			String szId = uc.getConnectionId();
			if (szId != null && szId.length() > 0)
			{
			    map.put("1.3.6.1.4.1.10418.6.1." + nIdx, szId);
				nIdx++;
			}
		}

		// Each space, #, backslash, plus, comma, double quote, less-than, greater-than or
		// semicolon gets a backslash in front, so "a,b" becomes "a\,b".
		String escUserName = User.getThreadUser().getName().replaceAll("[ #\\\\+,\"<>;]", "\\\\$0");
	    return PKIHelper.generateCertificate("CN=" + escUserName, kp, map);
	}

	/**
	 * Result for a rejected pre-authorization that carries only the mapped failure code.
	 */
	public static class FailedSessionInfo implements SessionInfo
	{
		private int m_nStatus;
		public FailedSessionInfo(int nStatus)
		{
			m_nStatus = nStatus;
		}
		public int getStatus()
		{
			return m_nStatus;
		}
	}
}
