/*
 * Builds a centred native interstitial dialog over a dimmed full-size background, using one of two
 * layouts chosen by subStyle 16 or 17. createView must call initViewBySubtype first, because every
 * lookup after it depends on the inflated layout. It then registers ids with a NativeViewBuilder
 * rooted at dialogView, fills texts with fallbacks, and hides the close button until addAdView
 * reveals it after the delay from getXDelay. setImageViewParams or setMediaViewParams stacks the
 * background and blur, then the ad content, then the logo in the bottom-right corner of
 * mediaLayout. A global layout listener stretches the inner constraintLayout to the dialog's size,
 * and closeAd recycles bgBitmap.
 */
package com.brilavan.ad.nat.newyear;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brilavan.ad.R;
import com.brilavan.ad.common.AdInfo;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeContainer;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.base.NativeAdView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.image.ImageLoader;
import com.brilavan.core.common.utils.LogUtil;

/**
 * 原生插屏广告样式
 */
public class NewYearPlaqueView extends NativeAdView {

    private static final String TAG = "NewYearPlaqueView";
    private View dialogView;
    private ImageView closeView;
    private TextView titleView;
    private TextView descView;
    private TextView callActionButton;
    private LinearLayout logoView;
    private RatioFrameLayout mediaLayout;
    /**
     * Always 16 or 17 once initViewBySubtype has run. twoLinesText reads it, so it must be set
     * before the button text is built.
     */
    private int substyle;
    private int viewId;
    private Bitmap bgBitmap;

    public NewYearPlaqueView(@NonNull Context context, @NonNull NativeAdHolder nativeAdHolder) {
        super(context, nativeAdHolder);

    }

    @Override
    protected String adType() {
        return "plaque";
    }

    @Override
    protected void createView() {
        // This must come first: it inflates and attaches the layout that every findViewById below
        // searches.
        initViewBySubtype();
        dialogView = findViewById(R.id.dialog_layout);

        // The builder is rooted at dialogView, not at the whole inflated layout, so the registered
        // ids are resolved inside the dialog.
        NativeContainer.NativeViewBuilder viewBuilder = new NativeContainer.NativeViewBuilder(dialogView);
        viewBuilder.setButtonId(R.id.dialog_btn);
        viewBuilder.setMediaViewContainerId(R.id.fl_mediaViewContainer);
        viewBuilder.setLogoViewId(R.id.logo_view);
        viewBuilder.setTitleId(R.id.title_text);
        viewBuilder.setDescId(R.id.desc_text);
        builder = viewBuilder;

        closeView = findViewById(R.id.close_view);
        // The logo container is only created here. It is attached to mediaLayout's bottom-right
        // corner later, by setImageViewParams or setMediaViewParams.
        logoView = new LinearLayout(getContext());
        titleView = findViewById(R.id.title_text);
        mediaLayout = findViewById(R.id.fl_mediaViewContainer);
        descView = findViewById(R.id.desc_text);
        callActionButton = findViewById(R.id.dialog_btn);

        logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);


        mClickViewlist.add(dialogView);
        mClickViewlist.add(mediaLayout);
        mClickViewlist.add(callActionButton);

