/*
 * Tests MyIncomeActivity against a stub server. It checks the seven-day income chart, the balance
 * and total fields, and the detail, cash-out and image-share navigation. The points helper here is
 * also used by the order chart test.
 */
package com.branevel.mine;

import android.content.Intent;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyIncomeActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The points of the chart, oldest day first, once they are drawn. */
    static float[] points(final LineChart chart) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return chart.getEntries().size() == 7;
            }
        }));
        float[] y = new float[7];
        for (Entry e : chart.getEntries()) {
            y[(int) e.getX()] = e.getY();
        }
        return y;
    }

    @Test
    public void showsTotalsWeekChartAndOpensDetail() throws Exception {
        final MyIncomeActivity activity = Robolectric.setupActivity(MyIncomeActivity.class);
        // Compared within 0.001 because chart values are floats.
        assertArrayEquals(new float[]{4.0f, 9.9f, 6.6f, 2.4f, 20.0f, 13.5f, 15.7f}, points((LineChart) activity.findViewById(R.id.chart)), 0.001f);
        // Balance shown in tv_integralall; the cash-out screen in the order tests shows the same
        // 16.5.
        assertEquals("16.5", ((TextView) activity.findViewById(R.id.tv_integralall)).getText().toString());
        assertEquals("138.6", ((TextView) activity.findViewById(R.id.value0)).getText().toString());
        assertEquals("50.0", ((TextView) activity.findViewById(R.id.value1)).getText().toString());
        assertEquals("72.1", ((TextView) activity.findViewById(R.id.value2)).getText().toString());
        activity.findViewById(R.id.check_detail).performClick();
        // getNextStartedActivity pops the intent, so each check sees only the intent from the
        // click just before it.
        assertEquals(MyIncomeDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_take_cash).performClick();
        assertEquals(HeHuoRenCashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.navigation_share).performClick();
        // Tag 0 in the share popup sends an image to the WeChat friend share screen.
        activity.sharePopView.getContentView().findViewWithTag(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", intent.getComponent().getClassName());
        assertTrue(intent.hasExtra(Intent.EXTRA_STREAM));
    }
}
