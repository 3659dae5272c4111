package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.external.nmmapi.controller.DeckController;
import com.valtarex.dsview.external.nmmapi.redirection.Redirection;
import com.valtarex.dsview.server.util.nmm.metadata.DeckCardMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DeckMetaData;

import java.util.Map;

/************************************************
 * DeckExecutor
 *
 *    Interface used to creating deck card handlers.
 *
 ***********************************************/
public interface DeckExecutor
{
    /**
     * Metadata for the deck and the card that this executor handles.
     */
    public DeckMetaData getDeckMetaData();
    public DeckCardMetaData getCardMetaData();

    /*************************************************
     * Retrieves a map with parsed deck request
     * information. The map contains all information
     * that is provided in the metadata under the deck
     * element.
     ************************************************/
    public Map getDeckData();


    /*************************************************
     * Retrieves a map with parsed deck card request
     * information. The map contains all information
     * that is provided in the metadata under the
     * card element.
     ************************************************/
    public Map getCardData();


    /**************************************************
     * errors  A map containing all error that are going to
     * be filled in by the executor.
     **************************************************/
    public Map getErrors();

	 /*            Executes the deck board request.
	  */
	 public void execute();
	
     /**************************************************
      * Get the Redirection object.
      * @return the Redirection object
      **************************************************/
     public Redirection getRedirection();

     /**************************************************
      * Get the DeckController gathering the rendering data.
      **************************************************/
     public DeckController getDeckController();

     /**************************************************
      * Get the map containing all information for the
      * over view data that is going to be used
      * when generating the deck data.
      **************************************************/
     public Map getData();

     /* Retrieve the initial flag which indicates if the request
      * the first being issued. This is useful for deciding on
      * issuing changing values.
      */
     public boolean isInitialRequest();
}
