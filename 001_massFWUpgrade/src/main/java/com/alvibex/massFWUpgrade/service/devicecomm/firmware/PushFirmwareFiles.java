/*
 * Pushes a firmware image to one device through its web interface and waits for the device to
 * flash it. The constructor records the host, credentials and MAC, picks a local address the
 * device can fetch from, and on a background thread makes sure one static TFTP server is serving
 * the local firmware directory read-only. upgrade() calls updateFirmware, which takes the web
 * server mode from getServerMode as the URL scheme and checks through checkUpgradingStatus that no
 * update is running. doFirmwareUpgrade then posts the TFTP address, file name and start command
 * and polls the status page. Every HTTP call goes through executeRequest, extractOBWIValue parses
 * its text, and transResult maps the final string to UPGRADE_STATUS.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.firmware;

import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.service.devicecomm.task.RunningDevicesManager;
import com.alvibex.massFWUpgrade.util.MFWUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.net.tftp.TFTPServer;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushFirmwareFiles extends AbsUpgradeFirmware {
    
    static Logger logger = LoggerFactory.getLogger(PushFirmwareFiles.class); 
    
    /**
     * Devices fetch the image by TFTP from this directory under the application root, so the file
     * named in the upload request must be placed here first.
     */
    private static final String READ_DIRECTORY = MFWUtil.getCurrentRootPath() + "firmware";
    /**
     * Same directory as the read one; with the server in GET_ONLY mode nothing is ever written to
     * it.
     */
    private static final String WRITE_DIRECTORY = MFWUtil.getCurrentRootPath() + "firmware";
    
    /**
     * The device's status page answers with name=value pairs ended by END_TAG, and these are the
     * names extractOBWIValue searches for: deviceInfo.percentComplete=45; yields 45.
     */
    private static final String PERCENTAGE_TAG = "deviceInfo.percentComplete=";
    private static final String STATUS_TAG = "deviceInfo.statusString=";
    private static final String INPROGRESS_TAG = "deviceInfo.fwUpdateInProgress=";
    private static final String CORRUPT_TAG = "deviceInfo.fwFlashCorrupt=";
    private static final String END_TAG = ";";
    
    
    /**
     * transResult compares with ==, so this value matches only when this same constant object is
     * passed in, as updateFirmware does.
     */
    private static final String FW_UPDATING = "FirmwareIsUpgrading";
    private static final String UNAUTHORIZED = "401 Unauthorized";
    
    /**
     * Codes returned by checkUpgradingStatus and switched on in updateFirmware.
     */
    private static final int READY4UPGRADE = 0;
    private static final int INPROGRESS = 1;
    private static final int IUNAUTHORIZED = 2;
    /**
     * Fallback address sent to the device as TFTP server when no non-loopback local address is
     * found.
     */
    private static final String LOCAL_HOST = "127.0.0.1";
    
    private static final Integer HTTP_DEFAULT_PORT = 80;
    private static final Integer HTTPS_DEFAULT_PORT = 443;
    /**
     * Default scheme. updateFirmware replaces it with the device's web server mode before any
     * request, and executeRequest reads it to choose the socket setup and port.
     */
    private String protocol = "https://";
    private String hostName = null;
    /**
     * Static, so a single TFTP server is shared by every instance and outlives any one upgrade
     * job.
     */
    private static TFTPServer ts;
    
    /**
     * Sent to the device in the tftpServer form field, so the device must be able to reach this
     * host at this address.
     */
    private String localIP;
    
    
    /**
     * Applied to every request in executeRequest, scoped to hostName and the port chosen there.
     */
    private String _OBWIUserName = null;
    private String _OBWIPassword = null;
    
    public PushFirmwareFiles(String hostName, String userName, String password, BlockingQueue<Result> runningResult, String mac){
        super();
        this.hostName = hostName;
        this.runningResult = runningResult;
        runningDevicesManager = RunningDevicesManager.getInstance();
        // A MAC already held in the shared manager marks this job as upgrading, so upgrade()
        // returns INPROGRESS without contacting the device.
        if (runningDevicesManager.isDeviceOccupied(mac)) {
            setUpgrading(true);
        }
        this.serialNumber = mac;
        this._OBWIUserName = userName;
        this._OBWIPassword = password;
        try {
            // If resolution fails, LOCAL_HOST is used instead and construction continues.
            this.localIP = getLocalHost();
        } catch (UnknownHostException e) {
            logger.info("PushFirmwareFiles()", e.getMessage(), e);
            this.localIP = LOCAL_HOST;
        }
        
        // Started on its own thread so the constructor does not wait for server setup;
        // initializeTFTPServer returns early when the shared server is already running.
        new Thread() {
            public void run() {
                initializeTFTPServer();
            }
        }.start();
    }    

    public String getLocalHost() throws UnknownHostException {             
        InetAddress localHost = null;
        String IP = null;
        boolean isLocalFound = true;
        localHost = InetAddress.getLocalHost();         
        if (localHost.isLoopbackAddress()) {
            isLocalFound = false;
            InetAddress[] hosts = getAllLocalUsingNetworkInterface();            
            for(int i=0; i< hosts.length; i++) {
                logger.info("Address here: "+ hosts[i]);
                if(!hosts[i].isLoopbackAddress() && !hosts[i].isAnyLocalAddress() && !hosts[i].isLinkLocalAddress()){
                    isLocalFound = true;
                    localHost = hosts[i];                   
                    break;
                }
            }                        
        }                         
        if (isLocalFound) {
            logger.info("localHost.getHostAddress():" + localHost.getHostAddress());
            IP = localHost.getHostAddress();
        } else {
            IP = LOCAL_HOST;
        }        
        return IP;        
    }
    
    /**
     * Flattens the addresses of all network interfaces into one array in enumeration order. A
     * SocketException is rethrown as UnknownHostException, so the constructor's single catch falls
     * back to 127.0.0.1.
     */
    private static InetAddress[] getAllLocalUsingNetworkInterface() throws UnknownHostException {
        Enumeration<NetworkInterface> enumeration;
        List<InetAddress> addresses = new ArrayList<InetAddress>(5);
        try {
            enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                Enumeration<InetAddress> e2 = networkInterface.getInetAddresses();
                while (e2.hasMoreElements()) {
                    InetAddress inetAddress = e2.nextElement();
                    addresses.add(inetAddress);
                }
            }
        } catch (SocketException e) {
            logger.info("Unknown host" + e.getMessage());
            throw new UnknownHostException(LOCAL_HOST);
        }
        InetAddress[] allHosts = new InetAddress[addresses.size()];
        for (int i = 0; i < allHosts.length; i++) {
            allHosts[i] = addresses.get(i);
        }
        return allHosts;
    }
    
    private String getLocalIP() {
        Enumeration<NetworkInterface> enumeration;    
        NetworkInterface networkInterface;
        InetAddress inetAddress;
        String ret = null;
        try {
            enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                networkInterface = enumeration.nextElement();
                Enumeration<InetAddress> e2 = networkInterface.getInetAddresses();
                while (e2.hasMoreElements()) {
                    inetAddress = e2.nextElement();
                    if (inetAddress.isSiteLocalAddress()) {
                        Trace.logInfo("getLocalIP", "IP:" + inetAddress.getHostAddress());
                        ret = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            logger.info("getLocalIP" , e.getMessage() , e);
        }
        return ret;
    }
    
    /**
     * Creates the shared server only when none exists or the existing one has stopped. The
     * commons-net constructor launches the server on the library's default TFTP port, serving
     * READ_DIRECTORY in GET_ONLY mode, so devices can download but not upload. Failures are only
     * logged; ts then keeps its previous value and the upgrade still goes ahead.
     */
    private void initializeTFTPServer() {
        try {
            if (null != ts && ts.isRunning()) {
                Trace.logInfo("initializeTFTPServer", "Server is Running !!!!!!!!!!!!!!!!!");
                return;
            }
            ts = new TFTPServer(new File(READ_DIRECTORY) , new File(WRITE_DIRECTORY) , TFTPServer.ServerMode.GET_ONLY);
            ts.setSocketTimeout(10000);
        } catch (IOException e) {
            logger.info("initializeTFTPServer", e.getMessage(), e);
        } catch (Exception e) {
            logger.info("initializeTFTPServer", e.getMessage(), e);
        }            
    }
    
    /**
     * Returns a string for transResult: COMPLETE, TIMEOUT or CORRUPT from doFirmwareUpgrade,
     * FW_UPDATING, UNAUTHORIZED, SNMPGETFAILED, or an empty string when checking or flashing
     * throws. upgrade() passes the device IP and read community as the second and third arguments.
     */
    public String updateFirmware(String firmwareLocalFileName, String localDeviceFilePath, String rc) {
        String status = "";
        // Must create protocol first
        String webServerMode = null;
        
        try {
            // An SNMP GET failure returns before the try block below, so the device is not freed
            // in RunningDevicesManager on that path. Any other failure leaves webServerMode null
            // and keeps the current scheme.
            webServerMode = getServerMode(localDeviceFilePath, rc);
        } catch (Exception e) {
            logger.info(e.getMessage());
            if (e.getMessage().contains("The Snmp GET Operation Failed Due To An Error")){
                return UPGRADE_STATUS.SNMPGETFAILED.name();
            }
        }
        
        if (null != webServerMode) {
            protocol = webServerMode + "://";
            logger.info("Web Server Mode = " + webServerMode);
        } else {
            Trace.logInfo("updateFirmware" , webServerMode);
            logger.info("Unknown web server mode !");
        }
        
        String url = protocol + hostName + "//" + "firmware/tftpDownload";
        HttpGet httpget = new HttpGet(url);
        
        try {
            // 1st : check upgrading status
            int upgradingStatus = checkUpgradingStatus(httpget);            
            switch (upgradingStatus) {
                case READY4UPGRADE: // 0
                    status = doFirmwareUpgrade(firmwareLocalFileName, status, url, httpget);
                    break;
                case INPROGRESS: // 1
                    status = FW_UPDATING;
                    break;
                case IUNAUTHORIZED: // 2
                    status = UNAUTHORIZED;
                    break;
            }
        } catch (Exception e) {
            logger.info("updateFirmware", e.getMessage(), e);
        } finally {
            // Runs after success and after failure, so a device held in RunningDevicesManager is
            // released once checking and flashing have ended.
            if (runningDevicesManager.isDeviceOccupied(serialNumber)) {
                runningDevicesManager.freeDevice(serialNumber);;
            }            
        }
        return status;
    }
    
    /**
     * Sends two form posts, the TFTP server address and file name, then the start command. It then
     * polls the status page every five seconds until it reports 100 percent, a corrupt flash, or
     * the poll count passes 120. The incoming status argument is overwritten; the loop leaves only
     * with COMPLETE, TIMEOUT or CORRUPT, or by an exception.
     */
    private String doFirmwareUpgrade(String firmwareLocalFileName, String status,
            String url, HttpGet httpget) throws Exception, InterruptedException {
        // Counts connection-failure retries over the whole poll loop, not per poll.
        int i = 0;
        // Download from Local host.
        HttpPost settingsPost = new HttpPost(url);
        // %2F is an encoded slash, so the device is told to request the file by a leading-slash
        // name from this host's TFTP server.
        StringEntity settingsSE = new StringEntity("Submit=Save&tftpServer="+ localIP +"&tftpFilename=%2F" + firmwareLocalFileName,
                ContentType.create("application/x-www-form-urlencoded"));
        settingsPost.setEntity(settingsSE);
        // The response is ignored; progress is judged only from the polled status page.
        executeRequest(settingsPost);

        // Do upgrade.
        settingsPost = new HttpPost(url);
        settingsSE = new StringEntity("tftpUpdateFirmware=Update+Firmware",
                ContentType.create("application/x-www-form-urlencoded"));
        settingsPost.setEntity(settingsSE);
        executeRequest(settingsPost);
        
        // j counts polls toward the 120 limit. At 5 s per poll that is about ten minutes, plus
        // request time, before TIMEOUT.
        int j = 0;
        boolean completed = false;
        String percentage = "";
        String status1 = "";
        String isCorrupt = "";
        // => then check upgrading status.
        while (true) {
            Thread.sleep(5* 1000);
            String jsonReturnInfo = executeRequest(httpget);
            
            // executeRequest returns this exact NOTFOUND name for status 404 or 500. Such polls
            // are skipped without parsing until j reaches 120; after that they fall through.
            // Example: after 120 skipped polls, the next one raises j to 121 and takes the j>120
            // branch.
            if(jsonReturnInfo == UPGRADE_STATUS.NOTFOUND.name() && j < 120){
                j++;
                continue;
            }
            
            // retry a few times after connection failures.
            if(jsonReturnInfo.startsWith("retry$id") && ++i < 3){
                continue;
            }
            
            j++;
            // Each value comes from the last occurrence of its tag in the response.
            String p = extractOBWIValue(jsonReturnInfo, PERCENTAGE_TAG);
            String s1 = extractOBWIValue(jsonReturnInfo, STATUS_TAG);
            String isCorrupt1 = extractOBWIValue(jsonReturnInfo, CORRUPT_TAG);
            Integer p1 = updateProcessStatus(p);
            
            logger.info("percentage == " + p);               
            logger.info("status == " + s1);   
            logger.info("firmware corrupt? == " + isCorrupt1);
                        
            // Order matters: 100 percent wins over the timeout, and a corrupt flag ends the loop
            // only while j is still within the limit.
            if(p1 == 100){
                status = UPGRADE_STATUS.COMPLETE.name();
                completed = true;
            }else if(j>120){
                status = UPGRADE_STATUS.TIMEOUT.name();
                completed = true;
            }else{
                if(isCorrupt1.equalsIgnoreCase("true")){
                    status = UPGRADE_STATUS.CORRUPT.name();
                    completed = true;
                }
            }
            if(p1 == 100){
                
            }
            
            if( Boolean.valueOf(isCorrupt1)){
                Trace.logInfo("doFirmwareUpgrade" , "Firmware update failed.");
            }
            
            if (completed) {
                // Progress is set to 100 whichever outcome ended the loop.
                updateProcessStatus(String.valueOf(100));
                break;
            }
        }
        return status;
    }
    
    /**
     * Returns IUNAUTHORIZED when the reply contains the UNAUTHORIZED text. It returns INPROGRESS
     * when either the first poll or a second poll ten seconds later shows an update running, and
     * READY4UPGRADE only when both show none. A reply without the tags, such as NOTFOUND, an empty
     * string or retry text, counts as not in progress.
     */
    private int checkUpgradingStatus(HttpGet httpget) throws Exception, InterruptedException {
        String jsonReturnStr;
        boolean inProgress;
        jsonReturnStr = executeRequest(httpget);        
        if (jsonReturnStr.contains(UNAUTHORIZED)) {
            return IUNAUTHORIZED;
        }
        
        inProgress = checkIfInProgress(jsonReturnStr); 
        if(inProgress) {
            return INPROGRESS;
        }
        
        // check if it's upgrading status.
        Thread.sleep(10* 1000);
        inProgress = checkIfInProgress(executeRequest(httpget));
        if(false == inProgress) {
            return READY4UPGRADE;
        }else{
            return INPROGRESS;
        }
    }
    
    /**
     * True only when fwUpdateInProgress is true and fwFlashCorrupt is not true, ignoring case. A
     * corrupt flash therefore counts as not in progress, and checkUpgradingStatus then allows a
     * new upgrade. Example: ...fwUpdateInProgress=true;...fwFlashCorrupt=false; gives true.
     */
    private boolean checkIfInProgress(String jsonReturnStr) {
        String inProgressAsStr = extractOBWIValue(jsonReturnStr, INPROGRESS_TAG);
        String correctAsStr = extractOBWIValue(jsonReturnStr, CORRUPT_TAG);       
        logger.info("check inProgress == "+ inProgressAsStr +" isCorrupt == "+ correctAsStr);
        if( inProgressAsStr.equalsIgnoreCase("true") && (!correctAsStr.equalsIgnoreCase("true")) ){ // Update in progress
            Trace.logInfo("checkIfInProgress" , "Alvibex firmware is updating, please wait for update to complete.");
            return true;
        }     
        return false;
    }
    
    /**
     * Takes the text after the last occurrence of tag up to the next END_TAG. Example: tag
     * deviceInfo.percentComplete= in ...percentComplete=45;... gives 45. An absent tag or a
     * missing semicolon gives an empty string, never null.
     */
    private String extractOBWIValue(String str, String tag) {       
        int pStart = str.lastIndexOf(tag);
        int pos1 = pStart + tag.length();
        int pos2 = str.indexOf(END_TAG , pos1);
        
        String ret = "";
        if(pStart >= 0 && pos2 >= 0){
            ret = str.substring(pos1 , pos2);
        }
        
        return ret;
    }
    
    /**
     * Sends one request with a fresh client and returns the body text or a marker. The markers are
     * the NOTFOUND name for status 404 or 500, UNAUTHORIZED for a 401 status line, and retry$id
     * plus any body read for connection failures. It returns an empty string for an empty body or
     * other exceptions. The finally block shuts the connection manager down after every call,
     * including the early returns.
     */
    private String executeRequest(HttpRequestBase request){
        String result = "";
        DefaultHttpClient httpclient = new DefaultHttpClient();
        
        HttpEntity entity = null;
        Integer port = HTTPS_DEFAULT_PORT;
        try {
            // For https a new client is built whose scheme registry maps https to port 443 with
            // its own socket factory. For http the default client is kept with port 80, and any
            // other protocol value keeps port 443.
            if("https://".equalsIgnoreCase(protocol)){
                SSLSocketFactory sf = new SSLSocketFactory(
                        new TrustStrategy() {
                            @Override
                            public boolean isTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
                                return true;
                            }
                        });
                sf.setHostnameVerifier(new X509HostnameVerifier() {
                    @Override
                    public boolean verify(String arg0, SSLSession arg1) {
                        return true;
                    }
                    @Override
                    public void verify(String arg0, SSLSocket arg1) throws IOException {
                    }
                    @Override
                    public void verify(String arg0, String[] arg1, String[] arg2) throws SSLException {
                    }
                    @Override
                    public void verify(String arg0, X509Certificate arg1) throws SSLException {
                    }
                });
                Scheme httpsScheme = new Scheme("https", HTTPS_DEFAULT_PORT, sf);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(httpsScheme);
                final BasicClientConnectionManager cm = new BasicClientConnectionManager(schemeRegistry);
                httpclient = new DefaultHttpClient(cm);
                port = HTTPS_DEFAULT_PORT;
            }else if("http://".equalsIgnoreCase(protocol)){
                port = HTTP_DEFAULT_PORT;
            }
            // The credentials apply only to hostName at the chosen port, so they are offered only
            // to the device itself.
            AuthScope authScope = new AuthScope(hostName, port);
            org.apache.http.auth.Credentials credentials = new UsernamePasswordCredentials(_OBWIUserName, _OBWIPassword);
            httpclient.getCredentialsProvider().setCredentials(authScope, credentials);

            logger.info("executing request" + request.getRequestLine());
            HttpResponse response = httpclient.execute(request);
            entity = response.getEntity();

            logger.info("----------------------------------------");
            Trace.logInfo("executeRequest" , response.getStatusLine().toString());
            
            if(response.getStatusLine().getStatusCode() == 404 || response.getStatusLine().getStatusCode() == 500){
                return UPGRADE_STATUS.NOTFOUND.name();
            }
            
            if(response.getStatusLine().toString().contains("401 Unauthorized")){
                return UNAUTHORIZED;
            }
            
            if (entity != null) {
                logger.info("Response content length: " + entity.getContentLength());
            }
            
            if(entity!=null){
                InputStream is = entity.getContent();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = reader.readLine();
                    String r = "";
                    while (line != null) {
                        // Lines are rejoined with the platform separator; extractOBWIValue looks
                        // only for tags and semicolons, so the separator matters only if a value
                        // spans lines.
                        r += line + System.getProperty("line.separator");
                        line = reader.readLine();
                    }
                    reader.close();
                    if(r.length()>0){
                        result = r;
                    }
                }
            }
            // ensure the response body is fully consumed
            EntityUtils.consume(entity);
        } catch (Exception e) {
            // These connection errors become the retry$id prefix that doFirmwareUpgrade checks.
            // result is normally still empty here, since the body is read only after a response
            // arrives.
            if( e instanceof NoHttpResponseException || e instanceof ConnectTimeoutException || e instanceof HttpHostConnectException || e instanceof ConnectException) {
                result = "retry$id" + result;
                Trace.logInfo("executeRequest :: confront exception" , e.getMessage());
            } else {
                logger.info("executeRequest" , e.getMessage() , e);
            }
        } finally {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }
    
    /**
     * Reads lgpAgentWebServerMode over SNMP using the given community string. A failure of the GET
     * or of the cast is only logged and leaves the empty string, while a failure to create the
     * session is rethrown to the caller.
     */
    public String getProtocol(String ipAddress, String commit) throws NmmOperationException{
        String communityString = commit;   
        ApplianceSnmpSession snmpSession = null;        
        String webServerMode = "";
        try{        
            snmpSession = new ApplianceSnmpSession(ipAddress, communityString, false, true, null);
        
            HashSet<String> requestedOIDs = new HashSet<String>();        
            requestedOIDs.add("lgpAgentWebServerMode");
            try{
                webServerMode = (String) snmpSession.get(requestedOIDs).get("lgpAgentWebServerMode");
            }catch (Exception e){
                Trace.logInfo("alvibexRackPduDiscoverSupport:getRPCType", "AgentHardwareID is not supported.  Returning RPC-1000 type.");
            }            
        } catch(NmmOperationException e){
            throw e;
        }
        return webServerMode;       
    }

    /**
     * Skips the device when the constructor found it occupied. Otherwise it passes the inherited
     * upload file's name, the device IP and the read community to updateFirmware and maps the
     * returned string.
     */
    @Override
    public UPGRADE_STATUS upgrade() throws ApplicationException {
        if(isUpgrading){
            return UPGRADE_STATUS.INPROGRESS;
        }
        String cde = updateFirmware(file.getName(), device.getIp(), device.getReadCommunity());
        return transResult(cde);
    }
    
    /**
     * The base class mapping is tried first, and this class's strings are checked only when it
     * returns null. They are compared by reference with ==, so FW_UPDATING and UNAUTHORIZED match
     * when the exact constants from updateFirmware arrive. Anything unmatched becomes UNKNOWN.
     */
    @Override
    public UPGRADE_STATUS transResult(String sts){
        UPGRADE_STATUS status = super.transResult(sts);
        if(null != status){
            return status;
        }
        String cde = sts;
        if(cde == String.valueOf(INPROGRESS)){
            return UPGRADE_STATUS.INPROGRESS;
        }else if(cde == String.valueOf(IUNAUTHORIZED)){
            return UPGRADE_STATUS.UNAUTHORIZED;
        }else if(cde == String.valueOf(READY4UPGRADE)){
            return UPGRADE_STATUS.READY;
        }else if(cde == FW_UPDATING){
            return UPGRADE_STATUS.INPROGRESS;
        }else if(cde == UNAUTHORIZED){
            return UPGRADE_STATUS.UNAUTHORIZED;
        }else{
            return UPGRADE_STATUS.UNKNOWN;
        }
    }
    
    /**
     * Entry point when the job runs on a thread; it delegates to the inherited
     * doFirmwareUpgradeTask.
     */
    @Override
    public void run() {
        doFirmwareUpgradeTask();
    }
}
