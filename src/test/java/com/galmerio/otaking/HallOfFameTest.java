/*
 * Robolectric tests of the Hall of Fame, reached by answering Tebak level 1 correctly and taking
 * the dialog's negative button, with three ranked entries seeded. They cover ranks with badges and
 * a masked censored name, visiting a player's link, sending points into rank order with the stored
 * trophy, and refusing repeated, lower or impossible points.
 */
package com.galmerio.otaking;

import static com.galmerio.otaking.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HallOfFameTest {

    @Before
    public void setUp() {
        resetDatabase(3);
        List<HighScore> list = new ArrayList<>();
        // Only Budi's entry has the last flag set, and only his name is shown masked.
        list.add(new HighScore(90, "Citra", "https://www.facebook.com/citra", "2026-12-01 10:00:00", true, false));
        list.add(new HighScore(60, "Andi", "https://www.facebook.com/andi", "2026-12-02 10:00:00", false, false));
        list.add(new HighScore(30, "Budi", "https://www.facebook.com/budi", "2026-12-03 10:00:00", false, true));
        db("HighScore").setValue(list);
    }

    /** The Hall of Fame as a right answer to Tebak level 1 opens it, with the score it gave. */
    private Activity hallOfFame(int scoreBefore) {
        // A right answer to level 1 adds 6: from 0 the score reaches 6, from 6 it reaches 12, and
        // from 9 it reaches 15.
        Activity question = openLevel(LevelActivity.class, 0, scoreBefore, TebakActivity.class);
        type(question, R.id.etAnswer, "Answer1");
        click(question, R.id.btnAnswer);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        return follow(question, HighScoreActivity.class);
    }

    private static void send(Activity hallOfFame, String name) {
        click(hallOfFame, R.id.btnUploadScore);
        AlertDialog upload = dialog();
        ((EditText) upload.findViewById(R.id.etUsername)).setText(name);
        ((EditText) upload.findViewById(R.id.etUrl)).setText(name.toLowerCase());
        upload.findViewById(R.id.btnKirim).performClick();
        // idle lets the write finish before the result dialog is confirmed.
        idle();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    private static List<Long> scores() {
        List<Long> scores = new ArrayList<>();
        for (DataSnapshot entry : read("HighScore").getChildren()) scores.add((Long) entry.child("score").getValue());
        return scores;
    }

    @Test
    public void listShowsTheRanksWithACensoredNameMaskedAndVisitsAPlayer() throws Exception {
        Activity hallOfFame = hallOfFame(0);
        assertEquals("MY POINT: 6", text(hallOfFame.getWindow().getDecorView(), R.id.tvMyScore));
        View first = row(hallOfFame, R.id.lvHighScore, 0);
        assertEquals("1", text(first, R.id.tvRank));
        assertEquals("Citra", text(first, R.id.tvUser));
        assertEquals(R.drawable.crowns_small, glideModel((ImageView) first.findViewById(R.id.ivBadge)));
        // Budi's censored entry shows his first letter followed by three stars.
        assertEquals("B***", text(row(hallOfFame, R.id.lvHighScore, 2), R.id.tvUser));

        row(hallOfFame, R.id.lvHighScore, 1).findViewById(R.id.btnVisit).performClick();
        Intent visit = shadowOf(hallOfFame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visit.getAction());
        assertEquals("https://www.facebook.com/andi", visit.getDataString());
    }

    @Test
    public void sentPointsAreRankedInOrderOnceAndKeepTheTrophy() {
        Activity hallOfFame = hallOfFame(0);
        send(hallOfFame, "Dewi");
        // 6 lands after 30, so the list stays in descending order with Dewi at index 3.
        assertEquals("[90, 60, 30, 6]", scores().toString());
        assertEquals("Dewi", read("HighScore/3/user").getValue());
        assertEquals("https://www.facebook.com/dewi", read("HighScore/3/url").getValue());
        // The rank reached, 4, is saved as the trophy.
        assertEquals(4, context().getSharedPreferences("TROPHIES", 0).getInt("trophy", -1));

        click(hallOfFame, R.id.btnUploadScore);
        // A second send of the same 6 points is refused.
        assertEquals("Same point can only be sent once.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pointsLowerThanTheLastSentOrBeyondTheClearedLevelsAreRefused() {
        // A last-sent 50 is above the current 6, so the send is refused as lower.
        prefs("HIGHEST_SCORE_2", "highestScoreUploaded", 50);
        click(hallOfFame(0), R.id.btnUploadScore);
        assertEquals("You can only send point that higher than the last point sent.", ShadowToast.getTextOfLatestToast());

        // -1 clears the earlier send, so the next send reaches the cleared-levels check.
        prefs("HIGHEST_SCORE_2", "highestScoreUploaded", -1);
        // 12 points with one cleared level, which is worth at most 6.
        send(hallOfFame(6), "Dewi");
        assertEquals("Memory Edit Detected", ShadowToast.getTextOfLatestToast());
        // The refused send left the three entries unchanged.
        assertEquals(3, scores().size());
    }

    @Test
    public void aFullListKeepsTheBest25() {
        List<HighScore> list = new ArrayList<>();
        // 25 entries from 250 down to 250 - 10 × 24 = 10 fill the list.
        for (int i = 0; i < HighScore.HALL_OF_FAME_MAX_RANK; i++) list.add(new HighScore(250 - 10 * i, "P" + i));
        db("HighScore").setValue(list);
        // Marking levels 2 and 3 as cleared, on top of level 1 answered in the test, lets 15
        // points pass the cleared-level check.
        prefs("CLEARED_LEVELS", "2", true);
        prefs("CLEARED_LEVELS", "3", true);

        // 9 plus 6 gives 15, which beats the last entry's 10; that entry drops out, leaving 20 at
        // index 23, 15 at index 24, and a trophy of 25.
        send(hallOfFame(9), "Dewi");
        List<Long> scores = scores();
        assertEquals(25, scores.size());
        assertEquals(Long.valueOf(20), scores.get(23));
        assertEquals(Long.valueOf(15), scores.get(24));
        assertEquals(25, context().getSharedPreferences("TROPHIES", 0).getInt("trophy", -1));
    }
}
