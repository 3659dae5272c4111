package com.valtarex.dsview.server.service.adsap2;

import com.valtarex.dsview.server.action.system.server.GlobalSettingsHelper;
import com.valtarex.dsview.server.action.units.units.add.AutoDiscovery;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.db.DSViewDatabase;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewGlobalCertificates;
import com.valtarex.dsview.server.util.LoginHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.adsap2.AbstractAdsap2RequestHandler;
import com.valtarex.protocols.adsap2.Adsap2AuthorizeReply;
import com.valtarex.protocols.adsap2.Adsap2AuthorizeRequest;
import com.valtarex.protocols.adsap2.Adsap2Server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Adsap2Service extends ThreadContinuous
{
	private static final String TRACE_CONTEXT = "Adsap2Service";

	private static Adsap2Service m_ussInstance = null;

	private long    m_lLastServerCheck = 0;
    private boolean m_bServiceSuspended = true;

	private Adsap2Server m_adsap2Server = null;

	private static final long ADSAP2_SERVICE_SLEEP =
		Long.parseLong(System.getProperty("ADSAP2_SERVICE_SLEEP", Long.toString(10000L)));


	private Adsap2Service()
	{
		super(ADSAP2_SERVICE_SLEEP);

		Trace.logInfo(TRACE_CONTEXT, "Created");
		setPriority(Thread.MIN_PRIORITY);
		setDaemon(true);
		setName("ADSAP2 Service");
		Trace.logInfo(TRACE_CONTEXT, "Started");
	}

	protected void cleanup()
	{
		Trace.logInfo(TRACE_CONTEXT, "Stopped");

		cleanupAdsap2Server();
	}

	protected void cleanupAdsap2Server()
	{
		if (m_adsap2Server != null)
		{
			m_adsap2Server.stopService();
			m_adsap2Server = null;
		}
	}

	protected void performTask()
	{
		// Only log this if tracing is enabled
		if( Trace.isTraceEnabled() )
			Trace.logInfo(TRACE_CONTEXT, "Performing periodic monitoring " + "of Server/Database");


		// Check to see if the local server role is primary/backup.  If it is not, then we shut down
		// ADSAP2.  A change in the database must have occurred for this to be true.
		if (m_lLastServerCheck < DSViewDatabase.getLastStateChange())
		{
			DSViewServer dsviewServer = DSViewServer.getThisServer();
			if (dsviewServer == null)
			{
				m_bServiceSuspended = true;
				cleanupAdsap2Server();		
				return;
			}

			// Update our local copy of the last checked info
			m_lLastServerCheck = System.currentTimeMillis();

			// Role 0 is unaffiliated
			if (dsviewServer.getRole() == 0)
			{
				Trace.logInfo(TRACE_CONTEXT, "Server UNAFFILIATED. ADSAP2 Services Suspended.");

	            m_bServiceSuspended = true;
	            cleanupAdsap2Server();
				return;
			}

            if (m_bServiceSuspended)
            {
				Trace.logInfo(TRACE_CONTEXT, "Server PRIMARY/BACKUP. ADSAP2 Services Active.");
                m_bServiceSuspended = false;
            }

		}

		// Check to see if the ADSAP2 server has terminated for various reasons, 
		// and if so, get rid of it. 
		if ((m_adsap2Server != null) && (!m_adsap2Server.isServiceActive()))
		{
			Trace.logInfo(TRACE_CONTEXT, "ADSAP2 Server (Listener) Stopped...");
			m_adsap2Server = null;
		}

        // Time to create a new ADSAP2 server (listener)
		if(m_adsap2Server == null && !m_bServiceSuspended)
		{
			Trace.logInfo(TRACE_CONTEXT, 
		   		"Starting or Re-Starting ADSAP2 Server (Listener)");

			PrivateKey  dsviewPrivateKey = null;  
			X509Certificate  dsviewX509cert = null;
			X509Certificate  dsviewAutoDiscoveryCert = null;
			// Certificates go in order of DSView Cert, then Global AutoDiscovery Cert
			
			Certificate dsviewSysCert = null;  
			try
			{
				// Access our local DSView Certificate
				dsviewSysCert = Certificate.findByOwner((DSViewServer)null);
				if (dsviewSysCert == null)
				{				
					Trace.logInfo(TRACE_CONTEXT, "No Certificate info for DSView System");
					// Assign the dsview global certificate instead
					dsviewPrivateKey = DSViewGlobalCertificates.getGlobalDSViewSystemPrivateKey();
					dsviewX509cert = DSViewGlobalCertificates.getGlobalDSViewSystemCertificate();
				}
				else
				{				
					dsviewPrivateKey = dsviewSysCert.getPrivateKey();
					dsviewX509cert = dsviewSysCert.getX509Certificate();
					// get the global certificate from AutoDiscovery available to DSView
					dsviewAutoDiscoveryCert = DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate();
				}
	
				m_adsap2Server = new Adsap2Server(dsviewPrivateKey, 
					                              new X509Certificate[]{ dsviewX509cert, dsviewAutoDiscoveryCert } , 
					                              new Adsap2RequestHandler());
	
				m_adsap2Server.startService();		
	        }
	        catch(SQLException sqlException)
	        {
	        	Trace.logError(TRACE_CONTEXT, "Unable to get certificate information", sqlException);
	        	m_adsap2Server = null;
	        	return;
	        }
	        catch(ExceptionRequestFailed erfException)
	        {
	        	Trace.logError(TRACE_CONTEXT, "Unable start the service...", erfException);
	        	m_adsap2Server = null;
	        	return;
	        }
		}
	}

	//----------------------------------------------------------------------------------------------
	// Service start/shutdown routines
	//----------------------------------------------------------------------------------------------

	/**
	 * Class for starting ADSAP2 Service.
	 */
    public static class Startup implements Runnable
    {
        public void run()
        {
           	if (m_ussInstance == null)
           	{
				Trace.logInfo(TRACE_CONTEXT, "Creating ADSAP2 Service");
				m_ussInstance = new Adsap2Service();
				m_ussInstance.start();
           	}
        }
    }

	/**
     * Class for stopping ADSAP2 Service.
     */
    public static class Shutdown implements Runnable
    {
        public void run()
        {
            if (m_ussInstance != null)
            {
				Trace.logInfo(TRACE_CONTEXT, "Stopping ADSAP2 Service");

                Adsap2Service ussTempInstance = m_ussInstance;
				m_ussInstance = null;
                ussTempInstance.stopThread();
            }
        }
    }
    
    //----------------------------------------------------------------------------------------------
	// ADSAP2 Request Handler Class
	//----------------------------------------------------------------------------------------------
    
    private class Adsap2RequestHandler extends AbstractAdsap2RequestHandler
    {
    	//-----------------------------------------------------------------------------
		// Called when a request for authorization has been received
		//-----------------------------------------------------------------------------
		protected Adsap2AuthorizeReply handleAuthorizeRequest(String szRemoteIp,
		                                                      Adsap2AuthorizeRequest request)
		    throws ExceptionRequestFailed
		{
			Trace.logInfo(TRACE_CONTEXT, "Received Authorize Request from " + szRemoteIp);

			// Get the username, only required if no token is passed
			String szUsername = request.getUsername(null);

            String szPassword = request.getPassword( null );

            // Grab the Public Key
            PublicKey publicKey = request.getPublicKey( null );
            
            // Specify auth params
            final Map mapSourceAddress = new HashMap();
            mapSourceAddress.put( "AvctSourceAddress", szRemoteIp );

			// We will return the apporpriate error for an unauthorized user 
			// for all failures to prevent providing any information as to why
			// authentication failed.
			User user = null;

			// See if the authentication token has been passed.  If it has, verify it
			// and maybe the user is fully authenticated.
			long lToken = request.getAuthenticationToken(-1);
			if (lToken != -1)
			{
				user = getAuthenticatedUser(lToken);
			}

			// If the user has not yet been authenticated.  Attempt to validate the passed
			// password. 	
			if (user == null && szUsername != null)
			{
				// Grab zone from username
				String szZone = getUserZone(szUsername);
				// Grab username without zone
				String szUser = getUserWithoutZone(szUsername);

				//check if AutoDiscovery is requesting authorization
				Settings set = GlobalSettingsHelper.getSettings( "AutoDiscovery" );
				String szAutoDiscovery = "on";
				if (set != null)
					szAutoDiscovery = set.getProperty("autoDiscoveryOption");


				if ( (szAutoDiscovery.equals("on") || szAutoDiscovery.equals("true")) && szUsername.equalsIgnoreCase("Appliance") && szPassword == null)
				{
					// run auto discovery on its own thread
					AutoDiscovery ad = new AutoDiscovery(szUsername, szRemoteIp);
					Thread th =	new Thread(ad,"[AutoDiscovery-"+ ad.getUnitAddress() + "]");
					th.start();					
					return Adsap2AuthorizeReply.createAuthorizeReply(256);
				}
				else if (szPassword != null)
				{
					user = authenticateUser(szUser, szPassword, szZone, publicKey, mapSourceAddress);
				}
			}

			// If the user has not yet been authenticated, then send the appropriate 
			// unauthorized error.
			if (user == null)
			{
				Trace.logInfo(TRACE_CONTEXT, "User NOT authenticated successfully");
				return Adsap2AuthorizeReply.createAuthorizeReply(256);
			}

			Trace.logInfo(TRACE_CONTEXT, "User authenticated successfully");


			// Always see if the unit making the request is in our system.  Failure to 
			// find the unit associated with the unit making the request will always 
			// result in an unauthorized error.
			Unit controlUnit = null;
			try
			{
				controlUnit = Unit.find("m_szIpAddress = ?", szRemoteIp);
				// if not found by address, try host name
				if(controlUnit == null)
				{
					Trace.logInfo(TRACE_CONTEXT, "Find hostname for address "+szRemoteIp);
					try
					{
						InetAddress iaUnit = InetAddress.getByName(szRemoteIp);
						String szHostName = iaUnit.getHostName();
						if (!(szHostName.equalsIgnoreCase(szRemoteIp)))
						{
							Trace.logInfo(TRACE_CONTEXT, "Found Name. Find unit for address "+szRemoteIp + " host "+szHostName);
							controlUnit = Unit.find("m_szIpAddress = ?", szHostName);
						}
					}
					catch (UnknownHostException uhe)
					{
					    controlUnit = null;
					}
					
				}
		    }
			catch(SQLException sqlException)
			{
				Trace.logError(TRACE_CONTEXT, "Error reading Unit bean for " + 
					szRemoteIp, sqlException);
				controlUnit = null;
			}

    		if (controlUnit == null)
    		{
				Trace.logInfo(TRACE_CONTEXT, "Cannot find unit request came from " + szRemoteIp);
				return Adsap2AuthorizeReply.createAuthorizeReply(256);
    		}

    		// Retrieve the address level overrides if any.  We need to use these to 
			// determine the connection path the request is to use.  
			String[] aszAddressLevels = request.getAddressLevels();
			
			// We need to determine the connection path the user request is for.  We will 
			// only look at the connection paths associated with the unit the request 
			// originated from.
			ConnectionPath connPath = determineConnectionPath(controlUnit, aszAddressLevels);
            String szApplianceRights = null; 
            String szTargetRights = null;

            try
            {

            	Unit targetUnit = (connPath == null) ? null: connPath.getTargetSideUnit();
            	// check if this is a user/appliance operation target unit would be null   
            	
            	Rights targetRights = null;
            	if (targetUnit != null)
            	{
                	targetRights = user.getTargetRights( targetUnit );
            	}

        		if ( (targetUnit == null) || (targetRights == null) )
        		{
            		Trace.logInfo(TRACE_CONTEXT, "Target unit not found, checking if CLI type access");
            		
					// Unable to find a connection path for the request.  
					// This may be a command line interface (CLI) type 
					// connection -- otherwise send back error
					if ( (aszAddressLevels != null) &&
					     (aszAddressLevels.length > 0)  &&
						 ((aszAddressLevels.length != 1) || (!aszAddressLevels[0].equals("0"))) )
					{
            			Trace.logInfo(TRACE_CONTEXT, "User NOT authroized to access unit not defined in system");
						return Adsap2AuthorizeReply.createAuthorizeReply(256);
					}
        		}

        		// Segment type 3 is a power port
        		else if (connPath.getTargetSideSegment().getType() == 3)
        		{
        			// For ADSAP2 we differentiate power only operations from 
        			// normal session requests.  We do not check the item rights for either.
					if (!targetRights.hasRight(6))
					{
            			Trace.logInfo(TRACE_CONTEXT, "User NOT authorized to control TD power");
						return Adsap2AuthorizeReply.createAuthorizeReply(256);
					}
                }
            	else
                {
        			// See if the user has permission to establish a session
					if (!targetRights.hasRight(5))
					{
            			Trace.logInfo(TRACE_CONTEXT, "User NOT authorized to establish TD session");
						return Adsap2AuthorizeReply.createAuthorizeReply(256);
					}
                }
            	
            	// grab the preemption level
                int nPreemptionLevel = user.getEffectivePreemptionLevel();

                // now grab the rights for the control unit (the unit that issued the authorization request)
                // and get the text strings representing their rights for this unit
                Rights applianceRights = user.getTargetRights(controlUnit);
                if (applianceRights == null)
                {
                	Trace.logInfo(TRACE_CONTEXT, "User has no rights for requesting unit");
                	return Adsap2AuthorizeReply.createAuthorizeReply(256);
                }
                // grab the base role of the user
                String szRole = "USER";
                if(applianceRights.hasRight(3))
                	szRole = "APPLIANCE ADMIN";
                else if(applianceRights.hasRight(4))
                	szRole = "USER ADMIN";
     
	            if (request.areAccessRightsRequested())
	            {
	                szApplianceRights = applianceRights.getRightsString();
	                // CLI type access has no target rights
	                szTargetRights = (targetRights == null) ? null : targetRights.getRightsString();
	            }

	            Trace.logInfo(TRACE_CONTEXT, "szTargetRights = " + szTargetRights + " szApplianceRights " + 
	                    szApplianceRights + " szToken = " + getAuthenticationToken(user,request));

				// Send back a reply with an OK status, preemption level, role, user rights, target rights
				// and authentication token. 

				return Adsap2AuthorizeReply.createAuthorizeReply(0,
														nPreemptionLevel,
														szRole,
														szApplianceRights, 
														szTargetRights,
														getAuthenticationToken(user, request));
            }
    		catch(SQLException sqlException)
    		{
				Trace.logError(TRACE_CONTEXT, "Error checking access rights", sqlException);
				Trace.logInfo(TRACE_CONTEXT, "User NOT authroized to access unit");
				return Adsap2AuthorizeReply.createAuthorizeReply(256);
    		}
		}

		private String getUserZone(String szUserName)
		{
			// Parse out the zone from the username if it exists

			String szZone = null;
			int index = szUserName.indexOf("/");
			if (index > -1)
			{
				szZone = szUserName.substring(0, index);
			}
			return szZone;
		}

		private String getUserWithoutZone(String szUserName)
		{
			// Parse out the username from the whole username
			// in case it is zoned

			String szUser = szUserName;
			int index = szUserName.indexOf("/");
			if (index > -1)
			{
				szUser = szUserName.substring(index + 1);
			}

			return szUser;
		}

		private User getAuthenticatedUser(long lToken)
		{
			// Grab the user from the current thread
			// If null or the token passed in is any other user, then return null, otherwise, the token has been validated.

            User localUser = User.getThreadUser( );
           		
           	if (localUser == null)
           		return null;
           		
			if (localUser.getOid() == lToken)
				return localUser;
			else
	            return null;
		}

		private Long getAuthenticationToken(User user, Adsap2AuthorizeRequest request)
		{
			// The authentication token is the user's oid, which the client can send back 
			// with a subsequent request for validation.
			
			if (request.isAuthenticationTokenRequested())
				return ( user == null ) ? null : new Long( user.getOid( ) );
			else
				return null;
		}

		private ConnectionPath determineConnectionPath(Unit unit, String[] aszAddressLevels)
		{
			Trace.logInfo(TRACE_CONTEXT, "Determining connection path");
			
			if ((aszAddressLevels == null) || (aszAddressLevels.length <= 0))
			{
				Trace.logInfo(TRACE_CONTEXT, "No address level info passed, cannot determine connection path");
				return null;
			}
			
			try 
			{
				List connPathList = ConnectionPathHelper.getConnectionPaths(unit);				
				if (connPathList == null)
				{
					Trace.logInfo(TRACE_CONTEXT, "No connection paths associated with unit");
					return null;
				}

				for (Iterator connPathIter = connPathList.iterator(); connPathIter.hasNext();)
				{
					ConnectionPath connPath = (ConnectionPath)connPathIter.next();
					
					// Determine if the connection path we're looking at matches 
					// that passed in.
					if (connPath.matchingPaths(aszAddressLevels))
					{
						return connPath;
					}					
				}
			}
			catch(SQLException sqlException)
			{
				Trace.logError(TRACE_CONTEXT, "Unable to get connection paths", sqlException);
					
				return null;
			}
			   					
			return null;
		}

		//-----------------------------------------------------------------------------
		// User Authentication Method
		//-----------------------------------------------------------------------------
        private User authenticateUser( final String szUsername,
                                       final String szPassword,
                                       final String szZone,
                                       final PublicKey publicKey,
                                       final Map mapSourceAddress )
        {
    	   	Trace.logInfo(TRACE_CONTEXT, "Authorizing user ["+szUsername + "]");
            Trace.logInfo( TRACE_CONTEXT, "Performing password authentication [" + 
                szPassword.length() + "]" );

            User user = 
            LoginHelper.authenticateUser(szUsername,
                    szPassword,
                    szZone,
                    publicKey,
                    null,
                    null,
                    mapSourceAddress );

           	return user;

        }
    
      	public X509Certificate[] getCertificates( String szRemoteIp)
		{
    	   	Unit unit = null;
    	   	X509Certificate[] aX509Certs = null;

    	   	Trace.logInfo(TRACE_CONTEXT, "Retreive certificates for passed IP Address [" + szRemoteIp + "]");

			try
			{
				// See if we can find a unit for the passed IP Address. 

				unit = Unit.find("m_szIpAddress = ?", szRemoteIp);

	    		// if not found by address, try host name
	    		if( unit == null )
	    		{
	    			Trace.logInfo( TRACE_CONTEXT, "Find hostname for address " + szRemoteIp );
	    			try
	    			{
	    				InetAddress iaUnit = InetAddress.getByName( szRemoteIp );
	    				String szHostName = iaUnit.getHostName( );
	    				if( !szHostName.equalsIgnoreCase( szRemoteIp ) )
	    				{
	    					Trace.logInfo( TRACE_CONTEXT, 
	    							"Found Name. Find unit for address " + 
	    							szRemoteIp + " host " + szHostName );
	    					unit = Unit.find( "m_szIpAddress = ?", szHostName );
	    				}
	    			} catch( UnknownHostException uhe )
	    			{
	    				unit = null;
	    			}

	    		}

	    		if (unit != null)			
	    		{
	    			// see if we can get the unit certificate
	    			Certificate unitCert = null;
	    			unitCert = unit.getCertificate();
	    			if (unitCert != null)
	    			{
		    			Trace.logInfo(TRACE_CONTEXT, "Found Certificate for unit...");
		    			aX509Certs = new X509Certificate[]{ unitCert.getX509Certificate()};
	    			}
	    			else
					{				
						Trace.logInfo(TRACE_CONTEXT, "No Certificate info for unit");
						aX509Certs = null;
					}
	    		}
	    		else
	    		{
	    			// Assign the global appliance certificate for auto discovery detection
	    			Trace.logInfo(TRACE_CONTEXT, "Unable to find unit with IP [" + szRemoteIp + "]");
					Trace.logInfo(TRACE_CONTEXT, "Assigning Global Appliance Certificate to array of certs for auto discovery detection");
	    			aX509Certs = new X509Certificate[]{ DSViewGlobalCertificates.getGlobalDSViewApplianceCertificate() };
	    		}
			}
			catch(SQLException sqle)
			{
				Trace.logError(TRACE_CONTEXT, "Error reading Unit bean for " + szRemoteIp, sqle);
			}

            return aX509Certs;
    
    	} 
    }
}
