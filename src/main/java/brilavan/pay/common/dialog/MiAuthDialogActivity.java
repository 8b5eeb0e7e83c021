/*
 * Shows a full-width, centered dialog with two exits, a confirm button and a close button, both of
 * which just finish the activity. On creation it applies the orientation from the shared AdConfig,
 * hands this activity to it, inflates the layout and then sets the window size and gravity.
 */
package brilavan.pay.common.dialog;

import sdk.ads.core.config.base.AdConfig;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import pay.dialog.res.R;

public class MiAuthDialogActivity extends FragmentActivity
        implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation from AdConfig is applied before super.onCreate runs.
        setRequestedOrientation(AdConfig.getInstance().getOrientation());
        AdConfig.getInstance().setActivity(MiAuthDialogActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_auth_dialog);
        findViewById(R.id.mi_auth_confirm).setOnClickListener(this);
        // The close button shares this listener, so onClick must handle both ids.
        findViewById(R.id.mi_auth_dialog_close_btn).setOnClickListener(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);

    }

    @Override
    public void onClick(View v) {
        // Either button ends the dialog the same way, and clicks on any other view are ignored.
        if(v.getId() == R.id.mi_auth_confirm || v.getId() == R.id.mi_auth_dialog_close_btn){
            finish();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false skips Activity's default handling, so a tap outside the window does not
        // close the dialog.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }
}
