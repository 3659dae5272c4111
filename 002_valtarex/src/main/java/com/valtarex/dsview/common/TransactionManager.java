package com.valtarex.dsview.common;

import com.valtarex.dsview.transaction.EntityManagerWrapper;

import java.io.Serializable;

import javax.persistence.EntityManager;

/**
 * Serializable so implementations can be held in serializable objects.
 */
public interface TransactionManager extends Serializable
{
	/**
	 * Start a transaction.
	 */
	public abstract void begin();

	/**
	 * Mark a transaction as RollbackOnly
	 */
	public abstract void setRollbackOnly();

	/**
	 * Get an entity manager that is in the context of this transaction.
	 * 
	 * @return
	 */
	public abstract EntityManager getEntityManager();

	/**
	 * End the transaction.
	 */
	public abstract void end();

	/**
	 * Callers must pair begin and end.
	 */
	public abstract int getRefNO();

	/**
	 * Get the entity manager wrapper.
	 * 
	 * @return EntityManagerWrapper
	 */
	public abstract EntityManagerWrapper getEntityManagerWrapper();

	public abstract int getTransactionID();

}
