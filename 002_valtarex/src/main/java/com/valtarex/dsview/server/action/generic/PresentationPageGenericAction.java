/*
 * Turns a request that names a deck into a prepared, and on submit executed, deck executor for a
 * JSP page. init decodes the deck reference, finds the add-on NMM on the controller unit that
 * defines the deck, builds a DeckExecutor, and runs the deck-level and control-level rights
 * checks. startAction calls completeAction only for a submit. completeAction copies form data into
 * the executor, runs it, and then applies wizard, redirection, read-only, error and flex handling.
 * The steps share no fields; they pass state through request attributes named by the KEY_
 * constants, so completeAction and ControlTester depend on the attributes a successful init has
 * stored.
 */
package com.valtarex.dsview.server.action.generic;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.ActionUtils;
import com.valtarex.dsview.server.action.generic.operation.PresentationPageOperationHelper;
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
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PresentationFeatureInterface;
import com.valtarex.dsview.server.service.nmm.api.ClientServerIPVO;
import com.valtarex.dsview.server.service.nmm.api.UMGSPSessionServiceImpl;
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
import java.util.HashMap;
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
 * This is a custom action that is used as an integration point with Decks. Very little of a Deck is
 * meant to be used in a Struts application. The Deck object model itself does not have any display
 * properties defined, so it is up to html rendering engine to define the proper display for the
 * given Deck. However, some Decks can be more complex than others and rather than write a whole
 * rendering engine for the mess of tags that could be used, we instead create custom components
 * which will handle the rendering and allow us to integrate with our JSP page at this point for
 * submitting our changes to the system.
 */
public class PresentationPageGenericAction extends AbstractDSViewAction implements PageConstants
{
    /**
     * Request attribute names used to hand objects between init, completeAction, the helpers and
     * the JSP. ControlTester also reads KEY_NMM and KEY_DECK_REF back at call time.
     */
    private static final String KEY_RESOURCES       = "navResources";
    private static final String KEY_PARENT_LOCATION = "parentLocation";
    private static final String KEY_NMM             = "nmm";
    private static final String KEY_DECK_REF        = "deckRef";
    private static final String KEY_DECK_EXEC       = "deckExec";
    private static final String KEY_META_FORM       = "formMeta";
    private static final String KEY_REDIRECT_URL    = "redirectUrl";
    private static final String KEY_CONTROL_TESTER  = "controlTester";
    /**
     * init sets these two when no deck, controller or executor can be resolved. The location is
     * the "_does_not_exist_" unit location, and the target is null or the deck's target.
     */
    private static final String KEY_FORCE_NAV_LOCATION = "forcedNavLocation";
    private static final String KEY_FORCE_NAV_TARGET   = "forcedNavTarget";
    /**
     * Holds a Boolean that is true when the request carried no "deck" parameter. processWizard
     * unboxes it with a cast, so the value must be stored as a Boolean.
     */
    private static final String KEY_INITIAL_REQUEST   = "initialRequest";

