package com.valtarex.dsview.server.framework.elementview;

import com.valtarex.dsview.server.action.AbstractDSViewAction;
import com.valtarex.dsview.server.action.generic.PresentationPageGenericActionForm;
import com.valtarex.dsview.server.action.units.views.operations.MultiAdjustTargetDeviceNamesOperation;
import com.valtarex.dsview.server.action.units.views.operations.MultiUnitOperation;
import com.valtarex.dsview.server.action.units.views.operations.Operation;
import com.valtarex.dsview.server.taglib.control.ProgressControlTag;
import com.valtarex.dsview.server.util.Profiler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.DynaActionForm;

/**
 * A base class for Actions that operate on ElementViews, providing a standardized set of
 * configuration and utility mechanisms.
 */
public abstract class AbstractElementViewAction extends AbstractDSViewAction implements ViewOperationProvider {
    private static final String KEY_NAV_NODE = "navLocation";
    private static final String KEY_ELEMENT_VIEW = "elementView";

    private static final String KEY_OPERATION = "op";
    private static final String KEY_OPERATION_DISPLAY = "opDisplay";
    private static final String KEY_OID = "oid"; // for operation applied to one element (oid submitted from UnitOverview page)
    private static final String KEY_OIDS = "oids"; // for operation applied to multiple elements
    private static final String KEY_OPERATION_DECK_DATA = "operationDeckData";
    private static final String KEY_DECK_EXEC = "deckExec";
    private static final String SOURCE_UNIT_OVERVIEW = "unitOverview";

    /**
     * Keyed by operation id and holding one OperationBuilder per id; registering the same id again
     * replaces the earlier builder.
     */
    private Map m_operationMap = Collections.synchronizedMap(new HashMap());
    /**
     * Shared by all threads and filled from every OperationContext.init, so it holds the most
     * recently built instance for each id, whichever request built it.
     */
    private Map m_availableOperationMap = Collections.synchronizedMap(new HashMap());
    /**
     * Each request thread gets its own OperationContext, created lazily on first get(); the set()
     * call just stores the value initialValue already supplies.
     */
    private final ThreadLocal m_operationContext = new ThreadLocal() {
        protected Object initialValue() {
            OperationContext oc = new OperationContext();
            set(oc);
            return oc;
        }
    };

    /**
     * Constructor.
     */
    public AbstractElementViewAction() {
    }

    /**
     * Registers an Operation class without constructor parameters.
     *
     * Throws an IllegalArgumentException if this specific implementation can't be constructed.
     */
    protected void addOperation(String szOperationId, Class evc) {
        addOperation(szOperationId, evc, null);
    }

    /**
     * Registers an Operation class with the supplied constructor parameters.
     *
     * Throws an IllegalArgumentException if this specific implementation can't be constructed.
     */
    protected void addOperation(String szOperationId, Class opClass, Object[] params) {
        // Checked at registration so a wrong class fails at startup rather than with a
        // ClassCastException when buildOperation runs.
        if (!(ElementViewOperation.class.isAssignableFrom(opClass))) {
            throw new IllegalArgumentException("Supplied Class Must Implement ElementViewOperation");
        }
        // OperationBuilder picks its constructor here and throws IllegalArgumentException if none
        // fits the parameters, so the error surfaces at registration.
        m_operationMap.put(szOperationId, new OperationBuilder(opClass, params));
    }

    /**
     * Clear all of the Operations registered for this action.
     */
    protected void clearOperations() {
        m_operationMap.clear();
    }

    /**
     * {@inheritDoc}
     */
    public String getOperationActionPath(String szOperationId) {
        final OperationContext oc = (OperationContext)m_operationContext.get();
        return oc.getOperationActionPath(szOperationId);
    }

    /**
     * {@inheritDoc}
     */
    public Map getOperations() {
        final OperationContext oc = (OperationContext)m_operationContext.get();
        return oc.getOperationsFromCache();
    }

    public Map getAvailableOperations() {
        return m_availableOperationMap;
    }

    /**
     * Bootstraps the infrastructure around this Action.
     */
    public final void init(ActionMapping mapping, ActionForm form, ActionErrors errors,
        HttpServletRequest request, boolean bInitializeForm) {
        // Requests whose "source" attribute is "unitOverview" get only the operation display name;
        // every other request also resolves the view node and nav location.
        if (this.isOperationFromSource(request, SOURCE_UNIT_OVERVIEW)) {
            handleOperationFromUnitOverview(request, form);
        } else {
            handleOperationFromOperationMenu(request, form);
        }
    }

