/*
 * A form screen that starts a conversation in the module given by ARG_MODULE_ID, which is 0 when
 * that extra is absent. The Send button reads the recipient, title and text, and a background
 * AsyncLoader passes them to forumManager.newConversation. On success it sets result code 1 and
 * finishes. On failure it shows the server's message in a toast, or the standard error when the
 * message is empty, and the form stays open for another try.
 */
package com.appyet.activity.forum;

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
 * Sends a new conversation (recipient, title, text); on success returns result 1.
 */
public class ForumNewConversationActivity extends AppCompatActivity {
    public ApplicationContext appContext;
    public long moduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        setContentView(R.layout.forum_new_conversation);
        // Each tap starts a new task with the fields as they are at that moment. The recipient and
        // title are trimmed, but the text is sent as typed.
        findViewById(R.id.send_button).setOnClickListener(v -> new SendTask().execute(
                ((EditText) findViewById(R.id.recipient)).getText().toString().trim(),
                ((EditText) findViewById(R.id.conversation_title)).getText().toString().trim(),
                ((EditText) findViewById(R.id.conversation_text)).getText().toString()));
    }

    public class SendTask extends AsyncLoader<String, Void, ServiceResult<String>> {
        @Override
        public ServiceResult<String> doInBackground(String... params) {
            // The parameter order (recipient, title, text) must match the order passed to execute
            // in onCreate.
            return appContext.forumManager.newConversation(moduleId, params[0], params[1], params[2]);
        }

        @Override
        public void onPostExecute(ServiceResult<String> result) {
            if (result.success) {
                // The caller receives code 1, which is not RESULT_OK (-1), and no data intent.
                setResult(1);
                finish();
            } else {
                Toast.makeText(ForumNewConversationActivity.this, TextUtils.isEmpty(result.message) ? getString(R.string.standard_error_message) : result.message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
