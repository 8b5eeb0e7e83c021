/*
 * Robolectric tests that load ads through an AdTestHost, which records every status the agent
 * reports in host.statuses. They check the reported order, the fields put into the NativeAdHolder,
 * how rendering wraps views, and how video follows the activity and the agent's calls. JUnit
 * builds a new test instance for each test, so each test starts with a fresh host, while statuses
 * keep adding up across the loads within one test.
 */
package ad.vivo.nativead;

import static com.brilavan.ad.common.AdParam.AdStatus.CLICK;
import static com.brilavan.ad.common.AdParam.AdStatus.CLOSE;
import static com.brilavan.ad.common.AdParam.AdStatus.LOADCALLBACK;
import static com.brilavan.ad.common.AdParam.AdStatus.LOADFAIL;
import static com.brilavan.ad.common.AdParam.AdStatus.LOADSUCCESS;
import static com.brilavan.ad.common.AdParam.AdStatus.SHOW;
import static com.brilavan.ad.common.AdParam.AdStatus.SHOWFAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.ad.AdTestHost;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeContainer;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.newyear.NewYearBannerView;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VivoNativeAgentTest {
    private final AdTestHost host = new AdTestHost();

    @Test
    public void loadsAnImageAdIntoTheHolder() throws Exception {
        // The string from image() is passed as is and comes back unchanged from getImageList.
        String image = AdTestHost.image(200, 100);
        AdParam param = host.load("plaque", AdTestHost.ad(1, 0, Collections.singletonList(image)));

        // A successful load reports LOADCALLBACK first and then LOADSUCCESS, and nothing else.
        assertEquals(Arrays.asList(LOADCALLBACK, LOADSUCCESS), host.statuses);
        NativeAdHolder holder = param.getNativeAdHolder();
        assertEquals("title", holder.getTitle());
        assertEquals("desc", holder.getDesc());
        assertEquals("icon-url", holder.getIconUrl());
        assertEquals("安装应用", holder.getButtonText());
        assertEquals("SignleImg", holder.getRenderType());
        assertEquals(Collections.singletonList(image), holder.getImageList());
        // The logo arrives after the load returns, so the test waits for it before checking its
        // 20-pixel width.
        AdTestHost.waitFor(() -> holder.getAdLogo() != null);
        assertEquals(20, holder.getAdLogo().getWidth());
    }

    @Test
    public void buttonTextAndRenderTypeFollowTheAd() throws Exception {
        List<String> two = Arrays.asList(AdTestHost.image(10, 10), AdTestHost.image(10, 10));
        NativeAdHolder group = host.load("plaque", AdTestHost.ad(1, 1, two)).getNativeAdHolder();
        assertEquals("打开应用", group.getButtonText());
        assertEquals("GroupImgs", group.getRenderType());

        // A null image list still loads here, and the holder carries a NativeVideoView as its
        // media view.
        NativeAdHolder video = host.load("plaque", AdTestHost.ad(4, 2, null)).getNativeAdHolder();
        assertEquals("查看详情", video.getButtonText());
        assertEquals("video", video.getRenderType());
        assertTrue(video.getMediaView() instanceof NativeVideoView);

        NativeAdHolder yuans = host.load("yuans", AdTestHost.ad(2, 0, two.subList(0, 1))).getNativeAdHolder();
        assertEquals("SignleImg", yuans.getRenderType());
        // The natBanner type leaves the render type unset.
        NativeAdHolder banner = host.load("natBanner", AdTestHost.ad(2, 0, null)).getNativeAdHolder();
        assertNull(banner.getRenderType());
        // Four loads give four successes: no LOADFAIL is mixed in once the callbacks are removed.
        assertEquals(Collections.nCopies(4, LOADSUCCESS), successes());
    }

    private List<AdParam.AdStatus> successes() {
        // Copies first, so host.statuses is left as it was.
        List<AdParam.AdStatus> list = new ArrayList<>(host.statuses);
        list.removeIf(status -> status == LOADCALLBACK);
        return list;
    }

    @Test
    public void failuresReachTheHostWithTheirCodes() throws Exception {
        // An empty image list, a null one and an empty response list each fail with -12 and leave
        // no holder.
        AdParam noImages = host.load("plaque", AdTestHost.ad(1, 0, Collections.emptyList()));
        AdParam otherNoImages = host.load("plaque", AdTestHost.ad(2, 0, null));
        AdParam empty = host.load(host.param("plaque"), Collections.emptyList());
        for (AdParam param : Arrays.asList(noImages, otherNoImages, empty)) {
            assertEquals("-12", param.getValue("errorCode"));
            assertNull(param.getNativeAdHolder());
        }
        // A null response fails with -20 and with SDK details that name the position code.
        AdParam noAd = host.load(host.param("plaque"), null);
        assertEquals("-20", noAd.getValue("errorCode"));
        assertEquals("40218", noAd.getValue("sdkCode"));
        assertEquals("no ad for position " + noAd.getCode(), noAd.getValue("sdkMsg"));
        // The first three loads report LOADCALLBACK before LOADFAIL; the null response reports
        // LOADFAIL alone.
        assertEquals(Arrays.asList(LOADCALLBACK, LOADFAIL, LOADCALLBACK, LOADFAIL, LOADCALLBACK, LOADFAIL, LOADFAIL),
                host.statuses);

        AdParam splash = host.param("plaque");
        // With isSplash set to Splash, the same null response reports nothing, so the count stays
        // at seven.
        splash.setParam("isSplash", "Splash");
        host.load(splash, null);
        assertEquals(7, host.statuses.size());
    }

    @Test
    public void firstDelayedLoadWaitsForThreeSecondsAfterInit() throws Exception {
        VivoSdkManager.getInstance().init();
        // The test counts 1000 ms of sleep after init, then 1500 ms of looper time with no report
        // (2500 in all), then 500 more (3000), when LOADFAIL arrives.
        Thread.sleep(1000);
        AdParam first = host.param("plaque");
        host.agent.loadAdDelayed(first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(host.statuses.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Collections.singletonList(LOADFAIL), host.statuses);

        // A later delayed load does not wait: its LOADFAIL is there without idling the looper.
        host.agent.loadAdDelayed(host.param("plaque"));
        assertEquals(Arrays.asList(LOADFAIL, LOADFAIL), host.statuses);
    }

    @Test
    public void showingRegistersTheAdAndReportsShowAndClick() throws Exception {
        AdParam param = host.load("banner", AdTestHost.ad(1, 0, Collections.singletonList(AdTestHost.image(200, 100))));
        NewYearBannerView view = new NewYearBannerView(host.activity, param.getNativeAdHolder());
        view.showAd();
        // SHOW arrives only after the asynchronous image load, so the test waits for it.
        AdTestHost.waitFor(() -> host.statuses.contains(SHOW));

        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // The ad view sits first in the activity content, and its first child is the
        // VivoNativeAdContainer that wraps its content.
        assertSame(view, content.getChildAt(0));
        View wrapper = view.getChildAt(0);
        assertTrue(wrapper instanceof VivoNativeAdContainer);
        // A click on the wrapper is reported as CLICK.
        wrapper.performClick();
        assertEquals(CLICK, host.statuses.get(host.statuses.size() - 1));

        // Removing the ad detaches the wrapper and empties it.
        host.agent.removeAd(param);
        assertNull(wrapper.getParent());
        assertEquals(0, ((ViewGroup) wrapper).getChildCount());
    }

    @Test
    public void renderWithoutParentOrResponse() throws Exception {
        AdParam param = host.load("natBanner", AdTestHost.ad(2, 0, null));
        NativeAdHolder holder = param.getNativeAdHolder();
        FrameLayout root = new FrameLayout(host.activity);
        TextView first = new TextView(host.activity);
        TextView second = new TextView(host.activity);
        root.addView(first);
        root.addView(second);
        // The root's two children move, in order, into one VivoNativeAdContainer that becomes the
        // root's only child; null click views and params are accepted.
        holder.render(new NativeContainer.NativeViewBuilder(root).build(), null, null);
        assertEquals(1, root.getChildCount());
        ViewGroup wrapper = (ViewGroup) root.getChildAt(0);
        assertTrue(wrapper instanceof VivoNativeAdContainer);
        assertSame(first, wrapper.getChildAt(0));
        assertSame(second, wrapper.getChildAt(1));
        assertEquals(SHOW, host.statuses.get(host.statuses.size() - 1));

        // Without ad data, render reports SHOWFAIL with -18 instead of SHOW.
        holder.setAdData(null);
        holder.render(new NativeContainer.NativeViewBuilder(new FrameLayout(host.activity)).build(), null, null);
        assertEquals(SHOWFAIL, host.statuses.get(host.statuses.size() - 1));
        assertEquals("-18", param.getValue("errorCode"));
    }

    /** The video events the holder's media listener hears, in order. */
    private static List<String> recordVideo(NativeAdHolder holder) {
        // The list is live: events are added as the listener hears them.
        List<String> events = new ArrayList<>();
        holder.setMediaListener(new NativeData.MediaListener() {
            public void onVideoLoad() { events.add("load"); }
            public void onVideoAdStartPlay() { events.add("start"); }
            public void onVideoAdPaused() { events.add("pause"); }
            public void onVideoAdComplete() { events.add("complete"); }
            public void onVideoAdContinuePlay() { events.add("play"); }
            public void onVideoError(int code, String msg) { events.add("error " + code); }
        });
        return events;
    }

    @Test
    public void videoFollowsTheActivityTheHostAndTheClose() throws Exception {
        AdParam param = host.load("banner", AdTestHost.ad(4, 0, Collections.singletonList(AdTestHost.image(200, 100))));
        NativeAdHolder holder = param.getNativeAdHolder();
        List<String> events = recordVideo(holder);
        NewYearBannerView view = new NewYearBannerView(host.activity, holder);
        view.showAd();
        assertTrue(host.statuses.contains(SHOW));

        // Pausing and resuming the activity is expected to load and start the video, and nothing
        // more.
        host.controller.pause().resume();
        assertEquals(Arrays.asList("load", "start"), events);
        host.agent.pauseVideo();
        host.agent.resumeVideo();
        assertEquals(Arrays.asList("load", "start", "pause", "play"), events);
        events.clear();
        // With isQQVideo set, resumeVideo leaves the player alone; once it is cleared, resumeVideo
        // gives a pause and then a play.
        host.agent.isQQVideo = true;
        host.agent.resumeVideo();
        assertTrue(events.isEmpty());
        host.agent.isQQVideo = false;
        host.agent.resumeVideo();
        assertEquals(Arrays.asList("pause", "play"), events);

        events.clear();
        // Closing pauses the video once, and later resume and pause calls are ignored.
        view.closeAd();
        assertEquals(CLOSE, host.statuses.get(host.statuses.size() - 1));
        assertEquals(Collections.singletonList("pause"), events);
        host.agent.resumeVideo();
        host.agent.pauseVideo();
        assertEquals(Collections.singletonList("pause"), events);
    }

    @Test
    public void playerErrorsReachTheHolderAndAReleasedVideoIsNotStarted() throws Exception {
        NativeAdHolder holder = host.load("natBanner", AdTestHost.ad(4, 0, null)).getNativeAdHolder();
        List<String> events = recordVideo(holder);
        holder.render(new NativeContainer.NativeViewBuilder(new FrameLayout(host.activity)).build(), null, null);
        ((NativeVideoView) holder.getMediaView()).release();
        // After the player was released directly above, resumeVideo reports an error with the
        // RELEASED code.
        host.agent.resumeVideo();
        assertEquals(Collections.singletonList("error " + NativeVideoView.RELEASED), events);
        events.clear();
        // After the agent's own releaseVideo, resumeVideo reports nothing.
        host.agent.releaseVideo();
        host.agent.resumeVideo();
        assertTrue(events.isEmpty());
    }
}
