/*
 * Robolectric tests for the home page as MainActivity opens it against the stub server. They cover
 * the category tabs, the stored settings, the header skin, the category panel, the screens started
 * from the header and the featured list's paging. start sets up a MainActivity and waits until the
 * last category tab has its text, so the server's tabs are in place before any test. The static
 * helpers page and clickAndGetStarted are shared with GoodsCatFragmentExTest. tearDown resets the
 * ImageCollectionManger status, because that singleton outlives each test.
 */
package com.branevel.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branevel.ImageCollectionManger;
import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.activity.MainActivity;
import com.branevel.event.RefreshHomeEvent;
import com.branevel.mine.MessageCenterActivityEx;
import com.branevel.mine.MinePresenter.NewWebViewActivity;
import com.branevel.scan.CustomScanActivity;
import com.branevel.search.GoodsSearchActivityEx;
import com.branevel.search.GoodsSearchResultActivity;
import com.branevel.server.StubServer;
import com.google.zxing.client.android.Intents;

import net.DataCenterManager;
import net.InterfaceManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page as MainActivity opens it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GoodsMainFragmentTest {
    private StubServer server;
    private MainActivity activity;
    private TabLayout tabs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = start();
    }

    @After
    public void tearDown() {
        // headerShowsDefaultSkinOrServerSkin sets this status to 1; without the reset, later tests
        // would start with the server skin.
        ImageCollectionManger.Instance().getImageCollectionState().status = 0;
        server.stop();
    }

    /**
     * Also replaces the tabs field, so after a second start, tabs refers to the newest activity.
     */
    private MainActivity start() throws Exception {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        tabs = (TabLayout) main.findViewById(R.id.tablayout);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Tab 10 is the last of the 11 tabs. String.valueOf turns a missing text into
                // "null", so polling never throws while the tabs are still loading.
                return "数码".equals(String.valueOf(tabs.getTabAt(10).getText()));
            }
        }));
        return main;
    }

    /**
     * Reads a value stored through DataCenterManager; it is null until the app has saved it.
     */
    private String saved(String key) {
        return DataCenterManager.Instance().get(activity, key);
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached; the
     * cast means only a MainActivity may be passed.
     */
    static <T extends Fragment> T page(Activity activity, Class<T> type) {
        for (Fragment f : ((MainActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static Intent clickAndGetStarted(View view) {
        view.performClick();
        // The view's context must be an Activity. The result is null when the click started
        // nothing, and reading it removes the intent from the shadow's queue.
        return shadowOf((Activity) view.getContext()).getNextStartedActivity();
    }

    @Test
    public void categoryTabsComeFromServerAndRefreshEventReloadsThem() throws Exception {
        assertEquals(11, tabs.getTabCount());
        assertEquals("精选", tabs.getTabAt(0).getText());
        assertEquals("食品", tabs.getTabAt(1).getText());
        // Child 0 of the TabLayout holds the tab views, so child 1 of it is the second tab, whose
        // left margin the page sets to 25.
        View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(1);
        assertEquals(25, ((LinearLayout.LayoutParams) tab.getLayoutParams()).leftMargin);
        // The stored result is cleared before the event, so needReqTitle can turn false only once
        // the event-triggered reload stores a new one.
        GoodsUtil.setResult(null);
        EventBus.getDefault().post(new RefreshHomeEvent());
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !GoodsUtil.needReqTitle();
            }
        }));
    }

    @Test
    public void startStoresConfigFlagsAndPid() throws Exception {
        // These settings are saved asynchronously after start, so the test polls until all three
        // exist before checking the exact values.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return saved("USER_PID") != null && saved("PROXY_UP") != null && saved("IS_CLEAR_CACHE") != null;
            }
        }));
        assertEquals("长按图片保存后分享到朋友圈", saved("CREATE_SHARE_HELP_TITLE"));
        assertEquals("3", saved("BANNER_SECONDS"));
        // the host of the posters' invite link http://<host>/authorize/getCode.do?...
        assertEquals(server.baseUrl(), "http://" + saved("SHARE_APP_URL") + "/");
        assertEquals("2", saved("IS_CLEAR_CACHE"));
        assertEquals("1", saved("DATA_MANAGER"));
        assertEquals("1", saved("PROXY_UP"));
        // The stored pid must match the stub server's record for the signed-in user.
        assertEquals(server.user(TestSupport.UID).get("pid").getAsString(), saved("USER_PID"));
    }

    @Test
    public void headerShowsDefaultSkinOrServerSkin() throws Exception {
        assertEquals(R.drawable.bg_round, shadowOf(activity.findViewById(R.id.layout_header).getBackground()).getCreatedFromResId());
        // Status 1, together with the saved picture state and number for slot 0, makes a freshly
        // started activity load a server picture as the header background instead of bg_round.
        ImageCollectionManger.Instance().getImageCollectionState().status = 1;
        DataCenterManager.Instance().save(activity, "ImageCollectionPictState0", "1");
        DataCenterManager.Instance().save(activity, "ImageCollectionPictNumber0", "7");
        final View header = start().findViewById(R.id.layout_header);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return header.getBackground() instanceof BitmapDrawable;
            }
        }));
    }

    @Test
    public void categoryPanelSwitchesPage() {
        View panel = activity.findViewById(R.id.layout_classify);
        activity.findViewById(R.id.btn_classify).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = (GridView) panel.findViewById(R.id.gridview_goodscat);
        assertEquals(11, grid.getAdapter().getCount());
        // Tapping cell 3 moves the pager to item 3 and closes the panel.
        grid.performItemClick(null, 3, 3);
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.in_viewpager)).getCurrentItem());
        assertEquals(View.GONE, panel.getVisibility());
        // Paging while the panel is open closes it, so the next tap on the button opens it again
        // rather than toggling it shut.
        activity.findViewById(R.id.btn_classify).performClick();
        ((ViewPager) activity.findViewById(R.id.in_viewpager)).setCurrentItem(1, false);
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.btn_classify).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void searchBoxAndMessageIconOpenTheirScreens() {
        assertEquals(GoodsSearchActivityEx.class.getName(), clickAndGetStarted(activity.findViewById(R.id.search_contain)).getComponent().getClassName());
        assertEquals(MessageCenterActivityEx.class.getName(), clickAndGetStarted(activity.findViewById(R.id.iv_message_all_btn)).getComponent().getClassName());
    }

    @Test
    public void scanOpensScannerAndHandsTheResultOn() {
        activity.findViewById(R.id.iv_cat).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Plain scanned text opens the search result screen with that text as its title.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "纯棉"));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsSearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("纯棉", search.getStringExtra("title"));
        activity.findViewById(R.id.iv_cat).performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult();
        // A scanned URL opens the web view screen with that URL instead.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, server.baseUrl() + "page/qr"));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page/qr", web.getStringExtra("url"));
    }

    @Test
    public void featuredPageShowsNewestGoodsPageByPage() throws Exception {
        final GoodsAllFragmentEx featured = page(activity, GoodsAllFragmentEx.class);
        final ListView list = (ListView) featured.getView().findViewById(R.id.listview_goods);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The featured list also counts entries beyond its goods, and its first goods row,
                // the newest (g28), sits at position 1. Twelve entries means the first 10 goods; a
                // load-more adds 10 more, reaching 22.
                return list.getAdapter().getCount() == 12;
            }
        }));
        assertEquals("g28", ((InterfaceManager.SearchProductInfoEx) list.getItemAtPosition(1)).itemId);
        featured.onLoadMore();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 22;
            }
        }));
    }
}
