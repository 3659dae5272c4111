package com.valtarex.dsview.server.util;

import com.valtarex.dsview.server.db.DbBean;

import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.taglibs.standard.lang.jstl.ELException;
import org.apache.taglibs.standard.lang.jstl.JSTLVariableResolver;
import org.apache.taglibs.standard.lang.jstl.VariableResolver;

/**
 * Evaluate an EL Expression, returns the expression in the given type
 */
public class ELEvaluator
{

	/**
	 * Disable creation of these items
	 */
	private ELEvaluator()
	{
	}

	/**
	 * Evaluate an expression and return as an object
	 */
	public static Object evaluate(String szExpressionString, PageContext pContext, Class cType) throws JspException
	{
		// A null expression returns null without evaluating anything, so the typed wrappers below
		// return their defaults.
		if (szExpressionString == null)
		{
	    return null;
		}
		try
		{
  		// The two trailing nulls are the function mapper and default prefix arguments of the JSTL
  		// evaluator; with them null, expressions cannot call EL functions.
  		return m_elJspEvaluator.evaluate(szExpressionString, pContext, cType, null, null);
		}
		catch (ELException ele)
		{
			throw new JspException("Could Not Evaluate " + szExpressionString, ele);
		}
	}
	
	// Wrapper methods to provide type safety

	/**
	 * Evaluate an expression and return as an object
	 */
	public static Object evaluate(String szExpressionString, PageContext pContext) throws JspException
	{
		// Because cType is a Class, this call selects the Class overload, not the Object-default
		// overload below.
		return evaluate(szExpressionString, pContext, Object.class);
	}

	/**
	 * Evaluate an expression return as an object, defaulting to default if null
	 */
	public static Object evaluate(String szExpressionString, PageContext pContext, Object oDefault) throws JspException
	{
		// Passing Object.class selects the typed overload; passing any other Object would recurse
		// into this method.
		Object o = evaluate(szExpressionString, pContext, Object.class);
		if (o == null)
		{
			return oDefault;
		}
		return o;
	}

	/**
	 * Evaluate an expression return as a String
	 */
	public static String evaluateString(String szExpressionString, PageContext pContext) throws JspException
	{
		return evaluateString(szExpressionString, pContext, null);
	}

	/**
	 * Evaluate an expression return as a String, defaulting to default if null
	 */
	public static String evaluateString(String szExpressionString, PageContext pContext, String szDefault) throws JspException
	{
		String szResult = (String)evaluate(szExpressionString, pContext, String.class);
		if (szResult == null)
		{
			return szDefault;
		}
		return szResult;
	}

	/**
	 * Evaluate an expression return as an int
	 */
	public static int evaluateInt(String szExpressionString, PageContext pContext) throws JspException
	{
		return evaluateInt(szExpressionString, pContext, 0);
	}

	/**
	 * Evaluate an expression return as an int, defaulting to default if null
	 */
	public static int evaluateInt(String szExpressionString, PageContext pContext, int nDefault) throws JspException
	{
		// The evaluator is asked for Integer, so the cast matches what it returns; a null result
		// gives the default, 0 from the shorter overload.
		Integer n = (Integer)evaluate(szExpressionString, pContext, Integer.class);
		if (n == null)
		{
			return nDefault;
		}
		return n.intValue();
	}

 

	/**
	 * Evaluate an expression return as a long
	 */
	public static long evaluateLong(String szExpressionString, PageContext pContext) throws JspException
	{
		// The int literal 0 widens to long and selects the long-default overload.
		return evaluateLong(szExpressionString, pContext, 0);
	}

	/**
	 * Evaluate an expression return as a long, defaulting to default if null
	 */
	public static long evaluateLong(String szExpressionString, PageContext pContext, long lDefault) throws JspException
	{
		Long l = (Long)evaluate(szExpressionString, pContext, Long.class);
		if (l == null)
		{
			return lDefault;
		}
		return l.longValue();
	}

	/**
	 * Evaluate an expression return as a DbBean
	 */
	public static DbBean evaluateDbBean(String szExpressionString, PageContext pContext) throws JspException
	{
		return evaluateDbBean(szExpressionString, pContext, null);
	}

	/**
	 * Evaluate an expression return as a DbBean, defaulting to default if null
	 */
	public static DbBean evaluateDbBean(String szExpressionString, PageContext pContext, DbBean dbDefault) throws JspException
	{
		DbBean db = (DbBean)evaluate(szExpressionString, pContext, DbBean.class);
		if (db == null)
		{
			return dbDefault;
		}
		return db;
	}

	/**
	 * Evaluate an expression return as a boolean, defaulting to false
	 */
	public static boolean evaluateBoolean(String szExpressionString, PageContext pContext) throws JspException
	{
		return evaluateBoolean(szExpressionString, pContext, false);
	}

	/**
	 * Evaluate an expression return as a boolean, defaulting to default if null
	 */
	public static boolean evaluateBoolean(String szExpressionString, PageContext pContext, boolean bDefault) throws JspException
	{
		Boolean b = (Boolean)evaluate(szExpressionString, pContext, Boolean.class);
		if (b == null)
		{
			return bDefault;
		}
		return b.booleanValue();
	}

	// Map only methods go here

