package com.valtarex.dsview.client.jreinstaller;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;

import javax.jnlp.ExtensionInstallerService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
 * Installs a JRE as a JNLP extension: copies the installer out of the jar to a temp file, runs it,
 * then reports the JRE version and location to the extension installer service.
 */
public class JreInstaller
{
	private static final int BUFFSIZE = 32768;
	private static final String SERVICE_KEY = "javax.jnlp.ExtensionInstallerService";
	private static final String TMP_FILE_PREFIX = "avctJreInstaller";
	private static final String DEV_LOG_FILE = "jreinstall.log";

    private static PrintStream m_devLog = null;

    private ExtensionInstallerService m_service = null;
	private JreInstallerProperties m_props = null;
	private boolean m_failed = false;

	// This is the main entry point.
	public static void main(String[] args) {
		new JreInstaller();
	}


	private JreInstaller() {

	    // Create a file pointing to the working directory
	    File root = new File(".");

	    if(isLogEnabled())
            log("JreInstaller:JreInstaller", "Your working directory is: " + root.getAbsolutePath());

	    // init must run before execute, since execute reads m_props and m_service without null
	    // checks.
	    init();
		execute();
	}

	private void init() {

		m_service = getInstallService();

		try {
            m_props = new JreInstallerProperties();
        } catch (MissingResourceException ex) {
            // failure only logs and reports; it does not stop the run, so execute then fails on a
            // null m_props and reports installFailed a second time.
            failure("JreInstaller:init", "Unable to load resources", ex);
        }

        log("JreInstaller:init",
    		"Installer initialized.");
	}

	/**
	 * Order matters: the file must be fully extracted and closed before launch, and success is
	 * reported only after the installer process exits.
	 */
	private void execute() {
	    try {
	    	// Load up the dynamic properties
	    	String installArgs = m_props.getInstallerArgs();
	    	String execSuffix = m_props.getInstallerSuffix();
	    	String outFile = getOutputFileName(execSuffix);
			String inFile = m_props.getInstallerExec();
			String jreLocation =  m_props.getJreLocation();
			String jreVersion =  m_props.getJreVersion();

	        log("JreInstaller:execute", "Starting.");

			// Extract the installer to a temp file
			extractInstaller(inFile, outFile);
			if (m_failed)
				return;

			// Launch the installer
			launch(outFile, installArgs);
			if (m_failed)
				return;

			// Report success to JNLP service
			installSucceeded(jreVersion, jreLocation);

	        log("JreInstaller:execute", "Finished.");

		} catch (Exception ex) {
			failure("JreInstaller:execute", "Unable to execute installer.", ex);
		}
	}

	private void setStatus(String msg) {

	    // Throws NullPointerException when the service lookup failed, because m_service is then
	    // null.
	    m_service.setStatus(msg);

	    if(isLogEnabled())
	        log("JreInstaller:setStatus", "Setting status to: " + msg);
	}

	// Gets the "ExtensionInstallerService" object.
	private ExtensionInstallerService getInstallService() {

		ExtensionInstallerService is = null;

		try {
		    is = (ExtensionInstallerService)ServiceManager.lookup(SERVICE_KEY);

		} catch(UnavailableServiceException e) {
			failure("JreInstaller:getInstallService",
					"Couldn't find jnlp service.", e);
		}

		// Reached after the catch too, so an unavailable service is logged and reported twice; the
		// method still returns null.
		if(is == null)
			failure("JreInstaller:getInstallService",
    				"Couldn't find jnlp service.");

		return is;
	}

	// Let the service do what it has to do now that installation finished okay.
	private void installSucceeded(String jreVersion, String jreLocation) {
		if(isLogEnabled()) {
	        log("JreInstaller:installSucceeded",
	                "JRE location: " + jreLocation + " JRE version: " + jreVersion);
	    }

	    m_service.setJREInfo(jreVersion, jreLocation);
		// The argument false means no restart is requested after installing.
		m_service.installSucceeded(false);
	}


	// Launch the installer
	private void launch(String execFile, String installArgs) {

	    try {
	    	String cmd;
        	String prefix = m_props.getExecPrefix();
	        // The prefix and arguments are split on whitespace while the installer path stays a
	        // single argument; on linux the result is e.g. "sh
	        // /tmp/avctJreInstaller123.bin -q".
	        cmd = prefix + execFile + " " + installArgs;
	        String head = prefix.replaceAll("\\S*$", "");
	        List<String> cmdList = new ArrayList<String>();
	        addTokens(cmdList, head);
	        cmdList.add(prefix.substring(head.length()) + execFile);
	        addTokens(cmdList, installArgs);

	        String msg = m_props.getLaunchMessage();
	        log("JreInstaller:launch", msg);
	        setStatus(msg);
	        Process proc = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
	        // Blocks until the installer exits; the process output is never read.
	        int rc = proc.waitFor();
	        if (rc != 0)
	        	failure("JreInstaller:launch", "Installer exited with code " + rc + ".");

	    } catch (Exception ex) {
	    	failure("JreInstaller:launch", "Couldn't launch installer.", ex);
	    }
	}

	private static void addTokens(List<String> list, String s) {
		for (String t : s.trim().split("\\s+"))
			if (t.length() > 0)
				list.add(t);
	}


