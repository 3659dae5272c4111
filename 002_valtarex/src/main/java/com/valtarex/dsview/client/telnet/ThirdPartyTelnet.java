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
 * ThirdPartyTelnet
 * 
 * Main method accepts a key/value pair arguments.
 * The launchFileId argument names a file holding the list of arguments
 * used to launch a telnet session, serial session and so on.
 * 
 * fid and sid are used to launch the listener socket which handles either launching
 * additional viewers or closing all viewers.
 * 
 */
public class ThirdPartyTelnet implements Runnable
{
    private static final long MAX_IDLE_TIME = Long.getLong(
        "com.valtarex.dsview.client.telnet.ThirdPartyTelnet.MAX_IDLE_TIME", 4 * 60 * 1000L);

    private static volatile boolean m_bSwingInit = false;

    static final ThirdPartyTelnet INSTANCE = new ThirdPartyTelnet();

    private static final ResourceBundle RESOURCES = ResourceBundle
        .getBundle("com.valtarex.dsview.client.telnet.resources");

    private Map m_sessions = new HashMap();

    private Set m_handlers = new HashSet();

    private static final Object DIALOG_LOCK = new Object();

    private static int m_nDialogs = 0;

    /*
     * Private Constructor - singleton Builds instance variables intiailizes the
     * idle thread
     */
    private ThirdPartyTelnet()
    {
        Thread idleMonitor = new Thread(this, "Idle Monitor");
        idleMonitor.setPriority(Thread.MIN_PRIORITY);
        idleMonitor.setDaemon(false);
        idleMonitor.start();
    }

    /**
     * Tell all open sessions to die, then pause to allow logging.
     * Whack the default viewer, and then exit the vm.
     * 
     * If no active sessions, we skip over to closing the viewer.
     */
    private void killAllSessions()
    {
        Trace.logInfo("ThirdPartyTelnet:killAllSessions", "Killing Sessions");
        synchronized (m_sessions)
        {
            if (m_sessions.size() > 0)
            {
                Iterator iter = m_sessions.values().iterator();
                while (iter.hasNext())
                {
                    AbstractSession sess = (AbstractSession)iter.next();
                    sess.kill();
                }
                // Give the third party telnet server a chance to log
                Trace.logInfo("ThirdPartyTelnet:killAllSessions", "Pausing to allow logging");
                try
                {
                    Thread.sleep(2000L);
                }
                catch (Exception e)
                {
                }
            }
        }
        Trace.logInfo("ThirdPartyTelnet:killAllSessions", "CLosing Default Viewer");
        ValtarexViewerHelper.killAll();
        Trace.logInfo("ThirdPartyTelnet:killAllSessions", "Exiting VM");
        System.exit(0);
    }

    /*
     * creates the session. ( either telnet session or serial session)
     * Precondition: Looks for 'telnet', 'serial' or 'ssh' (case INSENSITIVE);
     * anything else shows an error message.
     * 
     * @param args argument map
     */
    private void launchSession(Map args)
    {
        String szSessionId = (String)args.get("tdid");
        Trace.logInfo("ThirdPartyTelnet:launchSession", "Launching Session with ID: " + szSessionId);
        if (szSessionId == null)
        {
            showMessage(JOptionPane.ERROR_MESSAGE, getResourceString("session.viewer",
                new String[]{
                    (String)args.get("name")
                }), getResourceString("session.launch.noid", new String[]{}));
            return;
        }

        // if a viewer with the same title already exists
        if (ValtarexViewerHelper.focusWindow(szSessionId))
        {
            return;
        }

        synchronized (m_sessions)
        {
            AbstractSession sess = (AbstractSession)m_sessions.get(szSessionId);
            if (sess != null)
            {
                Trace.logInfo("ThirdPartyTelnet:launchSession", "Session already exists.. Alerting");
                sess.alert();
            }
            else
            {
                String szType = (String)args.get("viewerType");
                Trace.logInfo("ThirdPartyTelnet:launchSession", "Launching Session of type: " + szType);
                if (szType.equalsIgnoreCase("telnet"))
                {
                    try
                    {
                        new TelnetSession(szSessionId, args);
                    }
                    catch (Throwable thr)
                    {
                        // handle error - for now we drop on floor
                    }
                }
                else if (szType.equalsIgnoreCase("serial") || szType.equalsIgnoreCase("ssh"))
                {
                    try
                    {
                        new SerialSession(szSessionId, args);
                    }
                    catch (Throwable thr)
                    {
                        // handle error - for now we drop on floor
                    }
                }
                else
                {
                    Trace.logError("ThirdPartyTelnet:launchSession", "Unknown type of session: " + szType);
                    showMessage(JOptionPane.ERROR_MESSAGE, getResourceString("session.viewer",
                        new String[]{
                            (String)args.get("name")
                        }), getResourceString("session.launch.badtype", new String[]{
                        szType
                    }));
                }
            }
        }
    }

