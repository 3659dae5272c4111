/*
 * Builds a chain of three discovered units joined by two connections, then calls
 * getConnectionPaths from the top unit. It checks that a single path covers both hops down to the
 * bottom unit, which has no connections of its own.
 */
package com.valtarex.dsview.server.action.units.units.device.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.valtarex.dsview.server.nmms.discover.DiscoveredConnection;
import com.valtarex.dsview.server.nmms.discover.DiscoveredUnit;

import java.util.List;

import org.junit.Test;

/**
 * The connection paths of a discovered controller (category 101), built from discovered units
 * alone, so no database is needed.
 */
public class DiscoveredConnectionPathTest
{
    private static DiscoveredConnection connected(DiscoveredUnit from, int nPort, DiscoveredUnit to)
    {
        DiscoveredConnection dc = new DiscoveredConnection(from, nPort, null, to, 1, null, null, 5, null);
        // The connection is registered on its source unit so that path building from that unit can
        // find it, and returning it lets the test compare by identity.
        from.addConnection(dc);
        return dc;
    }

    @Test
    public void aNestedControllerWithNoConnectionsKeepsTheHopsAboveIt()
    {
        DiscoveredUnit top = new DiscoveredUnit("top", 101);
        DiscoveredUnit middle = new DiscoveredUnit("middle", 101);
        DiscoveredUnit bottom = new DiscoveredUnit("bottom", 101);
        DiscoveredConnection dcTop = connected(top, 3, middle);
        connected(middle, 7, bottom);
        List paths = DiscoveredConnectionPath.getConnectionPaths(top);
        assertEquals(1, paths.size());
        DiscoveredConnectionPath path = (DiscoveredConnectionPath) paths.get(0);
        assertEquals(2, path.getLength());
        assertSame(dcTop, path.getUserSideSegment());
        assertSame(top, path.getUserSideUnit());
        assertSame(bottom, path.getTargetSideUnit());
        // The expected cascade port is 7, the port of the middle-to-bottom connection, not port 3
        // of the top connection.
        assertEquals(7, path.getCascadePort());
    }
}
