/*
 * Follows the two-step phone change flow end to end. ModifyChangPhoneNumber verifies a code sent
 * to the old phone and starts ModifyBindNewPhoneNumber, which sends a code to the new phone and,
 * once it is confirmed, updates the server and opens SettingActivity. The intent started by the
 * first screen is fed into the second, so the extras passed between them are exercised.
 */
package com.branevel.mine;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyChangPhoneNumberTest {
    /**
     * OLD is the signed-in user's current phone on the stub server; NEW is the number it is
     * changed to.
     */
    private static final String OLD = "13800138000", NEW = "13700137000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean toastShows(final String text) throws Exception {
        return TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Types a verification code and taps next.
     */
    private static void next(android.app.Activity a, String code) {
        ((EditText) a.findViewById(R.id.ed_input_verification_code)).setText(code);
        a.findViewById(R.id.tv_next_step).performClick();
    }

    /**
     * Waits until an activity has been started, then pops that intent so a later call sees only
     * newer ones.
     */
    private static Intent started(final android.app.Activity a) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void oldPhoneCheckedThenNewPhoneBound() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyChangPhoneNumber.class).putExtra("userphone", OLD);
        ModifyChangPhoneNumber check = Robolectric.buildActivity(ModifyChangPhoneNumber.class, intent).setup().get();
        check.findViewById(R.id.tv_get_verification_code).performClick();
        assertTrue(toastShows("验证码已发送"));
        String code = server.lastCode(OLD);
        // Five digits fails the length check locally, so the toast is already set when
        // performClick returns.
        next(check, "12345");
        assertEquals("请输入完整的验证码", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that is sure to differ from the real one, so the server's
        // rejection path is taken.
        next(check, code.equals("000000") ? "111111" : "000000");
        assertTrue(toastShows("验证失败，请稍后再试！"));
        next(check, code);
        Intent bindIntent = started(check);
        // The correct code opens the new-phone screen and closes the old-phone screen.
        assertEquals(ModifyBindNewPhoneNumber.class.getName(), bindIntent.getComponent().getClassName());
        assertTrue(check.isFinishing());

        ModifyBindNewPhoneNumber bind = Robolectric.buildActivity(ModifyBindNewPhoneNumber.class, bindIntent).setup().get();
        EditText phone = (EditText) bind.findViewById(R.id.ed_input_new_phone_number);
        // Ten digits is one short of a full number, so it is refused and no code is sent (checked
        // by the null lastCode below).
        phone.setText("1370013700");
        bind.findViewById(R.id.tv_get_verification_code).performClick();
        assertEquals("请输入完整的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("1370013700"));
        phone.setText(NEW);
        bind.findViewById(R.id.tv_get_verification_code).performClick();
        assertTrue(toastShows("验证码已发送"));
        next(bind, server.lastCode(NEW));
        assertEquals(SettingActivity.class.getName(), started(bind).getComponent().getClassName());
        // The server's user record now carries the new phone.
        assertEquals(NEW, server.user(TestSupport.UID).get("phone").getAsString());
    }
}
