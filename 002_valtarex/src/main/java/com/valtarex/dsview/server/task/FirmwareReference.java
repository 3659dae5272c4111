package com.valtarex.dsview.server.task;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.util.StringUtilities;

import java.io.Serializable;

/**
 * This class defines a FirmwareReference. A FirmwareReference is a firmware file name, 
 * its type, the transfer mode used to transfer it to a unit, the optional post firmware 
 * transfer failure action name and optional post firmware transfer failure action file 
 * name. 
 **/
public class FirmwareReference implements Serializable, Cloneable
{
	/**
	 * Five-field string form: hex-encoded image name, image type, transfer mode, failure action
	 * and hex-encoded failure file, separated by dots. The names are hex encoded so that dots
	 * inside them cannot break the split.
	 */
	private static final String TRACE_CONTEXT = "FirmwareReference";
	
	static final long serialVersionUID = -526245572765273553L;

	// image types
	// This enum represents the possible firmware image types: Boot or App
	public static final int BOOT_IMAGE = 0;
	public static final int APP_IMAGE = 1;

	// transfer modes
	// This enum represents the possible transfer modes used to transfer a
	// firmware file to a unit:
	// transferring to an ASMP TFTP server than having the unit download the file
	// or transferring the file directly to the unit via an AASP connection.
	public static final int ASMP_TFTP_TRANSFER = 0;
	public static final int AASP_TFTP_TRANSFER = 1;

	// failure actions
	// This enum represents the possible post firmware transfer failure actions
	public static final int STOP_FAIL_ACTION = 0;
	public static final int ASMP_TFTP_FAIL_ACTION = 1;
	public static final int FILE_FAIL_ACTION = 2;

	// member variables
	private int m_nImageType;
	private String m_szImageName;
	private int m_nTransferMode;
	private int m_nFailureAction;
	private String m_szFailureFile;

	/**
	 * No arg constructor
	 */
	public FirmwareReference()
	{
		m_nImageType = BOOT_IMAGE;
		m_szImageName = null;
		m_nTransferMode = AASP_TFTP_TRANSFER;
		// Both names start null; the setters also map blank strings to null.
		m_nFailureAction = STOP_FAIL_ACTION;	// default to stop on fail
		m_szFailureFile = null;
	}

	/**
	 * Create a FirmwareReference from a String
	 * 
	 * @param szFirmwareReference the String
	 * 
	 * @throws IllegalArgumentException if szFirmwareReference is invalid
	 */
	public FirmwareReference(String szFirmwareReference)
	{
		// String.split drops trailing empty fields, so an input ending in a dot yields fewer than
		// five parts and is rejected here.
		String aszData[] = szFirmwareReference.split("[.]");
		if(aszData.length != 5)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid FirmwareReference [" + szFirmwareReference + "] length=" + aszData.length);
			throw new IllegalArgumentException(); 
		}
		
