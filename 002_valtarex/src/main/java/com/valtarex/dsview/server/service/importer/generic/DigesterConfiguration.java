package com.valtarex.dsview.server.service.importer.generic;

import com.valtarex.dsview.server.service.importer.generic.model.ImportElement;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.FromXmlRuleSet;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Implements ImportConfigService using Commons Digester.
 */
public class DigesterConfiguration implements ImportConfigService {
    public static final String XML_SCHEMA_LANGUAGE = "http://www.w3.org/2001/XMLSchema";

    public static final String FS = System.getProperty("file.separator");

    private static final String XML_SCHEMA_FILE = "Import.xsd";
    private static final String IMPORT_RULES_FILE = "import-rules.xml";

    private final File m_file;
    private final String m_szDir;

    /**
     * Instantiates a new DigesterConfiguration.
     * 
     * @param file
     *        the file used to configure the import
     * @param szDir
     *        the directory holding the rules and schema files
     */
    public DigesterConfiguration(File file, String szDir) {
        m_szDir = szDir;
        m_file = file;
    }

    /**
     * Parses the import file with the digester rules, validating it against the import schema.
     * 
     * @return an object representing the Import element of the parsed file
     */
    @Override
    public ImportElement configure() throws ImportConfigException, ImportValidationException {
        try {
            // Parsers
            XMLReader parser = XMLReaderFactory.createXMLReader();
            // External entities are turned off so the import file cannot pull in outside files or
            // URLs while parsing.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Digester digester = new Digester(parser);
            // Rules
            digester.addRuleSet(new FromXmlRuleSet(getResource(m_szDir + FS + IMPORT_RULES_FILE)));
            // Errors
            digester.setErrorHandler(new ImportSchemaErrorHandler());
            // Validation
            digester.setValidating(true);
            // Validation is against an XML Schema, not a DTD; namespace awareness must be on for
            // that to work.
            digester.setSchemaLanguage(XML_SCHEMA_LANGUAGE);
            digester.setNamespaceAware(true);
            // The schema is read from the same directory as the rules and passed as a file URL
            // string.
            String importSchema = getResource(m_szDir + FS + XML_SCHEMA_FILE).toExternalForm();
            digester.setSchema(importSchema);
            // The digester reads with the reader it was handed, which its settings above do not
            // reach: the reader itself validates against the schema.
            parser.setFeature("http://xml.org/sax/features/validation", true);
            parser.setFeature("http://apache.org/xml/features/validation/schema", true);
            parser.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", importSchema);
            // Parse
            return (ImportElement) digester.parse(m_file);
        } catch (IOException e) {
            // I/O problems, such as a missing rules or schema file, become ImportConfigException;
            // parse and schema errors become ImportValidationException.
            throw new ImportConfigException(e);
        } catch (SAXException e) {
            throw new ImportValidationException(e);
        }
    }

    private static URL getResource(String resource) throws IOException {
        // Builds a file URL straight from the path with no existence check; a missing file only
        // fails when it is read.
        return new URL("file", null, resource);
    }

    /**
     * Turns recoverable schema errors into thrown exceptions, so any schema violation stops the
     * parse instead of being ignored by the default handler.
     */
    private static final class ImportSchemaErrorHandler extends DefaultHandler {
        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
         */
        @Override
        public void error(SAXParseException exception) throws SAXException {
            // Do not allow for SchemaError errors
            fatalError(exception);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
         */
        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            // Escalate the SchemaError error to a fatal error
            throw exception;
        }
    }
}
