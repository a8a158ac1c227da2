/*
 * Exercises the 每日发圈 page of MainActivity and its three tabs, product recommendations, material
 * and newcomers, against the stub server. Each test starts the server signed in, and both the
 * activity and the server are torn down afterwards. open clicks the friends tab, finds the wanted
 * child fragment, stores its RecyclerView in list and waits for a row count. row and bound bind a
 * detached view holder at data index plus one, because adapter position 0 is not a data row. Other
 * helpers pump the looper until an activity starts, a toast shows or the clipboard changes. Some
 * tests synchronise on the server object while acting, so that a pending reply is held back.
 */
package com.branevel.friends;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.zaldelia.pull.PullListener;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 每日发圈 page of MainActivity against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class DayFriendsFragmentExTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The current tab's RecyclerView, set by open. Every row, text and wait helper reads it, so
     * open must run first.
     */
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
        // One idle lets the tab switch complete, so the friends page and its child fragments exist
        // before they are searched.
        ShadowLooper.idleMainLooper();
        Fragment tab = null;
        for (Fragment f : friends().getChildFragmentManager().getFragments()) {
            // If several children match, the last one wins.
            if (page.isInstance(f)) tab = f;
        }
        list = tab.getView().findViewById(R.id.recyclerView);
        waitRows(type, rows);
        return tab;
    }

    /** The 每日发圈 page MainActivity added last. */
    private Fragment friends() {
        Fragment friends = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DayFriendsFragmentEx) friends = f;
        }
        return friends;
    }

    private void waitRows(final int type, final int rows) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                // Counts positions of the given view type starting at 1, skipping the leading
                // item. With type 1, the recommendation tab is ready once exactly ten positions
                // report type 1.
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
        // A freshly created and bound holder is used instead of an on-screen one, so rows below
        // the visible area can be read too.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i + 1));
        a.bindViewHolder(h, i + 1);
        return h.itemView;
    }

    private String text(int i) {
        return ((TextView) row(i).findViewById(R.id.tv_sendcontent)).getText().toString();
    }

    private Intent started() throws Exception {
        // Waits for the next started activity, then removes it, so each call consumes exactly one
        // intent.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns false after about 5 s instead of failing, so callers wrap the result in assertTrue.
     */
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
        // The popup's first child holds the targets in order, and tag is used as the child index.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup.getChildAt(0)).getChildAt(tag).performClick();
    }

    @Test
    public void pageShowsTabsAndBannerOpensItsTarget() throws Exception {
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
        TabLayout tabs = activity.findViewById(R.id.timeline_tablayout);
        // The three tab titles joined without separators.
        assertEquals("商品推荐营销素材商学院", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
        // The text colour for the selected state must be the red resource.
        assertEquals(activity.getResources().getColor(R.color.red), tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        // Until the banner's data has arrived, a click only shows a toast, so the click is
        // repeated on every poll until an activity starts.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                activity.findViewById(R.id.bear_image_view).performClick();
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        Intent intent = started();
        assertEquals(NewWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // a1 is the banner activity id the stub returns, passed on as ACTIVITY_ID.
        assertEquals("a1", intent.getStringExtra("ACTIVITY_ID"));
    }

    @Test
    public void pagesComeBackWhenTheActivityIsRecreated() throws Exception {
        activity.findViewById(R.id.tab_friends).performClick();
        TestSupport.settle();
        // a rotation builds MainActivity anew; it opens on the home page again
        controller.recreate();
        activity = controller.get();
        activity.findViewById(R.id.tab_friends).performClick();
        ShadowLooper.idleMainLooper();
        // The recreated page's view pager must hold exactly three pages, one per tab.
        assertEquals(3, ((ViewGroup) friends().getView().findViewById(R.id.viewpager)).getChildCount());
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
    }

    @Test
    public void appBarRestylesTheTabsOnceAfterResumes() throws Exception {
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
        // back from two screens the page opened
        controller.pause().resume();
        controller.pause().resume();
        TestSupport.settle();
        // Logs are cleared after the resumes settle, so only entries caused by collapsing the app
        // bar are counted.
        ShadowLog.clear();
        ((AppBarLayout) activity.findViewById(R.id.appBar)).setExpanded(false, false);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowLog.getLogsForTag("STATE").isEmpty();
            }
        }));
        TestSupport.settle();
        // Exactly one STATE entry after settling: the collapse restyled the tabs once, not once
        // per resume.
        assertEquals(1, ShadowLog.getLogsForTag("STATE").size());
    }

    @Test
    public void bannerWithoutReplySaysNotOpen() throws Exception {
        // With the server stopped before the tab opens, the banner never gets its data.
        server.stop();
        activity.findViewById(R.id.tab_friends).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.bear_image_view).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        // No activity was started by the click.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        final TabLayout tabs = activity.findViewById(R.id.timeline_tablayout);
        final int white = activity.getResources().getColor(R.color.white);
        // Even though every request fails, the tabs' default text colour still turns white.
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
        // a load-more that fails leaves the page where it was
        server.setDown(true);
        tab.onLoadMore();
        TestSupport.settle();
        server.setDown(false);
        tab.onLoadMore();
        // Exactly twelve rows, with page 2's texts at rows 10 and 11, show that the failed attempt
        // added nothing and the retry fetched the page after page 1.
        waitRows(1, 12);
        assertEquals("【今日推荐】挂耳咖啡50片，券后仅需¥49", text(10));
        assertEquals("【今日推荐】全麦消化饼干，券后仅需¥24", text(11));
    }

    /**
     * type and picts are spliced into the JSON raw, so callers pass a quoted string, null or an
     * array literal. Both commodity entries, g04 and g05, share one couponStatus.
     */
    private JsonObject post(int sendID, String type, String picts, int couponStatus) {
        return JsonParser.parseString("{\"sendID\":" + sendID + ",\"type\":" + type + ",\"title\":\"帖" + sendID + "\",\"content\":\"领券下单更划算\",\"sendTimeStr\":\"12-16 10:00\",\"picts\":"
                + picts + ",\"commodityDetail\":[{\"itemId\":\"g04\",\"couponStatus\":" + couponStatus + "},{\"itemId\":\"g05\",\"couponStatus\":" + couponStatus + "}]}").getAsJsonObject();
    }

    @Test
    public void postsWithoutPicturesOrTypeShowAndOpen() throws Exception {
        String pics = "[\"" + server.baseUrl() + "img/goods/g04.png\",\"" + server.baseUrl() + "img/goods/g05.png\"]";
        // The test reads these posts as rows 0, 1 and 2. Post 99 has type "0" and null pictures.
        // Post 98 has no type and two stub picture URLs. Post 97 has type "1", an empty and an
        // unusable URL, and couponStatus 0.
        server.add("timeline", post(99, "\"0\"", "null", 1));
        server.add("timeline", post(98, "null", pics, 1));
        server.add("timeline", post(97, "\"1\"", "[\"\",\"ab\"]", 0));
        JsonObject bare = material("m96", 1, "素材96：只有文字");
        // Removing pics leaves a material entry with no pictures field at all, rather than an
        // empty array.
        bare.remove("pics");
        server.add("material", bare);
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
        // saving a post without pictures saves nothing and closes the popup
        row(0).findViewById(R.id.iv_share).performClick();
        shareTo(4);
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // a post without type: its second picture opens the browser
        ((ViewGroup) row(1).findViewById(R.id.nineView)).getChildAt(1).performClick();
        assertEquals(ImageBrowserActivity.class.getName(), started().getComponent().getClassName());
        // an empty picture URL of a type-1 post without coupon is sold out
        ((ViewGroup) row(2).findViewById(R.id.nineView)).getChildAt(0).performClick();
        assertEquals("商品已抢光！", ShadowToast.getTextOfLatestToast());
        // Twelve type-0 rows, with the text-only entry first.
        open(DayFriendsMaterialFragmentEx.class, 0, 12);
        assertEquals("素材96：只有文字", text(0));
        row(0).findViewById(R.id.iv_share).performClick();
        shareTo(4);
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Pulls to refresh while page 2 is on its way (the server answers nothing while the test holds it). */
    private void refreshWhileMoreLoads(PullListener tab, int type, int rows) throws Exception {
        // While this monitor is held the server keeps page 2's reply back, so the refresh starts
        // with that load still pending. Afterwards the item count must be rows plus the leading
        // item and the footer, for example 12 + 2 = 14, so no page shows twice.
        synchronized (server) {
            tab.onLoadMore();
            TestSupport.settle();
            ((PullRecyclerView) list).onRefresh();
            TestSupport.settle();
        }
        waitRows(type, rows);
        TestSupport.settle();
        assertEquals(rows + 2, list.getAdapter().getItemCount());
    }

    @Test
    public void refreshWhilePageTwoIsOnItsWayShowsEachPageOnce() throws Exception {
        // Seven extra materialType 0 entries, which make the newcomers tab fill ten rows instead
        // of four.
        for (int i = 0; i < 7; i++) {
            server.add("material", material("n" + i, 0, "新手" + i));
        }
        // 商品推荐: the emptied list asks for page 2 again by itself, so both pages show, once
        refreshWhileMoreLoads((PullListener) open(DayFriendsRecommendFragmentEx.class, 1, 10), 1, 12);
        refreshWhileMoreLoads((PullListener) open(DayFriendsMaterialFragmentEx.class, 0, 12), 0, 12);
        assertEquals("文案12：今天的券比昨天更划算，快来抢！", text(0));
        refreshWhileMoreLoads((PullListener) open(DayFriendsNewcomersFragmentEx.class, 0, 10), 0, 10);
    }

    @Test
    public void copyFetchesTaoPasswordOrSaysItFailed() throws Exception {
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
        // Row 1's copy puts its text on the clipboard at once, with no request.
        row(1).findViewById(R.id.tv_copy).performClick();
        assertEquals("领券下单更划算：全麦消化饼干", clip());
        // Row 0's copy waits for the server's tao password, wrapped in the 复制这条信息 … 打开手机淘宝即可领券
        // text.
        row(0).findViewById(R.id.tv_copy).performClick();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return clip().matches("复制这条信息￥[0-9A-Z]+￥，打开手机淘宝即可领券");
            }
        }));
        // A uid the stub does not know makes the password request fail, which shows the failure
        // toast.
        SharedPreferencesUtil.getInstance().saveString(AccountUtil.KEY_UID, "99999");
        row(0).findViewById(R.id.tv_copy).performClick();
        assertTrue(toastShows("获取淘口令失败，请联系管理员"));
    }

    @Test
    public void pictureTapOpensDetailOrBrowser() throws Exception {
        open(DayFriendsRecommendFragmentEx.class, 1, 10);
        ViewGroup pictures = row(1).findViewById(R.id.nineView);
        // Row 1's first picture opens goods detail for item g04, because it stands for a
        // commodity.
        pictures.getChildAt(0).performClick();
        Intent intent = started();
        assertEquals(GoodsDetailActivityEx.class.getName(), intent.getComponent().getClassName());
        assertEquals("g04", intent.getStringExtra("itemId"));
        // The third picture opens the browser at index 2 of the post's three URLs. The browser
        // built from that intent must start on the same page.
        pictures.getChildAt(2).performClick();
        intent = started();
        assertEquals(ImageBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("INDEX", 0));
        assertEquals(3, intent.getStringArrayListExtra("URL").size());
        ActivityController<ImageBrowserActivity> browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup();
        assertEquals(2, ((ViewPager) browser.get().findViewById(R.id.viewpager)).getCurrentItem());
        browser.pause().stop().destroy();
        // With the server stopped, the detail lookup fails and only the toast shows.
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
                // The WeChat target is tapped on each poll unless a dialog is showing, so a tap
                // that came before the popup was ready is repeated.
                if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) shareTo(0);
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        Intent intent = started();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", intent.getComponent().getClassName());
        ArrayList<Uri> files = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, files.size());
        // The composite picture is saved under the hex hash code of its URL plus .jpg. The
        // expected name is rebuilt here from the stub's composite URL.
        String composite = server.baseUrl() + "img/composite/11_0_A1B2C3.png";
        assertTrue(files.toString().contains(Integer.toHexString(composite.hashCode()) + ".jpg"));
        assertEquals("【今日推荐】全麦消化饼干，券后仅需¥24", clip());
        // The stub recorded one share of kind 0 for the user.
        assertEquals(1, server.shareCount(TestSupport.UID, 0));
    }

    @Test
    public void materialTabPagesAndFilters() throws Exception {
        DayFriendsMaterialFragmentEx tab = (DayFriendsMaterialFragmentEx) open(DayFriendsMaterialFragmentEx.class, 0, 12);
        assertEquals("文案12：今天的券比昨天更划算，快来抢！", text(0));
        // the second source's page follows the first's
        assertEquals("素材17：夏日清凉好物推荐", text(11));
        // a load-more that fails leaves the pages where they were
        server.setDown(true);
        tab.onLoadMore();
        TestSupport.settle();
        server.setDown(false);
        tab.onLoadMore();
        waitRows(0, 14);
        // Page 2 adds two rows, fourteen in all, and its last row is 素材1.
        assertEquals("素材1：夏日清凉好物推荐", text(13));
        // btn_all brings back page 1's twelve rows.
        tab.getView().findViewById(R.id.btn_all).performClick();
        waitRows(0, 12);
        // a filter tapped while page 2 is on its way shows that filter's rows alone (the server
        // answers nothing while the test holds it)
        synchronized (server) {
            tab.onLoadMore();
            TestSupport.settle();
            tab.getView().findViewById(R.id.btn_soul).performClick();
            TestSupport.settle();
        }
        // Seven 文案 rows and an item count of 9, that is 7 plus the leading item and the footer,
        // show that page 2's late reply was not mixed into the filtered list.
        waitRows(0, 7);
        TestSupport.settle();
        assertEquals(9, list.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            assertTrue(text(i).startsWith("文案"));
        }
    }

    /** A finger drags the list down from its top. */
    private void dragDown() {
        // All events share one timestamp. After a down at y 100, ten moves go from 150 to 600 in
        // 50 px steps, then an up at 600.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 600; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /**
     * A source-1 entry with an empty pics array and the given id, type and text.
     */
    private JsonObject material(String id, int materialType, String content) {
        return JsonParser.parseString("{\"id\":\"" + id + "\",\"source\":1,\"materialType\":" + materialType + ",\"materialType2\":\"1\",\"materialContent\":\""
                + content + "\",\"pics\":[],\"updateTime\":1900000000000,\"timeStr\":\"12-16 10:00\",\"materialHtml\":\"\"}").getAsJsonObject();
    }

    @Test
    public void materialTabStopsAtTheEndAndDragRefreshesFromPageOne() throws Exception {
        DayFriendsMaterialFragmentEx tab = (DayFriendsMaterialFragmentEx) open(DayFriendsMaterialFragmentEx.class, 0, 12);
        tab.onLoadMore();
        waitRows(0, 14);
        tab.onLoadMore();
        // the empty third page takes the load-more footer away
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // 15 means fourteen rows plus the leading item, with the footer gone.
                return list.getAdapter().getItemCount() == 15;
            }
        }));
        server.add("material", material("m99", 1, "素材99：新到的好物"));
        dragDown();
        // The drag reloads from page 1: the new entry comes first, with twelve rows, and 14 items
        // once the footer is back.
        waitRows(0, 12);
        assertEquals("素材99：新到的好物", text(0));
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void newcomersTabEndsItsFooterAndRefreshStartsOver() throws Exception {
        // Moving this one entry to source 2 makes it the second source's only item.
        JsonObject second = material("m97", 0, "新手必读第97课：第二来源");
        second.addProperty("source", 2);
        server.add("material", second);
        open(DayFriendsNewcomersFragmentEx.class, 0, 4);
        // scrolled to the end: the first source has no page 2, load-more goes on with the second
        // source's page 1, and its empty page 2 ends the footer
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Scrolls up slightly, then far down, on every poll, so the end is reached again
                // after each page arrives and load-more fires again.
                list.scrollBy(0, -10);
                list.scrollBy(0, 5000);
                return "已加载全部".equals(footer());
            }
        }));
        waitRows(0, 5);
        assertEquals("新手必读第97课：第二来源", text(4));
        // After the refresh the new entry must come first, and the list settles at five rows
        // again.
        server.add("material", material("m98", 0, "新手必读第98课：新人上手"));
        list.scrollToPosition(0);
        ((PullRecyclerView) list).onRefresh();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 2 && "新手必读第98课：新人上手".equals(text(0));
            }
        }));
        waitRows(0, 5);
    }

    private String footer() {
        // Reads only laid-out children, so it returns null until the footer is on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FriendsRefreshMoreView) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.tv_tip)).getText().toString();
            }
        }
        return null;
    }

    /** The picture a row's single image view shows (the stub's pictures are 64 px wide), or null. */
    private Bitmap picture(RecyclerView.ViewHolder h) {
        Drawable d = ((ImageView) h.itemView.findViewById(R.id.onePic)).getDrawable();
        // Any other drawable, such as a placeholder or a differently sized bitmap, counts as no
        // picture.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64 ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder bound(RecyclerView.ViewHolder h, int i) {
        // Passing an existing holder mimics recycling. A null holder creates a new one of view
        // type 0. i is a data index, so the position is i + 1.
        RecyclerView.ViewHolder holder = h != null ? h : list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i + 1);
        return holder;
    }

    private void waitPicture(final RecyclerView.ViewHolder h) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return picture(h) != null;
            }
        }));
    }

    @Test
    public void reboundRowShowsOnlyItsOwnPicture() throws Exception {
        open(DayFriendsMaterialFragmentEx.class, 0, 12);
        // rows 0 and 10 have one picture each; row 10 is below the screen and not loaded yet
        assertEquals(null, list.findViewHolderForAdapterPosition(11));
        RecyclerView.ViewHolder h = bound(null, 0);
        waitPicture(h);
        Bitmap first = picture(h);
        // scrolled fast: the holder shows row 10, then row 0 again before row 10's picture came
        bound(h, 10);
        // Right after being rebound to row 10, the holder must no longer show row 0's bitmap.
        assertTrue(picture(h) != first);
        bound(h, 0);
        RecyclerView.ViewHolder other = bound(null, 10);
        waitPicture(other);
        // After both loads settle, the reused holder must not show the picture row 10 requested
        // through it earlier.
        waitPicture(h);
        TestSupport.settle();
        assertTrue(picture(h) != picture(other));
    }

    @Test
    public void materialShareToMomentsSendsThePicture() throws Exception {
        open(DayFriendsMaterialFragmentEx.class, 0, 12);
        row(0).findViewById(R.id.iv_share).performClick();
        shareTo(1);
        Intent intent = started();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
        // Moments receives a single stream, the share.jpg file, and the row's text goes to the
        // clipboard.
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("share.jpg"));
        assertEquals("文案12：今天的券比昨天更划算，快来抢！", clip());
        // The stub recorded one share of kind 1.
        assertEquals(1, server.shareCount(TestSupport.UID, 1));
        row(0).findViewById(R.id.iv_share).performClick();
        shareTo(2);
        intent = started();
        // The QQ share is addressed by package. Its stream ends with the material picture's path.
        assertEquals("com.tencent.mobileqq", intent.getPackage());
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("img/material/m12_0.png"));
    }

    @Test
    public void newcomersTabListsItsMaterial() throws Exception {
        Fragment tab = open(DayFriendsNewcomersFragmentEx.class, 0, 4);
        // linear_layout1 is gone on this tab, while the material tab keeps its filter buttons.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.linear_layout1).getVisibility());
        assertEquals("新手必读第13课：如何挑选好货", text(3));
    }
}
