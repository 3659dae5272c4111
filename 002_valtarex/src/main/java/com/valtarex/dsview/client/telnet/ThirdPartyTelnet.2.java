/*
 * Launches and tracks telnet, serial and SSH viewer sessions for one process, and accepts later
 * launch or kill requests over a loopback socket. main builds a key=value context from arguments
 * or a launch file, starts a SessionListener that writes its port to a file, then launches the
 * first session. Each later connection gets a SessionHandler thread that matches a
 * session-ID-prefixed command, replies, then launches another session or kills everything and
 * exits. The singleton's non-daemon idle monitor exits the JVM once no sessions, handlers or
 * dialogs have existed for MAX_IDLE_TIME. m_sessions is the shared lock for the session map and
 * the handler set.
 */
package com.valtarex.dsview.client.telnet;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.OS;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * the ThirdPartyTelnet class is responsible for launching telnet, serial or SSH sessions.
 */
public class ThirdPartyTelnet implements Runnable {
    /**
     * Idle timeout in milliseconds, overridable by the system property named after this class plus
     * ".MAX_IDLE_TIME"; the default 240000 is four minutes.
     */
    private static final long MAX_IDLE_TIME = Long.getLong(ThirdPartyTelnet.class.getName() + ".MAX_IDLE_TIME",
            240000);

    /**
     * Set on the first showMessage call so the look and feel is installed only once.
     */
    private static volatile boolean m_bSwingInit = false;
    /**
     * Created during class initialization, so the idle monitor thread starts as soon as the class
     * is loaded, before main's body runs.
     */
    static final ThirdPartyTelnet INSTANCE = new ThirdPartyTelnet();
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("com.valtarex.dsview.client.telnet.resources");
    /**
     * Maps session ID to AbstractSession; its monitor also guards m_handlers and the idle check in
     * run.
     */
    private Map m_sessions = new HashMap();
    /**
     * Handlers still processing a request; while it is non-empty the idle monitor keeps resetting
     * its timer.
     */
    private Set m_handlers = new HashSet();

    private static final Object DIALOG_LOCK = new Object();
    /**
     * Number of dialogs currently shown by showMessage, guarded by DIALOG_LOCK; any nonzero count
     * blocks the idle exit.
     */
    private static int m_nDialogs = 0;

    /**
     * Creates an instance for use. Also initializes the Idle Detection Thread.
     */
    private ThirdPartyTelnet() {
        Thread idleMonitor = new Thread(this, "Idle Monitor");
        idleMonitor.setPriority(Thread.MIN_PRIORITY);
        // Non-daemon, so the JVM stays alive after main returns; the process ends only through
        // System.exit.
        idleMonitor.setDaemon(false);
        idleMonitor.start();
    }

    /**
     * Fully shuts down the ThidPartyTelnet by closing all session and the JVM.
     */
    private void killAllSessions() {
        Trace.logInfo("ThirdPartyTelnet:killAllSessions", "Killing Sessions");
        // Holding the lock through every kill and the pause makes trackSession, clearSession, new
        // handlers and the idle monitor wait until the process exits.
        synchronized (m_sessions) {
            if (m_sessions.size() > 0) {
                Iterator iter = m_sessions.values().iterator();
                while (iter.hasNext()) {
                    AbstractSession sess = (AbstractSession) iter.next();
                    sess.kill();
                }
                Trace.logInfo("ThirdPartyTelnet:killAllSessions", "Pausing to allow logging");
                try {
                    // The two-second pause only happens when at least one session was tracked.
                    Thread.sleep(2000);
                }
                catch (Exception e) { /* Ignore */ }
            }
        }
        Trace.logInfo("ThirdPartyTelnet:killAllSessions", "CLosing Default Viewer");
        ValtarexViewerHelper.killAll();
        Trace.logInfo("ThirdPartyTelnet:killAllSessions", "Exiting VM");
        // Always ends the JVM with status 0, so this method never returns to its caller.
        System.exit(0);
    }

