/*
 * Minimal resync feature that keeps no state: init ignores the NMM and the interface element and
 * only writes a trace line. CcmResyncSupport, CpsResyncSupport and DsrResyncSupport extend it and
 * override init.
 */
package com.valtarex.dsview.server.nmms.resync;

import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.ResyncFeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

public class BasicResyncSupport implements ResyncFeatureInterface
{
    private static final String TRACE_CONTEXT = "BasicResyncSupport";

    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }
}
