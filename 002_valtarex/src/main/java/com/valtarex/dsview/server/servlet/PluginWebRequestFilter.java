/*
 * Wraps each request and response in the application's wrapper classes before passing them on.
 * Every call is logged through DebugHelper.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PluginWebRequestFilter implements Filter
{
	public static final String TRACE_CTXT = "PluginWebRequestFilter";
	
	public void init(FilterConfig config)
	{
		
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
	{
		DebugHelper.showInfoMsg( TRACE_CTXT + ":doFilter", "doFilter");
		HttpServletRequest servletReq = null;
		WrappedHttpServletResponse wrappedResponse = null;
		if (request instanceof HttpServletRequest)
		{
			servletReq = new WrappedHttpSerlvetRequest((HttpServletRequest)request);
		}
		if (response instanceof HttpServletResponse)
		{
			wrappedResponse = new WrappedHttpServletResponse((HttpServletResponse)response);
		}
		// Later filters and the target servlet see only the wrappers, so behaviour those wrappers
		// override, such as character encoding on the request, applies downstream.
		filterChain.doFilter( servletReq, wrappedResponse);
	}
	
	public void destroy()
	{
		
	}
}
