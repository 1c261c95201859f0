/*
 * Robolectric tests of the new-level job. Each test saves last-seen level counts per mode in
 * SharedPreferences, runs the job by hand, waits until it calls jobFinished, and counts the
 * notifications it posted.
 */
package com.galmerio.otaking;

import static com.galmerio.otaking.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckNewLevelJobServiceTest {

    @Before
    public void setUp() {
        resetDatabase(3);
    }

    /** Runs the job as JobScheduler would, and returns what it posted. */
    private static int runJob() throws InterruptedException {
        CheckNewLevelJobService service = Robolectric.setupService(CheckNewLevelJobService.class);
        // Passing null as the job parameters is enough here; the job must return true to say that
        // it is still working.
        assertTrue(service.onStartJob(null));
        // After 200 ms the job must still be unfinished, which shows that it finishes only once
        // its asynchronous reads return.
        Thread.sleep(200);
        assertFalse("finished before its reads came back", shadowOf(service).getIsJobFinished());
        // Polls up to 500 times, 10 ms apart with a main-looper idle each time, so it waits about
        // five seconds at most.
        for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        return shadowOf(context().getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void moreLevelsThanLastSeenPostTheNotification() throws Exception {
        // A saved TebakGambar count of 2 is exceeded, so exactly one notification is posted,
        // titled and opening MenuActivity.
        prefs("LAST_QUESTIONS_GAMBAR_COUNT", "questions_count", 2);
        assertEquals(1, runJob());
        Notification notification = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("New level has been added!", shadowOf(notification).getContentTitle());
        assertEquals(MenuActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noEarlierCountOrNoGrowthPostsNothing() throws Exception {
        // The saved counts for Tebak and TebakLagu are not exceeded and TebakGambar has none
        // saved, so nothing is posted.
        prefs("LAST_QUESTIONS_COUNT", "questions_count", 3);
        prefs("LAST_QUESTIONS_LAGU_COUNT", "questions_count", 4);
        assertEquals(0, runJob());
    }
}
