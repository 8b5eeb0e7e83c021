// Stand-in for the vivo ad SDK (an ad service, not rebuilt here): what a NativeVideoView reports.
package com.vivo.mobilead.unified.base.callback;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface MediaListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoCompletion();

    void onVideoPlay();

    void onVideoCached();

    void onVideoError(VivoAdError vivoAdError);
}
