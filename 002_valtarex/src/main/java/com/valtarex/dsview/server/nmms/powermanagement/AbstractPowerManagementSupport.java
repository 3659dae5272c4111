/*
 * Base for power management features, configured from the `property` children of an interface XML
 * element. `init` stores each property's name and value in `m_featureProperties`, which later
 * supplies the port count, the port label and the MIB version check. Calling those methods before
 * `init` therefore makes them see empty defaults. Methods needing live device data borrow an ASMP
 * session from the shared pool, keyed by the unit, and pass it to a session-based overload. The
 * session is handed back in `finally`. `getPowerUnitbyIndex` instead searches the appliance's
 * stored target-side mappings. Subclasses implement the session-based `getPowerDeviceNumber`.
 */
package com.valtarex.dsview.server.nmms.powermanagement;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmCommunicationException;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.PowerManagementFeatureInterface;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Support class to be inherited by all supported power management.
 */
public abstract class AbstractPowerManagementSupport implements PowerManagementFeatureInterface
{
	/** Tracing context string for the specific class */
	private static final String TRACE_CONTEXT = "AbstractPowerManagementSupport";

    /** The device changes map. */
    protected Map m_mapChanges = null;

    /** Information about the pmd. */
    protected Map m_mapInfo = null;

    /** 
     * Feature properties, loaded from an XML description.
     */
    protected Properties m_featureProperties = new Properties();

