/*
 * Configures and runs a firmware upgrade pushed to a unit over an ASMP connection. init reads an
 * image element for the image OEM code and an asmppush element for the control, file name, status
 * and fail-reason OIDs plus an optional timeout. upgrade passes those values to UpgradeHelper with
 * table index 1 and returns the resulting status together with a reboot flag. init must succeed
 * before upgrade runs, because the OID fields stay null until an asmppush element is parsed.
 */
package com.valtarex.genericPduPlugin.nmms.upgrade;

import com.valtarex.genericPduPlugin.nmms.interfaces.UpgradeFeatureInterface;
import com.valtarex.genericPduPlugin.nmms.model.Unit;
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
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BasicUpgradeSupport implements UpgradeFeatureInterface {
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
	 * Only child elements are read, so text and comment nodes between tags are skipped. Any tag
	 * other than image or asmppush fails the whole init. If a tag appears twice, the later one
	 * overwrites the earlier values.
	 */
	@Override
	public void init(Nmm nmmObj, Element featureElem) throws ExceptionRequestFailed {
		Trace.logInfo("BasicUpgradeSupport:init", "init()");
		NodeList nodes = featureElem.getChildNodes();
		for (int i = 0; i < nodes.getLength(); ++i) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				Element e = (Element) node;
				String tagName = e.getTagName();
				if (tagName.equals("image")) {
					Trace.logInfo("BasicUpgradeSupport:init", "parsing image");
					parseImageElement(e);
				} else if (tagName.equals("asmppush")) {
					Trace.logInfo("BasicUpgradeSupport:init", "parsing asmppush");
					m_szControlOid = e.getAttribute("controlOid");
					m_szControlValue = e.getAttribute("controlValue");
					m_szFileNameOid = e.getAttribute("fileNameOid");
					m_szStatusOid = e.getAttribute("statusOid");
					m_szFailReasonOid = e.getAttribute("failReasonOid");
					// DOM getAttribute returns an empty string for an absent attribute, so the
					// timeout stays null unless a value is given. A non-numeric value makes the
					// Long constructor throw NumberFormatException out of init.
					String szTimeout = e.getAttribute("upgradeTimeout");
					if (szTimeout != null && !szTimeout.equals("")) {
						m_lUpgradeTimeout = new Long(szTimeout);
					}
					Trace.logInfo("BasicUpgradeSupport:init", " m_szControlOid = " + m_szControlOid + " m_szControlValue = " + m_szControlValue + " m_szFileNameOid = " + m_szFileNameOid + " m_szStatusOid = " + m_szStatusOid + " m_szFailReasonOid = " + m_szFailReasonOid + " m_lUpgradeTimeout = " + m_lUpgradeTimeout);

					// The four OIDs and the control value are all required. The timeout is
					// optional and is not checked here.
					if (m_szControlOid == null || m_szControlOid.equals("") || m_szControlValue == null || m_szControlValue.equals("") || m_szFileNameOid == null || m_szFileNameOid.equals("") || m_szStatusOid == null || m_szStatusOid.equals("") || m_szFailReasonOid == null || m_szFailReasonOid.equals("")) {
						Trace.logInfo("BasicUpgradeSupport:init", "Attribute is missing");
						throw new ExceptionRequestFailed("Attribute is missing for asmppush in upgrade feature");
					}
				} else {
					Trace.logInfo("BasicUpgradeSupport:init", "Unknown Tag: " + tagName);
					throw new ExceptionRequestFailed("Unknown Tag in BasicUpgradeSupport: " + tagName);
				}
			}
		}
	}

	/**
	 * A missing imageOEM attribute reads as an empty string, which parseInt rejects, so it fails
	 * in the same way as a non-numeric value.
	 */
	private void parseImageElement(Element elem) throws ExceptionRequestFailed {
		Trace.logInfo("BasicUpgradeSupport:parseImageElement", "entering");
		String szImageOem = elem.getAttribute("imageOEM");
		try {
			m_nImageOemCode = Integer.parseInt(szImageOem);
			Trace.logInfo("BasicUpgradeSupport:parseImageElement", "m_nImageOemCode = " + m_nImageOemCode);
		} catch (NumberFormatException nfe) {
			Trace.logError("BasicUpgradeSupport:parseImageElement", "A image tag was found but its imageOEM attribute was not valid.");
			throw new ExceptionRequestFailed("image imageOEM attribute");
		}

	}

	/**
	 * The type argument is ignored. The code stays at -1 until an image element has been parsed.
	 */
	@Override
	public int getImageOemCode(String szType) {
		return m_nImageOemCode;
	}

	/**
	 * Any exception from opening the connection or from the upgrade itself is reported as a
	 * communication error with a localized message. The connection is closed in every case, and a
	 * failure while closing is only logged so that it cannot hide the result.
	 */
	@Override
	public Map upgrade(Unit unit, User user, InputStream in) throws NmmOperationException {
		Trace.logInfo("BasicUpgradeSupport:upgrade", "entering");
		ResourceHandler rh = ResourceHandler.getInstance();
		NmmAsmpConnection conn = new NmmAsmpConnection();
		String szUpgradeStatus = null;
		try {
			conn.openConnection(unit);
			// table index is fixed at 1
			UpgradeHelper uh = new UpgradeHelper(m_szControlOid, m_szControlValue, m_szFileNameOid, m_szStatusOid, m_szFailReasonOid, m_lUpgradeTimeout, 1);
			szUpgradeStatus = uh.upgradeUnit(false, conn.getAsmpSession(), in);
		} catch (Exception e) {
			Trace.logError("BasicUpgradeSupport:upgrade", "got ExceptionRequestFailed:" + e);
			throw new NmmCommunicationException(rh.getResource("errors.firmwarefile.comm"));
		} finally {
			try {
				conn.closeConnection();
			} catch (Exception e) {
				Trace.logError("BasicUpgradeSupport:upgrade", "Failed To Return ASMP Connection", e);
			}
		}
		// The map carries the status string from UpgradeHelper under AvctFileStatus and always
		// asks for a reboot.
		Map returnMap = new HashMap();
		returnMap.put("AvctFileStatus", szUpgradeStatus);
		// reboot is flagged after upgrade
		returnMap.put("AvctReboot", new Boolean(true));
		return returnMap;
	}

	@Override
	public Map upgradeTarget(Unit controllingUnit, Unit targetUnit, User user, Long recordOid) throws NmmOperationException {
		// Upgrading a target through a controlling unit always throws in this class.
		throw new NmmOperationException("Operation not supported");
	}

	@Override
	public boolean isUpgradeSupported(Unit unit) {
		// Every unit is reported as upgradable, without any check.
		return true;
	}

}
