/*
 * Supplies a resync feature object for an NMM only when the NMM reports a "discovery" method on
 * its configuration-management interface; otherwise it logs an info message and returns null. Both
 * constructors are private, so the static factory is the only way to get an instance. init writes
 * a trace line and does not use its arguments.
 */
package com.valtarex.dsview.server.nmms.resync;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.ResyncFeatureInterface;
import com.valtarex.dsview.server.util.nmm.logging.DebugHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

public class AddOnResyncSupport
    implements ResyncFeatureInterface, DSViewConstantsInterface
{
    private static final String TRACE_CONTEXT = "AddOnResyncSupport";

    /**
     * The NMM given to the factory, stored once by the private constructor.
     */
    private Nmm m_nmm;

    private AddOnResyncSupport()
    {
    }

    private AddOnResyncSupport(Nmm nmm)
    {
        m_nmm = nmm;
    }

    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    public static ResyncFeatureInterface createFeature(Nmm nmm)
    {
        // Callers must treat a null result as the feature being unavailable for this NMM.
        if( !NmmInterfaceHelper.isMethodSupported(nmm, ConfigManagementInterface.class, "discovery") )
        {
            String szMsg = "The discover capability is not supported by the NMM";
            DebugHelper.showInfoMsg(nmm, TRACE_CONTEXT, szMsg);
            return null;
        }
        return new AddOnResyncSupport(nmm);
    }
}
