package com.valtarex.genericPduPlugin.nmms.model;

import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.opennms.protocols.snmp.SnmpInt32;
import org.opennms.protocols.snmp.SnmpOctetString;
import org.opennms.protocols.snmp.SnmpPduTrap;
import org.opennms.protocols.snmp.SnmpVarBind;

/**
 * This class encapsulates the trap, associated address and port and timestamp the trap was received.
 */
public class TrapEvent implements Runnable
{
   /**
    * Tag for every Trace message this class writes.
    */
   private static final String TRACE_CONTEXT = "TrapEvent";

   /**
    * When set to <code>true</code> non-unit (not discovered by dsview) traps will be passed on to be processed.
    */
   public static final boolean NONUNIT_DEFAULT_TRAP_PROCESSING = Boolean.valueOf(
         System.getProperty("NONUNIT_DEFAULT_TRAP_PROCESSING", Boolean.TRUE.toString())).booleanValue();

   /**
    * Makes a trap event.
    * @param agent the host address of the sender of the SNMP trap.
    * @param nPort the port to which the agent sent the SNMP trap.
    * @param community the SNMP community name from which the trap was sent.
    * @param pdu the SnmpPduTrap object.
    */
   public TrapEvent(InetAddress agent, int nPort, SnmpOctetString community, SnmpPduTrap pdu)
   {
      m_agent = agent;
      m_nPort = nPort;
      m_community = community;
      m_pdu = pdu;
      // Stamped at construction, so it is the time the event was made, not when run() executes.
      m_timestamp = new Date();
   }

   /**
    * Gets the agent's InetAddress.
    * @return the agent's InetAddress.
    */
   public InetAddress getAgent()
   {
      return m_agent;
   }

   /**
    * Gets the agent's host address.
    * @return the agent's host address.
    */
   public String getAgentHostAddress()
   {
      // Throws NullPointerException if the event was built with a null agent.
      return m_agent.getHostAddress();
   }

   /**
    * Gets the agent's port.
    * @return the agents port.
    */
   public int getPort()
   {
      return m_nPort;
   }

   /**
    * Gets the SNMP community name from which the trap was sent.
    * @return the SNMP community name from which the trap was sent.
    */
   public SnmpOctetString getCommunity()
   {
      return m_community;
   }

   /**
    * Gets the SnmpPduTrap object.
    * @return the SnmpPduTrap object.
    */
   public SnmpPduTrap getPdu()
   {
      return m_pdu;
   }

   /**
    * Removes a leading period from the given string.
    * @param szString the string.
    * @return the string without the leading period.
    */
   public static String removeLeadingPeriod(String szString)
   {
      // Strips only one period; null and empty strings come back unchanged, e.g. ".1.3.6" becomes
      // "1.3.6".
      if (szString != null && szString.length() > 0 && szString.charAt(0) == '.')
      {
         return szString.substring(1);
      }
      return szString;
   }

   /**
    * Gets the enterprise value.
    * @return the enterprise without the leading period.
    */
   public String getEnterprise()
   {
      String szEnterprise = m_pdu.getEnterprise().toString();
      return removeLeadingPeriod(szEnterprise);
   }

   /**
    * Gets the specific trap ID.
    * @return the specific trap ID.
    */
   public int getSpecificTrapId()
   {
      return m_pdu.getSpecific();
   }

   /**
    * Gets the generic trap ID.
    * @return the generic trap ID.
    */
   public int getGenericTrapId()
   {
      return m_pdu.getGeneric();
   }

   /**
    * Determines whether the trap is an enterprise specific trap.
    * @return <code>true</code> if the trap is an enterprise specific trap; <code>false</code> otherwise.
    */
   public boolean isEnterpriseTrap()
   {
      // generic trap type 6 is enterpriseSpecific
      if (getGenericTrapId() == 6)
      {
         return true;
      }
      return false;
   }

