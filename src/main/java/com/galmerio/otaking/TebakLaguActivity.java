/*
 * Plays one song-guessing level. onResume reads the level's song URL, image, hints, three accepted
 * answers, score and neighbour flags from the current intent, builds a MediaPlayer for the song,
 * and fetches the previous and next levels from the realtime database so a swipe can open them.
 * Swipes, the level list, chat, discussion and hall-of-fame screens are reached through intents
 * carrying myScore. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward, and its
 * onNewIntent stores the new intent before onResume re-reads it. Answers change the score, which
 * is written to shared preferences and back into the intent, and correct answers mark the level
 * cleared.
 */
package com.galmerio.otaking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;

public class TebakLaguActivity extends AppCompatActivity {

    /**
     * Copied from the intent extras in onResume. A missing extra reads as false, which turns off
     * that swipe direction.
     */
    private boolean prevExists, nextExists;

    /**
     * Passed unchanged from intent to intent; the swipe handlers compare the target level with it
     * to decide which neighbour flags the target gets.
     */
    private int levelsCount;
    /**
     * Set only when the neighbour's database read finds data. A swipe needs both the exists flag
     * and this flag, so swiping before the read returns does nothing.
     */
    private boolean prevDataReady, nextDataReady;

    ConstraintLayout mainLayout;
    EditText etAnswer;
    ImageButton btnHint, btnStop, btnDiscuss;
    ImageView ivPlayIc, ivBackground;
    Button btnAnswer;
    LinearLayout linearChat;
    TextView tvLastChatName, tvLastChat;
    /**
     * Kept so onDestroy can detach the latest-chat listener from the same reference.
     */
    private DatabaseReference chatReff;
    private ValueEventListener chatReffListener;

    private DatabaseReference questionTebakLaguReff;

    /**
     * Current level's data, refreshed from the intent in each onResume.
     */
    private String songUrl, imageUrl, hint, extraHint, answer, answer2, answer3, tag;
    /**
     * Neighbour level data filled by the single-value reads in onResume and copied into the intent
     * when swiping.
     */
    private String songUrlPrev, imageUrlPrev, hintPrev, extraHintPrev, answerPrev, answer2Prev, answer3Prev, tagPrev;
    private String songUrlNext, imageUrlNext, hintNext, extraHintNext, answerNext, answer2Next, answer3Next, tagNext;

    /**
     * playbackPosition is the MediaPlayer position, in milliseconds, where the next play tap
     * resumes. myScore starts from the intent and is changed by each answer.
     */
    private int level, levelPrev, levelNext, playbackPosition, myScore;

    /**
     * True until the first play tap prepares the player; the stop button ignores taps while it is
     * set.
     */
    private boolean firstPlay = true;

    private RewardedAd rewardedAd;
    private FirebaseDatabase database;

    SharedPreferences clearedLevelsSharedPrefs;
    /**
     * Preference file whose keys are level numbers as strings, such as "7", set to true once that
     * level was answered correctly.
     */
    private static final String SHARED_PREF_CLEARED_LEVELS="CLEARED_LAGU_LEVELS";
    /**
     * Preference file holding the last score under the key "my_score".
     */
    private static final String SHARED_PREF_LAST_SCORE="MY_LAST_SCORE";

