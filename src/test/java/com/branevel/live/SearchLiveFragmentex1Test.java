/*
 * Tests the live tab's SearchLiveFragmentex1 grid inside MainActivity against a stub server; setUp
 * opens the tab, finds the fragment and waits for the first good before any test runs. first reads
 * the name at adapter position 1, and waitFirst idles until that name matches. waitFor watches a
 * view's visibility. Tests turn off the shadow ConnectivityManager's default network to reach the
 * net-error view, press tv_refresh_again to reload, and call onLoadMore until the grid holds 32
 * items.
 */
package com.branevel.live;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.activity.MainActivity;
import com.branevel.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchLiveFragmentex1Test {
    private StubServer server;
    private SearchLiveFragmentex1 page;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_live).performClick();
        // Idling the main looper lets the tab's fragment transaction complete, so the fragment is
        // in the manager when the loop searches for it.
        shadowOf(Looper.getMainLooper()).idle();
        // When several fragments match, the last one found is the one kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchLiveFragmentex1) {
                page = (SearchLiveFragmentex1) f;
            }
        }
        grid = (RecyclerView) page.getView().findViewById(R.id.pull);
        waitFirst("益智积木玩具");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String first() {
        // Position 1 is the first good; a cell that is not laid out yet, or has no tv_name, yields
        // "", so waits keep polling instead of throwing.
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(1);
        View name = cell == null ? null : cell.itemView.findViewById(R.id.tv_name);
        return name == null ? "" : ((TextView) name).getText().toString();
    }

    private void waitFirst(final String name) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return first().equals(name);
            }
        });
        assertEquals(name, first());
    }

    private boolean waitFor(final int id, final int visibility) throws Exception {
        return TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page.getView().findViewById(id).getVisibility() == visibility;
            }
        });
    }

    @Test
    public void gridShowsNewestGoodsAndSortTabsReorder() throws Exception {
        // The first load fills the adapter with 12 items.
        assertEquals(12, grid.getAdapter().getItemCount());
        View price = ((ViewGroup) page.getView().findViewById(R.id.tabview)).getChildAt(1);
        // Each click on the price tab reverses the order, so the first good changes from one click
        // to the next.
        price.performClick();
        waitFirst("智能电饭煲4L");
        price.performClick();
        waitFirst("防摔手机壳");
    }

    @Test
    public void noNetworkShowsRetryWhichReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) page.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no default network, a refresh must show the net-error view and hide the grid
        // instead of sending a request.
        shadowOf(cm).setDefaultNetworkActive(false);
        page.onRefresh();
        assertTrue(waitFor(R.id.rv_layout_net_error, View.VISIBLE));
        assertEquals(View.GONE, grid.getVisibility());
        shadowOf(cm).setDefaultNetworkActive(true);
        page.getView().findViewById(R.id.tv_refresh_again).performClick();
        assertTrue(waitFor(R.id.rv_layout_net_error, View.GONE));
        assertEquals(View.VISIBLE, grid.getVisibility());
        waitFirst("益智积木玩具");
    }

    private void loadAllPages() throws Exception {
        // Three load-more calls after the first load bring the adapter to 32 items.
        for (int i = 0; i < 3; i++) {
            page.onLoadMore();
        }
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 32;
            }
        }));
    }

    @Test
    public void failedOrOfflineLoadMoreSkipsNoPage() throws Exception {
        server.setDown(true);
        page.onLoadMore();
        // A failed load must leave the count at 12. loadAllPages then still reaching 32 shows that
        // the failure did not move on to the next page.
        assertFalse(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() != 12;
            }
        }));
        server.setDown(false);
        loadAllPages();
        ConnectivityManager cm = (ConnectivityManager) page.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        // Going offline after the last page shows the net-error view; retry reloads from the first
        // good, and paging must again reach 32.
        page.onLoadMore();
        assertTrue(waitFor(R.id.rv_layout_net_error, View.VISIBLE));
        shadowOf(cm).setDefaultNetworkActive(true);
        page.getView().findViewById(R.id.tv_refresh_again).performClick();
        waitFirst("益智积木玩具");
        loadAllPages();
    }

    @Test
    public void lastPageKeepsLoadedGoods() throws Exception {
        loadAllPages();
        // Loading past the last page must keep the grid visible with all 32 items.
        assertFalse(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getVisibility() != View.VISIBLE;
            }
        }));
        assertEquals(32, grid.getAdapter().getItemCount());
    }
}
