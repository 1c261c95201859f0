/*
 * Checks the menu as the launcher opens it. Each of its three mode buttons starts the matching
 * level list with the saved score, three other buttons stay hidden, and application startup leaves
 * one periodic job and a notification channel in place.
 */
package com.galmerio.otaking;

import static com.galmerio.otaking.Screens.*;
import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void launcherOpensTheMenuWhoseButtonsOpenTheLevelListsWithTheSavedScore() {
        // The score comes from the MY_LAST_SCORE preferences, not from the launcher intent, which
        // carries no myScore extra.
        prefs("MY_LAST_SCORE", "my_score", 42);
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        MenuActivity menu = start(MenuActivity.class, launcher);

        int[] buttons = {R.id.btnTebak, R.id.btnTebakGambar, R.id.btnTebakLagu};
        Class<?>[] lists = {LevelActivity.class, LevelGambarActivity.class, LevelLaguActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(menu, buttons[i]);
            Intent intent = started(menu, lists[i]);
            assertEquals(42, intent.getIntExtra("myScore", 0));
            // REORDER_TO_FRONT brings an already running list forward instead of starting a second
            // copy.
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        }
        assertEquals(View.GONE, menu.findViewById(R.id.btnGodMode).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnHOFCensor).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.btnLihatJawaban).getVisibility());
    }

    @Test
    public void startSchedulesTheNewLevelJobOnItsChannel() {
        // No activity is started in this test, so the job and the channel must come from
        // application creation, which Robolectric runs before each test.
        List<JobInfo> jobs = context().getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(CheckNewLevelJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertTrue(jobs.get(0).isPeriodic());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, jobs.get(0).getNetworkType());
        assertNotNull(context().getSystemService(NotificationManager.class).getNotificationChannel("channel_new_level"));
    }
}
