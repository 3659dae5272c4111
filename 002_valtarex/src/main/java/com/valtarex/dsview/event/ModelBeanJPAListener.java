/*
 * Generic JPA listener for DbBean entities. After an insert, update or remove, it queues an event
 * of the matching kind under the entity's transaction id. The pre-write and post-load callbacks
 * leave the entity unchanged.
 */
package com.valtarex.dsview.event;

import com.valtarex.dsview.server.db.DbBean;

import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

public class ModelBeanJPAListener
{
    /**
     * No transformation is applied before writes, unlike the certificate and license listeners.
     */
    @PrePersist
    @PreUpdate
    protected void preJPAAction(DbBean mBean)
    {
    }

    @PostPersist
    public void postJPAPersistAction(DbBean mBean)
    {
        this.firePostJPAActionEvent(CRUDEventType.INSERT, mBean);
    }

    @PostUpdate
    public void postJPAUpdateAction(DbBean mBean)
    {
        this.firePostJPAActionEvent(CRUDEventType.UPDATE, mBean);
    }
    
    @PostRemove
    public void postJPARemoveAction(DbBean mBean)
    {
        this.firePostJPAActionEvent(CRUDEventType.DELETE, mBean);
    }
    
    @PostLoad
    public void postJPALoadAction(DbBean mBean)
    {
    }

    protected void firePostJPAActionEvent(CRUDEventType eventName, DbBean mBean) {
    	// Queued events fire only when ModelEventManager.notifyEvent is called with committed
    	// true.
    	int tzID = mBean.getTransaction().getTransactionID();
		ModelEventManager.getInstance().propogateEvent(tzID, mBean, eventName);
    }
}
