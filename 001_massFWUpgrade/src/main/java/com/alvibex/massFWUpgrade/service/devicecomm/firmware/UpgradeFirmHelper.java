/*
 * Drives a firmware upgrade of a networked device over HTTP or HTTPS, with one path for each of
 * two RPC types that differ in upload URL and status page format. upgrade checks the occupied flag
 * set at construction; upgradeUnit then probes the device status with retries and uploads only
 * when the device reports READY. The upload methods poll the status page every ten seconds,
 * turning each reply into an UPGRADE_STATUS and passing percentages to updateProcessStatus. Every
 * HTTP call gets a fresh client from wrapClient, which reads the hostName, port, userId and
 * password fields for credentials, so these must be set first. A separate path, uploadFile, sets a
 * device point and then uploads a configuration file.
 */
package com.alvibex.massFWUpgrade.service.devicecomm.firmware;

import com.alvibex.massFWUpgrade.exception.ApplicationException;
import com.alvibex.massFWUpgrade.model.Result;
import com.alvibex.massFWUpgrade.service.devicecomm.task.RunningDevicesManager;
import com.alvibex.massFWUpgrade.util.MFWUtil;
import com.alvibex.massFWUpgrade.util.MassFMUpgradeEnums;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CodingErrorAction;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.BlockingQueue;

