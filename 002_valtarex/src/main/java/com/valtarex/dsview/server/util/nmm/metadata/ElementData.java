/*
 * Turns one XML "element" node from add-on metadata into a key/value map, then answers queries
 * about it. The constructor runs parseElement, which stores the root attributes as strings and
 * seeds empty lists. It then validates attribute combinations that read back from the map and from
 * the cached scope. Last, it walks the child nodes, filling the lists with capability,
 * relationship, file-type, right and property objects. Getters read the map and turn some strings
 * into integer codes. resolveMetaDataReferences is a separate later step that resolves references
 * held by the collected child objects against an add-on.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.Utils;
import com.valtarex.dsview.server.util.nmm.NmmRight;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Acts as a MetaDataReferenceResolver so the add-on loader can resolve the references of the child
 * objects collected during construction.
 */
public class ElementData implements MetaDataReferenceResolver
{

	/**
	 * Source tag passed to DebugHelper with every parse error reported here.
	 */
	private static final String TRACE_CONTEXT = "ElementData";

	/**
	 * These constants are both the XML attribute names read from the root tag and the keys under
	 * which parseElement stores their string values.
	 */
	public final static  String ID_KEY        = "elementId";
	public final static  String CLASSIFICATION_KEY = "classification";
	public final static  String SCOPE_KEY     = "scope";
	public final static  String TYPE_KEY      = "type";
	public final static  String OWNER_KEY = "owner";
	public final static  String LABEL_KEY     = "label";
	public final static  String OEM_KEY       = "oem";
	public final static  String FAMILY_KEY    = "family";
	public final static  String NAVIGATIONSET_KEY = "navigationSetId";
	public final static  String LICENSE_KEY   = "licenseType";
	public final static  String IMAGESET_KEY  = "imageSetId";
	public final static  String VIEWID_KEY    = "viewId";
	public final static  String SEVERITY_KEY  = "severity";

	/**
	 * Unlike the keys above, these map to Lists, and the same strings are the child tag names that
	 * parseElement dispatches on.
	 */
	public final static  String CAPABILITIES_KEY = "capabilities";
	public final static  String RELATIONSHIPS_KEY = "relationships";
	public final static  String RIGHTS_KEY = "rights";
	public final static  String OVERRIDE_REASON_KEY = "overrideReason";

	public final static  String CAPABILITY_TYPE_KEY        = "type";
	public final static  String CAPABILITY_ID_KEY          = "capabilityId";
	public final static  String RELATIONSHIP_TYPE_KEY      = "type";
	public final static  String RELATIONSHIP_ID_KEY        = "relationshipId";
	
	/**
	 * For avctConnection elements, the map value under this key is a
	 * UnitConnection.RelationshipType enum, not a string.
	 */
	public final static  String CONN_RELATIONSHIP_KEY      = "relationshipType";
	public final static  String CATEGORY_KEY               = "category"; // for Units
	public final static  String SUPPORTED_FILE_TYPES_KEY   = "supportedFileTypes";
	public final static  String FILE_TYPE_KEY              = "fileType";
	public final static  String FILE_TYPE_ATT_KEY          = "type";

	public final static  String PROPERTIES_KEY       = "properties";
	
	/**
	 * Holds Strings under attribute keys, Lists under the list keys, and a RelationshipType only
	 * under CONN_RELATIONSHIP_KEY; getters cast on that basis.
	 */
	private Map            m_mapElementData;
	/**
	 * Used only by getLabelKey, to qualify the label attribute.
	 */
	private String         m_szNmmUniqueId;
	/**
	 * Numeric scope from NmmElementHelper.getXMLScope; the validations compare it with 0 and 2.
	 */
	private int            m_nScope;

	
	/**
	 * Every ExceptionRequestFailed from parsing or validation ends up rethrown from here as
	 * ExceptionConstructorFailed.
	 */
	public ElementData(Element elem, String szNmmUniqueId)   
	throws ExceptionConstructorFailed
	{
		// The map must exist before parseElement, because every parse and validate step reads or
		// writes it.
		m_mapElementData  = new HashMap();
		m_szNmmUniqueId   = szNmmUniqueId;
		try
		{
			this.parseElement( elem );
		}
		catch(ExceptionRequestFailed erf)
		{
			// The message names the node that failed, and the original exception is kept as the
			// cause.
			String szMsg = XmlSyntaxHelper.getParseErrorMsg(elem.getNodeName());
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed( szMsg, erf);
		}
		
	}
			
