package com.valtarex.dsview.server.service.nmm;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This is the standard factory implementation for NMM's.
 */
public class NmmFactory
{
    /**
     * Tracing context.
     */
    private static final String TRACE_CONTEXT = "NmmFactory";

    private static final String CNAME = "NmmFactory";
    private static final Logger M_LOGGER = Logger.getLogger("dsview.sdk.nmmapi");
    
    /**
     * Default constructor.
     */
    private NmmFactory()
    {
    }


    /**
     * Parse a file into an Nmm object.
     *
     * @param file The file to parse (xml or jar file).
     * @return A corresponding Nmm object.
     */
    public static Nmm createNmm(File file) throws NmmOperationException
    {
        Nmm nmm = null;

        // The file type is chosen only by a case-sensitive suffix: ".xml" is built in and ".jar"
        // is an add-on. A name like "X.JAR" falls to the error branch.
        if (file.getName().endsWith(".xml"))
        {
            // Create built-in NMM
            nmm = createBuiltInNmm(file);
        }
        else if (file.getName().endsWith(".jar"))
        {
            // Create Add-On NMM
            nmm = createNmmAddOn(file);
        }
        else
        {
            // Unrecognized file type.
            Trace.logError(TRACE_CONTEXT, "Invalid file "+file.getName());
            M_LOGGER.log(Level.SEVERE, "(" + CNAME + ".createNmm): " +
            		"Unrecognized file type for file "+file.getName());
            // This exception is thrown with no error code set, unlike the parse failures below,
            // which set one.
            throw new NmmOperationException();
        }

        return nmm;
    }


    /**
     * Create a buil-in NMM from an xml file.
     *
     * @param fNmmXml The NMM.xml file.
     * @return An Nmm object.
     */
    private static Nmm createBuiltInNmm(File fNmmXml) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Creating built-in Nmm from "+fNmmXml.getName());
        M_LOGGER.log(Level.INFO, fNmmXml.getName() + " (" + CNAME +
                ".createBuiltInNmm): " + "Creating built-in Nmm");

