/*
 * Registers a JCA provider under the name "PluginProvider" that maps the TrustManagerFactory
 * service for DSViewX509TrustManagerFactorySpi.getAlgorithm() to that SPI class. install() places
 * it first in the provider list and makes that algorithm the SSL default, so default
 * TrustManagerFactory lookups resolve to the SPI, which hands out DSViewX509TrustManager
 * instances.
 */
package com.valtarex.dsview.server.util.security;

import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.lib.debug.Trace;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;

public class DSViewX509SecurityProvider extends Provider
{
	private static final String TRACE_CONTEXT = "DSViewX509SecurityProvider";
	private static final String NAME = "PluginProvider";
	private static final String INFO = "AvctX509Trust Provider";
	private static final double VERSION = 1.0;

	private DSViewInterface m_dsview;

	public DSViewX509SecurityProvider()
	{
		super( NAME, VERSION, INFO );

		Trace.logInfo( TRACE_CONTEXT, " customized provider called " );

		// And add the supported algorithm to this provider.
		AccessController.doPrivileged( new PrivilegedAction()
		{
			public Object run()
			{
				// The key follows the JCA "Type.Algorithm" form; the value is a class name that is
				// instantiated by reflection, so the SPI needs a public no-argument constructor.
				put( "TrustManagerFactory." + DSViewX509TrustManagerFactorySpi.getAlgorithm(),
				        DSViewX509TrustManagerFactorySpi.class.getName() );
				return null;
			}
		} );
	}

	/**
	 * Installs this provider in java.security.Security
	 */
	public static void install()
	{

		// Looking the provider up by name makes repeated calls register it only once per JVM.
		if( Security.getProvider( NAME ) == null )
		{
			Trace.logInfo( TRACE_CONTEXT, " Security.getProvider(customized provider) is null" );
			// App-specific Dynamic Trust Provider
			DSViewX509SecurityProvider provider = new DSViewX509SecurityProvider();
			Security.insertProviderAt( provider, 1 );
			// TrustManagerFactory.getDefaultAlgorithm() reads this security property.
			Security.setProperty( "ssl.TrustManagerFactory.algorithm", DSViewX509TrustManagerFactorySpi.getAlgorithm() );
		}

		// print out the providers
		Provider[] providers = Security.getProviders();
		for( int i = 0; providers != null && i < providers.length; i++ )
		{
			Trace.logInfo( TRACE_CONTEXT, "provider[" + i + "]=" + providers[i] );
		}

	}
}
