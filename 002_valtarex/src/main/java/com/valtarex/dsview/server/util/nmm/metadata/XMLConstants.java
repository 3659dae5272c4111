/*
 * Holds the string names used as lookup keys when metadata is read, as public static final
 * constants so that every reader shares one spelling. Callers pass them as keys. For example,
 * DeckReference passes DECKS_TAG to NmmAddOn.getXmlDataObject to fetch a unit add-on's
 * DecksMetaData. There is no state and no required call order. Several constants hold the same
 * text, so code that compares strings cannot tell those twins apart.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

/**
 * Every field is a compile-time constant String, so Java copies the literal into each class that
 * uses it. After changing a value, recompile every caller, or the callers keep the old text.
 */
public class XMLConstants
{

    public final static String LABEL_TAG = "label";
    public final static String PROPERTY_TAG = "property";
    public final static String CLASSIFICATION_TAG = "classification";
    public final static String DESCRIPTION_TAG = "description";
    /**
     * KEY_TAG, NAVIGATION_KEY_TAG, VALIDATION_KEY_TAG and IMAGE_KEY_TAG all hold "key". A lookup
     * by any of them matches the same entries, and editing only one of them splits that group.
     */
    public final static String KEY_TAG = "key";
    public final static String SCOPE_TAG = "scope";
    public final static String VERSION_TAG = "version";
    /**
     * NAME_TAG, VALIDATION_NAME_TAG and IMAGE_NAME_TAG all hold "name". Changing one of them does
     * not change the others.
     */
    public final static String NAME_TAG = "name";
    public final static String PATH_TAG = "path";
    public final static String MIN_TAG = "min";
    public final static String MAX_TAG = "max";
    /**
     * This holds the same value as OPERATION_CONFIRM_MSG_LABEL. RIGHTS_RULE_TAG with
     * OPERATION_RIGHTS_RULE, and DECK_ID_TAG with OPERATION_DECK_ID, are likewise pairs that share
     * one value each.
     */
    public final static String CONFIRM_MSG_LABEL_TAG = "confirmMsgLabel";
    
    public final static String NAVIGATIONS_TAG = "navigations";
    public final static String NAVIGATIONSET_TAG = "navigationSet";
    public final static String NAVIGATION_TAG = "navigation";
    public final static String NODE_TAG = "node";
    public final static String NAVIGATION_SET_ID_TAG = "navSetId";
    public final static String NAVIGATION_NODE_ID_TAG = "nodeId";
    public final static String NAVIGATION_KEY_TAG = "key";    
    
    public final static String FIELD_TAG ="field";
    public final static String MSG_TAG ="msg";
    /**
     * The numbered forms cover positions 0 to 3 only. ARG_TAG below is the separate, unnumbered
     * "arg".
     */
    public final static String ARG0_TAG ="arg0";
    public final static String ARG1_TAG ="arg1";
    public final static String ARG2_TAG ="arg2";
    public final static String ARG3_TAG ="arg3";
    
    public final static String ARG_TAG ="arg";
    /**
     * This holds the same "resource" value as VALIDATION_RESOURCE_TAG.
     */
    public final static String RESOURCE_TAG ="resource";   
    
    public final static String VAR_TAG ="var";
    public final static String VAR_NAME_TAG = "var-name";
    public final static String VAR_VALUE_TAG = "var-value";
    public final static String DEPENDS_TAG = "depends";
    /**
     * This holds the same "deck" value as DECK_TAG, so the two constants are interchangeable as
     * keys.
     */
    public final static String VALIDATION_DECK_TAG = "deck";
    public final static String INDEXED_LIST_PROPERTY_TAG = "indexedListProperty";
    public final static String VALIDATION_KEY_TAG = "key";
    public final static String VALIDATION_BUNDLE_TAG = "bundle";
    public final static String VALIDATION_RESOURCE_TAG ="resource";
    public final static String VALIDATION_NAME_TAG ="name";
    public final static String FORM_VALIDATION_TAG = "form-validation";
    public final static String FORM_SET_TAG = "formset";
    public final static String FORM_TAG = "form";
    public final static String FORMS_TAG = "forms";

    public final static String SECTION_TAG = "section";
    public final static String PROMPT_TAG = "prompt";

    public final static String FORM_ID_TAG = "formId";
    public final static String CONTROLS_TAG = "controls";
    public final static String CONTROL_TAG = "control";
    public final static String TABLE_TAG = "table";
    public final static String TABLE_ROW_INDEX_TAG = "rowIndex";

