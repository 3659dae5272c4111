package com.valtarex.dsview.server.util.nmm;

import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.Rights;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.nmm.NmmAddOn;
import com.valtarex.lib.debug.Trace;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class verifies that a user has rights based on a rule.
 * 
 * When constructing a NmmRightsRule, the caller can pass in the 
 * rule string. It will be parsed and stored as a tree
 * of SubRules.
 * 
 *  Calling one of the "test" methods will use the rule tree to test a user's rights against the rule. 
 *  
 *  The grammar for a rule is as follows:
 *   A Rule can be:
 *    a Single NMM Right
 *    not <Rule>
 *    ( <RULES> )
 *   
 *    Where <RULES> can be one of:
 *     <Rule>
 *     <Rule> <CONJUNCTION> <Rule> 
 *     
 *   <CONJUNCTION> can be one of the following:
 *     and
 *     or
 */
public class NmmRightsRule
{
  /** Cache parsed rules per NMM for multiple lookups */
  private static Map m_rulesCache = Collections
      .synchronizedMap(new HashMap());

  /**
   * Root of the parsed rule tree; stays null when the rule string was null or blank, and test()
   * then always passes.
   */
  private SubRule m_srRoot;

  /** cache an empty set of rights, rather then creating a new Right for each test */
  private static final Rights EMPTY_RIGHTS = new Rights();

  /**
   * Constructor
   * @param nmm The NmmAddOn is used to get information about the NMM -- Readonly
   * @param szRule The NMM Rule
   */
  public NmmRightsRule(NmmAddOn nmm, String szRule)
  {
    // The NMM's unique id keys the per-NMM cache, so identical rule text from different NMMs is
    // parsed separately, since rights are resolved per NMM.
    String szNmmId = ((Identity) nmm.getXmlDataObject("identity"))
        .getProperty("uniqueId");

    if (szRule == null || szRule.trim().length() == 0)
      return;

    // The get-then-put is not atomic; two threads may each create a cache for the same NMM and one
    // put wins, which only costs a re-parse.
    Map cache = (Map) m_rulesCache.get(szNmmId);
    if (cache == null)
    {
      cache = Collections.synchronizedMap(new HashMap());
      m_rulesCache.put(szNmmId, cache);
    }

    m_srRoot = getSubRule(nmm, cache, szRule);
  }

  /**
   * Tests the rules against the current user's domain rights
   * @return true if the user passed the rule set
   */
  public boolean test()
  {
    return test(User.getThreadUser());
  }

  /**
   * Tests the rules against a users domain rights
   * @param user the user to test the rules against
   * @return true if the user passed the rule set
   */
  public boolean test(User user)
  {
    return test(user, null);
  }

  /**
   * Tests the rules against the current user as well as against the target passed in.
   * @param target The target to test the user rights against 
   * @return true if the user passed the rule set
   */
  public boolean test(AuthorizationTarget target)
  {
    return test(User.getThreadUser(), target);
  }

  /**
   * Tests the rules against a user as well as against the target passed in.
   * @param user the user to test the rules against
   * @param target The target to test the user rights against 
   * @return true if the user passed the rule set
   */
  public boolean test(User user, AuthorizationTarget target)
  {
    // No rule means no restriction, so an empty rule string grants access.
    if (m_srRoot == null)
      return true;

    // Missing user, missing target or a failed lookup all fall back to an empty rights set, so
    // rights-based subrules fail rather than throw; a "not" subrule over such a right then passes.
    Rights domainRights = EMPTY_RIGHTS;
    Rights targetRights = EMPTY_RIGHTS;

    if (user != null)
    {
      try
      {
        domainRights = user.getDomainRights();
      }
      catch (SQLException sqle)
      {
        Trace.logError("RightsRule:test", "Error Getting User's Domain Rights",
            sqle);
      }

      if (target != null)
      {
        try
        {
          targetRights = user.getTargetRights(target);
        }
        catch (SQLException sqle)
        {
          Trace.logError("RightsRule:test", "Error Getting User's Target Rights",
              sqle);
        }
      }
    }

    // Domain rights and target rights are passed separately; each RightSubRule picks one set based
    // on whether its right is a domain right.
    return m_srRoot.test(domainRights, targetRights);
  }

