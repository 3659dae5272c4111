/*
 * Discovers a unit of type 102 with the embedded-drac NMM definition while a ServerSocket listens
 * on port 80 of a loopback address. A ResourceProvider registered first serves the built-in unit
 * names from the English properties file under the key en. The test expects the discovered id to
 * equal the unit's type, a response code of 200 and exactly one connection.
 */
package com.valtarex.dsview.server.nmms.discover;

import static org.junit.Assert.assertEquals;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DiscoverFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.util.ResourceManager;
import com.valtarex.dsview.server.util.ResourceProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The embedded service processor unit type, found over HTTP (a listener on port 80).
 */
public class HTTPDiscoverSupportTest
{
    private static final String ADDRESS = "127.0.0.149";

    @Test
    public void aStoredUnitIsDiscoveredAgainWithItsType() throws Exception
    {
        // the unit type names that the server loads from its resources
        ResourceManager.registerProvider(new ResourceProvider()
        {
            public boolean anyResourceBundleChanges(long lLastRefresh)
            {
                return false;
            }

            public Map getResourceBundles()
            {
                Properties names = new Properties();
                try (InputStream in = new FileInputStream("src/main/webapp/WEB-INF/res/builtin-units_en.properties"))
                {
                    names.load(in);
                }
                catch (IOException ioe)
                {
                    // A missing or unreadable names file surfaces as an UncheckedIOException from
                    // getResourceBundles.
                    throw new UncheckedIOException(ioe);
                }
                return Collections.singletonMap("en", names);
            }
        });
        Nmm nmm = NmmFactory.createNmm(new File("src/main/webapp/WEB-INF/etc/units/nmms/embedded-drac.xml"));
        Unit unit = new Unit();
        unit.setIpAddress(ADDRESS);
        unit.setType("102");
        // The listener is bound only to ADDRESS with a backlog of 5 and is closed by
        // try-with-resources after discovery; it never calls accept itself.
        try (ServerSocket http = new ServerSocket(80, 5, InetAddress.getByName(ADDRESS)))
        {
            DiscoveredUnit du = ((DiscoverFeatureInterface)nmm.getFeatureInterface("Discover")).discover(unit);
            assertEquals("102", du.getSysObjectId());
            assertEquals("200", du.getProperty("Response Code"));
            assertEquals(1, du.getConnections().size());
        }
    }
}
