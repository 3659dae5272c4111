/*
 * Base for control features whose operations are public methods named do plus the operation id,
 * taking a Unit and an Object. init configures nothing; each support check and each dispatch looks
 * the method up by reflection.
 */
package com.valtarex.dsview.server.nmms.control;

import com.valtarex.dsview.server.model.Unit;
import com.valtarex.dsview.server.service.nmm.ControlFeatureInterface;
import com.valtarex.dsview.server.service.nmm.Nmm;
import com.valtarex.dsview.server.service.nmm.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

public abstract class AbstractGenericControlSupport implements
		ControlFeatureInterface
{
	public AbstractGenericControlSupport()
	{
	}

	@Override
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
	}

	@Override
    public boolean isOperationSupported(String szOperationId, Unit unit)
			throws NmmOperationException
	{
		return getOpMethod(szOperationId) != null;
	}

	@Override
    public void performOperation(Unit unit, String szOperationId, Object oData)
			throws NmmOperationException
	{
		Method m = getOpMethod(szOperationId);
		if (m == null)
		{
			throw new NmmOperationException("UnsupportedOperation: "
					+ szOperationId);
		}
		else
		{
			Exception e;
			try
			{
				m.invoke(this, unit, oData);
				return;
			}
			catch (InvocationTargetException ite)
			{
				// Unwrap the exception thrown by the operation method.
				Throwable t = ite.getCause();
				// Errors, runtime exceptions and NmmOperationExceptions from the handler are
				// rethrown unchanged; any other checked cause is wrapped.
				if (t instanceof RuntimeException)
				{
					throw (RuntimeException) t;
				}
				else if (t instanceof Error)
				{
					throw (Error) t;
				}
				else if (t instanceof NmmOperationException)
				{
					throw (NmmOperationException) t;
				}
				else
				{
					throw new NmmOperationException(t);
				}
			}
			catch (Exception ex)
			{
				// Other reflection failures, such as an access error, are wrapped after the try.
				e = ex;
			}
			throw new NmmOperationException(e);
		}
	}

	/**
	 * Example: Reboot resolves to a public doReboot(Unit, Object); if there is none, the result is
	 * null.
	 */
	private Method getOpMethod(String op)
	{
		try
		{
			return getClass().getMethod("do" + op, new Class[]
			{ com.valtarex.dsview.server.model.Unit.class, Object.class });
		}
		catch (NoSuchMethodException nsme)
		{
			return null;
		}
	}
}
