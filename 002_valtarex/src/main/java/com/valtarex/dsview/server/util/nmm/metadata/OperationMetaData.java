/*
 * Reads one operation element's attributes into fields once, at construction, and exposes them
 * through getters that turn an empty attribute into null. The label and confirm-message values are
 * not returned as stored: they are keys that are combined with the NMM id and looked up in the
 * DSView resource bundle on each call. After the whole module is loaded, resolveMetaDataReferences
 * checks that any image set the operation names exists in the module's images data.
 */
package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

public class OperationMetaData implements MetaDataReferenceResolver
{
	private final String TRACE_CONTEXT = "OperationMetaData";
	private String	m_szLabel;
	private String	m_szOperationId;
	private String	m_szType;
	private String	m_szNmmId;
	private String	m_szImageId;
	private String 	m_szConfirmLabel;
	private String 	m_szRightsRule;
	private String	m_szDeckId;
	private int		m_nScope;
	
	/**
	 * DOM getAttribute returns an empty string, not null, for an absent attribute, so every string
	 * field is non-null. Only the scope conversion can fail, and its ExceptionRequestFailed is
	 * rewrapped as ExceptionConstructorFailed.
	 */
	public OperationMetaData( Element operationNode, String nmmId)throws ExceptionConstructorFailed
	{
		try
		{
			m_szNmmId = nmmId;
			m_szLabel = operationNode.getAttribute( "label" );
			m_szType = operationNode.getAttribute( "type" );
			m_nScope = NmmElementHelper.getXMLScope( operationNode.getAttribute( "scope" ) );
			m_szOperationId = operationNode.getAttribute( "operationId" );
			m_szImageId = operationNode.getAttribute( "imageSetId" );
			m_szConfirmLabel = operationNode.getAttribute( "confirmMsgLabel" );
			m_szRightsRule = operationNode.getAttribute( "rightsRule" );
			m_szDeckId = operationNode.getAttribute( "deckId" );
		}
		catch( ExceptionRequestFailed er )
		{
			throw new ExceptionConstructorFailed( er );
		}
	}
	
	public String getLabel()
	{
		// For example, a label "opLabel" under NMM id X is looked up under the key that
		// NmmHelper.getUniqueDataId builds from both values; an empty label returns null without
		// touching the bundle.
		return m_szLabel.length() > 0 ? DSViewI18n.getResourceBundle().getString( NmmHelper.getUniqueDataId( m_szNmmId, m_szLabel ) ) : null;
	}
	
	public String getId()
	{
		return m_szOperationId.length() == 0 ? null : m_szOperationId;
	}
	
	public String getType()
	{
		return m_szType.length() == 0 ? null : m_szType;
	}
	
	public int getScope()
	{
		return m_nScope;
	}
	
	public String getRightsRule()
	{
		return m_szRightsRule.length() == 0 ? null : m_szRightsRule;
	}
	
	public String getDeckId()
	{
		return m_szDeckId.length() == 0 ? null : m_szDeckId;
	}
	
	public String getImageSet()
	{
		return m_szImageId.length() == 0 ? null : m_szImageId;
	}
	
	public String getConfirmMsg()
	{
		return m_szConfirmLabel.length() > 0 ? DSViewI18n.getResourceBundle().getString( NmmHelper.getUniqueDataId( m_szNmmId, m_szConfirmLabel ) ) : null;
	}

	/**
	 * Runs after parsing, when the module's images data may already be present. It fails
	 * construction when an image set is named but the module has no images element or no entry for
	 * that id.
	 */
	@Override
	public void resolveMetaDataReferences( NmmAddOn nmmAddOn) throws ExceptionConstructorFailed 
	{
		//Make sure author defined image's used by this operation
    	String szImageSet = getImageSet();
    	if( szImageSet != null )
    	{
    		Images images = (Images)nmmAddOn.getXmlDataObject( "images" );
        	if( images == null )
        	{
        		String szMsg =  "An image set with " + "imageSetId" + 
        			"= " + szImageSet + "must define the following tag: " + "images";
        		DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
        		throw new ExceptionConstructorFailed( szMsg );
        	}
        	else
        	{
        		Object imageSet = images.getChildren( szImageSet );
        		if( imageSet == null )
        		{
            		String szMsg = "At least one image associated with " +  "imageSetId" + 
            			"= " + getImageSet() + "must be defined";
            		DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
            		throw new ExceptionConstructorFailed( szMsg );       			
        		}
        	}
    	}
	}
}
