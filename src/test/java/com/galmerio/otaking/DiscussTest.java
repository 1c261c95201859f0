/*
 * Robolectric tests of level 1's discussion, opened from its Tebak question screen, with two
 * comments seeded under QuestionDiscuss/Tebak/1. They cover listing with the count and point
 * badges, posting through the name dialog, liking and unliking, sorting by likes, and refreshing.
 */
package com.galmerio.otaking;

import static com.galmerio.otaking.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscussTest {
    /**
     * Path prefix of level 1's comments, to which the comment keys are appended.
     */
    private static final String LEVEL_1 = "QuestionDiscuss/Tebak/1/";

    @Before
    public void setUp() {
        resetDatabase(1);
        // Andi has 1 like and score 100, and Budi has 5 likes and score 750, so sorting by likes
        // reverses their stored order.
        db(LEVEL_1 + "-A1").setValue(comment("Andi", "Gampang", 1, 100));
        db(LEVEL_1 + "-A2").setValue(comment("Budi", "Susah", 5, 750));
    }

    private static Object comment(String by, String text, int likes, int score) {
        // The timestamp is stored as a plain 0 here rather than the server placeholder that a post
        // sends.
        return entry("postedBy", by, "comment", text, "likes", likes, "timestamp", 0L, "score", score, "isAdmin", false, "trophy", -1);
    }

    /** The discussion of level 1, opened from its question screen. */
    private Activity discussion() {
        // Opens level 1's question with a score of 30, the value a posted comment later stores as
        // its score.
        Activity question = openLevel(LevelActivity.class, 0, 30, TebakActivity.class);
        click(question, R.id.btnDiscuss);
        return follow(question, DiscussActivity.class);
    }

    private static int count(Activity discuss) {
        return ((ListView) discuss.findViewById(R.id.lvComments)).getAdapter().getCount();
    }

    @Test
    public void commentsOfTheLevelAreListedWithTheirBadges() throws Exception {
        Activity discuss = discussion();
        assertEquals("2 Comments", text(discuss.getWindow().getDecorView(), R.id.tvTag));
        View first = row(discuss, R.id.lvComments, 0);
        assertEquals("Andi", text(first, R.id.tvPosted));
        assertEquals("1 Likes", text(first, R.id.tvLike));
        // Score 100 shows no point badge, while Budi's 750 shows the yellow dragon.
        assertEquals(View.GONE, first.findViewById(R.id.ivPointBadge).getVisibility());
        ImageView badge = row(discuss, R.id.lvComments, 1).findViewById(R.id.ivPointBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(R.drawable.dragon_yellow, glideModel(badge));
    }

    @Test
    public void postingRefusesAnEmptyCommentAndAnEmptyOrLongNameThenStoresIt() {
        Activity discuss = discussion();
        // An empty comment is refused on its field before any dialog opens.
        click(discuss, R.id.btnPostComment);
        assertNotNull(error(discuss, R.id.etComment));

        type(discuss, R.id.etComment, "Pakai petunjuk");
        click(discuss, R.id.btnPostComment);
        AlertDialog send = dialog();
        // An empty name and an over-long name are both refused inside the dialog, which stays open
        // for the next try.
        for (String name : new String[] {"", "A name that is far too long"}) {
            ((android.widget.EditText) send.findViewById(R.id.etPosterName)).setText(name);
            send.findViewById(R.id.btnKirim).performClick();
            assertNotNull(((android.widget.EditText) send.findViewById(R.id.etPosterName)).getError());
        }
        assertEquals(2, read(LEVEL_1).getChildrenCount());

        ((android.widget.EditText) send.findViewById(R.id.etPosterName)).setText("Citra");
        send.findViewById(R.id.btnKirim).performClick();
        // idle lets the write and the list update finish before the checks.
        idle();
        DataSnapshot stored = lastChild(LEVEL_1);
        assertEquals("Citra", stored.child("postedBy").getValue());
        assertEquals("Pakai petunjuk", stored.child("comment").getValue());
        assertEquals(30L, stored.child("score").getValue());
        // A positive timestamp shows that the server replaced the placeholder with the time of the
        // write.
        assertTrue((Long) stored.child("timestamp").getValue() > 0);
        assertEquals(3, count(discuss));
        assertEquals("Pakai petunjuk", text(row(discuss, R.id.lvComments, 2), R.id.tvComment));
    }

    @Test
    public void likeAndUnlikeAreStored() {
        Activity discuss = discussion();
        // The first click stores likes as 1 + 1 = 2 and shows it, and a second click on the same
        // row brings it back to 1.
        row(discuss, R.id.lvComments, 0).findViewById(R.id.btnLike).performClick();
        idle();
        assertEquals(2L, read(LEVEL_1 + "-A1/likes").getValue());
        assertEquals("2 Likes", text(row(discuss, R.id.lvComments, 0), R.id.tvLike));
        row(discuss, R.id.lvComments, 0).findViewById(R.id.btnLike).performClick();
        idle();
        assertEquals(1L, read(LEVEL_1 + "-A1/likes").getValue());
    }

    @Test
    public void sortByLikesAndRefresh() {
        Activity discuss = discussion();
        // The first sort puts Budi, with 5 likes, first, and a second click goes back to Andi
        // first.
        click(discuss, R.id.btnSort);
        assertEquals("Budi", text(row(discuss, R.id.lvComments, 0), R.id.tvPosted));
        click(discuss, R.id.btnSort);
        assertEquals("Andi", text(row(discuss, R.id.lvComments, 0), R.id.tvPosted));

        // A comment written after the screen loaded is not shown until Refresh reloads the level.
        db(LEVEL_1 + "-A3").setValue(comment("Dewi", "Baru", 0, 0));
        assertEquals(2, count(discuss));
        click(discuss, R.id.btnRefresh);
        assertEquals(3, count(discuss));
    }
}
