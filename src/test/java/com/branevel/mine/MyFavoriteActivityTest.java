/*
 * Tests MyFavoriteActivity against a stub server whose signed-in user has 12 favourites, served 10
 * per page. The tests cover paging and retrying after a failure, row selection, delete, share
 * limits, share intents and share failures, and the first-visit tips dialog. The local list in
 * allDataList is compared with the server's "favs" array, so the order on screen must follow the
 * server.
 */
package com.branevel.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;
import com.branevel.util.SharedPreferencesUtil;
import com.google.gson.JsonPrimitive;
import com.library.ui.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFavoriteActivityTest {
    private StubServer server;
    private MyFavoriteActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = Robolectric.setupActivity(MyFavoriteActivity.class);
        // The first page holds 10 of the 12 seeded favourites.
        assertTrue(loaded(10));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls until the local list holds exactly n items.
     */
    private boolean loaded(final int n) throws Exception {
        return TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.allDataList.size() == n;
            }
        });
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (net.InterfaceManager.MyFavoriteInfo info : activity.allDataList) {
            ids.add(info.itemId);
        }
        return ids;
    }

    /**
     * Favourite ids as stored on the server, in server order.
     */
    private List<String> serverFavs() {
        List<String> ids = new ArrayList<>();
        for (com.google.gson.JsonElement id : server.user(TestSupport.UID).getAsJsonArray("favs")) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    /**
     * Adds the header count so the position is an index into allDataList. Clicking the built row
     * view toggles that row's selection.
     */
    private void tapRow(int position) {
        ListView listView = (ListView) activity.findViewById(R.id.listview);
        listView.getAdapter().getView(position + listView.getHeaderViewsCount(), null, listView).performClick();
    }

    private boolean toastShows(final String text) throws Exception {
        return TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void listsSeededFavouritesPageByPage() throws Exception {
        activity.onLoadMore();
        assertTrue(loaded(12));
        assertEquals(serverFavs(), ids());
        assertEquals(View.GONE, activity.findViewById(R.id.bg_error).getVisibility());
    }

    /**
     * Finds the dialog that holds the favourites guide among all shown dialogs. The first tap
     * swaps its background image, and the second closes it and sets the preference so it is not
     * shown again.
     */
    @Test
    public void firstVisitTipsTakeTwoTaps() {
        Dialog tips = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            tips = dialog.findViewById(R.id.linear_layout_guide_favorite) != null ? dialog : tips;
        }
        View guide = tips.findViewById(R.id.linear_layout_guide_favorite);
        Drawable first = guide.getBackground();
        ((View) guide.getParent()).performClick();
        assertNotSame(first, guide.getBackground());
        assertTrue(tips.isShowing());
        ((View) guide.getParent()).performClick();
        assertFalse(tips.isShowing());
        // The preference is written only after the main looper has run.
        ShadowLooper.idleMainLooper();
        assertTrue(SharedPreferencesUtil.getInstance().getBoolean("KEY_TIP_GOODSLIST_FAVOTITE", false));
    }

    @Test
    public void deleteRemovesSelectedOnServerToo() throws Exception {
        // Row 3 is tapped twice, which leaves it unselected, so only rows 1 and 4 are deleted.
        tapRow(1);
        tapRow(3);
        tapRow(3);
        tapRow(4);
        List<String> gone = Arrays.asList(ids().get(1), ids().get(4));
        activity.findViewById(R.id.tv_delete).performClick();
        assertTrue(toastShows("删除成功"));
        // 10 loaded minus 2 deleted leaves 8 locally, and 12 minus 2 leaves 10 on the server.
        assertEquals(8, activity.allDataList.size());
        assertEquals(10, serverFavs().size());
        for (String id : gone) {
            assertFalse(ids().contains(id));
            assertFalse(serverFavs().contains(id));
        }
    }

    @Test
    public void shareNeedsOneToNineSelected() throws Exception {
        // With nothing selected, share is refused.
        activity.findViewById(R.id.tv_share).performClick();
        assertEquals("未选中任何内容", ShadowToast.getTextOfLatestToast());
        activity.onLoadMore();
        assertTrue(loaded(12));
        // Select all marks all 12 rows, which passes the limit of 9, and the label switches to
        // "全不选".
        activity.findViewById(R.id.select_all).performClick();
        assertEquals("全不选", ((TextView) activity.findViewById(R.id.text_select)).getText().toString());
        activity.findViewById(R.id.tv_share).performClick();
        assertEquals("不能分享超过9个商品！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the share popup, taps the target with this tag, then waits for and pops the
     * started intent. In these tests tag 1 opens the timeline share and tag 0 the image share.
     */
    private Intent shareTo(int tag) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.sharePopView.isShowing();
            }
        }));
        activity.sharePopView.getContentView().findViewWithTag(tag).performClick();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesSelectedPicturesAndCollectionPage() throws Exception {
        tapRow(0);
        tapRow(2);
        activity.findViewById(R.id.tv_share).performClick();
        // The two selected rows become two image URIs in one timeline share.
        Intent intent = shareTo(1);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
        ArrayList<Uri> files = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // The right navigation button shares the collection page as a single image.
        activity.findViewById(R.id.navigation_right).performClick();
        intent = shareTo(0);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", intent.getComponent().getClassName());
        assertTrue(intent.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }

    /**
     * Select all covers only the 10 loaded rows, so the 2 rows loaded afterwards stay unselected.
     * After the delete exactly those 2 remain, none of the deleted ids come back, and the label
     * resets to "全选".
     */
    @Test
    public void deleteAfterSelectAllAndAnotherPage() throws Exception {
        activity.findViewById(R.id.select_all).performClick();
        List<String> gone = ids();
        activity.onLoadMore();
        assertTrue(loaded(12));
        activity.findViewById(R.id.tv_delete).performClick();
        assertTrue(toastShows("删除成功"));
        assertEquals("全选", ((TextView) activity.findViewById(R.id.text_select)).getText().toString());
        assertEquals(serverFavs(), ids());
        assertEquals(2, ids().size());
        assertFalse(ids().removeAll(gone));
    }

    @Test
    public void failedLoadMoreLoadsThatPageNextTime() throws Exception {
        // While the server is down, the load-more request fails.
        server.setDown(true);
        activity.onLoadMore();
        assertTrue(toastShows("请求失败"));
        ListView listView = (ListView) activity.findViewById(R.id.listview);
        // The last adapter item is the footer; its first child (the loading indicator) must be
        // hidden after the failure.
        View footer = ((ViewGroup) listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView)).getChildAt(0);
        assertEquals(View.GONE, footer.getVisibility());
        server.setDown(false);
        // The retry asks for the same page again, so it ends with 12 items in server order and no
        // gap or duplicate.
        activity.onLoadMore();
        assertTrue(loaded(12));
        assertEquals(serverFavs(), ids());
    }

    /**
     * True while any LoadingDialog is still on screen.
     */
    private boolean progressShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * First both shares fail because the server is down. Then, with the server back up, they fail
     * because the selected favourite was removed from the server's list.
     */
    @Test
    public void failedSharesHideProgressAndSaySo() throws Exception {
        tapRow(0);
        server.setDown(true);
        bothSharesFail();
        server.setDown(false);
        server.user(TestSupport.UID).getAsJsonArray("favs").remove(new JsonPrimitive(ids().get(0)));
        bothSharesFail();
    }

    /** The share of the picked goods and the share of the collection page each hide the progress and say 分享失败. */
    private void bothSharesFail() throws Exception {
        for (int id : new int[]{R.id.tv_share, R.id.navigation_right}) {
            // Clears earlier toasts so an old "分享失败" cannot satisfy this wait.
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertTrue(toastShows("分享失败"));
            assertFalse(progressShows());
        }
    }
}
