/*
 * Keeps three bit sets per object (allow, deny and inverse-inherit), each stored as an int array
 * where word 0 holds rights 0 to 31, word 1 holds rights 32 to 63, and so on. Byte masks come in
 * through the constructor and go out through the getters as big-endian numbers, so the last byte
 * holds rights 0 to 7. combine, intersect and inherit merge another Rights into this one, and the
 * setters change single bits; each of these clears the cached effective set, which getCombined
 * rebuilds on demand as allow minus deny. The static helpers turn a map of Rights into a T/F/I
 * character per right and apply such strings back onto one Rights object.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.lib.debug.Trace;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;

public class Rights
{
	// RightsHelper trace context
	private static final String TRACE_CONTEXT = "RightsHelper";
	/**
	 * Selectors for getRightStates: 1 reads deny masks, 2 reads inverse-inherit masks, and 0 or
	 * any other value reads allow masks.
	 */
	public static final int ALLOWED_SET = 0;
	public static final int DENIED_SET = 1;
	public static final int INHERIT_SET = 2;
	
	/*
	 * Domain rights
	 */
	public static final int DOMAIN_SYSTEM_SETTINGS_EDIT = 0;
	/**
	 * Domain and unit constants are both bit numbers into the same masks, so a domain right and a
	 * unit right with the same value share one bit.
	 */
	public static final int DOMAIN_SYSTEM_SETTINGS_VIEW = 1;
	public static final int DOMAIN_SITE_DEPT_LOC_EDIT = 2;
	public static final int DOMAIN_BACKUP = 3;
	public static final int DOMAIN_USER_EDIT = 4;
	public static final int DOMAIN_USER_VIEW = 5;
	public static final int DOMAIN_USER_GROUP_EDIT = 6;
	public static final int DOMAIN_USER_GROUP_VIEW = 7;
	public static final int DOMAIN_AUTH_SERVERS_EDIT = 8;
	public static final int DOMAIN_AUTH_SERVERS_VIEW = 9;
	public static final int DOMAIN_AUDIT_LOG_EDIT = 10;
	public static final int DOMAIN_AUDIT_LOG_VIEW = 11;
	public static final int DOMAIN_UNIT_EDIT = 12;
	public static final int DOMAIN_UNIT_VIEW = 13;
	public static final int DOMAIN_UNIT_GROUP_EDIT = 14;
	public static final int DOMAIN_UNIT_GROUP_VIEW = 15;
	public static final int DOMAIN_FIRMWARE_EDIT = 16;
	public static final int DOMAIN_FIRMWARE_VIEW = 17;
	public static final int DOMAIN_TASKS_EDIT = 18;
	public static final int DOMAIN_TASKS_VIEW = 19;
	public static final int DOMAIN_TASKS_VIEW_ALL = 20;
	public static final int DOMAIN_ACL_EDIT = 21;
	public static final int DOMAIN_ACL_VIEW = 22;
	public static final int DOMAIN_CONFIGURATION_FILE_EDIT = 23;
	public static final int DOMAIN_CONFIGURATION_FILE_VIEW = 24;
	public static final int DOMAIN_USER_FILE_EDIT = 25;
	public static final int DOMAIN_USER_FILE_VIEW = 26;
	public static final int DOMAIN_SYSTEM_MANAGEMENT = 27;
	
	public static final int DOMAIN_TEMPLATES_FILE_VIEW = 28;
	public static final int DOMAIN_TEMPLATES_FILE_EDIT = 29;
	
	/*
	 * Unit rights
	 */

	public static final int UNIT_VIEW = 0;
	public static final int UNIT_REBOOT = 1;
	/**
	 * Shares bit 1 with UNIT_REBOOT, so setting or testing either one affects both.
	 */
	public static final int UNIT_DISCONNECT_SESSION = 1;
	public static final int UNIT_FLASH = 2;
	public static final int UNIT_CONFIGURE = 3;
	public static final int UNIT_ADMINISTER_LOCAL_ACCTS = 4;
	public static final int UNIT_ESTABLISH_TD_SESSION = 5;
	public static final int UNIT_CONTROL_TD_POWER = 6;
	public static final int UNIT_ESTABLISH_VM_SESSION = 7;
	public static final int UNIT_ESTABLISH_RESERVED_VM_SESSION = 8;
	public static final int UNIT_VIEW_DATA_LOGGING = 9;
	public static final int UNIT_ESTABLISH_SPACCESS_BROWSER_SESSION = 10;
	public static final int UNIT_ESTABLISH_SPACCESS_AUTOLOGIN_SESSION = 11;
	public static final int UNIT_ESTABLISH_SPACCESS_VKVM_SESSION = 12;

	/**
	 * Cache of the effective rights, which is allow with the deny bits cleared; null marks it
	 * stale so getCombined recomputes it.
	 */
	private int[] m_anCombined = new int[1];
	private int[] m_anDeny = new int[1];
	private int[] m_anAllow = new int[1];
	/**
	 * A set bit means the right is fixed on this object and inherit does not copy the other
	 * object's allow or deny bits for it; a clear bit means the right is inherited.
	 */
	private int[] m_anInverseInherit = new int[1];
	
	/**
	 * Any right with an explicit allow or deny bit is also marked as not inherited, so the
	 * inverse-inherit array is the OR of all three inputs, padded to the longest. Example:
	 * one-byte masks allow 0x01, deny 0x04 and inherit 0x10 give inverse-inherit 0x15.
	 */
	public Rights(byte[] abyAllow, byte[] abyDeny, byte[] abyInherit)
	{
		m_anAllow = convertToInts(abyAllow);
		m_anDeny = convertToInts(abyDeny);
		int[] tmpInverseInherit = convertToInts(abyInherit);
		
		int nLen = m_anAllow.length;
		if (m_anDeny.length > nLen)
			nLen = m_anDeny.length;
		if (tmpInverseInherit.length > nLen)
			nLen = tmpInverseInherit.length;
		m_anInverseInherit = new int[nLen];
		
		for (int x = 0; x < m_anInverseInherit.length; x++)
		{
			int nInit = 0;
			if (x < m_anAllow.length)
				nInit |= m_anAllow[x];
			if (x < m_anDeny.length)
				nInit |= m_anDeny[x];
			if (x < tmpInverseInherit.length)
				nInit |= tmpInverseInherit[x];
			m_anInverseInherit[x] = nInit;
		}
		
		// Leaves the cache empty so the first hasRight computes the effective set from the new
		// masks.
		m_anCombined = null;
	}
	
	/**
	 * Fields keep their one zeroed word each, and the cache starts as a zero word, which already
	 * matches the effective set of empty allow and deny masks.
	 */
	public Rights()
	{
		
	}
	
	/**
	 * Each int becomes four big-endian bytes with the highest word first, so a two-word mask
	 * yields eight bytes and rights 0 to 7 sit in the last byte.
	 */
	public byte[] getAllowMask()
	{
		return convertToBytes(m_anAllow);
	}
	
	public byte[] getDenyMask()
	{
		return convertToBytes(m_anDeny);
	}
	
	public byte[] getInverseInheritMask()
	{
		return convertToBytes(m_anInverseInherit);
	}
	
	/**
	 * Unions all three sets, so a right allowed in either object stays allowed and one denied in
	 * either stays denied; the effective set is then rebuilt from the merged arrays.
	 */
	public void combine(Rights rights)
	{
		m_anDeny = combineArraysByOr(m_anDeny, rights.m_anDeny);
		m_anAllow = combineArraysByOr(m_anAllow, rights.m_anAllow);
		m_anInverseInherit = combineArraysByOr(m_anInverseInherit, rights.m_anInverseInherit);
		m_anCombined = null;
	}
	
	/**
	 * Deny bits are unioned and allow bits ANDed, so a right stays effective only if both objects
	 * allow it and neither denies it; inverse-inherit bits are left as they are.
	 */
	public void intersect(Rights rights)
	{
		m_anDeny = combineArraysByOr(m_anDeny, rights.m_anDeny);
		m_anAllow = combineArraysByAnd(m_anAllow, rights.m_anAllow);
		m_anCombined = null;
	}

	/**
	 * For each right whose inverse-inherit bit is clear here, the other object's allow and deny
	 * bits are OR'ed into this one, while bits already set here are kept. Example: the other
	 * object allows right 5, and this one has no bits for right 5 and a clear inverse-inherit bit,
	 * so right 5 becomes allowed here.
	 */
	public void inherit(Rights rights)
	{
		m_anDeny = inverseInheritArrays(m_anDeny, rights.m_anDeny, m_anInverseInherit);
		m_anAllow = inverseInheritArrays(m_anAllow, rights.m_anAllow, m_anInverseInherit);
		m_anCombined = null;
	}
	
	/**
	 * True when at least one right is allowed and not denied, read from the cached effective set.
	 */
	public boolean hasAnyRight()
	{
		int[] anCombined = getCombined();
		
		for (int x = 0; x < anCombined.length; x++)
		{
			if (anCombined[x] != 0)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Unlike hasAnyRight, this looks at the raw masks, so a right that is both allowed and denied,
	 * or is only marked as not inherited, still counts.
	 */
	public boolean hasAnyBitsSet()
	{
		int[] anTest = m_anAllow;
		
		for (int x = 0; x < anTest.length; x++)
		{
			if (anTest[x] != 0)
				return true;
		}

		anTest = m_anDeny;
		
		for (int x = 0; x < anTest.length; x++)
		{
			if (anTest[x] != 0)
				return true;
		}

		anTest = m_anInverseInherit;
		
		for (int x = 0; x < anTest.length; x++)
		{
			if (anTest[x] != 0)
				return true;
		}
		
		return false;
	}

	public boolean hasAnyInverseInheritBitsSet()
	{
		int[] anTest = m_anInverseInherit;
		
		for (int x = 0; x < anTest.length; x++)
		{
			if (anTest[x] != 0)
				return true;
		}
		
		return false;
	}
	
	/**
	 * True only when the allow bit is set and the deny bit is clear; right numbers beyond the
	 * stored words read as false.
	 */
	public boolean hasRight(int nRightId)
	{
		return testBit(nRightId, getCombined());
	}
	
	public boolean getDenyFlag(int nRightId)
	{
		return testBit(nRightId, m_anDeny);
	}
	
	public boolean getAllowFlag(int nRightId)
	{
		return testBit(nRightId, m_anAllow);
	}
	
	public boolean getInverseInheritFlag(int nRightId)
	{
		return testBit(nRightId, m_anInverseInherit);
	}
	
	/**
	 * A right with no stored inverse-inherit bit, including one beyond the array, reads as
	 * inherited.
	 */
	public boolean getInheritFlag(int nRightId)
	{
		return ! getInverseInheritFlag(nRightId);
	}
	
	/**
	 * Writing an explicit deny value, even false, also marks the right as not inherited, so a
	 * later inherit no longer copies the other object's bits for it.
	 */
	public void setDenyFlag(int nRightId, boolean bDenied)
	{
		m_anDeny = setBit(nRightId, bDenied, m_anDeny);
		m_anInverseInherit = setBit(nRightId, true, m_anInverseInherit);
		m_anCombined = null;
	}

	public void setAllowFlag(int nRightId, boolean bAllowed)
	{
		m_anAllow = setBit(nRightId, bAllowed, m_anAllow);
		m_anInverseInherit = setBit(nRightId, true, m_anInverseInherit);
		m_anCombined = null;
	}
	
	/**
	 * Changes only the inherit marking and keeps any stored allow or deny bits.
	 */
	public void setInverseInheritFlag(int nRightId, boolean bInverseInherited)
	{
		m_anInverseInherit = setBit(nRightId, bInverseInherited, m_anInverseInherit);
		m_anCombined = null;
	}

	public void setInheritFlag(int nRightId, boolean bInherited)
	{
		setInverseInheritFlag(nRightId, ! bInherited);
	}
	
	/**
	 * Zeroes all three masks and sets the cache to a zero word directly, which matches the
	 * effective set of empty masks.
	 */
	public void reset()
	{
		m_anAllow = new int[1];
		m_anDeny = new int[1];
		m_anInverseInherit = new int[1];
		m_anCombined = new int[1];
	}

	/*
	 * private methods below
	 */
	
	private int[] combineArraysByOr(int[] anDst, int[] anSrc)
	{
		// ORs the shorter array into the longer one and returns the longer one. When anDst is at
		// least as long, it is changed in place; otherwise a copy of anSrc is used, so the other
		// object's array is left untouched. Callers must store the result because it may be a new
		// array. Example: a one-word dst and a two-word src give a clone of src with dst OR'ed
		// into word 0.
		int[] anRet = anDst;
		int[] anOrWith = anSrc;
		
		if (anSrc.length > anDst.length)
		{
			/*
			 * We need to clone the source since we are about to
			 * modify it - strictly speaking this is only necessary
			 * when the source and destination are the same array, 
			 * but that isn't something that's easy to detect and cover
			 */
			anRet = anSrc.clone();
			anOrWith = anDst;
		}
	
		for (int x = 0; x < anOrWith.length; x++)
			anRet[x] |= anOrWith[x];
		
		return anRet;
	}
	
	/**
	 * Same layout as combineArraysByOr but with AND; only the words both arrays have are ANDed,
	 * and words past the shorter array are kept as they are in the longer one.
	 */
	private int[] combineArraysByAnd(int[] anDst, int[] anSrc)
	{
		int[] anRet = anDst;
		int[] anOrWith = anSrc;
		
		if (anSrc.length > anDst.length)
		{
			/*
			 * We need to clone the source since we are about to
			 * modify it - strictly speaking this is only necessary
			 * when the source and destination are the same array, 
			 * but that isn't something that's easy to detect and cover
			 */
			anRet = anSrc.clone();
			anOrWith = anDst;
		}
	
		for (int x = 0; x < anOrWith.length; x++)
			anRet[x] &= anOrWith[x];
		
		return anRet;
	}

	/**
	 * Pads all three arrays to the longest length with zero words so the loop can index them
	 * alike. anDst is changed in place when it is already long enough and replaced otherwise, so
	 * the caller must assign the result.
	 */
	private int[] inverseInheritArrays(int[] anDst, int[] anSrc, int[] anInverseInherit)
	{
		int[] tmp;
		
		int nMaxSize = anDst.length;
		
		if (anSrc.length > nMaxSize)
			nMaxSize = anSrc.length;
		
		if (anInverseInherit.length > nMaxSize)
			nMaxSize = anInverseInherit.length;
		
		if (nMaxSize > anDst.length)
		{
			tmp = new int[nMaxSize];
			System.arraycopy(anDst, 0, tmp, 0, anDst.length);
			anDst = tmp;
		}
		
		if (nMaxSize > anSrc.length)
		{
			tmp = new int[nMaxSize];
			System.arraycopy(anSrc, 0, tmp, 0, anSrc.length);
			anSrc = tmp;
		}
		
		if (nMaxSize > anInverseInherit.length)
		{
			tmp = new int[nMaxSize];
			System.arraycopy(anInverseInherit, 0, tmp, 0, anInverseInherit.length);
			anInverseInherit = tmp;
		}
		
		for (int x = 0; x < nMaxSize; x++)
			anDst[x] = (anSrc[x] & ~anInverseInherit[x]) | anDst[x];
		return anDst;
	}
	
	
	/**
	 * Returns the cached array itself, not a copy, so a caller that changes the array returned by
	 * getRights also changes what hasRight reports until the next mutation clears the cache.
	 */
	private int[] getCombined()
	{
		int[] anRet = m_anCombined;
		
		if (anRet != null)
			return anRet;
		
		int[] anDeny = m_anDeny;
		anRet = m_anAllow.clone();
		
		// Only the words both arrays share are masked; allow words beyond the deny array's length
		// pass through unchanged, and the result always has the allow array's length.
		int nMin = anRet.length < anDeny.length ? anRet.length : anDeny.length;

		for (int x = 0; x < nMin; x++)
			anRet[x] &= ~anDeny[x];
	
		m_anCombined = anRet;
		
		return anRet;
	}
	
	/**
	 * The word index is nBit >> 5 and the bit position is nBit & 31, so right 33 reads bit 1 of
	 * word 1. Rights past the end of the array read as false rather than throwing.
	 */
	private boolean testBit(int nBit, int[] anBits)
	{
		int nOff = nBit >> 5;
		
		if (nOff >= anBits.length)
			return false;
			
		int nMask = 1 << (nBit & 0x1f);
	
		return (anBits[nOff] & nMask) != 0;
	}
	
	/**
	 * Clearing a bit beyond the array returns the array unchanged, since missing words already
	 * read as zero; setting one grows the array to exactly nOff + 1 words. Example: setting bit 40
	 * on a one-word array returns a two-word array with bit 8 of word 1 set. The caller must keep
	 * the returned array.
	 */
	private int[] setBit(int nBit, boolean bValue, int[] anBits)
	{
		int nOff = nBit >> 5;
		
		if (nOff >= anBits.length)
		{
			if (! bValue)
				return anBits;
			
			int[] anTmp = new int[nOff + 1];
			System.arraycopy(anBits, 0, anTmp, 0, anBits.length);
			anBits = anTmp;
		}
		
		int nMask = 1 << (nBit & 0x1f);
		
		if (bValue)
			anBits[nOff] |= nMask;
		else
			anBits[nOff] &= ~nMask;
		
		return anBits;
	}

	/**
	 * Reads the bytes as a big-endian number, so the last four bytes form word 0. When the length
	 * is not a multiple of four, nOff starts negative so the missing high bytes of the top word
	 * are skipped and read as zero.
	 */
	private int[] convertToInts(byte[] abySrc)
	{
		int[] anDst = new int[(abySrc.length + 3) >> 2];
		
		int nOff = abySrc.length & 3;
		
		// Example: five bytes give two words; nOff starts at -3, so word 1 gets only byte 0 and
		// word 0 gets bytes 1 to 4. Empty input yields an empty array.
		if (nOff != 0)
			nOff -= 4;
		
		for (int x = anDst.length - 1; x >= 0; x--)
		{
			int nDst = 0;
			
			if (nOff >= 0)
			{
				nDst = (nDst << 8) | ((abySrc[nOff]) & 0xff);
			}

			if (++nOff >= 0)
			{
				nDst = (nDst << 8) | ((abySrc[nOff]) & 0xff);
			}

			if (++nOff >= 0)
			{
				nDst = (nDst << 8) | ((abySrc[nOff]) & 0xff);
			}

			if (++nOff >= 0)
			{
				nDst = (nDst << 8) | ((abySrc[nOff]) & 0xff);
			}

			nOff++;
			anDst[x] = nDst;
		}
		
		return anDst;
	}

	/**
	 * Inverse of convertToInts: word x lands at byte offset (length - 1 - x) * 4, high byte first,
	 * so the output length is always a multiple of four.
	 */
	private byte[] convertToBytes(int[] anSrc)
	{
		byte[] abyDst = new byte[anSrc.length * 4];
		
		for (int x = 0; x < anSrc.length; x++)
		{
			int nSrc = anSrc[x];
			abyDst[(0 + ((anSrc.length-1-x) << 2))] = (byte) (nSrc >> 24); 
			abyDst[(1 + ((anSrc.length-1-x) << 2))] = (byte) (nSrc >> 16); 
			abyDst[(2 + ((anSrc.length-1-x) << 2))] = (byte) (nSrc >> 8); 
			abyDst[(3 + ((anSrc.length-1-x) << 2))] = (byte) (nSrc >> 0); 
		}
		
		return abyDst;		
	}
	
	/**
	 * Masks print in binary with leading zeros dropped, so an empty mask prints as 0; building the
	 * string also fills the cache if it was stale.
	 */
	public String toString()
	{
		return "Rights[ "
			+ "Allow: " + new BigInteger(1, convertToBytes(m_anAllow)).toString(2) + ", "
			+ "Deny: " + new BigInteger(1, convertToBytes(m_anDeny)).toString(2) + ", "
			+ "Inverse Inherit: " + new BigInteger(1, convertToBytes(m_anInverseInherit)).toString(2) + ", "
			+ "Combined: " + new BigInteger(1, convertToBytes(getCombined())).toString(2)
			+ "]";
	}
	
	/**
	 * Compares the masks as unsigned numbers, so arrays of different lengths with the same bits
	 * are equal, such as one word versus two words with a zero high word. The cache is not
	 * compared.
	 */
	public boolean equals(Object obj)
	{
		return (
			new BigInteger(1, this.getAllowMask()).equals(new BigInteger(1, ((Rights)obj).getAllowMask()))
			&&
			new BigInteger(1, this.getDenyMask()).equals(new BigInteger(1, ((Rights)obj).getDenyMask()))
			&&
			new BigInteger(1, this.getInverseInheritMask()).equals(new BigInteger(1, ((Rights)obj).getInverseInheritMask()))
		);
	}
	
	/**
	 * Sets the allow bits for rights 0 to 12, which are the unit right numbers, and each call also
	 * marks that right as not inherited. Bit 1 is set twice with no further effect.
	 */
	public void giveAllUnitRights()
	{
		setAllowFlag(4, true);
		setAllowFlag(3, true);
		setAllowFlag(6, true);
		setAllowFlag(1, true);
		setAllowFlag(7, true);
		setAllowFlag(8, true);
		setAllowFlag(5, true);
		setAllowFlag(2, true);
		setAllowFlag(1, true);
		setAllowFlag(0, true);
		setAllowFlag(9, true);
		setAllowFlag(10, true);
		setAllowFlag(11, true);
		setAllowFlag(12, true);
	}
	
	public int[] getRights()
	{
		return getCombined();
	}
	
	/**
	 * Names every effective right, domain names first and then unit names, joined by commas
	 * without spaces. Both families use the same bit numbers, so bit 1 alone yields
	 * DOMAIN_SYSTEM_SETTINGS_VIEW, UNIT_DISCONNECT_SESSION and UNIT_REBOOT. An object with no
	 * effective rights gives an empty string.
	 */
	public String getRightsString()
	{
		StringBuffer sb = new StringBuffer();
		
		if (hasRight(DOMAIN_SYSTEM_SETTINGS_EDIT))
			appendStringBufferValue(sb, "DOMAIN_SYSTEM_SETTINGS_EDIT");
		if (hasRight(DOMAIN_SYSTEM_SETTINGS_VIEW)) 
			appendStringBufferValue(sb, "DOMAIN_SYSTEM_SETTINGS_VIEW");
		if (hasRight(DOMAIN_SITE_DEPT_LOC_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_SITE_DEPT_LOC_EDIT");
		if (hasRight(DOMAIN_BACKUP)) 
			appendStringBufferValue(sb, "DOMAIN_BACKUP");
		if (hasRight(DOMAIN_USER_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_USER_EDIT");
		if (hasRight(DOMAIN_USER_VIEW))
			appendStringBufferValue(sb, "DOMAIN_USER_VIEW");
		if (hasRight(DOMAIN_USER_GROUP_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_USER_GROUP_EDIT");
		if (hasRight(DOMAIN_USER_GROUP_VIEW))
			appendStringBufferValue(sb, "DOMAIN_USER_GROUP_VIEW");
		if (hasRight(DOMAIN_AUTH_SERVERS_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_AUTH_SERVERS_EDIT");
		if (hasRight(DOMAIN_AUTH_SERVERS_VIEW))
			appendStringBufferValue(sb, "DOMAIN_AUTH_SERVERS_VIEW");
		if (hasRight(DOMAIN_AUDIT_LOG_EDIT))
			appendStringBufferValue(sb, "DOMAIN_AUDIT_LOG_EDIT");
		if (hasRight(DOMAIN_AUDIT_LOG_VIEW))
			appendStringBufferValue(sb, "DOMAIN_AUDIT_LOG_VIEW");
		if (hasRight(DOMAIN_UNIT_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_UNIT_EDIT");
		if (hasRight(DOMAIN_UNIT_VIEW))
			appendStringBufferValue(sb, "DOMAIN_UNIT_VIEW");
		if (hasRight(DOMAIN_UNIT_GROUP_EDIT))
			appendStringBufferValue(sb, "DOMAIN_UNIT_GROUP_EDIT");
		if (hasRight(DOMAIN_UNIT_GROUP_VIEW))
			appendStringBufferValue(sb, "DOMAIN_UNIT_GROUP_VIEW");
		if (hasRight(DOMAIN_FIRMWARE_EDIT))
			appendStringBufferValue(sb, "DOMAIN_FIRMWARE_EDIT");
		if (hasRight(DOMAIN_FIRMWARE_VIEW)) 
			appendStringBufferValue(sb, "DOMAIN_FIRMWARE_VIEW");
		if (hasRight(DOMAIN_TASKS_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_TASKS_EDIT");
		if (hasRight(DOMAIN_TASKS_VIEW)) 
			appendStringBufferValue(sb, "DOMAIN_TASKS_VIEW");
		if (hasRight(DOMAIN_TASKS_VIEW_ALL)) 
			appendStringBufferValue(sb, "DOMAIN_TASKS_VIEW_ALL");
		if (hasRight(DOMAIN_ACL_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_ACL_EDIT");
		if (hasRight(DOMAIN_ACL_VIEW))
			appendStringBufferValue(sb, "DOMAIN_ACL_VIEW");
		if (hasRight(DOMAIN_CONFIGURATION_FILE_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_CONFIGURATION_FILE_EDIT");
		if (hasRight(DOMAIN_CONFIGURATION_FILE_VIEW)) 
			appendStringBufferValue(sb, "DOMAIN_CONFIGURATION_FILE_VIEW");
		if (hasRight(DOMAIN_USER_FILE_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_USER_FILE_EDIT");
		if (hasRight(DOMAIN_USER_FILE_VIEW)) 
			appendStringBufferValue(sb, "DOMAIN_USER_FILE_VIEW");
		if (hasRight(DOMAIN_SYSTEM_MANAGEMENT)) 
			appendStringBufferValue(sb, "DOMAIN_SYSTEM_MANAGEMENT");
		if (hasRight(DOMAIN_TEMPLATES_FILE_EDIT)) 
			appendStringBufferValue(sb, "DOMAIN_TEMPLATES_FILE_EDIT");
		if (hasRight(DOMAIN_TEMPLATES_FILE_VIEW)) 
			appendStringBufferValue(sb, "DOMAIN_TEMPLATES_FILE_VIEW");
		
		if (hasRight(UNIT_ADMINISTER_LOCAL_ACCTS)) 
			appendStringBufferValue(sb, "UNIT_ADMINISTER_LOCAL_ACCTS");
		if (hasRight(UNIT_CONFIGURE))
			appendStringBufferValue(sb, "UNIT_CONFIGURE");
		if (hasRight(UNIT_CONTROL_TD_POWER))
			appendStringBufferValue(sb, "UNIT_CONTROL_TD_POWER");
		if (hasRight(UNIT_DISCONNECT_SESSION))
			appendStringBufferValue(sb, "UNIT_DISCONNECT_SESSION");
		if (hasRight(UNIT_ESTABLISH_VM_SESSION))
			appendStringBufferValue(sb, "UNIT_ESTABLISH_VM_SESSION");
		if (hasRight(UNIT_ESTABLISH_RESERVED_VM_SESSION))
			appendStringBufferValue(sb, "UNIT_ESTABLISH_RESERVED_VM_SESSION");
		if (hasRight(UNIT_ESTABLISH_TD_SESSION))
			appendStringBufferValue(sb, "UNIT_ESTABLISH_TD_SESSION");
		if (hasRight(UNIT_FLASH)) 
			appendStringBufferValue(sb, "UNIT_FLASH");
		if (hasRight(UNIT_REBOOT)) 
			appendStringBufferValue(sb, "UNIT_REBOOT");
		if (hasRight(UNIT_VIEW))
			appendStringBufferValue(sb, "UNIT_VIEW");
		if (hasRight(UNIT_VIEW_DATA_LOGGING))
			appendStringBufferValue(sb, "UNIT_VIEW_DATA_LOGGING");
		if(hasRight(UNIT_ESTABLISH_SPACCESS_BROWSER_SESSION))
			appendStringBufferValue(sb, "UNIT_ESTABLISH_SPACCESS_BROWSER_SESSION");		
		if(hasRight(UNIT_ESTABLISH_SPACCESS_AUTOLOGIN_SESSION))
			appendStringBufferValue(sb, "UNIT_ESTABLISH_SPACCESS_AUTOLOGIN_SESSION");
		if(hasRight(UNIT_ESTABLISH_SPACCESS_VKVM_SESSION))
			appendStringBufferValue(sb, "UNIT_ESTABLISH_SPACCESS_VKVM_SESSION");

		return sb.toString();
	}
	
	/**
	 * The comma goes before each value except the first, so there is no trailing separator.
	 */
	private void appendStringBufferValue(StringBuffer sb, String szValue)
	{
		if (sb.length() == 0)
			sb.append(szValue);
		else
		{
			sb.append(",");
			sb.append(szValue);
		}
	}
	
	/**
	 * Builds a camel-case name with the prefix avct, so UNIT_VIEW becomes avctUnitView. Each
	 * underscore-separated segment must be non-empty, since substring(0, 1) on an empty segment
	 * throws.
	 */
	@SuppressWarnings("unused")
	private String getFormatedRightString(String szRightName)
	{
		String[] szNameSegments = szRightName.toLowerCase().split("_");
		
		String szName = "avct";
		for (int nIdx2 = 0; nIdx2 < szNameSegments.length; nIdx2++)
		{
			szName += szNameSegments[nIdx2].substring(0, 1).toUpperCase() + szNameSegments[nIdx2].substring(1);
		}
		return szName;
	}

	public static String getRightStates(int set, Map mRights)
	{
		StringBuffer sbStates = new StringBuffer("");
		// Both arrays start with every bit set. A clear bit seen in any mask removes that position
		// from abyAllTrue, and a set bit seen in any mask removes it from abyAllFalse. Example:
		// bit 0 set in one object and clear in another is cleared in both arrays, giving I.
		byte[] abyAllTrue = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
		byte[] abyAllFalse = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

		Map.Entry me;
		Iterator iter = mRights.entrySet().iterator();
		
		while (iter.hasNext())
		{
			me = (Map.Entry) iter.next();
			Rights rights = (Rights) me.getValue();
			byte[] abyMask = rights.getAllowMask();
			if (set == DENIED_SET)
			{
				abyMask = rights.getDenyMask();
			}
			else if (set == INHERIT_SET)
			{
				abyMask = rights.getInverseInheritMask();
			}

	        // Bytes past the fourth are ignored; convertToBytes writes the highest word first, so
	        // a mask with more than one word contributes its top word here rather than rights 0 to
	        // 31.
	        for (int nByte = 0; nByte < abyMask.length && nByte < 4; nByte++)
	        {
                for (int nBit = 7; nBit >= 0; nBit--)
                {
                	byte byMask = (byte) (0x01 << nBit);
                	if ((abyMask[nByte] & byMask) == 0)
                	{
                		abyAllTrue[nByte] &= ~byMask;
                	}
                	else
                	{
                		abyAllFalse[nByte] &= ~byMask;
                	}
                }
	        }
		}
		
		int nSize = abyAllTrue.length;
		
        for (int nByte = 0; nByte < nSize; nByte++)
        {
            for (int nBit = 7; nBit >= 0; nBit--)
            {
                byte byMask = (byte) (0x01 << nBit);
                if ((abyAllTrue[nByte] & byMask) != 0)
                {
                	sbStates.insert(0, 'T');
                }
                else if ((abyAllFalse[nByte] & byMask) != 0)
                {
                	sbStates.insert(0, 'F');
                }
                else
                {
                	sbStates.insert(0, 'I');
                }
            }
        }
        return sbStates.toString();
	}
	
	
	/**
	 * Changes and returns the same object passed in, with one position per character of
	 * szAllowedStates, so the denied and inherited strings must be at least that long. For each
	 * right the inherited character is checked first, then denied, then allowed, and a T at an
	 * earlier stage skips the later ones. Characters other than T or F leave that stage's flag
	 * alone.
	 */
	public static Rights getUpdatedRights(Rights rights, String szAllowedStates, String szDeniedStates, String szInheritedStates)
	{
		Rights rUpdated = rights;
		
		Trace.logInfo(TRACE_CONTEXT, "getUpdatedAccessRights szAllowedStates=" + szAllowedStates);
		
		for (int nRight = 0; nRight < szAllowedStates.length(); nRight++)
		{
			char cState;
			
			cState = szInheritedStates.charAt(nRight);
			switch(cState)
			{
				case 'T':
				case 't':
				{
					// an inherited right ignores the denied and allowed states
					rUpdated.setAllowFlag(nRight, false);
					rUpdated.setDenyFlag(nRight, false);
					// Set last because the two setters above also set the inverse-inherit bit,
					// which would otherwise leave the right marked as not inherited.
					rUpdated.setInheritFlag(nRight, true);
					continue;
				}
				case 'F':
				case 'f':
				{
					rUpdated.setInheritFlag(nRight, false);
					break;
				}				
			}
			// The deny and allow setters reached from here also set the right's inverse-inherit
			// bit, so a right whose inherited character was neither T nor F still ends up not
			// inherited once a T or F appears below.
			cState = szDeniedStates.charAt(nRight);
			switch(cState)
			{
				case 'T':
				case 't':
				{
					// a denied right ignores the allowed state
					rUpdated.setAllowFlag(nRight, false);
					rUpdated.setDenyFlag(nRight, true);
					continue;
				}
				case 'F':
				case 'f':
				{
					rUpdated.setDenyFlag(nRight, false);
					break;
				}				
			}
			cState = szAllowedStates.charAt(nRight);
			switch(cState)
			{
				case 'T':
				case 't':
				{
					// Clears deny first so that an allowed T wins over a deny bit left from
					// before.
					rUpdated.setDenyFlag(nRight, false);
					rUpdated.setAllowFlag(nRight, true);
					break;
				}
				case 'F':
				case 'f':
				{
					rUpdated.setAllowFlag(nRight, false);
					break;
				}				
			}
		}
		return rUpdated;
	}
	
}
