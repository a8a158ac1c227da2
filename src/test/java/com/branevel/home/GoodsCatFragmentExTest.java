/*
 * Robolectric tests for the home page's category pages inside MainActivity, against the stub
 * server. setUp finds the food page (GoodsCatFragmentEx01) through GoodsMainFragmentTest.page and
 * waits for its first 10 goods. The list adapter always counts 3 more entries than goods, and
 * row(i) skips 2 leading entries, so goods sit between 2 leading and 1 trailing extra items. Tests
 * drive the page through onLoadMore and onRefresh, the sort tabs, the platform popup, a business
 * filter and taps that start other activities. They read the outcome from the list, the error view
 * or the started intents.
 */
package com.branevel.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.activity.CreateShareActivity;
import com.branevel.activity.MainActivity;
import com.branevel.goodsdetail.GoodsDetailActivityEx;
import com.branevel.live.GoodsBusinessModel;
import com.branevel.search.GoodsSearchResultActivity;
import com.branevel.server.StubServer;
import com.google.gson.JsonParser;
import com.library.ui.dragrefresh.DragRefreshListView;

import net.InterfaceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category pages of the home page (page 1: 食品, 12 goods), against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCatFragmentExTest {
    private StubServer server;
    private MainActivity activity;
    private GoodsCatFragmentEx01 food;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = Robolectric.setupActivity(MainActivity.class);
        // page returns null when no attached fragment has this type, in which case getView below
        // fails.
        food = GoodsMainFragmentTest.page(activity, GoodsCatFragmentEx01.class);
        list = (ListView) food.getView().findViewById(R.id.listview_goods);
        waitForRows(10);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitForRows(final int rows) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The 3 extra entries are the list's leading and trailing non-goods items, so 10
                // goods mean a count of 13.
                return list.getAdapter().getCount() == rows + 3;
            }
        }));
    }

    private InterfaceManager.SearchProductInfoEx row(int i) {
        // Position i + 2 skips the two leading non-goods entries.
        return (InterfaceManager.SearchProductInfoEx) list.getItemAtPosition(i + 2);
    }

    private View tab(int i) {
        // Tabs are children of tabview in order: 0 restores the opening order, 1 sorts by price
        // and 4 opens the platform popup.
        return ((ViewGroup) food.getView().findViewById(R.id.tabview)).getChildAt(i);
    }

    @Test
    public void pagesAppendUntilTheLastAndRefreshStartsOver() throws Exception {
        // The food category has 12 goods, newest first (g12). Pages hold 10, so the first
        // load-more adds g02 and g01 (12 rows).
        assertEquals("g12", row(0).itemId);
        food.onLoadMore();
        waitForRows(12);
        assertEquals("g12", row(0).itemId);
        assertEquals("g01", row(11).itemId);
        // A third page comes back empty. That sets isLastPage and leaves the count at 12 + 3 = 15.
        food.onLoadMore();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return food.isLastPage;
            }
        }));
        assertEquals(15, list.getAdapter().getCount());
        // Refresh reloads from page 1, so the list drops back to 10 goods.
        food.onRefresh();
        waitForRows(10);
    }

    @Test
    public void emptyOrFailedPageShowsTheErrorView() throws Exception {
        ((ViewPager) activity.findViewById(R.id.in_viewpager)).setCurrentItem(2);
        final GoodsCatFragmentEx02 care = GoodsMainFragmentTest.page(activity, GoodsCatFragmentEx02.class);
        // The chosen business returns no goods for this category, so the page shows bg_error and
        // hides layout_content.
        care.onBusinessClick(new GoodsBusinessModel("京东", "jd"));
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return care.getView().findViewById(R.id.bg_error).getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(View.GONE, care.getView().findViewById(R.id.layout_content).getVisibility());
        // With the server stopped, a failed refresh must also show the error view, not leave the
        // old rows.
        server.stop();
        food.onRefresh();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return food.getView().findViewById(R.id.bg_error).getVisibility() == View.VISIBLE;
            }
        }));
    }

    @Test
    public void priceTabSortsDescendingThenAscendingAndAllSortsAsAtStart() throws Exception {
        tab(1).performClick();
        waitForRows(10);
        // The count is already 10 before the sorted reload arrives, so the test waits for the
        // expected first item, g08, the highest afterQuan.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "g08".equals(row(0).itemId);
            }
        }));
        for (int i = 1; i < 10; i++) {
            assertTrue(row(i - 1).afterQuan >= row(i).afterQuan);
        }
        tab(1).performClick();
        // A second click on the same tab flips the sort to ascending, with g06 first. Count and
        // first item are checked together because the list reloads.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 13 && "g06".equals(row(0).itemId);
            }
        }));
        for (int i = 1; i < 10; i++) {
            assertTrue(row(i - 1).afterQuan <= row(i).afterQuan);
        }
        // 综合 gives the order the page opened with again
        tab(0).performClick();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 13 && "g12".equals(row(0).itemId);
            }
        }));
    }

    @Test
    public void platformTabFiltersTheList() throws Exception {
        tab(4).performClick();
        // The popup belongs to the application shadow's latest popup window; it must show before a
        // choice can be clicked.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ((ViewGroup) pop.getContentView()).getChildAt(2).performClick();
        // Only g09 and g03 in the food category match the chosen platform, newest first. The tab's
        // label then shows that platform.
        waitForRows(2);
        assertEquals("g09", row(0).itemId);
        assertEquals("g03", row(1).itemId);
        assertEquals("京东", ((TextView) ((ViewGroup) tab(4)).getChildAt(0)).getText());
    }

    @Test
    public void subCategoryOpensSearchResultAndRocketGoesBackToTop() throws Exception {
        ((ViewPager) activity.findViewById(R.id.in_viewpager)).setCurrentItem(2);
        GoodsCatFragmentEx02 care = GoodsMainFragmentTest.page(activity, GoodsCatFragmentEx02.class);
        GridView grid = (GridView) care.getView().findViewById(R.id.gridview_goodscat);
        // The first sub-category cell starts the search result screen with its name as title and
        // no cat extra.
        Intent intent = GoodsMainFragmentTest.clickAndGetStarted(grid.getAdapter().getView(0, null, grid));
        assertEquals(GoodsSearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("洗发水", intent.getStringExtra("title"));
        assertNull(intent.getStringExtra("cat"));
        View rocket = food.getView().findViewById(R.id.iv_rocket);
        // Scrolling to position 9 shows the back-to-top icon once the scroll handling has run on
        // the idled looper. Clicking it returns the list to the top region, at position 1 or
        // above, and hides the icon again.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, rocket.getVisibility());
        rocket.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() <= 1);
        assertEquals(View.GONE, rocket.getVisibility());
    }

    @Test
    public void rowOpensDetailAndShareOpensCreateShare() {
        // Position 2 is the first goods row, g12; the same view carries both the row click and the
        // share layout.
        View row = list.getAdapter().getView(2, null, list);
        Intent detail = GoodsMainFragmentTest.clickAndGetStarted(row);
        assertEquals(GoodsDetailActivityEx.class.getName(), detail.getComponent().getClassName());
        assertEquals("g12", detail.getStringExtra("itemId"));
        View share = row.findViewById(R.id.layout_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        Intent create = GoodsMainFragmentTest.clickAndGetStarted(share);
        assertEquals(CreateShareActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("g12", create.getStringExtra("itemId"));
    }

    /**
     * Categories 2 to 10 get 9 more goods each (11 in all), so that every category page has a page 2.
     * On each page a failed load-more hides its progress and keeps the 10 rows; with the server back,
     * the next load-more brings that page.
     */
    @Test
    public void failedLoadMoreHidesTheProgressAndLoadsThatPageNextTime() throws Exception {
        for (int cat = 2; cat <= 10; cat++) {
            for (int i = 0; i < 9; i++) {
                // The JSON uses single quotes and unquoted keys, which Gson's lenient parsing in
                // JsonParser.parseString accepts. Ids are unique across categories because they
                // combine the category and the index.
                server.add("goods", JsonParser.parseString("{itemId:'n" + cat + i + "',catId:'" + cat
                        + "',itemTitle:'新品" + i + "',productType:'tb',isMall:0,discountPrice:9,quanPrice:0,afterQuan:9,"
                        + "soldQuantity:1,updateTime:'2024-01-01 00:00:00'}").getAsJsonObject());
            }
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.in_viewpager);
        // Category pages sit at pager items 1 to 10; item 0 is the featured page.
        Class<?>[] pages = {GoodsCatFragmentEx01.class, GoodsCatFragmentEx02.class, GoodsCatFragmentEx03.class,
                GoodsCatFragmentEx04.class, GoodsCatFragmentEx05.class, GoodsCatFragmentEx06.class,
                GoodsCatFragmentEx07.class, GoodsCatFragmentEx08.class, GoodsCatFragmentEx09.class,
                GoodsCatFragmentEx10.class};
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(1 + i);
            // the page and its neighbours show their goods before the network fails
            assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                        ListView goods = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listview_goods);
                        if (goods != null && goods.getAdapter().getCount() == 3) {
                            return false;
                        }
                    }
                    return true;
                }
            }));
            Fragment page = GoodsMainFragmentTest.page(activity, pages[i].asSubclass(Fragment.class));
            final ListAdapter goods = ((ListView) page.getView().findViewById(R.id.listview_goods)).getAdapter();
            assertEquals(10 + 3, goods.getCount());
            server.setDown(true);
            ((DragRefreshListView.DragRefreshListViewListener) page).onLoadMore();
            final Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return !progress.isShowing();
                }
            }));
            // A failed load-more leaves the 10 rows in place, and the following call must still
            // fetch page 2.
            assertEquals(10 + 3, goods.getCount());
            server.setDown(false);
            ((DragRefreshListView.DragRefreshListViewListener) page).onLoadMore();
            // The food page has 12 goods, so its second page brings it to 12; the other categories
            // now have 11 each.
            final int rows = i == 0 ? 12 : 11;
            assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return goods.getCount() == rows + 3;
                }
            }));
        }
    }
}
