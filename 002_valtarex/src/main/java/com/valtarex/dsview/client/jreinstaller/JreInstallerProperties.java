/*
 * Loads the property bundle for the platform named by the "resourcebundle" system property and
 * serves the installer settings from it. The constructor fails with MissingResourceException when
 * that property is unset. The getters read keys prefixed with "jreinstaller.". The JRE location
 * and the installer arguments also replace "%INSTALLDIR%" with the "installdir" value. The exec
 * prefix depends only on the platform string and not on the bundle.
 */
package com.valtarex.dsview.client.jreinstaller;

import com.valtarex.lib.debug.Trace;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class JreInstallerProperties {

		static final String INSTALLDIR_TEMPLATE = "%INSTALLDIR%";
		static final String RESOURCE_BUNDLE_KEY = "resourcebundle";
	    static final String INSTALL_KEY_PREFIX = "jreinstaller.";
	    static final String INSTALL_DIR_KEY = INSTALL_KEY_PREFIX + "installdir";
	    static final String JRE_LOCATION_KEY = INSTALL_KEY_PREFIX + "jreLocation";
	    static final String JRE_VERSION_KEY = INSTALL_KEY_PREFIX + "jreVersion";
	    static final String INSTALLER_ARGS_KEY = INSTALL_KEY_PREFIX + "args";
	    static final String INSTALLER_EXEC_KEY = INSTALL_KEY_PREFIX + "exec";
	    static final String INSTALLER_SUFFIX_KEY = INSTALL_KEY_PREFIX + "suffix";
	    static final String INSTALLER_MSG_LAUNCH = INSTALL_KEY_PREFIX + "msg.launch";
	    static final String INSTALLER_MSG_UNPACKSTART = INSTALL_KEY_PREFIX + "msg.unpackstart";
	    static final String INSTALLER_MSG_UNPACKDONE = INSTALL_KEY_PREFIX + "msg.unpackdone";

  	/**
  	 * Set once by the constructor; every bundle getter reads from it.
  	 */
  	PropertyResourceBundle props = null;

  	/**
  	 * Chooses the bundle suffix and also decides getExecPrefix.
  	 */
  	private String platform = null;

	/**
	 * Constructor
	 */
	public JreInstallerProperties() throws MissingResourceException {

		// Compute the bundle name
        String packageName = getClass().getPackage().getName();

		// For example a value of "linux" loads the bundle
		// com.valtarex.dsview.client.jreinstaller.linux.
		platform = System.getProperty(RESOURCE_BUNDLE_KEY);
		if (platform == null) {
			// Raised before any bundle lookup, so an unset property surfaces as
			// MissingResourceException, which JreInstaller.init catches.
			throw new MissingResourceException("Unable to get system property", "platform", "");
		}

		Trace.logInfo("JreInstallerProperties:JreInstallerProperties",
		    "Platform: " + platform);

		// Load the bundle
		props = (PropertyResourceBundle)ResourceBundle.getBundle(packageName + "." + platform);

		if (props == null) {
			throw new MissingResourceException("Unable to load platform properties", "platform", platform);
		}
	}

	String getInstallDir() throws MissingResourceException {
		return props.getString(INSTALL_DIR_KEY);
	}

    String getJreLocation() throws MissingResourceException {
    	// The "installdir" key is read on every call, so it must exist even when the template is
    	// absent; for example "%INSTALLDIR%/jre" with installdir "/opt/x" gives "/opt/x/jre".
    	String tmp = props.getString(JRE_LOCATION_KEY);
    	// replace substitutes literally, so "$" or "\\" in the install dir are kept as they are.
    	return tmp.replace(INSTALLDIR_TEMPLATE, getInstallDir());
    }

	String getInstallerArgs() throws MissingResourceException {
	    String tmp = props.getString(INSTALLER_ARGS_KEY);
	    // Same substitution as getJreLocation, for example "-d %INSTALLDIR%" with installdir
	    // "/opt/x" gives "-d /opt/x".
	    return tmp.replace(INSTALLDIR_TEMPLATE, getInstallDir());
	}

	String getJreVersion() throws MissingResourceException {
	    return props.getString(JRE_VERSION_KEY);
	}

	String getInstallerExec() throws MissingResourceException {
	    return props.getString(INSTALLER_EXEC_KEY);
	}

	String getInstallerSuffix() throws MissingResourceException {
	    return props.getString(INSTALLER_SUFFIX_KEY);
	}

	String getLaunchMessage() throws MissingResourceException {

	    return props.getString(INSTALLER_MSG_LAUNCH);
	}

	String getUnpackStartMessage() throws MissingResourceException {

	    return props.getString(INSTALLER_MSG_UNPACKSTART);
	}

	String getUnpackDoneMessage() throws MissingResourceException {

	    return props.getString(INSTALLER_MSG_UNPACKDONE);
	}

	/**
	 * The trailing space in "sh " matters: JreInstaller.launch treats everything up to the last
	 * non-space run as separate tokens, so "sh" becomes its own argument and the installer path
	 * stays whole. The comparison is case-sensitive, so "Linux" gets "".
	 */
	String getExecPrefix() {
	    if("linux".equals(platform))
	        return "sh ";

	    return "";
	}
}
