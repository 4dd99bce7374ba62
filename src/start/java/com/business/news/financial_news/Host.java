package com.business.news.financial_news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appyet.context.ApplicationContext;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

import forumserver.ForumServer;

/**
 * The host's part, for the start command and the tests: what the device, its user and the window
 * manager would provide. It supplies nothing that the app should hold.
 */
public final class Host {
    private Host() {
    }

    /**
     * Robolectric's native graphics look up their JNI class references on first use, and that
     * aborts the process at times when it happens on a background thread (image decoding). Have
     * it happen on the main thread first.
     */
    public static void initNativeGraphics() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    /** Starts the forum stand-in on a free local port and points the app's forum modules at it. */
    public static ForumServer startForum(ApplicationContext app, File data) throws Exception {
        ForumServer server = ForumServer.start(data, 0);
        pointForumAt(app, "http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    public static void pointForumAt(ApplicationContext app, String url) throws Exception {
        JSONArray modules = app.getModules();
        for (int i = 0; i < modules.length(); i++) {
            if ("forum".equals(modules.getJSONObject(i).optString("type"))) {
                modules.getJSONObject(i).put("url", url);
            }
        }
    }

    /**
     * Puts downloads of each kind into the app's download folder, as a device would have them, and
     * gives the media retriever the durations that the device would read from the files.
     */
    public static File putSampleDownloads(ApplicationContext app) throws Exception {
        File folder = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        Bitmap chart = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        chart.eraseColor(Color.rgb(46, 125, 50));
        try (OutputStream out = new FileOutputStream(new File(folder, "chart.png"))) {
            chart.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        write(new File(folder, "annual-report.pdf"), 1536);
        write(new File(folder, "Podcasts/market-minute.mp3"), 4096, 754000);
        write(new File(folder, "Podcasts/rates-weekly.mp3"), 2048, 1805000);
        write(new File(folder, "Videos/earnings-call.mp4"), 8192, 3723000);
        return folder;
    }

    private static void write(File file, int size, long... duration) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        if (duration.length > 0) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration[0]));
        }
    }

    /**
     * Robolectric leaves the window's visibility GONE; the window manager would make it visible,
     * which image views wait for.
     */
    public static void makeVisible(Activity activity) {
        Object viewRoot = ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView(), "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(viewRoot, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        settle();
    }

    /**
     * Lets background work (server calls, image decoding) finish and its results reach the screen,
     * with the main clock going on as it would (image fades).
     */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            try {
                Thread.sleep(40);
            } catch (InterruptedException ex) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the screen shows, in order. */
    public static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
            out.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Images fade in from their first drawing on; draw once, let the fade run, draw again.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bitmap.eraseColor(Color.TRANSPARENT);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
