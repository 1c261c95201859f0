/*
 * Static helpers shared by the screen tests: they build database content, write shared
 * preferences, start activities with Robolectric and act on their views as a player would. The
 * helpers that can trigger posted work (start, click, press, fling, read) end by idling the main
 * looper, so listeners and callbacks have run by the time they return. type and the plain getters
 * do not idle. started takes the next started intent off the activity's queue, and openLevel
 * chains start, cell and follow to reach a question screen through its level list.
 */
package com.galmerio.otaking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** What the tests share: the stand-in database's content, and driving screens as a player does. */
final class Screens {
    /**
     * The order matches the per-mode arrays in the test classes, and each name is a path segment
     * under Question.
     */
    static final String[] MODES = {"Tebak", "TebakGambar", "TebakLagu"};

    private Screens() {
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Empties the database and puts the given number of levels in each mode. */
    static void resetDatabase(int levels) {
        // Writing null at the root deletes the whole tree, chat entries included, before the
        // levels go back in.
        db("").setValue(null);
        for (String mode : MODES) {
            for (int i = 1; i <= levels; i++) db("Question/" + mode + "/" + i).setValue(level(i));
        }
    }

    static Map<String, Object> level(int i) {
        Map<String, Object> level = new HashMap<>();
        level.put("level", i);
        level.put("question", "Question " + i);
        // Every level shares the same hint and extra hint, which the hint test expects in spaced
        // form.
        level.put("hint", "A*C");
        level.put("extraHint", "AB* D");
        level.put("answer", "Answer" + i);
        level.put("answer2", "Second" + i);
        level.put("answer3", "Third" + i);
        level.put("tag", "Tag" + i);
        level.put("levelThumbUrl", "http://localhost/thumb/" + i + ".png");
        level.put("image", "http://localhost/image/" + i + ".png");
        level.put("imageBg", "http://localhost/bg/" + i + ".png");
        level.put("sourceLink", "http://localhost/source/" + i);
        level.put("songUrl", "http://localhost/song/" + i + ".mp3");
        return level;
    }

    static Map<String, Object> entry(Object... keysAndValues) {
        Map<String, Object> entry = new HashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String key throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) entry.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return entry;
    }

    /** The value at a path, read through a single-value listener as the app reads it. */
    static DataSnapshot read(String path) {
        // The result is held in a one-element array because the anonymous listener cannot assign a
        // local variable.
        final DataSnapshot[] result = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The snapshot is read only after idling, and if no callback has run by then, null is
        // returned.
        idle();
        return result[0];
    }

    static DataSnapshot lastChild(String path) {
        DataSnapshot last = null;
        for (DataSnapshot child : read(path).getChildren()) last = child;
        return last;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void prefs(String file, String key, Object value) {
        // Booleans go in with putBoolean and any other value is cast to Integer, so a String or
        // Long throws ClassCastException. commit writes synchronously, so the next read already
        // sees the value.
        if (value instanceof Boolean) {
            context().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            context().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, (Integer) value).commit();
        }
    }

    static int savedScore() {
        // Returns -1 when nothing is saved, so an absent score differs from a score of 0.
        return context().getSharedPreferences("MY_LAST_SCORE", Context.MODE_PRIVATE).getInt("my_score", -1);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate and resume and makes the window visible, then the
        // idle drains whatever those steps posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T start(Class<T> screen, int myScore) {
        return start(screen, new Intent(context(), screen).putExtra("myScore", myScore));
    }

    /** The intent that the activity started last, checked to open the given screen. */
    static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be checked once, in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertNotNull("nothing started", intent);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen that the activity started last, from that very intent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Reuses the exact intent, so the new screen gets every extra the source put in.
        return start(screen, started(from, screen));
    }

    /** Opens the level at the given grid position of a level list, as a tap on it does. */
    static <T extends Activity> T openLevel(Class<? extends Activity> list, int position, int myScore, Class<T> screen) {
        Activity levels = start(list, myScore);
        cell(levels, position).findViewById(R.id.ivLevel).performClick();
        return follow(levels, screen);
    }

    static View cell(Activity levels, int position) {
        android.widget.GridView grid = levels.findViewById(R.id.gridLevel);
        // Builds a fresh cell with no convertView instead of finding the one on screen, so it
        // reflects the adapter's data and listeners at this moment.
        return grid.getAdapter().getView(position, null, grid);
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Sets the text directly, with no idle and no key events, so only text watchers react.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // Returns the latest AlertDialog shown during this test, or null; callers compare identity
        // to spot a new one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** A horizontal fling on the view, to the right when dx is positive. */
    static void fling(View view, float dx) {
        // Events go straight to the view's touch listener. With dx = 250 the pointer goes down at
        // x 300 at 0 ms, moves to 425 at 50 ms and lifts at 550 at 100 ms.
        View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
        float x = 300, y = 300;
        listener.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        listener.onTouch(view, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        listener.onTouch(view, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /** What Glide was last asked to load into the view. */
    static Object glideModel(ImageView view) throws Exception {
        // Throws NullPointerException when Glide set no request tag on the view, and
        // NoSuchFieldException if the request class has no model field.
        Request request = (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }
}
