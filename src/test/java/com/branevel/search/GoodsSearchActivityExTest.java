/*
 * Robolectric tests for the goods search screen against a signed-in stub server. They cover typed
 * suggestions, refusal of an empty keyword, and a search that opens results and records history.
 * search() types a keyword, taps the search button and returns the next started activity, which is
 * null when nothing was started. History is read back from SharedPreferencesUtil under
 * GoodsSearchActivityEx.key_search.
 */
package com.branevel.search;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.model.GoodsSearchModel;
import com.branevel.server.StubServer;
import com.branevel.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsSearchActivityExTest {
    private StubServer server;
    private GoodsSearchActivityEx activity;
    private EditText box;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = Robolectric.setupActivity(GoodsSearchActivityEx.class);
        box = (EditText) activity.findViewById(R.id.tv_search_keyword);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent search(String keyword) {
        box.setText(keyword);
        activity.findViewById(R.id.tv_search).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typingShowsServerSuggestions() throws Exception {
        // Typing alone, with no tap, must bring the server's suggestions. The list turns visible
        // once the three entries arrive, and clicking position 2 must start a search titled with
        // that suggestion.
        box.setText("连衣裙");
        final ListView list = (ListView) activity.findViewById(R.id.list_search_result);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("连衣裙女夏", list.getAdapter().getItem(1));
        list.performItemClick(null, 2, 2);
        assertEquals("连衣裙长款", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void emptyKeywordIsRefused() {
        // search() returns null because no activity was started. The toast is the only visible
        // result.
        assertNull(search(""));
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchOpensResultsAndStoresHistoryOnceNewestFirst() {
        // After super_search is tapped, the result intent carries platform 淘宝 and isInnerSearch
        // false. Passing true as the default to getBooleanExtra makes a missing extra fail the
        // check.
        activity.findViewById(R.id.super_search).performClick();
        Intent intent = search("手机壳");
        assertEquals(GoodsSearchResultActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("手机壳", intent.getStringExtra("title"));
        assertEquals("淘宝", intent.getStringExtra("platform"));
        assertFalse(intent.getBooleanExtra("isInnerSearch", true));
        // Searching the same keyword again must keep one entry. Later keywords go in front, so the
        // list reads newest first.
        search("手机壳");
        List history = SharedPreferencesUtil.getInstance().getDataList(GoodsSearchActivityEx.key_search);
        assertEquals(1, history.size());
        assertEquals("手机壳", ((GoodsSearchModel) history.get(0)).getKeyword());
        search("充电宝");
        search("耳机");
        history = SharedPreferencesUtil.getInstance().getDataList(GoodsSearchActivityEx.key_search);
        assertEquals("耳机", ((GoodsSearchModel) history.get(0)).getKeyword());
        assertEquals("充电宝", ((GoodsSearchModel) history.get(1)).getKeyword());
        assertEquals("手机壳", ((GoodsSearchModel) history.get(2)).getKeyword());
    }
}
