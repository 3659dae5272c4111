/*
 * Gives each thread its own EntityManagerWrapper, held in a ThreadLocal. The wrapper is replaced
 * with one over a new EntityManager from the factory whenever the thread has none or its manager
 * has closed.
 */
package com.valtarex.dsview.transaction;

import javax.persistence.EntityManagerFactory;

public class EntityManagerContext
{
    private EntityManagerFactory emf;
    private ThreadLocal<EntityManagerWrapper> CacheEntityManager = new ThreadLocal<EntityManagerWrapper>();

    public EntityManagerContext(EntityManagerFactory emf)
    {
        this.emf = emf;
    }

    public EntityManagerWrapper getEntityManager()
    {
        EntityManagerWrapper emWrapper = CacheEntityManager.get();
        if ( emWrapper == null || !emWrapper.isOpen())
        {
            emWrapper = new EntityManagerWrapper(emf.createEntityManager());
            CacheEntityManager.set(emWrapper);
        }
        return emWrapper;
    }
}
