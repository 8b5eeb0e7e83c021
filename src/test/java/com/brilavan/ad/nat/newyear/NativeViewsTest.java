/*
 * Robolectric tests for the icon, splash, banner and plaque native views, each built on the ad
 * holder of one loaded ad. The load helper serves one ad with an empty title, a null desc and one
 * image of the given size. show() calls showAd, waits for SHOW and checks that the view became the
 * first child of the activity's content frame. assertClosedBy clicks a close control and expects
 * the view detached with CLOSE as the last status. Because AdTestHost pauses frames, layout and
 * animations advance only when idle() moves the clock, so the timings asserted here are clock
 * times.
 */
package com.brilavan.ad.nat.newyear;

import static com.brilavan.ad.common.AdParam.AdStatus.CLOSE;
import static com.brilavan.ad.common.AdParam.AdStatus.LOADFAIL;
import static com.brilavan.ad.common.AdParam.AdStatus.SHOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.AdTestHost;
import com.brilavan.ad.R;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.base.NativeAdView;
import com.brilavan.core.common.display.DensityUtil;
import com.vivo.ad.nativead.NativeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class NativeViewsTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own host, activity
     * and status list.
     */
    private final AdTestHost host = new AdTestHost();

    /** An ad with no title or desc, so the views fall back, and one image of that size. */
    private AdParam load(AdParam param, int width, int height) throws Exception {
        // Icon and desc are null and the title is empty, so the views must use their fallbacks.
        // The ad mark is a 20×10 image.
        NativeResponse ad = new NativeResponse("", null, null, AdTestHost.image(20, 10), 0, 1,
                Collections.singletonList(AdTestHost.image(width, height)));
        return host.load(param, Collections.singletonList(ad));
    }

    private void show(NativeAdView view) throws Exception {
        view.showAd();
        AdTestHost.waitFor(() -> host.statuses.contains(SHOW));
        // The views add themselves to android.R.id.content, and this view must be at index 0.
        assertEquals(view, ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private void assertClosedBy(NativeAdView view, View close) {
        close.performClick();
        assertNull(view.getParent());
        // Only the last status is checked, because SHOW and others come before the close.
        assertEquals(CLOSE, host.statuses.get(host.statuses.size() - 1));
    }

    /** Moves the clock on a frame at a time, so animations run as on a device. */
    private static void idle(long millis) {
        // Steps in 16 ms frames plus a remainder. For example, idle(150) makes nine 16 ms steps
        // (144 ms) and then one 6 ms step.
        for (long step = 0; step < millis; step += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - step)));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void iconSitsInItsBoxAndCloses() throws Exception {
        AdParam param = host.param("icon");
        // The values are strings, and the box asserted below uses them unchanged as pixel margins
        // and size.
        param.setParam("x", "10");
        param.setParam("y", "20");
        param.setParam("width", "100");
        param.setParam("height", "150");
        NativeIconView view = new NativeIconView(host.activity, load(param, 200, 100).getNativeAdHolder());
        show(view);

        FrameLayout.LayoutParams box = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, box.leftMargin);
        assertEquals(20, box.topMargin);
        assertEquals(100, box.width);
        assertEquals(150, box.height);
        assertEquals(Color.WHITE, ((ColorDrawable) view.getBackground()).getColor());
        ViewGroup media = view.findViewById(R.id.fl_mediaViewContainer);
        // The first child of the media container holds the 200 px wide source bitmap, not a scaled
        // copy.
        assertEquals(200, ((BitmapDrawable) ((ImageView) media.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        assertNotNull(view.findViewById(R.id.img_logo));
        ViewGroup layout = view.findViewById(R.id.dialog_layout);
        // Relies on the child order of dialog_layout: index 1 is pinned bottom-right, index 2 is
        // the GIF view (shown as a plain image by ShadowGifViewUtils) and index 3 is the close
        // control.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) layout.getChildAt(1).getLayoutParams()).gravity);
        assertTrue(layout.getChildAt(2) instanceof GifImageView);
        assertClosedBy(view, layout.getChildAt(3));
    }

    @Test
    public void splashFallsBackCountsDownAndClosesItself() throws Exception {
        NativeAdHolder holder = load(host.param("natSplash"), 1280, 720).getNativeAdHolder();
        // With a null button text, the button must show its fallback label.
        holder.setButtonText(null);
        NativeSplashView view = new NativeSplashView(host.activity, holder);
        show(view);

        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) view.findViewById(R.id.dialog_layout)).getOrientation());
        // The empty title and the null desc both fall back to the same text.
        assertEquals("猜你喜欢", text(view, R.id.title_text));
        assertEquals("猜你喜欢", text(view, R.id.desc_text));
        assertEquals("点击查看", text(view, R.id.dialog_btn));
        // The name, version and icon shown come from the test application, not from the ad.
        assertEquals("Brilavan Ad", text(view, R.id.app_name));
        assertEquals("1.0", text(view, R.id.app_version));
        assertNotNull(((ImageView) view.findViewById(R.id.app_icon)).getDrawable());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.findViewById(R.id.img_big).getLayoutParams().width);

        // Layout runs only while the clock moves, so sizes are read after 150 ms.
        idle(150);
        View media = view.findViewById(R.id.fl_mediaViewContainer);
        // The container keeps the image's 1280:720 ratio, truncated to int. For example, a 100 px
        // wide container must be 56 px high (100 / 1.7778 = 56.25).
        assertEquals((int) (media.getWidth() / (1280 / 720f)), media.getHeight());
        // The skip label counts down once a second: 4 at 150 ms and 1 at 3150 ms. By 4050 ms the
        // view has removed itself and reported CLOSE, without any click.
        assertEquals("跳过4s", text(view, R.id.close_view));
        idle(3000);
        assertEquals("跳过1s", text(view, R.id.close_view));
        idle(900);
        assertNull(view.getParent());
        assertEquals(CLOSE, host.statuses.get(host.statuses.size() - 1));
    }

    @Test
    public void splashInLandscapeKeepsSmallImagesAndSkips() throws Exception {
        // Set before the view is built, so it inflates the landscape layout. The 100 px image
        // keeps its width instead of matching the parent as the 1280 px image did.
        RuntimeEnvironment.setQualifiers("+land");
        NativeSplashView view = new NativeSplashView(host.activity, load(host.param("natSplash"), 100, 120).getNativeAdHolder());
        show(view);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) view.findViewById(R.id.dialog_layout)).getOrientation());
        assertEquals(100, view.findViewById(R.id.img_big).getLayoutParams().width);
        // A tap on the skip label closes the view before the countdown ends.
        assertClosedBy(view, view.findViewById(R.id.close_view));
    }

    @Test
    public void splashWithoutItsImageFailsTheLoad() throws Exception {
        File notAnImage = File.createTempFile("image", ".txt");
        notAnImage.deleteOnExit();
        // Three bytes that no image decoder accepts.
        Files.write(notAnImage.toPath(), new byte[]{1, 2, 3});
        AdParam param = load(host.param("natSplash"), 10, 10);
        // The image list is swapped after the load, so only the view's own fetch of the image
        // meets the bad file.
        param.getNativeAdHolder().setImageList(Collections.singletonList(notAnImage.toURI().toString()));
        param.setParam("loadId", "7");
        // By default Robolectric's BitmapFactory makes a bitmap from any bytes. With this off it
        // returns null, so the decode fails during showAd. It must be set before that call.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        new NativeSplashView(host.activity, param.getNativeAdHolder()).showAd();
        AdTestHost.waitFor(() -> host.statuses.contains(LOADFAIL));
        // The failure is also written into the param as errorCode "-13".
        assertEquals("-13", param.getValue("errorCode"));
    }

    @Test
    public void bannerSitsAtTheBottomWobblesAndRecyclesOnClose() throws Exception {
        NativeAdHolder holder = load(host.param("banner"), 200, 100).getNativeAdHolder();
        holder.setButtonText(null);
        NewYearBannerView view = new NewYearBannerView(host.activity, holder);
        show(view);

        FrameLayout.LayoutParams banner = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The banner is 100 dp high, converted here to pixels for the current density.
        int height = DensityUtil.dip2px(host.activity, 100);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, banner.width);
        assertEquals(height, banner.height);
        assertEquals(Gravity.BOTTOM, banner.gravity);
        ViewGroup media = view.findViewById(R.id.fl_mediaViewContainer);
        // The media width is 16/9 of the banner height, in integer math. For example, 100 px gives
        // 100 * 16 / 9 = 177.
        assertEquals(height * 16 / 9, media.getLayoutParams().width);
        assertEquals("猜你喜欢", text(view, R.id.title_text));
        // A null desc makes the desc view INVISIBLE, so it keeps its space; the splash view
        // instead showed fallback text.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.desc_text).getVisibility());
        assertEquals("点击查看", text(view, R.id.dialog_btn));
        assertNotNull(view.findViewById(R.id.img_logo));
        idle(125);
        // Some rotation 125 ms in shows that the button's wobble animation is running.
        assertNotEquals(0f, view.findViewById(R.id.dialog_btn).getRotation());

        // The bitmap is taken before the close, because closing detaches the view and recycles it.
        Bitmap background = ((BitmapDrawable) ((ImageView) media.getChildAt(0)).getDrawable()).getBitmap();
        assertClosedBy(view, view.findViewById(R.id.close_view));
        assertTrue(background.isRecycled());
    }

    @Test
    public void plaqueStyle16SplitsTheLabelAndShowsCloseAfterTheDelay() throws Exception {
        AdParam param = host.param("plaque");
        // subStyle "5" is read back as "16" below, so the view picks style 16 for it and writes
        // that into the param.
        param.setParam("subStyle", "5");
        // With a 500 ms delay, the close control is still hidden at 250 ms and shown at 500 ms.
        param.setParam("xDelay", "500");
        NewYearPlaqueView view = new NewYearPlaqueView(host.activity, load(param, 200, 100).getNativeAdHolder());
        show(view);

        assertEquals("16", param.getValue("subStyle"));
        // Semi-transparent black backdrop (alpha 0x80).
        assertEquals(Color.parseColor("#80000000"), ((ColorDrawable) view.getBackground()).getColor());
        // Style 16 splits the install label over two lines.
        assertEquals("安装\n应用", text(view, R.id.dialog_btn));
        assertEquals("猜你喜欢", text(view, R.id.title_text));
        View close = view.findViewById(R.id.close_view);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idle(250);
        // A scale other than 1 at 250 ms shows that the button animation is running.
        assertNotEquals(1f, view.findViewById(R.id.btn_layout).getScaleX());
        assertEquals(View.INVISIBLE, close.getVisibility());
        idle(250);
        assertEquals(View.VISIBLE, close.getVisibility());
        View dialog = view.findViewById(R.id.dialog_layout);
        // constraintLayout must be laid out to exactly the size of dialog_layout.
        assertEquals(dialog.getWidth(), view.findViewById(R.id.constraintLayout).getWidth());
        assertEquals(dialog.getHeight(), view.findViewById(R.id.constraintLayout).getHeight());
        assertClosedBy(view, close);
    }

    @Test
    public void plaqueStyle17KeepsTheLabelAndShowsCloseAtOnce() throws Exception {
        AdParam param = host.param("plaque");
        param.setParam("subStyle", "17");
        NewYearPlaqueView view = new NewYearPlaqueView(host.activity, load(param, 200, 100).getNativeAdHolder());
        show(view);
        // Style 17 keeps the label on one line, and its layout has no title view.
        assertEquals("安装应用", text(view, R.id.dialog_btn));
        assertNull(view.findViewById(R.id.title_text));
        assertClosedBy(view, view.findViewById(R.id.close_view));
    }
}
