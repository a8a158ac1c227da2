/*
 * Drives the home package's screens in Robolectric against a stub server that is started signed in
 * before each test and stopped after it, checking list rows, paging footers, failure toasts,
 * started intents and how the daily pager splits goods into pages. Each screen is built through
 * start, which runs the whole activity lifecycle. Asynchronous results are awaited by waitFor and
 * waitForText, which wrap TestSupport.idleUntil and fail the test when the condition never comes
 * true. Rows are read through itemId, which skips the list's leading row so that row 0 is the
 * first good.
 */
package com.branevel.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.AdsGoodsListActivity1;
import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.activity.ImageBigActivityEx1;
import com.branevel.activity.MainActivity;
import com.branevel.goodsdetail.GoodsDetailActivityEx;
import com.branevel.mine.MinePresenter.NewWebViewActivity;
import com.branevel.search.GoodsSearchResultActivity;
import com.branevel.server.StubServer;

import net.InterfaceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home package's own screens (ranking, linked list, categories, search result, ads, detail). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * A fresh server per test; tests call setDown or stop on it to make requests fail, and its
     * baseUrl prefixes the page URLs the ad test expects.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Passing a null intent starts the screen with no extras; setup runs the lifecycle through
     * resume, so the views exist and the first requests have been sent when this returns.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The match is exact: waiting for 12 also fails if the list overshoots to 22. The count
     * includes the leading row and the footer, so 12 means one page of 10 goods.
     */
    private static void waitFor(final ListView list, final int count) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == count;
            }
        }));
    }

    /**
     * String.valueOf turns a Spanned or other CharSequence into plain text so that equals compares
     * characters rather than types.
     */
    private static void waitForText(final TextView view, final String text) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(String.valueOf(view.getText()));
            }
        }));
    }

    private static String itemId(ListView list, int row) {
        // Position row + 1 is read because position 0 is the list's leading row; the cast holds
        // only for rows backed by SearchProductInfoEx.
        return ((InterfaceManager.SearchProductInfoEx) list.getItemAtPosition(row + 1)).itemId;
    }

    @Test
    public void rankingPagesToTheEndAndToastsOnFailure() throws Exception {
        GoodsTopListView top = start(GoodsTopListView.class, null);
        final ListView list = (ListView) top.findViewById(R.id.listview);
        // 12 positions are the leading row, 10 goods and the footer; each onLoadMore below adds 10
        // more, giving 22 and then 32.
        waitFor(list, 12);
        assertEquals("g29", itemId(list, 0));
        top.onLoadMore();
        waitFor(list, 22);
        top.onLoadMore();
        waitFor(list, 32);
        // A fourth load finds nothing more, so the footer, position 31 and the last of 32, must
        // switch its text to 无更多数据.
        top.onLoadMore();
        final ViewGroup footer = (ViewGroup) list.getAdapter().getView(31, null, list);
        waitForText((TextView) footer.getChildAt(0), "无更多数据");
        // With the server stopped, the next load cannot succeed and must end in the 请求失败 toast
        // rather than a silent no-op.
        server.stop();
        top.onLoadMore();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "请求失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    @Test
    public void linkedListShowsTheItemsCategory() throws Exception {
        ListView list = (ListView) start(ScrollPageListActivity.class, new Intent().putExtra("itemId", "g13")).findViewById(R.id.listview);
        // Three positions are the leading row, one linked good (g14) and the footer.
        waitFor(list, 3);
        assertEquals("g14", itemId(list, 0));
    }

    @Test
    public void categoryScreenOpensTheCategorysGoods() throws Exception {
        GoodsCatActivity cats = start(GoodsCatActivity.class, null);
        assertEquals("分类", ((TextView) cats.findViewById(R.id.navigation_title)).getText());
        // The grid is the first child of base_content and gets its adapter only once the
        // categories arrive, so the wait checks for null before it counts the 10 categories.
        final GridView grid = (GridView) ((ViewGroup) cats.findViewById(R.id.base_content)).getChildAt(0);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 10;
            }
        }));
        // The click only records the intent; the test then starts GoodsSearchResultActivity with
        // that intent itself to check the category's goods.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(cats).getNextStartedActivity();
        assertEquals("食品", intent.getStringExtra("title"));
        ListView list = (ListView) start(GoodsSearchResultActivity.class, intent).findViewById(R.id.listview_goods);
        waitFor(list, 12);
        assertEquals("g12", itemId(list, 0));
    }

    @Test
    public void searchResultShowsGoodsForKeywordAndPlatformOrTheErrorView() throws Exception {
        Intent intent = new Intent().putExtra("title", "纯棉").putExtra("platform", "淘宝").putExtra("isInnerSearch", true);
        GoodsSearchResultActivity result = start(GoodsSearchResultActivity.class, intent);
        assertEquals("纯棉", ((TextView) result.findViewById(R.id.navigation_title)).getText());
        ListView list = (ListView) result.findViewById(R.id.listview_goods);
        // Four positions hold two goods for 纯棉 on 淘宝, g26 ahead of g20.
        waitFor(list, 4);
        assertEquals("g26", itemId(list, 0));
        assertEquals("g20", itemId(list, 1));
        // A keyword with no goods must end in the bg_error view rather than in an empty list.
        final GoodsSearchResultActivity none = start(GoodsSearchResultActivity.class, new Intent().putExtra("title", "没有的商品"));
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return none.findViewById(R.id.bg_error).isShown();
            }
        }));
    }

    @Test
    public void detailShowsTheAskedProduct() throws Exception {
        GoodsDetailActivityEx detail = start(GoodsDetailActivityEx.class, new Intent().putExtra("itemId", "g20"));
        waitForText((TextView) detail.findViewById(R.id.tv_name), "纯棉四件套");
    }

    @Test
    public void adTypesAndH5LinksOpenTheirScreens() throws Exception {
        Activity from = start(GoodsCatActivity.class, null);
        // Ad type 0 with id a2 opens AdsGoodsListActivity1; that screen takes its title from the
        // server and loads the a2 page from the stub server's base URL into its WebView.
        RequestUtil.adsToActivity(from, "0", "a2", false);
        Intent ads = shadowOf(from).getNextStartedActivity();
        AdsGoodsListActivity1 goods = start(AdsGoodsListActivity1.class, ads);
        waitForText((TextView) goods.findViewById(R.id.navigation_title), "新人专享");
        WebView web = (WebView) ((ViewGroup) goods.findViewById(R.id.base_content)).getChildAt(0);
        assertEquals(server.baseUrl() + "page/a2", shadowOf(web).getLastLoadedUrl());
        // Type 2 opens the big-image screen, whose picture arrives after its title, so the
        // drawable gets its own wait.
        RequestUtil.adsToActivity(from, "2", "a3", false);
        final ImageBigActivityEx1 big = start(ImageBigActivityEx1.class, shadowOf(from).getNextStartedActivity());
        waitForText((TextView) big.findViewById(R.id.navigation_title), "品牌日");
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) big.findViewById(R.id.iv_goods)).getDrawable() != null;
            }
        }));
        // With the last argument true, ad a1 of type 1 starts NewWebViewActivity and carries a
        // type extra of 1.
        RequestUtil.adsToActivity(from, "1", "a1", true);
        Intent h5 = shadowOf(from).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals(1, h5.getIntExtra("type", 0));
        // The URL handed to toNomalH5Activity must reach the started intent unchanged as its url
        // extra.
        RequestUtil.toNomalH5Activity(from, server.baseUrl() + "page/x", "说明", 8);
        assertEquals(server.baseUrl() + "page/x", shadowOf(from).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void dailyPagerSplitsGoodsIntoPagesOfThree() {
        // Seven goods in pages of three give 3 pages (7 = 3 + 3 + 1): position 1 holds three cells
        // and position 2 the one left over, while six goods fill exactly 2 pages.
        GoodsDailyPagerAdapter adapter = new GoodsDailyPagerAdapter(RuntimeEnvironment.getApplication());
        List<InterfaceManager.SearchProductInfo> goods = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            goods.add(new InterfaceManager.SearchProductInfo());
        }
        adapter.setDataList(goods);
        assertEquals(3, adapter.getCount());
        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        assertEquals(3, ((ViewGroup) adapter.instantiateItem(pager, 1)).getChildCount());
        assertEquals(1, ((ViewGroup) adapter.instantiateItem(pager, 2)).getChildCount());
        adapter.setDataList(goods.subList(0, 6));
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void linkedListWithNothingOrAFailureHidesTheProgress() throws Exception {
        // Item none has no linked goods: the progress dialog must close, and the footer, position
        // 1 of 2, must say 无更多数据.
        final ListView list = (ListView) start(ScrollPageListActivity.class, new Intent().putExtra("itemId", "none")).findViewById(R.id.listview);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !progress.isShowing();
            }
        }));
        waitForText((TextView) ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0), "无更多数据");
        // With the server down, the request fails; the toast must appear and the new screen's
        // progress dialog must still close.
        server.setDown(true);
        start(ScrollPageListActivity.class, new Intent().putExtra("itemId", "g13"));
        final Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "请求失败".equals(ShadowToast.getTextOfLatestToast()) && !failed.isShowing();
            }
        }));
    }

    @Test
    public void categoryPanelOpenedBeforeTheCategoriesShowsTheirPicturesOnceLoaded() throws Exception {
        // Clearing GoodsUtil's stored result and taking the server down makes the first opening of
        // the panel happen before any categories from the server exist.
        GoodsUtil.setResult(null);
        server.setDown(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View classify = main.findViewById(R.id.btn_classify);
        final GridView grid = (GridView) main.findViewById(R.id.layout_classify).findViewById(R.id.gridview_goodscat);
        // opened, closed, and opened again after the 分类 screen got the categories
        classify.performClick();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 11;
            }
        }));
        // the default picture is a resource bitmap; the server's picture comes through Glide
        assertTrue(((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        // This closes the panel again. Once the server is back, starting GoodsCatActivity fetches
        // the categories, and needReqTitle turning false is taken as the sign that they are
        // stored.
        classify.performClick();
        server.setDown(false);
        start(GoodsCatActivity.class, null);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !GoodsUtil.needReqTitle();
            }
        }));
        // Reopening the panel must now show the server's pictures, so the cell at index 1 no
        // longer holds a BitmapDrawable.
        classify.performClick();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getChildCount() == 11 && !(((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
            }
        }));
    }
}
