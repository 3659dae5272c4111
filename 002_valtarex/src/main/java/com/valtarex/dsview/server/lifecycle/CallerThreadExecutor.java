/*
 * Executes each task inline on the caller's thread, returning only when it finishes.
 */
package com.valtarex.dsview.server.lifecycle;

import java.util.concurrent.Executor;

public class CallerThreadExecutor implements Executor
{
    public void execute(Runnable task)
    {
        task.run();
    }
}