    /**
     * Creates a session from the provided context.
     * @param args: the context of the session to create.
     */
    private void launchSession(Map args) {
        // Sessions are keyed by the "tdid" argument; the same key is used by trackSession and
        // clearSession.
        String szSessionId = (String) args.get("tdid");
        Trace.logInfo("ThirdPartyTelnet:launchSession", "Launching Session with ID: " + szSessionId);
        if (szSessionId == null) {
            /* null sid/tdid, cannot be tracked, so its an error */
            showMessage(JOptionPane.ERROR_MESSAGE, getResourceString("session.viewer",
                        new String[] {(String) args.get("name")}),
                    getResourceString("session.launch.noid", new String[] {}));
            return;
        }
        /* Make sure we've not already launched the sesson (or bring to front) */
        if (ValtarexViewerHelper.focusWindow(szSessionId)) {
            return;
        }
        AbstractSession sess;
        // This method never adds the new session to m_sessions; entries appear only through
        // trackSession.
        synchronized (m_sessions) {
            sess = (AbstractSession) m_sessions.get(szSessionId);
            if (sess != null) {
                Trace.logInfo("ThirdPartyTelnet:launchSession", "Session already exists.. Alerting");
                /* Already running, just alert that it exists */
                sess.alert();
            }
            else {
                String szType = (String) args.get("viewerType");
                Trace.logInfo("ThirdPartyTelnet:launchSession", "Launching Session of type: " + szType);
                // The type match ignores case, so "SSH", "ssh" and "serial" all create a
                // SerialSession. A constructor failure is discarded, leaving sess null with no
                // dialog.
                if (szType.equalsIgnoreCase("telnet")) {
                    try {
                        sess = new TelnetSession(szSessionId, args);
                    }
                    catch (Throwable thr) { /* Ignore */ }
                }
                else if (szType.equalsIgnoreCase("serial") || szType.equalsIgnoreCase("ssh")) {
                    try {
                        sess = new SerialSession(szSessionId, args);
                    }
                    catch (Throwable thr) { /* Ignore */ }
                }
                else {
                    // showMessage blocks until the dialog closes, and it runs here while
                    // m_sessions is held, so other users of that lock wait meanwhile.
                    Trace.logError("ThirdPartyTelnet:launchSession", "Unknown type of session: " + szType);
                    showMessage(JOptionPane.ERROR_MESSAGE, getResourceString("session.viewer",
                                new String[] {(String) args.get("name")}),
                            getResourceString("session.launch.badtype", new String[] { szType }));
                }
            }
        }
    }

    /**
     * Adds a started session to the "tracking" list (so only maintained ones exist).
     * @param szSessionId the ID of the session begin tracked.
     * @param session the Session being tracked.
     */
    void trackSession(String szSessionId, AbstractSession session) {
        Trace.logInfo("ThirdPartyTelnet:trackSession", "Tracking Session " + szSessionId);
        synchronized (m_sessions) {
            m_sessions.put(szSessionId, session);
        }
    }

