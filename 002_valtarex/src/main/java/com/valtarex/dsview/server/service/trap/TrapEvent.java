package com.valtarex.dsview.server.service.trap;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Date;

import org.opennms.protocols.snmp.SnmpInt32;
import org.opennms.protocols.snmp.SnmpOctetString;
import org.opennms.protocols.snmp.SnmpPduTrap;
import org.opennms.protocols.snmp.SnmpVarBind;

/**
 * Wraps one received SNMP trap so it can be run on a worker thread: run() finds the sending unit,
 * applies the per-unit or default processing switch, and then hands the event to SnmpTrapService
 * for distribution.
 */
public class TrapEvent implements Runnable
{
    private static final String TRACE_CONTEXT = "TrapEvent";

    /**
     * Read once at class load from a system property and true when the property is absent; it
     * decides whether traps from addresses that match no known unit are still distributed.
     */
    public static final boolean NONUNIT_DEFAULT_TRAP_PROCESSING =
            Boolean.valueOf(System.getProperty("NONUNIT_DEFAULT_TRAP_PROCESSING",
                    Boolean.TRUE.toString())).booleanValue();

    private InetAddress m_agent = null;
    private int m_nPort = 0;
    private SnmpOctetString m_community = null;
    private SnmpPduTrap m_pdu = null;
    private Date m_timestamp = null;
    private SnmpVarBind[] m_aSnmpVarBind = null;
    private String m_aszParams[] = null;
    private Unit m_unit = null;

    /**
     * Called when a new trap is received
     * 
     * @param agent The agent machine that sent us the Snmp Trap
     * @param nPort The port the trap was received on
     * @param community The community string of the trap
     * @param pdu The trap pdu as received
     */
    public TrapEvent(final InetAddress agent, final int nPort, final SnmpOctetString community,
            final SnmpPduTrap pdu)
    {
        m_agent = agent;
        m_nPort = nPort;
        m_community = community;
        m_pdu = pdu;
        // The timestamp is the time this object was built, not a time carried inside the trap.
        m_timestamp = new Date();
    }

    /**
     * Return the Agent Machine
     */
    public InetAddress getAgent()
    {
        return m_agent;
    }

    /**
     * Return the Agent Host Address
     */
    public String getAgentHostAddress()
    {
        return m_agent.getHostAddress();
    }

    /**
     * Return the port the trap was received on
     */
    public int getPort()
    {
        return m_nPort;
    }

    /**
     * Return the community string for the trap
     */
    public SnmpOctetString getCommunity()
    {
        return m_community;
    }

    /**
     * Return the Snmp Pdu associated with the trap.
     * 
     * @return The pdu
     */
    public SnmpPduTrap getPdu()
    {
        return m_pdu;
    }

    /**
     * Strips a single leading '.' so ".1.3.6" becomes "1.3.6". A null string is returned as null,
     * but an empty string throws, because charAt(0) is read before any length check.
     */
    public static String removeLeadingPeriod(final String szString)
    {
        if ((null != szString) && (szString.charAt(0) == '.'))
        {
            return szString.substring(1);
        }

        return szString;
    }

    /**
     * Return the Enterprise Id associated with the trap
     * 
     * @return The Enterprise Id
     */
    public String getEnterprise()
    {
        return removeLeadingPeriod(m_pdu.getEnterprise().toString());
    }

    /**
     * Return the SpecificTrapId associated with the trap
     * 
     * @return The SpecificTrapId
     */
    public int getSpecificTrapId()
    {
        return m_pdu.getSpecific();
    }

    /**
     * Return the GenericTrapId associated with the trap.
     * 
     * @return The GenericTrapId
     */
    public int getGenericTrapId()
    {
        return m_pdu.getGeneric();
    }

    /**
     * Return true if this is an enterprise specific trap
     * 
     * @return true or false
     */
    public boolean isEnterpriseTrap()
    {
        // generic trap id 6 is enterpriseSpecific
        if (getGenericTrapId() == 6)
        {
            return true;
        }
        return false;
    }

    /**
     * Get the Snmp Var Binds for this trap.
     * 
     * @return The variable bindings.
     * @see SnmpVarBind
     */
    public SnmpVarBind[] getSnmpVarBinds()
    {
        // The varbind array is built from the pdu on first use and cached, so later changes to the
        // pdu are not seen.
        if (m_aSnmpVarBind == null)
        {
            m_aSnmpVarBind = getPdu().toVarBindArray();
        }
        return m_aSnmpVarBind;
    }

    /**
     * Get the Snmp Var Binds for this trap in String array format.
     */
    public String[] getStringSnmpVarBind()
    {
        return getStringSnmpVarBind(-1);
    }

    /**
     * Get the Snmp Var Binds for this trap in String array format. Format is name=value. If
     * the maximum VarBind value is specified and the VarBind value exceeds the maximum length, it
     * will be truncated to the maximum size followed by "..."
     * 
     * @param nMaxVarBindValue The maximum length for the varbind value
     * @return list of params in String array format
     */
    public String[] getStringSnmpVarBind(final int nMaxVarBindValue)
    {
        // The strings are cached on the first call whatever limit was passed then; later calls
        // return that array even with a different nMaxVarBindValue. A limit of zero or less means
        // no truncation.
        if (m_aszParams == null)
        {
            SnmpVarBind asvb[] = getSnmpVarBinds();
            m_aszParams = new String[asvb.length];
            for (int n = 0; n < m_aszParams.length; n++)
            {
                String szValue = asvb[n].getValue().toString();
                if ((nMaxVarBindValue > 0) && (szValue.length() > nMaxVarBindValue))
                {
                    // truncate
                    szValue = szValue.substring(0, nMaxVarBindValue) + "...";
                }
                m_aszParams[n] =
                        removeLeadingPeriod(asvb[n].getName().toString()) + "=" + szValue;
            }
        }
        return m_aszParams;
    }