		try
		{
			setImageName(StringUtilities.fromTwoByteAsciiHex(aszData[0]));
			setImageType(Integer.parseInt(aszData[1]));
			setTransferMode(Integer.parseInt(aszData[2]));
			// Any parse or decode failure is logged and rethrown as IllegalArgumentException, so
			// callers see a single exception type.
			setFailureAction(Integer.parseInt(aszData[3]), StringUtilities.fromTwoByteAsciiHex(aszData[4]));
		}
		catch(Exception e)
		{
			Trace.logError(TRACE_CONTEXT, "Invalid FirmwareReference [" + szFirmwareReference + "]", e);
			throw new IllegalArgumentException(); 
		}
	}

	/**
	 * Create a FirmwareReference. 
	 * 
	 * @param szImageName the firmware file to use
	 * @param nImageType the type of firmware file
	 * @param nTransferMode the file transfer mode
	 * @param nFailureAction the file transfer fail action
	 * @param szFailureFile the optional failure file to transfer to
	 */
	public FirmwareReference(String szImageName, int nImageType, int nTransferMode, int nFailureAction, String szFailureFile)
	{
		setImageName(szImageName);
		setImageType(nImageType);
		setTransferMode(nTransferMode);
		setFailureAction(nFailureAction, szFailureFile);
	}

	/**
	 * Returns the firmware file
	 * 
	 * @return the firmware file
	 */
	public String getImageName()
	{
		return m_szImageName;
	}

	/**
	 * Set the firmware file
	 * 
	 * @param szImageName the firmware file to use
	 */
	public void setImageName(String szImageName)
	{
		m_szImageName = szImageName;
		// Trimmed, and an empty result is stored as null, so callers only need a null check.
		if(m_szImageName != null)
		{
			m_szImageName = m_szImageName.trim();
			if(m_szImageName.length() <= 0)
			{
				m_szImageName = null;
			}
		}
	}

	/**
	 * Returns the type of firmware file
	 * 
	 * @return the type of firmware file
	 */
	public int getImageType()
	{
		return m_nImageType;
	}

	/**
	 * Sets the type of firmware file
	 * 
	 * @param nImageType the type of firmware file
	 */
	public void setImageType(int nImageType)
	{
		m_nImageType = nImageType;
	}

	/**
	 * Returns the firmware file transfer mode
	 * 
	 * @return the firmware file transfer mode
	 */
	public int getTransferMode()
	{
		return m_nTransferMode;
	}

	/**
	 * Set the firmware file transfer mode
	 * 
	 * @param nTransferMode the firmware file transfer mode
	 */
	public void setTransferMode(int nTransferMode)
	{
		m_nTransferMode = nTransferMode;
	}

	/**
	 * Returns the firmware file transfer failure action
	 * 
	 * @return the firmware file transfer failure action
	 */
	public int getFailureAction()
	{
		return m_nFailureAction;
	}

	/**
	 * Returns the firmware file transfer failure file
	 * 
	 * @return the firmware file transfer failure file
	 */
	public String getFailureActionFile()
	{
		return m_szFailureFile;
	}

	/**
	 * Sets the firmware file transfer failure action
	 * 
	 * @param nFailureAction the firmware file transfer failure action
	 * @param szFailureFile the optional file to transfer on failure
	 */
	public void setFailureAction(int nFailureAction, String szFailureFile)
	{
		m_nFailureAction = nFailureAction;
		m_szFailureFile = szFailureFile;
		if(m_szFailureFile != null)
		{
			m_szFailureFile = m_szFailureFile.trim();
			if(m_szFailureFile.length() <= 0)
			{
				m_szFailureFile = null;
			}
		}
	}

	/**
	 * Clones a FirmwareReference
	 * 
	 * @return the clone
	 */
	public Object clone()
	{
		// Rebuilt through the constructor; the fields are immutable strings and ints, so this is a
		// full copy.
		return new FirmwareReference(
				getImageName(), 
				getImageType(), 
				getTransferMode(),
				getFailureAction(),
				getFailureActionFile());
	}
	
	/**
	 * Return a String version of the FirmwareReference
	 * 
	 * @return the String version of the FirmwareReference
	 * 
	 * @throws IllegalArgumentException if it cannot convert
	 */
	public String toString()
	{
		String szValue = null;
		try
		{
			String szTmpName = getImageName();
			if(szTmpName == null)
			{
				// A null name is written as a single space, because an empty field would break the
				// five-part split when parsing. Reading it back trims the space to null again.
				szTmpName = " ";
			}
			szValue = StringUtilities.toTwoByteAsciiHex(szTmpName);
			szValue += 
				"." +
				getImageType() + 
				"." +
				getTransferMode() + 
				"." + 
				getFailureAction() +
				".";
			szTmpName = getFailureActionFile();
			if(szTmpName == null)
			{
				szTmpName = " ";
			}
			
			szValue += StringUtilities.toTwoByteAsciiHex(szTmpName);
		}
		catch(ExceptionInvalidArgument e)
		{
			// Encoding failures surface unchecked so toString keeps its signature.
			throw new IllegalArgumentException();
		}
		
		return szValue;
	}
}