        String desc = "";
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        }
        if (!TextUtils.isEmpty(desc)) {
            descView.setText(desc);
        } else {
            descView.setVisibility(View.INVISIBLE);
        }

        String button_txt = nativeAdData.getButtonText();
        if (!TextUtils.isEmpty(button_txt)) {
            // Both the ad's text and the fixed fallback go through twoLinesText, so either may be
            // split onto two lines for subStyle 16.
            button_txt = twoLinesText(button_txt);
        } else {
            button_txt = twoLinesText("点击查看");
        }
        callActionButton.setText(button_txt);

        // The title view is optional. When the inflated layout has no title_text, the title is
        // skipped and not added to the click list.
        if (titleView != null) {
            String title = "猜你喜欢";
            if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
                title = nativeAdData.getTitle();
            }
            titleView.setText(title);

            mClickViewlist.add(titleView);
        }


        setViewListener(callActionButton);
        // The close button keeps its space but stays hidden until addAdView makes it visible,
        // either at once or after the delay.
        closeView.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void addAdView(AdInfo adInfo, String adId) {
        super.addAdView(adInfo, adId);
        // postDelayed takes milliseconds. A delay of zero or less shows the close button
        // immediately. The no-argument Handler posts to the calling thread's Looper.
        int delay = getXDelay(this.adParam);
        if (delay > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView.setVisibility(View.VISIBLE);
                }
            }, delay);
        } else {
            closeView.setVisibility(View.VISIBLE);
        }

        // The pulse scales the btn_layout container, not just the text view. Both axes go 1.0 to
        // 0.8 to 1.0 together, repeating without end. The set's 1000 ms duration applies to each
        // child, so one pulse takes a second.
        View button = dialogView.findViewById(R.id.btn_layout);
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator scaleAnmX = ObjectAnimator.ofFloat(button, "scaleX", 1.0f, 0.8f, 1.0f);
        ObjectAnimator scaleAnmY = ObjectAnimator.ofFloat(button, "scaleY", 1.0f, 0.8f, 1.0f);
        scaleAnmX.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnmY.setRepeatCount(ValueAnimator.INFINITE);
        animSet.setDuration(1000);
        animSet.play(scaleAnmX).with(scaleAnmY);
        animator = animSet;
        animSet.start();
    }

    @Override
    public void closeAd() {
        super.closeAd();
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }

    @Override
    protected boolean setShowLayoutParams() {
        // The view fills its host, so the dim background set in initViewBySubtype covers the whole
        // area behind the centred dialog.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        return true;
    }

    private void setViewListener(TextView downloadButton) {
        this.setOnClickListener((view -> {
        }));
        nativeAdData.setDownloadListener(new NativeData.DownloadListener() {
        });

        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The cast assumes dialogView's parent is a FrameLayout. The same params object is
                // then changed and applied to constraintLayout.
                FrameLayout.LayoutParams lay = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
                int width = dialogView.getWidth();
                int height = dialogView.getHeight();

                View constraintLayout = dialogView.findViewById(R.id.constraintLayout);
                int rw = constraintLayout.getWidth();
                int rh = constraintLayout.getHeight();
                // Runs on each layout pass until constraintLayout is at least as large as
                // dialogView in both dimensions, then removes itself. For example, with a 900x1200
                // dialog and a 900x1000 inner layout, the inner one is set to 900x1200; the next
                // pass finds them equal and unregisters.
                if (rw < width || rh < height) {
                    lay.width = width;
                    lay.height = height;
                } else {
                    dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }

                constraintLayout.setLayoutParams(lay);
            }
        });

        closeView.setOnClickListener(view -> closeAd());
    }

    private void initViewBySubtype() {
        // Any subStyle other than 16 or 17 becomes 16, and is written back to adParam as the
        // string "16" so later readers see the style actually used.
        substyle = adParam.getSubStyle();
        if (substyle != 16 && substyle != 17) {
            substyle = 16;
            adParam.setParam("subStyle", "16");
        }
        viewId = substyle == 17 ? R.layout.native_plaque_dialog17 : R.layout.native_plaque_dialog16;

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View layout = layoutInflater.inflate(viewId, null);
        this.addView(layout, param);
        // The dim colour goes on this whole view, not the dialog, so it covers the area around the
        // centred dialog.
        this.setBackgroundColor(Color.parseColor("#80000000"));

    }

    @Override
    protected void setImageViewParams(Bitmap bitmap) {
        ImageView adPicView = new ImageView(getContext());
        adPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        adPicView.setImageBitmap(bitmap);
        adPicView.setId(R.id.img_big);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.gravity = Gravity.CENTER;
        // As in the banner, the background uses a separate RGB_565 copy; only that copy is
        // recycled in closeAd, and a null copy sends setMediaBG to its URL branch.
        bgBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        setMediaBG(mediaLayout, bgBitmap);
        mediaLayout.addView(adPicView, layoutParam);
        // New params object for the logo: wrap-content at bottom-right. It is added last so it
        // draws above the picture and background.
        layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, layoutParam);
        setGGLogo(logoView);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.gravity = Gravity.CENTER;

        // Only the media-view path sets a fixed 1.6 ratio on mediaLayout; the bitmap path leaves
        // the ratio as inflated.
        float ratio = 1.6f;
        mediaLayout.setRatio(ratio);
        LogUtil.debug(TAG, "createView has mediaView, ratio=" + ratio);
        setMediaBG(mediaLayout, nativeAdData.getImageBitmap());
        // A ConstraintLayout media view is added without new params, so it keeps any layout params
        // it already carries; otherwise FrameLayout's defaults apply. Any other view gets
        // full-size centred params.
        if (mediaView instanceof ConstraintLayout) {
            mediaLayout.addView(mediaView);
        } else {
            mediaLayout.addView(mediaView, layoutParam);
        }
        layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mediaLayout.addView(logoView, layoutParam);
        setGGLogo(logoView);
    }

    /**
     * Splits the text in half only for subStyle 16 and only when it is exactly four chars long, so
     * "ABCD" becomes "AB\nCD"; the four-character default is split two and two. Other lengths,
     * empty text or subStyle 17 are returned unchanged.
     */
    private String twoLinesText(String text) {
        if (!TextUtils.isEmpty(text) && text.length() == 4 && substyle == 16) {
            text = text.substring(0, 2) + "\n" + text.substring(2);
        }
        return text;
    }

    /**
     * Same layering as in the banner: a background image, then a blur drawable, added before the
     * content. With no bitmap it loads from the URL into an empty view added up front. On failure,
     * a null image or no URL, mediaLayout gets a half-transparent black background instead.
     */
    private void setMediaBG(RatioFrameLayout mediaLayout, Bitmap bitmap) {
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
                        // If adParam is null when the callback runs, it logs and leaves
                        // mediaLayout untouched.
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
                        // The loaded image becomes bgBitmap, so closeAd recycles it too.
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
}
