/*
 * Builds a Guice injector from a JPAModule and a BaseGuiceModule when run, then serves typed
 * instances from it through static methods.
 */
package com.valtarex.dsview.server.service;

import com.valtarex.dsview.common.BaseGuiceModule;
import com.valtarex.dsview.common.JPAModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;

public class GlobalInjectService implements Runnable {

	Injector injector;
	private static GlobalInjectService instance = null;

	public static GlobalInjectService getInstance() {
		return instance;
	}
	@Override
	public void run() {
		instance = new GlobalInjectService();
		List<Module> guiceModules = new ArrayList<Module>();
		guiceModules.add(new JPAModule());
		guiceModules.add(new BaseGuiceModule());
		instance.injector = Guice.createInjector(guiceModules);
	}

	/**
	 * Works only after run has finished; until then instance is null and this call throws a
	 * NullPointerException.
	 */
	public static <T> T getService(Class<T> t) {

		return instance.injector.getInstance(t);
	}

}
