/*
 * Shows a spinning image with an optional message while work is in progress. The animator is
 * created in onCreate, started after each show and cancelled after each dismiss, and detaching
 * from the window dismisses the dialog too.
 */
package com.dc.wifi.charger.util.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dc.wifi.charger.R;

public class WaitDialog extends Dialog {

    private ObjectAnimator mAnim;
    private TextView messageTv;

    public WaitDialog(Context context) {
        this(context, R.style.waitDialog);
    }

    private WaitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_wait);
        ImageView ivWait = findViewById(R.id.iv_wait);
        messageTv = findViewById(R.id.message);

        // Rotates the image from 0 to 359 degrees every 800 ms at constant speed, repeating until
        // dismiss cancels it.
        mAnim = ObjectAnimator.ofFloat(ivWait, "rotation", 0f, 359f);
        mAnim.setDuration(800);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.setRepeatCount(ObjectAnimator.INFINITE);
    }

    /**
     * Only null hides the message; an empty string leaves the view visible but blank. Call this
     * after onCreate, because that is where messageTv is set.
     */
    public void setMessage(String message) {
        if (message != null) {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(message);
        } else {
            messageTv.setVisibility(View.GONE);
        }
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
        if (mAnim != null)
            mAnim.cancel();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dismiss();
    }
}
