/*
 * Keeps the IM service XtIMService running by starting it through several schedulers. onCreate
 * shows a minimal foreground notification, and onStartCommand removes it and calls onStart.
 * onStart schedules a periodic job (API 21+) or a repeating alarm (older), starts a six-minute
 * in-process timer and enables the XtIMService component. The static subscription and
 * PendingIntent are shared with cancelJobAlarmSub, which undoes this scheduling, while
 * onTaskRemoved and onDestroy start XtIMService again directly.
 */
package com.mobile.pro.prokf.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.mobile.pro.prokf.XtApplication;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 说明：常驻服务
 */
public class DaemonService extends Service {
    /**
     * Used as the foreground notification id, the JobScheduler job id and the alarm PendingIntent
     * request code, so cancelJobAlarmSub can find both the job and the alarm by it.
     */
    final static int HASH_CODE = 10213;
    static Subscription sSubscription, accountSubscription;
    public final static String channelID = "msgdaemon";
    private String channelName = "ProKF消息通知";

    static PendingIntent sPendingIntent;
    /**
     * 6 × 60 × 1000 = 360000 ms, shared by the alarm, the Rx timer and the job below API 24.
     */
    static final int INTERVAL_WAKE_UP = 1000 * 60 * 6;//6分钟后唤醒

    //辅助服务，启动后立即停止自身
    public static class DaemonNotificationService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            stopSelf();
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public DaemonService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(HASH_CODE, notification());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removes the notification shown in onCreate before onStart runs.
        stopForeground(true);
        return onStart(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding runs the same scheduling as a start but returns no binder.
        onStart(intent, 0, 0);
        return null;
    }

    private Notification notification() {
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the builder needs a channel id. The channel is created at
            // minimum importance with no lights, no badge and no lock-screen content.
            NotificationChannel notificationChannel=new NotificationChannel(channelID,channelName, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableLights(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager manager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelID);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        return notification;
    }

    /**
     * 开启定时服务。
     */
    int onStart(Intent intent, int flags, int startId) {
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N){
            startForeground(HASH_CODE, new Notification());
            if (Build.VERSION.SDK_INT >= 18) {
                Intent innerIntent = new Intent(XtApplication.getInstance(), DaemonNotificationService.class);
                innerIntent.setPackage(getPackageName());
                startService(innerIntent);
            }
        }
        // A live subscription means scheduling has already run in this process, so repeated starts
        // return here. After cancelJobAlarmSub unsubscribes it, the next start schedules
        // everything again.
        if (sSubscription != null && !sSubscription.isUnsubscribed()) {
            return START_STICKY;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            JobInfo.Builder builder = new JobInfo.Builder(HASH_CODE, new ComponentName(XtApplication.getInstance(), JobSchedulerService.class));
            builder.setPeriodic(INTERVAL_WAKE_UP);
            if (Build.VERSION.SDK_INT >= 24) {
                // From API 24 the period is replaced by the platform minimum period and flex, so
                // the job runs at that minimum rather than every six minutes.
                builder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
            }
            // A persisted job survives reboots, which the platform accepts only when the app holds
            // the boot-completed permission.
            builder.setPersisted(true);
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        } else {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent scanIntent = new Intent(getApplicationContext(),
                    XtIMService.class);
            scanIntent.setPackage(getPackageName());
            // FLAG_UPDATE_CURRENT with the fixed request code reuses one PendingIntent. Keeping it
            // in sPendingIntent lets cancelJobAlarmSub cancel the same alarm.
            sPendingIntent = PendingIntent.getService(getApplicationContext(),
                    HASH_CODE, scanIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + INTERVAL_WAKE_UP,
                    INTERVAL_WAKE_UP, sPendingIntent);
        }
        // Runs alongside the job or alarm while the process lives, starting XtIMService every
        // 360000 ms. Its Subscription is the marker checked above.
        sSubscription = Observable.interval(INTERVAL_WAKE_UP, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long num) {
                        Intent scanIntent = new Intent(getApplicationContext(),
                                XtIMService.class);
                        scanIntent.setPackage(getPackageName());
                        startService(scanIntent);
                    }
                });
        getPackageManager().setComponentEnabledSetting(
                new ComponentName(getPackageName(), XtIMService.class.getName()),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        return START_STICKY;
    }

    void onEnd(Intent intent) {
        Intent scanIntent = new Intent(getApplicationContext(),
                XtIMService.class);
        scanIntent.setPackage(getPackageName());
        // From Android O a service started from the background must use startForegroundService.
        // The started service then has to call startForeground within a short time.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            startForegroundService(scanIntent);
        }else {
            startService(scanIntent);
        }
    }

    /**
     * 任务被移除时重新启动服务
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onEnd(rootIntent);
    }

    /** 服务销毁时重新启动服务 */
    @Override
    public void onDestroy() {
        onEnd(null);
    }


    //取消定时唤醒
    public static void cancelJobAlarmSub() {
        // Mirrors the API-level split in onStart: it cancels the job by its HASH_CODE id on 21+,
        // and otherwise the stored alarm if one was set.
        if (Build.VERSION.SDK_INT >= 21) {
            JobScheduler jobScheduler = (JobScheduler) XtApplication.getInstance().getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(HASH_CODE);
        } else {
            AlarmManager alarmManager = (AlarmManager) XtApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            if (sPendingIntent != null) {
                alarmManager.cancel(sPendingIntent);
            }
        }
        //轮循停止的话，自动唤醒就会停止
        if (sSubscription != null) {
            sSubscription.unsubscribe();
        }
        if (accountSubscription != null) {
            accountSubscription.unsubscribe();
        }
    }
}