    /**
     * Identifies the action to perform.  Returns the input forward of the mapping.
     */
    public final ActionForward startAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
        return mapping.getInputForward();
    }

    /**
     * Updates the requisite parts of the request.
     */
    public final void completeAction(ActionMapping mapping, ActionForm form, ActionErrors errors, HttpServletRequest request) {
        Profiler pf = new Profiler("UnitsView.completeAction", 2);
        // Must run before getOperations below, because the per-thread cache is empty or stale
        // until init rebuilds it for this request.
        this.initOperationContext(request, mapping, form);

        // Only set by handleOperationFromOperationMenu, so this is null for requests from the unit
        // overview page and processView must cope with that.
        final ElementViewNode evn = (ElementViewNode)request.getAttribute(KEY_ELEMENT_VIEW);
        DynaActionForm daf = (DynaActionForm)form;

        // get the operation
        final String szOperationId = (String)daf.get(KEY_OPERATION);
        final ElementViewOperation evo = (ElementViewOperation)getOperations().get(szOperationId);
        Object opResult = null;
        // An unknown or missing operation id skips apply, and processView still runs with a null
        // result.
        if (evo != null) {

            // get the selected oids -- might be for one oid (from UnitOverview page) or for multiple oids
            String szOids = getSelectedOids(request, form);

            // drop any empty entries produced by the split
            String[] subset = (szOids == null ? "" : szOids).split(",+");
            // After "x,,y" the split gives ["x","y"], but a leading comma gives a leading "" and
            // an empty input gives [""]. Those are removed here, and the index steps back so the
            // shifted entry is checked too.
            for (int nIdx = 0; nIdx < subset.length; nIdx++) {
                if (subset[nIdx].length() == 0) {
                    final String[] szTmp = new String[subset.length - 1];
                    System.arraycopy(subset, 0, szTmp, 0, nIdx);
                    System.arraycopy(subset, nIdx + 1, szTmp, nIdx, subset.length - nIdx - 1);
                    subset = szTmp;
                    --nIdx;
                }
            }

            // Passing 100 as the maximum makes setProgress report percentages unscaled.
            final ActionCallback ac = new ActionCallback(request, mapping, errors, 100);
            opResult = evo.apply(evn, subset, ac);
        }

        processView(form, errors, request, evn, opResult);

        pf.displayDuration();
    }

    /**
     * Bootstraps the Operation infrastructure from the provided information.
     */
    public final void initOperationContext(HttpServletRequest request, ActionMapping mapping, ActionForm form) {
        ((OperationContext)m_operationContext.get()).init(request, mapping, form);
    }

    /**
     * Determine what oids are selected for the operation.
     */
    public final String getSelectedOids(HttpServletRequest request, ActionForm form) {
        final DynaActionForm daf = (DynaActionForm) form;
        // May still end up null if the form field is unset; completeAction treats that as an
        // empty selection.
        String szSelectedOids = "";

        if (this.isOperationFromSource(request, SOURCE_UNIT_OVERVIEW)) {
            // operation from UnitOverview page -- only one oid
            szSelectedOids = (String) daf.get(KEY_OID);
        } else {
            // operation from another page -- multiple oids (can be only one oid too)
            szSelectedOids = (String) daf.get(KEY_OIDS);
        }

        return szSelectedOids;
    }

    /**
     * Determine whether the operation request comes from the supplied source.
     */
    public final boolean isOperationFromSource(HttpServletRequest request, String szFromSource) {
        final String szSource = (String) request.getAttribute("source");

        // A missing attribute counts as not matching, so the default route is the operation menu.
        if (szSource != null && szSource.equals(szFromSource)) {
            return true;
        }

        return false;
    }

    /**
     * Process operation when it is called from UnitOverviewPage.
     */
    public final void handleOperationFromUnitOverview(HttpServletRequest request, ActionForm form) {
        final DynaActionForm daf = (DynaActionForm)form;
        String szOperationId = (String) daf.get(KEY_OPERATION);
        String szOperationDisplayName = Operation.getDisplayName(szOperationId);

        request.setAttribute("selectedOperationName", szOperationDisplayName);
    }

    /**
     * Process operation when it is called from other pages other than UnitOverviewPage.
     */
    public final void handleOperationFromOperationMenu(HttpServletRequest request, ActionForm form) {
        String szElementViewNode = request.getParameter("view");
        ElementViewNode evn = ElementViewHelper.getElementViewNode(szElementViewNode);
        request.setAttribute(KEY_NAV_NODE, ElementViewHelper.
            getNavLocation(
                getRootNavNode(),
                getRootElementViewNode(),
                szElementViewNode)
        );
        request.setAttribute(KEY_ELEMENT_VIEW, evn);

        // Splits on dots not preceded by a backslash, so "\." stays inside a node name. The node
        // path must have at least two segments when the node is found, or index 1 below throws.
        String[] aszSubTree = szElementViewNode.split("(?<!\\\\)\\.");

        if (evn != null) {
            request.setAttribute("viewLabel", evn.getLabel(aszSubTree[1]));
            request.setAttribute("compoundViewLabel", ElementViewHelper.
                getCompoundLabel(
                    getRootElementViewNode(),
                    szElementViewNode)
            );

            DynaActionForm daf = (DynaActionForm)form;
            final String szOperationId = (String) daf.get(KEY_OPERATION);
            String szOperationDisplayName = Operation.getDisplayName(szOperationId);
            daf.set(KEY_OPERATION_DISPLAY, szOperationDisplayName);
            request.setAttribute("selectedOperationName", szOperationDisplayName);
        }
    }

    /**
     * Identifies the location in the NavTree that represents the root of the ElementViews tree.
     */
    protected abstract String getRootNavNode();

    /**
     * Identifies the path of the root node in the ElementViews tree.
     */
    protected abstract String getRootElementViewNode();

    /**
     * Gets the element identified by the supplied key (if found).
     */
    protected abstract Object getElement(String szId);

    /**
     * Calculate whatever is needed for display by the JSP.
     */
    protected abstract void processView(ActionForm form, ActionErrors errors,
        HttpServletRequest request, ElementViewNode evn, Object opResult);

    /**
     * A basic implementation of the Callback Interface.
     */
    private class ActionCallback implements ElementViewOperationCallback {
        private final ActionErrors m_errors;
        private final ActionMapping m_mapping;
        private final HttpServletRequest m_request;
        private final int m_nMaxPercent;

        /**
         * Constructor.
         */
        public ActionCallback(HttpServletRequest request, ActionMapping mapping, ActionErrors errors, int nMaxPercent) {
            m_nMaxPercent = nMaxPercent;
            m_request = request;
            m_mapping = mapping;
            m_errors = errors;
        }

        /**
         * {@inheritDoc}
         */
        public void addError(Object errorObject) {
            if (errorObject instanceof ActionError) {
                m_errors.add(ActionErrors.GLOBAL_ERROR, (ActionError)errorObject);
            } else if  (errorObject instanceof ActionMessage) {
                m_errors.add(ActionErrors.GLOBAL_ERROR, (ActionMessage)errorObject);
            } else if (errorObject instanceof ActionMessages) {
                m_errors.add((ActionMessages)errorObject);
            } else if (errorObject instanceof String) {
                m_errors.add(ActionErrors.GLOBAL_ERROR, new ActionError((String)errorObject));
            } else {
                throw new IllegalArgumentException("Only ActionError, ActionMessage, ActionMessages, or String types are understood by this Callback!");
            }
        }

        /**
         * {@inheritDoc}
         */
        public void setProgress(int nPercentage, String szMessage) {
            // Out-of-range values are rejected, not clamped. The accepted value is then scaled: 50
            // with a maximum of 80 gives 40.
            if (nPercentage < 0 || nPercentage > 100) {
                throw new IllegalArgumentException("Percentages must be between 0 and 100!");
            } else {
                ProgressControlTag.setStatus(m_request, (nPercentage * m_nMaxPercent) / 100);
                if (szMessage != null) {
                    ProgressControlTag.setMessage(m_request, szMessage);
                }
            }
        }

        public Object getElement(String szId) {
            return AbstractElementViewAction.this.getElement(szId);
        }
    }

    /**
     * A structure to maintain information for a single Operation across its lifecycle.
     */
    private class OperationContext {
        private final Map m_operationsCache = Collections.synchronizedMap(new HashMap());
        private ActionMapping m_mapping;
        private String m_szContextPath;

        /**
         * constructor.
         */
        private OperationContext() {
        }

        /**
         * Discards any previous information about Operations and rebuilds it with the supplied information.
         */
        private void init(HttpServletRequest request, ActionMapping mapping, ActionForm form) {
            // Kept so that getOperationActionPath can prefix forward paths with the web
            // application context path.
            m_szContextPath = request.getContextPath();
            m_mapping = mapping;

            // Operations are rebuilt fresh on every request, so state an operation gathered on an
            // earlier request never carries over.
            clearOperationCache();
            // Locking the synchronized map is required while iterating it. Without the lock, a
            // concurrent addOperation or clearOperations could throw
            // ConcurrentModificationException.
            synchronized (m_operationMap) {
                Iterator iter = m_operationMap.entrySet().iterator();
                while (iter.hasNext()) {
                    final Map.Entry me = (Map.Entry)iter.next();
                    final String szOperationId = (String)me.getKey();
                    final OperationBuilder ob = (OperationBuilder)me.getValue();
                    if (ob != null) {
                        // A null result means construction failed; that id is then simply left out
                        // of this request's operations.
                        ElementViewOperation evo = ob.buildOperation();
                        if (evo != null) {
                            if (evo instanceof MultiUnitOperation && form instanceof PresentationPageGenericActionForm) {
                                PresentationPageGenericActionForm daf = (PresentationPageGenericActionForm)form;
                                String szOperation = (String)daf.get(KEY_OPERATION);
                                // Only the operation that was actually submitted receives the
                                // request's operation data, not every multi-unit operation.
                                if (szOperation != null && szOperation.equals(szOperationId)) {
                                    Map mapOperationData = (Map)request.getAttribute("operationData");
                                    if (mapOperationData != null) {
                                        evo.addData("operationData", mapOperationData);
                                    }
                                }
                            } else if (evo instanceof MultiAdjustTargetDeviceNamesOperation && form instanceof DynaActionForm) {
                                DynaActionForm daf = (DynaActionForm)form;
                                Map mapOperationData = (Map)request.getAttribute("operationData");
                                if (mapOperationData != null) {
                                    evo.addData("operationData", mapOperationData);
                                }
                            }
                            m_availableOperationMap.put(szOperationId, evo);
                            cacheOperation(szOperationId, evo);
                        }
                    }
                }
            }
        }

        /**
         * Gets the path to handle the Operation, with the context path included.
         */
        private String getOperationActionPath(String szOperationId) {
            // A forward named after the operation id in the mapping takes priority over the
            // default path from Operation.
            final ActionForward af = m_mapping.findForward(szOperationId);
            if (af != null) {
                return (m_szContextPath + af.getPath());
            }

            String szActionForwardPath = Operation.getActionForwardPath(szOperationId);
            if (szActionForwardPath != null && szActionForwardPath.length() > 0) {
                return (m_szContextPath + szActionForwardPath);
            }

            // Null when neither a mapping forward nor a non-empty default path exists.
            return null;
        }

        /**
         * Gets the built Operations from the cache.
         */
        private Map getOperationsFromCache() {
            return m_operationsCache;
        }

        private void clearOperationCache() {
            m_operationsCache.clear();
        }

        private void cacheOperation(String szOperationId, ElementViewOperation evo) {
            m_operationsCache.put(szOperationId, evo);
        }
    }

    /**
     * A builder for instances of a particular Operation Class.
     */
    private class OperationBuilder {
        private Constructor m_constructor;
        private Object[] m_params;

        /**
         * Constructor.
         */
        private OperationBuilder(Class opClass, Object[] params) {
            if (params == null) {
                params = new Object[0];
            }
            m_params = params;

            // getConstructors returns only public constructors, so the isPublic check below never
            // rejects one.
            Constructor[] constructors = opClass.getConstructors();    // only Public constructors
            for (int nIdx = 0; nIdx < constructors.length; ++nIdx) {
                Constructor cur = constructors[nIdx];

                // check the types of the parameters against the provided parameters
                Class[] paramClasses = cur.getParameterTypes();
                if (paramClasses.length == params.length && Modifier.isPublic(cur.getModifiers())) {
                    boolean bMatch = true;
                    for (int nParamIdx = 0; nParamIdx < paramClasses.length && bMatch; ++nParamIdx) {
                        final Object param = params[nParamIdx];
                        final Class paramClass = paramClasses[nParamIdx];
                        // A null parameter matches any type, including primitives, even though
                        // invoking a primitive parameter with null would then fail in
                        // buildOperation.
                        if (param != null) {
                            // null parameters match any type; the first public constructor whose
                            // parameter types accept all non-null parameters is used.
                            if (!paramClass.isInstance(param)) {
                                bMatch = false;
                            }
                        }
                    }
                    if (bMatch) {
                        m_constructor = cur;
                        return;
                    }
                }
            }

            throw new IllegalArgumentException("No Public Constructor Found With Suitable Types");
        }

        /**
         * Constructs a new instance of the Operation, returning null if it is not successful for any reason
         * at all.  The Class itself has to detect a problem and deny construction.
         */
        private ElementViewOperation buildOperation() {
            try {
                // The same parameter array is reused for every build, so all instances share those
                // argument objects.
                return (ElementViewOperation)m_constructor.newInstance(m_params);
            }
            catch (InstantiationException ie) {
                ie.printStackTrace();
            }
            catch (IllegalAccessException iae) {
                iae.printStackTrace();
            }
            catch (InvocationTargetException ite) {
                ite.printStackTrace();
            }
            return null;
        }
    }
}
