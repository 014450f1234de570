// Stand-in for the VK API server (api.vk.com), which can't be reached here. The JVM that runs the
// app resolves api.vk.com to this machine and trusts this server's certificate (see pom.xml), so
// the real VK SDK talks to it as it would to VK. It holds one signed-in account in memory and does
// the real work of the methods that the app calls; any other method gets VK's error 3.
package stub.vk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The account's items stand in named lists of JSON objects, each with an "id", as VK answers them:
 * "followers", "friends" (with last_seen and, for such an account, deactivated), "requests"
 * (outgoing), "dialogs" ({message: {user_id}}, with chat_id too for a chat), "groups" (the communities the account is in),
 * "fave/photo", "fave/video", "fave/post" (with owner_id); per owner id, such as "wall1" or
 * "wall-5": "docs", "audio", "video", "wall", "albums", and "photos1/saved" for an album; per
 * community id: "members" (with deactivated) and "banned".
 */
public final class VkServer {

    /** The signed-in account's id. */
    public static final int USER_ID = 1;
    /** The communities that the account administers. */
    public static final Set<Integer> administered = new HashSet<>();
    /** Screen names that utils.resolveScreenName knows, with their community ids. */
    public static final Map<String, Integer> screenNames = new HashMap<>();

    /** The system albums' ids, which photos.get also takes as names. */
    private static final Map<String, String> SYSTEM_ALBUMS = Map.of("-6", "profile", "-7", "wall", "-15", "saved");

    private static final Map<String, List<JSONObject>> lists = new HashMap<>();
    private static final Set<String> tokens = new HashSet<>();
    private static HttpsServer server;

    private VkServer() {
    }

    /** Starts the server on 127.0.0.1:443 once per JVM, with the key in the JVM's trust store. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/method/", VkServer::handle);
        server.start();
    }

    /** Empties the account; tokens already issued stay valid. */
    public static synchronized void reset() {
        lists.clear();
        administered.clear();
        screenNames.clear();
    }