    /**
     * Prepares the request before the action runs: it normalises multi-valued parameters, resolves
     * the deck reference, NMM and executor, and checks rights. Each failure returns early, so
     * attributes that later steps read may be missing. Missing deck, controller or executor also
     * sets the forced-navigation attributes. An NMM lookup failure sets nothing extra, and a
     * rights failure marks the request unauthorized.
     */
    public void init( ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request,
            boolean bInitializeForm )
    {
        Trace.logInfo( "PresentationPageGenericAction:initAction", "bInitializeForm=" + bInitializeForm + ", formBean: " + form );
        final String szDeck = request.getParameter("deck");  //$NON-NLS-1$
        // A request without "deck" counts as initial, including operation requests, which carry
        // "op" instead. The flag goes to getDeckExecutor and later to processWizard through the
        // request.
        boolean bIsInitialRequest = szDeck==null;
        request.setAttribute(KEY_INITIAL_REQUEST, new Boolean(bIsInitialRequest));

        PresentationPageGenericActionForm daf = ( PresentationPageGenericActionForm ) form;

        // Check for parameters with multiple values and convert them to Lists
        // (This will handle the checkbox select muliple case)
        // This code assumes that whenever a check box is used, there will be
        // one hidden filed in the same form that gives the presence information
        Enumeration enumer =  request.getParameterNames();
        // Only parameters with two or more values are replaced, with a List of all their values.
        // For example, "sel=a&sel=b" sets form property sel to [a, b], while a single value keeps
        // whatever the form already holds.
        while(enumer.hasMoreElements())
        {
            String szParamName = (String)enumer.nextElement();
            String[] szParamVals = request.getParameterValues(szParamName);
            if(szParamVals.length>1)
            {
                daf.set(szParamName, Arrays.asList(szParamVals));
            }
        }
        // This must run before getAuxDataMap, which reads the "selectedOids" attribute written
        // here.
        saveFormFieldsIntoRequest( mapping, daf, errors, request );

        DeckReference deckRef = getDeckReference( mapping, daf, errors, request );
        // Without a deck reference there is no target, so the forced target is null.
        if(deckRef==null)
        {
            Trace.logError("PresentationPageGenericAction:init", "Could Not Extract Deck Reference");
            request.setAttribute(KEY_FORCE_NAV_LOCATION, "units.units.device._does_not_exist_");
            request.setAttribute(KEY_FORCE_NAV_TARGET, null);
            return;
        }
        // The controller is later cast to Unit for the NMM lookup and executor creation.
        DbBean dbBean = deckRef.getController();
        if(dbBean==null)
        {
            Trace.logError("PresentationPageGenericAction:init", "No Controller Was Found for the Deck: " + deckRef.getDeckId() );
            request.setAttribute(KEY_FORCE_NAV_LOCATION, "units.units.device._does_not_exist_");
            request.setAttribute(KEY_FORCE_NAV_TARGET, deckRef.getTarget());
            return;
        }
        // Returns null when the deck id is null or no add-on NMM on the controller defines the
        // deck. In that case init stops without setting a forced location.
        NmmAddOn nmm = getUnitNmm((Unit)dbBean,deckRef);
        if (nmm == null) {
            return;
        }
        // Stored for completeAction and for ControlTester, which builds rights rules against this
        // NMM.
        request.setAttribute(KEY_NMM, nmm);
        ((Identity)nmm.getXmlDataObject("identity")).getProperty("uniqueId");

        // Perform our non-dependent DeckMetaDataObject rights checks..
        String szCardId = ( String ) daf.get( "cardId" );
        // Empty strings are folded to null, so "no card" and "no control" take the same path in
        // the executor and in checkControlAccess.
        if(szCardId!=null&&szCardId.length()==0) szCardId=null;
        String szControlId = ( String ) daf.get( "controlId" );
        if(szControlId!=null&&szControlId.length()==0) szControlId=null;
        // An empty map unless this is an operation with selected oids.
        Map auxDataMap = getAuxDataMap(daf, request) ;
        // Retrieve our DecExecutor Object..
        DeckExecutor dExec = getDeckExecutor( nmm, deckRef, szCardId, szControlId, auxDataMap, bIsInitialRequest );
        if(dExec==null)
        {
            Trace.logError("PresentationPageGenericAction:init", "No Deck Executor Could Be Formed");
            request.setAttribute(KEY_FORCE_NAV_LOCATION, "units.units.device._does_not_exist_");
            request.setAttribute(KEY_FORCE_NAV_TARGET, deckRef.getTarget());
            return;
        }
        // When the executor opens on a card other than the requested one, a second executor is
        // built for the requested card id, with no control id and no aux data.
        if(szCardId!=null&&!dExec.getCardMetaData().getCardId().equals(szCardId))
        {
            dExec = getDeckExecutor( nmm, deckRef, szCardId, null, null, bIsInitialRequest );
        }
        // Covers the rebuilt executor from the step above, which can also fail.
        if(dExec==null)
        {
            Trace.logError("PresentationPageGenericAction:init", "No Deck Executor Could Be Formed");
            request.setAttribute(KEY_FORCE_NAV_LOCATION, "units.units.device._does_not_exist_");
            request.setAttribute(KEY_FORCE_NAV_TARGET, deckRef.getTarget());
            return;
        }


        // Stored before the rights checks, so an unauthorized request still carries the executor
        // attribute.
        request.setAttribute(KEY_DECK_EXEC, dExec);
        String szRightsRule = dExec.getDeckMetaData().getRightsRule();
        // A null or blank deck rule lets everyone pass. Otherwise the thread user is tested
        // against the deck's target unit.
        if(szRightsRule!=null&&szRightsRule.trim().length()>0&&!new NmmRightsRule(nmm,szRightsRule).test(User.getThreadUser(), (Unit)deckRef.getTarget()))
        {
            markUnauthorized(request);
            return;
        }

        // Now lets do our control based rights checks..
        if(!checkControlAccess(nmm, dExec.getDeckMetaData().getClassification(), dExec.getCardMetaData(),(Unit)deckRef.getTarget(),szControlId))
        {
            // Reached when a requested control id is not on the card or anywhere in its form tree,
            // or when its rule fails for the user. Wizard next/back ids and a null id never get
            // here.
            markUnauthorized(request);
            return;
        }

        // Runs only after both rights checks pass. It sets "containsMacroEditor" when the card's
        // data maps to an exitMacro prompt.
        processExitMacroOnForm(request, dExec);

        // This is the last step of init. It always sets "customizeViewExists" to true or false.
        processCustomizeViewOnForm(request, dExec);
    }

    /**
     * Will return the control NMM for the given unit and deckReference.
     * If the NMM is NOT an instance of NmmAddon or no NMM is found that
     * contains the deck reference this method returns null
     * @param unit the unit for which the NMM needs to be found
     * @param deckRef the deck reference containing the deck id
     * @return the NMM that defines the referenced deck, or null
     */
    private NmmAddOn getUnitNmm(Unit unit,DeckReference deckRef)
    {
        // null stays the result when the deck id is missing or no add-on NMM defines it.
        NmmAddOn nmm = null;
        
        String szDeckId = deckRef.getDeckId();
        // A reference without a deck id cannot match any deck, so the scan is skipped.
        if(szDeckId==null)
          return nmm;

        // Scans the controller's NMMs in array order and stops at the first add-on whose "decks"
        // metadata has a child with this deck id. NMMs that are not NmmAddOn are skipped, and a
        // null array yields null.
        Nmm nmms[] = unit.getNmms();
        for(int i = 0; nmms != null && i < nmms.length; ++i)
        {
            Nmm aNmm = nmms[i];
            if (aNmm instanceof NmmAddOn) {
                // Each add-on is expected to expose a non-null "decks" object; a null here would
                // throw on getChild.
                DecksMetaData decks = (DecksMetaData)((NmmAddOn)aNmm).getXmlDataObject("decks");                    
                DeckMetaData deck = decks.getChild(szDeckId);
                if (deck != null){
                    nmm = (NmmAddOn)aNmm;
                    break;
                }
            }
        }

        return nmm;
    }
    
