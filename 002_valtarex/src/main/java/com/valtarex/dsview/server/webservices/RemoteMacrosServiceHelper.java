/*
 * Exposes four static web-service operations that add, modify, delete and list macros kept as
 * video preferences on a remote viewer, each turning a schema request into an XML document sent
 * through a cached XmlRpcServer. Every operation authenticates through WebServiceHelper, resolves
 * the target address with InetAddress and picks global or per-user preferences from the macro
 * type, answering with one of the integer status constants instead of throwing for bad input.
 * Macros are preference properties whose keys start with "MACRO_". Modify and delete first fetch
 * the preference list and send their set request only when the requested key is among them. The
 * assemble methods return string readers that XmlHelper parses into Documents, and getServer keeps
 * one server instance per class name in a shared synchronized map.
 */
package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.client.viewer.InterfaceViewer3Impl;
import com.valtarex.dsview.common.xmlrpc.XmlHelper;
import com.valtarex.dsview.common.xmlrpc.XmlRpcServer;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.webservices.macros.schema.AddMacros;
import com.valtarex.dsview.server.webservices.macros.schema.AddMacrosRequestType;
import com.valtarex.dsview.server.webservices.macros.schema.AddMacrosResponseType;
import com.valtarex.dsview.server.webservices.macros.schema.DeleteMacro;
import com.valtarex.dsview.server.webservices.macros.schema.DeleteMacrosRequestType;
import com.valtarex.dsview.server.webservices.macros.schema.MacroDetail;
import com.valtarex.dsview.server.webservices.macros.schema.MacroList;
import com.valtarex.dsview.server.webservices.macros.schema.ModifyMacros;
import com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosRequestType;
import com.valtarex.dsview.server.webservices.macros.schema.ModifyMacrosResponseType;
import com.valtarex.dsview.server.webservices.macros.schema.QueryMacro;
import com.valtarex.dsview.server.webservices.macros.schema.QueryMacroRequestType;
import com.valtarex.dsview.server.webservices.macros.schema.QueryMacroResponseType;
import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * All operations shown are static, so they share only the static fields below and no instance
 * state.
 */
public class RemoteMacrosServiceHelper extends InterfaceViewer3Impl  implements InterfaceMacroService  
{
	 private static final Logger M_LOGGER = Logger
     .getLogger("dsview.sdk.webservice");
	 private static final String CNAME = "RemoteMacrosServiceHelper";
	 /**
	  * Status codes written into responses: 1 success, 2 generic failure (unknown type, blank
	  * value, missing user, no reply), 3 key not found among the remote macros, 4 empty address, 5
	  * address rejected by the pattern.
	  */
	 public static final int SUCCESSFUL_OPERATION = 0x00000001; 
	 public static final int FAILD_OPERATION=0x00000002;
	 public static final int KEY_NOT_EXIST=0x00000003;
	 public static final int IP_ADDR_ISNULL=0x000000004; 
	 public static final int IP_ADDR_VALID=0x000000005; 
	 /**
	  * Written by each add call with the generated key and read right after by the same call.
	  * Being static, it is one value shared by all threads.
	  */
	 private static String macroKey ;
	 /**
	  * Maps a server class name to its instance; see getServer.
	  */
	 private final static Map SERVER_CACHE = Collections.synchronizedMap(new HashMap());
	 private static final String testIpAddr = "([1-9]|[1-9]\\d|1\\d{2}|2[0-1]\\d|22[0-3])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
	
