/*
 * Robolectric tests for the material and newcomer list fragments. They run signed in against a
 * StubServer and check paging, filtering, refresh after a failed load, and sharing. Every test
 * calls host, which builds the activity, shows the fragment, takes the DayFriendAdapterEx out of
 * the list's header wrapper and waits for the first page. After each later action, waitRows polls
 * the adapter count. Rows added with server.add before host are part of the first fetch.
 */
package com.branevel.friends;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import base.BaseActivity;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.ui.dragrefresh.DragRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older list fragments, hosted in a plain BaseActivity (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class DayFriendsListFragmentTest {
    private StubServer server;
    /**
     * Only host assigns this, and tearDown drives it through pause, stop and destroy, so a test
     * that never calls host ends in a NullPointerException there.
     */
    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;
    /**
     * Kept so tests can read rows and call onShareClick directly, without going through list
     * positions and headers.
     */
    private DayFriendAdapterEx adapter;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private void host(Fragment fragment, int rows) throws Exception {
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        // Idling the main looper lets the fragment transaction run, so the list view exists when
        // findViewById looks for it.
        activity.showFragment(fragment);
        ShadowLooper.idleMainLooper();
        DragRefreshListView list = activity.findViewById(R.id.listview_dayfriends);
        // The list wraps its adapter in a HeaderViewListAdapter, so the real adapter must be
        // unwrapped; any other adapter type fails here with a ClassCastException.
        adapter = (DayFriendAdapterEx) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitRows(rows);
    }

    /**
     * Polls for an exact count, so a list that grows past rows never satisfies the wait and the
     * assertion fails when idleUntil gives up.
     */
    private void waitRows(final int rows) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == rows;
            }
        }));
    }

    @Test
    public void materialListPagesAndFilters() throws Exception {
        DayFriendsMaterialFragment fragment = new DayFriendsMaterialFragment();
        // The first page holds 12 rows, newest first; one load-more adds the last 2 (14), and the
        // material button then filters the list down to 7 rows.
        host(fragment, 12);
        assertEquals("文案12：今天的券比昨天更划算，快来抢！", adapter.getItem(0).materialContent);
        assertEquals("素材17：夏日清凉好物推荐", adapter.getItem(11).materialContent);
        fragment.onLoadMore();
        waitRows(14);
        activity.findViewById(R.id.btn_material).performClick();
        waitRows(7);
        for (int i = 0; i < 7; i++) {
            assertTrue(adapter.getItem(i).materialContent.startsWith("素材"));
        }
    }

    /**
     * The id also serves as materialContent, so assertions can find a row by its id. updateTime
     * sets a row's place in the newest-first order. The JSON carries no pictures.
     */
    private JsonObject material(String id, int source, int materialType, long updateTime) {
        return JsonParser.parseString("{\"id\":\"" + id + "\",\"source\":" + source + ",\"materialType\":" + materialType + ",\"materialType2\":\"1\",\"materialContent\":\""
                + id + "\",\"updateTime\":" + updateTime + ",\"timeStr\":\"12-16 10:00\",\"materialHtml\":\"\"}").getAsJsonObject();
    }

    @Test
    public void newcomersListShowsNewcomerMaterial() throws Exception {
        host(new DayFriendsNewcomersFragment(), 4);
        assertEquals(View.GONE, activity.findViewById(R.id.linear_layout1).getVisibility());
        assertEquals("新手必读第16课：如何挑选好货", adapter.getItem(0).materialContent);
    }

    @Test
    public void newcomersListPagesBothSourcesOnceAndRefreshes() throws Exception {
        // 11 newcomer rows in each source (4 seeded in the first): two pages each, the second
        // holding the oldest row
        for (int i = 0; i < 11; i++) {
            // Source 2 gets 11 rows and source 1 gets 7, on top of 4 seeded rows, so each source
            // has 11. With pages of 10, the first load shows 10 + 10 = 20 rows.
            server.add("material", material("b" + i, 2, 0, 1600000000000L + i));
            if (i < 7) server.add("material", material("a" + i, 1, 0, 1600000000000L + i));
        }
        DayFriendsNewcomersFragment fragment = new DayFriendsNewcomersFragment();
        host(fragment, 20);
        // a load-more that fails leaves the pages where they were
        server.setDown(true);
        // With the server down, this load-more must not advance the page counters. If it did, the
        // next call would ask for a third page, and the count would never reach 22.
        fragment.onLoadMore();
        TestSupport.settle();
        server.setDown(false);
        fragment.onLoadMore();
        waitRows(22);
        // a0 and b0 have the lowest updateTime, so they form the one-row second page of each
        // source: source 1's row is appended first, then source 2's.
        assertEquals("a0", adapter.getItem(20).materialContent);
        assertEquals("b0", adapter.getItem(21).materialContent);
        server.add("material", material("b99", 2, 0, 1900000000000L));
        // Refresh starts over from the first pages (back to 20 rows). b99 has the largest
        // updateTime, so it heads source 2's block, which starts at index 10.
        fragment.setRefresh();
        waitRows(20);
        assertEquals("b99", adapter.getItem(10).materialContent);
    }

    @Test
    public void shareOfPostWithoutPicturesSharesNothing() throws Exception {
        // m96 is newer than every seeded row, so it lands at index 0 with no pictures attached.
        server.add("material", material("m96", 1, 1, 1900000000000L));
        host(new DayFriendsMaterialFragment(), 12);
        assertEquals("m96", adapter.getItem(0).materialContent);
        adapter.getView(0, null, null).findViewById(R.id.iv_share).performClick();
        // Called after the icon click; with no pictures, nothing may be started, which the null
        // next-started-activity below confirms.
        adapter.onShareClick(0);
        TestSupport.settle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wechatShareSendsInviteQrPictures() throws Exception {
        host(new DayFriendsMaterialFragment(), 12);
        adapter.getView(1, null, null).findViewById(R.id.iv_share).performClick();
        adapter.onShareClick(0);
        // Sharing prepares its pictures asynchronously, so the test polls until an activity has
        // been started.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", intent.getComponent().getClassName());
        ArrayList<Uri> files = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // The invite link combines the stub user's invite code with the configured share host.
        String qr = "http://m.app-share.example/authorize/getCode.do?inviteCode=A1B2C3&type=0&ip=m.app-share.example";
        // The server names a QR image by the hex hashCode of the first picture URL joined to the
        // invite link. The cached file is then named by the hex hashCode of that image URL plus
        // ".jpg", and the assertion looks for that name among the two shared URIs.
        String url = server.baseUrl() + "img/qr/" + Integer.toHexString((adapter.getItem(1).pics.get(0).materialPicUrl + qr).hashCode()) + ".png";
        assertTrue(files.toString().contains(Integer.toHexString(url.hashCode()) + ".jpg"));
    }
}
