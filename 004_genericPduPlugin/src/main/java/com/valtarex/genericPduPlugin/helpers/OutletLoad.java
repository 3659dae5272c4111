/*
 * Extends an outlet model with a load value in amps.
 */
package com.valtarex.genericPduPlugin.helpers;

import com.valtarex.genericPduPlugin.nmms.model.Outlet;

public class OutletLoad extends Outlet
{

    protected Double m_loadAmps;

    public OutletLoad(int nSocketNumber, String szName, String status, String phase, String bank, Double load)
    {
        super(nSocketNumber, szName, status, phase, bank);
        m_loadAmps = load;
    }

    /**
     * Returns a new Double with the same value as the stored load.
     */
    public Double getLoad()
    {
        return new Double(m_loadAmps.doubleValue());
    }

}