    /**
     * Tracks the session by ID Call back invoked on the AbstractSession
     * 
     * @param szSessionId
     * @param session
     */
    void trackSession(String szSessionId, AbstractSession session)
    {
        Trace.logInfo("ThirdPartyTelnet:trackSession", "Tracking Session " + szSessionId);
        synchronized (m_sessions)
        {
            m_sessions.put(szSessionId, session);
        }
    }

    /**
     * Reads in named file as a the new argument source as
     * Properties, transforms to HashMap<String, String>
     * @param szFilename name of file contianing launch 
     * arguments
     * @return the argument map, or null if the file could not be read
     */

    static Map readArgumentsFile(String szFilename)
    {
        Properties properties = new Properties();

        try
        {
            System.out.println("Reading Arguments from launch file " + szFilename);
            FileReader fstream = new FileReader(szFilename);
            BufferedReader in = new BufferedReader(fstream);
            properties.load(in);
            in.close();
            System.out.println("Loaded properties from launch file ");
            Map<String, String> map = new HashMap(properties);
            Set propertySet = map.entrySet();
            for (Object o : propertySet)
            {
                Map.Entry entry = (Map.Entry)o;
            }
            return map;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }

        return null;

    }

    /**
     * Clears the session by ID Call back invoked on the AbstractSession
     * 
     * @param szSessionId
     */
    void clearSession(String szSessionId)
    {
        Trace.logInfo("ThirdPartyTelnet:clearSession", "Clearing Session " + szSessionId);
        synchronized (m_sessions)
        {
            m_sessions.remove(szSessionId);
        }
    }

    /*
     * Starts internal session listener, which handles requests for additional
     * viewer launch, or closing all open viewers.
     * Precondition: file name and session IDs are non-null strings.
     * 
     * @param szFileName Name of File
     * 
     * @param szSessionId
     */
    private void startSessionListener(String szFileName, String szSessionId)
    {
        new SessionListener(szFileName, szSessionId);
    }

    /**
     * Method which checks for exit condition - called by IdleThread
     */
    public void run()
    {
        try
        {
            long lLastNonZero = System.currentTimeMillis();

            while (true)
            {
                synchronized (m_sessions)
                {
                    if (m_sessions.size() != 0 || m_handlers.size() != 0)
                    {
                        lLastNonZero = System.currentTimeMillis();
                    }
                    else
                    {
                        int nDialogs;
                        synchronized (DIALOG_LOCK)
                        {
                            nDialogs = m_nDialogs;
                        }
                        if (System.currentTimeMillis() - lLastNonZero > MAX_IDLE_TIME
                            && nDialogs == 0 && !ValtarexViewerHelper.hasAnyActive())
                        {
                            Trace.logInfo("ThirdPartyTelnet:run", "Idle over MAX_IDLE_TIME, terminating");
                            System.exit(0);
                        }
                    }
                }
                try
                {
                    Thread.sleep(100L);
                }
                catch (InterruptedException ie)
                {
                    // ignore
                }
            }
        }
        catch (Throwable thr)
        {
            try
            {
                Trace.logInfo("ThirdPartyTelnet:run", "Error in IDLE thread! Exiting Prematurely!");
            }
            catch (Throwable thr2)
            {
            }
            System.exit(1);
        }
    }

