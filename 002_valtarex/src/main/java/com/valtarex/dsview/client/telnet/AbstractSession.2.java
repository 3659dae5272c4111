/*
 * Runs a device session through an external viewer command, and falls back to the built-in serial
 * viewer when no command is configured, on Mac systems, or when a launch fails and the user
 * agrees. The constructor asks the user to approve the command against a per-user list of approved
 * viewers, registers the session with ThirdPartyTelnet, and loads the InterfaceViewer3 class named
 * in the arguments. Subclasses then call prepareSession to start the device session and cache its
 * certificate, launchApplication to run the command with placeholders expanded, and the log
 * methods, which report at most one start and one stop event.
 */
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

import javax.swing.JOptionPane;

abstract class AbstractSession {
  /**
   * Windows per-user directory for the approved-viewer list, chosen in verifyApplication when the
   * lowercased os.name starts with "windows ".
   */
  private static final String CFG_PATH_WIN32 = System.getProperty( "user.home")
      + "\\Application Data\\Valtarex\\DSView\\";

  /**
   * Per-user directory for the approved-viewer list on every system that does not match the
   * Windows prefix.
   */
  private static final String CFG_PATH_UNIX = System.getProperty( "user.home")
      + "/.valtarex/dsview/";

  /**
   * Stores url.N, cert.N, type.N and cmd.N properties, one numbered group per approved viewer.
   */
  private static final String CFG_FILE_NAME = "viewers.cfg";

  /**
   * Event codes passed to logEvent: 0 started, 1 stopped by user, 2 terminated by MA, and
   * SESSION_FAILED, which adds 2 and so evaluates to 4.
   */
  public static final int SESSION_STARTED = 0;

  public static final int SESSION_STOPPED_BY_USER = SESSION_STARTED + 1;

  public static final int SESSION_TERMINATED_BY_MA = SESSION_STOPPED_BY_USER + 1;

  public static final int SESSION_FAILED = SESSION_TERMINATED_BY_MA + 2;

  private final String m_szTdName;

  private final String m_szCmdName;

  private final String m_szCmdArgs;

  private final boolean m_bCmdConsole;

  private final String m_szSessionId;

  private final String m_szDeviceId;

  private volatile InterfaceViewer3 m_viewerInterface;

  /**
   * 1 when sessionType is exactly "EXCLUSIVE", otherwise 0; passed to startSession in
   * prepareSession.
   */
  private final int m_nMode;

  /**
   * Base64 text of the certificate cached by prepareSession, or empty; it is sent with every
   * logged event, so events logged before prepareSession carry an empty string.
   */
  private volatile String m_szAdsapCert = ""; //$NON-NLS-1$

  /**
   * Together with m_bStopLogged this limits a session to one start event and one stop-type event,
   * and no start is logged once a stop has been.
   */
  private volatile boolean m_bStartLogged = false;

  private volatile boolean m_bStopLogged = false;

  private boolean m_bUsingDefaultClient = false;

  /**
   * Copy of the constructor arguments plus a generated "title", used only to build the built-in
   * viewer's arguments.
   */
  private Map m_args;

  /**
   *
   * @return <code>true</code> if using default viewer,
   *         <code>false</code> otherwise
   */
  protected boolean isUsingDefaultClient() {
    return m_bUsingDefaultClient;
  }

  /**
   * Launches the built-in viewer with the session arguments as key=value pairs.
   */
  protected void useDefaultClient() {
    // The flag stays set, because nothing in this class clears it.
    m_bUsingDefaultClient = true;
    final String[] aszArgs = new String[m_args.size()];
    int nIdx = 0;
    // Each entry becomes key=value, so a tdid of 7 gives "tdid=7"; the order follows HashMap
    // iteration and is not fixed.
    for (final Iterator iter = m_args.entrySet().iterator(); iter.hasNext(); nIdx++) {
      final Map.Entry me = (Map.Entry) iter.next();
      aszArgs[nIdx] = me.getKey() + "=" + me.getValue(); //$NON-NLS-1$
    }
    // The helper runs the viewer's main method on its own thread, so this call returns without
    // waiting.
    ValtarexViewerHelper.launch( aszArgs);
  }

