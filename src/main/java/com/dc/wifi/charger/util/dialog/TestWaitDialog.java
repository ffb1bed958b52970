/*
 * Shows a dialog whose image spins continuously while a test runs, with a line of text showing the
 * testing label and a seconds value. The animator is built when the dialog is first created,
 * started after each show and cancelled after each dismiss, and detaching from the window
 * dismisses the dialog too.
 */
package com.dc.wifi.charger.util.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.wifi.charger.R;

public class TestWaitDialog extends Dialog {

    private ObjectAnimator mAnim;
    private TextView message;

    public TestWaitDialog(Context context) {
        this(context, R.style.testWaitDialog);
    }

    private TestWaitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test_dialog_wait);
        ImageView ivWait = findViewById(R.id.iv_wait);
        message = findViewById(R.id.message);

        // Rotates the image from 0 to 359 degrees every 800 ms at constant speed, repeating until
        // dismiss cancels it.
        mAnim = ObjectAnimator.ofFloat(ivWait, "rotation", 0f, 359f);
        mAnim.setDuration(800);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.setRepeatCount(ObjectAnimator.INFINITE);
    }

    /**
     * Call this only after onCreate, since that is where the text view is looked up. For example,
     * "5" shows the testing label followed by "-5s".
     */
    public void setMessage(String sec){
        message.setText(getContext().getString(R.string.testing)+"-"+sec+"s");
    }

    @Override
    public void show() {
        super.show();
        if (mAnim != null) {
            mAnim.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mAnim != null) mAnim.cancel();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dismiss();
    }
}
