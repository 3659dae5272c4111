/*
 * Serves a Struts page that shows one card of a presentation deck for a dynamic navigation node.
 * init decodes the deck reference from the "deck" parameter and finds the add-on module that owns
 * the deck. It then builds a DeckExecutor for the requested card and control and stores all of
 * these as request attributes; when a step fails it sets forced-navigation attributes instead.
 * startAction calls completeAction only for submit operations. completeAction copies form data
 * into the executor, executes it and advances wizards, then either records a redirect URL or
 * publishes form metadata, the read-only flag, a control-access tester and errors. The request
 * attributes are the shared state: completeAction, processWizard and ControlTester read what init
 * and extractDeckReference stored, so init has to run first.
 */
package com.valtarex.dsview.server.action.generic;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.action.util.CustomizeViewIntegration;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.DeckExecutor;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PresentationFeatureInterface;
import com.valtarex.dsview.server.taglib.control.NavResource;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.dsview.server.util.nmm.Identity;
import com.valtarex.dsview.server.util.nmm.NmmRightsRule;
import com.valtarex.dsview.server.util.nmm.RedirectionHelper;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.dsview.server.util.nmm.metadata.ControlMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DeckCardMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DeckCardTransition;
import com.valtarex.dsview.server.util.nmm.metadata.DeckMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.DeckTransitionDestination;
import com.valtarex.dsview.server.util.nmm.metadata.DecksMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.FormMetaData;
import com.valtarex.dsview.server.util.nmm.metadata.FormPrompt;
import com.valtarex.dsview.server.util.nmm.metadata.FormSection;
import com.valtarex.dsview.server.util.nmm.metadata.FormTable;
import com.valtarex.dsview.server.util.nmm.pres.DeckReference;
import com.valtarex.dsview.server.util.nmm.pres.DynamicNavNodeDeckReference;
import com.valtarex.dsview.server.util.nmm.pres.info.PageConstants;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no instance fields; every piece of per-request state travels in request attributes named
 * by the KEY_ constants below.
 */
