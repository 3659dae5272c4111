/*
 * Drives the CPS NMM definition against a local appliance agent on a loopback address, which
 * serves SNMP and ASMP on ports chosen when it starts. startAppliance loads the MIBs and starts
 * the agent. It sets the agent's two ports as system properties before createNmm, then builds a
 * unit pointing at the agent's address. The tests use the Status and Data feature interfaces of
 * that one NMM. stopAppliance clears both properties and closes the agent.
 */
package com.valtarex.dsview.server.nmms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.DataFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmFactory;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.StatusFeatureInterface;
import com.valtarex.dsview.server.service.unitstatus.UnitStatus;
import com.valtarex.dsview.server.util.BulkMibLoader;
import com.valtarex.standin.ApplianceAgent;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CPS unit type's own features against the appliance stand-in (its default table, a CPS810
 * with 8 serial ports) over ASMP, whose MIB access is SNMP: the status the unit status code
 * polls, and the Data fields the appliance pages read and write.
 */
public class ApplianceFeaturesTest
{
    private static final String ADDRESS = "127.0.0.23";
    private static ApplianceAgent m_appliance;
    private static Nmm m_nmm;
    private static Unit m_unit;

    @BeforeClass
    public static void startAppliance() throws Exception
    {
        new BulkMibLoader("src/main/webapp/WEB-INF/mibs").run();
        m_appliance = new ApplianceAgent(InetAddress.getByName(ADDRESS), ApplianceAgent.DEFAULT_TABLE, 0, 0, 0, 0);
        // The ports are read back from the running agent, since they are not fixed in advance.
        System.setProperty("com.valtarex.protocols.snmp.port", Integer.toString(m_appliance.getAgent().getPort()));
        System.setProperty("com.valtarex.protocols.asmp.port", Integer.toString(m_appliance.getAsmp().getPort()));
        m_nmm = NmmFactory.createNmm(new File("src/main/webapp/WEB-INF/etc/units/nmms/cps.xml"));
        m_unit = new Unit();
        m_unit.setIpAddress(ADDRESS);
        m_unit.setType("1");
    }

    @AfterClass
    public static void stopAppliance() throws Exception
    {
        // Clearing the properties keeps later tests in the same JVM from reaching the closed
        // agent's ports.
        System.clearProperty("com.valtarex.protocols.snmp.port");
        System.clearProperty("com.valtarex.protocols.asmp.port");
        m_appliance.close();
    }

    @Test
    public void theStatusShowsTheApplianceAndItsPorts() throws Exception
    {
        UnitStatus status = ((StatusFeatureInterface)m_nmm.getFeatureInterface("Status")).getStatusInformation(m_unit);
        assertEquals(2, status.getStatus());
        // One connection status for each of the table's 8 serial ports.
        assertEquals(8, status.getConnectionStatusList().size());
    }

    @Test
    public void theSettingsAreReadAndWhatIsWrittenReachesTheAppliance() throws Exception
    {
        DataFeatureInterface data = (DataFeatureInterface)m_nmm.getFeatureInterface("Data");
        // portName[] asks for the whole column, returned as a map keyed by index strings such as
        // "[3]"; networkDhcpControl comes back as a single value.
        Map values = data.get(m_unit, new HashSet(Arrays.asList("portName[]", "networkDhcpControl")));
        assertEquals("srv-3", ((Map)values.get("portName[]")).get("[3]"));
        assertEquals("disabled", values.get("networkDhcpControl"));
        // The write is checked twice: on the value the agent stores and by reading the field back
        // through the feature.
        data.set(m_unit, "portName[4]", "db-4");
        assertEquals("db-4", m_appliance.getAgent().getValue("1.3.6.1.4.1.10418.2.2.2.2.1.2.4").toString());
        assertEquals("db-4", data.get(m_unit, "portName[4]"));
        try
        {
            // serialNumber is read-only, so set must throw NmmOperationException with the
            // not-writeable key; reaching fail means the write went through.
            data.set(m_unit, "serialNumber", "CPS1");
            fail("a read-only field was written");
        }
        catch (NmmOperationException noe)
        {
            assertEquals("error.nmm.data.not.writeable", noe.getMessageKey());
        }
    }
}
