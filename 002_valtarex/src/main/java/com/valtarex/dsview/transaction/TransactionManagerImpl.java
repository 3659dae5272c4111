/*
 * Runs nested, per-thread JPA transactions on top of each thread's EntityManagerWrapper from one
 * shared EntityManagerContext. begin raises the wrapper's count and starts a transaction only when
 * none is active. end lowers the count and flushes when the flush flag is set; only when the count
 * reaches zero does it commit or roll back, clear the context and notify ModelEventManager with
 * the transaction ID and outcome. Each begin must therefore be paired with one end on the same
 * thread. A failure to begin, commit, roll back or clear closes the session.
 */
package com.valtarex.dsview.transaction;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.event.ModelEventManager;
import com.valtarex.lib.debug.Trace;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

public class TransactionManagerImpl implements TransactionManager
{
    /**
     * Created lazily by getInstance, which also builds the context on its first call.
     */
    private static TransactionManagerImpl instance;
    /**
     * Shared by all threads, each of which still gets its own wrapper through the context's
     * ThreadLocal. It must be set, through setEntityManagerFactory or getInstance, before any
     * transaction method is called.
     */
    private static EntityManagerContext emc;

    /**
     * Replaces the context, so wrappers held in the previous context's ThreadLocal are no longer
     * reached from here.
     */
    public static void setEntityManagerFactory(EntityManagerFactory emf)
    {
        emc = new EntityManagerContext(emf);
    }

    @Override
    public EntityManagerWrapper getEntityManagerWrapper()
    {
        // Locks the calling Thread object; two different threads lock different objects, so this
        // only orders calls made on the same thread.
        synchronized (Thread.currentThread())
        {
            return emc.getEntityManager();
        }
    }

    @Override
    public void begin()
    {
        synchronized (Thread.currentThread())
        {
            EntityManagerWrapper emr = getEntityManagerWrapper();
            // The count rises on every call, even when a transaction is already active, so nested
            // begins join the outer transaction.
            emr.increase();
            if (!emr.isTransactionActive())
            {
                Exception beginTransactionException = emr.beginTransaction();
                if (beginTransactionException != null)
                {
                    // After a failed begin the session is closed and the count reset before the
                    // error is thrown. Once the manager reports closed, the context builds a fresh
                    // wrapper for this thread.
                    emr.closeSession();
                    emr.closeConnection();
                    Trace.logError("TranasactionManager", "BeginTransaction failed",
                            beginTransactionException);
                    throw new IllegalStateException("BeginTransaction failed", beginTransactionException);
                }
            }
            printEMRID("Begin Tz:", emr);
        }
    }
    
