/*
 * Routes GET and POST requests to the first registered plug-in whose "WebRequest" feature accepts
 * both the request URI and the scheme. findNmm scans NmmFactory's list in order, and the matching
 * plug-in's feature handles the request. If no plug-in matches, the servlet sets 404. If the
 * feature is missing it also sets 404, and a plug-in error (NmmOperationException) gives 400. In
 * each of these failure cases the servlet then closes the response writer so that only the status
 * is sent.
 */
package com.valtarex.dsview.server.servlet;

import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.WebRequestFeatureInterface;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PluginWebRequestServlet extends HttpServlet
{
	private static final String TRACE_CONTEXT = "PluginWebRequestServlet";
	
	public void init(ServletConfig cnf) throws ServletException
	{
		super.init(cnf);
		DebugHelper.showInfoMsg (TRACE_CONTEXT, " .init() called.");
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp ) throws ServletException, IOException
	{
		DebugHelper.showInfoMsg( TRACE_CONTEXT, ".doGet is called.");
		// validate request
		Nmm nmm = validateRequestAndFindNmm( req, resp);
		// A null result means validateRequestAndFindNmm has already set the status, 404 or 400, so
		// only the flush remains.
		if(nmm != null)
		{
			// hand the request to the plug-in's web request feature
			try
			{
				// The feature is fetched again from the chosen plug-in; the plug-in then writes
				// the whole response itself.
				WebRequestFeatureInterface webRequestFeatureInterface = (WebRequestFeatureInterface)nmm.getFeatureInterface( "WebRequest");
				if(webRequestFeatureInterface != null)
				{
					webRequestFeatureInterface.doGet( req, resp);
				}
				else
				{
					DebugHelper.showInfoMsg( TRACE_CONTEXT, ".doGet nmm " + nmm + " don't support " + "webRequestInterface");
					// Reached when the plug-in exposes no "WebRequest" feature at this point.
					resp.setStatus( HttpServletResponse.SC_NOT_FOUND);
					flushHttpServletResponse( resp);
				}
			}
			catch( NmmOperationException noe)
			{
				DebugHelper.showErrorMsg( TRACE_CONTEXT, noe.getMessage());
				// Any plug-in failure during lookup or handling becomes 400 with an empty body.
				resp.setStatus( HttpServletResponse.SC_BAD_REQUEST);				
				flushHttpServletResponse( resp);
			}
		}
		else
		{
			// Commits the status chosen during validation.
			flushHttpServletResponse( resp);
		}
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		DebugHelper.showInfoMsg( TRACE_CONTEXT, ".doPost is called.");
		// validate request
		Nmm nmm = validateRequestAndFindNmm( req, resp);
		if(nmm != null)
		{
			// hand the request to the plug-in's web request feature
			try
			{
				WebRequestFeatureInterface webRequestFeatureInterface = (WebRequestFeatureInterface)nmm.getFeatureInterface( "WebRequest");
				if(webRequestFeatureInterface != null)
				{
					webRequestFeatureInterface.doPost( req, resp);
				}
				else
				{
					DebugHelper.showInfoMsg( TRACE_CONTEXT, ".doPost nmm " + nmm + " don't support " + "webRequestInterface");
					resp.setStatus( HttpServletResponse.SC_NOT_FOUND);
					flushHttpServletResponse( resp);
				}
			}
			catch( NmmOperationException noe)
			{
				DebugHelper.showErrorMsg( TRACE_CONTEXT, ".doPost " + noe.getMessage());
				resp.setStatus( HttpServletResponse.SC_BAD_REQUEST);				
				flushHttpServletResponse( resp);
			}
		}
		else
		{
			flushHttpServletResponse( resp);
		}
	}
	
	private Nmm validateRequestAndFindNmm( HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		Nmm nmm = null;
		try
		{
			// Matching uses the full request URI, including the context path, and the scheme, for
			// example "https".
			nmm = findNmm( req.getRequestURI(), req.getScheme());
			DebugHelper.showInfoMsg( TRACE_CONTEXT, ".validateRequestAndFildNmm found nmm " + nmm);
			if(nmm == null)
			{
				resp.setStatus( HttpServletResponse.SC_NOT_FOUND);
			}
		}
		catch( NmmOperationException noe)
		{
			DebugHelper.showInfoMsg( TRACE_CONTEXT, ".validateRequest " + noe.getMessage());
			resp.setStatus( HttpServletResponse.SC_BAD_REQUEST);
		}
	
		return nmm;
	}
	
	/**
	 * Closing the writer commits the response with whatever status was set and no body.
	 */
	private void flushHttpServletResponse( HttpServletResponse resp) throws IOException
	{
		PrintWriter out = resp.getWriter();
		out.flush();
		out.close();
	}
	
	private Nmm findNmm(String szRequestURI, String szProtocol) throws IOException, NmmOperationException
	{
		DebugHelper.showInfoMsg( TRACE_CONTEXT, ".findNmm requestURI = " + szRequestURI + " protocol " + szProtocol);
		Nmm[] nmmArray = NmmFactory.getNmms();
		DebugHelper.showInfoMsg( TRACE_CONTEXT, ".findNmm nmmArray size = " + nmmArray.length);
		NmmAddOn nmm = null;
		int nmmCount = 0;
		// First match wins, so the order of NmmFactory.getNmms() decides between plug-ins that
		// accept the same URL and scheme; when nothing matches, the result is null.
		while(nmmCount < nmmArray.length)
		{
			Nmm oneNmm = nmmArray[nmmCount];
			WebRequestFeatureInterface webRequestFeature = (WebRequestFeatureInterface)oneNmm.getFeatureInterface( "WebRequest");
			if(webRequestFeature != null)
			{
				DebugHelper.showInfoMsg( TRACE_CONTEXT, ".findNmm found webRequestFeatureInterface.");
				boolean isUrlSupported = webRequestFeature.isURLSupported( szRequestURI);
				boolean isProtocolSupported = webRequestFeature.isProtocolSupported( szProtocol);
				if(isUrlSupported && isProtocolSupported)
				{
					// The matching entry is cast to NmmAddOn, so it must be one.
					nmm = (NmmAddOn)oneNmm;
					break;
				}
			}
			nmmCount++;
		}
		return nmm;
	}
}