	 //Add Macros
	public static AddMacrosResponseType addMacrosconnect(
			AddMacros  addMacros) throws IOException, SAXException
	{
		// Checks run in a fixed order: empty address, pattern, resolution, user, blank value,
		// macro type. The first failure decides the status, so an empty address reports 4 even
		// when the user is also missing.
		AddMacrosResponseType remoResponse = new AddMacrosResponseType();
		// Authentication runs before any input check, so it happens even for requests rejected
		// later; a null user is turned into status 2 further down.
		User user = WebServiceHelper.checkAuthentication() ;
		AddMacrosRequestType addMacrosRequest = addMacros.getAddMacrosRequest();
		InetAddress remoteAddr = null;
		
		final String remoteAddress = addMacrosRequest.getRemoteAddr();
		// isEmpty catches only the zero-length string; a blank address such as " " passes here and
		// is then rejected by the pattern with status 5.
		if(remoteAddress.isEmpty()){
			remoResponse.setReturn_state(IP_ADDR_ISNULL);
			M_LOGGER.log(Level.WARNING, CNAME + "(deleteMacro):remoteAddr cannot is null");
			return remoResponse;
		}
		final Pattern pattern = Pattern.compile(testIpAddr);
		final Matcher matcher=pattern.matcher(remoteAddress);
		final Boolean b = matcher.matches();
		if(!b){     
		M_LOGGER.log(Level.SEVERE, CNAME + "(addMacrosconnect):remoteAddress Id cannot is validate");
	    remoResponse.setReturn_state(IP_ADDR_VALID);
	    return remoResponse;
		}
		try
		{
			// The pattern admits only numeric literals, so this call parses the address rather
			// than looking up a host name.
			remoteAddr = InetAddress.getByName(remoteAddress);
		}
		catch (UnknownHostException uhe)
		{
			//check the remote host is Exist
			remoResponse.setReturn_state(FAILD_OPERATION);
			return remoResponse;
		}

		Object remoteUser = user;
		if (remoteUser == null)
		{
			remoResponse.setReturn_state(FAILD_OPERATION);
			return remoResponse;
		}
		// trim makes whitespace-only values count as empty, so "   " is refused with status 2 and
		// nothing is sent.
		if(addMacrosRequest.getMacroValue().trim().equals(""))
		{
			remoResponse.setReturn_state(FAILD_OPERATION);
			return remoResponse;
		}
		XmlRpcServer	 server = getServer("com.valtarex.dsview.server.service.viewer.ViewerXmlRpcServer");
		// The key is the prefix the list code filters on plus the current time in milliseconds, so
		// a time of 12345 gives "MACRO_12345". Modify, delete and query recognize macros only by
		// this prefix.
		macroKey = "MACRO_" + System.currentTimeMillis();
		String macroType =addMacrosRequest.getMacroType();
		BufferedReader br = null;
		// The comparison ignores case, so "Global" and "PERSONAL" are accepted; any other value,
		// including null, fails with status 2.
		if("global".equalsIgnoreCase(macroType))
		{
			br = assembleAddXML(macroKey,addMacrosRequest,true);
		}
		else if("personal".equalsIgnoreCase(macroType))
		{
			br = assembleAddXML(macroKey,addMacrosRequest,false);
		}else{
			remoResponse.setReturn_state(FAILD_OPERATION);
			return remoResponse;
		}
		Document requestDocument = XmlHelper.readDocument(br);
		// Only a null reply counts as failure; the reply's content is not inspected, so any
		// returned document yields success.
		Document responseDocument = server.rpcRequest(remoteAddr, remoteUser,requestDocument);
		if(responseDocument == null){
			remoResponse.setReturn_state(FAILD_OPERATION);
			return remoResponse;
		}
		remoResponse.setReturn_state(SUCCESSFUL_OPERATION);
		return remoResponse;		
	}

	
	/**
	 * Builds a set-global-prefs or set-user-prefs request holding one property with the new key
	 * and the escaped macro value. The key goes in as is; the generated form holds only letters,
	 * an underscore and digits.
	 */
	private static BufferedReader assembleAddXML(String macroKey,AddMacrosRequestType addMacrosRequest,Boolean isGlobal) 
	{
		BufferedReader br = null ;
		if(isGlobal){
		br = new BufferedReader(new StringReader("<viewer-interface>"
				+ "<set-global-prefs-request type=\"video\">" + "<property>"
				+ "<key>" + macroKey + "</key>" + "<value>"+escapeXml(addMacrosRequest.getMacroValue())+"</value>"
				+ "</property>" + "</set-global-prefs-request></viewer-interface>"));
		}else{
			br = new BufferedReader(new StringReader("<viewer-interface>"
					+ "<set-user-prefs-request type=\"video\">" + "<property>"
					+ "<key>" + macroKey + "</key>" + "<value>"+escapeXml(addMacrosRequest.getMacroValue())+"</value>"
					+ "</property>" + "</set-user-prefs-request></viewer-interface>"));
		}
		return br;
	}

