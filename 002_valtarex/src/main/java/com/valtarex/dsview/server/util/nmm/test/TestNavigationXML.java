/*
 * Reads an XML file from a path, parses it into a DOM and checks that the root tag is "nmm". For
 * each direct "operations" or "tools" child it builds the matching metadata object and prints
 * every entry to standard output through a recursive print dispatcher. The static
 * loadNavigationXML does all its work through the single shared instance and returns whatever
 * getNavTrees holds. documentToString separately turns a DOM Document back into XML text, and main
 * runs one load against a fixed path.
 */
package com.valtarex.dsview.server.util.nmm.test;

import com.valtarex.dsview.server.util.nmm.metadata.DeckCardMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DeckCardTransition;
import com.valtarex.dsview.server.util.nmm.metadata.DeckMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DeckTransitionDestination;
import com.valtarex.dsview.server.util.nmm.metadata.ElementCapability;
import com.valtarex.dsview.server.util.nmm.metadata.ElementProperty;
import com.valtarex.dsview.server.util.nmm.metadata.ElementRelationship;
import com.valtarex.dsview.server.util.nmm.metadata.FormColumn;
import com.valtarex.dsview.server.util.nmm.metadata.FormPrompt;
import com.valtarex.dsview.server.util.nmm.metadata.FormTable;
import com.valtarex.dsview.server.util.nmm.metadata.ImageMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Navigation;
import com.valtarex.dsview.server.util.nmm.metadata.OperationMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.Operations;
import com.valtarex.dsview.server.util.nmm.metadata.ToolData;
import com.valtarex.dsview.server.util.nmm.metadata.Tools;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Singleton: the private constructor and the static instance field mean all static entry points
 * share one object and its fields.
 */
public class TestNavigationXML
{
    // trace context for this class

    public final static String TRACE_CONTEXT = "TestNavigationXML";

    // tag names denoting various level in the XML structure

    /** Base of the file. */
    public static final String NMM_NAV_PRO_TAG = "nmm";

    /**
     * The rules map contains a key which is the ruleID and a value which is the Vector containing all its rule settings.
     */
    private Map validationRulesMap;

    /**
     * Returned by getNavTrees and so by loadNavigationXML; parseNavigation prints the parsed
     * metadata rather than storing it here.
     */
    private Navigation navTrees;
    
    
    
    /** The is used to make this class singleton */
    private static TestNavigationXML instance = getInstance();
    /**
     * Passed as the second argument to every Operations object built in parseNavigation, so all
     * operations parsed here share this one id.
     */
    private String m_nmmUniqueId = "mycompany.com|MyFirstNmm";
    

    /**
     * Private so that getInstance, called from the static field initializer, is the only place an
     * object is created.
     */
    private TestNavigationXML()
    {
        
    }
    
