/*
 * Tests MyIncomeDetailActivity's filters against a stub server. Clicking a date range or a sales
 * platform reloads four amounts: total income, level one, level two and buyer. The tests also
 * check that the selected filter is shown in the highlight colour and the others in grey.
 */
package com.branevel.mine;

import android.graphics.Color;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyIncomeDetailActivityTest {
    private StubServer server;
    private MyIncomeDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = Robolectric.setupActivity(MyIncomeDetailActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TextView view(int id) {
        return (TextView) activity.findViewById(id);
    }

    /** Waits until income, level one, level two and buyer show the given amounts. */
    private void shows(final String... amounts) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return (amounts[0] + amounts[1] + amounts[2] + amounts[3]).equals(view(R.id.tv_amount_of_income).getText().toString()
                        + view(R.id.tv_money_group0).getText() + view(R.id.tv_money_group1).getText() + view(R.id.tv_money_group2).getText());
            }
        }));
    }

    @Test
    public void filtersByPlatformAndDateRange() throws Exception {
        // Default filter: 0.0 + 0.0 + 12.5 gives the 12.5 total.
        shows("¥12.5", "¥0.0", "¥0.0", "¥12.5");
        view(R.id.income_date_03).performClick();
        // The wider date range gives 14.6 + 0.0 + 32.5 = 47.1.
        shows("¥47.1", "¥14.6", "¥0.0", "¥32.5");
        view(R.id.tv_sales_platform1).performClick();
        // Platform 1 keeps that date range: 4.0 + 5.5 + 0.0 = 9.5.
        shows("¥9.5", "¥4.0", "¥5.5", "¥0.0");
        view(R.id.income_date_02).performClick();
        // Date range 02 on platform 1 leaves only level two, 5.5.
        shows("¥5.5", "¥0.0", "¥5.5", "¥0.0");
        // The selected date and platform use #fd5b67, and the unselected ones #333333.
        assertEquals(Color.parseColor("#fd5b67"), view(R.id.income_date_02).getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), view(R.id.income_date_03).getCurrentTextColor());
        assertEquals(Color.parseColor("#fd5b67"), view(R.id.tv_sales_platform1).getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"), view(R.id.tv_sales_platform0).getCurrentTextColor());
    }
}