    /**
     * Handles a submit. It reads the executor, deck reference and NMM that init put in the
     * request, so it must follow an init that got past the executor and rights checks. Steps run
     * in a fixed order: form data into the executor, execute, wizard handling, then either a
     * redirect URL or the read-only flag, form data back out, errors and flex redirect.
     */
    public void completeAction( ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request )
    {
        PresentationPageGenericActionForm daf = ( PresentationPageGenericActionForm ) form;

        DeckExecutor de = ( DeckExecutor ) request.getAttribute( KEY_DECK_EXEC );
        DeckReference deckRef = (DeckReference)request.getAttribute(KEY_DECK_REF);
        de.getCardMetaData().getFormMetaData();
        NmmAddOn nmm = (NmmAddOn)request.getAttribute(KEY_NMM);
        deckRef.getTarget();

      //Added this hack for the flexpage...
        if(de.getDeckMetaData().getClassification().equals("flexpage"))
        {
            // Flex pages receive the browser locale's language code, for example "en" for en-US,
            // as the "userLocale" form property before the form data is copied.
            daf.set("userLocale", request.getLocale().getLanguage());
        }

        // Now we Set the Data on our Deck Executor from the ActionForm..
        // NOTE: This step is dependent on the classification of our deck since specialized
        //       integration logic is sometimes required..
        ActionDeckIntegrationHelper.updateDeckWithActionData( de, daf );

        // For one NMM id and three deck ids, the remote host and server name are recorded before
        // the deck executes. The record is keyed by remote host and stamped with the current time
        // in milliseconds.
        if("valtarex.com|UniversalManagementGateway".equals(de.getDeckMetaData().getNmmId())) {
            //add client remote and server ip into session

            if("spAccessBrowserManual".equals(de.getDeckMetaData().getDeckId()) ||
               "spAccessBrowserAutoLogin".equals(de.getDeckMetaData().getDeckId()) ||
               "spAccessKVM".equals(de.getDeckMetaData().getDeckId())) {

                ClientServerIPVO vo = new ClientServerIPVO();
                vo.setClientIP(request.getRemoteHost());
                vo.setServerIP(request.getServerName());
                vo.setTimeStamp(System.currentTimeMillis());
                UMGSPSessionServiceImpl.addClientServerIP(request.getRemoteHost(),vo);
            }
            else if("spAccessBrowserDisconnect".equals(de.getDeckMetaData().getDeckId())) {
            }
        }

        // Executes with the form data copied just above. processWizard may replace this executor
        // with one for the next card.
        de.execute();

        // We do special wizard manipulation including auto transition on welcome pages
        // and also special button availability detection.
        de = processWizard(request,nmm, deckRef,de);

        // A redirection short-circuits the rest of the method, so no form metadata, read-only
        // flag, form data or errors are pushed back.
        if(de.getRedirection()!=null)//We Have been told to Redirect
        {
            try{
                String szUrl = RedirectionHelper.getUrl(de.getRedirection(), (Unit)deckRef.getTarget(), (Unit)deckRef.getController(), deckRef.getConnectionPath(), deckRef.getResources());
                // A URL that cannot be built is reported but still stored, so the attribute then
                // holds null.
                if(szUrl==null)
                    DebugHelper.showErrorMsg(nmm, "PresentationPageGenericAction:completeAction", "Redirection Object Could Not Be Made Into a valid URL: " + de.getRedirection());
                request.setAttribute(KEY_REDIRECT_URL, szUrl);
                return;
            }catch(NmmOperationException niae)
            {
                // The checked exception is wrapped because completeAction declares none.
                throw new RuntimeException(niae);
            }
        }

        // Read from the executor returned by processWizard, so a skipped welcome page shows the
        // next card's form.
        request.setAttribute(KEY_META_FORM, de.getCardMetaData().getFormMetaData());

        processControls(request, de.getDeckMetaData().getClassification(), de.getCardMetaData());

        // Last we push data from our DeckExecutor over to our ActionForm..
        // NOTE: This step is dependent on the classification of our deck since it is dependent
        //       on which type of display components we are going to render and use.
        ActionDeckIntegrationHelper.updateActionWithDeckData( request, daf, deckRef, de, (String)daf.get("filter"), (String)daf.get("sort") );
        // Copies the executor's errors into the Struts errors; startAction forwards only when none
        // were added.
        ActionDeckIntegrationHelper.updateActionWithDeckErrors( de.getErrors(), errors );

        // Flex pages are shown through a redirect to the flex plugin page.
        processFlex(request,daf,de,deckRef);

    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getReadRightsRule()
     */
    public RightsRule getReadRightsRule()
    {
        // Returns no rule. Access in this action is checked in init against the deck's rights rule
        // and the requested control's rule.
        return null;
    }

    /**
     * @see com.valtarex.dsview.server.action.AbstractDSViewAction#getWriteRightsRule()
     */
    public RightsRule getWriteRightsRule()
    {
        // Returns no rule, matching getReadRightsRule.
        return null;
    }

    /**
     * Only the submit operation runs completeAction. Any other action value, or a submit that
     * produced errors, returns to the input page.
     */
    public ActionForward startAction( ActionMapping mapping,
            ActionForm form,
            ActionErrors errors,
            HttpServletRequest request )
    {
        PresentationPageGenericActionForm daf = ( PresentationPageGenericActionForm ) form;
        String szAction = (String) daf.get( "action" );

        // Before we dispatch the forward, we should test for the errors found previously..
        if(szAction != null && szAction.equals( Operation.SUBMIT_OPERATION )){
            completeAction( mapping, daf, errors, request );
            // With no errors, a source of "applianceOverview" wins over the operation forward.
            // Otherwise the executor's operation data is put in the request for the
            // "submitOperation" page.
            if(errors.size() == 0) {
                String szSource = (String)daf.get("source");
                if(szSource!=null&&szSource.equals("applianceOverview")){
                    return mapping.findForward("applianceOverview");
                }
                
                Map mapOperationDeckData = getOperationDeckData(request);
                request.setAttribute("operationData", mapOperationDeckData);
                             
                return mapping.findForward( "submitOperation" );
            }
        }

        // Covers a missing action, a non-submit action and a submit with errors.
        return mapping.getInputForward();
    }

    private Map getOperationDeckData( HttpServletRequest request )
    {
        // Reads the executor from the request, so after a skipped welcome page this is the
        // replacement executor.
        DeckExecutor de = ( DeckExecutor ) request.getAttribute( KEY_DECK_EXEC );
        Map mapData = de.getData();
        Map mapDeckControllerData = (Map) mapData.get( "avctOperationData" );
        
        // null when the executor's data has no "avctOperationData" entry.
        return mapDeckControllerData;
    }
    
    /**
     * Puts a control tester utility into the request that checks whether a given control is
     * accessible, and determines whether the card is read only.
     */
    private void processControls( HttpServletRequest request, String szDeckClass, DeckCardMetaData card )
    {
        // We put in a ControlTester..
        ControlTester ct = new ControlTester( request );
        // The JSP uses this tester to check individual controls through its accessible map.
        request.setAttribute(KEY_CONTROL_TESTER, ct);

        // Pages start read-only. Wizard, operationWizard and operationAction decks are always
        // editable; for other classes one accessible action control makes the page editable.
        boolean bReadOnly = true;
        if(szDeckClass.equals("wizard") || szDeckClass.equals("operationWizard") || szDeckClass.equals("operationAction"))
            bReadOnly=false;

        // Card-level controls are checked first. The loop stops as soon as one accessible action
        // clears the flag.
        if(bReadOnly)
        {
            Collection coll = card.getChildControls();
            if(coll!=null)
            {
                Iterator iter = coll.iterator();
                while(iter.hasNext()&&bReadOnly)
                {
                    ControlMetaData cmd = (ControlMetaData)iter.next();
                    if(cmd.getClassification().equals("action"))
                    {
                        if(ct.isControlAccessible(cmd))
                        {
                            bReadOnly=false;
                        }
                    }
                }
            }
        }

        // Only if no card-level action was usable is the form tree searched. processFormControls
        // returns false on the first accessible action, which clears the flag.
        if(bReadOnly)
        {
            FormMetaData form = card.getFormMetaData();
            // The card is expected to have form metadata here; a null form would throw.
            bReadOnly = processFormControls(ct,form.getChildren());
        }

        // Autoboxed to a Boolean attribute for the JSP.
        request.setAttribute( "readonly", bReadOnly);
    }

    private void processFlex(HttpServletRequest request, PresentationPageGenericActionForm daf, DeckExecutor de, DeckReference deckRef)
    {
        // Only flexpage decks are handled. The result is a redirect URL to the flex plugin page,
        // stored under the same attribute a deck redirection uses.
        if(de.getDeckMetaData().getClassification().equals("flexpage"))
        {
            // Ok, at this point we are going to grab the actual itemType
            String itemType = (String)de.getDeckController().getControllerData().getTargetEntityMap().get("AvctType");

            // The session's "_locations_" map must exist, or this throws. The first "view-units"
            // entry becomes the save-location key only when the array has more than one element.
            // Otherwise the key stays empty.
            Map urls = (Map)request.getSession().getAttribute("_locations_");
            String host = request.getServerName();
            int port = request.getServerPort();
            String[] links =  (String[]) urls.get("view-units");

            String urlKey="";
            if ((links != null) && (links.length > 1)) {
                urlKey = links[0];
            }

            String fvars = (String)daf.get("_deck_data_flashvars");
            // Only '=' and '&' are escaped, so the form's flash variables can sit inside the
            // FlashVars parameter. For example, "a=1&b=2" becomes "a%3D1%26b%3D2".
            fvars = fvars.replace("=", "%3D");
            fvars = fvars.replace("&", "%26");

            // "none" means there are no extra variables. Otherwise a trailing "%26" separates them
            // from the oid pair appended below.
            String addVars = (!fvars.equals("none")) ? fvars+"%26" : "";

            StringBuffer buf = new StringBuffer();
            buf.append("/dsview/protected/flex/flex-page-plugin.do?title=");
            Object objTitle = daf.get("_deck_data_title");
            String szEncodedTitle = "";
            // A missing title is caught and logged, and the title stays empty rather than failing
            // the page.
            try
            {
                String szTitle = objTitle.toString();
                szEncodedTitle = URLEncoder.encode(szTitle, "UTF-8");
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
            buf.append(daf.get("_deck_data_movie"));
            buf.append("&plugin=");
            buf.append(daf.get("_deck_data_plugin"));
            buf.append("&oid=");
            buf.append( deckRef.getTarget().getOid());
            buf.append("&saveLocationKey=");
            // Escapes '=' in the key. For example, "k=1" becomes "k%3D1".
            buf.append(urlKey.replace("=", "%3D"));
            // The FlashVars value is itself a percent-encoded query string: the extra vars, then
            // oid, unitName, host, port, itemType and sensors, joined by "%26".
            buf.append("&FlashVars=");
            buf.append(addVars);
            buf.append("oid%3D");
            buf.append(deckRef.getTarget().getOid());
            buf.append("%26unitName%3D");
            buf.append(((Unit)deckRef.getTarget()).getName());
            buf.append("%26host%3D");
            buf.append(host);
            buf.append("%26port%3D");
            buf.append(String.valueOf(port));
            buf.append("%26itemType%3D");
            buf.append(itemType);
            buf.append("%26sensors%3D");
            buf.append(daf.get("_deck_data_sensors"));
            request.setAttribute(KEY_REDIRECT_URL, buf.toString());

            // Ok, all this mess above is just to make a URL...
        }
    }

    /**
     * Tests whether the current user may use the requested control, searching the card controls
     * and then the form controls.
     */
    private boolean checkControlAccess( NmmAddOn nmm, String szDeckClass, DeckCardMetaData card, Unit target, String szControlId )
    {
        // With no control requested there is nothing to check, so access is allowed.
        if(szControlId==null) return true;

        // Wizard navigation ids pass without a rights rule in wizard and operationWizard decks.
        if((szDeckClass.equals("wizard") || szDeckClass.equals("operationWizard"))&&(szControlId.equals("next")||szControlId.equals("back")))
            return true;

        // Controls directly on the card are found by id first; the form tree is searched only if
        // that misses.
        ControlMetaData control = card.getChildControl(szControlId);
        if(control==null)
        {
            // searchLists acts as a stack of child collections. Sections, tables and prompts push
            // their children, and removeLast pops the newest. The outer loop stops once a match is
            // found, but the current collection is still finished, so a later control with the
            // same id in it replaces the earlier match.
            LinkedList searchLists = new LinkedList();
            searchLists.add(card.getFormMetaData().getChildren());
            while(control==null&&!searchLists.isEmpty())
            {
                Collection coll = (Collection)searchLists.removeLast();
                if(coll!=null)
                {
                    Iterator iter = coll.iterator();
                    while(iter.hasNext())
                    {
                        Object obj = iter.next();
                        if(obj instanceof FormSection)
                        {
                            searchLists.add(((FormSection)obj).getChildren());
                        }else
                        {
                            if(obj instanceof FormTable)
                            {
                                searchLists.add(((FormTable)obj).getChildControls());
                            }else
                            {
                                if(obj instanceof FormPrompt)
                                {
                                    searchLists.add(((FormPrompt)obj).getChildren());
                                }else
                                {
                                    if(obj instanceof ControlMetaData)
                                    {
                                        String szCurControlId = ((ControlMetaData)obj).getId();
                                        if(szCurControlId!=null&&szCurControlId.equals(szControlId))
                                            control = (ControlMetaData)obj;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // An id found nowhere is denied.
        if(control==null)
            return false;

        // The found control's own rule is tested for the thread user against the target unit.
        return new NmmRightsRule(nmm, control.getRightsRule()).test(User.getThreadUser(), target);
    }

    /**
     * Returns false as soon as it finds an action control the tester accepts, and true when the
     * tree has none. A null collection counts as none. Sections and prompts recurse, tables check
     * their child controls, and other object types are ignored.
     */
    private boolean processFormControls(ControlTester ct, Collection formObjects)
    {
        if(formObjects==null)
        {
            return true;
        }
        Iterator iter = formObjects.iterator();
        while(iter.hasNext())
        {
            Object obj = iter.next();
            if(obj instanceof FormSection)
            {
                if(!processFormControls(ct, ((FormSection)obj).getChildren()))
                    return false;
            }else
            {
                if(obj instanceof FormTable)
                {
                    // Every child of a table is cast to ControlMetaData, and one counts only when
                    // its class is "action" and ControlTester accepts it.
                    Iterator iter2 = ((FormTable)obj).getChildControls().iterator();
                    while(iter2.hasNext())
                    {
                        ControlMetaData cmd = (ControlMetaData)iter2.next();
                        if(cmd.getClassification().equals("action"))
                            if(ct.isControlAccessible(cmd))
                                return false;
                    }
                }else
                {
                    if(obj instanceof FormPrompt)
                    {
                        if(!processFormControls(ct,((FormPrompt)obj).getChildren()))
                            return false;
                    }else
                    {
                        if(obj instanceof ControlMetaData)
                        {
                            if(((ControlMetaData)obj).getClassification().equals("action"))
                            {
                                if(ct.isControlAccessible((ControlMetaData)obj))
                                    return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * This wizard helper handles the running wizard. It skips the welcome (default) page
     * when the user's profile asks for it, and sets up the back, next and submit variables
     * so that the displays can appropriately show/disable those buttons.
     */
    private DeckExecutor processWizard(HttpServletRequest request, Nmm nmm, DeckReference deckRef, DeckExecutor de)
    {
        // Stored by init as a Boolean; a missing attribute would throw here.
        final boolean bInitialRequest = ((Boolean)request.getAttribute(KEY_INITIAL_REQUEST)).booleanValue();
        final boolean bIsWizard = de.getDeckMetaData().getClassification().equals("wizard");
        final boolean bIsOperationWizard = de.getDeckMetaData().getClassification().equals("operationWizard");
        // Non-wizard decks come back unchanged and get no hasNext, hasBack or hasSubmit
        // attributes.
        if(!bIsWizard && !bIsOperationWizard) return de;

        DeckCardMetaData cmd = de.getCardMetaData();

        boolean bSkip = false;

        // Reads the user's own "profile" settings. A database error is swallowed and leaves bSkip
        // false, so the welcome page is shown.
        try
        {
            User u = User.getThreadUser();
            Settings set = Settings.findByOwnerAndTargetAndName( u, u, "profile" );
            if( set != null )
            {
                bSkip = set.getProperty("skipWelcomePages", "false").equalsIgnoreCase("true");
            }
        }catch(SQLException sqle)
        {}

        // A default (welcome) card is skipped only when the profile asks for it. The executor for
        // the "next" control from that card then replaces the current one and is executed. If none
        // can be built, the welcome card stays.
        if( cmd.isDefault() )
        {
            if( bSkip )
            {
                DeckExecutor deNext = getDeckExecutor( nmm, deckRef, cmd.getCardId(), "next", null, bInitialRequest );
                if( deNext != null )
                {
                    de = deNext;
                    // Replacing the request attribute makes getOperationDeckData and later readers
                    // see the new executor.
                    request.setAttribute(KEY_DECK_EXEC, de);
                    de.execute();
                    cmd = de.getCardMetaData();
                }
            }
        }

        /* Ok, at this point we need to do some pretty detailed transitions analysis to choose if we
           are going to enable the back/next buttons or not.
        */

        boolean bHasNext = false;
        boolean bHasBack = false;
        // The flags come from the transitions of the card finally shown, so after a skip they
        // describe the next card.
        Collection coll = cmd.getChildTransitions();
        if(coll!=null)
        {
            String szControlId;
            Iterator iter = coll.iterator();
            while(iter.hasNext())
            {
                DeckCardTransition dct = (DeckCardTransition)iter.next();
                szControlId = dct.getControlId();
                // Each transition is expected to have a control id; a null id would throw here.
                if(szControlId.equals("next"))
                {
                    bHasNext = true;
                }else
                {
                    if(szControlId.equals("back"))
                    {
                        // If our back button goes only to the default card, we want to disable the back button.
                        if(bSkip)
                        {
                            String szDefaultCard = de.getDeckMetaData().getDefaultCard().getCardId();
                            Collection children = dct.getChildren();
                            // With skipping on, back is disabled when its only destination is the
                            // default card. A back transition to the default card alone gives
                            // false; one with two destinations gives true. Each back transition
                            // overwrites the flag, so the last one decides.
                            bHasBack = !(children.size()==1&&((DeckTransitionDestination)children.iterator().next()).getCardId().equals(szDefaultCard));
                        }else
                        {
                            bHasBack = true;
                        }
                    }
                }
            }
        }
        request.setAttribute("hasNext", bHasNext);
        request.setAttribute("hasBack", bHasBack);

        if( bIsOperationWizard )
        {
            // Submit is offered on every operationWizard card except the one with id "failed".
            final boolean bHasSubmit = !cmd.getCardId().equals("failed");
            request.setAttribute("hasSubmit", bHasSubmit);
        }
        return de;
    }

    /**
     * An "op" value takes precedence: the operation helper builds the reference, and it is stored
     * only if non-null. Otherwise a non-empty "deck" value is decoded, and extractDeckReference
     * stores the result itself. With neither, the result is null.
     */
    public DeckReference getDeckReference( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request )
    {
        PresentationPageGenericActionForm daf = ( PresentationPageGenericActionForm ) form;
        DeckReference deckRef = null;

        String szOperation = (String) daf.get("op");
        if( szOperation != null && szOperation.length() > 0  )
        {
            // Ok, this is an operation based deck so at this point we need to extract the correct
            // deckId into this deck Reference and then everything should run through..

            deckRef = PresentationPageOperationHelper.getOperationDeckReference( request, form );

            if( deckRef != null )
            {
                request.setAttribute( KEY_DECK_REF, deckRef );
            }
        }
        else
        {
            String szDeck = (String) daf.get("deck"); //$NON-NLS-1$

            if( szDeck != null && szDeck.length() > 0 )
                deckRef = extractDeckReference( request, szDeck );
        }

        return deckRef;
    }

    /**
     * Only for operation requests. It copies source, oids and view into the request, substituting
     * "" for null, along with the operation's display name and its confirm message looked up by
     * internal type.
     */
    public void saveFormFieldsIntoRequest( ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request )
    {
        PresentationPageGenericActionForm daf = ( PresentationPageGenericActionForm ) form;

        String szOperation = (String) daf.get("op");
        if( szOperation != null && szOperation.length() > 0  )
        {
            String szSource = (String) daf.get("source");
            request.setAttribute( "sourcePage", szSource != null ? szSource : "" );

            String szOids = (String) daf.get("oids");
            request.setAttribute( "selectedOids", szOids != null ? szOids : "" );

            String szView = (String) daf.get("view");
            request.setAttribute( "selectedView", szView != null ? szView : "" );

            request.setAttribute( "selectedOperation", szOperation );
            request.setAttribute( "selectedOperationName", Operation.getDisplayName( szOperation ) );

            int nOperType = Operation.getInternalType(szOperation);
            String szConfirmMsg = Operation.getConfirmMsg( nOperType );
            request.setAttribute( "confirmMsg", szConfirmMsg );
        }
    }

    /**
     * Relies on saveFormFieldsIntoRequest having set "selectedOids". The oids go in under
     * "AvctOperationSelectedOids" only for operations with a non-empty selection; otherwise the
     * map stays empty.
     */
    private Map getAuxDataMap(ActionForm form, HttpServletRequest request)
    {
        PresentationPageGenericActionForm daf = ( PresentationPageGenericActionForm ) form;
        Map auxDataMap = new HashMap();
        String szOperation = (String) daf.get("op");
        if( szOperation != null && szOperation.length() > 0  )
        {
            String szSelectedOids = (String) request.getAttribute("selectedOids");

            if(szSelectedOids!=null&&szSelectedOids.length() > 0)
                auxDataMap.put("AvctOperationSelectedOids", szSelectedOids );
        }
        return auxDataMap;
    }

    /**
     * Each card data key is looked up as a descendant of the form. "containsMacroEditor" is set to
     * "true" only when one is a FormPrompt with classification "exitMacro", and is never cleared
     * here.
     */
    private void processExitMacroOnForm(HttpServletRequest request, DeckExecutor dExec)
    {
        FormMetaData formMeta = dExec.getCardMetaData().getFormMetaData();
        Map mapCardData = dExec.getCardData();
        Iterator iter = mapCardData.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry me = (Map.Entry)iter.next();
            String szRawPropName = (String)me.getKey();
            String szProp = "_deck_data_" + szRawPropName;

            Object obj = formMeta.getDescendant(szRawPropName);
            if(obj instanceof com.valtarex.dsview.server.util.nmm.metadata.FormPrompt)
            {
                FormPrompt fp = (FormPrompt)obj;
                if (fp.getClassification().equals("exitMacro")) // Exit Macro editor is on the form
                {
                    request.setAttribute("containsMacroEditor", "true");
                }
            }
        }
    }

    private void processCustomizeViewOnForm(HttpServletRequest request, DeckExecutor dExec)
    {
        // Defaults to false so the JSP always finds the attribute. When a table has a customize
        // view, existing views are migrated before the attributes are initialized, and only then
        // are the headers and name read.
        request.setAttribute("customizeViewExists", false);
        CustomizeViewIntegration cvi = new CustomizeViewIntegration();
        FormTable formTable = cvi.getTableWithCustomizeView(dExec);
        if (formTable != null)
        {
            Map mapCustomAttributes = cvi.getCustomizeViewAttributes(dExec, formTable);
            cvi.migrateExistingCustomizeViews(mapCustomAttributes, dExec);
            cvi.initializeCustomizeViewAttributes(mapCustomAttributes, dExec);
            request.setAttribute("customizeViewExists", true);
            String szColumnHeaders = cvi.getInitialColumnHeaders(mapCustomAttributes, dExec);
            request.setAttribute("initialColumnHeaders", szColumnHeaders);
            String szCustomizeViewName = cvi.getCustomizeViewName(mapCustomAttributes);
            request.setAttribute("customizeViewName", szCustomizeViewName);
        	ActionUtils.getCustomView(mapCustomAttributes);  
        }
    }

    /**
     * Decodes the "deck" parameter and stores the resulting reference. It also builds one
     * navigation entry per parent resource and records the last parent's link. Invalid input is
     * logged and null is returned.
     */
    private DeckReference extractDeckReference( HttpServletRequest request, String szEncDeck )
    {
        try {
            // The encoding uses ']' in place of '=' and '[' in place of '+', and these are swapped
            // back before the Base64 decode. For example, "ab[c]" becomes "ab+c=".
            DeckReference deckRef = new DeckReference(
                    StringUtilities
                            .decodeBase64(szEncDeck.replace(']', '=').replace('[', '+')));
            request.setAttribute(KEY_DECK_REF, deckRef);
    
            // Each resource is a String[] whose [0] and [1] go to the NavResource and whose [2] is
            // the parent deck id.
            final List res = deckRef.getResources();
            if ((res != null) && (!res.isEmpty())) {
                List navResources = new ArrayList();
                String szUnitName = ((Unit) deckRef.getTarget()).getName();
                // Based on the provided set of resource outset our nav resources..
                int nIdx = 0;
                DeckReference parentDeckRef = null;
                for (Iterator iter = res.iterator(); iter.hasNext();) {
                    String[] deckRes = (String[]) iter.next();
                    parentDeckRef = new DeckReference();
                    parentDeckRef.setConnectionPath(deckRef.getConnectionPath());
                    parentDeckRef.setTarget(deckRef.getTarget());
                    parentDeckRef.setController(deckRef.getController());
                    parentDeckRef.setDeckId(deckRes[2]);
                    // Each parent's resources are the prefix before it. With three resources r0,
                    // r1, r2, the parents get [], [r0] and [r0, r1], so every link rebuilds its
                    // own ancestry.
                    parentDeckRef.setResources(res.subList(0, nIdx));
    
                    navResources.add(new NavResource(parentDeckRef, deckRes[0], deckRes[1], false));
    
                    nIdx++;
                }
                request.setAttribute(KEY_RESOURCES, navResources);
                // After the loop, parentDeckRef is the entry for the last resource, whose link
                // becomes the parent location.
                if(parentDeckRef!=null)
                    request.setAttribute(KEY_PARENT_LOCATION, parentDeckRef.getUrlLink());
            }
            return deckRef;
        } catch (ExceptionInvalidArgument eia) {
            Trace.logError("PresentationPageGenericAction:extractDeckReference",
                    "Could Not Extract Deck Reference",
                    eia);
        } catch (IllegalArgumentException iae) {
            Trace.logError("PresentationPageGenericAction:extractDeckReference",
                    "Could Not Extract Deck Reference",
                    iae);
        }
        return null;
    }

    private DeckExecutor getDeckExecutor( Nmm nmm, DeckReference deckRef, final String szCardId, final String szControlId, Map auxDataMap, boolean bInitialRequest )
    {
        // Executors come only from the NMM's "Presentation" feature. A missing feature or an
        // NmmOperationException both yield null, which init turns into a forced navigation.
        final PresentationFeatureInterface pfi = (PresentationFeatureInterface) nmm.getFeatureInterface( "Presentation" );
        if(pfi!=null)
        {
            try{
                return pfi.getDeckExecutor( (Unit) deckRef.getTarget(), (Unit) deckRef.getController(), deckRef.getConnectionPath(), deckRef.getResources(), deckRef.getDeckId(), szCardId, szControlId, auxDataMap, bInitialRequest );
            }catch(NmmOperationException noe)
            {
                Trace.logError("PresentationPageGenericAction:getDeckExecutor", "Could Not Obtain Deck Executor", noe);
            }
        }
        return null;
    }

    ////////////////////////////////////////////////////////////////////////////////
    /////////////////////       C o n t r o l  T e s t e r     //////////////////
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * A wrapper object that allows us to pass controls into our control handling utility
     * in the JSP in such a way that we can test their availability safely without worrying
     * about some very exciting ClassCastException types that would otherwise come out in
     * the end.
     */
    public static class ControlTester
    {
        /**
         * The request from which nmm and deckRef are read on each test, so the tester reflects
         * attributes as they are when the JSP calls it.
         */
        private HttpServletRequest m_request;

        /**
         * The constructor is private, so only processControls creates testers.
         */
        private ControlTester( HttpServletRequest request)
        {
            m_request = request;
        }

        /**
         * A "deck" control passes on the linked deck's rule and fails if it has no deck metadata.
         * An "action" control passes on its own rule. Any other class is denied.
         */
        public boolean isControlAccessible(ControlMetaData cmd)
        {
            NmmAddOn nmm = (NmmAddOn)m_request.getAttribute(KEY_NMM);
            DeckReference deckRef = (DeckReference)m_request.getAttribute(KEY_DECK_REF);
            Unit unit = (Unit)deckRef.getTarget();
            String szClass = cmd.getClassification();
            if(szClass.equals("deck"))
            {
                DeckMetaData dmd = cmd.getDeckMetaData();
                if(dmd==null) return false;
                return new NmmRightsRule(nmm, dmd.getRightsRule()).test(User.getThreadUser(), unit);
            }else
            {
                if(szClass.equals("action"))
                {
                    return new NmmRightsRule(nmm, cmd.getRightsRule()).test(User.getThreadUser(), unit);
                }
            }

            return false;
        }

        /**
         * A get-only map for EL: the key is evaluated as "${key}" against the request attributes,
         * and the result is tested. For example, accessible["ctl"] looks up attribute ctl as a
         * ControlMetaData. entrySet is empty, so size is 0 and containsKey is false.
         */
        public Map getAccessible()
        {
            return new AbstractMap(){
                public Object get(Object key)
                {
                    ControlMetaData cmd = (ControlMetaData)ELEvaluator.evaluate("${"+key+"}",new AttributeMap(m_request));
                    return isControlAccessible(cmd);
                }
                public Set entrySet(){
                    return Collections.EMPTY_SET;
                }
            };
        }
    }

    /**
     * Exposes request attributes as a Map so ELEvaluator can resolve names. get and put read and
     * write the live attributes; put returns the previous value.
     */
    private static class AttributeMap extends AbstractMap
    {
        private HttpServletRequest m_request;

        private AttributeMap(HttpServletRequest request)
        {
            m_request = request;
        }

        public Object get(Object szKey)
        {
            return m_request.getAttribute((String)szKey);
        }

        public Object put(Object key, Object obj)
        {
            Object tmp = get(key);
            m_request.setAttribute((String)key, obj);
            return tmp;
        }

        /**
         * The set is a snapshot of the names present now, and it is unmodifiable, but each entry
         * still reads and writes the live attribute.
         */
        public Set entrySet()
        {
            Set set = new HashSet();
            Enumeration enumer = m_request.getAttributeNames();
            while(enumer.hasMoreElements())
                set.add(new AttributeEntry((String)enumer.nextElement(), m_request));
            return Collections.unmodifiableSet(set);
        }
    }

    /**
     * Holds only the name and the request. getValue and setValue go to the request each time, so
     * the value seen is the current attribute, not the one at creation.
     */
    private static class AttributeEntry implements Map.Entry
    {
        private HttpServletRequest m_request;
        private String m_szKey;

        private AttributeEntry(String szKey, HttpServletRequest request)
        {
            m_szKey=szKey;
            m_request = request;
        }

        public Object setValue(Object value)
        {
            Object tmp = getValue();
            m_request.setAttribute(m_szKey, value);
            return tmp;
        }

        public Object getValue()
        {
            return m_request.getAttribute(m_szKey);
        }

        public Object getKey()
        {
            return m_szKey;
        }
    }
}
