/*
 * Runs a Struts request through a fixed sequence: rights checks, whitespace trimming of form
 * values, subclass initialisation, validation and then the subclass's own action. Subclasses
 * supply init and startAction and may override the rights rules, raw fields and completeAction.
 * The action, its form and its mapping are stored as request attributes so later code can find the
 * action and call completeAction(request) on it. Subclasses report failure through request flags
 * set by markUnauthorized and markInError, which execute checks after each subclass call.
 */
package com.valtarex.dsview.server.action;

import com.valtarex.dsview.server.auth.RightsRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public abstract class AbstractDSViewAction extends Action
{
    /**
     * Strips leading and trailing whitespace, newlines included because of DOTALL; the lazy group
     * leaves trailing blanks to the outer pattern, so "  a b \n" becomes "a b".
     */
    private static final Pattern trimPattern = Pattern.compile("^\\s*(.*?)\\s*$",
            Pattern.DOTALL);

    /**
     * Public so code outside the Struts flow can fetch the running action from the request.
     */
    public final static String ACTION_KEY = "_dsview.action";

    private static final String ACTION_MAPPING_KEY = "_dsview.actionMapping";

    private static final String ACTION_FORM_KEY = "_dsview.actionForm";

    private static final String ACTION_UNAUTHORIZED_KEY = "_dsview.unauthorized";

    private static final String ACTION_ERROR_KEY = "_dsview.error";

    private static final String INITIALIZING_FLAG = "initializing";

    public abstract void init(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request, boolean bForm);

    public abstract ActionForward startAction(ActionMapping mapping,
            ActionForm form, ActionErrors errors, HttpServletRequest request);

    public void completeAction(ActionMapping mapping, ActionForm form,
            ActionErrors errors, HttpServletRequest request)
    {
    }

    /**
     * A null rule means no read check is made.
     */
    public RightsRule getReadRightsRule()
    {
        return null;
    }

    /**
     * A null rule means writing is allowed.
     */
    public RightsRule getWriteRightsRule()
    {
        return null;
    }

    /**
     * Names of form fields left untrimmed; nested map entries are named by dotted path, such as
     * "address.street". The default returns a new empty set on each call.
     */
    public Set getRawFields()
    {
        return new HashSet();
    }

    public final ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
    {
        // short-cut for struts-menuItems that just need to register their
        // operations
        if ("true".equals(request.getParameter("registerOperations")))
        {
            // The action is exposed without rights checks or trimming and none of the subclass
            // hooks run.
            request.setAttribute(AbstractDSViewAction.ACTION_KEY, this);
            return mapping.findForward("registerOperations");
        }

        // save "this" to the request so other mechanisms can perform operations
        // apart from executing the action via struts
        request.setAttribute(AbstractDSViewAction.ACTION_KEY, this);
        request.setAttribute(AbstractDSViewAction.ACTION_FORM_KEY, form);
        request.setAttribute(AbstractDSViewAction.ACTION_MAPPING_KEY, mapping);

        // check basic rights to see if read or write will be allowed first
        RightsRule readRightsRule = getReadRightsRule();
        // A failed read rule stops the request before any trimming or init.
        if (readRightsRule != null && !readRightsRule.test())
        {
            return sendUnauthorized(mapping, request);
        }
        RightsRule writeRightsRule = getWriteRightsRule();
        boolean bReadOnly = (writeRightsRule != null && !writeRightsRule.test());
        // Autoboxing stores the canonical Boolean.TRUE or Boolean.FALSE, which the identity test
        // in the POST branch relies on.
        request.setAttribute("readonly", bReadOnly);

        // create an action-local action error container
        ActionErrors errors = new ActionErrors();

        // strip all inputs inside the ActionForm of any leading and trailing
        // whitespace
        DynaActionForm daf = (DynaActionForm) form;
        if (daf != null)
        {
            // Work list of alternating prefix and map pairs, walked breadth-first so nested maps
            // are trimmed without recursion.
            ArrayList maps = new ArrayList();
            maps.add("");
            maps.add(daf.getMap());
            Matcher matcher = AbstractDSViewAction.trimPattern.matcher("");
            // Raw field names are checked against the full dotted name. A map listed as raw is
            // never queued, so none of its entries are trimmed either.
            Set set = getRawFields();
            while (maps.size() > 0)
            {
                String szPrefix = (String) maps.remove(0);
                Map map = (Map) maps.remove(0);
                for (Iterator iter = map.entrySet().iterator(); iter.hasNext();)
                {
                    Map.Entry me = (Map.Entry) iter.next();
                    String szItem = szPrefix + me.getKey();
                    if (!set.contains(szItem))
                    {
                        Object obj = me.getValue();
                        if (obj != null)
                        {
                            if (obj instanceof String)
                            {
                                // The value is changed in place through the entry, so the form's
                                // own map holds the trimmed strings.
                                me.setValue(matcher.reset((String) obj)
                                        .replaceFirst("$1"));
                            }
                            else if (obj instanceof Map)
                            {
                                // Nested entries get this map's dotted name as their prefix; for a
                                // key "address" the child key "city" becomes "address.city".
                                maps.add(szItem + ".");
                                maps.add(obj);
                            }
                        }
                    }
                }
            }
        }

        if (request.getMethod().equalsIgnoreCase("GET"))
        {
            // The flag is not removed in this class, so isInitializing stays true for the rest of
            // a GET request.
            request.setAttribute(INITIALIZING_FLAG, Boolean.TRUE);
            init(mapping, form, errors, request, true);
            if (isUnauthorized(request))
            {
                return sendUnauthorized(mapping, request);
            }
            saveErrors(request, errors);
            if (isInError(request))
            {
                // A generic internal message is added when the subclass flagged an error without
                // one, so the error page always has something to show.
                if (errors.size() == 0)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.internal"));
                }
                saveErrors(request, errors);
                return sendInError(mapping);
            }
            // A GET ends on the input page; startAction and validation run only for other methods.
            return mapping.getInputForward();
        }
        else
        {
            // only allow posted forms when readonly is false
            if (bReadOnly)
            {
                // Any non-GET request is treated as a write and is refused when the write rule
                // fails.
                return sendUnauthorized(mapping, request);
            }

            // allow the action to initialize itself, breaking if errors
            init(mapping, form, errors, request, false);
            // init may itself set readonly to Boolean.TRUE to refuse this submission.
            if (request.getAttribute("readonly") == Boolean.TRUE
                    || isUnauthorized(request))
            {
                return sendUnauthorized(mapping, request);
            }
            if (isInError(request))
            {
                if (errors.size() == 0)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.internal"));
                }
                saveErrors(request, errors);
                return sendInError(mapping);
            }
            if (form != null)
            {
                // Validation runs only after init, so init can prepare state that validate depends
                // on.
                errors.add(form.validate(mapping, request));
            }

            // break if we failed validation
            if (errors.size() > 0)
            {
                saveErrors(request, errors);
                // When init or validation also marked the request in error, the generic error page
                // is used; otherwise the user returns to the input page with the messages.
                if (isInError(request))
                {
                    if (errors.size() == 0)
                    {
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                                "errors.internal"));
                    }
                    saveErrors(request, errors);
                    return sendInError(mapping);
                }
                return mapping.getInputForward();
            }

            // start the action
            ActionForward forward = startAction(mapping, form, errors, request);
            // Flags set inside startAction override the forward it returned.
            if (isUnauthorized(request))
            {
                return sendUnauthorized(mapping, request);
            }
            if (errors.size() > 0)
            {
                saveErrors(request, errors);
            }
            if (isInError(request))
            {
                if (errors.size() == 0)
                {
                    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                            "errors.internal"));
                }
                saveErrors(request, errors);
                return sendInError(mapping);
            }

            // Reached only when startAction left the request neither unauthorized nor in error.
            return forward;
        }
    }

    /**
     * Must run later in the same request as execute, since it reads the mapping and form stored
     * there. After sendUnauthorized those attributes are removed, so the hook then receives null
     * for both.
     */
    public final void completeAction(HttpServletRequest request)
    {
        // from the request, recover the errors from an action
        ActionErrors errors = (ActionErrors) request
                .getAttribute(Globals.ERROR_KEY);
        if (errors == null)
        {
            errors = new ActionErrors();
        }

        // tell the action to complete
        AbstractDSViewAction action = this;
        action.completeAction(
                (ActionMapping) request
                        .getAttribute(AbstractDSViewAction.ACTION_MAPPING_KEY),
                (ActionForm) request
                        .getAttribute(AbstractDSViewAction.ACTION_FORM_KEY),
                errors, request);

        // save the errors
        if (errors.size() > 0)
        {
            // Errors added by the hook are saved together with those already recorded by execute.
            saveErrors(request, errors);
        }
    }

    protected final ActionForward sendUnauthorized(ActionMapping mapping,
            HttpServletRequest request)
    {
        // remove all action-specific settings from the request
        request.removeAttribute(AbstractDSViewAction.ACTION_KEY);
        request.removeAttribute(AbstractDSViewAction.ACTION_FORM_KEY);
        request.removeAttribute(AbstractDSViewAction.ACTION_MAPPING_KEY);

        // forward to the generic error page with an unauthorized message
        ActionErrors errors = new ActionErrors();
        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError(
                "errors.unauthorized"));
        saveErrors(request, errors);
        // Unauthorized and error cases both use the same genericError forward and differ only in
        // the message.
        return mapping.findForward("genericError");
    }

    protected final void markUnauthorized(HttpServletRequest request)
    {
        // Only the presence of the attribute matters; its value is never read.
        request.setAttribute(ACTION_UNAUTHORIZED_KEY, "true");
    }

    protected final boolean isUnauthorized(HttpServletRequest request)
    {
        return (request.getAttribute(ACTION_UNAUTHORIZED_KEY) != null);
    }

    protected final ActionForward sendInError(ActionMapping mapping)
    {
        return mapping.findForward("genericError");
    }

    protected final void markInError(HttpServletRequest request)
    {
        // Checked by execute after init, validation and startAction, which then sends the request
        // to the error page.
        request.setAttribute(ACTION_ERROR_KEY, "true");
    }

    protected final boolean isInError(HttpServletRequest request)
    {
        return (request.getAttribute(ACTION_ERROR_KEY) != null);
    }

    protected final boolean isInitializing(HttpServletRequest request)
    {
        return (request.getAttribute(INITIALIZING_FLAG) != null);
    }
}
