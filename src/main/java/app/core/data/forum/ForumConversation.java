package app.core.data.forum;

import java.util.Date;
import java.util.HashMap;

public class ForumConversation {
    public String id;
    public String title;
    /** The author's user key in participants. */
    public String author;
    public Date timestamp;
    /** User key to a map with "username" (bytes) and "icon_url". */
    public HashMap<String, Object> participants;
}
