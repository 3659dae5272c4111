package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one parsed view element: its attributes, view controls, topology link metadata and view
 * properties, all kept under string keys in a single map.
 */
public class ViewData implements MetaDataReferenceResolver
{
    // Debug context
    private final static String TRACE_CONTEXT = "ViewData";

    public static final String VIEWS_KEY = "VIEWS";
    public static final String ID_KEY = "viewId";
    public static final String TYPE_KEY = "type";
    public static final String SCOPE_KEY = "scope";
    public static final String ELEMENT_KEY = "elementId";
    public static final String CATEGORY_KEY = "category";
    public static final String LABEL_KEY = "label";
    public static final String VIEW_CONTROL_KEY = "viewcontrol";
    public static final String AVCT_APPLIANCE_VIEW_KEY = "avctApplianceView";
    public static final String AVCT_TARGET_DEVICE_VIEW_KEY = "avctTargetDeviceView";
    public static final String CONN_TYPES_TO_DISPLAY_KEY = "connTypesToDisplay";
    public static final String UNIT_TYPES_TO_DISPLAY_KEY = "unitTypesToDisplay";
    public static final String UNIT_CATEGORIES_TO_DISPLAY_KEY = "unitCategoriesToDisplay";
    public static final String CONN_TYPES_TO_HIDE_KEY = "connTypesToHide";

    public static final String PROPERTIES_KEY = "viewproperties";

    /**
     * Keys are the *_KEY constants; the VIEWS_KEY, AVCT_* and UNIT_CATEGORIES keys are not stored
     * by parseView itself except where noted.
     */
    private Map m_mapViewData = new HashMap();
    private List m_listVisibleLinkMetaData = new ArrayList();
    private List m_listHiddenLinkMetaData = new ArrayList();
    private String m_szNmmUniqueId;
    private int m_nScope;

    // Constructor
    public ViewData(Element elem, String szNmmUniqueId) throws ExceptionConstructorFailed
    {
        // Save the unique ID of the NMM that owns this view
        m_szNmmUniqueId = szNmmUniqueId;

        // Both steps can fail; any ExceptionRequestFailed is wrapped so callers see only
        // ExceptionConstructorFailed.
        try
        {
            // Parse view data
            parseView(elem);

            //Validate the View properties
            validateViewProperties();
        }

        catch(ExceptionRequestFailed erf)
        {
            // validateViewProperties throws ExceptionConstructorFailed directly, so that failure
            // skips this message and propagates unwrapped.
            String szMsg = XmlSyntaxHelper.getParseErrorMsg(elem.getNodeName());
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionConstructorFailed(szMsg, erf);
        }
    }

