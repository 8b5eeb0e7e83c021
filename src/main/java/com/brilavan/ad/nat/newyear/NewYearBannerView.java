/*
 * Builds a native banner ad pinned to the bottom of its host, a fixed BANNER_HEIGHT dp tall.
 * createView inflates the layout, adds a logo container built in code, registers the view ids with
 * a NativeViewBuilder stored in builder, and fills the title, description and button with
 * fallbacks when the ad data lacks them. Then either setImageViewParams (for a bitmap) or
 * setMediaViewParams (for a media view) fills mediaLayout, with setMediaBG first adding a
 * background layer and a blur overlay behind the content. addAdView starts the button's endless
 * wobble, and closeAd recycles bgBitmap, which is shared between the image path, the async load
 * callback and close.
 */
package com.brilavan.ad.nat.newyear;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.R;
import com.brilavan.ad.common.AdInfo;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeContainer;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.NativeAdView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtil;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.LogUtil;

/**
 * 原生banner样式
 */
public class NewYearBannerView extends NativeAdView {
    /**
     * Height in dp. It sets both the banner height in setShowLayoutParams and the media box width
     * in createView.
     */
    private static int BANNER_HEIGHT = 100;
    private static final String TAG = "NewYearBannerView";
    private RelativeLayout bannerView;
    private TextView button;
    private ViewGroup layout;
    private LinearLayout logoView;
    private RatioFrameLayout mediaLayout;
    /**
     * Holds either an RGB_565 copy made in setImageViewParams or the bitmap delivered by the
     * background load; closeAd recycles whichever is held.
     */
    private Bitmap bgBitmap;

    public NewYearBannerView(@NonNull Context context, NativeAdHolder nativeAdHolder) {
        super(context, nativeAdHolder);
    }

    @Override
    protected String adType() {
        return "banner";
    }

