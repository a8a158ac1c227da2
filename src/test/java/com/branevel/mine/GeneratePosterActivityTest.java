/*
 * Smoke test that GeneratePosterActivity starts up without finishing itself.
 */
package com.branevel.mine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GeneratePosterActivityTest {

    @Test
    public void opens() {
        GeneratePosterActivity activity = Robolectric.setupActivity(GeneratePosterActivity.class);
        assertFalse(activity.isFinishing());
    }
}
