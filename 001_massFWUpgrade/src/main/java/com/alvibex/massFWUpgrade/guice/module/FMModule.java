/*
 * Guice module that applies TranMethodInterceptor to methods annotated @Named("tranctional") in
 * classes under the service.business subpackage.
 */
package com.alvibex.massFWUpgrade.guice.module;

import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;
import com.alvibex.massFWUpgrade.guice.TranMethodInterceptor;

/**
 * The Configure module.
 */
public class FMModule extends AbstractModule {


	/* (non-Javadoc)
	 * @see com.google.inject.AbstractModule#configure()
	 */
	@Override
	protected void configure() {
		// One interceptor instance serves every matched method.
		bindInterceptor(Matchers.inSubpackage("com.alvibex.massFWUpgrade.service.business"), Matchers.annotatedWith(Names.named("tranctional")), new TranMethodInterceptor());
	}
}
