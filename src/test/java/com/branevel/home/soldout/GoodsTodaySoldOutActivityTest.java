package com.branevel.home.soldout;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;

import net.InterfaceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GoodsTodaySoldOutActivityTest {
    private StubServer server;
    private GoodsTodaySoldOutActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        GoodsSoldOutMainFragment.type = 0;
        activity = Robolectric.setupActivity(GoodsTodaySoldOutActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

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
        if (page(type) == null) {
            return "";
        }
        ListView list = (ListView) page(type).getView().findViewById(R.id.listview_goods);
        SoldOutListAdapter adapter = (SoldOutListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((InterfaceManager.GetDaySoldOutResponse.DaySoldOutDetails) adapter.getItem(i)).catId);
        }
        return ids.toString();
    }

    private void waitShown(final Class<?> page, final String ids) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(page).equals(ids);
            }
        });
        assertEquals(ids, shown(page));
    }

    @Test
    public void eachTabListsItsCategory() throws Exception {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.timeline_tablayout);
        assertEquals(17, tabs.getTabCount());
        tabs.getTabAt(1).select();
        // 女装 (catId 1) and its neighbours 全部 and 男装 (catId 2), each its own page class
        waitShown(GoodsSoldOutFragmentEx02.class, "[1, 1]");
        waitShown(GoodsSoldOutFragmentEx03.class, "[2]");
        assertTrue(shown(GoodsSoldOutFragmentEx01.class).startsWith("[11, 15, 12, "));
    }

    @Test
    public void swipeMarksItsTabAndCenterReloadsThatCategory() throws Exception {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.timeline_tablayout);
        ((ViewPager) activity.findViewById(R.id.in_viewpager)).setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(activity.getResources().getColor(R.color.red), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.main_tv)).getCurrentTextColor());
        waitShown(GoodsSoldOutFragmentEx02.class, "[1, 1]");
        activity.findViewById(R.id.center_message).performClick();
        waitShown(GoodsSoldOutFragmentEx02.class, "[1]");
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void centerSwitchAsksForCenterGoods() throws Exception {
        waitShown(GoodsSoldOutFragmentEx02.class, "[1, 1]");
        activity.findViewById(R.id.center_message).performClick();
        waitShown(GoodsSoldOutFragmentEx01.class, "[14, 12, 1, 16, 13, 11]");
        waitShown(GoodsSoldOutFragmentEx02.class, "[1]");
        activity.findViewById(R.id.platform_message).performClick();
        // scrolled on before the answer came: the page-1 answer still replaces the list
        ((GoodsSoldOutFragmentEx02) page(GoodsSoldOutFragmentEx02.class)).onLoadMore();
        waitShown(GoodsSoldOutFragmentEx02.class, "[1, 1]");
    }
}
