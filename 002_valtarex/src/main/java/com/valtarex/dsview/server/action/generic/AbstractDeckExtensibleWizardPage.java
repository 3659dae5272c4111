package com.valtarex.dsview.server.action.generic;

import com.valtarex.dsview.server.action.WizardActionForm;
import com.valtarex.dsview.server.action.WizardPage;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DeckExecutor;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PresentationFeatureInterface;
import com.valtarex.dsview.server.util.nmm.RedirectionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;

public abstract class AbstractDeckExtensibleWizardPage extends WizardPage {

	private static final String FRAG_START = "avctEntryForm";

	private static final String FRAG_END = "avctExitForm";
	
	private static final String CURRENT_NMM_KEY = "currentNmm";

	private static final String KEY_RESOURCES = "navResources";
	
	private static final String KEY_REDIRECT_URL = "redirectUrl";

	private static final String KEY_PARENT_LOCATION = "parentLocation";

	private static final String KEY_NMM = "nmm";

	private static final String KEY_META_FORM = "formMeta";

	private static final String KEY_DECK_REF = "deckRef";

	private static final String KEY_DECK_EXEC = "deckExec";

	private static final String KEY_CONTROL_TESTER = "controlTester";

	private static final String KEY_FORM_NAME = "genericPageForm";
	
	protected Boolean disableBackButton = false;