    /**
     * Reads the arguments (context) from an arguments file.
     * @param szFilename the file to read context form.
     * @return the (possibly empty or null) context for the session.
     */
    static Map readArgumentsFile(String szFilename) {
        // Reads Java properties syntax; any exception, including a null file name, is printed and
        // yields null, which main treats as "keep the command-line map".
        Properties properties = new Properties();
        try {
            System.out.println("Reading Arguments from launch file " + szFilename);
            FileReader fstream = new FileReader(szFilename);
            BufferedReader in = new BufferedReader(fstream);
            properties.load(in);
            in.close();
            System.out.println("Loaded properties from launch file ");
            // Properties is a Hashtable of objects; the raw cast copies every entry into a new
            // HashMap.
            Map<String, String> map = new HashMap<String, String>((Map) properties);
            Set propertySet = map.entrySet();
            for (Object o : propertySet) {
                Map.Entry entry = (Map.Entry) o;
            }

            return map;
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Clears a session from the "tracking list".
     * @param szSessionId the ID of the session to stop tracking.
     */
    void clearSession(String szSessionId) {
        Trace.logInfo("ThirdPartyTelnet:clearSession", "Clearing Session " + szSessionId);
        synchronized (m_sessions) {
            m_sessions.remove(szSessionId);
        }
    }

    /**
     * Starts a SessionListener to listen for Launch or KillALl requests.
     * @param szFileName the Listener should drop its port number in.
     * @param szSessionId the Session ID for which sessions can be launched/
     */
    private void startSessionListener(String szFileName, String szSessionId) {
        // The listener starts its own thread in its constructor, so the instance need not be kept.
        new SessionListener(szFileName, szSessionId);
    }

    /**
     * Monitors to ensure the JRE is termianted when there is no activity.
     */
    @Override
    public void run() {
        // lLastNonZero is refreshed on every poll where a session or handler exists. Once both are
        // empty, exit needs more than MAX_IDLE_TIME since then, no dialog, and nothing active in
        // the viewer helper. A dialog does not refresh the timer. So if a dialog stays open past
        // the timeout, the exit happens on the first poll after it closes. With defaults and the
        // last session cleared at 0 ms, exit comes at the first poll after 240000 ms.
        try {
            long lLastNonZero = System.currentTimeMillis();
            while (true) {
                synchronized (m_sessions) {
                    if (m_sessions.size() == 0 && m_handlers.size() == 0) {
                        int nDialogs;
                        // Every nested locking in this class takes m_sessions before DIALOG_LOCK,
                        // including showMessage called from launchSession.
                        synchronized (DIALOG_LOCK) {
                            nDialogs = m_nDialogs;
                        }
                        if (System.currentTimeMillis() - lLastNonZero > MAX_IDLE_TIME && nDialogs == 0 &&
                                !ValtarexViewerHelper.hasAnyActive()) {
                            Trace.logInfo("ThirdPartyTelnet:run", "Idle over MAX_IDLE_TIME, terminating");
                            System.exit(0);
                        }
                    }
                    else {
                        lLastNonZero = System.currentTimeMillis();
                    }
                }
                // Poll every 100ms
                try {
                    Thread.sleep(100);
                }
                catch (InterruptedException ie) { /* Ignore */ }
            }
        }
        catch (Throwable thr) {
            // Any unexpected error ends the process with status 1, so it never runs on without the
            // idle check.
            try {
                Trace.logInfo("ThirdPartyTelnet:run", "Error in IDLE thread! Exiting Prematurely!");
            }
            catch (Throwable thr2) { /* Ignore */ }
            System.exit(1);
        }
    }

    /**
     * Listens for requests from DSView.
     */
    private class SessionListener implements Runnable {
        /**
         * These indices select entries in both arrays and are the values determineCommand returns.
         */
        private static final int LAUNCH_IDX = 0;
        private static final int KILL_IDX = 1;
        private final byte[][] m_abyRequests = new byte[2][];
        /**
         * A null response means the command gets no reply on the socket.
         */
        private final byte[][] m_abyResponses = new byte[2][];
        private final String m_szFileName;

        public SessionListener(String szFileName, String szSessionId) {
            try {
                // Each request is the session ID followed by fixed text. With sid "7" the launch
                // prefix is "7DSVIEW LAUNCH SESSION ", including the trailing space; the key=value
                // body follows it.
                m_abyRequests[LAUNCH_IDX] = (szSessionId + "DSVIEW LAUNCH SESSION ").getBytes("utf-8");
                m_abyResponses[LAUNCH_IDX] = (szSessionId + "DSVIEW SESSION LAUNCHING\r\n").getBytes("utf-8");
                m_abyRequests[KILL_IDX] = (szSessionId + "CLOSE OPEN SESSIONS").getBytes("utf-8");
                m_abyResponses[KILL_IDX] = null;
            }
            catch (UnsupportedEncodingException uee) {
                // Every Java platform must support UTF-8, so this is not expected to happen.
                throw new RuntimeException("UTF-8 not supported?!");
            }
            m_szFileName = szFileName;
            Thread listener = new Thread(this, "SessionListener");
            // Daemon, so the listener never keeps the JVM alive; only the idle monitor and
            // System.exit decide when it ends.
            listener.setDaemon(true);
            listener.setPriority(Thread.MIN_PRIORITY);
            listener.start();
        }

        @Override
        public void run() {
            File tmp = new File(m_szFileName);
            // The port file is removed at normal JVM shutdown, including System.exit.
            tmp.deleteOnExit();
            try {
                /* Open (listen on) socket */
                Trace.logInfo("SessionListener:run", "Opening Socket");
                // Port 0 lets the OS pick a free port; backlog 15; bound to loopback only, so only
                // local processes can connect.
                ServerSocket ss = new ServerSocket(0, 15, InetAddress.getByName("127.0.0.1"));
                Trace.logInfo("SessionListener:run", "Opened Socket on Port " + ss.getLocalPort());
                /* Write port number to the file */
                DataOutputStream dos = new DataOutputStream(new FileOutputStream(tmp));
                // writeInt writes four big-endian bytes, so readers must decode a binary int, not
                // text.
                dos.writeInt(ss.getLocalPort());
                dos.close();
                Trace.logInfo("SessionListener:run", "Wrote Port Nubmer to " + m_szFileName);
                /* Now just keep listening */
                Trace.logInfo("SessionListener:run", "Accepting Sockets");
                while (true) {
                    // Each accepted socket gets a handler that starts its own thread; the loop
                    // ends only on an IOException, after which no further requests are accepted.
                    new SessionHandler(ss.accept());
                }
            }
            catch (IOException ioe) {
                Trace.logError("SessionListener:run", "Error Accepting Socket!", ioe);
            }
            return;
        }

        /**
         * Handles a request from DSView
         */
        private class SessionHandler implements Runnable {
            private final Socket m_socket;

            /**
             * Spawns a thread to handle the request from DSView.
             * @param socket the Socket to read request from and write response to.
             */
            private SessionHandler(Socket socket) {
                m_socket = socket;
                Trace.logInfo("SessionHandler:<init>", "Spawning Thread");
                Thread handler = new Thread(this, "SessionHandler");
                handler.setDaemon(true);
                handler.setPriority(Thread.MIN_PRIORITY);
                /* Make sure we don't shutdown before the handler is started */
                synchronized (m_sessions) {
                    handler.start();
                    m_handlers.add(this);
                }
            }

            /**
             * Determines what command was requested by DSView.
             * Methodology: perform a state machine matching (string) and if all return false (didn't match)
             * then it is an error. 
             * @param is the Input Stream from which to read the request.
             * @return the index of the command from m_abyRequests.
             * @throws IOException on error reading from the stream.
             */
            private int determineCommand(InputStream is) throws IOException {
                // Matches all request prefixes at once, one byte at a time, and drops a candidate
                // on its first mismatching byte. It returns as soon as a surviving candidate's
                // last byte matches, so exactly the prefix is consumed and the body stays in the
                // stream. Example with sid "7" and "7CLOSE OPEN SESSIONS": both match '7', launch
                // drops at 'C', kill returns 1 after byte 20. A surviving candidate has not yet
                // completed, so nOff stays within its bounds.
                Trace.logInfo("SessionHandler:determineCommand", "Determining Command");
                boolean[] abMatch = new boolean[m_abyRequests.length];
                Arrays.fill(abMatch, true);
                int nOff = 0;
                boolean bSomeMatch = true;
                while (bSomeMatch) {
                    bSomeMatch = false;
                    int nNextByte = is.read();
                    // End of stream before any prefix completes yields -1.
                    if (nNextByte == -1) {
                        break;
                    }
                    for (int nIdx = 0; nIdx < abMatch.length; nIdx++) {
                        if (abMatch[nIdx]) {
                            if (m_abyRequests[nIdx][nOff] == nNextByte) {
                                if (nOff + 1 == m_abyRequests[nIdx].length) {
                                    Trace.logInfo("SessionHandler:determineCommand", "Matched Command " + nIdx);
                                    return nIdx;
                                }
                                bSomeMatch = true;
                            }
                            else {
                                abMatch[nIdx] = false;
                            }
                        }
                    }
                    ++nOff;
                }
                Trace.logInfo("SessionHandler:determineCommand", "Matched no command");
                /* No command matched */
                return -1;
            }

            /**
             * Reads all remaining data from the InputStream
             * @param is the InputStream to read from.
             * @return the remained data in a byte array.
             */
            private byte[] readRemaining(InputStream is) {
                // Reads until end of stream. An IOException, including the one-second socket
                // timeout, stops reading and returns what was gathered. So the body ends when the
                // client closes its output or is silent for a second.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                try {
                    int nRead = is.read(buff);
                    while (nRead != -1) {
                        baos.write(buff, 0, nRead);
                        nRead = is.read(buff);
                    }
                }
                catch (IOException ioe) { /* Ignore */ }
                return baos.toByteArray();
            }

            /**
             * Handles a matched command.
             * @param nCmd the commend to handle, (LAUNCH or KILL).
             * @param is the InputStream to read remaining parameters from.
             */
            private void handleCommand(int nCmd, InputStream is) {
                switch (nCmd) {
                        case LAUNCH_IDX:
                            Trace.logInfo("SessionHandler:handleCommand", "Handling Launch");
                            /* All lines are key=value pairs (build context) */
                            Map map = new HashMap();
                            try {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(
                                        new ByteArrayInputStream(readRemaining(is)), "utf-8"));
                                String szLine = reader.readLine();
                                while (szLine != null) {
                                    if (szLine.length() > 0) {
                                        // Splits at the first '=' only: "name=a=b" gives key
                                        // "name" and value "a=b". Lines with no '=' are skipped.
                                        String[] aszPair = szLine.split("=", 2);
                                        if (aszPair.length == 2) {
                                            map.put(aszPair[0], aszPair[1]);
                                        }
                                    }
                                    szLine = reader.readLine();
                                }
                            }
                            catch (IOException ioe) { /* Ignore */ }
                            // If "certfid" names a file, its first line is added as
                            // "httpsCertificate"; an unreadable or empty file adds nothing.
                            String szHttpsCertFile = (String)map.get("certfid");
                            String szHttpsCert = null;
                            if (szHttpsCertFile != null) {
                                System.out.println("SessionHandler:handleCommand: httpsCertificate was passed in a file");
                                szHttpsCert = readCertFromFile(szHttpsCertFile);
                                if (szHttpsCert != null) {
                                    map.put("httpsCertificate", szHttpsCert);
                                }
                            }
                            Trace.logInfo("SessionHandler:handleCommand", "Launching Session with Args: " + map);
                            // Runs on this handler thread while it is still in m_handlers, so the
                            // idle monitor cannot exit during the launch.
                            launchSession(map);
                            break;
                        case KILL_IDX:
                            Trace.logInfo("SessionHandler:handleCommand", "Handling Kill All");
                            // killAllSessions exits the JVM, so the finally block in run is not
                            // reached.
                            killAllSessions();
                            break;
                        default:
                            // do nothing
                            break;
                }
            }

            /**
             * Performs the main logic for handling the request.
             */
            @Override
            public void run() {
                try {
                    // Bounds every blocking read to one second; a timeout in determineCommand
                    // lands in the IOException catch below.
                    m_socket.setSoTimeout(1000);
                    InputStream is = new BufferedInputStream(m_socket.getInputStream());
                    int nCmd = determineCommand(is);
                    /* Write response (if any) */
                    if (nCmd != -1 && m_abyResponses[nCmd] != null) {
                        m_socket.getOutputStream().write(m_abyResponses[nCmd]);
                    }
                    handleCommand(nCmd, is);
                }
                catch (IOException ioe) {
                    Trace.logError("SocketHandler:run", "Error Accessing Socket", ioe);
                }
                finally {
                    // The handler is removed before the socket closes, letting the idle timer
                    // restart once no work remains.
                    synchronized (m_sessions) {
                        m_handlers.remove(this);
                    }
                    try {
                        m_socket.close();
                    }
                    catch (IOException ioe) { /* Ignore */ }
                }
            }
        }
    }

