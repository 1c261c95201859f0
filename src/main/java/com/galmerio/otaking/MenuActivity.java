package com.galmerio.otaking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: opens the three level lists with the saved score, and the admin screens for an
 * admin build.
 */
public class MenuActivity extends AppCompatActivity {

    private static final String SHARED_PREF_LAST_SCORE = "MY_LAST_SCORE";
    private int myScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        bindButton(R.id.btnTebak, LevelActivity.class);
        bindButton(R.id.btnTebakGambar, LevelGambarActivity.class);
        bindButton(R.id.btnTebakLagu, LevelLaguActivity.class);
        int adminVisibility = User.IS_ADMIN ? View.VISIBLE : View.GONE;
        bindButton(R.id.btnGodMode, GodModeActivity.class).setVisibility(adminVisibility);
        bindButton(R.id.btnHOFCensor, HOFCensorActivity.class).setVisibility(adminVisibility);
        bindButton(R.id.btnLihatJawaban, LihatJawabanActivity.class).setVisibility(adminVisibility);
    }

    private Button bindButton(int id, final Class<?> screen) {
        Button button = findViewById(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, screen);
                intent.putExtra("myScore", myScore);
                // reuse an existing instance of the activity if there is one
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        return button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every answer and the God mode screen save the score here.
        SharedPreferences prefs = getSharedPreferences(SHARED_PREF_LAST_SCORE, MODE_PRIVATE);
        myScore = prefs.getInt("my_score", 0);
    }
}
