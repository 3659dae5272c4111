/*
 * Wraps an intercepted method call in a Hibernate transaction from a new DaoSupport session: it
 * begins before the call, commits after a normal return and rolls back when an Exception escapes.
 */
package com.alvibex.massFWUpgrade.guice;

import com.alvibex.massFWUpgrade.persist.impl.DaoSupport;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.hibernate.Transaction;

/**
 * The Class TranMethodInterceptor.
 */
public class TranMethodInterceptor implements MethodInterceptor{

	/* (non-Javadoc)
	 * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
	 */
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Transaction transaction = new DaoSupport().getSession().getTransaction();
		transaction.begin();
		try {
			Object proceed = invocation.proceed();
			transaction.commit();
			return proceed;
		} catch (Exception e) {
			if (transaction != null) {
				transaction.rollback();
			}
			// The caught exception becomes the cause of an unchecked RuntimeException, so callers
			// see that type instead of the one declared.
			throw new RuntimeException(e);
		}
	}
}
