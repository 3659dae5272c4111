/*
 * Listens with a SnmpTrapSession on a free loopback port and sends it a trap built by
 * SnmpTrapService.buildTrap. The handler turns the received PDU into a TrapEvent on the session's
 * receiving thread and queues it, and the test thread waits up to ten seconds for it. The event's
 * agent, enterprise, ids and variable bindings are then checked, and the event is run through
 * three TrapEventFilter setups. The session is closed in finally, whatever the outcome.
 */
package com.valtarex.dsview.server.service.trap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.opennms.protocols.snmp.SnmpOctetString;
import org.opennms.protocols.snmp.SnmpPduPacket;
import org.opennms.protocols.snmp.SnmpPduTrap;
import org.opennms.protocols.snmp.SnmpPeer;
import org.opennms.protocols.snmp.SnmpTrapHandler;
import org.opennms.protocols.snmp.SnmpTrapSession;
import org.opennms.protocols.snmp.SnmpVarBind;

/**
 * A loss-of-communication trap built as SnmpTrapService builds it, sent over UDP to 127.0.0.1 and
 * received as a TrapEvent (as DSViewSnmpTrapHandler makes one), then matched by a TrapEventFilter.
 */
public class SnmpTrapTest
{
    @Test
    public void aSentTrapArrivesAsATrapEvent() throws Exception
    {
        final BlockingQueue<TrapEvent> received = new ArrayBlockingQueue<TrapEvent>(4);
        int nPort;
        // Port 0 lets the system pick a free port, and the socket is closed so the trap session
        // can bind that port.
        DatagramSocket ds = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        nPort = ds.getLocalPort();
        ds.close();
        SnmpTrapSession session = new SnmpTrapSession(new SnmpTrapHandler()
        {
            // Only the SnmpPduTrap overload queues an event. This one and the error callback do
            // nothing, so a trap arriving in any other form leaves the queue empty and the wait
            // fails.
            public void snmpReceivedTrap(SnmpTrapSession s, InetAddress agent, int port, SnmpOctetString community,
                    SnmpPduPacket pdu)
            {
            }

            public void snmpReceivedTrap(SnmpTrapSession s, InetAddress agent, int port, SnmpOctetString community,
                    SnmpPduTrap pdu)
            {
                received.add(new TrapEvent(agent, port, community, pdu));
            }

            public void snmpTrapSessionError(SnmpTrapSession s, int error, Object ref)
            {
            }
        }, nPort);
        try
        {
            // The unit name is encoded as UTF-8, while the address string uses the platform's
            // default charset.
            SnmpVarBind[] aVarBinds = new SnmpVarBind[] {
                new SnmpVarBind(SnmpTrapService.DSVIEW_TRAP_UNIT_NAME, new SnmpOctetString("rack-a".getBytes("UTF-8"))),
                new SnmpVarBind(SnmpTrapService.DSVIEW_TRAP_UNIT_IPADDRESS, new SnmpOctetString("10.0.0.1".getBytes())) };
            SnmpPduTrap trap = SnmpTrapService.buildTrap(SnmpTrapService.ENTERPRISE_SPECIFIC_TRAP_ID,
                    SnmpTrapService.LCM_TRAP_ID, SnmpTrapService.DSVIEW_ENTERPRISE_OID, aVarBinds);
            session.send(new SnmpPeer(InetAddress.getByName("127.0.0.1"), nPort), trap);

            // poll returns null after ten seconds without a trap, which the next assertion
            // reports.
            TrapEvent event = received.poll(10, TimeUnit.SECONDS);
            assertNotNull("no trap received", event);
            assertEquals("127.0.0.1", event.getAgentHostAddress());
            assertEquals(SnmpTrapService.DSVIEW_ENTERPRISE_OID, event.getEnterprise());
            assertTrue(event.isEnterpriseTrap());
            assertEquals(SnmpTrapService.LCM_TRAP_ID, event.getSpecificTrapId());
            assertArrayEquals(new String[] { SnmpTrapService.DSVIEW_TRAP_UNIT_NAME + "=rack-a",
                SnmpTrapService.DSVIEW_TRAP_UNIT_IPADDRESS + "=10.0.0.1" }, event.getStringSnmpVarBind(40));
            assertEquals("rack-a", event.getSnmpOctetStringVarBindValue(0).toString());
            // The check is true for 2, the number of bindings sent, and false for 3.
            assertTrue(event.isVarBindLengthValid(2));
            assertFalse(event.isVarBindLengthValid(3));

            // a notification filter on the trap ids; a unit type filter needs a known unit
            TrapEventFilter filter = new TrapEventFilter(null);
            // Generic trap 6 is the enterprise-specific kind in SNMPv1, and NO_TRAP_ID in place of
            // a specific id still lets the LCM trap match.
            filter.addTrap(SnmpTrapService.DSVIEW_ENTERPRISE_OID, 6, TrapEventFilter.NO_TRAP_ID);
            assertTrue(filter.match(event));
            TrapEventFilter rcmFilter = new TrapEventFilter(null);
            // The RCM id differs from the LCM id that was sent, so this filter rejects the event.
            rcmFilter.addTrap(SnmpTrapService.DSVIEW_ENTERPRISE_OID, 6, SnmpTrapService.RCM_TRAP_ID);
            assertFalse(rcmFilter.match(event));
            // The same filter that matched above stops matching once a unit type is added.
            filter.addUnitType("Appliance");
            assertFalse(filter.match(event));
        }
        finally
        {
            session.close();
        }
    }
}
