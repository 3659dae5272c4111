package com.valtarex.dsview.common;

import com.valtarex.dsview.transaction.TransactionManagerImpl;
import com.google.inject.AbstractModule;

import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;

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
			// the same database as the connection pool the model's direct queries name
			// (BaseConfiguerMapping.getConnection: "proxool.PostgrePool")
			Properties info = new Properties();
			info.setProperty("user", (String) props.get("javax.persistence.jdbc.user"));
			if (props.get("javax.persistence.jdbc.password") != null)
			{
				info.setProperty("password", (String) props.get("javax.persistence.jdbc.password"));
			}
			try
			{
				ProxoolFacade.registerConnectionPool("proxool.PostgrePool:org.postgresql.Driver:"
					+ props.get("javax.persistence.jdbc.url"), info);
			}
			catch (ProxoolException pe)
			{
				Trace.logError("JPAModule", "Unable to set up the connection pool", pe);
			}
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
