/*
 * Serves one gauge PNG built from request parameters. It first answers cache revalidation, then
 * picks a gauge subclass from "type" and copies limits, units, reading, status and regions into it
 * before writing the PNG. The type, status, regions and size parameters must all be present.
 */
package com.valtarex.dsview.server.taglib.gfx;

import com.valtarex.lib.debug.Trace;

import java.awt.Color;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GaugeAction extends Action
	{
	/**
	 * The largest signed 32-bit count of seconds, in milliseconds; it is used as the expiry date.
	 */
	private static final long UNIX_END_OF_TIME = ((long)Integer.MAX_VALUE)*1000;
	private static final long STARTUP_TIME = System.currentTimeMillis();

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
		{
		long lBrowserDate = request.getDateHeader( "If-Modified-Since" ) ;
		// A 304 is sent only when the header is present (getDateHeader returns -1 when it is
		// absent) and is earlier than the time this class was loaded.
		if ( lBrowserDate < STARTUP_TIME && lBrowserDate != -1 )
			{
			response.sendError( HttpServletResponse.SC_NOT_MODIFIED ) ;
			return null ;
			}
		long secs = ( UNIX_END_OF_TIME - System.currentTimeMillis() ) / 1000l ;
		response.setDateHeader( "Last-Modified", STARTUP_TIME ) ;
		response.setDateHeader( "Expires", UNIX_END_OF_TIME ) ;
		response.addHeader( "Cache-Control", "must-revalidate, max-age=" + secs + ", s-maxage= " + secs );

		String szType = request.getParameter( "type" ) ;
		Gauge gauge = null ;
		if ( szType.equalsIgnoreCase( "thermometer" ) || szType.equalsIgnoreCase( "therm" ) )
			{
			gauge = new Thermometer();
			} else if ( szType.equalsIgnoreCase( "tachometer" ) || szType.equalsIgnoreCase( "tach" ) )
			{
			gauge = new Tachometer();
			} else if ( szType.equalsIgnoreCase( "voltmeter" ) || szType.equalsIgnoreCase( "volt" ) )
			{
			gauge = new Voltmeter();
			} else
			{
			Trace.logInfo( "GaugeAction:excute", "Unknown Gauge Type: " + szType + " defaulting to Voltmeter" );
			gauge = new Voltmeter();
			}

		gauge.setLimits( request.getParameter( "lower" ), request.getParameter( "upper" ) ) ;
		gauge.setUnits( request.getParameter( "units" ) ) ;
		gauge.setReading( request.getParameter( "reading" ) ) ;
		gauge.setStatus( Integer.parseInt( request.getParameter( "status" ) ) );

		String szRegions = request.getParameter( "regions" ) ;
		String[] aszRegions = szRegions.split( ":" ) ;
		// Regions arrive as color:lower:upper triples. Stepping by 3 from index 2 uses only
		// complete triples, and split drops the empty field after the final colon, so
		// "#ff0000:80:100:" gives one region.
		for ( int x = 2; x < aszRegions.length; x+=3 )
			{
			// The Region constructor registers itself with the gauge, so the new object needs no
			// variable.
			new Gauge.Region( gauge, Color.decode( aszRegions[x-2] ), aszRegions[x-1], aszRegions[x] ) ;
			}

		response.setContentType( "image/png" ) ;
		byte[] abyPng = gauge.getPng( Integer.parseInt( request.getParameter( "size" ) ) ) ;
		response.setContentLength( abyPng.length ) ;
		response.getOutputStream().write( abyPng ) ;
		return null ;
		}
	}
