package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.business.news.financial_news.R;

import app.forum.account.ForumConversationBoxFragment;

/**
 * Hosts the conversation box; a selected conversation opens the messages screen.
 */
public class ForumConversationActivity extends AppCompatActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        appContext.themeManager.applyActionBarColor(this);
        // The box's layout serves both themes; in the dark one it stands on the dark background.
        if (appContext.themeManager.isDarkTheme()) {
            getWindow().setBackgroundDrawableResource(R.color.main_background_dark);
        }
        if (savedInstanceState == null) {
            Fragment fragment = new ForumConversationBoxFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
        Intent intent = new Intent(this, ForumMessageActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_CONVERSATION_ID", conversationId);
        startActivity(intent);
    }

    /** The box starts the new-conversation screen through this activity; its result goes back to the box. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
