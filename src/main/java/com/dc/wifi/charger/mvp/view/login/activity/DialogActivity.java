/*
 * Shows only a TipDialog, with no layout of its own. Its single button finishes every activity and
 * opens the login screen. The cancel path closes just this activity.
 */
package com.dc.wifi.charger.mvp.view.login.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.dc.wifi.charger.R;
import com.dc.wifi.charger.util.dialog.TipDialog;

/**
 * The prompt shown when the session has expired (code 401); its button leads to the login screen.
 */
public class DialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TipDialog tipDialog = new TipDialog(this);
        // Not cancelable, so back presses and outside taps do not dismiss it, and its buttons are
        // the only way out.
        tipDialog.setCancelable(false);
        tipDialog.show();
        tipDialog.setTipTitle(getString(R.string.session_expired));
        tipDialog.setTipMessage(getString(R.string.login_again));
        tipDialog.setSureText(getString(R.string.login));
        tipDialog.setOnlyCenterBt(true);
        tipDialog.setTipClickListener(new TipDialog.TipClickListener() {
            @Override
            public void clickSure() {
                // The whole activity stack is finished first, so the login screen starts alone and
                // back cannot return to screens of the expired session.
                ActivityUtils.finishAllActivities();
                ActivityUtils.startActivity(LoginActivity.class);
            }

            @Override
            public void clickCancel() {
                // Only this activity closes, and the activities beneath it keep running.
                finish();
            }
        });
    }
}
