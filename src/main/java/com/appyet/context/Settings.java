package com.appyet.context;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatActivity;

import com.business.news.financial_news.R;

import org.json.JSONObject;

import app.core.util.ColorUtils;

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

    /**
     * Paints the activity's action bar in ActionBarBgColor; on a light colour, where the menu
     * icons turn grey600, its title and up arrow turn dark. Called before the content is set.
     */
    public void applyActionBarColor(AppCompatActivity activity) {
        if (ColorUtils.getContrastState(theme.ActionBarBgColor) != -1) {
            activity.setTheme(R.style.AppTheme_LightActionBar);
        }
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.ActionBarBgColor)));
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
