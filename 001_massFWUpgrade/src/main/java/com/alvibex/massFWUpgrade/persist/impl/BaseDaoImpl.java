package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.persist.BaseDao;

import java.io.Serializable;

/**
 * BaseDao's methods over the calling thread's session from DaoSupport.
 */
public class BaseDaoImpl<T> extends DaoSupport implements BaseDao<T> {

	public void save(T object) {
		this.getSession().save(object);
	}

	public void delete(T object) {
		this.getSession().delete(object);
	}

	public void update(T object) {
		this.getSession().update(object);
	}

	/**
	 * Reads the row at once; returns null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public T load(Class<T> entityClass, Serializable id) {
		return (T) this.getSession().get(entityClass, id);
	}

	public void saveOrUpdate(T object) {
		this.getSession().saveOrUpdate(object);
	}

	public void clear() {
		this.getSession().clear();
	}

	public void flush() {
		this.getSession().flush();
	}

	/**
	 * Closes the thread's session.
	 */
	public void close() {
		this.getSession().close();
	}
}
