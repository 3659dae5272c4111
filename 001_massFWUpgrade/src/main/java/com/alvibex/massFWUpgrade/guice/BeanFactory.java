package com.alvibex.massFWUpgrade.guice;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.alvibex.massFWUpgrade.guice.module.FMModule;

/**
 * The Class BeanFactory.
 */
public class BeanFactory {

	/** The Constant inj. */
	public static final Injector inj = Guice.createInjector(new Module[]{new FMModule()});
	
	/**
	 * Gets the bean.
	 *
	 * @param <T> the generic type
	 * @param clazz the clazz
	 * @return the bean
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBean(Class<? extends T> clazz){
		// The cast is unchecked. It holds because clazz is a subtype of T.
		return (T)inj.getInstance(clazz);
	}
}
