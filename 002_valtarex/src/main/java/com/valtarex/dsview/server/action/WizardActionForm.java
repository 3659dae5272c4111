/*
 * Dynamic form that carries a wizard's state across requests. That state is the current page name,
 * which starts at welcome, plus the wizard action and wizard name used to look up pages, and the
 * errors to display. initialize resets all of this and clears the form's values. getPage asks the
 * stored wizard action for the named page, so initialize must run before getPage. Both validate
 * overloads return null, so Struts-driven validation reports nothing for this form.
 */
package com.valtarex.dsview.server.action;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

public class WizardActionForm extends DynaActionForm
{
	private String m_szPage = "welcome";

	private AbstractWizardAction m_wa;

	private String m_szWizardName;

	private ActionErrors m_ae = new ActionErrors();

	private boolean m_bInitialized = false;

	public String toString()
	{
		return "WizardActionForm: Current Page: " + m_szPage;
	}

	public final void setPageName(String szPage)
	{
		m_szPage = szPage;
	}

	final boolean isInitialized()
	{
		return m_bInitialized;
	}

	final void initialize(ActionMapping mapping, AbstractWizardAction wa)
	{
		m_szWizardName = mapping.getAttribute();
		m_wa = wa;
		m_ae = new ActionErrors();
		m_szPage = "welcome";
		getMap().clear();
		m_bInitialized = true;
		super.initialize(mapping);
	}

	public final String getPageName()
	{
		return m_szPage;
	}

	public final WizardPage getPage()
	{
		return getPage(m_szPage);
	}

	public final WizardPage getPage(String szPageName)
	{
		return m_wa.getWizardPage(m_szWizardName, szPageName);
	}

	public final ActionErrors validate(ActionMapping mapping,
			ServletRequest request)
	{
		return null;
	}
	
	/**
	 * Do nothing. Validation is not performed by this form.
	 */
	public final ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request)
	{
		return null;
	}

	public final void setActionErrors(ActionErrors ae)
	{
		m_ae = ae;
	}

	public final ActionErrors getActionErrors()
	{
		return m_ae;
	}
}
