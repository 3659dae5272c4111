package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.dsview.server.util.nmm.NmmRightsRule;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers that turn providers' rights masks into state strings and test rights rules for
 * the calling thread's user.
 */
public class RightsHelper
{
	private static final String TRACE_CONTEXT = "RightsHelper";

	/**
	 * Selects which mask getRightStates and getRightStatesForAddedObjects read: the allow mask,
	 * the deny mask or the inverted inherit mask.
	 */
	public final static int ALLOWED_SET = 0;
	public final static int DENIED_SET = 1;
	public final static int INHERIT_SET = 2;

	/**
	 * Returns one character per right: 'T' - True, 'F' - False, 'I' - Inherit
	 * 
	 * @param set
	 * @param mRights
	 * @return
	 */
	public static String getRightStates(int set, Map mRights)
	{
		StringBuffer sbStates = new StringBuffer("");
		// Each bit starts set and is cleared once any provider disagrees, so an empty map leaves
		// every bit set in both arrays and yields 32 'T' characters.
		byte[] abyAllTrue =
		{ (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		byte[] abyAllFalse =
		{ (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

		// First
		// find out which rights are consistently true or false amongst the list
		// of providers.
		for (Iterator iter = mRights.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry me = (Map.Entry) iter.next();
			Rights rights = (Rights) me.getValue();
			byte[] abyMask = rights.getAllowMask();

			if (set == DENIED_SET)
			{
				abyMask = rights.getDenyMask();
			} else if (set == INHERIT_SET)
			{
				abyMask = rights.getInverseInheritMask();

				// Flips every bit so that a set bit means the right is inherited.
				for (int x = 0; x < abyMask.length; ++x)
				{
					abyMask[x] ^= 0xFFFFFFFF;
				}
			}

			// Only the first 4 mask bytes are read, because the state arrays hold 32 bits.
			for (int nByte = 0; nByte < abyMask.length && nByte < 4; ++nByte)
			{
				for (int nBit = 7; nBit >= 0; --nBit)
				{
					byte byMask = (byte) (0x01 << nBit);
					if ((abyMask[nByte] & byMask) == 0)
					{
						// A provider lacks this right, so the right cannot be true for all
						// providers.
						abyAllTrue[nByte] &= ~byMask;
					} else
					{
						// A provider has this right, so the right cannot be false for all
						// providers.
						abyAllFalse[nByte] &= ~byMask;
					}
				}
			}
		}

		// next build up a string with a T, F or I for each bit in the mask
		int nSize = abyAllTrue.length;
		int calc=0x01;
		// The result always has 32 characters; a bit set in both arrays reports 'T'.
		for (int nByte = 0; nByte < nSize; ++nByte)
		{
			for (int nBit = 7; nBit >= 0; --nBit)
			{
				byte byMask = (byte) (calc << nBit);
				if ((abyAllTrue[nByte] & byMask) != 0)
				{
					// Inserting at the front reverses the order: the first character is byte 3 bit
					// 0 and the last is byte 0 bit 7.
					sbStates.insert(0, 'T'); // true is all providers have
												// true
				} else if ((abyAllFalse[nByte] & byMask) != 0)
				{
					sbStates.insert(0, 'F');// all providers have false
				} else
				{
					sbStates.insert(0, 'I'); // inherit if true AND false are
												// not all consistant
				}
			}
		}

		return sbStates.toString();
	}
	
	/**
	 * tests whether a rights rule is currently applicable
	 * @param szRightsRule
	 * @return
	 */
	
	public static boolean isRightsRuleApplicable(String szRightsRule)
	{
		// Any parse or evaluation failure counts as not applicable.
		try
		{
			RightsRule rightsRule = new RightsRule(szRightsRule);
			if (rightsRule.test() == false)
			{
				return false;
			}
		} catch (Exception ex)
		{
			return false;
		}

		return true;
	}
	/**
	 * tests whether a rights rule is currently applicable for this unit
	 * @param szRightsRule
	 * @return
	 */
	public static boolean isRightsRuleApplicable(String szRightsRule, Unit unit)
	{
		try
		{
			RightsRule rightsRule = new RightsRule(szRightsRule);
			if (rightsRule.test(unit) == false)
			{
				return false;
			}
		} catch (Exception ex)
		{
			Trace.logInfo(TRACE_CONTEXT, "The rights rule might be invalid: " + szRightsRule);
			return false;
		}

		return true;
	}
	public static boolean isNmmRightsRuleApplicable(String szRightsRule, Unit unit)
	{
	    // Uses the unit as both the controller whose NMM is consulted and the target.
	    return isNmmRightsRuleApplicable(szRightsRule, unit, unit);
	}
	
	/**
	 * tests whether an NMM rights rule is currently applicable for this unit and target
	 * @param szRightsRule
	 * @return
	 */
	public static boolean isNmmRightsRuleApplicable(String szRightsRule, Unit controller, Unit target)
	{
		try
		{
		    Nmm nmm = controller.getNmm();
		    
		    NmmAddOn addOnNmm = null;
		    if (nmm instanceof Nmm) { // Using a conglomerate NMM
                Nmm[] nmms = controller.getNmms();
                for (int i = 0; i < nmms.length; i++)
                {
                    if (nmms[i] instanceof NmmAddOn)
                    {
                        addOnNmm = (NmmAddOn) nmms[i];
                        break;                        	                        
                    }
                }                    	    	    
		    } else {
		        addOnNmm = (NmmAddOn) nmm;
		    }
			// Returns false when no add-on NMM was found; the rule is tested for the thread's user
			// against the target.
			if (addOnNmm == null || new NmmRightsRule(addOnNmm, szRightsRule).test(User.getThreadUser(), target) == false)
			{
				return false;
			}
		} catch (Exception ex)
		{
			Trace.logInfo(TRACE_CONTEXT, "The rights rule might be invalid: " + szRightsRule);
			return false;
		}

		return true;
	}
	
	/**
	 * used to refresh tree state when the tree might contain targets that the
	 * provider cannot edit. these targets are always enabled but also always
	 * FALSE
	 * 
	 * @param set
	 * @param mRights
	 * @return
	 */
	public static String getRightStatesForAddedObjects(int set, Map mRights)
	{
		StringBuffer sbStates = new StringBuffer("");
		int nMaxSize = 0;

		// First
		// find out which rights are consistently true or false amongst the list
		// of providers.
		for (Iterator iter = mRights.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry me = (Map.Entry) iter.next();
			Rights rights = (Rights) me.getValue();
			byte[] abyMask = rights.getAllowMask();

			if (set == DENIED_SET)
			{
				abyMask = rights.getDenyMask();
			} else if (set == INHERIT_SET)
			{
				abyMask = rights.getInverseInheritMask();

				for (int x = 0; x < abyMask.length; ++x)
				{
					abyMask[x] ^= 0xFFFFFFFF;
				}
			}

			// grab the length of the longest mask
			int nMaskLen = abyMask.length;
			if (nMaxSize < nMaskLen)
			{
				nMaxSize = nMaskLen;
			}
		}

		// Writes eight characters per byte of the longest mask, all 'T' for the allowed set and
		// all 'F' otherwise. For example, a 4-byte mask gives 32 characters; an empty map gives an
		// empty string.
		for (int nByte = 0; nByte < nMaxSize; ++nByte)
		{
			if (set == ALLOWED_SET)
			{
				sbStates.insert(0, "TTTTTTTT");
			} else
			{
				sbStates.insert(0, "FFFFFFFF");
			}
		}

		return sbStates.toString();
	}

	/**
	 * returns an "F" for every right used by Rights. used to refresh tree state
	 * when no nodes are selected
	 */

	public static String getEmptyRightsString()
	{
		StringBuffer sbStates = new StringBuffer("");
		// 4 bytes of 8 bits each give 32 'F' characters.
		int nMaxSize = 4;

		for (int nByte = 0; nByte < nMaxSize; ++nByte)
		{
			sbStates.append("FFFFFFFF");
		}

		return sbStates.toString();
	}
/**
 * Only members of the top-level domain get the parsed rule. Others get NO_RIGHTS_RULE, which has
 * no root and so passes every test.
 */
public static RightsRule createTopLevelOnlyRights (String rights)
 {
    RightsRule rightsRule = RightsRule.NO_RIGHTS_RULE;
    try
	 {
	    // The rule string is parsed only for top-level members, so a malformed rule fails only for
	    // them.
	    rightsRule = User.getThreadUser().isTopLevelDomainMember() ? new RightsRule(rights) : RightsRule.NO_RIGHTS_RULE;
			} catch (SQLException e)
			{
	    // Not able to check
		Trace.logError(RightsHelper.class.getName(), "createTopLevelOnlyRights", e);
			}
	 return rightsRule;
 }


}
