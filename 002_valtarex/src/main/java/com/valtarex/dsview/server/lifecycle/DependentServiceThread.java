package com.valtarex.dsview.server.lifecycle;

import com.valtarex.lib.debug.Trace;

/** runs a dependent service so that its startup can be tracked
 * from the logs
 * 
 *
 * this class waits for the parent service to countdown the latch
 * before running the target
 */
import java.util.concurrent.CountDownLatch;

public class DependentServiceThread extends Thread
{
    private CountDownLatch latch;
    private Runnable target;
    
    public DependentServiceThread(Runnable target, String name, CountDownLatch latch)
    {
        super(name);
        this.target = target;
        this.latch = latch;        
    }

    @Override
    public void run()
    {
        try
        {
            // Waits until the parent has finished its own startup.
            latch.await();
            target.run();
        }
        catch (InterruptedException e)
        {            
           Trace.logInfo(this.getClass().getName(), 
                   "Parent service failed to start, canceling dependent service: "
                       + this.getName());
        }        
    }      
}
