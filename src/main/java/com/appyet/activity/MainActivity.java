package com.appyet.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.business.news.financial_news.R;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.callback.MainActivityCallback;
import app.forum.account.ForumBrowseRootFragment;

/**
 * The start: one tab per module of the module data, each showing its module's screen.
 */
public class MainActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public MainActivityCallback activityCallback;
    public TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        appContext.themeManager.applyActionBarColor(this);
        setContentView(R.layout.activity_main);
        tabs = findViewById(R.id.tabs);
        JSONArray modules = appContext.getModules();
        for (int i = 0; i < modules.length(); i++) {
            tabs.addTab(tabs.newTab().setText(modules.optJSONObject(i).optString("title")), false);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showModule(appContext.getModules().optJSONObject(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (savedInstanceState == null) {
            tabs.selectTab(tabs.getTabAt(0));
        }
    }

    public void showModule(JSONObject module) {
        Fragment fragment = "forum".equals(module.optString("type")) ? new ForumBrowseRootFragment() : new ModuleListFragment();
        Bundle args = new Bundle();
        args.putLong("ModuleId", module.optLong("id"));
        fragment.setArguments(args);
        activityCallback = null;
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
    }

    public void setActivityCallback(MainActivityCallback callback) {
        this.activityCallback = callback;
    }

    /**
     * Shows the module afresh; the screen is always built anew, whatever the flags.
     */
    public void reloadModule(boolean refresh, boolean animate, long moduleId) {
        showModule(appContext.getModule(moduleId));
    }

    @Override
    public void onBackPressed() {
        if (activityCallback == null || !activityCallback.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in (3) and sign-up (7) return the forum module they signed in to.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK && data != null) {
            reloadModule(true, false, data.getLongExtra("ARG_MODULE_ID", 0));
        } else if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
