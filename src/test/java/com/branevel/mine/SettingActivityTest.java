/*
 * Robolectric tests that drive the settings screen against a stub server already holding a
 * signed-in user, then check both the screen and the user record the server stores. Each test gets
 * a fresh server in setUp and stops it in tearDown. start() builds the activity and waits until
 * the phone field is filled, which is the sign that the user data has reached the screen. idle()
 * advances the main looper between polls so that asynchronous replies and toasts arrive before a
 * condition is read. toastShows and iconIs wrap idle() for the two common waits, and popupView
 * reads views from the latest popup the app opened.
 */
package com.branevel.mine;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevel.AccountUtil;
import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.activity.MainActivity;
import com.branevel.server.StubServer;
import com.google.gson.JsonObject;

import net.DataCenterManager;
import net.KeyFlag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private StubServer server;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SettingActivity start() throws Exception {
        // setupActivity runs the activity through create, start and resume, but the fields are
        // filled later. assertTrue fails setup if idleUntil returns false while the phone field is
        // still empty.
        final SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(idle(new Callable<Boolean>() {
            public Boolean call() {
                return text(a, R.id.phone).length() > 0;
            }
        }));
        return a;
    }

    private static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each poll first runs the main-looper tasks due within 10 ms of fake time, so posted
     * callbacks run between checks. Without this step the condition would be read against a UI
     * whose callbacks never run.
     */
    private static boolean idle(final Callable<Boolean> condition) throws Exception {
        return TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    /**
     * Only the latest toast is compared. Before an action whose toast text repeats an earlier one,
     * the tests call ShadowToast.reset(), or this would pass at once on the old toast.
     */
    private boolean toastShows(final String text) throws Exception {
        return idle(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Polls until the view's background was inflated from the given drawable resource. A null
     * background counts as not yet matching rather than failing.
     */
    private boolean iconIs(final int id, final int drawable) throws Exception {
        return idle(new Callable<Boolean>() {
            public Boolean call() {
                View icon = activity.findViewById(id);
                return icon.getBackground() != null && shadowOf(icon.getBackground()).getCreatedFromResId() == drawable;
            }
        });
    }

    /**
     * Reads from the most recent popup window in the application, so it must be called after the
     * click that opens that popup.
     */
    private View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * These values are the user seeded by TestSupport.startSignedIn. modify_0 is visible for this
     * user; contactIsCompletedOnServer shows it turns GONE once userName is stored.
     */
    @Test
    public void showsSeededUser() {
        assertEquals("13800138000", text(activity, R.id.phone));
        assertEquals("user10001", text(activity, R.id.nick_name));
        assertEquals("10001", text(activity, R.id.id_tv));
        assertEquals("女", text(activity, R.id.tv_sex));
        assertEquals("wx_zhang", text(activity, R.id.tv_wechat_number));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modify_0).getVisibility());
    }

    /**
     * Edits gender and then the WeChat id through their popups, and checks that saving one never
     * overwrites the other on the server, including across fresh activity instances.
     */
    @Test
    public void genderAndWeChatIdAreStoredApart() throws Exception {
        activity.findViewById(R.id.rv_sex_con).performClick();
        popupView(R.id.tv_sex_man).performClick();
        assertTrue(toastShows("修改成功"));
        assertEquals(1, server.user(TestSupport.UID).get("userGender").getAsInt());
        // start() builds a second activity that loads its data again, so this checks the saved
        // gender rather than the old view.
        assertEquals("男", text(start(), R.id.tv_sex));

        ShadowToast.reset();
        activity.findViewById(R.id.rv_wechat_con).performClick();
        // Confirming with the id field still empty is refused with a toast and no success.
        popupView(R.id.tv_check).performClick();
        assertEquals("请填写微信号", ShadowToast.getTextOfLatestToast());
        ((EditText) popupView(R.id.ed_text)).setText("wx_new");
        popupView(R.id.tv_check).performClick();
        assertTrue(toastShows("修改成功"));
        SettingActivity reloaded = start();
        assertEquals("wx_new", text(reloaded, R.id.tv_wechat_number));
        assertEquals("男", text(reloaded, R.id.tv_sex));

        ShadowToast.reset();
        // The third edit starts from the reloaded instance, which already shows gender 男. The
        // server must still hold userGender 1 after only wx changes.
        reloaded.findViewById(R.id.rv_wechat_con).performClick();
        ((EditText) popupView(R.id.ed_text)).setText("wx_next");
        popupView(R.id.tv_check).performClick();
        assertTrue(toastShows("修改成功"));
        assertEquals(1, server.user(TestSupport.UID).get("userGender").getAsInt());
        assertEquals("wx_next", server.user(TestSupport.UID).get("wx").getAsString());
    }

    /**
     * Each click flips the push setting, first to 0 with icon_guan and then back to 1 with
     * icon_kai. The toast wait makes sure the reply has arrived before the stored flag is read.
     */
    @Test
    public void pushSwitchTurnsOffThenOn() throws Exception {
        activity.findViewById(R.id.iv_is_push_notification).performClick();
        assertTrue(toastShows("成功关闭推送"));
        assertTrue(iconIs(R.id.iv_is_push_notification, R.drawable.icon_guan));
        assertEquals(0, server.user(TestSupport.UID).get("push").getAsInt());
        activity.findViewById(R.id.iv_is_push_notification).performClick();
        assertTrue(toastShows("成功开启推送"));
        assertTrue(iconIs(R.id.iv_is_push_notification, R.drawable.icon_kai));
        assertEquals(1, server.user(TestSupport.UID).get("push").getAsInt());
    }

    /**
     * Opens the WeChat toggle's confirmation dialog and checks its title to prove whether binding
     * or unbinding is offered, then confirms with the sure button.
     */
    private void confirmWeChat(String title) {
        activity.findViewById(R.id.iv_wechat_ckeck_authoriz).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
    }

    /**
     * The user starts unbound (icon_guan). Binding must store on the server the openid kept
     * locally under KeyFlag.WECHAT_OPON_ID, and unbinding must remove the openid field entirely
     * rather than blank it.
     */
    @Test
    public void weChatBindsAndUnbinds() throws Exception {
        assertTrue(iconIs(R.id.iv_wechat_ckeck_authoriz, R.drawable.icon_guan));
        confirmWeChat("去绑定微信？");
        assertTrue(iconIs(R.id.iv_wechat_ckeck_authoriz, R.drawable.icon_kai));
        JsonObject user = server.user(TestSupport.UID);
        assertEquals(DataCenterManager.Instance().get(activity, KeyFlag.WECHAT_OPON_ID), user.get("openid").getAsString());

        confirmWeChat("去解绑微信？");
        assertTrue(iconIs(R.id.iv_wechat_ckeck_authoriz, R.drawable.icon_guan));
        assertFalse(server.user(TestSupport.UID).has("openid"));
    }

    @Test
    public void logoutClearsUserAndRestartsMain() {
        // Logout must restart MainActivity in a new task that clears the back stack, and
        // AccountUtil must then report that nobody is logged in.
        activity.findViewById(R.id.login_out).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertFalse(AccountUtil.isLogin());
    }

    @Test
    public void contactIsCompletedOnServer() throws Exception {
        // modify_0 opens ModifyContactActivity for a result. Robolectric does not launch it, so
        // the test builds it from the captured intent. Its wx field is prefilled from the seeded
        // user. Saving a name must finish it, store userName, and hide modify_0 on a reloaded
        // settings screen.
        activity.findViewById(R.id.modify_0).performClick();
        final ModifyContactActivity contact = Robolectric.buildActivity(ModifyContactActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("wx_zhang", ((EditText) contact.findViewById(R.id.ed_wx)).getText().toString());
        ((EditText) contact.findViewById(R.id.ed_user_name)).setText("张三");
        contact.findViewById(R.id.tv_save).performClick();
        assertTrue(toastShows("修改成功"));
        assertTrue(contact.isFinishing());
        assertEquals("张三", server.user(TestSupport.UID).get("userName").getAsString());
        assertEquals(View.GONE, start().findViewById(R.id.modify_0).getVisibility());
    }
}
