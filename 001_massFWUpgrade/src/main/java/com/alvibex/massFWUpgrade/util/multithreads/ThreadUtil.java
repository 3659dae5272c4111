package com.alvibex.massFWUpgrade.util.multithreads;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Thread Utility to manage the multi-threading execution.
 *
 */
public class ThreadUtil {
    
    private static Scheduler scheduler_;
    private static AtomicInteger fwJobId = new AtomicInteger(0);
    private static AtomicInteger conJobId = new AtomicInteger(0);
    
    static{
        try {
            StdSchedulerFactory schedulerFactory = new StdSchedulerFactory();
            scheduler_ = StdSchedulerFactory.getDefaultScheduler();
            scheduler_.start();
        } catch (SchedulerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * This function handles the tasks of upgrading firmware using multi-threads
     * 
     * @param fwTaskList a list of tasks of firmware upgrading
     * @throws Exception 
     */
    public static void addJobForFirmware(List fwTaskList) throws Exception {
        fwJobId.set(fwJobId.get() + 1);
        JobDataMap jobData = new JobDataMap();
        jobData.put("tasks", fwTaskList);
        
        JobDetail job = JobBuilder.newJob(UpgradeFirmwareJob.class).withIdentity("job"+fwJobId, "group1")
                .usingJobData(jobData).build();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("trigger"+fwJobId, "group1")
                .startAt(new Date()).build();
        //Schedule the Job
        scheduler_.scheduleJob(job,trigger);
    }
    
    /**
     * This function handles the tasks of applying configurations using multi-threads
     * 
     * @param configTaskList a list of tasks of applying configurations
     * @throws Exception
     */
    public static void addJobForConfig(List configTaskList) throws Exception {     
        conJobId.set(conJobId.get() + 1);
        JobDataMap jobData = new JobDataMap();
        jobData.put("tasks", configTaskList);
        
        JobDetail job = JobBuilder.newJob(ApplyConfigJob.class).withIdentity("job"+conJobId, "group2")
                .usingJobData(jobData).build();
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("trigger"+conJobId, "group2")
                .startAt(new Date()).build();
        //Schedule the Job
        scheduler_.scheduleJob(job,trigger);
    }

}
