// Stand-in for the vivo ad SDK (an ad service, not rebuilt here): a video view with no decoder. It keeps
// the player's state and reports start, pause and play to its listener; a released player cannot start.
package com.vivo.mobilead.unified.base.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class NativeVideoView extends FrameLayout {
    /** Code onVideoError gives for a start after release. */
    public static final int RELEASED = 402;
    private MediaListener mediaListener;
    private boolean started;
    private boolean playing;
    private boolean released;

    public NativeVideoView(Context context) {
        super(context);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void start() {
        if (released) {
            mediaListener.onVideoError(new VivoAdError(RELEASED, "player released"));
        } else if (!started) {
            started = playing = true;
            mediaListener.onVideoStart();
        } else if (!playing) {
            playing = true;
            mediaListener.onVideoPlay();
        }
    }

    public void pause() {
        if (playing) {
            playing = false;
            mediaListener.onVideoPause();
        }
    }

    public void release() {
        playing = false;
        released = true;
    }
}
