/*
 * Runs each configuration task in its list on a fixed-size thread pool whose size comes from
 * MFWUtil.getConfigurationTasksNumber().
 */
package com.alvibex.massFWUpgrade.util.multithreads;

import com.alvibex.massFWUpgrade.util.MFWUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ApplyConfigJob implements Job {

    /**
     * Filled by Quartz's default job factory through setTasks from the "tasks" job data entry;
     * each element must be a Runnable.
     */
    private List<Object> tasks;
        
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap jobDataMap = context.getMergedJobDataMap();
        // execute configuration tasks in threads
        ExecutorService pool = Executors.newFixedThreadPool(MFWUtil.getConfigurationTasksNumber());
        for (int i = 0; i < tasks.size(); i++) {
            pool.execute((Runnable) tasks.get(i));
        }
        // shutdown lets queued tasks finish but does not wait, so execute returns before they
        // complete.
        pool.shutdown();
    }


    public List<Object> getTasks() {
        return tasks;
    }


    public void setTasks(List<Object> tasks) {
        this.tasks = tasks;
    }

}
