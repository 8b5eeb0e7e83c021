/*
 * Shared flow of every native ad view: the constructor takes the holder and its param and calls
 * createView, which must set builder; showAd then asks the subclass to lay out for a media view or
 * an image and attaches the view. adParam doubles as the open flag: closeAd nulls it, and every
 * late callback checks it first.
 */
package com.brilavan.ad.nat.base;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.R;
import com.brilavan.ad.common.AdInfo;
import com.brilavan.ad.common.AdManager;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeContainer;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.view.ViewRecycler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the native ad views. The view is built in the constructor; showAd() lays it out, adds the
 * ad's media view or loaded image, then adds it to the current activity and renders the holder.
 */
public abstract class NativeAdView extends FrameLayout {
    protected AdParam adParam;
    protected NativeAdHolder nativeAdData;
    protected List<View> mClickViewlist = new ArrayList<>();
    /**
     * Must be set by createView before addAdView runs, which calls build() on it.
     */
    protected NativeContainer.NativeViewBuilder builder;
    /** Cleared by setImageViewParams when the image cannot be shown, so the view is not added. */
    protected boolean adResourcesReady;
    protected Animator animator;

    public NativeAdView(Context context, NativeAdHolder holder) {
        super(context);
        nativeAdData = holder;
        adParam = holder.getAdParam();
        // createView runs inside this constructor, before a subclass's own field initializers, so
        // it can rely only on the fields set above.
        createView();
    }

    protected abstract void createView();

    protected abstract void setImageViewParams(Bitmap bitmap);

    protected abstract void setMediaViewParams(View mediaView);

    protected abstract boolean setShowLayoutParams();

    protected abstract String adType();

    /** Shows the ad in the current activity; an image that cannot be read fails the load with -13. */
    public void showAd() {
        // When the subclass declines the layout, nothing is shown and nothing is reported.
        if (!setShowLayoutParams()) {
            return;
        }
        View mediaView = nativeAdData.getMediaView();
        if (mediaView != null) {
            // A media view takes priority: the view is added at once, with no image load.
            setMediaViewParams(mediaView);
            addAdView(adParam, String.valueOf(adParam.getId()));
            return;
        }
        // With no images the URL is null, which the loader answers through onLoadFailed, like an
        // unreadable URL.
        loadImage(getImageUrl(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadFailed(String url, String error) {
                // adParam is null once closeAd has run, so a load that ends after the close does
                // nothing.
                if (adParam != null) {
                    adParam.onLoadFailed("-13", error);
                }
            }

            @Override
            public void onLoadSuccess(String url, Bitmap bitmap) {
                if (adParam == null) {
                    return;
                }
                // The bitmap can be null when the data did not decode; it is still stored and
                // passed on.
                nativeAdData.setImageBitmap(bitmap);
                // Set before setImageViewParams so the flag from an earlier showAd does not carry
                // over; the subclass may clear it.
                adResourcesReady = true;
                setImageViewParams(bitmap);
                if (adResourcesReady) {
                    addAdView(adParam, String.valueOf(adParam.getId()));
                }
            }
        });
    }

    /** Adds this view to the current activity and renders the holder into the builder's container. */
    protected void addAdView(AdInfo adInfo, String adId) {
        // There must be a current activity in AppSdk, or this throws; the view is attached before
        // the holder renders, with null layout params.
        Activity activity = AdManager.getInstance().getCurrentActivity();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this);
        nativeAdData.render(builder.build(), mClickViewlist, null);
    }

    /** Removes the view, stops its animation and tells the ad's close listener; later calls do nothing. */
    public void closeAd() {
        if (adParam == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        ViewRecycler.recycle(this);
        // The param is cleared before onADClose, so a closeAd reached again from the close
        // listener returns at once.
        AdParam closed = adParam;
        adParam = null;
        closed.onADClose();
    }

    protected void setGGLogo(LinearLayout logoView) {
        ImageView logo = new ImageView(getContext());
        logo.setId(R.id.img_logo);
        // The logo may still be null here; the ImageView then shows nothing.
        logo.setImageBitmap(nativeAdData.getAdLogo());
        logoView.addView(logo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The ad's first image URL, or null when it has none. */
    protected String getImageUrl() {
        List<String> images = nativeAdData.getImageList();
        return images == null || images.isEmpty() ? null : images.get(0);
    }

    protected ImageView createBGImageView(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }

    protected void loadImage(String url, ImageLoader.ImageLoadCallback callback) {
        ImageLoader.getInstance().loadBitmap(getContext(), url, callback);
    }

    protected void setDownloadListener(TextView button) {
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
        });
    }

    /** The delay in milliseconds before the close button shows: the ad's xDelay value, 0 when none. */
    protected int getXDelay(AdParam adParam) {
        String delay = adParam.getValue("xDelay");
        // A non-numeric value throws NumberFormatException; "1500" gives 1500.
        return TextUtils.isEmpty(delay) ? 0 : Integer.parseInt(delay);
    }
}