  /**
   *
   * @param szSessionId <code>String</code>
   * @param args <code>Map</code>
   */
  protected AbstractSession(final String szSessionId, final Map args) {
    try {
      // Copying the map means that adding "title" leaves the caller's map unchanged.
      m_args = new HashMap(args);
      m_args.put( "title", ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { (String) args.get( "name") })); //$NON-NLS-1$ //$NON-NLS-2$

      m_szCmdName = (String) args.get( "cmdName"); //$NON-NLS-1$
      m_szCmdArgs = (String) args.get( "cmdArgs"); //$NON-NLS-1$

      final String szOS = System.getProperty( "os.name"); //$NON-NLS-1$

      // When no command is configured or the system is a Mac, the built-in viewer starts and
      // construction ends with DefaultClientException, which the handler below rethrows without an
      // error dialog.
      if ((m_szCmdName == null) || (m_szCmdName.length() == 0)
          || (szOS.indexOf( "Mac") > -1)) {
        useDefaultClient();
        throw new DefaultClientException();
      }

      // This runs before trackSession, so a command the user rejects never registers the session;
      // the approval entry records the URL, the certificate, the type "avctSerial" and the full
      // command line.
      verifyApplication( (String) args.get( "url"), (String) args.get( "httpsCertificate"), "avctSerial", m_szCmdName + " " + m_szCmdArgs); //$NON-NLS-1$ //$NON-NLS-2$

      ThirdPartyTelnet.INSTANCE.trackSession( szSessionId, this);

      m_szTdName = (String) args.get( "name"); //$NON-NLS-1$
      // If cmdConsole is missing, this throws NullPointerException, which the RuntimeException
      // handler below reports; a missing sessionType behaves the same way.
      m_bCmdConsole = ((String) args.get( "cmdConsole")).equalsIgnoreCase( "true"); //$NON-NLS-1$ //$NON-NLS-2$
      m_szSessionId = szSessionId;
      m_szDeviceId = (String) args.get( "tdid"); //$NON-NLS-1$
      final String szSessionType = (String) args.get( "sessionType"); //$NON-NLS-1$
      // The comparison is exact and case-sensitive, so "exclusive" gives mode 0.
      if (szSessionType.compareTo( "EXCLUSIVE") == 0) { //$NON-NLS-1$
        m_nMode = 1;
      } else {
        m_nMode = 0;
      }

      final String szIfaceViewer = (String) args.get( "ifaceviewer3"); //$NON-NLS-1$
      try {
        // Loads the class named by ifaceviewer3 and creates it through its no-argument
        // constructor; any failure is wrapped in a RuntimeException and reported by the handler
        // below.
        final Class cl = Class.forName( szIfaceViewer);
        m_viewerInterface = (InterfaceViewer3) cl.newInstance();
      } catch (final Exception ex) {
        throw new RuntimeException( ex);
      }
      final Properties props = new Properties();
      // All session arguments become the interface's initialization properties.
      props.putAll( args);

      m_viewerInterface.init( props);
    } catch (final VerificationException ve) {
      Trace.logError( "AbstractSession:<init>", "Exception Initializing Session", ve); //$NON-NLS-1$ //$NON-NLS-2$
      ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
          ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName()}), ThirdPartyTelnet.getResourceString( "session.launch.verificationfailed", //$NON-NLS-1$
              new String[] {}));
      notifyLauncherOfShutdown();
      throw new RuntimeException( "User Did Not Verify"); //$NON-NLS-1$
    } catch (final DefaultClientException dce) {
      throw dce;
    } catch (final RuntimeException re) {
      Trace.logError( "AbstractSession:<init>", "Exception Initializing Session", re); //$NON-NLS-1$ //$NON-NLS-2$
      notifyLauncherOfShutdown();
      ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
          ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName()}), ThirdPartyTelnet.getResourceString( "session.launch.generic", //$NON-NLS-1$
              new String[] { re.getLocalizedMessage()}));
      throw re;
    } catch (final Error err) {
      // Errors get the same handling as runtime failures: log, unregister, show the message,
      // rethrow.
      Trace.logError( "AbstractSession:<init>", "Error Initializing Session", err); //$NON-NLS-1$ //$NON-NLS-2$
      notifyLauncherOfShutdown();
      ThirdPartyTelnet.showMessage( JOptionPane.ERROR_MESSAGE,
          ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { getName()}), ThirdPartyTelnet.getResourceString( "session.launch.generic", //$NON-NLS-1$
              new String[] { err.getLocalizedMessage()}));
      throw err;
    }
  }

  /**
   * Does nothing in this class; it is protected and can be overridden.
   */
  protected void kill() {
  }

  protected void destroy() {
    // Setting the field to null below turns repeated calls into no-ops, so only the first call
    // destroys the interface and unregisters the session. Throwables from destroy are swallowed,
    // so the registration is still cleared.
    if (m_viewerInterface != null) {
      Trace.logInfo( "AbstractSession:destory", "Interface Destroyed"); //$NON-NLS-1$ //$NON-NLS-2$
      try {
        m_viewerInterface.destroy();
      } catch (final Throwable thr) {
        // failures while destroying the viewer interface are ignored
      }
      m_viewerInterface = null;
      notifyLauncherOfShutdown();
    }
  }

  /**
   * Notify the launcher that this session has been shutdown.
   */
  protected void notifyLauncherOfShutdown() {
    Trace.logInfo( "AbstractSession:notifyLauncherOfShutdown", "Session " + m_szSessionId + " shutdown"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    // Removes this session id from the launcher's tracked sessions.
    ThirdPartyTelnet.INSTANCE.clearSession( m_szSessionId);
  }

  /**
   *
   * @return <code>SessionStatus</code>
   */
  protected SessionStatus prepareSession() {
    Trace.logInfo( "AbstractSession:prepareSession", "Preparing Session " + m_szSessionId); //$NON-NLS-1$ //$NON-NLS-2$
    // Starts the device session in m_nMode, then caches its certificate for the log events; every
    // path that yields no certificate, including a failed encoding, resets the cache to empty.
    final SessionStatus ss = m_viewerInterface.startSession( m_szDeviceId, m_nMode);
    if (ss != null) {
      Trace.logInfo( "AbstractSession:prepareSession", "Session Status Obtained.. extracting Cert"); //$NON-NLS-1$ //$NON-NLS-2$
      final X509Certificate cert = ss.getAdsapCert();
      if (cert != null) {
        Trace.logInfo( "AbstractSession:prepareSession", "Cert Obtained.. encoding Cert"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
          m_szAdsapCert = StringUtilities.encodeAsBase64( cert.getEncoded());
        } catch (final CertificateEncodingException cee) {
          Trace.logError( "AbstractSession:prepareSession", "Error Encoding Cert", cee); //$NON-NLS-1$ //$NON-NLS-2$
          m_szAdsapCert = ""; //$NON-NLS-1$
        }
      } else {
        Trace.logInfo( "AbstractSession:prepareSession", "No Adsap Cert Available"); //$NON-NLS-1$ //$NON-NLS-2$
        m_szAdsapCert = ""; //$NON-NLS-1$
      }
    } else {
      Trace.logInfo( "AbstractSession:prepareSession", "No Session Prepared"); //$NON-NLS-1$ //$NON-NLS-2$
      m_szAdsapCert = ""; //$NON-NLS-1$
    }
    return ss;
  }

  protected void logSessionClientDied() {
    // Before a start has been logged, a dying client counts as a launch failure.
    if (!m_bStartLogged) {
      logSessionFailed();
      return;
    }
    if (!m_bStopLogged) {
      Trace.logInfo( "AbstractSession:logSessionClientDied", "Logging Client Death for " + m_szSessionId); //$NON-NLS-1$ //$NON-NLS-2$
      // The flag is set before logEvent, so a logger that throws still prevents a second stop
      // event.
      m_bStopLogged = true;
      try {
        m_viewerInterface.logEvent( SESSION_STOPPED_BY_USER, new String[] { m_szDeviceId, m_szAdsapCert});
      } catch (final Throwable thr) {
        Trace.logError( "AbstractSession:logSessionClientDied", "Could not log client died", thr); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }

  protected void logSessionServerDied() {
    // A server death before the start is also reported as a failure; after the start it is logged
    // as SESSION_TERMINATED_BY_MA.
    if (!m_bStartLogged) {
      logSessionFailed();
      return;
    }
    if (!m_bStopLogged) {
      Trace.logInfo( "AbstractSession:logSessionServerDied", "Logging Server Death for " + m_szSessionId); //$NON-NLS-1$ //$NON-NLS-2$
      m_bStopLogged = true;
      try {
        m_viewerInterface.logEvent( SESSION_TERMINATED_BY_MA, new String[] { m_szDeviceId, m_szAdsapCert});
      } catch (final Throwable thr) {
        Trace.logError( "AbstractSession:logSessionServerDied", "Could not log server died", thr); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }

  protected void logSessionFailed() {
    // After a start, a failure is reported as the client stopping. This method and
    // logSessionClientDied never call each other in a loop, because they branch on opposite values
    // of m_bStartLogged.
    if (m_bStartLogged) {
      logSessionClientDied();
      return;
    }
    if (!m_bStopLogged) {
      Trace.logInfo( "AbstractSession:logSessionFailed", "Logging Session Failure for " + m_szSessionId); //$NON-NLS-1$ //$NON-NLS-2$
      m_bStopLogged = true;
      try {
        m_viewerInterface.logEvent( SESSION_FAILED, new String[] { m_szDeviceId, m_szAdsapCert});
      } catch (final Throwable thr) {
        Trace.logError( "AbstractSession:logSessionFailed", "Could not log session failure", thr); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }

  protected void logSessionStarted() {
    // A start is logged only when neither a start nor a stop has been logged yet.
    if (!m_bStartLogged && !m_bStopLogged) {
      Trace.logInfo( "AbstractSession:logSessionFailed", "Logging Session Start for " + m_szSessionId); //$NON-NLS-1$ //$NON-NLS-2$
      m_bStartLogged = true;
      try {
        m_viewerInterface.logEvent( SESSION_STARTED, new String[] { m_szDeviceId, m_szAdsapCert});
      } catch (final Throwable thr) {
        Trace.logError( "AbstractSession:logSessionStarted", "Could not log session start", thr); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
  }

  /**
   *
   * @param args <code>Map</code> the args for the session
   * @return <code>boolean</code> <code>true</code> if application launched
   */
  protected boolean launchApplication(final Map args) {
    Trace.logInfo( "AbstractSession:launchApplication", "TD Name = " + m_szTdName); //$NON-NLS-1$ //$NON-NLS-2$
    final StringBuffer sbArgs = new StringBuffer();
    final StringBuffer sbCode = new StringBuffer();
    boolean bCode = false;
    // Expands %key% placeholders: %% gives a literal %, %tname% gives the device name, and any
    // other key is matched case-insensitively against args, appending every matching value or
    // nothing if none match. With name rack1, "-l %tname% 50%%" becomes "-l rack1 50%". A % left
    // open at the end drops the text after it.
    final char[] chars = m_szCmdArgs.toCharArray();
    for (int nIdx = 0; nIdx < chars.length; nIdx++) {
      final char ch = chars[nIdx];
      if (bCode) {
        if (ch == '%') {
          bCode = false;
          final String szCode = sbCode.toString();
          Trace.logInfo( "AbstractSession:launchApplication", "Found Key = " + szCode); //$NON-NLS-1$ //$NON-NLS-2$
          if (szCode.equalsIgnoreCase( "")) { //$NON-NLS-1$
            Trace.logInfo( "AbstractSession:launchApplication", "Found Value = %"); //$NON-NLS-1$ //$NON-NLS-2$
            sbArgs.append( '%');
          } else if (szCode.equalsIgnoreCase( "tname")) { //$NON-NLS-1$
            Trace.logInfo( "AbstractSession:launchApplication", "Found Value = " + m_szTdName); //$NON-NLS-1$ //$NON-NLS-2$
            sbArgs.append( m_szTdName);
          } else {
            for (final Iterator iter = args.entrySet().iterator(); iter.hasNext();) {
              final Map.Entry me = (Map.Entry) iter.next();
              if (szCode.equalsIgnoreCase( (String) me.getKey())) {
                Trace.logInfo( "AbstractSession:launchApplication", "Found Value = " + me.getValue());//$NON-NLS-1$ //$NON-NLS-2$
                sbArgs.append( me.getValue());
              }
            }
          }
        } else {
          sbCode.append( ch);
        }
      } else if (ch == '%') {
        bCode = true;
        sbCode.setLength( 0);
      } else {
        sbArgs.append( ch);
      }
    }
    // Single-element arrays let the execution thread report back; abSuccess starts true and the
    // thread clears it at the first failure it sees.
    final boolean[] abSuccess = { true};
    final boolean[] abLaunchDefault = { false};
    final int[] exitCode = { Integer.MAX_VALUE};
    Trace.logInfo( "AbstractSession:launchApplication", "Launching '" + m_szCmdName + "' with Args '" + sbArgs.toString() + "' on console: " + m_bCmdConsole); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    // The thread holds this lock while a failure dialog is open, and the caller also locks it, so
    // the caller reads abLaunchDefault only after the user answers.
    final Object dialogLock = new Object();
    final Thread thr = new Thread( "Execution thread") { //$NON-NLS-1$
          /**
           * {@inheritDoc}
           *
           * @see java.lang.Thread#run()
           */
          public void run() {
            try {
              int nExit;
              // A nonzero exit code counts as a failure, and the dialog asks whether to fall back
              // to the built-in viewer.
              nExit = ExecuteCmd.execute( m_szCmdName, sbArgs.toString(), m_bCmdConsole, false);
              if (nExit != 0) {
                // A failure is reported only while abSuccess is still true; the caller clears it
                // after its 500 ms wait, so later failures show no dialog.
                if (abSuccess[0]) {
                  abSuccess[0] = false;
                  Trace.logError( "AbstractSession:launchApplication", "Launch Failed with Exit Code " + nExit); //$NON-NLS-1$ //$NON-NLS-2$
                  synchronized (dialogLock) {
                    if (ThirdPartyTelnet.showMessage( JOptionPane.QUESTION_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { m_szTdName}), ThirdPartyTelnet.getResourceString( "session.launch.exit", //$NON-NLS-1$ //$NON-NLS-2$
                        new String[] { m_szCmdName, sbArgs.toString(), "" + nExit})) == JOptionPane.YES_OPTION) { //$NON-NLS-1$
                      abLaunchDefault[0] = true;
                    }
                  }
                }
              }
            } catch (final ExceptionFileNotFound efnf) {
              // Each exception type picks its own message key, and the handling otherwise matches
              // the exit-code case.
              if (abSuccess[0]) {
                abSuccess[0] = false;
                Trace.logError( "AbstractSession:launchApplication", "Launch Failed with Throwable", efnf); //$NON-NLS-1$ //$NON-NLS-2$
                synchronized (dialogLock) {
                  if (ThirdPartyTelnet.showMessage( JOptionPane.QUESTION_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { m_szTdName}), ThirdPartyTelnet.getResourceString( "session.launch.notfound", //$NON-NLS-1$ //$NON-NLS-2$
                      new String[] { m_szCmdName, sbArgs.toString()})) == JOptionPane.YES_OPTION) {
                    abLaunchDefault[0] = true;
                  }
                }
              }
            } catch (final ExceptionNotAFile enaf) {
              if (abSuccess[0]) {
                abSuccess[0] = false;
                Trace.logError( "AbstractSession:launchApplication", "Launch Failed with Throwable", enaf); //$NON-NLS-1$ //$NON-NLS-2$
                synchronized (dialogLock) {
                  if (ThirdPartyTelnet.showMessage( JOptionPane.QUESTION_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { m_szTdName}), ThirdPartyTelnet.getResourceString( "session.launch.notfile", //$NON-NLS-1$ //$NON-NLS-2$
                      new String[] { m_szCmdName, sbArgs.toString()})) == JOptionPane.YES_OPTION) {
                    abLaunchDefault[0] = true;
                  }
                }
              }
            } catch (final ExceptionFileNotReadable efnr) {
              if (abSuccess[0]) {
                abSuccess[0] = false;
                Trace.logError( "AbstractSession:launchApplication", "Launch Failed with Throwable", efnr); //$NON-NLS-1$ //$NON-NLS-2$
                synchronized (dialogLock) {
                  if (ThirdPartyTelnet.showMessage( JOptionPane.QUESTION_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { m_szTdName}), ThirdPartyTelnet.getResourceString( "session.launch.notreadable", //$NON-NLS-1$ //$NON-NLS-2$
                      new String[] { m_szCmdName, sbArgs.toString()})) == JOptionPane.YES_OPTION) {
                    abLaunchDefault[0] = true;
                  }
                }
              }
            } catch (final Throwable thr) {
              // Any other Throwable includes its localized message in the dialog.
              if (abSuccess[0]) {
                abSuccess[0] = false;
                Trace.logError( "AbstractSession:launchApplication", "Launch Failed with Throwable", thr); //$NON-NLS-1$ //$NON-NLS-2$
                synchronized (dialogLock) {
                  if (ThirdPartyTelnet.showMessage( JOptionPane.QUESTION_MESSAGE, ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { m_szTdName}), ThirdPartyTelnet.getResourceString( "session.launch.exception", //$NON-NLS-1$ //$NON-NLS-2$
                      new String[] { m_szCmdName, sbArgs.toString(), thr.getLocalizedMessage()})) == JOptionPane.YES_OPTION) {
                    abLaunchDefault[0] = true;
                  }
                }
              }
            }
          }
        };
    thr.start();
    try {
      // The launch is judged only by the first 500 ms, and a failure reported within that window
      // makes this method return false.
      Thread.sleep( 500);
    } catch (final Exception e) {
      // nothing we can do.
    }
    final boolean bTmp = abSuccess[0];
    // Clearing abSuccess stops the thread from reporting failures that arrive later.
    abSuccess[0] = false;
    if (!bTmp) {
      // Waits for any open failure dialog, then starts the built-in viewer if the user answered
      // Yes.
      synchronized (dialogLock) {
        if (abLaunchDefault[0]) {
          useDefaultClient();
        }
      }
    }
    return bTmp;
  }

  /**
   *
   * @return <code>String</code> the name of the TD
   */
  protected String getName() {
    return m_szTdName;
  }

  void alert() {
    // The alert runs on its own thread, so the caller does not wait for the dialog.
    new Thread( new Runnable() {
          /**
           * {@inheritDoc}
           *
           * @see java.lang.Runnable#run()
           */
          public void run() {
            ThirdPartyTelnet.showMessage( JOptionPane.INFORMATION_MESSAGE,
                ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { m_szTdName}), ThirdPartyTelnet.getResourceString( "session.launch.alert", //$NON-NLS-1$ //$NON-NLS-2$
                    new String[] { m_szTdName}));
          }
        }, "Alert").start(); //$NON-NLS-1$
  }

  /**
   *
   * @param ss <code>SessionStatus</code>
   * @return <code>String</code>
   */
  protected static String getSessionStatusMessage(final SessionStatus ss) {
    // A null status maps to the key "session.status.null"; otherwise the status code picks the
    // key, so code 3 reads "session.status.3".
    if (ss == null) {
      return ThirdPartyTelnet.getResourceString( "session.status.null", null); //$NON-NLS-1$
    }
    return ThirdPartyTelnet.getResourceString( "session.status." + ss.getSessionStatusCode(), null); //$NON-NLS-1$
  }

  /**
   *
   * @param szUrl <code>String</code>
   * @param szCert <code>String</code>
   * @param szType <code>String</code>
   * @param szCmd <code>String</code>
   * @throws VerificationException only on user disapproval
   */
  private void verifyApplication(final String szUrl, final String szCert,
      final String szType, final String szCmd) throws VerificationException {
    String szPath = CFG_PATH_UNIX;
    // The Windows directory is used only when the lowercased os.name starts with "windows "; every
    // other value uses the Unix path.
    if (System.getProperty( "os.name").toLowerCase().startsWith( "windows ")) { //$NON-NLS-1$ //$NON-NLS-2$
      szPath = CFG_PATH_WIN32;
    }
    final Properties props = new Properties();
    final File fDir = new File( szPath);
    final File fFile = new File( fDir, CFG_FILE_NAME);
    // When the file is missing or fails to load, props stays empty and the user is prompted.
    if (fFile.exists()) {
      FileInputStream fis = null;
      try {
        fis = new FileInputStream( fFile);
        props.load( fis);
      } catch (final IOException ioe) {
        // doesn't really matter
      } finally {
        try {
          fis.close();
        } catch (final Exception e) {
          // nothing we can do
        }
      }
    }
    // now check for an approved viewer entry
    boolean bPrompt = true;
    int nSaveIdx = 0;
    // An entry matches when its cert or URL equals the request and its type matches; it is reused,
    // and the prompt appears only if its stored command differs. Each entry whose cert and URL
    // both differ moves nSaveIdx past its index, so entries 0 and 2 give 3. A url. key with a
    // non-numeric suffix throws NumberFormatException.
    for (final Iterator iter = props.keySet().iterator(); iter.hasNext();) {
      final String szKey = (String) iter.next();
      if (szKey.startsWith( "url.")) { //$NON-NLS-1$
        final int nIdx = Integer.parseInt( szKey.substring( 4));
        final String szSavedUrl = props.getProperty( "url." + nIdx, ""); //$NON-NLS-1$ //$NON-NLS-2$
        final String szSavedCert = props.getProperty( "cert." + nIdx, ""); //$NON-NLS-1$ //$NON-NLS-2$
        final String szSavedType = props.getProperty( "type." + nIdx, ""); //$NON-NLS-1$ //$NON-NLS-2$
        final String szSavedCmd = props.getProperty( "cmd." + nIdx, ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (szSavedCert.equals( szCert) || szSavedUrl.equals( szUrl)) {
          if (szSavedType.equals( szType)) {
            nSaveIdx = nIdx;
            bPrompt = !szSavedCmd.equals( szCmd);
            break;
          }
        } else {
          if (nIdx >= nSaveIdx) {
            nSaveIdx = nIdx + 1;
          }
        }
      }
    }
    if (bPrompt) {
      // Only an explicit No rejects the command; any other answer proceeds and stores the entry.
      if (ThirdPartyTelnet.showMessage( JOptionPane.WARNING_MESSAGE,
          ThirdPartyTelnet.getResourceString( "session.viewer", new String[] { m_szTdName}), ThirdPartyTelnet.getResourceString( "session.launch.verifyapplication", //$NON-NLS-1$ //$NON-NLS-2$
              new String[] { szCmd})) == JOptionPane.NO_OPTION) {
        throw new VerificationException();
      }
    }
    // The directory is created so the approval can be saved, and the file is rewritten even when
    // no prompt was shown.
    if (!fDir.exists()) {
      fDir.mkdirs();
    }
    // Writes the approval at the matched index, replacing its command, or at the next index past
    // the other entries.
    props.setProperty( "url." + nSaveIdx, szUrl); //$NON-NLS-1$
    props.setProperty( "cert." + nSaveIdx, szCert); //$NON-NLS-1$
    props.setProperty( "type." + nSaveIdx, szType); //$NON-NLS-1$
    props.setProperty( "cmd." + nSaveIdx, szCmd); //$NON-NLS-1$
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream( fFile);
      // If the write fails, it is ignored and the approval is not stored, so the same command
      // prompts again next time.
      props.store( fos, "Approved Third Party Viewers"); //$NON-NLS-1$
    } catch (final IOException ioe) {

    } finally {
      try {
        fos.close();
      } catch (final Exception e) {
        // nothing we can do
      }
    }
  }

  /**
   * This exception is only thrown when the user does not approve a new
   * application from a device.
   */
  protected class VerificationException extends Exception {
    // no body
  }

  /**
   * Signals that construction stopped in favour of the built-in viewer, which has already been
   * launched.
   */
  static class DefaultClientException extends RuntimeException {
    // no body
  }
}
