/*
 * An NmmOperationException for errors met while talking to the device behind an NMM. Every
 * constructor forwards to the parent. Those given no resource key fill in DEFAULT_RESOURCE_KEY,
 * except the message-and-cause one.
 */
package com.valtarex.dsview.server.service.nmm;

/**
 * NMM communication exception class which extends the Nmm Operation
 * exception class. Indicates an error was detected when communicating
 * with the device represented by this NMM instance.
 */
public class NmmCommunicationException extends NmmOperationException
{
    /**
     * The default resource key.
     */
    public static final String DEFAULT_RESOURCE_KEY = "errors.unit.unable.communicate";

    public NmmCommunicationException(String szMsgResourceKey,
            Object[] aoMsgArguments,
            Throwable tException)
    {
        super(szMsgResourceKey, aoMsgArguments, tException);
    }

    public NmmCommunicationException(String szExceptionMsg,
            String szMsgResourceKey,
            Throwable tException)
    {
        super(szExceptionMsg, szMsgResourceKey, tException);
    }

    public NmmCommunicationException(String szExceptionMsg,
            String szMsgResourceKey,
            Object[] aoMsgArguments,
            Throwable tException)
    {
        super(szExceptionMsg, szMsgResourceKey, aoMsgArguments, tException);
    }

    /**
     * Casting null to Object[] picks the parent's key-and-arguments-and-cause overload, with the
     * default key.
     */
    public NmmCommunicationException(Throwable tException)
    {
        super(DEFAULT_RESOURCE_KEY, (Object[]) null, tException);
    }

    public NmmCommunicationException(String szMsgResourceKey,
            Object[] aoMsgArguments)
    {
        super(szMsgResourceKey, aoMsgArguments);
    }

    public NmmCommunicationException(String szExceptionMsg,
            String szMsgResourceKey)
    {
        super(szExceptionMsg, szMsgResourceKey);
    }

    public NmmCommunicationException(String szExceptionMsg)
    {
        super(szExceptionMsg, DEFAULT_RESOURCE_KEY);
    }

    /**
     * The cast on null selects the key-and-arguments overload rather than the message-and-key one.
     */
    public NmmCommunicationException()
    {
        super(DEFAULT_RESOURCE_KEY, (Object[]) null);
    }

    /**
     * No resource key is passed here, unlike the message-only constructor above.
     */
    public NmmCommunicationException(String szExceptionMsg, Throwable tException)
    {
        super(szExceptionMsg, tException);
    }
}
