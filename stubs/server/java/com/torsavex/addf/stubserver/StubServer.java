// Stand-in for the app's API host, photo upload host and the Facebook Graph, in-process on loopback.
package com.torsavex.addf.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's API host, photo upload host and chat host, in-process on 127.0.0.1.
 * Serves POST /v1/entry (envelope packed by the libNdkJniDemo stand-in: Base64 of
 * {"token","method","path","params","arrays"}; reply {"data": Base64 of the {code,message,data} JSON}),
 * the plain time URL, the photo upload (multipart: field "type", image part "photo"), images, the
 * videos of resources/files under /v1/files/ (the share video, the prerecorded chat partners; 404 for others) and the
 * ad/offerwall networks' reward callbacks (GET /v1/rewards/{network}?uid=&id=[&amount=]).
 * The chat WebSocket (ChatServer) starts with it; its ws:// URL is remote config video_chat_ip.
 * Also the Facebook Graph reads under /graph/ (Api.graph).
 */
public final class StubServer {

    private static HttpServer http;
    private static ChatServer chat;
    private static Api api;
    private static String base;
    private static final Map<String, byte[]> files = new HashMap<>();

    private StubServer() {
    }

    public static String start() throws Exception {
        return start(0);
    }

    /** Starts both servers (a fresh store from seed.json) and returns the API base URL, e.g. http://127.0.0.1:PORT. */
    public static synchronized String start(int port) throws Exception {
        if (http != null) return base;
        chat = new ChatServer();
        chat.start();
        if (!chat.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("chat server did not start");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        api = new Api(base, "ws://127.0.0.1:" + chat.getPort() + "/", chat);
        chat.api = api;
        files.clear();
        http.createContext("/", StubServer::serve);
        http.start();
        return base;
    }

    /** The running server's remote config (GET /v1/zhipei/juquan), for tests to change. */
    public static JSONObject config() {
        return api.config;
    }

    public static synchronized void stop() throws Exception {
        if (http == null) return;
        http.stop(0);
        chat.stop(1000);
        http = null;
    }

    private static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath(), verb = ex.getRequestMethod();
            byte[] body = read(ex.getRequestBody());
            String type = "application/json; charset=utf-8";
            byte[] out;
            if (path.equals("/v1/entry") && verb.equals("POST")) {
                String data = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("data");
                JSONObject req = new JSONObject(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
                JSONObject params = req.optJSONObject("params"), clean = new JSONObject();
                for (Iterator<String> it = params == null ? null : params.keys(); it != null && it.hasNext(); ) {
                    String k = it.next();
                    if (!params.isNull(k)) clean.put(k, params.get(k));
                }
                JSONObject reply = api.handle(req.getString("method"), req.getString("path"),
                        req.isNull("token") ? "" : req.getString("token"), clean, req.optJSONObject("arrays"));
                out = json(new JSONObject().put("data", Base64.getEncoder().encodeToString(json(reply))));
            } else if (path.startsWith("/graph/") && verb.equals("GET")) {
                Matcher t = Pattern.compile("(?:^|&)access_token=([^&]*)").matcher(String.valueOf(ex.getRequestURI().getRawQuery()));
                JSONObject g = api.graph(path.substring(7), t.find() ? URLDecoder.decode(t.group(1), "UTF-8") : null);
                // A Graph read that Api.graph answers with null gets a bare 400 with no body here,
                // whereas the Facebook Graph API returns its errors as a JSON body with an "error"
                // object that the caller can read.
                if (g == null) {
                    ex.sendResponseHeaders(400, -1);
                    return;
                }
                out = json(g);
            } else if (path.equals("/v1/zhipei/time")) {
                out = json(Api.reply(0, "", System.currentTimeMillis() / 1000));
            } else if (path.startsWith("/v1/rewards/") && verb.equals("GET")) {
                JSONObject q = new JSONObject();
                for (String kv : String.valueOf(ex.getRequestURI().getQuery()).split("&"))
                    if (kv.contains("=")) q.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                out = json(api.reward(path.substring(12), q));
            } else if (path.equals("/v1/upload/photo") && verb.equals("POST")) {
                out = json(upload(ex, body));
            } else if (path.startsWith("/v1/images/") && verb.equals("GET")) {
                synchronized (files) {
                    out = files.get(path);
                }
                type = out != null && out.length > 1 && out[0] == (byte) 0xFF ? "image/jpeg" : "image/png";
                if (out == null) out = png(path.hashCode() | 0x404040);
            } else if (path.matches("/v1/files/[\\w-]+\\.mp4") && verb.equals("GET")
                    && StubServer.class.getResource(path.substring(3)) != null) {
                type = "video/mp4";
                out = read(StubServer.class.getResourceAsStream(path.substring(3)));
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(400, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static JSONObject upload(HttpExchange ex, byte[] body) throws Exception {
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), query = ex.getRequestURI().getQuery();
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (b.find()) {
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!n.find()) continue;
                String v = part.substring(h + 4);
                parts.put(n.group(1), (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(StandardCharsets.ISO_8859_1));
            }
        } else {
            parts.put("photo", body);
            Matcher t = Pattern.compile("(?:^|&)type=([^&]*)").matcher(query == null ? "" : query);
            if (t.find()) parts.put("type", t.group(1).getBytes(StandardCharsets.UTF_8));
        }
        String kind = parts.containsKey("type") ? new String(parts.get("type"), StandardCharsets.UTF_8).trim() : "";
        byte[] photo = parts.get("photo");
        if (!kind.equals("user_photo") && !kind.equals("report_photo")) return Api.reply(1, "Unknown photo type", null);
        if (photo == null || photo.length == 0) return Api.reply(1, "No photo", null);
        String name;
        synchronized (files) {
            name = "/v1/images/" + kind + "/" + (files.size() + 1) + (photo[0] == (byte) 0xFF ? ".jpg" : ".png");
            files.put(name, photo);
        }
        return Api.reply(0, "", new JSONObject().put("url", base + name));
    }

    private static byte[] json(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour. */
    private static byte[] png(int rgb) throws Exception {
        int w = 64;
        byte[] raw = new byte[w * (w * 3 + 1)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (w * 3 + 1);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - (x - 1) % 3 * 8));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(d, "IDAT", z.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
