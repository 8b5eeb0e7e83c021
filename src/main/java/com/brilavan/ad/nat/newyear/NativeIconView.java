/*
 * Builds a native icon ad as a fixed-size box at a given screen position. createView makes an
 * empty frame, a ratio media container and a horizontal logo row, registers the frame as the click
 * target and records their ids in a NativeViewBuilder. Whichever image or media view the ad
 * supplies is stretched to fill the media container. setShowLayoutParams then assembles the frame,
 * stacking the media container, ad logo, animated border and close button in that order, and sizes
 * and places the whole view from the ad parameters x, y, width and height.
 */
package com.brilavan.ad.nat.newyear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brilavan.ad.R;
import com.brilavan.ad.nat.NativeAdHolder;
import com.brilavan.ad.nat.NativeContainer.NativeViewBuilder;
import com.brilavan.ad.nat.base.NativeAdView;
import com.brilavan.ad.widget.RatioFrameLayout;
import com.brilavan.core.common.display.DensityUtil;

import pl.droidsonroids.gif.GifImageView;

public class NativeIconView extends NativeAdView {
    private final static String TAG = "NativeIconView";

    private RatioFrameLayout mMediaViewContainer;
    private FrameLayout layout;
    private LinearLayout logoView;

    public NativeIconView(@NonNull Context context, @NonNull NativeAdHolder holder) {
        super(context, holder);
    }


    @Override
    protected void createView() {
        layout = new FrameLayout(getContext());
        mMediaViewContainer = new RatioFrameLayout(getContext());
        logoView = new LinearLayout(getContext());
        logoView.setOrientation(LinearLayout.HORIZONTAL);
        layout.setId(R.id.dialog_layout);
        mMediaViewContainer.setId(R.id.fl_mediaViewContainer);
        logoView.setId(R.id.logo_view);
        this.addView(layout);
        // The whole frame, not just the media, is registered as the ad's clickable area.
        this.mClickViewlist.add(layout);

        NativeViewBuilder nativeViewBuilder = new NativeViewBuilder(layout);
        nativeViewBuilder.setMediaViewContainerId(R.id.fl_mediaViewContainer);
        nativeViewBuilder.setLogoViewId(R.id.logo_view);
        this.builder = nativeViewBuilder;
    }

    @Override
    protected void setImageViewParams(Bitmap bitMap) {

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(bitMap);

        FrameLayout.LayoutParams imparams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mMediaViewContainer.addView(imageView, imparams);
    }

    @Override
    protected void setMediaViewParams(View mediaView) {
        FrameLayout.LayoutParams wmParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        mMediaViewContainer.addView(mediaView, wmParams);
    }

    @Override
    protected boolean setShowLayoutParams() {

        // Integer.parseInt throws NumberFormatException when a value is missing or not a whole
        // number, so all four parameters must be plain integers; they are used directly as pixels.
        int x = Integer.parseInt(adParam.getValue("x"));
        int y = Integer.parseInt(adParam.getValue("y"));
        int width = Integer.parseInt(adParam.getValue("width"));
        int height = Integer.parseInt(adParam.getValue("height"));
        int MARGIN = DensityUtil.dip2px(getContext(), 2.0f);
        int CLOSE_SIZE = DensityUtil.dip2px(getContext(), 15.0f);
        // The media container is as wide as the ad and one fifth taller, with integer division:
        // width 100 gives 100 × 120, width 99 gives 99 × 118. It is centered with a 2 dp margin on
        // every side, and its height does not depend on the height parameter.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, width * 6 / 5);
        fl.gravity = Gravity.CENTER;
        fl.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        // The media container is attached to the frame only here, so the image or media view added
        // to it becomes visible once this runs.
        layout.addView(mMediaViewContainer, fl);

        FrameLayout.LayoutParams logolp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        logolp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        layout.addView(logoView, logolp);
        setGGLogo(logoView);

        // The border is added after the media and logo, so it draws over them; FIT_XY with
        // MATCH_PARENT stretches it to the frame's full size.
        GifImageView borderImg = new GifImageView(getContext());
        borderImg.setScaleType(ImageView.ScaleType.FIT_XY);
        borderImg.setBackgroundResource(R.drawable.native_msg_gif_border);
        ViewGroup.LayoutParams wwlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(borderImg, wwlp);

        // The close button is added last, so the 15 dp button sits above the border in the
        // top-right corner and receives the taps there.
        ImageView closeImg = new ImageView(getContext());
        closeImg.setImageResource(R.drawable.native_close);
        FrameLayout.LayoutParams cllp = new FrameLayout.LayoutParams(
                CLOSE_SIZE, CLOSE_SIZE);
        cllp.gravity = Gravity.RIGHT|Gravity.TOP;
        cllp.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        layout.addView(closeImg, cllp);
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        // The outer view takes its size from the width and height parameters and is offset by x
        // and y through its left and top margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        setLayoutParams(layoutParams);
        this.setBackgroundColor(Color.WHITE);

        return true;
    }

    @Override
    protected String adType() {
        return "icon";
    }

}
