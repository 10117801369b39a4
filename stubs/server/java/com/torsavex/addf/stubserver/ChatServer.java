// Stand-in for the video chat match server (the remote config's video_chat_ip): a WebSocket host that pairs
// waiting users and sends them accept, skip and request_username messages.
package com.torsavex.addf.stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the video-chat match host: each socket gets connect_success with a client id, which the
 * user binds over HTTP (V1); V2 queues the user and pairs two compatible waiting users (matched), V3 from
 * both sends accept with the room, V4/V2 again/close/socket loss send skip to the partner, V6 sends
 * request_username. A user still waiting ROBOT_WAIT ms after V2 (no live user came) is matched with a
 * prerecorded partner (a seed user with a video_url), for whom the server accepts at once: the room carries
 * the same video_url. State is guarded by the Api lock.
 */
final class ChatServer extends WebSocketServer {

    final CountDownLatch started = new CountDownLatch(1);
    Api api;
    private int nextClient;
    private final Map<WebSocket, String> clients = new HashMap<>();
    private final Map<String, WebSocket> sockets = new HashMap<>();
    private final Map<String, Integer> owners = new HashMap<>();
    private final Map<Integer, String> bound = new HashMap<>();
    /** Waiting users and the partner gender each wants (0 any). */
    private final Map<Integer, Integer> waiting = new LinkedHashMap<>();
    private final Map<Integer, Integer> partners = new HashMap<>();
    private final Set<Integer> accepted = new HashSet<>();
    private final Set<String> requests = new HashSet<>();
    final List<int[]> matches = new ArrayList<>();
    /** Prerecorded partners, who never wait, and the V2 request each waiting user made last. */
    final List<JSONObject> robots = new ArrayList<>();
    private static final long ROBOT_WAIT = 10000;
    private final Map<Integer, Integer> tickets = new HashMap<>();
    private int nextRequest;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    ChatServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void stop(int timeout, String message) throws InterruptedException {
        clock.shutdownNow();
        super.stop(timeout, message);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (api) {
            String id = String.valueOf(++nextClient);
            clients.put(conn, id);
            sockets.put(id, conn);
            conn.send("{\"type\":\"connect_success\",\"client_id\":\"" + id + "\"}");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (api) {
            String id = clients.remove(conn);
            if (id != null) sockets.remove(id);
            unbind(id);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    JSONObject bind(int uid, String client) throws Exception {
        if (!sockets.containsKey(client)) return Api.reply(1, "Unknown client id", null);
        if (!client.equals(bound.get(uid))) unbind(bound.get(uid));
        owners.put(client, uid);
        bound.put(uid, client);
        return Api.ok(null);
    }

    JSONObject match(JSONObject me, int gender) throws Exception {
        int uid = me.getInt("id");
        if (socket(uid) == null) return Api.reply(2003, "Please reconnect", null);
        if (gender != 0 && me.getInt("coins") < priceOf(gender)) return Api.reply(1, "Not enough coins", null);
        leave(uid);
        for (Map.Entry<Integer, Integer> w : waiting.entrySet()) {
            JSONObject other = api.users.get(w.getKey());
            if (other != null && socket(w.getKey()) != null && fits(gender, other) && fits(w.getValue(), me)) {
                waiting.remove(w.getKey());
                partners.put(uid, w.getKey());
                partners.put(w.getKey(), uid);
                matches.add(new int[]{uid, w.getKey()});
                matches.add(new int[]{w.getKey(), uid});
                send(uid, new JSONObject().put("type", "matched").put("user", api.view(other, me, 5)).put("video_url", ""));
                send(w.getKey(), new JSONObject().put("type", "matched").put("user", api.view(me, other, 5)).put("video_url", ""));
                return Api.ok(null);
            }
        }
        waiting.put(uid, gender);
        final int request = ++nextRequest;
        tickets.put(uid, request);
        clock.schedule(() -> {
            synchronized (api) {
                if (waiting.containsKey(uid) && tickets.get(uid) == request) matchRobot(uid, gender);
            }
            return null;
        }, ROBOT_WAIT, TimeUnit.MILLISECONDS);
        return Api.ok(null);
    }

    private void matchRobot(int uid, int gender) throws Exception {
        for (JSONObject r : robots)
            if (fits(gender, r)) {
                waiting.remove(uid);
                partners.put(uid, r.getInt("id"));
                send(uid, new JSONObject().put("type", "matched").put("user", api.view(r, api.users.get(uid), 5))
                        .put("video_url", r.getString("video_url")));
                return;
            }
    }

    JSONObject accept(int uid, int target) throws Exception {
        if (!Integer.valueOf(target).equals(partners.get(uid))) return Api.reply(1, "This match is over", null);
        String video = "";
        for (JSONObject r : robots) if (r.getInt("id") == target) video = r.getString("video_url");
        if (accepted.add(uid) && (accepted.contains(target) || !video.isEmpty())) {
            String channel = "room_" + Math.min(uid, target) + "_" + Math.max(uid, target);
            for (int[] a : new int[][]{{uid, target}, {target, uid}})
                send(a[0], new JSONObject().put("type", "accept").put("from_uid", a[1]).put("channel", channel)
                        .put("channel_key", "").put("password", "").put("recording_key", "").put("video_url", video)
                        .put("has_report", true).put("has_sad_evaluate", true));
        }
        return Api.ok(null);
    }

    JSONObject skip(int uid, int target) throws Exception {
        if (Integer.valueOf(target).equals(partners.get(uid))) leave(uid);
        return Api.ok(null);
    }

    JSONObject close(int uid, String client) throws Exception {
        if (Integer.valueOf(uid).equals(owners.get(client))) {
            WebSocket ws = sockets.get(client);
            unbind(client);
            // Closed off the store lock: the socket holds its own lock while its close callback waits for this one.
            if (ws != null) new Thread(() -> ws.close(1000)).start();
        }
        return Api.ok(null);
    }

    JSONObject requestUsername(int uid, int target) throws Exception {
        if (socket(target) == null) return Api.reply(1, "This user is offline", null);
        requests.add(target + ":" + uid);
        send(target, new JSONObject().put("type", "request_username").put("from_uid", String.valueOf(uid)));
        return Api.ok(null);
    }

    /** Whether other asked uid for a username. */
    boolean requested(int uid, int other) {
        return requests.contains(uid + ":" + other);
    }

    List<JSONObject> history(int uid) {
        return api.related(matches, 0, uid);
    }

    /** Ends the user's waiting or pairing; the partner is told to skip. */
    void leave(int uid) throws Exception {
        waiting.remove(uid);
        accepted.remove(uid);
        Integer other = partners.remove(uid);
        if (other != null) {
            partners.remove(other);
            accepted.remove(other);
            send(other, new JSONObject().put("type", "skip"));
        }
    }

    private void unbind(String client) {
        Integer uid = owners.remove(client);
        if (uid == null || !client.equals(bound.get(uid))) return;
        bound.remove(uid);
        try {
            leave(uid);
        } catch (Exception ignored) {
        }
    }

    private int priceOf(int gender) {
        return api.config.optInt(gender == 2 ? "video_chat_female_price" : "video_chat_male_price");
    }

    private static boolean fits(int wanted, JSONObject u) {
        return wanted == 0 || u.optInt("gender") == wanted;
    }

    private WebSocket socket(int uid) {
        WebSocket ws = sockets.get(bound.get(uid));
        return ws != null && ws.isOpen() ? ws : null;
    }

    private void send(int uid, JSONObject message) {
        WebSocket ws = socket(uid);
        if (ws != null) ws.send(message.toString());
    }
}
