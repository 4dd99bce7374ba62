package com.appyet.context;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The app's settings and theme, from the "theme" part of the module data.
 */
public class Settings {
    public static class Theme {
        public String ActionBarBgColor;
    }

    private final JSONObject data;
    private final Theme theme = new Theme();

    public Settings(JSONObject data) {
        this.data = data;
        this.theme.ActionBarBgColor = data.optString("actionBarBgColor");
    }

    public boolean isDarkTheme() {
        return data.optBoolean("dark");
    }

    /** 1 for round thumbnails, anything else for rounded corners. */
    public int getThumbnailShape() {
        return data.optInt("thumbnailShape");
    }

    public Theme getTheme() {
        return theme;
    }

    public int getPrimaryColor() {
        return Color.parseColor(data.optString("primaryColor"));
    }

    public int getBadgeBackgroundColor() {
        return Color.parseColor(data.optString("badgeBackgroundColor"));
    }

    public int getBadgeTextColor() {
        return Color.parseColor(data.optString("badgeTextColor"));
    }
}
