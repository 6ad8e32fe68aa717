/*
 * Runs every fifteen minutes after a click. Within an hour of the stored click time it checks for
 * the promoted package; once the package appears, it logs the install and cancels the periodic
 * job. After the hour has passed, the job cancels itself.
 */
package com.ixmeno.bettingtipspro.util.ui.clickchecker;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

public class SofaClickJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        doWork(params);
        // True means the work is still in progress; checkClick ends it by calling jobFinished.
        return true;
    }

    private void doWork(JobParameters params) {
        NotificationHelper.postLocalNotificationDebug("Job running", this);
        checkClick(this, params);
    }

    public void checkClick(Context ctx, JobParameters params) {
        long lastClickTs = ctx.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE)
                .getLong(SofaClickChecker.LAST_VALID_CLICK_TS_KEY, 0);

        // With the default of 0, the difference exceeds an hour. A click 20 minutes ago gives
        // 1,200,000 < 3,600,000, so the install is checked.
        if (System.currentTimeMillis() - lastClickTs < SofaClickChecker.MAX_CHECK_TS) {
            if (SofaClickChecker.isSofaInstalled(ctx)) {
                SofaClickChecker.invalidateClick(ctx);
                SofaClickChecker.sendInstallEvent(ctx);
                NotificationHelper.postLocalNotificationDebug("Job stopped because of install", this);
                jobFinished(params, false);
                SofaClickJobScheduler.cancelJob(this);
            } else {
                // True asks the scheduler to reschedule this run using its backoff policy.
                jobFinished(params, true);
            }
        } else {
            NotificationHelper.postLocalNotificationDebug("Job stopped because of timeout", this);
            jobFinished(params, false);
            SofaClickJobScheduler.cancelJob(ctx);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a run stopped by the system is not retried.
        return false;
    }
}
