package com.valtarex.dsview.server.service.nmm;

/**
 * Thrown when attempting to work with a unit plug-in that is not available.
 * 
 */
public class NmmNotAvailableException extends NmmOperationException
{
    /**
     * Key to the resource bundle for NMM error messages.
     */
    public static final String DEFAULT_RESOURCE_KEY = "errors.unit.plugin.unavailable";

    /**
     * Default constructor with localized error message from our platform.
     * 
     * @param szMsgResourceKey
     *            Key to the resource bundle mapping to a localized error
     *            message.
     * @param aoMsgArguments
     *            Arguments for a localized message that uses arguments and not
     *            plain text. Normally should be null.
     * @param tException
     *            The original exception object (chained).
     */
    public NmmNotAvailableException(String szMsgResourceKey,
        Object[] aoMsgArguments, Throwable tException)
    {
        // The error code stays at the default 100, so getMessage() adds no code prefix.
        super(szMsgResourceKey, aoMsgArguments, tException);
    }

    /**
     * Constructor with our specific error message.
     * 
     * @param szExceptionMsg
     *            A specific error message for this invocation.
     * @param szMsgResourceKey
     *            Key to the resource bundle mapping to a localized error
     *            message.
     * @param tException
     *            The original exception object (chained).
     */
    public NmmNotAvailableException(String szExceptionMsg,
        String szMsgResourceKey, Throwable tException)
    {
        super(szExceptionMsg, szMsgResourceKey, tException);
    }

    /**
     * Constructor with our specific error message and localized error message
     * parameters.
     * 
     * @param szExceptionMsg
     *            A specific error message for this invocation.
     * @param szMsgResourceKey
     *            Key to the resource bundle mapping to a localized error
     *            message.
     * @param aoMsgArguments
     *            Arguments for a localized message that uses arguments and not
     *            plain text. Normally should be null.
     * @param tException
     *            The original exception object (chained).
     */
    public NmmNotAvailableException(String szExceptionMsg,
        String szMsgResourceKey, Object[] aoMsgArguments, Throwable tException)
    {
        super(szExceptionMsg, szMsgResourceKey, aoMsgArguments, tException);
    }

    /**
     * Constructor for a general exception. Standard localized error message is
     * implied.
     * 
     * @param tException
     *            The original exception object (chained).
     */
    public NmmNotAvailableException(Throwable tException)
    {
        // The cast picks the (key, arguments, cause) constructor over the (message, key, cause)
        // one, so the default key is used as a resource key, not as plain text.
        super(DEFAULT_RESOURCE_KEY, (Object[]) null, tException);
    }

    /**
     * Default constructor with localized error message from our platform.
     * 
     * @param szMsgResourceKey
     *            Key to the resource bundle mapping to a localized error
     *            message.
     * @param aoMsgArguments
     *            Arguments for a localized message that uses arguments and not
     *            plain text. Normally should be null.
     */
    public NmmNotAvailableException(String szMsgResourceKey,
        Object[] aoMsgArguments)
    {
        // No cause is chained with this constructor.
        super(szMsgResourceKey, aoMsgArguments);
    }

    /**
     * Constructor with our specific error message.
     * 
     * @param szExceptionMsg
     *            A specific error message for this invocation.
     * @param szMsgResourceKey
     *            Key to the resource bundle mapping to a localized error
     *            message.
     */
    public NmmNotAvailableException(String szExceptionMsg,
        String szMsgResourceKey)
    {
        // szExceptionMsg becomes the plain message; the key drives getLocalizedMessage().
        super(szExceptionMsg, szMsgResourceKey);
    }

    /**
     * Constructor with our specific error message. Standard localized error
     * message is implied.
     * 
     * @param szExceptionMsg
     *            A specific error message for this invocation.
     */
    public NmmNotAvailableException(String szExceptionMsg)
    {
        // The caller's text is kept as the plain message while the localized text comes from the
        // default key.
        super(szExceptionMsg, DEFAULT_RESOURCE_KEY);
    }

    /**
     * Constructor for a general exception without any specific explanation.
     * Standard localized error message is implied.
     */
    public NmmNotAvailableException()
    {
        // The cast selects the (key, arguments) super constructor; without it the call would be
        // ambiguous with (message, key).
        super(DEFAULT_RESOURCE_KEY, (Object[]) null);
    }

    /**
     * Constructor for a general exception with our specific error message.
     * 
     * @param szExceptionMsg
     *            A specific error message for this invocation.
     * @param tException
     *            The original exception object (chained).
     */
    public NmmNotAvailableException(String szExceptionMsg, Throwable tException)
    {
        // No resource key is set, so getLocalizedMessage() returns the plain message for this form.
        super(szExceptionMsg, tException);
    }

}
