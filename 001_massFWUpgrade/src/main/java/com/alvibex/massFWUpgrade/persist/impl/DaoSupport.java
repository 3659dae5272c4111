/*
 * Builds one Hibernate SessionFactory when the class loads and gives each thread its own lazily
 * opened Session.
 */
package com.alvibex.massFWUpgrade.persist.impl;

import com.alvibex.massFWUpgrade.util.MFWUtil;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class DaoSupport {

	private static final SessionFactory sessionFactory;

	/**
	 * Static, so every DaoSupport instance on the same thread shares one Session.
	 */
	private static final ThreadLocal<Session> sessionMap = new ThreadLocal<Session>();

	static {
		try {
			Configuration configuration = new Configuration().addProperties(MFWUtil.getProperties()).configure();
			sessionFactory = configuration.buildSessionFactory();
		} catch (HibernateException e) {
			// A failed build surfaces as an error during class initialization, and later uses of
			// the class fail as well.
			throw new RuntimeException("fail to create SessionFactory: " + e.getMessage(), e);
		}
	}

	public Session getSession() {
		Session session = sessionMap.get();
		if (session == null) {
			session = sessionFactory.openSession();
			sessionMap.set(session);
		}
		return session;
	}
}