  /**
   * Gets the subRule from the cache; each nmm has its own cache.
   * If it is not in the cache, the rule will be parsed and added to the cache
   * @param nmm The NmmAddOn -- Read Only
   * @param cache The NMM Rules Cache
   * @param szRule The rule
   * @return A subrule
   */
  private static SubRule getSubRule(NmmAddOn nmm, Map cache, String szRule)
  {
    // Parsed trees are shared between NmmRightsRule instances, which works because SubRule objects
    // hold no mutable state after construction.
    SubRule sr = (SubRule) cache.get(szRule);

    if (sr == null)
    {
      // Delimiters are returned as tokens so "(a or b)" splits into "(", "a", "or", "b", ")";
      // whitespace tokens are skipped by the parser.
      sr = parseSubRule(nmm, new StringTokenizer(szRule, " \t()", true));
      cache.put(szRule, sr);
    }

    return sr;
  }

  /**
   * Parses a rule into a tree of rules.
   * @param nmm The NmmAddOn -- Read Only
   * @param stringTokenizer The tokens for this rule.
   * @return The root of the parsed rule tree, or null if there were no rights
   */
  private static SubRule parseSubRule(NmmAddOn nmm, StringTokenizer stringTokenizer)
  {
    // Recursive descent: "(" recurses and ")" returns the group, so both calls share one tokenizer
    // position. Operators bind left to right with no precedence: "a or b and c" parses as ((a or
    // b) and c).
    SubRule sr = null;
    SubRule curSubRule = null;
    // Records the pending conjunction; it only matters while bLastTokenWasOp is true.
    boolean bShouldOr = true;
    boolean bShouldNot = false;
    String szToken;
    boolean bLastTokenWasOp = false;

    while (stringTokenizer.hasMoreTokens())
    {
      szToken = stringTokenizer.nextToken().trim();

      if (szToken.trim().length() == 0)
        continue;

      sr = null;

      if (szToken.equals("and"))
      {
        if (bLastTokenWasOp)
          throw new IllegalArgumentException("Cannot Have Two Operators In a Row");
        if (bShouldNot)
          throw new IllegalArgumentException("Cannot Have Operator Directly After Not");
        if (curSubRule == null)
          throw new IllegalArgumentException("Operator Must Be Between Rights");

        bShouldOr = false;
        bLastTokenWasOp = true;
      }
      else if (szToken.equals("or"))
      {
        if (bLastTokenWasOp)
          throw new IllegalArgumentException("Cannot Have Two Operators In a Row");
        if (bShouldNot)
          throw new IllegalArgumentException("Cannot Have Operator Directly After Not");
        if (curSubRule == null)
          throw new IllegalArgumentException("Operator Must Be Between Rights");

        bShouldOr = true;
        bLastTokenWasOp = true;
      }
      else if (szToken.equals("not"))
      {
        // "not" is allowed at the start or after an operator, e.g. "a and not b", but not straight
        // after a right as in "a not b".
        if (curSubRule != null && !bLastTokenWasOp)
          throw new IllegalArgumentException(
              "Not Unary Operator Must Not Directly Follow Right");
        if (bShouldNot)
          throw new IllegalArgumentException(
              "Cannot Have Not Directly After Not Unary Operator");

        bShouldNot = true;
      }
      else if (szToken.equals(")"))
      {
        // Closes the current group. An unmatched ")" at top level simply ends parsing, and a
        // missing ")" is accepted at end of input.
        return curSubRule;
      }
      else if (szToken.equals("("))
      {
        // An empty group "()" yields null, which is ignored below as if the group were absent.
        sr = parseSubRule(nmm, stringTokenizer);
      }
      else if (curSubRule != null && !bLastTokenWasOp)
      {
        throw new IllegalArgumentException(
            "Right Cannot Directly Follow Right With No Operator Between Them");
      }
      else
        sr = new RightSubRule(nmm, szToken);

      // "not" applies only to the single next operand, either a right or a whole parenthesised
      // group.
      if (bShouldNot && sr != null)
      {
        sr = new NotSubRule(sr);
        bShouldNot = false;
      }

      if (sr != null)
      {
        if (curSubRule == null)
        {
          curSubRule = sr;
        }
        else if (bLastTokenWasOp)
        {
          if (bShouldOr)
            curSubRule = new OrSubRule(curSubRule, sr);
          else
            curSubRule = new AndSubRule(curSubRule, sr);

          bLastTokenWasOp = false;
        }
        else
          throw new IllegalArgumentException(
              "Could Not Parse Rule. Missing Operator Between SubRules");
      }
    }

    // Returns null for input with only whitespace or empty groups. A trailing operator or "not",
    // as in "a and", is silently dropped.
    return curSubRule;
  }