    /*
     * Inner class to accept session requests from new threads
     */
    private class SessionListener implements Runnable
    {
        private static final int LAUNCH_IDX = 0;

        private static final int KILL_IDX = 1;

        private final byte[][] m_abyRequests = new byte[2][];

        private final byte[][] m_abyResponses = new byte[2][];

        private final String m_szFileName;

        /*
         * Constructor
         * 
         * @param szFileName File Name
         * 
         * @param szSessionId Session ID
         */
        public SessionListener(String szFileName, String szSessionId)
        {
            try
            {
                m_abyRequests[LAUNCH_IDX] = (szSessionId + "DSVIEW LAUNCH SESSION ").getBytes("utf-8");
                m_abyResponses[LAUNCH_IDX] = (szSessionId + "DSVIEW SESSION LAUNCHING\r\n").getBytes("utf-8");
                m_abyRequests[KILL_IDX] = (szSessionId + "CLOSE OPEN SESSIONS").getBytes("utf-8");
                m_abyResponses[KILL_IDX] = null;
            }
            catch (UnsupportedEncodingException uee)
            {
                throw new RuntimeException("UTF-8 not supported?!");
            }
            m_szFileName = szFileName;
            Thread listener = new Thread(this, "SessionListener");
            listener.setDaemon(true);
            listener.setPriority(Thread.MIN_PRIORITY);
            listener.start();
        }

        /**
         * Opens a local server socket, writes its port number to the file and
         * creates a new thread of SessionHandler for each accepted connection
         */
        public void run()
        {
            File tmp = new File(m_szFileName);
            tmp.deleteOnExit();
            try
            {
                Trace.logInfo("SessionListener:run", "Opening Socket");
                ServerSocket ss = new ServerSocket(0, 15, InetAddress.getByName("127.0.0.1"));
                Trace.logInfo("SessionListener:run", "Opened Socket on Port " + ss.getLocalPort());
                DataOutputStream dos = new DataOutputStream(new FileOutputStream(tmp));
                dos.writeInt(ss.getLocalPort());
                dos.close();
                Trace.logInfo("SessionListener:run", "Wrote Port Nubmer to " + m_szFileName);
                Trace.logInfo("SessionListener:run", "Accepting Sockets");
                while (true)
                {
                    new SessionHandler(ss.accept());
                }
            }
            catch (IOException ioe)
            {
                Trace.logError("SessionListener:run", "Error Accepting Socket!", ioe);
            }
        }

        /*
         * Class to handle additional requests
         */
        private class SessionHandler implements Runnable
        {
            private final Socket m_socket;

            private SessionHandler(Socket socket)
            {
                m_socket = socket;
                Trace.logInfo("SessionHandler:<init>", "Spawning Thread");
                Thread handler = new Thread(this, "SessionHandler");
                handler.setDaemon(true);
                handler.setPriority(Thread.MIN_PRIORITY);
                synchronized (m_sessions)
                {
                    handler.start();
                    m_handlers.add(this);
                }
            }

            /*
             * Search for first request which matches fully
             */
            private int determineCommand(InputStream is) throws IOException
            {
                Trace.logInfo("SessionHandler:determineCommand", "Determining Command");
                boolean[] abMatch = new boolean[m_abyRequests.length];
                Arrays.fill(abMatch, true);
                int nOff = 0;
                boolean bSomeMatch = true;
                while (bSomeMatch)
                {
                    bSomeMatch = false;
                    int nNextByte = is.read();
                    if (nNextByte == -1)
                        break;
                    for (int nIdx = 0; nIdx < abMatch.length; ++nIdx)
                    {
                        if (abMatch[nIdx])
                        {
                            if (m_abyRequests[nIdx][nOff] == nNextByte)
                            {
                                if (nOff + 1 == m_abyRequests[nIdx].length)
                                {
                                    Trace.logInfo("SessionHandler:determineCommand", "Matched Command " + nIdx);
                                    return nIdx;
                                }

                                bSomeMatch = true;
                            }
                            else
                                abMatch[nIdx] = false;
                        }
                    }
                    ++nOff;
                }
                Trace.logInfo("SessionHandler:determineCommand", "Matched no command");
                return -1;
            }

