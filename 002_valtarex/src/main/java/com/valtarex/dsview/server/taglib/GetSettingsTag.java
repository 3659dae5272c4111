/*
 * Looks up the Settings record for an owner, a target and a name, and exports it.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.db.DbBean;
import com.valtarex.dsview.server.model.Settings;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;

public class GetSettingsTag extends AbstractTagExportVar
{
	private String m_szOwner;
	private String m_szTarget;
	private String m_szName;

	public void setOwner(String szOwner) throws JspException
	{
		m_szOwner = szOwner;
	}

	public void setTarget(String szTarget) throws JspException
	{
		m_szTarget = szTarget;
	}
	
	public void setName(String szName) throws JspException
	{
		m_szName = szName;
	}
	
	public int doEndTag() throws JspException
	{
		try {
			DbBean dbOwner = (DbBean)ELEvaluator.evaluate(m_szOwner, pageContext, DbBean.class);
			DbBean dbTarget = (DbBean)ELEvaluator.evaluate(m_szTarget, pageContext, DbBean.class);
			// Owner defaults to the thread's user and target defaults to the owner, so a tag with
			// neither attribute reads the user's own settings.
			if (dbOwner == null)
				dbOwner = User.getThreadUser();
			if (dbTarget == null)
				dbTarget = dbOwner;
			
			// Only owner and target are EL-evaluated; the name is matched as written. The three
			// values fill the three ? placeholders in order.
			exportVariable(Settings.find("m_lOwnerId = ? AND m_lTargetId = ? AND m_szName = ?", new Object[] { dbOwner, dbTarget, m_szName }) );
		} catch (Exception e) {
			throw new JspException(e);
		}
		
		return EVAL_PAGE;
	}
}
