// Stand-in for the vivo ad SDK (an ad service, not rebuilt here): one native ad, made by the host (or a
// test) and served by VivoNativeAd. registerView makes the click view report clicks and reports the show.
package com.vivo.ad.nativead;

import android.view.View;

import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.base.view.VivoNativeAdContainer;

import java.util.List;

public class NativeResponse {
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String adMarkUrl;
    private final int appStatus;
    private final int materialMode;
    private final List<String> imgUrl;
    private NativeAdListener listener;

    public NativeResponse(String title, String desc, String iconUrl, String adMarkUrl, int appStatus,
                          int materialMode, List<String> imgUrl) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.adMarkUrl = adMarkUrl;
        this.appStatus = appStatus;
        this.materialMode = materialMode;
        this.imgUrl = imgUrl;
    }

    /** Set by the VivoNativeAd that serves this ad. */
    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAdMarkUrl() {
        return adMarkUrl;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public int getMaterialMode() {
        return materialMode;
    }

    public List<String> getImgUrl() {
        return imgUrl;
    }

    public void registerView(VivoNativeAdContainer container, View clickView) {
        registerView(container, clickView, null);
    }

    public void registerView(VivoNativeAdContainer container, View clickView, NativeVideoView videoView) {
        clickView.setOnClickListener(v -> listener.onClick(this));
        listener.onAdShow(this);
    }
}
