/*
 * Extends the plain forum screen. After the parent has built its text view, this appends the title
 * and each participant's username from the session's selected conversation.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.core.data.forum.ForumConversation;

/**
 * The messages screen; opened for a conversation, it shows the selected conversation's title and
 * participants.
 */
public class ForumMessageActivity extends ForumScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ForumConversation conversation = appContext.forumSession.selectedConversation;
        // Appends only when a conversation is selected and its id equals the ARG_CONVERSATION_ID
        // extra. Otherwise only the parent's text is shown.
        if (conversation != null && conversation.id.equals(getIntent().getStringExtra("ARG_CONVERSATION_ID"))) {
            textView.append("\n\n" + conversation.title);
            for (Object participant : conversation.participants.values()) {
                // Each participant is a map whose "username" value is UTF-8 bytes.
                textView.append("\n" + new String((byte[]) ((Map<?, ?>) participant).get("username"), StandardCharsets.UTF_8));
            }
        }
    }
}
