/*
 * Builds the list screen for the module whose id arrives as the "ModuleId" argument, choosing the
 * adapter from the module's "type" string. "home" and "channel" modules list content loaded from
 * the module's JSON. "media" lists the audio and video files under the app's download folder,
 * grouped by folder and with their durations. Any other type lists every file under that folder,
 * and tapping a row asks whether to delete it. Both folder walks are recursive and sorted, and all
 * lists are built synchronously inside onCreateView.
 */
package com.appyet.activity;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.business.news.financial_news.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.util.ErrorLogger;
import app.news.list.ChannelListAdapter;
import app.news.list.FileListAdapter;
import app.news.list.ItemListAdapter;
import app.news.list.MediaListAdapter;
import app.news.ui.HomeContent;
import app.news.util.MimeTypes;
import app.ui.ChannelContent;

/**
 * The screen of a home, channel, media or files module: a list through the module's adapter.
 */
public class ModuleListFragment extends Fragment {
    public ApplicationContext appContext;
    public RecyclerView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = (ApplicationContext) requireActivity().getApplicationContext();
        // The arguments must carry a ModuleId that exists in the module data, because getModule
        // returns null when no module matches.
        JSONObject module = appContext.getModule(getArguments().getLong("ModuleId"));
        // The dark theme's rows inflate with its content theme: dark cards, light hints and texts.
        listView = new RecyclerView(appContext.settings.isDarkTheme() ? new ContextThemeWrapper(requireContext(), R.style.DarkContent) : requireContext());
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The background follows the same dark flag as the row theme, so the space below a short
        // list matches the rows.
        listView.setBackgroundColor(getResources().getColor(appContext.settings.isDarkTheme() ? R.color.main_background_dark : R.color.main_background_light));
        // optString gives "" for a missing key, so a module without a type falls through to the
        // file list.
        String type = module.optString("type");
        if (type.equals("home")) {
            HomeContent presenter = new HomeContent(module);
            // The adapter gets its own copy of presenter.allItems, and the presenter keeps the
            // adapter in its field.
            presenter.adapter = new ItemListAdapter(appContext, presenter, new ArrayList<>(presenter.allItems), R.layout.home_item, false, appContext.settings.isDarkTheme());
            listView.setAdapter(presenter.adapter);
        } else if (type.equals("channel")) {
            listView.setAdapter(new ChannelListAdapter(appContext, ChannelContent.load(module), R.layout.home_item, false));
        } else if (type.equals("media")) {
            List<MediaStoreItem> items = new ArrayList<>();
            addMedia(getDownloadFolder(), items);
            listView.setAdapter(new MediaListAdapter(appContext, items, R.layout.media_file_item));
        } else {
            List<File> files = new ArrayList<>();
            addFiles(getDownloadFolder(), files);
            FileListAdapter adapter = new FileListAdapter(appContext, files, R.layout.file_list_item);
            // The file is looked up by position when the row is clicked, not when the listener is
            // made, so earlier removals are taken into account.
            adapter.setClickListener((position, v) -> confirmDelete(adapter, adapter.getItem(position)));
            listView.setAdapter(adapter);
        }
        return listView;
    }

    /**
     * This is the app-specific external download folder, which both the media list and the file
     * list walk.
     */
    public File getDownloadFolder() {
        return appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    private void confirmDelete(FileListAdapter adapter, File file) {
        new MaterialAlertDialogBuilder(requireActivity())
                .setTitle(file.getName())
                .setMessage(R.string.delete_file_prompt)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // When the delete fails, the row stays in the list.
                    if (file.delete()) {
                        adapter.removeFile(file);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * listFiles returns null when the folder is not a readable directory, and that case counts as
     * empty. File's natural order compares path names lexicographically, so "Podcasts" sorts
     * before "annual-report.pdf" because upper case comes first.
     */
    private static File[] sortedFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /**
     * Depth-first: a subfolder's files are inserted where the subfolder sorts. For a folder
     * holding "Podcasts/" and "annual-report.pdf", the podcasts come before the pdf.
     */
    private static void addFiles(File folder, List<File> files) {
        for (File file : sortedFiles(folder)) {
            if (file.isDirectory()) {
                addFiles(file, files);
            } else {
                files.add(file);
            }
        }
    }

    /**
     * The audio and video files of each folder, under a header row (type 0) per folder; 1 is
     * audio, 2 video.
     */
    private static void addMedia(File folder, List<MediaStoreItem> items) {
        // Unlike addFiles, subfolders are set aside and visited after this folder's own files, so
        // each header is followed directly by its own media.
        List<File> subfolders = new ArrayList<>();
        MediaStoreItem header = null;
        for (File file : sortedFiles(folder)) {
            // Files whose MIME type is null or neither audio nor video are skipped.
            String mimeType = file.isDirectory() ? null : MimeTypes.getMimeType(file.getPath());
            if (file.isDirectory()) {
                subfolders.add(file);
            } else if (mimeType != null && (mimeType.startsWith("audio") || mimeType.startsWith("video"))) {
                // The header is made only at the first media file, so a folder with no media gets
                // none. Its type keeps the int default 0. For example, a root holding only a pdf
                // gets no header, while "Podcasts" with two mp3 files gets one header and two
                // rows.
                if (header == null) {
                    header = new MediaStoreItem();
                    header.name = folder.getName();
                    header.path = folder.getPath();
                    items.add(header);
                }
                MediaStoreItem item = new MediaStoreItem();
                item.name = file.getName();
                item.path = file.getPath();
                item.type = mimeType.startsWith("audio") ? 1 : 2;
                // The duration is the metadata's value in milliseconds, or 0 when it cannot be
                // read.
                item.duration = readDuration(file);
                items.add(item);
            }
        }
        for (File subfolder : subfolders) {
            addMedia(subfolder, items);
        }
    }

    /**
     * Each call uses a fresh retriever and releases it in finally. A missing duration gives 0. A
     * parse or read error is logged and also gives 0. A failed release is logged and does not
     * change the result.
     */
    private static long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
}
