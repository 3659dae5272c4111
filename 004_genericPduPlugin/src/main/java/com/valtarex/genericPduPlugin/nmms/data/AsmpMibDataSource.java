/*
 * Opens and releases ASMP connections per thread, and caches the device's MIB version in the ASMP
 * session. getMibAccess stores the connection it opens in a thread-local slot, and
 * releaseMibAccess closes whatever that slot holds. The two calls therefore pair up on one thread,
 * and a new getMibAccess first releases the previous connection. getVersion reads the version
 * cached in the session map and asks the superclass only when nothing usable is stored there.
 */
package com.valtarex.genericPduPlugin.nmms.data;

import com.valtarex.genericPduPlugin.nmms.model.Unit;
import com.valtarex.genericPduPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.genericPduPlugin.services.NmmCommunicationException;
import com.valtarex.genericPduPlugin.services.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Element;

public class AsmpMibDataSource extends AbstractMibDataSource {
	private ThreadLocal m_connection = new ThreadLocal();

	public void init(Element config) throws ExceptionRequestFailed {
		super.init(config);
		String szUsername = config.getAttribute("username");
		szUsername.length();

		String szPassword = config.getAttribute("password");
		szPassword.length();
	}

	/**
	 * Releases this thread's previous connection before opening a new one, so at most one
	 * connection per thread is held in the slot. Failures are wrapped and split by their deepest
	 * cause.
	 */
	protected AbstractMibAccess getMibAccess(Unit unit) throws NmmOperationException {
		releaseMibAccess();
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try {
			conn.openConnection(unit);
			m_connection.set(conn);
			return new AsmpMibAccess(conn.getAsmpSession());
		}
		catch (Exception ex) {
			// walk down to the root cause to tell communication failures apart
			Throwable throwable = ex;
			// Stops on a self-referencing cause so the walk cannot loop forever.
			while(throwable.getCause() != null && throwable.getCause() != throwable)
				throwable = throwable.getCause();

			// An IOException root cause is reported as a communication failure; every other
			// failure becomes a general operation error.
			if(throwable instanceof IOException)
				throw new NmmCommunicationException(ex);
			throw new NmmOperationException(ex);
		}
	}

	protected void releaseMibAccess() throws NmmOperationException {
		NmmAsmpConnection conn = (NmmAsmpConnection)m_connection.get();
		try {
			// Clears the slot before closing, so a close that throws still leaves no stale
			// connection for this thread.
			m_connection.set(null);
			if(conn != null) conn.closeConnection();
		}
		catch (Exception ex) {
			throw new NmmOperationException(ex);
		}
	}

	protected MIBVersion getVersion(AbstractMibAccess mibAccess) throws SnmpOperationException {
		ThreadAsmpSession session = ((AsmpMibAccess)mibAccess).getSession();
		if(session != null) {
			HashMap sessionMap = (HashMap)session.getSessionMap();
			Object value = sessionMap.get("MIBVersion");
			MIBVersion version;
			// A stored MIBVersion equal to one built from an empty name and false counts as not
			// cached, so the version is fetched again and stored.
			if(value instanceof MIBVersion && !((MIBVersion)value).equals(new MIBVersion("",false))) {
				version = (MIBVersion)value;
			}
			else {
				version = super.getVersion(mibAccess);
				sessionMap.put("MIBVersion",version);
			}
			return version;
		}
		else
			return new MIBVersion("",false);
	}
}
