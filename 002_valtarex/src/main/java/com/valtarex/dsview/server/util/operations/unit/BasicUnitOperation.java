/*
 * Holds the NMM handle, the unit and the client session id that unit operations share. Its
 * defaults report no support and no data until a subclass overrides them.
 */
package com.valtarex.dsview.server.util.operations.unit;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.Nmm;

import java.util.Map;

public class BasicUnitOperation implements DSViewConstantsInterface
{
    private static final String TRACE_CONTEXT = "BasicUnitOperation";

    protected Nmm m_nmm = null;
    
    protected Unit m_unit = null;

    protected String m_szClientSessionId = null;

    public BasicUnitOperation(Nmm nmm, Unit unit, String szClientSessionId)
    {
        m_nmm = nmm;
        m_unit = unit;
        m_szClientSessionId = szClientSessionId;
    }

    /**
     * Answering false means that a subclass which does not override this is never reported as
     * supported.
     */
    public boolean isSupported()
    {
        return false;
    }

    public Map getData()
    {
        return null;
    }

}
