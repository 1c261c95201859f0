/*
 * Exercises the three question screens through parallel arrays indexed by mode. Each screen is
 * reached with Screens.openLevel, so its intent extras are the ones the level list actually sends.
 * setUp reloads three levels per mode and registers media info for every song URL, which the song
 * screen needs to prepare its player under Robolectric. The tests cover scoring and the result
 * dialog, blank and wrong answers, hints, swipes to neighbouring levels, song controls and the
 * source link.
 */
package com.galmerio.otaking;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.galmerio.otaking.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The three question screens, each reached from its level list as a player reaches it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionScreenTest {
    private static final Class<?>[] LISTS = {LevelActivity.class, LevelGambarActivity.class, LevelLaguActivity.class};
    private static final Class<?>[] QUESTIONS = {TebakActivity.class, TebakGambarActivity.class, TebakLaguActivity.class};
    private static final String[] CLEARED = {"CLEARED_LEVELS", "CLEARED_GAMBAR_LEVELS", "CLEARED_LAGU_LEVELS"};
    /**
     * These root layouts carry the touch listener that handles swipes, and fling drives that
     * listener directly.
     */
    private static final int[] ROOTS = {R.id.mainLayoutTebak, R.id.mainLayoutTebakGambar, R.id.mainLayoutTebakLagu};
    // Tebak checks only the answer; the picture and song screens also take answer2 and answer3.
    private static final String[] RIGHT_ANSWERS = {" answer1 ", "third1", "SECOND1"};

    @Before
    public void setUp() {
        resetDatabase(3);
        for (int i = 1; i <= 3; i++) {
            // ShadowMediaPlayer rejects a data source it has no registered info for. These URLs
            // match songUrl in Screens.level and get a 30000 ms duration with no preparation
            // delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/song/" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
    }

    private Activity open(int i, int position, int myScore) {
        return openLevel((Class<Activity>) LISTS[i], position, myScore, (Class<Activity>) QUESTIONS[i]);
    }

    @Test
    public void rightAnswerGivesSixClearsTheLevelAndLocksItsAnswer() {
        for (int i = 0; i < QUESTIONS.length; i++) {
            Activity question = open(i, 0, 10);
            assertTrue(question.findViewById(R.id.btnAnswer).isEnabled());
            // The answer is accepted despite case and surrounding spaces: " answer1 " matches
            // Answer1, "third1" matches answer3 and "SECOND1" matches answer2 of level 1.
            type(question, R.id.etAnswer, RIGHT_ANSWERS[i]);
            click(question, R.id.btnAnswer);

            AlertDialog result = dialog();
            // A right answer adds 6, so 10 + 6 = 16 is shown in the dialog and saved under
            // MY_LAST_SCORE.
            assertEquals("+6", text(result.getWindow().getDecorView(), R.id.tvBodyLeft));
            assertTrue(text(result.getWindow().getDecorView(), R.id.tvBodyRight).endsWith("16"));
            assertEquals(16, savedScore());
            assertTrue(context().getSharedPreferences(CLEARED[i], 0).getBoolean("1", false));

            // Each button of the same result dialog starts something, and started consumes that
            // intent so the next check sees only the next one.
            press(result, AlertDialog.BUTTON_NEGATIVE);
            assertEquals(16, started(question, HighScoreActivity.class).getIntExtra("myScore", 0));
            press(result, AlertDialog.BUTTON_NEUTRAL);
            Intent share = shadowOf(question).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("16"));
            // Back from the share sheet the screen resumes and keeps the new score.
            getInstrumentation().callActivityOnPause(question);
            getInstrumentation().callActivityOnResume(question);
            // The positive button and back both return to the level list with the new score.
            press(result, AlertDialog.BUTTON_POSITIVE);
            assertEquals(16, started(question, LISTS[i]).getIntExtra("myScore", 0));
            question.onBackPressed();
            assertEquals(16, started(question, LISTS[i]).getIntExtra("myScore", 0));

            // Reopening the now cleared level 1 leaves the answer button disabled.
            assertFalse(open(i, 0, 16).findViewById(R.id.btnAnswer).isEnabled());
        }
    }

    @Test
    public void wrongAnswerCostsOnePointButNeverBelowZeroAndAnEmptyOneIsRefused() {
        for (int i = 0; i < QUESTIONS.length; i++) {
            // Starting at a score of 1 makes the second wrong answer test the floor at zero.
            Activity question = open(i, 0, 1);
            App app = (App) question.getApplication();
            int savedBefore = savedScore(), answeredBefore = app.getAnsweredQuestionCount();
            // An answer of only spaces counts as empty: the field gets an error, and neither the
            // saved score nor the answered count changes.
            type(question, R.id.etAnswer, "   ");
            click(question, R.id.btnAnswer);
            assertNotNull(error(question, R.id.etAnswer));
            assertEquals(savedBefore, savedScore());
            assertEquals(answeredBefore, app.getAnsweredQuestionCount());

            for (int attempt = 0; attempt < 2; attempt++) {
                type(question, R.id.etAnswer, "wrong");
                click(question, R.id.btnAnswer);
                // Both attempts show -1, but the saved score goes from 1 to 0 and then stays at 0.
                assertEquals("-1", text(dialog().getWindow().getDecorView(), R.id.tvBodyLeft));
                assertEquals(0, savedScore());
            }
            // Each wrong attempt counts as answered, while the refused blank one did not.
            assertEquals(answeredBefore + 2, app.getAnsweredQuestionCount());
            assertFalse(context().getSharedPreferences(CLEARED[i], 0).getBoolean("1", false));

            AlertDialog result = dialog();
            assertEquals("HALL OF FAME", result.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            assertFalse(result.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString().isEmpty());
            press(result, AlertDialog.BUTTON_NEGATIVE);
            // The default of -1 tells a missing extra apart from the expected 0.
            assertEquals(0, started(question, HighScoreActivity.class).getIntExtra("myScore", -1));
        }
    }

    @Test
    public void hintIsSpacedOutWithItsOpenedLettersAndTheVideoGivesTheExtraHint() {
        for (int i = 0; i < QUESTIONS.length; i++) {
            Activity question = open(i, 0, 0);
            click(question, R.id.btnHint);
            AlertDialog hint = dialog();
            // The hint "A*C" is spaced out with the star shown as an underscore, and the count of
            // 2 matches its two letters other than the star.
            assertEquals("A _ C", text(hint.getWindow().getDecorView(), R.id.tvHint));
            assertTrue(text(hint.getWindow().getDecorView(), R.id.tvHurufTerbuka).endsWith(": 2"));

            // After the btnTonton click and idle, a new dialog holds the extra hint "AB* D",
            // spaced the same way, with the gap before D widened to four spaces.
            hint.findViewById(R.id.btnTonton).performClick();
            idle();
            assertNotSame(hint, dialog());
            assertEquals("A B _    D", shadowOf(dialog()).getMessage().toString());
        }
    }

    @Test
    public void swipesOpenTheNeighbouringLevelsAndTheTipShowsOnce() {
        for (int i = 0; i < QUESTIONS.length; i++) {
            ShadowToast.reset();
            // Level 2 has levels on both sides, and its score of 5 must travel with each swipe.
            Activity question = open(i, 1, 5);
            // A fling of 250 pixels to the right over 100 ms opens the previous level, and 250 to
            // the left opens the next.
            fling(question.findViewById(ROOTS[i]), 250);
            Intent previous = started(question, QUESTIONS[i]);
            assertEquals(1, previous.getIntExtra("level", 0));
            assertEquals("Answer1", previous.getStringExtra("answer"));
            assertEquals(5, previous.getIntExtra("myScore", 0));

            fling(question.findViewById(ROOTS[i]), -250);
            Intent next = started(question, QUESTIONS[i]);
            assertEquals(3, next.getIntExtra("level", 0));

            // A 40-pixel move falls below the swipe threshold, which lies somewhere between 40 and
            // 250.
            fling(question.findViewById(ROOTS[i]), 40);
            assertNull("a short move is no swipe", shadowOf(question).getNextStartedActivity());

            // Reused for level 3, the screen opens level 2 once it has read it, never level 1.
            getInstrumentation().callActivityOnPause(question);
            getInstrumentation().callActivityOnNewIntent(question, next);
            getInstrumentation().callActivityOnResume(question);
            // No idle runs between resume and this fling, so the read of level 3 is still pending;
            // the idle that ends this fling lets it complete.
            fling(question.findViewById(ROOTS[i]), 250);
            assertNull(shadowOf(question).getNextStartedActivity());
            fling(question.findViewById(ROOTS[i]), 250);
            assertEquals(2, started(question, QUESTIONS[i]).getIntExtra("level", 0));

            // Level 1, reached by the swipe in the same screen, has no level before it.
            getInstrumentation().callActivityOnPause(question);
            getInstrumentation().callActivityOnNewIntent(question, previous);
            getInstrumentation().callActivityOnResume(question);
            // Here the idle runs first, so the single fling already sees level 1 and finds nothing
            // before it.
            idle();
            fling(question.findViewById(ROOTS[i]), 250);
            assertNull(shadowOf(question).getNextStartedActivity());

            // A second screen of the mode opens, yet the toast count, reset at the top of each
            // pass, still shows the tip at most once.
            open(i, 2, 5);
            // The picture and song screens teach the swipe once per run; Tebak never does.
            assertEquals(i == 0 ? 0 : 1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void songPlaysPausesAndStops() {
        Activity question = open(2, 0, 0);
        ImageView play = question.findViewById(R.id.ivPlayIc);
        // getCreatedFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(question, R.id.ivPlayIc);
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(question, R.id.ivPlayIc);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Playing again and then stopping must also bring the play icon back.
        click(question, R.id.ivPlayIc);
        click(question, R.id.btnStop);
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sourceLinkOpensOnlyForAClearedLevel() {
        Activity question = open(1, 0, 0);
        click(question, R.id.btnSource);
        assertEquals("Level hasn't been cleared.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(question).getNextStartedActivity());

        // The flag is set while the screen is already open, so the screen reads it when the button
        // is clicked, not when it opened.
        prefs("CLEARED_GAMBAR_LEVELS", "1", true);
        click(question, R.id.btnSource);
        Intent view = shadowOf(question).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/source/1", view.getDataString());
    }
}
