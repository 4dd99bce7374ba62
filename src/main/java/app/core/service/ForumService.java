package app.core.service;

import android.content.SharedPreferences;

import com.appyet.context.ApplicationContext;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcClientException;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import app.core.data.forum.ForumModule;
import app.core.data.forum.ForumUser;
import app.core.service.result.ServiceResult;
import app.core.util.ErrorLogger;

/**
 * The forum account: modules, session, sign-in and the forum's switches, over XML-RPC with the
 * session cookie that AccountService keeps. Calls without a module use the one last asked for.
 */
public class ForumService {
    private final ApplicationContext context;
    private final SharedPreferences preferences;
    private final Map<Long, ForumModule> modules = new HashMap<>();
    private ForumModule currentModule;

    public ForumService(ApplicationContext context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("forum", 0);
    }

    public synchronized ForumModule getForumModule(long moduleId) {
        ForumModule module = modules.get(moduleId);
        if (module == null) {
            module = new ForumModule();
            module.id = moduleId;
            module.url = context.getModule(moduleId).optString("url");
            module.forumData = loadForumData(moduleId);
            modules.put(moduleId, module);
        }
        currentModule = module;
        return module;
    }

    public void loadUserId(long moduleId) {
        ForumModule module = getForumModule(moduleId);
        try {
            String userId = (String) call(module, "get_user_id");
            module.userId = userId.isEmpty() ? null : userId;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public boolean isSessionValid() {
        try {
            return Boolean.TRUE.equals(call(currentModule, "check_session"));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    /**
     * On success the user name and password are kept for the module; the session cookie is kept
     * by every call.
     */
    public ServiceResult<String> signIn(String userName, String password) {
        ForumModule module = currentModule;
        if (userName == null || password == null) {
            return new ServiceResult<>(false, null, null);
        }
        try {
            Map<?, ?> result = (Map<?, ?>) call(module, "login", userName, password);
            if (!Boolean.TRUE.equals(result.get("result"))) {
                return new ServiceResult<>(false, null, (String) result.get("result_text"));
            }
            AccountService.UserInfo info = new AccountService.UserInfo();
            info.userName = userName;
            info.password = password;
            context.accountService.saveUserInfo(module, info);
            module.userId = (String) result.get("user_id");
            return new ServiceResult<>(true, module.userId, null);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return new ServiceResult<>(false, null, ex.getMessage());
        }
    }

    /**
     * Loads the forum's switches and, when the session is signed in, the user.
     */
    @SuppressWarnings("unchecked")
    public void loadAccountData(long moduleId) {
        ForumModule module = getForumModule(moduleId);
        try {
            module.forumData = (HashMap<String, Object>) call(module, "get_config");
            Map<?, ?> account = (Map<?, ?>) call(module, "get_account");
            ForumUser user = null;
            if (Boolean.TRUE.equals(account.get("signed_in"))) {
                user = new ForumUser();
                user.userId = (String) account.get("user_id");
                user.userName = new String((byte[]) account.get("username"), StandardCharsets.UTF_8);
                user.headerImageUrl = (String) account.get("icon_url");
            }
            module.user = user;
            module.userId = user != null ? user.userId : null;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * True when the signed-in user changed.
     */
    public boolean refreshAccount(long moduleId) {
        ForumModule module = getForumModule(moduleId);
        String before = module.user != null ? module.user.userId : null;
        loadAccountData(moduleId);
        return !Objects.equals(before, module.user != null ? module.user.userId : null);
    }

    public void saveForumData() {
        ForumModule module = currentModule;
        if (module != null && module.forumData != null) {
            preferences.edit().putString(module.id + "_data", new JSONObject(module.forumData).toString()).apply();
        }
    }

    private HashMap<String, Object> loadForumData(long moduleId) {
        try {
            String saved = preferences.getString(moduleId + "_data", null);
            if (saved == null) {
                return null;
            }
            JSONObject json = new JSONObject(saved);
            HashMap<String, Object> data = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, json.get(key));
            }
            return data;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return null;
        }
    }

    /**
     * One XML-RPC call to the module's server, sending the stored session cookie and keeping the
     * one the server sets.
     */
    Object call(final ForumModule module, String method, Object... params) throws Exception {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(module.url));
        config.setConnectionTimeout(10000);
        config.setReplyTimeout(20000);
        final XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        client.setTransportFactory(() -> new XmlRpcSunHttpTransport(client) {
            @Override
            protected void initHttpHeaders(XmlRpcRequest request) throws XmlRpcClientException {
                super.initHttpHeaders(request);
                String cookies = context.accountService.getUserCookies(module);
                if (cookies != null) {
                    setRequestHeader("Cookie", cookies);
                }
            }

            @Override
            protected InputStream getInputStream() throws XmlRpcException {
                InputStream in = super.getInputStream();
                String cookie = getURLConnection().getHeaderField("Set-Cookie");
                if (cookie != null) {
                    context.accountService.saveUserCookies(module, cookie.split(";")[0]);
                }
                return in;
            }
        });
        return client.execute(method, params);
    }
}
