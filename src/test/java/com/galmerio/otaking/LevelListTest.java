/*
 * Runs each check once per level-list screen by walking parallel arrays, where index i names the
 * list, the question screen it opens, its cleared-levels preferences file and its saved
 * question-count file. Before every test the database is reset to three levels in each mode. Each
 * list is started with a score of 20, which later appears in the intents it sends. Screens.cell
 * rebuilds grid cells from the adapter, so badges and click listeners reflect the adapter at the
 * moment of the call.
 */
package com.galmerio.otaking;

import static com.galmerio.otaking.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three level lists, each checked in turn: they share one layout and one set of rules. */
@RunWith(RobolectricTestRunner.class)
public class LevelListTest {
    /**
     * The four arrays, and Screens.MODES, are read with the same index, so their order has to
     * match, and a new mode needs an entry in every one.
     */
    private static final Class<?>[] LISTS = {LevelActivity.class, LevelGambarActivity.class, LevelLaguActivity.class};
    private static final Class<?>[] QUESTIONS = {TebakActivity.class, TebakGambarActivity.class, TebakLaguActivity.class};
    private static final String[] CLEARED = {"CLEARED_LEVELS", "CLEARED_GAMBAR_LEVELS", "CLEARED_LAGU_LEVELS"};
    private static final String[] COUNTS = {"LAST_QUESTIONS_COUNT", "LAST_QUESTIONS_GAMBAR_COUNT", "LAST_QUESTIONS_LAGU_COUNT"};

    @Before
    public void setUp() {
        // Three levels per mode means the level count reads 3 and grid position 2 holds the last
        // level.
        resetDatabase(3);
    }

    private Activity list(int i) {
        return start((Class<Activity>) LISTS[i], 20);
    }

    @Test
    public void gridHoldsTheLevelsWithClearedAndTotalCountsAndOpensALevel() {
        for (int i = 0; i < LISTS.length; i++) {
            // Only level 2 (key "2") is marked cleared, so progress is 1 of 3 and only grid
            // position 1 carries the cleared icon.
            prefs(CLEARED[i], "2", true);
            Activity levels = list(i);

            assertTrue(text(levels.getWindow().getDecorView(), R.id.tvLevelCount).endsWith(": 3"));
            assertTrue(text(levels.getWindow().getDecorView(), R.id.tvProgress).endsWith(": 1"));
            assertNull(((ImageView) cell(levels, 0).findViewById(R.id.ivClearedIc)).getDrawable());
            assertNotNull(((ImageView) cell(levels, 1).findViewById(R.id.ivClearedIc)).getDrawable());

            // Position 0 is level 1, and its answer comes from Screens.level. prevExists is left
            // out because no level precedes it, and nextExists is true because levels 2 and 3
            // exist.
            cell(levels, 0).findViewById(R.id.ivLevel).performClick();
            Intent intent = started(levels, QUESTIONS[i]);
            assertEquals(1, intent.getIntExtra("level", 0));
            assertEquals("Answer1", intent.getStringExtra("answer"));
            assertEquals(20, intent.getIntExtra("myScore", 0));
            assertFalse(intent.hasExtra("prevExists"));
            assertTrue(intent.getBooleanExtra("nextExists", false));
        }
    }

    @Test
    public void newLevelsAreAnnouncedOnceAndBadgedOnlyAfterTheCountGrew() {
        for (int i = 0; i < LISTS.length; i++) {
            // Kept for an identity check: the first visit to each mode shows no dialog, so the
            // latest dialog must still be this same object.
            AlertDialog before = dialog();
            Activity first = list(i);
            assertSame("no dialog on the first visit", before, dialog());
            assertNull(((ImageView) cell(first, 2).findViewById(R.id.ivNewLevelIc)).getDrawable());

            // Growing the mode from 3 to 5 levels makes the title mention 2 new levels. Position 3
            // (level 4) gets the new badge and position 2 (level 3) does not, and 5 is stored as
            // the mode's count.
            db("Question/" + MODES[i] + "/4").setValue(level(4));
            db("Question/" + MODES[i] + "/5").setValue(level(5));
            Activity levels = list(i);
            assertNotSame(before, dialog());
            assertTrue(text(dialog().getWindow().getDecorView(), R.id.tvTitle).contains("2"));
            assertNull(((ImageView) cell(levels, 2).findViewById(R.id.ivNewLevelIc)).getDrawable());
            assertNotNull(((ImageView) cell(levels, 3).findViewById(R.id.ivNewLevelIc)).getDrawable());
            assertEquals(5, context().getSharedPreferences(COUNTS[i], 0).getInt("questions_count", 0));
        }
    }

    @Test
    public void longPressShowsTheLevel() {
        for (int i = 0; i < LISTS.length; i++) {
            Activity levels = list(i);
            cell(levels, 1).findViewById(R.id.ivLevel).performLongClick();
            assertEquals("Level 2", text(dialog().getWindow().getDecorView(), R.id.tvLevel));
        }
    }

    @Test
    public void lastChatLineIsShownAndOpensTheChat() {
        // Of the two chat entries, the one with the later key and timestamp is the one the list
        // previews.
        db("Chat/-K1").setValue(entry("postedBy", "Andi", "chat", "Halo", "timestamp", 1L, "score", 0, "isAdmin", false, "trophy", -1));
        db("Chat/-K2").setValue(entry("postedBy", "Budi", "chat", "Hai", "timestamp", 2L, "score", 0, "isAdmin", false, "trophy", -1));
        for (int i = 0; i < LISTS.length; i++) {
            Activity levels = list(i);
            assertEquals("Budi: ", text(levels.getWindow().getDecorView(), R.id.tvlastChatname));
            assertEquals("Hai", text(levels.getWindow().getDecorView(), R.id.tvlastChat));
            click(levels, R.id.linearLayoutChat);
            assertEquals(20, started(levels, ChatActivity.class).getIntExtra("myScore", 0));
        }
    }

    @Test
    public void backReturnsToTheMenuWithTheScore() {
        for (int i = 0; i < LISTS.length; i++) {
            Activity levels = list(i);
            levels.onBackPressed();
            assertEquals(20, started(levels, MenuActivity.class).getIntExtra("myScore", 0));
            assertTrue(levels.isFinishing());
        }
    }
}
