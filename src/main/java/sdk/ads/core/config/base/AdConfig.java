/*
 * Exposes the device orientation in the ActivityInfo terms that
 * RatioFrameLayout.setScreenOrientation takes, and forwards the current activity to AppSdk.
 */
package sdk.ads.core.config.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import app.host.base.sdk.core.AppSdk;

public class AdConfig {
    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    /** The ActivityInfo orientation of the application's current configuration: 0 landscape, 1 portrait. */
    public int getOrientation() {
        // Needs AppSdk.init to have run, since a null Application throws here.
        int orientation = AppSdk.getInstance().getApplication().getResources().getConfiguration().orientation;
        // Every non-landscape configuration, undefined included, maps to portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** The current activity, the one AdManager.getCurrentActivity() and AppSdk.getActivity() return. */
    public void setActivity(Activity activity) {
        AppSdk.getInstance().setActivity(activity);
    }
}