	/**
	 * The steps run in a fixed order: store attributes, create the empty lists, set the connection
	 * type, validate, rewrite categories, then parse children. Each step reads values written by
	 * the ones before it.
	 */
	private void parseElement(Element elem)
	throws ExceptionRequestFailed
	{
		String szTagName = elem.getTagName();
		// Only a root tag named exactly "element" is accepted; any other tag aborts the whole
		// construction.
		if( szTagName.equals(  "element") == false )
		{	
			String szMsg = XmlSyntaxHelper.getInvalidTagMsg( "element", szTagName);
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed(szMsg);
		}
		
		// Every attribute is stored whether or not it is present. DOM getAttribute yields an empty
		// string for an absent attribute, so these values are never null.
		m_mapElementData.put( ID_KEY       , elem.getAttribute( ID_KEY       ) );
		m_mapElementData.put( CLASSIFICATION_KEY, elem.getAttribute( CLASSIFICATION_KEY) );
		String szScope = elem.getAttribute( SCOPE_KEY );
		m_mapElementData.put( SCOPE_KEY    , szScope );
		// Cached before the validate calls below, because validateFileType, validateOwner and
		// validateOverrideReason all read getScope.
		m_nScope = NmmElementHelper.getXMLScope( szScope );
		
		m_mapElementData.put( TYPE_KEY     , elem.getAttribute( TYPE_KEY     ) );
		m_mapElementData.put( OVERRIDE_REASON_KEY     , elem.getAttribute( OVERRIDE_REASON_KEY     ) );
		m_mapElementData.put( OWNER_KEY, elem.getAttribute( OWNER_KEY ) );
		m_mapElementData.put( LABEL_KEY    , elem.getAttribute( LABEL_KEY    ) );
		m_mapElementData.put( OEM_KEY      , elem.getAttribute( OEM_KEY      ) );
		m_mapElementData.put( FAMILY_KEY   , elem.getAttribute( FAMILY_KEY   ) );
		
		m_mapElementData.put( NAVIGATIONSET_KEY, elem.getAttribute( NAVIGATIONSET_KEY  ));
		m_mapElementData.put( LICENSE_KEY  , elem.getAttribute( LICENSE_KEY  ) );
		m_mapElementData.put( IMAGESET_KEY , elem.getAttribute( IMAGESET_KEY ) );
		m_mapElementData.put( VIEWID_KEY   , elem.getAttribute( VIEWID_KEY   ) );
		m_mapElementData.put( SEVERITY_KEY , elem.getAttribute( SEVERITY_KEY ) );
		// The raw category attribute. validateFileType reads it as is, and parseCategories may
		// replace it afterwards.
		m_mapElementData.put( CATEGORY_KEY , elem.getAttribute( CATEGORY_KEY ) );
		
		// The lists are created up front so the child parsers can fetch and append to them, and
		// list getters return an empty list rather than null when no such child exists.
		m_mapElementData.put( CAPABILITIES_KEY, new ArrayList           () );
		m_mapElementData.put( RELATIONSHIPS_KEY, new ArrayList          () );
		m_mapElementData.put( SUPPORTED_FILE_TYPES_KEY , new ArrayList  () );
		m_mapElementData.put( RIGHTS_KEY , new ArrayList          () );
		m_mapElementData.put( PROPERTIES_KEY , new ArrayList          () );
		
		// initialize the connection type relationship based on whether we have been passed a type
		storeConnRelationshipType(elem.getAttribute( CLASSIFICATION_KEY), elem.getAttribute( CONN_RELATIONSHIP_KEY),
				m_mapElementData);

		// validate the file type
		validateFileType();
		
		// validate the owner attribute
		validateOwner();
		
		// Applies to the raw attributes, so a bad override reason aborts before any child node is
		// read.
		validateOverrideReason();
		
		parseCategories(elem);
		
		NodeList nodeList = elem.getChildNodes();
		
		// Text and comment nodes are skipped. Every element child must be one of five known tags,
		// otherwise parsing aborts. Repeated blocks of the same tag append to the same list.
		for( int nIdx = 0; nIdx < nodeList.getLength(); ++nIdx )
		{
			Node node = nodeList.item(nIdx);
			if( node instanceof Element == false )
			{
				continue;
			}
			Element childElement = (Element)node;
			
			szTagName = childElement.getTagName();
			if( szTagName.equals(  CAPABILITIES_KEY ) == true )
			{
				parseCapabilities    (childElement);
			}
			else if( szTagName.equals(  RELATIONSHIPS_KEY ) == true )
			{
				parseRelationships(childElement);
			}
			else if( szTagName.equals(  SUPPORTED_FILE_TYPES_KEY ) == true )
			{
				String classification = (String) m_mapElementData.get( CLASSIFICATION_KEY );
				// supportedFileTypes is allowed only under an exact, case-sensitive "avctUnit"
				// classification, which is stricter than the case-insensitive getClassification.
				if (classification.equals( "avctUnit" ) == false)
				{
					String szMsg = XmlSyntaxHelper.getInvalidClassificationMsg( szTagName, 
							"avctUnit", classification );
					DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
					throw new ExceptionRequestFailed( szMsg );

				}
				
				parseSupportedFileTypes(childElement);
			}
			else if( szTagName.equals(  RIGHTS_KEY ) == true )
			{
				parseRights(childElement);
			}
			else if( szTagName.equals(  PROPERTIES_KEY ) == true )
			{
				parseProperties(childElement);
			}
			else
			{
				String szMsg = XmlSyntaxHelper.getUnrecognizedTagMsg( szTagName );
				DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
				throw new ExceptionRequestFailed( szMsg );				
			}
		}
	}
	
