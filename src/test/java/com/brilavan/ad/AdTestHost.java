/*
 * Plays the host app's part in ad tests. The constructor pauses frames, initialises AppSdk, builds
 * a resumed plain Activity and hands it to AdConfig. It also routes every status reported through
 * AdParam's static listener into statuses, in order, and creates a VivoNativeAgent. A test then
 * makes params with fresh ids, serves responses for a param's code and loads it through the agent.
 * waitFor pumps the main looper until the test's condition holds.
 */
package com.brilavan.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import ad.vivo.nativead.VivoNativeAgent;
import app.host.base.sdk.core.AppSdk;
import com.brilavan.ad.common.AdParam;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import sdk.ads.core.config.base.AdConfig;

/** Does in a test what a host app does: its activity, the agent, and the ads it serves to the SDK stand-in. */
public class AdTestHost {
    /**
     * Statuses in the order they were reported. The agent name and id passed to the listener are
     * dropped.
     */
    public final List<AdParam.AdStatus> statuses = new ArrayList<>();
    public final ActivityController<Activity> controller;
    public final Activity activity;
    public final VivoNativeAgent agent;
    /**
     * Counts up from 1 for each host, so params get "pos-1", "pos-2" and so on, and no two loads
     * in one test share a position.
     */
    private int nextId = 1;

    public AdTestHost() {
        // frames (layout, animations) run only as a test moves the clock on
        ShadowChoreographer.setPaused(true);
        AppSdk.getInstance().init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        AdConfig.getInstance().setActivity(activity);
        // The listener is static, so the newest host replaces any earlier one and only this host's
        // list receives statuses.
        AdParam.setStatusListener((agentName, status, id) -> statuses.add(status));
        agent = new VivoNativeAgent();
    }

    /** A PNG file of that size, as a URL. */
    public static String image(int width, int height) throws IOException {
        File file = File.createTempFile("image", ".png");
        file.deleteOnExit();
        // A new TYPE_INT_RGB image starts with all pixels zero, so the file is a plain black PNG;
        // for example, image(20, 10) gives a 20×10 one. The returned value is the file: URI.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toString();
    }

    public static NativeResponse ad(int materialMode, int appStatus, List<String> images) throws IOException {
        // Arguments in order: title, desc, icon URL, ad mark URL (a real 20×10 PNG), appStatus,
        // materialMode, image URLs.
        return new NativeResponse("title", "desc", "icon-url", image(20, 10), appStatus, materialMode, images);
    }

    public AdParam param(String type) {
        int id = nextId++;
        return new AdParam(id, type, "pos-" + id);
    }

    /** Serves the answer for the param's position and loads it through the agent. */
    public AdParam load(AdParam param, List<NativeResponse> answer) {
        // Must come before loadNativeAd. VivoNativeAd.loadAd removes the served list when it reads
        // it, so every load needs its own serve.
        VivoNativeAd.serve(param.getCode(), answer);
        agent.loadNativeAd(param);
        return param;
    }

    public AdParam load(String type, NativeResponse ad) {
        return load(param(type), Collections.singletonList(ad));
    }

    /**
     * Runs the main looper until done holds, giving background loads time to answer. The clock moves
     * a millisecond a turn, so that a pending frame, which holds back the answers, can run.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 turns of 1 ms of clock plus 10 ms of real sleep, that is about 5 s of wall
        // time before giving up.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(10);
        }
        // Checked once more, so that a condition met on the last turn still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
