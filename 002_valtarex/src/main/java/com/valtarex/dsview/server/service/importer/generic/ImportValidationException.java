package com.valtarex.dsview.server.service.importer.generic;

/**
 * Thrown by an import configuration service when the input
 * fails validation before the model is parsed.
 */
public class ImportValidationException extends Exception
{
	/**
	 * Fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -8760724203570040356L;

	public ImportValidationException(String message)
	{
		super(message);
	}
	
	public ImportValidationException(Throwable cause)
	{
		super(cause);
	}
	
	public ImportValidationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