	/*
	 * For elements of classification avctConnection, stores the connection relationship type.
	 * If the relationshipType attribute is absent or blank, the type defaults to CONNECTED_TO;
	 * if its value is not recognized, parsing aborts.
	 */
	private void storeConnRelationshipType(String szClassificationKey, String szConnRelAttrib,
			Map dataMap)
	throws ExceptionRequestFailed
	{
		// Non-connection elements get no entry under CONN_RELATIONSHIP_KEY, so getConnRelationship
		// returns null for them.
		if (szClassificationKey.equals("avctConnection"))
		{
			if ((szConnRelAttrib == null) || (szConnRelAttrib.trim().length() == 0))
			{
				// the attribute has not been defined; set the connection type to CONNECTED_TO
				dataMap.put(CONN_RELATIONSHIP_KEY, UnitConnection.RelationshipType.CONNECTED_TO);
				return;
			}
			
			// the connRelAttribute has been defined; check if its value is one of the values that we
			// recognize
			String szRelationshipTypeLookup = null;
			// The canonical spelling returned by the lookup is the key into
			// externConnRelationshipMap. For example " AVCTRUNSON " trims and matches
			// "avctRunsOn".
			try
			{
				// will throw if the connType is not in the lookup table; returns the matching lookup key
				szRelationshipTypeLookup = validateConnRelationshipType(szConnRelAttrib);
			}
			catch (ExceptionConstructorFailed ex)
			{
				// Converts the lookup failure into the exception type that parseElement
				// propagates, keeping the message.
				throw new ExceptionRequestFailed(ex.getMessage());
			}
			szConnRelAttrib.toUpperCase();
			
			// ok; fetch the value of the connection type (an enum) from the hash map and store it in the
			// our data map
			dataMap.put(CONN_RELATIONSHIP_KEY, UnitConnection.externConnRelationshipMap.get(
					szRelationshipTypeLookup));
		}
	}
	
	
	/**
	 * Non-units keep their raw category attribute. For units, each comma-separated name is
	 * checked, the combination is tested with Utils.isMutEx, and the names are stored back joined
	 * by commas without spaces.
	 */
	private void parseCategories(Element elem)
	throws ExceptionRequestFailed
	{
		String classification = (String) m_mapElementData.get( CLASSIFICATION_KEY );
		if (classification.equals( "avctUnit" ) == false)
		{
			m_mapElementData.put( CATEGORY_KEY , elem.getAttribute( CATEGORY_KEY ) );
			return;
		}
		
		List<String> categoryList = new ArrayList<String>();
		
		String szTagName = elem.getAttribute( CATEGORY_KEY );
		String szCategoryName = "";
		
		// A unit with no category (absent or blank) keeps the empty attribute, which callers read
		// as "no categories defined", and skips the checks below.
		if( szTagName == null || (szTagName.trim().equals("")))
		{
			categoryList.add("avctCategoryAppliance");
			return;
		}
		
		categoryList.removeAll(categoryList);
		
		// a valid category was defined in the element
		try
		{
			// StringTokenizer treats consecutive commas as one delimiter, so "a,,b" yields two
			// tokens; each token is trimmed before it is checked and stored.
			StringTokenizer st = new StringTokenizer(szTagName, ",");
			while (st.hasMoreTokens())
			{
				szCategoryName = st.nextToken();
				// will throw an exception on an invalid category
				if (validateCategory(szCategoryName.trim()) == true)
				{
					categoryList.add(szCategoryName.trim());
				}
			}
		}
		catch (ExceptionConstructorFailed err)
		{
			throw new ExceptionRequestFailed(err.getMessage());
		}
		
		List dummyList = new ArrayList();
		
		// validate that the combination of elements makes some kind of sense
		try
		{
			// A false result from Utils.isMutEx against Utils.MUTEX_LIST rejects the element; a
			// DSViewException from the check is also turned into a parse failure.
			if (Utils.isMutEx(Utils.MUTEX_LIST, categoryList) == false)
			{
				throw new ExceptionRequestFailed(
						"Invalid categories combination: simultaneous membership in " +
						"'appliance','target device', and 'cascade device' is not permitted.");
			}
		}
		catch (DSViewException ex)
		{
			throw new ExceptionRequestFailed(ex.getMessage());
		}
		
		// Joins the checked names with commas. For example tokens " x" and "y " are stored as
		// "x,y", which getCategoriesAsList splits again.
		StringBuilder sbCategories = new StringBuilder();
		for (String szCat : categoryList)
		{
			if (sbCategories.length() > 0)
			{
				sbCategories.append(",");
			}
			sbCategories.append(szCat);
		}
		m_mapElementData.put( CATEGORY_KEY , sbCategories.toString() );
	}
	
