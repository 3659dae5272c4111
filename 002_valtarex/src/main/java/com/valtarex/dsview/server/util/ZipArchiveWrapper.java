/*
 * Exposes a native zip library to Java through JNI. loadNativeLibrary loads the library once and
 * records success in a static flag shared by all instances. Each lower-case wrapper checks that
 * flag, logs, forwards its arguments unchanged to the matching native method and returns the raw
 * native result without reading it. The library must be loaded before any wrapper is called, or
 * the wrapper throws ExceptionRequestFailed. main shows the call order: open, set root path,
 * password and comment, add files, then close.
 */
package com.valtarex.dsview.server.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Properties;

public class ZipArchiveWrapper
{
	private static String TRACE_CONTEXT = "ZipArchiveWrapper";
	/**
	 * Values for openCode in openZipArchive; the two are separate bits, 0x0001 and 0x0002, passed
	 * on to the native OpenArchive as given.
	 */
	public static final int ZIP_CREATE = 0x0001;
	public static final int ZIP_READONLY = 0x0002;

	// name of the native library
	private static String LIB_NAME = "ZipArchiveWrapper";

	// indicates if the native library has been loaded
	private static boolean m_bZipWrapperLoaded = false;

	/**
	 * Bodies come from the native library. Calling one before the library is loaded raises
	 * UnsatisfiedLinkError, so callers go through the checked wrappers below.
	 */
	public native int OpenArchive(String szFilePath, int openCode);
	public native int SetPassword(String szPasswd);
	public native int AddNewFile(String szFilePath, boolean bFullPath);
	public native int SetRootPath(String szPath);
	public native int SetGlobalComment(String szComment);
	public native String GetGlobalComment();
	public native int[] FindMatches(String szPattern, boolean bFile);
	public native String GetFileName(int nIndex);
	public native boolean ExtractFile(int nIndex, String szPath, boolean bWithoutPath);
	public native int CloseArchive();

	/**
	 * Returns the shared flag, so after one successful load a later failed call still returns
	 * true.
	 */
	public static boolean loadNativeLibrary(String libPath)
	{
		Trace.logInfo(TRACE_CONTEXT, "Loading ZipArchiveWrapper");

		try {
			// load the native library from the specified path
			if (libPath != null) {
				// mapLibraryName adds the platform prefix and suffix. On Windows, libPath "C:\lib"
				// loads "C:\lib\ZipArchiveWrapper.dll". The backslash separator is fixed here.
				System.load(libPath + "\\" + System.mapLibraryName(LIB_NAME));
			} else {
				// With no path, the JVM searches java.library.path for the mapped library name.
				System.loadLibrary(LIB_NAME);
			}
			// Reached only when the load call returned without throwing, so the flag is never set
			// by a failed attempt.
			m_bZipWrapperLoaded = true;

			Trace.logInfo(TRACE_CONTEXT, "ZipArchiveWrapper.dll Loaded successfully");
		} catch (LinkageError ex) {
			Trace.logError(TRACE_CONTEXT, "LinkageError", ex);
		} catch (SecurityException ex) {
			Trace.logError(TRACE_CONTEXT, "SecurityException", ex);
		} catch (Exception ex) {
			Trace.logError(TRACE_CONTEXT, " FAILED to load zipwrapperdll.dll", ex);
		}

		return m_bZipWrapperLoaded;
	}

	public int openZipArchive(String szFilePath, int openCode)
	throws ExceptionRequestFailed
	{
		// Check if library is loaded
		if (! m_bZipWrapperLoaded) {
			Trace.logError(TRACE_CONTEXT, "openZipArchive Failed - DLL Not Loaded");
			throw new ExceptionRequestFailed();
		}

		// This catch takes Exceptions, including runtime ones thrown from native code. Errors such
		// as UnsatisfiedLinkError are not caught here and reach the caller.
		try {
			Trace.logInfo(TRACE_CONTEXT, "Calling dll to get Open Archive");
			// The native return code is logged and handed back as is; this class does not decide
			// whether it means success.
			int nRetVal = OpenArchive(szFilePath, openCode);
			Trace.logInfo(TRACE_CONTEXT, "Return value : " + nRetVal);
			return nRetVal;
		} catch (Exception ex) {
			Trace.logError(TRACE_CONTEXT, "openZipArchive Failed", ex);
			throw new ExceptionRequestFailed();
		}
	}

	public int setRootPath(String szPath)
	throws ExceptionRequestFailed
	{
		// Check if library is loaded
		if (! m_bZipWrapperLoaded) {
			Trace.logError(TRACE_CONTEXT, "setRootPath Failed - DLL Not Loaded");
			throw new ExceptionRequestFailed();
		}

		try {
			Trace.logInfo(TRACE_CONTEXT, "Calling dll to set Root Path");
			int nRetVal = SetRootPath(szPath);
			Trace.logInfo(TRACE_CONTEXT, "Return value : " + nRetVal);
			return nRetVal;
		} catch (Exception ex) {
			Trace.logError(TRACE_CONTEXT, "openZipArchive Failed", ex);
			throw new ExceptionRequestFailed();
		}
	}

