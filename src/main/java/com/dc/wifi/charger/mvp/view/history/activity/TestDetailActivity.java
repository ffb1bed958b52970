package com.dc.wifi.charger.mvp.view.history.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.base.BasePresenter;
import com.dc.wifi.charger.util.dialog.TipDialog;

/**
 * Base of the three test detail screens, opened from a month list with extra "testId" (a battery
 * or charging test's testId, a cranking test's crankId): the test's values, the stored copy first,
 * then the server's, and delete after a confirmation. A delete the server agrees to closes the
 * screen with RESULT_OK; one it refuses leaves the test as it is (BaseObserver toasts the reason).
 */
public abstract class TestDetailActivity<P extends BasePresenter> extends BaseActivity<P> {

    /**
     * Protected so subclasses' load() and delete() can pass it on. Null when the extra is absent.
     */
    protected String testId;
    private TextView detail;

    protected abstract int titleRes();

    protected abstract P createPresenter();

    /** Asks the presenter for the test, stored copy and server copy. */
    protected abstract void load();

    protected abstract void delete();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_detail);
        setTitle(titleRes());
        testId = getIntent().getStringExtra("testId");
        detail = findViewById(R.id.detail);
        // Shows "--" until a stored or server copy arrives.
        detail.setText(R.string.word_empty);
        findViewById(R.id.delete).setOnClickListener(v -> confirmDelete());
        // The presenter must exist before load(), which calls it.
        presenter = createPresenter();
        load();
    }

    private void confirmDelete() {
        TipDialog dialog = new TipDialog(this);
        dialog.setTipClickListener(new TipDialog.TipClickListener() {
            @Override
            public void clickSure() {
                // The subclass sends the delete for its own kind of test.
                delete();
            }

            @Override
            public void clickCancel() {
            }
        });
        dialog.show();
        dialog.setTipMessage(getString(R.string.delete_test_tip));
    }

    /** Shows a test's values; a missing stored copy (null) leaves what is shown. */
    protected void show(String values) {
        if (values != null) {
            detail.setText(values);
        }
    }

    public void deleteResult(boolean isSuccess) {
        // A refused delete leaves the screen open. RESULT_OK lets the opener reload the month.
        if (isSuccess) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /** The verdict named by a test's result code in the kind's array, or "--" for a code it lacks. */
    public static String verdict(Context context, int arrayRes, int result) {
        String[] verdicts = context.getResources().getStringArray(arrayRes);
        // Codes outside the array fall back to "--". With three verdicts, -1 and 3 both show "--".
        return result >= 0 && result < verdicts.length ? verdicts[result] : context.getString(R.string.word_empty);
    }
}