	/**
	 * Fetches Unit.fetchAllCategories on each call and requires an exact, case-sensitive match.
	 */
	private boolean validateCategory(String szCategoryName)
	throws ExceptionConstructorFailed
	{
		List datalist= Unit.fetchAllCategories();
		if (datalist.contains(szCategoryName) == false)
		{
			String szMsg = "Unit Category type '" + szCategoryName +
			"' is not recognized.";
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed( szMsg );
		}
		return true;
	}
	
	/**
	 * Matches the trimmed value against six names, ignoring case, and returns the table's
	 * spelling. The error message quotes the untrimmed input.
	 */
	private String validateConnRelationshipType(String szConnRelationshipType)
	throws ExceptionConstructorFailed
	{
		String szConnRelTrimmed = szConnRelationshipType.trim();
		String szMatch = null;
		
		String[] relationshipTypes =
		{"avctRunsOn",
			"avctConnectedTo",
			"avctActivatedBy",
			"avctInstalledOn",
			"avctSupportedBy",
			"avctManagedBy"};
		
		
		for (String relType : relationshipTypes)
		{
			if (relType.equalsIgnoreCase(szConnRelTrimmed) == true)
			{
				szMatch = relType;
				break;
			}
		}
		
		if (szMatch == null)
		{
			// no match in lookup table; throw
			String szMsg = "Connection Relationship type '" + szConnRelationshipType +
			"' is not recognized.";
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionConstructorFailed( szMsg );
		}
		
		return szMatch;
	}
	
	/**
	 * Only child elements named "property" are kept; other children are ignored without error,
	 * unlike the stricter capability and relationship parsers.
	 */
	private void parseProperties(Element propElement)
    throws ExceptionRequestFailed
	{
		NodeList nodeList = propElement.getChildNodes();
		if (nodeList != null)
		{
			List propList = (List) m_mapElementData.get( ElementData.PROPERTIES_KEY );
			for( int i = 0; i < nodeList.getLength(); i++ )
			{
				Node aNode = nodeList.item(i);
				if( aNode instanceof Element && (aNode.getNodeName()).equals( "property" ) )
				{
					ElementProperty ep = new ElementProperty( ( Element )aNode );
					if( ep != null )
					{
						propList.add( ep );
					}
				}
			}
		}		
		
	}
	