    private String appId;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tebak_lagu);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Requests a new banner after one is closed.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });

        // Loaded up front and reloaded after each close, so a swipe can show it once the answer
        // threshold is reached.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Loaded once here; after it is shown and closed, the hint dialog replaces it through
        // createAndLoadRewardedAd.
        rewardedAd = new RewardedAd(this,
                "YOUR_REWARDED_AD_UNIT_ID");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        appId = getPackageName();
        // Same file that saveClearedLevel writes; onResume reads it to lock the answer button.
        clearedLevelsSharedPrefs=getSharedPreferences(SHARED_PREF_CLEARED_LEVELS, MODE_PRIVATE);

        //connect to layout
        etAnswer = findViewById(R.id.etAnswer);
        // AllCaps only changes what is typed. The check lowercases both sides, so case never
        // decides a match.
        etAnswer.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        btnHint = findViewById(R.id.btnHint);
        btnAnswer = findViewById(R.id.btnAnswer);
        btnStop = findViewById(R.id.btnStop);
        ivPlayIc = findViewById(R.id.ivPlayIc);
        ivBackground = findViewById(R.id.ivBackground);
        btnDiscuss = findViewById(R.id.btnDiscuss);
        tvLastChatName = findViewById(R.id.tvlastChatname);
        tvLastChat = findViewById(R.id.tvlastChat);
        linearChat = findViewById(R.id.linearLayoutChat);

        // Clears any earlier load on the view before the fixed background drawable is loaded.
        Glide.with(TebakLaguActivity.this).clear(ivBackground);
        Glide.with(TebakLaguActivity.this).load(R.drawable.reina1).centerCrop().into(ivBackground);
        final App app = ((App) getApplication());
        // The toast shows only while the App flag is set, and the flag is cleared right away so it
        // doesn't repeat.
        if (app.isTebakLaguFirstOpen()) {
            Toast.makeText(TebakLaguActivity.this,"Swipe Left/Right To Change The Level", Toast.LENGTH_SHORT).show();
            app.setTebakLaguFirstOpen(false);
        }

        database = FirebaseDatabase.getInstance();
        //specify database path
        questionTebakLaguReff = database.getReference("Question").child("TebakLagu");

        //setting swipe on mainLayout
        mainLayout = findViewById(R.id.mainLayoutTebakLagu);
        // Swiping right opens the previous level and swiping left the next, each as a new intent
        // to this same activity.
        mainLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {

                // Both flags are required: prevExists from this level's intent and prevDataReady
                // from the read in onResume.
                if (prevExists && prevDataReady) {
                    // Releases the current song so it stops before the target level builds its own
                    // player.
                    killMediaPlayer();

                    Intent prevLevelIntent = new Intent(TebakLaguActivity.this, TebakLaguActivity.class);
                    prevLevelIntent.putExtra("levelThumbUrl", imageUrlPrev);
                    prevLevelIntent.putExtra("level", levelPrev);
                    prevLevelIntent.putExtra("songUrl", songUrlPrev);
                    prevLevelIntent.putExtra("hint", hintPrev);
                    prevLevelIntent.putExtra("extraHint", extraHintPrev);
                    prevLevelIntent.putExtra("answer", answerPrev);
                    prevLevelIntent.putExtra("answer2", answer2Prev);
                    prevLevelIntent.putExtra("answer3", answer3Prev);
                    prevLevelIntent.putExtra("myScore", myScore);
                    prevLevelIntent.putExtra("tag", tagPrev);
                    prevLevelIntent.putExtra("levelsCount", levelsCount);

                    // With levelsCount 20, a target of level 20 gets no nextExists and level 1
                    // gets no prevExists. A missing extra reads as false in onResume.
                    if (levelPrev > 1) prevLevelIntent.putExtra("prevExists", true);
                    if (levelPrev < levelsCount) prevLevelIntent.putExtra("nextExists", true);

                    // With this activity already in the task, the flag brings it forward instead
                    // of stacking a copy. onNewIntent then swaps in this intent so onResume shows
                    // the target level.
                    prevLevelIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(prevLevelIntent);

                    // The ad shows only when at least 10 answers were counted since the last reset
                    // and an interstitial is loaded; the count is then reset. Otherwise the count
                    // keeps growing.
                    if (((App)getApplication()).getAnsweredQuestionCount() != 0 && ((App)getApplication()).getAnsweredQuestionCount() >= 10 && mInterstitialAd.isLoaded()) {
                        ((App)getApplication()).resetAnsweredQuestionCount();
                        mInterstitialAd.show();
                    }
                }
            }
            @Override
            public void onSwipeLeft() {

                if (nextExists && nextDataReady) {
                    killMediaPlayer();

                    Intent nextLevelIntent = new Intent(TebakLaguActivity.this, TebakLaguActivity.class);
                    nextLevelIntent.putExtra("levelThumbUrl", imageUrlNext);
                    nextLevelIntent.putExtra("level", levelNext);
                    nextLevelIntent.putExtra("songUrl", songUrlNext);
                    nextLevelIntent.putExtra("hint", hintNext);
                    nextLevelIntent.putExtra("extraHint", extraHintNext);
                    nextLevelIntent.putExtra("answer", answerNext);
                    nextLevelIntent.putExtra("answer2", answer2Next);
                    nextLevelIntent.putExtra("answer3", answer3Next);
                    nextLevelIntent.putExtra("myScore", myScore);
                    nextLevelIntent.putExtra("tag", tagNext);
                    nextLevelIntent.putExtra("levelsCount", levelsCount);

                    // For levelNext 5 with levelsCount 20, both flags are set. For levelNext 20,
                    // only prevExists is set, so the last level can't be swiped further left.
                    if (levelNext > 0) nextLevelIntent.putExtra("prevExists", true);
                    if (levelNext < levelsCount) nextLevelIntent.putExtra("nextExists", true);

                    nextLevelIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(nextLevelIntent);

                    if (((App)getApplication()).getAnsweredQuestionCount() != 0 && ((App)getApplication()).getAnsweredQuestionCount() >= 10 && mInterstitialAd.isLoaded()) {
                        ((App)getApplication()).resetAnsweredQuestionCount();
                        mInterstitialAd.show();
                    }
                }
            }
        });

        //onclick picture toggles play/pause of the mediaplayer
        ivPlayIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses and records the position so the next play tap seeks back to it.
                if (mediaPlayer.isPlaying()) {
                    playbackPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    ivPlayIc.setImageResource(R.drawable.ic_play);
                } else {
                    // The player built in onResume is prepared only on the first play tap of each
                    // visit, because onResume resets firstPlay.
                    if (firstPlay) {
                        firstPlay = false;
                        try {
                            // This is a blocking prepare on a remote source, so the UI thread
                            // waits until the stream is ready. If it fails, the error is logged
                            // and nothing starts, so the play icon stays.
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // After stop, playbackPosition is 0, so this restarts the song; after a pause,
                    // play resumes where it stopped.
                    mediaPlayer.seekTo(playbackPosition);
                    mediaPlayer.start();
                    ivPlayIc.setImageResource(R.drawable.ic_pause);
                }
            }
        });

        //onclick stop will rewind the mediaplayer
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first prepare there is nothing playing, so the tap is ignored.
                if (!firstPlay) {
                    // Zeroing the position and pausing, rather than stopping, keeps the player
                    // prepared, so the next play tap only seeks to 0 and starts.
                    playbackPosition = 0;
                    mediaPlayer.pause();
                    ivPlayIc.setImageResource(R.drawable.ic_play);
                }
            }
        });

        //onclick hint will show hintDialog
        btnHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder hintAlert = new AlertDialog.Builder(TebakLaguActivity.this);
                //LayoutInflater untuk call custom layout
                //call layout as View
                LayoutInflater layoutInflater = LayoutInflater.from(TebakLaguActivity.this);
                View hintDialog = layoutInflater.inflate(R.layout.hint_dialog, null);
                TextView tvTitle = hintDialog.findViewById(R.id.tvTitle);
                TextView tvHint = hintDialog.findViewById(R.id.tvHint);
                TextView tvHurufTerbuka = hintDialog.findViewById(R.id.tvHurufTerbuka);
                Button btnTonton = hintDialog.findViewById(R.id.btnTonton);

                tvTitle.setText("Petunjuk");
                // Shows the hint spaced out, with '*' turned into '_', through
                // convertToFormattedHint.
                tvHint.setText(convertToFormattedHint(hint.toUpperCase()));
                // Counts every character that isn't '*', spaces included, so the hint "AB *C"
                // gives 4.
                int hurufHint=0;
                for (int i = 0; i < hint.length(); i++) {
                    char character = hint.charAt(i);
                    if (character != '*') hurufHint++;
                }
                btnTonton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a loaded ad, only a toast is shown and the extra hint stays
                        // hidden.
                        if (rewardedAd.isLoaded()) {
                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdOpened() {
                                }

                                @Override
                                public void onRewardedAdClosed() {
                                    // Replaces the shown ad with a fresh one that starts loading,
                                    // so a later tap can show another.
                                    rewardedAd = createAndLoadRewardedAd();
                                }

                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem reward) {
                                    AlertDialog.Builder extraHintAlert = new AlertDialog.Builder(TebakLaguActivity.this);
                                    extraHintAlert.setMessage(convertToFormattedHint(extraHint.toUpperCase()));
                                    extraHintAlert.setNeutralButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog extraHintDialog = extraHintAlert.create();
                                    extraHintDialog.show();
                                }

                                @Override
                                public void onRewardedAdFailedToShow(int errorCode) {
                                }
                            };
                            rewardedAd.show(TebakLaguActivity.this, adCallback);
                        } else {
                            Toast.makeText(TebakLaguActivity.this, "Loading a video, please try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                tvHurufTerbuka.setText("Characters opened: "+hurufHint);

                hintAlert.setView(hintDialog);
                AlertDialog hintDialogShow = hintAlert.create();
                hintDialogShow.show();
            }
        });

        //onclick answer will show answerDialog
        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder answerAlert = new AlertDialog.Builder(TebakLaguActivity.this);
                //LayoutInflater untuk call custom layout
                //call layout as View
                LayoutInflater layoutInflater = LayoutInflater.from(TebakLaguActivity.this);

                // Blank or whitespace-only input is rejected before any score change, save or
                // answer count.
                if (etAnswer.getText().toString().trim().isEmpty()) {
                    etAnswer.setError("You haven't filled the answer yet!");
                    etAnswer.requestFocus();
                    return;
                }

                // Input is trimmed and lowercased. answer, answer2 and answer3 are each lowercased
                // too, so all three must be set for the comparison to run.
                String myAnswer=etAnswer.getText().toString().trim().toLowerCase();
                // A match with any one of the three answers counts as correct. The wrong branch
                // floors the score at 0: 5 becomes 4, while 1 and 0 both become 0.
                if (!answer.toLowerCase().equals(myAnswer) && !answer2.toLowerCase().equals(myAnswer) && !answer3.toLowerCase().equals(myAnswer)) {
                    //wrong
                    if (myScore-1 <= 0) myScore=0;
                    else myScore--;

                    View wrongAnswerDialog = layoutInflater.inflate(R.layout.wrong_answer_dialog, null);
                    TextView tvTitle = wrongAnswerDialog.findViewById(R.id.tvTitle);
                    TextView tvBodyLeft = wrongAnswerDialog.findViewById(R.id.tvBodyLeft);
                    TextView tvBodyRight = wrongAnswerDialog.findViewById(R.id.tvBodyRight);
                    tvTitle.setText("Wrong Answer :(");
                    tvBodyLeft.setText("-1");
                    tvBodyRight.setText("Current point: "+myScore);

                    answerAlert.setView(wrongAnswerDialog);

                    // Hall of fame receives the changed score. This dialog has no NEXT button, so
                    // the player stays on the level to try again.
                    answerAlert.setNegativeButton("HALL OF FAME", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent highScoreIntent=new Intent(TebakLaguActivity.this, HighScoreActivity.class);
                            highScoreIntent.putExtra("myScore", myScore);
                            highScoreIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(highScoreIntent);
                        }
                    });
                    answerAlert.setNeutralButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User cancelled the dialog
                            dialog.cancel();
                        }
                    });
                }
                else {
                    // A correct answer adds 6, so a score of 4 becomes 10, and the level is marked
                    // cleared.
                    myScore+=6;

                    // onResume reads the cleared mark, so the answer button locks the next time
                    // this level is shown.
                    saveClearedLevel();

                    View correctAnswerDialog = layoutInflater.inflate(R.layout.correct_answer_dialog, null);
                    TextView tvTitle = correctAnswerDialog.findViewById(R.id.tvTitle);
                    TextView tvBodyLeft = correctAnswerDialog.findViewById(R.id.tvBodyLeft);
                    TextView tvBodyRight = correctAnswerDialog.findViewById(R.id.tvBodyRight);
                    tvTitle.setText("Correct Answer!");
                    tvBodyLeft.setText("+6");
                    tvBodyRight.setText("Current point: "+myScore);

                    answerAlert.setView(correctAnswerDialog);

                    answerAlert.setNegativeButton("HALL OF FAME", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent highScoreIntent=new Intent(TebakLaguActivity.this, HighScoreActivity.class);
                            highScoreIntent.putExtra("myScore", myScore);
                            highScoreIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(highScoreIntent);
                        }
                    });
                    answerAlert.setNeutralButton("SHARE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The store link is built from the package name taken in onCreate.
                            String shareBody = "I just reached "+myScore+" point on Otaking! Can you beat my point?"+"\nhttps://play.google.com/store/apps/details?id="+appId;
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            sendIntent.setType("text/plain");

                            Intent shareIntent = Intent.createChooser(sendIntent, "Share your achievement to a friend");
                            startActivity(shareIntent);
                        }
                    });
                    // NEXT releases the song and brings the level list forward with the new score.
                    answerAlert.setPositiveButton("NEXT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            killMediaPlayer();

                            Intent levelIntent=new Intent(TebakLaguActivity.this, LevelLaguActivity.class);
                            levelIntent.putExtra("myScore", myScore);
                            levelIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(levelIntent);
                        }
                    });
                }
                // Runs for both branches, so the saved score and the intent extra match what the
                // dialog shows.
                saveMyScore(myScore);

                AlertDialog answerDialog = answerAlert.create();
                // Neither back nor an outside touch closes the dialog; one of its buttons must be
                // chosen.
                answerDialog.setCancelable(false);
                answerDialog.setCanceledOnTouchOutside(false);
                // After the dialog shows, the answer counter that the swipe interstitial check
                // reads grows by one.
                answerDialog.show();
                ((App)getApplication()).incAnsweredQuestionCount();
            }
        });

        btnDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discussion screen gets this level, its tag and the mode name "TebakLagu",
                // along with the score.
                Intent discussIntent=new Intent(TebakLaguActivity.this, DiscussActivity.class);
                discussIntent.putExtra("level",level);
                discussIntent.putExtra("tag",tag);
                discussIntent.putExtra("mode","TebakLagu");
                discussIntent.putExtra("myScore", myScore);
                discussIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(discussIntent);
            }
        });

        chatReff = database.getReference("Chat");
        // orderByKey with limitToLast(1) keeps only the newest chat, so the loop runs at most once
        // and shows its postedBy and chat values. The listener stays attached and updates the
        // strip on each change.
        chatReffListener = chatReff.orderByKey().limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for(DataSnapshot data : dataSnapshot.getChildren()){
                    tvLastChatName.setText(data.child("postedBy").getValue().toString()+": ");
                    tvLastChat.setText(data.child("chat").getValue().toString());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(TebakLaguActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Tapping the last-chat strip opens the full chat with the current score.
        linearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chatIntent=new Intent(TebakLaguActivity.this, ChatActivity.class);
                chatIntent.putExtra("myScore", myScore);
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(chatIntent);
            }
        });
    }

    /**
     * Releases the player and logs any failure. The field keeps the released object until onResume
     * builds a new one.
     */
    private void killMediaPlayer() {
        if(mediaPlayer != null){
            try {
                mediaPlayer.release();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Spreads a hint out for display. Each non-space character except the last is followed by one
     * space, each space becomes three spaces, and each '*' becomes '_'. For example, "AB *C"
     * becomes "A B    _ C", and empty input gives "".
     */
    private String convertToFormattedHint(String initialHint) {
        String resultHint="";
        for (int i=0;i<initialHint.length();i++) {
            // The last character gets no trailing space, but a space in last place still becomes
            // three spaces.
            if (initialHint.charAt(i) == ' ' || i==initialHint.length()-1) {
                if (initialHint.charAt(i) == ' ') resultHint = resultHint + "   ";
                else resultHint = resultHint + initialHint.charAt(i);
            }
            else resultHint = resultHint + initialHint.charAt(i)+" ";
        }

        // replaceAll takes a regex, so the asterisk is escaped.
        return resultHint.replaceAll("\\*","_");
    }

    @Override
    public void onResume() {
        // The previous level's player is released before a new one is built for this intent.
        killMediaPlayer();

        mAdView.resume();

        //getIntent
        Intent intentFromLevelLaguActivity = getIntent();

        // level defaults to -1 when absent. The same value keys the cleared-level preference, the
        // neighbour reads and the title.
        level = intentFromLevelLaguActivity.getIntExtra("level", -1);
        songUrl = intentFromLevelLaguActivity.getStringExtra("songUrl");
        imageUrl = intentFromLevelLaguActivity.getStringExtra("levelThumbUrl");
        hint = intentFromLevelLaguActivity.getStringExtra("hint");
        extraHint = intentFromLevelLaguActivity.getStringExtra("extraHint");
        answer = intentFromLevelLaguActivity.getStringExtra("answer");
        answer2 = intentFromLevelLaguActivity.getStringExtra("answer2");
        answer3 = intentFromLevelLaguActivity.getStringExtra("answer3");
        // The score comes from the intent, which saveMyScore keeps current, so a resume doesn't
        // undo earlier answers.
        myScore = intentFromLevelLaguActivity.getIntExtra("myScore", 0);
        tag = intentFromLevelLaguActivity.getStringExtra("tag");
        prevExists = intentFromLevelLaguActivity.getBooleanExtra("prevExists",false);
        nextExists = intentFromLevelLaguActivity.getBooleanExtra("nextExists",false);
        levelsCount = intentFromLevelLaguActivity.getIntExtra("levelsCount", 0);

        // Each resume starts from the beginning with a fresh, unprepared player.
        ivPlayIc.setImageResource(R.drawable.ic_play);
        playbackPosition = 0;
        firstPlay = true;

        mediaPlayer = new MediaPlayer();
        try {
            // A failure here is only logged; preparing waits for the first play tap.
            mediaPlayer.setDataSource(songUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Puts the play icon back once the song finishes.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ivPlayIc.setImageResource(R.drawable.ic_play);
            }
        });

        // This instance is reused across levels, so both styles are set explicitly: cleared levels
        // get a disabled, greyed button and others the enabled one.
        if (clearedLevelsSharedPrefs.getBoolean(level+"",false)) {
            btnAnswer.setEnabled(false);
            btnAnswer.setBackgroundResource(R.drawable.button_rounded_rectangle_blue_disabled);
        }
        else {
            btnAnswer.setEnabled(true);
            btnAnswer.setBackgroundResource(R.drawable.button_rounded_rectangle_blue);
        }

        // Clears any answer typed for the level shown before.
        etAnswer.setText("");

        // The neighbours read for the level this screen showed before are not this level's.
        prevDataReady = false;
        nextDataReady = false;
        if (prevExists) {
            // Reads level-1 once. If the key is missing, prevDataReady stays false and swiping
            // right does nothing.
            questionTebakLaguReff.child(""+(level-1)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Get QuestionTebakLagu object and use the values to update the UI
                    if (dataSnapshot.exists()) {
                        imageUrlPrev = dataSnapshot.getValue(QuestionTebakLagu.class).getLevelThumbUrl();
                        // levelPrev comes from the stored object rather than from level-1, and it
                        // is the value the swipe sends.
                        levelPrev = dataSnapshot.getValue(QuestionTebakLagu.class).getLevel();
                        songUrlPrev = dataSnapshot.getValue(QuestionTebakLagu.class).getSongUrl();
                        hintPrev = dataSnapshot.getValue(QuestionTebakLagu.class).getHint();
                        extraHintPrev = dataSnapshot.getValue(QuestionTebakLagu.class).getExtraHint();
                        answerPrev = dataSnapshot.getValue(QuestionTebakLagu.class).getAnswer();
                        answer2Prev = dataSnapshot.getValue(QuestionTebakLagu.class).getAnswer2();
                        answer3Prev = dataSnapshot.getValue(QuestionTebakLagu.class).getAnswer3();
                        tagPrev = dataSnapshot.getValue(QuestionTebakLagu.class).getTag();

                        prevDataReady = true;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

        if (nextExists) {
            // Same pattern as the read above, for level+1, filling the Next fields and
            // nextDataReady.
            questionTebakLaguReff.child(""+(level+1)).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Get QuestionTebakLagu object and use the values to update the UI
                    if (dataSnapshot.exists()) {
                        imageUrlNext = dataSnapshot.getValue(QuestionTebakLagu.class).getLevelThumbUrl();
                        levelNext = dataSnapshot.getValue(QuestionTebakLagu.class).getLevel();
                        songUrlNext = dataSnapshot.getValue(QuestionTebakLagu.class).getSongUrl();
                        hintNext = dataSnapshot.getValue(QuestionTebakLagu.class).getHint();
                        extraHintNext = dataSnapshot.getValue(QuestionTebakLagu.class).getExtraHint();
                        answerNext = dataSnapshot.getValue(QuestionTebakLagu.class).getAnswer();
                        answer2Next = dataSnapshot.getValue(QuestionTebakLagu.class).getAnswer2();
                        answer3Next = dataSnapshot.getValue(QuestionTebakLagu.class).getAnswer3();
                        tagNext = dataSnapshot.getValue(QuestionTebakLagu.class).getTag();

                        nextDataReady = true;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }

        // The title shows the level taken from the intent.
        getSupportActionBar().setTitle("Level "+level+" - Guess The Anime Title");
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pause, resume and destroy calls on the banner follow the activity lifecycle.
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        // Detaches the chat listener so updates stop reaching this finished screen.
        if (chatReff != null) {
            chatReff.removeEventListener(chatReffListener);
        }
        killMediaPlayer();
        super.onDestroy();
    }

    /**
     * Writes the score both to preferences and into the current intent. onResume takes myScore
     * from getIntent and would otherwise restore the old value.
     */
    private void saveMyScore(int myLastScore) {
        SharedPreferences sharedPreferences=getSharedPreferences(SHARED_PREF_LAST_SCORE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("my_score", myLastScore);
        editor.apply();
        getIntent().putExtra("myScore", myLastScore);
    }

    private void saveClearedLevel() {
        SharedPreferences sharedPreferences=getSharedPreferences(SHARED_PREF_CLEARED_LEVELS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is the level number as a string, matching the lookup in onResume.
        editor.putBoolean(level+"", true);
        editor.apply();
    }

    //creates a new rewardedAd and starts loading it
    public RewardedAd createAndLoadRewardedAd() {
        // The new ad starts loading at once and is returned before loading finishes; the hint
        // button checks isLoaded before showing it.
        RewardedAd rewardedAd = new RewardedAd(this,
                "YOUR_REWARDED_AD_UNIT_ID");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    @Override
    public void onBackPressed() {
        // Stops the song, brings the level list forward with the current score, then lets the
        // default back handling close this screen.
        killMediaPlayer();

        Intent levelIntent=new Intent(TebakLaguActivity.this, LevelLaguActivity.class);
        levelIntent.putExtra("myScore", myScore);
        levelIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(levelIntent);
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("AntiLag88","onNewIntent");

        super.onNewIntent(intent);
        // Replaces the stored intent so onResume, which runs after this, reads the new level's
        // extras instead of the old ones.
        setIntent(intent);
    }
}
