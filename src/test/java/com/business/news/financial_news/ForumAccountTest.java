/*
 * Checks the account card on MainActivity's "Forum" tab against a local forum server. The expected
 * texts, taken in order from the main frame, are compared for four cases: signed out, signed in
 * through ForumSignInActivity, signed in straight through the service, and signed out after
 * confirming. The tests also check the request codes, the module id 5 and the user extras of the
 * intents each row starts. They further check that a refused sign-in shows the server's message,
 * that sign-out clears the stored credentials and changes the cookies, that a search query is
 * passed on, and how the card looks when the server cannot be reached.
 */
package com.business.news.financial_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.core.data.forum.ForumModule;
import app.forum.account.ForumAccountFragment;
import forumserver.ForumServer;

public class ForumAccountTest extends AppTestBase {
    private MainActivity showForum() {
        MainActivity activity = startApp();
        showModule(activity, "Forum");
        Host.settle();
        return activity;
    }

    private static View screen(MainActivity activity) {
        // Every text assertion reads from the main frame, so only views inside it are compared.
        return activity.findViewById(R.id.main_frame);
    }

    /**
     * Set by signInScreen and reused by the caller, so the sign-in result can be sent back against
     * the same intent that started the screen.
     */
    private IntentForResult started;

    /**
     * The screen is started from the intent that MainActivity actually issued, not from a newly
     * built one. It is returned still open, so the caller can check its result code or the toast.
     */
    private ForumSignInActivity signInScreen(MainActivity activity, String password) {
        tap(screen(activity), "Sign in");
        started = shadowOf(activity).getNextStartedActivityForResult();
        // The tests expect request code 3 for sign in, 7 for sign up, and 8 for a new conversation
        // in ForumScreensTest.
        assertEquals(3, started.requestCode);
        assertEquals(5, started.intent.getLongExtra("ARG_MODULE_ID", 0));
        ForumSignInActivity signIn = startScreen(ForumSignInActivity.class, started.intent);
        ((EditText) signIn.findViewById(R.id.user_name)).setText("alice");
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in_button).performClick();
        Host.settle();
        return signIn;
    }

    @Test
    public void signedOutCardsThenSignInThroughTheSignInScreen() throws Exception {
        startForum(FORUM_DATA);
        MainActivity activity = showForum();
        // Signed out, the "Account" card offers Sign in and Sign up, followed by the Forum, People
        // and Statistics rows.
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up", "Forum", "People", "Statistics"), texts(screen(activity)));
        tap(screen(activity), "Sign up");
        // For Sign up, only the request code is checked; the screen it would open is never
        // started.
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        ForumSignInActivity signIn = signInScreen(activity, "alice123");
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Robolectric does not pass results between activities, so the sign-in screen's result
        // code and intent are handed to MainActivity by hand.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        Host.settle();
        // Once signed in, the user name takes the place of "Account", and Messages, Conversations,
        // Profile and Sign out appear.
        assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out", "Forum", "People", "Statistics"),
                texts(screen(activity)));

        // Each pair holds the text to tap and the middle of the expected class name, e.g.
        // "Messages" must open ForumMessageActivity.
        String[][] rows = {{"Messages", "Message"}, {"Conversations", "Conversation"}, {"People", "People"}, {"Statistics", "Statistics"}};
        for (String[] row : rows) {
            tap(screen(activity), row[0]);
            // nextStarted takes each start off the queue, so each loop pass reads the intent
            // started by its own tap.
            Intent opened = nextStarted(activity);
            assertEquals("com.appyet.activity.forum.Forum" + row[1] + "Activity", opened.getComponent().getClassName());
            assertEquals(5, opened.getLongExtra("ARG_MODULE_ID", 0));
        }
        tap(screen(activity), "Profile");
        Intent profile = nextStarted(activity);
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void rowsFollowTheForumsSwitches() throws Exception {
        // With sign_up, people and messages turned off, the lists lose "Sign up", "People" and
        // "Messages", while "Conversations" and "Statistics" stay.
        startForum(forumDataWith("sign_up", false, "people", false, "messages", false));
        MainActivity activity = showForum();
        assertEquals(Arrays.asList("Account", "Sign in", "Forum", "Statistics"), texts(screen(activity)));

        signInDirectly();
        // The sign-in happened outside the activity, so module 5 is reloaded before the texts are
        // read.
        activity.reloadModule(true, false, 5);
        Host.settle();
        assertEquals(Arrays.asList("alice", "Conversations", "Profile", "Sign out", "Forum", "Statistics"), texts(screen(activity)));
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndStays() throws Exception {
        startForum(FORUM_DATA);
        ForumSignInActivity signIn = signInScreen(showForum(), "wrong");
        assertEquals("Incorrect user name or password.", ShadowToast.getTextOfLatestToast());
        // A refused sign-in must leave the sign-in screen open, with the server's message in a
        // toast.
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void signOutClearsUserAndCookies() throws Exception {
        startForum(FORUM_DATA);
        ForumModule module = signInDirectly();
        // The cookies are taken while signed in. Later only inequality is checked, so any
        // different value after sign-out passes.
        String cookies = app.accountService.getUserCookies(module);
        MainActivity activity = showForum();
        tap(screen(activity), "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        assertNull(module.user);
        assertNull(app.accountService.getUserName(module));
        assertNull(app.accountService.getPassword(module));
        assertNotEquals(cookies, app.accountService.getUserCookies(module));
        assertEquals(Arrays.asList("Account", "Sign in", "Sign up", "Forum", "People", "Statistics"), texts(screen(activity)));
    }

    @Test
    public void searchSubmitOpensTheSearchScreen() throws Exception {
        startForum(FORUM_DATA);
        MainActivity activity = showForum();
        Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        ((ForumAccountFragment) root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment")).onQueryTextSubmit("rates");
        Intent search = nextStarted(activity);
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("rates", search.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(5, search.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void serverDownShowsTheSignedOutCard() throws Exception {
        // This server is only a local variable and is stopped at once, so tearDown does not stop
        // it again. Its port is then used as an address where no server answers.
        ForumServer down = ForumServer.start(FORUM_DATA, 0);
        down.stop();
        Host.pointForumAt(app, "http://127.0.0.1:" + down.getPort() + "/");
        MainActivity activity = showForum();
        // When the server cannot be reached, only Account, Sign in and Forum are shown.
        assertEquals(Arrays.asList("Account", "Sign in", "Forum"), texts(screen(activity)));
    }
}
