package app.core.data.forum;

import java.util.HashMap;

/**
 * One forum module: its server, the forum's switches and the signed-in user.
 */
public class ForumModule {
    public long id;
    public String url;
    public HashMap<String, Object> forumData;
    public String userId;
    public ForumUser user;

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canSignUp() {
        return isOn("sign_up");
    }

    public boolean canShowMessages() {
        return isOn("messages");
    }

    public boolean canShowConversations() {
        return isOn("conversations");
    }

    public boolean canShowPeople() {
        return isOn("people");
    }

    public boolean canShowStatistics() {
        return isOn("statistics");
    }

    public boolean isAccessible() {
        return isOn("guest_access");
    }

    private boolean isOn(String key) {
        return forumData != null && Boolean.TRUE.equals(forumData.get(key));
    }
}