    /** {@inheritDoc} */
    @Override
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        // Non-element children such as whitespace text are skipped. A repeated property name
        // overwrites the earlier value. An unknown tag throws, but keeps any properties already
        // stored.
        Trace.logInfo(TRACE_CONTEXT, "init()");
        Element element = null;
        NodeList interfaceNodes = interfaceElement.getChildNodes();
        for(int n = 0; n < interfaceNodes.getLength(); n++)
        {
            Node interfaceNode = interfaceNodes.item(n);
            if(interfaceNode instanceof Element)
            {
                element = (Element)interfaceNode;
                String szTagName = element.getTagName();

                if(szTagName.equals("operation"))
                {
                    // Operation elements are not consumed here
                }
                else if(szTagName.equals("property"))
                {
                    String szName = element.getAttribute("name");
                    String szValue = element.getAttribute("value");
                    m_featureProperties.put(szName, szValue);
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("interface element");
                }
            }
        }
    }

    /**{@inheritDoc} */
    @Override
    public Map getChanges(Map mapInfo) throws NmmOperationException    
    {
        // Ignores `mapInfo` and returns `m_mapChanges`, which stays null unless a subclass assigns
        // it.
        return m_mapChanges;
    }
    
    /**
     * Determines the number of power ports.
     * @return number of power ports.
     */
    @Override
    public int getNumberOfPmdPorts() throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getNumberOfPmdPorts called");
        
        // A missing property defaults to "", which fails parsing. "8" gives 8, while "0" or "-2"
        // throws from inside the try. That exception is not a `NumberFormatException`, so the
        // catch below does not swallow it; a parse failure is logged and then throws after the
        // catch.
        String szNumberOfPorts = m_featureProperties.getProperty("NumberOfPmdPorts", "");
        try
        {
            int nPmdPorts = Integer.parseInt(szNumberOfPorts);
            if(nPmdPorts > 0)
                return nPmdPorts;

            Trace.logError(TRACE_CONTEXT, "Number of ports is zero or negative.");
            throw new NmmOperationException();
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "Property value is empty or non-numeric.");            
        }

        throw new NmmOperationException();

    }

    @Override
    public String getPmdPortLabel()
    {
        Trace.logInfo(TRACE_CONTEXT, "getPmdPortLabel");

        // Returns an empty label when the property was never set.
        return m_featureProperties.getProperty("PmdPortLabel", "");
    }

    /**{@inheritDoc} */
    @Override
    public boolean syncChanges(Map mapInfo) throws NmmOperationException
    {
        // Reports success without doing any work.
        return true;
    }

	/**{@inheritDoc}*/
	@Override
	public boolean isSupportedMibVersion(Unit unit) throws NmmCommunicationException
	{
		ThreadAsmpSession asmpSession = null;
		AsmpKey asmpKey = null;

		try
		{
			// Any failure, including one from the session-based check itself, is wrapped as
			// `NmmCommunicationException`. `finally` returns the session even if borrowing failed,
			// with the key or session possibly still null, and ignores errors from the return.
			Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
			asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
			asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
			return isSupportedMibVersion(asmpSession);
		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
			throw new NmmCommunicationException(ex);
		}
		finally
		{
			try
			{
				AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
			}
			catch (Exception e)
			{
			}
		}
	}

	protected boolean isSupportedMibVersion(ThreadAsmpSession asmpSession) throws SnmpOperationException
	{
		// Both the OID and the required major version must be configured; if either is empty, the
		// check answers false without querying the device.
		String szMibVersionOid = m_featureProperties.getProperty("mibMajorVerOid", "");
		String szMibMajorVerValue = m_featureProperties.getProperty("mibMajorVerValue", "");
		
		if(szMibVersionOid.length() == 0 || szMibMajorVerValue.length() == 0)
		{
			return false;
		}
		
		int nApplianceMajorVer;
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);

		// The device value must be an `Integer` and is compared as at least the configured value:
		// with "3" configured, a device value of 4 or 3 gives true and 2 gives false.
		nApplianceMajorVer =  (Integer) ama.get(szMibVersionOid);
		if(nApplianceMajorVer >= java.lang.Integer.parseInt(szMibMajorVerValue))
		{
			return true;
		}
		return false;
	}

	@Override
	public Unit getPowerUnitbyIndex(Unit appliance, int nPort, int nDeviceIndex, int nDeviceNumber, int nPmdType)
	{
		Unit ts;
		int nPortFromDB;
		String szConnectionId;
		int nConnectionType;
		String szConnectionIdFromDB;
		int nConnectionTypeFromDB;
		List targetList;
		UnitConnection uc;

		// Map the power type to the connection type (4 serial, 11 SNMP)
		switch (nPmdType)
		{
			// Power types 1 and 6, and any unlisted type, map to serial (4); types 2 and 3 map to
			// SNMP (11).
			case 1:
			case 6:
				nConnectionType = 4;
				break;

			case 2:
                        case 3:
				nConnectionType = 11;
				break;

			default:
				nConnectionType = 4;
				break;
                }

		try
		{
			// The expected id is built from the device index and number, then the first mapping
			// whose user port, connection type and id all match gives the target-side unit. No
			// match or an `SQLException` gives null.
			szConnectionId = buildPowerUnitConnectionId(nDeviceIndex, nDeviceNumber, nConnectionType);

			targetList = appliance.getTargetSideUnitMappings();
			for (int j = 0; j < targetList.size(); j++)
			{
				uc = (UnitConnection)targetList.get(j);
				nPortFromDB = uc.getUserPort();
				szConnectionIdFromDB = uc.getConnectionId();
				nConnectionTypeFromDB = uc.getType();

				if(nPortFromDB == nPort && nConnectionTypeFromDB == nConnectionType && szConnectionIdFromDB.equals(szConnectionId))
				{
					ts = uc.getTargetSideUnit();
					return ts;
				}
			}
		}
		catch(SQLException sqle)
		{
			return null;
		}

		return null;
	}

	@Override
	public int getPowerDeviceNumber(Unit unit, String szConnId) throws NmmCommunicationException
	{
		int nIndex;

		// `unit` must be non-null because its name is logged before anything else.
		Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceNumber called for unit=" +  unit.getName() + " :Connection Id=" + szConnId);

		// A null or empty id returns 1 without contacting the device; otherwise the id is turned
		// into an index and resolved through the session-based overload.
		if (szConnId != null && szConnId.length() != 0)
		{
			nIndex = getPowerDeviceIndexFromConnectionId(szConnId);
			return getPowerDeviceNumber(unit, nIndex);
		}

		return 1;
	}

	@Override
	public int getPowerDeviceNumber(Unit unit, int nIndex) throws NmmCommunicationException
	{
		Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceNumber called for unit=" +  unit.getName() + " :index=" + nIndex);

		ThreadAsmpSession asmpSession = null;
		AsmpKey asmpKey = null;

		try
		{
			Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
			asmpKey = AsmpConnPoolKeyFactory.createKey(unit);
			// Same borrow, delegate and return pattern as `isSupportedMibVersion`: every exception
			// becomes `NmmCommunicationException`, and the session is returned in `finally`.
			asmpSession = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(asmpKey);
			return getPowerDeviceNumber(asmpSession, nIndex);
		}
		catch (Exception ex)
		{
			Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
			throw new NmmCommunicationException(ex);
		}
		finally
		{
			try
			{
				AsmpConnectionPool.getInstance().returnObject(asmpKey, asmpSession);
			}
			catch (Exception e)
			{
			}
		}

	}

        /**
         * Subclasses read the device number for an index over an already borrowed session; they
         * must not return the session to the pool themselves, since the caller does.
         */
        public abstract int getPowerDeviceNumber(ThreadAsmpSession session, int nIndex) throws SnmpOperationException;
}
