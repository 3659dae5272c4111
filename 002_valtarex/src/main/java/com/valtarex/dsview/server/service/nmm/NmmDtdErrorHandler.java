package com.valtarex.dsview.server.service.nmm;

import com.valtarex.lib.debug.Trace;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * NMM specific implementation of org.xml.sax.ErrorHandler, used while NMM XML metadata files are
 * validated against their dtd. Warnings are logged; errors (the file does not match the dtd) and
 * fatal errors (the file is not well formed) fail the parse.
 */
public class NmmDtdErrorHandler implements ErrorHandler
{
    private static final String TRACE_CONTEXT = "NmmDtdErrorHandler";

    /**
     * Default constructor
     */
    public NmmDtdErrorHandler()
    {
    }

    public void warning(SAXParseException spe) throws SAXException
    {
        Trace.logInfo(TRACE_CONTEXT, "Warning: " + describe(spe));
    }

    public void error(SAXParseException spe) throws SAXException
    {
        Trace.logError(TRACE_CONTEXT, "Error: " + describe(spe));
        throw spe;
    }

    public void fatalError(SAXParseException spe) throws SAXException
    {
        Trace.logError(TRACE_CONTEXT, "Fatal error: " + describe(spe));
        throw spe;
    }

    private static String describe(SAXParseException spe)
    {
        return spe.getSystemId() + " line " + spe.getLineNumber() + " column " + spe.getColumnNumber()
            + ": " + spe.getMessage();
    }
}
