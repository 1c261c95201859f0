/*
 * Shows and edits the discussion thread for one quiz level, stored in Firebase under
 * QuestionDiscuss/<mode>/<level>. onResume reads the mode, level and score from the launching
 * intent, works out the player's trophy rank, points questionDiscussRef at the level's node and
 * calls refreshData. refreshData reloads every comment into the shared comments list, optionally
 * sorts it by likes, and redraws ListAdapter. Posting and liking both write to Firebase and then
 * call refreshData again. While any write or read is pending, the progress bar shows and the
 * refresh, list and post widgets are disabled.
 */
package com.galmerio.otaking;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DiscussActivity extends AppCompatActivity{

    private FirebaseDatabase database;
    /**
     * questionDiscussRef is assigned only in onResume, so posting, liking and refreshData all
     * depend on onResume having run first; highScoreReff is the root of the HighScore table.
     */
    private DatabaseReference questionDiscussRef, highScoreReff;
    /**
     * Filled only by refreshData and read by ListAdapter by position, so adapter indexes always
     * match the latest snapshot.
     */
    private ArrayList<Comment> comments;
    private TextView tvDetail;
    private ListView lvComments;
    private ListAdapter listAdapter;
    private String mode;
    /**
     * level, mode and myScore come from the intent; myTrophy starts from the TROPHIES preference
     * (-1 when absent) and may be raised to 0 by the HighScore check in onResume.
     */
    private int level, myScore, myTrophy;
    private Button btnPost;
    private EditText etComment;
    private ImageButton btnRefresh, btnSort;
    private ImageView ivBackground;
    /**
     * Starts false, so the first load keeps the order Firebase returns; each sort button press
     * flips it.
     */
    private boolean sortByLike;
    private ProgressBar progressBar;
    private static final String SHARED_PREF_LIKES = "LIKES";
    private static final String SHARED_PREF_LAST_UPLOADED_COMMENT_NAME = "LAST_UPLOADED_COMMENT_NAME";
    /**
     * Four separate preference files: liked-comment flags, the last name used to post, the
     * player's trophy, and the details of the last high score this device uploaded.
     */
    private SharedPreferences likesSharedPrefs, lastCommentName, trophies, highestScoreSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);

        tvDetail = findViewById(R.id.tvTag);
        lvComments = findViewById(R.id.lvComments);
        btnPost = findViewById(R.id.btnPostComment);
        etComment = findViewById(R.id.etComment);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnSort = findViewById(R.id.btnSort);
        progressBar = findViewById(R.id.progressBar);
        ivBackground = findViewById(R.id.ivBackground);
        // set background
        Glide.with(this).clear(ivBackground);
        Glide.with(this).load(R.drawable.reina2).centerCrop().into(ivBackground);

        comments = new ArrayList<Comment>();
        listAdapter = new ListAdapter();
        database = FirebaseDatabase.getInstance();
        highScoreReff = database.getReference("HighScore");

        lvComments.setAdapter(listAdapter);

        // deklarasikan shared preference nya
        likesSharedPrefs = getSharedPreferences(SHARED_PREF_LIKES, MODE_PRIVATE);
        lastCommentName = getSharedPreferences(SHARED_PREF_LAST_UPLOADED_COMMENT_NAME, MODE_PRIVATE);
        trophies = getSharedPreferences("TROPHIES", MODE_PRIVATE);
        highestScoreSharedPrefs = getSharedPreferences("HIGHEST_SCORE_2", MODE_PRIVATE);

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Length checks use the trimmed text, so a comment must be 1 to 200 characters
                // after leading and trailing spaces are removed.
                if (etComment.getText().toString().trim().isEmpty()){
                    etComment.setError("Cannot send an empty comment");
                    etComment.requestFocus();
                } else if (etComment.getText().toString().trim().length() > 200){
                    etComment.setError("Comment cannot exceeds 200 characters");
                    etComment.requestFocus();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DiscussActivity.this);
                    // The name dialog opens only after the comment itself has passed validation.
                    View v = LayoutInflater.from(DiscussActivity.this).inflate(R.layout.send_comment_dialog, null);
                    final TextView tvTitle = v.findViewById(R.id.tvTitle);
                    final EditText etPosterName = v.findViewById(R.id.etPosterName);
                    Button btnKirim = v.findViewById(R.id.btnKirim);

                    tvTitle.setText("Post Comment");
                    // The name field is prefilled with the last name saved on a send, or left
                    // blank the first time.
                    etPosterName.setText(lastCommentName.getString("lastCommentName", ""));

                    builder.setView(v);
                    final AlertDialog alertDialog = builder.create();
                    btnKirim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Names follow the same trimming rule and must be 1 to 15 characters.
                            if (etPosterName.getText().toString().trim().isEmpty()){
                                etPosterName.setError("Name cannot be empty");
                                etPosterName.requestFocus();
                            } else if (etPosterName.getText().toString().trim().length() > 15){
                                etPosterName.setError("Name cannot exceeds 15 characters");
                                etPosterName.requestFocus();
                            } else {
                                // Widgets stay disabled until refreshData finishes on success, or
                                // until the failure branch below re-enables them.
                                progressBar.setVisibility(View.VISIBLE);
                                disableAllWidget();
                                SharedPreferences.Editor editor = lastCommentName.edit();
                                // The name is stored before the write result is known, so it is
                                // prefilled next time even if posting fails.
                                editor.putString("lastCommentName", etPosterName.getText().toString().trim());
                                editor.apply();
                                // push() creates a new, time-ordered child key; the comment starts
                                // with 0 likes and isAdmin false, carries this player's score and
                                // trophy, and ServerValue.TIMESTAMP makes the server write its own
                                // clock time, read back later as epoch milliseconds.
                                questionDiscussRef.push().setValue(new Comment(etPosterName.getText().toString().trim(), etComment.getText().toString().trim(), 0, ServerValue.TIMESTAMP, myScore,false, myTrophy))
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()){
                                            refreshData();
                                            Toast.makeText(DiscussActivity.this, "Comment posted succesfuly.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(DiscussActivity.this, "Failed to post comment, please try again.", Toast.LENGTH_SHORT).show();
                                            progressBar.setVisibility(View.INVISIBLE);
                                            enableAllWidget();
                                        }
                                    }
                                });
                                // The dialog closes at once, without waiting for the write to
                                // finish.
                                alertDialog.dismiss();
                            }
                        }
                    });
                    alertDialog.show();
                    Point size = new Point();
                    DiscussActivity.this.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
                    int screenWidth = size.x;
                    int screenheight = size.y;
                    // The dialog is sized from the screen, e.g. a 1080×1920 display gives 972
                    // (1080×0.9) by 662 (1920×0.345, truncated) pixels.
                    alertDialog.getWindow().setLayout((int) (screenWidth*0.9f), (int) (screenheight*0.345f));
                }
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // Disabling first keeps the user from starting a second load or write while this
                // one runs.
                disableAllWidget();
                refreshData();
            }
        });

        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                disableAllWidget();
                // Only the flag changes here; the actual sort happens in refreshData on freshly
                // loaded data.
                if (sortByLike){
                    sortByLike = false;
                } else {
                    sortByLike = true;
                }
                refreshData();
            }
        });

    }

    /**
     * Reads the whole node once (no live listener), rebuilds comments, sorts by likes when
     * sortByLike is set, redraws the list and updates the count label. Every path ends by hiding
     * the progress bar and re-enabling the widgets.
     */
    private void refreshData(){
        questionDiscussRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first makes the list mirror the snapshot exactly, so deleted comments
                // vanish and nothing is duplicated.
                comments.clear();
                for (DataSnapshot ds: dataSnapshot.getChildren()){
                    // Each child is read through toString and parsed, so every stored comment is
                    // expected to hold postedBy, comment, likes, timestamp, score, isAdmin and
                    // trophy; the child key becomes the comment id used for likes.
                    comments.add(new Comment(ds.getKey(), ds.child("postedBy").getValue().toString(),
                                            ds.child("comment").getValue().toString(),
                                            Integer.parseInt(ds.child("likes").getValue().toString()),
                                            Long.parseLong(ds.child("timestamp").getValue().toString()), // dari server
                                            Integer.parseInt(ds.child("score").getValue().toString()),
                                            Boolean.parseBoolean(ds.child("isAdmin").getValue().toString()),
                                            Integer.parseInt(ds.child("trophy").getValue().toString())));
                }
                if (sortByLike){
                    Collections.sort(comments, new Comparator<Comment>() {
                        @Override
                        public int compare(Comment comment, Comment t1) {
                            // Subtracting likes in reverse gives descending order (e.g. 5 likes
                            // before 2); Collections.sort is stable, so comments with equal likes
                            // keep the order Firebase returned.
                            return t1.getLikes() - comment.getLikes();
                        }
                    });
                }
                listAdapter.notifyDataSetChanged();
                // Shows the count of loaded comments, e.g. "12 Comments".
                tvDetail.setText(comments.size()+" Comments");

                progressBar.setVisibility(View.INVISIBLE);
                enableAllWidget();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(DiscussActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                enableAllWidget();
            }
        });
    }

    private void saveLike(String commentID, boolean liked){
        SharedPreferences.Editor editor = likesSharedPrefs.edit();
        // The key joins mode, level and comment id, so a like is tracked per comment per level on
        // this device only.
        editor.putBoolean(mode+"_"+level+"_"+commentID, liked);
        editor.apply();
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // Subtracts date1 from date2, so an older date1 gives a positive result; TimeUnit.convert
        // truncates, e.g. 5,399,000 ms becomes 1 hour.
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }

    private void enableAllWidget(){
        btnRefresh.setEnabled(true);
        // Only refresh, the list and the post button are toggled here.
        lvComments.setEnabled(true);
        btnPost.setEnabled(true);
    }

    private void disableAllWidget(){
        btnRefresh.setEnabled(false);
        lvComments.setEnabled(false);
        btnPost.setEnabled(false);
    }

    @Override
    protected void onResume() {
        // Extras are read on every resume; onNewIntent replaces the stored intent, so a reused
        // activity picks up the new level and mode.
        Intent intent = getIntent();
        level = intent.getIntExtra("level", -1);
        mode = intent.getStringExtra("mode");
        myScore = intent.getIntExtra("myScore", 0);

        progressBar.setVisibility(View.INVISIBLE);

        // -1 means no trophy, and the adapter then shows no trophy badge.
        myTrophy = trophies.getInt("trophy", -1);
        // if I'r top 1
        getSupportActionBar().setTitle("Level "+level+" - Discussion");
        // These four values describe the last high score this device uploaded; the defaults (-1
        // and empty strings) are used when nothing was saved.
        final int highestScoreUploaded = highestScoreSharedPrefs.getInt("highestScoreUploaded", -1);
        final String urlofHighestScoreUploaded = highestScoreSharedPrefs.getString("urlofHighestScoreUploaded", "");
        final String nameofHighestScoreUploaded = highestScoreSharedPrefs.getString("nameofHighestScoreUploaded", "");
        final String timeofhighestScoreUploaded = highestScoreSharedPrefs.getString("timeofHighestScoreUploaded", "");

        // Fetches only the entry with the lowest key; if its user, url, score and time all equal
        // the saved upload, this player gets trophy 0, the crown. The reply is asynchronous, so a
        // comment posted before it arrives still carries the earlier myTrophy.
        highScoreReff.orderByKey().limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot ds: dataSnapshot.getChildren()){
                    if (ds.getValue(HighScore.class).getUser().equals(nameofHighestScoreUploaded) &&
                        ds.getValue(HighScore.class).getUrl().equals(urlofHighestScoreUploaded) &&
                        ds.getValue(HighScore.class).getScore() == highestScoreUploaded &&
                        ds.getValue(HighScore.class).getTime().equals(timeofhighestScoreUploaded)){

                        // I'm the best of the best :v
                        myTrophy = 0;
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(DiscussActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Built from the current mode and level before refreshData runs, since every read and
        // write in this activity goes through this reference.
        questionDiscussRef = database.getReference("QuestionDiscuss").child(mode).child(""+level);

        refreshData();
        super.onResume();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent in onResume would keep returning the intent that first created
        // the activity.
        setIntent(intent);
    }

    /**
     * Shows each comment as a row with name, text, likes, points, age, trophy and score badges,
     * plus a like button that toggles this device's like on the server.
     */
    private class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int i) {
            return comments.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            // A fresh row is inflated on every call (convertView is not reused), so each row
            // starts from the layout defaults and gets its own listener.
            final View generatedView = getLayoutInflater().inflate(R.layout.comment_layout, viewGroup, false);
            LinearLayout linearLayout = generatedView.findViewById(R.id.linearLayout);
            TextView tvPosted = generatedView.findViewById(R.id.tvPosted);
            TextView tvComment = generatedView.findViewById(R.id.tvComment);
            TextView tvLike = generatedView.findViewById(R.id.tvLike);
            TextView tvPoin = generatedView.findViewById(R.id.tvPoin);
            TextView tvTime = generatedView.findViewById(R.id.tvTIme);
            ImageView ivTrophyBadge = generatedView.findViewById(R.id.ivTrophyBadge);
            final ImageView ivPointBadge = generatedView.findViewById(R.id.ivPointBadge);
            // The point badge starts hidden and is shown only for scores of 600 and above.
            ivPointBadge.setVisibility(View.GONE);
            TextView tvTrophyTitle = generatedView.findViewById(R.id.tvTrophyTitle);
            int trophy = comments.get(i).getTrophy();
            final String commentId, postedBy, comment;
            Date timeStampFromServer;
            final int likes, score;
            boolean isAdmin;
            commentId = comments.get(i).getCommentId();
            postedBy = comments.get(i).getPostedBy();
            comment = comments.get(i).getComment();
            timeStampFromServer = new Date(comments.get(i).getTimeStampEpoch());
            likes = comments.get(i).getLikes();
            score = comments.get(i).getScore();
            isAdmin = comments.get(i).getIsAdmin();

            tvPosted.setText(postedBy);
            tvComment.setText(comment);
            tvLike.setText(likes+" Likes");
            tvPoin.setText(score+" Point");

            // Hours are rolled up in steps of 24 hours, 7 days, 4 weeks and 12 months, truncating
            // each time; e.g. 1000 hours → 41 days → 5 weeks → 1 month(S).
            long diff = getDateDiff(timeStampFromServer, new Date(System.currentTimeMillis()), TimeUnit.HOURS);
            if (diff > 23){
                diff = (int)diff/24;
                if (diff > 6){
                    diff = (int)diff/7;
                    if (diff > 3){
                        diff = (int) diff/4;
                        if (diff > 11){
                            diff = (int)diff/12;
                            tvTime.setText(diff+" year(s)");
                        } else {
                            tvTime.setText(diff+" month(S)");
                        }
                    } else {
                        tvTime.setText(diff+" week(s)");
                    }
                } else {
                    tvTime.setText(diff+" day(s)");
                }
            } else {
                tvTime.setText(diff+" hour(s)");
            }

            // Trophy -1 shows no badge; 0 is the crown and also replaces the points text and row
            // border; 1 to 3 each have their own badge; 4–5, 6–10 and 11–25 share one badge per
            // band; values above 25 show nothing.
            if (trophy != -1){
                if (trophy == 0){
                    Glide.with(DiscussActivity.this).clear(ivTrophyBadge);
                    Glide.with(DiscussActivity.this).load(R.drawable.crown_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("No Match");
                    tvPoin.setText("First In Everything");
                    linearLayout.setBackgroundResource(R.drawable.comment_border_rank_1);

                } else if (trophy == 1){
                    Glide.with(DiscussActivity.this).clear(ivTrophyBadge);
                    Glide.with(DiscussActivity.this).load(R.drawable.first_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Best of the Best of the Best");

                } else if (trophy == 2){
                    Glide.with(DiscussActivity.this).clear(ivTrophyBadge);
                    Glide.with(DiscussActivity.this).load(R.drawable.second_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Best of the Best");

                } else if (trophy == 3){
                    Glide.with(DiscussActivity.this).clear(ivTrophyBadge);
                    Glide.with(DiscussActivity.this).load(R.drawable.third_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("The Best");

                } else if (trophy <= 5){
                    Glide.with(DiscussActivity.this).clear(ivTrophyBadge);
                    Glide.with(DiscussActivity.this).load(R.drawable.topfive_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Better than most");

                } else if (trophy <= 10){
                    Glide.with(DiscussActivity.this).clear(ivTrophyBadge);
                    Glide.with(DiscussActivity.this).load(R.drawable.topten_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Few Can Match");

                } else if (trophy <= 25){
                    Glide.with(DiscussActivity.this).clear(ivTrophyBadge);
                    Glide.with(DiscussActivity.this).load(R.drawable.top25_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Honorable Mention");
                }
            }
            // Name color depends on score: 90 or below keeps the layout color, 91–180 is yellow,
            // 181–360 green, and above 360 red. 600–699 adds the dragon badge and 700 or more the
            // yellow dragon.
            if (score > 90){
                if (score <= 180){
                    tvPosted.setTextColor(Color.parseColor("#FFCC00"));
                } else if (score <= 360){
                    tvPosted.setTextColor(Color.parseColor("#99FF00"));
                } else {
                    tvPosted.setTextColor(Color.parseColor("#CC0000"));
                    if (score >= 600 && score < 700){
                        ivPointBadge.setVisibility(View.VISIBLE);
                        Glide.with(DiscussActivity.this).clear(ivPointBadge);
                        Glide.with(DiscussActivity.this).load(R.drawable.dragon).into(ivPointBadge);
                    } else if (score >= 700){
                        ivPointBadge.setVisibility(View.VISIBLE);
                        Glide.with(DiscussActivity.this).clear(ivPointBadge);
                        Glide.with(DiscussActivity.this).load(R.drawable.dragon_yellow).into(ivPointBadge);
                    }
                }
            }

            // Admin rows override everything set above: points text cleared, green name, point
            // badge hidden and shield badge with the Administrator title.
            if (isAdmin){
                tvPoin.setText("");
                tvPosted.setTextColor(Color.GREEN);
                ivPointBadge.setVisibility(View.GONE);
                Glide.with(DiscussActivity.this).clear(ivTrophyBadge);
                Glide.with(DiscussActivity.this).load(R.drawable.ic_shield).into(ivTrophyBadge);
                tvTrophyTitle.setText("Administrator");
            }
            ImageButton btnLike = generatedView.findViewById(R.id.btnLike);
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    disableAllWidget();
                    // The current like count is read from the server rather than the row, so the
                    // change applies to the latest stored value.
                    questionDiscussRef.child(commentId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            int likes = Integer.parseInt(dataSnapshot.child("likes").getValue().toString());
                            // The locally saved flag decides the direction: already liked removes
                            // one like, otherwise adds one, and the flag is flipped before the
                            // write.
                            if (likesSharedPrefs.getBoolean(mode+"_"+level+"_"+commentId, false)){
                                likes-=1;
                                saveLike(commentId, false);
                            } else {
                                likes+=1;
                                saveLike(commentId, true);
                            }
                            // Only the likes field is overwritten; on success refreshData reloads
                            // the list and re-enables the widgets.
                            questionDiscussRef.child(commentId).child("likes").setValue(likes)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()){
                                                refreshData();
                                            } else {
                                                Toast.makeText(DiscussActivity.this, "An error occured, please try again.", Toast.LENGTH_SHORT).show();
                                                // The like did not reach the server, so its saved mark is turned back.
                                                saveLike(commentId, !likesSharedPrefs.getBoolean(mode+"_"+level+"_"+commentId, false));
                                                progressBar.setVisibility(View.INVISIBLE);
                                                enableAllWidget();
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // A failed read changes nothing, so only the widgets need restoring.
                            Toast.makeText(DiscussActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.INVISIBLE);
                            enableAllWidget();
                        }
                    });
                }
            });
            return generatedView;
        }
    }
}
