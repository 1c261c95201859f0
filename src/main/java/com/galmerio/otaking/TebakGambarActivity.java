/*
 * Runs one level of a picture-guessing quiz: it shows the level's image, question and masked hint,
 * checks the typed answer, keeps a running score and marks solved levels, alongside banner,
 * interstitial and rewarded ads and a preview of the newest chat message. All level data arrives
 * as intent extras, and onResume rereads every field from the current intent, so the same instance
 * can switch to another level once onNewIntent has replaced its intent. Each resume starts one-off
 * database reads for the levels on either side and stores them in the Prev and Next fields, which
 * a swipe then packs into a new intent for this same activity. Scores and cleared levels live in
 * two private SharedPreferences files, and the score is also written back into the current intent
 * so a later onResume keeps it.
 */
package com.galmerio.otaking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

@SuppressWarnings("deprecation")
public class TebakGambarActivity extends AppCompatActivity {

    /**
     * Preferences file holding one boolean per solved level, keyed by the level number as a
     * string, e.g. key "7" set to true; read to lock the answer button and unlock the source
     * button.
     */
    private static final String SHARED_PREF_CLEARED_LEVELS = "CLEARED_GAMBAR_LEVELS";
    /**
     * Preferences file whose "my_score" entry holds the latest score written by saveMyScore.
     */
    private static final String SHARED_PREF_LAST_SCORE = "MY_LAST_SCORE";

    SharedPreferences clearedLevelsSharedPrefs;
    /**
     * Fields of the level on screen, all reloaded from intent extras in onResume; answer, answer2
     * and answer3 are the accepted answers, and hint marks hidden characters with '*'.
     */
    private String imageUrl, hint, extraHint, question, answer, answer2, answer3;
    /**
     * Data of level - 1 as read from the database in onResume; only meaningful once prevDataReady
     * is true.
     */
    private String imageUrlPrev, hintPrev, extraHintPrev, questionPrev, answerPrev, answer2Prev, answer3Prev;
    /**
     * Data of level + 1 as read from the database in onResume; only meaningful once nextDataReady
     * is true.
     */
    private String imageUrlNext, hintNext, extraHintNext, questionNext, answerNext, answer2Next, answer3Next;
    private String bgImageUrl, bgImageUrlPrev, bgImageUrlNext;
    private String tag, tagPrev, tagNext;
    /**
     * myScore starts from the intent extra and is passed on to every screen opened from here;
     * levelsCount is compared with a neighbour's level to decide whether that neighbour has a next
     * level of its own.
     */
    private int level, levelPrev, levelNext, myScore, levelsCount;
    private EditText etAnswer;
    private TextView tvQuestion;
    private ImageButton btnHint, btnDiscuss, btnSource;
    private Button btnAnswer;
    private ImageView ivQuestionImage, ivBgImage;
    private LinearLayout linearChat;
    private TextView tvLastChatName, tvLastChat;

    //Admob
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Replaced by createAndLoadRewardedAd each time it is closed, so each hint-ad tap works on a
     * newly loaded ad.
     */
    private RewardedAd rewardedAd;

    private String appId, sourceLink, sourceLinkPrev, sourceLinkNext;

    //Layout
    private ConstraintLayout mainLayout;
    /**
     * prevExists and nextExists come from the intent; each DataReady flag turns true only after
     * the matching database read finds a record, and a swipe needs both flags of its side.
     */
    private boolean prevExists, nextExists, prevDataReady, nextDataReady;

    private FirebaseDatabase database;
    private DatabaseReference questionTebakGambarReff, chatReff;
    /**
     * Kept so onDestroy can detach the live chat listener attached in onCreate.
     */
    private ValueEventListener chatReffListener;