    /**
     * Main method for starting the ThirdPartyTelnet.
     * @param args: the arguments for the session to launch.
     */
    public static void main(String[] args) {
        System.out.println("For Tracing Place 'trace.properties' in: '" + System.getProperty("user.dir") + "'");
        Trace.startLogging(null);
        // If a readable launch file is named by "launchFileId", its map replaces the command-line
        // map entirely rather than merging with it.
        Map map = buildMap(args);
        String szArgumentsFileId = (String)map.get("launchFileId");
        Map fileMap = readArgumentsFile(szArgumentsFileId);
        if (fileMap != null) {
            map = fileMap;
        }
        String szHttpsCertFile = (String)map.get("certfid");
        String szHttpsCert = null;
        if (szHttpsCertFile != null) {
            System.out.println("ThirdPartyTelnet: httpsCertificate was passed in a file");
            szHttpsCert = readCertFromFile(szHttpsCertFile);
            if (szHttpsCert != null) {
                map.put("httpsCertificate", szHttpsCert);
            }
        }
        // The listener is started with "fid" and "sid" before the first launch, so the port file
        // and the request prefixes exist while the first session opens.
        INSTANCE.startSessionListener((String) map.get("fid"), (String) map.get("sid"));
        Trace.logInfo("ThridPartyTelnet:main", "Launching Session with Args: " + map);
        // main returns after this; the non-daemon idle monitor keeps the JVM running.
        INSTANCE.launchSession(map);
    }

