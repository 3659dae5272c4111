/*
 * Opens an SSH pass-through session to an appliance or a device behind it, driven by a property
 * table given to the constructor. startSSH picks an NMM through a chain of searches, launches a
 * session through that NMM's "SessionLaunch" feature, and takes certificates and a key from the
 * returned session info. It then connects an SSH2Client and exposes its streams through
 * getOutputStream and getInputStream. The search helpers write m_bSshToolSupported and
 * m_nConsoleSubToolType, which startSSH reads afterwards to choose the sub-tool type.
 * closeConnection removes the dialup listener, closes the client and writes the stop or
 * termination audit event.
 */
package com.valtarex.dsview.server.service.ssh;

import com.valtarex.dsview.common.TransactionManager;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.server.model.Certificate;
import com.valtarex.dsview.server.model.ConnectionPath;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.UnitConnection;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.nmms.nmmelement.NmmElementHelper;
import com.valtarex.dsview.server.nmms.sessionlaunch.Adsap2SessionInfo;
import com.valtarex.dsview.server.nmms.sessionlaunch.SshSessionInfo;
import com.valtarex.dsview.server.service.GlobalInjectService;
import com.valtarex.dsview.server.service.audit.AuditEvent;
import com.valtarex.dsview.server.service.audit.AuditLogService;
import com.valtarex.dsview.server.service.dialup.DialupEventListener;
import com.valtarex.dsview.server.service.dialup.DialupService;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmInterfaceHelper;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.dsview.server.service.nmm.SessionInfo;
import com.valtarex.dsview.server.service.nmm.SessionLaunchControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.SessionLaunchFeatureInterface;
import com.valtarex.dsview.server.service.viewer.ViewerTracker;
import com.valtarex.dsview.server.util.AsmpConnPoolKeyFactory;
import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.ConnectionPathHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.nmm.TypeUtil;
import com.valtarex.dsview.server.util.nmm.mapping.NmmUnitInfo;
import com.valtarex.dsview.server.util.nmm.metadata.ElementCapability;
import com.valtarex.dsview.server.util.nmm.metadata.ElementData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibNode;
import com.google.inject.Inject;
import com.mindbright.ssh2.SSH2ConsoleRemote;
import com.mindbright.ssh2.SSH2SessionChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class ConnectSSH
{
	/**
	 * Injected statically, so one TransactionManager is shared by all instances; the SOL and
	 * connection capability searches pass it to the unit lookups.
	 */
	@Inject
	protected static TransactionManager transaction;

	/**
	 * Created once when the class loads and used only to sign replacement appliance certificates
	 * in getInsecureCpsCcmApplianceCertificate.
	 */
	private static final KeyPair KEY_PAIR = PKIHelper.getKeyPair();

	private static final String CLASS = "ConnectSSH";

	/**
	 * Null until startSSH connects, and set back to null after a failed connect; closeConnection
	 * closes it only when it is non-null.
	 */
	private SSH2Client m_ssh2Client;

	/**
	 * m_maCert, m_adsapCert and m_privateKey are filled by buildAdsap2SessionReply and used for
	 * the SSH2Client only when no SshSessionInfo was returned.
	 */
	private X509Certificate m_maCert;

	private X509Certificate m_adsapCert;

	private PrivateKey m_privateKey;

	private OutputStream m_os;

	private InputStream m_is;

	/**
	 * True when the COMMAND property is non-empty; startSSH then runs that one remote command
	 * instead of opening a shell.
	 */
	private boolean m_bCommand = false;

	private String m_szCommand = "";

	private Unit m_unitAppliance = null;

	/**
	 * Stays -1 until a console or SOL capability match stores the tool's internal value; startSSH
	 * passes it as the sub-tool type for console and SOL launches.
	 */
	private int m_nConsoleSubToolType = -1;

	/**
	 * Keys read: UNIT_APPLIANCE, CONSOLE, UNIT_TARGET, UNIT_CONNECTION, SOL, ADDRESS, PORT,
	 * TARGET_OID, COMMAND, STARTTIME and USERNAME.
	 */
	private Hashtable m_hProperties;

	/**
	 * Set only when launchSession returns an SshSessionInfo; its certificates and key then take
	 * precedence over the Adsap2 fields.
	 */
	private SshSessionInfo m_sshInfo;

	/**
	 * Set by findUnitNmmSupportsSSHTool when an NMM reports the SSH tool; it makes startSSH use
	 * the fixed sub-tool type 21.
	 */
	private boolean m_bSshToolSupported;

	/**
	 * Registered at the end of a successful startSSH and removed again in closeConnection.
	 */
	private DialupEventListener m_dialupEventListener;

	/**
	 * Each list is compared by exact string equality against capability types; which list applies
	 * depends on the console, controller, target or SOL search.
	 */
	private static final String[] CONSOLE_SSH_TOOLS = { "SSH", "applianceSSH" };
	private static final String[] TARGET_SSH_TOOLS = { "SSH", "devSSH" };
	private static final String[] CONTROLLER_SSH_TOOLS = { "spSSH1" };
	private static final String[] TARGET_SOL_TOOLS = { "SSH", "spSSH" };

	public ConnectSSH()
	{

	}

	/**
	 * startSSH and closeConnection read everything from this table, so this constructor must be
	 * the one used before either is called.
	 */
	public ConnectSSH(Hashtable hProperties)
	{
		m_hProperties = hProperties;
	}

	/**
	 * Returns true once a shell or command is started, or once the control-style launch registers
	 * an Adsap2 session. Returns false when no appliance or NMM is found or a launch step fails,
	 * and throws IOException when the SSH connect fails with an I/O error.
	 */
	public boolean startSSH() throws IOException
	{
		// nMode is never reassigned, so every launch uses mode 0 and the nMode != 7 test further
		// down is always true.
		int nMode = 0;
		int nSubToolType = 0;

		m_unitAppliance = (Unit) m_hProperties.get("UNIT_APPLIANCE");
		// Without an appliance unit nothing else can be resolved, so the method returns false
		// before any launch.
		if (m_unitAppliance == null)
		{
			ResourceBundle bundle = DSViewI18n.getResourceBundle();
			bundle.getString("system.sshpassthrough.failed.session.establishment");
			return (false);
		}

		// CONSOLE and SOL are unboxed to boolean below, so both keys must be present in the table.
		Boolean bConsole = (Boolean) m_hProperties.get("CONSOLE");
		Unit unitTD = (Unit) m_hProperties.get("UNIT_TARGET");

		UnitConnection ucAppliance = (UnitConnection) m_hProperties.get("UNIT_CONNECTION");
		// First choice is an NMM whose ToolInterface reports the SSH tool; only if none does are
		// the capability-based searches below tried.
		Nmm nmm = findUnitNmmSupportsSSHTool(m_unitAppliance, unitTD);
		boolean bSol = (Boolean) m_hProperties.get("SOL");

		if (nmm == null)
		{
			// Console based sessions
			if (bConsole)
			{
				// Console sessions search the appliance's own capabilities for the console SSH
				// tools, which also stores m_nConsoleSubToolType.
				nmm = findUnitNmmSupportsSSHConsole(m_unitAppliance, true);
			}
			else
			{
				// Util based sessions
				if (bSol)
				{
					try
					{
						// A database error here is only logged; nmm stays null and the appliance's
						// default NMM is used below.
						nmm = findUnitNmmSupportOfSol(ucAppliance, transaction);
					}
					catch (SQLException sqle)
					{
						Trace.logError(CLASS + ":findUnitNmmSupportOfSol", sqle.getMessage());
					}
				}
				else
				{
					nmm = findUnitConnectionNmmSupportsSSH(ucAppliance);
				}
			}
		}

		// Last resort is the appliance's default NMM, so nmm is null past this point only if that
		// is null too.
		if (nmm == null)
		{
			nmm = m_unitAppliance.getNmm();
		}

		// The SSH tool flag wins over the console/SOL sub-tool; other non-console, non-SOL
		// sessions keep 0. For console or SOL the value may still be -1 if no capability matched.
		if (m_bSshToolSupported)
		{
			// Work only with SSHTool
			nSubToolType = 21;

		}
		else if (bConsole || bSol)
		{
			nSubToolType = m_nConsoleSubToolType;
		}

		String szAddressUnit = (String) m_hProperties.get("ADDRESS");
		Integer intPort = (Integer) m_hProperties.get("PORT");
		// Unboxing means PORT must be present in the table.
		int nUserPort = intPort;
		String szTarget = (String) m_hProperties.get("TARGET_OID");
		m_szCommand = (String) m_hProperties.get("COMMAND");

		// COMMAND must be non-null; an empty string selects an interactive shell.
		if (m_szCommand.length() != 0)
		{
			m_bCommand = true;
		}

		ConnectionPath cp = null;
		if (nmm != null)
		{
			// The same feature name "SessionLaunch" is queried as two interfaces: the tool-style
			// launch is tried first, and the control-style launch only when this cast yields null.
			SessionLaunchFeatureInterface slfi = (SessionLaunchFeatureInterface) nmm
					.getFeatureInterface("SessionLaunch");
			if (slfi != null)
			{
				SessionInfo si = null;
				try
				{
					// Non-console launches go by a connection path built from UNIT_CONNECTION;
					// console launches go by the TARGET_OID string, so cp stays null for console
					// sessions.
					if (!bConsole)
					{
						cp = new ConnectionPath(ucAppliance);
						si = slfi.launchSession(cp, nMode, 0, nSubToolType);
					}
					else
					{
						si = slfi.launchSession(szTarget, nMode, 0, nSubToolType);
					}
				}
				catch (NmmOperationException ex)
				{
					ex.printStackTrace();
					return (false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return (false);
				}

				// Status 0 is success; with any other status neither branch runs and execution
				// falls through to the connect step with the fields as they were.
				if (si.getStatus() == 0)
				{
					// The Adsap2 reply fills m_maCert, m_adsapCert and m_privateKey, which the
					// connect step uses because m_sshInfo stays null.
					if (si instanceof Adsap2SessionInfo)
					{
						try
						{
							InetAddress remoteAddr = InetAddress.getByName(szAddressUnit);
							buildAdsap2SessionReply(remoteAddr, (Adsap2SessionInfo) si, m_unitAppliance,
									unitTD);
						}
						catch (UnknownHostException ex)
						{
							ex.printStackTrace();
							return (false);
						}
						catch (SQLException ex)
						{
							ex.printStackTrace();
							return (false);
						}
					}
					else if (si instanceof SshSessionInfo)
					{
						m_sshInfo = (SshSessionInfo) si;
						// When target and appliance are different units, the SSH connection goes
						// straight to the target's IP. For the same unit, the target-side unit of
						// the connection path is used if there is one; otherwise ADDRESS is kept.
						if (unitTD.getOid() != m_unitAppliance.getOid())
						{
							try
							{
								szAddressUnit = unitTD.getIpAddress();
							}
							catch (Exception e)
							{
								Trace
										.logError(
												CLASS,
												"startSSH() Failed to get real target information to connect to."
														+ "Error: " + e.getMessage(), e);
							}
						}
						else if (cp != null)
						{
							try
							{
								Unit target = cp.getTargetSideUnit();
								if (target != null)
								{
									szAddressUnit = target.getIpAddress();
								}
							}
							catch (SQLException sql)
							{
								Trace
										.logError(
												CLASS,
												"startSSH() Failed to get real target information to connect to."
														+ "Error: " + sql.getMessage(), sql);

							}
						}
					}
				}
			}
			else
			{
				SessionLaunchControlFeatureInterface slcfi = (SessionLaunchControlFeatureInterface) nmm
						.getFeatureInterface("SessionLaunch");
				if (slcfi != null)
				{
					// The control-style launch takes the unit connection and no sub-tool type.
					SessionInfo si = slcfi.launchSession(ucAppliance, nMode, 0);
					if (si.getStatus() == 0)
					{
						if (si instanceof Adsap2SessionInfo)
						{
							try
							{
								InetAddress remoteAddr = InetAddress.getByName(szAddressUnit);
								buildAdsap2SessionReply(remoteAddr, (Adsap2SessionInfo) si,
										m_unitAppliance, unitTD);
							}
							catch (UnknownHostException ex)
							{
								ex.printStackTrace();
								return (false);
							}
							catch (SQLException ex)
							{
								ex.printStackTrace();
								return (false);
							}

							// register connection in existence for socket close event
							ViewerTracker vt = ViewerTracker.getInstance();
							// The viewer type is "serial", or "3rdPartySerial" when the thread
							// user's own "profile" settings have enable3rdParty set to "true".
							if (nMode != 7
									&& vt != null)
							{
								String szType = "serial";
								User u = User.getThreadUser();
								Settings set;
								try
								{
									set = Settings.findByOwnerAndTargetAndName(u, u, "profile");
								}
								catch (SQLException ex)
								{
									ex.printStackTrace();
									return (false);
								}
								if (set != null)
								{
									if (set.getProperties().getProperty("enable3rdParty", "false")
											.equals("true"))
									{
										szType = "3rdPartySerial";
									}
								}
								vt.registerViewer(((Adsap2SessionInfo) si).getCertificate(), ""
										+ m_unitAppliance.getOid(), szType);
							}
							// This path returns without building an SSH2Client, so the streams
							// stay null and no dialup listener is registered.
							return true;
						}
					}
					else if (si.getStatus() == 5)
					{
						return false;
					}
				}
			}

			try
			{
				// Session info from an SshSessionInfo is used directly. Otherwise the Adsap2
				// fields are used, with the address moved to a user-side controller whose NMM
				// matches when one is found.
				if (m_sshInfo != null)
				{
					m_ssh2Client = new SSH2Client(szAddressUnit, nUserPort, m_sshInfo
							.getServerCertificate(), m_sshInfo.getCertificate(), m_sshInfo
							.getPrivateKey());
				}
				else
				{
					m_ssh2Client = new SSH2Client(getTopLevelControllerUnitAddress(unitTD, nmm,
							szAddressUnit), nUserPort, m_maCert, m_adsapCert, m_privateKey);
				}

				// The channel is built in both modes; in command mode its streams are not used and
				// a separate console runs the command on the same connection.
				SSH2SessionChannel ssh2Session = m_ssh2Client.buildSSH2ConnectionForDSView();
				Date dStart = (Date) m_hProperties.get("STARTTIME");
				// STARTTIME must be non-null because getFormattedDate reads its time.
				String szStartDate = getFormattedDate(dStart);

				if (m_bCommand)
				{
					SSH2ConsoleRemote console = new SSH2ConsoleRemote(m_ssh2Client.getConnection(),
							null, System.err);
					// When the command does not start, only an info line is logged; m_os and m_is
					// stay null while startSSH still goes on to return true.
					if (console.command(m_szCommand, true))
					{
						m_os = console.getStdIn();
						m_is = console.getStdOut();
						// log audit event - command executed
						AuditLogService.log(AuditEvent.EVENT_SSH_SESSION_COMMAND, User
								.getThreadUser().getName(), new String[] { m_szCommand, szStartDate,
								cp != null ? cp.getDisplayNameLong() : "" });
					}
					else
					{
						Trace.logInfo(CLASS, "SSH Passthrough failed to execute command: "
								+ m_szCommand);
					}
				}
				else
				{
					// The streams are captured and the audit event logged before doShell starts
					// the remote shell.
					m_os = ssh2Session.getStdIn();
					m_is = ssh2Session.getStdOut();
					// log audit event - session started
					if (bConsole)
					{
						AuditLogService.log(AuditEvent.EVENT_SESSION_STARTED, User.getThreadUser()
								.getName(), new String[] { "serial", szStartDate, "" });
					}
					else
					{
						// cp is null when no non-console launch built the path, and an empty
						// path is logged then.
						AuditLogService.log(AuditEvent.EVENT_SESSION_STARTED, User.getThreadUser()
								.getName(), new String[] { "serial", szStartDate,
								cp != null ? cp.getDisplayNameLong() : "" });
					}
					ssh2Session.doShell();
				}
			}
			catch (UnknownHostException ex)
			{
				// Resource bundle strings
				ResourceBundle bundle = DSViewI18n.getResourceBundle();
				bundle.getString("system.sshpassthrough.failed.session.establishment");

				ex.printStackTrace();
				// closeConnection closes the client and writes a stopped audit event; clearing
				// m_ssh2Client afterwards keeps a later closeConnection from closing it again.
				closeConnection(ex.getMessage());
				m_ssh2Client = null;
				return (false);
			}
			catch (IOException ex)
			{
				// Resource bundle strings
				ResourceBundle bundle = DSViewI18n.getResourceBundle();
				bundle.getString("system.sshpassthrough.failed.session.establishment");

				ex.printStackTrace();
				closeConnection(ex.getMessage());
				m_ssh2Client = null;
				// Only the IOException case is rethrown, as an exception with no message. An
				// UnknownHostException is logged and closed, and startSSH returns false.
				throw new IOException();
			}

			// The listener passes the exact message "Administrative Termination", which
			// closeConnection checks to log a dialup termination instead of a normal stop.
			m_dialupEventListener = new DialupEventListener()
			{
				@Override
				public void connectionTerminating(Map connInfo)
				{
					closeConnection("Administrative Termination");
					Trace.logInfo(CLASS,
							"SSH Passthrough session closing due to Modem Dialup Termination.");
				}
			};
			DialupService.getInstance().addDialupEventListener(m_dialupEventListener);
			return true;
		}
		// Reached only when even the appliance's default NMM is null.
		return false;
	}

	/**
	 * Find a NMM which supports SSH tool. Assume the NMM on ONE unit set supports the specific tool.
	 * @param unitAppliance
	 * @param targetDevice
	 * @return The NMM which supports SSH tool.
	 */
	private Nmm findUnitNmmSupportsSSHTool(Unit unitAppliance, Unit targetDevice)
	{
		// targetDevice defaults to the appliance. The first NMM that supports isToolSupported and
		// reports "avctSshTool" for the device's data wins. A DSViewException only skips that NMM.
		Nmm nmms[] = unitAppliance.getNmms();

		if (nmms != null)
		{
			if (targetDevice == null)
			{
				targetDevice = unitAppliance;
			}
			for (int i = 0; i < nmms.length; i++)
			{
				Nmm nmm = nmms[i];
				ToolInterface ti = NmmInterfaceHelper.getToolInterface(nmm);
				if (ti != null && NmmInterfaceHelper.isMethodSupported(nmm, "ToolInterface",
						"isToolSupported"))
				{
					try
					{
						Map unitMap = (new NmmUnitInfo(nmm, targetDevice)).getData();
						if (ti.isToolSupported("avctSshTool", unitMap))
						{
							m_bSshToolSupported = true;
							return nmm;
						}
					}
					catch (DSViewException de)
					{
						Trace.logError(CLASS, "Nmm " + nmm + " doesn't support tool "
								+ "avctSshTool");
					}
				}
			}
		}

		return null;
	}

	/**
	 * Finds the address of a user side unit on a connection path to the target unit whose NMM
	 * matches the given NMM. Otherwise returns the default address.
	 * 
	 * @param targetUnit
	 * @param nmm
	 * @param defaultAddress
	 * @return
	 */
	private String getTopLevelControllerUnitAddress(Unit targetUnit, Nmm nmm, String defaultAddress)
	{
		try
		{
			// Walks the paths to the target in order and returns the IP of the first user-side
			// unit holding an NMM with the same "uniqueId" as nmm. No paths, no match or a
			// SQLException give defaultAddress.
			List connectionPathList = ConnectionPathHelper.getConnectionPathsToEndPoint(targetUnit);
			if (connectionPathList.size() == 0)
			{
				return defaultAddress;
			}
			Iterator iter = connectionPathList.iterator();
			while (iter.hasNext())
			{
				ConnectionPath aCP = (ConnectionPath) iter.next();
				Unit userSideUnit = aCP.getUserSideUnit();
				Nmm nmms[] = userSideUnit.getNmms();
				for (int i = 0; nmms != null && i < nmms.length; i++)
				{
					Nmm aNmm = nmms[i];
					// Assume the top-level controller connected to managed device is the same NMM to connect to service of the managed device.
					if (aNmm.getId("uniqueId").equals(nmm.getId("uniqueId")))
					{
						return userSideUnit.getIpAddress();
					}
				}
			}
		}
		catch (SQLException sql)
		{
			Trace.logError(CLASS, sql.getMessage());
		}
		return defaultAddress;
	}

	/**
	 * Locate an appliance NMM which provides an SSH Console AVCT Tool Based on the AVCT Tool Cap publication of the appliance
	 * 
	 * @param controllerUnit
	 *            - unit whose NMMs are searched
	 * @param bConsole
	 *            - true to match console SSH tools, false to match controller SSH tools
	 * @return NMM with SSH Type Tool Cap
	 */
	private Nmm findUnitNmmSupportsSSHConsole(Unit controllerUnit, boolean bConsole)
	{
		// Returns the first NMM whose element data for this unit type lists a capability of a
		// matching type; NMMs without data or capabilities are skipped.
		Nmm nmms[] = controllerUnit.getNmms();

		if (nmms != null)
		{
			for (int i = 0; i < nmms.length; i++)
			{
				Nmm nmm = nmms[i];
				ElementData unitData = NmmElementHelper.getUnitData(nmm, controllerUnit.getUnitType());
				if (unitData != null)
				{
					List capDataList = unitData.getCapabilities();
					if (capDataList != null)
					{
						Iterator iter = capDataList.iterator();
						while (iter.hasNext())
						{
							ElementCapability ec = (ElementCapability) iter.next();
							String szToolType = ec.getType();
							if (szToolType != null && szToolType.length() > 0)
							{
								if (bConsole)
								{
									if (isToolMatch(szToolType, CONSOLE_SSH_TOOLS))
									{
										// Only the console match records the tool's internal
										// value; the controller match leaves m_nConsoleSubToolType
										// unchanged.
										m_nConsoleSubToolType = getToolInternalValue(controllerUnit,
												szToolType);
										return nmm;
									}
								}
								else
								{
									if (isToolMatch(szToolType, CONTROLLER_SSH_TOOLS))
									{
										return nmm;
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Locate an appliance NMM which provides an SSH Console AVCT Tool
	 * 
	 * @param uc
	 *            - UnitConnection used to locate the tool type for the user side device
	 * @return NMM with SSH Type Tool Cap
	 */
	private Nmm findUnitConnectionNmmSupportsSSH(UnitConnection uc)
	{
		Unit tdUnit;

		try
		{
			// A controller on the target side is searched by its own unit capabilities using the
			// controller tool list; any other target is searched by the connection's capabilities
			// on the user side.
			tdUnit = uc.getTargetSideUnit(transaction);
			if (tdUnit.isController(transaction))
			{
				return findUnitNmmSupportsSSHConsole(tdUnit, false);
			}

			return findTDNmmSupportsSSH(uc, transaction);
		}
		catch (SQLException sqle)
		{
			Trace.logError(CLASS + ":findTargetDeviceNmmSupportsSSH", sqle.getMessage());
		}
		return null;
	}

	/**
	 * Locate an appliance NMM which provides an SSH Tool Based on the AVCT Tool Cap publication of the user side target device
	 * 
	 * @param uc
	 *            - UnitConnection used to locate the tool type for the user side device
	 * @return NMM with SSH Type Tool Cap
	 * @throws SQLException
	 */
	private Nmm findTDNmmSupportsSSH(UnitConnection uc, TransactionManager tzm)
			throws SQLException
	{
		// Capabilities are looked up by connection type on each NMM of the user-side unit, and the
		// first NMM listing a target SSH tool is returned.
		Unit usUnit = uc.getUserSideUnit(tzm);

		Nmm nmms[] = usUnit.getNmms();

		if (nmms != null)
		{
			for (int i = 0; i < nmms.length; i++)
			{
				Nmm nmm = nmms[i];
				ElementData ucData = NmmElementHelper
						.getUnitConnectionData(nmm, uc.getType());
				if (ucData != null)
				{
					List capDataList = ucData.getCapabilities();
					if (capDataList != null)
					{
						Iterator iter = capDataList.iterator();
						while (iter.hasNext())
						{

							ElementCapability ec = (ElementCapability) iter.next();
							String szToolType = ec.getType();
							if (szToolType != null && szToolType.length() > 0)
							{
								if (isToolMatch(szToolType, TARGET_SSH_TOOLS))
								{
									return nmm;
								}
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Locate an appliance NMM which provides an SOL Tool Based on the AVCT Tool Cap publication of the user side target device
	 * 
	 * @param uc
	 *            - UnitConnection used to locate the tool type for the user side device
	 * @return NMM with SOL Type Tool Cap
	 * @throws SQLException
	 */
	private Nmm findUnitNmmSupportOfSol(UnitConnection uc, TransactionManager tzm)
			throws SQLException
	{
		// Works like findTDNmmSupportsSSH but matches the SOL tool list, and stores the matched
		// tool's internal value for the user-side unit in m_nConsoleSubToolType.
		Unit usUnit = uc.getUserSideUnit(tzm);

		Nmm nmms[] = usUnit.getNmms();

		if (nmms != null)
		{
			for (int i = 0; i < nmms.length; i++)
			{
				Nmm nmm = nmms[i];
				ElementData ucData = NmmElementHelper
						.getUnitConnectionData(nmm, uc.getType());
				if (ucData != null)
				{
					List capDataList = ucData.getCapabilities();
					if (capDataList != null)
					{
						Iterator iter = capDataList.iterator();
						while (iter.hasNext())
						{
							ElementCapability ec = (ElementCapability) iter.next();
							String szToolType = ec.getType();
							if (szToolType != null && szToolType.length() > 0)
							{
								if (isToolMatch(szToolType, TARGET_SOL_TOOLS))
								{
									m_nConsoleSubToolType = getToolInternalValue(usUnit, szToolType);

									return nmm;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns -1 when TypeUtil raises NmmOperationException, so callers get the same value as
	 * before any match.
	 */
	private int getToolInternalValue(Unit unit, String szToolType)
	{
		int nToolType = -1;

		try
		{
			nToolType = TypeUtil.getToolInternalValue(szToolType, unit);
		}
		catch (NmmOperationException nmm)
		{
			Trace.logError(CLASS + ":getToolInternalValue", nmm.getMessage());
		}
		return nToolType;
	}

	/**
	 * Case-sensitive exact match: "SSH" matches CONSOLE_SSH_TOOLS but "ssh" does not; an empty
	 * list gives false.
	 */
	private boolean isToolMatch(String szTool, String[] toolList)
	{
		boolean bToolMatch = false;
		for (int i = 0; i < toolList.length; i++)
		{
			if (szTool.equals(toolList[i]))
			{
				bToolMatch = true;
				break;
			}
		}

		return bToolMatch;
	}

	/**
	 * Walks the session's channels. Any channel key other than "serial" logs an error and returns
	 * before the certificate and key fields below are set. A missing appliance certificate or NMM
	 * ends the method the same way.
	 */
	private void buildAdsap2SessionReply(InetAddress remoteAddr, Adsap2SessionInfo si,
			Unit unitAppliance, Unit unitTarget) throws SQLException
	{
		Unit unit = si.getUnit();
		boolean bSerial = false;

		Iterator iter = si.getChannels().entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry me = (Map.Entry) iter.next();
			String szChannelType = (String) me.getKey();
			Adsap2SessionInfo.Channel channel = (Adsap2SessionInfo.Channel) me.getValue();

			if (!szChannelType.equals("serial"))
			{
				Trace.logError("StartSessionCmd:buildAdsap2SessionReply",
						"Error Unknown Channel Type: " + szChannelType);
				return;
			}

			szChannelType = "serial";
			bSerial = true;

			Trace.logInfo("StartSessionCmd:buildAdsap2SessionReply", " szChannelType = "
					+ szChannelType);

			Certificate cert = unit.getCertificate();
			if (cert == null)
			{
				Trace.logError("StartSessionCmd:buildAdsap2SessionReply",
						"Appliance has no certificate. Unit: " + unit);
				return;
			}

			if (bSerial)
			{
				Nmm applianceNmm = unitAppliance.getNmm();
				if (applianceNmm == null)
				{
					Trace.logError("StartSessionCmd:buildAdsap2SessionReply",
							"Unable to retrieve Nmm from unit. Unit: " + unitAppliance);
					return;
				}
				// May replace the certificate's X509 value in place, so m_maCert on the next line
				// takes the regenerated certificate.
				getInsecureCpsCcmApplianceCertificate(cert, applianceNmm);
			}
			m_maCert = cert.getX509Certificate();

		}

		try
		{
			m_adsapCert = si.getCertificate();
		}
		catch (Exception ce)
		{
			Trace.logError("StartSessionCmd:buildAdsap2SessionReply",
					"Unable to encode Adsap2 Certificate", ce);
			return;
		}		

		// The private key is stored only when the Adsap2 certificate was read without an
		// exception.
		m_privateKey=si.getPrivateKey();
	}

	/**
	 * For a CPS or CCM appliance whose certificate has no BubbleBabble extension, reads the
	 * BubbleBabble value over ASMP and replaces the certificate with one generated with that value.
	 * 
	 * @throws SQLException 
	 */
	private void getInsecureCpsCcmApplianceCertificate(Certificate cert, Nmm nmm) throws SQLException
	{
		String oidKey=null;

		// Sets containing "7" choose the cps key, sets containing "19" or "20" choose the ccm key.
		// An empty, missing or other product family returns with the certificate unchanged.
		Set productFamilySet = nmm.getIds("productFamily");
		if (productFamilySet != null && !productFamilySet.isEmpty())
		{
			if (productFamilySet.contains("7"))//CPS
			{
				oidKey = "cpsSSHHostKeyBB";
			}
			else if (productFamilySet.contains("19") || productFamilySet.contains("20"))
			{
				oidKey = "ccmSSHHostKeyBB";
			}
			else
			{
				return;
			}
		}
		else{
			return;
		}

		// The MIB node named by the key gives the OID string that is checked as a certificate
		// extension and used as the key of the new extension.
		String szOid = MibNode.getRoot().findDescendent(oidKey).getOid().getStringValue();
		X509Certificate xcert = cert.getX509Certificate();
		// Only a certificate lacking that extension is replaced; one that already carries it is
		// kept as is.
		if ( xcert.getExtensionValue(szOid) == null )
		{
			Trace.logInfo("CpsAdsap2SessionLaunchSupport:getApplianceCertificate", "Appliance Has No BubbleBabble");
			String szBubbleBabble = "";
			ThreadAsmpSession session = null;
			Object key = AsmpConnPoolKeyFactory.createKey(cert.getUnit());
			try
			{
				// The pooled session is returned in the finally block even when the read fails. In
				// that case szBubbleBabble stays "" and the certificate is still regenerated with
				// that value.
				session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(key);
				AsmpMibAccess asmp = new AsmpMibAccess(session);
				szBubbleBabble = (String)asmp.get(oidKey);
			}
			catch (Exception e)
			{
				Trace.logError("CpsAdsap2SessionLaunchSupport:getApplianceCertificate", "Failed Get BubbleBabble", e);
			}
			finally
			{
				try
				{
					AsmpConnectionPool.getInstance().returnObject(key, session);
				}
				catch (Exception e)
				{
					Trace.logError("CpsAdsap2SessionLaunchSupport:getApplianceCertificate", "Failed To Return ASMP Connection", e);
				}
			}

			HashMap map = new HashMap();
			map.put(szOid, szBubbleBabble);
			Trace.logInfo("CpsAdsap2SessionLaunchSupport:getApplianceCertificate", "Got BubbleBabble: " + szBubbleBabble);
			// The replacement certificate carries CN set to the unit's name and the single
			// extension from the map, and is generated with the class-wide KEY_PAIR.
			cert.setX509Certificate(PKIHelper.generateCertificate("CN=" + cert.getUnit().getName(),
					KEY_PAIR, map));
		}
	}

	/**
	 * Null until startSSH has started a shell, or a command that ran; the same holds for
	 * getInputStream.
	 */
	public OutputStream getOutputStream()
	{
		return m_os;
	}

	public InputStream getInputStream()
	{
		return m_is;
	}

	/**
	 * Reads STARTTIME and USERNAME from the table, so the table and STARTTIME must be set. The
	 * connection path shown in the audit entry comes from GlobalInjectService, not from the path
	 * built in startSSH.
	 */
	public void closeConnection(String szMessage)
	{
		boolean bTerminated = false;
		DialupService.getInstance().removeDialupEventListener(m_dialupEventListener);
		if (m_ssh2Client != null)
		{
			m_ssh2Client.closeSSH2Connection(szMessage);
		}

		// determine if we are in a dialup disconnect or some other reason and log audit events
		if (szMessage.compareTo("Administrative Termination") == 0)
		{
			bTerminated = true;
		}

		UnitConnection uc = (UnitConnection) m_hProperties.get("UNIT_CONNECTION");
		ConnectionPath cp;

		cp = GlobalInjectService.getService(ConnectionPath.class);

		Date dStart = (Date) m_hProperties.get("STARTTIME");
		String szUsername = (String) m_hProperties.get("USERNAME");
		String szStartDate = getFormattedDate(dStart);
		Date dEnd = new Date();
		String szEndDate = getFormattedDate(dEnd);
		long lStart = dStart.getTime();
		long lEnd = dEnd.getTime();
		// Duration is in milliseconds: a start at 10:00:00 and end at 10:05:30 on the same day
		// give 330000, passed with 1 to getFormattedDuration.
		long lDuration = lEnd - lStart;

		if (bTerminated)
		{
			ResourceBundle bundle = DSViewI18n.getResourceBundle();
			String szTerm = bundle.getString("system.sshpassthrough.session.terminated.dialup");

			AuditLogService.log(AuditEvent.EVENT_SESSION_TERMINATED, szUsername, new String[] {
					"serial", szStartDate, szEndDate,
					CalendarHelper.getFormattedDuration(1, lDuration),
					cp.getDisplayNameLong(), szTerm });
		}
		else
		{
			AuditLogService.log(AuditEvent.EVENT_SESSION_STOPPED, szUsername, new String[] {
					"serial", szStartDate, szEndDate,
					CalendarHelper.getFormattedDuration(1, lDuration),
					cp.getDisplayNameLong() });
		}
	}

	/**
	 * Formats the instant as a LONG date and a MEDIUM time, both in DSViewI18n's locale and time
	 * zone, joined by one space. The round trip of the milliseconds through a string leaves the
	 * value unchanged.
	 */
	public String getFormattedDate(Date date)
	{
		String szTimeValue = "" + date.getTime();
		long lTime = Long.parseLong(szTimeValue);
		String szFormattedDate;
		String szFormattedTime;

		DateFormat dfDate = SimpleDateFormat.getDateInstance(DateFormat.LONG, DSViewI18n
				.getLocale());
		dfDate.setTimeZone(DSViewI18n.getTimeZone());
		szFormattedDate = dfDate.format(new Date(lTime));
		DateFormat dfTime = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, DSViewI18n.getLocale());
		dfTime.setTimeZone(DSViewI18n.getTimeZone());
		szFormattedTime = dfTime.format(new Date(lTime));
		return szFormattedDate + " " + szFormattedTime;
	}
}
