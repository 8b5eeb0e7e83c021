/*
 * Shows a full-screen native splash ad with a skip countdown. createView inflates a portrait or
 * landscape layout from the configured orientation, fills in the title, description, button text
 * and the host app's name, version and icon, and registers the clickable views and view ids in a
 * NativeViewBuilder. A static image or a media view then goes into the ratio media container, with
 * the ad logo stacked on top of it. A media view also gets a blurred copy of the ad image behind
 * it. The four-second countdown starts in addAdView and closes the ad when it ends, unless skip or
 * closeAd cancels it first.
 */
package com.brilavan.ad.nat.newyear;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.ad.R;
import com.brilavan.ad.common.AdInfo;
import com.brilavan.ad.common.AdParam;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeContainer.NativeViewBuilder;
import com.brilavan.ad.nat.base.NativeAdView;
import com.brilavan.ad.widget.DYButtonView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.image.ImageLoader.ImageLoadCallback;
import com.brilavan.core.common.utils.LogUtil;

import sdk.ads.core.config.base.AdConfig;

public class NativeSplashView extends NativeAdView {
    private final static String TAG = "NativeSplashView";

    /**
     * Root of the inflated layout. Every findViewById in this class searches it.
     */
    private ViewGroup layout;
    private LinearLayout logoView;
    /**
     * Skip button from the layout. The countdown writes its label, and tapping it closes the ad.
     */
    private TextView skipView;
    private RatioFrameLayout mediaLayout;

    private CountDownTimer countDownTimer;

    /**
     * Set to false when the ad image turns out to be null.
     */
    private boolean canShow;
    private boolean doShowed;

    public NativeSplashView(Context context, NativeAdHolder holder) {
        super(context, holder);
    }

