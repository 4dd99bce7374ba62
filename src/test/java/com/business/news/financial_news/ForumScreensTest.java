/*
 * Tests individual forum screens, each started straight from an intent for module 5: statistics,
 * the conversation box with its paging, refresh and compose result, and the message view. It also
 * checks the contrast rule used for action bar icons. Each screen's fragment is read from
 * android.R.id.content. The tests then call its methods or touch its views directly, and check its
 * fields: adapter, hasMore, page, listView, footerView, emptyView and statsCard. Sign-in, where
 * needed, goes through the forum service before the screen starts.
 */
package com.business.news.financial_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import app.core.model.StatisticItem;
import app.core.util.ColorUtils;
import app.forum.account.ForumConversationBoxFragment;
import app.forum.account.ForumStatisticsFragment;

public class ForumScreensTest extends AppTestBase {
    private ForumStatisticsFragment statistics() {
        ForumStatisticsActivity activity = startScreen(ForumStatisticsActivity.class, screenIntent(ForumStatisticsActivity.class));
        // The activity is expected to place this fragment in android.R.id.content; any other type
        // there makes the cast throw.
        return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private ForumConversationBoxFragment conversations() {
        ForumConversationActivity activity = startScreen(ForumConversationActivity.class, screenIntent(ForumConversationActivity.class));
        return (ForumConversationBoxFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void statisticsShowTheServersCountsAndCutLongValues() throws Exception {
        startForum(FORUM_DATA);
        ForumStatisticsFragment fragment = statistics();
        // Texts come as label then value, for each count the server reports from FORUM_DATA.
        assertEquals(Arrays.asList("Statistics", "Threads", "25", "Posts", "127", "Members", "4", "Active members", "4",
                "Online", "0", "Guests online", "1"), texts(fragment.statsCard));

        // A card is built by hand with one value longer than the cut. "An exceptionally long
        // value" is 27 characters, and it is shown as its first 19 characters plus "...", 22 in
        // all. Tapping the label must toast the full value.
        StatisticItem item = new StatisticItem();
        item.label = "Top poster";
        item.value = "An exceptionally long value";
        // StatisticsCard is an inner class, so it is built from the fragment instance.
        ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app);
        card.setItems(Collections.singletonList(item));
        fragment.statsCard.replaceCard(card);
        assertTrue(texts(fragment.statsCard).contains("An exceptionally lo..."));
        tap(fragment.statsCard, "Top poster");
        assertEquals("An exceptionally long value", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void actionBarIconsAreWhiteOnDarkColours() {
        // Per these cases, getContrastState gives -1 for the dark "#212121" and 1 for the light
        // "#FFEB3B". The theme's action bar colour must fall on the -1 side.
        assertEquals(-1, ColorUtils.getContrastState(app.themeManager.getTheme().ActionBarBgColor));
        assertEquals(-1, ColorUtils.getContrastState("#212121"));
        assertEquals(1, ColorUtils.getContrastState("#FFEB3B"));
    }

    @Test
    public void statisticsWithNoFieldsShowTheEmptyView() throws Exception {
        // An empty statistics_fields array must show the empty view and hide the card.
        startForum(forumDataWith("statistics_fields", new JSONArray()));
        ForumStatisticsFragment fragment = statistics();
        assertEquals(View.VISIBLE, fragment.emptyView.getVisibility());
        assertEquals(View.GONE, fragment.statsCard.getVisibility());
    }

    @Test
    public void conversationsPageOnScrollAndOpenTheSelectedOne() throws Exception {
        startForum(FORUM_DATA);
        signInDirectly();
        ForumConversationBoxFragment box = conversations();
        // The first page holds 20 conversations, and one footer view marks that more are to come.
        assertEquals(20, box.adapter.getCount());
        assertTrue(box.hasMore);
        assertEquals(1, box.listView.getFooterViewsCount());

        // getCount includes the footer, so this selects the footer row, and the next page is
        // loaded. It brings the total to 25, clears hasMore and removes the footer.
        box.listView.setSelection(box.listView.getCount() - 1);
        Host.settle();
        assertEquals(25, box.adapter.getCount());
        assertFalse(box.hasMore);
        assertEquals(0, box.listView.getFooterViewsCount());

        // After refresh, scrolling to the end again must still give 25 rows and no duplicates.
        box.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        Host.settle();
        box.listView.setSelection(box.listView.getCount() - 1);
        Host.settle();
        assertEquals(25, box.adapter.getCount());

        // List position 1 is expected to open adapter item 0, as the ARG_CONVERSATION_ID check
        // below shows.
        box.listView.performItemClick(null, 1, 0);
        Intent messages = nextStarted(box.getActivity());
        assertEquals(ForumMessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(box.adapter.getItem(0).id, messages.getStringExtra("ARG_CONVERSATION_ID"));
        ForumMessageActivity screen = startScreen(ForumMessageActivity.class, messages);
        // The message screen must show the conversation's title and the signed-in user's name.
        String shown = screen.textView.getText().toString();
        assertTrue(shown.contains(box.adapter.getItem(0).title));
        assertTrue(shown.contains("alice"));
    }

    @Test
    public void failedLaterPageKeepsItsRowsAndTheFooterOpensNothing() throws Exception {
        startForum(FORUM_DATA);
        signInDirectly();
        ForumConversationBoxFragment box = conversations();
        // Stopped after the first page has loaded. The field is cleared so tearDown does not stop
        // the server a second time.
        server.stop();
        server = null;
        box.listView.setSelection(box.listView.getCount() - 1);
        Host.settle();
        // The failed page must keep the 20 rows already loaded and must not switch to the empty
        // view.
        assertEquals(20, box.adapter.getCount());
        assertEquals(View.VISIBLE, box.listView.getVisibility());
        assertEquals(View.GONE, box.emptyView.getVisibility());

        View footer = box.footerView;
        long now = SystemClock.uptimeMillis();
        // A down and up pair at x 10, 5 px below the footer's top, lands on the footer, and the
        // tap must start no activity.
        box.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, footer.getTop() + 5, 0));
        box.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, footer.getTop() + 5, 0));
        Host.settle();
        assertNull(nextStarted(box.getActivity()));
    }

    @Test
    public void newConversationShowsAfterResultOne() throws Exception {
        startForum(FORUM_DATA);
        signInDirectly();
        ForumConversationBoxFragment box = conversations();
        box.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_conversation));
        IntentForResult started = shadowOf(box.getActivity()).getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);

        ForumNewConversationActivity compose = startScreen(ForumNewConversationActivity.class, started.intent);
        ((EditText) compose.findViewById(R.id.recipient)).setText("bob");
        ((EditText) compose.findViewById(R.id.conversation_title)).setText("Quarterly outlook");
        ((EditText) compose.findViewById(R.id.conversation_text)).setText("Shall we talk?");
        compose.findViewById(R.id.send_button).performClick();
        Host.settle();
        // The composer finishes with result code 1, not RESULT_OK (-1).
        assertEquals(1, shadowOf(compose).getResultCode());

        // Result code 1 with no data must reload the box from page 0, with the new conversation
        // first.
        shadowOf(box.getActivity()).receiveResult(started.intent, 1, null);
        Host.settle();
        assertEquals("Quarterly outlook", box.adapter.getItem(0).title);
        assertEquals(0, box.page);
    }

    @Test
    public void signedOutBoxShowsTheServersMessageAndNewOpensSignIn() throws Exception {
        startForum(FORUM_DATA);
        ForumConversationBoxFragment box = conversations();
        // Opening the box while signed out toasts the server's message and shows the empty view.
        assertEquals("Please sign in.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, box.emptyView.getVisibility());

        box.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_conversation));
        // While signed out, "new conversation" opens the sign-in screen instead of the composer.
        assertEquals(ForumSignInActivity.class.getName(), nextStarted(box.getActivity()).getComponent().getClassName());
    }
}
