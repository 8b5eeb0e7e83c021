/*
 * Wraps a root view for the holder's render call; only NativeViewBuilder can construct it, because
 * the constructor is private.
 */
package com.brilavan.ad.nat;

import android.view.View;

/**
 * The view an ad is rendered into, made by a view's NativeViewBuilder.
 */
public class NativeContainer {
    private final View view;

    private NativeContainer(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /** The root of an ad view and the ids of its parts inside that root. */
    public static class NativeViewBuilder {
        /**
         * Every built container shares this one root.
         */
        private final View rootView;
        /**
         * The ids stay 0 until their setter is called.
         */
        private int buttonId;
        private int titleId;
        private int descId;
        private int mediaViewContainerId;
        private int logoViewId;

        /**
         * The root is kept as given; a null root gives containers whose getView returns null.
         */
        public NativeViewBuilder(View rootView) {
            this.rootView = rootView;
        }

        public void setButtonId(int buttonId) {
            this.buttonId = buttonId;
        }

        public void setTitleId(int titleId) {
            this.titleId = titleId;
        }

        public void setDescId(int descId) {
            this.descId = descId;
        }

        public void setMediaViewContainerId(int mediaViewContainerId) {
            this.mediaViewContainerId = mediaViewContainerId;
        }

        public void setLogoViewId(int logoViewId) {
            this.logoViewId = logoViewId;
        }

        /**
         * Each call gives a new container around the same root view.
         */
        public NativeContainer build() {
            return new NativeContainer(rootView);
        }
    }
}
