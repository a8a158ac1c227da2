/*
 * Exercises BindAlipayActivity against a stub server with a signed-in user. It covers the
 * send-code, wrong-code and right-code path through to the account being stored on the server, and
 * refusal of an incomplete form. Each setup waits until the activity has filled in the user's
 * phone from the server before any test acts.
 */
package com.branevel.mine;

import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BindAlipayActivityTest {
    /**
     * Phone of the signed-in stub user; the server also keys its sent verification codes by this
     * number.
     */
    private static final String PHONE = "13800138000";
    private StubServer server;
    private BindAlipayActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = Robolectric.setupActivity(BindAlipayActivity.class);
        // The phone field is filled asynchronously from the server, so the tests must not start
        // until it shows PHONE.
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return PHONE.equals(((TextView) activity.findViewById(R.id.ed_user_phone_number)).getText().toString());
            }
        }));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Enters name, account and code, then taps confirm; the outcome arrives later as a toast.
     */
    private void fill(String name, String account, String code) {
        ((EditText) activity.findViewById(R.id.ed_true_name)).setText(name);
        ((EditText) activity.findViewById(R.id.ed_input_alipay)).setText(account);
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        activity.findViewById(R.id.take_sure).performClick();
    }

    /**
     * Polls the looper until the most recent toast has exactly this text.
     */
    private boolean toastShows(final String text) throws Exception {
        return TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void bindsAccountWithSentCode() throws Exception {
        activity.findViewById(R.id.get_code).performClick();
        assertTrue(toastShows("验证码已发送"));
        fill("张三", "zhangsan@example.com", "12345");
        // The made-up code is refused by the server, so nothing is bound yet.
        assertTrue(toastShows("验证码错误"));
        // lastCode returns the code the stub server recorded when get_code was clicked.
        fill("张三", "zhangsan@example.com", server.lastCode(PHONE));
        assertTrue(toastShows("绑定成功"));
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
        // The binding must reach the server's user record, not just the screen.
        assertEquals("zhangsan@example.com", server.user(TestSupport.UID).get("alipay").getAsString());
        assertEquals("张三", server.user(TestSupport.UID).get("realName").getAsString());
    }

    @Test
    public void missingNameIsRefused() {
        fill("", "zhangsan@example.com", "123456");
        assertEquals("请输入完整的信息进行修改", ShadowToast.getTextOfLatestToast());
        // An empty name is refused on the spot with no request, so the server's alipay field stays
        // empty.
        assertEquals("", server.user(TestSupport.UID).get("alipay").getAsString());
    }
}
