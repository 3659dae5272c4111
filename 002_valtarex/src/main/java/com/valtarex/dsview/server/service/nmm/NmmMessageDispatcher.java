package com.valtarex.dsview.server.service.nmm;

import java.util.concurrent.Executor;

/**
 * Message Dispatcher to deliver a NMM message to the internal or remote NMM(NMM Messages).
*/
public class NmmMessageDispatcher
{
    private final Executor executor;
    private final NmmMessageConsumerFactory messageconsumerFactory;

    public NmmMessageDispatcher(Executor executor,
        NmmMessageConsumerFactory messageConsumerFactory)
    {
        super();
        this.executor = executor;
        this.messageconsumerFactory = messageConsumerFactory;
    }

    /**
     * Deliver a message to the internal or remote NMM
     *
     * @param nmmMessage
     *            to be delivered
     */
    public void addNmmMessage(NmmMessage nmmMessage)
    {
        // Processing is asynchronous; the result arrives later through the message's status
        // listener, not from this call.
        executor.execute(messageconsumerFactory.createConsumer(nmmMessage));
    }
}
