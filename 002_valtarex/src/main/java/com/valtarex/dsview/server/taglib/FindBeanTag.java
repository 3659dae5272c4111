/*
 * Resolves one model object by reflection on the bean class's static find methods, either by where
 * clause and parameters or by numeric oid. It then applies the same rights filter as
 * AbstractTagGetDbBean.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;

public class FindBeanTag extends AbstractModelTag
{
	private String m_szOid;
	
	public void setOid(String szOid) throws JspException
	{
		m_szOid = szOid;
	}

	protected Object execute() throws JspException
	{
		try {
			Class cl = getBeanClass();
			Object obj = null;
			// Without an oid, calls find(String, Object) with getWhere and getParams, each null
			// when empty; invoking with a null receiver requires find to be static.
			if (m_szOid == null)
				obj = cl.getMethod("find", new Class[] {String.class, Object.class}).invoke(null, new Object[] {getWhere(), getParams()});
			else
				obj = cl.getMethod("find", new Class[] {Long.TYPE}).invoke(null, new Object[] { new Long(ELEvaluator.evaluateLong(m_szOid, pageContext)) });

			if (obj instanceof AuthorizationTarget && !(obj instanceof UnitGroup))
			{
				if (!User.getThreadUser().getTargetRights((AuthorizationTarget)obj).hasAnyRight())
					obj = null;
			}
			
			return obj;
		} catch (Exception e) {
			throw new JspException(e);
		}
	}
}
