/*
 * Replacement for the maker's com.valtarex.lib.util.BlockingQueue (not served by any registry):
 * an unbounded first-in first-out queue whose remove waits for an element. Only the members the
 * parts call.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.LinkedList;

/**
 * FIFO queue shared between threads: add never blocks, remove waits until an element is there.
 */
public class BlockingQueue
{
    private final LinkedList m_llElements = new LinkedList();

    /** Appends the element and wakes one waiting remover. */
    public synchronized void add(Object element)
    {
        m_llElements.addLast(element);
        notify();
    }

    /** Takes the oldest element, waiting as long as the queue is empty. */
    public synchronized Object remove() throws InterruptedException
    {
        while (m_llElements.isEmpty())
        {
            wait();
        }
        return m_llElements.removeFirst();
    }

    /**
     * Takes the oldest element, waiting at most lTimeout milliseconds (0: not at all) for one.
     *
     * @throws ExceptionNoValue if the queue is still empty when the time is up or when the wait
     *         is interrupted (an interrupt ends the wait as the timeout would)
     * @throws ExceptionInvalidArgument for a negative time
     */
    public synchronized Object remove(long lTimeout) throws ExceptionNoValue, ExceptionInvalidArgument
    {
        if (lTimeout < 0)
        {
            throw new ExceptionInvalidArgument("BlockingQueue.remove: negative timeout " + lTimeout);
        }
        long lEnd = System.currentTimeMillis() + lTimeout;
        while (m_llElements.isEmpty())
        {
            long lLeft = lEnd - System.currentTimeMillis();
            if (lLeft <= 0)
            {
                throw new ExceptionNoValue("BlockingQueue.remove: no element within " + lTimeout + " ms");
            }
            try
            {
                wait(lLeft);
            }
            catch (InterruptedException ie)
            {
                throw new ExceptionNoValue("BlockingQueue.remove: interrupted");
            }
        }
        return m_llElements.removeFirst();
    }

    /** The number of elements waiting. */
    public synchronized int size()
    {
        return m_llElements.size();
    }
}
