package app.core.service;

import app.core.data.forum.ForumConversation;

public class ForumSession {
    public ForumConversation selectedConversation;
}
