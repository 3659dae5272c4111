/*
 * Wraps one JPA EntityManager together with a nesting count and a pending-flush flag. Transaction
 * operations return failures instead of throwing them: begin, commit, rollback, flush, clear and
 * close each catch any exception, log it through Trace and return it, or return null on success,
 * so callers must check the result. Commit, rollback and close also reset the flush flag, and
 * close resets the count to zero. Every instance method is synchronized on the wrapper.
 */
package com.valtarex.dsview.transaction;

import com.valtarex.lib.debug.Trace;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.hibernate.StaleStateException;

public class EntityManagerWrapper
{
    /**
     * Nesting depth of begin calls on this manager. It is raised by increase, lowered by decrease,
     * and forced back to zero by closeSession and closeConnection.
     */
    private int ref = 0;

    private EntityManager em;
    /**
     * Name of the thread that built the wrapper, recorded once in the constructor.
     */
    private String threadName;

    /**
     * Set by callers when pending changes must be flushed before the transaction ends. It is
     * cleared after a successful begin and after every commit, rollback or close attempt.
     */
    private boolean mustFlush = false;

    public synchronized String getThreadName()
    {
        return threadName;
    }

    public EntityManagerWrapper(EntityManager em)
    {
        this.em = em;
        this.threadName = Thread.currentThread().getName();
    }
    
    public synchronized EntityManager getEntityManager()
    {
        return em;
    }
    
    public synchronized void increase()
    {
        ref++;
    }

    public synchronized void decrease()
    {
        ref--;
    }
    
    public synchronized int getRef()
    {
        return ref;
    }
    
    public synchronized EntityTransaction getTransaction()
    {
        return getEntityManager().getTransaction();
    }
    
    public synchronized boolean isRollbackOnly()
    {
        return getTransaction().getRollbackOnly();
    }

    /**
     * A null transaction counts as inactive instead of causing a failure.
     */
    public synchronized boolean isTransactionActive()
    {
        return getTransaction() != null ? getTransaction().isActive() : false;
    }
    
    public synchronized void setRollbackOnly()
    {
        getTransaction().setRollbackOnly();
    }
    
    public synchronized Exception beginTransaction()
    {
        try
        {
            getTransaction().begin();
            // The flag is reset only once begin has succeeded, so a failed begin leaves it
            // unchanged.
            setMustFlush(false);
            return null;
        }
        catch (Exception e)
        {
            Trace.logError("EntityManagerWrapper.beginTransaction", "JPA Transaction begin error", e);
            return e;
        }
    }

    public synchronized Exception rollback()
    {
        try
        {
            getTransaction().rollback();
        }
        catch (Exception e)
        {
            Trace.logError("EntityManagerWrapper.rollback", "JPA Transaction rollback error", e);
            return e;
        }
        finally
        {
            setMustFlush(false);
        }
        return null;
    }

    public synchronized Exception commit()
    {
        try
        {
            getTransaction().commit();
        }
        catch (Exception e)
        {
            // An optimistic-lock failure anywhere in the cause chain is logged at info level
            // instead of as an error, but it is still returned to the caller.
            if (isStaleStateException(e))
            {
                Trace.logInfo("EntityManagerWrapper.commit", "optimistic lock failed");
            }
            else
            {
                Trace.logError("EntityManagerWrapper.commit", "JPA Transaction commit error", e);
            }
            return e;
        }
        finally
        {
            // This runs even when commit throws, so a failed commit also drops the pending flush.
            setMustFlush(false);
        }
        return null;
    }

    public synchronized Exception flush()
    {
        try
        {
            getEntityManager().flush();
            return null;
        }
        catch (Exception e)
        {
            if (isStaleStateException(e))
            {
                Trace.logInfo("EntityManagerWrapper.flush", "optimistic lock failed");
            }
            else
            {
                Trace.logError("EntityManagerWrapper.flush", "JPA EntityManager flush error", e);
            }
            return e;
        }
    }

    public synchronized Exception clear()
    {
        try
        {
            getEntityManager().clear();
            return null;
        }
        catch (Exception e)
        {
            Trace.logError("EntityManagerWrapper.clear", "JPA EntityManager clear error", e);
            return e;
        }
    }
    
    public synchronized Exception closeSession()
    {
        try
        {
            // A manager that is already closed is only logged, and the method then returns null as
            // if closing had succeeded.
            if(getEntityManager().isOpen())
            {
                Trace.logFine("EntityManagerWrapper.closeSession", "Start close JPA EntityManager");
                getEntityManager().close();
            }       
            else
            {
                Trace.logError("EntityManagerWrapper.closeSession", "JPA EntityManager already closed");                
            }
        }
        catch (Exception e)
        {
            Trace.logError("EntityManagerWrapper.closeSession", "JPA close EntityManager failed", e);
            // When closing fails, closeConnection runs, and its exception, if non-null, is
            // returned in place of the close failure.
            Exception exCloseConnection = closeConnection();
            if(exCloseConnection != null)
            {
                return exCloseConnection;
            }            
            return e;
        }
        finally
        {
            // The count and flush flag are reset in every case: on success, on failure, or when
            // the manager was already closed.
            ref = 0;
            setMustFlush(false);
        }
        return null;
    }
    
    /**
     * Only resets the reference count and returns null; it touches neither the manager nor its
     * transaction.
     */
    public synchronized Exception closeConnection()
    {
        ref = 0;
        return null;
    }
    
    /**
     * Walks the cause chain, so a StaleStateException wrapped at any depth counts. For example, a
     * persistence exception whose cause is a StaleStateException returns true, while a null
     * argument returns false.
     */
    public static boolean isStaleStateException(Exception exception)
    {
        Throwable t = exception;
        while(t != null)
        {
            if(t instanceof StaleStateException)
            {
                return true;
            }            
            t = t.getCause();
        }        
        return false;
    }

    public synchronized boolean isOpen()
    {
        return getEntityManager().isOpen();
    }
    
    public synchronized boolean isMustFlush()
    {
        return mustFlush;
    }    
    
    public synchronized void setMustFlush(boolean requireFlush)
    {
        this.mustFlush = requireFlush;
    }
    
    /**
     * The transaction is identified by the identity hash of the current transaction object.
     * TransactionManagerImpl.end passes this value to ModelEventManager.
     */
    public synchronized int getTransactionID()
    {
        return System.identityHashCode(getTransaction());
    }
}
