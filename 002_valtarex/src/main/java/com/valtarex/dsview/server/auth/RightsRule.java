/*
 * Parses a text boolean expression over right constant names into a tree of sub-rules, then
 * evaluates that tree against a user's domain rights and target rights. The constructor resolves
 * the string through a shared cache, so a rule text already cached is not parsed again and its
 * tree is shared by every RightsRule built from it. The test overloads fill in the thread's user
 * or a null target. They then fetch the two Rights sets that the tree's leaves read from.
 */
package com.valtarex.dsview.server.auth;

import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.debug.Trace;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * this class is used to create and then test rights rules which are used to
 * enable or disable server information based on the calling users rights.
 * <p>
 * Creating a rule requires a rule in the form specified below. This is an
 * example of a rights rule
 * <p>
 * 
 * <code>
 * 		((x_access | x_edit) & !x_bulk_rules) | domain_edit_provider_tree
 * </code>
 * 
 * <p>
 * Basic format is
 * <code>RIGHT1 [ &amp; | | RIGHT2 [ &amp; | | RIGHT3 [ &amp; | | [ RIGHT4 ]]]]</code>
 */
public class RightsRule
{
	private static final Rights EMPTY_RIGHTS = new Rights();

	/**
	 * Maps rule text to its parsed root and is shared by all threads, hence the synchronized
	 * wrapper. A rule whose parse throws is never stored. An empty rule stores null, which the
	 * lookup treats as a miss.
	 */
	private static Map m_rulesCache = Collections.synchronizedMap(new HashMap());

	/**
	 * An empty string yields no tokens, so the root is null and test always returns true for this
	 * rule.
	 */
	public final static RightsRule NO_RIGHTS_RULE = new RightsRule("");

	private SubRule m_srRoot;

	public RightsRule(String szRule)
	{
		m_srRoot = getSubRule(szRule);
	}

	/**
	 * tests this rule against the current thread's user
	 */
	public boolean test()
	{
		return test(User.getThreadUser());
	}

	/**
	 * Used to determine whether this RightsRule returns true for a
	 * User without a target.
	 */
	public boolean test(User user)
	{		
		return test(user, null);
	}

	public boolean test(com.valtarex.dsview.server.auth.AuthorizationTarget target)
	{		
		return test(User.getThreadUser(), target);
	}

	public boolean test(User user, com.valtarex.dsview.server.auth.AuthorizationTarget target)
	{
		// A null root comes from a rule with no rights in it, and such a rule passes for any user.
		if(m_srRoot == null)
		{
			return true;
		}
		
		// A missing user, a missing target or a failed SQL lookup leaves that set as the shared
		// empty Rights rather than failing the whole test.
		Rights domainRights = EMPTY_RIGHTS;
		Rights targetRights = EMPTY_RIGHTS;

		if(user != null)
		{
			try
			{
				domainRights = user.getDomainRights();
			} catch (SQLException sqle)
			{
				Trace.logError("RightsRule:test","Error Getting User's Domain Rights", sqle);
			}
			
			if(target != null)
			{
				try
				{			
					targetRights = user.getTargetRights(target);
				} catch (SQLException sqle)
				{
					Trace.logError("RightsRule:test","Error Getting User's Target Rights", sqle);
				}
			}
		}	
		
		return m_srRoot.test(domainRights, targetRights);
	}

	/**
	 * Creates a rule from a string. Parser is extremely strict.
	 * <p>
	 * Basic format is
	 * <code>RIGHT1 [ &amp; | | RIGHT2 [ &amp; | | RIGHT3 [ &amp; | | [ RIGHT4 ]]]]</code>
	 * 
	 * @param szRule
	 * @return
	 */
	private static SubRule getSubRule(String szRule)
	{
		SubRule sr = (SubRule) m_rulesCache.get(szRule);
		if(sr == null)
		{
			// Delimiters come back as tokens, so "(a|b)" becomes "(", "a", "|", "b", ")". Spaces
			// stay inside the right tokens until they are trimmed in the parser.
			sr = parseSubRule(new StringTokenizer(szRule, "&!|()", true));
			m_rulesCache.put(szRule, sr);
		}
		
		return sr;
	}

