package app.core.service;

import com.appyet.context.ApplicationContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.core.data.forum.ForumConversation;
import app.core.data.forum.ForumConversationPage;
import app.core.data.forum.ForumModule;
import app.core.model.forum.ForumStatistics;
import app.core.service.result.ServiceResult;
import app.core.util.ErrorLogger;

/**
 * The forum's content: conversations and statistics. A server that is down or refuses gives a
 * failed result with its message.
 */
public class ForumManager {
    private final ApplicationContext context;

    public ForumManager(ApplicationContext context) {
        this.context = context;
    }

    public ForumModule getModule(long moduleId) {
        return context.forumService.getForumModule(moduleId);
    }

    /** Loads the module's forum data from the server. */
    public void syncModule(long moduleId) {
        context.forumService.loadAccountData(moduleId);
    }

    @SuppressWarnings("unchecked")
    public ServiceResult<ForumConversationPage> getConversations(long moduleId, int page, int pageSize) {
        try {
            Map<?, ?> result = (Map<?, ?>) context.forumService.call(getModule(moduleId), "get_conversations", page, pageSize);
            if (!Boolean.TRUE.equals(result.get("result"))) {
                return new ServiceResult<>(false, null, (String) result.get("result_text"));
            }
            ForumConversationPage data = new ForumConversationPage();
            data.total = (Integer) result.get("total");
            data.conversations = new ArrayList<>();
            for (Object o : (Object[]) result.get("conversations")) {
                Map<?, ?> map = (Map<?, ?>) o;
                ForumConversation conversation = new ForumConversation();
                conversation.id = (String) map.get("id");
                conversation.title = (String) map.get("title");
                conversation.author = (String) map.get("author");
                conversation.timestamp = (Date) map.get("timestamp");
                conversation.participants = (HashMap<String, Object>) map.get("participants");
                data.conversations.add(conversation);
            }
            return new ServiceResult<>(true, data, null);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return new ServiceResult<>(false, null, ex.getMessage());
        }
    }

    public ServiceResult<String> newConversation(long moduleId, String recipient, String title, String text) {
        try {
            Map<?, ?> result = (Map<?, ?>) context.forumService.call(getModule(moduleId), "new_conversation", recipient, title, text);
            boolean success = Boolean.TRUE.equals(result.get("result"));
            return new ServiceResult<>(success, (String) result.get("conversation_id"), (String) result.get("result_text"));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return new ServiceResult<>(false, null, ex.getMessage());
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) {
        try {
            Map<?, ?> result = (Map<?, ?>) context.forumService.call(getModule(moduleId), "get_statistics");
            ForumStatistics statistics = new ForumStatistics();
            statistics.threads = (Integer) result.get("threads");
            statistics.posts = (Integer) result.get("posts");
            statistics.members = (Integer) result.get("members");
            statistics.activeMembers = (Integer) result.get("active_members");
            statistics.totalOnline = (Integer) result.get("online");
            statistics.guestOnline = (Integer) result.get("guests");
            return new ServiceResult<>(true, statistics, null);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return new ServiceResult<>(false, null, ex.getMessage());
        }
    }
}
