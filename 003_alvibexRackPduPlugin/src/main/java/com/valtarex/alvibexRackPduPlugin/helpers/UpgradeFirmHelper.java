/*
 * Drives a firmware upgrade of a networked unit through its HTTP interface, using the stored host,
 * port, user ID and password for every request. upgradeUnit first reads the device's status page
 * through checkUpgradingStatus and posts the firmware only when that status is READY or CORRUPT.
 * After the post, doFirmwareUpgrade polls the same status page every four seconds until it sees an
 * outcome or runs out of attempts. Each request uses its own DefaultHttpClient, which is shut down
 * in a finally block. The status page is read as text holding "tag=value;" pairs, and the tag
 * constants below are the keys looked up in it.
 */
package com.valtarex.alvibexRackPduPlugin.helpers;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpgradeFirmHelper {

	/**
	 * checkUpgradingStatus maps the status page to these values, and upgradeUnit and
	 * doFirmwareUpgrade return their names as strings.
	 */
	public static enum UPGRADE_STATUS {
		UNAUTHORIZED, CORRUPT, READY, INPROGRESS, COMPLETE
	}

	private static final String LAST_STATUS = "lastStatus=";

	private static final String STATUS_STRING = "statusString=";

	private static final String PERCENT_COMPLETE = "percentComplete=";

	/**
	 * Marks the end of each value, so a value runs from just after its tag up to the next ";".
	 */
	private static final String END_TAG = ";";

	/**
	 * These are read again on each request to build the URL and AuthScope, so a setter call takes
	 * effect from the next request on.
	 */
	private String hostName;
	private Integer port;
	private String userId;
	private String password;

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

	public UpgradeFirmHelper(String hostName, Integer port, String userId,
			String password) {
		this.hostName = hostName;
		this.port = port;
		this.userId = userId;
		this.password = password;
	}

	/**
	 * Returns a status name without touching the firmware in the INPROGRESS, UNAUTHORIZED and
	 * COMPLETE cases, and any exception from the first status check reaches the caller.
	 */
	public String upgradeUnit(InputStream firmwareFileInputStream)
			throws Exception {
		String status;

		// Check the Upgrading status before begining the upgrading.
		// To make sure the upgrading procedure is correct.
		switch (checkUpgradingStatus()) {
		case INPROGRESS:
			status = UPGRADE_STATUS.INPROGRESS.name();
			break;
		case UNAUTHORIZED:
			status = UPGRADE_STATUS.UNAUTHORIZED.name();
			break;
		case COMPLETE:
			status = UPGRADE_STATUS.COMPLETE.name();
			break;
		case READY:
			status = doFirmwareUpgrade(firmwareFileInputStream);
			break;
		case CORRUPT:
			status = doFirmwareUpgrade(firmwareFileInputStream);
			break;
		default:
			status = "";
			break;
		}

		return status;
	}

	/**
	 * Returns CORRUPT, COMPLETE, "TIMEOUT", or, if the thread is interrupted, the status line of
	 * the upload response.
	 */
	private String doFirmwareUpgrade(InputStream firmwareFileInputStream)
			throws FileNotFoundException, IOException,
			UnsupportedEncodingException, ClientProtocolException {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getCredentialsProvider().setCredentials(
				new AuthScope(hostName, port),
				new UsernamePasswordCredentials(userId, password));
		// use low level api, org.apache.http.*
		String urlString = "http://" + hostName + ":" + port
				+ "/protected/firmware/httpFirmwareUpload";
		HttpPost httpPost = new HttpPost(urlString);
		String statusString = "";
		File file = new File(System.getProperty("jetty.home")
				+ "/data/files/" + "FirmwareUpgradeTemp.emp");
		HttpResponse response = null;
		try {

			// save firmware file to temp, then post it out
			// Build output to save a temp file.
			OutputStream firmwareFileOutputStream = new FileOutputStream(file);
			IOUtils.copy(firmwareFileInputStream, firmwareFileOutputStream);
			firmwareFileOutputStream.close();

			FileBody fileBody = new FileBody(file,
					"application/octet-stream");
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("Firmware File Upload", fileBody);
			multipartEntity.addPart("name", new StringBody(
					"Firmware File Upload"));
			httpPost.setEntity(multipartEntity);
			httpPost.addHeader("Pragma", "no-cache");
			httpPost.addHeader("Proxy-Connection", "Keep-Alive");
			response = httpclient.execute(httpPost);
			// A 500 response from the upload returns CORRUPT at once, and the finally block still
			// shuts down the client and deletes the temporary file.
			if (response.getStatusLine().toString()
					.contains("Internal Server Error")) {
				statusString = UPGRADE_STATUS.CORRUPT.name();
				return statusString;
			}

			// One counter is shared by the READY, INPROGRESS and UNAUTHORIZED results and by
			// failed checks. Each poll sleeps 4000 ms first, so the 334th counted poll gives
			// "TIMEOUT" after about 334 × 4 s = 1336 s, or roughly 22 minutes.
			int attemptCount = 0;

			// check upgrading status
			outerloop: while (true) {
				Thread.sleep(4000);
				try {

					switch (checkUpgradingStatus()) {
					case INPROGRESS:
						if (++attemptCount > 333) {
							statusString = "TIMEOUT";
							break outerloop;
						}
						break;
					case COMPLETE:
						// After the device reports COMPLETE, the method waits 420000 ms, which is
						// seven minutes, before it returns.
						Thread.sleep(420000);
						statusString = UPGRADE_STATUS.COMPLETE.name();
						break outerloop;
					case READY:
						if (++attemptCount > 333) {
							statusString = "TIMEOUT";
							break outerloop;
						}
						break;
					case CORRUPT:
						statusString = UPGRADE_STATUS.CORRUPT.name();
						break outerloop;

					case UNAUTHORIZED:
						if (++attemptCount > 333) {
							statusString = "TIMEOUT";
							break outerloop;
						}
						break;
					}
				} catch (Exception e) {
					System.out
							.println("test!!!" + "firmware upgrading finished.");
					Trace.logInfo("doFirmwareUpgrade",
							"Status check failed: " + e.getMessage());
					if (++attemptCount > 333) {
						statusString = "TIMEOUT";
						break outerloop;
					}
				}
			}

		} catch (InterruptedException e) {
			// response was already set here, because every sleep comes after the upload was
			// executed.
			return response.getStatusLine().toString();
		} finally {
			httpclient.getConnectionManager().shutdown();
			file.delete();
		}

		return statusString;
	}

	/**
	 * Sends a GET to the status page and classifies the body by the rules below, in order. A 401
	 * status line gives UNAUTHORIZED before the body is read, and any other status line goes on to
	 * parsing.
	 */
	public UPGRADE_STATUS checkUpgradingStatus() throws Exception {
		String responseString = "";

		InputStream responseStream = null;

		DefaultHttpClient httpclient = new DefaultHttpClient();
		String urlString = "http://" + hostName + ":" + port
				+ "/protected/firmware/fwUpdateStatus.htm?devId=0";
		HttpGet httpGet = new HttpGet(urlString);
		httpGet.addHeader("Pragma", "no-cache");
		httpGet.addHeader("Proxy-Connection", "Keep-Alive");
		try {
			httpclient.getCredentialsProvider().setCredentials(
					new AuthScope(hostName, port),
					new UsernamePasswordCredentials(userId, password));

			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity responseEntity = response.getEntity();
			Trace.logInfo("executeRequest",
					"----------------------------------------");
			Trace.logInfo("executeRequest", response.getStatusLine().toString());
			if (response.getStatusLine().toString().contains("401 Unauthorized")) {
				return UPGRADE_STATUS.UNAUTHORIZED;
			}
			if (responseEntity != null) {
				Trace.logInfo("executeRequest", "Response content length: "
						+ responseEntity.getContentLength());
			}
			if (responseEntity != null) {
				responseStream = responseEntity.getContent();

				if (responseStream != null) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(responseStream));

					// The body is rebuilt line by line with the platform line separator. An empty
					// body leaves responseString as "", and the tag lookups below then throw.
					String responseLine = br.readLine();
					String tempResponseString = "";
					while (responseLine != null) {
						tempResponseString += responseLine
								+ System.getProperty("line.separator");
						responseLine = br.readLine();
					}
					br.close();
					if (tempResponseString.length() > 0) {
						responseString = tempResponseString;
					}
				}
			}
			EntityUtils.consume(responseEntity);

			String lastStatus = extractOBWIValue(responseString, LAST_STATUS);
			String percent = extractOBWIPercent(responseString,
					PERCENT_COMPLETE);
			String status = extractOBWIValue(responseString, STATUS_STRING);

			// READY needs lastStatus FwNoAttempt or FwUpdInit with percent exactly "0". The three
			// INPROGRESS rules each pair one lastStatus with a phrase in statusString. Any
			// combination that matches no rule, COMPLETE included, falls through to CORRUPT.
			if ((lastStatus.equalsIgnoreCase("FwNoAttempt") || lastStatus
					.equalsIgnoreCase("FwUpdInit"))
					&& percent.equalsIgnoreCase("0")) {
				return UPGRADE_STATUS.READY;
			}

			if (status.contains("Image Validated")
					&& lastStatus.equalsIgnoreCase("FwFlashImage")) {
				return UPGRADE_STATUS.INPROGRESS;
			}

			if (status.contains("File Size:")
					&& lastStatus.equalsIgnoreCase("FwUploadImage")) {
				return UPGRADE_STATUS.INPROGRESS;
			}

			if (status.contains("Upload Complete")
					&& lastStatus.equalsIgnoreCase("FwCheckImage")) {
				return UPGRADE_STATUS.INPROGRESS;
			}

			if (lastStatus.equalsIgnoreCase("FwComplete")
					&& percent.equalsIgnoreCase("100")) {
				return UPGRADE_STATUS.COMPLETE;
			}
			return UPGRADE_STATUS.CORRUPT;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Takes the last occurrence of the tag. For example, with "lastStatus=FwComplete;" the start
	 * is 0 + 11 = 11 and the first ";" is at 21, which gives "FwComplete". If no ";" follows the
	 * tag, substring throws.
	 */
	private String extractOBWIValue(String resultFromOBWI, String tag) {
		int beginIndex = resultFromOBWI.lastIndexOf(tag) + tag.length();
		int endIndex = resultFromOBWI.indexOf(END_TAG, beginIndex);
		return resultFromOBWI.substring(beginIndex, endIndex);
	}

	/**
	 * Works like extractOBWIValue, but when no ";" follows the tag it takes the rest of the
	 * response minus its last two characters.
	 */
	private String extractOBWIPercent(String resultFromOBWI, String tag) {
		int beginIndex = resultFromOBWI.lastIndexOf(tag) + tag.length();
		int endIndex = resultFromOBWI.indexOf(END_TAG, beginIndex);
		if (endIndex != -1) {
			return resultFromOBWI.substring(beginIndex, endIndex);
		}

		return resultFromOBWI.substring(beginIndex,
				resultFromOBWI.length() - 2);
	}
}
