/*
 * Keeps one RSA auth agent API instance for the server and closes user auth sessions once they
 * have been open longer than a set time. init writes the API's configuration files into a relative
 * directory when they are missing, then loads the API from the properties file; it takes the
 * sdconf bytes from the caller or from a stored AuthServer record. createUserSession records each
 * new session with its creation time in a shared static map, and performTask, run on the service
 * thread, closes and drops the expired ones. The nested Startup and Shutdown runnables create or
 * stop the single thread instance, and cleanup closes every registered session and shuts the API
 * down so that init can run again.
 */
package com.valtarex.dsview.server.service.rsa;

import com.valtarex.dsview.server.auth.AuthenticatorFactory;
import com.valtarex.dsview.server.auth.AuthenticatorRsaSecurID;
import com.valtarex.dsview.server.model.AuthServer;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.lib.util.ThreadContinuous;
import com.rsa.authagent.authapi.AuthAgentException;
import com.rsa.authagent.authapi.AuthSession;
import com.rsa.authagent.authapi.AuthSessionFactory;
import com.rsa.authagent.authapi.ServerInfo;
import com.rsa.authagent.authapi.ServerStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Background service that manages the RSA authentication API configuration and closes
 * user auth sessions that have been open longer than the session time.
 */
public class RsaService extends ThreadContinuous
{
    /**
     * The directory is relative, so java.io.File resolves it against the process working
     * directory; every file name below is joined to it, and the properties file written here
     * points the API at the canonical paths of these same names.
     */
    protected final static String RSA_CONFIG_DIR = "../rsaconf/";
    protected final static String PROPERTIES_FILE = "rsa_api.properties";
    protected final static String SDCONF_FILE = "sdconf.rec";
    protected final static String SDOPTS_FILE = "sdopts.rec";
    protected final static String STATUS_FILE = "JAStatus.1";
    protected final static String NODE_SECRET_FILE = "securid";
    protected final static String EVENT_LOG_FILE = "rsa_api.log";
    protected final static String DEBUG_LOG_FILE = "rsa_api_debug.log";

    /**
     * Read once at class load from the RSA_SERVICE_SLEEP system property, defaulting to 1000, and
     * handed to the ThreadContinuous constructor; a value that is not a number makes
     * Long.parseLong fail, so the class fails to initialize.
     */
    protected final static long RSA_SERVICE_SLEEP = Long.parseLong( System.getProperty( "RSA_SERVICE_SLEEP", Long.toString( 1000 ) ) );

    /**
     * The running service thread, set by Startup and cleared by Shutdown and cleanup; Startup
     * checks it so that a second start does nothing while one instance is registered.
     */
    protected static RsaService m_rsaInstance;
    /**
     * The loaded API factory; null means not initialized, which isInitialized, createUserSession,
     * checkCommunication and getConfigInfo all test before use.
     */
    protected static AuthSessionFactory m_authapi = null;
    /**
     * Last-modified time of sdconf.rec taken when the API was loaded, or 0 when the file was
     * absent; getConfigInfo compares it with the current time of the file to tell whether the file
     * was replaced after loading.
     */
    protected static long m_lLoadedSdConf = 0;
    /**
     * Maps each AuthSession handed out by createUserSession to a Long of its creation time in
     * milliseconds; wrapped as synchronized because callers of createUserSession and the service
     * thread both change it.
     */
    protected static Map m_mapUserAuthSessions = Collections.synchronizedMap( new HashMap() );
    /**
     * Session lifetime in milliseconds, 600000 being ten minutes, used by performTask as the
     * expiry limit.
     */
    protected static long m_UserSessionTime = 600000;

    public RsaService()
    {
        super( RSA_SERVICE_SLEEP );

        Trace.logInfo( "RsaService", "Created" );

        // The thread runs at lowest priority and as a daemon, so it does not keep the JVM alive on
        // exit.
        setPriority( Thread.MIN_PRIORITY );
        setDaemon( true );
        setName( "RSA Service" );

        Trace.logInfo( "RsaService", "Started" );
    }

