/*
 * Robolectric tests for the three auth dialog activities. Each test builds an activity through
 * start(), which checks that it is laid out as a full-width, wrap-height, centred dialog in
 * portrait and is the AdManager's current activity. The test then presses one of its buttons and
 * expects the activity to finish. Two further tests check that back and an outside touch leave the
 * dialog open, and that a landscape configuration asks for landscape.
 */
package brilavan.pay.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.host.base.sdk.core.AppSdk;
import com.brilavan.ad.common.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pay.dialog.res.R;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogTest {
    @Before
    public void setUp() {
        // Runs before every test, so each activity below is built after the SDK has been
        // initialised with Robolectric's application.
        AppSdk.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Started as the host starts it; checks the window, the orientation and that it is the current activity. */
    private <T extends Activity> T start(Class<T> type) {
        // setup() drives create, start, resume and visible, so the window attributes and
        // orientation read below are the ones the activity set in those callbacks.
        T activity = Robolectric.buildActivity(type).setup().get();
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, window.height);
        assertEquals(Gravity.CENTER, window.gravity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertSame(activity, AdManager.getInstance().getCurrentActivity());
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void huaweiConfirmFinishes() {
        Activity activity = start(HuaweiAuthDialogActivity.class);
        // performClick runs the click listener at once, on this thread. isFinishing() is true only
        // once finish() has been called.
        activity.findViewById(R.id.huawei_auth_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void miConfirmAndCloseFinish() {
        Activity activity = start(MiAuthDialogActivity.class);
        activity.findViewById(R.id.mi_auth_confirm).performClick();
        assertTrue(activity.isFinishing());
        // A fresh activity is built for the close button, because the first one is already
        // finishing.
        activity = start(MiAuthDialogActivity.class);
        activity.findViewById(R.id.mi_auth_dialog_close_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vivoConfirmFinishes() {
        Activity activity = start(VivoAuthDialogActivity.class);
        activity.findViewById(R.id.vivo_auth_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndTouchOutsideLeaveItOpen() {
        Activity activity = start(HuaweiAuthDialogActivity.class);
        // Activity.onTouchEvent finishes the activity and returns true when the window closes on
        // an outside touch. False and no finishing at (-50, -50) therefore show that this is off,
        // and that back does not finish it either.
        activity.onBackPressed();
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, -50, 0);
        assertFalse(activity.onTouchEvent(outside));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void landscapeConfigurationRequestsLandscape() {
        // The landscape qualifier must be set before the build. start() is not used here because
        // it asserts portrait.
        RuntimeEnvironment.setQualifiers("+land");
        Activity activity = Robolectric.buildActivity(VivoAuthDialogActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