	public int setPassword(String szPasswd)
	throws ExceptionRequestFailed
	{
		// Check if library is loaded
		if (! m_bZipWrapperLoaded) {
			Trace.logError(TRACE_CONTEXT, "setPassword Failed - DLL Not Loaded");
			throw new ExceptionRequestFailed();
		}

		try {
			Trace.logInfo(TRACE_CONTEXT, "Calling dll to set password");
			int nRetVal = SetPassword(szPasswd);
			Trace.logInfo(TRACE_CONTEXT, "Return value : " + nRetVal);
			return nRetVal;
		} catch (Exception ex) {
			Trace.logError(TRACE_CONTEXT, "openZipArchive Failed", ex);
			throw new ExceptionRequestFailed();
		}
	}

	public int setGlobalComment(String szComment)
	throws ExceptionRequestFailed
	{
		// Check if library is loaded
		if (! m_bZipWrapperLoaded) {
			Trace.logError(TRACE_CONTEXT, "setPassword Failed - DLL Not Loaded");
			throw new ExceptionRequestFailed();
		}

		try {
			Trace.logInfo(TRACE_CONTEXT, "Calling dll to set comment");
			int nRetVal = SetGlobalComment(szComment);
			Trace.logInfo(TRACE_CONTEXT, "Return value : " + nRetVal);
			return nRetVal;
		} catch (Exception ex) {
			Trace.logError(TRACE_CONTEXT, "openZipArchive Failed", ex);
			throw new ExceptionRequestFailed();
		}
	}

	public String getGlobalComment()
	throws ExceptionRequestFailed
	{
		// Check if library is loaded
		if (! m_bZipWrapperLoaded) {
			Trace.logError(TRACE_CONTEXT, "setPassword Failed - DLL Not Loaded");
			throw new ExceptionRequestFailed();
		}

		try {
			Trace.logInfo(TRACE_CONTEXT, "Calling dll to Get comment");
			// The native string is logged by concatenation, so a null value prints as "null"
			// before being returned.
			String value = GetGlobalComment();
			Trace.logInfo(TRACE_CONTEXT, "Return value : " + value);
			return value;
		} catch (Exception ex) {
			Trace.logError(TRACE_CONTEXT, "openZipArchive Failed", ex);
			throw new ExceptionRequestFailed();
		}
	}

	public int addNewFile(String szFilePath, boolean bFullPath)
	throws ExceptionRequestFailed
	{
		// Check if library is loaded
		if (! m_bZipWrapperLoaded) {
			Trace.logError(TRACE_CONTEXT, "setPassword Failed - DLL Not Loaded");
			throw new ExceptionRequestFailed();
		}

		try {
			Trace.logInfo(TRACE_CONTEXT, "Calling dll to add file" + szFilePath);
			int nRetVal = AddNewFile(szFilePath, bFullPath);
			Trace.logInfo(TRACE_CONTEXT, "Return value : " + nRetVal);
			return nRetVal;
		} catch (Exception ex) {
			Trace.logError(TRACE_CONTEXT, "openZipArchive Failed", ex);
			throw new ExceptionRequestFailed();
		}
	}

	public int closeZipArchive()
	throws ExceptionRequestFailed
	{
		// Check if library is loaded
		if (! m_bZipWrapperLoaded) {
			Trace.logError(TRACE_CONTEXT, "setPassword Failed - DLL Not Loaded");
			throw new ExceptionRequestFailed();
		}

		try {
			Trace.logInfo(TRACE_CONTEXT, "Calling dll to close archive");
			int nRetVal = CloseArchive();
			Trace.logInfo(TRACE_CONTEXT, "Return value : " + nRetVal);
			return nRetVal;
		} catch (Exception ex) {
			Trace.logError(TRACE_CONTEXT, "closeZipArchive Failed", ex);
			throw new ExceptionRequestFailed();
		}
	}

	static public void main(String[] args)
	{
		int i;
		// Logging is started with empty Properties before the first Trace call made by
		// loadNativeLibrary.
		Trace.startLogging(new Properties());
		ZipArchiveWrapper archive = new ZipArchiveWrapper();

		// If the load fails, main stops here, since every wrapper would throw.
		if (! loadNativeLibrary(null))
			return;

		try
		{
			// Return codes are ignored. Each step either completes or throws, and ZIP_CREATE
			// selects the create mode for the archive.
			archive.openZipArchive("C:\\Backup\\test4.zip", ZIP_CREATE);
			archive.setRootPath("C:\\Projects\\DSView3\\output");
			archive.setPassword("test");
			archive.setGlobalComment("1.4.5.6");
			// bFullPath is false for each file added, and this is passed unchanged to AddNewFile.
			archive.addNewFile("C:\\Projects\\DSView3\\output\\etc\\dsvdbase$1.wal", false);
			archive.addNewFile("C:\\Projects\\DSView3\\output\\etc\\dsvdbase.dbn", false);
			archive.addNewFile("C:\\Projects\\DSView3\\output\\bin\\dsview-server.properties", false);
			archive.closeZipArchive();
		}catch(ExceptionRequestFailed erf){
			i = 1;
		}
	}
}
