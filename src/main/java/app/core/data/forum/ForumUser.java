package app.core.data.forum;

public class ForumUser {
    public String userName;
    public String userId;
    public String headerImageUrl;
}