    /**
     * Does one-time setup for the instance: ad loading, view lookups and every click, swipe and
     * chat listener. No level data is set here; onResume does that after this and again whenever
     * the instance is reused for another level.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tebak_gambar);

        //Admob
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Reloads the banner after it is closed so the slot does not stay empty.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });

        // The interstitial is loaded here and reloaded after each close; only the swipe handlers
        // show it.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Preloaded rewarded ad used by the hint dialog; the load callbacks do nothing, so a
        // failed load only shows up later as isLoaded() returning false.
        rewardedAd = new RewardedAd(TebakGambarActivity.this,
                "ca-app-pub-0000000000000000/2222222222");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

        // Package name, used only to build the share text.
        appId = getPackageName();

        etAnswer = findViewById(R.id.etAnswer);
        // Typed text is upper-cased as it is entered; the answer check lowercases both sides, so
        // stored answers may use any case.
        etAnswer.setFilters(new InputFilter[]{new InputFilter.AllCaps()}); //semua pake kapital lol
        tvQuestion = findViewById(R.id.tvQuestion);
        btnHint = findViewById(R.id.btnHint);
        btnSource = findViewById(R.id.btnSource);
        btnAnswer = findViewById(R.id.btnAnswer);
        ivQuestionImage = findViewById(R.id.ivQuestionImage);
        ivBgImage = findViewById(R.id.ivBgImage);
        btnDiscuss = findViewById(R.id.btnDiscuss);
        tvLastChatName = findViewById(R.id.tvlastChatname);
        tvLastChat = findViewById(R.id.tvlastChat);
        linearChat = findViewById(R.id.linearLayoutChat);

        //Toast ajarin swipe sekali di awal
        if (((App) getApplication()).isTebakGambarFirstOpen()) {
            Toast.makeText(this, "Swipe Left/Right To Change The Level", Toast.LENGTH_SHORT).show();
            ((App) getApplication()).setTebakGambarFirstOpen(false);
        }

        database = FirebaseDatabase.getInstance();
        // Level records sit under Question/TebakGambar keyed by level number, e.g. level 7 is the
        // child "7".
        questionTebakGambarReff = database.getReference("Question").child("TebakGambar");

        // Read by onResume and the source button; saveClearedLevel writes the same file through
        // its own handle.
        clearedLevelsSharedPrefs = getSharedPreferences(SHARED_PREF_CLEARED_LEVELS, Context.MODE_PRIVATE);

        mainLayout = findViewById(R.id.mainLayoutTebakGambar);
        // Swipe right opens the previous level and swipe left the next; either does nothing until
        // that neighbour's data has arrived.
        mainLayout.setOnTouchListener(new OnSwipeTouchListener(TebakGambarActivity.this) {
            public void onSwipeRight() {
                if (prevExists && prevDataReady) {
                    // Targets this same class with REORDER_TO_FRONT: when an instance is already
                    // in the task Android brings it forward and passes the intent to onNewIntent,
                    // which stores it for onResume to read.
                    Intent intent = new Intent(TebakGambarActivity.this, TebakGambarActivity.class);
                    intent.putExtra("image", imageUrlPrev);
                    intent.putExtra("bgImage", bgImageUrlPrev);
                    intent.putExtra("level", levelPrev);
                    intent.putExtra("question", questionPrev);
                    intent.putExtra("hint", hintPrev);
                    intent.putExtra("extraHint", extraHintPrev);
                    intent.putExtra("answer", answerPrev);
                    intent.putExtra("answer2", answer2Prev);
                    intent.putExtra("answer3", answer3Prev);
                    // The current score travels with the level so the next screen continues from
                    // it.
                    intent.putExtra("myScore", myScore);
                    intent.putExtra("tag", tagPrev);
                    intent.putExtra("levelsCount", levelsCount);
                    intent.putExtra("sourceLink", sourceLinkPrev);

                    // Level 1 has no previous level, and a level equal to levelsCount has no next.
                    // The receiving instance uses these flags to decide which neighbours to fetch.
                    if (levelPrev > 1) {
                        intent.putExtra("prevExists", true);
                    }

                    if (levelPrev < levelsCount) {
                        intent.putExtra("nextExists", true);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                    //Pop up admob
                    if ((((App) getApplication()).getAnsweredQuestionCount() != 0) && (((App) getApplication()).getAnsweredQuestionCount() >= 10)) {
                        if (mInterstitialAd.isLoaded()) {
                            ((App) getApplication()).resetAnsweredQuestionCount();
                            mInterstitialAd.show();
                        }
                    }
                }
            }

            public void onSwipeLeft() {
                // Mirror of onSwipeRight using the Next fields; the extras tell the new level
                // which of its own neighbours to fetch.
                if (nextExists && nextDataReady) {
                    Intent intent = new Intent(TebakGambarActivity.this, TebakGambarActivity.class);
                    intent.putExtra("image", imageUrlNext);
                    intent.putExtra("bgImage", bgImageUrlNext);
                    intent.putExtra("level", levelNext);
                    intent.putExtra("question", questionNext);
                    intent.putExtra("hint", hintNext);
                    intent.putExtra("extraHint", extraHintNext);
                    intent.putExtra("answer", answerNext);
                    intent.putExtra("answer2", answer2Next);
                    intent.putExtra("answer3", answer3Next);
                    intent.putExtra("myScore", myScore);
                    intent.putExtra("tag", tagNext);
                    intent.putExtra("levelsCount", levelsCount);
                    intent.putExtra("sourceLink", sourceLinkNext);

                    if (levelNext > 0) {
                        intent.putExtra("prevExists", true);
                    }

                    if (levelNext < levelsCount) {
                        intent.putExtra("nextExists", true);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                    //Pop up admob
                    if ((((App) getApplication()).getAnsweredQuestionCount() != 0) && (((App) getApplication()).getAnsweredQuestionCount() >= 10)) {
                        if (mInterstitialAd.isLoaded()) {
                            ((App) getApplication()).resetAnsweredQuestionCount();
                            mInterstitialAd.show();
                        }
                    }
                }
            }

        });

        // Opens a dialog with the spaced-out hint and how many characters are already visible,
        // plus a button that trades a rewarded ad for the extra hint.
        btnHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int n = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(TebakGambarActivity.this);

                LayoutInflater factory = LayoutInflater.from(TebakGambarActivity.this);
                final View dialogView = factory.inflate(R.layout.hint_dialog, null);

                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                TextView tvHint = dialogView.findViewById(R.id.tvHint);
                TextView tvHurufTerbuka = dialogView.findViewById(R.id.tvHurufTerbuka);
                Button btnTonton = dialogView.findViewById(R.id.btnTonton);

                tvTitle.setText("Hint");
                tvHint.setText(convertToFormattedHint(hint.toUpperCase()));

                // count the characters already revealed in the hint
                for (int i = 0; i < hint.length(); i++) {
                    // Every character other than '*' counts, spaces included; e.g. the hint
                    // "AB**CD" gives 4.
                    if (hint.charAt(i) != '*') {
                        n++;
                    }
                }

                btnTonton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no ad loaded yet the user only gets a toast and must tap again.
                        if (rewardedAd.isLoaded()) {
                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdOpened() {
                                    // Ad opened.
                                }

                                // On close a new ad is built and loaded so the next tap has one to
                                // show; the ad just shown is dropped.
                                @Override
                                public void onRewardedAdClosed() {
                                    // Ad closed.
                                    rewardedAd = createAndLoadRewardedAd();
                                }

                                // The extra hint is shown only through this reward callback, in
                                // its own dialog, formatted like the main hint.
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem reward) {
                                    // User earned reward.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TebakGambarActivity.this);
                                    builder.setMessage(convertToFormattedHint(extraHint.toUpperCase()));
                                    builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }

                                @Override
                                public void onRewardedAdFailedToShow(int errorCode) {
                                    // Ad failed to display
                                }
                            };
                            rewardedAd.show(TebakGambarActivity.this, adCallback);
                        } else {
                            Toast.makeText(TebakGambarActivity.this, "Loading a video, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                tvHurufTerbuka.setText("Characters opened: " + n);

                builder.setView(dialogView);
                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });

        // Checks the typed answer against the three accepted answers, adjusts the score, saves it
        // and shows a result dialog that closes only through its buttons.
        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TebakGambarActivity.this);
                LayoutInflater factory = LayoutInflater.from(TebakGambarActivity.this);
                // A blank or whitespace-only answer only sets an error on the field; score and
                // answered count stay unchanged.
                if (etAnswer.getText().toString().trim().isEmpty()) {
                    etAnswer.setError("You haven't filled the answer yet!");
                    etAnswer.requestFocus();
                } else {
                    String uAnswer = etAnswer.getText().toString().trim().toLowerCase();  //user answer

                    // Matching is exact after trimming the input and lowercasing both sides, so "
                    // KEY " matches "key", but different inner spacing does not.
                    if (!answer.toLowerCase().equals(uAnswer) && !answer2.toLowerCase().equals(uAnswer) && !answer3.toLowerCase().equals(uAnswer)) {
                        //Mengurangi myScore ketika salah jawab, jadi kalau negatif otomatis 0
                        if (myScore - 1 <= 0) {
                            // Reached when the score is 1 or less: both 1 and 0 end at 0, while a
                            // score of 5 takes the else branch and becomes 4.
                            myScore = 0;
                        } else {
                            myScore -= 1;
                        }

                        //Switch to wrong answer dialog
                        final View dialogView = factory.inflate(R.layout.wrong_answer_dialog, null);

                        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                        TextView tvBodyLeft = dialogView.findViewById(R.id.tvBodyLeft);
                        TextView tvBodyRight = dialogView.findViewById(R.id.tvBodyRight);

                        tvTitle.setText("Wrong Answer :(");
                        tvBodyLeft.setText("-1");
                        tvBodyRight.setText("Current point: " + myScore);

                        builder.setView(dialogView);
                        // Both result dialogs offer the high-score screen and pass it the updated
                        // score.
                        builder.setNegativeButton("HALL OF FAME", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(TebakGambarActivity.this, HighScoreActivity.class);
                                intent.putExtra("myScore", myScore);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                        });
                        builder.setNeutralButton("Try Again", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                    } else {
                        // A correct answer adds 6, e.g. 10 becomes 16, and the level is marked
                        // cleared, which disables the answer button on the next onResume and
                        // unlocks the source button.
                        myScore += 6;

                        //mark level as cleared
                        saveClearedLevel();

                        //Switch to correct answer dialog
                        final View dialogView = factory.inflate(R.layout.correct_answer_dialog, null);

                        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                        TextView tvBodyLeft = dialogView.findViewById(R.id.tvBodyLeft);
                        TextView tvBodyRight = dialogView.findViewById(R.id.tvBodyRight);

                        tvTitle.setText("Correct Answer!");
                        tvBodyLeft.setText("+6");
                        tvBodyRight.setText("Current point: " + myScore);

                        builder.setView(dialogView);
                        builder.setNegativeButton("HALL OF FAME", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(TebakGambarActivity.this, HighScoreActivity.class);
                                intent.putExtra("myScore", myScore);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                        });
                        builder.setNeutralButton("SHARE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String shareBody = "I just reached " + myScore + " point on Otaking! Can you beat my point?\nhttps://play.google.com/store/apps/details?id=" + appId;
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, "Share your achievement to a friend"));
                            }
                        });
                        // NEXT returns to the level list rather than opening the next level,
                        // carrying the new score.
                        builder.setPositiveButton("NEXT", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(TebakGambarActivity.this, LevelGambarActivity.class);
                                intent.putExtra("myScore", myScore);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                        });
                    }

                    // Runs for both outcomes after the score has changed, so the stored value and
                    // the current intent hold the new score.
                    saveMyScore(myScore);

                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    // After the dialog is shown, the shared answered-question counter is
                    // increased; the swipe handlers compare it with 10.
                    dialog.show();

                    ((App) getApplication()).incAnsweredQuestionCount();
                }
            }

        });

        // Opens the discussion screen for this level, identified by level number, tag and the mode
        // string.
        btnDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TebakGambarActivity.this, DiscussActivity.class);
                intent.putExtra("level", level);
                intent.putExtra("tag", tag);
                intent.putExtra("mode", "TebakGambar");
                intent.putExtra("myScore", myScore);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        chatReff = database.getReference("Chat");
        // Listens to the Chat node ordered by key and limited to the last child, so the loop below
        // runs at most once per update and shows the newest message with its poster; the listener
        // stays attached until onDestroy.
        chatReffListener = chatReff.orderByKey().limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    tvLastChatName.setText(ds.child("postedBy").getValue().toString() + ": ");
                    tvLastChat.setText(ds.child("chat").getValue().toString());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(TebakGambarActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Tapping the chat preview opens the full chat with the current score.
        linearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TebakGambarActivity.this, ChatActivity.class);
                intent.putExtra("myScore", myScore);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        btnSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source link opens in a viewer only after the level is recorded in the
                // cleared-levels file; otherwise a toast explains why.
                if (clearedLevelsSharedPrefs.getBoolean(level + "", false)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(sourceLink));
                    startActivity(intent);
                } else {
                    Toast.makeText(TebakGambarActivity.this, "Level hasn't been cleared.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Spaces out a hint for display: each character but the last is followed by one space, each
     * space becomes three spaces, and '*' turns into '_'. For "AB*C D" the loop builds "A B * C
     * D" and the method returns "A B _ C    D"; an empty input returns an empty string.
     */
    private String convertToFormattedHint(String s) {
        String afterConvert = "";

        for (int i = 0; i < s.length(); i++) {
            // The last character gets no trailing space unless it is itself a space, which still
            // becomes three spaces.
            if (s.charAt(i) == ' ' || i == s.length() - 1) {
                if (s.charAt(i) == ' ') {
                    afterConvert += "   ";
                } else {
                    afterConvert += s.charAt(i);
                }
            } else {
                afterConvert += s.charAt(i) + " ";
            }
        }

        afterConvert = afterConvert.replaceAll("\\*", "_");
        return afterConvert;
    }

