/*
 * Renders a sensor reading as a PNG gauge. Callers set string limits, a reading, units, a status
 * and colored regions, and a subclass draws the dial in drawGauge. getImage scales the canvas so
 * that drawGauge and drawStatus both work in a fixed 100 by 100 space, and it overlays a status
 * lamp at the top right. getPng then reduces the ARGB result to a fixed 256-color palette without
 * dithering. Every numeric string is parsed with the gauge's one locale-aware NumberFormat, and
 * each position is the fraction of the way from the lower limit to the upper limit.
 */
package com.valtarex.dsview.server.taglib.gfx;

import com.valtarex.dsview.server.util.DSViewI18n;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public abstract class Gauge
	{
	/**
	 * The fixed palette shared by every PNG: indices 0 to 215 form a 6x6x6 color cube, 216 to 254
	 * form a grey ramp, and 255 is the transparent index.
	 */
	private static final IndexColorModel STANDARD_INDEX_COLOR_MODEL;
	static
		{
		byte[] b0 = new byte[256];
		byte[] b1 = new byte[256];
		byte[] b2 = new byte[256];
		// this is a non-dithered color pallet with color steps from 0 to 5 ( 5 divisions for each apparent color channel )
		for ( int x = 0; x < 6; x++ )
			{
			for ( int y = 0; y < 6; y++ )
				{
				for ( int z = 0; z < 6; z++ )
					{

					// calc color index for our pallet
					int nIdx = ( x * 6 + y ) * 6 + z;

					// calc ideal color in web values
					b0[nIdx] = (byte)( 255 * x / 5 );
					b1[nIdx] = (byte)( 255 * y / 5 );
					b2[nIdx] = (byte)( 255 * z / 5 );
					}
				}
			}
		// a black to white gradiant now
		for ( int x = 0; x < 39; x++ )
			{
			// Grey levels are 255*x/38, so 216 is black and 254 is white; the grey mapping in
			// getPng must stay in step with this spacing.
			b0[216 + x] = (byte)( 255 * x / 38 );
			b1[216 + x] = (byte)( 255 * x / 38 );
			b2[216 + x] = (byte)( 255 * x / 38 );
			}
		b0[255] = (byte)253;
		b1[255] = (byte)0;
		b2[255] = (byte)254;
		STANDARD_INDEX_COLOR_MODEL = new IndexColorModel( 8, 256, b0, b1, b2, 255 ) ;
		}

	/**
	 * Parses limits, readings and region bounds, so those strings must use the number separators
	 * of the DSViewI18n locale.
	 */
	private NumberFormat m_nf = NumberFormat.getInstance( DSViewI18n.getLocale() ) ;
	private String m_szMin = "0" ;
	private String m_szMax = "1" ;
	private String m_szReading = "0" ;
	private String m_szUnits = "";
	private int m_nStatus;

	public final static int STATUS_DISABLED = 0;
	public final static int STATUS_NOMINAL = 1;
	public final static int STATUS_NON_CRITICAL = 2;
	public final static int STATUS_CRITICAL = 3;
	public final static int STATUS_NON_RECOVERABLE = 4;

	public void setStatus( int nStatus )
		{
		m_nStatus = nStatus;
		}

	public int getStatus()
		{
		return m_nStatus;
		}
	
	public Color getColor( Color c )
		{
		if ( m_nStatus == STATUS_DISABLED )
			{
			// A disabled gauge turns any color into a grey between 64 and 191 and keeps its alpha;
			// white gives 765/6+64 = 191, black gives 64.
			int g = ((c.getRed() + c.getBlue() + c.getGreen())/6)+64;
			return new Color( g, g, g, c.getAlpha() );
			}
		return c;
		}
	
	public void setLimits( String szMin, String szMax )
		{
		m_szMin = szMin ;
		m_szMax = szMax ;
		}

	public String getLowerLimit()
		{
		return m_szMin ;
		}

	public String getUpperLimit()
		{
		return m_szMax ;
		}

	public void setUnits( String szUnits )
		{
		m_szUnits = szUnits ;
		}

	public String getUnits()
		{
		return m_szUnits ;
		}

	public void setReading( String szReading )
		{
		m_szReading = szReading ;
		}

	public String getReading()
		{
		return m_szReading ;
		}

	/**
	 * The result is a fraction, e.g. reading 75 with limits 50 and 150 gives 0.25; readings
	 * outside the limits fall below 0 or above 1. If any string fails to parse, the result is
	 * -0.01.
	 */
	public double getReadingPosition()
		{
		try
			{
			return ( m_nf.parse( m_szReading ).doubleValue() - m_nf.parse( m_szMin ).doubleValue() ) / ( m_nf.parse( m_szMax ).doubleValue() - m_nf.parse( m_szMin ).doubleValue() ) ;
			} catch ( ParseException pe)
			{
			return -0.01 ;
			}
		}

	/**
	 * Regions add themselves here from their own constructor; outside code sees them only through
	 * the read-only view m_regions.
	 */
	private final List m_privateRegions = new ArrayList();
	private final List m_regions = Collections.unmodifiableList( m_privateRegions );

	public List getRegions()
		{
		return m_regions ;
		}


	public void clearRegions()
		{
		m_privateRegions.clear() ;
		}

	protected abstract void drawGauge( Graphics2D g2d ) ;

	public static class Region
		{
		private Color m_color ;
		private String m_szMin ;
		private String m_szMax ;
		private Gauge m_gauge ;

		public Region( Gauge gauge, Color color, String szMin, String szMax )
			{
			m_color = color ;
			m_szMin = szMin ;
			m_szMax = szMax ;
			m_gauge = gauge ;
			try
				{
				// A region is kept only when both bounds parse and upper is strictly greater than
				// lower; otherwise the new object is never registered and the gauge ignores it.
				if ( m_gauge.m_nf.parse( szMax ).doubleValue() <= m_gauge.m_nf.parse( szMin ).doubleValue() ) return;
				} catch ( ParseException pe)
				{
				return ;
				}
			gauge.m_privateRegions.add( this ) ;
			}

		public Color getColor()
			{
			return m_color ;
			}

		public String getLowerLimit()
			{
			return m_szMin ;
			}

		public String getUpperLimit()
			{
			return m_szMax ;
			}

		public double getLowerPosition()
			{
			try
				{
				return ( m_gauge.m_nf.parse( m_szMin ).doubleValue() - m_gauge.m_nf.parse( m_gauge.m_szMin ).doubleValue() ) / ( m_gauge.m_nf.parse( m_gauge.m_szMax ).doubleValue() - m_gauge.m_nf.parse( m_gauge.m_szMin ).doubleValue() ) ;
				} catch ( ParseException pe)
				{
				// Double.MIN_VALUE is the smallest positive double, so a parse failure gives a
				// position of almost 0, not a negative one.
				return Double.MIN_VALUE ;
				}
			}

		public double getUpperPosition()
			{
			try
				{
				return ( m_gauge.m_nf.parse( m_szMax ).doubleValue() - m_gauge.m_nf.parse( m_gauge.m_szMin ).doubleValue() ) / ( m_gauge.m_nf.parse( m_gauge.m_szMax ).doubleValue() - m_gauge.m_nf.parse( m_gauge.m_szMin ).doubleValue() ) ;
				} catch ( ParseException pe)
				{
				return Double.MIN_VALUE ;
				}
			}
		}


	/**
	 * Draws a 13-unit lamp whose left edge is at x=87, so it ends at the right edge of the
	 * 100-unit canvas: a black disc, an 11-unit disc in the status color, then a glyph. A status
	 * outside the constants leaves the inner disc black with no glyph.
	 */
	private void drawStatus( Graphics2D g2d )
		{
		g2d.translate( 87, 0 );
		g2d.setStroke( new BasicStroke( 1 ) );
		g2d.setColor( getColor( Color.black ) );
		g2d.fillOval( 0, 0, 13, 13 );
		Color mainColor = Color.black;
		switch (m_nStatus)
			{
			case STATUS_DISABLED:
				mainColor = Color.lightGray;
				break;
			case STATUS_NOMINAL:
				mainColor = Color.green;
				break;
			case STATUS_NON_CRITICAL:
				mainColor = Color.yellow;
				break;
			case STATUS_CRITICAL:
				mainColor = Color.red;
				break;
			case STATUS_NON_RECOVERABLE:
				mainColor = new Color(0x42,0,0);
				break;
				}
		g2d.setColor( mainColor );
		g2d.fillOval( 1, 1, 11, 11 );
		switch (m_nStatus)
			{
			case STATUS_DISABLED:
			case STATUS_NOMINAL:
				// Disabled and nominal share a translucent white highlight near the top left,
				// which getColor greys out when the gauge is disabled.
				g2d.setColor( getColor( new Color( 0xFF, 0xFF, 0xFF, 150 ) ) );
				g2d.setStroke( new BasicStroke( 3 ) );
				g2d.fillOval( 2, 2, 5, 5);
				g2d.setStroke( new BasicStroke( 2 ) );
				g2d.fillOval( 3, 3, 3, 3);
				g2d.setStroke( new BasicStroke( 1 ) );
				g2d.fillOval( 4, 4, 1, 1 );
				break;
			case STATUS_NON_CRITICAL:
				{
					g2d.setColor( Color.black );
					g2d.setFont( new Font("SansSerif", Font.BOLD, 12) );
					FontMetrics fm = g2d.getFontMetrics();
					double w = fm.stringWidth( "!" );
					double h = fm.getAscent();

					g2d.drawString("!", (float)((14 - w) / 2),  (float)(11));
					break;
				}
			case STATUS_CRITICAL:
				g2d.setStroke( new BasicStroke( 2 ) );
				g2d.setColor( getColor( Color.white ) );
				g2d.draw( new Line2D.Float( 4, 4, 9, 9 ) );
				g2d.draw( new Line2D.Float( 4, 9, 9, 4 ) );
				break;
			case STATUS_NON_RECOVERABLE:
				g2d.setColor( getColor( Color.white ) );
				g2d.drawLine( 3, 3 ,5 , 5 );
				g2d.drawLine( 3, 5 ,5 , 3 );
				g2d.drawLine( 7, 3 ,9 , 5 );
				g2d.drawLine( 7, 5 ,9 , 3 );
				g2d.drawLine( 4, 9 ,8 , 9 );
				break;
			}
		}
	
	public final BufferedImage getImage( int nSize )
		{
		BufferedImage bi = new BufferedImage( nSize, nSize, BufferedImage.TYPE_INT_ARGB ) ;
		Graphics2D g2d = (Graphics2D)bi.getGraphics() ;
		g2d.scale( (double)nSize / 100.0, (double)nSize / 100.0 ) ;
		g2d.setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON ) ;
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON ) ;
		g2d.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON ) ;
		g2d.setRenderingHint( RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED  ) ;
		g2d.setRenderingHint( RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE ) ;
		g2d.setRenderingHint( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED ) ;

		g2d.setStroke( new BasicStroke( 1 ) ) ;

		// The transform and composite are saved before drawGauge and restored after it, so
		// drawStatus starts from the plain scaled space even if the subclass moved or
		// recomposited; stroke, color and font are not restored.
		AffineTransform t = g2d.getTransform() ;
		Composite c = g2d.getComposite() ;

		drawGauge( g2d ) ;

		g2d.setComposite(c);
		g2d.setTransform( t ) ;

		drawStatus( g2d );

		return bi;
		}
	
	/**
	 * Converts each ARGB pixel to a palette index by direct lookup and encodes the indexed image
	 * as PNG bytes; an IOException from the encoder is rethrown unchecked.
	 */
	public final byte[] getPng( int nSize )
		{
		DataBufferInt dbSrc = (DataBufferInt)getImage( nSize ).getRaster().getDataBuffer() ;
		int[] srcPixels = dbSrc.getData() ;

		BufferedImage bi = new BufferedImage( nSize, nSize, BufferedImage.TYPE_BYTE_INDEXED, STANDARD_INDEX_COLOR_MODEL ) ;
		DataBufferByte dbDst = (DataBufferByte)bi.getRaster().getDataBuffer() ;
		byte[] dstPixels = dbDst.getData() ;

		int lastPixel = 0 ;
		// Seeding with pixel 0 and index -1 (byte 0xFF) matches the lookup, because pixel 0 has
		// zero alpha and would map to transparent index 255 anyway.
		byte lastIndex = -1 ;

		// this is a non-dithered color pallet with color steps from 0 to 5 ( 5 divisions for each apparent color channel )
		// followed by a grey ramp; the 256th color is the transparent one
		int nIdxRed ;
		int nIdxGrn ;
		int nIdxBlu ;
		
		for ( int x = 0; x < srcPixels.length; x++ )
			{
			int pixel = srcPixels[x] ;

			// see if we have the same pixel or not
			if ( pixel != lastPixel )
				{
				lastPixel = pixel ;

				// translate pixel from argb to our pallet
				if ( ( pixel & 0x80000000 ) == 0 )
					{
					lastIndex = (byte)0xFF ;
					}	else
					{
					// is this a greyscale color ?
					int r = (pixel & 0xFF0000)>>16 ;
					int g = (pixel & 0xFF00) >> 8;
					int b = pixel & 0xFF;
					int m = r > g ? r > b ? r : b : g > b ? g : b ;
					// Channels within 4 of the brightest count as grey; e.g. 128,128,128 gives
					// gi=131, 131*8/54 = 19, index 235, whose grey is 255*19/38 = 127, and 255
					// gives 2064/54 = 38, index 254.
					if ( (m-r) <= 4 && (m-g) <= 4 && (m-b) <= 4 )
						{
						int gi = m + 3 ;
						lastIndex = (byte)( 216 + ( gi << 3 )  / 54 );
						}	else
						{
						// The thresholds are the midpoints, rounded up, between the cube levels 0,
						// 51, 102, 153, 204 and 255, so each channel goes to its nearest level;
						// e.g. 200 gives step 4, level 204.
						if ( r >= 230 ) nIdxRed = 5 ;
							else if ( r >= 179 ) nIdxRed = 4 ;
							else if ( r >= 128 ) nIdxRed = 3 ;
							else if ( r >= 77 ) nIdxRed = 2 ;
							else if ( r >= 26 ) nIdxRed = 1 ;
							else nIdxRed = 0 ;

						if ( g >= 230 ) nIdxGrn = 5 ;
							else if ( g >= 179 ) nIdxGrn = 4 ;
							else if ( g >= 128 ) nIdxGrn = 3 ;
							else if ( g >= 77 ) nIdxGrn = 2 ;
							else if ( g >= 26 ) nIdxGrn = 1 ;
							else nIdxGrn = 0 ;

						if ( b >= 230 ) nIdxBlu = 5 ;
							else if ( b >= 179 ) nIdxBlu = 4 ;
							else if ( b >= 128 ) nIdxBlu = 3 ;
							else if ( b >= 77 ) nIdxBlu = 2 ;
							else if ( b >= 26 ) nIdxBlu = 1 ;
							else nIdxBlu = 0 ;
						lastIndex = (byte)(( ( nIdxRed * 6 + nIdxGrn ) * 6 + nIdxBlu ));
						}
					}
				}
			dstPixels[x] = lastIndex ;
			}

		ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
		try
			{
			ImageIO.write( bi, "png", baos ) ;
			baos.close() ;
			} catch ( IOException ioe )
			{
			throw new RuntimeException( ioe ) ;
			}
		return baos.toByteArray() ;
		}

}
