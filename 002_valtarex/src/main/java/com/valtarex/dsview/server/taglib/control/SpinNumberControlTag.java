/*
 * Renders a numeric spin field by publishing itself under the request attribute spinNumberControl
 * while the taglib.control.spinnumber content is included. Its getters evaluate the string
 * attributes as expressions on each call. Min defaults to 0, max to 65535 and size to 5.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

public class SpinNumberControlTag extends AbstractControlTag
{
	private String m_szProperty;
	private String m_szValue = "";
	private String m_szMin = "0";
	private String m_szMax = "65535";
	private String m_szSize = "5";
	private String m_szDisabled = "false";

	public void setProperty(String szProperty) throws JspException
	{
		m_szProperty = szProperty;
	}

	public String getProperty() throws JspException
	{
		return ELEvaluator.evaluateString(m_szProperty, pageContext);
	}

	public String getSpinID() throws JspException
	{
		String szSpinId = m_szProperty;
		// Each run of parentheses becomes one underscore, so a(1) gives a_1_.
		szSpinId = szSpinId.replaceAll("[()]+", "_");
		return ELEvaluator.evaluateString(szSpinId, pageContext);
	}

	public void setValue(String szValue) throws JspException
	{
		m_szValue = szValue;
	}

	public int getValueInt() throws JspException
	{
		String szValue = m_szValue;
		// With no value attribute the number is read from the form bean property; any failure
		// there, such as a missing bean or non-numeric text, returns the minimum.
		if (szValue.length() == 0)
		{
			try
			{
				String propertyName = getProperty();
				Object bean = pageContext.findAttribute(org.apache.struts.taglib.html.Constants.BEAN_KEY);
				// The bean value is read on each call and is not kept on the instance, so a
				// reused tag looks up the current bean.
				szValue = BeanUtils.getProperty(bean, propertyName);		
				// The bean value is read as a plain number, never evaluated as an expression.
				return Integer.parseInt(szValue.trim());
			}
			catch (Exception ex)
			{
				return getMinInt();
			}
		}
		// It is possible that the underlying property might not have
		// any value yet.
		try
		{						
			if(szValue == null)
				return getMinInt();
			if(szValue.length() == 0)
				return getMinInt();
			// A given value is evaluated with the minimum passed as the fallback, and a
			// JspException from evaluation also yields the minimum.
			return ELEvaluator.evaluateInt(szValue, pageContext, getMinInt());
		}
		catch (JspException jspe)
		{
			return getMinInt();
		}
	}

	public void setMin(String szMin) throws JspException
	{
		m_szMin = szMin;
	}

	public int getMinInt() throws JspException
	{
		return ELEvaluator.evaluateInt(m_szMin, pageContext);
	}

	public void setMax(String szMax) throws JspException
	{
		m_szMax = szMax;
	}

	public int getMaxInt() throws JspException
	{
		return ELEvaluator.evaluateInt(m_szMax, pageContext);
	}

	public void setSize(String szSize) throws JspException
	{
		m_szSize = szSize;
	}

	public int getSizeInt() throws JspException
	{
		return ELEvaluator.evaluateInt(m_szSize, pageContext);
	}

	public void setDisabled(String szDisabled) throws JspException
	{
		m_szDisabled = szDisabled;
	}

	public boolean isEnabled() throws JspException
	{
		String value = ELEvaluator.evaluateString(m_szDisabled, pageContext);
		// Enabled unless the disabled attribute evaluates to exactly true or disabled; false and
		// any other text leave it enabled.
		return !value.equals("true") && !value.equals("disabled");
	}

	public int doEndTag() throws JspException
	{
		Object previousValue = pageContext.getAttribute("spinNumberControl", PageContext.REQUEST_SCOPE);
		// The previous request attribute is restored, or removed when there was none, in the
		// finally block even when the include fails.
		pageContext.setAttribute("spinNumberControl", this, PageContext.REQUEST_SCOPE);
		try
		{
			inlineInclude("taglib.control.spinnumber");
		}
		catch (Exception ex)
		{
			throw new JspException(ex);
		}
		finally
		{
			if (previousValue == null)
			{
				pageContext.removeAttribute("spinNumberControl", PageContext.REQUEST_SCOPE);
			}
			else
			{
				pageContext.setAttribute("spinNumberControl", previousValue, PageContext.REQUEST_SCOPE);
			}
		}

		return EVAL_PAGE;
	}

}