    @Override
    protected void createView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // With a null parent the root's XML layout params are not applied, so the params passed to
        // addView below set the size.
        layout = (ViewGroup) layoutInflater.inflate(R.layout.native_newyear_banner, null);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.BOTTOM;
        this.addView(layout, param);
        // These lookups search this view's children, so they only find anything after the inflated
        // layout is added on the line above.
        bannerView = findViewById(R.id.dialog_layout);
        button = findViewById(R.id.dialog_btn);
        TextView titleView = findViewById(R.id.title_text);
        TextView descView = findViewById(R.id.desc_text);
        mediaLayout = findViewById(R.id.fl_mediaViewContainer);
        ImageView closeView = findViewById(R.id.close_view);
        RelativeLayout.LayoutParams logoParams;
        // The logo container is built in code and given the logo_view id so that setLogoViewId on the
        // builder refers to it. It sits in the bottom-right corner of the banner.
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);
        logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bannerView.addView(logoView, logoParams);
        NativeContainer.NativeViewBuilder viewBuilder = new NativeContainer.NativeViewBuilder(layout);
        viewBuilder.setButtonId(R.id.dialog_btn);
        viewBuilder.setMediaViewContainerId(R.id.fl_mediaViewContainer);
        viewBuilder.setLogoViewId(R.id.logo_view);
        viewBuilder.setTitleId(R.id.title_text);
        viewBuilder.setDescId(R.id.desc_text);
        builder = viewBuilder;
        ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
        // The media box is 16:9 of the banner height. If dip2px gives 300 for 100 dp, the width is
        // 300 * 16 / 9 = 4800 / 9 = 533 px. Multiplying first means the integer division truncates
        // only once.
        layoutParams.width = DensityUtil.dip2px(getContext(), BANNER_HEIGHT) * 16 / 9;
        mediaLayout.setLayoutParams(layoutParams);

        mClickViewlist.add(bannerView);
        mClickViewlist.add(mediaLayout);
        mClickViewlist.add(button);
        mClickViewlist.add(titleView);

        String desc = "";
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        }
        // INVISIBLE rather than GONE keeps the description's space, so the other views don't shift
        // when the ad has no description.
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        } else {
            descView.setVisibility(View.INVISIBLE);
        }

        String button_txt = nativeAdData.getButtonText();
        if (!TextUtils.isEmpty(button_txt)) {
            button.setText(button_txt);
        } else {
            // A fixed default label is used when the ad gives no button text, so the button is
            // never blank.
            button.setText("点击查看");
        }
        // The fixed default title stays unless the ad supplies a non-empty one.
        String title = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
            title = nativeAdData.getTitle();
        }
        titleView.setText(title);
        this.setOnClickListener((view -> {
        }));
        // closeAd here also releases bgBitmap (see closeAd below).
        closeView.setOnClickListener((view -> {
            closeAd();
        }));
        setDownloadListener(button);
    }


    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView adPicView = new ImageView(getContext());
        adPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        adPicView.setImageBitmap(bitmap);
        adPicView.setId(R.id.img_big);
        FrameLayout.LayoutParams layoutParam;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.gravity = Gravity.CENTER;

        int minSize = 150;
        // Only small squares are kept at their pixel size, centred, instead of being scaled to
        // fill the box. For example, 100x100 gets exactly 100x100 px. A 100x200 or 200x200 image
        // keeps MATCH_PARENT with FIT_CENTER.
        if (width == height && (width < minSize || height < minSize)) {
            layoutParam.width = width;
            layoutParam.height = height;
        }
        // The background uses a separate copy, so recycling bgBitmap in closeAd leaves the bitmap
        // shown by adPicView alone. If copy returns null, setMediaBG takes its URL branch.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBG(mediaLayout, bgBitmap);
        mediaLayout.addView(adPicView, layoutParam);
        setGGLogo(logoView);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // When the ad data has no bitmap, setMediaBG falls back to loading from the image URL.
        setMediaBG(mediaLayout, nativeAdData.getImageBitmap());
        mediaLayout.addView(mediaView, layoutParam);
        setGGLogo(logoView);
    }

    /**
     * Adds up to two full-size layers: a background image, then a blur drawable over it. Callers
     * add their content afterwards so it sits on top. With no bitmap and no URL it only sets a
     * half-transparent black background colour. With a URL, the empty image view is added at once
     * so the layer order is fixed, and it is filled when the load finishes.
     */
    private void setMediaBG(FrameLayout mediaLayout, Bitmap bitmap) {
        if (bitmap != null) {
            mediaLayout.addView(createBGImageView(getContext(), bitmap), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView blurView = new ImageView(getContext());
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurView.setImageResource(R.drawable.blur);
            mediaLayout.addView(blurView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                ImageView imageView = createBGImageView(getContext(), null);
                mediaLayout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                ImageView blurView = new ImageView(getContext());
                blurView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurView.setImageResource(R.drawable.blur);
                mediaLayout.addView(blurView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                loadImage(url, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadFailed(String imageUrl, String error) {
                        // If adParam is null when the callback runs, it logs and leaves the views
                        // untouched.
                        if (adParam == null) {
                            LogUtil.error("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        LogUtil.debug(TAG, "load bgimg failed: " + error);
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String imageUrl, Bitmap loadedImage) {
                        if (adParam == null) {
                            LogUtil.error("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (loadedImage == null) {
                            LogUtil.debug(TAG, "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.debug(TAG, "load bgimg Success");
                        // The loaded image becomes bgBitmap, so closeAd recycles it as well.
                        bgBitmap = loadedImage;
                        imageView.setImageBitmap(bgBitmap);
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.debug(TAG, "setMediaBG end");
    }

    @Override
    protected void setDownloadListener(TextView textView) {
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
        });
    }

    @Override
    protected void addAdView(AdInfo adInfo, String adId) {
        // The parent's addAdView runs first, then the button animation starts.
        super.addAdView(adInfo, adId);
        AnimatorSet animSet = new AnimatorSet();
        // The button wobbles ±15 degrees in twelve steps. The duration set on the AnimatorSet
        // applies to this child, so each cycle takes 1000ms, and it repeats without end.
        ObjectAnimator rotationRight = ObjectAnimator.ofFloat(button, "rotation", 0f, 15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f, 15f, 0f, -15f, 0f);
        rotationRight.setRepeatCount(ValueAnimator.INFINITE);
        animSet.setDuration(1000);
        animSet.play(rotationRight);
        animator = animSet;
        animSet.start();
    }

    @Override
    public void closeAd() {
        super.closeAd();
        // The null and isRecycled checks, plus clearing the field, make repeated closeAd calls
        // skip the bitmap after the first.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    protected boolean setShowLayoutParams() {
        // The banner is full width and exactly BANNER_HEIGHT dp tall, at the bottom. For example, at
        // density 3 that is 300px.
        FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), BANNER_HEIGHT));
        lay.gravity = Gravity.BOTTOM;
        setLayoutParams(lay);
        return true;
    }

}
