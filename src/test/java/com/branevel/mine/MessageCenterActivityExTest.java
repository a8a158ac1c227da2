/*
 * Tests MessageCenterActivityEx with a signed-in stub server. It checks that its two fragment
 * pages list platform and personal message titles, that the centre tab moves the pager and
 * underline, and that back closes the screen.
 */
package com.branevel.mine;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityExTest {
    /**
     * Started inside the test, unlike the other classes, and stopped after it.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins each list item's "title" with a trailing ';', for example two items give "A;B;". It
     * returns "" when the adapter is not set yet, which the wait below relies on.
     */
    private static String titles(Fragment page) {
        ListAdapter adapter = ((ListView) page.getView()).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            titles.append(((Map<?, ?>) adapter.getItem(i)).get("title")).append(';');
        }
        return titles.toString();
    }

    @Test
    public void pagesListPlatformAndPersonalMessages() throws Exception {
        server = TestSupport.startSignedIn();
        final MessageCenterActivityEx activity = Robolectric.setupActivity(MessageCenterActivityEx.class);
        final List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // Waits until both pages exist and the second page's list has loaded, because the data
        // arrives asynchronously.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pages.size() == 2 && titles(pages.get(1)).length() > 0;
            }
        }));
        assertEquals("系统升级通知;618活动开启;", titles(pages.get(0)));
        assertEquals("收益到账;新粉丝加入;", titles(pages.get(1)));

        // Selecting the centre tab shows page two and moves the underline from the platform tab to
        // the centre tab.
        activity.findViewById(R.id.center_message).performClick();
        assertEquals(MessageCenterActivityEx.PAGE_TWO, activity.viewpager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_center).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.line_platform).getVisibility());
        activity.findViewById(R.id.navigation_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
