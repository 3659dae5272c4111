/*
 * Uploads a firmware image to a device's web interface over HTTP with Basic authentication, then
 * polls the device's status page until the upgrade finishes, fails or runs out of attempts.
 * doFirmwareUpgrade posts the image as a multipart form and then calls checkUpgradingStatus after
 * each four-second sleep. Each status call fetches the page with a fresh client, reads the
 * lastStatus, status and percentComplete values with the two extract helpers, and maps them to an
 * UPGRADE_STATUS. The result is a string: an enum name, "TIMEOUT", or the upload's status line.
 */
package com.alvibex.massFWUpgrade.util.httpclient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

public class RPC1kHttpFWUpgrade {

    private String hostName = "10.158.150.80";
    private Integer port = 80;
    private String userId = "fwadmin";
    private String password = "YOUR_PASSWORD";
    
    /**
     * Keys whose values are read from the status page body; each value runs from just after its
     * key up to the next END_TAG.
     */
    private static final String LAST_STATUS = "lastStatus=";
    private static final String STATUS_STRING = "status=";
    private static final String PERCENT_COMPLETE = "percentComplete=";
    private static final String END_TAG = ";";
    
    public static void main(String[] args) {
        RPC1kHttpFWUpgrade fwUtil = new RPC1kHttpFWUpgrade();
        FileInputStream file= null;
        try {
            // Prints whatever doFirmwareUpgrade returns: an UPGRADE_STATUS name, "TIMEOUT", or the
            // upload response's status line if the wait is interrupted.
            String firmwareStatus = fwUtil.doFirmwareUpgrade (file);
            System.out.println("Status of FW update is :"+firmwareStatus);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }       
        
        
    }

    //execute OBWI request
    private String doFirmwareUpgrade(InputStream fileStream) throws FileNotFoundException, IOException, UnsupportedEncodingException, ClientProtocolException {
        // One client serves the whole upload; the finally block shuts its connection manager down
        // on every return path, including the returns inside the polling loop.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpHost targetHost = new HttpHost(hostName, 80, "http");
        httpClient.getCredentialsProvider().setCredentials(
                new AuthScope(hostName, port),
                new UsernamePasswordCredentials(userId, password));

        // Create AuthCache instance
        AuthCache authCache = new BasicAuthCache();
        // Caching a BasicScheme for the target host makes the client send the Basic credentials
        // with the first POST instead of waiting for a 401 challenge.
        authCache.put(targetHost, new BasicScheme());

        // Add AuthCache to the execution context
        BasicHttpContext localcontext = new BasicHttpContext();
        localcontext.setAttribute(ClientContext.AUTH_CACHE, authCache);
        String uploadUrl = "http://"+hostName+":"+port+"/firmware/httpDownload";
        HttpGet firmwarePage = new HttpGet("http://"+hostName+"/firmware/httpDownload");
        HttpPost postRequest = new HttpPost(uploadUrl);
        // Only the file's name is used, as the multipart filename; the uploaded bytes come from
        // fileStream.
        File file = new File("C:\\Users\\jdoe\\Desktop\\rpc\\RPC_HID16_4.C40.1_0851051414397512703.epm");
        HttpResponse response = null;

        try {
            InputStreamBody bin = new InputStreamBody(fileStream, "application/octet-stream", file.getName());
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // The image goes in a part named "Firmware File Upload", and a plain text part "name"
            // carries the same label.
            reqEntity.addPart("Firmware File Upload", bin);
            reqEntity.addPart("name", new StringBody("Firmware File Upload"));

            postRequest.setEntity(reqEntity);
            postRequest.addHeader("Pragma", "no-cache");
            postRequest.addHeader("Proxy-Connection", "Keep-Alive");
            response = httpClient.execute(targetHost, postRequest, localcontext);

            // A 500 status line ends the upgrade at once as CORRUPT, with no polling.
            if (response.getStatusLine().toString().contains("Internal Server Error")){
                return UPGRADE_STATUS.CORRUPT.name();
            } else {
                // count tallies every poll that does not end the loop; a retry is allowed while
                // count stays at or below 225, so the 226th such poll returns "TIMEOUT", roughly
                // 226 × 4 s ≈ 15 minutes of sleeping plus request time.
                int count = 0;
                for (;;) {
                    Thread.sleep(4000); // wait 4 seconds
                    //check the firmware update status
                    try {
                        switch (this.checkUpgradingStatus()) {
                            case CORRUPT: return UPGRADE_STATUS.CORRUPT.name();
                            case COMPLETE: Thread.sleep(180000);
                                                return UPGRADE_STATUS.COMPLETE.name(); //wait 3 minutes before return completed upgrade.
                            case INPROGRESS: if (++count <= 225) {
                                                           continue;
                                                   } else {
                                                           return "TIMEOUT";
                                                   }
                            // READY and UNAUTHORIZED land here and are retried exactly like
                            // INPROGRESS.
                            default: if (++count <= 225) {
                                                          continue;
                                                  } else {
                                                          return "TIMEOUT";
                                                  }
                        }
                    } catch (Exception e) { //make sure continue checking status when server may not response
                        // Any failure of a poll, such as the device not answering while it
                        // flashes, is counted toward the same 225 limit instead of ending the
                        // loop.
                        System.out.println("Test: Firmware update finished.");
                        if (++count > 225) {
                            return "TIMEOUT";
                        }
                    }
                }
            }

        } catch (InterruptedException e) {
        }finally { //shut down the connection
            // When HttpClient instance is no longer needed, 
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            httpClient.getConnectionManager().shutdown();
        }
        // Reached only when a sleep is interrupted, since every other path returns inside the try
        // block or throws; the upload's status line is returned in that case.
        return response.getStatusLine().toString();
    }

