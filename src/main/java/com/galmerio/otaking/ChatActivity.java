/*
 * Chat room screen backed by the Chat node of the Firebase Realtime Database. onCreate attaches a
 * live listener that rebuilds the in-memory list from the newest 100 messages on every change and
 * refreshes the adapter, which draws each row with rank badges and colours. The post button
 * validates the input, applies a repeat-message limit and pushes a new Chat stamped with server
 * time. onResume loads the score from the intent and the rank from shared preferences, then
 * corrects the rank asynchronously against the first HighScore entry; onDestroy detaches the
 * listener and any pending timer.
 */
package com.galmerio.otaking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ChatActivity extends AppCompatActivity {

    private EditText etChatName;
    private EditText etChat;
    private Button btnPost;
    private DatabaseReference chatReff;
    private ListAdapter listAdapter;
    private ArrayList<Chat> chats;
    private ProgressBar progressBar;
    private ChatListView lvChats;
    private FirebaseDatabase database;
    private ValueEventListener chatReffListener;
    private Handler mHandler;
    private Runnable spamRunnable;
    /**
     * Counts consecutive successful posts of the same text; a different text or spamRunnable
     * resets it to 0, and with lastComment it decides when posting is blocked.
     */
    private int spam_chat_counter;
    private String lastComment=""; //when user spam chat, prevent them from uploading the same comments multiple times
    private ImageView ivBackground;
    /**
     * Upper bound on how many of the newest messages the listener loads and the list shows.
     */
    public static final int NUMBER_DIPLAYED_CHAT = 100;
    private SharedPreferences lastChatName;
    private static final String SHARED_PREF_LAST_UPLOADED_CHAT_NAME = "LAST_UPLOADED_CHAT_NAME";
    private SharedPreferences trophies;
    private DatabaseReference highScoreReff;
    private SharedPreferences highestScoreSharedPrefs;
    /**
     * Rank and score attached to every outgoing message; set in onResume, and myTrophy may change
     * again when the HighScore check returns.
     */
    private int myTrophy;
    private int myScore;

    /**
     * Returns date2 minus date1 in the given unit; convert truncates, so 90,000 ms in MINUTES
     * gives 1, and an earlier date2 gives a negative result.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().setTitle("Chat Room");
        btnPost = findViewById(R.id.btnPostChat);
        etChat = findViewById(R.id.etChat);
        progressBar = findViewById(R.id.progressBar);
        etChatName = findViewById(R.id.etChatName);
        lvChats = findViewById(R.id.lvChats);
        ivBackground = findViewById(R.id.ivBackground);

        Glide.with(this).clear(ivBackground);
        Glide.with(this).load(R.drawable.reina2)
                .centerCrop()
                .into(ivBackground);

        chats = new ArrayList<>();

        listAdapter = new ListAdapter();

        database = FirebaseDatabase.getInstance();

        chatReff = database.getReference("Chat");
        highScoreReff = database.getReference("HighScore");

        lvChats.setAdapter(listAdapter);

        lastChatName = getSharedPreferences(SHARED_PREF_LAST_UPLOADED_CHAT_NAME, MODE_PRIVATE);

        trophies = getSharedPreferences("TROPHIES", MODE_PRIVATE);

        highestScoreSharedPrefs = getSharedPreferences("HIGHEST_SCORE_2", MODE_PRIVATE);

        // orderByKey with limitToLast keeps the 100 highest keys; push keys sort by creation time,
        // so these are the latest messages, oldest first. The listener is kept so onDestroy can
        // remove it.
        chatReffListener = chatReff.orderByKey().limitToLast(NUMBER_DIPLAYED_CHAT).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole window, so the list is rebuilt rather than
                // appended to. Every child must carry all six fields in forms that parse, because
                // each value is dereferenced and converted directly; the timestamp here is the
                // number the server wrote in place of ServerValue.TIMESTAMP.
                chats.clear();
                for(DataSnapshot npsnapshot : dataSnapshot.getChildren()) {
                    String postedBy = npsnapshot.child("postedBy").getValue().toString();
                    String chat = npsnapshot.child("chat").getValue().toString();
                    long timestamp = Long.parseLong(npsnapshot.child("timestamp").getValue().toString());
                    int score = Integer.parseInt(npsnapshot.child("score").getValue().toString());
                    boolean isAdmin = Boolean.parseBoolean(npsnapshot.child("isAdmin").getValue().toString());
                    int trophy = Integer.parseInt(npsnapshot.child("trophy").getValue().toString());
                    chats.add(new Chat(postedBy, chat, timestamp, score, isAdmin, trophy));
                }
                listAdapter.notifyDataSetChanged();
                // Selecting position size, one past the last row, scrolls to the newest message at
                // the bottom.
                lvChats.setSelection(chats.size());
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(ChatActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        mHandler = new Handler();

        // Runs 10 seconds after a blocked post: it re-enables the button and clears the repeat
        // state so the same text is accepted again.
        spamRunnable = new Runnable(){
            @Override
            public void run(){
                btnPost.setEnabled(true);
                spam_chat_counter = 0;
                lastComment = "";
            }
        };

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = etChatName.getText().toString().trim();
                final String chat = etChat.getText().toString().trim();

                // Checks run in order and only the first failure is shown: empty message, message
                // over 200 characters, empty name, name over 15 characters, then the repeat limit.
                if(chat.isEmpty()) {
                    etChat.setError("Cannot send an empty message");
                    etChat.requestFocus();
                } else if (chat.length() > 200) {
                    etChat.setError("Message cannot exceeds 200 characters");
                    etChat.requestFocus();
                } else if (name.isEmpty()) {
                    etChatName.setError("Name cannot be empty");
                    etChatName.requestFocus();
                } else if (name.length() > 15) {
                    etChatName.setError("Name cannot exceeds 15 characters");
                    etChatName.requestFocus();
                } else if(chat.equals(lastComment) && spam_chat_counter == 2) {
                    btnPost.setEnabled(false);
                    Toast.makeText(ChatActivity.this, "Spam detected. Please wait for 10 seconds", Toast.LENGTH_SHORT).show();
                    mHandler.postDelayed(spamRunnable, 10000);
                } else {

                    progressBar.setVisibility(View.VISIBLE);

                    // The name is saved before the write result is known, so onResume restores it
                    // even if the post fails.
                    SharedPreferences.Editor editor = lastChatName.edit();
                    editor.putString("lastChatName", etChatName.getText().toString().trim());
                    editor.apply();

                    // ServerValue.TIMESTAMP is a map, which selects the map constructor; the
                    // database replaces it with its own clock, so messages carry server time, not
                    // device time. isAdmin is always false from this screen.
                    chatReff.push().setValue(new Chat(name, chat, ServerValue.TIMESTAMP, myScore, false, myTrophy)).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The repeat state and the input box change only on success; a failed
                            // write leaves the text in place for another try.
                            if(task.isSuccessful()) {
                                if (chat.equals(lastComment)) {
                                    spam_chat_counter++;
                                } else {
                                    spam_chat_counter = 0;
                                }
                                lastComment = chat;
                                etChat.setText("");
                            } else {
                                Toast.makeText(ChatActivity.this, "An error occcured, please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chats.size();
        }

        @Override
        public Object getItem(int i) {
            return chats.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so no badge or
            // colour from an earlier row carries over.
            view = getLayoutInflater().inflate(R.layout.chat_layout, viewGroup, false);

            LinearLayout linearLayout = view.findViewById(R.id.linearLayout);
            TextView tvPostedBy = view.findViewById(R.id.tvPosted);
            TextView tvChat = view.findViewById(R.id.tvComment);
            TextView tvScore = view.findViewById(R.id.tvPoin);
            TextView tvTimestamp = view.findViewById(R.id.tvTIme);
            ImageView ivTrophyBadge = view.findViewById(R.id.ivTrophyBadge);
            ImageView ivPointBadge = view.findViewById(R.id.ivPointBadge);
            ivPointBadge.setVisibility(View.GONE);
            TextView tvTrophyTitle = view.findViewById(R.id.tvTrophyTitle);

            String postedBy = chats.get(i).getPostedBy();
            String chat = chats.get(i).getChat();
            int trophy = chats.get(i).getTrophy();
            long timestampEpoch = chats.get(i).getTimeStampEpoch();
            // Formats the epoch value in the device's default time zone as day/month hour:minute.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM HH:mm");
            String timestamp = simpleDateFormat.format(new Date(timestampEpoch));
            int score = chats.get(i).getScore();
            boolean isAdmin = chats.get(i).getIsAdmin();

            tvPostedBy.setText(postedBy);
            tvChat.setText(chat);
            tvScore.setText(score + " Point");

            tvTimestamp.setText(timestamp);

            // Ranks: -1 shows no badge; 0 is the top rank and also replaces the score text and the
            // row border; 1 to 3 have their own badges; 4–5, 6–10 and 11–25 share tiered badges;
            // above 25 shows none. A value of -2 also reaches the <= 5 branch, which is why the
            // later -2 block clears the trophy badge.
            if(trophy != -1) {
                if(trophy == 0) {
                    Glide.with(ChatActivity.this).clear(ivTrophyBadge);
                    Glide.with(ChatActivity.this).load(R.drawable.crown_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("No Match");
                    tvScore.setText("First In Everything");
                    linearLayout.setBackgroundResource(R.drawable.comment_border_rank_1);
                }
                else if(trophy == 1) {
                    Glide.with(ChatActivity.this).clear(ivTrophyBadge);
                    Glide.with(ChatActivity.this).load(R.drawable.first_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Best of the Best of the Best");
                }
                else if(trophy == 2) {
                    Glide.with(ChatActivity.this).clear(ivTrophyBadge);
                    Glide.with(ChatActivity.this).load(R.drawable.second_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Best of the Best");
                }
                else if(trophy == 3) {
                    Glide.with(ChatActivity.this).clear(ivTrophyBadge);
                    Glide.with(ChatActivity.this).load(R.drawable.third_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("The Best");
                }
                else if(trophy <= 5) {
                    Glide.with(ChatActivity.this).clear(ivTrophyBadge);
                    Glide.with(ChatActivity.this).load(R.drawable.topfive_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Better than most");
                }
                else if(trophy <= 10) {
                    Glide.with(ChatActivity.this).clear(ivTrophyBadge);
                    Glide.with(ChatActivity.this).load(R.drawable.topten_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Few Can Match");
                }
                else if(trophy <= 25) {
                    Glide.with(ChatActivity.this).clear(ivTrophyBadge);
                    Glide.with(ChatActivity.this).load(R.drawable.top25_small).into(ivTrophyBadge);
                    tvTrophyTitle.setText("Honorable Mention");
                }
            }

            // Name colour by score: 91–180, 181–360 and above 360 get three colours, and 90 or
            // less keeps the layout colour. Above 360, 600–699 and 700 or more add a point badge;
            // for example 650 gives the red name and the first dragon badge.
            if(score > 90 && score <=180) {
                tvPostedBy.setTextColor(Color.parseColor("#FFCC00"));
            } else if (score > 180 && score <=360) {
                tvPostedBy.setTextColor(Color.parseColor("#99FF00"));
            } else if (score > 360) {
                tvPostedBy.setTextColor(Color.parseColor("#CC0000"));
                if(score >= 600 && score < 700) {
                    ivPointBadge.setVisibility(View.VISIBLE);
                    Glide.with(ChatActivity.this).clear(ivPointBadge);
                    Glide.with(ChatActivity.this).load(R.drawable.dragon).into(ivPointBadge);
                } else if(score >= 700) {
                    ivPointBadge.setVisibility(View.VISIBLE);
                    Glide.with(ChatActivity.this).clear(ivPointBadge);
                    Glide.with(ChatActivity.this).load(R.drawable.dragon_yellow).into(ivPointBadge);
                }
            }

            // Placed after the rank and score blocks so the shield, title and green name override
            // them.
            if(isAdmin) {
                tvScore.setText("");
                tvPostedBy.setTextColor(Color.GREEN);
                ivPointBadge.setVisibility(View.GONE);
                Glide.with(ChatActivity.this).clear(ivTrophyBadge);
                Glide.with(ChatActivity.this).load(R.drawable.ic_shield).into(ivTrophyBadge);
                tvTrophyTitle.setText("Administrator");
            }

            // Checked last, so -2 overrides everything above, admin styling included, and hides
            // both the sender's name and the text.
            if(trophy == -2) {
                tvScore.setText("");
                tvPostedBy.setTextColor(Color.BLACK);
                ivPointBadge.setVisibility(View.GONE);
                Glide.with(ChatActivity.this).clear(ivPointBadge);
                Glide.with(ChatActivity.this).clear(ivTrophyBadge);
                tvPostedBy.setText("[BANNED USER]");
                tvChat.setText("[DELETED COMMENT]");
                tvTrophyTitle.setText("");
            }

            return view;
        }
    }

    private void enableAllWidget() {
        btnPost.setEnabled(true);
    }

    private void disableAllWidget() {
        btnPost.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        if(chatReff != null) {
            chatReff.removeEventListener(chatReffListener);
        }
        // Drops any pending unlock so spamRunnable cannot run after the activity is gone.
        mHandler.removeCallbacks(spamRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Read on every resume from the current intent, defaulting to 0; the rank defaults to -1,
        // meaning no badge.
        myScore = getIntent().getIntExtra("myScore", 0);
        myTrophy = trophies.getInt("trophy", -1);
        int highestScoreUploaded = highestScoreSharedPrefs.getInt("highestScoreUploaded", -1);
        String urlofHighestScoreUploaded = highestScoreSharedPrefs.getString("urlofHighestScoreUploaded", "");
        String nameofHighestScoreUploaded = highestScoreSharedPrefs.getString("nameofHighestScoreUploaded", "");
        String timeofhighestScoreUploaded = highestScoreSharedPrefs.getString("timeofHighestScoreUploaded", "");
        // Compares the first HighScore entry by key with the record this device last uploaded. A
        // match on user, url, score and time sets rank 0, and a stored rank of 0 with no match
        // becomes -2. Only the in-memory rank changes, and posts made before the read returns use
        // the stored rank.
        highScoreReff.orderByKey().limitToFirst(1).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot npsnapshot : dataSnapshot.getChildren()) {
                    if (npsnapshot.getValue(HighScore.class).getUser().equals(nameofHighestScoreUploaded) && npsnapshot.getValue(HighScore.class).getUrl().equals(urlofHighestScoreUploaded) && npsnapshot.getValue(HighScore.class).getScore() == highestScoreUploaded && npsnapshot.getValue(HighScore.class).getTime().equals(timeofhighestScoreUploaded)) {
                        myTrophy = 0;
                    } else if (myTrophy == 0) {
                        myTrophy = -2; //banned user
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(ChatActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        progressBar.setVisibility(View.INVISIBLE);
        // Prefills the name saved by the last post, or leaves the field empty if none was saved.
        String lastChatName = this.lastChatName.getString("lastChatName", "");
        etChatName.setText(lastChatName);
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would keep returning the intent that created
        // the activity, so a newer score would be missed.
        setIntent(intent);
    }

}
