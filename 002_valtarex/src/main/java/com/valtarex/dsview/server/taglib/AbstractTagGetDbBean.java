/*
 * Base for tags that load one database object by id through the subclass's getBean and export it,
 * hiding objects the current user has no rights on.
 */
package com.valtarex.dsview.server.taglib;

import com.valtarex.dsview.server.auth.AuthorizationTarget;
import com.valtarex.dsview.server.model.UnitGroup;
import com.valtarex.dsview.server.model.User;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import javax.servlet.jsp.JspException;

import org.apache.taglibs.standard.lang.support.ExpressionEvaluatorManager;

abstract public class AbstractTagGetDbBean extends AbstractTagExportVar
{
	private long itemId;
	
	public final void setItemId(String szItemId) throws JspException
	{
		try {
			// The attribute is EL-evaluated to a Long; any failure, including a null result,
			// becomes JspException.
			Object obj = ExpressionEvaluatorManager.evaluate("itemId", szItemId, Long.class, this, pageContext);
			itemId = ((Long)obj).longValue();
		} catch (Exception e) {
			throw new JspException("Invalid DbUniqueID", e);
		}
	}

	public final int doEndTag() throws JspException
	{
		try {
			Object obj = getBean(itemId);
			
			// Authorization targets other than UnitGroup are exported as null unless the thread's
			// user holds at least one right on them.
			if (obj instanceof AuthorizationTarget && !(obj instanceof UnitGroup))
			{
				if (!User.getThreadUser().getTargetRights((AuthorizationTarget)obj).hasAnyRight())
					obj = null;
			}
			
			exportVariable(obj);
		} catch (ExceptionNoValue e) {
			exportVariable(null);
		} catch (Exception e) {
			throw new JspException(e);
		}

		return super.doEndTag();
	}
	
	abstract protected Object getBean(long lDbUniqueID) throws Exception;
}
