/*
 * Tests the news side of the app. In MainActivity it checks the home list and its search filter,
 * the channel badges, and the media and downloads lists, for which Host.putSampleDownloads writes
 * the files. Outside any activity it checks FileListAdapter, ItemListAdapter and HomeListAdapter
 * by building and rebinding view holders by hand. It also checks size, duration and MIME type
 * formatting, and how the diff callbacks tell the same item from changed content.
 */
package com.business.news.financial_news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.appyet.activity.ModuleListFragment;
import com.appyet.view.ClearableEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

import app.common.TimeFormatter;
import app.news.list.ChannelDiffCallback;
import app.news.list.FileListAdapter;
import app.news.list.HomeListAdapter;
import app.news.list.ItemListAdapter;
import app.news.list.ListUpdateTask;
import app.news.ui.HomeContent.HomeItem;
import app.news.util.MimeTypes;
import app.ui.ChannelContent.ChannelEntry;
import app.ui.HomeContent2.HomeEntry;

public class NewsListsTest extends AppTestBase {
    private View screen(MainActivity activity) {
        return activity.findViewById(R.id.main_frame);
    }

    @Test
    public void homeShowsItsItemsAndSearchFiltersThem() {
        MainActivity activity = startApp();
        List<String> all = texts(screen(activity));
        // containsAll ignores order and extra texts; bracketed entries such as "[3]", "[√]" and
        // "[New]" are the texts of badges.
        assertTrue(all.containsAll(Arrays.asList("Markets", "Stocks close higher", "Rates", "[3]", "Economy", "[√]", "[New]", "Technology")));

        ClearableEditText search = activity.findViewById(R.id.search_edittext);
        // Upper-case "BOND" must still match "Bond yields ease", and the query itself is the first
        // text because the search field lies inside the main frame.
        search.setText("BOND");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        assertEquals(Arrays.asList("BOND", "Markets", "Bond yields ease", "Rates"), texts(screen(activity)));

        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP 5 px inside the field's right edge must bring back the unfiltered
        // texts in exactly their first order.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getWidth() - 5, 5, 0));
        Host.settle();
        assertEquals(all, texts(screen(activity)));
    }

    @Test
    public void channelsShowTheirBadges() {
        MainActivity activity = startApp();
        showModule(activity, "Channels");
        // Order is exact: each title is followed by its badge when it has one, and "Tech Business"
        // has none.
        assertEquals(Arrays.asList("Market Watch", "[12]", "Economy Today", "[5]", "Tech Business", "Video Briefs", "[New]"),
                texts(screen(activity)));
    }

    @Test
    public void mediaShowsFoldersWithTheirFilesAndDurations() throws Exception {
        // The files are written before the app starts, so they exist when the lists are first
        // built.
        Host.putSampleDownloads(app);
        MainActivity activity = startApp();
        showModule(activity, "Media");
        // Durations follow TimeFormatter: m:ss under an hour and h:mm:ss from an hour up.
        assertEquals(Arrays.asList("Podcasts", "market-minute.mp3", "12:34", "rates-weekly.mp3", "30:05",
                "Videos", "earnings-call.mp4", "1:02:03"), texts(screen(activity)));
    }