	// Extract the installer
	public void extractInstaller(String inFile, String outFile) {

		// Open the input stream
		InputStream in = getJarInputStream(inFile);

		// Open the output stream
		OutputStream out = getOutputStream(outFile);

		// Extract the installer
		int read = 0;
		// Only counts bytes for the log; an int limits the logged count to 2 GB.
		int cnt = 0;
		byte buf[] = new byte[BUFFSIZE];

		// The streams may be null when opening them failed, so the loop throws and lands in the
		// catch; the closes in finally swallow the resulting errors.
		try {

		    setStatus(m_props.getUnpackStartMessage());

			// Copy the input stream to the output stream
			while((read = in.read(buf)) != -1) {
	     	    out.write(buf, 0, read);
	     	    cnt += read;
	     	}

	     	if(isLogEnabled())
                log("JreInstaller:launch", cnt + " bytes copied.");

	     	setStatus(m_props.getUnpackDoneMessage());

	    } catch (Exception ex) {
	        failure("JreInstaller:launch", "Error during copy.", ex);
	    } finally {
	        try { in.close(); } catch(Exception e) {}
	        try { out.close(); } catch(Exception e) {}
	    }
	}


	// Get an input stream to the named jar entry
	private InputStream getJarInputStream(String fileName) {

		JarURLConnection jar = null;
		InputStream in = null;

		// Get a url pointing to the jar entry.
		URL url = getClass().getResource("/" + fileName);

		// These two URLs are only logged, to help locate where the class was loaded from.
		URL rootURL = getClass().getResource(".");
		URL classURL = getClass().getResource(getClass().getName());

		log("JreInstaller:getJarInputStream", "rootURL: " + rootURL + " classURL: " + classURL);


		// failure does not return early, so a null url leads on to a NullPointerException caught
		// below.
		if(url == null)
			failure("JreInstaller:getJarInputStream",
					"Unable to get url for: " + fileName);

		if(isLogEnabled())
	        log("JreInstaller:getJarInputStream", "Jar entry url: " + url);

		// Open a connection to the jar entry
		try {
			// The cast holds only when the entry comes from a jar: URL; a plain file: URL throws
			// ClassCastException, which is reported as a failure.
			jar = (JarURLConnection)url.openConnection();

			String entryName = jar.getEntryName();
			if (isLogEnabled())
			{
	        	log("JreInstaller:getJarInputStream", "Jar entry name: " + entryName);
			}
		} catch (Exception ex) {
			failure("JreInstaller:getJarInputStream",
					"Couldn't open url connection.", ex);
		}

		// Open an input stream to the jar entry
		try {
			in = jar.getInputStream();

		} catch (Exception ex) {
			failure("JreInstaller:getJarInputStream",
					"Couldn't get input stream.", ex);
		}

		return in;
	}

	// Create a temporary file with the given suffix.  Return its name.
    private String getOutputFileName(String suffix) {

    	String fileName = null;

    	try {

    		// createTempFile makes the file at once, so the name is unique and the file exists
    		// before extraction writes to it.
    		File tmpFile = File.createTempFile(TMP_FILE_PREFIX, suffix);
    		fileName = tmpFile.getAbsolutePath();

    		if(isLogEnabled())
                log("JreInstaller:getOutputFileName", "Output file name: "
	                   + fileName);

    	} catch (Exception ex) {
    		failure("JreInstaller:getOutputFileName",
					"Couldn't open tmp output file.", ex);
    	}

    	return fileName;
    }

    // Open the given file and returns a corresponding output stream.
    private OutputStream getOutputStream(String fileName) {

    	OutputStream out = null;

    	try {
            out = new FileOutputStream(fileName);

        } catch (Exception ex) {
            failure("JreInstaller:getOutputStream",
					"Couldn't open output stream.", ex);
        }

        return out;
    }

    // Called when there is a failure.  Logs it and reports the failed install to the service.
	private void failure(String context, String msg, Throwable ex) {

	    if (ex != null) {
            Trace.logError(context, "FAILURE -- " + msg, ex);
        }
	    else {
            Trace.logError(context, "FAILURE -- " + msg);
	    }

	    log(context, "FAILURE -- " + msg);

		m_failed = true;

		// Without a service there is nobody to report to, so the failure is only logged.
		if(m_service != null)
			m_service.installFailed();
	}

	// Called when there is a failure.  Logs it and reports the failed install to the service.
	private void failure(String context, String msg) {
		failure(context, msg, null);
	}

    // Whether tracing is enabled
	private boolean isLogEnabled()
	{
	    return Trace.isTraceEnabled();
	}

	// Debug log
	private void log(String context, String msg) {

		Trace.logInfo(context, msg);
	}

	@SuppressWarnings("unused")
    private void logProperties() {

	    Properties sysprops = System.getProperties();
	    log("JreInstaller:logProperties", "Property dump:\n" +
	            "classpath=" + sysprops.getProperty("java.class.path") + "\n" +
	            "libarypath=" + sysprops.getProperty("java.library.path"));

	    // m_devLog is never assigned, so this prints to a null stream.
	    sysprops.list(m_devLog);
	}
}
