/*
 * Robolectric tests that drive the three admin screens through the shared Screens helpers. They
 * cover God mode saving a score that the menu then passes on, the Hall of Fame censor toggling an
 * entry's isCensored flag by 1-based rank, and the answer look-up reading each mode's answer for a
 * level.
 */
package com.galmerio.otaking;

import static com.galmerio.otaking.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The three admin screens, which an admin build's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the data that resetDatabase(2) lays
        // down.
        resetDatabase(2);
    }

    @Test
    public void godModeRefusesAnEmptyScoreAndSavesOneThatTheMenuPassesOn() {
        Activity godMode = start(GodModeActivity.class, 0);
        click(godMode, R.id.btnApply);
        assertNotNull(error(godMode, R.id.etScore));
        // The refused apply leaves savedScore at -1, the value it has before any save.
        assertEquals(-1, savedScore());

        // The spaces around 77 check that the input is trimmed before it is parsed.
        type(godMode, R.id.etScore, " 77 ");
        click(godMode, R.id.btnApply);
        assertEquals(77, savedScore());

        // The menu reads the saved score in onResume, so a freshly started menu hands 77 to the
        // Tebak level list as the myScore extra.
        Activity menu = start(MenuActivity.class, 0);
        click(menu, R.id.btnTebak);
        assertEquals(77, started(menu, LevelActivity.class).getIntExtra("myScore", 0));
    }

    @Test
    public void censorRefusesBadRanksAndWritesTheEntrysFlag() {
        List<HighScore> list = new ArrayList<>();
        list.add(new HighScore(60, "Andi"));
        list.add(new HighScore(30, "Budi"));
        db("HighScore").setValue(list);
        Activity censor = start(HOFCensorActivity.class, 0);

        // An empty rank and a non-numeric rank both fail as field errors.
        for (String rank : new String[] {"", "x"}) {
            type(censor, R.id.etSelectRank, rank);
            click(censor, R.id.btnCensor);
            assertNotNull(error(censor, R.id.etSelectRank));
        }
        // Ranks are 1-based: with two entries, 0 and 3 fall outside 1..2 and give a toast instead
        // of a field error.
        for (String rank : new String[] {"0", "3"}) {
            type(censor, R.id.etSelectRank, rank);
            click(censor, R.id.btnCensor);
            assertEquals("Rank not exist", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(false, read("HighScore/1/isCensored").getValue());

        // Rank 2 maps to list index 1, so only Budi's flag flips and Andi's at index 0 stays
        // false; uncensoring then sets it back.
        type(censor, R.id.etSelectRank, "2");
        click(censor, R.id.btnCensor);
        assertEquals(true, read("HighScore/1/isCensored").getValue());
        assertEquals(false, read("HighScore/0/isCensored").getValue());
        click(censor, R.id.btnUncensor);
        assertEquals(false, read("HighScore/1/isCensored").getValue());
    }

    @Test
    public void answerLookUpForEachModeRefusesAnEmptyLevel() {
        Activity lookUp = start(LihatJawabanActivity.class, 0);
        click(lookUp, R.id.btnGetAnswer);
        assertNotNull(error(lookUp, R.id.etSelectLevel));

        int[] radios = {R.id.radioTebak, R.id.radioTebakGambar, R.id.radioTebakLagu};
        for (int i = 0; i < radios.length; i++) {
            ((RadioButton) lookUp.findViewById(radios[i])).setChecked(true);
            // I % 2 + 1 gives levels 1, 2 and 1 for the three modes, and each expects "Answer"
            // followed by that number.
            type(lookUp, R.id.etSelectLevel, "" + (i % 2 + 1));
            click(lookUp, R.id.btnGetAnswer);
            assertEquals("Answer" + (i % 2 + 1), text(lookUp.getWindow().getDecorView(), R.id.tvHasil));
        }
    }
}
