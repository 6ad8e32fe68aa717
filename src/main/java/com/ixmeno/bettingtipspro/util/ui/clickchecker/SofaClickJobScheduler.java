/*
 * Starts and stops the periodic job that runs SofaClickJobService, and keeps in shared preferences
 * the value that cancelJob uses to find the job.
 */
package com.ixmeno.bettingtipspro.util.ui.clickchecker;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class SofaClickJobScheduler {

    public static void scheduleJob(Context ctx) {
        // Fifteen minutes (900,000 ms) is the platform's smallest periodic interval. Because the
        // job is persisted, it survives a reboot.
        final int CHECK_PERIOD = 1000 * 60 * 15;
        JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(ctx, SofaClickJobService.class);
        JobInfo info = new JobInfo.Builder(1, componentName)
                .setPeriodic(CHECK_PERIOD)
                .setPersisted(true)
                .build();
        int resultCode = jobScheduler.schedule(info);
        // Stores the result code from schedule, not the job id. RESULT_SUCCESS is 1, which equals
        // the job id used above, so cancelJob finds the job. RESULT_FAILURE is 0, which makes
        // cancelJob return early.
        ctx.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE).edit()
                .putInt("jobid135", resultCode).apply();
    }

    public static void cancelJob(Context ctx) {
        int id = ctx.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE).getInt("jobid135", 0);
        if(id == 0) {
            return;
        }

        JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        // Cancels only when a pending job carries the stored id.
        for (JobInfo job : jobs) {
            if(job.getId() == id) {
                jobScheduler.cancel(id);
            }
        }
    }
}
