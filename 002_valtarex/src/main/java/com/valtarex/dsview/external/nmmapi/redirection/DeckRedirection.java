package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Redirects to another Deck
 * 
 * 
 */
public class DeckRedirection extends Redirection {
	
	/** Deck ID */
	private final String m_szDeckId;

	/**
	 * Creates a new DeckRedirection object
	 * @param szDeckId the Deck ID
	 */
	public DeckRedirection(String szDeckId) {
		// Stored as given, with no check for null or an empty id.
		m_szDeckId = szDeckId;
	}

	/**
	 * Returns the Deck ID
	 * @return the Deck ID
	 */
	public final String getDeckId() {
		return m_szDeckId;
	}	
}
