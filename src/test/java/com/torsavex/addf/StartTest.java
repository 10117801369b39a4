/*
 * Starts the app from its launcher under Robolectric and checks three things: the main screen has
 * five tabs, the tabs other than search switch their fragment, and the search tab needs a login.
 */
package com.torsavex.addf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.torsavex.addf.library.chat.ui.TabRandomChat;
import com.torsavex.addf.ui.MainTabActivity;
import com.torsavex.addf.ui.SplashActivity;
import com.torsavex.addf.ui.TabHomeFragment;
import com.torsavex.addf.ui.TabMessagesFragment;
import com.torsavex.addf.ui.TabMineFragment;
import com.torsavex.addf.ui.TabSearchFragment;
import com.torsavex.addf.ui.register.SignUpActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the launcher routes to the main screen, whose five tabs each show their fragment. */
public class StartTest extends AppTestBase {

    /**
     * The splash must finish itself and start MainTabActivity; waitFor(() -> true) then runs the
     * main looper once without moving its clock.
     */
    private MainTabActivity start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        MainTabActivity main = follow(splash, MainTabActivity.class);
        waitFor(() -> true);
        return main;
    }

    /**
     * Returns the first visible fragment, or null when none is visible.
     */
    private static Fragment shown(MainTabActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    @Test
    public void loggedOutStartEndsOnMainTabsAndEachTabShowsItsFragment() throws Exception {
        MainTabActivity main = start();
        ViewGroup tabs = main.findViewById(R.id.tab_view);
        assertEquals(5, tabs.getChildCount());
        assertTrue(shown(main) instanceof TabHomeFragment);
        // Indexed by tab position; the search slot is null because this test never taps it.
        Class<?>[] expected = {TabHomeFragment.class, TabRandomChat.class, null, TabMessagesFragment.class,
                TabMineFragment.class};
        // Tab 0 comes last because it starts selected, and TabView ignores a tap on a selected
        // tab, so testing it first would prove nothing.
        for (int i : new int[]{1, 3, 4, 0}) {
            tabs.getChildAt(i).performClick();
            waitFor(() -> true);
            assertTrue(tabs.getChildAt(i).isSelected());
            assertEquals(expected[i], shown(main).getClass());
        }
    }

    @Test
    public void loggedOutSearchTabOpensSignUpAndStaysOnHome() throws Exception {
        MainTabActivity main = start();
        ViewGroup tabs = main.findViewById(R.id.tab_view);
        // While logged out, the tab switch is refused: sign-up is started instead and the home
        // fragment stays shown.
        tabs.getChildAt(2).performClick();
        waitFor(() -> true);
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main) instanceof TabHomeFragment);
    }

    @Test
    public void loggedInSearchTabShowsSearch() throws Exception {
        // Logging in before start lets the search tab switch normally.
        loginAs("bob@example.com", "bob123");
        MainTabActivity main = start();
        ViewGroup tabs = main.findViewById(R.id.tab_view);
        tabs.getChildAt(2).performClick();
        waitFor(() -> true);
        assertTrue(shown(main) instanceof TabSearchFragment);
    }
}
