/*
 * Holds the shown fields of a native ad as protected values that NativeAdHolder fills and the
 * views read, plus the callback types that an agent and a host plug into the holder.
 */
package com.brilavan.ad.nat;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The data of a loaded native ad that the ad views show.
 */
public class NativeData {
    /** Runs when a view renders the ad into a container, so the agent can register it. */
    public interface RenderCallback {
        /**
         * clickViews and containerParams may be null: NativeAdView passes null params, and the
         * tests pass null for both.
         */
        void onRender(NativeContainer nativeContainer, List<View> clickViews, FrameLayout.LayoutParams containerParams);
    }

    /**
     * Declares no methods; NativeAdView installs an empty one.
     */
    public interface DownloadListener {
    }

    /** The host's listener for the ad's video events. */
    public interface MediaListener {
        void onVideoLoad();

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdComplete();

        void onVideoAdContinuePlay();

        void onVideoError(int code, String msg);
    }

    /**
     * Protected so NativeAdHolder's setters can write them directly; null until set.
     */
    protected String title;
    protected String desc;
    protected String buttonText;
    protected Bitmap imageBitmap;
    protected DownloadListener downloadListener;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    /** The ad's image once a view has loaded it, else null. */
    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
}