    /** A new access token for the account, as VK's sign-in issues it. */
    public static synchronized String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        return token;
    }

    /** The named list of the account, live. */
    public static synchronized List<JSONObject> list(String name) {
        return lists.computeIfAbsent(name, key -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** A JSON object from keys and values in turn. */
    public static JSONObject item(Object... keysAndValues) {
        JSONObject item = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                item.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return item;
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        parse(body.toString(StandardCharsets.UTF_8), params);
        String method = exchange.getRequestURI().getPath().substring("/method/".length());
        JSONObject answer;
        try {
            synchronized (VkServer.class) {
                if (!tokens.contains(params.get("access_token"))) {
                    throw new ApiError(5, "User authorization failed: invalid access_token");
                }
                answer = item("response", call(method, params));
            }
        } catch (ApiError e) {
            answer = error(e.code, e.getMessage(), method, params);
        } catch (JSONException | RuntimeException e) {
            answer = error(100, "One of the parameters specified was missing or invalid: " + e, method, params);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** VK's error object, which repeats the request's parameters but the token. */
    private static JSONObject error(int code, String message, String method, Map<String, String> params) {
        JSONArray requestParams = new JSONArray().put(item("key", "method", "value", method));
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("access_token")) {
                requestParams.put(item("key", param.getKey(), "value", param.getValue()));
            }
        }
        return item("error", item("error_code", code, "error_msg", message, "request_params", requestParams));
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static Object call(String method, Map<String, String> p) throws ApiError, JSONException {
        int owner = number(p, "owner_id", USER_ID);
        int group = number(p, "group_id", 0);
        switch (method) {
            case "users.get":
                return new JSONArray().put(item("id", USER_ID));
            case "users.getFollowers":
                return page(list("followers"), p, false);
            case "friends.get":
                return page(list("friends"), p, p.containsKey("fields"));
            case "friends.add":
                if (remove(list("followers"), "id", number(p, "user_id", 0), null, 0) == 0) {
                    throw new ApiError(177, "Cannot add this user to friends as user not found");
                }
                list("friends").add(item("id", number(p, "user_id", 0),
                        "last_seen", item("time", System.currentTimeMillis() / 1000)));
                return 2;
            case "friends.delete":
                int ended = remove(list("friends"), "id", number(p, "user_id", 0), null, 0);
                int withdrawn = remove(list("requests"), "id", number(p, "user_id", 0), null, 0);
                return item("success", 1, "friend_deleted", ended, "out_request_deleted", withdrawn);
            case "friends.getRequests":
                return page("1".equals(p.get("out")) ? list("requests") : new ArrayList<>(), p, false);
            case "messages.getDialogs":
                return page(list("dialogs"), p, true);
            case "messages.deleteDialog":
                // A dialog's peer is its user, or 2000000000 + chat_id for a chat.
                int peer = number(p, "peer_id", 0);
                for (Iterator<JSONObject> it = list("dialogs").iterator(); it.hasNext(); ) {
                    JSONObject message = it.next().getJSONObject("message");
                    if ((message.has("chat_id") ? 2000000000 + message.getInt("chat_id") : message.getInt("user_id")) == peer) {
                        it.remove();
                    }
                }
                return 1;
            case "docs.get":
                return page(list("docs" + owner), p, true);
            case "docs.delete":
                return delete(list("docs" + owner), owner, number(p, "doc_id", 0));
            case "fave.getPhotos":
                return page(list("fave/photo"), p, true);
            case "fave.getVideos":
                return page(list("fave/video"), p, true);
            case "fave.getPosts":
                return page(list("fave/post"), p, true);
            case "likes.delete":
                remove(list("fave/" + p.get("type")), "id", number(p, "item_id", 0), "owner_id", owner);
                return item("likes", 0);
            case "audio.get":
                return page(list("audio" + owner), p, true);
            case "audio.delete":
                return delete(list("audio" + owner), owner, number(p, "audio_id", 0));
            case "photos.getAlbums":
                List<JSONObject> albums = new ArrayList<>();
                if ("1".equals(p.get("need_system"))) {
                    for (String id : SYSTEM_ALBUMS.keySet()) {
                        albums.add(item("id", Integer.parseInt(id)));
                    }
                }
                albums.addAll(list("albums" + owner));
                return page(albums, p, true);
            case "photos.get":
                String albumId = SYSTEM_ALBUMS.getOrDefault(p.get("album_id"), p.get("album_id"));
                List<JSONObject> album = new ArrayList<>(list("photos" + owner + "/" + albumId));
                if ("1".equals(p.get("rev"))) {
                    Collections.reverse(album);
                }
                return page(album, p, true);
            case "photos.delete":
                mayChange(owner);
                for (String name : new ArrayList<>(lists.keySet())) {
                    if (name.startsWith("photos" + owner + "/")
                            && remove(list(name), "id", number(p, "photo_id", 0), null, 0) > 0) {
                        return 1;
                    }
                }
                throw new ApiError(15, "Access denied: no such photo");
            case "video.get":
                return page(list("video" + owner), p, true);
            case "video.delete":
                return delete(list("video" + owner), owner, number(p, "video_id", 0));
            case "wall.get":
                return page(list("wall" + owner), p, true);
            case "wall.delete":
                return delete(list("wall" + owner), owner, number(p, "post_id", 0));
            case "groups.getMembers":
                return page(list("members" + group), p, p.containsKey("fields"));
            case "groups.removeUser":
                return delete(list("members" + group), -group, number(p, "user_id", 0));
            case "groups.getBanned":
                mayChange(-group);
                return page(list("banned" + group), p, true);
            case "groups.unbanUser":
                return delete(list("banned" + group), -group, number(p, "user_id", 0));
            case "groups.get":
                return page(list("groups"), p, "1".equals(p.get("extended")));
            case "groups.leave":
                return delete(list("groups"), USER_ID, group);
            case "utils.resolveScreenName":
                Integer id = screenNames.get(p.get("screen_name"));
                return id == null ? new JSONArray() : item("type", "group", "object_id", id);
            default:
                throw new ApiError(3, "Unknown method passed");
        }
    }

    /** count items from offset, as ids or as whole objects. */
    private static JSONObject page(List<JSONObject> list, Map<String, String> p, boolean objects) throws JSONException {
        int count = number(p, "count", 1000);
        int offset = number(p, "offset", 0);
        JSONArray items = new JSONArray();
        synchronized (list) {
            for (int i = offset; i < list.size() && i < offset + count; i++) {
                items.put(objects ? list.get(i) : list.get(i).get("id"));
            }
            return item("count", list.size(), "items", items);
        }
    }

    /** Deletes the item with the given id from the owner's list: the owner must be the account's to change. */
    private static int delete(List<JSONObject> list, int owner, int id) throws ApiError, JSONException {
        mayChange(owner);
        if (remove(list, "id", id, null, 0) == 0) {
            throw new ApiError(15, "Access denied: no such item");
        }
        return 1;
    }

    private static void mayChange(int owner) throws ApiError {
        if (owner != USER_ID && !(owner < 0 && administered.contains(-owner))) {
            throw new ApiError(15, "Access denied");
        }
    }

    /** Removes the items whose key has the value (and, with a second key, that value too); returns how many. */
    private static int remove(List<JSONObject> list, String key, int value, String key2, int value2) throws JSONException {
        int removed = 0;
        synchronized (list) {
            for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                JSONObject item = it.next();
                if (item.getInt(key) == value && (key2 == null || item.getInt(key2) == value2)) {
                    it.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    private static int number(Map<String, String> p, String key, int otherwise) {
        String value = p.get(key);
        return value == null || value.isEmpty() || value.equals("0") ? otherwise : Integer.parseInt(value);
    }

    private static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
