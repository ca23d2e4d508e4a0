/*
 * When the scheduler fires this job, it starts XtIMService and returns false so the job counts as
 * finished at once. On Android O and later the start goes through startForegroundService, which
 * XtIMService meets by calling startForeground in onCreate.
 */
package com.mobile.pro.prokf.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

/**
 * 定时任务：唤醒消息服务
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent(getApplicationContext(), XtIMService.class);
        intent.setPackage(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
