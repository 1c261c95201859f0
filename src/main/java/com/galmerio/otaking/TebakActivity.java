/*
 * Shows one level of a guessing quiz and takes the player's typed answer for it. onResume reads
 * the level's image, question, hint, extra hint, answer and tag from the current Intent. It stores
 * the score and cleared levels in SharedPreferences, and fetches the previous and next levels from
 * the Realtime Database under Question/Tebak so a horizontal swipe can relaunch this same activity
 * with their data. Launches use FLAG_ACTIVITY_REORDER_TO_FRONT, so a running instance can be
 * reused: onNewIntent swaps in the new Intent and onResume rebuilds all level state from it. A
 * rewarded ad unlocks the extra hint, an interstitial appears on swipes once the app-wide answered
 * count reaches 10, and a live listener shows the newest chat message.
 */
package com.galmerio.otaking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * All level state lives in plain fields that onResume refills from getIntent(), so any value that
 * must survive a later resume has to be written back into the Intent, as saveMyScore does for the
 * score.
 */
public class TebakActivity extends AppCompatActivity {
    private ImageView ivQuestionImage, ivBackground;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private RewardedAd rewardedAd;
    private EditText etAnswer;
    private Button btnHint, btnAnswer;
    private ImageButton btnDiscuss;
    private TextView tvQuestion, tvLevel, tvTag, tvLastChatName, tvLastChat;
    private LinearLayout linearChat;
    /**
     * The current level's data, set in onResume; answer is compared with the typed text ignoring
     * case.
     */
    private String imageUrl, question, hint, extraHint, answer, tag, appId;
    /**
     * level is -1 and levelsCount is 0 when the Intent lacks those extras; myScore starts from the
     * Intent's extra and changes by +6 or -1 per answer.
     */
    private int level, levelsCount, myScore;
    private ConstraintLayout mainLayout;

    private static final String SHARED_PREF_CLEARED_LEVELS = "CLEARED_LEVELS";
    private static final String SHARED_PREF_LAST_SCORE = "MY_LAST_SCORE";
    /**
     * Keys are level numbers as strings, such as "7", mapped to true once that level is answered
     * correctly; saveClearedLevel writes the same preference file.
     */
    SharedPreferences clearedLevelsSharedPrefs;
    private FirebaseDatabase database;
    /**
     * Kept so onDestroy can detach the chat listener registered in onCreate.
     */
    private ValueEventListener chatReffListener;

