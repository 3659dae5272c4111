package com.valtarex.dsview.server.service.nmm;

import com.valtarex.dsview.server.model.DSViewServer;
import com.valtarex.dsview.server.service.collector.InterfaceDataRequestHandler;
import com.valtarex.lib.debug.Trace;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Implements a synchronous wait/notify model for the data request handling.
 * A call to handleDataRequest will not return until notifyOfResult is called
 * or a timeout occurs.
 */
public class NmmDataRequestHandler implements
        InterfaceDataRequestHandler, NmmMessageStatusListener
{
    /**
     * Tracing context
     */
    private static final String TRACE_CONTEXT = "NmmDataRequestHandler:";

    /**
     * Map of returned invocation arguments.
     */
    private Map m_resultMap = null;

    /**
     * Keeps the data request object in scope.
     */
    private Object m_requestObject = UUID.randomUUID();


    /**
     * Default constructor
     */
    private NmmDataRequestHandler()
    {
    }


    /**
     * Handle a data request. This call will block until a response is received
     * or a timeout occurs.
     *
     * @param controllerMap About the control source.
     * @param entityMap About the entity to which a message was sent.
     * @param requestMap The message to send.
     * @return Reply data.
     */
    public synchronized Map handleDataRequest(Map controllerMap, Map entityMap, Map requestMap)
    {
        // The handler is built through getInstance, which returns a fresh object each call, so the
        // monitor this method waits on belongs to one request only.
        if (Trace.isTraceEnabled())
        {
            Trace.logInfo(TRACE_CONTEXT + "handleDataRequest",
                "Handling a data request.");
        }

        // Queue the message.
        String localServerId = DSViewServer.getThisServer().getGuid();
        // The handler passes itself as the status listener. Its random UUID is the request id that
        // notifyOfResult matches against, so results for other requests are ignored.
        NmmMessage nmmMessage = new NmmMessage(localServerId, m_requestObject,
                                               controllerMap, entityMap,
                                               requestMap, this);
        NmmService.getInstance().getNmmMessageDispatcher().addNmmMessage(
            nmmMessage);

        // Wait for the response.
        try
        {
            // A plain timed wait with no loop. It returns on notify, on timeout or on a spurious
            // wakeup, and in the last two cases m_resultMap is still null.
            wait(COMMUNICATION_TIMEOUT);

            // EMPTY_MAP is the failure sentinel set by notifyOfResult. It is compared by identity,
            // so a real but empty reply map passes through unchanged.
            if (m_resultMap == Collections.EMPTY_MAP)
            {
                m_resultMap = null;
            }
        }
        catch (InterruptedException ie)
        {
            // The interrupt is logged but the thread's interrupt flag is not restored. Whatever
            // result has arrived so far, possibly null, is returned.
            Trace.logError(TRACE_CONTEXT, "InterruptedException", ie);
        }

        // Null means timeout, interruption or a failed status. Otherwise the map is the listener's
        // result object itself.
        return m_resultMap;
    }


    /**
     * Notify the handler of a message result. This call will notify all.
     * People can wait on this if they like.
     *
     * @param message The original message object.
     * @param status The status.
     * @param result The results.
     */
    public synchronized void notifyOfResult(NmmMessage message, String status,
                                            Map result)
    {
        // Capture the result if the request objects match. Other wise throw it away.
        if (m_requestObject.equals(message.getRequestID()))
        {
            // Only the status string "avctSuccess" with a non-null map counts as success. Any
            // other status, including null, records the failure sentinel.
            if ((result != null) && ("avctSuccess".equals(status)))
            {
                // Process the result.
                m_resultMap = result;
            }
            else
            {
                // The sentinel is stored as a non-null value so failure can be told apart from no
                // reply yet. handleDataRequest turns it back into null.
                m_resultMap = Collections.EMPTY_MAP;
            }

            // Notify all in order to get out of the wait state.
            notifyAll();
        }
    }


    /**
     * Get an instance.
     *
     * @return An instance.
     */
    public static NmmDataRequestHandler getInstance()
    {
        // This always creates a new instance and never shares one, because each handler keeps the
        // result state for a single request.
        return new NmmDataRequestHandler();
    }


    /**
     * Timeout for a blocking request. 5 minutes.
     */
    public static final long COMMUNICATION_TIMEOUT = 300000;
}
