/*
 * Detaches a view and clears its children; NativeAdView.closeAd uses it when an ad view closes.
 */
package com.brilavan.core.common.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewRecycler {
    /** Takes the view out of its parent and empties it; null is ignored. */
    public static void recycle(View view) {
        if (view == null) {
            return;
        }
        // The instanceof check skips parents that are not ViewGroups, such as a window's root.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
    }
}