  /**
   * Simple Interface to hold different types of sub rules, SubRule objects will be constructed while parsing the rule
   *
   */
  private static interface SubRule
  {
    /**
     * Test a set of domain rights and target rights against this SubRule
     * @param domainRights Domain Rights
     * @param targetRights Target Rights
     * @return True if the user rights passed this subrule
     */
    public boolean test(Rights domainRights, Rights targetRights);
  }

  /**
   * A simple Right Rule, this rule will test if the user has a singe right
   *
   */
  private static class RightSubRule implements SubRule
  {
    private int m_nRightId;
    private String m_szRight;
    private boolean m_bDomainRight;

    private RightSubRule(NmmAddOn nmm, String szRight)
    {
      // The right name is resolved when the rule is parsed, so unknown names fail at construction
      // and not while testing.
      NmmRight nmmRight = NmmRight.getInstance(nmm, szRight);
      m_nRightId = nmmRight.getDSViewRightId();
      m_bDomainRight = nmmRight.isDomainRight();
      m_szRight = szRight;
    }

    public boolean test(Rights domainRights, Rights targetRights)
    {
      // Each right checks exactly one of the two sets; a target right is never satisfied by a
      // domain right of the same id.
      if (m_bDomainRight)
        return domainRights.hasRight(m_nRightId);
      else
        return targetRights.hasRight(m_nRightId);
    }

    public String toString()
    {
      return m_szRight;
    }

  }

  /**
   * Tests a subrule, but requires that the rule fails, 
   * if the child rule passes the Not test will fail
   */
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

  /**
   * Tests the Left subrule and the right subrule, 
   * only passses if both left and right subrules pass
   */
  private static class AndSubRule implements SubRule
  {
    private SubRule m_srLeft;
    private SubRule m_srRight;

    private AndSubRule(SubRule srLeft, SubRule srRight)
    {
      m_srLeft = srLeft;
      m_srRight = srRight;
    }

    public boolean test(Rights domainRights, Rights targetRights)
    {
      // Short-circuits, so the right side is not evaluated once the left fails.
      return m_srLeft.test(domainRights, targetRights)
          && m_srRight.test(domainRights, targetRights);
    }

    public String toString()
    {
      return "( " + m_srLeft.toString() + " & " + m_srRight.toString() + " )";
    }
  }

  /**
   * Defines the 'or' relationship between two subrules
   */
  private static class OrSubRule implements SubRule
  {
    private SubRule m_srLeft;
    private SubRule m_srRight;

    private OrSubRule(SubRule srLeft, SubRule srRight)
    {
      m_srLeft = srLeft;
      m_srRight = srRight;
    }

    public boolean test(Rights domainRights, Rights targetRights)
    {
      // Short-circuits, so the right side is not evaluated once the left passes.
      return m_srLeft.test(domainRights, targetRights)
          || m_srRight.test(domainRights, targetRights);
    }

    public String toString()
    {
      return "( " + m_srLeft.toString() + " | " + m_srRight.toString() + " )";
    }
  }
}
