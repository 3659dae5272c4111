/*
 * Handles the "system" channel of the server-to-server messaging service. Each incoming message is
 * an Object[] holding an Integer event code and a property Map. Messages from this server's own
 * GUID, or from a GUID with no DSViewServer record, are dropped. The rest are dispatched by code
 * to update a port, a certificate, a scheduled task, RSA files, a ping time or SSL settings.
 * Request cases write their result into the received map and send it back under the paired reply
 * code; reply cases store that map in the shared static request table. sendMessageAndWait puts an
 * empty placeholder in that table under a fresh id, sends the request, and polls until a reply
 * case fills the entry or the wait runs out.
 */
package com.valtarex.dsview.server.service;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.ServiceEventManager;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.model.ScheduledTask;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.service.messaging.MessageListener;
import com.valtarex.dsview.server.service.messaging.MessagingSvc;
import com.valtarex.dsview.server.service.rsa.RsaConfigInfo;
import com.valtarex.dsview.server.service.rsa.RsaService;
import com.valtarex.dsview.server.util.SharingHolder;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.google.inject.Inject;

import java.io.Serializable;
import java.security.PrivateKey;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Receives every message addressed to MESSAGE_ID once Startup has registered the shared instance,
 * and also offers static helpers for sending on the same channel, with or without waiting for a
 * reply.
 */
public class SysMsgHndlr implements MessageListener
{
    /**
     * Transaction passed to the certificate delete and save calls in the EVENT_UPDATE_CERT case.
     */
    @Inject
    protected TransactionManager transaction;
    /**
     * Channel id used both to register this listener and as the target id of every message this
     * class sends, so requests and replies all come back through msgSvcRecvMessage.
     */
    public static final String MESSAGE_ID          = "system";
    
    // Message Keys
    public static final String MSG_KEY_CERT        = "certificate";
    /**
     * Keys below are looked up in the property Map sent as element 1 of each message; the sender
     * and the receiving case must use the same key for a value to be found.
     */
    public static final String MSG_KEY_PRIVATEKEY  = "privatekey";
    public static final String MSG_KEY_PORT        = "port";
    public static final String MSG_TASK_OID        = "taskOid";
    public static final String MSG_USER            = "userName";
    public static final String MSG_KEY_RSA_CONFIG  = "rsa-config";
    public static final String MSG_KEY_SDCONF      = "rsa-sdconf";
    public static final String MSG_KEY_SDOPTS      = "rsa-sdopts";
    /**
     * Holds the Integer id set by sendMessageAndWait; request cases send the received map back
     * unchanged apart from added results, so this id returns with the reply and selects the
     * waiting entry.
     */
    public static final String MSG_KEY_RQST_ID     = "rqst-id";
    public static final String MSG_KEY_STATUS      = "status";
    public static final String MSG_KEY_SERVER_TIME = "server-time";
    public static final String MSG_OWNER_ID        = "ownerId";
    public static final String MSG_TARGET_ID       = "targetId";
    public static final String MSG_NAME            = "name";
    public static final String MSG_CERTIFICATE_LENGTH = "certificateLength";

    /**
     * Event codes travel as element 0 of the message array; each request code from 4 on is paired
     * with a reply code one higher, e.g. EVENT_PING_REQUEST 10 is answered with EVENT_PING_REPLY
     * 11.
     */
    public static final int EVENT_UPDATE_SSL              = 1;  // New SSL port request
    public static final int EVENT_UPDATE_CERT             = 2;  // New Certificate request
    public static final int EVENT_RUN_TASK                = 3;  // Run a scheduled task
    public static final int EVENT_RSA_CONFIG_REQUEST      = 4;  // Get the current RSA SecurID configuration data
    public static final int EVENT_RSA_CONFIG_REPLY        = 5;  // Response to EVENT_RSA_CONFIG_REQUEST
    public static final int EVENT_DEL_NODESECRET_RQST     = 6;  // Request DSView to delete the Node Secret file
    public static final int EVENT_DEL_NODESECRET_REPLY    = 7;  // Response to EVENT_DEL_NODESECRET_RQST
    public static final int EVENT_UPLD_RSACONF_RQST       = 8;  // upload new RSA Configuration data
    public static final int EVENT_UPLD_RSACONF_REPLY      = 9;  // Response to EVENT_UPLD_RSACONF_RQST
    public static final int EVENT_PING_REQUEST            = 10; // Ping a server
    public static final int EVENT_PING_REPLY              = 11; // Return Ping Response
    public static final int EVENT_UPDATE_SYS_SSL_SIZE     = 12; // Update sslEncryptSize setting