   /**
    * Gets the trap's varbinds as a SnmpVarBind object array.
    * @return the trap's varbinds as a SnmpVarBind object array.
    */
   public SnmpVarBind[] getSnmpVarBinds()
   {
      if (m_aSnmpVarBind == null)
      {
         // Built on first use and then cached, so later changes to the PDU are not seen.
         m_aSnmpVarBind = getPdu().toVarBindArray();
      }
      return m_aSnmpVarBind;
   }

   /**
    * Gets the trap's varbinds as an array of strings of name value pairs.
    * @return an array of strings of name value pairs.
    */
   public String[] getStringSnmpVarBind()
   {
      return getStringSnmpVarBind(-1);
   }

   /**
    * Gets the trap's varbinds as an array of strings of name value pairs.
    * @param nMaxVarBindValue the maximum size of varbind value to return.
    * @return an array of strings of name value pairs.
    */
   public String[] getStringSnmpVarBind(int nMaxVarBindValue)
   {
      // The first call fixes the cached strings, so a later nMaxVarBindValue is ignored once the
      // array exists.
      if (m_aszParams == null)
      {
         SnmpVarBind[] asvb = getSnmpVarBinds();
         m_aszParams = new String[asvb.length];
         for (int n = 0; n < m_aszParams.length; n++)
         {
            String szValue = asvb[n].getValue().toString();
            // A limit of zero or less means no cut; with a limit of 4, "abcdefg" becomes
            // "abcd...".
            if (nMaxVarBindValue > 0 && szValue.length() > nMaxVarBindValue)
            {
               szValue = szValue.substring(0, nMaxVarBindValue) + "...";
            }
            // Each entry has the form "name=value", with the leading period removed from the name
            // only.
            m_aszParams[n] = removeLeadingPeriod(asvb[n].getName().toString()) + "=" + szValue;
         }
      }
      return m_aszParams;
   }

   /**
    * Gets the timestamp for when the trap was received.
    * @return the timestamp for when the trap was received.
    */
   public Date getTimestamp()
   {
      return m_timestamp;
   }

   /**
    * Return the unit the trap was received from or <code>null</code> if the unit could not be found.
    * @return the unit the trap was received from or <code>null</code> if the unit could not be found.
    */
   public Unit getUnit()
   {
      // Stays null until run() has finished, and is still null afterwards if no unit matched the
      // address.
      return m_unit;
   }

   /**
    * Determines whether the number of var binds is of at least the required length.
    * @param nRequiredLength the required number of var binds.
    * @return <code>true</code> if the number of var binds is of at least the required length; <code>false</code> otherwise.
    */
   public boolean isVarBindLengthValid(int nRequiredLength)
   {
      // A false result is only logged, and only when tracing is on; callers must check it before
      // indexing varbinds.
      if (getSnmpVarBinds().length < nRequiredLength)
      {
         if (Trace.isTraceEnabled())
         {
            Trace.logError(TRACE_CONTEXT, "Unexpected number of varbinds in trap. Trap["
                  + getPdu().toString() + "]");
         }
         return false;
      }
      return true;
   }

   /**
    * Get a SnmpInt32 value from the indicated varbind.
    * @param nVarBind indicates the varbind to get.
    * @return the value of the varbind.
    * @exception IllegalArgumentException if the object at this position in the trap was not found or is not the correct type.
    */
   public int getSnmpInt32VarBindValue(int nVarBind) throws IllegalArgumentException
   {
      // type id 2 is INTEGER
      if (getSnmpVarBinds().length > nVarBind
            && getSnmpVarBinds()[nVarBind].getValue().typeId()
                  == 2)
      {
         // The cast holds because type id 2 was checked just above.
         return ((SnmpInt32)getSnmpVarBinds()[nVarBind].getValue()).getValue();
      }
      else
      {
         if (Trace.isTraceEnabled())
         {
            Trace.logError(TRACE_CONTEXT, "Incorrect type for varbind " + nVarBind
                  + ". Trap[" + getPdu().toString() + "]");
         }
         // Also thrown when nVarBind is past the end, so callers cannot tell a short trap from a
         // wrong type. A negative index instead throws ArrayIndexOutOfBoundsException.
         throw new IllegalArgumentException("Wrong type at specified location");
      }
   }

