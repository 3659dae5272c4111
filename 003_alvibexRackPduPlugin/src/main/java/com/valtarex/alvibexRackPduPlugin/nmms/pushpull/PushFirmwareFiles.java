/*
 * Pushes a firmware file to a PDU through its web interface. An embedded TFTP server serves the
 * file, and HTTP form posts tell the device to fetch that file and start the update. The device's
 * status page is then polled until it reports completion or corruption, or the attempts run out. A
 * static host list, checked and changed under the class lock, records which hosts have an update
 * under way: the constructor adds the host, or sets isUpgrading if the host is already listed, and
 * updateFirmware removes it when it finishes. The TFTP server is static and shared, and each
 * constructor that gets past the duplicate check starts it on a background thread unless it is
 * already running.
 */
package com.valtarex.alvibexRackPduPlugin.nmms.pushpull;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.net.tftp.TFTPServer;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PushFirmwareFiles
{
    /**
     * Both directories resolve to the same folder under jetty.home, and the server is created in
     * GET_ONLY mode, so the device can only download from it.
     */
    private static final String READ_DIRECTORY =System.getProperty("jetty.home")+"\\data\\files" ;
    private static final String WRITE_DIRECTORY =System.getProperty("jetty.home")+"\\data\\files" ;
    /**
     * Each tag marks where a value begins in the status page text, and END_TAG marks where it
     * ends; see extractOBWIValue.
     */
    private static final String PERCENTAGE_TAG = "deviceInfo.percentComplete=";
    private static final String STATUS_TAG = "deviceInfo.statusString=";
    private static final String INPROGRESS_TAG = "deviceInfo.fwUpdateInProgress=";
    private static final String CORRUPT_TAG = "deviceInfo.fwFlashCorrupt=";
    private static final String END_TAG = ";";
    private static final String FW_UPDATING = "FirmwareIsUpgrading";
    private static final String UNAUTHORIZED = "401 Unauthorized";
    /**
     * Results of checkUpgradingStatus, which select the branch taken in updateFirmware.
     */
    private static final int READY4UPGRADE = 0;
    private static final int INPROGRESS = 1;
    private static final int IUNAUTHORIZED = 2;
    private static final String LOCAL_HOST = "127.0.0.1";
    /**
     * Hosts with an update under way across all instances; each contains-then-add and
     * contains-then-remove pair runs under the class lock so that the pair acts as a single step.
     */
    private static CopyOnWriteArrayList<String> iplist = new CopyOnWriteArrayList<String>();
    /**
     * Shared by all instances and null until the first initializeTFTPServer call creates it.
     */
    private static TFTPServer ts;
    private String hostName = null;
    private String  localIP;
    private String _OBWIUserName = null;
    private String _OBWIPassword = null;
    /**
     * Set only when the constructor finds its host already listed.
     */
    private boolean isUpgrading = false;

    public PushFirmwareFiles(String hostName, String OBWIUserName, String OBWIPassword){
        this.hostName = hostName;
        synchronized(PushFirmwareFiles.class)
        {
            // On a duplicate host the constructor returns here, so credentials and localIP stay
            // null and no TFTP thread is started.
            if (iplist.contains(hostName))
            {
                setUpgrading(true);
                Trace.logError("PushFirmwareFiles", "PDU " + hostName + "is Upgrading");
                return;
            }
            iplist.add(hostName);
            Trace.logInfo("PushFirmwareFiles", "Upgrading PDUs ips: " + iplist);
        }
        this._OBWIUserName = OBWIUserName;
        this._OBWIPassword = OBWIPassword;
        try
        {
            localIP = getLocalHost();
        }catch (UnknownHostException e)
        {
            Trace.logError("PushFirmwareFiles()",e.getMessage(),e);
            localIP = LOCAL_HOST;
        }

        (new Thread() {
            public void run()
            {
                initializeTFTPServer();
            }
        }).start();
    }

    /**
    *
    * @return host address of the current machine on the local network
    * @throws java.net.UnknownHostException
    */
    public String getLocalHost() throws UnknownHostException
    {
        String localHostAddress = null;
        InetAddress localHost = InetAddress.getLocalHost();
        boolean isLocalHostFound = false;
        if (localHost.isLoopbackAddress()){
            InetAddress[] addrs = getAllLocalUsingNetworkInterface();
            for (int i=0; i<addrs.length; i++){
                Trace.logInfo("getLocalHost", "Address here: " + addrs[i]);
                if (! addrs[i].isLoopbackAddress() && ! addrs[i].isAnyLocalAddress() && !addrs[i].isLinkLocalAddress())
                {
                    localHost = addrs[i];
                    isLocalHostFound = true;
                    break;
                }
            }
        }else
            isLocalHostFound = true; // local address is not a loopback address
        if (isLocalHostFound){
            Trace.logInfo("getLocalHost", "localHost.getHostAddress():" + localHost.getHostAddress());
            localHostAddress = localHost.getHostAddress();
        } else
            localHostAddress = LOCAL_HOST;
        return localHostAddress;
    }

    /**
    *
    * @return full of local address with all interfaces
    * @throws java.net.UnknownHostException
    */
    private static InetAddress[] getAllLocalUsingNetworkInterface() throws UnknownHostException {
        List<InetAddress> addresses = new ArrayList<InetAddress>(5);
        Enumeration<NetworkInterface> enumeration1 = null;
        try{
            enumeration1 = NetworkInterface.getNetworkInterfaces();
            while (enumeration1.hasMoreElements()){
                NetworkInterface ni = enumeration1.nextElement();
                Enumeration<InetAddress> enumeration2 = ni.getInetAddresses();
                while (enumeration2.hasMoreElements()){
                    addresses.add(enumeration2.nextElement());
                }
            }
        }catch(SocketException ex)
        {
            Trace.logInfo("getAllLocalUsingNetworkInterface","Unknown host" + ex.getMessage());
            throw new UnknownHostException(LOCAL_HOST);
        }
        InetAddress[] iAddresses = new InetAddress[addresses.size()];
        for (int i=0; i<iAddresses.length; i++)
        {
            iAddresses[i] = addresses.get(i);
        }
        return iAddresses;
    }

    /*
    * @return the last site-local Ip address found
    */
    private String getLocalIP()
    {
        // Later site-local matches overwrite earlier ones, so the last match is returned; null is
        // returned if there is no match or an error occurs.
        String IPaddr = null;
        Enumeration<NetworkInterface> netInterfaces = null;
        try
        {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
            while(netInterfaces.hasMoreElements())
            {
                NetworkInterface ni = netInterfaces.nextElement();
                Enumeration<InetAddress> ips = ni.getInetAddresses();
                while(ips.hasMoreElements())
                {
                    InetAddress ip = ips.nextElement();
                    if(ip.isSiteLocalAddress())
                    {
                        Trace.logInfo("getLocalIP", "IP:" + ip.getHostAddress());
                        IPaddr = ip.getHostAddress();
                    }
                }

            }
        }catch(Exception e)
        {
            Trace.logError("getLocalIP", e.getMessage(),e);

        }

         return IPaddr;
    }
    /*
    *
    *  start the tftp server 
    */
    private void initializeTFTPServer()
    {
        try
        {
            // An existing running server is reused, so later instances do not replace it.
            if(null != ts && ts.isRunning())
            {
                Trace.logInfo("initializeTFTPServer", "Server is Running !!!!!!!!!!!!!!!!!");
                return;
            }
            ts = new TFTPServer(new File(READ_DIRECTORY), new File(WRITE_DIRECTORY), TFTPServer.ServerMode.GET_ONLY );
            ts.setSocketTimeout(2000);
            // the server runs until a character is read from standard input
            InputStreamReader reader = new InputStreamReader(System.in);
            // read blocks this thread until a character arrives or standard input ends; at end of
            // stream the method returns and the server keeps running.
            if (reader.read() == -1)
                return; // standard input is closed: leave the server running
            ts.shutdown();           
            Trace.logInfo("initializeTFTPServer", "Server shut down.");
        }catch(IOException e)
        {
            Trace.logError("initializeTFTPServer",e.getMessage(),e);
        }catch(Exception e)
        {
            Trace.logError("initializeTFTPServer",e.getMessage(),e);

        }
    }
    
     /*
     * returns the upgrade status
     */
    public String updateFirmware(String fileName) 
    {
        // Stays empty when an exception is logged below, so callers get "" on failure, and
        // otherwise receive the device status text, FW_UPDATING or "401 Unauthorized".
        String updateResult = "";
        // The same URL serves the status page for GET requests and both form posts.
        String urlString = "http://" + hostName + "//firmware/tftpDownload";
        HttpGet httpget = new HttpGet(urlString);

        try{
            switch(checkUpgradingStatus(httpget))
            {
                case READY4UPGRADE:
                        updateResult= doFirmwareUpgrade(fileName, updateResult, urlString, httpget);
                    break;
                case INPROGRESS:
                    updateResult= FW_UPDATING;
                    break;
                case IUNAUTHORIZED:
                    updateResult = UNAUTHORIZED;
                    break;
            }
        }catch(Exception e)
        {
            Trace.logError("updateFirmware", e.getMessage(), e);
        }finally
        {
            // The host is removed in finally, so a later instance for that host can proceed even
            // after a failed update.
            synchronized(PushFirmwareFiles.class)
            {
                if (iplist.contains(hostName))
                    iplist.remove(hostName);
            }
        }
        return updateResult;
    }

    /*
    * upgrade firmware
    */
    private String doFirmwareUpgrade(String fileName, String updateResult, String urlString, HttpGet httpget) throws Exception, InterruptedException {
        HttpPost postRequestSave;
        HttpPost postRequestUpdate;
        // The first form gives the device the TFTP server address and the file name with an
        // encoded leading slash, and both values are URL-encoded as UTF-8.
        final String SAVE_CONTENT = "Submit=Save&tftpServer=" + URLEncoder.encode(localIP, "UTF-8") + "&tftpFilename=%2F" + URLEncoder.encode(fileName, "UTF-8");
       
        postRequestSave = new HttpPost(urlString);
        StringEntity saveBodyEntity = new StringEntity(SAVE_CONTENT, ContentType.create("application/x-www-form-urlencoded"));
        postRequestSave.setEntity(saveBodyEntity);
        executeRequest(postRequestSave);

        //Start the firmware update
        postRequestUpdate = new HttpPost(urlString);
        // The second post starts the update using the server and file saved by the first post.
        StringEntity updateBodyEntity = new StringEntity("tftpUpdateFirmware=Update+Firmware", ContentType.create("application/x-www-form-urlencoded"));
        postRequestUpdate.setEntity(updateBodyEntity);
        executeRequest(postRequestUpdate);

        // Polls every 5 s; attemptCount reaches 121 before the loop condition fails, so at most
        // 121 polls run, about ten minutes, and the loop stops early at 100 percent or when the
        // corrupt flag is "true".
        int attemptCount = 0;
        String percentage = "";
        String status = "";
        String isCorrupt = "";
        do
        {
            Thread.sleep(5000); // check OBWI value every 5 sec
            String resultFromOBWI = executeRequest(httpget);
            attemptCount ++;
            percentage = extractOBWIValue(resultFromOBWI, PERCENTAGE_TAG);
            status = extractOBWIValue(resultFromOBWI, STATUS_TAG);
            isCorrupt = extractOBWIValue(resultFromOBWI, CORRUPT_TAG);
            Trace.logInfo("doFirmwareUpgrade", "percentage == " + percentage);
            Trace.logInfo("doFirmwareUpgrade", "status == " + status);
            Trace.logInfo("doFirmwareUpgrade", "firmware corrupt? == " + isCorrupt);
        }while(Float.valueOf(percentage).floatValue() != 100 && attemptCount<=120 && !isCorrupt.equalsIgnoreCase("true")); //timeout is 10min
        // The last status text is returned whether the loop ended on completion, corruption or
        // timeout.
        updateResult = status;
        
        if (Float.valueOf(percentage).floatValue() == 100)
            Thread.sleep(180000); // wait for 3mins after completion
        return updateResult;
    }

     /*
    * checks twice, 10 seconds apart, whether an upgrade is already running
    */
    private int checkUpgradingStatus(HttpGet httpget) throws Exception, InterruptedException {
        // executeRequest returns the UNAUTHORIZED marker on a 401 status line, which is tested for
        // here. Otherwise the device counts as ready only if two checks taken 10 s apart both show
        // no update in progress.
        String getResponse = executeRequest(httpget);
        if(getResponse.contains(UNAUTHORIZED))
            return IUNAUTHORIZED;
        if (!checkIfInProgress(getResponse))
        {
            Thread.sleep(10000); // test for the 2nd time
            getResponse = executeRequest(httpget);
            if (!checkIfInProgress(getResponse))
                return READY4UPGRADE;
            else
                return INPROGRESS;
        }
        else
            return INPROGRESS;
    }

    /*
    * check if the device is still in progress
    */
    private boolean checkIfInProgress(String getResponse)
    {
        String inProgress;
        String isCorrupt;
        inProgress = extractOBWIValue(getResponse, INPROGRESS_TAG);
        isCorrupt = extractOBWIValue(getResponse, CORRUPT_TAG);
        Trace.logInfo("checkIfInProgress", "check inProgress == " + inProgress + " isCorrupt == " +isCorrupt );
        // A device that reports a corrupt flash is treated as not in progress, so a new upgrade
        // may start on it.
        if (inProgress.equalsIgnoreCase("true") && !isCorrupt.equalsIgnoreCase("true"))
        {
            Trace.logInfo("checkIfInProgress", "Alvibex firmware is upgrading, pleaes wait for current upgrading to be completed.");
            return true;
        }
        else
            return false;
    }

    /*
    * extract values after tags
    */
   private  String extractOBWIValue(String resultFromOBWI, String tag)
    {
        // Uses the last occurrence of the tag. For example, "x=1;deviceInfo.percentComplete=42;"
        // yields "42". If the tag is absent, lastIndexOf gives -1 and the start becomes
        // tag.length() - 1. If no ";" follows the start, substring throws
        // StringIndexOutOfBoundsException.
        int IBegin = resultFromOBWI.lastIndexOf(tag) + tag.length();
        int Iend = resultFromOBWI.indexOf(END_TAG, IBegin);
        return resultFromOBWI.substring(IBegin, Iend);
    }
    /*
    * For obwi url, provide the basic authentication
    */
    private String executeRequest(HttpRequestBase requestBase) throws Exception {
        String responseString = "";
        InputStream responseStream = null;
        // Each request uses a new client with basic credentials scoped to the host on port 80, and
        // its connection manager is shut down in finally.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try
        {
            httpclient.getCredentialsProvider().setCredentials(new AuthScope(hostName, 80), new UsernamePasswordCredentials(_OBWIUserName, _OBWIPassword));
            Trace.logInfo("executeRequest", "executing request" + requestBase.getRequestLine());
            HttpResponse response = httpclient.execute(requestBase);
            HttpEntity responseEntity = response.getEntity();
            Trace.logInfo("executeRequest", "----------------------------------------");
            Trace.logInfo("executeRequest",response.getStatusLine().toString() );
            // This returns the marker string instead of the response body, and
            // checkUpgradingStatus looks for that marker.
            if (response.getStatusLine().toString().contains(UNAUTHORIZED))
                return UNAUTHORIZED;

            if (responseEntity != null)
            {
                Trace.logInfo("executeRequest", "Response content length: " + responseEntity.getContentLength());
            }

            if (responseEntity != null)
            {
                responseStream = responseEntity.getContent();
             if (responseStream != null)
               {
                BufferedReader br = new BufferedReader(
                                    new InputStreamReader(responseStream));

                // The body is rebuilt line by line with the platform line separator after each
                // line; an empty or missing body leaves "".
                String responseLine = br.readLine();
                String tempResponseString = "";
                while (responseLine != null)
                {
                    tempResponseString = tempResponseString + responseLine + System.getProperty("line.separator");
                    responseLine = br.readLine();
                }
                br.close();
                if (tempResponseString.length() > 0)
                {
                    responseString = tempResponseString;
                }
            }
            }

            // The entity is consumed after reading so its content is fully released before the
            // client shuts down.
            EntityUtils.consume(responseEntity);
        }
        finally
        {
             httpclient.getConnectionManager().shutdown();
        }
        return responseString;
    }

    public void setUpgrading(boolean isUpgrading) {
        this.isUpgrading = isUpgrading;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

}
