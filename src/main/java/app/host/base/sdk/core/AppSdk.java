/*
 * One shared holder for the host's Application and current activity, which AdManager and AdConfig
 * read. Each setter replaces the previous value, and both getters return null until set.
 */
package app.host.base.sdk.core;

import android.app.Activity;
import android.app.Application;

/**
 * Holds what the host app hands over: its Application, once at start, and the current activity.
 */
public class AppSdk {
    private static final AppSdk instance = new AppSdk();
    private Application application;
    /**
     * Written through AdConfig.setActivity.
     */
    private Activity activity;

    public static AppSdk getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
