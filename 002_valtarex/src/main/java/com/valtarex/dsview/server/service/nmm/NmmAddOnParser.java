/*
 * Builds an NmmAddOn from an add-on's parsed descriptor, which is a DOM element named nmm, plus
 * optional extra validation rules given as raw XML bytes. The constructor drives the whole run.
 * parseNmmElement turns each child section into a metadata object, stores it in the add-on under
 * its tag name, then resolves references among those objects. processValidation then merges the
 * server's core validator rules with the add-on's rules, and only after that is the identity's
 * unique id recorded. Any failure aborts construction with ExceptionConstructorFailed, so getNmm
 * is only reachable on a fully parsed add-on.
 */
package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.servlet.ActionServletDSView;
import com.valtarex.dsview.server.util.nmm.Consolidation;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.Requirements;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.metadata.DecksMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Elements;
import com.valtarex.dsview.server.util.nmm.metadata.FormsMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.HelpMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Images;
import com.valtarex.dsview.server.util.nmm.metadata.MetaDataReferenceResolverHelper;
import com.valtarex.dsview.server.util.nmm.metadata.Navigation;
import com.valtarex.dsview.server.util.nmm.metadata.Operations;
import com.valtarex.dsview.server.util.nmm.metadata.SupportedInterface;
import com.valtarex.dsview.server.util.nmm.metadata.Tools;
import com.valtarex.dsview.server.util.nmm.metadata.UnitViews;
import com.valtarex.dsview.server.util.nmm.metadata.WebRequestFilterData;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.validator.ValidatorResources;
import org.apache.commons.validator.ValidatorResourcesInitializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each parser is used once: all the work happens in the constructor, and getNmm returns the add-on
 * it built.
 */
public class NmmAddOnParser
{
    private static final String TRACE_CONTEXT = "NmmAddOnParser";

    /**
     * Created at the very start of the constructor, before any parsing, because both helper
     * methods store their results through getNmm().
     */
    private NmmAddOn m_nmm;

    /**
     * The steps run in a fixed order: metadata sections, then validation, then the unique id. A
     * request failure from either helper is logged and rethrown as a constructor failure, so no
     * partly built parser is returned.
     */
    public NmmAddOnParser(Element eRootElem,
            byte[] baModifiedValidationXmlBuf) throws ExceptionConstructorFailed
    {
        try
        {
            m_nmm = new NmmAddOn();

            // parse all NMM related metadata
            String szUniqueNmmId = parseNmmElement(eRootElem);
            
            // parse validation separately
            processValidation(baModifiedValidationXmlBuf);
            
            // Added last, after validation has loaded. NmmAddOn.getResourceBundles later reads
            // this id to prefix every resource key. If the descriptor has no identity section, the
            // stored id is the empty string.
            m_nmm.addId("uniqueId", szUniqueNmmId);
        }
        catch (ExceptionRequestFailed erf)
        {
            DebugHelper.showErrorMsg(TRACE_CONTEXT, 
                    "A parsing error occurred");
            throw new ExceptionConstructorFailed(erf);
        }
    }
    
    public NmmAddOn getNmm()
    {
        return m_nmm;
    }

