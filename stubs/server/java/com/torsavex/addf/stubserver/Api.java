// Stand-in for the app's API server behind /v1/entry: every endpoint the app calls, over an in-memory store
// seeded from seed.json.
package com.torsavex.addf.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Endpoints of the stand-in API server (inner verb + path) over an in-memory store seeded from seed.json. */
final class Api {

    private static final String[] NETS = {"snapchat", "instagram", "kik"};
    private static final String[] PUBLIC = {"id", "name", "age", "gender", "bio", "photos", "snapchat_username",
            "instagram_username", "kik_username", "interested_in", "show_to_gender", "show_to_age_min",
            "show_to_age_max", "is_vip", "city_id", "lat", "lng", "fame_day"};
    private static final int PAGE = 20;

    private final JSONObject seed;
    final JSONObject config;
    private final ChatServer chat;
    final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>(), counts = new HashMap<>(), tagIds = new LinkedHashMap<>();
    private final List<int[]> likes = new ArrayList<>(), views = new ArrayList<>();
    /** Things that happen once: unlocks, orders, purchases, daily sign-ins, rewards. */
    private final Set<String> once = new HashSet<>();
    /** Reports, evaluations, photo reports, advertising ids, push tokens, password resets. */
    private final List<JSONObject> records = new ArrayList<>();
    private int nextId;

    private final String base;