    /**
     * Loads whatever level the current intent describes; because onNewIntent swaps the intent,
     * this also switches a reused instance to the new level. Missing extras fall back to level -1,
     * score 0 and levelsCount 0.
     */
    @Override
    public void onResume() {
        //Admob
        mAdView.resume();

        //Get intent from previous level
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra("image");
        bgImageUrl = intent.getStringExtra("bgImage");
        level = intent.getIntExtra("level", -1);
        question = intent.getStringExtra("question");
        hint = intent.getStringExtra("hint");
        extraHint = intent.getStringExtra("extraHint");
        answer = intent.getStringExtra("answer");
        answer2 = intent.getStringExtra("answer2");
        answer3 = intent.getStringExtra("answer3");
        myScore = intent.getIntExtra("myScore", 0);
        tag = intent.getStringExtra("tag");
        prevExists = intent.getBooleanExtra("prevExists", false);
        nextExists = intent.getBooleanExtra("nextExists", false);
        levelsCount = intent.getIntExtra("levelsCount", 0);
        sourceLink = intent.getStringExtra("sourceLink");

        // Both branches set the button state, because a reused instance may still carry the state
        // of the level shown before.
        if (clearedLevelsSharedPrefs.getBoolean(level + "", false)) {
            //level sudah dicentang, jadi disable dan beri warna yg berbeda
            btnAnswer.setEnabled(false);
            btnAnswer.setBackgroundResource(R.drawable.button_rounded_rectangle_blue_disabled);
        } else {
            btnAnswer.setEnabled(true);
            btnAnswer.setBackgroundResource(R.drawable.button_rounded_rectangle_blue);
        }

        // Clears any answer typed on the level shown before.
        etAnswer.setText("");

        // The neighbours read for the level this screen showed before are not this level's.
        prevDataReady = false;
        nextDataReady = false;
        //load prev questions
        if (prevExists) {
            // Reads level - 1 once; the fields are filled and the ready flag set only if the
            // record exists, so a missing record keeps swiping right disabled.
            questionTebakGambarReff.child(level - 1 + "").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        imageUrlPrev = dataSnapshot.getValue(QuestionTebakGambar.class).getImage();
                        bgImageUrlPrev = dataSnapshot.getValue(QuestionTebakGambar.class).getImageBg();
                        levelPrev = dataSnapshot.getValue(QuestionTebakGambar.class).getLevel();
                        questionPrev = dataSnapshot.getValue(QuestionTebakGambar.class).getQuestion();
                        hintPrev = dataSnapshot.getValue(QuestionTebakGambar.class).getHint();
                        extraHintPrev = dataSnapshot.getValue(QuestionTebakGambar.class).getExtraHint();
                        answerPrev = dataSnapshot.getValue(QuestionTebakGambar.class).getAnswer();
                        answer2Prev = dataSnapshot.getValue(QuestionTebakGambar.class).getAnswer2();
                        answer3Prev = dataSnapshot.getValue(QuestionTebakGambar.class).getAnswer3();
                        tagPrev = dataSnapshot.getValue(QuestionTebakGambar.class).getTag();
                        sourceLinkPrev = dataSnapshot.getValue(QuestionTebakGambar.class).getSourceLink();
                        prevDataReady = true;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }

        //load next questions
        if (nextExists) {
            // Same for level + 1, e.g. on level 7 this reads child "8"; a missing record keeps
            // swiping left disabled.
            questionTebakGambarReff.child(level + 1 + "").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        imageUrlNext = dataSnapshot.getValue(QuestionTebakGambar.class).getImage();
                        bgImageUrlNext = dataSnapshot.getValue(QuestionTebakGambar.class).getImageBg();
                        levelNext = dataSnapshot.getValue(QuestionTebakGambar.class).getLevel();
                        questionNext = dataSnapshot.getValue(QuestionTebakGambar.class).getQuestion();
                        hintNext = dataSnapshot.getValue(QuestionTebakGambar.class).getHint();
                        extraHintNext = dataSnapshot.getValue(QuestionTebakGambar.class).getExtraHint();
                        answerNext = dataSnapshot.getValue(QuestionTebakGambar.class).getAnswer();
                        answer2Next = dataSnapshot.getValue(QuestionTebakGambar.class).getAnswer2();
                        answer3Next = dataSnapshot.getValue(QuestionTebakGambar.class).getAnswer3();
                        tagNext = dataSnapshot.getValue(QuestionTebakGambar.class).getTag();
                        sourceLinkNext = dataSnapshot.getValue(QuestionTebakGambar.class).getSourceLink();
                        nextDataReady = true;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }

        // Clearing first cancels any pending load and drops the image of the level shown before.
        Glide.with(this).clear(ivBgImage);
        Glide.with(this).load(bgImageUrl).into(ivBgImage);

        Glide.with(this).clear(ivQuestionImage);
        Glide.with(this).load(imageUrl).centerInside().into(ivQuestionImage);

        // The action bar title shows the level number, e.g. "Level 7 - Answer The Question".
        getSupportActionBar().setTitle("Level " + level + " - Answer The Question");
        tvQuestion.setText(question.toUpperCase());

        super.onResume();
    }

