/*
 * Configures and runs a firmware upgrade over ASMP in which the table index comes from the unit's
 * appliance connection instead of being fixed. init parses the same image and asmppush elements as
 * the basic upgrade feature. upgrade first picks a connection with getApplianceConnection and
 * derives the index from its connection id, defaulting to 0. It then calls UpgradeHelper on a
 * connection opened to the given unit and returns the status with no reboot requested. The OID
 * fields are filled by init and are read later by upgrade.
 */
package com.valtarex.genericPduPlugin.nmms.upgrade;

import com.valtarex.genericPduPlugin.nmms.interfaces.UpgradeFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.model.UnitConnection;
import com.valtarex.genericPduPlugin.nmms.model.User;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.Nmm;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.genericPduPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PMUpgradeSupport implements UpgradeFeatureInterface {
	/** Image Oem. */
	private int m_nImageOemCode = -1;

	/** OID to set for upgrade */
	private String m_szControlOid = null;

	/** Value to set OID to for upgrade */
	private String m_szControlValue = null;

	/** OID to set to the filename for upgrade */
	private String m_szFileNameOid = null;

	/** OID to read for upgrade status */
	private String m_szStatusOid = null;

	/** OID to read for upgrade fail reason */
	private String m_szFailReasonOid = null;

	/** upgrade timeout */
	private Long m_lUpgradeTimeout = null;

	/**
	 * Non-element children are ignored, and an unknown tag aborts init. For example, a child named
	 * firmware throws ExceptionRequestFailed.
	 */
	@Override
	public void init(Nmm nmmObj, Element featureElem) throws ExceptionRequestFailed {
		Trace.logInfo("PMUpgradeSupport:init", "init()");
		NodeList nodes = featureElem.getChildNodes();
		for (int i = 0; i < nodes.getLength(); ++i) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				Element e = (Element) node;
				String tagName = e.getTagName();
				if (tagName.equals("image")) {
					Trace.logInfo("PMUpgradeSupport:init", "parsing image");
					parseImageElement(e);
				} else if (tagName.equals("asmppush")) {
					Trace.logInfo("PMUpgradeSupport:init", "parsing asmppush");
					m_szControlOid = e.getAttribute("controlOid");
					m_szControlValue = e.getAttribute("controlValue");
					m_szFileNameOid = e.getAttribute("fileNameOid");
					m_szStatusOid = e.getAttribute("statusOid");
					m_szFailReasonOid = e.getAttribute("failReasonOid");
					String szTimeout = e.getAttribute("upgradeTimeout");
					if (szTimeout != null && !szTimeout.equals("")) {
						m_lUpgradeTimeout = new Long(szTimeout);
					}
					Trace.logInfo("PMUpgradeSupport:init", " m_szControlOid = " + m_szControlOid + " m_szControlValue = " + m_szControlValue + " m_szFileNameOid = " + m_szFileNameOid + " m_szStatusOid = " + m_szStatusOid + " m_szFailReasonOid = " + m_szFailReasonOid + " m_lUpgradeTimeout = " + m_lUpgradeTimeout);

					// A blank or absent value in any required attribute fails init. A blank value
					// counts because getAttribute returns an empty string when an attribute is
					// absent.
					if (m_szControlOid == null || m_szControlOid.equals("") || m_szControlValue == null || m_szControlValue.equals("") || m_szFileNameOid == null || m_szFileNameOid.equals("") || m_szStatusOid == null || m_szStatusOid.equals("") || m_szFailReasonOid == null || m_szFailReasonOid.equals("")) {
						Trace.logInfo("PMUpgradeSupport:init", "Attribute is missing");
						throw new ExceptionRequestFailed("Attribute is missing for asmppush in upgrade feature");
					}
				} else {
					Trace.logInfo("PMUpgradeSupport:init", "Unknown Tag: " + tagName);
					throw new ExceptionRequestFailed("Unknown Tag in PMUpgradeSupport: " + tagName);
				}
			}
		}
	}

	/**
	 * An absent or non-numeric imageOEM becomes ExceptionRequestFailed, so the OEM code stays at
	 * -1 only when no image element exists.
	 */
	private void parseImageElement(Element elem) throws ExceptionRequestFailed {
		Trace.logInfo("PMUpgradeSupport:parseImageElement", "entering");
		String szImageOem = elem.getAttribute("imageOEM");
		try {
			m_nImageOemCode = Integer.parseInt(szImageOem);
			Trace.logInfo("PMUpgradeSupport:parseImageElement", "m_nImageOemCode = " + m_nImageOemCode);
		} catch (NumberFormatException nfe) {
			Trace.logError("PMUpgradeSupport:parseImageElement", "A image tag was found but its imageOEM attribute was not valid.");
			throw new ExceptionRequestFailed("image imageOEM attribute");
		}
	}

	/**
	 * The same code is returned whatever type is asked for.
	 */
	@Override
	public int getImageOemCode(String szType) {
		return m_nImageOemCode;
	}

	@Override
	public Map upgrade(Unit unit, User user, InputStream in) throws NmmOperationException {
		Trace.logInfo("PMUpgradeSupport:upgrade", "entering");
		// The index stays 0 when the connection id has two or fewer characters or when its suffix
		// is not an integer.
		int nTableIndex = 0;
		ResourceHandler rh = ResourceHandler.getInstance();
		NmmAsmpConnection conn = new NmmAsmpConnection();
		// The appliance connection must be found before any ASMP session is opened. Without one,
		// the method throws before touching the network.
		UnitConnection applianceUnitConn = getApplianceConnection(unit);
		if (applianceUnitConn == null) {
			Trace.logError("PMUpgradeSupport:upgrade", "No connection to applaince found");
			throw new NmmOperationException();
		}
		Unit applianceUnit = null;
		try {
			applianceUnit = applianceUnitConn.getUserSideUnit();
			String szConnId = applianceUnitConn.getConnectionId();
			// skip the first two characters of the id and use the rest as the index
			if (szConnId.length() > 2) {
				String szIndex = szConnId.substring(2);
				// For a connection id of PM12, the suffix 12 becomes index 12. For PMx, parsing
				// throws and the catch below resets the index to 0.
				nTableIndex = Integer.valueOf(szIndex);
			}
		} catch (NumberFormatException nfe) {
			// The catch covers only number parsing. If the user-side unit was already read, it is
			// kept for the null check that follows.
			Trace.logInfo("PMUpgradeSupport:upgrade", "Unable to determine index info from connection id");
			// can't determine the index, just use 0
			nTableIndex = 0;
		}
		// A connection without a user-side unit counts as no appliance and aborts before the
		// upgrade.
		if (applianceUnit == null) {
			Trace.logError("PMUpgradeSupport:upgrade", "No appliance unit found");
			throw new NmmOperationException();
		}
		String szUpgradeStatus = null;
		try {
			conn.openConnection(unit);
			UpgradeHelper uh = new UpgradeHelper(m_szControlOid, m_szControlValue, m_szFileNameOid, m_szStatusOid, m_szFailReasonOid, m_lUpgradeTimeout, nTableIndex);
			szUpgradeStatus = uh.upgradeUnit(false, conn.getAsmpSession(), in);
		} catch (Exception e) {
			// Every failure inside the upgrade is turned into a communication exception, and the
			// finally block still releases the connection. A failure while closing is only logged.
			Trace.logError("PMUpgradeSupport:upgrade", "got ExceptionRequestFailed:" + e);
			throw new NmmCommunicationException(rh.getResource("errors.firmwarefile.comm"));
		} finally {
			try {
				conn.closeConnection();
			} catch (Exception e) {
				Trace.logError("PMUpgradeSupport:upgrade", "Failed To Return ASMP Connection", e);
			}
		}
		// Unlike the basic upgrade, the reboot flag here is false.
		Map returnMap = new HashMap();
		returnMap.put("AvctFileStatus", szUpgradeStatus);
		// no reboot after upgrade
		returnMap.put("AvctReboot", new Boolean(false));
		return returnMap;
	}

	/**
	 * Returns the first mapping of type 4 or 11 in list order. Otherwise it returns the first
	 * mapping of any type, and null only when the list is empty.
	 */
	private UnitConnection getApplianceConnection(Unit unit) {
		List unitConnections = unit.getTargetSideUnitMappings();
		// prefer a connection of type 4 or 11, else fall back to the first one
		for (Iterator iter = unitConnections.iterator(); iter.hasNext();) {
			UnitConnection unitConnection = (UnitConnection) iter.next();
			if (unitConnection.getType() == 4 || unitConnection.getType() == 11) return unitConnection;
		}
		if (unitConnections.size() > 0) {
			return (UnitConnection) unitConnections.get(0);
		}
		return null;
	}

	@Override
	public Map upgradeTarget(Unit controllingUnit, Unit targetUnit, User user, Long recordOid) throws NmmOperationException {
		// Upgrading through a controlling unit is always rejected with an operation exception.
		throw new NmmOperationException("Operation not supported");
	}

	@Override
	public boolean isUpgradeSupported(Unit unit) {
		// Support is claimed for every unit. The real checks happen only inside upgrade.
		return true;
	}

}
