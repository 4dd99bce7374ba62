package app.core.data.forum;

import java.util.List;

public class ForumConversationPage {
    public int total;
    public List<ForumConversation> conversations;
}