            /**
             * Capture all remaining content from stream
             * In our case, Key Value pairs used to launch
             * an actual viewer
             * 
             * @param is stream to read from
             * @return the bytes read until end of stream or error
             */
            private byte[] readRemaining(InputStream is)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                byte[] buff = new byte[1024];
                try
                {
                    for (int nRead = is.read(buff); nRead != -1; nRead = is.read(buff))
                    {
                        baos.write(buff, 0, nRead);
                    }
                }
                catch (IOException ioe)
                {
                    // Ignore
                }
                return baos.toByteArray();
            }

            /**
             * Handle the passed in command from teh InputStream is
             * @param nCmd
             * @param is
             */
            private void handleCommand(int nCmd, InputStream is)
            {
                switch (nCmd)
                {
                    case LAUNCH_IDX:
                        Trace.logInfo("SessionHandler:handleCommand", "Handling Launch");
                        Map map = new HashMap();
                        try
                        {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
                                readRemaining(is)), "utf-8"));
                            for (String szLine = reader.readLine(); szLine != null; szLine = reader.readLine())
                            {
                                if (szLine.length() > 0)
                                {
                                    String[] aszPair = szLine.split("=", 2);
                                    if (aszPair.length == 2)
                                        map.put(aszPair[0], aszPair[1]);
                                }
                            }
                        }
                        catch (IOException ioe)
                        {
                            // do nothing
                        }
                        // Check if httpsCertificate is in a file or not
                        String szHttpsCertFile = (String)map.get("certfid");
                        String szHttpsCert = null;
                        if (szHttpsCertFile != null)
                        {
                            System.out.println("SessionHandler:handleCommand: httpsCertificate was passed in a file");
                            szHttpsCert = readCertFromFile(szHttpsCertFile);
                            if (szHttpsCert != null)
                            {
                                map.put("httpsCertificate", szHttpsCert);
                            }
                        }
                        Trace.logInfo("SessionHandler:handleCommand", "Launching Session with Args: " + map);
                        launchSession(map);
                        break;
                    case KILL_IDX:
                        Trace.logInfo("SessionHandler:handleCommand", "Handling Kill All");
                        killAllSessions();
                        break;
                }
            }

            public void run()
            {
                try
                {
                    m_socket.setSoTimeout(1000);
                    InputStream is = new BufferedInputStream(m_socket.getInputStream());
                    int nCmd = determineCommand(is);
                    if (nCmd != -1 && m_abyResponses[nCmd] != null)
                        m_socket.getOutputStream().write(m_abyResponses[nCmd]);
                    handleCommand(nCmd, is);
                }
                catch (IOException ioe)
                {
                    Trace.logError("SocketHandler:run", "Error Accessing Socket", ioe);
                }
                finally
                {
                    synchronized (m_sessions)
                    {
                        m_handlers.remove(this);
                    }
                    try
                    {
                        m_socket.close();
                    }
                    catch (IOException ioe)
                    {
                        // Ignore
                    }
                }
            }
        }
    }

    /**
     * Entry method for ThirdPartyTelnet
     * 
     * @param args Arguments are list of key/value Strings
     */
    public static void main(String[] args)
    {
        System.out.println("For Tracing Place 'trace.properties' in: '" + System.getProperty("user.dir") + "'");
        Trace.startLogging(null);
        // Check for name of file holding arguments provided at command line
        Map map = buildMap(args);
        String szArgumentsFileId = (String)map.get("launchFileId");
        map = readArgumentsFile(szArgumentsFileId);
        if (map == null)
        {
            Trace.logError("ThirdPartyTelnet:main", "Can not read launch arguments from file: " + szArgumentsFileId);
            showMessage(JOptionPane.ERROR_MESSAGE, getResourceString("session.viewer", new String[]{
                szArgumentsFileId
            }), getResourceString("session.launch.generic", new String[]{
                "Can not read launch arguments from file: " + szArgumentsFileId
            }));
            System.exit(1);
        }

        // Check if httpsCertificate is in a file or not
        String szHttpsCertFile = (String)map.get("certfid");
        String szHttpsCert = null;
        if (szHttpsCertFile != null)
        {
            System.out.println("ThirdPartyTelnet: httpsCertificate was passed in a file");
            szHttpsCert = readCertFromFile(szHttpsCertFile);
            if (szHttpsCert != null)
            {
                map.put("httpsCertificate", szHttpsCert);
            }
        }

        INSTANCE.startSessionListener((String)map.get("fid"), (String)map.get("sid"));
        Trace.logInfo("ThridPartyTelnet:main", "Launching Session with Args: " + map);
        INSTANCE.launchSession(map);

    }

    /**
     * Takes in a list of string arguments and processes to create a
     * map of key/values by splitting each argument from first '=' sign
     * 
     * @param aszArgs
     * 
     * @return the map of key/values
     */
    private static Map buildMap(String[] aszArgs)
    {
        Map ret = new HashMap();

        for (int nIdx = 0; nIdx < aszArgs.length; ++nIdx)
        {
            String[] aszPair = aszArgs[nIdx].split("=", 2);
            ret.put(aszPair[0], aszPair[1]);
        }

        return ret;
    }

    public static String readCertFromFile(String szFileId)
    {
        String szHttpsCert = null;

        try
        {
            FileReader fstream = new FileReader(szFileId);
            BufferedReader in = new BufferedReader(fstream);
            szHttpsCert = in.readLine();
            in.close();
        }
        catch (Exception e)
        {
            System.err.println("ThirdPartyTelnet: can not read https certificate from file: " + szFileId + ": " +
                e.getMessage());
        }
        return szHttpsCert;
    }

    /**
     * Displays a message box based on the type specified.
     * 
     * @param nType The integer message type.
     * @param szTitle The String title of the message.
     * @param szMessage The String message.
     * @return The integer value returned by JOptionPane, or 0 if none.
     */
    static int showMessage(int nType, String szTitle, String szMessage)
    {
        if (!m_bSwingInit)
        {
            m_bSwingInit = true;
            try
            {
                if (OS.isWindows())
                {
                    Trace.logInfo("JFrameConsole.main()", "setLookAndFeel=UIManager.getSystemLookAndFeelClassName()");
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
                else
                {
                    Trace.logInfo("JFrameConsole.main()", "setLookAndFeel=javax.swing.plaf.metal.MetalLookAndFeel");
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                }
            }
            catch (Exception ex)
            {
            }
        }

        JOptionPane pane;

        if (nType == JOptionPane.QUESTION_MESSAGE)
        {
            szMessage = ThirdPartyTelnet.getResourceString("session.launch.default", new String[]{
                szMessage
            });
            pane = new JOptionPane(szMessage, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION);
        }
        else if (nType == JOptionPane.WARNING_MESSAGE)
        {
            pane = new JOptionPane(szMessage, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION);
        }
        else
        {
            pane = new JOptionPane(szMessage, nType);
        }

        final JDialog dialog = pane.createDialog(null, szTitle);

        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowOpened(WindowEvent evt)
            {
                dialog.toFront();
                dialog.requestFocus();
            }
        });

        synchronized (DIALOG_LOCK)
        {
            ++m_nDialogs;
        }
        try
        {
            dialog.setVisible(true);
        }
        finally
        {
            synchronized (DIALOG_LOCK)
            {
                --m_nDialogs;
            }
        }
        dialog.dispose();

        Integer ret = (Integer)pane.getValue();
        if (ret == null)
        {
            return 0;
        }

        return ret.intValue();
    }

    /**
     * Returns the localized string corresponding to the given key.
     * 
     * @param szKey The String key.
     * @param aszParams The String[] string parameters.
     * @return The String.
     */
    static String getResourceString(String szKey, String[] aszParams)
    {
        String szValue = "$" + szKey + "$";

        try
        {
            szValue = RESOURCES.getString(szKey);
        }
        catch (Exception ex)
        {
            Trace.logError("ThirdPartyTelnet:getResourceString", "Requested Resource NOT Found: " + szKey);
        }

        if (aszParams != null && aszParams.length > 0)
        {
            return MessageFormat.format(szValue, (Object[])aszParams);
        }
        else
        {
            return szValue;
        }
    }
}