    //check the firmware upgrading status
    public UPGRADE_STATUS checkUpgradingStatus() throws Exception {
        String responseBody = "";
        BufferedReader buffReader = null;
        // Each poll builds and shuts down its own client, so no connection is kept between polls.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String contentURL = "http://"+hostName+":"+port+"/protected/firmware/fwStatus.htm";

        HttpGet request = new HttpGet(contentURL);
        request.addHeader("Pragma", "no-cache");
        request.addHeader("Proxy-Connection", "Keep-Alive");
        try {
            httpClient.getCredentialsProvider().setCredentials(
                    new AuthScope(hostName, port),
                    new UsernamePasswordCredentials(userId, password));

            // No auth cache is set here, so Basic credentials are sent only after the device
            // answers with a challenge; a 401 that still comes back yields UNAUTHORIZED.
            HttpResponse response = httpClient.execute(request);
            HttpEntity resEntity = response.getEntity();
            System.out.println("executeRequest----------------------------------------");
            System.out.println("executeRequest"+response.getStatusLine().toString());
            //return UNAUTHORIZED when HTTP Basic Authentication does not succeed.
            if (response.getStatusLine().toString().contains("401 Unauthorized")) {
            

                return UPGRADE_STATUS.UNAUTHORIZED;
            }

            if (resEntity != null) {
                System.out.println("executeRequestResponse content length: " + resEntity.getContentLength());
            }

            if (resEntity != null) {
                InputStream is = resEntity.getContent();

                if (is != null) { //check if HTTP entity content is available
                    buffReader = new BufferedReader(new InputStreamReader(is));
                    String line = buffReader.readLine();
                    while (line != null) {
                        // Lines are rejoined with the platform line separator, so the body always
                        // ends with that separator.
                        responseBody += line + System.getProperty("line.separator");
                        line = buffReader.readLine();
                    }

                    buffReader.close();
                }
            }
            EntityUtils.consume(resEntity);

        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        // If a key has no END_TAG after it, extractOBWIValue throws, and the polling loop counts
        // that as a failed poll.
        String lastUpgradeStatus = extractOBWIValue(responseBody, LAST_STATUS);
        String percentComplete = extractOBWIPercent(responseBody, PERCENT_COMPLETE);
        String statusString = extractOBWIValue(responseBody, STATUS_STRING);

        // For example lastStatus=FwFlashImage;status=Image Validated; gives INPROGRESS, and any
        // pairing not listed gives CORRUPT; lastStatus is compared ignoring case, while the status
        // checks are case-sensitive substring matches.
        if ((lastUpgradeStatus.equalsIgnoreCase("FwNoAttempt") || lastUpgradeStatus.equalsIgnoreCase("FwUpdInit")) && (percentComplete.equalsIgnoreCase("0"))) {
            return UPGRADE_STATUS.READY;
        } else {
            if (statusString.contains("Image Validated") && lastUpgradeStatus.equalsIgnoreCase("FwFlashImage")) {
                return UPGRADE_STATUS.INPROGRESS;

            } else if (statusString.contains("File Size:") && lastUpgradeStatus.equalsIgnoreCase("FwUploadImage")) {
                return UPGRADE_STATUS.INPROGRESS;

            } else if (statusString.contains("Upload Complete") && lastUpgradeStatus.equalsIgnoreCase("FwCheckImage")) {
                return UPGRADE_STATUS.INPROGRESS;
            } else {
                if (lastUpgradeStatus.equalsIgnoreCase("FwComplete") && percentComplete.equalsIgnoreCase("100")) {
                    return UPGRADE_STATUS.COMPLETE;
                } else {
                    return UPGRADE_STATUS.CORRUPT;
                }
            }
        }
    }

    private String extractOBWIValue(String response, String searchString) {
        String OBWIValue = null;
        // lastIndexOf picks the last occurrence, so a repeated key yields its final value;
        // matching is case-sensitive, so "status=" does not match inside "lastStatus=".
        int index = response.lastIndexOf(searchString);
        index += searchString.length();

        OBWIValue = response.substring(index, response.indexOf(END_TAG, index));
        return (OBWIValue);
    }

    private String extractOBWIPercent(String response, String searchString) {
        String OBWIValue = null;
        int index = response.lastIndexOf(searchString);

        index += searchString.length();
        int endTagIndex = response.indexOf(END_TAG, index);
        if (endTagIndex != -1) {
            OBWIValue = response.substring(index, endTagIndex);
        } else {
            // Without a ';' the value runs to the end minus two characters; with a two-character
            // line separator, a body ending in "percentComplete=100" plus that separator yields
            // "100".
            OBWIValue = response.substring(index, response.length() - 2);
        }
        return (OBWIValue);
    }
    
    /**
     * Enumeration of firmware upgrade status
     *
     */
    public enum UPGRADE_STATUS {
        /**
         * UNAUTHORIZED is produced only by a 401 on the status page; READY, INPROGRESS, COMPLETE
         * and CORRUPT come from the lastStatus, status and percentComplete mapping.
         */
        UNAUTHORIZED,
        CORRUPT,
        READY,
        INPROGRESS,
        COMPLETE;
    }

}
