/*
 * On start, this sets up Fresco, then reads assets/modules.json whole into one JSONObject.
 * Settings are built from its "theme" object, and the account and forum services are given this
 * application. All later lookups read from that JSON in memory: getModule scans the "modules"
 * array and getArtworkUrl reads the "artwork" map.
 */
package com.appyet.context;

import android.app.Application;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.core.service.AccountService;
import app.core.service.ForumManager;
import app.core.service.ForumService;
import app.core.service.ForumSession;

/**
 * The application: the module data (assets/modules.json), settings and services, made once.
 */
public class ApplicationContext extends Application {
    public JSONObject data;
    public Settings settings;
    public Settings themeManager;
    public AccountService accountService;
    public ForumService forumService;
    public ForumManager forumManager;
    public ForumSession forumSession;

    @Override
    public void onCreate() {
        super.onCreate();
        initFresco();
        try (InputStream in = getAssets().open("modules.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception ex) {
            // Without readable, parsable module data the application stops starting here rather
            // than running with null data.
            throw new IllegalStateException("no module data", ex);
        }
        settings = new Settings(data.optJSONObject("theme"));
        // settings and themeManager are the same object, so a change made through either name is
        // seen through both.
        themeManager = settings;
        accountService = new AccountService(this);
        forumService = new ForumService(this);
        forumManager = new ForumManager(this);
        forumSession = new ForumSession();
    }

    /**
     * Fresco without native code: Java memory chunks and transcoder.
     */
    private void initFresco() {
        // initIfUninitialized leaves any earlier NativeLoader setup in place. Otherwise the system
        // delegate becomes the library loader.
        NativeLoader.initIfUninitialized(new SystemDelegate());
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setDownsampleEnabled(true)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);
    }

    public JSONArray getModules() {
        return data.optJSONArray("modules");
    }

    /**
     * Returns the first module whose "id" matches, or null when none does. Modules without an id
     * read as 0 through optLong, so getModule(0) returns the first of those.
     */
    public JSONObject getModule(long moduleId) {
        JSONArray modules = getModules();
        for (int i = 0; i < modules.length(); i++) {
            if (modules.optJSONObject(i).optLong("id") == moduleId) {
                return modules.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * True when the current configuration lays out right to left.
     */
    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The artwork of a media name from the module data's "artwork" map, or its default.
     */
    public String getArtworkUrl(String name) {
        // An absent name falls back to the "default" entry, and to "" when that is missing too.
        // For example, getArtworkUrl("podcast") with no "podcast" key returns the default entry.
        JSONObject artwork = data.optJSONObject("artwork");
        return artwork.optString(name, artwork.optString("default"));
    }
}