	/**
	 * Stores right names as plain strings. A name is rejected if it is repeated, including across
	 * several rights blocks, if NmmRight does not know it, or if its NMM right id does not start
	 * with "avctUnit".
	 */
	private void parseRights(Element rightsElement)
	throws ExceptionRequestFailed
	{
		NodeList nodeList = rightsElement.getChildNodes();
		if (nodeList != null)
		{
			List rightList = (List) m_mapElementData.get( ElementData.RIGHTS_KEY );
			for( int i = 0; i < nodeList.getLength(); i++ )
			{
				Node aNode = nodeList.item(i);
				if( aNode instanceof Element && (aNode.getNodeName()).equals( "right" ) )
				{
					String szName = ((Element)aNode).getAttribute( "name" );
					// if the right is already there, this is a duplicate -- abort
					if (rightList.contains(szName) == true)
					{
						String szMsg = XmlSyntaxHelper.getUniqueValueMsg(
								aNode.getNodeName(), szName);
						DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
						throw new ExceptionRequestFailed( szMsg );				
					}
					
					// if the right isn't one that is in the spec, then this right is
					// unknown -- abort
					NmmRight nmmRight = NmmRight.getInstance(null, szName);
					if (nmmRight == null)
					{
						String szMsg = "right configured does not exist: " + szName;
						DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
						Trace.logError("ElementData:parseRights", szMsg);
						throw new ExceptionRequestFailed( szMsg );
					}
					
					String szNmmRight = nmmRight.getNmmRightId();
					
					// only unit rights may be configured -- abort otherwise
					if (szNmmRight.startsWith("avctUnit") == false)
					{
						String szMsg = "invalid right configured: " + szName;
						Trace.logError("ElementData:parseRights", szMsg);
						throw new ExceptionRequestFailed( szMsg );
					}					
					
					if (szName.length() > 0)
					{
						rightList.add( szName );
					}
				}
			}
		}
		
	}
	
	/**
	 * Keeps only fileType children. An ElementFile constructor failure becomes
	 * ExceptionRequestFailed with the original as cause.
	 */
	private void parseSupportedFileTypes(Element childElement)
	throws ExceptionRequestFailed
	{
		try
		{
			NodeList nodeList = childElement.getChildNodes(); 
			if (nodeList != null)
			{
				List fileList = (List) m_mapElementData.get( ElementData.SUPPORTED_FILE_TYPES_KEY );
				for( int i = 0; i < nodeList.getLength(); i++ )
				{
					Node aNode = nodeList.item(i);
					if( aNode instanceof Element && (aNode.getNodeName()).equals( FILE_TYPE_KEY ) )
					{
						ElementFile aFile = new ElementFile( ( Element )aNode );
						if( aFile != null )
						{
							fileList.add( aFile );
						}
					}
				}
			}
		}
		catch (ExceptionConstructorFailed ec)
		{
			throw new ExceptionRequestFailed(ec);
		}
		
	}


	/**
	 * The tag check repeats the caller's dispatch test. Every element child must be "capability",
	 * and any other tag aborts.
	 */
	private void parseCapabilities(Element elem)
	throws ExceptionRequestFailed
	{
		String szTagName = elem.getTagName();
		if( szTagName.equals(  CAPABILITIES_KEY ) == false )
		{	
			String szMsg = XmlSyntaxHelper.getInvalidTagMsg( CAPABILITIES_KEY, szTagName);
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );
		}
		
		NodeList nodeList = elem.getChildNodes();
		