    Api(String base, String chatUrl, ChatServer chat) throws Exception {
        this.base = base;
        this.chat = chat;
        Scanner s = new Scanner(Api.class.getResourceAsStream("/seed.json"), "UTF-8").useDelimiter("\\A");
        seed = new JSONObject(s.next().replace("{base}", base).replace("{chat}", chatUrl));
        config = seed.getJSONObject("config");
        JSONArray us = seed.getJSONArray("users"), tags = seed.getJSONArray("tags");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            u.put("last_active", now() - u.optLong("active")).put("boost_until", now() + u.optLong("boost_hours") * 3600);
            if (!u.has("connects")) u.put("connects", new JSONObject());
            int city = u.optInt("city_id");
            edit(u.put("city_id", 0), new JSONObject().put("city_id", city), null);
            if (u.has("video_url")) chat.robots.add(u);
            else add(u);
        }
        for (int i = 0; i < tags.length(); i++) tagId(tags.getString(i));
        pairs(seed.getJSONArray("likes"), likes);
        pairs(seed.getJSONArray("views"), views);
        pairs(seed.getJSONArray("matches"), chat.matches);
        for (int d = 0; d >= -1; d--) {
            JSONObject b = seed.getJSONObject(d == 0 ? "boosts_today" : "boosts_yesterday");
            for (Iterator<String> it = b.keys(); it.hasNext(); ) {
                String k = it.next();
                counts.put("boost:" + day(d) + ":" + k, b.getInt(k));
            }
        }
    }

    static JSONObject reply(int code, String message, Object data) throws Exception {
        JSONObject r = new JSONObject().put("code", code).put("message", message);
        return data == null ? r : r.put("data", data);
    }

    static JSONObject ok(Object data) throws Exception {
        return reply(0, "", data);
    }

    synchronized JSONObject handle(String verb, String path, String token, JSONObject p, JSONObject arrays) throws Exception {
        Matcher m = Pattern.compile("/(\\d+)(/|$)").matcher(path);
        int id = m.find() ? Integer.parseInt(m.group(1)) : 0;
        String key = verb + " " + path.replaceAll("/\\d+(?=/|$)", "/#");
        Integer uid = tokens.get(token);
        if (!token.isEmpty() && uid == null) return reply(1001, "Token expired", null);
        JSONObject me = uid == null ? null : users.get(uid), u = users.get(id);
        switch (key) {
            case "POST /v1/account/login":
                for (JSONObject x : users.values())
                    if (!x.optString("email").isEmpty() && x.optString("email").equalsIgnoreCase(p.optString("email").trim()))
                        return x.optString("password").equals(p.optString("password")) ? login(x) : reply(1, "Wrong password", null);
                return reply(1, "No account with this email", null);
            case "POST /v1/account/connect-login":
                if (p.optString("o_token").isEmpty() || p.optString("o_uid").isEmpty()) return reply(1, "Invalid social account", null);
                u = connected(p.optString("type"), p.optString("o_uid"));
                if (me != null && u != me) {
                    if (u != null) return reply(1, "This account is already connected to another user", null);
                    me.getJSONObject("connects").put(p.optString("type"), p.optString("o_uid"));
                    return ok(view(me, me, 0));
                }
                return u == null ? reply(1030, "Account not registered", null) : login(u);
            case "POST /v1/account/connect-register": {
                String type = p.optString("type"), ouid = p.optString("o_uid");
                if (p.optString("o_token").isEmpty() || ouid.isEmpty()) return reply(1, "Invalid social account", null);
                if (connected(type, ouid) != null) return reply(1, "Account already registered", null);
                if (p.optInt("gender") < 1 || p.optInt("gender") > 2) return reply(1, "Choose your gender", null);
                u = new JSONObject().put("id", nextId + 1).put("coins", seed.optInt("register_coins")).put("is_vip", false)
                        .put("photos", new JSONArray()).put("tags", new JSONArray()).put("connects", new JSONObject())
                        .put("last_active", now()).put("boost_until", 0);
                String err = edit(u, p, arrays);
                if (err != null) return reply(1, err, null);
                if (type.equals("2") || type.equals("3")) u.getJSONObject("connects").put(type, ouid);
                add(u);
                return login(u);
            }
            case "POST /v1/account/validate-sns":
                for (String n : NETS) {
                    String v = p.optString(n + "_username");
                    if (v.isEmpty()) continue;
                    if (!v.matches("[A-Za-z0-9._-]{2,30}")) return reply(1, "Invalid " + n + " username", null);
                    for (JSONObject x : users.values())
                        if (x != me && x.optString(n + "_username").equalsIgnoreCase(v)) return reply(1, "This " + n + " username is already taken", null);
                }
                return ok(null);
            case "POST /v1/account/reset-password":
                for (JSONObject x : users.values())
                    if (!p.optString("email").isEmpty() && x.optString("email").equalsIgnoreCase(p.optString("email").trim())) {
                        record("reset", x.getInt("id"), p);
                        return ok(null);
                    }
                return reply(1, "No account with this email", null);
            case "POST /v1/account/logout":
                tokens.remove(token);
                return ok(null);
            case "POST /v1/users/aws-sns":
                if (p.optString("token").isEmpty()) return reply(1, "Missing token", null);
                record("push", uid, p);
                return ok(null);
            case "GET /v1/users/#":
                if (u == null) return reply(1, "User not found", null);
                if (me != null && me != u) views.add(new int[]{uid, id});
                return ok(view(u, me, 1));
            case "GET /v1/users": {
                List<JSONObject> l = list(me, p, false);
                if (p.optInt("has_boost") == 1) l.sort((a, b) -> Long.compare(boosted(b), boosted(a)));
                return ok(page(l, me, p, 0));
            }
            case "GET /v1/users/popular":
            case "GET /v1/users/search/popular":
                return ok(page(list(me, p, true), me, p, 1));
            case "GET /v1/users/search/all":
                return ok(page(list(me, p, false), me, p, 1));
            case "GET /v1/users/search":
                return ok(new JSONObject().put("all", page(list(me, p, false), me, p, 1))
                        .put("popular", p.has("last") ? new JSONArray() : page(list(me, p, true), me, new JSONObject(), 1)));
            case "GET /v1/users/nearby":
                return ok(nearby(me, p));
            case "GET /v1/users/search/hot":
                return ok(hot(me, p.optInt("sort")));
            case "GET /v1/users/rank": {
                String d = day("yesterday".equals(p.optString("day")) ? -1 : 0);
                List<Integer> r = ranked(d);
                JSONArray a = new JSONArray();
                for (int i = p.optInt("last"); i < r.size() && a.length() < p.optInt("count", PAGE); i++)
                    a.put(rank(view(users.get(r.get(i)), me, 0), d).put("last", String.valueOf(i + 1)));
                return ok(new JSONObject().put("users", a).put("me", me == null ? new JSONObject() : rank(view(me, me, 0), d)));
            }
            case "GET /v1/users/rank/fame":
                return ok(page(famous(), me, p, 0));
            case "GET /v1/users/rank/top": {
                List<Integer> r = ranked(day(-1));
                if (!r.isEmpty()) users.get(r.get(0)).put("fame_day", day(-1));
                List<JSONObject> f = famous();
                return ok(f.isEmpty() ? null : rank(view(f.get(0), me, 0), day(-1)));
            }
            case "GET /v1/zhipei/coins":
                return ok(seed.getJSONObject("coins"));
            case "GET /v1/zhipei/juquan":
                return ok(config);
            case "GET /v1/activities/notices":
                return ok(seed.getJSONObject("notice"));
            case "GET /v1/tags/recommended": {
                JSONArray a = new JSONArray(), t = seed.getJSONArray("tags");
                for (int i = 0; i < t.length(); i++) a.put(new JSONObject().put("id", tagId(t.getString(i))).put("name", t.getString(i)));
                return ok(a);
            }
            case "GET /v1/cities/search": {
                JSONArray a = new JSONArray(), c = seed.getJSONArray("cities");
                String q = p.optString("query").trim().toLowerCase(Locale.ROOT);
                for (int i = 0; i < c.length(); i++)
                    if (c.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT).contains(q))
                        a.put(new JSONObject().put("id", c.getJSONObject(i).getInt("id")).put("name", c.getJSONObject(i).getString("name")));
                return ok(a);
            }
            case "GET /v1/cities/locate": {
                JSONObject best = null;
                JSONArray c = seed.getJSONArray("cities");
                for (int i = 0; i < c.length(); i++)
                    if (best == null || metres(p, c.getJSONObject(i)) < metres(p, best)) best = c.getJSONObject(i);
                return ok(new JSONObject().put("id", best.getInt("id")).put("city", best.getString("name")));
            }
        }
        if (me == null) return reply(1001, "Please log in", null);
        switch (key) {
            case "GET /v1/users/me":
                return ok("coins".equals(p.optString("fields")) ? new JSONObject().put("coins", me.getInt("coins")) : view(me, me, 0));
            case "POST /v1/users/me": {
                String err = edit(me, p, arrays);
                return err != null ? reply(1, err, null) : ok(view(me, me, 0));
            }
            case "DELETE /v1/users/me":
                chat.leave(uid);
                users.remove(uid);
                tokens.values().removeIf(uid::equals);
                likes.removeIf(l -> l[0] == uid || l[1] == uid);
                views.removeIf(l -> l[0] == uid || l[1] == uid);
                return ok(null);
            case "POST /v1/users/me/idfas":
                if (p.optString("idfa").isEmpty()) return reply(1, "Missing idfa", null);
                record("idfa", uid, p);
                return ok(null);
            case "POST /v1/users/me/connects": {
                String type = p.optString("type"), ouid = p.optString("o_uid");
                if (!type.equals("2") && !type.equals("3") || ouid.isEmpty() || p.optString("o_token").isEmpty())
                    return reply(1, "Invalid social account", null);
                JSONObject other = connected(type, ouid);
                if (other != null && other != me) return reply(1, "This account is already connected to another user", null);
                me.getJSONObject("connects").put(type, ouid);
                return ok(view(me, me, 0));
            }
            case "GET /v1/users/me/liked":
                return ok(page(related(likes, 1, uid), me, p, 2));
            case "GET /v1/users/me/likes":
                return ok(page(related(likes, 0, uid), me, p, 0));
            case "GET /v1/users/me/viewed":
                return ok(page(related(views, 1, uid), me, p, 3));
            case "GET /v1/users/rank/me":
                return ok(view(me, me, 0));
            case "GET /v1/users/me/rank": {
                JSONObject v = view(me, me, 0), r = new JSONObject();
                for (String k : new String[]{"boost_rank", "daily_boost_count", "boost_time", "boost_count"}) r.put(k, v.get(k));
                return ok(r);
            }
            case "PUT /v1/users/me/rank":
                if (!once.add("improve:" + day(0) + ":" + uid)) return reply(1, "Rank already improved today", null);
                counts.merge("boost:" + day(0) + ":" + uid, seed.optInt("rank_bonus"), Integer::sum);
                return ok(view(me, me, 0));
            case "POST /v1/users/#/likes":
            case "DELETE /v1/users/#/likes":
                if (u == null) return reply(1, "User not found", null);
                if (u == me) return reply(1, "You can't like yourself", null);
                likes.removeIf(l -> l[0] == uid && l[1] == id);
                if (verb.equals("POST")) likes.add(new int[]{uid, id});
                return ok(new JSONObject().put("liked_count", related(likes, 1, id).size()));
            case "PUT /v1/users/me/unlocking/#": {
                int type = p.optInt("type");
                String price = type == 1 ? "unlock_coins_popular" : type == 2 ? "unlock_coins_like"
                        : type == 3 ? "unlock_coins_view" : type == 5 ? "unlock_coins_match" : null;
                if (u == null) return reply(1, "User not found", null);
                if (price == null) return reply(1, "Unknown unlock type", null);
                if (once.contains("unlock:" + uid + ":" + id)) return ok(new JSONObject().put("coins", me.getInt("coins")));
                if (p.has("sign")) {
                    if (!p.getString("sign").equals(signature(uid + ":" + id + ":" + type))) return reply(1, "Invalid signature", null);
                } else if (!spend(me, config.optInt(price))) return reply(1, "Not enough coins", null);
                once.add("unlock:" + uid + ":" + id);
                return ok(new JSONObject().put("coins", me.getInt("coins")));
            }
            case "POST /v1/users/me/reports":
                if (!users.containsKey(p.optInt("uid"))) return reply(1, "User not found", null);
                if (p.optInt("type") != 1 && p.optInt("type") != 2 || p.optInt("reason") < 1) return reply(1, "Invalid report", null);
                record("report", uid, p);
                return ok(null);
            case "GET /v1/order/has-bought":
                return ok(new JSONObject().put("is_vip", me.optBoolean("is_vip"))
                        .put("has_bought", once.contains("bought:" + uid + ":" + p.optString("product_id"))));
            case "POST /v1/android-orders": {
                String pid = p.optString("product_id"), order = p.optString("order_id");
                JSONObject product = null;
                boolean vip = seed.getJSONArray("vip_products").toString().contains("\"" + pid + "\""), limited = false;
                for (String k : new String[]{"iap_coins", "vip_limit"}) {
                    JSONArray a = seed.getJSONObject("coins").getJSONArray(k);
                    for (int i = 0; i < a.length(); i++)
                        if (a.getJSONObject(i).getString("product_id").equals(pid)) {
                            product = a.getJSONObject(i);
                            limited = k.equals("vip_limit");
                        }
                }
                if (product == null && !vip) return reply(1, "Unknown product", null);
                if (order.isEmpty()) return reply(1, "Missing purchase token", null);
                if (once.contains("order:" + order)) return reply(2001, "Order already processed", null);
                if (limited && !me.optBoolean("is_vip")) return reply(1, "This pack is for VIP members", null);
                if (limited && once.contains("bought:" + uid + ":" + pid)) return reply(1, "You already bought this pack", null);
                once.add("order:" + order);
                once.add("bought:" + uid + ":" + pid);
                if (product != null) me.put("coins", me.getInt("coins") + product.optInt("coins"));
                if (vip) me.put("is_vip", true);
                record("order", uid, p);
                return ok(new JSONObject().put("coins", me.getInt("coins")));
            }
            case "POST /v1/users/me/boost/create": {
                int n = p.optInt("count"), price = -1;
                if (n < 1) return reply(1, "Invalid count", null);
                JSONArray packs = config.getJSONArray("boost_config");
                for (int i = 0; i < packs.length(); i++)
                    if (packs.getJSONObject(i).getInt("boost_count") == n) price = packs.getJSONObject(i).getInt("price");
                if (price < 0) price = n * packs.getJSONObject(0).getInt("price") / packs.getJSONObject(0).getInt("boost_count");
                if (!spend(me, price)) return reply(1051, "You need " + price + " coins to boost", null);
                me.put("boost_until", Math.max(now(), me.optLong("boost_until")) + n * 3600L);
                counts.merge("boost:" + day(0) + ":" + uid, n, Integer::sum);
                return ok(new JSONObject().put("boost_time", me.getLong("boost_until") - now()).put("coins", me.getInt("coins")));
            }
            case "GET /v1/tasks": {
                JSONArray a = new JSONArray();
                for (String t : p.optString("task_ids").trim().split("\\s+")) {
                    if (!t.matches("\\d+")) continue;
                    String f = t.equals("11") ? "photos" : t.equals("12") ? "name" : t.equals("13") ? "bio" : t.equals("14") ? "tags" : null;
                    Object v = f == null ? null : me.opt(f);
                    boolean done = v instanceof JSONArray ? ((JSONArray) v).length() > 0 : v != null && !v.toString().isEmpty();
                    a.put(new JSONObject().put("id", Integer.parseInt(t)).put("complete", done));
                }
                return ok(a);
            }
            case "POST /v1/tasks/records":
                if (p.optInt("task_id") != 31) return reply(1, "Unknown task", null);
                if (!once.add("task:31:" + uid)) return reply(1, "Reward already claimed", null);
                me.put("coins", me.getInt("coins") + config.optInt("task_coins_rate"));
                return ok(new JSONObject().put("coins", me.getInt("coins")));
            case "GET /v1/tasks/sign-ins":
                return ok(new JSONObject().put("is_sign_in", once.contains("sign:" + day(0) + ":" + uid)));
            case "POST /v1/tasks/sign-ins": {
                if (!once.add("sign:" + day(0) + ":" + uid)) return reply(1, "You have already checked in today", null);
                int n = config.optInt("task_coins_sign_in");
                me.put("coins", me.getInt("coins") + n);
                return ok(new JSONObject().put("coins", n).put("message", "You got " + n + " coins"));
            }
            case "GET /v1/users/me/shares":
                return ok(new JSONObject(seed.getJSONObject("shares").toString().replace("{uid}", String.valueOf(uid)))
                        .put("today_coins", count("share:" + day(0) + ":" + uid)).put("total_coins", count("share:" + uid)));
            case "POST /v1/users/me/shares": {
                int type = p.optInt("type"), n = config.optInt(type == 2 ? "share_coins_instagram_total"
                        : type == 3 ? "share_coins_snapchat_total" : type == 4 ? "share_coins_message_total" : "-");
                if (type < 2 || type > 4) return reply(1, "Unknown share type", null);
                if (!once.add("share:" + day(0) + ":" + uid + ":" + type)) return reply(1, "Already rewarded today", null);
                me.put("coins", me.getInt("coins") + n);
                counts.merge("share:" + day(0) + ":" + uid, n, Integer::sum);
                counts.merge("share:" + uid, n, Integer::sum);
                return ok(new JSONObject().put("coins", me.getInt("coins")));
            }
            case "POST /v1/video-chat/bind-client-id":
                return chat.bind(uid, p.optString("client_id"));
            case "POST /v1/video-chat/match":
                return chat.match(me, p.optInt("gender"));
            case "POST /v1/video-chat/accept":
                return chat.accept(uid, p.optInt("uid"));
            case "POST /v1/video-chat/skip":
                return chat.skip(uid, p.optInt("uid"));
            case "POST /v1/video-chat/close":
                return chat.close(uid, p.optString("client_id"));
            case "POST /v1/video-chat/request-username":
                return chat.requestUsername(uid, p.optInt("uid"));
            case "POST /v1/video-chat/evaluation":
            case "POST /v1/video-chat-report-imgs":
                if (p.optInt("type") < 1 || p.optInt("type") > 3) return reply(1, "Invalid type", null);
                record(key.contains("report") ? "chat_photo" : "evaluation", uid, p);
                return ok(null);
            case "POST /v1/video-chat/consume-coins": {
                int g = p.optInt("gender");
                if (g != 1 && g != 2) return reply(1, "Unknown gender", null);
                if (!spend(me, config.optInt(g == 2 ? "video_chat_female_price" : "video_chat_male_price")))
                    return reply(1, "Not enough coins", null);
                return ok(new JSONObject().put("coins", me.getInt("coins")));
            }
            case "GET /v1/video-chat/match-users": {
                JSONArray a = page(chat.history(uid), me, p, 5);
                for (int i = 0; i < a.length(); i++)
                    a.getJSONObject(i).put("request_username", chat.requested(uid, a.getJSONObject(i).getInt("id")) ? 1 : 0);
                return ok(a);
            }
        }
        return reply(404, "Unknown endpoint " + key, null);
    }

    /**
     * Stand-in of the Facebook Graph reads (me, me/albums, me/photos, {album}/photos) over the seeded "facebook" data of
     * the identity that a local sign-in token "id|secret" names; null = error.
     */
    synchronized JSONObject graph(String path, String token) throws Exception {
        int bar = token == null ? -1 : token.indexOf('|');
        if (bar < 1) return null;
        String fid = token.substring(0, bar);
        JSONObject f = seed.getJSONObject("facebook").optJSONObject(fid);
        if (f == null) f = new JSONObject().put("albums", new JSONArray());
        if (path.equals("me")) return new JSONObject().put("id", fid).put("name", f.optString("name")).put("gender", f.optString("gender"))
                .put("birthday", f.optString("birthday"));
        JSONArray albums = f.getJSONArray("albums"), data = new JSONArray();
        // The me/photos edge here returns every photo of every seeded album. In the Graph API that
        // edge lists by default only the photos the user is tagged in, and uploaded photos need
        // type=uploaded.
        boolean found = path.equals("me/albums") || path.equals("me/photos");
        for (int i = 0; i < albums.length(); i++) {
            JSONObject a = albums.getJSONObject(i);
            JSONArray ph = a.getJSONArray("photos");
            String cover = ph.length() == 0 ? null : base + "/v1/images/fb/" + ph.getString(0) + ".png?size=tiny";
            if (path.equals("me/albums"))
                data.put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("name")).put("count", ph.length())
                        .put("cover_photo", cover == null ? null : new JSONObject().put("id", ph.getString(0)).put("picture", cover)));
            else if (path.equals("me/photos") || path.equals(a.getString("id") + "/photos")) {
                found = true;
                for (int j = 0; j < ph.length(); j++) {
                    String url = base + "/v1/images/fb/" + ph.getString(j) + ".png";
                    // Each photo gets a single images entry with a fixed 720 by 960 size, whatever
                    // the seeded image is. The Graph API lists several renditions of a photo, each
                    // with its real width and height.
                    data.put(new JSONObject().put("id", ph.getString(j)).put("name", a.getString("name")).put("picture", url + "?size=tiny")
                            .put("images", new JSONArray().put(new JSONObject().put("source", url).put("width", 720).put("height", 960))));
                }
            }
        }
        return found ? new JSONObject().put("data", data) : null;
    }

    /** Server-to-server reward of an ad or offerwall network for user uid, once per transaction id. */
    synchronized JSONObject reward(String network, JSONObject q) throws Exception {
        JSONObject u = users.get(q.optInt("uid"));
        boolean video = network.equals("applovin") || network.equals("vungle");
        int n = video ? config.optInt("task_coins_vungle") : q.optInt("amount");
        if (u == null || n <= 0 || q.optString("id").isEmpty() || !video && !network.matches("tapjoy|fyber"))
            return reply(1, "Invalid reward", null);
        if (!once.add("reward:" + network + ":" + q.optString("id"))) return reply(2001, "Reward already credited", null);
        u.put("coins", u.getInt("coins") + n);
        return ok(new JSONObject().put("coins", u.getInt("coins")));
    }

    /** The public User JSON as seen by viewer; lock is the unlock type of the list (0 = never locked). */
    JSONObject view(JSONObject u, JSONObject viewer, int lock) throws Exception {
        JSONObject v = new JSONObject(), c = city(u.optInt("city_id")), con = u.getJSONObject("connects");
        for (String k : PUBLIC) v.put(k, u.opt(k));
        int id = u.getInt("id");
        long boost = Math.max(0, u.optLong("boost_until") - now());
        JSONArray photos = u.getJSONArray("photos"), names = u.getJSONArray("tags"), tags = new JSONArray();
        String photo = photos.length() > 0 ? photos.getString(0) : "";
        for (int i = 0; i < names.length(); i++) tags.put(new JSONObject().put("id", tagId(names.getString(i))).put("name", names.getString(i)));
        v.put("photo_url", photo).put("photo_tiny_url", photo.isEmpty() ? "" : photo + "?size=tiny").put("tags", tags)
                .put("liked_count", related(likes, 1, id).size()).put("viewed_count", related(views, 1, id).size())
                .put("is_like", viewer != null && related(likes, 1, id).contains(viewer))
                .put("is_popular", popular(u)).put("is_featured", boost > 0).put("feature_time", boost)
                .put("is_locked", lock > 0 && viewer != u && (lock != 1 || popular(u))
                        && (viewer == null || !once.contains("unlock:" + viewer.getInt("id") + ":" + id)))
                .put("boost_time", boost).put("boost_count", (boost + 3599) / 3600)
                .put("last_seconds", now() - u.optLong("last_active")).put("city_name", c == null ? "" : c.getString("name"))
                .put("is_connect_facebook", con.has("2")).put("is_connect_phone", con.has("3"));
        if (viewer == u) v.put("coins", u.getInt("coins")).put("email", u.optString("email"));
        return rank(v, day(0));
    }

    private JSONObject login(JSONObject u) throws Exception {
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        StringBuilder access = new StringBuilder();
        for (byte x : b) access.append(String.format("%02x", x));
        tokens.put(access + "-" + u.getInt("id"), u.getInt("id"));
        u.put("last_active", now());
        return ok(view(u, u, 0).put("access_token", access.toString()));
    }

    /** Applies the profile params present (nulls were dropped); validates before changing anything. */
    private String edit(JSONObject u, JSONObject p, JSONObject arrays) throws Exception {
        JSONObject c = city(p.optInt("city_id"));
        if (p.has("age") && (p.optInt("age") < 13 || p.optInt("age") > 99)) return "Age must be between 13 and 99";
        if (p.has("city_id") && c == null) return "Unknown city";
        for (String k : new String[]{"name", "bio", "snapchat_username", "instagram_username", "kik_username"})
            if (p.has(k)) u.put(k, p.getString(k).trim());
        for (String k : new String[]{"age", "gender", "interested_in", "show_to_gender", "show_to_age_min", "show_to_age_max"})
            if (p.has(k)) u.put(k, p.optInt(k));
        if (p.has("tags")) {
            JSONArray t = new JSONArray();
            for (String s : p.getString("tags").trim().split("\\s+")) if (!s.isEmpty()) t.put(s);
            u.put("tags", t);
        }
        if (c != null && c.getInt("id") != u.optInt("city_id")) {
            int id = u.getInt("id");
            u.put("city_id", c.getInt("id")).put("lat", String.format(Locale.ROOT, "%.4f", c.getDouble("lat") + id % 7 * 0.004))
                    .put("lng", String.format(Locale.ROOT, "%.4f", c.getDouble("lng") - id % 5 * 0.004));
        }
        JSONArray photos = arrays == null ? null : arrays.optJSONArray("photos");
        if (photos != null && photos.length() > 0) u.put("photos", photos);
        return null;
    }

    private void add(JSONObject u) throws Exception {
        users.put(u.getInt("id"), u);
        nextId = Math.max(nextId, u.getInt("id"));
    }

    private List<JSONObject> list(JSONObject me, JSONObject p, boolean popular) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject u : users.values())
            if (u != me && visible(u, me) && passes(u, p) && matches(u, p.optString("tag")) && (!popular || popular(u))) r.add(u);
        r.sort((a, b) -> popular ? related(likes, 1, b.optInt("id")).size() - related(likes, 1, a.optInt("id")).size()
                : Long.compare(b.optLong("last_active"), a.optLong("last_active")));
        return r;
    }

    private JSONArray page(List<JSONObject> list, JSONObject me, JSONObject p, int lock) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, p.optInt("last")); i < list.size() && a.length() < PAGE; i++)
            a.put(view(list.get(i), me, lock).put("last", String.valueOf(i + 1)));
        return a;
    }

    /** Within 100 miles of lat/lng (or of city cid), latest active first; the cursor is the last-seen time. */
    private JSONArray nearby(JSONObject me, JSONObject p) throws Exception {
        JSONObject at = p.has("lat") && p.has("lng") ? p : city(p.optInt("cid"));
        long last = p.optLong("last", Long.MAX_VALUE);
        JSONArray a = new JSONArray();
        for (JSONObject u : list(me, p, false)) {
            double d = at == null ? 0 : metres(at, u);
            if (u.optLong("last_active") < last && d <= 160934 && a.length() < PAGE)
                a.put(view(u, me, 0).put("distance", (int) d).put("last", String.valueOf(u.optLong("last_active"))));
        }
        return a;
    }

    /** Tags grouped by how many users carry them; the cursor "sort" is the group position. */
    private JSONArray hot(JSONObject me, int from) throws Exception {
        Map<String, List<JSONObject>> by = new LinkedHashMap<>();
        for (JSONObject u : users.values()) {
            JSONArray t = u.getJSONArray("tags");
            for (int i = 0; u != me && i < t.length(); i++)
                by.computeIfAbsent(t.getString(i).toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(u);
        }
        List<String> names = new ArrayList<>(by.keySet());
        names.sort((a, b) -> by.get(b).size() - by.get(a).size());
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, from); i < names.size() && a.length() < 10; i++) {
            JSONArray us = new JSONArray();
            for (JSONObject u : by.get(names.get(i))) if (us.length() < 4) us.put(view(u, me, 1));
            a.put(new JSONObject().put("name", "#" + names.get(i)).put("desc", by.get(names.get(i)).size() + " people")
                    .put("sort", String.valueOf(i + 1)).put("users", us));
        }
        return a;
    }

    /** Users with boosts on the day, most boosts first. */
    private List<Integer> ranked(String day) {
        List<Integer> r = new ArrayList<>();
        for (int id : users.keySet()) if (count("boost:" + day + ":" + id) > 0) r.add(id);
        r.sort((a, b) -> count("boost:" + day + ":" + b) - count("boost:" + day + ":" + a));
        return r;
    }

    private JSONObject rank(JSONObject v, String day) throws Exception {
        int pos = ranked(day).indexOf(v.getInt("id")) + 1;
        return v.put("boost_rank", pos).put("rank", pos).put("daily_boost_count", count("boost:" + day + ":" + v.getInt("id")));
    }

    private List<JSONObject> famous() {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject u : users.values()) if (!u.optString("fame_day").isEmpty()) r.add(u);
        r.sort((a, b) -> b.optString("fame_day").compareTo(a.optString("fame_day")));
        return r;
    }

    /** Users on the other side of the pairs whose side `side` is id, latest first, each once. */
    List<JSONObject> related(List<int[]> pairs, int side, int id) {
        List<JSONObject> r = new ArrayList<>();
        for (int i = pairs.size() - 1; i >= 0; i--) {
            JSONObject u = pairs.get(i)[side] == id ? users.get(pairs.get(i)[1 - side]) : null;
            if (u != null && !r.contains(u)) r.add(u);
        }
        return r;
    }

    private boolean popular(JSONObject u) {
        return related(likes, 1, u.optInt("id")).size() >= seed.optInt("popular_likes");
    }

    private long boosted(JSONObject u) {
        return u.optLong("boost_until") > now() ? u.optLong("boost_until") : 0;
    }

    private static boolean visible(JSONObject u, JSONObject me) {
        if (me == null) return true;
        int g = u.optInt("show_to_gender"), age = me.optInt("age"), max = u.optInt("show_to_age_max");
        return (g == 0 || g == me.optInt("gender")) && age >= u.optInt("show_to_age_min") && age <= (max == 0 ? 99 : max);
    }

    private static boolean passes(JSONObject u, JSONObject p) {
        int g = p.optInt("gender"), in = p.optInt("interested_in"), ui = u.optInt("interested_in"), age = u.optInt("age");
        if (g != 0 && u.optInt("gender") != g || in != 0 && ui != 0 && ui != in) return false;
        if (age < p.optInt("min_age", 0) || age > p.optInt("max_age", 200)) return false;
        if (p.has("city_id") && p.optInt("city_id") != u.optInt("city_id")) return false;
        boolean any = false, has = false;
        for (String n : NETS)
            if (p.optBoolean("has_" + n, true)) {
                any = true;
                has |= !u.optString(n + "_username").isEmpty();
            }
        return !any || has;
    }

    private static boolean matches(JSONObject u, String q) throws Exception {
        q = q.replace("#", "").trim().toLowerCase(Locale.ROOT);
        JSONArray t = u.getJSONArray("tags");
        boolean hit = q.isEmpty() || u.optString("name").toLowerCase(Locale.ROOT).contains(q);
        for (int i = 0; i < t.length(); i++) hit |= t.getString(i).toLowerCase(Locale.ROOT).contains(q);
        return hit;
    }

    /** Great-circle distance in metres between two objects with lat/lng; unknown → very far. */
    private static double metres(JSONObject a, JSONObject b) {
        double la = a.optDouble("lat"), lb = b.optDouble("lat"), dl = Math.toRadians(b.optDouble("lng") - a.optDouble("lng"));
        double h = Math.pow(Math.sin(Math.toRadians(lb - la) / 2), 2)
                + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(lb)) * Math.pow(Math.sin(dl / 2), 2);
        double d = 2 * 6371000 * Math.asin(Math.sqrt(h));
        return Double.isNaN(d) ? Double.MAX_VALUE : d;
    }

    private JSONObject city(int id) throws Exception {
        JSONArray c = seed.getJSONArray("cities");
        for (int i = 0; i < c.length(); i++) if (c.getJSONObject(i).getInt("id") == id) return c.getJSONObject(i);
        return null;
    }

    private JSONObject connected(String type, String ouid) throws Exception {
        for (JSONObject u : users.values()) if (ouid.equals(u.getJSONObject("connects").optString(type, null))) return u;
        return null;
    }

    private int tagId(String name) {
        return tagIds.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> tagIds.size() + 1);
    }

    static boolean spend(JSONObject u, int price) throws Exception {
        if (u.getInt("coins") < price) return false;
        u.put("coins", u.getInt("coins") - price);
        return true;
    }

    /** FNV-1a 64 in hex, as the libsignature-unlock stand-in computes it. */
    static String signature(String s) {
        long h = 0xcbf29ce484222325L;
        for (byte b : s.getBytes(java.nio.charset.StandardCharsets.UTF_8)) h = (h ^ (b & 0xff)) * 0x100000001b3L;
        return String.format("%016x", h);
    }

    private void record(String kind, Integer uid, JSONObject p) throws Exception {
        records.add(new JSONObject(p.toString()).put("kind", kind).put("by", uid == null ? 0 : uid).put("time", now()));
    }

    private int count(String key) {
        return counts.containsKey(key) ? counts.get(key) : 0;
    }

    private static void pairs(JSONArray a, List<int[]> into) throws Exception {
        for (int i = 0; i < a.length(); i++) into.add(new int[]{a.getJSONArray(i).getInt(0), a.getJSONArray(i).getInt(1)});
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
