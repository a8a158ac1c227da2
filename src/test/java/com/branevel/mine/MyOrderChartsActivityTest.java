/*
 * Tests MyOrderChartsActivity and the order screens it opens, against a stub server. It checks the
 * seven-day order chart and today's amount, navigation to the valid and charged-back order lists
 * and to sharing, and the row text of those lists. It also checks the cash-out balance. One test
 * adds an extra order to the server before the screen opens, to test a large amount.
 */
package com.branevel.mine;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOrderChartsActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTodayAmountValidOrdersChartAndOpensLists() throws Exception {
        MyOrderChartsActivity activity = Robolectric.setupActivity(MyOrderChartsActivity.class);
        // Uses the shared chart helper; the values are whole, so no tolerance is allowed.
        assertArrayEquals(new float[]{58, 72, 150, 25, 105, 120, 133}, MyIncomeActivityTest.points((LineChart) activity.findViewById(R.id.chart)), 0);
        // Today's amount keeps its decimal, while the last chart point is 133.
        assertEquals("133.5", ((TextView) activity.findViewById(R.id.order_num)).getText().toString());
        activity.findViewById(R.id.tv_invalid_order).performClick();
        assertEquals(ChargeBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_valid_order).performClick();
        assertEquals(OrderDetailActivity1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.navigation_share).performClick();
        activity.sharePopView.getContentView().findViewWithTag(1).performClick();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void largeDayAmountKeepsItsWholePart() throws Exception {
        JsonObject order = new JsonObject();
        order.addProperty("uid", TestSupport.UID);
        order.addProperty("days", 6);
        order.addProperty("amount", 20000000.0);
        // Adds an order placed 6 days ago for the signed-in user before the activity loads.
        server.add("orders", order);
        MyOrderChartsActivity activity = Robolectric.setupActivity(MyOrderChartsActivity.class);
        // The day 6 days back is index 0, oldest first, and already held 58, so the point must be
        // 20000000 + 58 = 20000058.
        assertEquals(20000058, MyIncomeActivityTest.points((LineChart) activity.findViewById(R.id.chart))[0], 0);
    }

    /**
     * Opens the given order screen and waits until its list has exactly count rows.
     */
    private static ListView rows(Class<? extends OrderDetailActivity1> screen, final int count) throws Exception {
        final ListView list = (ListView) Robolectric.setupActivity(screen).findViewById(R.id.lv_orders);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        }));
        return list;
    }

    @Test
    public void orderListsSplitValidAndChargedBack() throws Exception {
        // Each row reads as date, two spaces, platform, two spaces, and the amount with two
        // decimals; the first valid order is today's.
        assertEquals(LocalDate.now() + "  淘宝  ¥88.00", rows(OrderDetailActivity1.class, 10).getAdapter().getItem(0));
        ListView chargeBacks = rows(ChargeBackActivity.class, 2);
        assertEquals(LocalDate.now().minusDays(1) + "  京东  ¥35.00", chargeBacks.getAdapter().getItem(0));
        assertEquals(LocalDate.now().minusDays(12) + "  淘宝  ¥19.90", chargeBacks.getAdapter().getItem(1));
        // The cash-out screen shows the same 16.5 balance as the income screen.
        final TextView balance = (TextView) Robolectric.setupActivity(HeHuoRenCashActivity.class).findViewById(R.id.tv_balance);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "可提现余额：¥16.5".equals(balance.getText().toString());
            }
        }));
    }
}
