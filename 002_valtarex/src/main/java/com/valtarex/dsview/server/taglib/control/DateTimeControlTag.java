/*
 * Renders a date/time picker fragment that reads this tag through the "dateTimeControl" request
 * attribute during the include. The value is milliseconds since the epoch, taken from the value
 * attribute or else from the named property of the Struts form bean. A value of zero is replaced
 * by the current time. The current-value getters split that instant into date, hour, minute and
 * AM/PM text with CalendarHelper, in UTC or in the zone DSViewI18n supplies, depending on useUTC.
 * Other getters give locale-specific option lists, and subclasses override the visibility methods
 * to hide the date or time part.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.CalendarHelper;
import com.valtarex.dsview.server.util.DSViewI18n;
import com.valtarex.dsview.server.util.ELEvaluator;
import com.valtarex.lib.debug.Trace;

import java.util.TimeZone;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

public class DateTimeControlTag extends AbstractControlTag
{
    private String m_szProperty;
    private String m_szValue = "";
    protected String m_szDisabled = "false";
	/**
	 * The default is an expression, not a plain literal, and is evaluated like a user-supplied
	 * value.
	 */
	protected String m_szUseUTC = "${false}";

    public void setProperty(String szProperty)
    {
        m_szProperty = szProperty;
    }

    public String getProperty() throws JspException
    {
        return ELEvaluator.evaluateString(m_szProperty, pageContext);
    }

    public void setValue(String szValue)
    {
        m_szValue = szValue;
    }
	
	public void setUseUTC(String szUseUTC)
	{
		m_szUseUTC = szUseUTC;
	}
	
	/**
	 * It is evaluated on every call, so each formatting getter uses the current value of a runtime
	 * useUTC expression.
	 */
	public boolean isUsingUTC() throws JspException
	{
		return ELEvaluator.evaluateBoolean(m_szUseUTC, pageContext, false);
	}

    public long getValueLong() throws JspException
    {
        // The bean is read only when no value attribute was given. The parsed result is stored in
        // m_szValue, so later calls skip the lookup. A blank property leaves m_szValue empty.
        if(m_szValue == null || m_szValue.length() == 0)
        {
            try
            {
                Object bean = pageContext
                    .findAttribute("org.apache.struts.taglib.html.BEAN");

                // The bean value is read as a plain number, never evaluated as an expression.
                String szBeanValue = BeanUtils.getProperty(bean, m_szProperty);
                if (szBeanValue != null && szBeanValue.trim().length() > 0)
                    m_szValue = String.valueOf(Long.parseLong(szBeanValue.trim()));
            }
            catch (Exception ex)
            {
                Trace.logError("DateTimeControlTag:getLongValue", "Error", ex);
            }
        }

        long lValue = ELEvaluator.evaluateLong(m_szValue, pageContext);

        // Zero counts as unset. Storing the substituted time through setValue fixes the instant,
        // so the date, hour, minute and marker getters called during the same rendering all agree
        // instead of each reading a later clock.
        if (lValue == 0L)
        {
            lValue = System.currentTimeMillis();
            setValue("" + lValue);
        }

        return lValue;
    }

    /**
     * Each run of non-word characters becomes one underscore before evaluation, so property
     * "form.start-date" gives the id "form_start_date".
     */
    public String getControlID() throws JspException
    {
        String szId = m_szProperty;

        szId = szId.replaceAll("[^\\w]+", "_");

        return ELEvaluator.evaluateString(szId, pageContext);
    }

    /**
     * Each current-value getter calls getValueLong, so whichever runs first triggers the bean
     * lookup and any zero-to-now substitution.
     */
    public String getCurrentDateValue() throws JspException
    {
        return CalendarHelper.getDate(getValueLong(),
            DSViewI18n.getLocale(),
			isUsingUTC() ? TimeZone.getTimeZone("UTC") : DSViewI18n.getTimeZone());
    }

    public String[] getHourValues() throws JspException
    {
        return CalendarHelper.getHourValues(DSViewI18n.getLocale());
    }

    public String getCurrentHourValue() throws JspException
    {
        return CalendarHelper.getHour(getValueLong(),
            DSViewI18n.getLocale(),
			isUsingUTC() ? TimeZone.getTimeZone("UTC") : DSViewI18n.getTimeZone());
    }

    public String getTimeSeparator() throws JspException
    {
        return CalendarHelper.getTimeSeparator(DSViewI18n.getLocale());
    }

    public String[] getMinuteValues() throws JspException
    {
        return CalendarHelper.getMinuteValues(DSViewI18n.getLocale());
    }

    public String getCurrentMinuteValue() throws JspException
    {
        return CalendarHelper.getMinute(getValueLong(),
            DSViewI18n.getLocale(),
			isUsingUTC() ? TimeZone.getTimeZone("UTC") : DSViewI18n.getTimeZone());
    }

    public String[] getAmPmMarkerValues() throws JspException
    {
        return CalendarHelper.getAmPmMarkerValues(DSViewI18n.getLocale());
    }

    public boolean isAmPmMarkerVisible() throws JspException
    {
        return CalendarHelper.isAmPmMarkerVisible(DSViewI18n.getLocale());
    }

    public boolean isAmPmMarkerFirst() throws JspException
    {
        return CalendarHelper.isAmPmMarkerFirst(DSViewI18n.getLocale());
    }

    public String getCurrentAmPmMarkerValue() throws JspException
    {
        return CalendarHelper.getAmPmMarker(getValueLong(),
            DSViewI18n.getLocale(),
			isUsingUTC() ? TimeZone.getTimeZone("UTC") : DSViewI18n.getTimeZone());
    }

    /**
     * Both parts are shown by default; DateControlTag overrides isTimeVisible to hide the time.
     */
    public boolean isDateVisible()
    {
        return true;
    }

    public boolean isTimeVisible()
    {
        return true;
    }

    public void setDisabled(String szDisabled) throws JspException
    {
        m_szDisabled = szDisabled;
    }

    /**
     * Only an evaluated "true" or "disabled" disables the control.
     */
    public boolean isEnabled() throws JspException
    {
        String szValue = ELEvaluator.evaluateString(m_szDisabled, pageContext);

        return !szValue.equals("true") && !szValue.equals("disabled");
    }

    @Override
    public int doEndTag() throws JspException
    {
        // Saved so the finally block can restore an outer control's attribute, or remove the
        // attribute if none was set.
        Object previousControl = pageContext.getAttribute("dateTimeControl",
            PageContext.REQUEST_SCOPE);
        pageContext.setAttribute("dateTimeControl", this,
            PageContext.REQUEST_SCOPE);

        try
        {
            inlineInclude("taglib.control.datetimecontrol");
        }
        catch(Exception ex)
        {
            throw new JspException(ex);
        }
        finally
        {
            if(previousControl == null)
                pageContext.removeAttribute("dateTimeControl",
                    PageContext.REQUEST_SCOPE);
            else
                pageContext.setAttribute("dateTimeControl", previousControl,
                    PageContext.REQUEST_SCOPE);
        }

        return EVAL_PAGE;
    }
}
