package com.branevel.friends;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.activity.ImageBrowserActivity;
import com.branevel.activity.MainActivity;
import com.branevel.goodsdetail.GoodsDetailActivityEx;
import com.branevel.mine.MinePresenter.NewWebViewActivity;
import com.branevel.server.StubServer;
import com.branevel.util.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldelia.pull.PullRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1-F5: the 每日发圈 page of MainActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DayFriendsFragmentExTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Opens the page; waits for the tab's list to hold that many rows of the view type. */
    private Fragment open(Class<?> page, int type, int rows) throws Exception {
        activity.findViewById(R.id.tab_friends).performClick();
        ShadowLooper.idleMainLooper();
        Fragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) tab = f;
        }
        list = tab.getView().findViewById(R.id.recyclerView);
        waitRows(type, rows);
        return tab;
    }

    private void waitRows(final int type, final int rows) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
                    if (list.getAdapter().getItemViewType(i) == type) n++;
                }
                return n == rows;
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private View row(int i) {
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i + 1));
        a.bindViewHolder(h, i + 1);
        return h.itemView;
    }

    private String text(int i) {
        return ((TextView) row(i).findViewById(R.id.tv_sendcontent)).getText().toString();
    }

    private Intent started() throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        return shadowOf(activity).getNextStartedActivity();
    }

    private boolean toastShows(final String text) throws Exception {
        return TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private String clip() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Taps a target (0 微信好友 ... 4 保存图片) of the share popup last shown. */
    private void shareTo(int tag) {
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup.getChildAt(0)).getChildAt(tag).performClick();
    }

    @Test
    public void pageShowsTabsAndBannerOpensItsTarget() throws Exception {
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
        TabLayout tabs = activity.findViewById(R.id.timeline_tablayout);
        assertEquals("商品推荐营销素材商学院", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
        assertEquals(activity.getResources().getColor(R.color.red), tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                activity.findViewById(R.id.bear_image_view).performClick();
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        Intent intent = started();
        assertEquals(NewWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a1", intent.getStringExtra("ACTIVITY_ID"));
    }

    @Test
    public void bannerWithoutReplySaysNotOpen() throws Exception {
        server.stop();
        activity.findViewById(R.id.tab_friends).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.bear_image_view).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        final TabLayout tabs = activity.findViewById(R.id.timeline_tablayout);
        final int white = activity.getResources().getColor(R.color.white);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getTabTextColors().getDefaultColor() == white;
            }
        }));
    }

    @Test
    public void recommendTabPagesTimeline() throws Exception {
        DayFriendsRecommendFragmentEx tab = (DayFriendsRecommendFragmentEx) open(DayFriendsRecommendFragmentEx.class, 1, 10);
        assertEquals("【今日推荐】挂耳咖啡50片，券后仅需¥49", text(0));
        tab.onLoadMore();
        waitRows(1, 12);
        assertEquals("【今日推荐】挂耳咖啡50片，券后仅需¥49", text(10));
        assertEquals("【今日推荐】全麦消化饼干，券后仅需¥24", text(11));
    }

    @Test
    public void copyFetchesTaoPasswordOrSaysItFailed() throws Exception {
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
        row(1).findViewById(R.id.tv_copy).performClick();
        assertEquals("领券下单更划算：全麦消化饼干", clip());
        row(0).findViewById(R.id.tv_copy).performClick();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return clip().matches("复制这条信息￥[0-9A-Z]+￥，打开手机淘宝即可领券");
            }
        }));
        SharedPreferencesUtil.getInstance().saveString(AccountUtil.KEY_UID, "99999");
        row(0).findViewById(R.id.tv_copy).performClick();
        assertTrue(toastShows("获取淘口令失败，请联系管理员"));
    }

    @Test
    public void pictureTapOpensDetailOrBrowser() throws Exception {
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
        ViewGroup pictures = row(1).findViewById(R.id.nineView);
        pictures.getChildAt(0).performClick();
        Intent intent = started();
        assertEquals(GoodsDetailActivityEx.class.getName(), intent.getComponent().getClassName());
        assertEquals("g04", intent.getStringExtra("itemId"));
        pictures.getChildAt(2).performClick();
        intent = started();
        assertEquals(ImageBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("INDEX", 0));
        assertEquals(3, intent.getStringArrayListExtra("URL").size());
        ActivityController<ImageBrowserActivity> browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup();
        assertEquals(2, ((ViewPager) browser.get().findViewById(R.id.viewpager)).getCurrentItem());
        browser.pause().stop().destroy();
        server.stop();
        pictures.getChildAt(0).performClick();
        assertTrue(toastShows("商品过期或不存在"));
    }

    @Test
    public void wechatShareSendsCompositePictures() throws Exception {
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
        row(1).findViewById(R.id.iv_share).performClick();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) shareTo(0);
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        Intent intent = started();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", intent.getComponent().getClassName());
        ArrayList<Uri> files = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, files.size());
        String composite = server.baseUrl() + "img/composite/11_0_A1B2C3.png";
        assertTrue(files.toString().contains(Integer.toHexString(composite.hashCode()) + ".jpg"));
        assertEquals("【今日推荐】全麦消化饼干，券后仅需¥24", clip());
        assertEquals(1, server.shareCount(TestSupport.UID, 0));
    }

    @Test
    public void materialTabPagesAndFilters() throws Exception {
        DayFriendsMaterialFragmentEx tab = (DayFriendsMaterialFragmentEx) open(DayFriendsMaterialFragmentEx.class, 0, 10);
        assertEquals("文案12：今天的券比昨天更划算，快来抢！", text(0));
        tab.onLoadMore();
        waitRows(0, 12);
        assertEquals("素材1：夏日清凉好物推荐", text(11));
        tab.getView().findViewById(R.id.btn_soul).performClick();
        waitRows(0, 6);
        for (int i = 0; i < 6; i++) {
            assertTrue(text(i).startsWith("文案"));
        }
    }

    /** A finger drags the list down from its top. */
    private void dragDown() {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    private JsonObject material(String id, int materialType, String content) {
        return JsonParser.parseString("{\"id\":\"" + id + "\",\"source\":1,\"materialType\":" + materialType + ",\"materialType2\":\"1\",\"materialContent\":\""
                + content + "\",\"pics\":[],\"updateTime\":1900000000000,\"timeStr\":\"12-16 10:00\",\"materialHtml\":\"\"}").getAsJsonObject();
    }

    @Test
    public void materialTabStopsAtTheEndAndDragRefreshesFromPageOne() throws Exception {
        DayFriendsMaterialFragmentEx tab = (DayFriendsMaterialFragmentEx) open(DayFriendsMaterialFragmentEx.class, 0, 10);
        tab.onLoadMore();
        waitRows(0, 12);
        tab.onLoadMore();
        // the empty third page takes the load-more footer away
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 13;
            }
        }));
        server.add("material", material("m99", 1, "素材99：新到的好物"));
        dragDown();
        waitRows(0, 10);
        assertEquals("素材99：新到的好物", text(0));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void newcomersTabEndsItsFooterAndRefreshStartsOver() throws Exception {
        open(DayFriendsNewcomersFragmentEx.class, 0, 4);
        // scrolled to the end: the first source has no page 2, and the next load-more ends the footer
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                list.scrollBy(0, -10);
                list.scrollBy(0, 5000);
                return "已加载全部".equals(footer());
            }
        }));
        server.add("material", material("m98", 0, "新手必读第98课：新人上手"));
        list.scrollToPosition(0);
        ((PullRecyclerView) list).onRefresh();
        waitRows(0, 5);
        assertEquals("新手必读第98课：新人上手", text(0));
    }

    private String footer() {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FriendsRefreshMoreView) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.tv_tip)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void materialShareToMomentsSendsThePicture() throws Exception {
        open(DayFriendsMaterialFragmentEx.class, 0, 10);
        row(0).findViewById(R.id.iv_share).performClick();
        shareTo(1);
        Intent intent = started();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("share.jpg"));
        assertEquals("文案12：今天的券比昨天更划算，快来抢！", clip());
        assertEquals(1, server.shareCount(TestSupport.UID, 1));
        row(0).findViewById(R.id.iv_share).performClick();
        shareTo(2);
        intent = started();
        assertEquals("com.tencent.mobileqq", intent.getPackage());
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("img/material/m12_0.png"));
    }

    @Test
    public void newcomersTabListsItsMaterial() throws Exception {
        Fragment tab = open(DayFriendsNewcomersFragmentEx.class, 0, 4);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.linear_layout1).getVisibility());
        assertEquals("新手必读第13课：如何挑选好货", text(3));
    }
}
