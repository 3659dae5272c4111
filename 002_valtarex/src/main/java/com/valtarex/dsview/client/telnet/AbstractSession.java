package com.valtarex.dsview.client.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.interfaces.InterfaceViewer3;
import com.valtarex.lib.interfaces.SessionStatus;
import com.valtarex.lib.util.ExecuteCmd;
import com.valtarex.lib.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/** This class represents a third party session. It provides session event logging, Adsap certificate services,
 *  launching of the configured third party application and application launch verification. A session ends with
 *  either session termination initiated by the client, session termination initiated by the target device,
 *  or session failure. */
abstract class AbstractSession
{
    private static final String CFG_PATH_WIN32 = System.getProperty("user.home") + "\\Application Data\\Valtarex\\DSView\\";
    private static final String CFG_PATH_UNIX = System.getProperty("user.home") + "/.valtarex/dsview/";
    private static final String CFG_FILE_NAME = "viewers.cfg";

    /** Session Established */
    public static final int SESSION_STARTED = 0;

    /** Session Terminated By User */
    public static final int SESSION_STOPPED_BY_USER = 1;

    /** Session Terminated By Server Or Appliance */
    public static final int SESSION_TERMINATED_BY_MA = 2;

    /** Session Failed */
    public static final int SESSION_FAILED = 4;

    private final String m_szTdName;
    private final String m_szCmdName;
    private final String m_szCmdArgs;
    private final boolean m_bCmdConsole;
    private final String m_szSessionId;
    private final String m_szDeviceId;
    private volatile InterfaceViewer3 m_viewerInterface;
    private final int m_nMode;
    private volatile String m_szAdsapCert = "";
    private volatile boolean m_bStartLogged = false;
    private volatile boolean m_bStopLogged = false;
    private boolean m_bUsingDefaultClient = false;
    private Map m_args;

    protected boolean isUsingDefaultClient()
    {
        return m_bUsingDefaultClient;
    }

    protected void useDefaultClient()
    {
        m_bUsingDefaultClient = true;
        String[] aszArgs = new String[m_args.size()];
        int nIdx = 0;
        for(Iterator iter = m_args.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry me = (Map.Entry)iter.next();
            aszArgs[nIdx] = me.getKey() + "=" + me.getValue();
            nIdx++;
        }
        ValtarexViewerHelper.launch(aszArgs);
    }

