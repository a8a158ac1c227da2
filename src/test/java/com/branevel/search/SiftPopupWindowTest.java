/*
 * Checks that SiftPopupWindow passes the text of the two price fields, unchanged, to its listener
 * when btn_enter is tapped. The popup is built on a bare Activity, and the listener records the
 * pair into range as low-high.
 */
package com.branevel.search;

import android.app.Activity;
import android.widget.EditText;

import com.branevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SiftPopupWindowTest {
    private String range;

    @Test
    public void enteredRangeReachesListener() {
        SiftPopupWindow popup = new SiftPopupWindow(Robolectric.setupActivity(Activity.class));
        popup.setOnClickPriceLinstener(new SiftPopupWindow.onPriceLinstener() {
            @Override
            public void PriceLinstener(String lowPrice, String topPrice) {
                range = lowPrice + "-" + topPrice;
            }
        });
        ((EditText) popup.getContentView().findViewById(R.id.edit_lowPrice)).setText("10");
        ((EditText) popup.getContentView().findViewById(R.id.edit_topPrice)).setText("99.5");
        popup.getContentView().findViewById(R.id.btn_enter).performClick();
        // The decimal upper price must arrive exactly as typed, with no reformatting.
        assertEquals("10-99.5", range);
    }
}