    @Test
    public void fileDeletedThroughItsContextIconLeavesTheList() throws Exception {
        File folder = Host.putSampleDownloads(app);
        MainActivity activity = startApp();
        showModule(activity, "Downloads");
        RecyclerView list = ((ModuleListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_frame)).listView;
        // Without an item animator, a removed row is dropped from the RecyclerView's children
        // straight away, so the later find sees the new state.
        list.setItemAnimator(null);
        assertEquals(5, list.getAdapter().getItemCount());

        View row = null;
        // Only rows laid out as children are searched, so the file's row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), "annual-report.pdf") != null) {
                row = list.getChildAt(i);
            }
        }
        assertTrue(texts(row).containsAll(Arrays.asList("annual-report.pdf", "1.5 KB")));
        // The row's context icon opens a confirmation dialog. Confirming must delete the file on
        // disk and drop its row, taking the count from 5 to 4.
        row.findViewById(R.id.context).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        assertFalse(new File(folder, "annual-report.pdf").exists());
        assertEquals(4, list.getAdapter().getItemCount());
        assertNull(find(list, "annual-report.pdf"));
    }

    @Test
    public void fileSizesChangeUnitAbove1024() throws Exception {
        // Built with no files, and each size is then set in as a one-file list with a new holder
        // bound to it.
        FileListAdapter adapter = new FileListAdapter(app, null, R.layout.file_list_item);
        // A size moves up a unit only when it is above 1024 of the current one: 1024 stays "1024
        // bytes", 1025 gives "1 KB", 1536 gives "1.5 KB", 1048576 gives "1024 KB" and 1048577
        // gives "1 MB".
        long[] sizes = {1024, 1025, 1536, 1024 * 1024, 1024 * 1024 + 1};
        String[] shown = {"1024 bytes", "1 KB", "1.5 KB", "1024 KB", "1 MB"};
        for (int i = 0; i < sizes.length; i++) {
            File file = File.createTempFile("size", ".bin");
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength makes a file of exactly that many bytes without writing any content.
                out.setLength(sizes[i]);
            }
            adapter.files = Arrays.asList(file);
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(holder, 0);
            assertEquals(shown[i], ((FileListAdapter.FileViewHolder) holder).sizeView.getText().toString());
        }
    }

    @Test
    public void reboundRowsKeepNothingOfTheirLastItem() throws Exception {
        // A themed context lets the row layouts resolve the AppTheme attributes they use when
        // inflated.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        FileListAdapter files = new FileListAdapter(app, Arrays.asList(File.createTempFile("notes", ".xyz"), File.createTempFile("song", ".mp3")), R.layout.file_list_item);
        FileListAdapter.FileViewHolder file = (FileListAdapter.FileViewHolder) files.onCreateViewHolder(parent, 0);
        // Each holder is bound to the first item and then the second. The asserts then check that
        // nothing the first bind set is still left on the view.
        files.onBindViewHolder(file, 0);
        files.onBindViewHolder(file, 1);
        assertNull(file.thumbnailView.getColorFilter());

        HomeItem pictured = new HomeItem(), plain = new HomeItem();
        pictured.images = Arrays.asList("asset:///thumb_markets.png");
        ItemListAdapter items = new ItemListAdapter(app, null, Arrays.asList(pictured, plain), R.layout.home_item, true, false);
        ItemListAdapter.ItemViewHolder item = (ItemListAdapter.ItemViewHolder) items.onCreateViewHolder(parent, 1);
        items.onBindViewHolder(item, 0);
        items.onBindViewHolder(item, 1);
        // The plain item has no images, so the thumbnail the pictured item showed must be hidden.
        assertEquals(View.GONE, item.thumbView.getVisibility());

        HomeEntry picturedEntry = new HomeEntry(), rates = new HomeEntry();
        picturedEntry.imageUrls = pictured.images;
        rates.subtitle = "Rates";
        HomeListAdapter entries = new HomeListAdapter(app, null, Arrays.asList(picturedEntry, rates), R.layout.home_item);
        HomeListAdapter.HomeItemHolder entry = (HomeListAdapter.HomeItemHolder) entries.onCreateViewHolder(parent, 1);
        entries.onBindViewHolder(entry, 0);
        entries.onBindViewHolder(entry, 1);
        assertEquals(View.GONE, entry.thumbView.getVisibility());
        // The badge's content description must come from the second entry's subtitle.
        assertEquals("Rates", ((View) entry.badge).getContentDescription());
    }

    @Test
    public void mimeTypesComeFromTheExtension() {
        // The extension is matched without regard to case. An unknown extension gives null, and a
        // dot in a directory name, as in "/d.mp3/README", is not read as an extension.
        assertEquals("audio/mpeg", MimeTypes.getMimeType("/d/Song.MP3"));
        assertEquals("video/mp4", MimeTypes.getMimeType("/d/clip.mp4"));
        assertEquals("image/png", MimeTypes.getMimeType("/d/chart.png"));
        assertNull(MimeTypes.getMimeType("/d/archive.xyz"));
        assertNull(MimeTypes.getMimeType("/d.mp3/README"));
    }

    @Test
    public void durationsShowMinutesOrHours() {
        // 59999 ms shows as "0:59", so part seconds are dropped, not rounded; from 3600000 ms the
        // hours field appears, with minutes in two digits.
        assertEquals("0:59", TimeFormatter.formatDuration(59999));
        assertEquals("59:59", TimeFormatter.formatDuration(3599000));
        assertEquals("1:00:00", TimeFormatter.formatDuration(3600000));
    }

    @Test
    public void diffCallbacksTellMovedFromChangedRows() {
        ChannelEntry a = channel(21L, "Market Watch"), renamed = channel(21L, "Markets"), other = channel(22L, "Market Watch");
        // The first position argument indexes the second constructor list, so (0,0) compares a
        // with renamed (same id 21, other title) and (0,1) compares a with other (id 22).
        ChannelDiffCallback channels = new ChannelDiffCallback(Arrays.asList(renamed, other), Arrays.asList(a));
        assertTrue(channels.areItemsTheSame(0, 0));
        assertFalse(channels.areContentsTheSame(0, 0));
        assertFalse(channels.areItemsTheSame(0, 1));

        HomeItem item = new HomeItem(), group = new HomeItem(), selected = new HomeItem();
        item.title = group.title = selected.title = "Markets";
        // The "_GROUP" type makes group a different item despite the same title, while selected is
        // the same item but changed content.
        group.type = "_GROUP";
        selected.selected = true;
        ListUpdateTask home = new ListUpdateTask(Arrays.asList(group, selected), Arrays.asList(item));
        assertFalse(home.areItemsTheSame(0, 0));
        assertTrue(home.areItemsTheSame(0, 1));
        assertFalse(home.areContentsTheSame(0, 1));
    }

    private static ChannelEntry channel(long id, String title) {
        ChannelEntry entry = new ChannelEntry();
        entry.id = id;
        entry.title = title;
        return entry;
    }
}
