/*
 * A sign-in form for the forum module given by ARG_MODULE_ID, which is 0 when absent. The button
 * passes the user name and password to a background task, which calls forumService.getForumModule
 * and then signIn. On success the screen returns RESULT_OK with the module id and finishes.
 * Otherwise a toast shows the server's message, or the standard error when the message is empty,
 * and the form stays.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;
import com.business.news.financial_news.R;

import app.core.common.AsyncLoader;
import app.core.service.result.ServiceResult;

/**
 * Signs in to the forum module; on success returns RESULT_OK with the module id, on refusal shows
 * the server's message and stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setContentView(R.layout.forum_sign_in);
        // The user name is trimmed, but the password is sent exactly as typed, so its spaces
        // count.
        findViewById(R.id.sign_in_button).setOnClickListener(v -> new SignInTask().execute(
                ((EditText) findViewById(R.id.user_name)).getText().toString().trim(),
                ((EditText) findViewById(R.id.password)).getText().toString()));
    }

    public class SignInTask extends AsyncLoader<String, Void, ServiceResult<String>> {
        @Override
        public ServiceResult<String> doInBackground(String... params) {
            // getForumModule runs before signIn and its return value is unused. signIn itself is
            // given no module id.
            appContext.forumService.getForumModule(moduleId);
            return appContext.forumService.signIn(params[0], params[1]);
        }

        @Override
        public void onPostExecute(ServiceResult<String> result) {
            if (result.success) {
                // The module id travels back in the result, so the caller learns which module
                // signed in.
                setResult(RESULT_OK, new Intent().putExtra("ARG_MODULE_ID", moduleId));
                finish();
            } else {
                Toast.makeText(ForumSignInActivity.this, TextUtils.isEmpty(result.message) ? getString(R.string.standard_error_message) : result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
