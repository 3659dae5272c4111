/*
 * Marks a task that handles a message as a Runnable, so an Executor can run it.
 */
package com.valtarex.dsview.server.service.nmm;

public interface NmmMessageConsumerInterface extends Runnable
{

}