    // Parse the view data from the given XML element
    private void parseView(Element elem) throws ExceptionRequestFailed
    {
        // Get the tag name
        String szTagName = elem.getTagName();

        // Ensure the tag name is as expected
        if(!szTagName.equals("view"))
        {
            String szMsg = XmlSyntaxHelper.getInvalidTagMsg("view", szTagName);
            DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
            throw new ExceptionRequestFailed(szMsg);
        }

        // Get all the data for this view
        m_mapViewData.put(ID_KEY, elem.getAttribute(ID_KEY));
        // getAttribute yields an empty string, not null, for a missing attribute, so these entries
        // are never null after parsing.
        m_mapViewData.put(TYPE_KEY, elem.getAttribute(TYPE_KEY));
        String szScope = elem.getAttribute(SCOPE_KEY);
        m_mapViewData.put(SCOPE_KEY, szScope);
        // The scope is stored twice: the raw string in the map and the converted int returned by
        // getScope.
        m_nScope = NmmElementHelper.getXMLScope(szScope);
        m_mapViewData.put(ELEMENT_KEY, elem.getAttribute(ELEMENT_KEY));
        m_mapViewData.put(CATEGORY_KEY, elem.getAttribute(CATEGORY_KEY));
        m_mapViewData.put(LABEL_KEY, elem.getAttribute(LABEL_KEY));

        // Create lists / maps for the collections of information
        m_mapViewData.put(VIEW_CONTROL_KEY, new ArrayList());

        // Create the properties map for adding properties to it
        m_mapViewData.put(PROPERTIES_KEY, new HashMap());

        // Set up references to the lists / maps
        List viewList = (List) m_mapViewData.get(VIEW_CONTROL_KEY);
        // These references point at the same objects held in the map, so adding to them fills the
        // map entries.
        Map viewPropMap = (Map) m_mapViewData.get(PROPERTIES_KEY);

        // Parse the child nodes
        NodeList nodeList = elem.getChildNodes(); // List of child nodes

        // Loop through the child nodes
        for(int nIdx = 0; nIdx < nodeList.getLength(); nIdx++)
        {
            // Get the node at the current index in the list
            Node node = nodeList.item(nIdx);

            // Ensure the node is an element
            if(node instanceof Element)
            {
                // Convert the node to an element
                Element childElement = (Element) node;

                // Handle the view control data
                szTagName = childElement.getTagName();

                // Several viewcontrol children are allowed; each is appended in document order.
                if(szTagName.equals(VIEW_CONTROL_KEY))
                {
                    ViewControls viewControl = null;

                    try
                    {
                        // Parse the view control information
                        viewControl = new ViewControls(childElement);

                        // Add the view control information to the list
                        if(viewControl != null)
                            viewList.add(viewControl);
                    }

                    catch(ExceptionConstructorFailed ecf)
                    {
                        String szMsg = XmlSyntaxHelper.getParseErrorMsg(szTagName);
                        DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                        throw new ExceptionRequestFailed(szMsg, ecf);
                    }
                }
                // Handle the metaData for visible and hidden links
                else if(szTagName.equals("topology"))
                {
                    // Topology data is kept in fields and in the map rather than in viewList or
                    // viewPropMap.
                    parseViewTopology(childElement);
                }

                // Handle the view properties data
                else if(szTagName.equals(PROPERTIES_KEY))
                {
                    // Parse the view properties information
                    ViewProperties viewProp = new ViewProperties(childElement);

                    // Add all of the view properties to the map
                    viewPropMap.putAll(viewProp.getProperties());
                }

                else
                {
                    // Any child element other than viewcontrol, topology or viewproperties makes
                    // the whole view fail to parse.
                    String szMsg = XmlSyntaxHelper.getUnrecognizedTagMsg(szTagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                    throw new ExceptionRequestFailed(szMsg);
                }
            }
        }
    }

    // Parse the visible and hidden links of the view topology
    private void parseViewTopology(Element elem) throws ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes(); // List of child nodes

        // Loop through the child nodes
        for(int nIdx = 0; nIdx < nodeList.getLength(); nIdx++)
        {
            // Get the node at the current index in the list
            Node node = nodeList.item(nIdx);

            // Ensure the node is an element
            if(node instanceof Element)
            {
                // Convert the node to an element
                Element childElement = (Element) node;

                // Get the tag name
                String szTagName = childElement.getTagName();

                try
                {
                    // Handle the visible links data
                    if(szTagName.equals("visibleLinks"))
                    {
                        // Parse the visible links data
                        VisibleLinksMetaData vlmd =
                            new VisibleLinksMetaData(childElement, m_szNmmUniqueId);

                        // Add the visible links metaData  to the list
                        m_listVisibleLinkMetaData.add(vlmd);

                        // Save the connection types to display
                        m_mapViewData.put(CONN_TYPES_TO_DISPLAY_KEY,
                                vlmd.getConnTypesToDisplay());

                        // Save the unit types to display
                        m_mapViewData.put(UNIT_TYPES_TO_DISPLAY_KEY,
                                vlmd.getUnitTypesToDisplay());

                        // Save the unit categories to display
                        m_mapViewData.put(UNIT_CATEGORIES_TO_DISPLAY_KEY,
                                vlmd.getUnitCategoriesToDisplay());
                    }
                    // Handle the hidden link data
                    else if(szTagName.equals("hiddenLinks"))
                    {
                        // Parse the hidden links data
                        HiddenLinksMetaData hldm =
                            new HiddenLinksMetaData(childElement, m_szNmmUniqueId);

                        // Add the hiddenlinks to the list
                        m_listHiddenLinkMetaData.add(hldm);
                        // If several hiddenLinks elements appear, only the last one's list stays
                        // under this key, though every parsed object is kept in the hidden list.
                        m_mapViewData.put(CONN_TYPES_TO_HIDE_KEY,
                                hldm.getConnTypesToHide());
                    }
                }

                catch(ExceptionConstructorFailed ecf)
                {
                    String szMsg = XmlSyntaxHelper.getParseErrorMsg(szTagName);
                    DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                    throw new ExceptionRequestFailed(szMsg, ecf);
                }
            }
        }
    }

    // Get the given data from the view data map
    public Object getData(String szDataKey)
    {
        // Returns null for a key that was never put, e.g. the topology keys when the view has no
        // topology element.
        return m_mapViewData.get(szDataKey);
    }

    // Get the ID for this view
    public String getId()
    {
        return (String) getData(ID_KEY);
    }

    // Get the view type for this view
    public String getType()
    {
        return (String) getData(TYPE_KEY);
    }

    // Get the scope for this view
    public int getScope()
    {
        return m_nScope;
    }

    // Get the element ID for this view
    public String getElementId()
    {
        return (String) getData(ELEMENT_KEY);
    }

