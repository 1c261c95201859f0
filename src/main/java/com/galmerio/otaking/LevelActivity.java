/*
 * Shows the quiz levels stored under the Firebase path Question/Tebak as a grid, marks cleared
 * levels from SharedPreferences, flags newly added ones, and opens TebakActivity with the tapped
 * level's data. onCreate sets up the views, an interstitial ad and a live listener that shows the
 * newest Chat entry. Each onResume reloads the level list, compares its size with the count saved
 * by the previous load, then refreshes the adapter. GridAdapter reads the activity's
 * questionTebaks list and last_old_level_idx directly, so it always reflects the latest load.
 * myScore comes from the current intent and is forwarded to the chat, menu and level screens.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

public class LevelActivity extends AppCompatActivity {

    /**
     * Preferences file holding one boolean per level, keyed by the level value turned into a
     * string; this class only reads it.
     */
    private static final String SHARED_PREF_CLEARED_LEVELS = "CLEARED_LEVELS";
    /**
     * Preferences file holding, under the key "questions_count", the size of the level list at the
     * previous load.
     */
    private static final String SHARED_PREF_LAST_QUESTIONS_COUNT = "LAST_QUESTIONS_COUNT";

    private FirebaseDatabase database;
    private ArrayList<QuestionTebak> questionTebaks;
    private GridView gridLevel;
    private ProgressBar progressBar;
    private TextView tvLevelCount, tvProgress;
    private ImageView ivBackground;
    private SharedPreferences clearedLevelsSharedPrefs;
    private SharedPreferences questionCountsSharedPrefs;
    private DatabaseReference questionTebakReff;
    private DatabaseReference chatReff;
    private ValueEventListener chatReffListener;
    private TextView tvLastChatName;
    private TextView tvLastChat;
    private LinearLayout linearChat;
    /**
     * Re-read from the intent on every onResume; onNewIntent swaps in the newer intent, so a
     * relaunch that reorders this screen to the front brings a fresh score.
     */
    private int myScore;
    // index of the last level that existed before new levels were added; -1 if none are new
    private int last_old_level_idx = -1;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Loading again after each close keeps an ad ready for the isLoaded() check in the grid's
        // click handler.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        progressBar = findViewById(R.id.progressBar);
        tvLevelCount = findViewById(R.id.tvLevelCount);
        tvProgress = findViewById(R.id.tvProgress);
        ivBackground = findViewById(R.id.ivBackground);
        tvLastChatName = findViewById(R.id.tvlastChatname);
        tvLastChat = findViewById(R.id.tvlastChat);
        linearChat = findViewById(R.id.linearLayoutChat);

        // Cancels any earlier Glide request on this view before starting the background load.
        Glide.with(this).clear(ivBackground);
        Glide.with(this).load(R.drawable.reina2)
                .centerCrop()
                .into(ivBackground);

        database = FirebaseDatabase.getInstance();
        gridLevel = findViewById(R.id.gridLevel);
        questionTebaks = new ArrayList<QuestionTebak>();
        // The adapter is attached while the list is still empty; onResume fills the list and then
        // calls notifyDataSetChanged.
        gridLevel.setAdapter(new GridAdapter(this));
        clearedLevelsSharedPrefs = getSharedPreferences(SHARED_PREF_CLEARED_LEVELS, MODE_PRIVATE);
        questionCountsSharedPrefs = getSharedPreferences(SHARED_PREF_LAST_QUESTIONS_COUNT, MODE_PRIVATE);

        questionTebakReff = database.getReference("Question").child("Tebak");
        chatReff = database.getReference("Chat");
        // orderByKey with limitToLast(1) limits the snapshot to the child with the greatest key,
        // so the loop below runs at most once; an empty Chat node leaves the old text in place.
        // This listener stays registered until onDestroy removes it.
        chatReffListener = chatReff.orderByKey()
                .limitToLast(1).addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot cht : snapshot.getChildren()) {
                            tvLastChatName.setText(cht.child("postedBy").getValue().toString() + ": ");
                            tvLastChat.setText(cht.child("chat").getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(LevelActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        linearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LevelActivity.this, ChatActivity.class);
                intent.putExtra("myScore", myScore);
                // With REORDER_TO_FRONT, an existing ChatActivity in the task is brought forward
                // instead of a second one being started.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

    }

    /**
     * Writes to the same file that questionCountsSharedPrefs reads. apply() updates the in-memory
     * value at once and saves to disk in the background, so the next read already sees the new
     * count.
     */
    private void saveQuestionsCount(int count) {
        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF_LAST_QUESTIONS_COUNT, MODE_PRIVATE).edit();
        editor.putInt("questions_count", count);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Back starts MenuActivity with the current score, reordered to the front, and
        // super.onBackPressed then finishes this screen.
        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra("myScore", myScore);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (chatReff != null)
            chatReff.removeEventListener(chatReffListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        progressBar.setVisibility(View.VISIBLE);
        myScore = getIntent().getIntExtra("myScore", 0);

        // A one-shot read, so the list is fetched again on every resume instead of tracking live
        // changes.
        questionTebakReff.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Clearing first keeps repeated resumes from appending the same levels twice.
                questionTebaks.clear();
                for (DataSnapshot levelId : snapshot.getChildren()) {
                    questionTebaks.add(levelId.getValue(QuestionTebak.class));
                }
                // Only levels in the current list are counted, so saved flags for levels no longer
                // in the database do not add to the total.
                int cleared = 0;
                for (int i = 0; i < questionTebaks.size(); i++) {
                    if (clearedLevelsSharedPrefs.getBoolean("" + questionTebaks.get(i).getLevel(), false)) {
                        cleared++;
                    }
                }

                tvProgress.setText("Diselesaikan: " + cleared);

                // A stored -1 means no count has been saved yet, so the first load shows no
                // dialog. Example: stored 20, loaded 23 gives last_old_level_idx 19 and newAnswer
                // 3, which flags indices 20 to 22. When the list did not grow, last_old_level_idx
                // keeps the value an earlier load in this activity gave it.
                if (questionTebaks.size() > questionCountsSharedPrefs.getInt("questions_count", -1)
                        && questionCountsSharedPrefs.getInt("questions_count", -1) != -1) {

                    last_old_level_idx = questionCountsSharedPrefs.getInt("questions_count", -1) - 1;
                    int newAnswer = questionTebaks.size() - questionCountsSharedPrefs.getInt("questions_count", -1);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LevelActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(LevelActivity.this);
                    View view = inflater.inflate(R.layout.new_level_exist_dialog, null);
                    TextView tvTitle = view.findViewById(R.id.tvTitle);
                    tvTitle.setText("Ada " + newAnswer + " level baru.");
                    alertDialog.setView(view);
                    alertDialog.setNeutralButton("LIHAT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // New levels sit at the end of the list, so selecting at the list size
                            // scrolls the grid toward them.
                            gridLevel.setSelection(questionTebaks.size());
                        }
                    });
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                    int width, height;
                    Point size = new Point();
                    // The size is set after show() so that the dialog's window exists. Example: a
                    // 1080 by 2340 display gives 918 by 585.
                    getWindow().getWindowManager().getDefaultDisplay().getSize(size);
                    width = size.x;
                    height = size.y;
                    dialog.getWindow().setLayout((int) (width * 0.85), (int) (height * 0.25f));
                }

                // Saved only after the comparison above, so the next resume compares against this
                // load.
                saveQuestionsCount(questionTebaks.size());
                tvLevelCount.setText("Total level: " + questionTebaks.size());
                ((GridAdapter) gridLevel.getAdapter()).notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(LevelActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Has no list of its own; every method reads the enclosing activity's fields.
     */
    public class GridAdapter extends BaseAdapter {
        private Context context;

        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return questionTebaks.size();
        }

        @Override
        public Object getItem(int i) {
            return questionTebaks.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id because levels carry no separate numeric key here.
            return i;
        }

        @Override
        public View getView(final int idx, View view, ViewGroup viewGroup) {
            view = getLayoutInflater().inflate(R.layout.level_layout, viewGroup, false);
            ImageView ivLevel = view.findViewById(R.id.ivLevel);
            ImageView ivClearedIc = view.findViewById(R.id.ivClearedIc);
            ImageView ivNewLevelIc = view.findViewById(R.id.ivNewLevelIc);

            String levUrl = questionTebaks.get(idx).getLevelThumbUrl();
            Glide.with(context)
                    .load(levUrl)
                    .placeholder(R.drawable.logo)
                    .centerCrop()
                    .into(ivLevel);

            // Same key format as the cleared count in onResume: the level value as a string.
            if (clearedLevelsSharedPrefs.getBoolean("" + questionTebaks.get(idx).getLevel(), false)) {
                ivClearedIc.setImageResource(R.drawable.ic_level_cleared);
            }

            // Requires last_old_level_idx >= 0 so that nothing is flagged before any growth has
            // been seen. Example: with 19, positions 20 and above get the icon.
            if (idx > last_old_level_idx && last_old_level_idx >= 0) {
                ivNewLevelIc.setImageResource(R.drawable.ic_new);
            }

            ivLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every field of the level goes in as an extra, so TebakActivity can show it
                    // without reading the database. prevExists is set only after the first
                    // position and nextExists only before the last.
                    Intent intent = new Intent(LevelActivity.this, TebakActivity.class);
                    intent.putExtra("levelThumbUrl", questionTebaks.get(idx).getLevelThumbUrl());
                    intent.putExtra("level", questionTebaks.get(idx).getLevel());
                    intent.putExtra("question", questionTebaks.get(idx).getQuestion());
                    intent.putExtra("hint", questionTebaks.get(idx).getHint());
                    intent.putExtra("extraHint", questionTebaks.get(idx).getExtraHint());
                    intent.putExtra("answer", questionTebaks.get(idx).getAnswer());
                    intent.putExtra("myScore", myScore);
                    intent.putExtra("tag", questionTebaks.get(idx).getTag());
                    intent.putExtra("levelsCount", questionTebaks.size());
                    if (idx > 0) intent.putExtra("prevExists", true);
                    if (idx < questionTebaks.size() - 1)
                        intent.putExtra("nextExists", true);

                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);



                    // Runs after the level screen has been started. The ad shows only when the
                    // App's answered counter has reached 10 and an ad has finished loading, and
                    // the counter is reset only in that case.
                    if(((App)getApplication()).getAnsweredQuestionCount() != 0) {
                        if(((App)getApplication()).getAnsweredQuestionCount() >= 10 && mInterstitialAd.isLoaded()) {
                            ((App)getApplication()).resetAnsweredQuestionCount();
                            mInterstitialAd.show();
                        }
                    }



                }
            });

            ivLevel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Shows a small dialog with the level and its tag; returning true consumes the
                    // long press, so the click listener does not also start the level.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LevelActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(LevelActivity.this);
                    View dialogView = inflater.inflate(R.layout.level_long_pressed_dialog, null);
                    TextView tvLevel = dialogView.findViewById(R.id.tvLevel);
                    TextView tvTag = dialogView.findViewById(R.id.tvTag);

                    tvLevel.setText("Level " + questionTebaks.get(idx).getLevel());
                    tvTag.setText(questionTebaks.get(idx).getTag());

                    alertDialog.setView(dialogView);
                    final AlertDialog dialog = alertDialog.create();
                    dialog.show();

                    int width, height;
                    Point size = new Point();
                    getWindow().getWindowManager().getDefaultDisplay().getSize(size);
                    width = size.x;
                    height = size.y;
                    // Sized to 40% of the display width and 15% of its height, after show() as in
                    // onResume.
                    dialog.getWindow().setLayout((int) (width * 0.4), (int) (height * 0.15));

                    return true;
                }
            });

            // Darkens the thumbnail while it is pressed: 0x77000000 is a partly transparent black
            // in ARGB, drawn over the image with SRC_ATOP. Returning false leaves the event
            // unconsumed, so click and long-click handling still work.
            ivLevel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageView view = (ImageView) v;
                    // With no drawable set, there is nothing to tint.
                    if(view.getDrawable() == null)
                        return false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            // ACTION_CANCEL also clears the tint, so a press that turns into a
                            // scroll does not leave the image dark.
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

}
