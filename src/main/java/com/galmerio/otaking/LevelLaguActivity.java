/*
 * Shows the song-guessing levels as a grid, reading them again from the Firebase node
 * Question/TebakLagu on each resume, and a one-line preview of the newest chat message. The
 * questionTebakLagus list is shared: onResume fills it, and GridAdapter reads it directly for
 * counts, thumbnails and the extras sent to TebakLaguActivity. Two SharedPreferences files hold
 * state between runs. One holds a boolean per cleared level, which drives the cleared badge and
 * the progress text. The other holds the last seen level count, which drives the new-level dialog
 * and the new badges. The score comes in through the intent and is passed on to every screen
 * opened from here.
 */
package com.galmerio.otaking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Grid screen for the song levels; onCreate only wires views and listeners, so the grid stays
 * empty until onResume's Firebase read completes.
 */
public class LevelLaguActivity extends AppCompatActivity {
    // Interstitial Ad
    private InterstitialAd mInterstitialAd;

    private FirebaseDatabase database;
    private DatabaseReference questionTebakLaguReff;
    /**
     * Grid position equals index in this list, in the snapshot's child order; it is rebuilt on
     * each resume and read live by the adapter.
     */
    private ArrayList<QuestionTebakLagu> questionTebakLagus;

    private GridView gridLevel;

    /**
     * Read from the current intent in onResume (default 0) and forwarded unchanged to the chat,
     * level and menu screens.
     */
    private int myScore;
    private ImageView ivBackground;

    private TextView tvProgress;
    private TextView tvLevelCount;
    private ProgressBar progressBar;

    private TextView tvLastChatName;
    private TextView tvLastChat;
    private LinearLayout linearChat;

    private DatabaseReference chatReff;
    private ValueEventListener chatReffListener;