    protected void performTask()
    {
        // The keys are copied into a list first so that removing entries from the map inside the
        // loop cannot disturb the iteration.
        List setKeys = new ArrayList( m_mapUserAuthSessions.keySet() );
        if( setKeys.size() > 0 )
        {
            long lTimestamp = ( new Date() ).getTime();
            for( Iterator iter = setKeys.iterator(); iter.hasNext(); )
            {
                AuthSession authsession = (AuthSession) iter.next();
                // The entry may have been removed by another thread after the copy, for example by
                // cleanup clearing the map, so a null timestamp is skipped.
                Long longEntryTimestamp = (Long) m_mapUserAuthSessions.get( authsession );
                // Expiry uses a strict comparison: a session created at 1,000,000 ms with the
                // default 600000 ms lifetime expires only once the clock passes 1,600,000, not at
                // exactly 1,600,000.
                if( longEntryTimestamp != null && ( longEntryTimestamp.longValue() + m_UserSessionTime ) < lTimestamp )
                {
                    try
                    {
                        Trace.logInfo( "RsaService:performTask", "Auth Session " + authsession.hashCode() + " at Time Entry " + longEntryTimestamp + " has Expired. Closing" );
                        authsession.close();
                    }
                    catch( AuthAgentException aae )
                    {
                        Trace.logError( "RsaService:performTask", "Error Closing AuthSession " + authsession.hashCode(), aae );
                    }
                    Trace.logInfo( "RsaService:performTask", "Removing AuthSession " + authsession.hashCode() );
                    // The session is removed whether or not close succeeded, so a session that
                    // fails to close is not retried on the next pass.
                    m_mapUserAuthSessions.remove( authsession );
                }
            }
        }
    }

    /**
     * Intialize the RSA Authentication Service
     */
    public static boolean init( byte[] abySdConfData )
    {
        // Returns true if the API is loaded, either before or by this call; on any failure
        // m_authapi stays null, so a later call tries again from the start.
        boolean bRet = false;
        if( m_authapi != null )
        {
            Trace.logInfo( "RsaService:init", "Already Initialized" );
            bRet = true;
        }
        else
        {
            try
            {
                Trace.logInfo( "RsaService:init", "Checking if configuration file exist" );
                // Only the directory, the properties file and sdconf.rec are checked; when they
                // exist the given bytes are ignored and the files on disk are loaded as they are.
                if( configFilesExist() )
                {
                    Trace.logInfo( "RsaService:init", "Configuration Files already exist" );
                }
                else
                {
                    Trace.logInfo( "RsaService:init", "Config files do not exist" );

                    if( abySdConfData == null )
                    {
                        Trace.logInfo( "RsaService:init", "Default Config not given, search for RSA Auth Service" );
                        try
                        {
                            // With no bytes given, the configuration comes from the stored
                            // AuthServer whose type matches this value; without one the method
                            // gives up, leaving no files written.
                            AuthServer authserver = AuthServer.find( "m_nType = ?", new Integer( 6 ) );
                            if( authserver == null )
                            {
                                Trace.logInfo( "RsaService:init", "RSA Auth Service Not Found. Cannot init" );
                                return false;
                            }

                            Trace.logInfo( "RsaService:init", "Get Default Config File Data" );
                            String szSdConfData = authserver.getProperty( "sdconf" );
                            // The stored sdconf property is Base64 text and is decoded back to the
                            // raw bytes that createSdConfig writes.
                            abySdConfData = StringUtilities.decodeBase64( szSdConfData );
                        }
                        catch( SQLException sqle )
                        {
                            Trace.logError( "RsaService:init", "Database Error", sqle );
                            return false;
                        }
                        catch( ExceptionInvalidArgument eia )
                        {
                            Trace.logError( "RsaService:init", "Invlaid Argument", eia );
                            return false;
                        }
                    }

                    Trace.logInfo( "RsaService:init", "Creating RSA Configuration Directory" );
                    // The directory has to exist before the two files are written, since
                    // FileOutputStream cannot create missing parent directories.
                    createRsaConfigDir();

                    Trace.logInfo( "RsaService:init", "Creating RSA API Properties File" );
                    createRsaApiPropertyFile();

                    Trace.logInfo( "RsaService:init", "Creating sdconf.rec file" );
                    createSdConfig( abySdConfData );
                }

                Trace.logInfo( "RsaService:init", "Creating RSA Auth Session" );
                // The API is loaded from the canonical path of the properties file, which in turn
                // names where the API finds sdconf.rec and its other files.
                m_authapi = AuthSessionFactory.getInstance( getRsaApiPropertiesPath() );

                // Recorded after a successful load so that getConfigInfo can later report whether
                // sdconf.rec changed since this moment.
                m_lLoadedSdConf = getSdConfLastModified();

                bRet = true;
            }
            catch( AuthAgentException aae )
            {
                Trace.logError( "RsaService:init", "Auth Agent Error", aae );
            }
            catch( IOException ioe )
            {
                Trace.logError( "RsaService:init", "IO Exception ", ioe );
            }
        }
        return bRet;
    }

