package com.valtarex.dsview.server.service.power;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Data object that holds data for use in running multiple independent power operation threads
 */
public class PowerTestObject
{
    /**
     * Shares its logger name with PowerUtil, so messages from both classes appear together.
     */
    private static final Logger logger = Logger.getLogger("com.valtarex.PowerService");
	
    private int _iterations = 0;
    private long _delay = 0L;

    /* These operations must be in the same index order as _ids */
    private Vector<String> _operations = new Vector<String>();
    /* These _ids must be in the same index order as _operations */
    private Vector<String> _ids = new Vector<String>();
    private String _sThreadName = "";
    private String _filePath = "";

    /**
     * Constructor passes null as the vector
     * 
     * @param ids
     * @param iterations
     * @param delay
     */
    public PowerTestObject(Vector<String> ids, int iterations, long delay)
    {
        // Passing null leaves the operations unset, as used for status-only runs.
        this(ids, iterations, delay, null);
    }

    /**
     * Constructor
     * 
     * @param ids - ObjectIds of the targets that can have power operations performed on it
     * @param iterations - the number of iterations to run
     * @param delay - the amount of time to delay between each iteration in msec
     * @param operations - the power operation to perform
     */
    public PowerTestObject(Vector<String> ids, int iterations, long delay, Vector<String> operations)
    {

        setIDs(ids);
        setIterations(iterations);
        setDelay(delay);
        setOperations(operations);
    }

    /**
     * Set the ObjectIDs that target the devices to be manipulated
     * 
     * @param ids
     */
    public void setIDs(Vector<String> ids)
    {
        // The vector is stored by reference, so later changes by the caller show up here.
        _ids = ids;
    }

    /**
     * Get the IDs that target the devices
     * 
     * @return
     */
    public Vector<String> getIDs()
    {
        return _ids;
    }

    /**
     * Returns the device IDs as Long instead of Strings
     * 
     * @return
     */
    public Vector<Long> getIDsAsLong()
    {
        Vector<Long> lids = new Vector<Long>();
        // Entries that fail to parse are logged and skipped, so the result can be shorter than
        // _ids and its indexes no longer line up with _operations.
        for (int i = 0; i < _ids.size(); i++)
        {
            try
            {
                lids.add(Long.valueOf(_ids.get(i)));
            }
            catch (Exception e)
            {
				logger.error("PowerTestObject::getIDsAsLong() Error converting to long", e);
            }
        }
        return lids;
    }

    /**
     * Set the power operations to be performed on the devices in these thread
     * 
     * @param opList
     */
    public void setOperations(Vector<String> opList)
    {
        // May be null; readers must allow for that.
        _operations = opList;
    }

    /**
     * Get the vector of operations
     * 
     * @return
     */
    public Vector<String> getOperations()
    {
        return _operations;
    }

    /**
     * Delay beteen iterations
     * 
     * @param msec
     */
    public void setDelay(long msec)
    {
        _delay = msec;
    }

    /**
     * Get the delay time between iterations
     * 
     * @return
     */
    public long getDelay()
    {
        return _delay;
    }

    /**
     * Set the number of times to run this test
     * 
     * @param count
     */
    public void setIterations(int count)
    {
        _iterations = count;
    }

    /**
     * Get the number of run iterations
     * 
     * @return
     */
    public int getIterations()
    {
        return _iterations;
    }

    /**
     * Set the thread name that these operations will be run in
     * 
     * @param name
     */
    public void setThreadName(String name)
    {
        _sThreadName = name;

    }

    /**
     * Get the thread name for the thread that will be running these operations
     * 
     * @return
     */
    public String getThreadName()
    {
        return _sThreadName;
    }

    /**
     * Set the file path for the file that will be written to
     * 
     * @param filePath
     */
    public void setFilePath(String filePath)
    {
        _filePath = filePath;
    }

    /**
     * Get the file path for the file that will be written to
     * 
     * @return
     */
    public String getFilePath()
    {
        return _filePath;
    }
}
