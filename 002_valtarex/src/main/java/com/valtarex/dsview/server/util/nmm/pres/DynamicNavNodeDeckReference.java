package com.valtarex.dsview.server.util.nmm.pres;

import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.lib.util.StringUtilities;

/**
 * Intra-Process class for associating a DB Bean with an NMM Deck. This version of the Deck Reference
 * links to the power report page instead of the unit properties page.
 */
public class DynamicNavNodeDeckReference extends DeckReference
{
	NmmAddOn m_nmm = null;

    /**
     * Create a new Deck Reference.
     */
    public DynamicNavNodeDeckReference()
    {
    	super();
    } // DynamicNavNodeDeckReference()

    /**
     * Create a new Deck Reference from an encoded form.
     * 
     * @param abEncoding
     *            the encoded Deck Reference
     */
    public DynamicNavNodeDeckReference( byte[] abEncoding )
    {
    	super(abEncoding);
    } // DynamicNavNodeDeckReference()

    @Override
    public String getUrlLink()
    {
        
        /* Compose the URL to retrieve the page*/        
    	StringBuffer szGenPageUrl = new StringBuffer();
    	
    	szGenPageUrl.append( "/dsview/protected/reports/power/show-gen-page.do?deck=" ) //$NON-NLS-1$
			        .append( StringUtilities.encodeAsBase64( toByteArray() ).replace('+', '[' ).replace('=', ']') );

        return szGenPageUrl.toString();
    }
    
    /**
     * "Gets" the NmmAddOn associated with this deck reference object
     * @return the NmmAddOn associated with this deck reference object
     * 
     */
    public NmmAddOn getNmm()
    {
    	return m_nmm;
    }
    
    /**
     * Associates an NmmAddOn with this deck reference object
     * @param nmm the associated NmmAddOn.
     */
    public void setNmmAddOn(NmmAddOn nmm)
    {
    	m_nmm = nmm;
    }

} // DynamicNavNodeDeckReference
