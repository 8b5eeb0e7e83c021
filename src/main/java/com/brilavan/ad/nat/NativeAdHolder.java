/*
 * Filled by the agent through its setters once a load succeeds, then read by the ad views; the
 * title, text and image setters write fields declared in NativeData. Rendering is handed to the
 * RenderCallback the agent installs, and video events go to the MediaListener the host installs.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.AdParam;

import java.util.List;

/**
 * A loaded native ad as the agent fills it: its data, the SDK's response and how to render it.
 */
public class NativeAdHolder extends NativeData {
    private final AdParam adParam;
    /**
     * Any object; the holder only stores and returns it.
     */
    private Object adData;
    /**
     * Null until set; NativeAdView.setGGLogo shows whatever is here at that moment.
     */
    private Bitmap adLogo;
    private String iconUrl;
    private String renderType;
    /**
     * NativeAdView.getImageUrl uses only the first entry and treats null or empty as no image.
     */
    private List<String> imageList;
    /**
     * When set, NativeAdView.showAd shows this view instead of loading an image.
     */
    private View mediaView;
    private RenderCallback renderCallback;
    private MediaListener mediaListener;

    public NativeAdHolder(Context context, AdParam adParam) {
        this.adParam = adParam;
    }

    public AdParam getAdParam() {
        return adParam;
    }

    public Object getAdData() {
        return adData;
    }

    public void setAdData(Object adData) {
        this.adData = adData;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public View getMediaView() {
        return mediaView;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }

    public void render(NativeContainer nativeContainer, List<View> clickViews, FrameLayout.LayoutParams containerParams) {
        // Without a callback, render does nothing and reports nothing.
        if (renderCallback != null) {
            // clickViews and containerParams are passed on as given, null included.
            renderCallback.onRender(nativeContainer, clickViews, containerParams);
        }
    }

    public MediaListener getMediaListener() {
        return mediaListener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }
}