public class PresentationPageDynamicNavNodeGenericAction extends
        AbstractDSViewAction implements PageConstants
{
    /**
     * Names of the request attributes shared between init, completeAction, processWizard and
     * ControlTester; changing a value renames the attribute for every reader of the request.
     */
    private static final String KEY_RESOURCES = "navResources";
    private static final String KEY_PARENT_LOCATION = "parentLocation";
    private static final String KEY_NMM = "nmm";
    private static final String KEY_DECK_REF = "deckRef";
    private static final String KEY_DECK_EXEC = "deckExec";
    private static final String KEY_META_FORM = "formMeta";
    private static final String KEY_REDIRECT_URL = "redirectUrl";
    private static final String KEY_CONTROL_TESTER = "controlTester";
    private static final String KEY_FORCE_NAV_LOCATION = "forcedNavLocation";
    private static final String KEY_FORCE_NAV_TARGET = "forcedNavTarget";
    /**
     * Holds a Boolean written by init; processWizard unboxes it without a null check, so init must
     * have stored it before completeAction runs.
     */
    private static final String KEY_INITIAL_REQUEST = "initialRequest";

    /**
     * Builds the per-request state in a fixed order: flag, form fields, deck reference, module,
     * executor, then card-data inspection. Each failure returns early, leaving the later
     * attributes unset.
     */
    @Override
    public void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request,
            boolean bInitializeForm)
    {
        Trace.logInfo("PresentationPageGenericAction:initAction",
                "bInitializeForm=" + bInitializeForm + ", formBean: " + form);

        String szDeck = request.getParameter("deck");
        // A request without a "deck" parameter counts as the first visit to the page; the flag
        // goes to every getDeckExecutor call and is read again by processWizard.
        boolean bIsInitialRequest = (szDeck == null);
        request.setAttribute(KEY_INITIAL_REQUEST, new Boolean(
                bIsInitialRequest));

        // For parameters that are sent with multiple values
        // into an array, we need to copy them individually
        // into the fields of the form data object using a
        // collection

        PresentationPageGenericActionForm daf = (PresentationPageGenericActionForm) form;
        // Only parameters sent more than once are copied by hand, stored as a List; for example
        // "oids" sent as a and b becomes [a, b]. Single-valued parameters stay as the form already
        // holds them.
        for (Enumeration enumer = request.getParameterNames(); enumer
                    .hasMoreElements();)
        {

            String szParamName = (String) enumer.nextElement();
            String[] szParamVals = request.getParameterValues(szParamName);
            // getParameterValues returns an array for every name taken from getParameterNames, so
            // the length test does not need a null check.
            if (szParamVals.length > 1) daf.set(szParamName, Arrays
                    .asList(szParamVals));

        }

        // Runs before the deck lookup, so the operation attributes are present even when the deck
        // reference cannot be decoded.
        saveFormFieldsIntoRequest(mapping, daf, errors, request);

        DeckReference deckRef = getDeckReference(mapping, daf, errors,
                request);
        // A null reference means the deck parameter was absent, empty or undecodable; navigation
        // is forced to a location that does not exist, with a null target, and no module or
        // executor is stored.
        if (deckRef == null)
        {
            Trace.logError("PresentationPageGenericAction:init",
                    "Could Not Extract Deck Reference");
            request.setAttribute(KEY_FORCE_NAV_LOCATION,
                    "units.units.device._does_not_exist_");
            request.setAttribute(KEY_FORCE_NAV_TARGET, null);
            return;
        }

        NmmAddOn nmm = getPageNmm(deckRef, request);
        // getPageNmm has already set the forced-navigation attributes when the reference had
        // neither a controller nor a dynamic-node module. When a controller unit has no add-on
        // module holding the deck, null comes back without them.
        if (nmm == null) return;
        request.setAttribute(KEY_NMM, nmm);

        Identity ident = (Identity) nmm.getXmlDataObject("identity");
        ident.getProperty("uniqueId");

        String szCardId = (String) daf.get("cardId");
        String szControlId = (String) daf.get("controlId");
        // An empty controlId is treated like an absent one, so getDeckExecutor receives null
        // rather than "".
        if (szControlId != null && szControlId.length() == 0)
            szControlId = null;

        // The first attempt passes both the card and the control, letting the deck choose the next
        // card from the control.
        DeckExecutor dExec = getDeckExecutor(nmm, deckRef, szCardId,
                szControlId, bIsInitialRequest);

        // If an executor exists but sits on a different card than the form sent, it is rebuilt for
        // that card with no control id. For example, cardId "c2" with an executor on "c3" leads to
        // a second call with ("c2", null).
        if (dExec == null)
        {
            Trace.logError("PresentationPageGenericAction:init",
                    "No Deck Executor Could Be Formed");
            request.setAttribute(KEY_FORCE_NAV_LOCATION,
                    "units.units.device._does_not_exist_");
            request.setAttribute(KEY_FORCE_NAV_TARGET, deckRef.getTarget());
            return;
        }
        else if (szCardId != null
                && !dExec.getCardMetaData().getCardId().equals(szCardId))
            dExec = getDeckExecutor(nmm, deckRef, szCardId, null,
                    bIsInitialRequest);

        // Covers the rebuilt executor, which can also come back null.
        if (dExec == null)
        {
            Trace.logError("PresentationPageGenericAction:init",
                    "No Deck Executor Could Be Formed");
            request.setAttribute(KEY_FORCE_NAV_LOCATION,
                    "units.units.device._does_not_exist_");
            request.setAttribute(KEY_FORCE_NAV_TARGET, deckRef.getTarget());
            return;
        }
        // Stored for completeAction and processWizard, which may replace it with a later card's
        // executor.
        request.setAttribute(KEY_DECK_EXEC, dExec);

        // Both inspect the executor's current card and only set request attributes that the page
        // reads.
        processExitMacroOnForm(request, dExec);
        processCustomizeViewOnForm(request, dExec);
    }

    /**
     * Resolves the module in order: the controller unit's modules searched by deck id, then the
     * module carried by a DynamicNavNodeDeckReference, otherwise an error. The controller is cast
     * to Unit, so a controller of any other DbBean type throws ClassCastException.
     */
    private NmmAddOn getPageNmm(DeckReference deckRef, HttpServletRequest request)
    {
        NmmAddOn nmm = null;
        DbBean dbBean = deckRef.getController();
        if (dbBean != null)
        {
            nmm = getUnitNmm((Unit) dbBean, deckRef);
        }
        else if (deckRef instanceof DynamicNavNodeDeckReference)
        {
            nmm = ((DynamicNavNodeDeckReference) deckRef).getNmm();
        }
        else
        {
            // Only this branch records forced navigation, pointing at the reference's target.
            Trace.logError("PresentationPageGenericAction:init",
                    "No Controller Was Found for the Deck: "
                            + deckRef.getDeckId());
            request.setAttribute(KEY_FORCE_NAV_LOCATION,
                    "units.units.device._does_not_exist_");
            request.setAttribute(KEY_FORCE_NAV_TARGET, deckRef.getTarget());
            return nmm;
        }
        return nmm;
    }

    /**
     * Returns the first add-on module of the unit whose "decks" metadata has a child with the deck
     * id. Modules that are not NmmAddOn are skipped, and a null deck id or a unit with no modules
     * gives null.
     */
    private NmmAddOn getUnitNmm(Unit unit, DeckReference deckRef)
    {
        NmmAddOn nmm = null;
        String szDeckId = deckRef.getDeckId();
        if (szDeckId == null) return nmm;
        Nmm[] nmms = unit.getNmms();
        // The null test in the loop guard lets a unit without modules fall straight through to
        // null.
        for (int i = 0; nmms != null && i < nmms.length; i++)
        {
            Nmm aNmm = nmms[i];
            if (aNmm instanceof NmmAddOn)
            {
                DecksMetaData decks = (DecksMetaData) ((NmmAddOn) aNmm)
                        .getXmlDataObject("decks");
                DeckMetaData deck = decks.getChild(szDeckId);
                if (deck != null)
                {
                    nmm = (NmmAddOn) aNmm;
                    break;
                }
            }
        }
        return nmm;
    }

    /**
     * Called only from startAction on a submit, after init has stored the executor, deck reference
     * and module. It first pushes form values into the executor and executes it, then lets
     * processWizard swap the executor, and then either redirects or publishes the page data.
     */
    @Override
    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request)
    {
        PresentationPageGenericActionForm daf = (PresentationPageGenericActionForm) form;
        DeckExecutor de = (DeckExecutor) request.getAttribute(KEY_DECK_EXEC);
        DeckReference deckRef = (DeckReference) request
                .getAttribute(KEY_DECK_REF);
        FormMetaData formMeta = de.getCardMetaData().getFormMetaData();
        NmmAddOn nmm = (NmmAddOn) request.getAttribute(KEY_NMM);

        ActionDeckIntegrationHelper.updateDeckWithActionData(de, daf);
        de.execute();
        // processWizard can return a different executor when it skips the welcome card, so every
        // later step uses the returned one.
        de = processWizard(request, nmm, deckRef, de);

        // A redirection ends the method: form metadata, control state and deck errors are not
        // published, and startAction then forwards based on whatever errors already exist.
        if (de.getRedirection() != null)
        {
            try
            {
                String szUrl = RedirectionHelper.getUrl(de.getRedirection(),
                        (Unit) deckRef.getTarget(),
                        (Unit) deckRef.getController(),
                        deckRef.getConnectionPath(), deckRef.getResources());
                // A null URL is only reported through DebugHelper; it is still stored, so the
                // redirect attribute is then null.
                if (szUrl == null)
                {
                    DebugHelper.showErrorMsg(nmm,
                            "PresentationPageGenericAction:completeAction",
                            "Redirection Object Could Not Be Made Into a valid URL: "
                                    + de.getRedirection());
                }
                request.setAttribute(KEY_REDIRECT_URL, szUrl);
                return;
            }
            catch (NmmOperationException ex)
            {
                // Wraps the checked exception so it escapes the action as an unchecked one.
                throw new RuntimeException(ex);
            }
        }

        request.setAttribute(KEY_META_FORM, de.getCardMetaData()
                .getFormMetaData());
        // The deck classification decides whether the page can ever be editable, so it goes to
        // processControls with the current card.
        processControls(request, de.getDeckMetaData().getClassification(), de
                .getCardMetaData());
        // The form's filter and sort values pass through unchanged to the helper that fills the
        // action form from the deck.
        ActionDeckIntegrationHelper.updateActionWithDeckData(request, daf,
                deckRef, de, (String) daf.get("filter"),
                (String) daf.get("sort"));
        // Deck errors are copied into the Struts errors; startAction's errors.size() check counts
        // them.
        ActionDeckIntegrationHelper.updateActionWithDeckErrors(
                de.getErrors(), errors);

        // Runs last, so for a flexpage deck it replaces any redirect URL set earlier.
        processFlex(request, daf, de, deckRef);
    }

    /**
     * Supplies no read rule object; access here is tested per control through NmmRightsRule in
     * ControlTester and checkControlAccess.
     */
    @Override
    public RightsRule getReadRightsRule()
    {
        return null;
    }

    /**
     * Supplies no write rule object, as with the read rule.
     */
    @Override
    public RightsRule getWriteRightsRule()
    {
        return null;
    }

    /**
     * Only an action equal to Operation.SUBMIT_OPERATION does work. Success forwards to
     * "applianceOverview" when the source says so and to "submitOperation" otherwise; errors or
     * any other action return the input forward so the page renders again.
     */
    @Override
    public ActionForward startAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request)
    {
        PresentationPageGenericActionForm daf = (PresentationPageGenericActionForm) form;

        String szAction = (String) daf.get("action");
        if (szAction != null && szAction.equals(Operation.SUBMIT_OPERATION))
        {
            completeAction(mapping, daf, errors, request);
            // The errors at this point include the deck errors copied in completeAction.
            if (errors.size() == 0)
            {
                String szSource = (String) daf.get("source");
                if (szSource != null
                        && szSource.equals("applianceOverview"))
                {
                    return mapping.findForward("applianceOverview");
                }
                else
                {
                    return mapping.findForward("submitOperation");
                }
            }
        }
        return mapping.getInputForward();
    }

    /**
     * Sets the "readonly" attribute. Wizard, operation-wizard and operation-action decks are
     * always editable. Any other deck is editable only if an accessible "action" control exists on
     * the card or anywhere in its form tree; for example, a deck whose only action control fails
     * its rights rule is read-only.
     */
    private void processControls(HttpServletRequest request, String szDeckClass,
            DeckCardMetaData card)
    {
        // The tester keeps the request and reads the module and deck reference only when asked, so
        // the page can query controls later.
        ControlTester ct = new ControlTester(request);
        request.setAttribute(KEY_CONTROL_TESTER, ct);

        boolean bReadOnly = true;

        if (szDeckClass.equals("wizard")
                || szDeckClass.equals("operationWizard")
                || szDeckClass.equals("operationAction"))
        {
            bReadOnly = false;
        }
        if (bReadOnly)
        {
            Collection coll = card.getChildControls();
            if (coll != null)
            {
                // The && bReadOnly in the guard stops the scan at the first accessible action
                // control.
                for (Iterator iter = coll.iterator(); iter.hasNext()
                        && bReadOnly;)
                {
                    ControlMetaData cmd = (ControlMetaData) iter.next();
                    if (cmd.getClassification().equals("action")
                            && ct.isControlAccessible(cmd)) bReadOnly = false;
                }
            }
        }
        if (bReadOnly)
        {
            FormMetaData form = card.getFormMetaData();
            // The form tree is searched only when the card-level controls found nothing;
            // processFormControls returns true for a null child list.
            bReadOnly = processFormControls(ct, form.getChildren());
        }

        request.setAttribute("readonly", new Boolean(
                bReadOnly));
    }

    /**
     * Applies only to "flexpage" decks: it builds the plugin page URL and stores it as the
     * redirect URL. The "_deck_data_flashvars" value must be present, because a null value throws
     * at the first replace.
     */
    private void processFlex(HttpServletRequest request,
                             PresentationPageGenericActionForm daf, DeckExecutor de, DeckReference deckRef)
    {
        if (de.getDeckMetaData().getClassification().equals("flexpage"))
        {
            String host = request.getServerName();
            int port = request.getServerPort();

            String fvars = (String) daf.get("_deck_data_flashvars");
            // Escaping "=" and "&" keeps all the variables inside the single FlashVars parameter;
            // "a=1&b=2" becomes "a%3D1%26b%3D2", and "%26" is appended before host. The value
            // "none" means no extra variables.
            fvars = fvars.replace("=", "%3D");
            fvars = fvars.replace("&", "%26");
            String addVars = (!fvars.equals("none")) ? (fvars + "%26") : ("");

            StringBuffer buf = new StringBuffer();
            buf.append("/dsview/protected/flex/flex-page-plugin.do?title=");
            Object objTitle = daf.get("_deck_data_title");
            String szEncodedTitle = "";
            // The title is URL-encoded as UTF-8; if the title is null the error is logged and an
            // empty title is used.
            try
            {
                szEncodedTitle = URLEncoder.encode(objTitle.toString(),"UTF-8");
            }
            catch (NullPointerException npe)
            {
                Trace.logError("PresentationPageGenericAction:processFlex", "Null pointer exception while encoding report title", npe);
            }
            catch (UnsupportedEncodingException uee)
            {
                Trace.logError("PresentationPageGenericAction:processFlex", "Encoding exception while encoding report title", uee);
            }
            buf.append(szEncodedTitle);
            buf.append("&movie=");
            // Movie and plugin values are appended as they are, without encoding, and a null value
            // appears as the text "null".
            buf.append(daf.get("_deck_data_movie"));
            buf.append("&plugin=");
            buf.append(daf.get("_deck_data_plugin"));
            buf.append("&FlashVars=");
            buf.append(addVars);
            // The host and port of the incoming request are always added, already escaped, so the
            // result ends with "host%3D<name>%26port%3D<port>".
            buf.append("host%3D");
            buf.append(host);
            buf.append("%26port%3D");
            buf.append(String.valueOf(port));
            request.setAttribute(KEY_REDIRECT_URL, buf.toString());
        }
    }

    /**
     * Returns true when there is no control id, and for next/back on wizard decks. Otherwise it
     * looks the control up on the card and then in the form tree: an unknown id gives false, and a
     * found control is tested with its rights rule for the thread user against the target unit.
     */
    private boolean checkControlAccess(NmmAddOn nmm, String szDeckClass,
            DeckCardMetaData card, Unit target, String szControlId)
    {
        if (szControlId == null) return true;

        if ((szDeckClass.equals("wizard") || szDeckClass
                .equals("operationWizard"))
                && (szControlId.equals("next") || szControlId.equals("back")))
        {
            return true;
        }

        ControlMetaData control = card.getChildControl(szControlId);

        if (control == null)
        {
            // Searches the form tree with the LinkedList used as a stack (removeLast), so nested
            // sections, tables and prompts are visited without recursion. The outer loop stops
            // once a collection yields a match, and within one collection a later match replaces
            // an earlier one.
            LinkedList searchLists = new LinkedList();
            searchLists.add(card.getFormMetaData().getChildren());

            while (control == null && !searchLists.isEmpty())
            {
                Collection coll = (Collection) searchLists.removeLast();
                if (coll != null)
                {
                    for (Iterator iter = coll.iterator(); iter.hasNext();)
                    {
                        Object obj = iter.next();
                        if (obj instanceof FormSection)
                        {
                            searchLists.add(((FormSection) obj).getChildren());
                        }
                        else if (obj instanceof FormTable)
                        {
                            searchLists.add(((FormTable) obj)
                                    .getChildControls());
                        }
                        else if (obj instanceof FormPrompt)
                        {
                            searchLists.add(((FormPrompt) obj).getChildren());
                        }
                        else if (obj instanceof ControlMetaData)
                        {
                            String szCurControlId = ((ControlMetaData) obj)
                                    .getId();
                            if (szCurControlId != null
                                    && szCurControlId.equals(szControlId))
                            {
                                control = (ControlMetaData) obj;
                            }
                        }
                    }
                }
            }
        }
        // A control id found neither on the card nor in the form is refused.
        if (control == null) return false;

        return new NmmRightsRule(nmm, control.getRightsRule()).test(User
                .getThreadUser(), target);
    }

    /*
     * Returns true if page should be read only
     */
    private boolean processFormControls(ControlTester ct, Collection formObjects)
    {
        // Returns false at the first accessible "action" control; a null collection counts as
        // read-only.
        if (formObjects == null) return true;

        for (Iterator iter = formObjects.iterator(); iter.hasNext();)
        {
            Object obj = iter.next();
            if (obj instanceof FormSection)
            {
                // Sections and prompts are searched recursively, and any accessible action control
                // inside them makes the whole page editable.
                if (!processFormControls(ct, ((FormSection) obj).getChildren()))
                    return false;
            }
            else if (obj instanceof FormTable)
            {
                // Only the direct controls of a table are checked; getChildControls must not be
                // null here, since there is no check as there is for the top-level list.
                for (Iterator iter2 = ((FormTable) obj).getChildControls()
                        .iterator(); iter2.hasNext();)
                {
                    ControlMetaData cmd = (ControlMetaData) iter2.next();
                    if (cmd.getClassification().equals("action")
                            && ct.isControlAccessible(cmd)) return false;
                }
            }
            else if (obj instanceof FormPrompt)
            {
                if (!processFormControls(ct, ((FormPrompt) obj).getChildren()))
                    return false;
            }
            else if (obj instanceof ControlMetaData)
            {
                if (((ControlMetaData) obj).getClassification().equals(
                        "action")
                        && ct.isControlAccessible((ControlMetaData) obj))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies only to "wizard" and "operationWizard" decks and returns other executors unchanged.
     * It may skip the default (welcome) card, then sets hasNext, hasBack and, for operation
     * wizards, hasSubmit from the current card's transitions.
     */
    private DeckExecutor processWizard(HttpServletRequest request, Nmm nmm,
            DeckReference deckRef, DeckExecutor de)
    {
        boolean bInitialRequest = ((Boolean) request
                .getAttribute(KEY_INITIAL_REQUEST)).booleanValue();

        boolean bIsWizard = de.getDeckMetaData().getClassification().equals(
                "wizard");
        boolean bIsOperationWizard = de.getDeckMetaData().getClassification()
                .equals("operationWizard");
        if (!bIsWizard && !bIsOperationWizard) return de;

        DeckCardMetaData cmd = de.getCardMetaData();

        boolean bSkip = false;
        // The user's own "profile" settings (owner and target both the thread user) decide
        // skipping; a missing setting or an SQLException leaves bSkip false.
        try
        {
            User u = User.getThreadUser();
            Settings set = Settings.findByOwnerAndTargetAndName(u, u,
                    "profile");
            if (set != null)
            {
                bSkip = set.getProperty("skipWelcomePages", "false")
                        .equalsIgnoreCase("true");
            }
        }
        catch (SQLException sqle)
        {
        }

        // On the default card with skipping on, the wizard moves on as if "next" were pressed. The
        // new executor is stored back in the request and executed here, because completeAction's
        // execute ran on the old one.
        if (cmd.isDefault() && bSkip)
        {
            DeckExecutor deNext = getDeckExecutor(nmm, deckRef, cmd.getCardId(),
                    "next", bInitialRequest);
            if (deNext != null)
            {
                de = deNext;
                request.setAttribute(KEY_DECK_EXEC, de);
                de.execute();
                cmd = de.getCardMetaData();
            }
        }

        boolean bHasNext = false;
        boolean bHasBack = false;

        Collection coll = cmd.getChildTransitions();
        if (coll != null)
        {
            for (Iterator iter = coll.iterator(); iter.hasNext();)
            {
                DeckCardTransition dct = (DeckCardTransition) iter.next();
                // Every transition must have a non-null control id; "next" enables the Next button
                // whatever its destinations.
                if (dct.getControlId().equals("next"))
                {
                    bHasNext = true;
                }
                else if (dct.getControlId().equals("back"))
                {
                    // When welcome pages are skipped, Back is hidden if its only destination is
                    // the default card. For example, one destination equal to the default card id
                    // gives false, while two destinations give true.
                    if (bSkip)
                    {
                        String szDefaultCard = de.getDeckMetaData()
                                .getDefaultCard().getCardId();
                        Collection children = dct.getChildren();
                        bHasBack = children.size() != 1
                                || !((DeckTransitionDestination) children
                                        .iterator().next()).getCardId().equals(
                                        szDefaultCard);
                    }
                    else
                    {
                        bHasBack = true;
                    }
                }
            }
        }

        request.setAttribute("hasNext", new Boolean(bHasNext));
        request.setAttribute("hasBack", new Boolean(bHasBack));
        if (bIsOperationWizard)
        {
            // hasSubmit is false only on the card whose id is "failed".
            boolean bHasSubmit = !cmd.getCardId().equals("failed");
            request.setAttribute("hasSubmit", new Boolean(
                    bHasSubmit));
        }
        return de;
    }

    /**
     * Returns null for an absent or empty "deck" value; otherwise returns whatever
     * extractDeckReference yields, which is null on decoding failure.
     */
    public DeckReference getDeckReference(ActionMapping mapping,
            ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        PresentationPageGenericActionForm daf = (PresentationPageGenericActionForm) form;
        DeckReference deckRef = null;
        String szDeck = (String) daf.get("deck");
        if (szDeck != null && szDeck.length() > 0)
            deckRef = extractDeckReference(request, szDeck);
        return deckRef;
    }

    /**
     * Runs only when "op" is non-empty. Missing source, oids and view values become "" so the page
     * always receives strings, and the operation's display name comes from
     * Operation.getDisplayName.
     */
    public void saveFormFieldsIntoRequest(ActionMapping mapping,
            ActionForm form, ActionErrors errors, HttpServletRequest request)
    {
        PresentationPageGenericActionForm daf = (PresentationPageGenericActionForm) form;

        String szOperation = (String) daf.get("op");
        if (szOperation != null
                && (szOperation.length() > 0))
        {
            String szSource = (String) daf.get("source");
            request.setAttribute("sourcePage", szSource != null ? szSource : "");

            String szOids = (String) daf.get("oids");
            request.setAttribute("selectedOids", szOids != null ? szOids : "");

            String szView = (String) daf.get("view");
            request.setAttribute("selectedView", szView != null ? szView : "");

            request.setAttribute("selectedOperation",
                    szOperation);
            request.setAttribute("selectedOperationName",
                    Operation.getDisplayName(szOperation));
        }
    }

    /**
     * Tests the initial deck data to determine if a EXIT_MACRO is present. If
     * not, nothing will happen. If so, we will use a slightly different user
     * interface for that property.
     * 
     * @param request
     * @param dExec
     */
    private void processExitMacroOnForm(HttpServletRequest request,
            DeckExecutor dExec)
    {
        // Checks each key of the card data against a same-named descendant of the form; any
        // FormPrompt classified "exitMacro" sets containsMacroEditor to "true". Otherwise the
        // attribute is left unset rather than set to false.
        FormMetaData formMeta = dExec.getCardMetaData().getFormMetaData();
        Map mapCardData = dExec.getCardData();
        for (Iterator iter = mapCardData.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry me = (Map.Entry) iter.next();
            String szRawPropName = (String) me.getKey();
            String szProp = "_deck_data_" + szRawPropName;

            Object obj = formMeta.getDescendant(szRawPropName);
            if (obj instanceof FormPrompt)
            {
                FormPrompt fp = (FormPrompt) obj;
                if (fp.getClassification().equals("exitMacro"))
                {
                    request.setAttribute("containsMacroEditor", "true");
                }
            }
        }
    }

    /**
     * Tests the initial deck data to determine if a CUSTOMIZE_VIEW is present.
     * If not, nothing will happen. If so, we will use a slightly different user
     * interface for that property.
     * 
     * @param request
     * @param dExec
     */
    private void processCustomizeViewOnForm(HttpServletRequest request,
            DeckExecutor dExec)
    {
        /*
         * Initialize the request attribute to false.
         */
        request.setAttribute("customizeViewExists", Boolean.FALSE);

        /*
         * Perform processing of the Customize View to initialize the request
         * properly.
         */
        CustomizeViewIntegration cvi = new CustomizeViewIntegration();
        // A null table means the card has no customize-view table, and the attribute stays FALSE.
        FormTable formTable = cvi.getTableWithCustomizeView(dExec);

        if (formTable != null)
        {
            Map mapCustomAttributes = cvi.getCustomizeViewAttributes(dExec,
                    formTable);
            // Migration runs before initialization, and the headers and name are read afterwards
            // from the same attribute map, so this order has to be kept.
            cvi.migrateExistingCustomizeViews(mapCustomAttributes, dExec);
            cvi.initializeCustomizeViewAttributes(mapCustomAttributes, dExec);

            /*
             * Customize View is present that means we need to indicate that the
             * request contains a customize view
             */
            request.setAttribute("customizeViewExists", Boolean.TRUE);

            String szColumnHeaders = cvi.getInitialColumnHeaders(
                    mapCustomAttributes, dExec);
            request.setAttribute("initialColumnHeaders", szColumnHeaders);

            String szCustomizeViewName = cvi.getCustomizeViewName(mapCustomAttributes);
            request.setAttribute("customizeViewName", szCustomizeViewName);

            ActionUtils.getCustomView(mapCustomAttributes);
        }
    }

    private DeckReference extractDeckReference(HttpServletRequest request,
            String szEncDeck)
    {
        try
        {
            // The deck reference is Base64 with '=' sent as ']' and '+' sent as '['
            DynamicNavNodeDeckReference deckRef = new DynamicNavNodeDeckReference(
                    StringUtilities.decodeBase64(szEncDeck.replace(
                            ']', '=').replace(
                            '[', '+')));
            // Stored as soon as it is decoded; completeAction, getPageNmm's caller and
            // ControlTester read it from the request.
            request.setAttribute(KEY_DECK_REF, deckRef);

            // Each resource is a String[] whose entries 0 and 1 go to NavResource and whose entry
            // 2 is a deck id. Entry i gets a parent reference holding the first i resources, which
            // builds a breadcrumb chain: three resources give parents with 0, 1 and 2 preceding
            // resources.
            List res = deckRef.getResources();
            if (res != null && (!res.isEmpty()))
            {
                List navResources = new ArrayList();
                String szTarget = ((Unit) deckRef.getTarget()).getName();
                int nIdx = 0;
                DeckReference parentDeckRef = null;
                for (Iterator iter = res.iterator(); iter.hasNext();)
                {
                    String[] deckRes = (String[]) iter.next();

                    parentDeckRef = new DeckReference();
                    parentDeckRef.setConnectionPath(deckRef.getConnectionPath());
                    parentDeckRef.setTarget(deckRef.getTarget());
                    parentDeckRef.setController(deckRef.getController());
                    parentDeckRef.setDeckId(deckRes[2]);
                    parentDeckRef.setResources(res.subList(0, nIdx));

                    navResources.add(new NavResource(parentDeckRef, deckRes[0],
                            deckRes[1], false));
                    nIdx++;
                }
                request.setAttribute(KEY_RESOURCES, navResources);
                // The parent location is the link of the last parent built, the one holding all
                // earlier resources.
                if (parentDeckRef != null) request.setAttribute(
                        KEY_PARENT_LOCATION, parentDeckRef.getUrlLink());
            }
            // Every decoded reference carries the module from getPowerPlugin, which may be null;
            // getPageNmm uses it only when the reference has no controller.
            deckRef.setNmmAddOn(getPowerPlugin());
            return deckRef;
        }
        catch (ExceptionInvalidArgument eia)
        {
            // Either exception means the text did not decode into a reference; it is logged and
            // null is returned, which makes init force navigation.
            Trace.logError("PresentationPageGenericAction:extractDeckReference",
                    "Could Not Extract Deck Reference", eia);
        }
        catch (IllegalArgumentException iae)
        {
            Trace.logError("PresentationPageGenericAction:extractDeckReference",
                    "Could Not Extract Deck Reference", iae);
        }
        return null;
    }

    /**
     * Returns null when the module offers no "Presentation" feature interface or when building the
     * executor throws NmmOperationException. Target and controller are cast to Unit.
     */
    private DeckExecutor getDeckExecutor(Nmm nmm, DeckReference deckRef,
            String szCardId, String szControlId, boolean bInitialRequest)
    {
        PresentationFeatureInterface pfi = (PresentationFeatureInterface) nmm
                .getFeatureInterface("Presentation");
        if (pfi != null)
        {
            try
            {
                return pfi.getDeckExecutor((Unit) deckRef.getTarget(),
                        (Unit) deckRef.getController(), deckRef
                                .getConnectionPath(), deckRef.getResources(),
                        deckRef.getDeckId(), szCardId, szControlId, null,
                        bInitialRequest);
            }
            catch (NmmOperationException noe)
            {
                Trace.logError(
                        "PresentationPageGenericAction:getDeckExecutor",
                        "Could Not Obtain Deck Executor", noe);
            }
        }
        return null;
    }

    /*
     * Used in JSP to determine if the controls at hand should be a
     * read-write context or a read-only context.
     */
    public static class ControlTester
    {
        /**
         * Attributes are read when a method is called, not at construction, so values stored later
         * in the request are seen. The private constructor means only this class creates testers.
         */
        private HttpServletRequest m_request;

        private ControlTester(HttpServletRequest request)
        {
            m_request = request;
        }

        /**
         * Needs the deck reference in the request. A "deck" control is tested with the rights rule
         * of the deck it points to and is refused if that deck's metadata is missing. An "action"
         * control uses its own rule, and any other classification is refused.
         */
        public boolean isControlAccessible(ControlMetaData cmd)
        {
            NmmAddOn nmm = (NmmAddOn) m_request.getAttribute(KEY_NMM);
            DeckReference deckRef = (DeckReference) m_request
                    .getAttribute(KEY_DECK_REF);
            Unit unit = (Unit) deckRef.getTarget();
            String szClass = cmd.getClassification();
            if (szClass.equals("deck"))
            {
                DeckMetaData dmd = cmd.getDeckMetaData();
                if (dmd == null) return false;
                return new NmmRightsRule(nmm, dmd.getRightsRule()).test(User
                        .getThreadUser(), unit);
            }
            else if (szClass.equals("action"))
            {
                return new NmmRightsRule(nmm, cmd.getRightsRule()).test(User
                        .getThreadUser(), unit);
            }
            else
            {
                return false;
            }
        }

        /**
         * Gives the page a Map whose get wraps the key in "${...}" and evaluates it against the
         * request attributes. For example, key "ctrl" evaluates ${ctrl}, which must yield a
         * ControlMetaData. entrySet is empty, so only get is meaningful; size and iteration show
         * nothing.
         */
        public Map getAccessible()
        {
            return new AbstractMap()
            {
                public Object get(Object key)
                {
                    ControlMetaData cmd = (ControlMetaData) ELEvaluator
                            .evaluate(
                                    "${" + (key) + "}",
                                    new AttributeMap(ControlTester.this.m_request));
                    return isControlAccessible(cmd);
                }

                public Set entrySet()
                {
                    return Collections.EMPTY_SET; 
                }                
            };
        }
    }

    /*
     * Maps the request attributes to a Map object
     */
    private static class AttributeMap extends AbstractMap
    {
        private HttpServletRequest m_request;

        private AttributeMap(HttpServletRequest request)
        {
            m_request = request;
        }

        /**
         * Keys must be Strings; put returns the previous attribute value, as Map.put requires.
         */
        public Object get(Object szKey)
        {
            return m_request.getAttribute((String) szKey);
        }

        public Object put(Object key, Object obj)
        {
            Object tmp = get(key);
            m_request.setAttribute((String) key, obj);
            return tmp;
        }

        /**
         * Builds a fresh snapshot of the attribute names on each call; the set cannot be modified,
         * but setValue on an entry writes through to the request.
         */
        public Set entrySet()
        {
            Set set = new HashSet();
            for (Enumeration enumer = m_request.getAttributeNames(); enumer
                    .hasMoreElements();)
            {
                set.add(new AttributeEntry((String) enumer.nextElement(),
                        m_request));
            }
            return Collections.unmodifiableSet(set);
        }
    }

    /*
     * Helps maps the request attributes to a Map object
     */
    private static class AttributeEntry implements Map.Entry
    {
        private HttpServletRequest m_request;
        private String m_szKey;

        private AttributeEntry(String szKey, HttpServletRequest request)
        {
            m_szKey = szKey;
            m_request = request;
        }

        public Object setValue(Object value)
        {
            Object tmp = getValue();
            m_request.setAttribute(m_szKey, value);
            return tmp;
        }

        /**
         * Reads the live attribute each time, so the value reflects later changes to the request.
         */
        public Object getValue()
        {
            return m_request.getAttribute(m_szKey);
        }

        public Object getKey()
        {
            return m_szKey;
        }
    }

    /**
     * Scans NmmFactory's modules for the one whose "uniqueId" equals the computed id. Returns null
     * when none matches or the match reports it is not ready; a match that is not an NmmAddOn
     * would fail the final cast.
     */
    private NmmAddOn getPowerPlugin()
    {

        Nmm nmm = null;

        String szPowerUniqueId = NmmHelper.getUniqueNmmId("pmp", "valtarex.com");
        Nmm[] nmms = NmmFactory.getNmms();

        for (int i = 0; i < nmms.length; i++)
        {
            Nmm aNmm = nmms[i];
            // Each scanned module must return a non-null uniqueId, since equals is called on it.
            if (aNmm.getId("uniqueId").equals(szPowerUniqueId))
            {
                /*
                 * found specific nmm
                 */
                nmm = aNmm;
                break;
            }
        }

        /*
         * Incorporate test to see if the NMM is actually ready for use.
         */
        if (nmm != null && !nmm.isNmmReady())
        {
            nmm = null;
        }

        return (NmmAddOn) nmm;

    }

}
