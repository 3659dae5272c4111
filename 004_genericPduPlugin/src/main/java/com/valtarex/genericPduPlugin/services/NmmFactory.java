/*
 * Static-only factory that turns an XML resource on the context class loader into an Nmm.
 * createNmm looks up basePath plus the file name and accepts only names ending in .xml. It passes
 * the stream to createBuiltInNmm, which parses it with a DOM builder, resolves common entities
 * from the same base path, and hands the root element to BuiltInNmmParser. Every failure reaches
 * the caller as NmmOperationException, with an NmmErrorCode on parse and I/O failures. basePath is
 * one static value shared by all calls and by entity lookup during a parse.
 */
package com.valtarex.genericPduPlugin.services;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class NmmFactory
{

	private static final String TRACE_CONTEXT = "NmmFactory";
	private static final String CNAME = "NmmFactory";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
    /**
     * Joined to names with no separator added, so it needs its trailing slash: "mibs" plus
     * "pdu.xml" would look up "mibspdu.xml".
     */
    protected static String basePath = "mibs/";

	private NmmFactory()
	{
	}

	/**
	 * Changes the lookup root for all later createNmm calls and for common-entity resolution in
	 * any parse.
	 */
	public static void setBasePath ( String path ) {
		basePath = path;
	}

	public static Nmm createNmm( String filename )
		throws NmmOperationException
	{
		Nmm nmm = null;
		// With the default base, createNmm("pdu.xml") looks up the resource "mibs/pdu.xml"; a
		// missing resource fails here before any stream is opened.
		URL url = Thread.currentThread().getContextClassLoader().getResource( basePath + filename );

		if ( url == null )
			throw new NmmOperationException( "No such resource: " + filename );

		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream( basePath + filename );
		url.toExternalForm();

		// The check is case-sensitive, so a name such as "PDU.XML" is rejected with a plain
		// NmmOperationException.
		if ((filename.endsWith(".xml")))
			nmm = createBuiltInNmm( basePath + filename, is );
		else {
			Trace.logError(TRACE_CONTEXT,"Invalid file " + basePath + filename);
			M_LOGGER.log( Level.SEVERE, "("+CNAME+".createNmm): Unrecognized file type for file " + basePath + filename);
			throw new NmmOperationException();
		}

		return nmm;
	}

	private static Nmm createBuiltInNmm( String filename, InputStream is ) throws NmmOperationException
	{


		Trace.logInfo(TRACE_CONTEXT, "Creating built-in Nmm from " + filename);
		M_LOGGER.log( Level.INFO, filename + " ("+CNAME+".createBuiltInNmm): Creating built-in Nmm");

		Nmm nmm = null;

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			// Resolve entities under "common" from the classpath below basePath
			db.setEntityResolver( new EntityResolver() {
				public InputSource resolveEntity ( String publicId, String systemId )
				{
					// The system id is cut at its first "common", so ".../dtd/common/types.ent"
					// becomes "common/types.ent" and is loaded as basePath plus that suffix;
					// returning null leaves the parser to open the system id itself.
					int idx = systemId.indexOf( "common" );
					if ( idx < 0 )
						return null;

					String suffix = systemId.substring( idx );
					InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream( basePath + suffix );
					if ( is != null )
						return new InputSource( is );

					return null;
				}
			});

			// Recoverable errors are rethrown so they abort the parse like fatal ones; warnings
			// are only logged and parsing continues.
			db.setErrorHandler( new ErrorHandler() {

				public void fatalError( SAXParseException exception )
					throws SAXException
				{
					// we're going to throw anyway, so no need to log it
				}

				public void error( SAXParseException e )
					throws SAXParseException
				{
					// throw it along to our caller
					throw e;
				}

				public void warning( SAXParseException err )
					throws SAXParseException
				{
					Trace.logError(TRACE_CONTEXT + ":createBuiltinNmm", "** Warning, line " + err.getLineNumber() + ", uri " + err.getSystemId());
					Trace.logError(TRACE_CONTEXT + ":createBuiltinNmm", "   " + err.getMessage());
				}
			} );

			Document doc = db.parse( new InputSource( is ) );

			// The parser constructor does all the parsing, so the Nmm returned here is complete;
			// logging it prints its unique id.
			nmm = new BuiltInNmmParser( doc.getDocumentElement() ).getNmm();
			M_LOGGER.log( Level.INFO, nmm + " ("+CNAME+".createBuiltInNmm): Successfully created Nmm");
		}
		catch ( ExceptionConstructorFailed ecf ) {
			Trace.logError(TRACE_CONTEXT, "Failed to construct BuiltInNmmParser for " + filename + " " + ecf.getMessage() );
			M_LOGGER.log( Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): Failed to construct BuiltInNmmParser "
					+ ecf.getMessage());
			NmmOperationException noe = new NmmOperationException( ecf );
			noe.setErrorCode( NmmErrorCode.XML_PARSING_ERROR );
			throw noe;
		}
		catch ( IOException ioe ) {
			Trace.logError(TRACE_CONTEXT, "An IO error occurred on the file " + filename + " " + ioe.getMessage() );
			M_LOGGER.log( Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): IOException " + ioe.getMessage());
			NmmOperationException noe = new NmmOperationException( ioe );
			noe.setErrorCode( NmmErrorCode.FILE_IO_ERROR );
			throw noe;
		}
		catch ( ParserConfigurationException pce ) {
			Trace.logError(TRACE_CONTEXT, "A parser configuration error occurred on the file " + filename + " " + pce.getMessage() );
			M_LOGGER.log( Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): ParserConfigurationException "
					+ pce.getMessage());
			NmmOperationException noe = new NmmOperationException( pce );
			noe.setErrorCode( NmmErrorCode.XML_PARSING_ERROR );
			throw noe;
		}
		catch ( SAXException saxe ) {
			Trace.logError(TRACE_CONTEXT, "A SAX error occurred on the file " + filename + " " + saxe.getMessage() );
			M_LOGGER.log( Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): SAXException " + saxe.getMessage());
			// Only a SAXParseException carries a location, so only it adds the position and public
			// and system ids to both logs.
			if ( saxe instanceof SAXParseException ) {
				SAXParseException saxPe = (SAXParseException)saxe;
				String szDetailedParseError = "Parse error details - Line number: "+ saxPe.getLineNumber() +" Column number: " + saxPe.getColumnNumber() + " Public ID: " + saxPe.getPublicId() + " System ID: " + saxPe.getSystemId();
				Trace.logError(TRACE_CONTEXT, "Parse error details -" + szDetailedParseError);
				M_LOGGER.log( Level.SEVERE, filename + " (" + CNAME + ".createBuiltInNmm): " + szDetailedParseError);
			}
			NmmOperationException noe = new NmmOperationException( saxe );
			noe.setErrorCode( NmmErrorCode.XML_PARSING_ERROR );
			throw noe;
		}
		catch ( Exception ex ) {
			Trace.logError(TRACE_CONTEXT, "Unknown exception " + filename  + " " + ex.getMessage() );
			NmmOperationException noe = new NmmOperationException( ex );
			noe.setErrorCode( NmmErrorCode.XML_PARSING_ERROR );
			throw noe;
		}

		return nmm;
	}

	/**
	 * Returns false for any Nmm and unit type; neither argument is read.
	 */
	public static boolean isPrimaryNmm(Nmm nmm, String szUnitType)
	{
		return false;
	}

}