    private static Map buildMap(String[] aszArgs) {
        Map ret = new HashMap();
        for (int nIdx = 0; nIdx < aszArgs.length; ++nIdx) {
            // Splits each argument at the first '=': "name=x=y" maps "name" to "x=y". A repeated
            // key keeps its last value.
            String[] aszPair = aszArgs[nIdx].split("=", 2);
            ret.put(aszPair[0], aszPair[1]);
        }
        return ret;
    }

    /**
     * Returns only the first line of the file, or null if the file is empty or cannot be read;
     * errors are reported on stderr.
     */
    public static String readCertFromFile(String szFileId) {
        String szHttpsCert = null;
        try {
            FileReader fstream = new FileReader(szFileId);
            BufferedReader in = new BufferedReader(fstream);

            szHttpsCert = in.readLine();
            in.close(); 
        }
        catch (Exception e) {      
            System.err.println("ThirdPartyTelnet: can not read https certificate from file: " + szFileId + ": " + e.getMessage());
        }
        return szHttpsCert;
    }

    static int showMessage(int nType, String szTitle, String szMessage) {
        // Installs the system look and feel on Windows and Metal elsewhere; failures are ignored
        // and the current look and feel stays.
        if (!m_bSwingInit) {
            m_bSwingInit = true;
            try {
                if (OS.isWindows()) {
                    Trace.logInfo("JFrameConsole.main()",
                            "setLookAndFeel=UIManager.getSystemLookAndFeelClassName()");
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                else {
                    Trace.logInfo("JFrameConsole.main()", "setLookAndFeel=javax.swing.plaf.metal.MetalLookAndFeel");
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                }
            }
            catch (Exception e) { /* Ignore */ }
        }
        JOptionPane pane;
        // A question is reworded through the "session.launch.default" resource and shown with an
        // error icon and Yes/No buttons.
        if (nType == JOptionPane.QUESTION_MESSAGE) {
            szMessage = getResourceString("session.launch.default", new String[] { szMessage });
            pane = new JOptionPane(szMessage, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);
        }
        else if (nType == JOptionPane.WARNING_MESSAGE) {
            pane = new JOptionPane(szMessage, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
        }
        else {
            pane = new JOptionPane(szMessage, nType);
        }
        // createDialog returns a modal dialog, so setVisible below blocks until the user closes
        // it.
        final JDialog dialog = pane.createDialog(null, szTitle);
        dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent evt) {
                    dialog.toFront();
                    dialog.requestFocus();
                }
        });
        synchronized (DIALOG_LOCK) {
            // The count stays raised while the dialog is visible and is lowered in finally even if
            // showing fails, so the idle monitor cannot exit under an open dialog.
            ++m_nDialogs;
        }
        try {
            dialog.setVisible(true);
        }
        finally {
            synchronized (DIALOG_LOCK) {
                --m_nDialogs;
            }
        }
        dialog.dispose();
        Integer ret = (Integer) pane.getValue();
        // A null value is reported as 0, the same number JOptionPane uses for YES_OPTION and
        // OK_OPTION.
        if (ret == null) {
            return 0;
        }
        else {
            return ret.intValue();
        }
    }

    static String getResourceString(String szKey, String[] aszParams) {
        // Fallback when the key is missing: "session.launch.noid" becomes "$session.launch.noid$".
        String szValue = "$" + szKey + "$";
        try {
            szValue = RESOURCES.getString(szKey);
        }
        catch (Exception ex) {
            Trace.logError("ThirdPartyTelnet:getResourceString", "Requested Resource NOT Found: " + szKey);
        }

        // Parameters fill MessageFormat placeholders such as {0}; a null or empty array returns
        // the text unformatted, so its braces and quotes stay literal.
        if (aszParams != null && aszParams.length > 0) {
            return MessageFormat.format(szValue, aszParams);
        }

        return szValue;
    }
}
