/*
 * Uploads firmware files to a device's embedded web server and reads back update status,
 * web-server protocol and port settings over HTTP, HTTPS or SNMP. For status, getResponse fetches
 * the status page and getPercentWithRpc1k cuts the completion percentage out of its text. For
 * settings, explainStr picks the protocol from a settings page and calls getPort to slice out both
 * port values, while the SNMP getPort overload reads the port from the device agent instead. The
 * HTTPS helpers register an https scheme whose SSL socket factory is built on a trust manager with
 * empty checks and on the allow-all hostname verifier. Apart from that shared trust manager and
 * the constant strings, the methods share no state, and each builds and configures its own client.
 */
package com.alvibex.massFWUpgrade.util.httpclient;

import com.valtarex.genericPduPlugin.nmms.discover.ApplianceSnmpSession;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.util.EntityUtils;

/**
 * Warnings are suppressed because DefaultHttpClient, SchemeRegistry, SSLSocketFactory and
 * MultipartEntity come from the older HttpClient 4 connection API, which later releases deprecate.
 */
@SuppressWarnings("deprecation")
public class HttpClientHelper {
	/**
	 * Holds a scheme prefix, not a port; excuteTest and excuteTest2 put it before the device
	 * address with no port, so the https default port 443 applies.
	 */
	static private final String httpsport = "https://";
	/**
	 * Status path that excuteTest and excuteTest2 append after the device address.
	 */
	static private final String url ="/protected/firmware/fwUpdateStatus.htm?devId=0";
	static private final String Rpc1kUpdateStatusUrl = "/protected/firmware/fwStatus.htm";
	/**
	 * Upload path that doUpgradeTask posts the firmware file to.
	 */
	static private final String Rpc1kDownLoadUrl = "/firmware/httpDownload";
	static private final String Rpc2kDownLoadUrl = "/protected/firmware/httpFirmwareUpload";
	static private final  int HTTP_PORT = 1;
	static private final  int HTTPS_PORT = 2;
	static private int progress=0;
	static private String pathname2="C:\\Users\\jdoe\\Desktop\\rpc\\RPC2_8.0.0.4_00000_RPCOnly.epm";
	// Accepts every certificate the device presents
	private static TrustManager truseAllManager=new X509TrustManager() {
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
		public void checkServerTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {
		}
		public void checkClientTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {
		}
	};
	/**
	 * Sends the file as a multipart POST over plain HTTP to the device's upload path, with basic
	 * credentials scoped to deviceIp and port. An IOException from the request reaches the caller,
	 * and the response code is only printed, so the caller cannot see whether the device accepted
	 * the file.
	 */
	public static void doUpgradeTask(String deviceIp, int port,String useName,
			String password, File file) throws IOException {
		System.out.println("\u00e5\u00bc\u20ac\u00e5\u00a7\u2039\u00e8\u00af\u00b7\u00e6\u00b1\u201a");    
		// A fresh client for each call, so no credentials or connections carry over from earlier
		// uploads.
		DefaultHttpClient httpsClient = new DefaultHttpClient();
		String  uploadUrl="http://"+deviceIp+":"+port+Rpc1kDownLoadUrl;
		HttpPost postUpload = new HttpPost(uploadUrl);
		postUpload.addHeader("Pragma", "no-cache");
		postUpload.addHeader("Proxy-Connection", "Keep-Alive");
		// The AuthScope matches only this host and port, so the credentials are sent only when the
		// server at exactly that address asks for authentication.
		httpsClient
		.getCredentialsProvider()
		.setCredentials(
				new AuthScope(deviceIp, port),
				new UsernamePasswordCredentials(useName,password));
		// Browser-compatible mode writes the part headers the way a web form would, which the
		// device's upload form handler expects.
		MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        FileBody fileBody=new FileBody(file,"application/octet-stream");
        try {
			mpEntity.addPart("name", new StringBody("Firmware File Upload"));
			// The part name doubles as the form field name the upload handler reads, and the
			// octet-stream type set on the FileBody above marks the content as raw binary.
			mpEntity.addPart("Firmware File Upload", fileBody);
			postUpload.setEntity(mpEntity);
			HttpResponse response=httpsClient.execute(postUpload);
			System.out.println(response.getStatusLine().getStatusCode());
			
		}finally {
			// Shutdown runs in finally so the connection is released even when execute throws.
			httpsClient.getConnectionManager().shutdown();
		}
	}
	/**
	 * Fetches the status page over plain HTTP and returns its whole body as text. It returns null
	 * after printing the stack trace when the request fails, so callers must handle null before
	 * parsing.
	 */
	public static String getResponse(String deviceIP, int port,String useName,
			String password) {
		DefaultHttpClient httpsClient = new DefaultHttpClient();
		// This path is written inline, not taken from the constants, and it differs from
		// Rpc1kUpdateStatusUrl by the protected prefix.
		String  postUrl="http://"+deviceIP+":"+port+"/firmware/fwStatus.htm";
		HttpGet postGet = new HttpGet(postUrl);
		postGet.addHeader("Pragma", "no-cache");
		postGet.addHeader("Proxy-Connection", "Keep-Alive");
		httpsClient
					.getCredentialsProvider()
					.setCredentials(
							new AuthScope(deviceIP, port),
							new UsernamePasswordCredentials(useName,password));
		try {
			HttpResponse response = httpsClient.execute(postGet);
			HttpEntity entity = response.getEntity();
			// Reading the entity fully before shutdown matters, because shutting down the manager
			// closes the stream the body comes from.
			String StrEntities=EntityUtils.toString(entity);
			return StrEntities;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpsClient.getConnectionManager().shutdown();
		}
		// Reached only after a caught exception, since the try block returns on success.
		return null;
	}
	/**
	 * Turns the status body into a percentage string by taking the text after the word Complete
	 * and dropping its last character. For instance, a body ending in "Complete 45%" skips the 8
	 * letters plus one more character, leaving "45%", then trims it to "45". Null text, or text
	 * without Complete, gives "0".
	 */
	public static String getPercentWithRpc1k(String StrEntities){
		String percent="0";
		if(StrEntities!=null&&StrEntities.contains("Complete"))
			percent=StrEntities.substring(StrEntities.indexOf("Complete")+9);
		// The identity check works only because percent still refers to the same "0" literal when
		// nothing matched. Any substring result is a new object and gets its last character
		// trimmed.
		return percent=="0"?"0":percent.substring(0, percent.length()-1);
		
	}
	/**
	 * Builds a TLS context with an inline trust manager, registers it for https on port 443, then
	 * GETs the status URL and prints the body. TLS setup errors are printed and the plain client
	 * is used unchanged.
	 */
	public static void excuteTest(String deviceIP, int port,String useName,
			String password) {
		DefaultHttpClient httpsClient = new DefaultHttpClient();
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			X509TrustManager tm = new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}