    /**
     * Check if the RSA authentication service is initialized
     */
    public static boolean isInitialized()
    {
        if( m_authapi != null )
        {
            return true;
        }
        return false;
    }

    public static void deleteRsaConfigFiles()
    {
        Trace.logInfo( "RsaService:deleteRsaConfigFiles", "Entering" );
        // Removes the properties file, sdconf.rec, sdopts.rec, the node secret file and the status
        // file, each only if present; the loaded API, if any, is not touched.
        File fDir = new File( RSA_CONFIG_DIR );
        if( fDir.exists() )
        {
            File fileProperties = new File( fDir, PROPERTIES_FILE );
            if( fileProperties.exists() )
            {
                Trace.logInfo( "RsaService:deleteRsaConfigFiles", "Deleting rsa_api.properties" );
                fileProperties.delete();
            }

            File fileSdConf = new File( fDir, "sdconf.rec" );
            if( fileSdConf.exists() )
            {
                Trace.logInfo( "RsaService:deleteRsaConfigFiles", "Deleting sdconf.rec" );
                fileSdConf.delete();
            }

            File fileSdOpts = new File( fDir, "sdopts.rec" );
            if( fileSdOpts.exists() )
            {
                Trace.logInfo( "RsaService:deleteRsaConfigFiles", "Deleting sdopts.rec" );
                fileSdOpts.delete();
            }

            File fileSecret = new File( fDir, NODE_SECRET_FILE );
            if( fileSecret.exists() )
            {
                Trace.logInfo( "RsaService:deleteRsaConfigFiles", "Deleting " + NODE_SECRET_FILE );
                fileSecret.delete();
            }

            File fileStatus = new File( fDir, STATUS_FILE );
            if( fileStatus.exists() )
            {
                Trace.logInfo( "RsaService:deleteRsaConfigFiles", "Deleting " + STATUS_FILE );
                fileStatus.delete();
            }
        }
        // File.delete removes a directory only when it is empty, so the directory stays if any
        // other file remains in it; the result is not checked.
        fDir.delete();
    }

    /**
     * Every session made here is registered with its creation time, so performTask closes it after
     * m_UserSessionTime even if the caller never does.
     */
    public static AuthSession createUserSession()
        throws AuthAgentException
    {
        if( m_authapi != null )
        {
            Trace.logInfo( "RsaService:createUserSession", "Creating UserAuth Session" );
            AuthSession authsession = m_authapi.createUserSession();
            Trace.logInfo( "RsaService:createUserSession", "UserAuth Session Created " + authsession.hashCode() );
            Long longTimestamp = new Long( ( new Date() ).getTime() );

            m_mapUserAuthSessions.put( authsession, longTimestamp );
            Trace.logInfo( "RsaService:createUserSession", "AuthSession " + authsession.hashCode() + " Added to Map at " + longTimestamp );

            return authsession;
        }

        Trace.logError( "RsaService:createUserSession", "Service Not Initialized" );
        // Called before init succeeded, or after cleanup, this throws an AuthAgentException with
        // no message rather than returning null.
        throw new AuthAgentException();
    }

    public static boolean checkCommunication()
    {
        boolean bRet = false;

        if( m_authapi != null )
        {
            try
            {
                // Test Communication
                String szStatus = m_authapi.getAceServerStatus().toString();
                // If the status query throws, no probe session has been created yet and the catch
                // below turns the error into a false result.
                Trace.logInfo( "RsaService:checkCommunication", "Ace Server Status is " + szStatus );
                // This probe session is not added to m_mapUserAuthSessions, so it is closed here
                // once the time query is done.
                AuthSession session = m_authapi.createUserSession();
                try
                {
                    long lServerTime = session.getAceTime();
                    Trace.logInfo( "RsaService:checkCommunication", "Ace Server Time is " + lServerTime );
                    // Success means both the status query and the server time query worked; a
                    // failure only when closing the probe session is logged and leaves the result
                    // true.
                    bRet = true;
                }
                finally
                {
                    try
                    {
                        session.close();
                    }
                    catch( AuthAgentException aaeClose )
                    {
                        Trace.logError( "RsaService:checkCommunication", "Error Closing AuthSession " + session.hashCode(), aaeClose );
                    }
                }
            }
            catch( AuthAgentException aae )
            {
                Trace.logError( "RsaService:checkCommunication", "Auth Agent Error", aae );
            }
        }
        else
        {
            Trace.logError( "RsaService:checkCommunication", "Service Not Initialized" );
        }

        Trace.logInfo( "RsaService:checkCommunication", "Returning " + Boolean.toString( bRet ) );
        return bRet;
    }