import javax.net.ssl.SSLContext;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.MessageConstraints;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeFirmHelper extends AbsUpgradeFirmware{

	/**
	 * Milliseconds each polling loop sleeps before its next status request; the poll budgets below
	 * count in units of this interval.
	 */
	private static final int CHECK_STATUS_TIME = 10 * 1000;
	/**
	 * Limit for consecutive error replies in the poll loops and for attempts in the probe loops;
	 * it also divides the configured times into the poll budgets noCommCount and timeoutCount.
	 */
	private static final int RETRY_COUNT = 10;
	Logger logger = LoggerFactory.getLogger(UpgradeFirmHelper.class);
	private String hostName;
	private Integer port;
	private String userId;
	private String password;
	/**
	 * Keys searched in the RPC2k status page, whose values run from the key up to END_TAG, for
	 * example 'lastStatus=FwFlashImage;'.
	 */
	private static final String LAST_STATUS="lastStatus=";
	private static final String STATUS_STRING="statusString=";
	private static final String PERCENT_COMPLETE="percentComplete=";
	/**
	 * Shared by all instances and replaced on every wrapClient call, so it refers only to the pool
	 * of the most recently built client.
	 */
	private static PoolingHttpClientConnectionManager connManager=null;
	private static final String END_TAG=";";
	private String protocol;
	/**
	 * Poll budgets set in the constructor: noCommCount caps polls that show neither progress nor
	 * an error, and timeoutCount caps polls that show progress.
	 */
	private int noCommCount;
	private int timeoutCount;
	/**
	 * Result handed from the 1k status thread to the uploading thread; null means the status
	 * thread has not yet produced COMPLETE or TIMEOUT.
	 */
	private String statusThreadStopped;
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Leaves the connection fields unset; uploadFile assigns them before its first request, and
	 * wrapClient needs them for credentials.
	 */
	public UpgradeFirmHelper(){

	}

	/**
	 * If the serial is already held in RunningDevicesManager, the upgrading flag is set, so
	 * upgrade() returns INPROGRESS without contacting the device.
	 */
	public UpgradeFirmHelper(String hostName, Integer port, String userId, String password, BlockingQueue<Result> runningResult, String serialNumber, String protocol){
	    runningDevicesManager =  RunningDevicesManager.getInstance();
	    if(runningDevicesManager.isDeviceOccupied(serialNumber)){
	    	setUpgrading(true);
	    }
		this.hostName = hostName;
		this.port = port;
		this.userId = userId;
		this.password = password;
		this.serialNumber = serialNumber;
		this.runningResult = runningResult;
		this.protocol = protocol;
		// Integer division by RETRY_COUNT; for example, a configured value of 425 gives 42 polls,
		// and each poll sleeps CHECK_STATUS_TIME first.
		noCommCount = MFWUtil.getFirmwareProgressCheckTime() / (RETRY_COUNT);
		timeoutCount = MFWUtil.getFirmwareWaitTime() / (RETRY_COUNT);
	}

	/**
	 * Takes the text after the first 'Complete' plus one separator character, trims it, and drops
	 * its last character, which is expected to be a percent sign. For 'percentComplete=45%' the
	 * index is 7 and the substring starts at 16, giving '45%' and then '45'. Null input, input
	 * without 'Complete', or a value of exactly '0' yields '0'.
	 */
	public static String getPercentWithRpc1k(String str){
		String result = "0";
		if(str != null && str.contains("Complete")) {
			int len_keyword = "Complete".length();
            int index = str.trim().indexOf("Complete");
			result = str.substring(index + len_keyword + 1).trim();
		}

		if("0".equals(result)) {
		     return "0";
		}
		return result.substring(0,result.length()-1);
	}

	/**
	 * Polls the 1k status page after a ten-second sleep each round until a terminal state is
	 * reached. retries1 counts consecutive error statuses and resets on progress; retries counts
	 * both progress polls and other polls. Returns the name of COMPLETE, CORRUPT or TIMEOUT, and
	 * reports 100 through updateProcessStatus on the non-complete endings.
	 */
	public String getUpdatePercent1k() throws Exception{
		logger.info(hostName + " firmware update begin");
		int retries1 = 0;
		int retries = 0;
		while (true) {
			try {
				Thread.sleep(CHECK_STATUS_TIME);
				logger.info(hostName + " firmware update status check count=" + retries);
				IUpgradeFirmware.UPGRADE_STATUS status = checkUpgradingStatus1k();

				//retry logic for corrupted status
				switch(status){
					case UNAUTHORIZED:
					case NOTFOUND:
					case SERVERMODENOTSUPPORT:
					case CORRUPT:
						logger.info(hostName + " firmware update corrupted retries=" + retries1);
						retries1++;
						if(retries1 > RETRY_COUNT) {
							updateProcessStatus("100");
							return IUpgradeFirmware.UPGRADE_STATUS.CORRUPT.name();
						}
						else {
							continue;
						}
					case COMPLETE:
						logger.info(hostName + " firmware update complete");
						return IUpgradeFirmware.UPGRADE_STATUS.COMPLETE.name();
					// Progress resets the error streak; once retries passes timeoutCount, the
					// upgrade ends as TIMEOUT.
					case INPROGRESS:
						retries1 = 0;
						retries++;
						if(retries > timeoutCount) {
							logger.info(hostName + " firmwware update in progress after 30 min.");
							updateProcessStatus("100");
							return IUpgradeFirmware.UPGRADE_STATUS.TIMEOUT.name();
						}
						else{
							continue;
						}
					// READY, NOTSTART and any other status share the retries counter with
					// progress, so earlier progress polls also count toward noCommCount here.
					default: //goes to UNKNOWN
						retries++;
						if(retries > noCommCount) {
							logger.info(hostName + " firmware update not communicating after 7 min.");
							updateProcessStatus("100");
							return  IUpgradeFirmware.UPGRADE_STATUS.TIMEOUT.name();
						}
						else{
							continue;
						}
					}
			} catch (InterruptedException e) {
				e.printStackTrace();
				logger.info(hostName + " firmware update interrupted exception");
				updateProcessStatus("100");
				return IUpgradeFirmware.UPGRADE_STATUS.TIMEOUT.name();
			}catch(IOException e){
				e.printStackTrace();
				logger.info(hostName + " firmware update I/O  exception");
				updateProcessStatus("100");
				return IUpgradeFirmware.UPGRADE_STATUS.CORRUPT.name();
			}
		}
	}

	/**
	 * Makes one GET of the 1k status page with preemptive basic auth and maps its percentage: 0
	 * gives READY, 1 to 99 INPROGRESS, 100 COMPLETE and anything else CORRUPT. A 404 or 500 gives
	 * NOTFOUND, and a 401 status line gives UNAUTHORIZED. IOException or IllegalStateException
	 * yields CORRUPT, while a non-numeric percent makes Long.valueOf throw to the caller.
	 */
	public UPGRADE_STATUS checkUpgradingStatus1k() throws Exception{
		UPGRADE_STATUS status = UPGRADE_STATUS.NOTSTART;
		String responseStr=StringUtils.EMPTY;
		HttpEntity entity = null;
		CloseableHttpClient  closeableHttpClient = wrapClient();
		HttpHost target = new HttpHost(hostName, port, protocol);
        // Seeding the auth cache with a BasicScheme for the target makes the client send the
        // wrapClient credentials on the first request instead of waiting for a 401 challenge.
        AuthCache authCache = new BasicAuthCache();
        BasicScheme basicAuth = new BasicScheme();
        authCache.put(target, basicAuth);

        BasicHttpContext localContext = new BasicHttpContext();
        // This is the attribute name HttpClient reads its auth cache from, so the cache takes
        // effect only through localContext being passed to execute.
        localContext.setAttribute("http.auth.auth-cache", authCache);

		String urlstr= protocol + "://" + hostName + ":" + port + "/firmware/fwStatus.htm";
		HttpGet get = new HttpGet(urlstr);
		get.addHeader("Pragma", "no-cache");
		get.addHeader("Proxy-Connection", "Keep-Alive");
		try {
			CloseableHttpResponse response = closeableHttpClient.execute(target, get, localContext);
			entity = response.getEntity();
			if(response.getStatusLine().getStatusCode()==404||response.getStatusLine().getStatusCode()==500){
				logger.info(urlstr+" not found or internal server error 404 or 500");
				EntityUtils.consume(entity);
				closeableHttpClient.close();
				return UPGRADE_STATUS.NOTFOUND;
			}
			// The 401 test matches the status line text, so it relies on the reason phrase reading
			// 'Unauthorized'.
			if(response.getStatusLine().toString().contains("401 Unauthorized")){
				logger.info(urlstr+" unauthorized 401 error");
				EntityUtils.consume(entity);
				closeableHttpClient.close();
				return UPGRADE_STATUS.UNAUTHORIZED;
			}
			if (entity != null) {
				logger.info(hostName + " response length=" + entity.getContentLength());
				InputStream is  = entity.getContent();
				if (is != null){
					// The body is rebuilt line by line with the platform line separator; an empty
					// body leaves responseStr empty, which getPercentWithRpc1k turns into '0' and
					// therefore READY.
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line = reader.readLine();
					StringBuilder builder = new StringBuilder();
			    	while (line != null) {
			    		builder.append(line + System.getProperty("line.separator"));
			    		line = reader.readLine();
			    	}
			    	reader.close();
			    	String result = builder.toString();
			    	if(result.length()>0){
			    		responseStr=result;
			    	}
				}
			}
			EntityUtils.consume(entity);
			closeableHttpClient.close();
			logger.info(hostName + "responseStr="+responseStr);
			long percent=Long.valueOf(getPercentWithRpc1k(responseStr));
			if (percent == 0){
				updateProcessStatus("0");
				status = UPGRADE_STATUS.READY;
			}else if (percent > 0 && percent < 100){
				updateProcessStatus(String.valueOf(percent));
				logger.info(hostName + " is " + percent + "% completed\n");
				status = UPGRADE_STATUS.INPROGRESS;
			}else if (percent == 100){
				updateProcessStatus("100");
				logger.info(hostName + " firmware update is complete\n");
				status = UPGRADE_STATUS.COMPLETE;
			}else{
				logger.info(hostName + " firmware update may be corrupted\n");
				status = UPGRADE_STATUS.CORRUPT;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			logger.info(hostName + " illegal state  exception\n");
			status = UPGRADE_STATUS.CORRUPT;
		} catch (IOException e) {
			e.printStackTrace();
			logger.info(hostName + " I/O  exception\n");
			status = UPGRADE_STATUS.CORRUPT;
		} finally{
			try {
				// Runs on every path, including the early returns that already closed the client.
				closeableHttpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.info(hostName + " I/O  exception\n");
			}
		}
		return status;
	}

	/**
	 * Probes the 2k status before an upload and returns the first status other than NOTFOUND,
	 * UNAUTHORIZED or CORRUPT, sleeping ten seconds after each bad reply. After RETRY_COUNT
	 * retries, that is eleven attempts, it returns the last status. A thrown exception also counts
	 * as a retry but without a sleep; if every attempt throws, the result is NOTSTART.
	 */
	public IUpgradeFirmware.UPGRADE_STATUS getUpgradingStatus2k() {
		int retries = 0;
		IUpgradeFirmware.UPGRADE_STATUS status = IUpgradeFirmware.UPGRADE_STATUS.NOTSTART;
		while (true) {
			try {
				status = checkUpgradingStatus2k();
				if(status == IUpgradeFirmware.UPGRADE_STATUS.NOTFOUND || status == IUpgradeFirmware.UPGRADE_STATUS.UNAUTHORIZED || status == IUpgradeFirmware.UPGRADE_STATUS.CORRUPT){
					retries++;
					if(retries <= RETRY_COUNT) {
						logger.info(hostName + " has problem with retries=" + retries);
						Thread.sleep(CHECK_STATUS_TIME);
					}
					else{
						logger.info(hostName + " has problem with retries exhausted");
						return status;
					}
				}
				else{
					logger.info(hostName + " is OK");
					return status;
					}
			} catch (Exception e) {
				retries++;
				if(retries <= RETRY_COUNT)
					continue;
				else {
					logger.info(hostName + " has problem with retries exhausted");
					return status;
				}
			}
		}
	}

	/**
	 * Same probe and retry rules as getUpgradingStatus2k, run against the 1k status page.
	 */
	public IUpgradeFirmware.UPGRADE_STATUS getUpgradingStatus1k() {
		int retries = 0;
		IUpgradeFirmware.UPGRADE_STATUS status = IUpgradeFirmware.UPGRADE_STATUS.NOTSTART;
		while (true) {
			try {
				status = checkUpgradingStatus1k();
				if(status == IUpgradeFirmware.UPGRADE_STATUS.NOTFOUND || status == IUpgradeFirmware.UPGRADE_STATUS.UNAUTHORIZED || status == IUpgradeFirmware.UPGRADE_STATUS.CORRUPT){
					retries++;
					if(retries <= RETRY_COUNT) {
						logger.info(hostName + " has problem with retries=" + retries);
						Thread.sleep(CHECK_STATUS_TIME);
					}
					else{
						logger.info(hostName + " has problem with retries exhausted");
						return status;
					}
				}
				else{
					logger.info(hostName + " is OK");
					return status;
				}
			} catch (Exception e) {
				retries++;
				if(retries <= RETRY_COUNT)
					continue;
				else {
					logger.info(hostName + " has problem with retries exhausted");
					return status;
				}
			}
		}
	}

	/**
	 * Probes the device according to its RPC type and uploads f only when the probe reports READY;
	 * every other status is returned as a name without uploading. An RPC type that is neither 1k
	 * nor 2k leaves status at READY and ends in the CORRUPT branch below. An exception returns the
	 * SNMPGETFAILED name when its message contains the SNMP phrase, and an empty string otherwise.
	 */
	public String upgradeUnit(File f) {
		try {
			UPGRADE_STATUS status = UPGRADE_STATUS.READY;
			if(device.getRpctype().intValue()==MassFMUpgradeEnums.RpcType.Rpc1k.type){
				status=getUpgradingStatus1k();
			}else if(device.getRpctype().intValue()==MassFMUpgradeEnums.RpcType.Rpc2k.type){
				status=getUpgradingStatus2k();
			}
			switch(status){
			case COMPLETE:
				return IUpgradeFirmware.UPGRADE_STATUS.COMPLETE.name();
			case CORRUPT:
				logger.info(hostName + " firmware update is corrupted");
				return IUpgradeFirmware.UPGRADE_STATUS.CORRUPT.name();
			case UNAUTHORIZED:
				logger.info(hostName + " is unauthorized");
				return IUpgradeFirmware.UPGRADE_STATUS.UNAUTHORIZED.name();
			case NOTFOUND:
				logger.info(hostName + " is not found");
				return IUpgradeFirmware.UPGRADE_STATUS.NOTFOUND.name();
			case INPROGRESS:
				return IUpgradeFirmware.UPGRADE_STATUS.INPROGRESS.name();
			case READY:
				if(device.getRpctype().intValue()==MassFMUpgradeEnums.RpcType.Rpc1k.type){
					return doFirmwareUpgrade1K(f);
				}else if(device.getRpctype().intValue()==MassFMUpgradeEnums.RpcType.Rpc2k.type){
					return doFirmwareUpgrade2k(f);
				}
				logger.info(hostName + " firmware update is corrupted");
				return IUpgradeFirmware.UPGRADE_STATUS.CORRUPT.name();
			default:
				logger.info(hostName + " status is unknown");
				return IUpgradeFirmware.UPGRADE_STATUS.UNKNOWN.name();
			}
		} catch(Exception ex){
			logger.info(ex.getMessage());
			return ex.getMessage().contains("The Snmp GET Operation Failed Due To An Error") ? IUpgradeFirmware.UPGRADE_STATUS.SNMPGETFAILED.name() : "";
		} finally {
			if (runningDevicesManager.isDeviceOccupied(serialNumber)){
				runningDevicesManager.freeDevice(serialNumber);
			}
		}
	}

	/**
	 * Posts f as multipart to the 1k download endpoint with preemptive basic auth, while a
	 * separate thread polls progress through getUpdatePercent1k, because execute does not return
	 * until the device replies. The result is only ever the COMPLETE or TIMEOUT name.
	 */
	private String doFirmwareUpgrade1K(final File f) throws FileNotFoundException, IOException,
			UnsupportedEncodingException, ClientProtocolException {
		CloseableHttpClient client = wrapClient();

		HttpHost target = new HttpHost(hostName, port, protocol);
        AuthCache authCache = new BasicAuthCache();
        BasicScheme basicAuth = new BasicScheme();
        authCache.put(target, basicAuth);

        BasicHttpContext localContext = new BasicHttpContext();
        localContext.setAttribute("http.auth.auth-cache", authCache);

		FileBody uploadFilePart = new FileBody(f);
		// BROWSER_COMPATIBLE mode writes the parts as a browser form would; the file part and the
		// 'name' field both carry the label 'Firmware File Upload'.
		HttpEntity reqEntity = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.addPart("Firmware File Upload", uploadFilePart)
				.addPart("name", new StringBody("Firmware File Upload"))
				.build();
		String urlstr = protocol + "://" + hostName + ":" + port + "/firmware/httpDownload";
		logger.info("urlstring="+urlstr);
		final HttpPost uploadFileReq = new HttpPost(urlstr);// needs to be post or put
		uploadFileReq.setEntity(reqEntity);
		uploadFileReq.addHeader("Pragma", "no-cache");
		uploadFileReq.addHeader("Proxy-Connection", "Keep-Alive");
		// The thread copies only COMPLETE or TIMEOUT into statusThreadStopped; a CORRUPT result or
		// an exception leaves it null.
		Thread t1  = new Thread(){
			@Override
			public void run(){
				// Reset so that a value left by an earlier call on this instance is not taken as
				// this run's result.
				statusThreadStopped = null;
                Thread.currentThread();
				try {
					String status = getUpdatePercent1k();
					if(status.equals(IUpgradeFirmware.UPGRADE_STATUS.COMPLETE.name()) || status.equals(IUpgradeFirmware.UPGRADE_STATUS.TIMEOUT.name())){
						statusThreadStopped = status;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t1.start();
		try {
			// Upload failures are printed and otherwise ignored; the outcome is decided by the
			// status thread.
			client.execute(target, uploadFileReq, localContext);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// wait for the status thread, give up after the retries once it has ended
			int retries=0;
			// Waits in ten-second steps until the thread publishes a result. If the thread has
			// ended without one, the wait turns it into TIMEOUT once more than RETRY_COUNT steps,
			// at least 110 seconds, have passed; while the thread is still alive, the wait has no
			// cap.
			while(!(statusThreadStopped != null)) {
				try {
					Thread.sleep(CHECK_STATUS_TIME);
					retries++;
					if(retries > RETRY_COUNT && !t1.isAlive() && statusThreadStopped == null) {
						statusThreadStopped = IUpgradeFirmware.UPGRADE_STATUS.TIMEOUT.name();
					}
					else{
						continue;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				EntityUtils.consume(reqEntity);
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return statusThreadStopped;
	}

	/**
	 * Posts f to the 2k upload endpoint, closes that client, then polls checkUpgradingStatus2k
	 * every ten seconds. Error statuses build a streak that resets on progress and ends as CORRUPT
	 * once it passes RETRY_COUNT; loopCount counts progress and other polls against timeoutCount
	 * and noCommCount. Any exception inside a poll ends as CORRUPT, and an interrupt during the
	 * sleep ends as TIMEOUT.
	 */
	private String doFirmwareUpgrade2k(File f) throws FileNotFoundException,
			UnsupportedEncodingException, ClientProtocolException {
		String finalStatus=IUpgradeFirmware.UPGRADE_STATUS.NOTSTART.name();
		CloseableHttpClient  closeableHttpClient = wrapClient();
		String urlstr = protocol + "://" + hostName + ":" + port + "/protected/firmware/httpFirmwareUpload";

		HttpPost uploadFileReq = new HttpPost(urlstr);// needs to be post or put
		try {
			FileBody uploadFilePart = new FileBody(f);
			HttpEntity reqEntity = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
					.addPart("Firmware File Upload", uploadFilePart)
					.build();
			uploadFileReq.setEntity(reqEntity);
			uploadFileReq.addHeader("Pragma", "no-cache");
			uploadFileReq.addHeader("Proxy-Connection", "Keep-Alive");
			logger.info(hostName + " firmware upload has begun");
			// Unlike the 1k path, no auth cache is passed here, so basic credentials are supplied
			// in answer to a challenge rather than up front.
			CloseableHttpResponse response = closeableHttpClient.execute(uploadFileReq);
			response.getStatusLine().toString();
			EntityUtils.consume(reqEntity);
			closeableHttpClient.close();
			// retries tracks the current streak of error statuses; loopCount is never reset, so
			// progress polls and silent polls draw on one shared count.
			int retries=0,loopCount=0;
			while(true){
				Thread.sleep(CHECK_STATUS_TIME);
				logger.info(hostName + " firmware update status check count=" + loopCount);
				
				try{
					IUpgradeFirmware.UPGRADE_STATUS status = checkUpgradingStatus2k();
					//retries for corrupted status
					switch(status){
					case UNAUTHORIZED:
					case NOTFOUND:
					case SERVERMODENOTSUPPORT:
					case CORRUPT:
						retries=retries+1;
						if(retries>RETRY_COUNT) {
							logger.info(hostName + " firmware update corrupted retries=" + retries);
							updateProcessStatus("100");
							finalStatus=IUpgradeFirmware.UPGRADE_STATUS.CORRUPT.name();
							return finalStatus;
						}
						else {
							continue;
						}
					case COMPLETE:
						finalStatus=IUpgradeFirmware.UPGRADE_STATUS.COMPLETE.name();
						return finalStatus;
					case INPROGRESS:
						retries = 0;
						loopCount++;
						if(loopCount>timeoutCount) {
							logger.info(hostName + " firmware update in progress after 30 min.");
							updateProcessStatus("100");
							return IUpgradeFirmware.UPGRADE_STATUS.TIMEOUT.name();
						}
						else{
							continue;
						}
					default://status is unknown
						loopCount++;
						if(loopCount>noCommCount) {
							logger.info(hostName + " firmware update not communicating after attempts 7 min.");
							updateProcessStatus("100");
							return  IUpgradeFirmware.UPGRADE_STATUS.TIMEOUT.name();
						}
						else{
							continue;
						}
					}

				} catch(Exception ex){
					ex.printStackTrace();
					logger.info(hostName + " firmware update exception");
					updateProcessStatus("100");
					return IUpgradeFirmware.UPGRADE_STATUS.CORRUPT.name();
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			logger.info(hostName + " firmware update illegal state exception");
			updateProcessStatus("100");
			finalStatus=IUpgradeFirmware.UPGRADE_STATUS.CORRUPT.name();
		} catch (InterruptedException e) {
			e.printStackTrace();
			logger.info(hostName + " firmware update interrupted exception");
			updateProcessStatus("100");
			finalStatus= IUpgradeFirmware.UPGRADE_STATUS.TIMEOUT.name();
		}catch(IOException e){
			e.printStackTrace();
			logger.info(hostName + " firmware update I/O  exception");
			updateProcessStatus("100");
			finalStatus= IUpgradeFirmware.UPGRADE_STATUS.CORRUPT.name();
		} finally{
			try {
				closeableHttpClient.close();
			} catch(IOException e){
				e.printStackTrace();
				logger.info(hostName + " firmware update I/O  exception");
			}
		}
		return finalStatus;
	}

	/**
	 * Makes one GET of the 2k status page and reads it as ';'-terminated key=value pairs. The
	 * tests run in order: FwNoAttempt or FwUpdInit at 0 percent is READY; flashing after
	 * validation, uploading, or validating is INPROGRESS; FwComplete at 100 is COMPLETE; anything
	 * else, including an unrecognised state, is CORRUPT. A 404 or 500 gives NOTFOUND, and a 401
	 * status line gives UNAUTHORIZED.
	 */
	public IUpgradeFirmware.UPGRADE_STATUS checkUpgradingStatus2k() throws Exception{
		IUpgradeFirmware.UPGRADE_STATUS status = IUpgradeFirmware.UPGRADE_STATUS.NOTSTART;
		String responseStr=StringUtils.EMPTY;
		HttpEntity entity = null;
		CloseableHttpClient  closeableHttpClient = wrapClient();
		String urlstr= protocol + "://" + hostName + ":" + port + "/protected/firmware/fwUpdateStatus.htm?devId=0";
		HttpGet get = new HttpGet(urlstr);
		get.addHeader("Pragma", "no-cache");
		get.addHeader("Proxy-Connection", "Keep-Alive");
		try {
			CloseableHttpResponse response = closeableHttpClient.execute(get);
			entity = response.getEntity();
			logger.info(hostName + " request="+ response.getStatusLine().toString());
			if(response.getStatusLine().getStatusCode()==404||response.getStatusLine().getStatusCode()==500){
				logger.info(urlstr+" "+hostName+" not found or internal server error");
				EntityUtils.consume(entity);
				closeableHttpClient.close();
				return UPGRADE_STATUS.NOTFOUND;
			}
			if(response.getStatusLine().toString().contains("401 Unauthorized")){
				logger.info(urlstr+" "+hostName+" 401 error");
				EntityUtils.consume(entity);
				closeableHttpClient.close();
				return UPGRADE_STATUS.UNAUTHORIZED;
			}
			if (entity != null) {
				logger.info(hostName + " response length="+ entity.getContentLength());
				InputStream is  = entity.getContent();
				if (is != null){
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line = reader.readLine();
					StringBuilder builder = new StringBuilder();
			    	while (line != null) {
			    		builder.append(line + System.getProperty("line.separator"));
			    		line = reader.readLine();
			    	}
			    	reader.close();
			    	String result = builder.toString();
			    	if(result.length()>0){
			    		responseStr=result;
			    	}
				}
			}
			EntityUtils.consume(entity);
			closeableHttpClient.close();

			//logic to get the last status, percent complete ,status string
			String lastStatus=extractOBWIValue(responseStr,LAST_STATUS);
			String percentComplete=extractOBWIPercent(responseStr,PERCENT_COMPLETE);
			String statusString=extractOBWIValue(responseStr,STATUS_STRING);
			logger.info(hostName+" "+responseStr);

			if ((lastStatus.equalsIgnoreCase("FwNoAttempt") || lastStatus.equalsIgnoreCase("FwUpdInit")) && percentComplete.equalsIgnoreCase("0")){
				updateProcessStatus("0");
				status = IUpgradeFirmware.UPGRADE_STATUS.READY;
			}else if (statusString.contains("Image Validated")&& lastStatus.equalsIgnoreCase("FwFlashImage")){
				updateProcessStatus(percentComplete);
				logger.info(hostName + " is " + percentComplete + "% completed\n");
				status = IUpgradeFirmware.UPGRADE_STATUS.INPROGRESS;
			}else if (statusString.contains("File Size:")&&lastStatus.equalsIgnoreCase("FwUploadImage")){  //upload of firmware file is inprogress
				updateProcessStatus("0");
				logger.info(hostName + " is uploading firmware file\n");
				status = IUpgradeFirmware.UPGRADE_STATUS.INPROGRESS;
			}else if (statusString.contains("Upload Complete")&&lastStatus.equalsIgnoreCase("FwCheckImage")){  //validation of firmware file is inprogress
				updateProcessStatus("0");
				logger.info(hostName + " is validating firmware file\n");
				status = IUpgradeFirmware.UPGRADE_STATUS.INPROGRESS;
			}else if (lastStatus.equalsIgnoreCase("FwComplete") && percentComplete.equalsIgnoreCase("100")){
				updateProcessStatus("100");
				logger.info(hostName + " firmware update is complete\n");
				status = IUpgradeFirmware.UPGRADE_STATUS.COMPLETE;
			}else{
				logger.info(hostName + " firmware update may be corrupted\n");
				status = IUpgradeFirmware.UPGRADE_STATUS.CORRUPT;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			logger.info(hostName + " illegal state  exception\n");
			status = IUpgradeFirmware.UPGRADE_STATUS.CORRUPT;
		} catch (IOException e) {
			e.printStackTrace();
			logger.info(hostName + " I/O  exception\n");
			status = IUpgradeFirmware.UPGRADE_STATUS.CORRUPT;
		} finally{
			try {
				closeableHttpClient.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.info(hostName + " I/O  exception\n");
			}
		}
		return status;
	}

	// sets point 281 to 1 on the device; returns 1 on success, 0 on failure, -1 when not found or unauthorized
	public int changeToLocal(String protocol, String hostName, int port){
		String responseStr=StringUtils.EMPTY;
		HttpEntity entity = null;
		// Credentials come from the hostName and port fields, not from these parameters, so
		// uploadFile assigns the fields first.
		CloseableHttpClient  closeableHttpClient = wrapClient();
		String urlstr= protocol + "://" + hostName + ":" + port + "/protected/httpSet.htm";
		HttpGet get=null;
		try{
		  // encodeQuery escapes characters not allowed in a query, such as '|', while keeping '?',
		  // '&' and '=' as separators.
		  get = new HttpGet(urlstr +URIUtil.encodeQuery("?devId=0&begin=http~set~begin&pnt=vel~pnt~281|val~num~1&end=http~set~end"));
		} catch(URIException ex){
		  ex.printStackTrace();
		}
		get.addHeader("Pragma", "no-cache");
		get.addHeader("Proxy-Connection", "Keep-Alive");
		try {
			CloseableHttpResponse response = closeableHttpClient.execute(get);
			entity = response.getEntity();
			if(response.getStatusLine().getStatusCode()==404||response.getStatusLine().getStatusCode()==500){
				return -1;
			}
			if(response.getStatusLine().toString().contains("401 Unauthorized")){
				return -1;
			}
			if (entity != null) {
				InputStream is  = entity.getContent();
				if (is != null){
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line = reader.readLine();
					StringBuilder builder = new StringBuilder();
			    	while (line != null) {
			    		builder.append(line + System.getProperty("line.separator"));
			    		line = reader.readLine();
			    	}
			    	reader.close();
			    	String result = builder.toString();
			    	if(result.length()>0){
			    		responseStr=result;
			    	}
				}
			}
			EntityUtils.consume(entity);
			// Success requires the reply to contain 'pnt=VALID'; a reply without it, or an I/O
			// error, falls through to 0.
			if(StringUtils.isNotBlank(responseStr)&&responseStr.contains("pnt=VALID"))
				return 1;
		} catch (ClientProtocolException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();			
		} finally{
			try {
				closeableHttpClient.close();				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	// reads point 280: 3 = still working, 4 = success, 5 = failed
	public int checkUpgradingStatus2(String protocol,String hostName,int port){
		String responseStr=StringUtils.EMPTY;
		HttpEntity entity = null;
		CloseableHttpClient  closeableHttpClient = wrapClient();
		String urlstr= protocol + "://" + hostName + ":" + port + "/httpGetSet/httpGet.htm?devId=0&pnt=vel~pnt~280";
		HttpGet get = new HttpGet(urlstr);
		get.addHeader("Pragma", "no-cache");
		get.addHeader("Proxy-Connection", "Keep-Alive");
		try {
			CloseableHttpResponse response = closeableHttpClient.execute(get);
			entity = response.getEntity();
			if(response.getStatusLine().getStatusCode()==404||response.getStatusLine().getStatusCode()==500){
				return 5;
			}
			if(response.getStatusLine().toString().contains("401 Unauthorized")){
				return 5;
			}
			if (entity != null) {
				InputStream is  = entity.getContent();
				if (is != null){
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String line = reader.readLine();
					StringBuilder builder = new StringBuilder();
			    	while (line != null) {
			    		builder.append(line + System.getProperty("line.separator"));
			    		line = reader.readLine();
			    	}
			    	reader.close();
			    	String result = builder.toString();
			    	if(result.length()>0){
			    		responseStr=result;
			    	}
				}
			}
			EntityUtils.consume(entity);
			// The checks run in order, so a body containing 'Success' is success whatever else it
			// holds. A body with none of the listed words and no 'Idle' is a failure, and 'Idle'
			// alone counts as still working. An empty body, an error status or an I/O error gives
			// 5.
			if(StringUtils.isNotBlank(responseStr)){
				System.out.println(responseStr);
				if (responseStr.contains("Success")) return 4;
				if (responseStr.contains("Restoring")) return 3;
				if (responseStr.contains("Operating")) return 3;
				if (responseStr.contains("Downloading")) return 3;
				if (!responseStr.contains("Idle")) return 5;
				return 3;
			}
		}  catch (IOException e) {
			e.printStackTrace();			
		} finally{
			try {
				closeableHttpClient.close();				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 5;
	}

	// uploads rpcDefault.cfg to the device and polls until it reports the result
	public String uploadFile(String protocol, String hostName, int port, String userId, String password) {
		// The fields are assigned first because wrapClient, used by changeToLocal and by the
		// upload below, takes its credentials from them; the protocol field is left unchanged and
		// the parameter is used instead.
		this.hostName = hostName;
		this.port = port;
		this.userId = userId;
		this.password = password;
		int iret = changeToLocal(protocol, hostName, port);
		//running changeToLocal for 3 more times if it fails
		if(iret != 1) {
			int intRetries=0;
			do {
				intRetries = intRetries+1;
				iret=changeToLocal(protocol, hostName, port);
				if(iret==1)
					break;
			}while(intRetries<3);
			if(iret != 1){ //Couldn't be saved after 3 retries
				logger.info("The local status could not be saved.");
				return "fail";
			}
		}
		if(iret == 1) {
			logger.info("The local status saved successfully.");
			CloseableHttpClient  closeableHttpClient = wrapClient();
			String urlstr= protocol + "://" + hostName + ":" + port + "/cfgbackuploc";
			HttpPost uploadFileReq = new HttpPost(urlstr);
			try {	
				// The configuration file is read from the application root path when the request
				// is sent; a missing file surfaces as an IOException and 'fail'.
				File fConfigFile=new File(MFWUtil.getCurrentRootPath() + "rpcDefault.cfg");
				FileBody uploadFilePart = new FileBody(fConfigFile);
				HttpEntity reqEntity = MultipartEntityBuilder.create()
						.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
						.addPart("File Upload", uploadFilePart)
						.build();
				uploadFileReq.setEntity(reqEntity);
				uploadFileReq.addHeader("Pragma", "no-cache");
				uploadFileReq.addHeader("Proxy-Connection", "Keep-Alive");
				CloseableHttpResponse response = closeableHttpClient.execute(uploadFileReq);
				System.out.println(response.getStatusLine().toString());
				int iLoopCount=0;
				// Polls every three seconds; 200 rounds limit the wait to about 600 seconds of
				// sleep before it gives up with 'fail'.
				while(true){	
					iLoopCount=iLoopCount+1;
					Thread.sleep(3000);// 3 seconds sleep time
					try {
						iret = checkUpgradingStatus2(protocol, hostName, port);
						switch (iret) {
						case 3: // Still working....
							if(iLoopCount>=200)
								return "fail";
							continue;
						case 4: // Successfully uploaded.
							return "success";
						case 5: // Unavoidable reasons such as invalid IP.
							return "fail";
						default:
							if(iLoopCount>=200)
							  return "fail";
							continue;
						}	
					} catch (Exception e) {
						return "fail";
					}
				}				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return "fail";
			} catch (IOException e) {
				e.printStackTrace();
				return "fail";
			} catch (InterruptedException e) {
				e.printStackTrace();
				return "fail";
			}			
		}
		return "fail";
	}
	
	/**
	 * Returns the text between the last occurrence of phrase and the next ';'. For
	 * 'lastStatus=FwFlashImage;' with phrase 'lastStatus=', the start is 11 and the end is 23,
	 * giving 'FwFlashImage'. With no ';' after it, substring receives -1 and throws
	 * StringIndexOutOfBoundsException.
	 */
	private String extractOBWIValue(String content, String phrase) {
		int startIndex = content.lastIndexOf(phrase) + phrase.length();
		int endIndex = content.indexOf(END_TAG, startIndex);
		String result = content.substring(startIndex, endIndex);
		return result;
	}
	
	/**
	 * Works like extractOBWIValue, but when no ';' follows, it takes the rest of the content minus
	 * its final two characters, so a value at the very end of the page can still be read;
	 * 'percentComplete=40;' gives '40'.
	 */
	private String extractOBWIPercent(String content, String phrase) {
		int startIndex = content.lastIndexOf(phrase) + phrase.length();
		int endIndex = content.indexOf(END_TAG, startIndex);
		String result="";
		if (endIndex != -1)
		     result = content.substring(startIndex, endIndex);
		else
	         result = content.substring(startIndex, content.length()-2);
		return result;
	}

	/**
	 * Returns INPROGRESS without contacting the device when the constructor found the serial
	 * occupied; otherwise it runs upgradeUnit on the inherited file and maps the returned name
	 * back to a status. Any exception is wrapped in ApplicationException.
	 */
	@Override
	public UPGRADE_STATUS upgrade() throws ApplicationException {
		try {
			if (isUpgrading){
				return UPGRADE_STATUS.INPROGRESS;
			}else{
				String res = upgradeUnit(file);
				UPGRADE_STATUS status = transResult(res);
				return status;
			}
	    } catch(Exception ex){
		   throw new ApplicationException(ex);
	    }
	}
	
	@Override
	public UPGRADE_STATUS transResult(String str){
		UPGRADE_STATUS status = super.transResult(str);
		if (status != null){
			return status;
		}else if (str == UPGRADE_STATUS.INPROGRESS.name()){
			return UPGRADE_STATUS.INPROGRESS;
		}else if(str == UPGRADE_STATUS.COMPLETE.name()){
			return UPGRADE_STATUS.COMPLETE;
		}else if (str == UPGRADE_STATUS.TIMEOUT.name()){
			return UPGRADE_STATUS.TIMEOUT;
		}else if (str == UPGRADE_STATUS.CORRUPT.name()){
			return UPGRADE_STATUS.CORRUPT;
		}
		return UPGRADE_STATUS.UNKNOWN;
	}

	/**
	 * Builds a new client with its own connection pool on every call. HTTPS accepts any
	 * certificate chain and host name, plain HTTP uses the default factory, redirects are disabled
	 * so 3xx replies reach the caller unchanged, and basic credentials from userId and password
	 * are scoped to hostName and port. If building fails, the method returns null.
	 */
	public CloseableHttpClient wrapClient() {
		CloseableHttpClient closeableHttpClient =null;

		try {
			SSLContextBuilder builder = new SSLContextBuilder();
			builder.useTLS();
			builder = builder.loadTrustMaterial(null, new TrustStrategy(){

				@Override
				public boolean isTrusted(X509Certificate[] chain, String authType)
						throws CertificateException {
					return true;
				}
			});
			SSLContext sslContext = builder.build();
			Registry<ConnectionSocketFactory> socketFactoryRegistry =
			        RegistryBuilder.<ConnectionSocketFactory>create()
			        .register("http", PlainConnectionSocketFactory.INSTANCE)
			        .register("https", new SSLConnectionSocketFactory(sslContext,
			                SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER))
			        .build();
			connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
			SocketConfig socketConfig = SocketConfig.custom()
				    .setTcpNoDelay(true)
				    .setSoReuseAddress(true)
				    .setSoKeepAlive(true)
	   			    .build();
			connManager.setDefaultSocketConfig(socketConfig);
			// Responses with more than 200 headers or lines longer than 2000 characters fail to
			// parse; malformed or unmappable bytes in UTF-8 decoding are skipped.
			MessageConstraints messageConstraints = MessageConstraints.custom()
			    .setMaxHeaderCount(200)
			    .setMaxLineLength(2000)
			    .build();
			ConnectionConfig connectionConfig = ConnectionConfig.custom()
			    .setMalformedInputAction(CodingErrorAction.IGNORE)
			    .setUnmappableInputAction(CodingErrorAction.IGNORE)
			    .setCharset(Consts.UTF_8)
			    .setMessageConstraints(messageConstraints)
			    .build();
			connManager.setDefaultConnectionConfig(connectionConfig);
			// Up to 200 connections in total and 20 per host and port; since each client has its
			// own pool, these limits apply per call.
			connManager.setMaxTotal(200);
			connManager.setDefaultMaxPerRoute(20);
			CredentialsProvider provider = new BasicCredentialsProvider();
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userId, password);
			provider.setCredentials(new AuthScope(hostName, port), credentials);
			closeableHttpClient = HttpClients
					.custom()
					.disableRedirectHandling()
					.setConnectionManager(connManager)
					.setDefaultCredentialsProvider(provider).build();
		} catch (KeyManagementException e) {
		} catch (NoSuchAlgorithmException e) {
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return closeableHttpClient;
	}

	@Override
	public void run() {
		doFirmwareUpgradeTask();
	}

}