    /**
     * Single listener object; Startup passes it to addListener and Shutdown passes the same object
     * to removeListener.
     */
    private static SysMsgHndlr  m_smhInstance = new SysMsgHndlr();
    /**
     * Source of request ids, starting at 0 and only advanced inside the synchronized
     * getNextRequestId.
     */
    protected static int        m_nNextRequestId   = 0;
    /**
     * Maps request id to either an empty placeholder (still waiting) or the reply's property map;
     * each access is wrapped in synchronized on this map, because the waiting thread and the reply
     * cases both read and write it.
     */
    protected static HashMap    m_mapRequests      = new HashMap();
    
    /**
     * Package-private accessor for the shared listener used by Startup and Shutdown.
     */
    static SysMsgHndlr getInstance()
    {
         return( m_smhInstance );
    }

    /**
     * Dispatches one incoming message; the Serializable is cast to Object[] whose element 0 is the
     * Integer event code and element 1 the property Map.
     */
    @Override
    public void msgSvcRecvMessage( String szOrigin, String szId, java.io.Serializable sMsg )
    {
        Object[]        aoMessage  = (Object[])sMsg;
        DSViewServer    dsvOrigin  = null;
        TransactionManager tzm = null;
        
        // Get the message type
        int nMessageEvent = ( (Integer)aoMessage[0] ).intValue();      
        // The event code is logged before the origin check, so messages that are later ignored
        // still show up in the trace.
        Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", new Date() + 
                       "(" + DSViewServer.getThisServer().getGuid() + ")" + 
                       "processMsg: message type: "+nMessageEvent );
        // Only SQLException is caught below; any other exception thrown inside a case leaves this
        // method.
        try
        {
            // We don't want to receive requests from ourself. Messages from
            // ourself should be handled directly.
            if (!szOrigin.equalsIgnoreCase( DSViewServer.getThisServer().getGuid() ))
            {
                // A GUID with no matching server record falls to the else branch and is only
                // logged, so the message is not processed.
                dsvOrigin = DSViewServer.findByGuid( szOrigin );
                if( null != dsvOrigin )
                {
                    // get the parameters
                    Map props = (Map)aoMessage[1];
                    
                    // handle based on event       
                    switch ( nMessageEvent )
                    {
                        // Stores the sender's new HTTPS port on its server record, saves it, and
                        // then notifies local listeners with the port and GUID.
                        case EVENT_UPDATE_SSL:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", " New port: " + props.get( "netPort" )+
                                           " for GUID: " + dsvOrigin.getGuid());

                            // The port is read from the "port" key and must be an Integer, because
                            // the cast fails for any other type.
                            int nPort = ( (Integer) props.get( MSG_KEY_PORT ) ).intValue();
                            dsvOrigin.setPort( nPort );
                            dsvOrigin.save();
                            ServiceEventManager.getInstance().fireHttpsPortChangeEvent( nPort, dsvOrigin.getGuid() );
                            break;
                        }
                          
                        // Replaces the sender's certificate: after deleteAllByOwner the sender is
                        // left with only the certificate saved here.
                        case EVENT_UPDATE_CERT:
                        {
                            // create the new certificate
                            Certificate newCert = GlobalInjectService.getService(Certificate.class);

                            // remove all certs belonging to the originating DSView server
                            Certificate.deleteAllByOwner( transaction,dsvOrigin );
                            // The new certificate takes its owner, encoded certificate bytes and
                            // private key from the sender's record and message.
                            newCert.setDSViewServer( dsvOrigin );
                            newCert.setCertificate( (byte[])props.get( MSG_KEY_CERT ) );
                            newCert.setPrivateKey( (PrivateKey)props.get( MSG_KEY_PRIVATEKEY ) );
                            // Saved before the SharingHolder update, so the shared copy is taken
                            // from the stored certificate.
                            newCert.save( transaction );
                            
                            // update the SharingHolder if this was the master
                            if( 1 == dsvOrigin.getRole() )
                            {
                                // the SharingHolder object must have it's own copy of the
                                // certificate so that as options change, they don't change
                                // existing certificates.
                                Certificate shareCert = newCert.copy();
                                SharingHolder.setCertificate(shareCert.getX509Certificate());
                            }
                            
                            break;
                        }

                        // Runs a scheduled task named by its oid, but only if the task reports
                        // itself as local; a task that is not local is looked up and logged, then
                        // skipped.
                        case EVENT_RUN_TASK:
                        {
                            long lTaskOid = ( (Long) props.get( MSG_TASK_OID ) ).longValue();

                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", " task oid: " + lTaskOid );
                            
                            // The task's name is logged straight after find, so this case relies
                            // on find returning a task for the given oid.
                            ScheduledTask st = ScheduledTask.find( lTaskOid );
                            
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", " task name: " + st.getName() );
                            
                            long lServerId = st.getServerId();
                            // lServerId is only written to the trace; isLocal alone decides
                            // whether the task runs.
                            if( st.isLocal() )
                            {
                                String szUser = (String) props.get( MSG_USER );
                                Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", " user: {" + szUser +
                                              " } lServerId: {" + lServerId + " }" );
                                // The task runs under the user name sent by the requester.
                                st.runTask( szUser );
                            }
                            break;
                        }
                      
                        // Answers a request for this server's RSA SecurID configuration by sending
                        // an RsaConfigInfo back to the origin.
                        case EVENT_RSA_CONFIG_REQUEST:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", "EVENT_RSA_CONFIG_REQUEST" );
                            
                            // create an invalid config info in case we get an error while retrieving current data
                            RsaConfigInfo rsaConfigInfo = new RsaConfigInfo();
                            // Status 1 marks the default object; if RsaService.init fails, this
                            // object is what the requester receives.
                            rsaConfigInfo.setStatus( 1 );
                            
                            // get the current config info
                            if (RsaService.init(null))
                            {
                                Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                               "EVENT_RSA_CONFIG_REQUEST - Getting Config from Rsa Service" );

                                // Replaces the default object only when the RSA service
                                // initialised.
                                rsaConfigInfo = RsaService.getConfigInfo();
                            }
                            
                            // Now send it back to the caller.
                            // NOTE: The RSA Security information is transferred in java serialized format
                            //       in this case!! (This is the 'RsaConfigInfo' object)
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
                                           "EVENT_RSA_CONFIG_REQUEST - Send Response to back Caller" );
                            // Reuses the incoming map for the reply, so the requester's rqst-id
                            // travels back with the configuration.
                            props.put( MSG_KEY_RSA_CONFIG, (Serializable)rsaConfigInfo );
                            try
                            {
                                // A failed send is only logged; the requester then gets no reply
                                // and its wait runs out.
                                MessagingSvc.sendMessage( MESSAGE_ID, szOrigin, 
                                                          new Object[]{ new Integer(EVENT_RSA_CONFIG_REPLY), props } );
                            }
                            catch (Exception e)
                            {
                                Trace.logError( "SysMsgHndlr:msgSvcRecvMessage:", 
                                                "EVENT_RSA_CONFIG_REQUEST - Error Sending Response to back Caller", e );
                            }
                            