    /**
     * Reads the host app's label, version name and icon from PackageManager using its own package
     * name. If NameNotFoundException is thrown, only the stack trace is printed and the three
     * views keep their layout defaults.
     */
    private void setIconAppNameVer() {
        TextView tv_name = layout.findViewById(R.id.app_name);
        TextView tv_ver = layout.findViewById(R.id.app_version);
        ImageView iv_icon = layout.findViewById(R.id.app_icon);
        try {
            PackageManager pm = this.getContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(this.getContext().getPackageName(), 0);
            int res = info.applicationInfo.labelRes;
            tv_name.setText(this.getContext().getResources().getString(res));
            tv_ver.setText(info.versionName);
            iv_icon.setImageDrawable(info.applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setListener(DYButtonView buttonView) {
        // An empty listener still makes this view clickable, so taps on the view itself are
        // consumed here.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        // The download listener goes on the inner button view, the same view whose id createView
        // sets to dialog_btn.
        setDownloadListener(buttonView.getButtonView());
    }

    /**
     * Stacks the ad image under a blur overlay inside ratioLayout. Later children of the
     * FrameLayout draw on top, which is why the background is added first.
     */
    private void setMediaBG(RatioFrameLayout ratioLayout, Bitmap imagebitmap) {
        if (imagebitmap != null) {

            // 主图放前面
            ImageView bgIv =  createBGImageView(getContext(), imagebitmap);
            ratioLayout.addView(bgIv, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // 模糊遮罩
            ImageView coverIv = new ImageView(getContext());
            coverIv.setScaleType(ImageView.ScaleType.FIT_XY);
            coverIv.setImageResource(R.drawable.blur);
            ratioLayout.addView(coverIv, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        } else {
            // Without a bitmap, nothing is added when the image URL is empty, so the media view
            // then has no background.
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                // 主图放前面
                // Added empty now and filled when the download finishes, so it keeps its place
                // below the blur overlay.
                ImageView bgIv =  createBGImageView(getContext(), null);
                ratioLayout.addView(bgIv, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


                // 模糊遮罩
                ImageView coverIv = new ImageView(getContext());
                coverIv.setScaleType(ImageView.ScaleType.FIT_XY);
                coverIv.setImageResource(R.drawable.blur);
                ratioLayout.addView(coverIv, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                loadImage(url, new ImageLoadCallback() {
                    @Override
                    public void onLoadFailed(String url, String errMsg) {
                        LogUtil.d(TAG, "load bgimg failed: " + errMsg);
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        // The download may finish after adParam has been cleared; in that case,
                        // and for a null bitmap, the empty background view is left as it is.
                        if (adParam == null) {
                            LogUtil.e("ad-manager", "loadImage error adParam is null");
                            return;
                        }
                        if (bitmap == null) {
                            LogUtil.d(TAG, "load bgimg failed: " + "bitmap is null");
                            return;
                        }
                        LogUtil.d(TAG, "load bgimg Success");
                        bgIv.setImageBitmap(bitmap);
                    }
                });
            }
        }
        LogUtil.d(TAG, "setMediaBG end");
    }

    @Override
    protected void addAdView(AdInfo adInfo, String adId) {
        super.addAdView(adInfo, adId);
        if (countDownTimer != null) {
            // The countdown starts only when the ad view is added, not when it is created.
            countDownTimer.start();
        }
    }

    @Override
    public void closeAd() {
        if (countDownTimer != null) {
            // Cancelling first stops onFinish from calling closeAd a second time after a manual
            // close.
            countDownTimer.cancel();
        }
        super.closeAd();
    }

    @Override
    protected void createView() {
        // The same orientation value picks the layout file here and sets the media container's
        // orientation further down, so the two always agree.
        int orientation = AdConfig.getInstance().getOrientation();
        // Landscape selects the landscape layout, and the same value is passed on to the media
        // container below.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layout = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view_landscape, null);
        } else {
            layout = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.native_splash_view, null);
        }

        TextView titleView = layout.findViewById(R.id.title_text);
        skipView = layout.findViewById(R.id.close_view);
        mediaLayout = layout.findViewById(R.id.fl_mediaViewContainer);
        TextView descView = layout.findViewById(R.id.desc_text);
        DYButtonView buttonView = layout.findViewById(R.id.dialog_dy_btn);
        // Gives the button's inner view the id that setButtonId registers below, so the builder
        // can look it up inside layout.
        buttonView.getButtonView().setId(R.id.dialog_btn);

        this.logoView = new LinearLayout(getContext());
        this.logoView.setOrientation(LinearLayout.HORIZONTAL);
        logoView.setId(R.id.logo_view);

        NativeViewBuilder nativeViewBuilder = new NativeViewBuilder(layout);
        nativeViewBuilder.setButtonId(R.id.dialog_btn);
        nativeViewBuilder.setTitleId(R.id.title_text);
        nativeViewBuilder.setDescId(R.id.desc_text);
        nativeViewBuilder.setMediaViewContainerId(R.id.fl_mediaViewContainer);
        nativeViewBuilder.setLogoViewId(R.id.logo_view);
        this.builder = nativeViewBuilder;



        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mediaLayout.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mediaLayout.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs for 4000 ms with ticks every 100 ms and calls closeAd when it finishes.
        countDownTimer = new CountDownTimer(4000, 100) {

            @Override
            public void onTick(long l) {
                // Remaining milliseconds are turned into whole seconds and shown plus one. For
                // example, 2500 ms gives 2 and the label shows 3s. A tick with exactly 4000 ms
                // left gives 4, fails the l < 4 test and leaves the label unchanged.
                l = l / 1000;
                if (skipView != null && l < 4) {
                    skipView.setVisibility(View.VISIBLE);
                    skipView.setText("跳过" + (l + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
                closeAd();
            }
        };

        View container = layout.findViewById(R.id.dialog_layout);
        container.setBackgroundColor(Color.WHITE);
        container.setPadding(0, 0, 0, 0);
        // The cast requires the dialog_layout view to sit inside a FrameLayout in the inflated
        // layout, because its layout params come from that parent.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) container.getLayoutParams();
        flp.setMargins(0, 0, 0, 0);
        container.setLayoutParams(flp);

        this.mClickViewlist.add(container);
        // With no ad data, the method returns before any text, listener or the layout itself is
        // attached to this view.
        if (nativeAdData == null) {
            return;
        }

        if (buttonView != null) {
            int backColor = Color.parseColor("#0099FF");
            int rippleColor = Color.parseColor("#800099FF");
            buttonView.setButtonColor(backColor);
            buttonView.setRipplesColor(rippleColor);
        }

        // The title falls back to a fixed default and the button text to another fixed default
        // whenever the ad leaves them empty.
        String desc = "";
        if (!TextUtils.isEmpty(nativeAdData.getDesc())) {
            desc = nativeAdData.getDesc();
        }
        String maintitle = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeAdData.getTitle())) {
            maintitle = nativeAdData.getTitle();
        }
        String buttonText = "点击查看";
        if (!TextUtils.isEmpty(nativeAdData.getButtonText())) {
            buttonText = nativeAdData.getButtonText();
        }

        if (titleView != null && !TextUtils.isEmpty(maintitle)) {
            titleView.setText(maintitle);
        }
        // maintitle is never empty at this point, so the description view is always shown, and it
        // repeats the title when the ad has no description.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(maintitle)) {
            if (TextUtils.isEmpty(desc)) {
                desc = maintitle;
            }
            descView.setVisibility(VISIBLE);
            descView.setText(desc);
        }
        this.mClickViewlist.add(mediaLayout);
        this.mClickViewlist.add(buttonView);


        buttonView.getButtonView().setText(buttonText);
        setIconAppNameVer();

        setListener(buttonView);

        FrameLayout.LayoutParams wmParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The inflated layout fills this view; it is attached only at the end, after all its
        // children are configured.
        this.addView(layout, wmParams);
    }

    @Override
    protected void setImageViewParams(Bitmap bitMap) {
        // A null bitmap marks the ad as not ready. The failure goes through adParam.onLoadFailed
        // with code -13 when a load id exists (anything but -1), otherwise it is reported as
        // LOADFAIL for the ad agent named in the parameters.
        if (bitMap == null) {
            LogUtil.d(TAG, "load img failed: " + "bitmap is null");
            canShow = false;
            if (adParam.getLoadId() != -1) {
                adParam.onLoadFailed("-13", "");
            } else {
                AdParam.reportStatus(adParam.getValue("adAgentName"), AdParam.AdStatus.LOADFAIL, adParam.getId());
            }

            this.adResourcesReady = false;
            return;
        }

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitMap);
        imageView.setId(R.id.img_big);
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();

        FrameLayout.LayoutParams imparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imparams.gravity = Gravity.CENTER;

        // Images smaller than 150 px on either side keep their own pixel size, centered, instead
        // of being stretched. For example, a 120 × 300 bitmap stays 120 × 300.
        if (width < 150 || height < 150) {
            imparams.width = width;
            imparams.height = height;
        }
        // Only landscape bitmaps change the container ratio, to width over height. For example,
        // 1280 × 720 gives about 1.78.
        if (width > height) {
            float ratio = width * 1.0f / height;
            mediaLayout.setRatio(ratio);
        }
        mediaLayout.addView(imageView, imparams);

        FrameLayout.LayoutParams logolp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logolp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        // The logo is added after the image, so it draws over its bottom-right corner.
        mediaLayout.addView(logoView, logolp);
        setGGLogo(logoView);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        // Media views always use a fixed 1.6 ratio, whatever size the media has.
        float r = 1.6f;

        FrameLayout.LayoutParams imparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imparams.gravity = Gravity.CENTER;

        mediaLayout.setRatio(r);
        LogUtil.d(TAG, "createView has mediaView, ratio=" + r);
        // The blurred background is added before the media view, so the media and then the logo
        // stack above it.
        setMediaBG(mediaLayout, null);
        mediaLayout.addView(mediaView, imparams);

        FrameLayout.LayoutParams logolp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logolp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        mediaLayout.addView(logoView, logolp);
        setGGLogo(logoView);
    }

    @Override
    protected boolean setShowLayoutParams() {
        // The splash view fills its parent and is centered. It always returns true, because no
        // parameters are read here that could fail.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        layoutParams.gravity = Gravity.CENTER;
        this.setLayoutParams(layoutParams);
        return true;
    }

    @Override
    protected String adType() {
        return "natSplash";
    }

}