    @Override
    public void onPause() {
        mAdView.pause();
        super.onPause();
    }

    /**
     * Detaches the chat listener so it stops updating this activity's views once it is destroyed.
     */
    @Override
    public void onDestroy() {
        mAdView.destroy();

        if (chatReff != null) {
            chatReff.removeEventListener(chatReffListener);
        }

        super.onDestroy();
    }

    /**
     * Stores the score in the last-score file and in the current intent; the intent copy matters
     * because onResume reloads myScore from it, e.g. after returning from the high-score screen.
     */
    private void saveMyScore(int myScore) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_LAST_SCORE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("my_score", myScore);
        editor.apply();
        getIntent().putExtra("myScore", myScore);
    }

    /**
     * Marks the current level as cleared under its number; keyed by the field level, so it must
     * run while level still holds the level that was answered.
     */
    private void saveClearedLevel() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_CLEARED_LEVELS, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(level + "", true);
        editor.apply();
    }

    /**
     * Builds a new rewarded ad with the same ad unit and starts loading it; the caller stores the
     * result in the field.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this,
                "ca-app-pub-0000000000000000/2222222222");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Opens the level list with the current score, then lets the default back handling finish this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(TebakGambarActivity.this, LevelGambarActivity.class);
        intent.putExtra("myScore", myScore);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Stores the new intent as the activity's intent so the onResume that follows reads the new
     * level's extras instead of the old ones.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("AntiLag99", "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
    }

}