	/**
	 * Builds the tree strictly left to right with no operator precedence, so "a | b & c" becomes
	 * And(Or(a, b), c). A "(" recurses, and a ")" hands the group built so far back to the caller.
	 */
	private static SubRule parseSubRule(StringTokenizer stringTokenizer)
	{
		SubRule curSubRule = null;
		boolean bShouldOr = true;
		boolean bShouldNot = false; // when true, it's read as NOT. When one of
									// &, |, or ) is read, it should be false
									// again
		boolean bLastTokenWasOp = false;

		while(stringTokenizer.hasMoreTokens())
		{
			String szToken = stringTokenizer.nextToken().trim();
			if(szToken.length() == 0)
			{
				continue;
			}

			SubRule sr = null;

			if(szToken.equals("&"))
			{
				if(bLastTokenWasOp)
				{
					throw new IllegalArgumentException(
							"Cannot Have Two Operators In a Row");
				}

				if(bShouldNot)
				{
					throw new IllegalArgumentException(
							"Cannot Have Operator Directly After Not");
				}

				if(curSubRule == null)
				{
					throw new IllegalArgumentException(
							"Operator Must Be Between Rights");
				}

				// Only records which operator was seen; it is applied when the next operand
				// arrives.
				bShouldOr = false;
				bLastTokenWasOp = true;
			} else if(szToken.equals("|"))
			{
				if(bLastTokenWasOp)
				{
					throw new IllegalArgumentException(
							"Cannot Have Two Operators In a Row");
				}

				if(bShouldNot)
				{
					throw new IllegalArgumentException(
							"Cannot Have Operator Directly After Not");
				}

				if(curSubRule == null)
				{
					throw new IllegalArgumentException(
							"Operator Must Be Between Rights");
				}

				bShouldOr = true;
				bLastTokenWasOp = true;
			} else if(szToken.equals("!"))
			{
				// Not is only allowed at the start of a group or right after a binary operator, so
				// "a !b" is rejected.
				if(curSubRule != null && bLastTokenWasOp == false)
				{
					throw new IllegalArgumentException(
							"Not Unary Operator Must Not Directly Follow Right");
				}

				if(bShouldNot)
				{
					throw new IllegalArgumentException(
							"Cannot Have Not Directly After Not Unary Operator");
				}

				bShouldNot = true;
			} else if(szToken.equals(")"))
			{
				return curSubRule;
			} else if(szToken.equals("("))
			{
				sr = parseSubRule(stringTokenizer);
			} else
			{
				// it's a right constant
				if(curSubRule != null && bLastTokenWasOp == false)
				{
					throw new IllegalArgumentException(
							"Right Cannot Directly Follow Right With No Operator Between Them");
				}

				sr = new RightSubRule(szToken);
			}

			// Not binds to the single operand just read, whether that is one right or a whole
			// parenthesized group.
			if(bShouldNot && sr != null)
			{
				// operator is not
				sr = new NotSubRule(sr);
				bShouldNot = false;
			}

			if(sr != null)
			{
				if(curSubRule == null)
				{
					// previous subrule is null
					curSubRule = sr;
				} else
				{
					if(bLastTokenWasOp)
					{
						if(bShouldOr)
						{
							curSubRule = new OrSubRule(curSubRule, sr);
						} else
							curSubRule = new AndSubRule(curSubRule, sr);

						bLastTokenWasOp = false;
					} else
						throw new IllegalArgumentException(
								"Could Not Parse Rule. Missing Operator Between SubRules");
				}
			}
		}

		return curSubRule;
	}

	private interface SubRule
	{
		boolean test(Rights domainRights, Rights targetRights);
	}

	private static class RightSubRule implements SubRule
	{
		private int m_nRightId;

		private boolean m_bDomainRight;

		private String m_szRight;

		private RightSubRule(String szRight)
		{
			// Upper-casing makes names case-insensitive before the reflective lookup of a public
			// static Integer constant on Rights. A missing field or a value of another type
			// becomes an IllegalArgumentException.
			szRight = szRight.toUpperCase();
			m_szRight = szRight;

			try
			{
				Field f = Rights.class.getField(szRight);
				m_nRightId = ((Integer) f.get(null)).intValue();
			} catch (Exception e)
			{
				throw new IllegalArgumentException(
						"Could Not Find Right With Constant " + szRight);
			}

			// Constants with the DOMAIN_ prefix are checked against the user's domain rights, and
			// all others against the target rights.
			m_bDomainRight = szRight.startsWith("DOMAIN_");
		}

		public boolean test(Rights domainRights, Rights targetRights)
		{
			if(m_bDomainRight)
			{
				return domainRights.hasRight(m_nRightId);
			}

			return targetRights.hasRight(m_nRightId);
		}

		public String toString()
		{
			return m_szRight;
		}
	}

	private static class NotSubRule implements SubRule
	{
		private SubRule m_srChild;

		private NotSubRule(SubRule srChild)
		{
			m_srChild = srChild;
		}

		public boolean test(Rights domainRights, Rights targetRights)
		{
			return !m_srChild.test(domainRights, targetRights);
		}

		public String toString()
		{
			return "!" + m_srChild.toString();
		}
	}

	private static class AndSubRule implements SubRule
	{
		private SubRule m_srLeft, m_srRight;

		private AndSubRule(SubRule srLeft, SubRule srRight)
		{
			m_srLeft = srLeft;
			m_srRight = srRight;
		}

		public boolean test(Rights domainRights, Rights targetRights)
		{
			// Short-circuits, so the right side is not evaluated once the left side is false.
			return m_srLeft.test(domainRights, targetRights)
					&& m_srRight.test(domainRights, targetRights);
		}

		public String toString()
		{
			return "( " + m_srLeft.toString() + " & " + m_srRight.toString()
					+ " )";
		}
	}

	private static class OrSubRule implements SubRule
	{
		private SubRule m_srLeft, m_srRight;

		private OrSubRule(SubRule srLeft, SubRule srRight)
		{
			m_srLeft = srLeft;
			m_srRight = srRight;
		}

		public boolean test(Rights domainRights, Rights targetRights)
		{
			return m_srLeft.test(domainRights, targetRights)
					|| m_srRight.test(domainRights, targetRights);
		}
		
		public String toString()
		{
	
			// Wraps each binary node in parentheses, so the printed form shows the left-to-right
			// grouping the parser produced.
			return "( " + m_srLeft.toString() + " | " + m_srRight.toString()
			+ " )";
		}
		
	}
}
