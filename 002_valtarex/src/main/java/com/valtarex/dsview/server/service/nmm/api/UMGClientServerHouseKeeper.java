/*
 * Runs as a low-priority daemon thread that removes entries older than 24 hours from the
 * client-to-server address map owned by UMGSPSessionServiceImpl. The Startup runnable creates and
 * starts one static instance only if none exists, and Shutdown clears that field before stopping
 * the thread, so a later Startup can start a new one. The 24-hour constant is passed to the
 * ThreadContinuous constructor, and performTask does the pruning.
 */
package com.valtarex.dsview.server.service.nmm.api;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UMGClientServerHouseKeeper extends ThreadContinuous
{
	private static UMGClientServerHouseKeeper instance;
    Map<String, ClientServerIPVO> clientServerMap;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int.
     */
    private static final int DEFAULT_CHECK_TIME = 24 * 60 * 60 * 1000; //24hrs

    public UMGClientServerHouseKeeper()
    {
        super(DEFAULT_CHECK_TIME);
        // Always run at absolute lowest priority
        setPriority(Thread.MIN_PRIORITY);

        setDaemon(true);
        setName("UMGClientServerHouseKeeper Service");
    }


    /*
     * Public nested classes
     */
    static public class Startup
        implements Runnable
    {
        public void run()
        {
            if (instance == null)
            {
                Trace.logInfo("UMGClientServerHouseKeeper", "Creating UMG Client Server HouseKeeper Service");
                instance = new UMGClientServerHouseKeeper();
                instance.start();
            };
        };
    };

    static public class Shutdown
        implements Runnable
    {
        public void run()
        {
            if (instance != null)
            {
                Trace.logInfo("UMGClientServerHouseKeeper", "Stopping UMG Client Server HouseKeeper Service");
                // The instance is held in a local variable so the static field can be cleared
                // before stopThread runs.
                UMGClientServerHouseKeeper ussTempInstance = instance;
                instance = null;
                ussTempInstance.stopThread();
            };
        };
    };

    protected void performTask()
    {
    	// This is the live shared map, not a copy, so removals here are seen directly by
    	// getDsviewIP.
    	clientServerMap =UMGSPSessionServiceImpl.getClientServerMap();
    	long currentTime = System.currentTimeMillis();
    	
    	// Any entry whose timestamp is more than 86,400,000 ms before now counts as stale.
    	long before24hrs = currentTime - 24 * 60 * 60 * 1000; 
    	
    	// Stale client IPs are collected first and removed in a second loop, so the scan and the
    	// removal stay separate.
    	List<String> cleanList = new ArrayList<String>(); 
    	for(Map.Entry<String, ClientServerIPVO>entry : clientServerMap.entrySet())
    	{
    		ClientServerIPVO vo = entry.getValue();
    		if(vo.getTimeStamp() < before24hrs)
    		{
    			cleanList.add(vo.getClientIP());   			
    		}
    	}
    	
    	for(String ip : cleanList)
    	{
    		clientServerMap.remove(ip);
    	}
    }

}
