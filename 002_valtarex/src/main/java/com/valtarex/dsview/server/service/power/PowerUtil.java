package com.valtarex.dsview.server.service.power;

import com.valtarex.lib.debug.Trace;

import org.apache.log4j.Logger;

/**
 * An utility class
 */

public class PowerUtil
{

    private final static String TRACE_CONTEXT = "PowerUtil::";

    private final static Logger logger = Logger.getLogger("com.valtarex.PowerService");

    /**
     * default constructor
     */

    public PowerUtil()
    {
        super();
    }

    /**
     * Check status of a power result.
     *
     * @param powerResult the result to verify
     * @return boolean true if the request is pending or finished, false otherwise <br>
     */
    public static boolean checkPowerResultStatus(PowerResult powerResult)
    {
        Trace.logInfo(TRACE_CONTEXT, "checkPowerResultStatus() :  START");
        int iPowerRequestStatus;
        try
        {
            // A null result counts as a failure rather than an exception.
            if(powerResult == null)
            {
                logger.info("PowerUtil::CheckPowerResultStatus(). Error. Power result return null");
                return false;
            }
            
            iPowerRequestStatus = powerResult.getRequestStatus();
            logger.debug("PowerUtil::CheckPowerResultStatus(). Returned Power Request Status:" + iPowerRequestStatus);

            switch (iPowerRequestStatus)
            {
                // request still pending
                case PowerConstants.REQUEST_STATE_PENDING:
                // States 0 and 12 count as pending and 6 and 10 as finished; both return true, so
                // false means any other state.
                case PowerConstants.REQUEST_STATE_IN_PROGRESS:
                    return true;
                // request finished
                case PowerConstants.REQUEST_STATE_COMPLETED:
                    return true;
                case PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED:
                    return true;
            }
            return false;
        }
        finally
        {
            Trace.logInfo(TRACE_CONTEXT, "checkPowerResultStatus() :  END");
        }
    }

    /**
     * Return the result of a calling a power operation. Polls the request status until it is
     * finished or the operational time out is reached.
     * 
     * @param powerResult
     * @return boolean
     */
    public static boolean waitForRequestToComplete(PowerResult powerResult)
    {
        Trace.logInfo(TRACE_CONTEXT, "waitForRequestToComplete() :  START");
        int iPowerRequestStatus;
        try
        {
            if(powerResult == null)
            {
                logger.info("PowerUtil::CheckPowerResultStatus(). Error. Power result return null");
                return false;
            }
            
            boolean bDone = false;
            long lStartedTime = System.currentTimeMillis();

            while (!bDone)
            {
                // The state is read again from the result fetched at the end of each pass.
                iPowerRequestStatus = powerResult.getRequestStatus();
                logger.info("PowerUtil::CheckPowerResultStatus(). Returned Power Request Status:" + iPowerRequestStatus);

                switch (iPowerRequestStatus)
                {
                    // request still pending
                    case PowerConstants.REQUEST_STATE_PENDING:
                    case PowerConstants.REQUEST_STATE_IN_PROGRESS:
                        {
                            logger.info("PowerUtil::CheckPowerResultStatus(). Wait " + PowerConstants.DELAY_BETWEEN_POWER_STATUS_REQUEST + " milliseconds for the request status");

                            try
                            {
                                // An interrupted sleep is logged and polling goes on, so the loop
                                // can run faster than the set delay.
                                Thread.sleep(PowerConstants.DELAY_BETWEEN_POWER_STATUS_REQUEST);
                            }
                            catch (Exception ex)
                            {
                                logger.warn("PowerUtil::waitForRequestToComplete(). Warning!", ex);
                            }

                            // update the stop flag
                            if (System.currentTimeMillis() - lStartedTime >= PowerConstants.MAX_POWER_OPR_TIME_OUT)
                            {
                                // a time out was detected		
                                bDone = true;
                            }
                            else
                            {
                                // the state machine operational time out is not detected yet
                                // retry to read the result
                                powerResult = PowerService.getInstance().getRequestStatus(powerResult.getRequestId());
                            }
                        }
                    break;

                    // request finished
                    case PowerConstants.REQUEST_STATE_COMPLETED:
                        return true;

                    case PowerConstants.REQUEST_STATE_COMPLETED_UNVERIFIED:
                        return true;

                    default:
                        // Any state not listed is taken as a failed request.
                        return false;
                }
            } // end while

            logger.info("PowerUtil::CheckPowerResultStatus(). Power Operation Time Out. Unable to verify the power request status");

            // A timeout returns true, the same as a finished request, so callers cannot tell the
            // two apart from the return value.
            return true; // time out was detected
        }
        finally
        {
            Trace.logInfo(TRACE_CONTEXT, "waitForRequestToComplete() :  END");
        }
    }

}
