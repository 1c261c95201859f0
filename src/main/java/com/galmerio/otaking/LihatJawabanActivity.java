/*
 * Looks up the stored answer for a single level of one question type, for an admin. The checked
 * radio button picks the Firebase node under "Question": Tebak, TebakGambar or TebakLagu. The
 * trimmed level text is then used as the child key. A single read writes that question's answer
 * into tvHasil, and the three branches differ only in the node and the model class they map to.
 */
package com.galmerio.otaking;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LihatJawabanActivity extends AppCompatActivity {
    private FirebaseDatabase database;
    /**
     * Built once in onCreate; each click adds one single-value read under one of them.
     */
    private DatabaseReference questionTebakReff, questionTebakGambarReff, questionTebakLaguReff;

    private RadioGroup radioGroup;
    private RadioButton radioTebak, radioGambar, radioLagu;
    private TextView tvHasil;
    private EditText etSelectLevel;
    private Button btnGetAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lihat_jawaban);
        getSupportActionBar().setTitle("Admin Panel");

        radioGroup = findViewById(R.id.radioGroup);
        radioTebak = findViewById(R.id.radioTebak);
        radioGambar = findViewById(R.id.radioTebakGambar);
        radioLagu = findViewById(R.id.radioTebakLagu);
        tvHasil = findViewById(R.id.tvHasil);
        btnGetAnswer = findViewById(R.id.btnGetAnswer);
        etSelectLevel = findViewById(R.id.etSelectLevel);

        // Starting with one button checked lets the click handler find a RadioButton for the
        // checked id.
        radioTebak.setChecked(true);

        database = FirebaseDatabase.getInstance();
        questionTebakReff = database.getReference("Question").child("Tebak");
        questionTebakGambarReff = database.getReference("Question").child("TebakGambar");
        questionTebakLaguReff = database.getReference("Question").child("TebakLagu");

        btnGetAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by the checked button's visible label, so only the labels
                // "Tebak", "Tebak Gambar" and "Tebak Lagu" trigger a lookup; any other label does
                // nothing.
                int selectedBtn = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = findViewById(selectedBtn);
                String btnType = radioButton.getText().toString();
                // Empty or blank input is stopped here. Otherwise the trimmed text is used
                // directly as the child key.
                if (etSelectLevel.getText().toString().trim().isEmpty()) {
                    etSelectLevel.setError("Masih kosong");
                    etSelectLevel.requestFocus();
                    return;
                }
                else if (btnType.equals("Tebak")) {
                    // Example: input " 12 " is trimmed to "12" and read from Question/Tebak/12.
                    questionTebakReff.child(etSelectLevel.getText().toString().trim()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // When the level does not exist, tvHasil is emptied.
                            if (dataSnapshot.exists()) {
                                // The whole node is mapped to the model, but only its answer is
                                // shown.
                                QuestionTebak questionTebak = dataSnapshot.getValue(QuestionTebak.class);
                                tvHasil.setText(questionTebak.getAnswer());
                            } else {
                                tvHasil.setText("");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // On a failed read only a toast appears; tvHasil keeps its previous
                            // text.
                            Toast.makeText(LihatJawabanActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else if (btnType.equals("Tebak Gambar")) {
                    // The same lookup as above, under Question/TebakGambar, mapped to
                    // QuestionTebakGambar.
                    questionTebakGambarReff.child(etSelectLevel.getText().toString().trim()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                QuestionTebakGambar questionTebakGambar = dataSnapshot.getValue(QuestionTebakGambar.class);
                                tvHasil.setText(questionTebakGambar.getAnswer());
                            } else {
                                tvHasil.setText("");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Toast.makeText(LihatJawabanActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else if (btnType.equals("Tebak Lagu")) {
                    // The same lookup under Question/TebakLagu, the node that LevelLaguActivity
                    // lists as levels.
                    questionTebakLaguReff.child(etSelectLevel.getText().toString().trim()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // Mapped to the same QuestionTebakLagu model that the level grid
                                // uses, so this shows the answer that the level grid puts in its
                                // "answer" extra.
                                QuestionTebakLagu questionTebakLagu = dataSnapshot.getValue(QuestionTebakLagu.class);
                                tvHasil.setText(questionTebakLagu.getAnswer());
                            } else {
                                tvHasil.setText("");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Toast.makeText(LihatJawabanActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
