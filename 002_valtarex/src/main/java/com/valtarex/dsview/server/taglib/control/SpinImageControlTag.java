/*
 * Renders an image whose file name carries the control's current number, by publishing itself
 * under the request attribute spinImageControl while the taglib.control.spinimage content is
 * included. The getters evaluate the string attributes as expressions each time they are called.
 * The value comes from the value attribute or, when that is empty, from the form bean's property.
 */
package com.valtarex.dsview.server.taglib.control;

import com.valtarex.dsview.server.util.ELEvaluator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.BeanUtils;

public class SpinImageControlTag extends AbstractControlTag
{
	private String m_szProperty;
	private String m_szValue = "";
	private String m_szHeight = "0";
	private String m_szWidth = "";
	private String m_szBaseImgName = "";
	private String m_szMin = "0";
	private String m_szMax = "100";
	private String m_szAlt = "";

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
		// Each run of parentheses becomes one underscore before evaluation, so item(3) gives
		// item_3_.
		szSpinId = szSpinId.replaceAll("[()]+", "_");
		return ELEvaluator.evaluateString(szSpinId, pageContext);
	}

	public void setValue(String szValue) throws JspException
	{
		m_szValue = szValue;
	}

	public int getValueInt() throws JspException
	{
		// An empty value means the number is taken from the form bean found under the Struts bean
		// key; any failure there falls through to evaluating the empty value.
		if (m_szValue.length() == 0)
		{
			try
			{
				Object bean = pageContext.findAttribute(org.apache.struts.taglib.html.Constants.BEAN_KEY);
				// The EL-evaluated property path from getProperty is used here, and the bean value
				// is read as a plain number.
				return Integer.parseInt(BeanUtils.getProperty(bean, getProperty()).trim());
			}
			catch (Exception ex)
			{
			}
		}
		return ELEvaluator.evaluateInt(m_szValue, pageContext);
	}

	public void setBaseImgName(String szBaseImgName)
	{
		m_szBaseImgName = szBaseImgName;
	}

	public String getBaseImgName()
	{
		return m_szBaseImgName;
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

	public String getSrc() throws JspException
	{
		// Every match of the pattern in the base name is replaced with the value in decimal.
		return m_szBaseImgName.replaceAll("\\u007b0\\u007d", "" + getValueInt());
	}

	public void setAlt(String szAlt)
	{
		m_szAlt = szAlt;
	}

	public String getAlt() throws JspException
	{
		return ELEvaluator.evaluateString(m_szAlt, pageContext);
	}

	public void setHeight(String szHeight) throws JspException
	{
		m_szHeight = szHeight;
	}

	public int getHeightInt() throws JspException
	{
		return ELEvaluator.evaluateInt(m_szHeight, pageContext);
	}

	public void setWidth(String szWidth) throws JspException
	{
		m_szWidth = szWidth;
	}

	public int getWidthInt() throws JspException
	{
		return ELEvaluator.evaluateInt(m_szWidth, pageContext);
	}

	public int doEndTag() throws JspException
	{
		Object previousValue = pageContext.getAttribute("spinImageControl", PageContext.REQUEST_SCOPE);
		// The previous attribute is kept and put back, or removed if there was none, in the
		// finally block so nested or later controls are not left with this one.
		pageContext.setAttribute("spinImageControl", this, PageContext.REQUEST_SCOPE);
		try
		{
			inlineInclude("taglib.control.spinimage");
		}
		catch (Exception ex)
		{
			throw new JspException(ex);
		}
		finally
		{
			if (previousValue == null)
			{
				pageContext.removeAttribute("spinImageControl", PageContext.REQUEST_SCOPE);
			}
			else
			{
				pageContext.setAttribute("spinImageControl", previousValue, PageContext.REQUEST_SCOPE);
			}
		}

		return EVAL_PAGE;
	}

}