        Nmm nmm = null;
        try
        {
            // Get a new instance of the factory for constructing our document builder.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            // Parse the file into an entities document object.
            Document doc = dbf.newDocumentBuilder().parse(fNmmXml);

            // Build up the data and create the Nmm object.
            BuiltInNmmParser parser =
                new BuiltInNmmParser(doc.getDocumentElement());
            // The parser builds the Nmm from the document root. The DocumentBuilderFactory is used
            // with its default settings, so no entity resolver is installed here.
            nmm = parser.getNmm();
            M_LOGGER.log(Level.INFO, nmm + " (" + CNAME +
                            ".createBuiltInNmm): " + "Successfully created Nmm");
        }
        catch (ExceptionConstructorFailed ecf)
        {
            Trace.logError(TRACE_CONTEXT, "Failed to construct BuiltInNmmParser for " +
                fNmmXml.getName() + " " + ecf.getMessage());
            M_LOGGER.log(Level.SEVERE, fNmmXml.getName() + " (" + CNAME + ".createBuiltInNmm): " +
                "Failed to construct BuiltInNmmParser " + ecf.getMessage());
            // Each failure is wrapped with its cause and mapped to a code. A parser construction
            // failure, a configuration failure and a SAX failure all map to XML_PARSING_ERROR, and
            // only IO maps to FILE_IO_ERROR.
            NmmOperationException noe = new NmmOperationException(ecf);
            noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
            throw noe;
        }
        catch (IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT, "An IO error occurred on the file " +
                fNmmXml.getName() + " " + ioe.getMessage());
            M_LOGGER.log(Level.SEVERE, fNmmXml.getName() + " (" + CNAME + ".createBuiltInNmm): " +
                "IOException " + ioe.getMessage());
            NmmOperationException noe = new NmmOperationException(ioe);
            noe.setErrorCode(NmmErrorCode.FILE_IO_ERROR);
            throw noe;
        }
        catch (ParserConfigurationException pce)
        {
            Trace.logError(TRACE_CONTEXT, "A parser configuration error occurred on the file " +
                fNmmXml.getName() + " " + pce.getMessage());
            M_LOGGER.log(Level.SEVERE, fNmmXml.getName() + " (" + CNAME + ".createBuiltInNmm): " +
                "ParserConfigurationException " + pce.getMessage());
            NmmOperationException noe = new NmmOperationException(pce);
            noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
            throw noe;
        }
        catch (SAXException saxe)
        {
            Trace.logError(TRACE_CONTEXT, "A SAX error occurred on the file " +
                fNmmXml.getName() + " " + saxe.getMessage());
            M_LOGGER.log(Level.SEVERE, fNmmXml.getName() + " (" + CNAME + ".createBuiltInNmm): " +
                "SAXException " + saxe.getMessage());

            // Available for debugging.
            if (saxe instanceof SAXParseException)
            {
                // Only SAXParseException carries a location. Line, column and ids are logged to
                // help find the fault in the XML.
                SAXParseException saxPe = (SAXParseException)saxe;

                String szDetailedParseError =
                    "Parse error details - " +
                    "Line number: " + saxPe.getLineNumber() + " " +
                    "Column number: " + saxPe.getColumnNumber() + " " +
                    "Public ID: " + saxPe.getPublicId() + " " +
                    "System ID: " + saxPe.getSystemId();

                Trace.logError(TRACE_CONTEXT, "Parse error details -" +
                    szDetailedParseError);
                M_LOGGER.log(Level.SEVERE, fNmmXml.getName() + " (" + CNAME + ".createBuiltInNmm): " +
                    szDetailedParseError);
            }

            NmmOperationException noe = new NmmOperationException(saxe);
            noe.setErrorCode(NmmErrorCode.XML_PARSING_ERROR);
            throw noe;
        }

        return nmm;
    }


    /**
     * Create an Nmm Add-on from a <file>.jar file.
     *
     * @param jarFile The <file>.jar file.
     * @return An NmmAddOn object
     */
    private static NmmAddOn createNmmAddOn(File jarFile) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Creating add-on Nmm from jar file "+jarFile.getName());
        M_LOGGER.log(Level.INFO, jarFile.getName() + " (" + CNAME + ".createNmmAddOn): " +
                "Creating add-on Nmm");

        // Perform jar file signature validation if required in the configuration
        if (NmmService.isSignedJarFileRequired())
        {
            // Any exception from signature checking, not only security exceptions, is reported as
            // JAR_FILE_SECURITY_ERROR.
            try
            {
                NmmHelper.validateSignedJarFile(jarFile);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "The Jar file validation failed", ex);
                M_LOGGER.log(Level.SEVERE, jarFile.getName() + " (" + CNAME + ".createNmmAddOn): " +
                    "The Jar file validation failed " + ex.getMessage());
                NmmOperationException noe = new NmmOperationException(ex);
                noe.setErrorCode(NmmErrorCode.JAR_FILE_SECURITY_ERROR);
                throw noe;
            }
        }

        // Parse the add-on definition
        NmmAddOn nmm = NmmHelper.parseNmmAddOn(jarFile);

        // Initialize NMM interfaces.
        NmmHelper.createNmmAddOnInterfaces(nmm);
        // This is reached only after parsing and interface creation both succeed. Failures from
        // those NmmHelper calls propagate unchanged.
        M_LOGGER.log(Level.INFO, nmm + " (" + CNAME + ".createNmmAddOn): " +
                "Successfully created Nmm");

        return nmm;
    }


    /**
     * Get the list of unique nmms (not including activation profiles).
     *
     * @return The list of nmms 
     */
    public static Nmm[] getNmms()
    {
        // Each lookup below tolerates a missing service by returning a fallback instead of
        // throwing. Callers should note the fallbacks differ: empty arrays here and in
        // getNmmsByType, but null in getNmm, getPrimaryNmm and getNmms(type, id).
        NmmService nmmSvc = NmmService.getInstance();

        if (nmmSvc != null)
        {
            return nmmSvc.getNmms();
        }
        else
        {
            return new Nmm[0];
        }
    }


    /**
     * Get the first Nmm that matches the specs.
     *
     * @param szType The element type
     * @param szId The element id
     * @return An nmm object.
     */
    public static Nmm getNmm(String szType, String szId)
    {
        NmmService nmmSvc = NmmService.getInstance();

        if (nmmSvc != null)
        {
            return nmmSvc.getNmm(szType, szId);
        }
        else
        {
            return null;
        }
    }


    /**
     * Get the primary Nmm that matches the specs.
     *
     * @param szType The element type
     * @param szId The element id
     * @return An nmm object.
     */
    public static Nmm getPrimaryNmm(String szType, String szId)
    {
        NmmService nmmSvc = NmmService.getInstance();

        if (nmmSvc != null)
        {
            return nmmSvc.getPrimaryNmm(szType, szId);
        }
        else
        {
            return null;
        }
    }


    /**
     * Get all of the nmm's that match the specs.
     *
     * @param szType The element type
     * @param szId The element id
     * @return A nmm object array.
     */
    public static Nmm[] getNmms(String szType, String szId)
    {
        NmmService nmmSvc = NmmService.getInstance();

        if (nmmSvc != null)
        {
            return nmmSvc.getNmms(szType, szId);
        }
        else
        {
            // This returns null rather than an empty array, unlike getNmms() and getNmmsByType, so
            // callers must check for null.
            return null;
        }
    }


    /**
     * Get all of the nmm's of a given (base) type.
     *
     * @param szType The element type
     * @return A nmm object array.
     */
    public static Nmm[] getNmmsByType(String szType)
    {
        NmmService nmmSvc = NmmService.getInstance();

        if (nmmSvc != null)
        {
            return nmmSvc.getNmmsByType(szType);
        }
        else
        {
            return new Nmm[0];
        }
    }


    /**
     * Determine if the Nmm is the primary Nmm object for the unit type.
     *
     * @param nmm The nmm to check against the others.
     * @param szUnitType The type to check against.
     * @return true if the nmm is primary, false otherwise.
     */
    public static boolean isPrimaryNmm(Nmm nmm, String szUnitType)
    {
        NmmService nmmSvc = NmmService.getInstance();

        if (nmmSvc != null)
        {
            return nmmSvc.isPrimaryNmm(nmm, szUnitType);
        }
        else
        {
            return false;
        }
    }

}