    public static RsaConfigInfo getConfigInfo()
    {
        // Name, oid and both sdconf.rec times are filled in first, so they are present even when
        // the API is not loaded or a later query fails.
        RsaConfigInfo conf = new RsaConfigInfo();

        DSViewServer ds3server = DSViewServer.getThisServer();
        conf.setDs3ServerName( ds3server.getName() );
        conf.setOid( ds3server.getOid() );

        conf.setLastModified( getSdConfLastModified() );
        conf.setLastLoaded( m_lLoadedSdConf );

        Trace.logInfo( "AuthenticatorRsaSecurID:getConfigInfo", "Entering" );
        try
        {
            if( m_authapi != null )
            {
                Trace.logInfo( "AuthenticatorRsaSecurID:getConfigInfo", "Getting Server Status" );
                // If this or any later API call throws, the catch sets status 2, and fields
                // already set here, such as the port, stay in the result.
                ServerStatus serverstatus = m_authapi.getAceServerStatus();
                conf.setAcePort( serverstatus.getAcePort() );
                conf.setMaxRetries( serverstatus.getMaxRetries() );
                conf.setBaseTimeout( serverstatus.getBaseTimeout() );

                Trace.logInfo( "AuthenticatorRsaSecurID:getConfigInfo", "Port=" + serverstatus.getAcePort() );
                String szAddresses = "";
                ServerInfo[] aServerInfo = serverstatus.getServerInfo();
                if( aServerInfo != null )
                {
                    // Host names are joined with ", ": two servers with host names a and b give
                    // "a, b", while a null or empty array gives an empty string.
                    for( int n = 0; n < aServerInfo.length; ++n )
                    {
                        if( n != 0 )
                        {
                            szAddresses += ", ";
                        }
                        szAddresses += aServerInfo[n].getHostName();
                    }
                }
                conf.setRsaAddresses( szAddresses );

                Trace.logInfo( "AuthenticatorRsaSecurID:getConfigInfo", "Address=" + szAddresses );

                // The checks run in order, so a missing secret file gives status 4 even when
                // sdconf.rec has also changed; with the secret present, a last-modified time
                // differing from the loaded one gives 3, and otherwise 5.
                if( secretExists() == false )
                    conf.setStatus( 4 );
                else if( getSdConfLastModified() != m_lLoadedSdConf )
                    conf.setStatus( 3 );
                else
                    conf.setStatus( 5 );
            }
            else
            {
                Trace.logError( "AuthenticatorRsaSecurID:getConfigInfo", "RSA Auth API not loaded" );
                // Status 2 covers both an API that is not loaded and an API call that threw.
                conf.setStatus( 2 );
            }
        }
        catch( AuthAgentException aae )
        {
            Trace.logError( "AuthenticatorRsaSecurID:getConfigInfo", "Auth Agent Error", aae );
            conf.setStatus( 2 );
        }

        return conf;
    }

    protected static void createRsaConfigDir()
        throws IOException
    {
        Trace.logInfo( "RsaService:createRsaConfigDir", "Entry" );

        File fDir = new File( RSA_CONFIG_DIR );
        if( !fDir.exists() )
        {
            Trace.logInfo( "RsaService:createRsaConfigDir", "Creating Dir " + fDir.getCanonicalPath() );
            // The result of mkdirs is not checked; if the directory could not be made, the
            // following file writes fail with an IOException instead.
            fDir.mkdirs();
            Trace.logInfo( "RsaService:createRsaConfigDir", "Directory created" );
        }
    }

