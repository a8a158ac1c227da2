/*
 * Tests FeedBackActivity against a stub server. It checks that valid feedback is stored with its
 * contact phone and closes the screen, and that too-short text is refused before anything is sent.
 */
package com.branevel.mine;

import android.widget.EditText;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    private StubServer server;
    private FeedBackActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = Robolectric.setupActivity(FeedBackActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills the content and a fixed contact phone, then taps submit.
     */
    private void submit(String content) {
        ((EditText) activity.findViewById(R.id.et_selfcontent)).setText(content);
        ((EditText) activity.findViewById(R.id.et_contactWay)).setText("13800138000");
        activity.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void feedbackIsStoredByServer() throws Exception {
        submit("分类页加载太慢了，希望能优化一下");
        // The activity finishes only after the server has answered, so the stored feedback can be
        // checked afterwards.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("分类页加载太慢了，希望能优化一下", server.feedback().get(0).get("content").getAsString());
        assertEquals("13800138000", server.feedback().get(0).get("phone").getAsString());
    }

    @Test
    public void shortTextIsRefused() {
        // This short text is rejected locally, so the server's feedback list must stay empty.
        submit("太慢了");
        assertEquals("内容太短，我们无法解决您的问题哦！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());
    }
}
