/*
 * Shows the online high-score list stored under the Firebase "HighScore" node and lets the player
 * submit the score passed in the launching Intent. onResume reads that score and the locally saved
 * record of the last upload, then loadHighScore fetches the list once and decides whether the
 * upload button is enabled. Submitting runs a chain of dialogs and one-shot database reads: name
 * and URL entry, confirmation, a plausibility check against level counts, removal of the player's
 * previous entry, then insertion and a write of the whole list. SharedPreferences files hold the
 * per-score sent flags, the last name and URL, the last uploaded entry and the best rank, while
 * the shared highScores list backs both the ListView adapter and the upload logic.
 */
package com.galmerio.otaking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HighScoreActivity extends AppCompatActivity {

    /**
     * Preference file names, not keys; each file is opened once in onCreate, and
     * saveLastUploadedScore reopens the last-uploaded-score file by the same name.
     */
    public static final String SHARED_PREF_HIGHEST_SCORE ="HIGHEST_SCORE_2";
    public static final String SHARED_PREF_LAST_UPLOADED_NAME_AND_URL ="LAST_UPLOADED_NAME_AND_URL";
    public static final String SHARED_PREF_TROPHIES ="TROPHIES";
    private static final String SHARED_PREF_CLEARED_LEVELS ="CLEARED_LEVELS";
    private static final String SHARED_PREF_CLEARED_GAMBAR_LEVELS ="CLEARED_GAMBAR_LEVELS";
    private static final String SHARED_PREF_CLEARED_LAGU_LEVELS ="CLEARED_LAGU_LEVELS";
    private static final String SHARED_PREF_LAST_UPLOADED_SCORE = "LAST_UPLOADED_SCORE_2";
    /**
     * Holds one boolean per score value ever sent, keyed by the score as a string, so the same
     * number cannot be submitted twice.
     */
    SharedPreferences lastUploadedScoreSharedPrefs;
    SharedPreferences lastUploadedNameAndUrl;
    SharedPreferences trophies;
    private FirebaseDatabase database;
    private DatabaseReference highScoreReff;
    private DatabaseReference questionTebakReff;
    private DatabaseReference questionTebakLaguReff;
    private DatabaseReference questionTebakGambarReff;
    private ListView lvHighScore;
    private TextView tvMyScore;
    private ImageView ivBackground;
    private Button btnUploadScore;
    private TextView tvHsTitle;
    /**
     * Single list shared by the adapter and the upload chain; it is cleared and refilled on every
     * fetch, so the ListView always mirrors the latest read or the list just written.
     */
    ArrayList<HighScore> highScores;
    private ListAdapter listAdapter;
    private ProgressBar progressBar;
    private SharedPreferences highestScoreSharedPrefs;
    private SharedPreferences clearedLevelsSharedPrefs;
    private SharedPreferences clearedLaguLevelsSharedPrefs;
    private SharedPreferences clearedGambarLevelsSharedPrefs;
    /**
     * Running totals filled across the three nested question-count callbacks in
     * checkScoreValidity; they are reset at its start so repeated submissions do not accumulate.
     */
    private int total_level_counter=0,cleared_level_counter=0;
    /**
     * myScore comes from the Intent in onResume; highestScoreUploaded is -1 until something has
     * been uploaded, which the upload click treats as having no lower bound.
     */
    private int myScore,highestScoreUploaded;
    /**
     * Identify the player's last uploaded entry so deleteOldHighScoreBeforeUpload can drop exactly
     * that row; empty strings until a first upload is saved.
     */
    private String nameofHighestScoreUploaded,urlofHighestScoreUploaded,timeofhighestScoreUploaded;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_score);

        lvHighScore=findViewById(R.id.lvHighScore);
        tvMyScore=findViewById(R.id.tvMyScore);
        btnUploadScore=findViewById(R.id.btnUploadScore);
        progressBar=findViewById(R.id.progressBar);
        ivBackground=findViewById(R.id.ivBackground);
        tvHsTitle=findViewById(R.id.tvHighScore);

        // Clears any pending Glide request on the view before loading the background so an older
        // load cannot overwrite it.
        Glide.with(this).clear(ivBackground);
        Glide.with(this).load(R.drawable.reina3).centerCrop().into(ivBackground);
        highScores=new ArrayList<>();
        listAdapter=new ListAdapter();
        lvHighScore.setAdapter(listAdapter);
        database=FirebaseDatabase.getInstance();
        highScoreReff=database.getReference("HighScore");
        clearedLevelsSharedPrefs = getSharedPreferences(SHARED_PREF_CLEARED_LEVELS,Context.MODE_PRIVATE);
        clearedLaguLevelsSharedPrefs = getSharedPreferences(SHARED_PREF_CLEARED_LAGU_LEVELS,Context.MODE_PRIVATE);
        clearedGambarLevelsSharedPrefs = getSharedPreferences(SHARED_PREF_CLEARED_GAMBAR_LEVELS,Context.MODE_PRIVATE);
        highestScoreSharedPrefs =getSharedPreferences(SHARED_PREF_HIGHEST_SCORE,Context.MODE_PRIVATE);
        lastUploadedScoreSharedPrefs =getSharedPreferences(SHARED_PREF_LAST_UPLOADED_SCORE,Context.MODE_PRIVATE);
        lastUploadedNameAndUrl =getSharedPreferences(SHARED_PREF_LAST_UPLOADED_NAME_AND_URL,Context.MODE_PRIVATE);
        trophies =getSharedPreferences(SHARED_PREF_TROPHIES,Context.MODE_PRIVATE);


        btnUploadScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First guard: a score already marked as sent in the per-score flags is refused,
                // even if it would still rank.
                if(lastUploadedScoreSharedPrefs.getBoolean(""+myScore,false)){
                    Toast.makeText(HighScoreActivity.this, "Same point can only be sent once.", Toast.LENGTH_SHORT).show();
                }else if(highestScoreUploaded!=-1 && myScore<highestScoreUploaded){

                    // Second guard: after any upload, only a score at least equal to the last
                    // uploaded one passes; an equal score is normally stopped earlier by the sent
                    // flag.
                    Toast.makeText(HighScoreActivity.this, "You can only send point that higher than the last point sent.", Toast.LENGTH_SHORT).show();
                }else {

                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HighScoreActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(HighScoreActivity.this);
                    View textEntryView = inflater.inflate(R.layout.upload_score_dialog, null);
                    final TextView tvTitle = textEntryView.findViewById(R.id.tvTitle);
                    final TextView tvPaduan=textEntryView.findViewById(R.id.tvPaduan);
                    // The span range 32 to 39 covers the seven characters after the last slash,
                    // since "* e.g. " is 7 characters and the host prefix is 25, so 7 + 25 = 32;
                    // it highlights the part the user is expected to type.
                    SpannableStringBuilder text=new SpannableStringBuilder("* e.g. https://www.facebook.com/Otaking **");
                    text.setSpan(new StyleSpan(Typeface.BOLD),32,39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.RED),32,39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tvPaduan.setText(text);
                    final EditText etUsername = textEntryView.findViewById(R.id.etUsername);
                    // Prefills the fields with the name and URL suffix saved on the last valid
                    // submission, so returning players need not retype them.
                    etUsername.setText(lastUploadedNameAndUrl.getString("name",""));
                    final EditText etUrl = textEntryView.findViewById(R.id.etUrl);
                    etUrl.setText(lastUploadedNameAndUrl.getString("url",""));
                    final Button btnKirim = textEntryView.findViewById(R.id.btnKirim);
                    tvTitle.setText("Send Point");

                    alertDialogBuilder.setView(textEntryView);
                    final AlertDialog alert = alertDialogBuilder.create();
                    btnKirim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Validation is checked in order: empty name, name over 15 characters,
                            // URL suffix over 100 characters; only the first failing field gets an
                            // error and focus, and the dialog stays open.
                            if(etUsername.getText().toString().trim().isEmpty()){
                                etUsername.setError("Name cannot be empty");
                                etUsername.requestFocus();
                            }else if(etUsername.getText().toString().trim().length()>15){
                                etUsername.setError("Name cannot exceeds 15 characters");
                                etUsername.requestFocus();
                            }else if(etUrl.getText().toString().trim().length()>100){
                                etUrl.setError("URL cannot exceeds 100 characters");
                                etUrl.requestFocus();
                            }
                            else{
                                String user=etUsername.getText().toString().trim();
                                // Only the suffix is typed; the fixed host prefix is prepended
                                // here, so the full URL goes into the entry while the prefs keep
                                // only the suffix for prefilling.
                                String url="https://www.facebook.com/"+etUrl.getText().toString().trim();
                                // The timestamp is taken at submit time and later stored with the
                                // entry; together with name, URL and score it identifies this
                                // upload for removal on the next one.
                                String timeStamp=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                        .format(new Date());
                                SharedPreferences.Editor editor = lastUploadedNameAndUrl.edit();
                                editor.putString("name",user);
                                editor.putString("url",etUrl.getText().toString().trim());
                                editor.apply();
                                // The name and URL are saved before confirmation, so they are
                                // remembered even if the player cancels the next dialog.
                                showUploadScoreConfirmationDialog(user,url,timeStamp);
                                alert.cancel();
                            }

                        }
                    });

                    // The size is set after show(), once the dialog window exists; for example a
                    // 1080 by 1920 display gives 1026 by 998 pixels (95% and 52%).
                    alert.show();

                    Point p = new Point();
                    getWindow().getWindowManager().getDefaultDisplay().getSize(p);
                    int width = p.x;
                    int height = p.y;
                    alert.getWindow().setLayout((int) (width * 0.95),(int) (height * 0.52));
                }
            }
        });
    }


    /**
     * Adapter over the activity's highScores list; position equals rank minus one because the list
     * is kept sorted by descending score.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return highScores.size();
        }

        @Override
        public Object getItem(int position) {
            return highScores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated every time instead of reusing convertView, so the rank-1
            // styling and badges set below never carry over to other rows and need no reset.
            convertView = getLayoutInflater().inflate(R.layout.high_score_layout, parent, false);
            TextView tvRank = convertView.findViewById(R.id.tvRank);
            TextView tvUser = convertView.findViewById(R.id.tvUser);
            TextView tvScore = convertView.findViewById(R.id.tvScore);
            ImageView ivBadge=convertView.findViewById(R.id.ivBadge);
            final Button btnVisit = convertView.findViewById(R.id.btnVisit);
            LinearLayout linearLayout = convertView.findViewById(R.id.linearLayout);
            tvRank.setText(""+(position+1));
            // Rank 1 gets the bold light-yellow text, special border and crown; any other row
            // whose entry was once rank 1 (exRanker) gets a star instead.
            if(position==0){
                tvScore.setTypeface(null, Typeface.BOLD);
                tvScore.setTextColor(Color.parseColor("#ffffe0"));
                tvUser.setTypeface(null, Typeface.BOLD);
                tvUser.setTextColor(Color.parseColor("#ffffe0"));
                tvRank.setTypeface(null, Typeface.BOLD);
                tvRank.setTextColor(Color.parseColor("#ffffe0"));
                linearLayout.setBackgroundResource(R.drawable.rank_1_border);
                Glide.with(HighScoreActivity.this).clear(ivBadge);
                Glide.with(HighScoreActivity.this).load(R.drawable.crowns_small).into(ivBadge);
            }else if(highScores.get(position).getExRanker()){
                Glide.with(HighScoreActivity.this).clear(ivBadge);
                Glide.with(HighScoreActivity.this).load(R.drawable.star).into(ivBadge);
            }

            tvScore.setText(highScores.get(position).getScore()+"");

            //hide user
            if(highScores.get(position).getIsCensored()){
                // Censored names keep the first character and replace each remaining one with an
                // asterisk, e.g. a 4-letter name becomes its first letter plus "***"; this needs a
                // non-empty name.
                String asterisks=highScores.get(position).getUser().charAt(0)+"";
                for(int i=1;i<highScores.get(position).getUser().length();i++){
                    asterisks=asterisks+"*";
                }
                tvUser.setText(asterisks);
            }else{
                tvUser.setText(highScores.get(position).getUser());
            }

            btnVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = highScores.get(position).getUrl();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Rebuilds the link from the fixed host plus the stored URL from its last '/'
                    // onward, e.g. a stored ".../SomeName" opens the host followed by "/SomeName".
                    i.setData(Uri.parse("https://www.facebook.com"+url.substring(url.lastIndexOf('/'),url.length())));
                    startActivity(i);
                }
            });
            return convertView;
        }

    }
    /**
     * Counts all question levels across the three categories and how many of them are marked
     * cleared locally, then allows the upload only if the score fits both counts. The three reads
     * are nested so each total is added before the next read starts and the check runs only after
     * the last one.
     */
    private void checkScoreValidity(final String user, final String url, final String timeStamp) {
        total_level_counter = 0;
        cleared_level_counter = 0;
        questionTebakReff = database.getReference("Question").child("Tebak");
        questionTebakReff.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                total_level_counter += dataSnapshot.getChildrenCount();
                // Levels are assumed to be numbered 1 to the child count; a cleared level is
                // stored as a true boolean under its number as a string, in a separate prefs file
                // per category.
                for (int i = 1; i <= dataSnapshot.getChildrenCount(); i++) {
                    if (clearedLevelsSharedPrefs.getBoolean("" + i, false))
                        cleared_level_counter++;
                }

                questionTebakLaguReff = database.getReference("Question").child("TebakLagu");
                questionTebakLaguReff.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        total_level_counter += dataSnapshot.getChildrenCount();
                        for (int i = 1; i <= dataSnapshot.getChildrenCount(); i++) {
                            if (clearedLaguLevelsSharedPrefs.getBoolean("" + i, false))
                                cleared_level_counter++;
                        }
                        questionTebakGambarReff = database.getReference("Question").child("TebakGambar");
                        questionTebakGambarReff.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                total_level_counter += dataSnapshot.getChildrenCount();
                                for (int i = 1; i <= dataSnapshot.getChildrenCount(); i++) {
                                    if (clearedGambarLevelsSharedPrefs.getBoolean("" + i, false))
                                        cleared_level_counter++;
                                }

                                Log.d("Antihack","cleared "+cleared_level_counter);
                                Log.d("Antihack","total "+total_level_counter);
                                // a level is worth at most 6 points
                                if(myScore <= total_level_counter * 6 && myScore <= cleared_level_counter * 6)
                                    deleteOldHighScoreBeforeUpload(user,url,timeStamp);
                                else
                                    Toast.makeText(HighScoreActivity.this, "Memory Edit Detected", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // Any failed read stops the chain here, showing the database
                                // message, and nothing is uploaded.
                                Toast.makeText(HighScoreActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(HighScoreActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(HighScoreActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }



    /**
     * Last chance to back out: SEND starts the validity check and upload chain, while CANCEL only
     * closes this dialog, keeping the name and URL already saved.
     */
    private void showUploadScoreConfirmationDialog(final String user, final String url, final String timeStamp) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Send Point Confirmation");
        builder.setMessage("Name\t: \""+user+"\"\nFB URL\t\t\t: \""+url+"\"");
        builder.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                checkScoreValidity(user,url,timeStamp);
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog twoButtonsDialog=builder.create();

        twoButtonsDialog.show();

    }
    /**
     * Refetches the current list and rebuilds highScores without the player's previous upload,
     * matched on name, full URL, score and time all equal to the locally saved values; entries
     * with a null time are always kept. Only after this fresh read does it call
     * checkHighScorePositionAndUpload, so the insert works on current server data.
     */
    private void deleteOldHighScoreBeforeUpload(final String user, final String url, final String timeStamp) {
        highScoreReff.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                highScores.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // Each check deserializes the snapshot again; the nested ifs add the row as
                    // soon as one field differs, so a row is dropped only when all four fields
                    // match.
                    if(data.getValue(HighScore.class).getTime()!=null) {
                        if (!data.getValue(HighScore.class).getUser().equals(nameofHighestScoreUploaded))
                            highScores.add(data.getValue(HighScore.class));
                        else {
                            if (!data.getValue(HighScore.class).getUrl().equals(urlofHighestScoreUploaded))
                                highScores.add(data.getValue(HighScore.class));
                            else {
                                if (data.getValue(HighScore.class).getScore() != highestScoreUploaded)
                                    highScores.add(data.getValue(HighScore.class));
                                else {
                                    if (!data.getValue(HighScore.class).getTime().equals(timeofhighestScoreUploaded))
                                        highScores.add(data.getValue(HighScore.class));
                                }
                            }
                        }
                    } else
                        highScores.add(data.getValue(HighScore.class));
                }
                checkHighScorePositionAndUpload(user,url,timeStamp);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(HighScoreActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inserts the new entry into highScores and writes the whole list back with setValue,
     * replacing the server node. When the list is already at the maximum size the new entry takes
     * its place by shifting lower rows down and dropping the last one; otherwise it is appended.
     * Either way the list is then sorted by descending score.
     */
    private void checkHighScorePositionAndUpload(final String user, final String url, final String timeStamp) {
        if (highScores.size() >= HighScore.HALL_OF_FAME_MAX_RANK) {
            final HighScore addedHighScore = new HighScore(myScore, user, url, timeStamp,false,false);
            int position = 0;
            // Scans from the bottom for the lowest entry scoring at least myScore, placing the new
            // one just below it, so ties rank under older entries. Example: scores 50, 40, 30 and
            // myScore 35 give position 2, and 30 is pushed off the end.
            for (int i = highScores.size() - 1; i >= 0; i--) {
                if (myScore <= highScores.get(i).getScore()) {
                    position = i + 1;
                    break;
                }
            }

            // If position equals the size the score ranks below every full-list entry and nothing
            // is inserted; loadHighScore normally leaves the button disabled in that case.
            if (position < highScores.size()) {
                for (int i = highScores.size() - 1; i > position; i--) {
                    highScores.set(i, highScores.get(i - 1));
                }
                highScores.set(position, addedHighScore);
            }
            // Collections.sort is stable, so equal scores keep their order from the insertion
            // step.
            Collections.sort(highScores, new Comparator<HighScore>() {
                @Override
                public int compare(HighScore o1, HighScore o2) {
                    return o2.getScore() - o1.getScore();
                }
            });

            // Reaching rank 1 sets exRanker on the new entry, which makes its row show a star
            // later once it is no longer first.
            if(highScores.indexOf(addedHighScore)==0)
                highScores.get(0).setExRanker(true);

            highScoreReff.setValue(highScores).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // Local state is updated only after a successful write: the list
                        // refreshes, the score is marked as sent, and the trophy rank is recorded;
                        // on failure nothing is saved, so the same score can be sent again.
                        listAdapter.notifyDataSetChanged();
                        saveLastUploadedScore(user, url, timeStamp);
                        updateTrophies(highScores.indexOf(addedHighScore));
                        Toast.makeText(HighScoreActivity.this, "Point sent succesfully.", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(HighScoreActivity.this, "Point failed to send, please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            // Below the maximum size the entry is simply appended and placed by the sort, so no
            // existing entry is dropped.
            final HighScore addedHighScore = new HighScore(myScore, user, url, timeStamp,false,false);
            highScores.add(addedHighScore);

            Collections.sort(highScores, new Comparator<HighScore>() {
                @Override
                public int compare(HighScore o1, HighScore o2) {
                    return o2.getScore() - o1.getScore();
                }
            });

            if(highScores.indexOf(addedHighScore)==0)
                highScores.get(0).setExRanker(true);

            highScoreReff.setValue(highScores).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        listAdapter.notifyDataSetChanged();
                        saveLastUploadedScore(user, url, timeStamp);
                        updateTrophies(highScores.indexOf(addedHighScore));
                        Toast.makeText(HighScoreActivity.this, "Point sent succesfully.", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(HighScoreActivity.this, "Point failed to send, please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Keeps the best 1-based rank ever reached under "trophy", where -1 means none; a new rank is
     * stored only when smaller, e.g. stored 3 and new position 0 stores 1.
     */
    private void updateTrophies(int position) {
        int trophyPosition=trophies.getInt("trophy",-1);
        if(trophyPosition==-1 || (position+1)<trophyPosition){
            SharedPreferences.Editor editor=trophies.edit();
            editor.putInt("trophy",position+1);
            editor.apply();
        }

    }

    /**
     * Reads the list once, enables the upload button when the score can still enter, hides the
     * progress bar, and refreshes the adapter.
     */
    private void loadHighScore() {

        highScoreReff.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                highScores.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    highScores.add(data.getValue(HighScore.class));
                }

                // With a full list and a score not above the last entry, the button keeps the
                // disabled state set in onResume and only gets the disabled background; otherwise
                // it is enabled.
                if(highScores.size()>=HighScore.HALL_OF_FAME_MAX_RANK && myScore<=highScores.get(highScores.size()-1).getScore()){
                    btnUploadScore.setBackgroundResource(R.drawable.button_rounded_rectangle_purple_disabled);
                }else{
                    btnUploadScore.setEnabled(true);
                    btnUploadScore.setBackgroundResource(R.drawable.button_rounded_rectangle_purple);
                }
                listAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(HighScoreActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Marks this score value as sent and stores this upload's score, name, full URL and time,
     * which the next onResume loads to filter duplicates and find the old entry to remove.
     */
    private void saveLastUploadedScore(String user, String url, String timeStamp) {
        SharedPreferences sharedPreferences=getSharedPreferences(SHARED_PREF_LAST_UPLOADED_SCORE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(myScore+"",true);
        editor.apply();
        SharedPreferences.Editor editor1 = highestScoreSharedPrefs.edit();
        editor1.putInt("highestScoreUploaded",myScore);
        editor1.putString("nameofHighestScoreUploaded",user);
        editor1.putString("urlofHighestScoreUploaded",url);
        editor1.putString("timeofHighestScoreUploaded",timeStamp);
        editor1.apply();
    }

    @Override
    protected void onResume() {
        // Reading the score here rather than in onCreate, together with setIntent in onNewIntent,
        // makes a reused activity show the newest score; without an extra it falls back to 0.
        myScore = getIntent().getIntExtra("myScore",0);
        tvMyScore.setText("MY POINT: "+myScore);
        // The button starts disabled on every resume and loadHighScore enables it only after the
        // list arrives, so no upload can start against an empty or stale list.
        btnUploadScore.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        highestScoreUploaded = highestScoreSharedPrefs.getInt("highestScoreUploaded",-1);
        urlofHighestScoreUploaded = highestScoreSharedPrefs.getString("urlofHighestScoreUploaded","");
        nameofHighestScoreUploaded = highestScoreSharedPrefs.getString("nameofHighestScoreUploaded","");
        timeofhighestScoreUploaded = highestScoreSharedPrefs.getString("timeofHighestScoreUploaded","");
        loadHighScore();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("AntiLag4","onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored Intent so the getIntent call in the following onResume reads the new
        // score.
        setIntent(intent);
    }
}