    protected static String getConfigDir()
        throws IOException
    {
        File fDir = new File( RSA_CONFIG_DIR );
        // getCanonicalPath resolves the relative directory against the working directory and may
        // throw IOException, which goes to the caller.
        return fDir.getCanonicalPath();
    }

    /**
     * True only when the directory, the properties file and sdconf.rec all exist; sdopts.rec, the
     * status file and the node secret are not required, and an IOException from building a log
     * path gives false.
     */
    protected static boolean configFilesExist()
    {
        Trace.logInfo( "RsaService:isConfigured", "Entering" );
        boolean bConfigured = false;
        try
        {
            File fDir = new File( RSA_CONFIG_DIR );
            if( fDir.exists() )
            {
                Trace.logInfo( "RsaService:isConfigured", "Directory exists" );
                File fileProperties = new File( fDir, PROPERTIES_FILE );
                if( fileProperties.exists() )
                {
                    Trace.logInfo( "RsaService:isConfigured", "API Properties exists" );
                    File fileSdConf = new File( fDir, SDCONF_FILE );
                    if( fileSdConf.exists() )
                    {
                        Trace.logInfo( "RsaService:isConfigured", "Configuration exists" );
                        bConfigured = true;
                    }
                    else
                    {
                        Trace.logInfo( "RsaService:isConfigured", "The Node Config file " + fileSdConf.getCanonicalPath() + " does not exist." );
                    }
                }
                else
                {
                    Trace.logInfo( "RsaService:isConfigured", "The RSA API Properties file " + fileProperties.getCanonicalPath() + " does not exist." );
                }
            }
            else
            {
                Trace.logInfo( "RsaService:isConfigured", "The RSA configuration files directory " + fDir.getCanonicalPath() + " does not exist." );
            }
        }
        catch( IOException ioe )
        {
            Trace.logError( "RsaService:isConfigured", "IOException", ioe );
        }
        return bConfigured;
    }

    protected static String getRsaApiPropertiesPath()
        throws IOException
    {
        File fDir = new File( RSA_CONFIG_DIR );
        File fileProperties = new File( fDir, PROPERTIES_FILE );
        // The canonical form is what init passes to AuthSessionFactory.getInstance, so the API
        // gets an absolute path whatever the working directory.
        return fileProperties.getCanonicalPath();
    }

    /**
     * Builds the properties file that tells the API where to find each of its files and how to
     * log, overwriting any existing file; the directory must already exist.
     */
    protected static void createRsaApiPropertyFile()
        throws IOException
    {
        final String YES = "YES";
        final String NO = "NO";
        final String INFO = "INFO";
        final String TYPE_FILE = "FILE";

        FileOutputStream fos = null;
        try
        {
            File fDir = new File( RSA_CONFIG_DIR );
            File fileProperties = new File( fDir, PROPERTIES_FILE );
            Trace.logInfo( "RsaService:createRsaApiPropertyFile", "Creating API Properties File" );

            Properties prop = new Properties();
            // RSA_AGENT_HOST is written empty and the config read interval is 60, as shown; every
            // *_TYPE entry is FILE with its *_LOC set to a canonical path inside the configuration
            // directory.
            prop.setProperty( "RSA_AGENT_HOST", "" );
            prop.setProperty( "RSA_CONFIG_READ_INTERVAL", "60" );

            File fileSdConf = new File( fDir, SDCONF_FILE );
            prop.setProperty( "SDCONF_TYPE", TYPE_FILE );
            prop.setProperty( "SDCONF_LOC", fileSdConf.getCanonicalPath() );

            File fileStatus = new File( fDir, STATUS_FILE );
            prop.setProperty( "SDSTATUS_TYPE", TYPE_FILE );
            prop.setProperty( "SDSTATUS_LOC", fileStatus.getCanonicalPath() );

            File fileSdOpts = new File( fDir, SDOPTS_FILE );
            prop.setProperty( "SDOPTS_TYPE", TYPE_FILE );
            prop.setProperty( "SDOPTS_LOC", fileSdOpts.getCanonicalPath() );

            File fileSecret = new File( fDir, NODE_SECRET_FILE );
            prop.setProperty( "SDNDSCRT_TYPE", TYPE_FILE );
            prop.setProperty( "SDNDSCRT_LOC", fileSecret.getCanonicalPath() );

            File fileLog = new File( fDir, EVENT_LOG_FILE );
            // Console and file logging and debugging are all off, while the log and debug file
            // paths and the debug categories are still written as given.
            prop.setProperty( "RSA_LOG_TO_CONSOLE", NO );
            prop.setProperty( "RSA_LOG_TO_FILE", NO );
            prop.setProperty( "RSA_LOG_FILE", fileLog.getCanonicalPath() );
            prop.setProperty( "RSA_LOG_LEVEL", INFO );

            File fileDebug = new File( fDir, DEBUG_LOG_FILE );
            prop.setProperty( "RSA_ENABLE_DEBUG", NO );
            prop.setProperty( "RSA_DEBUG_TO_CONSOLE", NO );
            prop.setProperty( "RSA_DEBUG_TO_FILE", NO );
            prop.setProperty( "RSA_DEBUG_FILE", fileDebug.getCanonicalPath() );
            prop.setProperty( "RSA_DEBUG_ENTRY", YES );
            prop.setProperty( "RSA_DEBUG_EXIT", YES );
            prop.setProperty( "RSA_DEBUG_FLOW", YES );
            prop.setProperty( "RSA_DEBUG_NORMAL", YES );
            prop.setProperty( "RSA_DEBUG_LOCATION", YES );

            Trace.logInfo( "RsaService:createRsaApiPropertyFile", "Saving" );
            fos = new FileOutputStream( fileProperties );
            // Properties.store writes the header comment and a timestamp comment ahead of the
            // key=value lines; a write error propagates as IOException and init logs it.
            prop.store( fos, "RSA Authentication API Properties" );
            fos.flush();
            Trace.logInfo( "RsaService:createRsaApiPropertyFile", "Returning new file " + fileProperties.getCanonicalPath() );
        }
        finally
        {
            // Only a failure on close is swallowed, so an earlier write error still reaches the
            // caller.
            if( fos != null )
                try
                {
                    fos.close();
                }
                catch( Exception e )
                {
                }
        }
    }

