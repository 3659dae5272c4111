/*
 * At its end tag this JSP tag evaluates color, lower and upper as EL and appends them as a region
 * to the enclosing GaugeTag, so it must sit inside one.
 */
package com.valtarex.dsview.server.taglib.gfx;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class GaugeRegionTag extends TagSupport
	{
	private String m_szColor ;
	private String m_szLower ;
	private String m_szUpper ;

	public void setColor( String szColor )
		{
		m_szColor = szColor ;
		}

	public void setLower( String szLower )
		{
		m_szLower = szLower ;
		}

	public void setUpper( String szUpper )
		{
		m_szUpper = szUpper ;
		}

	public int doEndTag() throws JspException
		{
		GaugeTag gt = ( GaugeTag )findAncestorWithClass( this, GaugeTag.class );
		gt.addRegion(  ELEvaluator.evaluateString( m_szColor, pageContext ), ELEvaluator.evaluateString( m_szLower, pageContext ), ELEvaluator.evaluateString( m_szUpper, pageContext ) ) ;
		return super.doEndTag();
		}
	}
