package com.torsavex.addf.chat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.R;
import com.torsavex.addf.http.BaseApi;
import com.torsavex.addf.library.chat.match.MatchManager;
import com.torsavex.addf.library.chat.match.RtcManager;
import com.torsavex.addf.library.chat.ui.RandomChatActivity;
import com.torsavex.addf.library.chat.ui.TabRandomChat;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.manager.UserManager;
import com.torsavex.addf.stubserver.StubServer;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.view.tab.TabItem;
import com.torsavex.addf.view.tab.TabView;
import com.tool.common.callback.TaggedJsonCallback;
import com.tool.common.utils.PreferenceHelper;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Helpers for the video chat job tests: the chat tab of a logged-in user, and a second user on the chat host. */
abstract class VideoChatBase extends AppTestBase {
    static final String[] AV = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private final List<Peer> peers = new ArrayList<>();
    private final List<Throwable> failures = new CopyOnWriteArrayList<>();

    @Before
    public void watchThreads() {
        // Work the app hands to other threads (face detection, uploads) must not fail there unseen.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
    }

    /** Closes the second users, the chat socket and the RTC worker of the test. */
    @After
    public void close() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        screen = null;
        for (Peer p : peers) p.close();
        MatchManager.getInstance().reset();
        RtcManager.getInstance().release();
        if (!failures.isEmpty()) throw new AssertionError("failed on another thread", failures.get(0));
    }

    /** The screen the display draws each frame (scrolling panels move while drawn). */
    static View screen;

    /** One display frame: 20 ms pass on the main thread and the screen is drawn. */
    static void frame() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        draw();
        Thread.sleep(20);
    }

    static void draw() {
        if (screen != null && screen.getWidth() > 0)
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Runs frames, the clock keeping pace with the servers, until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        until(20, () -> {
            draw();
            return condition.call();
        });
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(app());
    }

    /** Lets time pass on the main thread while the servers answer. */
    static void settle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 20) frame();
    }

    /** Logs in, starts the app from its launcher and opens the video chat tab. */
    static MainTabActivity chatTab(String name, String... granted) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        loginAs(name + "@example.com", name + "123");
        MainTabActivity main = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainTabActivity.class);
        screen = main.getWindow().getDecorView();
        await(() -> String.valueOf(GlobalParams.getInstance(app()).videoChatIp).startsWith("ws:"));
        TabView tabs = main.findViewById(R.id.tab_view);
        for (int i = 0; ; i++)
            if (((TabItem) tabs.getChildAt(i).getTag()).clazz == TabRandomChat.class) {
                tabs.getChildAt(i).performClick();
                break;
            }
        settle(300);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /** Answers the permission request the activity made last, as the system does; the listed ones are granted. */
    static void answer(Activity activity, String... granted) {
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        int[] results = new int[ask.requestedPermissions.length];
        for (int i = 0; i < results.length; i++)
            results[i] = Arrays.asList(granted).contains(ask.requestedPermissions[i]) ? 0 : -1;
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", ask.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, ask.requestCode),
                ClassParameter.from(Intent.class, data));
    }

    /** Taps Start Video Chat on the tab and opens the chat screen it asks for. */
    static RandomChatActivity startChat(MainTabActivity main) throws Exception {
        main.findViewById(R.id.randomchat_preview_start).performClick();
        RandomChatActivity chat = follow(main, RandomChatActivity.class);
        screen = chat.getWindow().getDecorView();
        settle(200);
        return chat;
    }

    static boolean shown(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    /** Every text the view shows from now on (tips on the chat screen last a moment only). */
    static List<String> seen(Activity activity, int id) {
        final List<String> texts = new CopyOnWriteArrayList<>();
        ((TextView) activity.findViewById(id)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
                texts.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        return texts;
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = withText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    static String text(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    /** Logs in a second user on the servers, opens a socket on the chat host and binds it (V1). */
    Peer peer(String name) throws Exception {
        Peer p = new Peer(name + "@example.com", name + "123");
        peers.add(p);
        return p;
    }

    /** Both sides accept a match and the peer joins the room: the chat screen then shows the peer. */
    static void chatWith(RandomChatActivity chat, Peer peer) throws Exception {
        peer.call("/v1/video-chat/match", "gender", "0", "version", "2");
        await(() -> shown(chat, R.id.randomchat_searching_accept));
        peer.next("matched");
        chat.findViewById(R.id.randomchat_searching_accept).performClick();
        peer.call("/v1/video-chat/accept", "uid", String.valueOf(me()));
        peer.join(peer.next("accept"));
        await(() -> ((TextView) chat.findViewById(R.id.randomchat_user_info_username)).length() > 0);
    }

    static int me() {
        return UserManager.getInstance(app()).user.userId;
    }

    /** Records the replacement server kept (reports, evaluations, photo reports); no request of the app reads them back. */
    static List<JSONObject> records(String kind) throws Exception {
        Field f = StubServer.class.getDeclaredField("api");
        f.setAccessible(true);
        Object api = f.get(null);
        Field r = api.getClass().getDeclaredField("records");
        r.setAccessible(true);
        List<JSONObject> out = new ArrayList<>();
        synchronized (api) {
            for (Object o : (List<?>) r.get(api)) if (((JSONObject) o).optString("kind").equals(kind)) out.add((JSONObject) o);
        }
        return out;
    }

    /** The second user: a plain WebSocket on the chat host, the V-endpoints under its own token through the app's transport, and an RTC engine. */
    static class Peer extends WebSocketClient {
        final BlockingQueue<JSONObject> inbox = new LinkedBlockingQueue<>();
        final int id;
        private final BaseApi api;
        RtcEngine engine;

        Peer(String email, String password) throws Exception {
            super(URI.create(GlobalParams.getInstance(app()).videoChatIp));
            final String[] auth = {null};
            api = new BaseApi(app()) {
                @Override
                public Map<String, String> getDefaultHeaders() {
                    Map<String, String> h = super.getDefaultHeaders();
                    h.remove("Authorization");
                    if (auth[0] != null) h.put("Authorization", auth[0]);
                    return h;
                }
            };
            JSONObject data = call("/v1/account/login", "email", email, "password", password).getJSONObject("data");
            id = data.getInt("id");
            auth[0] = data.getString("access_token") + "-" + id;
            connectBlocking(10, TimeUnit.SECONDS);
            call("/v1/video-chat/bind-client-id", "client_id", next("connect_success").getString("client_id"));
        }

        JSONObject call(String path, String... kv) throws Exception {
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
            final JSONObject[] out = new JSONObject[1];
            api.deleteRequest(path, params, new TaggedJsonCallback() {
                public void onSuccess(JSONObject o) {
                    out[0] = o;
                }

                public void onSuccessWithTag(JSONObject o, String t) {
                    out[0] = o;
                }

                public void onError(Exception e) {
                    out[0] = new JSONObject();
                }
            });
            await(() -> out[0] != null);
            return out[0];
        }

        /** The next message of this type from the chat host (others before it are dropped). */
        JSONObject next(String type) throws Exception {
            final JSONObject[] m = new JSONObject[1];
            await(() -> {
                for (JSONObject o; m[0] == null && (o = inbox.poll()) != null; ) if (o.getString("type").equals(type)) m[0] = o;
                return m[0] != null;
            });
            return m[0];
        }

        /** Joins the room an accept message names, with video on, as the app does. */
        void join(JSONObject accept) throws Exception {
            engine = RtcEngine.create(app(), "", new IRtcEngineEventHandler() {
            });
            engine.enableVideo();
            engine.joinChannel(null, accept.getString("channel"), "OpenVCall", id);
        }

        @Override
        public void onOpen(ServerHandshake h) {
        }

        @Override
        public void onMessage(String s) {
            try {
                inbox.add(new JSONObject(s));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
