/*
 * Shows a grid of picture-quiz levels read from the Firebase "Question/TebakGambar" node, marks
 * cleared and newly added levels, and opens the quiz screen for a tapped level. Each onResume
 * reloads the list once, counts cleared levels from a local preferences file, and compares the
 * list size with the size saved on the previous load to announce and flag new levels. The inner
 * adapter reads the same shared list and last_old_level_idx, so notifyDataSetChanged after each
 * load redraws the grid from that data. A live listener on the newest chat message fills a chat
 * strip, and an interstitial ad is kept loaded to show after enough answered questions.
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

public class LevelGambarActivity extends AppCompatActivity {

    /**
     * Cleared flags keyed by the level number turned into a string, so level 5 is stored under
     * "5"; a missing key counts as not cleared.
     */
    private SharedPreferences clearedLevelsSharedPrefs;
    private GridView gridLevel;
    private ImageView ivBackground;
    private TextView tvProgress, tvLevelCount;
    private ProgressBar progressBar;
    private FirebaseDatabase database;
    private ArrayList<QuestionTebakGambar> questionTebakGambars;
    private DatabaseReference questionTebakGambarReff;
    private SharedPreferences questionCountsSharedPrefs;
    private static final String SHARED_PREF_CLEARED_LEVELS = "CLEARED_GAMBAR_LEVELS";
    private static final String SHARED_PREF_LAST_QUESTIONS_COUNT = "LAST_QUESTIONS_GAMBAR_COUNT";
    /**
     * last_old_level_idx is the index of the last level that existed before new ones arrived, and
     * -1 means nothing is flagged as new. It is set only when the list grew and is never reset, so
     * new-level icons stay for the rest of this instance's life.
     */
    private int myScore, last_old_level_idx = -1;
    private TextView tvLastChatName, tvLastChat;
    private DatabaseReference chatReff;
    private ValueEventListener chatReffListener;
    private LinearLayout linearChat;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Reloading after each close keeps a fresh ad ready for the next show in the grid click
        // handler.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        progressBar = findViewById(R.id.progressBar);
        tvLevelCount = findViewById(R.id.tvLevelCount);
        ivBackground = findViewById(R.id.ivBackground);
        tvProgress = findViewById(R.id.tvProgress);
        tvLastChatName = findViewById(R.id.tvlastChatname);
        tvLastChat = findViewById(R.id.tvlastChat);
        linearChat = findViewById(R.id.linearLayoutChat);

        Glide.with(this).clear(ivBackground);
        Glide.with(this).load(R.drawable.reina2).centerCrop().into(ivBackground);

        database = FirebaseDatabase.getInstance();
        gridLevel = findViewById(R.id.gridLevel);
        questionTebakGambars = new ArrayList<>();
        // The adapter starts with the empty list and shows nothing until onResume fills it and
        // calls notifyDataSetChanged.
        gridLevel.setAdapter(new GridAdapter(this));

        clearedLevelsSharedPrefs = getSharedPreferences(SHARED_PREF_CLEARED_LEVELS, MODE_PRIVATE);
        questionCountsSharedPrefs = getSharedPreferences(SHARED_PREF_LAST_QUESTIONS_COUNT, MODE_PRIVATE);

        chatReff = database.getReference("Chat");
        // Ordering by key with limitToLast(1) keeps at most the newest message, so the loop below
        // runs zero or one time. The listener stays live until onDestroy removes it.
        chatReffListener = chatReff.orderByKey().limitToLast(1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot ds: snapshot.getChildren()){
                    tvLastChatName.setText(ds.child("postedBy").getValue().toString() + ": ");
                    tvLastChat.setText(ds.child("chat").getValue().toString());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(LevelGambarActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        linearChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LevelGambarActivity.this, ChatActivity.class);
                intent.putExtra("myScore", myScore);
                // REORDER_TO_FRONT brings an existing chat screen forward instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    /**
     * The saved size becomes the baseline that the next onResume compares against to detect new
     * levels.
     */
    private void saveQuestionsCount(int count){
        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF_LAST_QUESTIONS_COUNT, MODE_PRIVATE).edit();
        editor.putInt("questions_count", count);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Sends the current score to the menu, and super.onBackPressed then finishes this
        // activity.
        Intent intent = new Intent(LevelGambarActivity.this, MenuActivity.class);
        intent.putExtra("myScore", myScore);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Detaching the live chat listener stops updates from reaching this destroyed activity's
        // views.
        if (chatReff != null)
            chatReff.removeEventListener(chatReffListener);

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The score comes from the newest intent, since onNewIntent installs it when another
        // screen reorders this one to the front.
        myScore = getIntent().getIntExtra("myScore", 0);

        progressBar.setVisibility(View.VISIBLE);

        questionTebakGambarReff = database.getReference("Question").child("TebakGambar");
        // Attach a listener to read the data at our question reference
        questionTebakGambarReff.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first keeps repeated resumes from appending the same questions twice.
                questionTebakGambars.clear();
                for (DataSnapshot snapshot: dataSnapshot.getChildren()){
                    questionTebakGambars.add(snapshot.getValue(QuestionTebakGambar.class));
                }


                int clearedLevels = 0;
                for (int i=0; i<questionTebakGambars.size(); i++){
                    if (clearedLevelsSharedPrefs.getBoolean(questionTebakGambars.get(i).getLevel()+"", false)){
                        clearedLevels += 1;
                    }
                }
                tvProgress.setText("Cleared Levels: "+clearedLevels);

                // A new-level dialog appears only when a count was saved earlier and the list has
                // grown. Example: saved 20, fetched 23, so last_old_level_idx becomes 19 and
                // newLevelsCount 3. On the first run nothing is saved, the -1 check fails, and no
                // dialog or new icons appear.
                if (questionTebakGambars.size()>questionCountsSharedPrefs.getInt("questions_count", -1)
                        && questionCountsSharedPrefs.getInt("questions_count", -1)!=-1){
                    last_old_level_idx = questionCountsSharedPrefs.getInt("questions_count", -1)-1;
                    int newLevelsCount = questionTebakGambars.size() - questionCountsSharedPrefs.getInt("questions_count", -1);

                    AlertDialog.Builder builder = new AlertDialog.Builder(LevelGambarActivity.this);
                    View v = LayoutInflater.from(LevelGambarActivity.this).inflate(R.layout.new_level_exist_dialog, null);
                    TextView tvTitle = v.findViewById(R.id.tvTitle);
                    if (newLevelsCount>1)
                        tvTitle.setText("There are "+newLevelsCount+" new levels!");
                    else
                        tvTitle.setText("There is "+newLevelsCount+" new level!");
                    builder.setView(v);

                    builder.setNeutralButton("Check", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Passing the list size, one past the last index, moves the grid
                            // toward its end, where the new levels sit.
                            gridLevel.setSelection(questionTebakGambars.size());
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    Point size = new Point();
                    getWindow().getWindowManager().getDefaultDisplay().getSize(size);

                    int width = size.x;
                    int height = size.y;

                    // Layout is set after show() and sized from the screen: a 1080x1920 display
                    // gives 756 by 441 pixels (70% and 23%).
                    dialog.getWindow().setLayout((int)(width*.7), (int)(height*.23f));
                }
                // Saving after the comparison means the same new levels are not announced again on
                // the next resume.
                saveQuestionsCount(questionTebakGambars.size());

                tvLevelCount.setText("Levels Count: "+questionTebakGambars.size());

                ((GridAdapter) gridLevel.getAdapter()).notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Toast.makeText(LevelGambarActivity.this, firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("AntiLag77", "onNewIntent");
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the launch intent and its
        // old score.
        setIntent(intent);
    }

    public class GridAdapter extends BaseAdapter {

        private Context context;

        public GridAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return questionTebakGambars.size();
        }

        @Override
        public Object getItem(int i) {
            return questionTebakGambars.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh view is inflated on every call, so icons set for one position never carry
            // over to another through a recycled view.
            view = getLayoutInflater().inflate(R.layout.level_layout, viewGroup, false);
            ImageView ivLevel = view.findViewById(R.id.ivLevel);
            ImageView ivClearedIc = view.findViewById(R.id.ivClearedIc);
            ImageView ivNewLevelIc = view.findViewById(R.id.ivNewLevelIc);

            String imageUrl = questionTebakGambars.get(i).getImage();

            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.logo)
                    .centerCrop()
                    .into(ivLevel);

            // The cleared icon is set only when the flag is true; otherwise the view keeps what
            // the layout defines.
            if (clearedLevelsSharedPrefs.getBoolean(questionTebakGambars.get(i).getLevel()+"", false))
                ivClearedIc.setImageResource(R.drawable.ic_level_cleared);

            // With last_old_level_idx 19, positions 20 and above get the new icon. With -1, no
            // position does.
            if ((i>last_old_level_idx && last_old_level_idx>=0))
                ivNewLevelIc.setImageResource(R.drawable.ic_new);

            ivLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LevelGambarActivity.this, TebakGambarActivity.class);
                    intent.putExtra("image", questionTebakGambars.get(i).getImage());
                    intent.putExtra("bgImage", questionTebakGambars.get(i).getImageBg());
                    intent.putExtra("level", questionTebakGambars.get(i).getLevel());
                    intent.putExtra("question", questionTebakGambars.get(i).getQuestion());
                    intent.putExtra("hint", questionTebakGambars.get(i).getHint());
                    intent.putExtra("extraHint", questionTebakGambars.get(i).getExtraHint());
                    intent.putExtra("answer", questionTebakGambars.get(i).getAnswer());
                    intent.putExtra("answer2", questionTebakGambars.get(i).getAnswer2());
                    intent.putExtra("answer3", questionTebakGambars.get(i).getAnswer3());
                    intent.putExtra("myScore", myScore);
                    intent.putExtra("tag", questionTebakGambars.get(i).getTag());
                    intent.putExtra("levelsCount", questionTebakGambars.size());
                    intent.putExtra("sourceLink", questionTebakGambars.get(i).getSourceLink());
                    // These extras are set only when a neighbouring level exists, so the first
                    // level has no prevExists and the last has no nextExists.
                    if (i>0){
                        intent.putExtra("prevExists", true);
                    }
                    if (i<questionTebakGambars.size()-1){
                        intent.putExtra("nextExists", true);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);

                    // show an interstitial after every 10 answered questions
                    if (((App)getApplication()).getAnsweredQuestionCount()!=0){
                        // The counter resets only when the ad actually shows. If the ad is not
                        // loaded yet, the count stays at 10 or more and the next tap tries again.
                        if (((App) getApplication()).getAnsweredQuestionCount() >= 10) {
                            if (mInterstitialAd.isLoaded()) {
                                ((App) getApplication()).resetAnsweredQuestionCount();
                                mInterstitialAd.show();
                            }
                        }
                    }
                }
            });

            ivLevel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LevelGambarActivity.this);
                    View v = LayoutInflater.from(LevelGambarActivity.this).inflate(R.layout.level_long_pressed_dialog, null);
                    TextView tvLevel = v.findViewById(R.id.tvLevel);
                    tvLevel.setText("Level "+questionTebakGambars.get(i).getLevel());
                    builder.setView(v);

                    AlertDialog dialog = builder.create();
                    dialog.show();

                    Point size = new Point();
                    getWindow().getWindowManager().getDefaultDisplay().getSize(size);

                    int width = size.x;
                    int height = size.y;

                    // The level dialog is sized to 40% of screen width and 15% of height, so
                    // 1080x1920 gives 432 by 288.
                    dialog.getWindow().setLayout((int)(width*.4), (int)(height*.15));

                    // Returning true consumes the long press, so the click listener does not also
                    // open the level.
                    return true;
                }
            });

            ivLevel.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    ImageView view = (ImageView) v;

                    //overlay is black with transparency of 0x77 (119)

                    if (view.getDrawable() == null){
                        // With no drawable there is nothing to tint. Returning false still lets
                        // the click listeners handle the touch.
                        return false;
                    }

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // SRC_ATOP draws the tint only over the image's own pixels, which dims
                            // the tile while it is pressed.
                            view.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
                            view.invalidate();
                            break;

                        case MotionEvent.ACTION_UP:
                        // CANCEL is handled like UP so the dimming is removed when the gesture is
                        // taken away, for example when the grid starts scrolling.
                        case MotionEvent.ACTION_CANCEL: {
                            view.getDrawable().clearColorFilter();
                            view.invalidate();
                            break;
                        }
                    }

                    // Returning false leaves the touch unconsumed, so the click and long-click
                    // listeners above still fire.
                    return false;
                }
            });

            return view;
        }
    }

}
