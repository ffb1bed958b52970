/*
 * A two-button dialog that reports the choice to a ConfirmListener. onCreate inflates the tip
 * layout and routes the cancel, confirm and close views to onClick. onClick always dismisses, then
 * tells the listener, if one is set, whether confirm was pressed. show sizes and centres the
 * window after the base class has shown it.
 */
package com.dc.wifi.charger.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.dc.wifi.charger.R;

/**
 * Confirmation dialog of the charger screen: title, message, optional icon, confirm and cancel
 * (the close mark cancels too). It uses TipDialog's layout. The views are made in onCreate, which
 * runs during the first show(), so the setters are called after show().
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * The views stay null until onCreate, so a setter called before the first show throws a
     * NullPointerException.
     */
    private TextView title;
    private TextView message;
    private ImageView icon;
    private TextView cancel;
    private TextView confirm;
    private ConfirmListener listener;

    public ConfirmDialog(Context context) {
        // The window look comes from R.style.DialogStyle.
        super(context, R.style.DialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip);
        title = findViewById(R.id.tip_title);
        message = findViewById(R.id.tip_message);
        icon = findViewById(R.id.tipsIv);
        cancel = findViewById(R.id.cancel);
        confirm = findViewById(R.id.sure);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Width is 90% of the screen, e.g. 1080 px gives 972 px, with height fitting the content;
        // it is set after super.show() so it applies to the window just shown.
        getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.9), LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on every click, even when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        // Only the sure view confirms; both cancel and close go to onCancel.
        if (v.getId() == R.id.sure) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    /** True leaves the confirm button alone. */
    public void setSingleButton(boolean single) {
        // GONE rather than INVISIBLE, so the cancel view takes no room.
        cancel.setVisibility(single ? View.GONE : View.VISIBLE);
    }

    public void setIcon(int resId) {
        // The icon is made visible here, so a dialog without setIcon keeps the visibility the
        // layout gives it.
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(resId);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
