/*
 * Passes through to AppSdk for the current activity and the Application, so both are null until
 * the host has handed them over.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;

import app.host.base.sdk.core.AppSdk;

public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return AppSdk.getInstance().getActivity();
    }

    public Application getApplication() {
        return AppSdk.getInstance().getApplication();
    }
}
