/*
 * Tests GoodsTodaySoldOutActivity, a tabbed pager of sold-out goods per category, against a stub
 * server, rebuilding the activity before each test after resetting the static
 * GoodsSoldOutMainFragment.type to 0. Pages are either found by fragment class (page) or made
 * straight from the pager's adapter (addPages). Their state is read through shown, which lists the
 * catId of each goods row, and edge, which reads the refresh header or load-more footer text.
 * waitShown and waitAll idle until the expected state appears and then assert it, so a timeout
 * reports the actual value instead of a bare false. The center_message and platform_message
 * buttons switch the goods source, and each switch reloads the pages.
 */
package com.branevel.home.soldout;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;
import com.google.gson.JsonObject;
import com.library.ui.dragrefresh.DragRefreshListView;

import net.InterfaceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoodsTodaySoldOutActivityTest {
    private StubServer server;
    /**
     * Replaced in reopenedScreenListsPlatformGoods by a second instance after the first one
     * finishes.
     */
    private GoodsTodaySoldOutActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        // type is static and keeps its value between tests in one run, so it is reset before the
        // activity reads it.
        GoodsSoldOutMainFragment.type = 0;
        activity = Robolectric.setupActivity(GoodsTodaySoldOutActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first fragment of that class that has a view, or null; pages the pager has not
     * created yet, or whose views are gone, are skipped.
     */
    private Fragment page(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** The catIds of the goods the page of that class shows ("" before it is there). */
    private String shown(Class<?> type) {
        return page(type) == null ? "" : shown(page(type));
    }

    private String shown(Fragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.listview_goods);
        // Unwrapping the HeaderViewListAdapter leaves the header and footer rows out, so the ids
        // cover goods only and List.toString joins them, for example as [1, 1].
        SoldOutListAdapter adapter = (SoldOutListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails) adapter.getItem(i)).catId);
        }
        return ids.toString();
    }

    private void waitShown(final Class<?> page, final String ids) throws Exception {
        // The result of idleUntil is ignored on purpose: the assert after it fails with the list
        // that was actually shown.
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(page).equals(ids);
            }
        });
        assertEquals(ids, shown(page));
    }

    /** The text of the list's refresh header (footer: its load-more footer), "" while it is closed. */
    private String edge(Fragment page, boolean footer) {
        ListView list = (ListView) page.getView().findViewById(R.id.listview_goods);
        // Position 0 is the refresh header and the last position is the load-more footer; the text
        // is the first child of that row's view.
        int at = footer ? list.getAdapter().getCount() - 1 : 0;
        TextView text = (TextView) ((ViewGroup) list.getAdapter().getView(at, null, list)).getChildAt(0);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** Waits until the pages show the expected rows ("rows"), refresh headers ("header") or footers. */
    private void waitAll(final List<Fragment> pages, final List<String> expected, final String what) throws Exception {
        // One callable serves both the wait and the final assert, so both compare exactly the same
        // snapshot of all the pages.
        final Callable<List<String>> now = new Callable<List<String>>() {
            public List<String> call() {
                List<String> seen = new ArrayList<>();
                for (Fragment page : pages) {
                    seen.add(what.equals("rows") ? shown(page) : edge(page, what.equals("footer")));
                }
                return seen;
            }
        };
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return now.call().equals(expected);
            }
        });
        assertEquals(expected, now.call());
    }

    /** Pages made by the pager's own adapter for positions from..to-1, all made before any is shown. */
    private List<Fragment> addPages(int from, int to) {
        // The pages come from the pager's own adapter, so each is set up for its position as the
        // pager would set it up. commitNow adds them all synchronously, so their views exist by
        // the time the lists are read.
        GoodsAllFragmentAdapter adapter = (GoodsAllFragmentAdapter) ((ViewPager) activity.findViewById(R.id.in_viewpager)).getAdapter();
        List<Fragment> pages = new ArrayList<>();
        FragmentTransaction add = activity.getSupportFragmentManager().beginTransaction();
        for (int position = from; position < to; position++) {
            pages.add(adapter.getItem(position));
            add.add(pages.get(pages.size() - 1), null);
        }
        add.commitNow();
        return pages;
    }

    @Test
    public void eachTabListsItsCategory() throws Exception {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.timeline_tablayout);
        // 17 tabs: 全部 and one per category.
        assertEquals(17, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // 女装 (catId 1) and its neighbours 全部 and 男装 (catId 2), each its own page class
        waitShown(GoodsSoldOutFragmentEx02.class, "[1, 1]");
        waitShown(GoodsSoldOutFragmentEx03.class, "[2]");
        // The 全部 page mixes categories and only the start of its list is checked.
        assertTrue(shown(GoodsSoldOutFragmentEx01.class).startsWith("[11, 15, 12, "));
    }

    @Test
    public void swipeMarksItsTabAndCenterReloadsThatCategory() throws Exception {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.timeline_tablayout);
        ((ViewPager) activity.findViewById(R.id.in_viewpager)).setCurrentItem(1);
        // Swiping the pager must also select the matching tab and turn its title red.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(activity.getResources().getColor(R.color.red), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.main_tv)).getCurrentTextColor());
        waitShown(GoodsSoldOutFragmentEx02.class, "[1, 1]");
        // Center reloads the current category 女装, which then has one good, and moves the tab
        // selection back to 0.
        activity.findViewById(R.id.center_message).performClick();
        waitShown(GoodsSoldOutFragmentEx02.class, "[1]");
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void centerSwitchAsksForCenterGoods() throws Exception {
        waitShown(GoodsSoldOutFragmentEx02.class, "[1, 1]");
        activity.findViewById(R.id.center_message).performClick();
        // After the switch, both the 全部 page and the 女装 page hold center goods.
        waitShown(GoodsSoldOutFragmentEx01.class, "[14, 12, 1, 16, 13, 11]");
        waitShown(GoodsSoldOutFragmentEx02.class, "[1]");
        // Platform switches back; the load-more call that follows must not keep the answer to page
        // 1 from replacing the list.
        activity.findViewById(R.id.platform_message).performClick();
        // scrolled on before the answer came: the page-1 answer still replaces the list
        ((GoodsSoldOutFragmentEx02) page(GoodsSoldOutFragmentEx02.class)).onLoadMore();
        waitShown(GoodsSoldOutFragmentEx02.class, "[1, 1]");
    }

    @Test
    public void twoPagesOfOneClassEachListTheirOwnCategory() throws Exception {
        // 全部 .. 箱包: Ex01 for 全部 and 美妆, Ex02 for 女装 and 配饰, Ex03, Ex04 likewise
        List<Fragment> pages = addPages(0, 8);
        waitAll(pages, Arrays.asList("[11, 15, 12, 10, 9, 8, 7, 6, 5, 4]", "[1, 1]", "[2]", "[3]", "[4]", "[5]", "[6]", "[7]"), "rows");
    }

    @Test
    public void reopenedScreenListsPlatformGoods() throws Exception {
        activity.findViewById(R.id.center_message).performClick();
        waitShown(GoodsSoldOutFragmentEx02.class, "[1]");
        // Back finishes the activity; a new instance must start on platform goods again, with
        // line_platform visible, rather than keeping the center choice.
        activity.findViewById(R.id.navigation_back).performClick();
        assertTrue(activity.isFinishing());
        activity = Robolectric.setupActivity(GoodsTodaySoldOutActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_platform).getVisibility());
        waitShown(GoodsSoldOutFragmentEx02.class, "[1, 1]");
    }

    @Test
    public void failedCallsCloseTheRefreshAndPagingGoesOnToTheLastPage() throws Exception {
        // 美妆, 配饰, 鞋品, 箱包 (one page of each class) get 11 goods each: a full page and one more
        for (int cat = 4; cat <= 7; cat++) {
            for (int i = 0; i < 10; i++) {
                // Rows use the server's soldout fields; the itemId and title are built from the
                // category and the index, so all 40 rows are distinct.
                JsonObject row = new JsonObject();
                row.addProperty("itemId", "x" + cat + i);
                row.addProperty("catId", "" + cat);
                row.addProperty("type", 0);
                row.addProperty("itemTitle", "售罄" + cat + i);
                row.addProperty("discountPrice", 20);
                row.addProperty("afterQuan", 15);
                row.addProperty("soldOutTime", "2024-06-09 08:0" + i + ":00");
                server.add("soldout", row);
            }
        }
        // The pages are made while the server is down, so each opens showing 正在刷新..., and the
        // failure must close every header back to "".
        server.setDown(true);
        List<Fragment> pages = addPages(4, 8);
        for (Fragment page : pages) {
            assertTrue(edge(page, false).startsWith("正在刷新..."));
        }
        waitAll(pages, Collections.nCopies(4, ""), "header");
        server.setDown(false);
        // Platform reloads all four pages now that the server is up; each must show a full first
        // page of 10.
        activity.findViewById(R.id.platform_message).performClick();
        waitAll(pages, Arrays.asList("[4, 4, 4, 4, 4, 4, 4, 4, 4, 4]", "[5, 5, 5, 5, 5, 5, 5, 5, 5, 5]",
                "[6, 6, 6, 6, 6, 6, 6, 6, 6, 6]", "[7, 7, 7, 7, 7, 7, 7, 7, 7, 7]"), "rows");
        // scrolled to the end while the network is down: that page comes with the next scroll
        server.setDown(true);
        for (Fragment page : pages) {
            ((DragRefreshListView.DragRefreshListViewListener) page).onLoadMore();
        }
        // settle lets the failing loads finish before the server comes back, so the server is not
        // up when those requests are answered.
        TestSupport.settle();
        server.setDown(false);
        for (Fragment page : pages) {
            ((DragRefreshListView.DragRefreshListViewListener) page).onLoadMore();
        }
        waitAll(pages, Arrays.asList("[4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4]", "[5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5]",
                "[6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6]", "[7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7]"), "rows");
        // The second page held just one good, yet the footer still offers 加载更多...; only a later
        // load that comes back empty ends the list.
        waitAll(pages, Collections.nCopies(4, "加载更多..."), "footer");
        // the empty page after them ends the list
        for (Fragment page : pages) {
            ((DragRefreshListView.DragRefreshListViewListener) page).onLoadMore();
        }
        waitAll(pages, Collections.nCopies(4, "无更多数据"), "footer");
    }
}
