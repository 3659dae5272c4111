package com.valtarex.dsview.common;

import com.valtarex.dsview.transaction.TransactionManagerImpl;
import com.google.inject.AbstractModule;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * The Guice module of the JPA model: the EntityManagerFactory of the persistence unit "dsview"
 * (META-INF/persistence.xml), connected to the database named in DataSource.properties, and the
 * TransactionManager over it.
 */
public class JPAModule extends AbstractModule
{
	public static final String PERSISTENCE_UNIT = "dsview";

	private static EntityManagerFactory m_emf;

	/**
	 * The factory is made once, on first use, and shared.
	 */
	public static synchronized EntityManagerFactory getEntityManagerFactory()
	{
		if (m_emf == null)
		{
			Map props = new HashMap();
			props.put("javax.persistence.jdbc.url", DSViewDataSourceProperties.getDBUrl());
			props.put("javax.persistence.jdbc.user", DSViewDataSourceProperties.getUserName());
			props.put("javax.persistence.jdbc.password", DSViewDataSourceProperties.getPassword());
			m_emf = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT, props);
		}
		return m_emf;
	}

	@Override
	protected void configure()
	{
		EntityManagerFactory emf = getEntityManagerFactory();
		bind(EntityManagerFactory.class).toInstance(emf);
		bind(TransactionManager.class).toInstance(TransactionManagerImpl.getInstance(emf));
	}
}
