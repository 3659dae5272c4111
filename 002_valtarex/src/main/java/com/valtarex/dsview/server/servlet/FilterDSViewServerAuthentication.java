/*
 * Filters requests from peer servers: each must be identified by DSViewServerAuthentication, or
 * the filter answers with an error status and stops. For Unisync connect requests it takes the
 * exclusive DBSyncService semaphore and ties it to the HTTP session through a UNISYNC_LOCK
 * attribute whose unbinding releases the semaphore. A disconnect, an error status, an exception
 * from the chain or session expiry therefore all give the lock back. While the chain runs, the
 * session is registered with DSViewFilter's session maintainer and unregistered afterwards.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.dsview.server.auth.DSViewServerAuthentication;
import com.valtarex.dsview.server.db.symmetricds.DBSyncService;
import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.lib.debug.Trace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class FilterDSViewServerAuthentication implements Filter {

    /**
     * A system property that must be a Long. It specifies the maximum amount of time, in milliseconds, a Unisync
     * connect request will wait for the Unisync semaphore.
     */
    public static final long MAX_UNISYNC_WAIT = Long.getLong("FilterDSViewServerAuthentication.MAX_UNISYNC_WAIT", 120000);
    
    /**
     * A system property that must be an Int. It specifies the maximum amount of time in seconds a Unisync session
     * will stay alive even if the Unisync server doesn't try to reconnect within this period of time.
     */
    public static final int MAX_UNISYNC_INACTIVE = Integer.getInteger("FilterDSViewServerAuthentication.MAX_UNISYNC_INACTIVE", 5 * 60);
    
    public DSViewServer[] m_currentServer = new DSViewServer[1];

    
    public FilterDSViewServerAuthentication() {
    }
    
    public void init(FilterConfig config) {
    }
    
    /**
     * Steps run in a fixed order: authenticate, classify the path, wrap the request and response
     * as needed, then run the chain; each early return sends an error and never reaches the chain
     * or the session maintainer.
     */
    public void doFilter(
        ServletRequest request, ServletResponse response,
        FilterChain filterChain) 
    throws IOException, ServletException {
        // Built once and appended to every log line, so all messages of one request carry the
        // caller's remote address and URL.
        String szRequestInfo = 
            "{Request info: Remote Address=[" + request.getRemoteAddr() +
            "], Request URL=[" + ((HttpServletRequest) request).getRequestURL() + "]}";
        
        // See if the server for this request is authentic, if not return 401
        try {
            Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "Identify/authenticate server making request " + szRequestInfo);
            // A null result means the caller is unknown and gets 401; the two caught exceptions
            // map to 404 and 505, and any other exception from identifyServer propagates out of
            // the filter.
            DSViewServer dsvs = DSViewServerAuthentication.identifyServer((HttpServletRequest) request);
            if(dsvs == null) {
                Trace.logError("FilterDSViewServerAuthentication:doFilter", "Authentication failed because the server could not be identified " + szRequestInfo);
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            } else {
                Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "Server successfully authenticated " + szRequestInfo);
            }
        } catch(FileNotFoundException fnfe) {
            Trace.logError("FilterDSViewServerAuthentication:doFilter", "Authentication failed due to FileNotFoundException " + szRequestInfo, fnfe);
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        } catch(UnsupportedEncodingException uee) {
            Trace.logError("FilterDSViewServerAuthentication:doFilter", "Authentication failed due to a version mismatch " + szRequestInfo, uee);
            ((HttpServletResponse) response).sendError(HttpServletResponse.SC_HTTP_VERSION_NOT_SUPPORTED);
            return;
        }
        
        // The session is created only after authentication succeeds, so rejected callers never get
        // one; the lock attribute stored on it stays across later requests in that session.
        HttpSession session = ((HttpServletRequest) request).getSession(true);

        Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "Checking for a Unisync request type (connect,disconnect,data) " + szRequestInfo);
        // Only the first branch whose prefix matches runs; a request with no path info falls
        // through to the last branch and gets no Unisync handling.
        if(
            ((HttpServletRequest) request).getPathInfo()!=null && 
            ((HttpServletRequest) request).getPathInfo().startsWith("/connect/127.0.0.1:8123")
           ) {
            Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "Unisync connect request detected, acquiring Unisync sempaphore(this could take up to " + MAX_UNISYNC_WAIT + "ms) " + szRequestInfo);
            // A session that already holds the lock, as on a repeated connect, skips acquiring, so
            // the same peer does not ask for the exclusive semaphore twice. Otherwise the wait is
            // bounded by MAX_UNISYNC_WAIT, 120000 ms (two minutes) unless the system property
            // gives another number.
            if(session.getAttribute("UNISYNC_LOCK") == null) {
                if(!com.valtarex.dsview.server.db.symmetricds.DBSyncService.getSemaphore().acquireExclusive(MAX_UNISYNC_WAIT)) {
                    Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "Authentication and Unisync connect failed because the Unisync semaphore could not be acquired" + szRequestInfo);
                    // When the wait times out, the peer is told the service is unavailable.
                    ((HttpServletResponse) response).sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                    return;
                }
            }
            // Set on every connect, so an idle holder's session expires after MAX_UNISYNC_INACTIVE
            // seconds, 5 * 60 = 300 by default; ending the session unbinds UNISYNC_LOCK and so
            // releases the semaphore.
            session.setMaxInactiveInterval(MAX_UNISYNC_INACTIVE);
            if(session.getAttribute("UNISYNC_LOCK") == null) {
                Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "Successfully acquired the Unisync semaphore, setting the UNISYNC_LOCK attribute on the session " + szRequestInfo);
                // The value is a binding listener, not a flag: the container calls valueUnbound
                // when the attribute is removed or the session ends, and that callback is where
                // this filter releases the semaphore, so every removeAttribute of UNISYNC_LOCK
                // below is a release.
                session.setAttribute("UNISYNC_LOCK", 
                    new HttpSessionBindingListener() {
                        public void valueBound(HttpSessionBindingEvent sbe) {
                            Trace.logInfo("FilterDSViewServerAuthentication:valueBound", "Entered");                            
                        }
                        public void valueUnbound(HttpSessionBindingEvent sbe) {
                            Trace.logInfo("FilterDSViewServerAuthentication:valueUnbound", "Entered: releasing Unisync semaphore");                            
                            com.valtarex.dsview.server.db.symmetricds.DBSyncService.getSemaphore().releaseExclusive();
                        }
                    }
                );
            } else {
                Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "The UNISYNC_LOCK attribute is already set on the session " + szRequestInfo);
            }
            // Downstream code sees the connect path rebuilt with the port from tcp.listenerPort,
            // default 8123; anything the incoming path had after the matched prefix is dropped.
            request = new HttpServletRequestWrapper((HttpServletRequest) request) {
                public String getPathInfo() {
                    String szPath = "/connect/127.0.0.1:"+System.getProperty("tcp.listenerPort", "8123");
                    Trace.logInfo("FilterDSViewServerAuthentication:getPathInfo", "Returning alternate address for Unisync: " + szPath + " " + szRequestInfo);
                    return szPath;
                }
            };
        }
        else if(
            ((HttpServletRequest) request).getPathInfo()!=null && 
            ((HttpServletRequest) request).getPathInfo().startsWith("/disconnect/")
        ) {
            // Removing the attribute fires valueUnbound, which releases the semaphore; if this
            // session never held the lock, nothing is removed and nothing is released.
            Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "Unisync disconnect request detected, removing UNISYNC_LOCK attribute on the session " + szRequestInfo);
            ((HttpServletRequest) request).getSession(true).removeAttribute("UNISYNC_LOCK");
        }
        else if(
            ((HttpServletRequest) request).getPathInfo()!=null && 
            ((HttpServletRequest) request).getPathInfo().startsWith("/data/")
        ) {
            Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "Unisync data request detected " + szRequestInfo);
        }
        else {
            Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "The request is not a Unisync connect, disconnect or data request " + szRequestInfo);
        }

        // Captured as final for the inner classes below; after a connect it is the wrapped
        // request, whose session is the same one.
        final HttpServletRequest httpRequest = (HttpServletRequest)request;       
        // The response is wrapped only while this session holds the lock, taken just above or by
        // an earlier connect in the same session; after a disconnect there is nothing to drop.
        if(
            ((HttpServletRequest) request).getSession(true).getAttribute("UNISYNC_LOCK")!=null
          ) {
              response = new HttpServletResponseWrapper((HttpServletResponse) response) {
                  // Both sendError overloads drop the lock before delegating, so an error reported
                  // by the inner servlet ends the peer's exclusive hold.
                  public void sendError(int sc) 
                  throws java.io.IOException {
                      Trace.logError("FilterDSViewServerAuthentication:sendError", "Error Set From Inner Servlet="+sc + " " + szRequestInfo);
                      httpRequest.getSession(true).removeAttribute("UNISYNC_LOCK");
                      super.sendError(sc);
                  }
                  public void sendError(int sc, String szMsg) 
                  throws java.io.IOException {
                      Trace.logError("FilterDSViewServerAuthentication:sendError", "Error Set From Inner Servlet="+sc + " " + szMsg + " " + szRequestInfo);
                      httpRequest.getSession(true).removeAttribute("UNISYNC_LOCK");
                      super.sendError(sc, szMsg);
                  }
                  // Only 200 keeps the lock: setStatus(204) or setStatus(302), for example,
                  // removes UNISYNC_LOCK and releases the semaphore just as sendError does.
                  public void setStatus(int sc) {
                      if(sc != 200) {
                          Trace.logError("FilterDSViewServerAuthentication:setStatus", "Error Set From Inner Servlet="+sc + " " + szRequestInfo);
                          httpRequest.getSession(true).removeAttribute("UNISYNC_LOCK");
                      }
                      super.setStatus(sc);
                  }
                  public void setStatus(int sc, String szMsg) {
                      if(sc != 200) {
                          Trace.logError("FilterDSViewServerAuthentication:setStatus", "Error Set From Inner Servlet="+sc + " " + szRequestInfo);
                          httpRequest.getSession(true).removeAttribute("UNISYNC_LOCK");
                      }
                      super.setStatus(sc, szMsg);
                  }
              };
          }       
    
        // Wrap the request in a try-finally block to make sure the session maintainer stops tracking the session.
        try {

            // Tell the session maintainer to track the session
            DSViewFilter.m_sessionMaintainer.maintainSession(session);

            // maintainSession sits inside the try, so the finally below pairs it with
            // ignoreSession on every exit, including one where the chain throws.
            Trace.logInfo("FilterDSViewServerAuthentication:doFilter", "Done processing request, calling FilterChain.doFilter on the request " + szRequestInfo);
            filterChain.doFilter(request, response);
        } catch(IOException ioe) {
            // Each catch drops the lock before rethrowing, so a chain failing with a checked
            // exception, a runtime exception or an Error frees the semaphore for the next connect;
            // the caller still receives the original exception.
            Trace.logError("FilterDSViewServerAuthentication:doFilter", "Error Set From Inner Servlet " + szRequestInfo, ioe);
            httpRequest.getSession(true).removeAttribute("UNISYNC_LOCK");
            throw ioe;
        } catch(ServletException se) {
            Trace.logError("FilterDSViewServerAuthentication:doFilter", "Error Set From Inner Servlet " + szRequestInfo, se);
            httpRequest.getSession(true).removeAttribute("UNISYNC_LOCK");
            throw se;
        } catch(RuntimeException re) {
            Trace.logError("FilterDSViewServerAuthentication:doFilter", "Error Set From Inner Servlet " + szRequestInfo, re);
            httpRequest.getSession(true).removeAttribute("UNISYNC_LOCK");
            throw re;
        } catch(Error err) {
            Trace.logError("FilterDSViewServerAuthentication:doFilter", "Error Set From Inner Servlet " + szRequestInfo, err);
            httpRequest.getSession(true).removeAttribute("UNISYNC_LOCK");
            throw err;
        } finally {
            // Tell the session maintainer to stop tracking the session
            DSViewFilter.m_sessionMaintainer.ignoreSession(session);
        }
        
    }
    
    public void destroy() {
    }

}
