// Stand-in for the RPC account and cloud bookmark server (AccountService, SyncService): a plain
// HTTP handler for StandInServer.addHost(HOST, ...) keeping users, sessions and each user's
// bookmarks in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Calls are POST /domain/Service/cmd with a JSON array of arguments; the answer is the JSON of the
 * result. Sync calls need the X-Rpc-User / X-Rpc-Session headers of a login (else 401).
 */
public class RpcServer implements HttpHandler {
    /** The rpc_host that stubs/config gives, for StandInServer.addHost. */
    public static final String HOST = "rpc-host.example";

    static class User {
        long id;
        String email;
        transient String password;
    }

    static class Bookmark {
        long id;
        String url;
        String title;
        String path;
        String crate_time;
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Long, Map<Long, Bookmark>> bookmarks = new HashMap<>();
    private long nextId = 1;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        JsonArray args = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonArray();
        Object result;
        synchronized (this) {
            String cmd = parts.length == 4 ? parts[2] + "/" + parts[3] : "";
            if (cmd.equals("AccountService/loginOrRegister")) {
                result = login(args.get(0).getAsString(), args.get(1).getAsString());
            } else if (cmd.startsWith("SyncService/")) {
                User user = sessions.get(exchange.getRequestHeaders().getFirst("X-Rpc-Session"));
                if (user == null || !String.valueOf(user.id).equals(exchange.getRequestHeaders().getFirst("X-Rpc-User"))) {
                    send(exchange, 401, "session expired");
                    return;
                }
                result = sync(parts[3], args, bookmarks.computeIfAbsent(user.id, k -> new LinkedHashMap<>()));
            } else {
                result = null;
            }
        }
        if (result == null) {
            send(exchange, 404, "no such bookmark or command");
        } else {
            send(exchange, 200, gson.toJson(result));
        }
    }

    /** A new email registers; a known one must give its password (result code 1 otherwise). */
    private JsonObject login(String email, String password) {
        JsonObject result = new JsonObject();
        User user = users.get(email);
        if (user == null) {
            user = new User();
            user.id = nextId++;
            user.email = email;
            user.password = password;
            users.put(email, user);
        } else if (!user.password.equals(password)) {
            result.addProperty("resultCode", 1);
            result.addProperty("resultTips", "wrong password");
            return result;
        }
        String sessionKey = UUID.randomUUID().toString();
        sessions.put(sessionKey, user);
        result.addProperty("resultCode", 0);
        result.addProperty("sessionKey", sessionKey);
        result.add("userInfo", gson.toJsonTree(user));
        return result;
    }

    private Object sync(String cmd, JsonArray args, Map<Long, Bookmark> store) {
        switch (cmd) {
            case "fetchBookmarks":
                return store.values();
            case "addBookmark": {
                String url = string(args.get(0));
                for (Bookmark bookmark : store.values()) {
                    if (bookmark.url.equals(url)) {
                        if (!args.get(1).isJsonNull()) {
                            bookmark.title = string(args.get(1));
                        }
                        return bookmark;
                    }
                }
                Bookmark bookmark = new Bookmark();
                bookmark.id = nextId++;
                bookmark.url = url;
                bookmark.title = string(args.get(1));
                bookmark.path = string(args.get(2));
                bookmark.crate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                store.put(bookmark.id, bookmark);
                return bookmark;
            }
            case "updateBookmark": {
                Bookmark bookmark = gson.fromJson(args.get(0), Bookmark.class);
                if (!store.containsKey(bookmark.id)) {
                    return null;
                }
                store.put(bookmark.id, bookmark);
                return bookmark;
            }
            case "deleteBookmark":
                store.remove(args.get(0).getAsLong());
                return 0;
            case "deleteBookmarks":
                for (JsonElement id : args.get(0).getAsJsonArray()) {
                    store.remove(id.getAsLong());
                }
                return 0;
            case "deletePath":
                for (Iterator<Bookmark> it = store.values().iterator(); it.hasNext(); ) {
                    if (equal(it.next().path, string(args.get(0)))) {
                        it.remove();
                    }
                }
                return 0;
            case "moveBookmarks": {
                List<Bookmark> moved = new ArrayList<>();
                for (JsonElement id : args.get(1).getAsJsonArray()) {
                    Bookmark bookmark = store.get(id.getAsLong());
                    if (bookmark != null) {
                        bookmark.path = string(args.get(0));
                        moved.add(bookmark);
                    }
                }
                return moved;
            }
            case "renamePath": {
                List<Bookmark> moved = new ArrayList<>();
                for (Bookmark bookmark : store.values()) {
                    if (equal(bookmark.path, string(args.get(0)))) {
                        bookmark.path = string(args.get(1));
                        moved.add(bookmark);
                    }
                }
                return moved;
            }
            default:
                return null;
        }
    }

    private static String string(JsonElement element) {
        return element.isJsonNull() ? null : element.getAsString();
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        StandInServer.send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }
}
