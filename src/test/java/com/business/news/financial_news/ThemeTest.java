/*
 * Checks that theme settings reach what is actually drawn. With the dark flag set in app.data,
 * texts and hints must have contrast state 1 on surfaces of state -1. With a yellow action-bar
 * colour, each screen's bar must be filled with that colour under a title of state -1. States come
 * from ColorUtils.getContrastState on an RGB hex string. Backgrounds are read either from a view's
 * own colour or from a pixel of the view drawn into a bitmap.
 */
package com.business.news.financial_news;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.google.android.material.card.MaterialCardView;

import org.junit.Test;

import app.core.util.ColorUtils;
import it.gmariotti.cardslib.library.view.CardViewNative;

public class ThemeTest extends AppTestBase {
    /**
     * Only the RGB part is formatted, with alpha dropped, as six upper-case hex digits; for
     * example 0xFFFFEB3B becomes "#FFEB3B".
     */
    private static int contrast(int color) {
        return ColorUtils.getContrastState(String.format("#%06X", color & 0xFFFFFF));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T ancestor(View view, Class<T> type) {
        // Walks up the parents with no stop at the root, so the type must be among the view's
        // ancestors or a cast or null parent makes this throw.
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return (T) view;
    }

    @Test
    public void darkThemeShowsLightTextsOnDarkCardsAndHints() throws Exception {
        // The dark flag is set in the app data before the forum or the app is started.
        app.data.getJSONObject("theme").put("dark", true);
        startForum(FORUM_DATA);
        MainActivity activity = startApp();
        View screen = activity.findViewById(R.id.main_frame);
        TextView title = (TextView) find(screen, "Stocks close higher");
        assertEquals(1, contrast(title.getCurrentTextColor()));
        // The card enclosing the title must have the opposite state, -1.
        assertEquals(-1, contrast(ancestor(title, MaterialCardView.class).getCardBackgroundColor().getDefaultColor()));
        EditText search = (EditText) screen.findViewById(R.id.search_edittext);
        assertEquals(1, contrast(search.getCurrentHintTextColor()));

        showModule(activity, "Forum");
        TextView row = (TextView) find(activity.findViewById(R.id.main_frame), "Sign in");
        assertEquals(1, contrast(row.getCurrentTextColor()));
        // The row's enclosing CardViewNative is read through its GradientDrawable background, the
        // kind its constructor builds when no layout background is set.
        assertEquals(-1, contrast(((GradientDrawable) ancestor(row, CardViewNative.class).getBackground()).getColor().getDefaultColor()));

        ForumConversationActivity box = startScreen(ForumConversationActivity.class, screenIntent(ForumConversationActivity.class));
        TextView empty = box.findViewById(R.id.empty);
        // Receives the empty view's x and y within the window.
        int[] at = new int[2];
        empty.getLocationInWindow(at);
        assertEquals(1, contrast(empty.getCurrentTextColor()));
        // The pixel two to the left of the text's left edge, halfway down it, is taken from the
        // whole window's drawing, so whatever is painted behind the view counts.
        assertEquals(-1, contrast(drawn(box.getWindow().getDecorView()).getPixel(at[0] - 2, at[1] + empty.getHeight() / 2)));
    }

    @Test
    public void lightActionBarColourPaintsTheBarsUnderDarkTitles() throws Exception {
        // The theme object is changed in place before any screen starts, so all three screens
        // below are expected to show the yellow.
        app.themeManager.getTheme().ActionBarBgColor = "#FFEB3B";
        startForum(FORUM_DATA);
        assertBar(startApp(), "Financial News");
        assertBar(startScreen(ForumStatisticsActivity.class, screenIntent(ForumStatisticsActivity.class)), "Statistics");
        assertBar(startScreen(ForumConversationActivity.class, screenIntent(ForumConversationActivity.class)), "Conversations");
    }

    private static void assertBar(Activity activity, String title) {
        View bar = activity.findViewById(androidx.appcompat.R.id.action_bar_container);
        // Pixel (2, 2) lies at the bar's top-left corner, away from the title text, so it shows
        // the bar's fill.
        assertEquals(Color.parseColor("#FFEB3B"), drawn(bar).getPixel(2, 2));
        // The title found inside the bar must have state -1 against that fill.
        assertEquals(-1, contrast(((TextView) find(bar, title)).getCurrentTextColor()));
    }

    private static Bitmap drawn(View view) {
        // ARGB_8888 keeps every channel for getPixel. The view must already be laid out, because a
        // zero width or height makes createBitmap throw IllegalArgumentException.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }
}
