package com.valtarex.dsview.client.viewer;

import java.applet.Applet;
import java.net.Socket;

import netscape.javascript.JSObject;

/**
 * The applet asks any running viewer sessions tied to this browser session to close, then closes
 * its own window.
 */
public class CloseOpenSessionsApplet extends Applet {
    public void init() {
        try {
            String szHashedBrowserSessionId = this.getParameter("sid");
            // The id is reduced to the absolute value of its hashCode, so the file name matches
            // the one written under the same hashing. Integer.MIN_VALUE stays negative after
            // negation.
            // Sessions are shut down in order: hashed browser id first, then the serial id passed
            // unhashed. A null "sid" skips only the hashed browser id.
            if (szHashedBrowserSessionId != null) {
                int nHashedBrowserSessionId = szHashedBrowserSessionId.hashCode();
                if( nHashedBrowserSessionId < 0 ) {
                    nHashedBrowserSessionId *= -1;
                }
                szHashedBrowserSessionId = String.valueOf(nHashedBrowserSessionId);
                shutdownSessions(szHashedBrowserSessionId);
            }
            // Serial sessions
            shutdownSessions(this.getParameter("serialSid"));
        }
        finally {
            // The window is closed on a separate thread, after a 500 ms delay, even when shutdown
            // fails.
            new Thread(new Runnable() {
                public void run() {
                    // Java 17's JSObject has no getWindow(Applet); it is looked up on the JSObject
                    // of the browser plug-in that runs the applet.
                    try {
                        JSObject win = (JSObject) JSObject.class.getMethod("getWindow", java.applet.Applet.class)
                                .invoke(null, CloseOpenSessionsApplet.this);
                        win.eval("window.setTimeout('window.close()', 500)");
                    } catch (ReflectiveOperationException roe) {
                        roe.printStackTrace();
                    }
                }
            }).start();
        }
    }
    
    private void shutdownSessions(String szSessionId) {
        // The id is only checked for null after getTempFileId has already been called with it.
        String szFileId = AppletSessionHelper.getTempFileId(szSessionId);
        Socket socket = null;
        try {
            //Shutdown sessions
            System.out.println("CloseOpenSessionsApplet.shutdownSessions session id=" + szSessionId);
            System.out.println("CloseOpenSessionsApplet.shutdownSessions file id=" + szFileId);
            if (szSessionId != null && szFileId != null) {
                int nSocketPort = AppletSessionHelper.getTcpSocketPort(szFileId);
                if (nSocketPort == -1) {
                    System.out.println("CloseOpenSessionsApplet.shutdownSessions unable to get socket port: " + szFileId);
                }
                else {
                    System.out.println("CloseOpenSessionsApplet.shutdownSessions socket port=" + nSocketPort);
                    socket = new Socket("127.0.0.1", nSocketPort);
                    socket.setSoTimeout(AppletSessionHelper.TCP_RESPONSE_TIMEOUT);
                    // The message is the session id with the command text appended and no
                    // separator or newline. No reply is read back.
                    String szMsg = szSessionId + AppletSessionHelper.SESSION_CLOSE_OPEN_SESSIONS;
                    System.out.println("CloseOpenSessionsApplet.shutdownSessions message to viewer session, szMsg=" + szMsg);
                    byte[] abyMsg = szMsg.getBytes("utf-8");
                    if (AppletSessionHelper.sendMsgOnSocket(socket, abyMsg)==false) {
                        System.out.println("CloseOpenSessionsApplet.shutdownSessions message to viewer session unsuccessful.");
                    }
                }
            }
            else {
                System.out.println("CloseOpenSessionsApplet.shutdownSessions session id or file id cannot be found");
            }
        } 
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
               if (socket != null) {
                   socket.close();
               }
            }
            catch(Exception iex) {
            }
        }
    }
}