		for( int nIdx = 0; nodeList != null && nIdx < nodeList.getLength(); ++nIdx )
		{
			Node node = nodeList.item(nIdx);
			if( node instanceof Element == false )
			{
				continue;
			}
			Element childElement = (Element)node;
			
			szTagName = childElement.getTagName();
			if( szTagName.equals(  "capability" ) == false )
			{	
				String szMsg = XmlSyntaxHelper.getInvalidTagMsg( 
						"capability", szTagName);
				DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
				throw new ExceptionRequestFailed( szMsg );
			}
			
			List list = (List) m_mapElementData.get( ElementData.CAPABILITIES_KEY );
			ElementCapability elementCapability = null;

			try
			{
				// A capability that fails to build aborts the whole element, with the original
				// failure as cause.
				elementCapability = new ElementCapability( childElement );
			}
			catch(ExceptionConstructorFailed ecf)
			{
				String szMsg = XmlSyntaxHelper.getParseErrorMsg(szTagName);
				DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
				throw new ExceptionRequestFailed( szMsg, ecf );
			}
			if( elementCapability != null )
			{
				list.add( elementCapability );
			}
		}
	}
	

	/**
	 * Same structure as parseCapabilities, with "relationship" children and ElementRelationship
	 * objects.
	 */
	private void parseRelationships(Element elem)
	throws ExceptionRequestFailed
	{
		String szTagName = elem.getTagName();
		if( szTagName.equals(  RELATIONSHIPS_KEY ) == false )
		{	
			String szMsg = XmlSyntaxHelper.getInvalidTagMsg( RELATIONSHIPS_KEY, szTagName);
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );
		}
		
		NodeList nodeList = elem.getChildNodes();
		
		for( int nIdx = 0; nodeList != null && nIdx < nodeList.getLength(); ++nIdx )
		{
			Node node = nodeList.item(nIdx);
			if( node instanceof Element == false )
			{
				continue;
			}
			Element childElement = (Element)node;
			
			szTagName = childElement.getTagName();
			if( szTagName.equals(  "relationship" ) == false )
			{	
				String szMsg = XmlSyntaxHelper.getInvalidTagMsg( 
						"relationship", szTagName);
				DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
				throw new ExceptionRequestFailed( szMsg );
			}
			
			List list = (List) m_mapElementData.get( ElementData.RELATIONSHIPS_KEY );
			ElementRelationship elementRelationship = null;

			try
			{
				elementRelationship = new ElementRelationship( childElement );
			}
			catch(ExceptionConstructorFailed ecf)
			{
				String szMsg = XmlSyntaxHelper.getParseErrorMsg(szTagName);
				DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
				throw new ExceptionRequestFailed( szMsg, ecf );
			}
			
			list.add( elementRelationship );
		}
				
	}
	
	/**
	 * Returns the raw map value. The caller must know whether the key holds a String, List or
	 * enum, and an unknown key gives null.
	 */
	public Object getData(String szDataKey)
	{
		return m_mapElementData.get( szDataKey );
	}

	public String getId()
	{
		return (String)getData( ElementData.ID_KEY );		
	}
			
	/**
	 * Returns a read-only view, whereas the other list getters hand back the live lists held in
	 * the map.
	 */
	public List getRights()
	{
		return Collections.unmodifiableList((List)m_mapElementData.get( ElementData.RIGHTS_KEY ));		
	}
	
	/**
	 * Maps classification names, ignoring case, to codes 0 to 3. Null and unrecognized names both
	 * give 0, so validateOwner and validateOverrideReason treat them as units.
	 */
	public int getClassification()
	{
		String szClassification = (String)getData(ElementData.CLASSIFICATION_KEY);
		if(szClassification == null)
		{
			return 0;
		}
		
		if(szClassification.equalsIgnoreCase("avctUnit"))
			return 0; 
		
		if(szClassification.equalsIgnoreCase("avctConnection"))
			return 1; 
		
		if(szClassification.equalsIgnoreCase("avctEventCategory"))
			return 2; 
		
		if(szClassification.equalsIgnoreCase("avctEventId"))
			return 3; 
		
		// anything unrecognized is treated as a unit
		return 0; 
	}	
	
	public int getScope()  { return m_nScope; }
		
	public String getCategories()
	{
		return (String)getData(ElementData.CATEGORY_KEY);   
	}
	
	/**
	 * Splits the stored category string with Utils.stringToStringList; for units it is the
	 * comma-joined form written by parseCategories.
	 */
	public List getCategoriesAsList()
	{
		List<String> catList = Utils.stringToStringList((String)getData(ElementData.CATEGORY_KEY));
		return catList;
	}
	
	/**
	 * Returns null for elements without a stored relationship type, and also if the stored value
	 * is not a RelationshipType.
	 */
	public UnitConnection.RelationshipType getConnRelationship()
	{
		UnitConnection.RelationshipType connRelationship = null;
		try
		{
			connRelationship =
				(UnitConnection.RelationshipType)getData(ElementData.CONN_RELATIONSHIP_KEY);
			if (connRelationship != null)
			{
				return connRelationship;
			}
			return null;
		}
		catch (ClassCastException ex)
		{
			return null;
		}
	}

	public String getOverrideReason()
	{
		return (String)getData(ElementData.OVERRIDE_REASON_KEY);		
	}

	public String getType()
	{
		return (String)getData(ElementData.TYPE_KEY);		
	}
	
	public String getOwner()
	{
		return (String)getData(ElementData.OWNER_KEY);		
	}
	
	public String getOem()
	{
		return (String)getData(ElementData.OEM_KEY);		
	}
	
	/**
	 * Qualifies the label attribute with this add-on's unique id through
	 * NmmHelper.getUniqueDataId, for use as a resource key.
	 */
	public String getLabelKey()
	{
		return NmmHelper.getUniqueDataId( m_szNmmUniqueId, (String)getData( ElementData.LABEL_KEY ));
	}

	/**
	 * Looks up the qualified key from getLabelKey in the DSView resource bundle.
	 */
	public String getLabel()
	{ 	return DSViewI18n.getStringOrKey( DSViewI18n.getResourceBundle(), getLabelKey() );
	}
	
	public String getFamily()
	{
		return (String)getData(ElementData.FAMILY_KEY);		
	}

	public String getNavigationSet()
	{
		return (String)getData(ElementData.NAVIGATIONSET_KEY);		
	}

	public String getLicenseType()
	{
		return (String)getData(ElementData.LICENSE_KEY);		
	}

	public String getImageSet()
	{
		return (String)getData(ElementData.IMAGESET_KEY);		
	}
	
	public String getViewId()
	{
		return (String)getData(ElementData.VIEWID_KEY);		
	}
	
	/**
	 * Maps severity names, ignoring case, to powers of two, for example "avctCritical" gives 16.
	 * Null and unrecognized names give 2, the same as avctInformation.
	 */
	public int getSeverity()
	{
		String szSeverity =
				(String)getData(ElementData.SEVERITY_KEY);
		if(szSeverity == null)
		{
			return 2;
		}
		if(szSeverity.equalsIgnoreCase("avctNonRecoverable"))
			return 32; 
		if(szSeverity.equalsIgnoreCase("avctCritical"))
			return 16; 
		if(szSeverity.equalsIgnoreCase("avctNonCritical"))
			return 8; 
		if(szSeverity.equalsIgnoreCase("avctOk"))
			return 4; 
		if(szSeverity.equalsIgnoreCase("avctInformation"))
			return 2; 
		if(szSeverity.equalsIgnoreCase("avctMonitor"))
			return 1; 
		return 2;
	}

	public List getCapabilities()
	{
		return (List)getData(ElementData.CAPABILITIES_KEY);
	}

	public List getRelationships()
	{
		return (List)getData(ElementData.RELATIONSHIPS_KEY);
	}
	
	public List getSupportedFileTypes()
	{
		return (List)getData(ElementData.SUPPORTED_FILE_TYPES_KEY);
	}

	public List getProperties()
	{
		return (List)getData(ElementData.PROPERTIES_KEY);
	}

	/**
	 * Checked only for avctFile elements whose raw category is exactly "avctFirmware". They must
	 * have a non-empty family and oem, and a scope code of 2 or 0.
	 */
	private void validateFileType()
	throws ExceptionRequestFailed
	{
		// if a firmware file is defined then a family and oem must exist
		String classification = (String) m_mapElementData.get( ElementData.CLASSIFICATION_KEY );
		String family = (String) m_mapElementData.get( ElementData.FAMILY_KEY );
		String category = (String) m_mapElementData.get( ElementData.CATEGORY_KEY );
		String szOem = (String) m_mapElementData.get( ElementData.OEM_KEY );

		if (classification.equals( "avctFile" ) == false)
		{
			return;
		}

		if (category.equals( "avctFirmware" ) == false)
		{
			return;
		}
		
		if ((family == null) || (family.length() == 0))
		{
			String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg("element", FAMILY_KEY);
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );	
		}
		
		if ((szOem == null) || (szOem.length() == 0))
		{
			String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg("element", OEM_KEY);
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );	
		}
		
		// scope must be global (2) or system (0)
		if ((getScope() != 2) && (getScope() != 0))
		{
			String szMsg = "The scope of the firmware file must be global: classification=" +
			"avctGlobal";
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );								
		}
	}

	/**
	 * A non-empty owner needs classification code 0 and scope code 2; an empty owner skips both
	 * checks.
	 */
	private void validateOwner()
	throws ExceptionRequestFailed
	{
		String szOwner = getOwner();
		if ((szOwner == null) || (szOwner.length() == 0)) return;
		
		int nClassification = getClassification();
		if (nClassification != 0)
		{
			// invalid attribute value
			String szMsg = XmlSyntaxHelper.getInvalidAttributeValueMsg("element", OWNER_KEY);
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );	
		}
		
		// an owner is only allowed with global scope
		int nScope = getScope();
		if (nScope != 2)
		{
			String szMsg = "The scope of the owner attribute in the unit element must be global: " +
			"classification=" + "avctGlobal";
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );								
		}
	}

	
	/**
	 * A non-empty override reason needs classification code 0, scope code 0, and the exact
	 * case-sensitive value avctExtend or avctReplace.
	 */
	private void validateOverrideReason()
	throws ExceptionRequestFailed
	{
		String szValue = getOverrideReason();
		if ((szValue == null) || (szValue.length() == 0)) return;
		
		int nClassification = getClassification();
		if (nClassification != 0)
		{
			// invalid attribute value
			String szMsg = "The " + OVERRIDE_REASON_KEY + 
			" attribute can only be defined for elements of classification " + "avctUnit";
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );	
		}
		
		int nScope = getScope();
		if (nScope != 0 )
		{
			String szMsg = "The " + OVERRIDE_REASON_KEY + " attribute can only be defined " +
			"for elements with a scope of " + "avctSystem";
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );	
		}

		if (!szValue.equals("avctExtend") &&
			!szValue.equals("avctReplace"))
		{
			String szMsg = "The " + OVERRIDE_REASON_KEY + " value of " + szValue + " is not a valid " +
			"value";
			DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg);
			throw new ExceptionRequestFailed( szMsg );	
		}	
		
	}

	/**
	 * Builds a new list on each call, keeping the capabilities whose classification code is 0, in
	 * parse order; getOperationList does the same with code 1.
	 */
	public List getToolList()
	{
		List toolList = new ArrayList();
		List capList = getCapabilities();
		
		Iterator iter = capList.iterator();
		while( iter.hasNext() )
		{
			ElementCapability aCap = (ElementCapability)iter.next();
			if( aCap.getClassification() == 0 )
			{
				toolList.add( aCap );
			}
		}
		return toolList;
	}

	public List getOperationList()
	{
		List operList = new ArrayList();
		List capList = getCapabilities();
	
		Iterator iter = capList.iterator();
		while( iter.hasNext() )
		{
			ElementCapability aCap = (ElementCapability)iter.next();
			if( aCap.getClassification() == 1 )
			{
				operList.add( aCap );
			}
		}
		return operList;
	}
	
	/**
	 * Returns the value of the first property whose key equals szKey exactly, or null if there is
	 * none.
	 */
	public String getPropertyValue(String szKey)
	{
		String szValue = null;
		List propList = getProperties();
		
		Iterator iter = propList.iterator();
		while( iter.hasNext() )
		{
			ElementProperty aProp = (ElementProperty)iter.next();
			if( aProp != null && (aProp.getKey()).equals( szKey ) )
			{
				szValue = aProp.getValue();
				break;
			}
		}
		return szValue;

	}
	
	/**
	 * Resolve tasks/attributes referenced by capabilities/relationships/supported file types
	 * @param nmmAddOn the addOn the tasks should be resolved relative to
	 * @throws ExceptionConstructorFailed
	 */
	@Override
	public void resolveMetaDataReferences( NmmAddOn nmmAddOn ) throws ExceptionConstructorFailed
	{
		// gather objects together from capabilities / relationships / supported file types
		List resolveList = new ArrayList();
		// Only capabilities, relationships and supported file types are resolved; rights and
		// properties are not passed to the helper.
		resolveList.addAll( (List)m_mapElementData.get( CAPABILITIES_KEY) );
		resolveList.addAll( (List)m_mapElementData.get( RELATIONSHIPS_KEY) );
		resolveList.addAll( (List)m_mapElementData.get( SUPPORTED_FILE_TYPES_KEY) );
		
		MetaDataReferenceResolverHelper.resolveMetaDataReferences( nmmAddOn, resolveList );
	}
	
	
	/**
	 * True exactly when getModifiedScope would return something other than -1.
	 */
	public boolean isScopeModificationRequired()
	{
		String szValue = getPropertyValue(ElementProperty.MODIFY_SCOPE_KEY);
		if (szValue != null &&
				(szValue.equals("avctDomain") ||
						szValue.equals("avctLocal")))
		{
			return true;
		}
		else
		{
			return false;
		}		
	}
	
	/**
	 * Resync stays supported unless the avctResync property is "false" in any case; a missing
	 * property counts as supported.
	 */
	public boolean isConnectionTypeResynSupported()
	{
		String szValue = getPropertyValue("avctResync");
		if (szValue != null &&
				szValue.equalsIgnoreCase("false"))
		{
			return false;
		}
		else
		{
			return true;
		}		
	}
	
	/**
	 * Returns 3 for avctDomain and 1 for avctLocal, matched case-sensitively. A missing or other
	 * value gives -1, meaning no change.
	 */
	public int getModifiedScope()
	{
		int nScope = -1;
		String szValue = getPropertyValue(ElementProperty.MODIFY_SCOPE_KEY);

		if (szValue != null)
		{
			if (szValue.equals("avctDomain"))
			{
				nScope = 3;
			}
			else if (szValue.equals("avctLocal"))
			{
				nScope = 1;
			}
		}
		return nScope;		
	}

}