                            break;
                        }
                        
                        // Stores the reply map under its request id, but only while that id is
                        // still in the table; once the waiter has timed out and removed its entry,
                        // a late reply is dropped.
                        case EVENT_RSA_CONFIG_REPLY:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", "EVENT_RSA_CONFIG_REPLY" );

                            // Get the request ID
                            Integer intRequestID = (Integer) props.get( MSG_KEY_RQST_ID );
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage",
                                           "EVENT_RSA_CONFIG_REPLY - RequestID=" + intRequestID );
                            
                            // Check to see if the request still exists
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                           "EVENT_RSA_CONFIG_REPLY - Is Request Outstanding?" );
                            // The check and the put happen under one lock, so the waiter cannot
                            // remove the entry between them.
                            synchronized( m_mapRequests )
                            {
                                if( m_mapRequests.get( intRequestID ) != null )
                                {
                                    Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                                   "EVENT_RSA_CONFIG_REPLY - Yes, so update reply" );

                                    // The reply map holds at least rqst-id, so it is never empty;
                                    // that is how the polling loop in sendMessageAndWait tells a
                                    // reply from the empty placeholder.
                                    m_mapRequests.put( intRequestID, props );
                                }
                            }
                            
                            break;
                        }

                        // Removes the RSA node secret on this server and reports the outcome to
                        // the requester as a Boolean.
                        case EVENT_DEL_NODESECRET_RQST:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
                                           "EVENT_DEL_NODESECRET_RQST" );
                            // Stays false when the RSA service fails to initialise, so the reply
                            // then reports no deletion.
                            boolean bDeleted = false;
                            
                            // Delete the node secret file
                            if (RsaService.init(null))
                            {
                                Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
                                               "EVENT_DEL_NODESECRET_RQST - Deleting Secret" );
                                
                                bDeleted = RsaService.removeNodeSecret();
                            }
                            
                            // Now send it back to the caller.
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
                                           "EVENT_DEL_NODESECRET_RQST - Send Response to back Caller" );
                            // The literal key "status" is the same string as MSG_KEY_STATUS, under
                            // which the requester reads the result.
                            props.put( "status", new java.lang.Boolean( bDeleted ) );
                            try
                            {
                                MessagingSvc.sendMessage( MESSAGE_ID, szOrigin, 
                                                          new Object[]{ new Integer( EVENT_DEL_NODESECRET_REPLY ), props } );
                            }
                            catch (Exception e)
                            {
                                Trace.logError( "SysMsgHndlr:msgSvcRecvMessage:", 
                                                "EVENT_DEL_NODESECRET_RQST - Error Sending Response to back Caller", e );
                            }

                            break;
                        }

                        // Same matching rule as EVENT_RSA_CONFIG_REPLY: the reply is stored only
                        // if its request id is still waiting.
                        case EVENT_DEL_NODESECRET_REPLY:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", "EVENT_DEL_NODESECRET_REPLY" );

                            // Get the request ID
                            Integer intRequestID = (Integer) props.get( MSG_KEY_RQST_ID );
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage",
                                           "EVENT_DEL_NODESECRET_REPLY - RequestID=" + intRequestID );
                            
                            // Check to see if the request still exists
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                           "EVENT_DEL_NODESECRET_REPLY - Is Request Outstanding?" );
                            synchronized( m_mapRequests )
                            {
                                if( m_mapRequests.get( intRequestID ) != null )
                                {
                                    Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                                   "EVENT_DEL_NODESECRET_REPLY - Yes, so update reply" );
                                    m_mapRequests.put( intRequestID, props );
                                }
                            }

                            break;
                        }

                        // Writes new RSA configuration files sent as Base64 strings, then replies
                        // with whether the sdconf.rec data was written.
                        case EVENT_UPLD_RSACONF_RQST:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
                                           "EVENT_UPLD_RSACONF_RQST - Upload RSA Config File" );
                            
                            // pull out the new config data
                            String szNewSdConf = (String) props.get( MSG_KEY_SDCONF );
                            // Either value may be missing; a null or empty string means that file
                            // is not replaced.
                            String szNewSdOpts = (String) props.get( MSG_KEY_SDOPTS );
                            
                            // Set to true right after sdconf.rec is written, so the reply reports
                            // success even if the later sdopts.rec step is skipped.
                            boolean bUploaded = false;
                            try
                            {
	                            // sdopts.rec is handled only inside this branch, so options data
	                            // sent without sdconf data is ignored and the reply status stays
	                            // false.
	                            if (szNewSdConf != null && szNewSdConf.length() > 0)
	                            {
	                                Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
	                                               "EVENT_UPLD_RSACONF_RQST - New sdconf.rec specified" );
	                                byte[] abySdConfData = StringUtilities.decodeBase64(szNewSdConf);
	                                
	                                Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
	                                               "EVENT_UPLD_RSACONF_RQST" );
	                                
	                                if (RsaService.init(null))
	                                {
	                                    // update the sdconf.rec file first
	                                    Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
	                                                   "EVENT_UPLD_RSACONF_RQST - Writing new sdconf.rec" );
	                                    // sdconf.rec is written before sdopts.rec; if this call
	                                    // throws, bUploaded stays false and the catch below runs.
	                                    RsaService.createSdConfig(abySdConfData);
	                                    bUploaded = true;
	                                    
	                                    Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
	                                                   "EVENT_UPLD_RSACONF_RQST - sdconf.rec updated" );
	                                    
	                                    // Optional second file; it is written only after
	                                    // sdconf.rec was written in the same request.
	                                    if (szNewSdOpts != null && szNewSdOpts.length() > 0)
	                                    {
	                                        Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
	                                                       "EVENT_UPLD_RSACONF_RQST - New sdopts.rec specified" );
	                                        byte[] abySdOptsData = StringUtilities.decodeBase64(szNewSdOpts);
	                                        
                                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
                                                           "EVENT_UPLD_RSACONF_RQST - Writing new sdopts.rec" );
                                            RsaService.createSdOpts(abySdOptsData);
	                                    }
	                                }
	                            }
	                            
	                            // Now send it back to the caller.
                                Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
                                        "EVENT_UPLD_RSACONF_RQST - Send Response to back Caller" );
                                // The reply is built and sent inside the same try, so a decode or
                                // write failure skips the reply entirely and the requester waits
                                // until it times out.
                                props.put( MSG_KEY_STATUS, new java.lang.Boolean( bUploaded ) );

                                // Reuses the received map for the reply, so the requester's
                                // rqst-id comes back with the status.
                                MessagingSvc.sendMessage( MESSAGE_ID, szOrigin, 
                                                          new Object[]{ new Integer( EVENT_UPLD_RSACONF_REPLY ), props } );

                            }
                            catch (Exception e)
                            {
                                Trace.logError( "SysMsgHndlr:msgSvcRecvMessage:", 
                                                "EVENT_UPLD_RSACONF_RQST - Error Sending Response to back Caller", e );
                            }
                            
                            break;
                        }
                        // Same matching rule as the other reply cases: the map is stored only
                        // while its request id is still in the table.
                        case EVENT_UPLD_RSACONF_REPLY:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", "EVENT_UPLD_RSACONF_REPLY" );

                            // Get the request ID
                            Integer intRequestID = (Integer) props.get( MSG_KEY_RQST_ID );
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage",
                                           "EVENT_UPLD_RSACONF_REPLY - RequestID=" + intRequestID );
                            
                            // Check to see if the request still exists
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                           "EVENT_UPLD_RSACONF_REPLY - Is Request Outstanding?" );
                            synchronized( m_mapRequests )
                            {
                                if( m_mapRequests.get( intRequestID ) != null )
                                {
                                    Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                                   "EVENT_UPLD_RSACONF_REPLY - Yes, so update reply" );

                                    m_mapRequests.put( intRequestID, props );
                                }
                            }
                            
                            break;
                        }
                        
                        // Answers a ping by adding this server's clock, in milliseconds since the
                        // epoch, to the received map and sending it back.
                        case EVENT_PING_REQUEST:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", "EVENT_PING_REQUEST" );

                            // Get the current system time
                            java.lang.Long sysTime = new java.lang.Long( System.currentTimeMillis() );
                            // The requester reads this value under MSG_KEY_SERVER_TIME from the
                            // reply that sendMessageAndWait returns.
                            props.put( MSG_KEY_SERVER_TIME, sysTime );

                            // Send it back to the caller.
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage:", 
                                    "EVENT_PING_REQUEST - Send Response to back Caller" );
                            try
                            {
                                MessagingSvc.sendMessage( MESSAGE_ID, szOrigin, 
                                                          new Object[]{ new Integer( EVENT_PING_REPLY ), props } );
                            }
                            catch (Exception e)
                            {
                                Trace.logError( "SysMsgHndlr:msgSvcRecvMessage:", 
                                                "EVENT_PING_REQUEST - Error Sending Response to back Caller", e );
                            }
                            
                            break;
                        }
                        // Same matching rule as the other reply cases; a ping reply that arrives
                        // after the waiter gave up is discarded.
                        case EVENT_PING_REPLY:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", "EVENT_PING_REPLY" );

                            // Get the request ID
                            Integer intRequestID = (Integer) props.get( MSG_KEY_RQST_ID );
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage",
                                           "EVENT_PING_REPLY - RequestID=" + intRequestID );
                            
                            // Check to see if the request still exists
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                           "EVENT_PING_REPLY - Is Request Outstanding?" );
                            synchronized( m_mapRequests )
                            {
                                if( m_mapRequests.get( intRequestID ) != null )
                                {
                                    Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                                   "EVENT_PING_REPLY - Yes, so update reply" );

                                    m_mapRequests.put( intRequestID, props );
                                }
                            }
                            
                            break;
                        }
                        
                        // Replaces the stored SSL settings with a single record whose properties
                        // hold sslEncryptSize, taken from the sender's certificateLength value.
                        case EVENT_UPDATE_SYS_SSL_SIZE:
                        {
                            Settings newSetting = new Settings();
                            // The value must arrive as a String under "certificateLength", and it
                            // is stored unchanged under the property name "sslEncryptSize".
                            String cCertificateLength=(String)props.get( MSG_CERTIFICATE_LENGTH );
                            Map mp=new HashMap();
                            mp.put("sslEncryptSize",cCertificateLength);
                            Properties sslprops = new Properties();
                            // Copied into a Properties object because setProperties takes a
                            // Properties rather than a Map.
                            sslprops.putAll( mp );
                            newSetting.setOwnerId( (Long)props.get( MSG_OWNER_ID ));
                            newSetting.setTargetId( (Long)props.get( MSG_TARGET_ID ) );
                            newSetting.setName( (String)props.get( MSG_NAME ));
                            newSetting.setProperties( sslprops );
                            // Deletes every settings row named "sslsettings" before the new record
                            // is saved, so older SSL settings rows are not kept alongside it.
                            Settings.deleteAll( tzm," name = ?",new Object[] {"sslsettings"} );
                            newSetting.save(tzm);
                            break;
                        }
                        // An unknown event code is logged and otherwise ignored.
                        default:
                        {
                            Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", 
                                    "Unknown System Message received: " + nMessageEvent );
                            break;
                        }
                    }
                }
                else
                {
                    // Messages from unknown servers are ignored rather than answered, so a
                    // requester waiting on one gets no reply.
                    Trace.logInfo( "SysMsgHndlr:msgSvcRecvMessage", " Could not identify the origin server for GUID: "+
                                   szOrigin );
                }
            }

        }
        catch( SQLException sqle )
        {
            // Database errors from any case end up here; the message is then dropped without a
            // reply.
            Trace.logError( "SysMsgHndlr:msgSvcRecvMessage", "Failed to handle event of type: " + nMessageEvent, sqle);
        }
    }

    /**
     * Only logs the connection; no state is kept per connected server.
     */
    @Override
    public void msgSvcConnected( String szOrigin )
    {
        Trace.logInfo( "SysMsgHndlr:msgSvcConnected", 
                       "(" + DSViewServer.getThisServer().getGuid() + ")" + 
                       "SystemMsgHandler connected from GUID: " + szOrigin );
    }

    /**
     * Only logs the disconnect; outstanding waits in m_mapRequests are not cancelled here and end
     * by timing out.
     */
    @Override
    public void msgSvcDisconnected( String szOrigin )
    {
        Trace.logInfo( "SysMsgHndlr:msgSvcDisconnected", 
                       "(" + DSViewServer.getThisServer().getGuid() + ")" + 
                       "SystemMsgHandler disconnected from GUID: " + szOrigin );
    }

    /**
     * Sends an event without waiting for a reply; when this server's role is 2, the target is the
     * server whose role is 1, otherwise szToGuid stays null and null is passed on as the target.
     */
    public static void sendMessage( int nEventType, Map hmCmdProps ) throws ExceptionRequestFailed
    {
        String szToGuid = null;
        
        // get the master DSViewServer
        try
        {
            // The role lookup and the find both sit in this try, so an SQL failure in either
            // becomes ExceptionRequestFailed.
            if( 2 == DSViewServer.getThisServer().getRole() )
            {
                DSViewServer dsvs = DSViewServer.find( "m_nRole = ?", 
                                                       new Integer( 1 ) );
                szToGuid = dsvs.getGuid();
            }
        }
        catch( SQLException sqle )
        {
            Trace.logError( "SysMsgHndlr:sendMessage", "Database sql failed.", sqle );
            throw new ExceptionRequestFailed( "Failed to fetch DSViewServer from database.", sqle );
        }
        
        // Only the database lookup is done here; the actual send and its error wrapping happen in
        // the three-argument sendMessage.
        sendMessage( szToGuid, nEventType, hmCmdProps );
    }

    /**
     * Sends a request and blocks the calling thread until a reply case in msgSvcRecvMessage stores
     * the answer under this request's id, returning that reply map, or null if none arrives in
     * time.
     */
    public static Map sendMessageAndWait( String szToGuid, int nEventType, Map hmCmdProps ) throws ExceptionRequestFailed
    {
        Trace.logInfo( "SysMsgHndlr:sendMessageAndWait", "Entering" );
        // Ids come from a synchronized counter, so concurrent callers get distinct keys; the int
        // wraps around after Integer.MAX_VALUE.
        Integer intRequestID  = new Integer( getNextRequestId() );
        Trace.logInfo( "SysMsgHndlr:sendMessageAndWait", "Request ID = " + intRequestID );
        synchronized( m_mapRequests )
        {
            // An empty map marks the request as outstanding; the reply cases only store a reply
            // for ids already present, so this placeholder must be in the table before the message
            // is sent.
            m_mapRequests.put( intRequestID, new java.util.HashMap() );
        }

        // Add the RequestID to the command properties
        hmCmdProps.put( "rqst-id", intRequestID );
        
        // Send the message
        Trace.logInfo( "SysMsgHndlr:sendMessageAndWait", "Sending Message " + intRequestID );
        // The id added to hmCmdProps is sent under "rqst-id", which is the same key as
        // MSG_KEY_RQST_ID that the reply cases read.
        sendMessage( szToGuid, nEventType, hmCmdProps );
        
        int nRetries;
        try
        {
            // Wait for a reply
            nRetries =0;
            // nRetries is compared before it is incremented, so the loop runs for values 0 through
            // 25, i.e. 26 checks of 200 ms, giving about 5.2 seconds before timing out.
            while( nRetries++ <= 25 )
            {
                // Sleeping comes before the first check, so even an immediate reply is collected
                // after at least 200 ms.
                Thread.sleep(200); // .2 second
                Trace.logInfo( "SysMsgHndlr:sendMessageAndWait", "Checking for Reply " + intRequestID );
                HashMap hmReply;
                synchronized( m_mapRequests )
                {
                    hmReply = (HashMap) m_mapRequests.get( intRequestID );
                }
                // A non-empty map means a reply case has replaced the placeholder, since replies
                // always carry rqst-id.
                if( !hmReply.isEmpty() )
                {
                    // We got reply
                    Trace.logInfo( "SysMsgHndlr:sendMessageAndWait", "Received Reply " + intRequestID );
                    synchronized( m_mapRequests )
                    {
                        m_mapRequests.remove( intRequestID );
                    }
                    // The entry is removed before returning, so a duplicate reply for the same id
                    // finds no entry and is discarded.
                    return( hmReply );
                }
            }
        }
        catch( InterruptedException ie )
        {
            // An interrupt ends the wait early and falls through to the timeout path, so the
            // caller gets null.
            Trace.logError( "SysMsgHndlr:sendMessageAndWait", "InterruptedException", ie );
        }

        // If we got here, we timed out
        Trace.logInfo( "SysMsgHndlr:sendMessageAndWait", "No Reply. Serer may be down" );
        // Removing the entry on timeout makes any reply that arrives later be ignored by the reply
        // cases.
        synchronized( m_mapRequests )
        {
            m_mapRequests.remove( intRequestID );
        }
        // Null means no reply arrived; callers have to tell this apart from a reply map.
        return null;
    }

    /**
     * Wraps the event code and properties into the Object[] form that msgSvcRecvMessage expects,
     * and sends it on the system channel to the given GUID.
     */
    public static void sendMessage( String szToGuid, int nEventType, Map hmCmdProps ) 
        throws ExceptionRequestFailed
    {
        try
        {
            // Uses the messaging service's own sendMessageAndWait, which is separate from the
            // reply matching in this class; the reply to the request arrives later through
            // msgSvcRecvMessage.
            MessagingSvc.sendMessageAndWait( SysMsgHndlr.MESSAGE_ID, 
                                             szToGuid, 
                                             new Object[] { new Integer( nEventType ), hmCmdProps });                             
        }
        catch( ExceptionRequestFailed erf )
        {
            Trace.logError( "SysMsgHndlr:sendMessage", "Method sendMessageAndWait failed to handle request.", erf );
            // Both caught exception types are rethrown as ExceptionRequestFailed naming the event
            // code and target GUID, so callers only have to handle that one type.
            throw new ExceptionRequestFailed( "Failed to send message :" + nEventType + " to GUID: " +
                                              szToGuid, erf );
        }
        catch( NumberFormatException nfe )
        {
            Trace.logError( "SysMsgHndlr:sendMessage", "Integer number format execption.", nfe );
            throw new ExceptionRequestFailed( "Failed to send message :" + nEventType + " to GUID: " +
                                              szToGuid, nfe );
        }
    }

    /**
     * Synchronized on the class so that two callers never read the same counter value before it is
     * incremented.
     */
    private static synchronized int getNextRequestId()
    {
        return m_nNextRequestId++;
    }

    /**
     * Registers the shared instance for MESSAGE_ID; until this runs, messages on the system
     * channel are not passed to this class.
     */
    public static class Startup implements Runnable
    {
        @Override
        public void run()
        {
            Trace.logInfo( "SysMsgHndlr$Startup:run", "Registering System Message Handler Service" );
            MessagingSvc.addListener( SysMsgHndlr.MESSAGE_ID, SysMsgHndlr.getInstance() );
        }
    }
  
    /**
     * Unregisters the same instance that Startup added, after which system messages are no longer
     * passed to this class.
     */
    public static class Shutdown implements Runnable
    {
        @Override
        public void run()
        {
            Trace.logInfo( "SysMsgHndlr$Shutdown:run","Unregistering System Message Handler Service" );
            MessagingSvc.removeListener( SysMsgHndlr.MESSAGE_ID, SysMsgHndlr.getInstance() );
        }
    }
}
