/*
 * Robolectric tests for the in-app web pages NewWebViewActivity and WebViewActivity1. Each page is
 * started with extras and checked through the URL its WebView last loaded and the activities it
 * starts. setUp starts a signed-in stub server and saves the seeded user's pid locally under
 * USER_PID, so pages that need a pid can find it. start() builds and fully sets up an activity
 * from an explicit intent that carries the given extras. loaded() reads the shadow WebView's last
 * loaded URL, which stays null until something is loaded.
 */
package com.branevel.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.branevel.R;
import com.branevel.TestSupport;
import com.branevel.activity.MainActivity;
import com.branevel.activity.TargetLinkWebActvity;
import com.branevel.mine.MinePresenter.NewWebViewActivity;
import com.branevel.server.StubServer;

import net.DataCenterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private StubServer server;
    private String pid;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        pid = server.user(TestSupport.UID).get("pid").getAsString();
        DataCenterManager.Instance().save(RuntimeEnvironment.getApplication(), "USER_PID", pid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T start(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).setup().get();
    }

    private static String loaded(Activity activity, int id) {
        return shadowOf((android.webkit.WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    /**
     * With type 1 and a URL ending in pid=mm_, the WebView loads the URL with a fixed suffix. The
     * page opened outside the app, captured as the next started activity, gets the user's own pid
     * instead. The title extra fills tv_name, and no detail button is shown.
     */
    @Test
    public void taobaoLinkGetsPidAndOpensThroughTrade() {
        String url = server.baseUrl() + "page/taobao-item?pid=mm_";
        NewWebViewActivity activity = start(NewWebViewActivity.class,
                new Intent().putExtra("url", url).putExtra("type", 1).putExtra("title", "好券"));
        assertEquals(url + "10001_2001_3001", loaded(activity, R.id.new_webview));
        assertEquals(url + pid, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("好券", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_seeDetail).getVisibility());
    }

    /**
     * Only an activity id is given, so the title and URLs come from the server, and the test waits
     * for the first load before checking. The detail button starts TargetLinkWebActvity, which is
     * built from that intent to check its own WebView. With isFromH5Acyivity set, back starts
     * MainActivity.
     */
    @Test
    public void activityIdLoadsDetailsFromServer() throws Exception {
        final NewWebViewActivity activity = start(NewWebViewActivity.class,
                new Intent().putExtra(NewWebViewActivity.ACTIVITY_ID, "a1").putExtra("isFromH5Acyivity", true).putExtra("type", 1));
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loaded(activity, R.id.new_webview) != null;
            }
        }));
        assertEquals(server.baseUrl() + "page/a1", loaded(activity, R.id.new_webview));
        assertEquals("夏季爆款会场", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        activity.findViewById(R.id.btn_seeDetail).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TargetLinkWebActvity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page/a1-detail", loaded(start(TargetLinkWebActvity.class, detail), R.id.webview));
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Type 3 loads the server page inside this activity: nothing else is started and the detail
     * button stays hidden. The id is passed under the literal key "ACTIVITY_ID".
     */
    @Test
    public void plainPageStaysInWebViewActivity1() throws Exception {
        final WebViewActivity1 activity = start(WebViewActivity1.class, new Intent().putExtra("ACTIVITY_ID", "a2").putExtra("type", 3));
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return loaded(activity, R.id.webview) != null;
            }
        }));
        assertEquals(server.baseUrl() + "page/a2", loaded(activity, R.id.webview));
        assertEquals("新人专享", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_seeDetail).getVisibility());
    }

    /**
     * The activity is created and destroyed at once, so the details reply arrives after destroy.
     * That late reply must still be handled without throwing, and the test checks that the title
     * still appears.
     */
    @Test
    public void closedBeforeDetailsReply() throws Exception {
        final WebViewActivity1 activity = Robolectric.buildActivity(WebViewActivity1.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewActivity1.class).putExtra("ACTIVITY_ID", "a2").putExtra("type", 3))
                .create().destroy().get();
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "新人专享".equals(((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
            }
        }));
    }
}
