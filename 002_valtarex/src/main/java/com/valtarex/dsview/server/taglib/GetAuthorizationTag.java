/*
 * Evaluates a rights rule for a user against a target and exports the Boolean outcome.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.auth.RightsRule;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.ELEvaluator;

import java.util.HashMap;

import javax.servlet.jsp.JspException;

public class GetAuthorizationTag extends AbstractTagExportVar
{
	/**
	 * Static and guarded by its own monitor, shared by every request; parsed rules are cached by text and
	 * never evicted.
	 */
	private static HashMap m_rrCache = new HashMap();
	private String m_szRightsRule;
	private String m_szUser;
	private String m_szTarget;
	
	public void setRightsRule(String szRule) throws JspException
	{
		m_szRightsRule = szRule;
	}

	public void setUser(String szUser) throws JspException
	{
		m_szUser = szUser;
	}

	public void setTarget(String szTarget) throws JspException
	{
		m_szTarget = szTarget;
	}

	public int doEndTag() throws JspException
	{
		String szRule = ELEvaluator.evaluateString(m_szRightsRule, pageContext);
		RightsRule rightsRule;
		// Lookup and insert share one lock because HashMap is not safe for concurrent
		// modification; each distinct rule text is parsed once.
		synchronized (m_rrCache)
		{
			rightsRule = (RightsRule)m_rrCache.get(szRule);
			if (rightsRule == null)
			{
				rightsRule = new RightsRule(szRule);
				m_rrCache.put(szRule, rightsRule);
			}
		}
		
		// A null evaluated user falls back to the thread's current user.
		User user = (User)ELEvaluator.evaluate(m_szUser, pageContext, User.class);
		if (user == null)
			user = User.getThreadUser();
		
		// The target is evaluated as an AuthorizationTarget and passed to RightsRule.test along
		// with the chosen user.
		exportVariable(new Boolean(rightsRule.test(user, (AuthorizationTarget)ELEvaluator.evaluate(m_szTarget, pageContext, AuthorizationTarget.class))));
		
		return EVAL_PAGE;
	}
}
