package app.core.service;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.data.forum.ForumModule;

/**
 * Keeps per forum module, in the app's preferences, the signed-in user's name and password and
 * the session cookies.
 */
public class AccountService {
    public static class UserInfo {
        public String userName;
        public String password;
    }

    private final SharedPreferences preferences;

    public AccountService(Context context) {
        this.preferences = context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    /** A null user info removes the stored one. */
    public void saveUserInfo(ForumModule module, UserInfo info) {
        preferences.edit()
                .putString(module.id + "_user", info != null ? info.userName : null)
                .putString(module.id + "_password", info != null ? info.password : null)
                .apply();
    }

    /** Null cookies remove the stored ones. */
    public void saveUserCookies(ForumModule module, String cookies) {
        preferences.edit().putString(module.id + "_cookies", cookies).apply();
    }

    public String getUserName(ForumModule module) {
        return preferences.getString(module.id + "_user", null);
    }

    public String getPassword(ForumModule module) {
        return preferences.getString(module.id + "_password", null);
    }

    public String getUserCookies(ForumModule module) {
        return preferences.getString(module.id + "_cookies", null);
    }
}
