package com.valtarex.genericPduPlugin.nmms.powermanagement;

import com.valtarex.genericPduPlugin.nmms.interfaces.PowerManagementFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract Level for Power Management Support.
 */
public abstract class AbstractPowerManagementSupport implements
		PowerManagementFeatureInterface {
	/**
	 * Tag used for every trace line from this base class; subclasses declare their own.
	 */
	private static final String TRACE_CONTEXT = "AbstractPowerManagementSupport";

	/**
	 * Returned as-is by getChanges; this class never assigns it, so it stays null unless a
	 * subclass sets it.
	 */
	protected Map m_mapChanges = null;
	/**
	 * Never read or written in this class.
	 */
	protected Map m_mapInfo = null;
	/**
	* Holds properties read from the plugin interface for this feature.
	*/
	protected Properties m_featureProperties = new Properties();

	/**
	* Reads the property elements of this interface into the feature
	* properties. Operation elements are skipped, any other tag is rejected.
	* @param nmm The Nmm instance.
	* @param interfaceElement The Element that represents this interface from
	* the plugins.xml file.
	*/
	public void init(Nmm nmm, Element interfaceElement)
	throws ExceptionRequestFailed{
		// Only direct child elements are examined; text and comment nodes between them are skipped
		// by the instanceof check.
		Trace.logInfo(TRACE_CONTEXT, "init()");
		String szTagName;
		NodeList interfaceNodes = interfaceElement.getChildNodes();
		for(int n = 0; n < interfaceNodes.getLength(); n++){
			Node interfaceNode = interfaceNodes.item(n);
			if(interfaceNode instanceof Element){
				Element element = (Element)interfaceNode;
				szTagName = element.getTagName();
				// Operation elements belong to another reader, so they pass silently; any tag
				// other than operation or property aborts the whole init.
				if(!szTagName.equals("operation")){
					if(szTagName.equals("property")){
						String szName = element.getAttribute("name");
						String szValue = element.getAttribute("value");
						// A repeated property name overwrites the earlier value, so the last one
						// in document order wins. A missing attribute reaches here as an empty
						// string.
						m_featureProperties.put(szName, szValue);
					}
					else{
						Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
						throw(new ExceptionRequestFailed("interface element"));
					}
				} // end if not operation
			} // end if node is element
		} // end for(int n=0; n<nodes; n++)
	}

	public Map getChanges(Map mapInfo) throws NmmOperationException {
		// The argument is ignored; callers get whatever m_mapChanges holds, which may be null.
		return m_mapChanges;
	}

	/**
	 * Reads the number of ports capable of acking power management devices
	 * from the feature properties.
	 */
	public int getNumberOfPmdPorts() throws NmmOperationException{
		Trace.logInfo(TRACE_CONTEXT, "getNumberOfPmdPorts called");
		String szNumberOfPorts = m_featureProperties.
		getProperty("NumberOfPmdPorts", "");
		try{
			// A missing property defaults to the empty string, which parseInt rejects, so "not
			// configured" and "garbage" both end in the catch below.
			int nPmdPorts = Integer.parseInt(szNumberOfPorts);
			// Zero or negative counts are refused, so a successful return is always at least 1.
			if(nPmdPorts <= 0){
				Trace.logError(TRACE_CONTEXT, "Number of ports is zero or " +
				"negative.");
				throw new NmmOperationException();
			}
			return nPmdPorts;
		}
		catch(NumberFormatException nfe){
			Trace.logError(TRACE_CONTEXT, "Property value is empty or non-" +
			"numeric.");
			throw new NmmOperationException();
		}
	}

	/**
	* Get the label or name of the PMD ports on the Unit whose plugin provides
	* this feature, as set in the feature properties.
	* @return Generic label for the serial ports.
	*/
	public String getPmdPortLabel(){
		Trace.logInfo(TRACE_CONTEXT, "getPmdPortLabel");
		// An empty string, not null, is returned when the property is absent.
		String szLabel = m_featureProperties.getProperty("PmdPortLabel", "");
		return(szLabel);
	}

    public boolean syncChanges(Map mapInfo) throws NmmOperationException {
	    // Always reports success; nothing is synchronised here.
	    return(true);
    }

    /**
	 * Determines whether the MIB installed on a unit supports the ASMP
	 * PMD operations we use.
	 * @param unit The unit instance to be queried.
	 * @return True if the MIB level is OK.
	 * @throws NmmCommunicationException Thrown when an ASMP connection could
	 * not be established.
	 */
	public boolean isSupportedMibVersion(Unit unit)
    throws NmmCommunicationException{
		// A fresh connection is opened per call and closed in finally, so each check costs a full
		// open/close round trip.
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try{
			Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
			conn.openConnection(unit);
			return isSupportedMibVersion(conn.getAsmpSession());
		} // end try to open a connection
		catch(Exception ex){
			Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
			throw new NmmCommunicationException(ex);
		} // end exception trying to open conn
		finally{
			// Close errors are swallowed so they cannot replace the result or the exception
			// already in flight.
			try{ conn.closeConnection(); } catch(Exception e){}
        } // end finally
	} 

	/**
	* Hook method for other classes to call. This makes it easier to call the
	* MIB checker when you already have a session open.
	* @param asmpSession An open ASMP session.
	* @return True if the MIB level supports PMD operations.
	* @throws SnmpOperationException
	*/
	protected boolean isSupportedMibVersion(ThreadAsmpSession asmpSession)
    throws SnmpOperationException{
		String szMibVersionOid = m_featureProperties.
		getProperty("mibMajorVerOid", "");
		String szMibMajorVerValue = m_featureProperties.
		getProperty("mibMajorVerValue", "");
		// If we can't check the MIB version, or if we can't get the version
		// to compare with, then we assume it's not supported.
		if((szMibVersionOid.length() == 0) || (szMibMajorVerValue.length() == 0)){
			// Missing configuration means no PMD types beyond SPC are supported; no query is sent
			// in that case.
			return(false);
		}
		AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
		// Assumes the unit returns an Integer for this OID; any other type fails with
		// ClassCastException, and null with NullPointerException.
		int nApplianceMajorVer = ((Integer) ama.get(szMibVersionOid)).intValue();
		// A non-numeric configured value throws NumberFormatException here. The check is a
		// minimum: e.g. with value "3", a unit reporting 3 or 4 passes and 2 fails.
		if (nApplianceMajorVer >= Integer.parseInt(szMibMajorVerValue)){
			return(true);
		}
		else{
			return(false);
		}
	} 

	/**
	 * Finds the target side unit mapped on the given port whose connection
	 * type and connection id match the power device. The power device needs
	 * to be already a child unit in the target side unit mappings.
	 */
	public Unit getPowerUnitbyIndex(Unit appliance, int nPort,
	int nDeviceIndex, int nDeviceNumber, int nPmdType){

		// Map the PMD type to its connection type.
		int nConnectionType;
		// PMD types 1 and 6 map to connection type 4, types 2 and 3 to 11; any other type also
		// falls back to 4.
		switch (nPmdType){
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

		// The subclass may return null here; then the equals test below never matches and the
		// method returns null.
		String szConnectionId = this.buildPowerUnitConnectionId(nDeviceIndex,
		nDeviceNumber, nConnectionType);
		List targetList = appliance.getTargetSideUnitMappings();
		// The first mapping that matches port, type and id wins; later duplicates are never seen.
		for (int j=0; j<targetList.size(); j++) {
			UnitConnection uc = (UnitConnection) targetList.get(j);
			int nPortFromDB = uc.getUserPort();
			String szConnectionIdFromDB = uc.getConnectionId();
            int nConnectionTypeFromDB = uc.getType();
			// Found target side unit with this connection and port
			if ( (nPortFromDB == nPort) && (nConnectionTypeFromDB == nConnectionType) &&
			(szConnectionIdFromDB.equals(szConnectionId))){
				return uc.getTargetSideUnit();
			}
		}
		// Null means no target-side unit is mapped for this port, type and connection id.
		return null;
	}

	/**
	* Get the unique power device number affiliated with the connection ID
	* specified. Returns 1 if no connection ID is given.
	* @param unit The unit instance to be queried.
	* @param szConnId The connection ID under call.
	* @return The power device number of the SPC so the user can identify it.
	* @throws NmmCommunicationException Thrown when an ASMP connection could
	* not be established or a fatal communication error occurs.
	*/
	public int getPowerDeviceNumber(Unit unit, String szConnId)
    throws NmmCommunicationException{
		Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceNumber called for " +
		"unit=" + unit.getName() + " :Connection Id=" + szConnId);
		
		// With no connection id the device number defaults to 1 without opening a connection.
		if (szConnId == null || szConnId.length() == 0){
			return 1;
		}
		else {
			// The subclass decides how the id is parsed; a malformed id yields whatever index it
			// returns, e.g. 0 in the DSR subclass.
			int nIndex = getPowerDeviceIndexFromConnectionId(szConnId);
			return getPowerDeviceNumber(unit, nIndex);
		}

	}


	/**
	 * Get the unique power device number affiliated with the power device
	 * index specified.
	 * @param unit The unit instance to be queried.
	 * @param nIndex The power device index under call.
	 * @return The power device number of the SPC so the user can identify it.
	 * @throws NmmCommunicationException Thrown when an ASMP connection could
	 * not be established or a fatal communication error occurs.
	 */
	public int getPowerDeviceNumber(Unit unit, int nIndex)
	    throws NmmCommunicationException{
			Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceNumber called for " +
		    "unit=" + unit.getName()+ " :index="+nIndex);
			NmmAsmpConnection conn = new NmmAsmpConnection();
			try{
				Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
	            conn.openConnection(unit);
				// The abstract session overload does the MIB work; this wrapper only owns the
				// connection's lifetime.
				return getPowerDeviceNumber(conn.getAsmpSession(), nIndex);
			} // end try to open a connection
			catch(Exception ex){
				Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
				throw new NmmCommunicationException(ex);
			} // end catch exception
			finally{
				// Close errors are ignored so they cannot mask the returned value or the original
				// exception.
				try{ conn.closeConnection(); } catch(Exception e){}
			} // end finally block
		}
	/**
	 * Gets the power device number with the specified index over an open
	 * ASMP session.
	 */
	public abstract int getPowerDeviceNumber(ThreadAsmpSession asmpSession,
	int nIndex)	throws SnmpOperationException;
}
