/*
 * Drives Windows dial-up links for one unit through the native methods of the RasClientJNI
 * library. establishConnection validates the unit settings and builds the name, number and
 * timeouts. It then optionally starts an OTPStreamGrabber on a file it writes, dials natively and
 * waits 10 seconds, adds a host route on matching platforms, and finally stops the grabber and
 * deletes its file. The connection name and the ISDN-dialback flag set there are read by later
 * calls: the IP getters and terminateConnection, which hangs up and removes the route.
 * initializeModems separately passes modem lists and a reformatted ISDN controller map to the
 * native pool setup.
 */
package com.valtarex.dsview.server.service.dialup;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class WinDialupWorker extends DialupWorker
{
	/**
	 * Once establishConnection sets it, no method here clears it, so later IP lookups on this
	 * instance keep going to the DLL.
	 */
	private boolean isIsdnDialback = false; // True for an ISDN dialback
											// connection.

	public final static String DIALUP_PROPERTIES_FILE = DialupConstants.ROOT_DIR
			+ "/data/dialup.properties";

	// ===========================================================================
	// DATA CONSTANTS. Keep consistent with user data struct.
	// ===========================================================================
	public final static int RAS_PPP_AUTH_PAP = 1;
	/**
	 * Together with RAS_PPP_AUTH_PAP = 1, these are the codes the native dialer receives. The
	 * overriding getUnitModemPppAuth and getUnitModemType map DialupConstants values onto them or
	 * return -1.
	 */
	public final static int RAS_PPP_AUTH_CHAP = 2;
	public final static int RAS_MODEM_TYPE_MODEM = 0;
	public final static int RAS_MODEM_TYPE_ISDN = 1;

	// ===========================================================================
	// Feature supported:
	// ===========================================================================
	public final static boolean isDialbackEnabled = false;

	// ===========================================================================
	// native methods.
	//
	private native int rasEstablishConnection(String connectionName,
			String username, String password, String phoneNumber, int authType,
			int idleTimer, int modemType, boolean useAsroute,
			boolean isOtpEnabled, int attemptTimer, int onhookTimer,
			String numbers, String targetId);

	private native boolean rasTerminateConnection(String connectionName);

	private native int rasConnectionStatus(String connectionName);

	private native String rasGetLocalIpAddr(String connectionName);

	private native String rasGetRemoteIpAddr(String connectionName);

	/**
	 * Receives the comma-wrapped exclude and out-only lists and the reformatted ISDN map from
	 * initializeModems; its result is the modem count that gets logged.
	 */
	private native int rasInitializeModemPool(byte[] excludeModems,
			byte[] outOnlyModems, byte[] isdnCtrlMap);
	// ===========================================================================

	private String szConnectionName = "";

	/**
	 * Read and lowercased once per class load, so the constructor's checks are case-insensitive
	 * substring tests.
	 */
	static String m_RunningPlatform = System.getProperty("os.name")
			.toLowerCase();
	ControlRoute m_controlRoute = null;

	// True on Windows 2008, Vista or 7; a host route is then added
	// for the dialup link
	boolean m_bWin2008Vista = false;

	/**
	 * Runs once when the class is first loaded, so the library is in place before any native
	 * method here is called.
	 */
	static
	{
		Trace.logInfo("WinDialupWorker:static", "Loading RasClientJNI DLL");

		try
		{
			System.loadLibrary("RasClientJNI");
		}
		catch (Exception ex)
		{
			Trace.logInfo("WinDialupWorker:static",
					" FAILED to load RasClientJNI.dll. Error: " + ex.toString());
		}
	}

	// ===========================================================================
	// Contructor.
	// ===========================================================================
	public WinDialupWorker(Map systemInfo, Map unitInfo)
	{
		super(systemInfo, unitInfo);

		if ((m_RunningPlatform.indexOf("2008") != -1)
				|| (m_RunningPlatform.indexOf("vista") != -1)
				|| (m_RunningPlatform.indexOf("7") != -1))
		{
			m_bWin2008Vista = true;
			// Built here before any connection exists, and rebuilt by establishConnection() once
			// connected. isIsdnDialback is still false at this point, so these first addresses
			// come from the unit settings rather than from the DLL.
			m_controlRoute = new ControlRoute();

		}

	}

	/**
	 * Leaves m_bWin2008Vista false and m_controlRoute null, so such an instance never adds or
	 * deletes a route.
	 */
	public WinDialupWorker()
	{}

	// ===========================================================================
	// Override Methods
	// -- validate input data
	// -- call native methods.
	//
	// ===========================================================================
	/**
	 * Establish the connection by calling the native method in RasClientJNI.dll
	 * 
	 * @throws DialupException
	 */
	public void establishConnection() throws DialupException
	{
		Trace.logInfo("WinDialupWorker:establishConnection",
				"Establishing a connection");

		int nAttemptTimeout = 0;
		int nOnhookTimeout = 0;
		OTPStreamGrabber otpThread = null;

		// On failure nothing is dialed and szConnectionName keeps whatever an earlier call set;
		// 100 is the fixed error code for bad input.
		if (!isValidInput())
		{
			throw new DialupException("DialupConnection Failed", 100);
		}

		// Valid Case.
		this.szConnectionName = createConnectionName(this.getUnitName(),
				this.getUnitOid());

		// Joins prefix and number with no separator, e.g. "9" and "5551234" give "95551234". The
		// connection name set just above is name_oid, and it has to be in place before
		// createOTPMonitoringFile, which names the file after it.
		String szPhoneNumber = createPhoneNumber(this.getUnitDialupPrefix(),
				this.getUnitDialupPhone());

		int nModemType = this.getUnitModemType();
		// This local hides the static isDialbackEnabled constant, so the unit's own setting
		// decides dialback here.
		boolean isDialbackEnabled = this.getUnitDialbackEnabled();

		// Dialback passes an attempt timeout plus an on-hook timeout picked by modem type. Plain
		// dial-up passes only its attempt timeout and leaves the on-hook value at 0.
		if (isDialbackEnabled)
		{
			nAttemptTimeout = getDialbackAttemptTimeout();

			if (nModemType == RAS_MODEM_TYPE_MODEM)
			{
				nOnhookTimeout = getAnalogDialbackOnhook();
			}
			else
			{
				nOnhookTimeout = getDigitalDialbackOnhook();
			}
		}
		else
		{
			nAttemptTimeout = getDialupAttemptTimeout();
		}

		boolean isOtpEnabled = getOtpEnabled();
		if (isOtpEnabled)
		{
			// Started before the native call, with the unit OID as its name.
			// createOTPMonitoringFile recreates the file holding only a user= line, and the
			// grabber waits for a challenge= line to appear in it.
			otpThread = new OTPStreamGrabber(this.getUnitOid(),
					createOTPMonitoringFile());
			otpThread.start();
		}

		// getUnitModemPppAuth is this class's override, so the library gets 1 or 2; the unit's
		// dialback flag goes in the useAsroute position.
		int nErrorCode = rasEstablishConnection(this.szConnectionName,
				this.getUnitPppUser(), this.getUnitPppPwd(), szPhoneNumber,
				this.getUnitModemPppAuth(), this.getDialupTime(), nModemType,
				isDialbackEnabled, isOtpEnabled, nAttemptTimeout,
				nOnhookTimeout, this.getDigitalDialbackNumbers(),
				this.getUnitOid());

		if (nErrorCode != 0)
		{
			throw new DialupException("Dialup Connection Failed", nErrorCode);
		}

		// ok. We are connect up
		if (isDialbackEnabled
				&& (nModemType == RAS_MODEM_TYPE_ISDN))
		{
			// Set only after a successful connect, so the ControlRoute built below and later IP
			// lookups ask the DLL for the addresses of an ISDN dialback link.
			isIsdnDialback = true;
		}

		// we need to sleep enough time until establishConnection is ready.
		// here we sleep 10s.

		try
		{
			// Thread.sleep clears the interrupt status when it throws, and the empty catch
			// swallows the exception, so an interrupt only shortens the wait.
			Thread.sleep(10000);
		}
		catch (Exception e)
		{}

		if (m_bWin2008Vista)
		{
			// This route's addresses are the ones terminateConnection later deletes.
			m_controlRoute = new ControlRoute();
			m_controlRoute.addRoute();
		}

		// getOtpEnabled must give the same answer as above, because otpThread is non-null only
		// when it was true there.
		if (getOtpEnabled())
		{
			// terminate() interrupts only while the grabber is still polling; if it already
			// submitted a challenge, it has stopped by itself.
			otpThread.terminate();
			File otpTmp = new File(otpThread.getFileName());
			if (otpTmp.exists())
			{
				otpTmp.delete();
			}

		}
	}

	/**
	 * Terminate the connection by calling the native method in RasClientJNI.dll
	 * 
	 */
	public void terminateConnection()
	{
		Trace.logInfo("WinDialupWorker:terminateConnection",
				"Terminating Connection " + this.szConnectionName);

		// A false result is only logged, and the route removal below still runs.
		if (!rasTerminateConnection(this.szConnectionName))
		{
			Trace
					.logInfo("WinDialupWorker:terminateConnection",
							"Error terminating connection "
									+ this.szConnectionName);
		}

		if (m_bWin2008Vista)
		{
			m_controlRoute.deleteRoute();
		}
	}

	/**
	 * Retrieves the remote dialup ip address by calling the native method in
	 * RasClientJNI.dll
	 * 
	 * @return String
	 * 
	 */
	public String getRemoteDialupIP()
	{
		String retVal = null;

		// With ISDN dialback on a connection named rack_7, the DLL is asked for rack_7's remote
		// address; any other link returns the configured remote address.
		if (this.isIsdnDialback)
		{
			Trace.logInfo("WinDialupWorker:getRemoteDialupIp",
					"Calling DLL to retrieve (ISDN) remote IP");
			retVal = rasGetRemoteIpAddr(this.szConnectionName);
		}
		else
		{
			retVal = this.getUnitRemoteIpAddr();
		}

		Trace.logInfo("WinDialupWorker:getRemoteDialupIp",
				"Getting remote dialup IP=" + retVal + " for "
						+ this.szConnectionName);
		return retVal;
	}

	/**
	 * Retrieves the local dialup ip address by calling the native method in
	 * RasClientJNI.dll
	 * 
	 * @return String
	 * 
	 */
	public String getLocalDialupIP()
	{
		String retVal = null;

		if (this.isIsdnDialback)
		{
			Trace.logInfo("WinDialupWorker:getLocalDialupIp",
					"Calling DLL to retrieve (ISDN) local IP");
			retVal = rasGetLocalIpAddr(this.szConnectionName);
		}
		else
		{
			retVal = this.getUnitLocalIpAddr();
		}

		Trace.logInfo("WinDialupWorker:getLocalDialupIP",
				"Getting local dialup IP=" + retVal + " for "
						+ this.szConnectionName);
		return retVal;
	}

	/**
	 * Get the ppp authentication type
	 * 
	 * @return int
	 * 
	 */
	public int getUnitModemPppAuth()
	{
		int nAuthType = -1;
		// Integer.equals matches only another Integer of equal value. A base value equal to
		// PPP_AUTH_PAP yields 1 and one equal to PPP_AUTH_CHAP yields 2; anything else stays -1,
		// which isValidInput rejects.
		Integer authType = new Integer(super.getUnitModemPppAuth());

		if (authType.equals(DialupConstants.PPP_AUTH_PAP))
		{
			nAuthType = RAS_PPP_AUTH_PAP;
		}

		if (authType.equals(DialupConstants.PPP_AUTH_CHAP))
		{
			nAuthType = RAS_PPP_AUTH_CHAP;
		}

		return nAuthType;
	}

	public int getUnitModemType()
	{
		int nModemType = -1;
		// Same mapping pattern: MODEM_TYPE_MODEM gives 0, MODEM_TYPE_ISDN gives 1, and anything
		// else gives -1.
		Integer modemType = new Integer(super.getUnitModemType());

		if (modemType.equals(DialupConstants.MODEM_TYPE_MODEM))
		{
			nModemType = RAS_MODEM_TYPE_MODEM;
		}

		if (modemType.equals(DialupConstants.MODEM_TYPE_ISDN))
		{
			nModemType = RAS_MODEM_TYPE_ISDN;
		}

		return nModemType;
	}

	// ===========================================================================
	// Private methods.
	// -- input helpers.
	// ===========================================================================
	private String createConnectionName(String name, String oid)
	{
		// "rack1" and "7" give "rack1_7"; spaces are kept here and replaced only in the OTP file
		// name.
		return name + "_" + oid;
	}

	private String createPhoneNumber(String prefix, String phone)
	{
		return prefix + phone;
	}

	// ===========================================================================
	// Private methods.
	// -- Helper functions
	// ===========================================================================
	public void logInfoDLL(String context, String msg)
	{
		Trace.logInfo(context, msg + ": Connection Name="
				+ this.szConnectionName);
	}

	// ===========================================================================
	// Private methods.
	// -- input validation.
	// ===========================================================================
	private boolean isValidInput()
	{
		// Checks every field before returning instead of stopping at the first gap, so one log
		// line lists them all, e.g. "Missing Arguments: PPP Username,Phone Number,". Each string
		// getter must return non-null, since a null throws NullPointerException out of
		// establishConnection.
		boolean bValidate = true;
		StringBuffer szErrorMsg = new StringBuffer("Missing Arguments: ");

		if (this.getUnitName().length() == 0)
		{
			bValidate = false;
			szErrorMsg.append("Unit Name,");
		}

		if (this.getUnitOid().length() == 0)
		{
			bValidate = false;
			szErrorMsg.append("Unit OID,");
		}

		if (this.getUnitPppUser().length() == 0)
		{
			bValidate = false;
			szErrorMsg.append("PPP Username,");
		}

		if (this.getUnitPppPwd().length() == 0)
		{
			bValidate = false;
			szErrorMsg.append("PPP Password,");
		}

		if (this.getUnitDialupPhone().length() == 0)
		{
			bValidate = false;
			szErrorMsg.append("Phone Number,");
		}

		if (this.getUnitModemMode() == -1)
		{
			bValidate = false;
			szErrorMsg.append("Modem Mode,");
		}

		// Uses the overriding getters, so an auth or modem type with no RAS mapping fails here as
		// -1.
		if (this.getUnitModemPppAuth() == -1)
		{
			bValidate = false;
			szErrorMsg.append("PPP Auth. Type,");
		}

		if (this.getUnitModemType() == -1)
		{
			bValidate = false;
			szErrorMsg.append("Modem Type,");
		}

		if (!bValidate)
		{
			Trace.logInfo("WinDialupWorker:establishConnection", szErrorMsg
					.toString());
		}

		return bValidate;
	}

	public void initializeModems()
	{
		String szExcludeModems = "";
		String szOutOnlyModems = "";
		String szIsdnCtrlMap = "";
		StringBuffer isdnCtrlMap = new StringBuffer();
		int nModems = -1;

		FileInputStream fis = null;
		try
		{
			Properties properties = new Properties();
			fis = new FileInputStream(new File(DIALUP_PROPERTIES_FILE));
			properties.load(fis);

			// A list such as "1,3" becomes ",1,3,", so every entry has a comma on each side; an
			// empty list stays empty.
			szExcludeModems = properties.getProperty("modem.pool.exclude", "");

			if (!szExcludeModems.equals(""))
			{
				szExcludeModems = ("," + szExcludeModems + ",");
			}

			szOutOnlyModems = properties.getProperty("modem.pool.out_only", "");
			if (!szOutOnlyModems.equals(""))
			{
				szOutOnlyModems = ("," + szOutOnlyModems + ",");
			}
		}
		catch (Exception e)
		{
			Trace.logInfo("WinDialupWorker:initializeModems",
					DIALUP_PROPERTIES_FILE + " Not Found");
			szExcludeModems = "";
			szOutOnlyModems = "";
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Exception e)
				{}
			}
		}

		szIsdnCtrlMap = this.getDigitalControllerMap();

		Trace.logInfo("WinDialupWorker:initializeModems",
				"Start Initializing RAS modem pool. ISDN Ctrl MSN Map: "
						+ szIsdnCtrlMap + " " + this.szConnectionName);

		szIsdnCtrlMap = reformatIsdnCtrlMap(szIsdnCtrlMap);

		Trace.logInfo("WinDialupWorker:initializeModems",
				"Start Initializing RAS modem pool. Exclude Modems: "
						+ szExcludeModems + " " + this.szConnectionName);
		Trace.logInfo("WinDialupWorker:initializeModems",
				"Start Initializing RAS modem pool. Dial Out Only Modems: "
						+ szOutOnlyModems + " " + this.szConnectionName);
		Trace.logInfo("WinDialupWorker:initializeModems",
				"Start Initializing RAS modem pool. ISDN Ctrl MSN Map Reformatted: "
						+ szIsdnCtrlMap + " " + this.szConnectionName);

		// The strings go as bytes in the platform default charset; the return value is only
		// logged.
		nModems = rasInitializeModemPool(szExcludeModems.getBytes(),
				szOutOnlyModems.getBytes(), szIsdnCtrlMap.getBytes());

		Trace.logInfo("WinDialupWorker:initializeModems",
				"Initialized Modems: " + Integer.toString(nModems));

	}

	/**
	 * To reformat the passed in String to send to rasInitializeModemPool().
	 * 
	 * @param oldStr
	 *            isdn ctl map
	 * @return formatted isdn ctl map.
	 */
	String reformatIsdnCtrlMap(String oldStr)
	{ // original format: ctl:msn,msn,msn ctl:msn,msn
		// new format: ctl:msn:ctl:msn:ctl:msn:ctl:msn:ctl:msn:
		StringBuffer wrkbuf = new StringBuffer(oldStr);
		StringBuffer retVal = new StringBuffer();
		boolean done = false;

		while (!done)
		{
			// StringTokenizer skips empty tokens, so each doubled comma first gets a "-"
			// placeholder. A run like ",,," is found again and ends as ",-,-,". A leading or
			// trailing empty slot has no doubled comma and is still dropped.
			int idx = wrkbuf.indexOf(",,");
			if (idx == -1)
			{
				done = true;
				break;
			}
			else
			{ // cheat with empty media
				wrkbuf.replace(idx, idx + 2, ",-,");
			}
		}

		// Example: "c1:11,,22 c2:33" becomes "c1:11,-,22 c2:33" and then
		// "c1:11:c1:-:c1:22:c2:33:". A controller token without a colon makes the second nextToken
		// throw NoSuchElementException. An empty input returns an empty string.
		StringTokenizer isdn = new StringTokenizer(wrkbuf.toString(), " ");
		while (isdn.hasMoreTokens())
		{
			String controller = isdn.nextToken();
			StringTokenizer channels = new StringTokenizer(controller, ":");
			String ctrlName = channels.nextToken();

			String msnNumbers = channels.nextToken();
			StringTokenizer msns = new StringTokenizer(msnNumbers, ",");

			while (msns.hasMoreTokens())
			{
				String num = msns.nextToken();
				retVal.append(ctrlName + ":" + num + ":");
			}
		}

		return retVal.toString();
	}

	/**
	 * Create the appropriate dir and files for the otp stream grabber to
	 * monitor later.
	 */
	String createOTPMonitoringFile()
	{
		// For connection name "rack 1_7" the file is ROOT_DIR/data/rack_1_7. Any existing file is
		// removed first, so a challenge line left by an earlier attempt cannot be picked up.
		File monitorFile = new File(DialupConstants.ROOT_DIR + "/data/"
				+ this.szConnectionName.replaceAll(" ", "_"));
		FileOutputStream outFile = null;
		PrintWriter out = null;

		if (monitorFile.exists())
		{
			monitorFile.delete();
		}

		try
		{
			monitorFile.createNewFile();

			outFile = new FileOutputStream(monitorFile.getAbsolutePath());
			out = new PrintWriter(outFile);

			out.print("user=");
			out.println(this.getOtpUser());

		}
		catch (Exception e)
		{
			// The path is still returned after a failure; if no file exists, the grabber's
			// FileReader fails and monitoring ends.
			Trace.logInfo("WinDialupWorker::createOTPMonitoringFile()",
					"Error during creation of file "
							+ monitorFile.getAbsolutePath() + ".Error: "
							+ e.getMessage());
		}
		finally
		{
			// Closing the PrintWriter flushes the buffered user= line into the file.
			if (out != null)
			{
				out.close();
			}

			if (outFile != null)
			{
				try
				{
					outFile.close();
				}
				catch (IOException ioe)
				{
					Trace.logInfo("WinDialupWorker::createOTPMonitoringFile()",
							"Failed to close fileoutputstream of file "
									+ monitorFile.getAbsolutePath()
									+ ".Error: " + ioe.getMessage());
				}
			}
		}

		return monitorFile.getAbsolutePath();
	}

	public static void main(String[] args)
	{
		// Only constructs a worker with empty maps, which loads the library and runs the platform
		// check; nothing is dialed.
		Map connInfo = new HashMap();
		WinDialupWorker wdw = new WinDialupWorker(new HashMap(), connInfo);
	}

	/**
	 * Captures the remote and local dial-up addresses once, at construction. It uses them to add
	 * or delete a single-host route by running the Windows route command.
	 */
	class ControlRoute
	{
		String szRemoteIPAddress = "";
		String szLocalIPAddress = "";

		ControlRoute()
		{
			try
			{
				// If a lookup throws, any field it had not reached stays empty, and the route
				// commands are built from whatever was set.
				this.szRemoteIPAddress = getRemoteDialupIP();
				this.szLocalIPAddress = getLocalDialupIP();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Trace.logInfo("WinDialupWorker:ControlRoute",
						" Failed to get Remote/Local Dial up IP Address "
								+ e.toString());
			}

		}

		void addRoute()
		{
			try
			{
				String szRoute = "route  add " + this.szRemoteIPAddress
						+ " mask 255.255.255.255 " + this.szLocalIPAddress;
				Trace.logInfo("WinDialupWorker:ControlRoute.addRoute()",
						"Issuing command " + szRoute);
				Process p = Runtime.getRuntime().exec(szRoute);
				p.waitFor();
				Trace.logInfo("WinDialupWorker:ControlRoute.addRoute()",
						"Result of add route command is  " + p.exitValue());
				BufferedReader br = new BufferedReader(new InputStreamReader(p
						.getInputStream()));

				Trace.logInfo("WinDialupWorker:ControlRoute.addRoute()",
						" Adding Route for remote address= "
								+ this.szRemoteIPAddress
								+ " to local address=" + this.szLocalIPAddress);
			}
			catch (Exception e)
			{
				// code to handle the error
				e.printStackTrace();
				Trace.logInfo("WinDialupWorker:ControlRoute.addRoute()",
						" Failed to add Route for Dialup " + e.toString());
			}
		}

		void deleteRoute()
		{
			try
			{
				// Removes the entry only if these are the same addresses addRoute used, which
				// holds when this object is the one that added it.
				String szRoute = "route  delete " + this.szRemoteIPAddress
						+ " mask 255.255.255.255 " + this.szLocalIPAddress;
				Trace.logInfo("WinDialupWorker:ControlRoute.deleteRoute()",
						"Issuing command " + szRoute);
				Process p = Runtime.getRuntime().exec(szRoute);
				p.waitFor();
				Trace.logInfo("WinDialupWorker:ControlRoute.deleteRoute()",
						"Result of delete route command is  " + p.exitValue());
				BufferedReader br = new BufferedReader(new InputStreamReader(p
						.getInputStream()));

				Trace.logInfo("WinDialupWorker:ControlRoute.deleteRoute()",
						" Deleting Route for remote address= "
								+ this.szRemoteIPAddress
								+ " to local address=" + this.szLocalIPAddress);
			}
			catch (Exception e)
			{
				// code to handle the error
				e.printStackTrace();
				Trace.logInfo("WinDialupWorker:ControlRoute.deleteRoute()",
						" Failed to delete Route for Dialup " + e.toString());
			}
		}

	}
}
