package com.valtarex.dsview.server.service.sched;

import com.valtarex.dsview.server.service.delegate.InterfaceDelegateResultL;
import com.valtarex.dsview.server.service.delegate.ResultEvent;

/**
 * Base for scheduled tasks; subclasses supply run and stop, and result events are ignored unless a
 * subclass overrides resultReportedEvent.
 */
public abstract class AbsTask implements Task, InterfaceDelegateResultL {
    static final long serialVersionUID = -4963779241490792729L;

    private long m_lOid;

    /**
     * Method that is called when the Task is to be executed.
     * 
     * @throws TaskException
     *             Thrown if the task encountered an error.
     * 
     */
    @Override
    public abstract void run() throws TaskException;

    /**
     * Empty on purpose so tasks that start delegates need not handle their results.
     */
    @Override
    public void resultReportedEvent(ResultEvent re) {
        // do nothing
    }
    
    @Override
    public abstract void stop();
    
    /**
     * @param oid the oid to set
     */
    protected void setOid(long oid) {
        this.m_lOid = oid;
    }

    /**
     * @return the oid
     */
    protected long getOid() {
        return m_lOid;
    }
}
