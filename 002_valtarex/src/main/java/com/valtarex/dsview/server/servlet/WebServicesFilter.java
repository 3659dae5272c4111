/*
 * Filters web-service requests: when tracing is on it logs the remote address, scheme and URL.
 * When the static flag DSViewFilter.ALLOW_HTTP is false, plain "http" requests are rejected with
 * 401 before they reach the chain. All other requests pass through unchanged.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebServicesFilter implements Filter {

    public WebServicesFilter()
    {

    }   

    public void init(FilterConfig filterConfig)
    {

    }

    public void destroy()
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
        throws IOException, ServletException
    {
        // The casts rely on the request being an HttpServletRequest.
        if(Trace.isTraceEnabled())
		{
			Trace.logInfo("WebServicesFilter:doFilter", "Remote Addr=" + ((HttpServletRequest)request).getRemoteAddr());		
			Trace.logInfo("WebServicesFilter:doFilter", "Request Scheme=" + ((HttpServletRequest)request).getScheme());
			Trace.logInfo("WebServicesFilter:doFilter", "Request URL=" + ((HttpServletRequest)request).getRequestURL());
		}        
        if ( !DSViewFilter.ALLOW_HTTP)
        {
        	Trace.logInfo("WebServicesFilter:doFilter", " http not allowed");    		
        }
        // The scheme comparison ignores case, so "HTTP" is also rejected; "https" passes.
        // sendError commits the response, and the return keeps the chain from running.
        if ( !DSViewFilter.ALLOW_HTTP)
        {
            Trace.logInfo("WebServicesFilter:doFilter", " http not allowed");    	
          	if ( request.getScheme().equalsIgnoreCase( "http"))
          	{
                Trace.logInfo("WebServicesFilter:doFilter", " http not allowed, expecting https");    		        		
          		((HttpServletResponse)response).sendError( HttpServletResponse.SC_UNAUTHORIZED);
          		return;
          	}
        }
        // Reached when HTTP is allowed or the scheme is not "http".
        filterChain.doFilter(request, response);
     }

    private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
    	
    }
}
