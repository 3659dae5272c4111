/*
 * Resync feature derived from the basic one that overrides init only to log a trace line under its
 * own context; it has no instance fields and does not use the arguments.
 */
package com.valtarex.dsview.server.nmms.resync;

import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

public class DsrResyncSupport extends BasicResyncSupport
{
    private static final String TRACE_CONTEXT = "DsrResyncSupport";

    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }
}
