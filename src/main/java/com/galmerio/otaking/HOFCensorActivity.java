/*
 * Lets a user mark or unmark a Hall of Fame entry as censored by typing its rank. Each button
 * first checks the text field locally. It then reads the HighScore node once to count its entries.
 * Only if the rank falls within that count does it write true or false to that entry's isCensored
 * child, and a toast reports the write's outcome. Both handlers share the field and the HighScore
 * reference set up in onCreate, and they address entries by zero-based child keys.
 */
package com.galmerio.otaking;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class HOFCensorActivity extends AppCompatActivity {
    private EditText etSelectRank;
    private Button btnCensor;
    private Button btnUnCensor;

    private FirebaseDatabase database;
    private DatabaseReference highScoreReff;
    private DatabaseReference versionReff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hofcensor);

        etSelectRank = findViewById(R.id.etSelectRank);
        btnCensor = findViewById(R.id.btnCensor);
        btnUnCensor = findViewById(R.id.btnUncensor);

        // The reference must be assigned here, before the listeners are attached, because both
        // click handlers read it.
        database = FirebaseDatabase.getInstance();
        highScoreReff = database.getReference("HighScore");

        btnCensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty or whitespace-only input stops here with a field error and no database
                // access.
                if (etSelectRank.getText().toString().trim().isEmpty()) {
                    etSelectRank.setError("Masih kosong");
                    etSelectRank.requestFocus();
                } else if (!etSelectRank.getText().toString().trim().matches("^[0-9]*$")) {
                    // The pattern admits only ASCII digits, so input such as "-3", "+3" or "2.5"
                    // is rejected before parseInt can see it.
                    etSelectRank.setError("Bukan angka");
                    etSelectRank.requestFocus();
                } else {
                    // A single-value read fires once with the current HighScore data and then
                    // detaches, so each click checks against a fresh entry count.
                    highScoreReff.addListenerForSingleValueEvent(new ValueEventListener() {
                        // The rank is read from the field again here, so any text edited between
                        // the click and this callback is what gets checked and written.
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Ranks are 1-based, so valid input is 1 to the entry count; with 25
                            // entries, 1 to 25 are accepted and 0, 26 or more than nine digits
                            // show "Rank not exist".
                            if (etSelectRank.getText().toString().trim().length() <= 9 && Integer.parseInt(etSelectRank.getText().toString().trim()) >= 1 && Integer.parseInt(etSelectRank.getText().toString().trim()) <= snapshot.getChildrenCount()) {

                                // Rank becomes a zero-based child key, so rank 3 writes
                                // HighScore/2/isCensored. The key name matches the property
                                // Firebase derives from HighScore.getIsCensored.
                                highScoreReff.child("" + (Integer.parseInt(etSelectRank.getText().toString().trim()) - 1)).child("isCensored").setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Runs once the write completes, so Success means the
                                        // database accepted the new flag value.
                                        if (task.isSuccessful()) {
                                            Toast.makeText(HOFCensorActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(HOFCensorActivity.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                // The length test is evaluated first so that parseInt never sees
                                // ten or more digits. Nine digits top out at 999,999,999, below
                                // Integer.MAX_VALUE, whereas 9999999999 would throw
                                // NumberFormatException.
                                Toast.makeText(HOFCensorActivity.this, "Rank not exist", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // When the read fails, the database's own error message is shown and
                            // nothing is written.
                            Toast.makeText(HOFCensorActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });


                }

            }
        });

        // Mirrors the censor handler step for step and differs only in the value written, so any
        // change to the rank checks or key mapping must be made in both.
        btnUnCensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (etSelectRank.getText().toString().trim().isEmpty()) {
                    etSelectRank.setError("Masih kosong");
                    etSelectRank.requestFocus();
                } else if (!etSelectRank.getText().toString().trim().matches("^[0-9]*$")) {
                    etSelectRank.setError("Bukan angka");
                    etSelectRank.requestFocus();
                } else {
                    highScoreReff.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (etSelectRank.getText().toString().trim().length() <= 9 && Integer.parseInt(etSelectRank.getText().toString().trim()) >= 1 && Integer.parseInt(etSelectRank.getText().toString().trim()) <= snapshot.getChildrenCount()) {

                                // Writing false keeps the child in place and only clears the flag,
                                // so censoring the same rank later sets it back to true.
                                highScoreReff.child("" + (Integer.parseInt(etSelectRank.getText().toString().trim()) - 1)).child("isCensored").setValue(false).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Toast.makeText(HOFCensorActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(HOFCensorActivity.this, "Please Try Again", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(HOFCensorActivity.this, "Rank not exist", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(HOFCensorActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });

    }
}
