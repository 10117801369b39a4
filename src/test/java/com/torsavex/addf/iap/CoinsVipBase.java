package com.torsavex.addf.iap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavex.addf.AppTestBase;
import com.torsavex.addf.R;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.stubserver.StubServer;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.ui.iap.AddCoinsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Scanner;

/** Each test with the test-only Play store (AppTestBase closes it with the test, as a fresh app process starts). */
@Config(shadows = CoinsVipStore.KeyResources.class)
public abstract class CoinsVipBase extends AppTestBase {
    /** The app's start (splash, main tabs) once the remote config and its other replies have arrived. */
    static MainTabActivity start(String email, String password) throws Exception {
        if (email != null) loginAs(email, password);
        Robolectric.buildActivity(SplashActivity.class).setup();
        MainTabActivity main = opened(MainTabActivity.class).get();
        waitFor(() -> GlobalParams.getInstance(main).version == 1);
        waitForReplies(); // the start's user refresh, which would undo a purchase answered before it lands
        return main;
    }

    /** Waits until the app asks for an activity of this class, skipping others it asked for, and starts it. */
    static <T extends Activity> ActivityController<T> opened(Class<T> cls) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    /** Opens the Me tab and taps one of its rows. */
    static void me(MainTabActivity main, int row) throws Exception {
        ViewGroup tabs = main.findViewById(R.id.tab_view);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        waitFor(() -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
    }

    static AddCoinsActivity store(MainTabActivity main) throws Exception {
        me(main, R.id.rl_me_store);
        AddCoinsActivity store = opened(AddCoinsActivity.class).get();
        waitFor(() -> shown(store).contains("600 Coins")); // the coin packs (bundled ones first, then the server's)
        return store;
    }

    static String shown(Activity a) {
        return screenText(a.getWindow().getDecorView());
    }

    static String coins(AddCoinsActivity a) {
        return ((TextView) a.findViewById(R.id.coin_view_count)).getText().toString();
    }

    /** Remote config: an AdMob native interstitial on every foreground launch. */
    static void adsOnEveryLaunch() throws Exception {
        StubServer.config().put("ad_probability", 100).put("ads_foreground", new JSONArray("[{\"source\":1,\"type\":2,\"id\":\"admob-native\"}]"));
    }

    /** The ad or offerwall network's server tells ours that user uid earned a reward. */
    void networkRewards(String network, int uid, String query) throws Exception {
        try (Scanner s = new Scanner(new URL(base + "/v1/rewards/" + network + "?uid=" + uid + "&" + query).openStream())) {
            assertEquals(0, new JSONObject(s.useDelimiter("\\A").next()).getInt("code"));
        }
    }
}
