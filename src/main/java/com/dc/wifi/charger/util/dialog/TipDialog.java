/*
 * Builds a confirm and cancel prompt with an optional title, message, icon and message drawable,
 * and reports button presses to one listener. The views are found in onCreate, so the title and
 * message setters need the dialog to have been created first, while the button and icon setters do
 * nothing until then. A press of cancel, close or sure dismisses the dialog and then notifies the
 * listener, and show widens the window to 90% of the screen width.
 */
package com.dc.wifi.charger.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.dc.wifi.charger.R;

public class TipDialog extends Dialog implements View.OnClickListener {
    private TextView mCancel, mSure;
    private TextView title;
    private TextView message;
    private ImageView tipsIv;
    /**
     * This may be null, in which case button presses still dismiss the dialog but report nothing.
     */
    private TipClickListener mListener;

    public TipDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    private TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_tip);
        mCancel = findViewById(R.id.cancel);
        mSure = findViewById(R.id.sure);
        title = findViewById(R.id.tip_title);
        message = findViewById(R.id.tip_message);
        tipsIv = findViewById(R.id.tipsIv);

        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);
        // Close shares the cancel branch in onClick, so it reports clickCancel.
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // On a screen 1080 px wide, this makes the dialog 972 px wide and as tall as its content.
        window.setLayout((int) (ScreenUtils.getScreenWidth() * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.close:
                this.dismiss();
                // The dialog is dismissed before the callback runs, so the listener acts with this
                // dialog already closed.
                if (mListener != null) mListener.clickCancel();
                break;
            case R.id.sure:
                this.dismiss();
                if (mListener != null) mListener.clickSure();
                break;
        }
    }

    /**
     * Fires the sure callback as if the button had been pressed, but unlike onClick it calls the
     * listener before dismissing.
     */
    public void setSureClick() {
        if (mListener != null) mListener.clickSure();
        this.dismiss();
    }

    public TipDialog setTipTitle(String titleStr) {
        // A null or empty title hides the title view rather than leaving a blank line.
        if (TextUtils.isEmpty(titleStr)) title.setVisibility(View.GONE);
        else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);

        }
        return this;
    }

    public TipDialog setTipTitle(String titleStr, int color) {
        if (TextUtils.isEmpty(titleStr)) title.setVisibility(View.GONE);
        else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleStr);
            title.setTextColor(color);

        }
        return this;
    }

    public TipDialog setTipMessage(String messageStr) {
        return setTipMessage(messageStr, Gravity.CENTER);
    }

    public TipDialog setTipMessage(String messageStr, int gravity) {
        if (TextUtils.isEmpty(messageStr)) message.setVisibility(View.GONE);
        else {
            message.setVisibility(View.VISIBLE);
            message.setText(messageStr);
        }
        // Gravity is applied even when the message is hidden, so it still holds if the view is
        // made visible later.
        message.setGravity(gravity);
        return this;
    }

    public TipDialog setTipMessage(String messageStr, Drawable drawable) {
        if (TextUtils.isEmpty(messageStr)) message.setVisibility(View.GONE);
        else {
            message.setVisibility(View.VISIBLE);
            message.setText(messageStr);

        }
        // setCompoundDrawables uses the bounds as given, so they are set here to the drawable's
        // minimum size. The drawable sits above the text with 5 dp of padding and must not be
        // null.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        message.setCompoundDrawablePadding(ConvertUtils.dp2px(5));
        message.setCompoundDrawables(null, drawable, null, null);
        return this;
    }

    public TipDialog setCancelText(String s) {
        if (mCancel != null) mCancel.setText(s);
        return this;
    }

    public TipDialog setSureText(String s) {
        if (mSure != null) mSure.setText(s);
        return this;
    }

    public TipDialog setSureText(String s, int res) {
        if (mSure != null) {
            mSure.setText(s);
            mSure.setBackgroundResource(res);
        }
        return this;
    }

    public TipDialog setTipsIv(int res) {
        if (tipsIv != null) {
            tipsIv.setVisibility(View.VISIBLE);
            tipsIv.setBackgroundResource(res);
        }
        return this;
    }

    /**
     * Forces the message visible and returns the view itself, for changes the setters don't cover.
     */
    public TextView getMessage() {
        message.setVisibility(View.VISIBLE);
        return message;
    }

    public void setTipClickListener(TipClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Hides or restores only the cancel button; the close view keeps working either way.
     */
    public void setOnlyCenterBt(boolean onlyCenter) {
        if (onlyCenter) {
            if (mCancel != null) mCancel.setVisibility(View.GONE);
        } else {
            if (mCancel != null) mCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.dismiss();
    }

    public interface TipClickListener {
        void clickSure();

        void clickCancel();
    }
}