	// Escapes text so that it can be placed inside an XML element
	private static String escapeXml(String text)
	{
		// "&" must be replaced first; otherwise the "&" inside entities added by later
		// replacements would be escaped again. For example, a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
   //Modify Macros	
	public static ModifyMacrosResponseType  modifyMacrosconnect(
			ModifyMacros  modifyMacros) throws IOException, SAXException
	{
		// Flow: validate the type, build the query, validate address and user, fetch the
		// preference list, confirm the requested key is a macro there, then send a set request.
		// Unlike add, the type is checked before the address, so an unknown type reports 2 even
		// when the address is empty.
		ModifyMacrosResponseType remoResponse = new ModifyMacrosResponseType();   
		ModifyMacrosRequestType modifyMacrosRequestType = modifyMacros.getModifyMacrosRequest();
		User user = WebServiceHelper.checkAuthentication() ;
		String macroType = modifyMacros.getModifyMacrosRequest().getMacroType();
		BufferedReader br = null ;
		boolean isGlobal = false ;
		String responsePrefix="";
		// responsePrefix names the reply element read later. For example, personal leads to
		// get-user-prefs-reply.
		if("global".equalsIgnoreCase(macroType)){
			isGlobal = true;
			responsePrefix  ="get-global-prefs";
		}else if("personal".equalsIgnoreCase(macroType)){
			isGlobal = false; 
			responsePrefix = "get-user-prefs";
		}else
		{
			remoResponse.set_return(FAILD_OPERATION);
			return remoResponse;
		}
		br = assembleQueryXML(isGlobal);
		Document requestDocument = XmlHelper.readDocument(br);
	
		InetAddress remoteAddr = null;
		final String remoteAddress = modifyMacrosRequestType.getRemoteAddr();
		
		if(remoteAddress.isEmpty()){
			remoResponse.set_return(IP_ADDR_ISNULL);
			return remoResponse;
		}
		final Pattern pattern = Pattern.compile(testIpAddr);
		final Matcher matcher=pattern.matcher(remoteAddress);
		final Boolean b = matcher.matches();
		if(!b){     
		M_LOGGER.log(Level.SEVERE, CNAME + "(addMacrosconnect):remoteAddress Id cannot is validate");
	    remoResponse.set_return(IP_ADDR_VALID);
	    return remoResponse;
		}
		
		
		try
		{
			remoteAddr = InetAddress.getByName(remoteAddress);
		}
		catch (UnknownHostException uhe)
		{
			remoResponse.set_return(FAILD_OPERATION);
			return remoResponse;
		}

		Object remoteUser = user;
		if (remoteUser == null)
		{
			remoResponse.set_return(FAILD_OPERATION);
			return remoResponse;
		}
		XmlRpcServer	 server=getServer("com.valtarex.dsview.server.service.viewer.ViewerXmlRpcServer");
		Document responseDocument = server.rpcRequest(remoteAddr, remoteUser,requestDocument);
		if(responseDocument == null){
			remoResponse.set_return(FAILD_OPERATION);
			return remoResponse;
		}
		// The reply's root must hold one element named after the request, such as
		// get-global-prefs-reply, whose property children carry the key and value pairs.
		Element es = XmlHelper.getChildElement(responseDocument.getDocumentElement(), responsePrefix+ "-reply");
		Map mapKeyAndValue = new HashMap();
		Iterator iter = XmlHelper.getChildElements(es, "property").iterator();
		while (iter.hasNext()){  
		Element e = (Element)iter.next();
		String szKey = XmlHelper.getChildValue(e, "key");
		String szValue = XmlHelper.getChildValue(e, "value");
		// Only keys starting with MACRO_ are macros, so other preferences in the same reply are
		// skipped. A missing value is stored as the empty string.
		if(szKey != null && szKey.startsWith("MACRO_")){
			if(szValue == null){
			   szValue = "";			
			}
			
			if (Trace.isTraceEnabled()){
				Trace.logInfo("InterfaceViewer3Impl:getMacroPreferences", "key: '" + szKey + "' value: '" + szValue + "'");
			    }
			// A repeated key overwrites the earlier entry, so each key is kept once.
			mapKeyAndValue.put(szKey, szValue);
			}
		}
		// Copies the map's keys into a list so the requested key can be matched with contains,
		// which uses String equality and is case-sensitive.
		List macroarrays = new ArrayList(); 
		String macroKeys = null;
		Iterator iters = mapKeyAndValue.entrySet().iterator();
		while (iters.hasNext()) { 
	        Map.Entry me = (Map.Entry) iters.next(); 
	        macroKeys=(String)me.getKey();
	        macroarrays.add(macroKeys);
		 }
		// A key absent from the remote list, including one without the MACRO_ prefix, returns
		// status 3 before the second request is sent.
		if (!macroarrays.contains(modifyMacrosRequestType.getMacroKey()))
		{
			remoResponse.set_return(KEY_NOT_EXIST);
			return remoResponse;
	    }
		BufferedReader modifyBr = null;
		if("global".equalsIgnoreCase(macroType)){
			modifyBr = assembleModifyXML(true);
		}else if("personal".equalsIgnoreCase(macroType)){
			modifyBr = assembleModifyXML(false);
		}else{
			remoResponse.set_return(FAILD_OPERATION);
			return remoResponse;
		}
		Document modifyRequestDocument = XmlHelper.readDocument(modifyBr);
		// Reuses the resolved address, user and server from the query step; again only a null
		// reply counts as failure.
		Document modifyResponseDocument = server.rpcRequest(remoteAddr,remoteUser,modifyRequestDocument);
		if(modifyResponseDocument == null){
			remoResponse.set_return(FAILD_OPERATION);
			return remoResponse;
		}
		remoResponse.set_return(SUCCESSFUL_OPERATION);
		return remoResponse;
		
	}

	/**
	 * Builds a set-global-prefs or set-user-prefs request holding one property whose key and value
	 * are both empty.
	 */
	private static BufferedReader assembleModifyXML(Boolean isGlobal){
		BufferedReader br = null;
		if(isGlobal){
		br = new BufferedReader(new StringReader("<viewer-interface>"
				+ "<set-global-prefs-request type=\"video\">" + "<property>"
				+ "<key>" + "" + "</key>" + "<value>"+""+"</value>"
				+ "</property>" + "</set-global-prefs-request></viewer-interface>"));
		}else{
			br = new BufferedReader(new StringReader("<viewer-interface>"
					+ "<set-user-prefs-request type=\"video\">" + "<property>"
					+ "<key>" + "" + "</key>" + "<value>"+""+"</value>"
					+ "</property>" + "</set-user-prefs-request></viewer-interface>"));
		}
		return br;
	}

	
	//Delete Macro
	public static ModifyMacrosResponseType deleteMacro(DeleteMacro deleteMacro) throws IOException, SAXException
	{
		// Follows the same check order as add, with two extra placeholder checks: an address or
		// key equal to "?" is treated like an empty one, giving status 4 for the address and 2 for
		// the key.
		ModifyMacrosResponseType remoResponse = new ModifyMacrosResponseType();   
		User user = WebServiceHelper.checkAuthentication() ;
		DeleteMacrosRequestType deleteMacroRequest= deleteMacro.getDeleteMacrosRequest();
		InetAddress remoteAddr = null;
		final String remoteMacroAddr = deleteMacroRequest.getRemoteAddr();
		if(remoteMacroAddr.isEmpty() || "?".equals(remoteMacroAddr)){
			remoResponse.set_return(IP_ADDR_ISNULL);
			M_LOGGER.log(Level.WARNING, CNAME + "(deleteMacro):remoteAddr cannot is null");
			return remoResponse;
		}
		
		final Pattern pattern = Pattern.compile(testIpAddr);
		final Matcher matcher=pattern.matcher(remoteMacroAddr);
		final Boolean b = matcher.matches();
		if(!b){     
		M_LOGGER.log(Level.SEVERE, CNAME + "(addMacrosconnect):remoteAddress Id cannot is validate");
	    remoResponse.set_return(IP_ADDR_VALID);
	    return remoResponse;
		}
		
		try
		{
			remoteAddr = InetAddress.getByName(remoteMacroAddr);
		}
		catch (UnknownHostException uhe)
		{
			remoResponse.set_return(FAILD_OPERATION);
			return remoResponse;
		}

		Object remoteUser = user;
		if (remoteUser == null)
		{
			remoResponse.set_return(FAILD_OPERATION);
			M_LOGGER.log(Level.WARNING, CNAME + "(deleteMacro):remoteUser Id cannot is null");
			return remoResponse;
		}
		
		    // The key is checked only after the address and user, so a request with both an empty
		    // key and an empty address reports 4.
		    final String macrokey=deleteMacro.getDeleteMacrosRequest().getMacroKey();
		    if(macrokey.isEmpty() || "?".equals(macrokey))
		    {
		    	remoResponse.set_return(FAILD_OPERATION);
			    M_LOGGER.log(Level.WARNING, CNAME + "(deleteMacro):remoteUser Id cannot is null");
			    return remoResponse;	    	
		    }
		    final String macroType =deleteMacro.getDeleteMacrosRequest().getMacroType();
		    BufferedReader br = null;
			boolean isGlobal = false ;
			String responsePrefix="";
			if("global".equalsIgnoreCase(macroType)){
				isGlobal = true;
				responsePrefix  ="get-global-prefs";
			}else if("personal".equalsIgnoreCase(macroType)){
				isGlobal = false; 
				responsePrefix = "get-user-prefs";
			}else
			{
				remoResponse.set_return(FAILD_OPERATION);
				return remoResponse;
			}
			
			br = assembleQueryXML(isGlobal);
			Document requestDocument = XmlHelper.readDocument(br);
			XmlRpcServer server = getServer("com.valtarex.dsview.server.service.viewer.ViewerXmlRpcServer");
			Document responseDocument = server.rpcRequest(remoteAddr, remoteUser,requestDocument);
			if(responseDocument == null){
				remoResponse.set_return(FAILD_OPERATION);
				return remoResponse;
			}
			Element es = XmlHelper.getChildElement(responseDocument.getDocumentElement(), responsePrefix+ "-reply");
			Map mapKeyAndValue = new HashMap();
			Iterator iter = XmlHelper.getChildElements(es, "property").iterator();
			while (iter.hasNext()){  
			Element e = (Element)iter.next();
			String szKey = XmlHelper.getChildValue(e, "key");
			String szValue = XmlHelper.getChildValue(e, "value");
			if(szKey != null && szKey.startsWith("MACRO_")){
				if(szValue == null){
				   szValue = "";			
				}
				if (Trace.isTraceEnabled()){
					Trace.logInfo("InterfaceViewer3Impl:getMacroPreferences", "key: '" + szKey + "' value: '" + szValue + "'");
				    }
				mapKeyAndValue.put(szKey, szValue);
				}
			}
			
			List macroarrays = new ArrayList(); 
			String macroKeys = null;
			Iterator iters = mapKeyAndValue.entrySet().iterator();
			while (iters.hasNext()) { 
		        Map.Entry me = (Map.Entry) iters.next(); 
		        macroKeys=(String)me.getKey();
		        macroarrays.add(macroKeys);
			 }
			// Only keys found in the current list go on to deletion; any other key gives status 3
			// and no delete request is sent.
			if (!macroarrays.contains(deleteMacroRequest.getMacroKey()))
			{
				remoResponse.set_return(KEY_NOT_EXIST);
		    	return remoResponse;
		    }
			
			
			BufferedReader deleteBr = null;
			if("global".equalsIgnoreCase(macroType)){
				deleteBr = assembleDeleteXML(deleteMacroRequest,true);
			}else if("personal".equalsIgnoreCase(macroType)){
				deleteBr = assembleDeleteXML(deleteMacroRequest,false);
			}else{
				remoResponse.set_return(FAILD_OPERATION);
				return remoResponse;
			}
			Document deleteRequestDocument = XmlHelper.readDocument(deleteBr);
			// Deletion is sent as a set request, built by assembleDeleteXML, that gives the key an
			// empty value.
			Document deleteResponseDocument = server.rpcRequest(remoteAddr, remoteUser,deleteRequestDocument);
			if(deleteResponseDocument == null){
				remoResponse.set_return(FAILD_OPERATION);
				return remoResponse;
			}
			remoResponse.set_return(SUCCESSFUL_OPERATION);
		    return remoResponse;
	}


	
	//Query Macro
	
	public static QueryMacroResponseType queryMacro(QueryMacro queryMacro) throws IOException, SAXException 
	{
		
		// Here the user is checked before the address, and there is no pattern check. Every
		// failure path still returns the request's macroDetail alongside the status.
		QueryMacroResponseType  macroResponse = new QueryMacroResponseType(); 
		User user = WebServiceHelper.checkAuthentication() ;
		QueryMacroRequestType  queryMacroRequest =  queryMacro.getQueryMacroRequest();
		Map mapKeyAndValue = new HashMap();
		MacroDetail macroDetail = queryMacroRequest.getMacroDetail();
		macroDetail.setRemoteAddr(macroDetail.getRemoteAddr());
		macroDetail.setMacroType(macroDetail.getMacroType());
		
		
		Object remoteUser = user;
		if (remoteUser == null) 
		{
			macroResponse.setReturn_macroDetail(macroDetail);
			macroResponse.setReturn_state(FAILD_OPERATION);
			return macroResponse;
	    }
		InetAddress remoteAddr = null;
			
		final String remoteMacroAddr = macroDetail.getRemoteAddr();
		if(remoteMacroAddr.isEmpty()){
			macroResponse.setReturn_state(IP_ADDR_ISNULL);
			M_LOGGER.log(Level.WARNING, CNAME + "(deleteMacro):remoteAddr cannot is null");
			macroResponse.setReturn_macroDetail(macroDetail);
			return macroResponse;
		}
			try
			{
				
				// Without the pattern check a host name can reach this call and be looked up; a
				// name that cannot be resolved gives status 2.
				remoteAddr = InetAddress.getByName(remoteMacroAddr);
			}
			catch (UnknownHostException uhe)
			{
				macroResponse.setReturn_macroDetail(macroDetail);
				macroResponse.setReturn_state(FAILD_OPERATION);
				return macroResponse;
			}
			
			XmlRpcServer server = getServer("com.valtarex.dsview.server.service.viewer.ViewerXmlRpcServer");
			final String macroType = macroDetail.getMacroType();
			// A "?" type fails with status 2 before the case-insensitive type test, which would
			// also reject it.
			if("?".equals(macroType)){
				macroResponse.setReturn_macroDetail(macroDetail);
				macroResponse.setReturn_state(FAILD_OPERATION);
				return macroResponse;
			}
			boolean isGlobal = false ;
			String responsePrefix="";
			if("global".equalsIgnoreCase(macroType)){
				isGlobal = true;
				responsePrefix  ="get-global-prefs";
			}else if("personal".equalsIgnoreCase(macroType)){
				isGlobal = false; 
				responsePrefix = "get-user-prefs";
			}else
			{
				macroResponse.setReturn_macroDetail(macroDetail);
				macroResponse.setReturn_state(FAILD_OPERATION);
				return macroResponse;
			}
			BufferedReader br = null;
			br = assembleQueryXML(isGlobal);
			Document requestDocument = XmlHelper.readDocument(br);
			Document responseDocument = server.rpcRequest(remoteAddr, remoteUser,requestDocument);
			if(responseDocument == null){
				macroResponse.setReturn_macroDetail(macroDetail);
				macroResponse.setReturn_state(FAILD_OPERATION);
				return macroResponse;
			}
			Element es = XmlHelper.getChildElement(responseDocument.getDocumentElement(), responsePrefix+ "-reply");
			Iterator iter = XmlHelper.getChildElements(es, "property").iterator();
			while (iter.hasNext()){  
			Element e = (Element)iter.next();
			String szKey = XmlHelper.getChildValue(e, "key");
			String szValue = XmlHelper.getChildValue(e, "value");
			if(szKey != null && szKey.startsWith("MACRO_")){
				if(szValue == null){
				   szValue = "";			
				}
				if (Trace.isTraceEnabled()){
					Trace.logInfo("InterfaceViewer3Impl:getMacroPreferences", "key: '" + szKey + "' value: '" + szValue + "'");
				    }
				mapKeyAndValue.put(szKey, szValue);
				}
			}
		List macroarrays = new ArrayList();
		Iterator iters = mapKeyAndValue.entrySet().iterator();
		// Each collected entry becomes one MacroList with its key and value. The order follows
		// HashMap iteration and is unspecified, and with no macros the array is empty rather than
		// null.
		while (iters.hasNext()) 
		{ 
	      Map.Entry me = (Map.Entry) iters.next(); 
	      String macroKeys=(String)me.getKey();
	      String macroValue = (String) me.getValue();
	      MacroList macro = new MacroList();
	      macro.setMacroKey(macroKeys);
          macro.setMacroValue(macroValue);
          macroarrays.add(macro );
		 }
		MacroList[] macroArrayList = (MacroList[]) macroarrays.toArray(new MacroList[macroarrays.size()]);
		if(macroArrayList == null){
			macroResponse.setReturn_macroDetail(macroDetail);
			macroResponse.setReturn_state(FAILD_OPERATION);
		    return macroResponse;
		}
		// The list is attached to the same MacroDetail object taken from the request, so the
		// response echoes the caller's address and type.
		macroDetail.setMacroList(macroArrayList);
		macroResponse.setReturn_macroDetail(macroDetail);
		macroResponse.setReturn_state(SUCCESSFUL_OPERATION);
		return macroResponse;
	}

	
	/**
	 * Builds a get-global-prefs or get-user-prefs request with one empty property. Modify, delete
	 * and query read the reply under the matching -reply element.
	 */
	private static BufferedReader assembleQueryXML(Boolean isGlobal){
		BufferedReader br = null; 
		if(isGlobal){
		br = new BufferedReader(new StringReader("<viewer-interface>"
				+ "<get-global-prefs-request type=\"video\">" + "<property>"
				+ "<key>" + "" + "</key>" + "<value>"+""+"</value>"
				+ "</property>" + "</get-global-prefs-request></viewer-interface>"));
		}else{
			br = new BufferedReader(new StringReader("<viewer-interface>"
					+ "<get-user-prefs-request type=\"video\">" + "<property>"
					+ "<key>" + "" + "</key>" + "<value>"+""+"</value>"
					+ "</property>" + "</get-user-prefs-request></viewer-interface>"));
		}
		return br;
	}
	/**
	 * Places the caller's key unescaped between the key tags and leaves the value empty. Delete
	 * reaches this only after the key was found among the remote MACRO_ keys.
	 */
	private static BufferedReader assembleDeleteXML(DeleteMacrosRequestType deleteMacrosRequestType,Boolean isGlobal){
		BufferedReader br = null;
		if(isGlobal){
		br = new BufferedReader(new StringReader("<viewer-interface>"
				+ "<set-global-prefs-request type=\"video\">" + "<property>"
				+ "<key>" + deleteMacrosRequestType.getMacroKey() + "</key>" + "<value>"+""+"</value>"
				+ "</property>" + "</set-global-prefs-request></viewer-interface>"));
		}else{
			br = new BufferedReader(new StringReader("<viewer-interface>"
					+ "<set-user-prefs-request type=\"video\">" + "<property>"
					+ "<key>" + deleteMacrosRequestType.getMacroKey() + "</key>" + "<value>"+""+"</value>"
					+ "</property>" + "</set-user-prefs-request></viewer-interface>"));
		}
		return br;
	}
	
	/**
	 * Returns one shared server per class name, creating it by reflection through its no-argument
	 * constructor on first use. If creation fails, the error is logged and null is stored and
	 * returned; get then yields null for that name, so the next call tries again.
	 */
	private static XmlRpcServer getServer(String szClass)
	{
		XmlRpcServer server = (XmlRpcServer) SERVER_CACHE.get(szClass);
		if (server == null)
		{
			try
			{
				server = (XmlRpcServer) Class.forName(szClass).newInstance();
			}
			catch (ClassNotFoundException cnfe)
			{
				Trace.logError("XmlRpcAction:getServer", "Could Not Find Class: " + szClass, cnfe);
			}
			catch (IllegalAccessException iae)
			{
				Trace.logError("XmlRpcAction:getServer", "Illegal Access Exception On: " + szClass, iae);
			}
			catch (InstantiationException ie)
			{
				Trace.logError("XmlRpcAction:getServer", "Could Not Instantiate A Class Of Type: " + szClass, ie);
			}
			SERVER_CACHE.put(szClass, server);
		}

		return server;
	}
	
	
}
