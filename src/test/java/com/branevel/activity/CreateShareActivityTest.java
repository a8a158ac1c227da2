/*
 * Tests CreateShareActivity and SelfEndActivity against the stub server, which is started signed
 * in before each test and stopped after it. The main test opens the share screen for an item and
 * waits for the server's text to appear with the stored ending appended. It then checks three
 * things: copying puts the bare text on the clipboard; a picture tap followed by a share target
 * launches WeChat moments with both pictures; the ending button opens SelfEndActivity. The other
 * tests cover a favourites request that fails and saving a new ending.
 */
package com.branevel.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;
import com.branevel.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateShareActivityTest {
    /**
     * The share text the tests expect from the stub for item g01. It is expected bare on the
     * clipboard and in EXTRA_TEXT, and with the ending appended in the edit box.
     */
    private static final String CONTENT = "每日坚果礼盒30包\n【原价】¥89.0\n【券后价】¥69.0\n邀请码：A1B2C3";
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
    public void showsServerShareWithEndingCopiesAndSharesPickedPictures() throws Exception {
        // Stored before the activity starts, so the ending is already there when the server text
        // arrives. It begins with a newline, which gives CONTENT followed by a line break and
        // 小店推荐.
        SharedPreferencesUtil.getInstance().saveString("key_selfend", "\n小店推荐");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateShareActivity.class)
                .putExtra("searchFlag", "1").putExtra("itemId", "g01").putExtra("productType", "tb");
        final CreateShareActivity activity = Robolectric.buildActivity(CreateShareActivity.class, start).setup().get();
        final EditText text = (EditText) activity.findViewById(R.id.et_sharecontent);
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return (CONTENT + "\n小店推荐").equals(text.getText().toString());
            }
        }));
        ViewGroup pictures = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.imagescrollview)).getChildAt(0);
        // The horizontal scroll view's single child holds one view per picture, and the stub
        // supplies two.
        assertEquals(2, pictures.getChildCount());

        activity.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(CONTENT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Taps the second picture, then the target tagged 1 inside shareview. The started activity
        // is awaited with idleUntil because it is not launched synchronously by the click.
        pictures.getChildAt(1).performClick();
        activity.findViewById(R.id.shareview).findViewWithTag(1).performClick();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertEquals(CONTENT, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.tv_selfend).performClick();
        // getNextStartedActivity removes the intent it returns. The share intent was already taken
        // above, so this one comes from the ending button.
        assertEquals(SelfEndActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void favouritesTypeRefusesItemNotCollected() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CreateShareActivity.class)
                .putExtra("itemId", "g02").putExtra("type", "收藏夹");
        Robolectric.buildActivity(CreateShareActivity.class, start).setup();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "请求失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    @Test
    public void selfEndStoresEnding() {
        // Needs no server reply: saving writes the text under key_selfend and finishes the screen.
        SelfEndActivity activity = Robolectric.setupActivity(SelfEndActivity.class);
        ((EditText) activity.findViewById(R.id.et_selfend)).setText("长按识别二维码");
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals("长按识别二维码", SharedPreferencesUtil.getInstance().getString("key_selfend"));
        assertTrue(activity.isFinishing());
    }
}
