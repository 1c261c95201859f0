/*
 * Keeps app-wide state in memory for the screens to read and change through getters and setters,
 * so it returns to its defaults when the process restarts. On process start it registers the
 * new-level notification channel and schedules a periodic job that runs CheckNewLevelJobService.
 */
package com.galmerio.otaking;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.os.Build;

/**
 * Holds what the screens share while the app runs, and on start creates the channel and schedules
 * the job that tell about new levels.
 */
public class App extends Application {
    /**
     * The id is fixed, so scheduling again on each start replaces the earlier job with this id
     * instead of adding a second one.
     */
    private static final int CHECK_NEW_LEVEL_JOB_ID = 1;
    /**
     * One hour: 60 min × 60 s × 1000 ms = 3,600,000 ms.
     */
    private static final long CHECK_NEW_LEVEL_PERIOD_MS = 60 * 60 * 1000;

    // counts answers until an interstitial is shown
    private int answeredQuestionCount;
    /**
     * Both first-open flags start true and change only through their setters.
     */
    private boolean tebakGambarFirstOpen = true;
    private boolean tebakLaguFirstOpen = true;

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26 (O); older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_new_level", "New level",
                    NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Runs about once per period, and only while some network is connected.
        JobInfo job = new JobInfo.Builder(CHECK_NEW_LEVEL_JOB_ID, new ComponentName(this, CheckNewLevelJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(CHECK_NEW_LEVEL_PERIOD_MS)
                .build();
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(job);
    }

    public int getAnsweredQuestionCount() {
        return answeredQuestionCount;
    }

    public void incAnsweredQuestionCount() {
        answeredQuestionCount++;
    }

    public void resetAnsweredQuestionCount() {
        answeredQuestionCount = 0;
    }

    public boolean isTebakGambarFirstOpen() {
        return tebakGambarFirstOpen;
    }

    public void setTebakGambarFirstOpen(boolean tebakGambarFirstOpen) {
        this.tebakGambarFirstOpen = tebakGambarFirstOpen;
    }

    public boolean isTebakLaguFirstOpen() {
        return tebakLaguFirstOpen;
    }

    public void setTebakLaguFirstOpen(boolean tebakLaguFirstOpen) {
        this.tebakLaguFirstOpen = tebakLaguFirstOpen;
    }
}
