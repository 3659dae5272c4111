/*
 * Exposes audit log counts and the current user's audit right to a summary fragment. The tag is
 * published as "auditLogSummaryControl" only while the include runs, and the previous value is
 * restored afterward. Each count getter queries AuditLogService with its own fixed code on every
 * call, so nothing is cached between getters.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.model.User;
import com.valtarex.dsview.server.service.audit.AuditLogService;

import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class AuditLogSummaryTag extends AbstractControlTag
{
    /**
     * A zero count returns null instead of "0" so the fragment can test for absence; a count of 5
     * yields "5".
     */
    public String getNonCritical()
    {
        long lCount = AuditLogService.getCount(8);

        if (lCount == 0)
            return null;

        return "" + lCount;
    }

    public String getCritical()
    {
        long lCount = AuditLogService.getCount(16);

        if (lCount == 0)
            return null;

        return "" + lCount;
    }

    public String getNonRecoverable()
    {
        long lCount = AuditLogService.getCount(32);

        if (lCount == 0)
            return null;

        return "" + lCount;
    }

    /**
     * True only when the thread user's domain rights include right 11; an SQLException while
     * reading them counts as not having it.
     */
    public boolean getAuditor()
    {
        try
        {
            if (!User.getThreadUser().getDomainRights().hasRight(11))
                return false;

            return true;
        }
        catch (SQLException sqle)
        {
            return false;
        }
    }

    @Override
    public int doEndTag() throws JspException
    {
        // Saved before overwriting so nested or repeated summaries get the outer value back in the
        // finally block.
        Object previousSummary = pageContext.getAttribute("auditLogSummaryControl",
            PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("auditLogSummaryControl", this,
            PageContext.REQUEST_SCOPE);

        try
        {
            inlineInclude("taglib.control.auditlogsummary");
        }
        catch (Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if (previousSummary == null)
                pageContext.removeAttribute("auditLogSummaryControl",
                    PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("auditLogSummaryControl",
                    previousSummary, PageContext.REQUEST_SCOPE);
        }

        return EVAL_PAGE;
    }
}