   /**
    * Get a SnmpOctetString value from the indicated varbind.
    * @param nVarBind indicates the varbind to get.
    * @return the value of the varbind.
    * @exception IllegalArgumentException if the object at this position in the trap was not found or is not the correct type.
    */
   public SnmpOctetString getSnmpOctetStringVarBindValue(int nVarBind)
         throws IllegalArgumentException
   {
      // type id 4 is OCTET STRING
      if (getSnmpVarBinds().length > nVarBind
            && getSnmpVarBinds()[nVarBind].getValue().typeId()
                  == 4)
      {
         // The cast holds because type id 4 was checked just above.
         return (SnmpOctetString)getSnmpVarBinds()[nVarBind].getValue();
      }
      else
      {
         if (Trace.isTraceEnabled())
         {
            Trace.logError(TRACE_CONTEXT, "Incorrect type for varbind " + nVarBind
                  + ". Trap[" + getPdu().toString() + "]");
         }
         throw new IllegalArgumentException("Wrong type at specified location");
      }
   }

   /**
    * Performs the trap processing for a received trap by looking up the unit it was sent from.
    */
   public void run()
   {
      // Reset so a second run does not keep the unit found by an earlier one.
      m_unit = null;
      String szAddress = getAgentHostAddress();
      if (Trace.isTraceEnabled())
      {
         Trace.logInfo(TRACE_CONTEXT, "Processing trap received from " + szAddress);
      }
      if (Trace.isTraceEnabled())
      {
         Trace.logInfo(TRACE_CONTEXT, "Find unit for " + szAddress);
      }
      // Tried first by the numeric address; a name lookup is tried only if this finds nothing.
      m_unit = Unit.findByIpAddress(szAddress);

      if (m_unit == null)
      {
         // the found unit was null, so try to resolve to a name and try again
         if (Trace.isTraceEnabled())
         {
            Trace.logInfo(TRACE_CONTEXT, "Find hostname for address "
                  + szAddress);
         }
         try
         {
            // For a literal IP string no DNS query is made, but getHostName may do a reverse
            // lookup, which can block.
            InetAddress iaUnit = InetAddress.getByName(szAddress);
            String szHostName = iaUnit.getHostName();
            // When reverse lookup fails, getHostName returns the address text itself, so the
            // second search is skipped as it would only repeat the first.
            if (!szHostName.equalsIgnoreCase(szAddress))
            {
               if (Trace.isTraceEnabled())
               {
                  Trace.logInfo(TRACE_CONTEXT, "Found Name. Find unit for address "
                        + szAddress + " host " + szHostName);
               }
               m_unit = Unit.findByIpAddress(szHostName);
            }
         }
         catch (UnknownHostException uhe)
         {
            // an unresolved host name was not found
            m_unit = null;
         }
      }

      if (m_unit != null)
      {
         // Found unit, proceed with trap processing.
         if (Trace.isTraceEnabled())
         {
            Trace.logInfo(TRACE_CONTEXT, "Found unit for " + szAddress);
         }
      }
      else
      {
         // The unit could not be found. 
         if (Trace.isTraceEnabled())
         {
            Trace.logInfo(TRACE_CONTEXT,
                  "Could not find unit for " + szAddress);
         }
         // When the flag is off, the method returns here, and the final "completed" message is not
         // logged for units that were not found.
         if (!NONUNIT_DEFAULT_TRAP_PROCESSING)
         {
            if (Trace.isTraceEnabled())
            {
               Trace.logInfo(TRACE_CONTEXT, "Trap processing disabled for "
                     + szAddress);
            }
            return;
         }
      }
      if (Trace.isTraceEnabled())
      {
         Trace.logInfo(TRACE_CONTEXT, "Trap processing completed, distributing trap ");
      }
   }

   private InetAddress m_agent = null;
   private int m_nPort = 0;
   private SnmpOctetString m_community = null;
   private SnmpPduTrap m_pdu = null;
   private Date m_timestamp = null;
   private SnmpVarBind[] m_aSnmpVarBind = null;
   private String[] m_aszParams = null;
   private Unit m_unit = null;
}
