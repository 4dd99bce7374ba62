/*
 * Start-up test for the app's modules. It starts the forum with FORUM_DATA, then launches the main
 * activity through the base class's helpers. It switches tab by tab and checks which list adapter
 * or fragment fills the main frame each time, ending on the forum's account screen.
 */
package com.business.news.financial_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.ModuleListFragment;

import org.junit.Test;

import app.forum.account.ForumAccountFragment;
import app.forum.account.ForumBrowseRootFragment;
import app.news.list.ChannelListAdapter;
import app.news.list.FileListAdapter;
import app.news.list.ItemListAdapter;
import app.news.list.MediaListAdapter;

public class StartTest extends AppTestBase {
    @Test
    public void startsWithItsModulesAndSwitchesBetweenThem() throws Exception {
        // startForum is called before startApp, the same order every test in these files uses.
        startForum(FORUM_DATA);
        MainActivity activity = startApp();
        // The default module plus the four switched to below make up the five tabs; the default
        // one shows the item list.
        assertEquals(5, activity.tabs.getTabCount());
        assertEquals(ItemListAdapter.class, listAdapter(activity).getClass());

        showModule(activity, "Channels");
        assertEquals(ChannelListAdapter.class, listAdapter(activity).getClass());
        showModule(activity, "Media");
        assertEquals(MediaListAdapter.class, listAdapter(activity).getClass());
        showModule(activity, "Downloads");
        assertEquals(FileListAdapter.class, listAdapter(activity).getClass());
        showModule(activity, "Forum");
        // The forum module is checked by its fragment type rather than through listAdapter.
        Fragment forum = shown(activity);
        assertTrue(forum instanceof ForumBrowseRootFragment);
        // With nobody signed in yet, the browse root's child tagged ForumBrowseFragment is the
        // account fragment, and the main frame shows its "Sign in" text.
        assertTrue(forum.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") instanceof ForumAccountFragment);
        assertTrue(texts(activity.findViewById(R.id.main_frame)).contains("Sign in"));
    }

    /**
     * Whichever fragment currently fills the main frame, which is the module shown last.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /**
     * Valid only while a ModuleListFragment is shown; any other fragment makes the cast throw
     * ClassCastException.
     */
    private static RecyclerView.Adapter<?> listAdapter(MainActivity activity) {
        return ((ModuleListFragment) shown(activity)).listView.getAdapter();
    }
}