    /** Default Constructor. This constructor should be called only in concrete subclasses. This constructor will prompt
     *  the user to confirm the launching of a third party application. */
    protected AbstractSession(String szSessionId, Map args)
    {
		try
		{
			m_args = new HashMap(args);
			m_args.put("title", ThirdPartyTelnet.getResourceString("session.viewer", new String[]{(String)args.get("name")}));

	        m_szCmdName = (String)args.get("cmdName");
	        m_szCmdArgs = (String)args.get("cmdArgs");
	        String szOS = System.getProperty("os.name");

	        if(m_szCmdName == null || m_szCmdName.length() == 0 || szOS.indexOf("Mac") > -1)
	        {
	        	useDefaultClient();
	        	throw new DefaultClientException();
	        }

	        m_szTdName = (String)args.get("name");
	        verifyApplication((String)args.get("url"), (String)args.get("httpsCertificate"), "avctSerial", m_szCmdName + " " + m_szCmdArgs);

	        ThirdPartyTelnet.INSTANCE.trackSession(szSessionId, this);

	        m_bCmdConsole = ((String)args.get("cmdConsole")).equalsIgnoreCase("true");
	        m_szSessionId = szSessionId;
	        m_szDeviceId = (String)args.get("tdid");
			String szSessionType = (String)args.get("sessionType");
	        if(szSessionType.compareTo("EXCLUSIVE") == 0)
	        {
	            m_nMode = 1;
	        }
	        else
	        {
	            m_nMode = 0;
	        }
			String szIfaceViewer = (String)args.get("ifaceviewer3");

	        try
	        {
	            Class cl = Class.forName(szIfaceViewer);
	            m_viewerInterface = (InterfaceViewer3)cl.newInstance();
	        }
	        catch(java.lang.Exception ex)
	        {
	            throw new java.lang.RuntimeException(ex);
	        }

			Properties props = new Properties();
	        props.putAll(args);
			m_viewerInterface.init(props);
		}
        catch(VerificationException ve)
        {
            Trace.logError("AbstractSession:<init>", "Exception Initializing Session", ve);

            ThirdPartyTelnet.showMessage(0, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{getName()}), ThirdPartyTelnet.getResourceString("session.launch.verificationfailed", new String[0]));
			notifyLauncherOfShutdown();
			throw new RuntimeException("User Did Not Verify");
		}
		catch(DefaultClientException dce)
		{
			//default client message doesnt need to get reported
			throw dce;
		}
        catch(java.lang.RuntimeException re)
        {
            Trace.logError("AbstractSession:<init>", "Exception Initializing Session", re);
            notifyLauncherOfShutdown();
            ThirdPartyTelnet.showMessage(0, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{getName()}), ThirdPartyTelnet.getResourceString("session.launch.generic", new String[]{re.getLocalizedMessage()}));
			throw re;
        }
        catch(java.lang.Error err)
        {
            Trace.logError("AbstractSession:<init>", "Error Initializing Session", err);
            notifyLauncherOfShutdown();
            ThirdPartyTelnet.showMessage(0, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{getName()}), ThirdPartyTelnet.getResourceString("session.launch.generic", new String[]{err.getLocalizedMessage()}));
			throw err;
        }
    }

    /** Kills the session. Subclasses may override this method. */
    protected void kill()
    {
        //do nothing by default
    }

    /** Destroys the viewer interface and notifies the launcher of the shutdown. This method *may* be called by a thread. */
    protected void destroy()
    {
        if(m_viewerInterface != null)
        {
            Trace.logInfo("AbstractSession:destory", "Interface Destroyed");
            try
            {
				m_viewerInterface.destroy();
            }
            catch(Throwable thr)
            {
            }
			m_viewerInterface = null;
			notifyLauncherOfShutdown();
        }
    }

    /** Notifies the launcher that the 3rd party viewer has shutdown */
    protected void notifyLauncherOfShutdown()
    {
        Trace.logInfo("AbstractSession:notifyLauncherOfShutdown", "Session " + m_szSessionId + " shutdown");
        ThirdPartyTelnet.INSTANCE.clearSession(m_szSessionId);
    }

    /** Starts the session through the viewer interface and keeps the encoded Adsap certificate of the returned status. */
    protected SessionStatus prepareSession()
    {
        Trace.logInfo("AbstractSession:prepareSession", "Preparing Session " + m_szSessionId);
        SessionStatus ss = m_viewerInterface.startSession(m_szDeviceId, m_nMode);

        if(ss != null)
        {
            Trace.logInfo("AbstractSession:prepareSession", "Session Status Obtained.. extracting Cert");
            X509Certificate cert = ss.getAdsapCert();

            if(cert != null)
            {
                Trace.logInfo("AbstractSession:prepareSession", "Cert Obtained.. encoding Cert");
                try
                {
                    m_szAdsapCert = StringUtilities.encodeAsBase64(cert.getEncoded());
                }
                catch(CertificateEncodingException cee)
                {
                    Trace.logError("AbstractSession:prepareSession", "Error Encoding Cert", cee);
                    m_szAdsapCert = "";
                }
            }
            else
            {
                Trace.logInfo("AbstractSession:prepareSession", "No Adsap Cert Available");
                m_szAdsapCert = "";
            }
        }
        else
        {
            Trace.logInfo("AbstractSession:prepareSession", "No Session Prepared");
            m_szAdsapCert = "";
        }

        return ss;
    }

    /** Allows subclasses to log session termination due to client death. */
    protected void logSessionClientDied()
    {
        if(m_bStartLogged == false)
        {
            logSessionFailed();                 //close out event as a Failure
        }
        else
        {
            if(m_bStopLogged == false)
            {
                Trace.logInfo("AbstractSession:logSessionClientDied", "Logging Client Death for " + m_szSessionId);

                m_bStopLogged = true;

                try
                {
                    m_viewerInterface.logEvent(SESSION_STOPPED_BY_USER, new String[]{m_szDeviceId, m_szAdsapCert});
                }
                catch(Throwable thr)
                {
                    Trace.logError("AbstractSession:logSessionClientDied", "Could not log client died", thr);
                }
            }
        }
    }

    /** Allows subclasses to log session termination due to server death or admin kill terminated by valtarex appliance. */
    protected void logSessionServerDied()
    {
        if(m_bStartLogged == false)
        {
            logSessionFailed();                 //close out event as a Failure
        }
        else
        {
            if(m_bStopLogged == false)
            {
                Trace.logInfo("AbstractSession:logSessionServerDied", "Logging Server Death for " + m_szSessionId);

                m_bStopLogged = true;

                try
                {
                    m_viewerInterface.logEvent(SESSION_TERMINATED_BY_MA, new String[]{m_szDeviceId, m_szAdsapCert});
                }
                catch(Throwable thr)
                {
                    Trace.logError("AbstractSession:logSessionServerDied", "Could not log server died", thr);
                }
            }
        }
    }

    /** Allows subclasses to log session failure. */
    protected void logSessionFailed()
    {
        if(m_bStartLogged == true)
        {
            logSessionClientDied();             //close out as a termination
        }
        else
        {
            if(m_bStopLogged == false)
            {
                Trace.logInfo("AbstractSession:logSessionFailed", "Logging Session Failure for " + m_szSessionId);

                m_bStopLogged = true;

                try
                {
                    m_viewerInterface.logEvent(SESSION_FAILED, new String[]{m_szDeviceId, m_szAdsapCert});
                }
                catch(Throwable thr)
                {
                    Trace.logError("AbstractSession:logSessionFailed", "Could not log session failure", thr);
                }
            }
        }
    }

    /** Allows subclasses to log session establishment. */
    protected void logSessionStarted()
    {
        if(m_bStartLogged == false && m_bStopLogged == false)
        {
            Trace.logInfo("AbstractSession:logSessionFailed", "Logging Session Start for " + m_szSessionId);

            m_bStartLogged = true;

            try
            {
                m_viewerInterface.logEvent(SESSION_STARTED, new String[]{m_szDeviceId, m_szAdsapCert});
            }
            catch(Throwable thr)
            {
                Trace.logError("AbstractSession:logSessionStarted", "Could not log session start", thr);
            }
        }
    }

    /** Launches an application in a asynchronous thread.  Specified arguments replace tokens in the passed in application arguments
     *  array.  Valid Super Tokens are %tname% which is the common name of the target device. */
    protected boolean launchApplication(final Map args)
    {
        Trace.logInfo("AbstractSession:launchApplication", "TD Name = " + m_szTdName);

        final StringBuffer sbArgs = new StringBuffer();

        // replace the %tokens% in the command arguments
        char[] chars = m_szCmdArgs.toCharArray();
        int nIdx = 0;
        boolean bCode = false;
        StringBuffer sbCode = new StringBuffer();
        char ch = 0;

        while(nIdx < chars.length)
        {
            ch = chars[nIdx];

            if(bCode)                               // in a code sequence
            {
                if(ch == '%')                       // end of code
                {
                    bCode = false;
                    String szCode = sbCode.toString();

                    Trace.logInfo("AbstractSession:launchApplication", "Found Key = " + szCode);

                    if(szCode.equalsIgnoreCase(""))
                    {
                        Trace.logInfo("AbstractSession:launchApplication", "Found Value = %");

                        sbArgs.append('%');
                    }
                    else if(szCode.equalsIgnoreCase("tname"))
                    {
                        Trace.logInfo("AbstractSession:launchApplication", "Found Value = " + m_szTdName);

                        sbArgs.append(m_szTdName);
                    }
                    else
                    {
                        for(Iterator iter = args.entrySet().iterator(); iter.hasNext();)
                        {
                            Map.Entry me = (Map.Entry)iter.next();

                            if(szCode.equalsIgnoreCase((String)me.getKey()))
                            {
                                Trace.logInfo("AbstractSession:launchApplication", "Found Value = " + me.getValue());

                                sbArgs.append(me.getValue());
                            }
                        }
                    }
                }
                else
                {
                    sbCode.append(ch);
                }
            }
            else                                    // outside of a code sequence
            {
                if(ch == '%')                       // begin a code
                {
                    bCode = true;
                    sbCode.setLength(0);
                }
                else
                {
                    sbArgs.append(ch);
                }
            }

            nIdx++;
        }

        final boolean[] abSuccess = {true};                  // initially true, first failure to report error will set flag false
        final boolean[] abLaunchDefault = {false};           // there was an error launching and the user elected to launch using default
        final int[] exitCode = {Integer.MAX_VALUE};
        Trace.logInfo("AbstractSession:launchApplication", "Launching '" + m_szCmdName + "' with Args '" + sbArgs.toString() + "' on console: " + m_bCmdConsole);

		final Object dialogLock = new Object();
        Thread thr = new Thread("Execution thread")
        {
			public void run()
			{
                try
                {
                    int nExit = ExecuteCmd.execute(m_szCmdName, sbArgs.toString(), m_bCmdConsole, false);

                    if(nExit != 0)
                    {
						if(abSuccess[0])    //only show one error message
						{
                            abSuccess[0] = false; //mark the launch as failed

                            Trace.logError("AbstractSession:launchApplication", "Launch Failed with Exit Code " + nExit);

			                synchronized(dialogLock)
							{
    	                        if(ThirdPartyTelnet.showMessage(3, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{m_szTdName}), ThirdPartyTelnet.getResourceString("session.launch.exit", new String[]{m_szCmdName, sbArgs.toString(), "" + nExit})) == 0)
								{
									abLaunchDefault[0] = true;
								}
							}
						}
                    }
                }

                catch(ExceptionFileNotFound efnf)
                {
					if(abSuccess[0])    //only show one error message
					{
                        abSuccess[0] = false; //mark the launch as failed

                        Trace.logError("AbstractSession:launchApplication", "Launch Failed with Throwable", efnf);

                        synchronized(dialogLock)
						{
                            if(ThirdPartyTelnet.showMessage(3, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{m_szTdName}), ThirdPartyTelnet.getResourceString("session.launch.notfound", new String[]{m_szCmdName, sbArgs.toString()})) == 0)
							{
								abLaunchDefault[0] = true;
							}
						}
					}
                }
                catch(ExceptionNotAFile enaf)
                {
					if(abSuccess[0])    //only show one error message
					{
                        abSuccess[0] = false; //mark the launch as failed

                        Trace.logError("AbstractSession:launchApplication", "Launch Failed with Throwable", enaf);
                        synchronized(dialogLock)
						{
	                        if(ThirdPartyTelnet.showMessage(3, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{m_szTdName}), ThirdPartyTelnet.getResourceString("session.launch.notfile", new String[]{m_szCmdName, sbArgs.toString()})) == 0)
							{
								abLaunchDefault[0] = true;
							}
						}
					}
                }
                catch(ExceptionFileNotReadable efnr)
                {
					if(abSuccess[0])    //only show one error message
					{
                        abSuccess[0] = false; //mark the launch as failed

                        Trace.logError("AbstractSession:launchApplication", "Launch Failed with Throwable", efnr);
                        synchronized(dialogLock)
						{
	                        if(ThirdPartyTelnet.showMessage(3, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{m_szTdName}), ThirdPartyTelnet.getResourceString("session.launch.notreadable", new String[]{m_szCmdName, sbArgs.toString()})) == 0)
							{
								abLaunchDefault[0] = true;
							}
						}
					}
                }
                catch(java.lang.Throwable thr)
                {
					if(abSuccess[0])    //only show one error message
					{
                        abSuccess[0] = false; //mark the launch as failed

                        Trace.logError("AbstractSession:launchApplication", "Launch Failed with Throwable", thr);
                        synchronized(dialogLock)
						{
							if(ThirdPartyTelnet.showMessage(3, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{m_szTdName}), ThirdPartyTelnet.getResourceString("session.launch.exception", new String[]{m_szCmdName, sbArgs.toString(), thr.getLocalizedMessage()})) == 0)
							{
								abLaunchDefault[0] = true;
							}
						}
					}
                }
            }
        };

        thr.start();

        try
        {
            Thread.sleep(500L);
        }
        catch(Exception e)
        {
        }          // so that anything that throws in quick time has a chance to trigger the failure catch above.. because it doesnt throw untill done executing

        boolean bTmp = abSuccess[0];
        abSuccess[0] = false;

        if(!bTmp)
        {
			synchronized(dialogLock)
			{
    			if(abLaunchDefault[0])
    			{
    				useDefaultClient();
    			}
			}
        }

        return bTmp;
    }

    /** Returns the common name of the target third party system. */
    protected String getName()
    {
        return m_szTdName;
    }

    /** Alerts the user that this device is already launching. Method returns immediately, alerting the user in an
     *  asynchronous fashion. */
    void alert()
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                ThirdPartyTelnet.showMessage(1, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{m_szTdName}), ThirdPartyTelnet.getResourceString("session.launch.alert", new String[]{m_szTdName}));
            }
        }, "Alert").start();
    }

    /** Returns a localized Session Status message of the passed in instance of SessionStatus. */
    protected static String getSessionStatusMessage(SessionStatus ss)
    {
        if(ss == null)
        {
            return ThirdPartyTelnet.getResourceString("session.status.null", null);
        }
        else
        {
            return ThirdPartyTelnet.getResourceString("session.status." + ss.getSessionStatusCode(), null);
        }
    }

    /** This method prompts the user to verify whether this application is to be allowed to launch, unless the same command
     *  has been approved previously for this url or certificate. A VerificationException will be thrown if the user does not
     *  verify. */
    private void verifyApplication(String szUrl, String szCert, String szType, String szCmd) throws VerificationException
    {
        String szPath = CFG_PATH_UNIX; // default to this

        if(System.getProperty("os.name").toLowerCase().startsWith("windows "))
        {
            szPath = CFG_PATH_WIN32;
        }

        Properties props = new Properties();
        File fDir = new File(szPath);

        File fFile = new File(fDir, CFG_FILE_NAME);

        if(fFile.exists())
        {
            FileInputStream fis = null;

            try
            {
                fis = new FileInputStream(fFile);
                props.load(fis);
            }
            catch(IOException ioe)
            {
            }
            finally
            {
                try
                {
                    fis.close();
                }
                catch(Exception e)
                {
                }
            }
        }

        // determine which url number we are at and if we have already approved the url
        boolean bPrompt = true;
        int nSaveIdx = 0;

        for(Iterator iter = props.keySet().iterator(); iter.hasNext();)
        {
            String szKey = (String)iter.next();

            if(!szKey.startsWith("url."))
            {
                continue;
            }

            int nIdx = Integer.parseInt(szKey.substring(4));
            String szSavedUrl = props.getProperty("url." + nIdx, "");
            String szSavedCert = props.getProperty("cert." + nIdx, "");
            String szSavedType = props.getProperty("type." + nIdx, "");
            String szSavedCmd = props.getProperty("cmd." + nIdx, "");

            if((!szSavedCert.equals(szCert)) && (!szSavedUrl.equals(szUrl)))
            {
                if(nIdx >= nSaveIdx)
                {
                    nSaveIdx = nIdx + 1;
                }

                continue;
            }

            if(!szSavedType.equals(szType))
            {
                continue;
            }

            // we have reached a match
            nSaveIdx = nIdx;

            if(!szSavedCmd.equals(szCmd))
            {
                bPrompt = true;
            }
            else
            {
                bPrompt = false;
            }

            break;
        }

        // ask for verification of the cmd if we need to
        if(bPrompt)
        {
            int nRes = ThirdPartyTelnet.showMessage(2, ThirdPartyTelnet.getResourceString("session.viewer", new String[]{m_szTdName}), ThirdPartyTelnet.getResourceString("session.launch.verifyapplication", new String[]{szCmd}));

            if(nRes == 1)
            {
                throw new VerificationException();
            }
        }

        // save the url and cert of the successful launch
        if(!fDir.exists())
        {
            fDir.mkdirs();
        }

        props.setProperty("url." + nSaveIdx, szUrl);
        props.setProperty("cert." + nSaveIdx, szCert);
        props.setProperty("type." + nSaveIdx, szType);
        props.setProperty("cmd." + nSaveIdx, szCmd);

        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(fFile);
            props.store(fos, "Approved Third Party Viewers");
        }
        catch(IOException ioe)
        {
        }
        finally
        {
            try
            {
                fos.close();
            }
            catch(Exception e)
            {
            }
        }
    }

    /** Thrown by this class to indicate that the user failed to approve application installation. */
    protected class VerificationException extends Exception
    {
    }

	/** Thrown by this class to indicate that the default client has been launched instead. This informs the caller that it
	 *  should stop launching. */
	static class DefaultClientException extends RuntimeException
	{
	}
}
