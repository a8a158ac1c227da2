/*
 * Robolectric tests for HomeViewPagerAdapter and AutoBannerImageLoader, which put pictures into
 * ImageViews through Glide, from the stub server or from a built-in resource. loaded tells whether
 * Glide has set a bitmap and returns its width. waitLoaded polls until every view given to it has
 * a bitmap. The expected widths then tell which picture each view got.
 */
package com.branevel.goodsdetail;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branevel.TestSupport;
import com.branevel.server.StubServer;
import com.branevel.widget.AutoScrollViewPager.AutoBannerImageLoader;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture pager and the banner loader. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewPagerAdapterTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startSignedIn();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The width of the picture Glide put in the view, 0 while it shows none. */
    private static int loaded(ImageView view) {
        // Glide may show the result as a cross-fade; layer 1 of the TransitionDrawable is the
        // picture being faded in, so that layer is unwrapped.
        Drawable d = view.getDrawable() instanceof TransitionDrawable ? ((TransitionDrawable) view.getDrawable()).getDrawable(1) : view.getDrawable();
        // Placeholders, null and any non-Glide drawable count as 0, which waitLoaded treats as not
        // loaded yet.
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static void waitLoaded(final ImageView... views) throws Exception {
        assertTrue(TestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (ImageView view : views) {
                    if (loaded(view) == 0) {
                        return false;
                    }
                }
                return true;
            }
        }));
    }

    @Test
    public void pagesShowServerPictures() throws Exception {
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new HomeViewPagerAdapter(activity, Arrays.asList(server.baseUrl() + "img/goods/g01.png", server.baseUrl() + "img/goods/g02.png")));
        // Idling lets the ViewPager instantiate its pages, so both ImageViews are attached before
        // the count check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getChildCount());
        waitLoaded((ImageView) pager.getChildAt(0), (ImageView) pager.getChildAt(1));
    }

    @Test
    public void defaultBannerShowsTheBuiltInPicture() throws Exception {
        ImageView banner = view(), picture = view();
        AutoBannerImageLoader loader = new AutoBannerImageLoader(0);
        // Passing "defaultBanner" instead of a URL makes the loader use its built-in picture. Its
        // bitmap width, 48, differs from the server banner's 64, so the two assertions below tell
        // the sources apart.
        loader.displayImage(activity, "defaultBanner", banner);
        loader.displayImage(activity, server.baseUrl() + "img/banner/1.png", picture);
        waitLoaded(banner, picture);
        assertEquals(48, loaded(banner));
        assertEquals(64, loaded(picture));
    }

    private ImageView view() {
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER);
        // Fixed 200x200 layout params give Glide a target size even though the view is never laid
        // out on screen.
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        return view;
    }
}
