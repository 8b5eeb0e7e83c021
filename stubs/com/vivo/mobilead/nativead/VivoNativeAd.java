// Stand-in for the vivo ad SDK (an ad service, not rebuilt here). There is no ad server: loadAd() answers
// with the ads the host (or a test) served for the position id, or onNoAD when it served none.
package com.vivo.mobilead.nativead;

import android.app.Activity;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VivoNativeAd {
    /** Code onNoAD gives when nothing was served for the position id. */
    public static final int NO_AD = 40218;
    private static final Map<String, List<NativeResponse>> SERVED = new HashMap<>();

    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    /** What the next loadAd() for this position id answers; null serves nothing. */
    public static void serve(String positionId, List<NativeResponse> ads) {
        SERVED.put(positionId, ads);
    }

    /**
     * Answers at once, on the calling thread, from what serve() stored, and ignores the activity
     * it was given. The vivo SDK instead requests ads from its server and calls back later.
     */
    public void loadAd() {
        List<NativeResponse> ads = SERVED.remove(params.getPositionId());
        if (ads == null) {
            listener.onNoAD(new AdError(NO_AD, "no ad for position " + params.getPositionId()));
            return;
        }
        for (NativeResponse ad : ads) {
            ad.setListener(listener);
        }
        listener.onADLoaded(ads);
    }
}
