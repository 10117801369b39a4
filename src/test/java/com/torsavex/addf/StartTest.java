package com.torsavex.addf;

import static org.junit.Assert.assertEquals;

import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void splashLoggedOutOpensMainTabs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainTabActivity main = follow(splash, MainTabActivity.class);
        waitFor(() -> true);
        System.out.println("SCREEN:\n" + screenText(main.getWindow().getDecorView()));
        assertEquals(true, main != null);
    }
}
