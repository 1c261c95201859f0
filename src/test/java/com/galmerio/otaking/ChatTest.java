/*
 * Robolectric tests of the chat room, reached from the Tebak level list's chat preview, against
 * two seeded messages. They cover listing with trophy and point badges, masking a banned sender,
 * storing a post, refusing bad posts, and the spam lock after repeated identical messages. Each
 * test opens the room afresh through chat(), which keeps the level list in levels so that the
 * preview can be checked after a post.
 */
package com.galmerio.otaking;

import static com.galmerio.otaking.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Activity levels;

    @Before
    public void setUp() {
        resetDatabase(1);
        // Andi's entry, with score 650 and trophy 1, is the row checked for its title and badges.
        db("Chat/-A1").setValue(entry("postedBy", "Andi", "chat", "Halo", "timestamp", 1L, "score", 650, "isAdmin", false, "trophy", 1));
        // Budi's entry is the row shown masked as banned; it differs from Andi's in score 0 and
        // trophy -2.
        db("Chat/-A2").setValue(entry("postedBy", "Budi", "chat", "Spam", "timestamp", 2L, "score", 0, "isAdmin", false, "trophy", -2));
    }

    /** The chat room, opened from the chat preview of the Tebak level list. */
    private Activity chat() {
        // The level list is started with 12, the score that a posted message later stores.
        levels = start(LevelActivity.class, 12);
        click(levels, R.id.linearLayoutChat);
        return follow(levels, ChatActivity.class);
    }

    private static int count(Activity chat) {
        return ((ListView) chat.findViewById(R.id.lvChats)).getAdapter().getCount();
    }

    private static void post(Activity chat, String name, String message) {
        type(chat, R.id.etChatName, name);
        type(chat, R.id.etChat, message);
        click(chat, R.id.btnPostChat);
    }

    @Test
    public void messagesAreListedWithTheirBadges() throws Exception {
        Activity chat = chat();
        assertEquals(2, count(chat));
        View andi = row(chat, R.id.lvChats, 0);
        // Trophy 1 and score 650 give this title, and the two badge drawables are read back as the
        // models Glide was asked to load.
        assertEquals("Best of the Best of the Best", text(andi, R.id.tvTrophyTitle));
        assertEquals(R.drawable.first_small, glideModel((ImageView) andi.findViewById(R.id.ivTrophyBadge)));
        assertEquals(R.drawable.dragon, glideModel((ImageView) andi.findViewById(R.id.ivPointBadge)));
        View banned = row(chat, R.id.lvChats, 1);
        assertEquals("[BANNED USER]", text(banned, R.id.tvPosted));
        assertEquals("[DELETED COMMENT]", text(banned, R.id.tvComment));
    }

    @Test
    public void postedMessageIsStoredAndShownHereAndInThePreview() {
        Activity chat = chat();
        post(chat, "Citra", "Halo juga");
        assertEquals(3, count(chat));
        assertEquals("Halo juga", text(row(chat, R.id.lvChats, 2), R.id.tvComment));
        assertEquals("Citra", lastChild("Chat").child("postedBy").getValue());
        assertEquals(12L, lastChild("Chat").child("score").getValue());
        // The preview on the level list shows the newest message, with the name followed by ": ".
        assertEquals("Citra: ", text(levels.getWindow().getDecorView(), R.id.tvlastChatname));
        assertEquals("Halo juga", text(levels.getWindow().getDecorView(), R.id.tvlastChat));
        // The message field is emptied after a successful post.
        assertEquals("", text(chat.getWindow().getDecorView(), R.id.etChat));
    }

    @Test
    public void emptyOrLongMessagesAndNamesAreRefused() {
        Activity chat = chat();
        // A 201-character message, long enough to be refused.
        String tooLong = new String(new char[201]).replace('\0', 'x');
        String[][] refused = {{"Citra", ""}, {"Citra", tooLong}, {"", "Halo"}, {"A name far too long", "Halo"}};
        for (String[] attempt : refused) {
            post(chat, attempt[0], attempt[1]);
            // Only the two attempts whose message is "Halo" fail on the name field; the other two
            // fail on the message field.
            assertNotNull(error(chat, attempt[1].equals("Halo") ? R.id.etChatName : R.id.etChat));
            // Clearing the name and both errors keeps one attempt's error from satisfying the next
            // attempt's assertion.
            type(chat, R.id.etChatName, "");
            ((android.widget.EditText) chat.findViewById(R.id.etChatName)).setError(null);
            ((android.widget.EditText) chat.findViewById(R.id.etChat)).setError(null);
        }
        // None of the four refused posts reached the database, so only the two seeded messages
        // remain.
        assertEquals(2, read("Chat").getChildrenCount());
    }

    @Test
    public void aFourthIdenticalMessageInARowIsRefusedForTenSeconds() {
        Activity chat = chat();
        // Three identical posts go through, which makes 5 entries together with the two seeded
        // ones.
        for (int i = 0; i < 3; i++) post(chat, "Citra", "Halo");
        assertEquals(5, read("Chat").getChildrenCount());
        post(chat, "Citra", "Halo");
        assertEquals(5, read("Chat").getChildrenCount());
        assertEquals("Spam detected. Please wait for 10 seconds", ShadowToast.getTextOfLatestToast());
        assertFalse(chat.findViewById(R.id.btnPostChat).isEnabled());
        // Advancing the main looper by 10 seconds runs the delayed re-enable without real waiting.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(chat.findViewById(R.id.btnPostChat).isEnabled());
        // Once the lock ends, the same text is accepted again, so the lock only delays a repeated
        // post.
        post(chat, "Citra", "Halo");
        assertEquals(6, read("Chat").getChildrenCount());
    }
}
