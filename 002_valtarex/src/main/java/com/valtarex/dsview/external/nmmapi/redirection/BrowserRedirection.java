package com.valtarex.dsview.external.nmmapi.redirection;

import com.valtarex.dsview.server.util.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the final URL with its query string already encoded; getUrl hands it back as Base64.
 */
public class BrowserRedirection extends Redirection {

	private final String m_szUrl;
	private final Map m_browserOptions;
	
	/**
	 * Redirect the user to the given URL.
	 * 
	 * @param szUrl the url the user will be redirected to
	 */
	public BrowserRedirection(String szUrl) {
		// An empty map of browser options is copied into the options map, so it is empty and
		// cannot be changed.
		this(szUrl, Collections.EMPTY_MAP);
	}

	/**
	 * Redirect the user to the given URL with the given parameters.
	 * Example usage:
	 * <pre>
	 *     Map params = new HashMap();
	 *     params.put("param1", "value1");
	 *     params.put("param2", "value2");
	 *     BrowserRedirection redirection = new BrowserRedirection("/other.aspx", params);
	 *     redirect(redirection);
	 * </pre>
	 * 
	 * @param szUrl the url the user will be redirected to
	 * @param params a Map of parameters to be appended to szUrl, can be null
	 */
	public BrowserRedirection(String szUrl, Map params) {
		this(szUrl, params, Collections.EMPTY_MAP);
	}
	
	/**
	 * Redirect the user to the given URL with the given parameters and browser
	 * options. Example usage:
	 * <pre>
	 *     Map params = new HashMap();
	 *     params.put("param1", "value1");
	 *     params.put("param2", "value2");
	 *     Map browserOptions = new HashMap();
	 *     browserOptions.put(OPTION_HEIGHT, "200");
	 *     browserOptions.put(OPTION_WIDTH, "500");
	 *     BrowserRedirection redirection = new BrowserRedirection("/other.aspx", params, browserOptions);
	 *     redirect(redirection);
	 * </pre>
	 * 
	 * @param szUrl the url the user will be redirected to
	 * @param params a Map of parameters to be appended to szUrl, can be null
	 * @param browserOptions a Map of browser options to be used when opening the window
	 */
	public BrowserRedirection(String szUrl, Map params, Map browserOptions) {
		// make a defensive copy and make it unmodifiable
		m_browserOptions = Collections.unmodifiableMap(new HashMap(browserOptions));
		// A null params map is treated as empty, so the URL is left as given.
		if ( params == null )
			params = Collections.EMPTY_MAP;
		m_szUrl = buildRedirectionUrl(szUrl, params);
	}

	/**
	 * Appends each entry as key=value, URL-encoding each part in UTF-8. For example, "/a" with
	 * {x:"1 2"} becomes "/a?x=1+2". If the URL already has a '?', the first pair is joined with
	 * '&'. Null keys or values leave their part empty, as in "?=v". Pair order follows the map's
	 * iteration order.
	 */
	private String buildRedirectionUrl(String szUrl, Map params) {
		StringBuffer sbUrl = new StringBuffer(szUrl);

		boolean bHasQuestionMark = (szUrl.indexOf('?') != -1);
		for (Iterator iter = params.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry me = (Map.Entry) iter.next();
			// Only the first pair takes '?' when none was present; after that every pair takes
			// '&'.
			sbUrl.append(bHasQuestionMark ? '&' : '?');
			String szKey = (String)me.getKey();
			// UTF-8 is always supported, so this catch should never run.
			if (szKey != null)
				try { sbUrl.append(URLEncoder.encode(szKey,"utf-8")); } catch (UnsupportedEncodingException ex) {}
			sbUrl.append('=');
			String szValue = (String)me.getValue();
			if ( szValue != null ) 
				try { sbUrl.append(URLEncoder.encode(szValue,"utf-8")); } catch (UnsupportedEncodingException ex) {}
			bHasQuestionMark = true;
		}

		return sbUrl.toString();
	}

	public BrowserRedirection(String szProtocol, String szAddress, int nPort, String szPath) {
		this( szProtocol, szAddress, nPort, szPath, Collections.EMPTY_MAP);
	}
	
	public BrowserRedirection(String szProtocol, String szAddress, int nPort, String szPath, Map params) {
		this( szProtocol, szAddress, nPort, szPath, params, Collections.EMPTY_MAP);
	}

	public BrowserRedirection(String szProtocol, String szAddress, int nPort, String szPath, Map params, Map browserOptions) {
		String szUrl = buildUrl(szProtocol, szAddress, nPort, szPath);
		m_browserOptions = Collections.unmodifiableMap(new HashMap(browserOptions));
		if ( params == null )
			params = Collections.EMPTY_MAP;
		m_szUrl = buildRedirectionUrl(szUrl, params);
	}

	private String buildUrl(String szProtocol, String szAddress, int nPort, String szPath) {
		// IPv6 addresses are wrapped in brackets in the URL
		boolean isIPV6Address = Utils.isValidIPv6(szAddress);
		// An address that already has brackets is left alone, so it is never wrapped twice.
		if(isIPV6Address && !szAddress.startsWith("[")){
			szAddress = "[" + szAddress + "]";
		}
		
		if(szPath.startsWith("/")){
			szPath = szPath.substring(1);
		}
		
		// The port is always written, even when it is the default for the protocol.
		String szUrl = szProtocol + "://" + szAddress + ":" + nPort + "/" + szPath;
		Trace.logInfo("BrowserRedirection", "BrowserRedirection generated URL = "+ szUrl);
		return szUrl;
	}

	public final String getUrl() {
		String szEncoded = null;
		// Returns the UTF-8 URL in Base64, not the plain URL; null only if the encoding step
		// fails.
		try { szEncoded = StringUtilities.encodeAsBase64(m_szUrl.getBytes("utf-8")); } catch (UnsupportedEncodingException uee){}

		return szEncoded;
	}
	
	public final Map getBrowserOptions() {
		// This map cannot be changed and is separate from the caller's map.
		return m_browserOptions;
	}
	
	public static final void main(String[] ars){
		// Uses an empty URL only to get an instance so buildUrl can be called.
		BrowserRedirection redirection  =new BrowserRedirection("");
		System.out.println(redirection.buildUrl("https", "fd00:172:12::150", 443,"/ldsm/query_browse.aspx"));
		System.out.println(redirection.buildUrl("https", "fd00:172:12::150", 443,"ldsm/query_browse.aspx"));
		System.out.println(redirection.buildUrl("https", "172.30.10.5", 443,"/ldsm/query_browse.aspx"));
		System.out.println(redirection.buildUrl("https", "172.30.10.5", 443,"ldsm/query_browse.aspx"));
		System.out.println(redirection.buildUrl("https", "[fd00:172:12::150]", 443,"/ldsm/query_browse.aspx"));
		System.out.println(redirection.buildUrl("https", "[fd00:172:12::150]", 443,"ldsm/query_browse.aspx"));
	}
}
