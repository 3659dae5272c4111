/*
 * Ties a Unit to a local port and a Maverick SSH server channel so its connection can be found or
 * dropped later.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.server.model.Unit;
import com.maverick.sshd.Channel;

public class SshActiveUnit
{
   private Unit m_unit;
   private Integer m_nLocalPort;
   private Channel m_Channel;

   public SshActiveUnit(Unit unit)
   {
      m_unit = unit;
   }

   public void setLocalPort(Integer nLocalPort)
   {
      m_nLocalPort = nLocalPort;
   }

   public void setChannel(Channel channel)
   {
      m_Channel = channel;
   }

   /**
    * setChannel must have been called first. This drops the whole connection behind the channel.
    */
   public void disconnect()
   {
      m_Channel.getConnection().disconnect();
   }

   public String getName()
   {
      return m_unit.getName();
   }

   public Integer getLocalPort()
   {
      return m_nLocalPort;
   }

   public Unit getUnit()
   {
      return m_unit;
   }
}
