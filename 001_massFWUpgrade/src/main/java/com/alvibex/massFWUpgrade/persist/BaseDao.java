/*
 * Generic persistence contract for an entity type T: save, update, delete, load by class and id,
 * plus session clear, flush and close.
 */
package com.alvibex.massFWUpgrade.persist;

import java.io.Serializable;

/**
 * Base Dao interface
 */
public interface BaseDao<T> {
	public void save(T object);

	public void delete(T object);

	public void update(T object);

	public T load(Class<T> entityClass, Serializable id);

	public void saveOrUpdate(T object);

	public void clear();

	public void flush();

	public void close();

}