    /**
     * Return the timestamp for the trap event.. The time the trap was created
     * 
     * @return The timestamp.
     */
    public Date getTimestamp()
    {
        return m_timestamp;
    }

    /**
     * Return the unit that sent the trap. Returns null if unknown unit
     * 
     * @return The Unit
     */
    public Unit getUnit()
    {
        return m_unit;
    }

    /**
     * Checks the length of the varbinds array against a specified minimum length
     * 
     * @param nRequiredLength The minimum length for the varbind array
     * @return true if the varbind array as long as or longer than nRequiredLength, false otherwise
     */
    public boolean isVarBindLengthValid(final int nRequiredLength)
    {
        // Logs the whole pdu on failure so the unexpected trap can be identified from the trace.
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
     * Returns the value of a VarBind at the location specified as an Integer
     * 
     * @param nVarBind The location of the VarBind to open
     * @return The value as an Integer
     * @throws IllegalArgumentException thrown if the requested varbind cannot be opened as an
     *             Integer
     */
    public int getSnmpInt32VarBindValue(final int nVarBind) throws IllegalArgumentException
    {
        // type id 2 is INTEGER
        if ((getSnmpVarBinds().length <= nVarBind)
                || (getSnmpVarBinds()[nVarBind].getValue().typeId() != 2))
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logError(TRACE_CONTEXT, "Incorrect type for varbind " + nVarBind
                        + ". Trap[" + getPdu().toString() + "]");
            }

            throw new IllegalArgumentException("Wrong type at specified location");
        }

        return ((SnmpInt32) getSnmpVarBinds()[nVarBind].getValue()).getValue();
    }

    /**
     * Returns the value of a VarBind at the location specified as an Octet String
     * 
     * @param nVarBind The location of the VarBind to open
     * @return The value as an Octet String
     * @throws IllegalArgumentException thrown if the requested varbind cannot be opened as an Octet
     *             String
     */
    public SnmpOctetString getSnmpOctetStringVarBindValue(final int nVarBind)
            throws IllegalArgumentException
    {
        // type id 4 is OCTET STRING
        if ((getSnmpVarBinds().length <= nVarBind)
                || (getSnmpVarBinds()[nVarBind].getValue().typeId() != 4))
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logError(TRACE_CONTEXT, "Incorrect type for varbind " + nVarBind
                        + ". Trap[" + getPdu().toString() + "]");
            }

            throw new IllegalArgumentException("Wrong type at specified location");
        }

        return (SnmpOctetString) getSnmpVarBinds()[nVarBind].getValue();
    }

    /**
     * Implements the run method of the Runnable interface. Looks up the unit that sent the trap
     * and, if trap processing is enabled, distributes the trap.
     */
    @Override
    public void run()
    {
        // Cleared on every run so a rerun does not keep a unit from an earlier lookup.
        m_unit = null;

        String szAddress = getAgentHostAddress();

        if (Trace.isTraceEnabled())
        {
            Trace.logInfo(TRACE_CONTEXT, "Processing trap received from " + szAddress);
        }

        // lookup the unit with the specified ip address
        try
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(TRACE_CONTEXT, "Find unit for " + szAddress);
            }
            // The first lookup uses the dotted address; if it finds nothing, the reverse-resolved
            // host name is tried, because a unit may be stored under its name.
            m_unit = Unit.findByIpAddress(szAddress);
            if (m_unit == null)
            {
                if (Trace.isTraceEnabled())
                {
                    Trace.logInfo(TRACE_CONTEXT, "Find hostname for address " + szAddress);
                }
                try
                {
                    InetAddress iaUnit = InetAddress.getByName(szAddress);
                    String szHostName = iaUnit.getHostName();
                    // getHostName returns the address text itself when no name is found, so the
                    // second lookup only runs when a real name came back.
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
                    m_unit = null;
                }

            }
        }
        catch (SQLException sqle)
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logError(TRACE_CONTEXT, "Error reading Unit bean for " + szAddress, sqle);
            }
        }

        // check if trap processing enabled for the unit
        if (m_unit != null)
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(TRACE_CONTEXT, "Found unit for " + szAddress);
            }
            // A known unit with trap processing turned off drops the trap silently; the global
            // default is not consulted for it.
            if (!m_unit.getCommunicationProperties().isTrapProcessingEnabled())
            {
                if (Trace.isTraceEnabled())
                {
                    Trace.logInfo(TRACE_CONTEXT, "Trap processing disabled for " + szAddress);
                }
                return;
            }
        }
        else
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(TRACE_CONTEXT, "Could not find unit for " + szAddress);
            }

            if (!NONUNIT_DEFAULT_TRAP_PROCESSING)
            {
                if (Trace.isTraceEnabled())
                {
                    Trace.logInfo(TRACE_CONTEXT, "Trap processing disabled for " + szAddress);
                }
                return;
            }
        }

        // distribute the trap
        if (Trace.isTraceEnabled())
        {
            Trace.logInfo(TRACE_CONTEXT, "Trap processing completed, distributing trap ");
        }

        // Only reached when the unit allows traps, or when the sender is unknown and the global
        // default allows them.
        SnmpTrapService.distributeTrap(this);
    }
}