    @Override
    public void end()
    {
        synchronized (Thread.currentThread())
        {
            EntityManagerWrapper emr = getEntityManagerWrapper();
            // An end with no active transaction or a zero count is logged and ignored, so this
            // method never lowers the count below zero.
            if(emr != null && (!emr.isTransactionActive() || emr.getRef() == 0))
            {
                printEMRID("End   Tz++:", emr);
                Trace.logError("TranasactionManager", "Can't mark externally managed transaction", null);
                return;
            }

            emr.decrease();
            printEMRID("End   Tz:", emr);
            
            boolean isForceClosed = false; //if the flush/commit/clear transaction error, the entitymanager connection should be closed force.
            if (emr.getRef() >= 0)
            {
                // Flushes only when a caller asked for it and the transaction is not already
                // marked rollback-only. The flag is cleared before flushing so it does not stay
                // set after a failure.
                if (emr.isMustFlush() && !emr.isRollbackOnly())
                {
                    emr.setMustFlush(false);
                    Exception flushException = emr.flush();
                    if (flushException != null)
                    {
                        // A failed flush marks the transaction rollback-only, and an inner end
                        // then returns early. For example, with a count of 2 the inner end drops
                        // it to 1, the flush fails and the method returns; the next end drops it
                        // to 0 and takes the rollback branch.
                        emr.setRollbackOnly();
                        Trace.logError("TranasactionManager", "Flush EntityManager failed",
                                flushException);
                        if(emr.getRef() > 0)
                        {
                            //Do not commit or clear.
                            return;
                        }
                    }
                }
                
                // Only the outermost end finishes the transaction.
                if(emr.getRef() == 0)
                {
                    // The ID is read before commit or rollback, and before any forced close, since
                    // a closed manager can no longer hand out its transaction.
                    int tzID = emr.getTransactionID();
                    boolean isCommitted = true;
                    if (!emr.isRollbackOnly())
                    {
                        Exception commitException = emr.commit();
                        if (commitException != null)
                        {
                            isCommitted = false;
                            emr.closeSession();
                            emr.closeConnection();
                            isForceClosed = true;
                            Trace.logError("TranasactionManager", "transaction commited failed",
                                    commitException);
                        }
                    }
                    else
                    {
                        Exception rollbackException = emr.rollback();
                        if (rollbackException != null)
                        {
                            isCommitted = false;
                            emr.closeSession();
                            emr.closeConnection();
                            isForceClosed = true;
                            Trace.logError("TranasactionManager", "transaction rollback failed",
                                    rollbackException);
                        }
                    }
                    
                    // Clearing is skipped after a forced close. Otherwise the persistence context
                    // is emptied, so the thread's next transaction loads fresh state.
                    if(!isForceClosed)
                    {
                        Exception clearException = emr.clear();
                        if(clearException != null)
                        {
                            emr.closeSession();
                            emr.closeConnection();
                            Trace.logError("TranasactionManager", "transaction clear failed",
                                    clearException);
                        }
                    }
                    // Listeners hear once per outermost end. isCommitted stays true after a
                    // successful rollback and turns false only when commit or rollback itself
                    // fails.
                    ModelEventManager.getInstance().notifyEvent(tzID, isCommitted);
                }
            }            
        }
    }
    
    /**
     * Builds the instance and context only on the first call; later calls ignore their factory
     * argument.
     */
    public static TransactionManager getInstance(EntityManagerFactory emf)
    {
        if(instance == null)
        {
            instance = new TransactionManagerImpl();
            setEntityManagerFactory(emf);
        }
        return instance;
    }
    
    /**
     * Logs, at fine level, the identity hashes of the wrapper, manager and transaction together
     * with the current count.
     */
    private void printEMRID(String context, EntityManagerWrapper emr)
    {
        StringBuilder sbuilder = new StringBuilder();
        sbuilder.append(context + ": ");
        sbuilder.append("EMWrapperID:{ " + System.identityHashCode(emr) + " } ");
        sbuilder.append("RefNO:{ " + emr.getRef() + " } ");
        sbuilder.append("EntityManagerID:{ " + System.identityHashCode(emr.getEntityManager()) + " } ");
        sbuilder.append("TransactionID:{ " + System.identityHashCode(emr.getEntityManager().getTransaction()) + " }");
        Trace.logFine("JPA Transaction:", sbuilder.toString());    
    }

    @Override
    public void setRollbackOnly()
    {
        // Goes to the context directly instead of through getEntityManagerWrapper, so no lock is
        // taken on the thread. It marks the current transaction of this thread's manager.
        EntityManagerWrapper emr = emc.getEntityManager();
        emr.setRollbackOnly();
    }

    @Override
    public EntityManager getEntityManager()
    {
        EntityManagerWrapper emr = getEntityManagerWrapper();
        // Outside a transaction a read starts from a cleared context, as a transaction's end leaves
        // it: a long-lived thread otherwise keeps the records it first loaded.
        if (emr.getRef() == 0 && !emr.isTransactionActive())
        {
            emr.clear();
        }
        return emr.getEntityManager();
    }

    @Override
    public int getRefNO()
    {
        EntityManagerWrapper emr = getEntityManagerWrapper();
        return emr.getRef();
    }

    @Override
    public int getTransactionID()
    {
        // Computed the same way as EntityManagerWrapper.getTransactionID, so it matches the ID
        // that end passes to ModelEventManager.
        EntityManagerWrapper emr = getEntityManagerWrapper();
        return System.identityHashCode(emr.getEntityManager().getTransaction());
    }
}
