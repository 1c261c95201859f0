/*
 * Background job that notifies the user when any of three question categories in the database has
 * more entries than the count last saved on the device. onStartJob prepares the database and
 * notification manager and calls checkForNewLevel, which issues three one-time reads. Each read
 * compares its child count with a shared-preferences value, then reports to readDone, which ends
 * the job after the third report. onStopJob only sets a flag, checked before the reads begin.
 */
package com.galmerio.otaking;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class CheckNewLevelJobService extends JobService {

    private FirebaseDatabase database;
    private DatabaseReference questionCountTebakReff;
    private DatabaseReference questionCountTebakLaguReff;
    private DatabaseReference questionCountTebakGambarReff;
    /**
     * Set by onStopJob and read once when the worker thread starts, so reads already issued still
     * complete and report.
     */
    private boolean jobCancelled;
    /**
     * Reads still outstanding; set to 3 before the reads start and counted down by readDone.
     */
    private int pendingReads;
    private NotificationManagerCompat notificationManager;
    private static final String SHARED_PREF_LAST_QUESTIONS_COUNT = "LAST_QUESTIONS_COUNT";
    private static final String SHARED_PREF_LAST_QUESTIONS_LAGU_COUNT = "LAST_QUESTIONS_LAGU_COUNT";
    private static final String SHARED_PREF_LAST_QUESTIONS_GAMBAR_COUNT = "LAST_QUESTIONS_GAMBAR_COUNT";

    @Override
    public boolean onStartJob(final JobParameters params) {
        database = FirebaseDatabase.getInstance();
        notificationManager = NotificationManagerCompat.from(this);
        checkForNewLevel(params);
        // Returning true tells the scheduler the work goes on after this method returns, so the
        // job stays active until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        jobCancelled = true;
        // Returning true asks the scheduler to reschedule the job after it is stopped.
        return true;
    }

    private void checkForNewLevel(final JobParameters params) {
        this.questionCountTebakReff = database.getReference("Question").child("Tebak");
        this.questionCountTebakLaguReff = database.getReference("Question").child("TebakLagu");
        this.questionCountTebakGambarReff = database.getReference("Question").child("TebakGambar");
        pendingReads = 3;

        // The thread only registers the listeners; the Firebase client delivers their callbacks on
        // the main thread, so the countdown in readDone runs there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(jobCancelled) {
                    return;
                }

                questionCountTebakReff.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LAST_QUESTIONS_COUNT, MODE_PRIVATE);
                        // A stored value of -1 means no count was ever saved, so no notification
                        // is raised; otherwise a larger live count raises one, for example stored
                        // 40 against 42 children now. A failed read counts as done without
                        // notifying.
                        if(sharedPreferences.getInt("questions_count", -1) != -1) {
                            if(sharedPreferences.getInt("questions_count", -1) < (int) dataSnapshot.getChildrenCount()) {
                                createNotification();
                            }
                        }
                        readDone(params);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        readDone(params);
                    }
                });

                questionCountTebakLaguReff.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LAST_QUESTIONS_LAGU_COUNT, MODE_PRIVATE);
                        if(sharedPreferences.getInt("questions_count", -1) != -1) {
                            if(sharedPreferences.getInt("questions_count", -1) < (int) dataSnapshot.getChildrenCount()) {
                                createNotification();
                            }
                        }
                        readDone(params);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        readDone(params);
                    }
                });

                questionCountTebakGambarReff.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LAST_QUESTIONS_GAMBAR_COUNT, MODE_PRIVATE);
                        if(sharedPreferences.getInt("questions_count", -1) != -1) {
                            if(sharedPreferences.getInt("questions_count", -1) < (int) dataSnapshot.getChildrenCount()) {
                                createNotification();
                            }
                        }
                        readDone(params);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        readDone(params);
                    }
                });
            }
        }).start();
    }

    // The job is finished only when all three reads have come back.
    private void readDone(JobParameters params) {
        // Starting from 3, the third call brings the count to 0 and finishes the job without
        // asking for a reschedule.
        if (--pendingReads == 0) {
            jobFinished(params, false);
        }
    }

    private void createNotification() {
        Intent notificationIntent = new Intent(this, MenuActivity.class);
        // SINGLE_TOP reuses a MenuActivity already on top instead of stacking another;
        // FLAG_UPDATE_CURRENT keeps one PendingIntent and refreshes its extras.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8.0 and later the notification appears only if a channel with this id exists.
        Notification notification = new NotificationCompat.Builder(this, "channel_new_level")
                .setSmallIcon(R.mipmap.ic_launcher1)
                .setContentTitle("New level has been added!")
                .setContentText("Can you beat it?")
                .setContentIntent(contentIntent)
                .build();

        // The fixed id 1 means a second category with new questions replaces the notification
        // rather than adding another.
        notificationManager.notify(1, notification);
    }
}
