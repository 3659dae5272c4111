package com.valtarex.dsview.server.util.nmm.metadata;

import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.logging.XmlSyntaxHelper;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.util.Iterator;

/*
 * This class is used to validate NMM addOn modules, based on criteria
 * that is specific to the NMM Common Framework.
 */
public class NmmValidateHelper 
{
    private static final String TRACE_CONTEXT = "NmmValidateHelper";

    /*
     * Constructor is private to prevent instantiation.
     */
    private NmmValidateHelper()
    {}

    /*
     * This method validates the specified NmmAddOn module, ensuring
     * that the controller classes of its decks can be found.
     * @param nmmAddOn the module to validate
     * @exception ExceptionConstructorFailed Thrown if the module fails validation
     */
    public static void validateAddOnNmm( NmmAddOn nmmAddOn )
    throws ExceptionConstructorFailed
    {
        // An instance is created because the validation methods are instance methods.
        NmmValidateHelper instance = new NmmValidateHelper();
        // Only deck controllers are checked here; validateIndentityImplementation is not called
        // from this method.
        instance.validateDeckCardController( nmmAddOn );
    }

    /* 
     * This method validates the identity.implementation setting of the NMM.
     * If the implementation value is defined, it must name a class that can be
     * loaded by the module's class loader and that implements NmmAddOnInterface.
     *  
     * @param nmmAddOn the module to validate
     * @exception ExceptionConstructorFailed Thrown if the module configuration fails validation
     */
    private void validateIndentityImplementation( NmmAddOn nmmAddOn )
    throws ExceptionConstructorFailed
    {
        // Validate the Identity information
        try
        {
            Identity identity = (Identity) nmmAddOn.getXmlDataObject(  "identity" );
            if( identity == null )
            {
                String szMsg = XmlSyntaxHelper.getMissingDataMsg( "identity" );
                DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
                throw new ExceptionConstructorFailed( szMsg );
            }

            String szImplementation = identity.getProperty(  "implementation" );
            // An empty implementation value means no class is required, and the check is skipped.
            if( szImplementation.length() > 0 )
            {
                // Class.forName returns a Class object, so the instanceof test is against the
                // Class itself, not an instance of the named class; the false flag loads it
                // without running static initializers.
                Object impObj = Class.forName( szImplementation, false, nmmAddOn.getClassLoader() );
                if( impObj == null || !(impObj instanceof NmmAddOnInterface) )
                {
                    String szMsg = XmlSyntaxHelper.getInvalidDataMsg( "implementation", szImplementation );
                    DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
                    throw new ExceptionConstructorFailed( szMsg );
                }
            }
        }
        catch( ClassNotFoundException ex )
        {
            // A class that cannot be found in the module's class loader turns into a construction
            // failure.
            String szMsg = "Unable to find class associated with attribute: implementationReason: " + ex.getMessage();
            DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
            throw new ExceptionConstructorFailed( szMsg );
        }
    }	
    
    /* 
     * This method validates the deck.controller setting of the NMM.
     * If the controller value is defined, it must be a string representing
     * a class that will be used as the controller for the specified deck.
     *  
     * @param nmmAddOn the module to validate
     * @exception ExceptionConstructorFailed Thrown if the module configuration fails validation
     */
    private void validateDeckCardController( NmmAddOn nmmAddOn )
    throws ExceptionConstructorFailed
    {
        // Validate the controller class of each deck
        try
        {
            // Throws NullPointerException if the module has no "decks" data object.
            DecksMetaData decks = (DecksMetaData)nmmAddOn.getXmlDataObject(  "decks" );
			for (Iterator iter = decks.getChildren().iterator(); iter.hasNext(); ) {
				DeckMetaData aDeck = (DeckMetaData) iter.next();
				String controller = aDeck.getController();
				// Decks with a null or empty controller are skipped; only named controllers have
				// to be loadable.
				if (controller != null && controller.length() > 0) {
					// Loads with the module's own class loader and without initializing the class,
					// so only its presence is checked.
					Object obj = Class.forName(controller, false, nmmAddOn.getClassLoader());
					if (obj == null) {
                    	String szMsg = "The deck with deckId= " + aDeck.getDeckId() + " has an invalid " +
                    		"controller: " + controller;
                    	DebugHelper.showErrorMsg(TRACE_CONTEXT, szMsg);
                    	throw new ExceptionConstructorFailed(szMsg);
					}
				}
			}
        }
        catch( ClassNotFoundException ex )
        {
            // Any missing controller class stops validation at the first failing deck.
            String szMsg = "Unable to find class associated with controller" +
            	".  Reason: " + ex.getMessage();
            DebugHelper.showErrorMsg( TRACE_CONTEXT, szMsg );
            throw new ExceptionConstructorFailed( szMsg );
        }
    }	    
}
