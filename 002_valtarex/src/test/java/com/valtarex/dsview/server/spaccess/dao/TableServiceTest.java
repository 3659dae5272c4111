/*
 * Checks that allocateNotUsedPortIfNecessary moves ports from the not-used list into the normal
 * list when the https list already holds enough. The test judges this only by the sizes of the
 * three lists after the call.
 */
package com.valtarex.dsview.server.spaccess.dao;

import static org.junit.Assert.assertEquals;

import com.valtarex.dsview.server.spaccess.model.PortState;
import com.valtarex.dsview.server.spaccess.model.TableFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Sharing the not-used ports between the https and the normal ports a session asks for.
 */
public class TableServiceTest
{
    /**
     * Builds nCount port states named by consecutive numbers from nFirst. For example, ports(9100,
     * 3) gives "9100", "9101" and "9102", and the other fields stay zero or null.
     */
    private static List<PortState> ports(int nFirst, int nCount)
    {
        List<PortState> list = new ArrayList<PortState>();
        for (int i = 0; i < nCount; i++)
        {
            list.add(TableFactory.createPortState(String.valueOf(nFirst + i), 0, null, null, 0, 0));
        }
        return list;
    }

    @Test
    public void normalPortsAreToppedUpWhenTheHttpsPortsAreMoreThanEnough() throws Exception
    {
        List<PortState> https = ports(9000, 2);
        List<PortState> normal = new ArrayList<PortState>();
        List<PortState> notUsed = ports(9100, 3);

        // The call changes the lists it is given, so the asserts below read the sizes left behind.
        TableService.allocateNotUsedPortIfNecessary(https, normal, notUsed, 1, 2);

        assertEquals(2, https.size());
        assertEquals(2, normal.size());
        // Two of the three not-used ports went to the normal list, leaving 3 - 2 = 1.
        assertEquals(1, notUsed.size());
    }
}