    /**
     * Returns the identity's unique id. Each section tag maps to one metadata class and its
     * XML_DATA_TYPE key. A repeated tag replaces the earlier object, since the map keeps one value
     * per key.
     */
    private String parseNmmElement(final Element elem)
            throws ExceptionRequestFailed
    {
        try
        {
            // make sure we received the correct element
            if (!elem.getTagName().equals("nmm"))
            {
                DebugHelper.showErrorMsg(TRACE_CONTEXT, 
                        "Expected Tag: nmm Found Tag: " + elem.getTagName());
                // A wrong root tag fails the whole parse before any section is read.
                throw new ExceptionRequestFailed();
            }
            
            // Stays empty until the identity section is met, so any section placed before identity
            // is built with an empty id; for example, a navigations element placed first gets "".
            String szUniqueNmmId = "";
            
            // parse each section of xml data
            NodeList nodeList = elem.getChildNodes();
            for (int nIdx = 0; nIdx < nodeList.getLength(); nIdx++)
            {
                Node node = nodeList.item(nIdx);

                // Only element children count; whitespace text and comment nodes between sections
                // are skipped.
                if (node instanceof Element)
                {
                    Element elem2 = (Element) node;
                    String szTagName = elem2.getTagName();
                    if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_IDENTITY))
                    {
                        Identity identity = new Identity(elem2);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_IDENTITY, identity);
                        // Captured here so that every later section taking an id (navigations,
                        // elements, operations, decks, forms, help, web request filter and views)
                        // is built with this add-on's id.
                        szUniqueNmmId = identity.getProperty("uniqueId");
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_REQUIREMENTS))
                    {
                        Requirements requirements = new Requirements(elem2);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_REQUIREMENTS, requirements);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_CONSOLIDATION))
                    {
                       Consolidation consolidation = new Consolidation(elem2);
                       getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_CONSOLIDATION, consolidation);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_NAVIGATIONS))
                    {
                        Navigation navigation = new Navigation(elem2, szUniqueNmmId);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_NAVIGATIONS, navigation);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_IMAGES))
                    {
                        Images images =  new Images(elem2);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_IMAGES, images);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_ELEMENTS))
                    {
                        Elements elements = new Elements(elem2, szUniqueNmmId);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_ELEMENTS, elements);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_OPERATIONS))
                    {
                        Operations operations = new Operations(elem2, szUniqueNmmId);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_OPERATIONS, operations);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_TOOLS))
                    {
                        Tools tools = new Tools(elem2);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_TOOLS, tools);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_DECKS))
                    {
                        DecksMetaData decks = new DecksMetaData(elem2, szUniqueNmmId);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_DECKS, decks);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_FORMS))
                    {
                        FormsMetaData forms = new FormsMetaData(elem2, szUniqueNmmId);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_FORMS, forms);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_HELP))
                    {
                        HelpMetaData help = new HelpMetaData(elem2, szUniqueNmmId);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_HELP, help);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_SUPPORTED_INTERFACES))
                    {
                        SupportedInterface si = new SupportedInterface(elem2);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_SUPPORTED_INTERFACES, si);
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_WEB_REQUEST_FILTER))
                    {
                        WebRequestFilterData webRequestData = new WebRequestFilterData(elem2, szUniqueNmmId);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_WEB_REQUEST_FILTER, webRequestData);                        
                    }
                    else if (szTagName.equals(NmmAddOn.XML_DATA_TYPE_VIEWS))
                    {
                        UnitViews views = new UnitViews(elem2, szUniqueNmmId);
                        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_VIEWS, views);                        
                    }
                    else
                    {
                        // An unrecognised section is fatal rather than ignored, so the descriptor
                        // may contain only the known tags.
                        DebugHelper.showErrorMsg(TRACE_CONTEXT, 
                                "Unknown Tag: " + szTagName);
                        throw new ExceptionRequestFailed("nmm parsing failed");
                    }
                }
            }
            // Runs after the loop, so references may point to sections that appear later in the
            // document. Validation is not stored yet, so it is not among the values passed here.
            MetaDataReferenceResolverHelper.resolveMetaDataReferences(getNmm(), 
                    getNmm().getXmlDataObjects().values());
            
            return szUniqueNmmId;
        }
        catch (ExceptionConstructorFailed ecf)
        {
            // Metadata constructors report bad content as ExceptionConstructorFailed. It is
            // wrapped here so the constructor sees a single exception type.
            DebugHelper.showErrorMsg(TRACE_CONTEXT, "Parsing error occurred");
            throw new ExceptionRequestFailed(ecf);
        }
    }

    /**
     * Both rule sets go into one ValidatorResources: the server's core add-on rules first, then
     * the add-on's rules if a buffer was given. A null buffer leaves only the core rules.
     */
    private void processValidation(final byte[] baModifiedValidationXmlBuf)
            throws ExceptionRequestFailed
    {
        ValidatorResources validatorResources = new ValidatorResources();

        FileInputStream fis = null;
        try
        {
            // Add addon core validators
            fis = new FileInputStream( 
                    ActionServletDSView.findServletContext().getRealPath(
                            "/WEB-INF/validator-nmmaddon-rules.xml"));
            
            ValidatorResourcesInitializer.initialize(validatorResources, fis);
            
            // validation rules from the plug-in (optional)
            if (baModifiedValidationXmlBuf != null)
            {                
                ByteArrayInputStream bais =
                    new ByteArrayInputStream(baModifiedValidationXmlBuf);
                ValidatorResourcesInitializer.initialize(validatorResources, bais);
            }
        }
        catch (IOException ioe)
        {
            // A read failure on either source aborts the parse, and no validation object is
            // stored.
            throw new ExceptionRequestFailed(ioe);
        }
        finally
        {
            try
            {
                // Any exception while closing is discarded, so it cannot replace the result of
                // initialisation.
                fis.close();
            }
            catch (Exception e)
            {
            }
        }

        // Reached only when both sources loaded. The object is stored under the validation key
        // after reference resolution has already run.
        getNmm().addXmlDataObject(NmmAddOn.XML_DATA_TYPE_VALIDATION, validatorResources);
    }
}
