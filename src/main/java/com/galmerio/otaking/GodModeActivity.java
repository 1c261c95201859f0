/*
 * Admin screen that overwrites the player's stored score: a non-empty number typed into the field
 * is saved under my_score in the MY_LAST_SCORE preferences.
 */
package com.galmerio.otaking;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class GodModeActivity extends AppCompatActivity {

    private EditText etScore;
    private Button btnApply;
    /**
     * Name of the preference file the score is written to.
     */
    private static final String SHARED_PREF_LAST_SCORE = "MY_LAST_SCORE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_god_mode);

        getSupportActionBar().setTitle("Admin Panel");

        etScore = findViewById(R.id.etScore);
        btnApply = findViewById(R.id.btnApply);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or all-space input is rejected with an error on the field, and nothing is
                // saved.
                if (etScore.getText().toString().trim().isEmpty()){
                    etScore.setError("Masih kosong");
                    etScore.requestFocus();
                } else {
                    // The trimmed text is parsed as an int and saved, then a success toast is
                    // shown.
                    saveMyScore(Integer.parseInt(etScore.getText().toString().trim()));
                    Toast.makeText(GodModeActivity.this, "Success", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Writes myScore under the my_score key, replacing any earlier value; apply() saves it
     * asynchronously.
     */
    private void saveMyScore(int myScore){
        SharedPreferences myscoreSP = getSharedPreferences(SHARED_PREF_LAST_SCORE, MODE_PRIVATE);
        SharedPreferences.Editor editor = myscoreSP.edit();
        editor.putInt("my_score", myScore);
        editor.apply();
    }
}
