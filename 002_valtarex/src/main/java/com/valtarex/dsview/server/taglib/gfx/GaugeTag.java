/*
 * Emits an img element whose src carries every attribute as an EL-evaluated, UTF-8 URL-encoded
 * query parameter. Nested region tags append to m_szRegions while the body runs, so the list is
 * complete by the time doEndTag builds the URL.
 */
package com.valtarex.dsview.server.taglib.gfx;

import com.valtarex.dsview.server.util.ELEvaluator;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GaugeTag extends BodyTagSupport
	{
	private String m_szType ;
	private String m_szReading ;
	private String m_szLower ;
	private String m_szUpper ;
	private String m_szUnits ;
	private String m_szSize ;
	private String m_szUrl ;
	private String m_szStyle ;
	private String m_szStyleClass ;
	private String m_szStatus;
	/**
	 * Holds "color:lower:upper:" triples in the colon-separated form that GaugeAction splits.
	 */
	private String m_szRegions = "" ;

	public void setReading( String szReading )
		{
		m_szReading = szReading ;
		}

	public void setStatus( String szStatus )
		{
		m_szStatus = szStatus;
		}

	public void setType( String szType )
		{
		m_szType = szType ;
		}

	public void setLower( String szLower )
		{
		m_szLower = szLower ;
		}

	public void setUpper( String szUpper )
		{
		m_szUpper = szUpper ;
		}

	public void setSize( String szSize )
		{
		m_szSize = szSize ;
		}

	public void setUnits( String szUnits )
		{
		m_szUnits = szUnits ;
		}

	public void setSrc( String szUrl )
		{
		m_szUrl = szUrl ;
		}

	public void setStyle( String szStyle )
		{
		m_szStyle = szStyle ;
		}

	public void setStyleClass( String szStyleClass )
		{
		m_szStyleClass = szStyleClass ;
		}

	/**
	 * Called by GaugeRegionTag; each call appends one triple ending in a colon, e.g.
	 * "#ff0000:80:100:".
	 */
	void addRegion( String szColor, String szLower, String szUpper )
		{
		m_szRegions = m_szRegions + szColor + ":" + szLower + ":" + szUpper + ":" ;
		}

	public int doStartTag() throws JspException
		{
		// Clears regions left from an earlier use of this handler instance, so they are not
		// repeated in the next image.
		m_szRegions = "" ;
		return super.doStartTag() ;
		}

	public int doEndTag() throws JspException
		{
		try
			{
			String szSize = ELEvaluator.evaluateString( m_szSize, pageContext ) ;
			// The size is URL-encoded in the query but written raw into the inline width and
			// height. Style defaults to empty, and class is written only when styleClass is set.
			pageContext.getOut().write( "<img alt='' src='" + ELEvaluator.evaluateString( m_szUrl, pageContext ) + "?size=" + URLEncoder.encode( szSize, "utf-8" ) +
				"&units=" + URLEncoder.encode( ELEvaluator.evaluateString( m_szUnits, pageContext ), "utf-8" ) +
				"&lower=" + URLEncoder.encode( ELEvaluator.evaluateString( m_szLower, pageContext ), "utf-8" ) +
				"&upper=" + URLEncoder.encode( ELEvaluator.evaluateString( m_szUpper, pageContext ), "utf-8" ) +
				"&type=" + URLEncoder.encode( ELEvaluator.evaluateString( m_szType, pageContext ), "utf-8" ) +
				"&regions=" + URLEncoder.encode( ELEvaluator.evaluateString( m_szRegions, pageContext ), "utf-8" ) +
				"&reading=" + URLEncoder.encode( ELEvaluator.evaluateString( m_szReading, pageContext ), "utf-8" ) +
				"&status=" + URLEncoder.encode( ELEvaluator.evaluateString( m_szStatus, pageContext ), "utf-8" ) +
				"' style='width: " + szSize + "px; height: " + szSize + "px;" + ELEvaluator.evaluateString( m_szStyle, pageContext, "" ) + "' " + (( m_szStyleClass != null ) ? "class='" + ELEvaluator.evaluateString( m_szStyleClass, pageContext ) +"' " : "") + "/>" ) ;
			} catch ( IOException ioe )
			{
			// Write failures come out as JspException, the only checked exception doEndTag may
			// throw.
			throw new JspException( ioe ) ;
			}
		return super.doEndTag() ;
		}
	}
