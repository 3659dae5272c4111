/*
 * Builds the context handed to NMM add-ons for each call: the current user, the request's client
 * details, the calling add-on's DSView interface, and two maps keyed by the add-on's domain name.
 * A request thread calls init with its request before asking for a context, and release
 * afterwards. Each context reads the client info from a thread-local when it is constructed.
 * Domain maps live in the singleton and are shared across sessions, while session maps are stored
 * inside the thread's session context. getContextState and setContextState capture and restore the
 * thread's user, session context and active domain as one array.
 */
package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.external.nmmapi.ClientInfo;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContext;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.server.model.Domain;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.LocalIP;
import com.valtarex.dsview.server.util.SessionContextFactory;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class DSViewNmmAddonContextFactory extends NmmAddonContextFactory {

	
	/**
	 * Key under which each session context holds its map from domain name to that session's
	 * per-domain add-on map.
	 */
	private static final String NMM_KEY_MAP = "_DSViewNmmAddonContextFactory_Sessions";
	private static final DSViewNmmAddonContextFactory m_instance = new DSViewNmmAddonContextFactory();
	/**
	 * Holds the ClientInfoImpl built by init for the current thread; a context created while it is
	 * unset or cleared gets a null client info.
	 */
	private static ThreadLocal m_threadClientInfo = new ThreadLocal();
		
	/**
	 * Must run on the request thread before getNmmAddonContext, because each context copies the
	 * thread's client info when it is constructed.
	 */
	public static void init(HttpServletRequest request) {
		m_threadClientInfo.set(new ClientInfoImpl(request));
	}
	
	/**
	 * Clears the thread's client info, so contexts created later on this thread do not carry this
	 * request's details.
	 */
	public static void release() {
		m_threadClientInfo.set(null);
	}
	
	public static DSViewNmmAddonContextFactory getInstance() {
		return m_instance;
	}
	
	/**
	 * Maps a domain name to a map shared by every caller whose add-on declares that domain; access
	 * is guarded by synchronizing on this map.
	 */
	private Map m_domainContexts = new HashMap();
	
	private static class NmmAddonContextImpl
	implements NmmAddonContext {
		
		private final String m_szUser;
		private final Map m_domainMap;
		private final Map m_sessionMap;
		private final DSViewInterface m_dsview;
		private final ClientInfo m_clientInfo;
		private final long m_lUserOid;
		private final long m_lUserZoneOid;
		
		private NmmAddonContextImpl(DSViewInterface dsview, String szUser, long lUserOid, long lUserZoneOid, Map domainMap, Map sessionMap) {
			m_dsview = dsview;
			m_szUser = szUser;
			m_lUserOid = lUserOid;
			m_lUserZoneOid = lUserZoneOid;
			m_domainMap = domainMap;
			m_sessionMap = sessionMap;
			// Client info is captured here, so a context keeps the request details even after
			// release clears the thread-local.
			m_clientInfo = (ClientInfo)m_threadClientInfo.get();			
		}

		public String getUsername() {
			return m_szUser;
		}

		public long getUserActiveZoneOid() {
			return m_lUserZoneOid;
		}
		
		public Map getDomainMap() {			
			return m_domainMap;
		}
		
		public Map getSessionMap() {
			return m_sessionMap;
		}
		
		public DSViewInterface getDSView() {
			return m_dsview;
		}
		
		public ClientInfo getClientInfo() {
			return m_clientInfo;
		}
			
		public long getUserOid() {
			return m_lUserOid;
		}
	}
	
	private static class ClientInfoImpl
	implements ClientInfo {
		
		private final TimeZone m_timeZone;
		private final List m_locales;
		private final InetAddress m_address;
		
		private ClientInfoImpl(HttpServletRequest request) {
			// The time zone comes from the server's i18n setting, falling back to the JVM default;
			// it is not read from the request.
			TimeZone tz = DSViewI18n.getTimeZone();
			if(tz == null) {
				tz = TimeZone.getDefault();
			}
			m_timeZone = tz;
			List list = new ArrayList();
			// Locales keep the request's preference order; for example, a request preferring de_DE
			// and then en_US yields that same two-element list.
			Enumeration enumer = request.getLocales();
			while(enumer.hasMoreElements()) {
				list.add(enumer.nextElement());
			}
			m_locales = Collections.unmodifiableList(list);
			InetAddress addr = null;
			try {
				// Pairs the reported remote host name with the address bytes parsed from the
				// remote IP string.
				addr = InetAddress.getByAddress(request.getRemoteHost(), InetAddress.getByName(request.getRemoteAddr()).getAddress());
				// A loopback client is replaced by the server's local IP address.
				if(addr.isLoopbackAddress()) {
					addr = LocalIP.ipAddress();
				}						
			}
			catch(UnknownHostException ex) {
				// On failure the address stays null and construction still completes.
				Trace.logError("DSViewNmmAddonContextFactory$ClientInfoImpl", "Failed to resolve client address", ex);				
			}
			m_address = addr;
		}
		
		public TimeZone getTimeZone() {
			return m_timeZone;
		}
		
		public List getLocales() {
			return m_locales;
		}
		
		public InetAddress getClientAddress() {
			return m_address;
		}
	}
	
	/**
	 * The array order is user, session context, active domain; setContextState reads the same
	 * indexes, so the two methods must change together.
	 */
	public Object getContextState() {
		return new Object[] {User.getThreadUser(), SessionContextFactory.getThreadSessionContext(), Domain.getThreadActiveDomain()};
	}
	
	public void setContextState(Object stateObj) {
		Object[] state = (Object[])stateObj;
		User.setThreadUser((User)state[0]);
		Domain.setThreadActiveDomain((Domain)state[2]);
		SessionContextFactory.setThreadSessionContext((Map)state[1]);
	}
	
	private DSViewNmmAddonContextFactory() {
	
	}
		
	public NmmAddonContext getNmmAddonContext() {
		// With no thread user, the name is null and both ids are -1.
		User user = User.getThreadUser();
		String szUser = (user == null ? null : user.getName());
		long lUserOid = (user == null ? -1 : user.getOid());
		long lUserZoneOid = (user == null ? -1 : user.getActiveDomainId());
		
		Map domainMap = null;
		Map domainSessionMap = null;
		DSViewInterface dsview = null;
		
		// With no calling add-on, the domain map, the session map and the DSView interface all
		// stay null in the returned context.
		NmmAddOn nao = NmmHelper.getCallingNmmAddOn();
		if(nao != null) {
			//get domain context
			Identity id = (Identity)nao.getXmlDataObject("identity");
			String szDomain = id.getProperty(Identity.DOMAIN_NAME_KEY);
			// Create-if-absent under the lock, so two threads asking for a new domain get the same
			// map.
			synchronized(m_domainContexts) {
				domainMap = (Map)m_domainContexts.get(szDomain);
				if(domainMap == null) {
					domainMap = new HashMap();
					m_domainContexts.put(szDomain, domainMap);
				}
			}
			
			// A session map is built only when the thread has a session context; otherwise the
			// context's getSessionMap returns null.
			Map sessionCtx = SessionContextFactory.getThreadSessionContext();
			if(sessionCtx != null) {
				Map nmmSessionMap = null;
				// Locks the session context while adding the NMM map, then locks that map on its
				// own while adding the per-domain entry.
				synchronized(sessionCtx) {
					nmmSessionMap = (Map)sessionCtx.get(NMM_KEY_MAP);
					if(nmmSessionMap == null) {
						nmmSessionMap = new HashMap();
						sessionCtx.put(NMM_KEY_MAP, nmmSessionMap);
					}
				}
				synchronized(nmmSessionMap) {
					domainSessionMap = (Map)nmmSessionMap.get(szDomain);
					if(domainSessionMap == null) {
						domainSessionMap = new HashMap();
						nmmSessionMap.put(szDomain, domainSessionMap);
					}
				}
			}					
			dsview = nao.getDSViewInterface();
		}
		return new NmmAddonContextImpl(dsview, szUser, lUserOid, lUserZoneOid, domainMap, domainSessionMap);
	}
}
