/*
 * Under Robolectric, stands in for GifViewUtils.setResource with a method that always returns
 * false, so no GIF is ever decoded natively.
 */
package com.brilavan.ad;

import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GIF decoder is a native library that cannot load on this host: answer as the real code does for
 * a resource that is no GIF, so GifImageView shows it as a plain ImageView.
 */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }
}
