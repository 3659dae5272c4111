/*
 * One wizard page whose navigations are read from an XML page node. Each "nav" child, keyed by its
 * name attribute, holds an ordered list of "dest" children. Each dest has a page name and an
 * optional EL condition in its "if" attribute, evaluated against the form's values. navigate
 * returns the first dest of the requested nav whose condition holds. getButtons builds a button
 * bitmask from which navs have usable destinations. init(Node) fills the nav map, so it must run
 * before these calls.
 */
package com.valtarex.dsview.server.action;

import com.valtarex.dsview.server.util.ELEvaluator;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WizardPage
{
	/**
	 * Each button is a separate bit so flags combine with |. For example, BUTTONS_INTERIOR is
	 * 1|2|8 = 11 and BUTTONS_WELCOME is 2|8 = 10.
	 */
	public static final int BUTTON_BACK = 1;
	public static final int BUTTON_NEXT = 2;
	public static final int BUTTON_FINISH = 4;
	public static final int BUTTON_CANCEL = 8;
	public static final int BUTTONS_WELCOME = BUTTON_NEXT | BUTTON_CANCEL;
	public static final int BUTTONS_INTERIOR = BUTTON_BACK | BUTTON_NEXT | BUTTON_CANCEL;
	public static final int BUTTONS_COMPLETE = BUTTON_FINISH ;

	public static String NAV_NEXT = "next";
	public static String NAV_BACK = "back";

	private HashMap m_hmNavs = new HashMap();

	private boolean m_bActionPresent = false;

	private Boolean disableBackButton = Boolean.FALSE;

	public WizardPage()
	{
		try
		{
			// getDeclaredMethod looks only at the runtime class itself. The flag is therefore set
			// only when that exact class declares action(). A page whose action() is inherited
			// from an intermediate class throws here and leaves the flag false, as does WizardPage
			// itself through the class check.
			Method method = getClass().getDeclaredMethod(
					"action",
					new Class[] { HttpServletRequest.class, WizardActionForm.class,ActionErrors.class });

			if (!method.getDeclaringClass().equals(WizardPage.class))
			{
				m_bActionPresent = true;
			}
		}
		catch (Exception e)
		{
			// if this throws an exception it likely means that the action()
			// method doesn't exist in this class
		}
	}

	public Set getRawFields() {
		return new HashSet();
	}

	/**
	 * This is re-read on every call. The attribute must be a Boolean when present, and when absent
	 * the back button is allowed again.
	 */
	public void init(HttpServletRequest request, WizardActionForm waf, ActionErrors errors) {
		Object objDisableButton = request.getAttribute("disableBackButton");
		if (objDisableButton != null){
			disableBackButton = (Boolean) objDisableButton;
		}
		else
		{
			disableBackButton = Boolean.valueOf("false");
		}
	}

	/**
	 * Returns null when the nav name is unknown or when none of its destinations qualifies.
	 */
	public String navigate(String szNav, HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
	{
		Navigation nav = (Navigation) m_hmNavs.get(szNav);
		if (nav != null)
		{
			return nav.getDestination(waf);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Builds a debug listing with one line per nav, in the form "name === dest1; *dest2;". A star
	 * marks each destination whose condition currently holds.
	 */
	private String printHmNavs(WizardActionForm waf)
	{
		String s1 = "";
		Set set1 = m_hmNavs.keySet();
		Iterator itS1 = set1.iterator();
		while (itS1.hasNext())
		{
			Object obj2 = itS1.next();
			s1 += (String) obj2 + " === ";
			Object obj1 = m_hmNavs.get(obj2);
			Navigation nav = (Navigation) obj1;
			if (obj1 != null)
			{
				if (obj1 instanceof Navigation)
				{
					s1 += nav.getDestinations(waf);
				}
				else
				{
					s1 += (obj1.toString());
				}
			}
			else
			{
				s1 += "<null>";
			}
			s1 += "\n";
		}
		return s1;
	}
	
	public void validate(String szNav, HttpServletRequest request,
			WizardActionForm waf, ActionErrors errors)
	{
		
	}

	public String action(HttpServletRequest request, WizardActionForm waf, ActionErrors errors)
	{
		return null;
	}
	
	/**
	 * A nav counts only if it has a destination not named welcome, so a back nav that leads only
	 * to welcome is treated as absent.
	 */
	private boolean hasNav(String szDir)
	{
		Navigation nav = (Navigation) m_hmNavs.get(szDir);

		if (nav != null)
		{
			return nav.hasDestination();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Get the buttons to show for this page.
	 * 
	 * @param waf
	 */
	public int getButtons(WizardActionForm waf)
	{
		// For example, a page with no own action() and only a back nav whose condition holds gives
		// Finish|Back = 4|1 = 5. A page with only a next nav gives 10. A page with both next and
		// back gives 11. Because the first test uses hasNav(NAV_BACK), disabling the back button
		// does not stop a back-only page being treated as the final page.
		boolean bNext = hasNav(NAV_NEXT), bBack = hasNav(NAV_BACK);
		// disableBackButton is set by init(request, ...) and starts as FALSE.
		if(disableBackButton)
		{
			bBack = Boolean.valueOf("false");
		}
		if (!m_bActionPresent && !bNext
			&& (hasNav(NAV_BACK) && m_hmNavs.size() == 1 || m_hmNavs.size() == 0))
		{
			boolean bBackEnabled = false;
			Navigation navBack = (Navigation)m_hmNavs.get(NAV_BACK);
			if (null != navBack && bBack && navBack.eval(waf))
				bBackEnabled = true;
			return BUTTON_FINISH | (bBackEnabled ? BUTTON_BACK : 0);
		}
		else if (bNext && !bBack)
		{
			return BUTTONS_WELCOME;
		}
		else
		{
			return (bNext ? BUTTON_NEXT : 0) | (bBack ? BUTTON_BACK : 0)
					| BUTTON_CANCEL;
		}
	}

	/**
	 * Initialize the wizard page's navigations from its page node.
	 * 
	 * @param nodePage
	 */
	final void init(Node nodePage)
	{
		// Only direct child elements named nav are read. Two navs with the same name leave only
		// the later one in the map.
		NodeList nodelistNavs = nodePage.getChildNodes();
		for (int n = 0; n < nodelistNavs.getLength(); n++)
		{
			Node nodeNav = nodelistNavs.item(n);
			if (nodeNav instanceof Element && ((Element) nodeNav).getTagName().equals("nav"))
			{
				m_hmNavs.put(((Element) nodeNav).getAttribute("name"), new Navigation(nodeNav));
			}
		}
	}

	private class Navigation
	{
		private LinkedList m_listDests = new LinkedList();

		private Navigation(Node nNav)
		{
			NodeList nodelistDests = nNav.getChildNodes();

			for (int n = 0; n < nodelistDests.getLength(); n++)
			{
				Node nodeDest = nodelistDests.item(n);
				if (nodeDest instanceof Element && ((Element) nodeDest).getTagName().equals("dest"))
				{
					m_listDests.add(new Destination((Element) nodeDest));
				}
			}
		}

		/**
		 * ignoreWelcomePages returns true, so destinations named welcome never count here.
		 */
		private boolean hasDestination()
		{
			Iterator iter = m_listDests.iterator();
			while (iter.hasNext())
			{
				Destination dest = (Destination) iter.next();
				// if the destination is not welcome enable it as usual, if it
				// is welcome make sure we should not ignore welcome pages
				if (!dest.getName().equals("welcome") || !ignoreWelcomePages())
				{
					return true;
				}
			}
			return false;
		}

		/**
		 * Unlike hasDestination, this also counts welcome destinations. It is true if any
		 * condition holds.
		 */
		private boolean eval(WizardActionForm waf)
		{
			Iterator iter = m_listDests.iterator();
			while (iter.hasNext())
			{
				Destination dest = (Destination) iter.next();
				if (dest.eval(waf))
					return true;
			}
			return false;
		}

		/**
		 * Destinations are tried in document order. The first one not named welcome whose
		 * condition holds wins.
		 */
		private String getDestination(WizardActionForm waf)
		{
			Iterator iter = m_listDests.iterator();
			while (iter.hasNext())
			{
				Destination dest = (Destination) iter.next();
				if (!dest.getName().equals("welcome") || !ignoreWelcomePages())
				{
					if (dest.eval(waf))
						return dest.getName();
				}
			}
			return null;
		}

		public String getDestinations(WizardActionForm waf)
		{
			String s1 = "";
			Iterator iter = m_listDests.iterator();
			while (iter.hasNext())
			{
				Destination dest = (Destination) iter.next();
				if (dest.eval(waf))
					s1 += "*";
				s1 += (dest.getName() + "; ");
			}
			return s1.trim();
		}
	}

	private boolean ignoreWelcomePages()
	{
		return true;
	}

	private class Destination
	{
		private String m_szName;

		private String m_szELIf;

		private Destination(Element eDest)
		{
			m_szName = eDest.getAttribute("name");
			// DOM returns an empty string for a missing attribute, so a dest without "if" is
			// unconditional.
			m_szELIf = eDest.getAttribute("if");
		}

		private String getName()
		{
			return m_szName;
		}

		private boolean eval(WizardActionForm waf)
		{
			// An empty condition always passes. Otherwise the EL expression is evaluated against
			// the form's map of values.
			if (m_szELIf.length() > 0)
			{
				return ELEvaluator.evaluateBoolean(m_szELIf, waf.getMap(), true);
			}
			else
			{
				return true;
			}
		}
	}
}