    public final static String CONTROL_ID_TAG = "controlId";
    public final static String MIN_SELECTED_TAG = "minSelected";
    public final static String MAX_SELECTED_TAG = "maxSelected";
    public final static String COLUMNS_TAG = "columns";
    public final static String COLUMN_TAG = "column";

    public final static String PARAM_TAG = "param";
    public final static String VALUE_TAG = "value";
    public final static String COLUMN_FIXED_TAG = "fixed";
    public final static String COLUMN_HIDDEN_BY_DEFAULT_TAG = "hiddenByDefault";

    /**
     * DeckReference.getDeckMetaData passes this key to NmmAddOn.getXmlDataObject and casts the
     * result to DecksMetaData. Whatever an add-on stores under "decks" must therefore be of that
     * type, or the cast throws. A null result makes the search move on to the next add-on.
     */
    public final static String DECKS_TAG = "decks";
    public final static String DECK_TAG = "deck";

    /**
     * This holds the same "deckId" value as OPERATION_DECK_ID.
     */
    public final static String DECK_ID_TAG = "deckId";
    public final static String CONTROLLER_TAG = "controller";
    public final static String CARD_TAG = "card";
    public final static String CARD_ID_TAG = "cardId";
    public final static String DEFAULT_TAG = "default";

    public final static String TRANSITIONS_TAG = "transitions";
    public final static String TRANSITION_TAG = "transition";
    public final static String DEST_TAG = "dest";
    public final static String IF_TAG = "if";
    /**
     * This holds the same "rightsRule" value as OPERATION_RIGHTS_RULE.
     */
    public final static String RIGHTS_RULE_TAG = "rightsRule";
    
    public final static String IMAGES_TAG = "images";
    public final static String IMAGE_SET_TAG = "imageSet";
    public final static String IMAGE_TAG = "image";
    public final static String IMAGE_SET_ID_TAG = "imageSetId";
    public final static String IMAGE_KEY_TAG = "key";
    /**
     * This holds the same "type" value as OPERATION_TYPE_TAG.
     */
    public final static String IMAGE_TYPE_TAG = "type";
    public final static String IMAGE_NAME_TAG = "name";
    public final static String IMAGE_WIDTH_TAG = "width";
    public final static String IMAGE_HEIGHT_TAG = "height";
    
    public final static String HELP_TAG = "help";
    public final static String HELP_INDEX_TAG = "index";
    
    public final static String OPERATIONS_TAG = "operations";
	
	public final static String OPERATION_TAG = "operation";
	public final static String OPERATION_ID_TAG = "operationId";
	public final static String OPERATION_TYPE_TAG = "type";
	/**
	 * The operation constants at this point and below repeat values defined earlier in the class.
	 * Keep each pair equal if either one is edited.
	 */
	public final static String OPERATION_CONFIRM_MSG_LABEL = "confirmMsgLabel";
	public final static String OPERATION_RIGHTS_RULE = "rightsRule";
	public final static String OPERATION_DECK_ID = "deckId";

	public final static String TOOLS_TAG = "tools";
	public final static String TOOL_TAG = "tool";

	public final static String ELEMENTS_TAG = "elements";
	public final static String ELEMENT_TAG = "element";
	
	public final static String VIEWS_TAG = "views";
	public final static String VIEW_TAG = "view";	
	public final static String VIEW_CONTROL_TAG = "viewcontrol";
	public final static String VIEW_TOPOLOGY_TAG = "topology";
	public final static String VISIBLE_LINKS_TAG = "visibleLinks";
	public final static String HIDDEN_LINKS_TAG = "hiddenLinks";
	public final static String LINK_TAG = "link";
	
	public final static String CAPABILITIES_TAG = "capabilities";
	public final static String CAPABILITY_TAG = "capability";

	public final static String RELATIONSHIPS_TAG = "relationships";	
	public final static String RELATIONSHIP_TAG = "relationship";
	
	public final static String SUPPORTED_INTERFACES_TAG = "supportedInterfaces";
	
	public final static String WEB_REQUEST_FILTER_TAG = "webRequestFilter";
	public final static String PROTOCOLS_TAG = "protocols";
	public final static String PROTOCOL_TAG = "protocol";
	public final static String URLS_TAG = "urls";
	public final static String URL_TAG = "url";

} // XMLConstants