    // Get the category for this view
    public String getCategory()
    {
        return (String) getData(CATEGORY_KEY);
    }

    // Get the label key for this view
    public String getLabelKey()
    {
        // Return the unique ID for the view's label
        return NmmHelper.getUniqueDataId(m_szNmmUniqueId, (String) getData(LABEL_KEY));
    }

    // Get the label for this view
    public String getLabel()
    {
        // Return the label for this view
        return DSViewI18n.getStringOrKey(DSViewI18n.getResourceBundle(), getLabelKey());
    }

    // Get the view controls for this view
    public List getViewControls()
    {
        return (List) getData(VIEW_CONTROL_KEY);
    }

    // Get the connection types for this view that should be displayed
    public List getConnTypesToDisplay()
    {
        // Null when no visibleLinks element was parsed; callers must allow for that.
        return (List) getData(CONN_TYPES_TO_DISPLAY_KEY);
    }

    // Get the connection types for this view that should be hide
    public List getConnTypesToHide()
    {
        return (List) getData(CONN_TYPES_TO_HIDE_KEY);
    }


    // Get the unit types for this view that should be displayed
    public Map getUnitTypesToDisplay()
    {
        return (Map) getData(UNIT_TYPES_TO_DISPLAY_KEY);
    }

    // Get the unit categories for this view that should be displayed
    public Map getUnitCategoriesToDisplay()
    {
        return (Map) getData(UNIT_CATEGORIES_TO_DISPLAY_KEY);
    }


    /**
     * Resolves view controls first, then visible links, then hidden links, all in one call to the
     * helper.
     */
    public void resolveMetaDataReferences(NmmAddOn nmmAddOn) throws ExceptionConstructorFailed
    {
        // Create and fill the temporary list
        List listResolveMetaData = new ArrayList();
        listResolveMetaData.addAll((List) m_mapViewData.get(VIEW_CONTROL_KEY));

        // Add the visible link metadata
        listResolveMetaData.addAll(m_listVisibleLinkMetaData);

        // Add the hidden link metadata
        listResolveMetaData.addAll(m_listHiddenLinkMetaData);

        // Resolve the metadata references
        MetaDataReferenceResolverHelper.resolveMetaDataReferences(nmmAddOn, listResolveMetaData);
    }

    /**
     * True only for the exact values avctDomain or avctLocal; after validateViewProperties, only
     * avctLocal can actually be present.
     */
    public boolean isScopeModificationRequired()
    {
        String szValue = getPropertyValue(ViewProperties.MODIFY_SCOPE_KEY);

        if((szValue != null) &&
                (szValue.equals("avctDomain") ||
                        szValue.equals("avctLocal")))
            return true;

        return false;
    }


    /**
     * The properties map is always created in parseView, so propList is non-null once construction
     * succeeds.
     */
    public String getPropertyValue(String szKey)
    {
        String szValue = null;

        // Get the properties list
        Map propList = (Map) getData(PROPERTIES_KEY);

        // Try to find the given property in the list
        szValue = (String) propList.get(szKey);

        return szValue;
    }

    // Returns the domain or local scope named by the scope modification property,
    // otherwise returns -1
    public int getOriginalScope()
    {
        int nScope = -1;

        // Reads ElementProperty.MODIFY_SCOPE_KEY, not the ViewProperties key used by
        // isScopeModificationRequired.
        String szValue = getPropertyValue(ElementProperty.MODIFY_SCOPE_KEY);
        if(szValue != null)
        {
            // Returns 3 for avctDomain and 1 for avctLocal; any other value or a missing property
            // gives -1.
            if(szValue.equals("avctDomain"))
                nScope = 3;

            else if(szValue.equals("avctLocal"))
                nScope = 1;
        }

        return nScope;
    }

    /**
     * Rejects any avctModifyScope value other than avctLocal, so a view may only ask for a local
     * scope change; no property at all passes.
     */
    private void validateViewProperties() throws ExceptionConstructorFailed
    {
        //Get the view properties
        Map viewPropMap = (Map) m_mapViewData.get(PROPERTIES_KEY);

        String szScope = (String) viewPropMap.get(ViewProperties.MODIFY_SCOPE_KEY);

        if(szScope != null)
        {
            if(!szScope.equals("avctLocal"))
            {
                Trace.logError(TRACE_CONTEXT,
                        " Scope modification property only allow to modify the scope "
                                + "avctLocal.");
                // Thrown after the try block in the constructor, so it reaches the caller without
                // the parse-error wrapping.
                throw new ExceptionConstructorFailed(
                        " Scope modification property only allow to modify the scope "
                                + "avctLocal.");
            }
        }
    }

}
