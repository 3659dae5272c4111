/*
 * Contract for persisted beans that are cloneable and serializable, exposing an object id that JPA
 * does not map, a typed copy, their domain class and their transaction manager.
 */
package com.valtarex.dsview.server.db;

import com.valtarex.dsview.common.TransactionManager;

import java.io.Serializable;

import javax.persistence.Transient;

public interface DbBean extends Cloneable, Serializable {
    
    @Transient
    public long getOid();

    public <T extends DbBean> T trueCopy();
    
    public Class<? extends DbBean> getDomainClass();
    
    public TransactionManager getTransaction();
}
