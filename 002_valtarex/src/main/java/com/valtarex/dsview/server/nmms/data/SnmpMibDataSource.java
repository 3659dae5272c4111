/*
 * Gives the MIB data source SNMP access to a unit, built fresh on each call from the unit's IP
 * address string; a host that cannot be resolved becomes NmmCommunicationException.
 */
package com.valtarex.dsview.server.nmms.data;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.SnmpMibAccess;
import com.valtarex.protocols.snmp.SnmpPeer;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SnmpMibDataSource extends AbstractMibDataSource
{
  protected AbstractMibAccess getMibAccess(Unit unit) throws NmmOperationException
  {
    try
    {
      return new SnmpMibAccess(new SnmpPeer(InetAddress.getByName(unit.getIpAddress())));
    }
    catch(UnknownHostException uhe)
    {
      throw new NmmCommunicationException(uhe);
    }
  }

  /**
   * Nothing to release, since each access object is created per call.
   */
  protected void releaseMibAccess()
  {
  }
}
