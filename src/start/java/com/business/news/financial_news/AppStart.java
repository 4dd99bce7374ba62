package com.business.news.financial_news;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import forumserver.ForumServer;

/**
 * The start command: runs MainActivity in Robolectric with the forum stand-in, shows each module
 * in turn, prints what its screen shows and saves a screenshot under target/.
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
        for (int i = 0; i < activity.tabs.getTabCount(); i++) {
            activity.tabs.selectTab(activity.tabs.getTabAt(i));
            for (int n = 0; n < 4; n++) {
                Host.settle();
            }
            List<String> texts = new ArrayList<>();
            Host.texts(activity.findViewById(R.id.main_frame), texts);
            String title = String.valueOf(activity.tabs.getTabAt(i).getText());
            File shot = new File("target/start-" + (i + 1) + "-" + title.toLowerCase() + ".png");
            Host.screenshot(activity, shot);
            System.out.println("== " + title + " (" + shot + ")\n  " + String.join("\n  ", texts));
        }
        server.stop();
        Fresco.shutDown();
    }
}
