/*
 * Hosts ForumStatisticsFragment in the content area, passing the intent extras as its arguments,
 * after colouring the action bar from the settings.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;

import app.forum.account.ForumStatisticsFragment;

public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ApplicationContext) getApplicationContext()).themeManager.applyActionBarColor(this);
        // The fragment is added only on first creation, so a recreated activity keeps the restored
        // fragment instead of replacing it with a fresh one.
        if (savedInstanceState == null) {
            Fragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
