/*
 * Detail screen for one charge record. onCreate reads chargingId and asks the presenter for the
 * record, and getHistory fills the summary text and one row per reading. The delete button opens a
 * TipDialog. Confirming sends the delete, and only a successful deleteResult sets RESULT_OK and
 * finishes, which is what makes HistoryActivity reload the month.
 */
package com.dc.wifi.charger.mvp.view.history.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.wifi.charger.R;
import com.dc.wifi.charger.mvp.base.BaseActivity;
import com.dc.wifi.charger.mvp.model.HistoryBean;
import com.dc.wifi.charger.mvp.view.history.interf.IHistoryDetail;
import com.dc.wifi.charger.mvp.view.history.presenter.HistoryDetailPresenter;
import com.dc.wifi.charger.util.TimeUtils;
import com.dc.wifi.charger.util.Utils;
import com.dc.wifi.charger.util.dialog.TipDialog;

import java.util.ArrayList;

/**
 * One charge record (extra "chargingId", a stored record): its figures and readings, and delete
 * after a confirmation. A delete the server agrees to closes the screen with RESULT_OK.
 */
public class HistoryDetailActivity extends BaseActivity<HistoryDetailPresenter> implements IHistoryDetail {

    private String chargingId;
    private TextView detail;
    private ArrayAdapter<String> pointAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);
        setTitle(R.string.history_title);
        // Passed to the presenter as read, both for loading and for deleting.
        chargingId = getIntent().getStringExtra("chargingId");
        detail = findViewById(R.id.detail);
        ListView points = findViewById(R.id.points);
        pointAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        points.setAdapter(pointAdapter);
        findViewById(R.id.delete).setOnClickListener(v -> confirmDelete());
        presenter = new HistoryDetailPresenter(this);
        presenter.getHistory(chargingId);
    }

    private void confirmDelete() {
        TipDialog dialog = new TipDialog(this);
        dialog.setTipClickListener(new TipDialog.TipClickListener() {
            @Override
            public void clickSure() {
                presenter.deleteChargerTest(chargingId);
            }

            @Override
            public void clickCancel() {
            }
        });
        dialog.show();
        dialog.setTipMessage(getString(R.string.delete_record_tip));
    }

    @Override
    public void deleteResult(boolean isSuccess) {
        // On failure the screen stays open and nothing changes.
        if (isSuccess) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void getHistory(HistoryBean historyBean) {
        // Cleared first so that a second call replaces the readings instead of appending to them.
        pointAdapter.clear();
        if (historyBean == null) {
            detail.setText(R.string.word_empty);
            return;
        }
        // The total is multiplied by 1000 as a long before formatting. The battery type code is
        // turned into text by Utils.getTypeString.
        detail.setText(getString(R.string.history_detail,
                TimeUtils.getyyyyMMddHHmmTime(historyBean.getStartTimestamp()),
                TimeUtils.getyyyyMMddHHmmTime(historyBean.getEndTimestamp()),
                TimeUtils.getCountTimeByLong(historyBean.getTotal() * 1000L),
                historyBean.getChargeCap(), historyBean.getVolString(), historyBean.getCurString(),
                historyBean.getSoc(), Utils.getTypeString(historyBean.getbType())));
        // Adds one row per reading, in the order of the record's data list.
        for (HistoryBean.Point point : historyBean.getDataList()) {
            // The current is divided by 1000f, so 2500 is shown as 2.5.
            pointAdapter.add(getString(R.string.history_point, TimeUtils.getHHmmssTime(point.getTime()),
                    point.getVol(), point.getCur() / 1000f, point.getSoc()));
        }
    }
}