    private SharedPreferences clearedLevelsSharedPrefs;
    private static final String SHARED_PREF_CLEARED_LEVELS = "CLEARED_LAGU_LEVELS";
    /**
     * Index of the last level that existed before new ones arrived; -1 means no new badges are
     * drawn. Example: stored count 20, now 23 levels, so this becomes 19 and positions 20 to 22
     * get the new badge.
     */
    private int last_old_level_idx = -1;
    /**
     * File name for the stored level count, kept under the key "questions_count"; a missing key
     * reads as -1, meaning no earlier count.
     */
    private static final String SHARED_PREF_LAST_QUESTIONS_COUNT = "LAST_QUESTIONS_LAGU_COUNT";
    private SharedPreferences questionCountsSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reload  the ad when it's closed
        mInterstitialAd.setAdListener(new AdListener(){
            // After an ad is dismissed another is requested at once, so the isLoaded check on the
            // next level tap can succeed.
            @Override
            public void onAdClosed() {
                // Reload the ad so there's another one ready for next time
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        progressBar = findViewById(R.id.progressBar);
        tvLevelCount = findViewById(R.id.tvLevelCount);
        ivBackground = findViewById(R.id.ivBackground);

        // Progress
        tvProgress = findViewById(R.id.tvProgress);

        // Last chat
        tvLastChatName = findViewById(R.id.tvlastChatname);
        tvLastChat = findViewById(R.id.tvlastChat);

        // Last chat layout def
        linearChat = findViewById(R.id.linearLayoutChat);

        // Set Background
        Glide.with(LevelLaguActivity.this).clear(ivBackground);
        Glide.with(LevelLaguActivity.this).load(R.drawable.reina2).centerCrop().into(ivBackground);

        database = FirebaseDatabase.getInstance();

        gridLevel = findViewById(R.id.gridLevel);
        questionTebakLagus = new ArrayList<>();
        // The adapter is bound while the list is still empty; the notifyDataSetChanged call in
        // onResume makes it show the loaded levels.
        gridLevel.setAdapter(new GridAdapter(LevelLaguActivity.this));

        // Cleared levels Shared Preferences
        clearedLevelsSharedPrefs = getSharedPreferences(SHARED_PREF_CLEARED_LEVELS, Context.MODE_PRIVATE);

        // Last question counts SharedPref
        questionCountsSharedPrefs = getSharedPreferences(SHARED_PREF_LAST_QUESTIONS_COUNT, Context.MODE_PRIVATE);


        // Chat
        chatReff = database.getReference("Chat");
        // orderByKey().limitToLast(1) yields at most one child, the newest chat entry, so the loop
        // below writes the preview once per change. The returned listener is kept so onDestroy can
        // detach it.
        chatReffListener = chatReff.orderByKey().limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for(DataSnapshot data : dataSnapshot.getChildren())
                {
                    tvLastChatName.setText(data.child("postedBy").getValue().toString() + ": ");
                    tvLastChat.setText(data.child("chat").getValue().toString());
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(LevelLaguActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        linearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an existing ChatActivity forward instead of stacking a
                // new one.
                Intent intent = new Intent(LevelLaguActivity.this, ChatActivity.class);
                intent.putExtra("myScore", myScore);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    /**
     * Writes to the same file that questionCountsSharedPrefs reads, so the next onResume compares
     * against this count; apply() saves without blocking the UI thread.
     */
    private void saveQuestionsCount(int questionsCount){
        SharedPreferences pref = getSharedPreferences(SHARED_PREF_LAST_QUESTIONS_COUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("questions_count", questionsCount);
        editor.apply();
    }

    /**
     * Holds no data of its own: every call reads the outer activity's list and preference files.
     */
    public class GridAdapter extends BaseAdapter
    {
        private Context context;

        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return questionTebakLagus.size();
        }

        @Override
        public Object getItem(int position) {
            return questionTebakLagus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int idx, View convertView, ViewGroup parent) {
            // A new view is inflated for every position and convertView is ignored, so cleared or
            // new badges never carry over to another level.
            View view = getLayoutInflater().inflate(R.layout.level_layout, parent, false);
            ImageView ivLevel = view.findViewById(R.id.ivLevel);
            ImageView ivClearedIc = view.findViewById(R.id.ivClearedIc);
            ImageView ivNewLevelIc = view.findViewById(R.id.ivNewLevelIc);

            String levelThumbUrl = questionTebakLagus.get(idx).getLevelThumbUrl();
            Glide.with(context).load(levelThumbUrl).placeholder(R.drawable.logo).centerCrop().into(ivLevel);

            // The cleared flag is keyed by the level number as text, e.g. level 5 is looked up
            // under "5", defaulting to not cleared.
            if (clearedLevelsSharedPrefs.getBoolean(questionTebakLagus.get(idx).getLevel()+"", false))
                ivClearedIc.setImageResource(R.drawable.ic_level_cleared);
            // A badge is drawn only when a previous count existed (index at least 0) and this
            // position lies past it.
            if (idx > last_old_level_idx && last_old_level_idx >= 0)
                ivNewLevelIc.setImageResource(R.drawable.ic_new);

            ivLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Everything the level screen needs goes in as extras, so TebakLaguActivity
                    // needs no extra lookup for this question.
                    Intent intent = new Intent(LevelLaguActivity.this, TebakLaguActivity.class);
                    intent.putExtra("level", questionTebakLagus.get(idx).getLevel());
                    intent.putExtra("songUrl", questionTebakLagus.get(idx).getSongUrl());
                    intent.putExtra("levelThumbUrl", questionTebakLagus.get(idx).getLevelThumbUrl());
                    intent.putExtra("hint", questionTebakLagus.get(idx).getHint());
                    intent.putExtra("extraHint", questionTebakLagus.get(idx).getExtraHint());
                    intent.putExtra("answer", questionTebakLagus.get(idx).getAnswer());
                    intent.putExtra("answer2", questionTebakLagus.get(idx).getAnswer2());
                    intent.putExtra("answer3", questionTebakLagus.get(idx).getAnswer3());
                    intent.putExtra("myScore", myScore);
                    intent.putExtra("tag", questionTebakLagus.get(idx).getTag());
                    intent.putExtra("levelsCount", questionTebakLagus.size());
                    // Both flags are put only when true. With 10 levels, position 0 sends only
                    // nextExists, position 9 only prevExists, and the middle ones send both.
                    if (idx > 0)
                        intent.putExtra("prevExists", true);
                    if (idx < (questionTebakLagus.size() -1))
                        intent.putExtra("nextExists", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                    // Interstitial ad
                    if (((App) getApplication()).getAnsweredQuestionCount() != 0) {
                        if (((App) getApplication()).getAnsweredQuestionCount() >= 10) {
                            // Show the ad if it's ready
                            if (mInterstitialAd.isLoaded()){
                                // Reset the questions answered
                                ((App) getApplication()).resetAnsweredQuestionCount();
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
            });

            ivLevel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens a small dialog naming the level and returns true, so the
                    // press is consumed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(LevelLaguActivity.this);
                    View dialogView = LayoutInflater.from(LevelLaguActivity.this).inflate(R.layout.level_long_pressed_dialog, null);

                    TextView tvLevel = dialogView.findViewById(R.id.tvLevel);
                    tvLevel.setText("Level " + questionTebakLagus.get(idx).getLevel());

                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Set the dialog size
                    int screenWidth;
                    int screenHeight;

                    Point point = new Point();
                    getWindow().getWindowManager().getDefaultDisplay().getSize(point);
                    screenWidth = point.x;
                    screenHeight = point.y;

                    // The dialog is sized after show() to 40% by 15% of the screen, e.g. 1080x1920
                    // gives 432x288 pixels.
                    dialog.getWindow().setLayout((int)(screenWidth*0.4),(int)(screenHeight*0.15));
                    return true;
                }
            });

            // Darkens the thumbnail while it is pressed. Returning false lets the click and
            // long-click listeners still receive the events.
            ivLevel.setOnTouchListener(new ImageView.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;
                    //overlay is black with transparency of 0x77 (119)
                    if (view.getDrawable() == null)
                        return false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // SRC_ATOP tints only the drawn pixels with the 0x77 black, so
                            // transparent areas of the thumbnail stay clear.
                            view.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);

                            view.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            view.getDrawable().clearColorFilter();

                            view.invalidate();
                            break;
                        }
                    }
                    return false;
                }
            });

            return view;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MenuActivity with the current score, then the default handling finishes this
        // screen.
        Intent intent = new Intent(LevelLaguActivity.this, MenuActivity.class);
        intent.putExtra("myScore", myScore);

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Detaching the chat listener stops updates from reaching views of a destroyed activity.
        if (chatReff != null)
            chatReff.removeEventListener(chatReffListener);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Stays visible until the one-time level read below completes and hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Because onNewIntent calls setIntent, a return via REORDER_TO_FRONT reads the score from
        // the newest intent here.
        myScore = getIntent().getIntExtra("myScore", 0);

        // It is pointing into node Question and then to TebakLagu
        questionTebakLaguReff = database.getReference("Question").child("TebakLagu");
        // A single read per resume; levels added while this screen stays open appear only on the
        // next resume.
        questionTebakLaguReff.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first keeps repeated resumes from appending the same levels twice.
                questionTebakLagus.clear();
                for (DataSnapshot levelData : dataSnapshot.getChildren())
                {
                    questionTebakLagus.add(levelData.getValue(QuestionTebakLagu.class));
                }

                // Counts only cleared flags whose level is still present in the loaded list.
                int currClearedLevels = 0;
                for (int idx = 0; idx < questionTebakLagus.size(); idx ++){
                    if (clearedLevelsSharedPrefs.getBoolean(questionTebakLagus.get(idx).getLevel()+"", false))
                        currClearedLevels ++;
                }
                tvProgress.setText("Cleared Levels: " + currClearedLevels);

                // A dialog appears only when a count was stored before and the node now has more
                // levels. Example: stored 20, loaded 23 gives newLevelsCount 3 and the title
                // "There are 3 new levels!". On the first run nothing is shown and only the count
                // is saved.
                if (questionTebakLagus.size() > questionCountsSharedPrefs.getInt("questions_count", -1) &&
                        questionCountsSharedPrefs.getInt("questions_count", -1) != -1){

                    last_old_level_idx = questionCountsSharedPrefs.getInt("questions_count", -1) - 1;

                    int newLevelsCount = questionTebakLagus.size() - questionCountsSharedPrefs.getInt("questions_count", -1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LevelLaguActivity.this);
                    View dialogView = LayoutInflater.from(LevelLaguActivity.this).inflate(R.layout.new_level_exist_dialog, null);
                    TextView tvTitle = dialogView.findViewById(R.id.tvTitle);

                    if (newLevelsCount > 1)
                        tvTitle.setText("There are " + newLevelsCount + " new levels!");
                    else
                        tvTitle.setText("There is " + newLevelsCount + " new level!");

                    builder.setView(dialogView);
                    builder.setNeutralButton("Check", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Scrolls the grid toward its end, where the new levels sit.
                            gridLevel.setSelection(questionTebakLagus.size());
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Set the dialog size
                    int screenWidth;
                    int screenHeight;

                    Point point = new Point();
                    getWindow().getWindowManager().getDefaultDisplay().getSize(point);
                    screenWidth = point.x;
                    screenHeight = point.y;

                    // The same show-then-resize approach as the long-press dialog, here 70% by 23%
                    // of the screen.
                    dialog.getWindow().setLayout((int)(screenWidth*0.7),(int)(screenHeight*0.23f));
                }
                // Saved after the comparison, so the new-level dialog appears once for each
                // increase and not on later resumes.
                saveQuestionsCount(questionTebakLagus.size());
                tvLevelCount.setText("Levels Count: " + questionTebakLagus.size());
                ((GridAdapter) gridLevel.getAdapter()).notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(LevelLaguActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("AntiLag66", "onNewIntent");
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume read the extras passed when the
        // activity was reordered to the front.
        setIntent(intent);
    }
}