	public final String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
		// Handle multi-select values
		Enumeration enumer = request.getParameterNames();
		while (enumer.hasMoreElements()) {
			String szParamName = (String) enumer.nextElement();
			String[] szParamVals = request.getParameterValues(szParamName);
			// Only parameters with several values are copied into the form as lists; single values
			// are left for normal form population.
			if (szParamVals.length > 1) {
				waf.set(szParamName, Arrays.asList(szParamVals));
			}
		}
		// The deck data map is keyed both by add-on (its cached deck data) and by CURRENT_NMM_KEY
		// (the add-on whose deck is active), so one map carries state across requests.
		Map deckDataMap = getDeckDataMap(waf);
		List nmmList = getNmms(waf);
		DeckReference deckRef = getDeckReference(waf);
		//
		// Determine which transition we should be executing...
		String szControl = request.getParameter("wizardNavigation");
		// "wizardNavigation" takes precedence; "control" is only read when it is missing or empty.
		if (szControl == null || szControl.length() == 0) {
			szControl = request.getParameter("control");
		}
		szControl = szControl == null ? "" : szControl;
		//
		// Reverse the NMM order if we are going backwards
		if (szControl.equals("back")) {
			// The list returned by getNmms is reversed in place, so on "back" add-ons are walked
			// from last to first.
			Collections.reverse(nmmList);
		}
		DeckExecutor de = null;
		// Repeats while the move lands on a fragment boundary card in the direction of travel:
		// "next" onto the exit form or "back" onto the entry form means this add-on is finished,
		// so the next one in the list is resolved.
		do {
			// Resolve the deck executor
			de = getDeckExecutor(deckDataMap, nmmList, deckRef, waf, szControl, false);
			//
			if (de == null) {
				// With no add-on left to supply a deck, control falls back to the plain wizard
				// navigation; an empty control is treated as "next".
				return super.navigate(szControl.length() == 0 ? "next" : szControl,
				    request, waf, errors);
			}
			// Update the deck with the action data
			ActionDeckIntegrationHelper.updateDeckWithActionData(de, waf);
			// Execute the deck
			de.execute();
			// Store the deck data
			deckDataMap.put(deckDataMap.get(CURRENT_NMM_KEY), de.getDeckData());
			//
			// check to see if we need to transition
		} while ((szControl.equals("next") && de.getCardMetaData().getFormId()
		    .equals(FRAG_END)) ||
		    (szControl.equals("back") && de.getCardMetaData().getFormId()
		        .equals(FRAG_START)));
		//
		// Determine if the next and back links are required...
		// assuming we have a deck executor
		if (de != null) {
			request.setAttribute("hasNext", de.getCardMetaData()
			    .getChildTransition("next") != null);
			// If back button is enabled, the deck decides whether to display the button
			// Else, always disables the back button
			if (disableBackButton) {
				// When disableBackButton is set the deck's own back transition is ignored.
				request.setAttribute("hasBack", Boolean.valueOf("false"));
			}else {
				request.setAttribute("hasBack", de.getCardMetaData().getChildTransition("back") != null);
			}
		}
		//
		// check for a re-direction
		if (de.getRedirection() != null) {
			// Store the redirect on the request object
			try {
				String szUrl = RedirectionHelper.getUrl(de.getRedirection(),
				    (Unit) deckRef.getTarget(), (Unit) deckRef.getController(),
				    deckRef.getConnectionPath(), deckRef.getResources());
				if(null == szUrl)
				{
					DebugHelper.showErrorMsg(
						"AbstractDeckExtensibleWizardPage:action", 
						"Redirection Object Could Not Be Made Into a valid URL: " +
						de.getRedirection());
				}				
				// The URL is stored even when it is null, after the error has been logged.
				request.setAttribute(KEY_REDIRECT_URL, szUrl);
				// redirect
				request.setAttribute(
					KEY_REDIRECT_URL, RedirectionHelper.getUrl(de.getRedirection(),
							(Unit) deckRef.getTarget(), (Unit) deckRef.getController(),
							deckRef.getConnectionPath(), deckRef.getResources()));
			} catch (NmmOperationException noe) {
			}
			// A redirection ends the request here; the form, deck and errors are not placed on the
			// request.
			return null; // navigate
		}
		//
		// Store the deck information
		//
		// Store the ActionForm on the request object
		request.setAttribute(KEY_FORM_NAME, waf);
		// Add the current NMM
		request.setAttribute(
			KEY_NMM, deckDataMap.get(CURRENT_NMM_KEY));
		request.setAttribute(KEY_DECK_REF, deckRef);
		request.setAttribute(KEY_DECK_EXEC, de);
		//
		// Update the action with the deck information...
		request.setAttribute(KEY_META_FORM, de.getCardMetaData()
		    .getFormMetaData());
		((DeckExtensibleWizardActionForm)waf).resetDeckValues();
		ActionDeckIntegrationHelper.updateActionWithDeckData(request, waf,
		    deckRef, de,
		    request.getParameter("filter"), request.getParameter("sort"));
		//
		// Get the errors and update it...
		errors = (ActionErrors) request
		    .getAttribute("org.apache.struts.action.ERROR");
		// Deck errors are merged into the errors already stored under the Struts key, creating and
		// storing a new set when none exists.
		if (errors == null) {
			errors = new ActionErrors();
			request.setAttribute("org.apache.struts.action.ERROR", errors);
		}
		ActionDeckIntegrationHelper.updateActionWithDeckErrors(de
		    .getErrors(), errors);
		return null;
	}

	public final void init(HttpServletRequest request, WizardActionForm waf,
			ActionErrors errors) {
		// display wizard title
		request.setAttribute("wizardTitle", getWizardTitle(waf));
	}

	/**
	 * Navigation is driven entirely by action; this override always returns null.
	 */
	public final String navigate(String szNav, HttpServletRequest request,
			WizardActionForm waf, ActionErrors errors) {
		return null;
	}

	public final void validate(String szNav, HttpServletRequest request,
			WizardActionForm waf, ActionErrors errors) {
	}

	public final int getButtons(WizardActionForm waf) {
		return 0;
	}

	/**
	 * Walks the current add-on first, then every add-on in nmmList (the current one may appear
	 * twice), and returns the first deck executor that is not skipped. Returns null, and clears
	 * the current add-on, when none qualifies.
	 */
	private DeckExecutor getDeckExecutor(
		Map deckDataMap, List nmmList, DeckReference deckRef, 
		WizardActionForm waf, String szControl, boolean bIsInitialRequest) 
	{
		// Determine which fragment boundaries should be skipped
		boolean bSkipEntry = szControl.equals("back");
		// On "next" a deck sitting on the exit form belongs to the previous step, so it is
		// skipped; on "back" the same holds for the entry form.
		boolean bSkipExit  = szControl.equals("next");
		//
		// Find the current NMM stored in the deck data
		NmmAddOn nmm = (NmmAddOn) deckDataMap.get(CURRENT_NMM_KEY);
		// The current add-on goes first so a wizard already inside an add-on's deck resumes there.
		List newNmmList = new ArrayList();
		if (nmm != null)
			newNmmList.add(nmm);
		newNmmList.addAll(nmmList);
		//
		// Loop thru the NMM hierarchy
		Iterator iter = newNmmList.iterator();
		while (iter.hasNext())
		{
			nmm = (NmmAddOn) iter.next();
			// Obtain the presentation template
			PresentationFeatureInterface pfi = (PresentationFeatureInterface) nmm
			.getFeatureInterface("Presentation");
			if (pfi != null)
			{
				try
				{
					// Resolve a deck executor and execute the deck
					DeckExecutor de = pfi.getDeckExecutor((Unit) deckRef.getTarget(),
							(Unit) deckRef.getController(), deckRef.getConnectionPath(),
							deckRef.getResources(),
							deckRef.getDeckId(),
							// Request fragment data if this NMM already has cached data
							deckDataMap.containsKey(nmm) ? "avctFragment" : null,
							szControl, getAuxData(nmm, waf), bIsInitialRequest);
					//
					// If no deck exists store a blank hash and look for another deck provider...
					if (de == null)
					{
						// An empty map is cached so later calls ask this add-on for fragment data
						// rather than a fresh deck.
						deckDataMap.put(nmm, Collections.EMPTY_MAP);
					}
					else
					{
						boolean skipDeck = false;
						// Determine if we should move past this deck
						//
						// BACK COMMAND CHECK:
						if ((bSkipEntry && 
							de.getCardMetaData().getFormId().equals(FRAG_START)))
						{
							skipDeck = true;
						}
						//
						// EXIT COMMAND CHECK:
						if (bSkipExit && 
						    de.getCardMetaData().getFormId()
						        .equals(FRAG_END))
						{
							skipDeck = true;
						}
						//
						//
						if (!skipDeck) {
							// Store the current NMM for other incoming requests
							deckDataMap.put(CURRENT_NMM_KEY, nmm);
							// Cache the data for this NMM
							deckDataMap.put(nmm, de.getDeckData());
							// Without a transition, step off a fragment boundary card:
							// from the exit form go back, from the entry form go next
							if (szControl.length() == 0) {
								if (de.getCardMetaData().getFormId().equals(FRAG_END)) {
									// go back
									de = pfi.getDeckExecutor(
											(Unit) deckRef.getTarget(), (Unit) deckRef
													.getController(), deckRef.getConnectionPath(),
											deckRef.getResources(), deckRef.getDeckId(),
											deckDataMap.containsKey(nmm) ? "avctFragment" : null, "back", getAuxData(nmm, waf),
											false);
								}
								else if (de.getCardMetaData().getFormId().equals(FRAG_START)) {
									de = pfi.getDeckExecutor((Unit) deckRef
											.getTarget(), (Unit) deckRef.getController(), deckRef
											.getConnectionPath(), deckRef.getResources(), deckRef
											.getDeckId(), deckDataMap.containsKey(nmm) ? "avctFragment" : null, "next", getAuxData(nmm, waf), false);
								}
							}
							//
							// break out of loop
							return de;
						}
					}
				} catch (NmmOperationException noe) {
					// Store a blank hash and look for another deck provider...
					deckDataMap.put(nmm, Collections.EMPTY_MAP);
				}
			}
		}
		//
		// Remove the current NMM - we couldn't find anyone who could process
		deckDataMap.remove(CURRENT_NMM_KEY);
		return null;
	}

	public abstract Map getAuxData(NmmAddOn addon, WizardActionForm waf);

	public abstract String getWizardTitle(WizardActionForm waf);

	public abstract DeckReference getDeckReference(WizardActionForm waf);

	public abstract List getNmms(WizardActionForm waf);

	public abstract Map getDeckDataMap(WizardActionForm waf);
}
