// Stand-in for Vungle Publisher SDK (VunglePub): caches a placeholder ad and plays it in VungleAdActivity.
package com.vungle.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private Context context;
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        cacheAd();
    }

    private void cacheAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                playable = true;
                for (EventListener l : new ArrayList<>(listeners)) l.onAdPlayableChanged(true);
            }
        });
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd(AdConfig config) {
        if (!playable) {
            for (EventListener l : new ArrayList<>(listeners)) l.onAdUnavailable("No cached ad");
            return;
        }
        playable = false;
        for (EventListener l : new ArrayList<>(listeners)) l.onAdPlayableChanged(false);
        Intent intent = new Intent(context, VungleAdActivity.class);
        intent.putExtra("incentivized", config != null && config.incentivized);
        intent.putExtra("userId", config == null ? null : config.incentivizedUserId);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void onStart() {
        for (EventListener l : new ArrayList<>(listeners)) l.onAdStart();
    }

    void onEnd() {
        // Every ad end is reported as a completed view with no call-to-action click, whatever the
        // user did, whereas the Vungle SDK passes the real outcome.
        for (EventListener l : new ArrayList<>(listeners)) l.onAdEnd(true, false);
        cacheAd();
    }

    public void addEventListeners(EventListener... add) {
        for (EventListener l : add) if (!listeners.contains(l)) listeners.add(l);
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
