package com.business.news.financial_news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import forumserver.ForumServer;

/**
 * The start command: runs MainActivity in Robolectric with the forum stand-in, shows each module
 * in turn, then the forum signed in with its statistics and conversations screens, prints what
 * each screen shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.initNativeGraphics();
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        ForumServer server = Host.startForum(app, new File("stubs/forum-server/forum-data.json"));
        Host.putSampleDownloads(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.makeVisible(activity);
        int i = 0;
        for (; i < activity.tabs.getTabCount(); i++) {
            activity.tabs.selectTab(activity.tabs.getTabAt(i));
            show(activity, activity.findViewById(R.id.main_frame), (i + 1) + "-" + String.valueOf(activity.tabs.getTabAt(i).getText()).toLowerCase());
        }

        // The forum's screens, signed in through the sign-in screen: the account card, statistics
        // and conversations, each with the module data's action bar colour.
        AppTestBase.tap(activity.findViewById(R.id.main_frame), "Sign in");
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        ForumSignInActivity signInScreen = Robolectric.buildActivity(ForumSignInActivity.class, signIn.intent).setup().get();
        ((EditText) signInScreen.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signInScreen.findViewById(R.id.password)).setText("alice123");
        signInScreen.findViewById(R.id.sign_in_button).performClick();
        Host.settle();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(signInScreen).getResultCode(), shadowOf(signInScreen).getResultIntent());
        show(activity, activity.findViewById(R.id.main_frame), (++i) + "-forum-signed-in");
        for (String row : new String[] {"Statistics", "Conversations"}) {
            AppTestBase.tap(activity.findViewById(R.id.main_frame), row);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
            Host.makeVisible(screen);
            show(screen, screen.findViewById(android.R.id.content), (++i) + "-" + row.toLowerCase());
        }
        server.stop();
        Fresco.shutDown();
    }

    /** Lets the screen settle, prints what it shows and saves its screenshot as target/start-name.png. */
    private static void show(Activity activity, View root, String name) throws Exception {
        for (int n = 0; n < 4; n++) {
            Host.settle();
        }
        List<String> texts = new ArrayList<>();
        Host.texts(root, texts);
        File shot = new File("target/start-" + name + ".png");
        Host.screenshot(activity, shot);
        System.out.println("== " + name + " (" + shot + ")\n  " + String.join("\n  ", texts));
    }
}