	/**
	 * Evaluate an expression and return as an object
	 */
	public static Object evaluate(String szExpressionString, Map mContext, Class cType) throws IllegalArgumentException
	{
		// Map-based overloads mirror the PageContext ones but report failures as
		// IllegalArgumentException, with the cause not attached.
		if (szExpressionString == null)
		{
	    return null;
		}
		try
		{
  		// Names in the expression are looked up as keys in the given map by MapVariableResolver.
  		return m_elMapEvaluator.evaluate(szExpressionString, mContext, cType, null, null);
		}
		catch (ELException ele)
		{
			throw new IllegalArgumentException("Could Not Evaluate " + szExpressionString);
		}
	}
	
	// Wrapper methods to provide type safety

	/**
	 * Evaluate an expression and return as an object
	 */
	public static Object evaluate(String szExpressionString, Map mContext) throws IllegalArgumentException
	{
		return evaluate(szExpressionString, mContext, Object.class);
	}

	/**
	 * Evaluate an expression return as an object, defaulting to default if null
	 */
	public static Object evaluate(String szExpressionString, Map mContext, Object oDefault) throws IllegalArgumentException
	{
		Object o = evaluate(szExpressionString, mContext, Object.class);
		if (o == null)
		{
			return oDefault;
		}
		return o;
	}

	/**
	 * Evaluate an expression return as a String
	 */
	public static String evaluateString(String szExpressionString, Map mContext) throws IllegalArgumentException
	{
		return evaluateString(szExpressionString, mContext, null);
	}

	/**
	 * Evaluate an expression return as a String, defaulting to default if null
	 */
	public static String evaluateString(String szExpressionString, Map mContext, String szDefault) throws IllegalArgumentException
	{
		String szResult = (String)evaluate(szExpressionString, mContext, String.class);
		if (szResult == null)
		{
			return szDefault;
		}
		return szResult;
	}

	/**
	 * Evaluate an expression return as an int
	 */
	public static int evaluateInt(String szExpressionString, Map mContext) throws IllegalArgumentException
	{
		return evaluateInt(szExpressionString, mContext, 0);
	}

	/**
	 * Evaluate an expression return as an int, defaulting to default if null
	 */
	public static int evaluateInt(String szExpressionString, Map mContext, int nDefault) throws IllegalArgumentException
	{
		Integer n = (Integer)evaluate(szExpressionString, mContext, Integer.class);
		if (n == null)
		{
			return nDefault;
		}
		return n.intValue();
	}

	/**
	 * Evaluate an expression return as a long
	 */
	public static long evaluateLong(String szExpressionString, Map mContext) throws IllegalArgumentException
	{
		return evaluateLong(szExpressionString, mContext, 0);
	}

	/**
	 * Evaluate an expression return as a long, defaulting to default if null
	 */
	public static long evaluateLong(String szExpressionString, Map mContext, long lDefault) throws IllegalArgumentException
	{
		Long l = (Long)evaluate(szExpressionString, mContext, Long.class);
		if (l == null)
		{
			return lDefault;
		}
		return l.longValue();
	}

	/**
	 * Evaluate an expression return as a DbBean
	 */
	public static DbBean evaluateDbBean(String szExpressionString, Map mContext) throws IllegalArgumentException
	{
		return evaluateDbBean(szExpressionString, mContext, null);
	}

	/**
	 * Evaluate an expression return as a DbBean, defaulting to default if null
	 */
	public static DbBean evaluateDbBean(String szExpressionString, Map mContext, DbBean dbDefault) throws IllegalArgumentException
	{
		DbBean db = (DbBean)evaluate(szExpressionString, mContext, DbBean.class);
		if (db == null)
		{
			return dbDefault;
		}
		return db;
	}

	/**
	 * Evaluate an expression return as a boolean, defaulting to false
	 */
	public static boolean evaluateBoolean(String szExpressionString, Map mContext) throws IllegalArgumentException
	{
		return evaluateBoolean(szExpressionString, mContext, false);
	}

	/**
	 * Evaluate an expression return as a boolean, defaulting to default if null
	 */
	public static boolean evaluateBoolean(String szExpressionString, Map mContext, boolean bDefault) throws IllegalArgumentException
	{
		Boolean b = (Boolean)evaluate(szExpressionString, mContext, Boolean.class);
		if (b == null)
		{
			return bDefault;
		}
		return b.booleanValue();
	}

	/**
	 * Helper class that resolves variables by looking them up in a Map context
	 */
	private static class MapVariableResolver implements VariableResolver
	{
		public Object resolveVariable(String pName, Object pContext)
		{
	  	// The context must be a Map; any other object gives a ClassCastException. A missing key
	  	// resolves to null.
	  	return ((Map)pContext).get(pName);
		}
	}

	/**
	 * One evaluator instance for each variable resolver is shared by all callers.
	 */
	private static org.apache.taglibs.standard.lang.jstl.ELEvaluator m_elJspEvaluator = new org.apache.taglibs.standard.lang.jstl.ELEvaluator(new JSTLVariableResolver());
	private static org.apache.taglibs.standard.lang.jstl.ELEvaluator m_elMapEvaluator = new org.apache.taglibs.standard.lang.jstl.ELEvaluator(new MapVariableResolver());
}
