/*
 * Communication-failure variant of NmmOperationException. Its constructors forward unchanged to
 * the matching superclass constructor, except that the no-argument, message-only and cause-only
 * forms supply DEFAULT_RESOURCE_KEY.
 */
package com.valtarex.genericPduPlugin.services;

public class NmmCommunicationException extends NmmOperationException
{
	public static final String DEFAULT_RESOURCE_KEY = "errors.unit.unable.communicate";

	public NmmCommunicationException(String szMsgResourceKey, Object[] aoMsgArguments, Throwable tException)
	{
		super(szMsgResourceKey, aoMsgArguments, tException);
	}

	public NmmCommunicationException(String szExceptionMsg, String szMsgResourceKey, Object[] aoMsgArguments, Throwable tException)
	{
		super(szExceptionMsg, szMsgResourceKey, aoMsgArguments, tException);
	}

	public NmmCommunicationException(String szExceptionMsg, String szMsgResourceKey, Throwable tException)
	{
		super(szExceptionMsg, szMsgResourceKey, tException);
	}

	public NmmCommunicationException(Throwable tException)
	{
		// The Object[] cast picks the key-arguments-cause superclass constructor over the
		// message-key-cause one, which a bare null would make ambiguous.
		super(DEFAULT_RESOURCE_KEY, (Object[]) null, tException);
	}

	public NmmCommunicationException(String szMsgResourceKey, Object[] aoMsgArguments)
	{
		super(szMsgResourceKey, aoMsgArguments);
	}

	public NmmCommunicationException(String szExceptionMsg, String szMsgResourceKey)
	{
		super(szExceptionMsg, szMsgResourceKey);
	}

	public NmmCommunicationException(String szExceptionMsg)
	{
		super(szExceptionMsg, DEFAULT_RESOURCE_KEY);
	}

	public NmmCommunicationException()
	{
		// Same cast, here choosing the key-arguments form over message-key.
		super(DEFAULT_RESOURCE_KEY, (Object[]) null);
	}

	public NmmCommunicationException(String a_szExceptionMsg, Throwable a_tException)
	{
		super(a_szExceptionMsg, a_tException);
	}

}
