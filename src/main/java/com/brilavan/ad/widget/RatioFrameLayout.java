/*
 * Turns the parent's size offer into exact width and height specs that hold the ratio, then lets
 * FrameLayout measure its children with them. Each setter requests a new layout, so a change
 * applies on the next pass.
 */
package com.brilavan.ad.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width to height ratio once one is set. In landscape its
 * height is kept and the width follows; otherwise its width is kept and the height follows.
 */
public class RatioFrameLayout extends FrameLayout {
    private float ratio;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    /** An ActivityInfo screen orientation, landscape or portrait. */
    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero, the default, or below leaves measuring to FrameLayout unchanged.
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // For example, height 400 and ratio 1.5 give width 600.
                width = (int) (height * ratio);
            } else {
                // For example, width 601 and ratio 2 give height 300, because the cast drops the
                // fraction.
                height = (int) (width / ratio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
