package com.valtarex.dsview.server.service.power;

import java.util.Arrays;
import java.util.Vector;

/**
 * Performs testing of the Power Service
 */
public class PowerTestApplication
{

    public static void main(String[] args)
    {

        PowerServiceTester pst = new PowerServiceTester();

        /*** 
         * Test a common one off power operation request 
         * (Note: In clustered systems, this requests no longer block i.e. It will return immediately 
         * with a PowerRequest object that containst eh recently generated request id, not necessarily the request 
         * status.
         * */
        PowerRequest pwrRequest = pst.sendPerformOperationRequest(123456L, "avctPowerOn");
        //NOTE: if the first check times out (as is possible in a clustered architecture), we can assume the computation
        //hasn't completed yet, so we should wait for the status
        int pwrState = pwrRequest.getRequestState();      
        //This was in progress or completed, as reported by the intiate operaitons service
        if ((pwrState == PowerConstants.REQUEST_STATE_COMPLETED)|| (pwrState == PowerConstants.REQUEST_STATE_PENDING))
        {        
            String sRequestId = pwrRequest.getRequestId();
           
            //Check the get Status 3 times
            for (int i=0;i < 3;i++)
            {
              System.out.println("Result Status: " + pst.sendPowerRequestStatus(sRequestId));     
              delay(1000);
            }     
        }else
        {
           System.out.println("Single power operation request failed");  
        }

        /***
         * Test several one off power operations in separate threads
         */
        //Declare the IDs for the targetId in vIds (from 0 to i)
        Vector<String> vIds = new Vector<String>(Arrays.asList(new String[] { "123456", "456789", "987654" }));
        //Declare the operations for the targetId in vIds (same index as targetId)
        Vector<String> vOperations = new Vector<String>(Arrays.asList(new String[] { "avctPowerOn", "avctPowerOff" }));
        int iterations = 5;
        long delay = 2000;

        // Create a second thread to run
        Vector<String> vIds2 = new Vector<String>(Arrays.asList(new String[] { "128856", "886789", "98788" }));
        //Declare the operations for the targetId in vIds (same index as targetId)
        Vector<String> vOperations2 = new Vector<String>(Arrays.asList(new String[] { "avctPowerOff", "avctPowerOn" }));

        // Both runners write to the same log file, so their output lines interleave.
        PowerTestObject pto = new PowerTestObject(vIds, iterations, delay, vOperations);
        pto.setThreadName("PerformOperationThread #1");
        pto.setFilePath("performOperation.log");

        PowerTestObject pto2 = new PowerTestObject(vIds2, iterations, delay, vOperations2);
        pto2.setThreadName("PerformOperationThread #2");
        pto2.setFilePath("performOperation.log");

        //Create threads from multiple PowerTestObjects
        Vector<PowerTestObject> vPto = new Vector<PowerTestObject>();
        vPto.add(pto);
        vPto.add(pto2);
        
        // The threads are started and this call returns while they are still running.
        pst.sendPerformOperationRequest(vPto);

        //Check status
        Vector<String> vRIds = new Vector<String>(Arrays.asList(new String[] { "123456", "456789", "987654" }));
        int rIterations = 10;
        long rDelay = 750;

        // Create a second thread to run
        Vector<String> vRIds2 = new Vector<String>(Arrays.asList(new String[] { "126656", "466489", "95544554" }));
        int rIterations2 = 15;
        long rDelay2 = 1200;

        // A null operations vector marks these objects as status-only runs with no power
        // operation.
        PowerTestObject rPto = new PowerTestObject(vRIds, rIterations, rDelay, null);
        rPto.setThreadName("Request Status Thread #1");
        rPto.setFilePath("performOperation.log");

        PowerTestObject rPto2 = new PowerTestObject(vRIds2, rIterations2, rDelay2, null);
        rPto2.setThreadName("Request Status Thread #2");
        rPto2.setFilePath("performOperation.log");
        //Create threads from multiple PowerTestObjects
        Vector<PowerTestObject> vrPto = new Vector<PowerTestObject>();
        vrPto.add(rPto);
        vrPto.add(rPto2);

        pst.sendPowerRequestStatus(vrPto);

        //delay long enough for the GetResult tests to complete (5 minutes
        delay(300000);

    }

    /**
     * Delays the current thread
     * @param msec
     * The number of milliseconds to sleep
     */
    private static void delay(long msec)
    {
        try
        {
            // An interrupt is ignored and shortens the sleep.
            Thread.sleep(msec);
        }
        catch (Exception e)
        {

        }

    }
}
