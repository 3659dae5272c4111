/*
 * Handles the local files and loopback TCP traffic that let a browser page reach a running viewer
 * session. A file path is derived from a hashed session id inside the temp directory, and launch
 * parameters or other text can be written to it. The same file can instead hold a four-byte port
 * number, which is read back to open a socket. Bytes are then sent and a single reply line is read
 * on that socket, which the caller opens, times out and closes.
 */
package com.valtarex.dsview.client.viewer;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class AppletSessionHelper {

    public static final String  TRACE_CONTEXT = "SessionHelper";
    public static final String UDP_PROTOCOL = "udp";
    public static final String TCP_PROTOCOL = "tcp";
    public static final int UDP_SESSION_RUNNING_PORT_NUMBER = 63501;
    public static final int UDP_RESPONSE_TIMEOUT = 250; // milliseconds
    public static final int TCP_RESPONSE_TIMEOUT = 3000; // milliseconds
    
    /**
     * The trailing space separates this prefix from whatever is appended after it.
     */
    public static final String SESSION_RUNNING_LAUNCH_SESSION = "DSVIEW LAUNCH SESSION ";
    public static final String SESSION_RUNNING_SESSION_LAUNCHING = "DSVIEW SESSION LAUNCHING";
    public static final String SESSION_CLOSE_OPEN_SESSIONS= "CLOSE OPEN SESSIONS";
    
    public static String getTempFileId(String szHashedBrowserSessionId) {
        return getTempFileId(szHashedBrowserSessionId, "dsv");
    }
    
    public static String getCertFileId(String szHashedBrowserSessionId) {
        return getTempFileId(szHashedBrowserSessionId, "cert");
    }
    
    /**
     * Gives "<tmpdir>/" + szPref + id + ".tmp", e.g. id "123" with "dsv" gives
     * "<tmpdir>/dsv123.tmp". Returns null on IOException, or when the id holds path parts such as
     * "../x" that move the canonical parent out of the temp directory.
     */
    public static String getTempFileId(String szHashedBrowserSessionId, String szPref) {
        String szTempFileId = null;
        
        try {
            String dir = System.getProperty("java.io.tmpdir");
            // A temp path containing '+' or '-' is replaced by the fixed "tmp" directory under the
            // root.
            if( dir.contains("+") || dir.contains("-")) {
                dir = File.separator + "tmp";
            }
            File source = new File(dir);
            // Creating a real file proves the directory exists and is writable; if not,
            // IOException makes the result null.
            File fTempFile = File.createTempFile("dsv", "tmp", source);
            fTempFile.delete(); // Remove this....we aren't going to use this
            String szCandidate = fTempFile.getParent() + File.separatorChar + szPref + szHashedBrowserSessionId + ".tmp";
            File fCandidateDir = new File(szCandidate).getCanonicalFile().getParentFile();
            // The parents are compared canonically so that symbolic links or ".." segments cannot
            // pass the check.
            if (fCandidateDir != null && fCandidateDir.equals(fTempFile.getParentFile().getCanonicalFile())) {
                szTempFileId = szCandidate;
            }
        }
        catch(IOException e) {
            System.out.println("Unable to get temporary directory");
        }
        return szTempFileId;
    }
    
    /**
     * Keys and values must be Strings; any other type or a null value throws inside Properties and
     * is only printed. Properties.store writes the text in the properties format under the given
     * comment.
     */
    public static void writeToFile( HashMap map, String fileName ) {        
        try {
            Properties properties = new Properties();
            Set set = map.keySet();
            Iterator itr = set.iterator();
            while (itr.hasNext()) {
               String key = (String) itr.next();
               String value = (String)map.get(key);
               properties.setProperty(key, value);
            }
            
            FileWriter fstream = new FileWriter(fileName);
            BufferedWriter out = new BufferedWriter(fstream);
            properties.store(out, "Session Launch Parameters");
            out.close();
            System.out.println("Wrote launch arguments to file " + fileName);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces any existing file content and returns false if opening or writing fails.
     */
    public static boolean writeToFile(String szFileId, String szString) {
       
        try {
            FileWriter fstream = new FileWriter(szFileId);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(szString);  
            out.close();
            return true;
        }
        catch(Exception e) {
            System.err.println("AppletSEsionHelper: can not write to file: " + szFileId + ": " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Reads one big-endian int, so bytes 00 00 F8 0D give 63501. A missing file or one shorter
     * than four bytes returns -1.
     */
    public static int getTcpSocketPort(String szFileId)
    {
        int nSocketPort = -1;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(szFileId);
            DataInputStream dis = new DataInputStream(fis);
            nSocketPort = dis.readInt();
            dis.close();  
        }
        catch (Exception ex) {
            System.out.println("AppletSessionHelper.getTcpSocketPort unable to get socket port");
            ex.printStackTrace();
        }
        finally {
            try {
                if (fis != null) {
                    fis.close(); 
                }
            }
            catch (Exception ex) {
            }
        }
        return nSocketPort;
    }
    
    
    /**
     * The stream is left open because closing it would close the socket, which stays with the
     * caller.
     */
    public static boolean sendMsgOnSocket(Socket socket, byte[] abyMsg) {
        DataOutputStream dos = null;
        try {
            dos = new DataOutputStream(socket.getOutputStream());
            dos.write(abyMsg);
            dos.flush();
            return true;
        }
        catch (Exception ex) {
            System.out.println("AppletSessionHelper.sendMsgOnSocket unable to sent message over socket");
            ex.printStackTrace();
        }
        return false;
    }

    public static String getResponseOnSocket(Socket socket) {
        InputStream is = null;
        try {
            is = socket.getInputStream();
            DataInputStream dis = new DataInputStream(is);
            // Reads bytes up to \n, \r or \r\n as single-byte chars. A timeout set on the socket
            // ends here as an exception, so the method returns null.
            return dis.readLine();
        }
        catch (Exception ex) {
            System.out.println("AppletSessionHelper.getResponseOnSocket unable to get message over socket from viewer");
            ex.printStackTrace();
        }
        return null;
    }
}
