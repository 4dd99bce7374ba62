/*
 * Base for Robolectric tests that start the app's activities at one fixed screen configuration,
 * sometimes with a local forum server started from a JSON data file, and then drive and read their
 * views by displayed text. Before each test, Host.initNativeGraphics runs. After each test,
 * Host.settle runs, the server is stopped if one was started, and Fresco is shut down. The helpers
 * edit copies of the forum data, sign in through the forum service, start activities, pick tabs by
 * title, collect texts, tap by text and read the next intent an activity started.
 */
package com.business.news.financial_news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.core.data.forum.ForumModule;
import forumserver.ForumServer;

/** The app as the tests start it: MainActivity in Robolectric, with the forum stand-in when asked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public abstract class AppTestBase {
    public static final File FORUM_DATA = new File("stubs/forum-server/forum-data.json");
    /**
     * Read from RuntimeEnvironment when each test instance is built; the cast throws if the
     * configured application is not an ApplicationContext.
     */
    protected ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * Null until startForum runs; tearDown stops it only when it is set, so a test that stops it
     * early sets it back to null.
     */
    protected ForumServer server;

    @Before
    public void setUp() {
        Host.initNativeGraphics();
    }

    @After
    public void tearDown() {
        // Host.settle runs while the server is still running and before Fresco is shut down.
        Host.settle();
        if (server != null) {
            server.stop();
        }
        Fresco.shutDown();
    }

    protected void startForum(File data) throws Exception {
        // The server is stored so tearDown can stop it.
        server = Host.startForum(app, data);
    }

    /** The shipped forum data with its "forum" part changed by the given key and value pairs. */
    protected File forumDataWith(Object... changes) throws Exception {
        // Any failure here, such as a file that is not valid JSON or has no "forum" object, is
        // thrown to the test.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(FORUM_DATA.toPath()), "UTF-8"));
        // Arguments are read in pairs: an even index is the key (cast to String) and the next one
        // is its value, so ("sign_up", false, "people", false) sets two booleans. An odd count
        // throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < changes.length; i += 2) {
            data.getJSONObject("forum").put((String) changes[i], changes[i + 1]);
        }
        // Each call writes a new temporary file, and FORUM_DATA is only read.
        File file = File.createTempFile("forum", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        return file;
    }

    /** Signs in to the forum module as alice through the forum service, as a past session would have. */
    protected ForumModule signInDirectly() {
        // Module id 5 is the forum module id that every other helper and assertion here also uses.
        ForumModule module = app.forumService.getForumModule(5);
        app.forumService.signIn("alice", "alice123");
        app.forumService.loadAccountData(5);
        return module;
    }

    protected MainActivity startApp() {
        // setup() takes the activity through create, start and resume before it is made visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.makeVisible(activity);
        return activity;
    }

    protected void showModule(MainActivity activity, String title) {
        // Selects every tab whose text equals the title; if none matches, nothing is selected and
        // no error is raised.
        for (int i = 0; i < activity.tabs.getTabCount(); i++) {
            if (title.equals(activity.tabs.getTabAt(i).getText())) {
                activity.tabs.selectTab(activity.tabs.getTabAt(i));
            }
        }
        Host.settle();
    }

    /** The intent that opens a forum screen of the forum module. */
    protected Intent screenIntent(Class<?> type) {
        return new Intent(app, type).putExtra("ARG_MODULE_ID", 5L);
    }

    protected <T extends Activity> T startScreen(Class<T> type, Intent intent) {
        // The given intent becomes the activity's starting intent, and the activity is made
        // visible and settled before it is returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.makeVisible(activity);
        Host.settle();
        return activity;
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        Host.texts(view, texts);
        return texts;
    }

    /** Taps the clickable view that holds the text, as a finger would. */
    protected static void tap(View root, String text) {
        // Climbs from the matching text view to its nearest clickable ancestor. If no text
        // matches, view is null and the loop throws NullPointerException.
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Host.settle();
    }

    protected static View find(View view, String text) {
        // Pre-order search: a view is checked before its children, children go left to right, and
        // the first exact match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the next start off Robolectric's queue and returns null when none is left, so
        // calls made one after another see successive starts.
        return shadowOf(activity).getNextStartedActivity();
    }
}
