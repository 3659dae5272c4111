package com.valtarex.dsview.server.webservices;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.license.LicenseManager;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.webservices.common.FaultType;

import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.rpc.server.ServletEndpointContext;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

public class WebServiceHelper {
	
	private static final Logger m_logger = Logger.getLogger("dsview.sdk.webservice");
	
	public static final String DSVIEW_SESSION_HEADER = "DSVIEW_SESSION_HEADER";
	
	public static final String AUTH_ELEMENT_KEY = "_webservice.auth.element";
	
	/*
	 * Thread local session information which will be used for several
	 * cases.  The basis behind the thread local is that web service objects
	 * will know which session should be used.  However, since calls will originate
	 * from interfaces, or from other web services, we need to determine a way to
	 * track what will happen.  The way to track that is using a thread local object
	 * basically making the assumption that things were properly setup.
	 */
	public static final ThreadLocal m_session = new ThreadLocal();
	
	public static String createMethodUri() {
		MessageContext msgContext = MessageContext.getCurrentContext();
		if (msgContext == null) return null;
		String szMethodUri = (String)msgContext.getProperty("transport.url");
		if (msgContext.getOperation() != null) {
			szMethodUri += "." + msgContext.getOperation().getName();
		}
		return szMethodUri;
	}
	
	public static AxisFault createFault(FaultType faultType) {
		return createFault(faultType, null);
	}
	
	public static AxisFault createFault(FaultType faultType, String szFaultProp) {
		String szPropertyKey = (szFaultProp == null)
						? "webservice.faultstring." + faultType.toString()
						: szFaultProp;

		String szFaultString = null;
		try {
			szFaultString = DSViewI18n.getResourceBundle().getString(szPropertyKey);
		} catch (MissingResourceException mreException) {
			m_logger.log(Level.FINE, "Unable to get resource for {0}", szPropertyKey);
			// Just get the default text
			szFaultString = DSViewI18n.getResourceBundle().getString("webservice.faultstring.unknown");
		}
		
		return new AxisFault(faultType.toString(), szFaultString, createMethodUri(), null);
	}
	
	public static Object getAuthenticatedElement() {
		/*
		 * Check for an authenticated user associated with this thread.
		 */
		User user = User.getThreadUser();
		if (user != null) return user;
		
		/*
		 * We need to determine the session which is currently associated with this thread.
		 * The first step is to pull out the last stored servlet session and see if an
		 * authenticated element is associated
		 */
		HttpSession sess = (HttpSession)m_session.get();
		if (sess != null) {
			return sess.getAttribute(AUTH_ELEMENT_KEY);
		} else {
			return null;
		}
	}
	
	public static void setAuthenticatedElement(Object obj) {
		HttpSession sess = (HttpSession)m_session.get();
		if (sess != null) {
			sess.setAttribute(AUTH_ELEMENT_KEY, obj);
		}
	}

	public static void setCurrentSession(HttpSession sess) {
		m_session.set(sess);
	}
	
	public static HttpSession getCurrentSession() {
		return (HttpSession)m_session.get();
	}
    	
	public static User checkAuthentication() throws AxisFault {
    	m_logger.finer("Checking if authentication has been successfully completed.");
    	User user = User.getThreadUser();
    	if (user == null) {
    		m_logger.fine("No user, authentication required.");
			throw createFault(FaultType.OperationRequiresAuthentication);
    	} else {
    		m_logger.log(Level.FINER, "User {0} associated with request.", user.getName());
    	}
    	return user;
	}
	
	public static void checkWebServiceEnabled() throws AxisFault {
		m_logger.finer("Checking if Web Services have been enabled.");
		if (!isWebServicesEnabled()) {
			m_logger.fine("Web Services have been disabled.");
			throw createFault(FaultType.WebServicesDisabled);
		}
	}
	
     // check if web services are enabled.  Note there are certain conditions where web
     // services will always be enabled, i.e. development license or demo license or if the
     // installKey is that special one.
	public static boolean isWebServicesEnabled() {
		if (LicenseManager.isDeveloperEdition()) {
			return true;
		} else if (LicenseManager.getInstallKey().equals("XXXXX-XXXXX-XXXXX-XXXXX")) {
    		return true;
    	} else if (LicenseManager.isDemoAndValid(7) == 0) {
    		return true;
		} 
		return LicenseManager.isWebservicesApiSiteLicense();
	}
	
	/**
     * Get the current HttpServletRequest from the current MessageContext
     * 
     * @return HttpServletRequest
     * @throws AxisFault 
     */
    public static HttpServletRequest getHttpServletRequest() throws AxisFault {
        MessageContext msgContext = MessageContext.getCurrentContext();

        if (msgContext == null) {
            m_logger.fine("Unable to get MessageContext");
            throw createFault(FaultType.SystemError);
        }

        ServletEndpointContext servletEndpointContext = (ServletEndpointContext) msgContext
                .getProperty("servletEndpointContext");

        if (servletEndpointContext == null) {
            m_logger.fine("Unable to get Servlet EndPoint Context.");
            throw createFault(FaultType.SystemError);
        }

        javax.xml.rpc.handler.MessageContext msgContextRpc = 
            servletEndpointContext.getMessageContext();
        if (msgContextRpc == null) {
            m_logger.fine("Unable to get EndPoint Context.");
            throw createFault(FaultType.SystemError);
        }

        HttpServletRequest httpRequest = (HttpServletRequest) msgContextRpc
                .getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);

        if (httpRequest == null) {
            m_logger.fine("Unable to get HTTP Servlet Request.");
            throw createFault(FaultType.SystemError);
        }

        return httpRequest;
    }

}