    /**
     * Copies of the neighbouring levels' data, filled asynchronously by the single-value reads
     * started in onResume and passed as extras when swiping.
     */
    private String imageUrlPrev, questionPrev, hintPrev, extraHintPrev, answerPrev, tagPrev;
    private String imageUrlNext, questionNext, hintNext, extraHintNext, answerNext, tagNext;
    private int levelPrev, levelNext;
    /**
     * The *Exists flags come from the Intent; the *DataReady flags turn true only after the
     * matching database node has arrived and exists, and a swipe needs both.
     */
    private boolean prevDataReady, nextDataReady, prevExists, nextExists;
    private DatabaseReference chatReff, questionTebakReff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tebak);
        Log.d("AntiLag", "onCreate");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Requests a new banner whenever the current one is closed.
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                mAdView.loadAd(new AdRequest.Builder().build());
            }

        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Loads a new interstitial after each one is closed, so one can be ready when the answered
        // count next reaches the threshold.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        rewardedAd = new RewardedAd(this,
                "YOUR_REWARDED_AD_UNIT_ID");
        // The load callbacks do nothing; readiness is checked with isLoaded() only when the player
        // presses the watch button in the hint dialog.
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
        etAnswer = findViewById(R.id.etAnswer);
        // Input is upper-cased as typed; the answer check lower-cases both sides, so letter case
        // never decides the result.
        etAnswer.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        tvLevel = findViewById(R.id.tvLevel);
        tvQuestion = findViewById(R.id.tvQuestion);
        tvTag = findViewById(R.id.tvTag);
        btnHint = findViewById(R.id.btnHint);
        btnAnswer = findViewById(R.id.btnAnswer);
        ivQuestionImage = findViewById(R.id.ivQuestionImage);
        ivBackground = findViewById(R.id.ivBackground);
        btnDiscuss = findViewById(R.id.btnDiscuss);
        tvLastChatName = findViewById(R.id.tvlastChatname);
        tvLastChat = findViewById(R.id.tvlastChat);
        linearChat = findViewById(R.id.linearLayoutChat);
        // Clears any earlier Glide request on the view before loading the fixed background.
        Glide.with(this).clear(ivBackground);
        Glide.with(this).load(R.drawable.bg1).centerCrop().into(ivBackground);
        database = FirebaseDatabase.getInstance();
        // Children of Question/Tebak are keyed by level number as a string; onResume reads level -
        // 1 and level + 1 from here.
        questionTebakReff = database.getReference("Question").child("Tebak");
        clearedLevelsSharedPrefs = getSharedPreferences(SHARED_PREF_CLEARED_LEVELS, MODE_PRIVATE);

        mainLayout = findViewById(R.id.mainLayoutTebak);
        // A right swipe moves to the previous level and a left swipe to the next, each by starting
        // this activity again with the neighbour's data.
        mainLayout.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                // Blocks the swipe until the neighbour's data has arrived; for example, right
                // after level 5 opens and before node "4" is read, a right swipe does nothing.
                if (prevExists && prevDataReady) {
                    Intent intent = new Intent(TebakActivity.this, TebakActivity.class);
                    intent.putExtra("levelThumbUrl", imageUrlPrev);
                    intent.putExtra("level", levelPrev);
                    intent.putExtra("question", questionPrev);
                    intent.putExtra("hint", hintPrev);
                    intent.putExtra("extraHint", extraHintPrev);
                    intent.putExtra("answer", answerPrev);
                    intent.putExtra("myScore", myScore);
                    intent.putExtra("tag", tagPrev);
                    intent.putExtra("levelsCount", levelsCount);
                    // Level 1 has no previous level and levelsCount is the last one; with 20
                    // levels, moving back from 2 to 1 gives the target nextExists but not
                    // prevExists.
                    if (levelPrev > 1) {
                        intent.putExtra("prevExists", true);
                    }
                    if (levelPrev < levelsCount) {
                        intent.putExtra("nextExists", true);
                    }
                    // reuse an existing instance of the activity if there is one
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // With REORDER_TO_FRONT a running TebakActivity is reused, so it receives
                    // onNewIntent and then onResume with this Intent.
                    startActivity(intent);

                    // Show an interstitial after 10 answered questions.
                    if (((App)TebakActivity.this.getApplication()).getAnsweredQuestionCount() != 0) {
                        if (((App)TebakActivity.this.getApplication()).getAnsweredQuestionCount() >= 10) {
                            if (mInterstitialAd.isLoaded()) {
                                ((App)TebakActivity.this.getApplication()).resetAnsweredQuestionCount();
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
            }

            public void onSwipeLeft() {
                // Mirror of onSwipeRight, using the data read for level + 1.
                if (nextExists && nextDataReady) {
                    Intent intent = new Intent(TebakActivity.this, TebakActivity.class);
                    intent.putExtra("levelThumbUrl", imageUrlNext);
                    intent.putExtra("level", levelNext);
                    intent.putExtra("question", questionNext);
                    intent.putExtra("hint", hintNext);
                    intent.putExtra("extraHint", extraHintNext);
                    intent.putExtra("answer", answerNext);
                    intent.putExtra("myScore", myScore);
                    intent.putExtra("tag", tagNext);
                    intent.putExtra("levelsCount", levelsCount);
                    if (levelNext > 0) {
                        intent.putExtra("prevExists", true);
                    }
                    // With 20 levels, moving forward to level 20 leaves nextExists unset, so that
                    // screen cannot swipe further left.
                    if (levelNext < levelsCount) {
                        intent.putExtra("nextExists", true);
                    }
                    // reuse an existing instance of the activity if there is one
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                    // Show an interstitial after 10 answered questions.
                    if (((App)TebakActivity.this.getApplication()).getAnsweredQuestionCount() != 0) {
                        // Same threshold rule as the right swipe: at least 10 answers and a loaded
                        // ad, then reset the count and show the ad.
                        if (((App)TebakActivity.this.getApplication()).getAnsweredQuestionCount() >= 10) {
                            if (mInterstitialAd.isLoaded()) {
                                ((App)TebakActivity.this.getApplication()).resetAnsweredQuestionCount();
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
            }
        });

        // Opens a dialog with the formatted hint, how many letters it reveals, and a button that
        // trades a rewarded ad for the extra hint.
        btnHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TebakActivity.this);
                View layoutView = LayoutInflater.from(TebakActivity.this).inflate(R.layout.hint_dialog, null);
                TextView tvTitle = layoutView.findViewById(R.id.tvTitle);
                TextView tvHint = layoutView.findViewById(R.id.tvHint);
                TextView tvHurufTerbuka = layoutView.findViewById(R.id.tvHurufTerbuka);
                Button btnTonton = layoutView.findViewById(R.id.btnTonton);
                tvTitle.setText("Petunjuk");
                tvHint.setText(convertToFormattedHint(hint.toUpperCase()));
                // Mengetahui jumlah huruf yang dibuka dari hint
                int hurufTerbuka = 0;
                // Example: a hint of "A*B_C D" counts A, B, C and D, giving 4.
                for (int i = 0; i < hint.length(); i++) {
                    if (hint.charAt(i) != '*' &&
                            hint.charAt(i) != ' ' &&
                            hint.charAt(i) != '_') {
                        hurufTerbuka++;
                    }
                }
                btnTonton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the ad only when it has finished loading; otherwise a toast asks
                        // the player to try again and nothing else happens.
                        if (rewardedAd.isLoaded()) {
                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdOpened() {
                                    // Ad opened.
                                }

                                // A RewardedAd object can be shown only once, so a fresh one is
                                // created and loaded for the next request.
                                @Override
                                public void onRewardedAdClosed() {
                                    // Ad closed.
                                    rewardedAd = createAndLoadRewardedAd();
                                }

                                // The extra hint appears only after the reward is earned,
                                // formatted the same way as the plain hint.
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem reward) {
                                    // User earned reward.
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TebakActivity.this);
                                    dialogBuilder.setMessage(convertToFormattedHint(extraHint.toUpperCase()));
                                    dialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    });
                                    AlertDialog alert = dialogBuilder.create();
                                    alert.show();
                                }

                                @Override
                                public void onRewardedAdFailedToShow(int errorCode) {
                                    // Ad failed to display
                                }
                            };
                            rewardedAd.show(TebakActivity.this, adCallback);
                        }
                        else {
                            Toast.makeText(TebakActivity.this, "Sedang memuat video. Harap coba lagi.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Set after the loop above has finished counting the revealed letters.
                tvHurufTerbuka.setText("Jumlah huruf terbuka: " + hurufTerbuka);
                dialogBuilder.setView(layoutView);

                AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });

        // Checks the typed answer, updates the score, and shows a non-cancelable result dialog
        // whose buttons lead onward.
        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TebakActivity.this);
                LayoutInflater layoutInflater = LayoutInflater.from(TebakActivity.this);
                // Empty or whitespace-only input returns early, so the score, the answered count
                // and the cleared levels stay untouched.
                if (etAnswer.getText().toString().trim().isEmpty()) {
                    etAnswer.setError("Jawaban masih kosong!");
                    etAnswer.requestFocus();
                    return;
                }
                else {
                    String answerInput = etAnswer.getText().toString().trim();
                    // Only the input is trimmed; for example, " naruto " matches an answer of
                    // "Naruto".
                    if (answer.toLowerCase().equals(answerInput.toLowerCase())) {
                        // A correct answer adds 6 and marks the level cleared, so the next
                        // onResume for this level disables the answer button.
                        myScore += 6;
                        saveClearedLevel();
                        View layoutView = layoutInflater.inflate(R.layout.correct_answer_dialog, null);
                        TextView tvTitle = layoutView.findViewById(R.id.tvTitle);
                        TextView tvBodyLeft = layoutView.findViewById(R.id.tvBodyLeft);
                        TextView tvBodyRight = layoutView.findViewById(R.id.tvBodyRight);
                        tvTitle.setText("Jawaban Benar!");
                        tvBodyLeft.setText("+6");
                        tvBodyRight.setText("Poin sekarang : " + myScore);
                        dialogBuilder.setView(layoutView);
                        dialogBuilder.setNegativeButton("HALL OF FAME", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent i1 = new Intent(TebakActivity.this, HighScoreActivity.class);
                                i1.putExtra("myScore", myScore);
                                i1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(i1);
                            }
                        });
                        dialogBuilder.setNeutralButton("SHARE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String shareBody = "Saya mendapatkan " + myScore + " poin di Otaking! " +
                                        "Apakah kamu bisa mengalahkan poin saya?" +
                                        "\nhttps://play.google.com/store/apps/details?id=" + appId;
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(shareIntent, "Share poin kamu ke teman"));
                            }
                        });
                        // Leaves for the level list with the updated score.
                        dialogBuilder.setPositiveButton("LANJUT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent i1 = new Intent(TebakActivity.this, LevelActivity.class);
                                i1.putExtra("myScore", myScore);
                                i1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(i1);
                            }
                        });
                    } else {
                        // Subtracts 1 but never goes below zero: a score of 5 becomes 4, while 1
                        // or 0 both become 0.
                        myScore = myScore - 1 <= 0 ? 0 : myScore - 1;
                        View layoutView = layoutInflater.inflate(R.layout.wrong_answer_dialog, null);
                        TextView tvTitle = layoutView.findViewById(R.id.tvTitle);
                        TextView tvBodyLeft = layoutView.findViewById(R.id.tvBodyLeft);
                        TextView tvBodyRight = layoutView.findViewById(R.id.tvBodyRight);
                        tvTitle.setText("Jawaban Salah :(");
                        tvBodyLeft.setText("-1");
                        tvBodyRight.setText("Poin sekarang : " + myScore);
                        dialogBuilder.setView(layoutView);
                        dialogBuilder.setNegativeButton("HALL OF FAME", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(TebakActivity.this, HighScoreActivity.class);
                                intent.putExtra("myScore", myScore);
                                startActivity(intent);
                            }
                        });
                        // Closes the dialog so the player can edit the answer and submit again.
                        dialogBuilder.setNeutralButton("COBA LAGI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                    }
                }
                // Reached for every non-empty answer, right or wrong; the new score is saved and
                // put back into the Intent before the dialog appears, and afterwards the app-wide
                // answered count used by the swipe handlers is increased.
                saveMyScore(myScore);
                AlertDialog alert = dialogBuilder.create();
                // The dialog can only be left through its buttons.
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
                // incrementing number of answered question
                ((App)TebakActivity.this.getApplication()).incAnsweredQuestionCount();
            }
        });

        // Opens the discussion screen for this level and tag in "Tebak" mode, passing the score
        // along.
        btnDiscuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TebakActivity.this, DiscussActivity.class);
                intent.putExtra("level", level);
                intent.putExtra("tag", tag);
                intent.putExtra("mode", "Tebak");
                intent.putExtra("myScore", myScore);
                // reuse an existing instance of the activity if there is one
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        chatReff = database.getReference("Chat");
        // Ordering by key and keeping the last one selects the newest chat entry; the listener
        // fires once at start and again on every change, so the loop runs at most once per call.
        chatReffListener = chatReff.orderByKey().limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // Each chat entry is read as its postedBy and chat children, shown as "author:
                    // " followed by the message.
                    String author = data.child("postedBy").getValue().toString();
                    String chat = data.child("chat").getValue().toString();

                    tvLastChatName.setText(author + ": ");
                    tvLastChat.setText(chat);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(TebakActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Tapping the chat preview opens the full chat screen.
        linearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TebakActivity.this, ChatActivity.class);
                intent.putExtra("myScore", myScore);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored Intent is what lets onResume, which reads getIntent(), show the
        // newly requested level in a reused instance.
        super.onNewIntent(intent);
        setIntent(intent);
    }
    /**
     * Puts a space after every non-space character except the last, turns each space into three
     * spaces, then shows '*' as '_'. Example: "AB C*" builds "A B    C *" and returns "A B    C
     * _". An empty hint returns an empty string; callers upper-case the hint first.
     */
    private String convertToFormattedHint(String hint) {
        String formattedHint = "";
        for (int i = 0; i < hint.length(); i++) {
            if (hint.charAt(i) != ' ' && i != hint.length() - 1) {
                formattedHint += hint.charAt(i) + " ";
            }
            else if (hint.charAt(i) != ' ') {
                formattedHint += hint.charAt(i);
            }
            else {
                formattedHint += "   ";
            }
        }
        return formattedHint.replaceAll("\\*", "_");
    }

    @Override
    public void onResume() {
        // Resumes the banner paused in onPause.
        mAdView.resume();
        Intent intent = getIntent();

        // Every level field is reread here, so the screen always matches the current Intent,
        // whether the activity is new or reused.
        imageUrl = intent.getStringExtra("levelThumbUrl");
        level = intent.getIntExtra("level", -1);
        question = intent.getStringExtra("question");
        hint = intent.getStringExtra("hint");
        extraHint = intent.getStringExtra("extraHint");
        answer = intent.getStringExtra("answer");
        myScore = intent.getIntExtra("myScore", 0);
        tag = intent.getStringExtra("tag");
        prevExists = intent.getBooleanExtra("prevExists", false);
        nextExists = intent.getBooleanExtra("nextExists", false);
        levelsCount = intent.getIntExtra("levelsCount", 0);
        // A level already answered correctly cannot be answered again, and its button gets the
        // disabled background.
        boolean isCleared = clearedLevelsSharedPrefs.getBoolean(level + "", false);
        if (isCleared) {
            btnAnswer.setEnabled(false);
            btnAnswer.setBackgroundResource(R.drawable.button_rounded_rectangle_blue_disabled);
        }
        else {
            btnAnswer.setEnabled(true);
            btnAnswer.setBackgroundResource(R.drawable.button_rounded_rectangle_blue);
        }
        // Clears the text left over from the level this screen showed before.
        etAnswer.setText("");
        // The neighbours read for the level this screen showed before are not this level's.
        prevDataReady = false;
        nextDataReady = false;
        // Reads node level - 1 once; the data is copied only when the node exists, so a missing
        // node or a cancelled read leaves prevDataReady false and the right swipe stays blocked.
        if(prevExists) {
            questionTebakReff.child((level - 1) + "").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Each field comes from its own getValue call on the same snapshot.
                        imageUrlPrev = dataSnapshot.getValue(QuestionTebak.class).getLevelThumbUrl();
                        levelPrev = dataSnapshot.getValue(QuestionTebak.class).getLevel();
                        questionPrev = dataSnapshot.getValue(QuestionTebak.class).getQuestion();
                        hintPrev = dataSnapshot.getValue(QuestionTebak.class).getHint();
                        extraHintPrev = dataSnapshot.getValue(QuestionTebak.class).getExtraHint();
                        answerPrev = dataSnapshot.getValue(QuestionTebak.class).getAnswer();
                        tagPrev = dataSnapshot.getValue(QuestionTebak.class).getTag();
                        prevDataReady = true;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        // Same as the read above, for node level + 1 and the left swipe.
        if(nextExists) {
            questionTebakReff.child((level + 1) + "").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        imageUrlNext = dataSnapshot.getValue(QuestionTebak.class).getLevelThumbUrl();
                        levelNext = dataSnapshot.getValue(QuestionTebak.class).getLevel();
                        questionNext = dataSnapshot.getValue(QuestionTebak.class).getQuestion();
                        hintNext = dataSnapshot.getValue(QuestionTebak.class).getHint();
                        extraHintNext = dataSnapshot.getValue(QuestionTebak.class).getExtraHint();
                        answerNext = dataSnapshot.getValue(QuestionTebak.class).getAnswer();
                        tagNext = dataSnapshot.getValue(QuestionTebak.class).getTag();
                        nextDataReady = true;
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        // Cancels any earlier load on the view so the previous level's image is not shown for this
        // one.
        Glide.with(this).clear(ivQuestionImage);
        Glide.with(this).load(imageUrl).centerCrop().into(ivQuestionImage);

        tvLevel.setText("LEVEL " + level);
        // Expects the Intent to carry the tag extra, since it is upper-cased directly.
        tvTag.setText("TEBAK " + tag.toUpperCase());
        tvQuestion.setText(question);

        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground.
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the banner, then detaches the chat listener so it stops updating the views of a
        // destroyed activity.
        mAdView.destroy();
        if (chatReff != null) {
            // remove event listener
            chatReff.removeEventListener(chatReffListener);
        }
        super.onDestroy();
    }

    /**
     * Persists the score under "my_score" and also writes it into the current Intent; without
     * that, the next onResume would restore the score the level was opened with. Example: opened
     * with 12, a correct answer makes 18, and returning from the score screen still shows 18.
     */
    private void saveMyScore(int myScore) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREF_LAST_SCORE, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("my_score", myScore);
        editor.apply();
        getIntent().putExtra("myScore", myScore);
    }

    /**
     * Marks the current level cleared under its number as a string; level 7 writes "7" = true,
     * which onResume reads to disable the answer button.
     */
    private void saveClearedLevel() {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREF_CLEARED_LEVELS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(level + "", true);
        editor.apply();
    }

    /**
     * Builds and starts loading a new rewarded ad whose load callbacks do nothing; the caller
     * keeps it in the rewardedAd field.
     */
    public RewardedAd createAndLoadRewardedAd() {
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
        Intent intent = new Intent(TebakActivity.this, LevelActivity.class);
        intent.putExtra("myScore", myScore);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        super.onBackPressed();
    }
}
