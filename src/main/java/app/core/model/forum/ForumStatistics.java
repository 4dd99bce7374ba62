package app.core.model.forum;

/**
 * A field the server leaves out stays null.
 */
public class ForumStatistics {
    public Integer threads;
    public Integer posts;
    public Integer members;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