    /**
     * Overwrites sdconf.rec with the given bytes exactly; the array must not be null, since
     * FileOutputStream.write then throws NullPointerException, and the directory must already
     * exist.
     */
    public static void createSdConfig( byte[] abySdConfData )
        throws IOException
    {
        Trace.logInfo( "RsaService:createSdConfig", "Entering" );
        FileOutputStream fos = null;
        try
        {
            File fDir = new File( RSA_CONFIG_DIR );
            File fileSdConf = new File( fDir, SDCONF_FILE );
            // Both branches only log; the file is replaced either way.
            if( fileSdConf.exists() )
            {
                Trace.logInfo( "RsaService:createSdConfig", SDCONF_FILE + " exists, replacing" );
            }
            else
            {
                Trace.logInfo( "RsaService:createSdConfig", SDCONF_FILE + " does not exist, creating" );
            }

            fos = new FileOutputStream( fileSdConf );
            fos.write( abySdConfData );
            fos.flush();
            Trace.logInfo( "RsaService:createSdConfig", SDCONF_FILE + " created" );
        }
        finally
        {
            if( fos != null )
                try
                {
                    fos.close();
                }
                catch( Exception e )
                {
                }
        }
    }

    /**
     * Writes sdopts.rec the same way createSdConfig writes sdconf.rec, replacing any existing
     * file, and needs an existing directory and a non-null array.
     */
    public static void createSdOpts( byte[] abySdOptsData )
        throws IOException
    {
        Trace.logInfo( "RsaService:createSdOpts", "Entering" );
        File fDir = new File( RSA_CONFIG_DIR );

        File fileSdOpts = new File( fDir, SDOPTS_FILE );
        if( fileSdOpts.exists() )
        {
            Trace.logInfo( "RsaService:createSdOpts", SDCONF_FILE + " exists, replacing" );
        }
        else
        {
            Trace.logInfo( "RsaService:createSdOpts", SDCONF_FILE + " does not exist, creating" );
        }

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream( fileSdOpts );
            fos.write( abySdOptsData );
            fos.flush();
            Trace.logInfo( "RsaService:createSdOpts", SDOPTS_FILE + " created" );
        }
        finally
        {
            // If the stream never opened, fos is null and the close attempt fails inside this
            // catch-all, so the original IOException from opening still propagates.
            try
            {
                fos.close();
            }
            catch( Exception e )
            {
            }
        }
    }

    public static boolean removeNodeSecret()
    {
        Trace.logInfo( "RsaService:removeNodeSecret", "Entering" );
        // Starts as true, so the result is false only when the secret file exists and File.delete
        // fails; a missing directory or file counts as already removed.
        boolean bDeleted = true;

        try
        {
            Trace.logInfo( "RsaService:removeNodeSecret", "Check if Config Directory exists" );
            File fDir = new File( RSA_CONFIG_DIR );
            if( fDir.exists() )
            {
                Trace.logInfo( "RsaService:removeNodeSecret", "Directory exists. Check for secret" );
                File fileSecret = new File( fDir, NODE_SECRET_FILE );
                if( fileSecret.exists() )
                {
                    Trace.logInfo( "RsaService:removeNodeSecret", "Secret exists, deleting" );
                    bDeleted = fileSecret.delete();
                }
                else
                {
                    Trace.logInfo( "RsaService:removeNodeSecret", "The NodeSecret file " + fileSecret.getCanonicalPath() + " does not exist." );
                }
            }
            else
            {
                Trace.logInfo( "RsaService:removeNodeSecret", "The RSA configuration files directory " + fDir.getCanonicalPath() + " does not exist." );
            }
        }
        catch( IOException ioe )
        {
            // An IOException here can only come from getCanonicalPath while logging, after any
            // delete result has been stored, so the returned value is unaffected.
            Trace.logError( "RsaService:removeNodeSecret", "IOException", ioe );
        }
        Trace.logInfo( "RsaService:removeNodeSecret", "Returning " + Boolean.toString( bDeleted ) );
        return bDeleted;
    }

    public static boolean secretExists()
    {
        Trace.logInfo( "RsaService:secretExists", "Entering" );
        // True only when both the directory and the node secret file exist; getConfigInfo uses
        // this to choose status 4.
        boolean bExists = false;

        try
        {
            File fDir = new File( RSA_CONFIG_DIR );
            if( fDir.exists() )
            {
                Trace.logInfo( "RsaService:secretExists", "Directory exists" );
                File fileSecret = new File( fDir, NODE_SECRET_FILE );
                if( fileSecret.exists() )
                {
                    Trace.logInfo( "RsaService:secretExists", "Node exists" );
                    bExists = true;
                }
                else
                {
                    Trace.logInfo( "RsaService:secretExists", "The NodeSecret file " + fileSecret.getCanonicalPath() + " does not exist." );
                }
            }
            else
            {
                Trace.logInfo( "RsaService:secretExists", "The RSA configuration files directory " + fDir.getCanonicalPath() + " does not exist." );
            }
        }
        catch( IOException ioe )
        {
            Trace.logError( "RsaService:secretExists", "IOException", ioe );
        }
        return bExists;
    }

    protected static long getSdConfLastModified()
    {
        Trace.logInfo( "RsaService:getSdConfLastModified", "Entering" );
        // Returns File.lastModified in milliseconds since the epoch, or 0 when the directory or
        // sdconf.rec is missing, so an absent file and a failed path lookup both read as 0.
        long lConfigFileDate = 0;
        try
        {
            File fDir = new File( RSA_CONFIG_DIR );
            if( fDir.exists() )
            {
                Trace.logInfo( "RsaService:getSdConfLastModified", "Config directory exists" );
                File fileSdConf = new File( fDir, SDCONF_FILE );
                if( fileSdConf.exists() )
                {
                    Trace.logInfo( "RsaService:getSdConfLastModified", "Configuration exists" );
                    lConfigFileDate = fileSdConf.lastModified();
                }
                else
                {
                    Trace.logInfo( "RsaService:getSdConfLastModified", "The Node Config file " + fileSdConf.getCanonicalPath() + " does not exist." );
                }
            }
            else
            {
                Trace.logInfo( "RsaService:getSdConfLastModified", "The RSA configuration files directory " + fDir.getCanonicalPath() + " does not exist." );
            }
        }
        catch( IOException ioe )
        {
            Trace.logError( "RsaService:getSdConfLastModified", "IOException", ioe );
        }
        Trace.logInfo( "RsaService:getSdConfLastModified", "Returning " + lConfigFileDate );
        return lConfigFileDate;
    }

    protected void startUp()
    {
        Trace.logInfo( "RsaService:startUp", "Entering" );
        // With no configuration files on disk there is nothing to check, and startup completes at
        // once.
        if( configFilesExist() )
        {
            try
            {
                Trace.logInfo( "RsaService:startUp", "Config Files Exist. Check for RSA Service" );
                AuthServer authserver = AuthServer.find( "m_nType = ?", new Integer( 6 ) );
                if( authserver != null )
                {
                    Trace.logInfo( "RsaService:startUp", "RSA Auth Service exists, get Authenticator" );
                    // Looks up the authenticator for the stored AuthServer and casts it to the
                    // SecurID type; a failed lookup or a wrong type throws and is caught below.
                    AuthenticatorRsaSecurID auth = (AuthenticatorRsaSecurID) AuthenticatorFactory.getAuthenticator( authserver.getOid() );

                    Trace.logInfo( "AuthRsaViewConfigAction:getRsaConfigInfo", "Getting RSA Configuration Information" );
                }
                else
                {
                    Trace.logInfo( "RsaService:startUp", "An RSA Auth Service does not exist, cleanup leftover config files" );
                    // Configuration files with no matching AuthServer record are removed, so a
                    // later init writes fresh files instead of loading these.
                    deleteRsaConfigFiles();
                }
            }
            catch( Exception e )
            {
                Trace.logError( "RsaService:startUp", "Startup Error", e );
                // On any error the method returns before the completion message, which is only
                // logged when startup got through.
                return;
            }
        }
        Trace.logInfo( "RsaService:startUp", "RSA Authentication Service Startup Completed" );
    }

    protected void cleanup()
    {
        Trace.logInfo( "RsaService:cleanup", "Entering" );

        // Clearing the static reference lets a later Startup run create a fresh thread.
        m_rsaInstance = null;
        if( m_authapi != null )
        {
            try
            {
                Trace.logInfo( "RsaService:cleanup", "Cleaning up outstanding auth sessions" );

                // The keys are read straight from the synchronized map; each session is closed,
                // with close failures logged per session so the rest are still closed.
                Set setKeys = m_mapUserAuthSessions.keySet();
                for( Iterator iter = setKeys.iterator(); iter.hasNext(); )
                {
                    AuthSession authsession = (AuthSession) iter.next();
                    Long longEntryTimestamp = (Long) m_mapUserAuthSessions.get( authsession );
                    try
                    {
                        Trace.logInfo( "RsaService:cleanup", "Closing Auth Session " + authsession.hashCode() + " at Time Entry " + longEntryTimestamp );
                        authsession.close();
                    }
                    catch( AuthAgentException aae )
                    {
                        Trace.logError( "RsaService:cleanup", "Error Closing AuthSession " + authsession.hashCode(), aae );
                    }
                }

                // The map is cleared only after every session has been tried, so performTask sees
                // no entries from this run.
                m_mapUserAuthSessions.clear();

                Trace.logInfo( "RsaService:cleanup", "Shutting Down RSA Auth Agent for Java" );
                m_authapi.shutdown();
                Trace.logInfo( "RsaService:cleanup", "RSA Auth Agent for Java shutdown" );
            }
            catch( AuthAgentException aae )
            {
                Trace.logError( "RsaService:cleanup", "Failed RSA Auth Agent for Java Shutdown", aae );
            }
            // m_authapi is set to null even if shutdown failed, so isInitialized reports false and
            // the next init loads the API again.
            m_authapi = null;
        }
        Trace.logInfo( "RsaService:cleanup", "RSA Service Stopped" );
    }

    /**
     * Creates and starts the service thread only if none is registered, so running it twice gives
     * one thread.
     */
    public static class Startup implements Runnable
    {
        public void run()
        {
            if( m_rsaInstance == null )
            {
                Trace.logInfo( "RsaService$Startup:run", "Creating RSA Service" );
                m_rsaInstance = new RsaService();
                m_rsaInstance.start();
            }
        }
    }

    /**
     * Takes the current instance and clears the static field before stopping the thread, so a
     * Startup run after this point creates a new instance; with no instance registered it does
     * nothing.
     */
    public static class Shutdown implements Runnable
    {
        public void run()
        {
            if( m_rsaInstance != null )
            {
                Trace.logInfo( "RsaService$Shutdown:run", "Stopping RSA Service" );
                RsaService serviceTemp = m_rsaInstance;
                m_rsaInstance = null;
                serviceTemp.stopThread();
            }
        }
    }
}
