package com.torsavex.addf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the launcher activity with the real AppApplication under Robolectric, against
 * the replacement servers. Prints what the screen shows and writes target/screenshot.png. Not part
 * of the test run (surefire excludes it; `-Dtest=AppStart` runs it).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainTabActivity main = follow(splash, MainTabActivity.class);
        for (int i = 0; i < 40; i++) { // a few seconds of the app's time: delayed loads run, replies arrive
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:\n" + screenText(screen));
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screenshot.png");
    }
}
