/*
 * Checks MainActivity's tab switching with the stub server signed in. Each test gets a fresh
 * server and activity, and the server is stopped afterwards. tap clicks a tab, drains the main
 * looper so the page switch completes, and returns the first fragment of the wanted class, failing
 * unless it is visible.
 */
package com.branevel.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.friends.DayFriendsFragmentEx;
import com.branevel.home.GoodsMainFragment;
import com.branevel.live.SearchLiveFragmentex1;
import com.branevel.server.StubServer;
import com.branevel.video.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity opens on the home page and each tab shows its page, hiding the one before. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment tap(int tabId, Class<?> pageClass) {
        activity.findViewById(tabId).performClick();
        // The click's fragment work is posted to the main looper. Without idling, the new page
        // would not yet be added or shown.
        shadowOf(Looper.getMainLooper()).idle();
        // Scans every fragment the manager holds, because pages shown earlier stay added while
        // hidden. The first instance of the class is taken.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (pageClass.isInstance(page)) {
                assertTrue(page.isVisible());
                return page;
            }
        }
        throw new AssertionError(pageClass.getSimpleName() + " not shown");
    }

    @Test
    public void opensOnHomeAndSwitchesPages() {
        // Before any tap, the container already holds the home page.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(home instanceof GoodsMainFragment && home.isVisible());
        Fragment live = tap(R.id.tab_live, SearchLiveFragmentex1.class);
        assertFalse(home.isVisible());
        // The live page receives its title through its arguments Bundle.
        assertEquals("实时播", live.getArguments().getString("title"));
        tap(R.id.tab_friends, DayFriendsFragmentEx.class);
        tap(R.id.tab_video, VideoFragment.class);
        assertFalse(live.isVisible());
        // Reference equality shows the home page is shown again, not rebuilt.
        assertTrue(tap(R.id.tab_home, GoodsMainFragment.class) == home);
    }
}
