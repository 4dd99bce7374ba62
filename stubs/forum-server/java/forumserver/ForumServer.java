// Stand-in for the forum server, for tests and the start command.
// Answers the app's XML-RPC calls over HTTP, with data from a JSON file.
package forumserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.*;
import java.util.function.Predicate;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcStreamServer;
import org.json.*;

public final class ForumServer {
    private static final String COOKIE = "forum_session";
    private static final List<String> STATS =
            List.of("threads", "posts", "members", "active_members", "online", "guests");

    record User(String id, String name, String password, String avatar) {}

    record Conv(String id, String title, String author, List<String> participants, Instant time, int messages) {}

    private final JSONObject forum;
    private final List<User> users = new ArrayList<>();
    private final List<Conv> convs = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>(); // token -> user id, null = guest
    private final ThreadLocal<String> session = new ThreadLocal<>(); // token of the request being served
    private final SecureRandom random = new SecureRandom();
    private final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {};
    private HttpServer http;

    private ForumServer(File dataFile) throws IOException {
        try {
            JSONObject data = new JSONObject(Files.readString(dataFile.toPath()));
            forum = data.has("forum") ? data.getJSONObject("forum") : new JSONObject();
            JSONArray us = data.optJSONArray("users");
            for (int i = 0; us != null && i < us.length(); i++) {
                JSONObject u = us.getJSONObject(i);
                users.add(new User(u.getString("id"), u.getString("name"),
                        u.optString("password"), u.optString("avatar")));
            }
            JSONArray cs = data.optJSONArray("conversations");
            for (int i = 0; cs != null && i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                JSONArray ps = c.getJSONArray("participants");
                List<String> parts = new ArrayList<>();
                for (int j = 0; j < ps.length(); j++) parts.add(ps.getString(j));
                convs.add(new Conv(c.getString("id"), c.optString("title"), c.getString("author"), parts,
                        Instant.parse(c.getString("time")), c.optInt("messages", 1)));
            }
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile, e);
        }
        rpc.setHandlerMapping(name -> request -> call(name, request));
    }

    public static ForumServer start(File dataFile, int port) throws IOException {
        ForumServer s = new ForumServer(dataFile);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ForumServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("Forum stand-in on http://127.0.0.1:" + s.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String token = null;
            for (String c : String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of())).split(";")) {
                if (c.trim().startsWith(COOKIE + "=")) token = c.trim().substring(COOKIE.length() + 1);
            }
            synchronized (this) {
                if (token == null || !sessions.containsKey(token)) {
                    token = new BigInteger(130, random).toString(32);
                    sessions.put(token, null);
                    ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
                }
            }
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            session.set(token);
            try {
                rpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
                    public InputStream newInputStream() { return in; }
                    public OutputStream newOutputStream() { return out; }
                    public void close() {}
                });
            } catch (XmlRpcException e) { // faults are written as responses; this is an I/O failure
                throw new IOException(e);
            }
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            ex.sendResponseHeaders(200, out.size());
            out.writeTo(ex.getResponseBody());
        } finally {
            ex.close();
        }
    }

    private synchronized Object call(String method, XmlRpcRequest req) throws XmlRpcException {
        String token = session.get();
        String uid = sessions.get(token);
        User me = find(u -> u.id.equals(uid));
        switch (method) {
            case "login": {
                User u = find(x -> x.name.equals(str(req, 0)));
                if (u == null || !u.password.equals(str(req, 1))) {
                    return result(false, "Incorrect user name or password.", "user_id", "");
                }
                sessions.put(token, u.id);
                return result(true, "", "user_id", u.id);
            }
            case "get_user_id":
                return me == null ? "" : me.id;
            case "check_session":
                return me != null;
            case "get_config": {
                Map<String, Object> m = new HashMap<>();
                for (String k : List.of("sign_up", "messages", "conversations", "people", "statistics", "guest_access")) {
                    m.put(k, forum.optBoolean(k));
                }
                return m;
            }
            case "get_account":
                return me == null ? map("signed_in", false)
                        : map("signed_in", true, "user_id", me.id, "username", bytes(me.name), "icon_url", me.avatar);
            case "get_conversations":
                return me == null ? result(false, "Please sign in.") : conversations(me, num(req, 0, 0), num(req, 1, 20));
            case "new_conversation": {
                User to = find(x -> x.name.equals(str(req, 0)));
                if (me == null) return result(false, "Please sign in.");
                if (to == null) return result(false, "Unknown recipient.");
                if (str(req, 1).trim().isEmpty()) return result(false, "A title is required.");
                Set<String> ids = new HashSet<>(convs.stream().map(Conv::id).toList());
                int n = convs.size() + 1;
                while (ids.contains("c" + n)) n++;
                List<String> parts = me.id.equals(to.id) ? List.of(me.id) : List.of(me.id, to.id);
                convs.add(new Conv("c" + n, str(req, 1), me.id, parts, Instant.now(), 1));
                return result(true, "", "conversation_id", "c" + n);
            }
            case "get_statistics":
                return statistics();
            default:
                throw new XmlRpcNoSuchHandlerException("No such method: " + method);
        }
    }

    private Map<String, Object> conversations(User me, int page, int size) {
        List<Conv> mine = new ArrayList<>();
        for (int i = convs.size() - 1; i >= 0; i--) {
            if (convs.get(i).participants.contains(me.id)) mine.add(convs.get(i));
        }
        mine.sort(Comparator.comparing(Conv::time).reversed()); // stable: ties stay newest-added first
        size = size > 0 ? size : 20;
        int from = Math.min(Math.max(page, 0) * size, mine.size());
        List<Object> list = new ArrayList<>();
        for (Conv c : mine.subList(from, Math.min(from + size, mine.size()))) {
            Map<String, Object> parts = new HashMap<>();
            for (String p : c.participants) {
                User u = Objects.requireNonNullElse(find(x -> x.id.equals(p)), new User(p, p, "", ""));
                parts.put(p, map("username", bytes(u.name), "icon_url", u.avatar));
            }
            list.add(map("id", c.id, "title", c.title, "author", c.author,
                    "timestamp", Date.from(c.time), "participants", parts));
        }
        return result(true, "", "total", mine.size(), "conversations", list.toArray());
    }

    private Map<String, Object> statistics() {
        JSONArray fields = forum.optJSONArray("statistics_fields");
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < (fields == null ? STATS.size() : fields.length()); i++) {
            String f = fields == null ? STATS.get(i) : fields.optString(i);
            long v = switch (f) {
                case "threads" -> convs.size();
                case "posts" -> convs.stream().mapToInt(Conv::messages).sum();
                case "members" -> users.size();
                case "active_members" -> users.stream().filter(u -> convs.stream().anyMatch(c -> c.author.equals(u.id))).count();
                case "online" -> sessions.values().stream().filter(Objects::nonNull).distinct().count();
                case "guests" -> sessions.values().stream().filter(Objects::isNull).count();
                default -> -1; // not a known statistic
            };
            if (v >= 0) m.put(f, (int) v);
        }
        return m;
    }

    private User find(Predicate<User> p) {
        return users.stream().filter(p).findFirst().orElse(null);
    }

    private static Map<String, Object> result(boolean ok, String text, Object... more) {
        Map<String, Object> m = map(more);
        m.put("result", ok);
        m.put("result_text", text);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(UTF_8);
    }

    /** String parameter; base64 (byte[]) is taken as UTF-8, a missing one as "". */
    private static String str(XmlRpcRequest req, int i) {
        Object o = i < req.getParameterCount() ? req.getParameter(i) : null;
        return o instanceof byte[] ? new String((byte[]) o, UTF_8) : o == null ? "" : o.toString();
    }

    private static int num(XmlRpcRequest req, int i, int def) {
        return i < req.getParameterCount() ? Integer.parseInt(str(req, i).trim()) : def;
    }
}
