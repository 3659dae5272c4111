package com.valtarex.dsview.server.service.unitstatus;

import com.valtarex.dsview.server.service.Status;

/**
 * Wrapper class for a status and it's key value.
 */
class StatusHolder 
{
    public String m_szStatusId;
    
    public Status m_status;
    
    public StatusHolder(String szStatusId, Status status)
    {
        m_szStatusId = szStatusId;
        m_status = status;
    }
}