				public void checkServerTrusted(X509Certificate[] arg0,
						String arg1) throws CertificateException {
				}

				public void checkClientTrusted(X509Certificate[] arg0,
						String arg1) throws CertificateException {
				}
			};
			// Null key managers mean no client certificate is offered, and null randomness leaves
			// the provider's default source in place.
			ctx.init(null, new TrustManager[] { tm }, null);
			SSLSocketFactory ssf = new SSLSocketFactory(ctx,
					SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = httpsClient.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			// Registered on 443 because the request URL carries no port.
			sr.register(new Scheme("https", 443, ssf));
			// The new client reuses the old one's connection manager, so the https registration
			// above still applies. Credentials are set after this line, so they land on the new
			// client.
			httpsClient = new DefaultHttpClient(ccm, httpsClient.getParams());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		// The port parameter never enters this URL; it only shapes the AuthScope below.
		String deviceUrl = httpsport + deviceIP+url;
		HttpGet postGet = new HttpGet(deviceUrl);
		postGet.addHeader("Pragma", "no-cache");
		postGet.addHeader("Proxy-Connection", "Keep-Alive");
		HttpEntity httpEntity = null;
		httpsClient
					.getCredentialsProvider()
					.setCredentials(
							new AuthScope(deviceIP, port),
							new UsernamePasswordCredentials(useName,password));
		try {
			HttpResponse response = httpsClient.execute(postGet);
			httpEntity = response.getEntity();
			System.out.println(EntityUtils.toString(httpEntity));
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Reads the web-server settings page into a map with protocol, http_port and https_port. Blank
	 * input gives an empty map. The page must contain "web_server", or substring(-1) throws
	 * StringIndexOutOfBoundsException.
	 */
	public static Map<String, String> explainStr(String str) {
		Map<String, String> map=new HashMap();
		if(StringUtils.isBlank(str)){
			return map;
		}
		// lastIndexOf scopes the search to the final web_server section, so an earlier "selected"
		// elsewhere on the page is not picked up.
		String webServer=str.substring(str.lastIndexOf("web_server"));
		int index=webServer.indexOf("selected");
		// the digit three characters before "selected" tells which protocol is chosen
		String selected=webServer.substring(index-3, index-2);
		// Integer.valueOf throws NumberFormatException if that character is not a digit. A value
		// of 1 means http, and any other digit means https.
		if(Integer.valueOf(selected)==1)
		  map.put("protocol", "http");
		else
			map.put("protocol", "https");
		map.put("http_port",getPort("http_port",str));
		map.put("https_port",getPort("https_port",str));
		return map;
	}

	/**
	 * Slices a port value out of the page text. The offset for both names skips the name plus 8
	 * further characters: 9+8=17 for http_port and 10+8=18 for https_port. Any other name uses
	 * offset 0.
	 */
	public static String getPort(String name, String str) {
		str=str.substring(str.lastIndexOf(name)+(name.equals("http_port")?0+17:(name.equals("https_port")?0+18:0)));
		int a=str.indexOf("/>");
		System.out.println(str.substring(0, a));
		// Drops the first character and the two before "/>". For instance, if the text left is
		// "8080" /> then a is 7 and the result is 8080. If "/>" is missing, a is -1 and substring
		// throws.
		return str.substring(1,a-2);
	}
	/**
	 * Builds a single-connection manager whose registry knows only https on the given port, with
	 * no http scheme. It returns null when the TLS context cannot be created.
	 */
	public static ClientConnectionManager test(String ip, int port){
		SSLContext ctx;
		ClientConnectionManager  ccm=null;
		try {
			ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] { truseAllManager }, null);
			SSLSocketFactory sf = new SSLSocketFactory(ctx ,SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			Scheme httpsScheme = new Scheme("https", port, sf);
			schemeRegistry.register(httpsScheme);
			// SingleClientConnManager holds one connection at a time, so a client built on it
			// should not run requests concurrently.
			ccm = new SingleClientConnManager(schemeRegistry);
			return ccm;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return ccm;
	    
	}
	/**
	 * Adds an https scheme for the given port to the client's existing registry in place, so later
	 * requests on that client use it. Failures are printed and the client stays as it was.
	 */
	public static void wrapClient(DefaultHttpClient httpClient,int port) {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new TrustManager[] { truseAllManager }, new SecureRandom());
            SSLSocketFactory ssf = new SSLSocketFactory(ctx);
            ssf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            // This Scheme constructor takes the factory before the port, the reverse of the order
            // in test and excuteTest.
            Scheme https = new Scheme("https", ssf, port);
            httpClient.getConnectionManager().getSchemeRegistry().register(https);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	/**
	 * Like the overload above, but fixed to port 443 and using its own trust manager. It returns a
	 * new client that shares the passed client's connection manager and params, or null on any
	 * failure.
	 */
	public static DefaultHttpClient wrapClient(DefaultHttpClient httpClient) {
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");
            X509TrustManager tm = new X509TrustManager() {
               
    			public X509Certificate[] getAcceptedIssuers() {
    				return null;
    			}

    			public void checkServerTrusted(X509Certificate[] arg0,
    					String arg1) throws CertificateException {
    			}

    			public void checkClientTrusted(X509Certificate[] arg0,
    					String arg1) throws CertificateException {
    			}
            };
            ctx.init(null, new TrustManager[] { tm }, null);
            SSLSocketFactory ssf = new SSLSocketFactory(ctx);
            ssf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            ClientConnectionManager ccm = httpClient.getConnectionManager();
            SchemeRegistry sr = ccm.getSchemeRegistry();
            sr.register(new Scheme("https", ssf, 443));
            return new DefaultHttpClient(ccm,httpClient.getParams());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
	/**
	 * Builds the client with the newer builder API and a separate credentials provider. No socket
	 * factory is set, so TLS uses the builder's default trust and hostname checks rather than this
	 * class's trust manager.
	 */
	public static void excuteTest2(String deviceIP, int port,String useName,
			String password) {
		HttpClient httpsClient = null;
		String deviceUrl = httpsport + deviceIP+url;
		HttpGet postGet = new HttpGet(deviceUrl);
		postGet.addHeader("Pragma", "no-cache");
		postGet.addHeader("Proxy-Connection", "Keep-Alive");
		HttpEntity httpEntity = null;
		BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
		credsProvider
					.setCredentials(
							new AuthScope(deviceIP, port),
							new UsernamePasswordCredentials(useName,password));
		httpsClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build();
		try {
			HttpResponse response = httpsClient.execute(postGet);
			httpEntity = response.getEntity();
			System.out.println(EntityUtils.toString(httpEntity));
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Reads the web-server port over SNMP, defaulting the community to "public". A protocol of
	 * "http" selects the HTTP port object, and any other non-null value selects the HTTPS one. The
	 * result is cast to Long, so a missing object gives null.
	 */
	public static Long getPort(String deviceIP,String community,String protocol) throws Exception {
		ApplianceSnmpSession snmpSession = null;
		community=community==null?"public":community;
		snmpSession = new ApplianceSnmpSession(deviceIP, community, false,true,null);
		Set<String> mibObjects = new HashSet<String>();
		// A null protocol throws NullPointerException here.
		if(protocol.equals("http")){
			mibObjects.add("lgpAgentWebServerHTTPPort");
			MibMap httpportMap=snmpSession.get(mibObjects);
			return (Long)httpportMap.get("lgpAgentWebServerHTTPPort");
		}
		mibObjects.add("lgpAgentWebServerHTTPSPort");
		MibMap httpportMap=snmpSession.get(mibObjects);
		return (Long)httpportMap.get("lgpAgentWebServerHTTPSPort");
	}
	
	/**
	 * Requests the model objects over SNMP and prints the returned values. SNMP errors are
	 * printed, not thrown.
	 */
	public static void getstr(String deviceIP, String community){
		ApplianceSnmpSession snmpSession = null;
		community=community==null?"public":community;
		try {
			snmpSession = new ApplianceSnmpSession(deviceIP, community, false,true,null);
			Set<String> mibObjects = new HashSet<String>();
			mibObjects.add("lgpPduPsEntryModel");
			mibObjects.add("lgpPduPsEntryModel[]");
			MibMap httpportMap=snmpSession.get(mibObjects);
			System.out.println(httpportMap.get("lgpAgentSystemName"));
			System.out.println(httpportMap.get("lgpPduEntrySerialNumber[1]"));
			// Each value is cast to String, so the loop relies on the agent returning textual
			// values for the requested keys.
			Set<String> set=(Set<String>)httpportMap.keySet();
			for(String key :set){
				String s=(String)httpportMap.get(key);
				System.out.println(s);
			}
		} catch (NmmOperationException e) {
			e.printStackTrace();
		} catch (SnmpOperationException e) {
			e.printStackTrace();
		}
		
		
		
	}
	public static void main(String[]args){
	}
	/**
	 * Sends one GET through a fixed HTTP proxy and prints the response body. Unlike the helpers
	 * above, it is an instance method.
	 */
	public void BatchRegister(){
		
		HttpHost proxy = new HttpHost("203.0.113.10", 8081);
		// The route planner sends every request from this client through the proxy host.
		DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(proxy);
		 CloseableHttpClient httpClient = HttpClients.custom()
		         .setRoutePlanner(routePlanner)
		         .build();
		 //可以通过CloseableHttpResponse的getStatusLine().getStatusCode()方法拿到返回响应状态码
        HttpGet httpGet = new HttpGet("http://203.0.113.20:9081/jsrwsyy/wsyy.do?actiontype=gryy_gg&kskm=1");
        try {
            CloseableHttpResponse response1 = httpClient.execute(httpGet);
            HttpEntity entity2 = response1.getEntity();
            String text=EntityUtils.toString(entity2);
            System.out.println(text);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

	}
}
}