    /**
     * Treats the argument as a file system path. If the path is not an existing regular file,
     * nothing is parsed. Any exception from reading, parsing or the root-tag check is caught and
     * printed, so callers never see an exception and always get the getNavTrees value back.
     */
    public static Navigation loadNavigationXML(String navXML)
    {
        try
        {
            File navFile = new File(navXML);
            // isFile is false for directories and for paths that do not exist, which skips parsing
            // entirely.
            if (navFile.isFile())
            {
                Element navNode  = instance.readXMLFile(navFile);
                if (navNode != null) 
                {
                    instance.parseNavigation(navNode);
                }
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception caught : " + e.getMessage());
        }    
        
        return instance.getNavTrees();    
    }
    
    /**
     * Parses the XML file and returns its root element.
     * 
     * @param aFile -
     *            file handle pointing to the current XML.
     */
    private Element readXMLFile(File aFile) throws ExceptionConstructorFailed, ExceptionRequestFailed,
            ParserConfigurationException, SAXException, IOException
    {
        // Step 1: create a DocumentBuilderFactory and configure it
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Turns off loading of external general and parameter entities, so entity references to
        // outside resources are not fetched while the file is parsed.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Step 2: create a DocumentBuilder 
        Document doc = dbf.newDocumentBuilder().parse(aFile);
        // Only the root element is handed back; parseNavigation then checks its tag name.
        Element nmmPro = doc.getDocumentElement();
        
        return nmmPro;
    }
    
    /**
     * Same parser setup as readXMLFile, but returns the whole Document instead of its root, the
     * form documentToString accepts.
     */
    private Document readXMLFileRetDoc(File aFile) throws ExceptionConstructorFailed, ExceptionRequestFailed,
    ParserConfigurationException, SAXException, IOException
    {
        // Step 1: create a DocumentBuilderFactory and configure it
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Step 2: create a DocumentBuilder 
        Document doc = dbf.newDocumentBuilder().parse(aFile);
        
        return doc;
    }

    /**
     * Looks only at the direct children of the root; anything deeper is read by the Operations and
     * Tools constructors, not here.
     */
    private void parseNavigation(Element nmmPro) throws ExceptionConstructorFailed
    {
        String szTagName = nmmPro.getTagName();

        // Exact, case-sensitive match: a root named "NMM" or "nav" makes this throw, and
        // loadNavigationXML catches and prints it.
        if (!szTagName.equals(NMM_NAV_PRO_TAG))
        {
            Trace.logError(TRACE_CONTEXT, "Expected Tag:  navigations Found Tag: " + szTagName);
            throw new ExceptionConstructorFailed("parseNavivation(File) failed.");
        }

        NodeList list = nmmPro.getChildNodes();
        // The list length is re-read on every pass, and an empty root simply skips the loop.
        for (int i = 0; list != null && i < list.getLength(); i++)
        {
            Node aNode = list.item(i);
            String tagName = aNode.getNodeName();

            // getChildNodes also returns whitespace text and comment nodes between elements; only
            // Element nodes go on to the tag checks.
            if (aNode instanceof Element)
            {
                if (tagName.equals("operations"))
                {
                    // Builds the operations from this element, then fetches and prints each
                    // operation by id in the order the iterator yields them.
                    Operations operation = new Operations((Element) aNode, m_nmmUniqueId);
                    Iterator iter = operation.OperationIdIterator();
                    while (iter.hasNext())
                        print(operation.getOperationData((String) iter.next()));
                }
                else {
                    // Tools get the same print-by-id treatment; children with any other tag name
                    // are ignored without a message.
                    if (tagName.equals("tools"))
                    {
                        Tools tools = new Tools((Element)aNode);
                        Iterator iter = tools.toolIdIterator();
                        while (iter.hasNext())
                            print(tools.getToolData((String) iter.next()));
                    }


                }
            }
        }
    }

    /**
     * Dispatches on the runtime type through an instanceof chain, where the first matching branch
     * wins. A null argument prints " obj is null ", and a type matching no branch prints nothing.
     * Decks and cards recurse back into print for their nested parts.
     */
    private void print(Object obj){
        if (obj == null){
            System.out.println(" obj is null ");
        }
        else if (obj instanceof ToolData){
            ToolData toolData = (ToolData)obj;
            System.out.println(" ToolId = " + toolData.getId());
            System.out.println(" ToolRightsRule = " + toolData.getRightsRule());
        }else
        if (obj instanceof FormPrompt){
            FormPrompt aProm = (FormPrompt)obj;
            System.out.println(" obj is FormPrompt ");
            System.out.println(" property = " + aProm.getProperty());
            System.out.println(" classification = " + aProm.getClassification());
        } else 
        if (obj instanceof FormTable){
            FormTable aTable = (FormTable)obj;
            System.out.println(" obj is FormTable ");
            System.out.println(" property = " + aTable.getProperty());
            System.out.println(" children size = " + aTable.getChildren().size());
        } else 
        if (obj instanceof FormColumn){
            FormColumn aColumn = (FormColumn)obj;
            System.out.println(" obj is FormColumn ");
            System.out.println(" fixed = " + aColumn.isFixed());
        } else 
        if (obj instanceof DeckMetaData){
            DeckMetaData aDeck = (DeckMetaData)obj;
            System.out.println(" obj is DeckMetaData ");
            System.out.println(" deckId " + aDeck.getDeckId());
            System.out.println(" controller " + aDeck.getController());
            System.out.println(" classification " + aDeck.getClassification());
            // Recursion sends the default card through the DeckCardMetaData branch, or through the
            // null branch if there is none.
            print(aDeck.getDefaultCard());
        } else
        if (obj instanceof DeckCardMetaData){
            DeckCardMetaData aCard = (DeckCardMetaData)obj;
            System.out.println(" obj is DeckCardMetaData ");
            System.out.println(" cardId " + aCard.getCardId());
            System.out.println(" formId " + aCard.getFormId());
            System.out.println(" default " + aCard.isDefault());
            System.out.println(" controls " + aCard.getChildControls());
            // A card without transitions skips this block; each transition is printed by recursing
            // into the DeckCardTransition branch, framed by start and end lines.
            if (aCard.getChildTransitions() != null)
            {
                Iterator iter = aCard.getChildTransitions().iterator();
                while (iter.hasNext())
                {
                    System.out.println(" transition children starts: ");
                    print(iter.next());
                    System.out.println(" transition children ends: ");
                }            
            }
        } else
        if (obj instanceof DeckCardTransition){
            DeckCardTransition aTransition = (DeckCardTransition)obj;
            System.out.println(" obj is DeckCardTransition ");
            System.out.println(" controlId " + aTransition.getControlId());
            Iterator iter = aTransition.getChildren().iterator();
            while (iter.hasNext()){   
                // Every child of a transition is cast to DeckTransitionDestination, and only its
                // card id is printed.
                String cardId = ((DeckTransitionDestination)iter.next()).getCardId();
                System.out.println("card = " + cardId);
                System.out.println(" cardId gets card: ");
            }
        } else 
        if (obj instanceof ImageMetaData){
            ImageMetaData aImage = (ImageMetaData)obj;
            System.out.println(" obj is Image");
            System.out.println("key is " + aImage.getKey());
            System.out.println("name is " + aImage.getName());
        } else
        if (obj instanceof OperationMetaData){
            OperationMetaData opr = (OperationMetaData)obj;
            System.out.println(" obj is operation ");
            System.out.println(" id = " + opr.getId());
            System.out.println(" ImageSetId = " + opr.getImageSet());
            System.out.println(" type = " + opr.getType());
            System.out.println("  rightsRule      "+opr.getRightsRule()); 
        } else
        if (obj instanceof String){
            System.out.println(" obj is string ");
            System.out.println("name = " +  (String)obj );
        }else
        if (obj instanceof ElementCapability){
            System.out.println(" obj is capability ");
            ElementCapability cap = (ElementCapability)obj;
            System.out.println(" type = " + cap.getType());
            System.out.println(" classification  = " + cap.getClassification());
            System.out.println("scope " +cap.getScope());
        }  else
        if (obj instanceof ElementProperty){
            System.out.println(" obj is element property");
            System.out.println(" key = " + ((ElementProperty) obj).getKey());
            System.out.println(" value = " + ((ElementProperty) obj).getValue());
        } else
        if (obj instanceof ElementRelationship){
            System.out.println(" obj is element relationship");
            ElementRelationship er = (ElementRelationship)obj;
            System.out.println(" clazz = " + er.getClassification());
            System.out.println(" scope = " + er.getScope());
            System.out.println(" type = " + er.getType());
        }
       
    }
    
    /**
     * The static field initializer calls this while the class loads, when instance is still null,
     * so the single object is created then; later calls return that same object.
     */
    public static TestNavigationXML getInstance()
    {
        if (instance == null){
            instance = new TestNavigationXML();
        }
        return instance;
    }
    
    public Navigation getNavTrees()
    {
        return navTrees;
    }
    
    public Map getRules()
    {
        return validationRulesMap;
    }
        
    /**
     * Serializes the whole document to an XML string in memory. A null document, or any failure
     * during the transform, returns null after printing the message in the failure case.
     */
    public static  String documentToString(Document document){
        String documentString = null;
         
        if ( document != null ){
            try {
                Writer      outputStream = new StringWriter();
                        
                DOMSource    xmlSource = new DOMSource( document );
                StreamResult result     = new StreamResult( outputStream );
                        
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                // A transformer created without a stylesheet copies the source tree unchanged to
                // the result, which turns the DOM into text.
                Transformer        transformer        = transformerFactory.newTransformer();
                        
                transformer.transform( xmlSource, result );

                result.getWriter();
                // The result wraps the StringWriter created above, so toString yields the complete
                // serialized XML.
                documentString = result.getWriter().toString();
            } 
            catch (Exception e){
                    System.out.println("Error in DocumentToString(): " + e.getMessage());
            } 
        }
        return documentString;
    }


    public static void main(String[] args)
    {
        // Output is whatever print writes for the operations and tools in that file; if the path
        // is missing, only " Testing " appears.
        loadNavigationXML("C:/SRC/DSView/NmmApi/SDK/samples/NmmApi/TestingNmm/nmm.xml");
        System.out.println(" Testing ");
    }
   
}
